/*
 * Records the position of a fall-flying living entity before each move and, after the move, passes
 * MaterialFlight.collision both the requested motion and the displacement actually travelled.
 * Entities that were not fall flying when the move began are ignored.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.MaterialFlight;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class FlightCollisionMixin {
    /**
     * Start position for the move in progress; null when the entity was not fall flying at its
     * start.
     */
    @Unique
    private Vec3 calrobex$start;

    @Inject(method = "move", at = @At("HEAD"))
    private void calrobex$before(MoverType type, Vec3 motion, CallbackInfo callback) {
        Entity entity = (Entity) (Object) this;
        calrobex$start = entity instanceof LivingEntity actor && actor.isFallFlying() ? entity.position() : null;
    }

    @Inject(method = "move", at = @At("RETURN"))
    private void calrobex$after(MoverType type, Vec3 motion, CallbackInfo callback) {
        if (calrobex$start != null && (Object) this instanceof LivingEntity actor)
            MaterialFlight.collision(actor, motion, actor.position().subtract(calrobex$start));
        // Cleared after every move so that a stale start position never carries over into a later
        // move.
        calrobex$start = null;
    }
}
