// Stand-in for Minecraft's PlacedFeature: only what calrobex calls.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

/** A configured feature with its placement modifiers, kept as its data file's JSON. */
public record PlacedFeature(JsonElement definition) {
    public static final Codec<PlacedFeature> DIRECT_CODEC = Codec.of(
            (feature, ops) -> feature.definition().deepCopy(), (json, ops) -> new PlacedFeature(json.deepCopy()));
}
