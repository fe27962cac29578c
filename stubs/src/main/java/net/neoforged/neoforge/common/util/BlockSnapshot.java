// Stand-in for NeoForge's BlockSnapshot: only what calrobex calls.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The block at a position as it was when the snapshot was taken. */
public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    /**
     * The dimension is dropped here; NeoForge's snapshot keeps it.
     */
    private BlockSnapshot(ResourceKey<Level> dimension, Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, Level level, BlockPos pos) {
        return new BlockSnapshot(dimension, level, pos, level.getBlockState(pos));
    }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    /** Puts the remembered block back. */
    public boolean restore() { return level.setBlock(pos, state, 3); }
}
