// Stand-in for Minecraft's BiomeGenerationSettings: only what calrobex calls.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** The placed features of a biome, one set per generation step. */
public class BiomeGenerationSettings {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings(List.of());
    private final List<HolderSet<PlacedFeature>> features;

    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
        this.features = List.copyOf(features);
    }

    public List<HolderSet<PlacedFeature>> features() {
        return features;
    }
}
