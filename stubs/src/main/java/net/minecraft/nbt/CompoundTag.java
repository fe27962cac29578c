// Stand-in for Minecraft's CompoundTag: only what calrobex calls.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Named tags; typed getters give 0/""/empty when the key is missing or has another type, as in the game. */
public class CompoundTag implements Tag {
    /** Through any ops: the tag goes to JSON as NbtOps writes it, and back. */
    public static final Codec<CompoundTag> CODEC = Codec.of((tag, ops) -> NbtOps.INSTANCE.toJson(tag), CompoundTag::fromJson);
    private final Map<String, Tag> tags;

    /**
     * Keys keep insertion order, so getAllKeys, write and toString follow it; Minecraft backs the
     * tag with a HashMap, whose order is not fixed.
     */
    public CompoundTag() { this(new LinkedHashMap<>()); }

    protected CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    private static CompoundTag fromJson(com.google.gson.JsonElement json, com.mojang.serialization.DynamicOps<?> ops) {
        if (NbtOps.INSTANCE.fromJson(json) instanceof CompoundTag compound) return compound;
        throw new IllegalArgumentException("Not a compound tag: " + json);
    }

    public byte getId() { return TAG_COMPOUND; }

    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((key, value) -> copy.put(key, value.copy()));
        return new CompoundTag(copy);
    }

    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }

    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

    public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }

    public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }

    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

    public void putBoolean(String key, boolean value) { tags.put(key, ByteTag.valueOf(value)); }

    public void putIntArray(String key, int[] value) { tags.put(key, new IntArrayTag(value)); }

    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits(), least = value.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    private NumericTag number(String key) { return tags.get(key) instanceof NumericTag number ? number : null; }

    public byte getByte(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsByte(); }

    public int getInt(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsInt(); }

    public long getLong(String key) { NumericTag n = number(key); return n == null ? 0L : n.getAsLong(); }

    public double getDouble(String key) { NumericTag n = number(key); return n == null ? 0.0 : n.getAsDouble(); }

    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) { return tags.get(key) instanceof StringTag string ? string.value() : ""; }

    public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag array ? array.getAsArray() : new int[0]; }

    public UUID getUUID(String key) {
        int[] ints = getIntArray(key);
        if (ints.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + ints.length);
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag array && array.size() == 4; }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) return list;
        return new ListTag();
    }

    public void remove(String key) { tags.remove(key); }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((key, value) -> {
            if (value instanceof CompoundTag compound && tags.get(key) instanceof CompoundTag mine) mine.merge(compound);
            else tags.put(key, value.copy());
        });
        return this;
    }

    @Override
    public boolean equals(Object other) { return other instanceof CompoundTag compound && tags.equals(compound.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * Keys are printed raw; Minecraft's SNBT quotes keys that hold characters other than letters,
     * digits and ._+-, so output here can differ.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        tags.forEach((key, value) -> builder.append(builder.length() > 1 ? "," : "").append(key).append(':').append(value));
        return builder.append('}').toString();
    }
}
