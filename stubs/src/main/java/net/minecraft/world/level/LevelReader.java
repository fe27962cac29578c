// Stand-in for Minecraft's LevelReader: only what calrobex calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    int getMinBuildHeight();

    int getMaxBuildHeight();
}
