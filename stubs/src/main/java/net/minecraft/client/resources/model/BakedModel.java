// Stand-in for Minecraft's BakedModel: only what calrobex calls.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    /** Quads facing a side (culled with it), or with side null the ones never culled. */
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);

    TextureAtlasSprite getParticleIcon();

    /** A model drawn by the item's BlockEntityWithoutLevelRenderer instead of its quads. */
    default boolean isCustomRenderer() {
        // Abstract in Minecraft; this stub defaults to false.
        return false;
    }

    default List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        return List.of(this);
    }
}
