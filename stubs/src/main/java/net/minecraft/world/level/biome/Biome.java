// Stand-in for Minecraft's Biome: only what calrobex calls.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * A biome's climate, placed features and mob spawns. DIRECT_CODEC reads and writes the biome file
 * layout (has_precipitation, temperature, features, spawners); feature ids resolve through
 * RegistryOps when given.
 */
public final class Biome {
    public static final Codec<Biome> DIRECT_CODEC = Codec.of(Biome::toJson, Biome::fromJson);
    private final boolean hasPrecipitation;
    private final float temperature;
    private final BiomeGenerationSettings generationSettings;
    private final MobSpawnSettings mobSettings;

    public Biome(boolean hasPrecipitation, float temperature, BiomeGenerationSettings generationSettings, MobSpawnSettings mobSettings) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.generationSettings = generationSettings;
        this.mobSettings = mobSettings;
    }

    /** Host side: a plains-like biome with nothing in it, the default of a stand-in level. */
    public static Biome temperate() {
        return new Biome(true, 0.8F, BiomeGenerationSettings.EMPTY, MobSpawnSettings.EMPTY);
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    /** Snow falls below a temperature of 0.15. */
    public boolean coldEnoughToSnow(BlockPos pos) {
        // The position is ignored here, while Minecraft lowers a biome's temperature with height,
        // so high ground in a warm biome can get snow.
        return hasPrecipitation && temperature < 0.15F;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }

    private static JsonElement toJson(Biome biome, DynamicOps<?> ops) {
        JsonObject json = new JsonObject();
        json.addProperty("has_precipitation", biome.hasPrecipitation);
        json.addProperty("temperature", biome.temperature);
        JsonArray steps = new JsonArray();
        for (HolderSet<PlacedFeature> step : biome.generationSettings.features()) {
            JsonArray ids = new JsonArray();
            for (Holder<PlacedFeature> holder : step)
                holder.unwrapKey().ifPresentOrElse(key -> ids.add(key.location().toString()),
                        () -> ids.add(PlacedFeature.DIRECT_CODEC.encodeJson(holder.value(), ops)));
            steps.add(ids);
        }
        json.add("features", steps);
        json.add("spawners", biome.mobSettings.toJson());
        return json;
    }

    private static Biome fromJson(JsonElement element, DynamicOps<?> ops) {
        JsonObject json = element.getAsJsonObject();
        List<HolderSet<PlacedFeature>> steps = new ArrayList<>();
        if (json.has("features")) for (JsonElement step : json.getAsJsonArray("features"))
            steps.add(HolderSet.direct(resolveHolders(ops, Registries.PLACED_FEATURE, step)));
        // A missing has_precipitation or temperature defaults to true or 0.8 here, and downfall
        // and effects are not read, while Minecraft's codec fails without temperature, downfall or
        // effects.
        return new Biome(!json.has("has_precipitation") || json.get("has_precipitation").getAsBoolean(),
                json.has("temperature") ? json.get("temperature").getAsFloat() : 0.8F,
                new BiomeGenerationSettings(steps),
                json.has("spawners") ? MobSpawnSettings.fromJson(json.getAsJsonObject("spawners")) : MobSpawnSettings.EMPTY);
    }

    /**
     * Host side: the holders named by an id, a "#tag", or a list of ids, looked up through the
     * ops' registries; names that cannot be resolved (or plain ops) give nothing.
     */
    public static <T> List<Holder<T>> resolveHolders(DynamicOps<?> ops, ResourceKey<? extends Registry<T>> registry, JsonElement names) {
        List<Holder<T>> holders = new ArrayList<>();
        if (!(ops instanceof RegistryOps<?> registryOps)) return holders;
        var lookup = registryOps.<T>lookup(registry);
        if (lookup.isEmpty()) return holders;
        List<JsonElement> entries = new ArrayList<>();
        if (names.isJsonArray()) names.getAsJsonArray().forEach(entries::add); else entries.add(names);
        for (JsonElement entry : entries) {
            if (!entry.isJsonPrimitive()) continue;
            String name = entry.getAsString();
            if (name.startsWith("#")) {
                ResourceLocation id = ResourceLocation.tryParse(name.substring(1));
                if (id != null) lookup.get().get(TagKey.create(registry, id)).ifPresent(set -> set.forEach(holders::add));
            } else {
                ResourceLocation id = ResourceLocation.tryParse(name);
                if (id != null) lookup.get().get(ResourceKey.create(registry, id)).ifPresent(holders::add);
            }
        }
        return holders;
    }
}
