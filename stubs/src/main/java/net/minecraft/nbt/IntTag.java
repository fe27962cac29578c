// Stand-in for Minecraft's IntTag: only what calrobex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    /**
     * Always new; Minecraft caches -128 through 1024.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }

    public Number getAsNumber() { return value; }

    public byte getId() { return TAG_INT; }

    public void write(DataOutput output) throws IOException { output.writeInt(value); }
}
