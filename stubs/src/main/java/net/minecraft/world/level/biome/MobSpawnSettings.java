// Stand-in for Minecraft's MobSpawnSettings: only what calrobex calls.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Which mobs spawn, by category, with their weights and group sizes. */
public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(Map.of());
    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners;

    public MobSpawnSettings(Map<MobCategory, WeightedRandomList<SpawnerData>> spawners) {
        this.spawners = Map.copyOf(spawners);
    }

    public Set<MobCategory> getSpawnerTypes() {
        return spawners.keySet();
    }

    public WeightedRandomList<SpawnerData> getMobs(MobCategory category) {
        return spawners.getOrDefault(category, WeightedRandomList.create());
    }

    /** {"monster": [spawner, ...], ...} as in a biome file. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        spawners.forEach((category, list) -> json.add(category.getName(), spawnersToJson(list)));
        return json;
    }

    /**
     * Only the spawner lists are read, so spawn costs and the creature spawn probability of a
     * biome file are ignored here.
     */
    public static MobSpawnSettings fromJson(JsonObject json) {
        Map<MobCategory, WeightedRandomList<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);
        for (MobCategory category : MobCategory.values())
            if (json.has(category.getName())) spawners.put(category, spawnersFromJson(json.getAsJsonArray(category.getName())));
        return new MobSpawnSettings(spawners);
    }

    public static JsonArray spawnersToJson(WeightedRandomList<SpawnerData> spawners) {
        JsonArray array = new JsonArray();
        for (SpawnerData data : spawners.unwrap()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("type", BuiltInRegistries.ENTITY_TYPE.getKey(data.type).toString());
            entry.addProperty("weight", data.getWeight().asInt());
            entry.addProperty("minCount", data.minCount);
            entry.addProperty("maxCount", data.maxCount);
            array.add(entry);
        }
        return array;
    }

    /** Entries naming unknown entity types are left out. */
    public static WeightedRandomList<SpawnerData> spawnersFromJson(JsonArray array) {
        List<SpawnerData> spawners = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject entry = element.getAsJsonObject();
            // The id is lower-cased first, so upper-case type names load here, though Minecraft
            // rejects them.
            ResourceLocation id = ResourceLocation.tryParse(entry.get("type").getAsString().toLowerCase(Locale.ROOT));
            if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) continue;
            // minCount and maxCount default to 1 and are not checked, while Minecraft requires
            // both to be positive, with maxCount at least minCount.
            spawners.add(new SpawnerData(BuiltInRegistries.ENTITY_TYPE.get(id), entry.get("weight").getAsInt(),
                    entry.has("minCount") ? entry.get("minCount").getAsInt() : 1, entry.has("maxCount") ? entry.get("maxCount").getAsInt() : 1));
        }
        return WeightedRandomList.create(spawners);
    }

    public static class SpawnerData extends WeightedEntry.IntrusiveBase {
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            super(weight);
            this.type = type;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }
    }
}
