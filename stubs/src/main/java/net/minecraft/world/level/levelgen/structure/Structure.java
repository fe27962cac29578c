// Stand-in for Minecraft's Structure: only what calrobex calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

/**
 * A structure kept as its data file's JSON, with the settings read from it: the biomes it may
 * appear in (resolved through RegistryOps when given) and its spawn overrides.
 */
public final class Structure {
    public static final Codec<Structure> DIRECT_CODEC = Codec.of((structure, ops) -> structure.definition.deepCopy(), Structure::fromJson);
    private final JsonElement definition;
    private final StructureSettings settings;

    public Structure(JsonElement definition, StructureSettings settings) {
        this.definition = definition;
        this.settings = settings;
    }

    public StructureSettings getModifiedStructureSettings() {
        return settings;
    }

    public HolderSet<Biome> biomes() {
        return settings.biomes();
    }

    public Map<MobCategory, StructureSpawnOverride> spawnOverrides() {
        return settings.spawnOverrides();
    }

    private static Structure fromJson(JsonElement element, DynamicOps<?> ops) {
        JsonObject json = element.getAsJsonObject();
        // A missing biomes field gives an empty set here, where Minecraft's codec requires the
        // field and fails to decode.
        HolderSet<Biome> biomes = HolderSet.direct(json.has("biomes") ? Biome.resolveHolders(ops, Registries.BIOME, json.get("biomes")) : java.util.List.of());
        Map<MobCategory, StructureSpawnOverride> overrides = new EnumMap<>(MobCategory.class);
        if (json.has("spawn_overrides")) {
            JsonObject all = json.getAsJsonObject("spawn_overrides");
            for (MobCategory category : MobCategory.values()) {
                if (!all.has(category.getName())) continue;
                JsonObject entry = all.getAsJsonObject(category.getName());
                StructureSpawnOverride.BoundingBoxType box = StructureSpawnOverride.BoundingBoxType.valueOf(
                        entry.has("bounding_box") ? entry.get("bounding_box").getAsString().toUpperCase(Locale.ROOT) : "PIECE");
                overrides.put(category, new StructureSpawnOverride(box, MobSpawnSettings.spawnersFromJson(entry.getAsJsonArray("spawns"))));
            }
        }
        // Only biomes and spawn overrides reach the settings; Minecraft's structure settings also
        // carry the generation step and terrain adaptation, which here stay only in the kept JSON.
        return new Structure(element.deepCopy(), new StructureSettings(biomes, overrides));
    }

    public record StructureSettings(HolderSet<Biome> biomes, Map<MobCategory, StructureSpawnOverride> spawnOverrides) {
    }
}
