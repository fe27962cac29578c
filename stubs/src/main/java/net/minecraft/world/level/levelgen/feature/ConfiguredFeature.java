// Stand-in for Minecraft's ConfiguredFeature: only what calrobex calls.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

/**
 * A feature with its configuration, kept as its data file's JSON (world generation is not run by
 * the stand-in, so the configuration is only read back).
 */
public record ConfiguredFeature<FC, F>(JsonElement definition) {
    /**
     * Minecraft decodes and checks the feature; any JSON passes here.
     */
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = Codec.of(
            (feature, ops) -> feature.definition().deepCopy(), (json, ops) -> new ConfiguredFeature<>(json.deepCopy()));
}
