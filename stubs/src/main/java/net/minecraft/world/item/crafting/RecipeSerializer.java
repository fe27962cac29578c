// Stand-in for Minecraft's RecipeSerializer: only what calrobex calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** Reads and writes one recipe kind; registered under the JSON "type" id. */
public interface RecipeSerializer<T extends Recipe<?>> {
    /**
     * Unlike Minecraft, whose recipe stream codecs write each field in binary, every serializer
     * here that uses viaJson sends the recipe as one JSON string.
     */
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", new ShapedRecipe.Serializer());
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", new ShapelessRecipe.Serializer());
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting", new SmeltingRecipe.Serializer());

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();

    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S register(String name, S serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.withDefaultNamespace(name), serializer);
    }

    /** Host side: sends a recipe as its JSON text. */
    static <T extends Recipe<?>> StreamCodec<RegistryFriendlyByteBuf, T> viaJson(MapCodec<T> codec) {
        return StreamCodec.of(
                (buffer, recipe) -> buffer.writeUtf(codec.encodeFields(recipe, JsonOps.INSTANCE).toString(), Integer.MAX_VALUE),
                buffer -> codec.decodeFields(JsonParser.parseString(buffer.readUtf(Integer.MAX_VALUE)).getAsJsonObject(), JsonOps.INSTANCE));
    }
}
