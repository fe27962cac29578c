// Stand-in for Minecraft's SmeltingRecipe: only what calrobex calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Furnace recipe: one ingredient cooks into the result; "smelting" JSON. */
public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
    private final String group;
    private final Ingredient ingredient;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    public SmeltingRecipe(String group, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.group = group;
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(ingredient);
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SMELTING_RECIPE;
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeType.SMELTING;
    }

    public static class Serializer implements RecipeSerializer<SmeltingRecipe> {
        /**
         * This stub has no cooking book category. It neither writes nor reads a "category" field,
         * unlike Minecraft's smelting recipe, which keeps one and defaults it to misc.
         */
        private static final MapCodec<SmeltingRecipe> CODEC = MapCodec.of((recipe, ops) -> {
            JsonObject json = new JsonObject();
            if (!recipe.group.isEmpty()) json.addProperty("group", recipe.group);
            json.add("ingredient", Ingredient.CODEC.encodeJson(recipe.ingredient, ops));
            json.add("result", ItemStack.CODEC.encodeJson(recipe.result, ops));
            json.addProperty("experience", recipe.experience);
            json.addProperty("cookingtime", recipe.cookingTime);
            return json;
        }, (json, ops) -> new SmeltingRecipe(json.has("group") ? json.get("group").getAsString() : "",
                Ingredient.CODEC.decodeJson(json.get("ingredient"), ops), ItemStack.CODEC.decodeJson(json.get("result"), ops),
                json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200));
        private static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC = RecipeSerializer.viaJson(CODEC);

        @Override
        public MapCodec<SmeltingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
