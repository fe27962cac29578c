/*
 * Cuts a player's arm swing duration to a third while CombatStances reports an active stance whose
 * style for the item in use is power_mine.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.CombatStances;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class PowerMiningSwingMixin {

    @Inject(method = "getCurrentSwingDuration", at = @At("RETURN"), cancellable = true)
    private void calrobex$fastSwing(CallbackInfoReturnable<Integer> callback) {
        if ((Object) this instanceof Player player
            && CombatStances.active(player)
            && CombatStances.style(player.getUseItem()).equals("power_mine"))
            callback.setReturnValue(Math.max(1, callback.getReturnValueI() / 3));
    }
}
