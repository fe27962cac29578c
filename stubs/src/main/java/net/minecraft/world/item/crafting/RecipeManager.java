// Stand-in for Minecraft's RecipeManager: only what calrobex calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's recipes by id, read from data/<namespace>/recipe/*.json. */
public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);

    private Map<ResourceLocation, RecipeHolder<?>> byId = Map.of();

    /**
     * Host side: replaces every recipe with those parsed from the given files (id to JSON). Files
     * whose type has no registered serializer, or that fail to parse, are skipped with a log line.
     */
    public void load(Map<ResourceLocation, JsonElement> files) {
        Map<ResourceLocation, RecipeHolder<?>> recipes = new LinkedHashMap<>();
        files.forEach((id, json) -> {
            try {
                RecipeHolder<?> holder = fromJson(id, json.getAsJsonObject());
                if (holder != null) recipes.put(id, holder);
            } catch (RuntimeException exception) {
                LOGGER.error("Parsing error loading recipe {}", id, exception);
            }
        });
        byId = Collections.unmodifiableMap(recipes);
        LOGGER.info("Loaded {} recipes", recipes.size());
    }

    /** Host side: one recipe from its JSON; null when its type has no serializer here. */
    public static RecipeHolder<?> fromJson(ResourceLocation id, JsonObject json) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        // Unknown types give null here; in Minecraft the recipe codec fails on them, so load logs
        // a parsing error.
        if (!BuiltInRegistries.RECIPE_SERIALIZER.containsKey(type)) {
            LOGGER.debug("Skipping recipe {} of unknown type {}", id, type);
            return null;
        }
        return new RecipeHolder<>(id, Recipe.CODEC.decodeJson(json, JsonOps.INSTANCE));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byId.values();
    }
}
