/*
 * Cancels a client-side attack before any of it runs whenever WeaponRecovery.blocked reports that
 * the player cannot swing yet, so neither the local hit nor the attack packet happens.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.WeaponRecovery;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MultiPlayerGameMode.class)
public abstract class ClientWeaponRecoveryMixin {
    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void calrobex$recover(Player player, Entity target, CallbackInfo callback) {
        // blocked may show the recovery message as a side effect, so it is evaluated on every
        // attack attempt.
        if (WeaponRecovery.blocked(player)) callback.cancel();
    }
}
