// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: only what calrobex calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Serializer for code recipes: only the book category is data ({"category": "misc"}). */
public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
        this.codec = MapCodec.of((recipe, ops) -> {
            JsonObject json = new JsonObject();
            json.addProperty("category", recipe.category().getSerializedName());
            return json;
        }, (json, ops) -> factory.create(CraftingBookCategory.byName(
                json.has("category") ? json.get("category").getAsString() : "misc", CraftingBookCategory.MISC)));
        this.streamCodec = StreamCodec.of((buffer, recipe) -> buffer.writeVarInt(recipe.category().ordinal()),
                buffer -> factory.create(CraftingBookCategory.values()[buffer.readVarInt()]));
    }

    @Override
    public MapCodec<T> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
