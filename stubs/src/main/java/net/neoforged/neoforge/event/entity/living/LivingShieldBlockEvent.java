// Stand-in for NeoForge's LivingShieldBlockEvent: only what calrobex calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/** Posted when damage may be blocked by a shield; handlers change whether and how much is blocked. */
public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
    private final DamageContainer container;
    private final float originalBlockedDamage;
    private boolean blocked;
    private float blockedDamage;
    private float shieldDamage;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageContainer container, boolean originalBlocked) {
        super(blocker);
        this.container = container;
        this.blocked = originalBlocked;
        this.originalBlockedDamage = container.getNewDamage();
        this.blockedDamage = originalBlockedDamage;
        this.shieldDamage = originalBlockedDamage;
    }

    public DamageSource getDamageSource() { return container.getSource(); }

    public boolean getBlocked() { return blocked; }

    public void setBlocked(boolean blocked) { this.blocked = blocked; }

    public float getOriginalBlockedDamage() { return originalBlockedDamage; }

    public float getBlockedDamage() { return blockedDamage; }

    /** Clamped to between nothing and the whole incoming damage. */
    public void setBlockedDamage(float damage) { blockedDamage = Math.clamp(damage, 0.0F, originalBlockedDamage); }

    public float shieldDamage() { return blocked ? shieldDamage : 0.0F; }

    public void setShieldDamage(float damage) { shieldDamage = Math.max(0.0F, damage); }
}
