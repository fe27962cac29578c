// Stand-in for Minecraft's NbtOps: only what calrobex calls.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * NBT as a serialized form. Numbers keep their type both ways when the JSON holds a Java Byte,
 * Short, Integer, Long, Float or Double (as codecs build it in memory); numbers parsed from text
 * become int, long or double. Arrays of all-byte/int/long numbers become the array tags.
 */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    public Tag fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return EndTag.INSTANCE;
        if (json.isJsonObject()) {
            CompoundTag compound = new CompoundTag();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                Tag value = fromJson(entry.getValue());
                if (value != EndTag.INSTANCE) compound.put(entry.getKey(), value);
            }
            return compound;
        }
        if (json.isJsonArray()) return fromArray(json.getAsJsonArray());
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return ByteTag.valueOf(primitive.getAsBoolean());
        if (primitive.isString()) return StringTag.valueOf(primitive.getAsString());
        return fromNumber(primitive.getAsNumber());
    }

    private static Tag fromNumber(Number number) {
        if (number instanceof Byte value) return ByteTag.valueOf(value);
        if (number instanceof Short value) return ShortTag.valueOf(value);
        if (number instanceof Integer value) return IntTag.valueOf(value);
        if (number instanceof Long value) return LongTag.valueOf(value);
        if (number instanceof Float value) return FloatTag.valueOf(value);
        if (number instanceof Double value) return DoubleTag.valueOf(value);
        String text = number.toString();
        try {
            long value = Long.parseLong(text);
            return value == (int) value ? IntTag.valueOf((int) value) : LongTag.valueOf(value);
        } catch (NumberFormatException notWhole) {
            return DoubleTag.valueOf(number.doubleValue());
        }
    }

    private Tag fromArray(JsonArray array) {
        List<Tag> tags = new ArrayList<>();
        for (JsonElement element : array) tags.add(fromJson(element));
        if (!tags.isEmpty() && tags.stream().allMatch(tag -> tag instanceof ByteTag)) {
            byte[] data = new byte[tags.size()];
            for (int i = 0; i < data.length; i++) data[i] = ((ByteTag) tags.get(i)).getAsByte();
            return new ByteArrayTag(data);
        }
        if (!tags.isEmpty() && tags.stream().allMatch(tag -> tag instanceof IntTag))
            return new IntArrayTag(tags.stream().mapToInt(tag -> ((IntTag) tag).getAsInt()).toArray());
        if (!tags.isEmpty() && tags.stream().allMatch(tag -> tag instanceof LongTag))
            return new LongArrayTag(tags.stream().mapToLong(tag -> ((LongTag) tag).getAsLong()).toArray());
        ListTag list = new ListTag();
        list.addAll(tags);
        return list;
    }

    public JsonElement toJson(Tag tag) {
        if (tag == null || tag instanceof EndTag) return JsonNull.INSTANCE;
        if (tag instanceof CompoundTag compound) {
            JsonObject object = new JsonObject();
            for (String key : compound.getAllKeys()) object.add(key, toJson(compound.get(key)));
            return object;
        }
        if (tag instanceof ListTag list) {
            JsonArray array = new JsonArray();
            for (Tag element : list) array.add(toJson(element));
            return array;
        }
        if (tag instanceof StringTag string) return new JsonPrimitive(string.value());
        if (tag instanceof NumericTag number) return new JsonPrimitive(number.getAsNumber());
        JsonArray array = new JsonArray();
        if (tag instanceof ByteArrayTag bytes) for (byte value : bytes.getAsArray()) array.add(new JsonPrimitive(value));
        if (tag instanceof IntArrayTag ints) for (int value : ints.getAsArray()) array.add(new JsonPrimitive(value));
        if (tag instanceof LongArrayTag longs) for (long value : longs.getAsArray()) array.add(new JsonPrimitive(value));
        return array;
    }
}
