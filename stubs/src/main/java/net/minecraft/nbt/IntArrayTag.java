// Stand-in for Minecraft's IntArrayTag: only what calrobex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsArray() { return data; }

    public int size() { return data.length; }

    public byte getId() { return TAG_INT_ARRAY; }

    public Tag copy() { return new IntArrayTag(data.clone()); }

    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (int value : data) output.writeInt(value);
    }

    @Override
    public boolean equals(Object other) { return other instanceof IntArrayTag tag && Arrays.equals(data, tag.data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    /**
     * Prints like [1, 2]; Minecraft's toString gives SNBT such as [I;1,2].
     */
    @Override
    public String toString() { return Arrays.toString(data); }
}
