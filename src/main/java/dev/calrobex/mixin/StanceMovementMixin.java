/*
 * Changes how strongly the local player's movement is scaled while an item is in use, and when
 * sprinting is still allowed. Every 0.2F constant in aiStep is replaced by a value chosen for
 * buckler use, rope darts or the active combat stance. Both sprint checks share one predicate so
 * starting a sprint and holding the sprint key follow the same rule.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.CombatStances;
import dev.calrobex.effects.IngredientBehaviors;
import dev.calrobex.parts.RopeDarts;
import dev.calrobex.parts.VisualParts;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(LocalPlayer.class)
public abstract class StanceMovementMixin {
    /**
     * Without an ordinal, each 0.2F float constant in aiStep is passed through here and replaced
     * by the returned factor.
     */
    @ModifyConstant(method = "aiStep()V", constant = @Constant(floatValue = 0.2F))
    private float calrobex$movement(float original) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        if (player.isUsingItem()
                && VisualParts.shape(player.getUseItem().getItem()).equals("buckler")
                && !IngredientBehaviors.isEating(player.getUseItem())) {
            // Gives back three quarters of the lost speed; with the original 0.2 this is 1 - 0.8 *
            // 0.25 = 0.8. Eating with the buckler skips this case.
            return 1.0F - (1.0F - original) * 0.25F;
        }
        // Rope darts remove the slowdown entirely, and this check runs before any stance lookup.
        if (RopeDarts.is(player.getUseItem())) {
            return 1.0F;
        }
        // Stance factors are absolute rather than scaled from the original, and an unknown style
        // keeps the original value.
        return !CombatStances.active(player) ? original
                : switch (CombatStances.style(player.getUseItem())) {
                    case "heft" -> 0.4F;
                    case "point" -> 0.85F;
                    case "power_mine" -> 0.8F;
                    case "guard" -> 0.3F;
                    default -> original;
                };
    }

    /**
     * Stands in for isUsingItem when deciding whether a sprint may start: rope darts and an active
     * "point" stance count as not using an item, so sprinting stays possible.
     */
    @Redirect(method = "canStartSprinting()Z", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;isUsingItem()Z"))
    private boolean calrobex$sprint(LocalPlayer player) {
        return player.isUsingItem()
                && !RopeDarts.is(player.getUseItem())
                && (!CombatStances.active(player) || !CombatStances.style(player.getUseItem()).equals("point"));
    }

    /**
     * Ordinal 1 hits the second isUsingItem call in aiStep, which gets the same answer as the
     * sprint-start check.
     */
    @Redirect(method = "aiStep()V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;isUsingItem()Z", ordinal = 1))
    private boolean calrobex$sprintKey(LocalPlayer player) {
        return calrobex$sprint(player);
    }
}
