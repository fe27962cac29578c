// Stand-in for Minecraft's BucketItem: only what calrobex calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

/** A bucket holding a fluid (or nothing); emptying it places the fluid's block. */
public class BucketItem extends Item {
    public final Fluid content;

    /**
     * No use override: clicking never fills or empties it, unlike Minecraft.
     */
    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getFluid() {
        return content;
    }

    /** Pours the fluid at pos when that spot can be replaced; false for an empty bucket. */
    public boolean emptyContents(Player player, Level level, BlockPos pos, BlockHitResult hit, ItemStack container) {
        if (content == Fluids.EMPTY) return false;
        if (!level.getBlockState(pos).canBeReplaced()) return false;
        if (!level.isClientSide) level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), 11);
        return true;
    }

    public void checkExtraContent(Player player, Level level, ItemStack container, BlockPos pos) {
    }
}
