// Stand-in for Minecraft's ShapedRecipe: only what calrobex calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A grid pattern of keyed ingredients (mirroring allowed); "crafting_shaped" JSON. */
public class ShapedRecipe implements CraftingRecipe {
    private final String group;
    private final CraftingBookCategory category;
    private final List<String> pattern;
    private final Map<Character, Ingredient> key;
    private final ItemStack result;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;

    public ShapedRecipe(String group, CraftingBookCategory category, List<String> pattern, Map<Character, Ingredient> key, ItemStack result) {
        this.group = group;
        this.category = category;
        this.pattern = List.copyOf(pattern);
        this.key = Map.copyOf(key);
        this.result = result;
        // Blank edge rows and columns are dropped, as the grid input is trimmed the same way.
        int top = pattern.size(), bottom = -1, left = Integer.MAX_VALUE, right = -1;
        for (int y = 0; y < pattern.size(); y++)
            for (int x = 0; x < pattern.get(y).length(); x++)
                if (pattern.get(y).charAt(x) != ' ') {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
        if (bottom < 0) throw new IllegalArgumentException("Empty pattern");
        this.height = bottom - top + 1;
        this.width = right - left + 1;
        this.ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                String row = pattern.get(y + top);
                // A row shorter than the widest one is padded with blanks here, unlike Minecraft,
                // which rejects a pattern whose rows differ in width.
                char symbol = x + left < row.length() ? row.charAt(x + left) : ' ';
                if (symbol == ' ') continue;
                Ingredient ingredient = key.get(symbol);
                if (ingredient == null) throw new IllegalArgumentException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                ingredients.set(x + y * width, ingredient);
            }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                if (!ingredient.test(input.getItem(x, y))) return false;
            }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int gridWidth, int gridHeight) {
        return gridWidth >= width && gridHeight >= height;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        private static final MapCodec<ShapedRecipe> CODEC = MapCodec.of((recipe, ops) -> {
            JsonObject json = new JsonObject();
            json.addProperty("category", recipe.category.getSerializedName());
            if (!recipe.group.isEmpty()) json.addProperty("group", recipe.group);
            JsonArray rows = new JsonArray();
            recipe.pattern.forEach(rows::add);
            json.add("pattern", rows);
            JsonObject keys = new JsonObject();
            recipe.key.forEach((symbol, ingredient) -> keys.add(String.valueOf(symbol), Ingredient.CODEC.encodeJson(ingredient, ops)));
            json.add("key", keys);
            json.add("result", net.minecraft.world.item.ItemStack.CODEC.encodeJson(recipe.result, ops));
            return json;
        }, (json, ops) -> {
            Map<Character, Ingredient> keys = new LinkedHashMap<>();
            json.getAsJsonObject("key").entrySet().forEach(entry -> {
                // This stub accepts a blank space as a key symbol, unlike Minecraft, which rejects
                // it as reserved. Because matching skips blanks, an ingredient keyed to a space is
                // never placed.
                if (entry.getKey().length() != 1) throw new IllegalArgumentException("Invalid key entry: '" + entry.getKey() + "'");
                keys.put(entry.getKey().charAt(0), Ingredient.CODEC.decodeJson(entry.getValue(), ops));
            });
            List<String> rows = json.getAsJsonArray("pattern").asList().stream().map(row -> row.getAsString()).toList();
            return new ShapedRecipe(json.has("group") ? json.get("group").getAsString() : "",
                    CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc", CraftingBookCategory.MISC),
                    rows, keys, ItemStack.CODEC.decodeJson(json.get("result"), ops));
        });
        private static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = RecipeSerializer.viaJson(CODEC);

        @Override
        public MapCodec<ShapedRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
