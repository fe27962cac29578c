package dev.calrobex.mixin;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes vanilla's base seed of a crop block. */
@Mixin(CropBlock.class)
public interface CropBlockAccess {
    /**
     * Calls vanilla's protected seed lookup for this crop.
     */
    @Invoker("getBaseSeedId") ItemLike cacophonicGear$seed();
}
