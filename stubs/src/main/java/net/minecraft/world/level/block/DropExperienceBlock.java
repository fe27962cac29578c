// Stand-in for Minecraft's DropExperienceBlock: only what calrobex calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** An ore that drops between minXp and maxXp experience when broken. */
public class DropExperienceBlock extends Block {
    private final int minXp;
    private final int maxXp;

    /**
     * Takes two ints where the game takes an IntProvider, for example (3, 7) for a range of 3 to
     * 7.
     */
    public DropExperienceBlock(int minXp, int maxXp, Properties properties) {
        super(properties);
        this.minXp = minXp;
        this.maxXp = maxXp;
    }

    @Override protected MapCodec<DropExperienceBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override public int getExpDrop(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity entity, Entity breaker, ItemStack tool) {
        return minXp + (maxXp > minXp ? level.getRandom().nextInt(maxXp - minXp + 1) : 0);
    }
}
