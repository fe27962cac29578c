// Stand-in for Minecraft's ShovelItem: only what calrobex calls.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

/** Shovels dig soil and flatten grass into paths. */
public class ShovelItem extends DiggerItem {
    /** Block to its path form. */
    public static final Map<Block, Block> FLATTENABLES = Map.of(Blocks.GRASS_BLOCK, Blocks.DIRT_PATH, Blocks.DIRT, Blocks.DIRT_PATH);

    public ShovelItem(Tier tier, Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_SHOVEL, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only grass and dirt flatten here. Vanilla also flattens podzol, coarse dirt, rooted dirt
        // and mycelium.
        return convertClickedBlock(context, FLATTENABLES, true);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return ItemAbilities.DEFAULT_SHOVEL_ACTIONS.contains(ability);
    }
}
