// Stand-in for Minecraft's LevelAccessor: only what calrobex calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    MinecraftServer getServer();

    long getGameTime();

    RandomSource getRandom();
}
