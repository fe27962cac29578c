/*
 * Redirects damage and repair on stacks accepted by PartDurability.supported into PartDurability,
 * cancelling the vanilla handling in both cases. Damage goes to PartDurability.hurt only when
 * there is an owner. A lowered damage value goes to PartDurability.repair, while raising the value
 * or keeping it the same still sets it normally.
 */
package dev.calrobex.mixin;

import dev.calrobex.parts.PartDurability;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies per-part wear to supported items; everything else is untouched. */
@Mixin(ItemStack.class)
public abstract class PartDurabilityMixin {
    @Inject(method = "hurtAndBreak(ILnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;"
        + "Ljava/util/function/Consumer;)V", at = @At("HEAD"), cancellable = true)
    private void calrobex$wearParts(int amount, ServerLevel level, LivingEntity owner,
        Consumer<Item> onBroken, CallbackInfo callback) {
        ItemStack stack = (ItemStack) (Object) this;
        // Without an owner, the vanilla damage path runs even for supported stacks.
        if (owner == null || !PartDurability.supported(stack)) return;
        // hurt receives the break callback, so it decides when and how a broken item is reported.
        PartDurability.hurt(stack, amount, level, owner, onBroken);
        callback.cancel();
    }

    /** Lowering the damage value repairs the parts by the difference instead. */
    @Inject(method = "setDamageValue", at = @At("HEAD"), cancellable = true)
    private void calrobex$repairParts(int damage, CallbackInfo callback) {
        ItemStack stack = (ItemStack) (Object) this;
        if (PartDurability.supported(stack) && damage < stack.getDamageValue()) {
            // Negative targets are treated as zero, so current damage 30 set to -5 repairs 30.
            PartDurability.repair(stack, stack.getDamageValue() - Math.max(0, damage));
            callback.cancel();
        }
    }
}
