// Stand-in for Minecraft's AxeItem: only what calrobex calls.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

/** Axes chop wood and strip logs. */
public class AxeItem extends DiggerItem {
    /** Log to stripped log. */
    public static final Map<Block, Block> STRIPPABLES = Map.of(Blocks.OAK_LOG, Blocks.STRIPPED_OAK_LOG);

    public AxeItem(Tier tier, Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_AXE, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only oak logs strip here, and they lose their axis; vanilla keeps the axis and strips
        // every log.
        return convertClickedBlock(context, STRIPPABLES, false);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return ItemAbilities.DEFAULT_AXE_ACTIONS.contains(ability);
    }
}
