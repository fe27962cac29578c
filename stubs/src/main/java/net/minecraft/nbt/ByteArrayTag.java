// Stand-in for Minecraft's ByteArrayTag: only what calrobex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte[] getAsArray() { return data; }

    public int size() { return data.length; }

    public byte getId() { return TAG_BYTE_ARRAY; }

    public Tag copy() { return new ByteArrayTag(data.clone()); }

    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (byte value : data) output.writeByte(value);
    }

    @Override
    public boolean equals(Object other) { return other instanceof ByteArrayTag tag && Arrays.equals(data, tag.data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    /**
     * Prints like [1, 2]; Minecraft's toString gives SNBT such as [B;1B,2B].
     */
    @Override
    public String toString() { return Arrays.toString(data); }
}
