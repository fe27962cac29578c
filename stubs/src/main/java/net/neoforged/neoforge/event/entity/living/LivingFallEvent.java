// Stand-in for NeoForge's LivingFallEvent: only what calrobex calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when a living entity lands; cancelling skips fall damage. */
public class LivingFallEvent extends LivingEvent implements ICancellableEvent {
    /**
     * Read-only here; NeoForge lets handlers set both.
     */
    private float distance;
    private float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() { return distance; }

    public float getDamageMultiplier() { return damageMultiplier; }
}
