// Stand-in for Minecraft's StructureSpawnOverride: only what calrobex calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.level.biome.MobSpawnSettings;

/** The mobs that spawn inside a structure instead of the biome's. */
public record StructureSpawnOverride(BoundingBoxType boundingBox, WeightedRandomList<MobSpawnSettings.SpawnerData> spawns) {
    /**
     * Minecraft's constants carry the serialized names "piece" and "full"; these have none.
     */
    public enum BoundingBoxType {
        PIECE,
        STRUCTURE
    }
}
