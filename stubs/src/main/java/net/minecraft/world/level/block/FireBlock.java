// Stand-in for Minecraft's FireBlock: only what calrobex calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Fire stays on top of a block with a collision shape. */
public class FireBlock extends BaseFireBlock {
    public static final MapCodec<FireBlock> CODEC = simpleCodec(FireBlock::new);

    public FireBlock(Properties properties) {
        super(properties);
    }

    @Override protected MapCodec<? extends FireBlock> codec() {
        return CODEC;
    }

    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Minecraft also keeps fire beside flammable blocks.
        return !level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty();
    }
}
