// Stand-in for Minecraft's BlockItem: only what calrobex calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The item form of a block; using it on a block face places the block there. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }

    /** Places the block's placement state at the context's spot when it is free and the block can stand there. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.getLevel();
        BlockPos target = place.getClickedPos();
        if (!place.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(place);
        if (state == null || !state.canSurvive(level, target)) return InteractionResult.FAIL;
        // No place sound or game event here, unlike Minecraft, which plays the block's place
        // sound.
        if (!level.isClientSide) {
            level.setBlock(target, state, 11);
            block.setPlacedBy(level, target, state, place.getPlayer(), place.getItemInHand());
            Player player = place.getPlayer();
            if (player == null || !player.hasInfiniteMaterials()) place.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
