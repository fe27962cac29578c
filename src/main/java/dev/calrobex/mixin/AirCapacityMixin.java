/*
 * Adds EquipmentEffects.extraAir to a player's maximum air supply after the vanilla value is
 * computed, while other entities keep the vanilla value.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.EquipmentEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class AirCapacityMixin {

    @Inject(method = "getMaxAirSupply", at = @At("RETURN"), cancellable = true)
    private void calrobex$air(CallbackInfoReturnable<Integer> callback) {
        // Players whose inventory is still null are skipped, so extraAir is never handed a player
        // without one.
        if ((Object) this instanceof Player actor && actor.getInventory() != null)
            callback.setReturnValue(callback.getReturnValueI()
                + EquipmentEffects.extraAir(actor));
    }
}
