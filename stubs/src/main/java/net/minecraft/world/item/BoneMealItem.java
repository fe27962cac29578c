// Stand-in for Minecraft's BoneMealItem: only what calrobex calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Grows a bonemealable block (crops) and uses up one bone meal. */
public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Unlike vanilla, success shows no particles, and a block that can't be bonemealed under
        // water grows no seagrass or coral.
        if (!applyBonemeal(context.getItemInHand(), context.getLevel(), context.getClickedPos(), context.getPlayer()))
            return InteractionResult.PASS;
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, Player player) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock growable) || !growable.isValidBonemealTarget(level, pos, state))
            return false;
        if (level instanceof ServerLevel server) {
            if (growable.isBonemealSuccess(level, level.getRandom(), pos, state))
                growable.performBonemeal(server, level.getRandom(), pos, state);
            stack.shrink(1);
        }
        return true;
    }
}
