// Stand-in for Minecraft's ModelManager: item and extra models read from assets/<ns>/models/*.json, with their
// textures read from assets/<ns>/textures/*.png (the missing-texture sprite when absent).
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.LoggerFactory;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    private final TextureAtlasSprite missingSprite = TextureAtlasSprite.missing();
    private final BakedModel missingModel = cube(missingSprite);

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missingModel);
    }

    /** Host side: puts one baked model in place (tests give items a model this way). */
    public void register(ModelResourceLocation location, BakedModel model) {
        models.put(location, model);
    }

    /** Host side: a baked model by its model id (models/<path>.json), as overrides name them. */
    public BakedModel getModel(ResourceLocation modelId) {
        return models.getOrDefault(new ModelResourceLocation(modelId, ""), missingModel);
    }

    /**
     * Host side: re-reads every item's model ("<ns>:item/<path>"), the extra models asked for by
     * ModelEvent.RegisterAdditional, and the models their overrides name.
     */
    public void reload(ResourceManager resources, Collection<ModelResourceLocation> additional) {
        models.clear();
        sprites.clear();
        List<ResourceLocation> overrideModels = new ArrayList<>();
        for (ResourceLocation item : BuiltInRegistries.ITEM.keySet()) {
            BakedModel model = bake(resources, item.withPrefix("item/"));
            if (model == null) continue;
            models.put(ModelResourceLocation.inventory(item), model);
            if (model instanceof SimpleBakedModel simple)
                simple.overrides().forEach(override -> overrideModels.add(override.model()));
        }
        for (ModelResourceLocation extra : additional) {
            BakedModel model = bake(resources, extra.id());
            if (model != null) models.put(extra, model);
        }
        for (ResourceLocation id : overrideModels) {
            BakedModel model = bake(resources, id);
            if (model != null) models.put(new ModelResourceLocation(id, ""), model);
        }
    }

    private BakedModel bake(ResourceManager resources, ResourceLocation id) {
        try {
            Map<String, String> textures = new HashMap<>();
            JsonElement elements = null;
            JsonElement overrides = null;
            String kind = "elements";
            ResourceLocation current = id;
            // Walks up the parents; the child's textures, elements and overrides win.
            for (int depth = 0; current != null && depth < 16; depth++) {
                // item/handheld ends the walk here, whereas in Minecraft it is a model file whose
                // parent is item/generated.
                if (current.getPath().equals("item/generated") || current.getPath().equals("item/handheld")
                        || current.getPath().equals("builtin/generated")) {
                    kind = "generated";
                    break;
                }
                if (current.getPath().equals("builtin/entity")) {
                    kind = "entity";
                    break;
                }
                JsonObject json = read(resources, current);
                if (json == null) {
                    if (depth == 0) return null;
                    break;
                }
                if (json.has("textures"))
                    for (var entry : json.getAsJsonObject("textures").entrySet())
                        textures.putIfAbsent(entry.getKey(), entry.getValue().getAsString());
                if (elements == null && json.has("elements")) elements = json.get("elements");
                if (overrides == null && json.has("overrides")) overrides = json.get("overrides");
                current = json.has("parent") ? ResourceLocation.parse(json.get("parent").getAsString()) : null;
            }
            List<BakedQuad> unculled = new ArrayList<>();
            Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
            if (kind.equals("generated")) {
                for (int layer = 0; textures.containsKey("layer" + layer); layer++) {
                    TextureAtlasSprite sprite = sprite(resources, textures, "layer" + layer);
                    // Only a front and a back face per layer, whereas Minecraft's generated item
                    // models also get edge faces traced from the sprite's opaque pixels.
                    unculled.add(face(Direction.SOUTH, 0, 0, 7.5F / 16, 1, 1, 8.5F / 16, layer, sprite));
                    unculled.add(face(Direction.NORTH, 0, 0, 7.5F / 16, 1, 1, 8.5F / 16, layer, sprite));
                }
            } else if (elements != null) {
                for (JsonElement raw : elements.getAsJsonArray()) {
                    JsonObject element = raw.getAsJsonObject();
                    var from = element.getAsJsonArray("from");
                    var to = element.getAsJsonArray("to");
                    if (!element.has("faces")) continue;
                    for (var entry : element.getAsJsonObject("faces").entrySet()) {
                        JsonObject face = entry.getValue().getAsJsonObject();
                        Direction side = Direction.byName(entry.getKey());
                        String texture = face.has("texture") ? face.get("texture").getAsString() : "#missing";
                        // The face's uv and rotation, the element's rotation and shade are not
                        // read here, unlike Minecraft's model loader.
                        BakedQuad quad = face(side, from.get(0).getAsFloat() / 16, from.get(1).getAsFloat() / 16,
                                from.get(2).getAsFloat() / 16, to.get(0).getAsFloat() / 16,
                                to.get(1).getAsFloat() / 16, to.get(2).getAsFloat() / 16,
                                face.has("tintindex") ? face.get("tintindex").getAsInt() : -1,
                                sprite(resources, textures, texture.substring(texture.startsWith("#") ? 1 : 0)));
                        if (face.has("cullface"))
                            culled.computeIfAbsent(Direction.byName(face.get("cullface").getAsString()),
                                    ignored -> new ArrayList<>()).add(quad);
                        else unculled.add(quad);
                    }
                }
            }
            List<SimpleBakedModel.Override> resolved = new ArrayList<>();
            if (overrides != null)
                for (JsonElement raw : overrides.getAsJsonArray()) {
                    JsonObject override = raw.getAsJsonObject();
                    Map<ResourceLocation, Float> predicates = new LinkedHashMap<>();
                    for (var entry : override.getAsJsonObject("predicate").entrySet())
                        predicates.put(ResourceLocation.parse(entry.getKey()), entry.getValue().getAsFloat());
                    resolved.add(new SimpleBakedModel.Override(predicates,
                            ResourceLocation.parse(override.get("model").getAsString())));
                }
            TextureAtlasSprite particle = textures.containsKey("particle") ? sprite(resources, textures, "particle")
                    : textures.containsKey("layer0") ? sprite(resources, textures, "layer0")
                    : unculled.isEmpty() ? missingSprite : unculled.getFirst().getSprite();
            return new SimpleBakedModel(unculled, culled, particle, kind.equals("entity"), resolved);
        } catch (RuntimeException exception) {
            LoggerFactory.getLogger(ModelManager.class).warn("Could not bake model {}", id, exception);
            return null;
        }
    }

    private static JsonObject read(ResourceManager resources, ResourceLocation id) {
        Optional<Resource> resource = resources.getResource(id.withPath("models/" + id.getPath() + ".json"));
        if (resource.isEmpty()) return null;
        try (Reader reader = resource.get().openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** Follows "#name" references through the texture map, then loads the PNG once. */
    private TextureAtlasSprite sprite(ResourceManager resources, Map<String, String> textures, String name) {
        String value = name;
        for (int i = 0; i < 8 && textures.containsKey(value); i++) {
            value = textures.get(value);
            if (value.startsWith("#")) value = value.substring(1);
            else break;
        }
        if (!value.contains(":") && !value.contains("/")) return missingSprite;
        ResourceLocation id = ResourceLocation.parse(value);
        return sprites.computeIfAbsent(id, ignored -> {
            var resource = resources.getResource(id.withPath("textures/" + id.getPath() + ".png"));
            if (resource.isEmpty()) return missingSprite;
            try (InputStream input = resource.get().open()) {
                // Each texture stays its own image here rather than being stitched into the block
                // atlas as in Minecraft.
                return new TextureAtlasSprite(TextureAtlasSprite.BLOCK_ATLAS, new SpriteContents(id, NativeImage.read(input)));
            } catch (java.io.IOException exception) {
                return missingSprite;
            }
        });
    }

    /** One face of the box (x1, y1, z1)-(x2, y2, z2), in block units. */
    private static BakedQuad face(Direction side, float x1, float y1, float z1, float x2, float y2, float z2,
            int tintIndex, TextureAtlasSprite sprite) {
        float[][] corners = switch (side) {
            case DOWN -> new float[][] {{x1, y1, z2}, {x1, y1, z1}, {x2, y1, z1}, {x2, y1, z2}};
            case UP -> new float[][] {{x1, y2, z1}, {x1, y2, z2}, {x2, y2, z2}, {x2, y2, z1}};
            case NORTH -> new float[][] {{x2, y2, z1}, {x2, y1, z1}, {x1, y1, z1}, {x1, y2, z1}};
            case SOUTH -> new float[][] {{x1, y2, z2}, {x1, y1, z2}, {x2, y1, z2}, {x2, y2, z2}};
            case WEST -> new float[][] {{x1, y2, z1}, {x1, y1, z1}, {x1, y1, z2}, {x1, y2, z2}};
            case EAST -> new float[][] {{x2, y2, z2}, {x2, y1, z2}, {x2, y1, z1}, {x2, y2, z1}};
        };
        return BakedQuad.of(corners, tintIndex, side, sprite);
    }

    private static BakedModel cube(TextureAtlasSprite sprite) {
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction side : Direction.values()) quads.add(face(side, 0, 0, 0, 1, 1, 1, -1, sprite));
        return new SimpleBakedModel(quads, Map.of(), sprite, false, List.of());
    }
}
