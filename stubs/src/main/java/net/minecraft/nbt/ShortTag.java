// Stand-in for Minecraft's ShortTag: only what calrobex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * Always a new instance; the game's valueOf reuses cached tags for small values.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    public Number getAsNumber() { return value; }

    public byte getId() { return TAG_SHORT; }

    public void write(DataOutput output) throws IOException { output.writeShort(value); }
}
