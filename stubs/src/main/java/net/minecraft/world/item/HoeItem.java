// Stand-in for Minecraft's HoeItem: only what calrobex calls.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

/** Hoes till soil into farmland. */
public class HoeItem extends DiggerItem {
    /** Block to its tilled form. */
    public static final Map<Block, Block> TILLABLES = Map.of(Blocks.GRASS_BLOCK, Blocks.FARMLAND, Blocks.DIRT, Blocks.FARMLAND);

    public HoeItem(Tier tier, Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_HOE, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only grass and dirt till here; vanilla also tills dirt paths, coarse dirt and rooted
        // dirt.
        return convertClickedBlock(context, TILLABLES, true);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return ItemAbilities.DEFAULT_HOE_ACTIONS.contains(ability);
    }
}
