// Stand-in for Minecraft's LongTag: only what calrobex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * Always new; Minecraft caches -128 through 1024.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    public Number getAsNumber() { return value; }

    public byte getId() { return TAG_LONG; }

    public void write(DataOutput output) throws IOException { output.writeLong(value); }
}
