/*
 * Disables the client's left-click attack handling while RopeDartInput.equipped is true: the
 * initial click reports that no attack started, and held-button attacking or mining is skipped
 * each tick.
 */
package dev.calrobex.mixin;

import dev.calrobex.client.RopeDartInput;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class RopeDartInputMixin {

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void calrobex$spin(CallbackInfoReturnable<Boolean> callback) {
        // Returning false tells the caller that no attack started.
        if (RopeDartInput.equipped()) callback.setReturnValue(false);
    }

    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void calrobex$hold(boolean held, CallbackInfo callback) {
        // Cancelling here stops the held-button path from attacking or mining for as long as the
        // rope dart stays equipped.
        if (RopeDartInput.equipped()) callback.cancel();
    }
}
