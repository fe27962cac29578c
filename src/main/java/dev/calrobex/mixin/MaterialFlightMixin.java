/*
 * Calls MaterialFlight.travel for every living entity after its vanilla travel step finishes, on
 * whichever side runs travel, leaving any filtering by entity or state to MaterialFlight.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.MaterialFlight;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class MaterialFlightMixin {

    @Inject(method = "travel", at = @At("RETURN"))
    private void calrobex$flight(Vec3 input, CallbackInfo callback) {
        MaterialFlight.travel((LivingEntity) (Object) this);
    }
}
