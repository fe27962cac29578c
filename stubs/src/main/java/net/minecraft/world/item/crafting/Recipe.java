// Stand-in for Minecraft's Recipe: only what calrobex calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A recipe: matches an input, makes a result; its serializer reads and writes its JSON. */
public interface Recipe<T extends RecipeInput> {
    /** {"type": serializer id, ...the serializer's fields}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    Codec<Recipe<?>> CODEC = Codec.of((recipe, ops) -> {
        RecipeSerializer serializer = recipe.getSerializer();
        JsonObject json = new JsonObject();
        json.addProperty("type", String.valueOf(BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer)));
        serializer.codec().encodeFields(recipe, ops).entrySet().forEach(entry -> json.add(entry.getKey(), entry.getValue()));
        return json;
    }, (json, ops) -> {
        ResourceLocation type = ResourceLocation.parse(json.getAsJsonObject().get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        if (serializer == null) throw new IllegalArgumentException("Unknown recipe serializer " + type);
        return (Recipe<?>) serializer.codec().decodeFields(json.getAsJsonObject(), ops);
    });

    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    ItemStack getResultItem(HolderLookup.Provider registries);

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
