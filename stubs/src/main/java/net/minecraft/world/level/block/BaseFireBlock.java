// Stand-in for Minecraft's BaseFireBlock: only what calrobex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(Properties properties) {
        super(properties);
    }

    /** The fire that would be placed at the position. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        // Always plain fire; Minecraft gives soul fire on soul blocks.
        return Blocks.FIRE.defaultBlockState();
    }
}
