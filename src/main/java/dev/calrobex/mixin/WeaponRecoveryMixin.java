/*
 * Stops a player's melee attacks while WeaponRecovery.blocked says the player is still recovering,
 * and rewrites the attack strength delay from the main hand item. Vanilla's own delay is passed to
 * WeaponRecovery.delay, so the weapon adjusts that delay rather than replacing the base
 * calculation.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.WeaponRecovery;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class WeaponRecoveryMixin {
    /**
     * Cancelling at HEAD skips the whole vanilla attack for this call.
     */
    @Inject(method = "attack(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void calrobex$recover(Entity target, CallbackInfo callback) {
        if (WeaponRecovery.blocked((Player) (Object) this)) {
            callback.cancel();
        }
    }

    /**
     * At RETURN the vanilla delay is already computed; it is read as a float, adjusted, and
     * narrowed back from the double that delay returns.
     */
    @Inject(method = "getCurrentItemAttackStrengthDelay()F", at = @At("RETURN"), cancellable = true)
    private void calrobex$weightDelay(CallbackInfoReturnable<Float> callback) {
        Player player = (Player) (Object) this;
        callback.setReturnValue((float) WeaponRecovery.delay(player.getMainHandItem(), callback.getReturnValueF()));
    }
}
