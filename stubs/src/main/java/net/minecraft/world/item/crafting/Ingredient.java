// Stand-in for Minecraft's Ingredient: only what calrobex calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * A recipe slot's accepted items: listed stacks and/or item tags. Tags are read from the item
 * registry each time, so an ingredient follows tag reloads.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());
    /** {"item": id} / {"tag": id}, or an array of those. */
    public static final Codec<Ingredient> CODEC = Codec.of((ingredient, ops) -> {
        JsonArray entries = new JsonArray();
        for (ItemStack stack : ingredient.stacks) {
            JsonObject entry = new JsonObject();
            entry.addProperty("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            entries.add(entry);
        }
        for (TagKey<Item> tag : ingredient.tags) {
            JsonObject entry = new JsonObject();
            entry.addProperty("tag", tag.location().toString());
            entries.add(entry);
        }
        return entries.size() == 1 ? entries.get(0) : entries;
    }, (json, ops) -> fromJson(json));

    private final List<ItemStack> stacks;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<ItemStack> stacks, List<TagKey<Item>> tags) {
        this.stacks = List.copyOf(stacks);
        this.tags = List.copyOf(tags);
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        List<ItemStack> list = stacks.filter(stack -> !stack.isEmpty()).toList();
        return list.isEmpty() ? EMPTY : new Ingredient(list, List.of());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), List.of(tag));
    }

    /** Host side: reads {"item": id}, {"tag": id}, "id", "#tag", or an array of those. */
    public static Ingredient fromJson(JsonElement json) {
        List<ItemStack> stacks = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        List<JsonElement> entries = new ArrayList<>();
        if (json.isJsonArray()) json.getAsJsonArray().forEach(entries::add);
        else entries.add(json);
        for (JsonElement entry : entries) {
            if (entry.isJsonPrimitive()) {
                String text = entry.getAsString();
                if (text.startsWith("#")) tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(text.substring(1))));
                else stacks.add(new ItemStack(item(text)));
            } else if (entry.isJsonObject()) {
                JsonObject object = entry.getAsJsonObject();
                if (object.has("tag")) tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(object.get("tag").getAsString())));
                else if (object.has("item")) stacks.add(new ItemStack(item(object.get("item").getAsString())));
                else throw new JsonParseException("Ingredient needs 'item' or 'tag': " + object);
            } else {
                throw new JsonParseException("Bad ingredient: " + entry);
            }
        }
        return stacks.isEmpty() && tags.isEmpty() ? EMPTY : new Ingredient(stacks, tags);
    }

    private static Item item(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(location)) throw new JsonParseException("Unknown item '" + id + "'");
        return BuiltInRegistries.ITEM.get(location);
    }

    /** Every accepted stack: the listed ones, then each member of the tags. */
    public ItemStack[] getItems() {
        // An item that repeats is dropped here and its first stack kept, while Minecraft's
        // getItems removes duplicates only by stack identity, so an item that is listed twice or
        // also comes from a tag appears twice there.
        Set<Item> seen = new LinkedHashSet<>();
        List<ItemStack> result = new ArrayList<>();
        for (ItemStack stack : stacks)
            if (seen.add(stack.getItem())) result.add(stack.copy());
        for (TagKey<Item> tag : tags)
            for (Holder<Item> member : BuiltInRegistries.ITEM.getOrCreateTag(tag))
                if (seen.add(member.value())) result.add(new ItemStack(member.value()));
        return result.toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        // A null stack gives isEmpty() here, so an empty ingredient matches null, while
        // Minecraft's Ingredient returns false for null.
        if (stack == null || stack.isEmpty()) return isEmpty();
        for (ItemStack candidate : stacks)
            if (candidate.is(stack.getItem())) return true;
        for (TagKey<Item> tag : tags)
            if (stack.is(tag)) return true;
        return false;
    }

    public boolean isEmpty() {
        return stacks.isEmpty() && tags.isEmpty();
    }

    /** Host side: the listed stacks and tags, for codecs. */
    public List<ItemStack> stacks() {
        return stacks;
    }

    public List<TagKey<Item>> tags() {
        return tags;
    }

    @Override
    public String toString() {
        return "Ingredient" + stacks + tags;
    }
}
