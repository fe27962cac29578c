/*
 * Keeps the server's flying check from accumulating while the player's active rope dart hook is in
 * certain states, by zeroing the connection's above-ground tick counters at the start of each
 * packet-listener tick.
 */
package dev.calrobex.mixin;

import dev.calrobex.parts.RopeDartHook;
import dev.calrobex.parts.RopeDarts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class RopeTetherConnectionMixin {
    @Shadow public ServerPlayer player;
    @Shadow private int aboveGroundTickCount;
    @Shadow private int aboveGroundVehicleTickCount;

    // Hook states 2, 3 and 5 reset the above-ground counters each tick.
    @Inject(method = "tick", at = @At("HEAD"))
    private void calrobex$tether(CallbackInfo callback) {
        RopeDartHook hook = RopeDarts.active(player);
        // With no active hook, or a hook in any other state, the counters are left to vanilla.
        if (hook == null || hook.state() != 2 && hook.state() != 3
            && hook.state() != 5) return;
        // Both counters are cleared, so neither the on-foot nor the vehicle flying check can build
        // up while the hook holds.
        aboveGroundTickCount = 0;
        aboveGroundVehicleTickCount = 0;
    }
}
