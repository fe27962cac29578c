// Stand-in for Minecraft's SimpleBakedModel: quads by side, a particle sprite, and item overrides.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    /** Use this override's model when every named item property is at least its value. */
    public record Override(Map<ResourceLocation, Float> predicates, ResourceLocation model) {}

    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;
    private final TextureAtlasSprite particle;
    private final boolean customRenderer;
    private final List<Override> overrides;

    public SimpleBakedModel(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled,
            TextureAtlasSprite particle, boolean customRenderer, List<Override> overrides) {
        this.unculled = List.copyOf(unculled);
        this.culled = new EnumMap<>(Direction.class);
        culled.forEach((side, quads) -> this.culled.put(side, List.copyOf(quads)));
        this.particle = particle;
        this.customRenderer = customRenderer;
        this.overrides = List.copyOf(overrides);
    }

    @java.lang.Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    @java.lang.Override
    public TextureAtlasSprite getParticleIcon() {
        return particle;
    }

    @java.lang.Override
    public boolean isCustomRenderer() {
        // Can be true here; Minecraft's SimpleBakedModel always returns false, and builtin/entity
        // models there are a separate class.
        return customRenderer;
    }

    public List<Override> overrides() {
        return overrides;
    }
}
