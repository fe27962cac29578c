// Stand-in for Minecraft's ShapelessRecipe: only what calrobex calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Ingredients in any arrangement, each filled by exactly one stack; "crafting_shapeless" JSON. */
public class ShapelessRecipe implements CraftingRecipe {
    private final String group;
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> stacks = input.items().stream().filter(stack -> !stack.isEmpty()).toList();
        return assign(stacks, 0, new boolean[ingredients.size()]);
    }

    /** Tries every way of giving each stack its own ingredient. */
    private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (used[i] || !ingredients.get(i).test(stacks.get(index))) continue;
            used[i] = true;
            if (assign(stacks, index + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= ingredients.size();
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
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        private static final MapCodec<ShapelessRecipe> CODEC = MapCodec.of((recipe, ops) -> {
            JsonObject json = new JsonObject();
            json.addProperty("category", recipe.category.getSerializedName());
            if (!recipe.group.isEmpty()) json.addProperty("group", recipe.group);
            JsonArray list = new JsonArray();
            recipe.ingredients.forEach(ingredient -> list.add(Ingredient.CODEC.encodeJson(ingredient, ops)));
            json.add("ingredients", list);
            json.add("result", ItemStack.CODEC.encodeJson(recipe.result, ops));
            return json;
        }, (json, ops) -> {
            List<Ingredient> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("ingredients")) list.add(Ingredient.CODEC.decodeJson(element, ops));
            // Only an empty list is rejected here. Minecraft also rejects a shapeless recipe with
            // more than nine ingredients.
            if (list.isEmpty()) throw new IllegalArgumentException("No ingredients for shapeless recipe");
            NonNullList<Ingredient> ingredients = NonNullList.create();
            ingredients.addAll(list);
            return new ShapelessRecipe(json.has("group") ? json.get("group").getAsString() : "",
                    CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc", CraftingBookCategory.MISC),
                    ItemStack.CODEC.decodeJson(json.get("result"), ops), ingredients);
        });
        private static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = RecipeSerializer.viaJson(CODEC);

        @Override
        public MapCodec<ShapelessRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
