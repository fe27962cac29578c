// Stand-in for Minecraft's RootsBlock: only what calrobex calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

/**
 * Unlike the game, it cannot be placed on nylium or soul soil.
 */
public class RootsBlock extends BushBlock {
    public static final MapCodec<RootsBlock> CODEC = simpleCodec(RootsBlock::new);

    public RootsBlock(Properties properties) {
        super(properties);
    }

    @Override protected MapCodec<RootsBlock> codec() {
        return CODEC;
    }
}
