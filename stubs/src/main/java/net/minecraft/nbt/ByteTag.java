// Stand-in for Minecraft's ByteTag: only what calrobex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    /**
     * Always a new tag; Minecraft hands out cached ones.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }


    public static ByteTag valueOf(boolean value) { return valueOf((byte) (value ? 1 : 0)); }

    public Number getAsNumber() { return value; }

    public byte getId() { return TAG_BYTE; }

    public void write(DataOutput output) throws IOException { output.writeByte(value); }
}
