/*
 * Lets a tempt goal follow an entity whenever any of its equipment slots holds a stack that
 * IngredientBehaviors accepts against the goal's own item predicate. When no slot matches, the
 * vanilla check runs unchanged.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.IngredientBehaviors;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TemptGoal.class)
public abstract class TemptGoalMixin {
    @Shadow @Final private Predicate<ItemStack> items;

    /**
     * Setting a return value in a cancellable HEAD injection ends shouldFollow with true, skipping
     * the vanilla hand check.
     */
    @Inject(method = "shouldFollow(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true)
    private void cacophonicGear$ingredients(LivingEntity player, CallbackInfoReturnable<Boolean> result) {
        // Searches every equipment slot, not only the hands, and stops at the first match.
        for (ItemStack stack : player.getAllSlots()) {
            if (IngredientBehaviors.tempts(items, stack)) {
                result.setReturnValue(true);
                return;
            }
        }
    }
}
