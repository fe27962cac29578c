// Stand-in for NeoForge's LivingIncomingDamageEvent: only what calrobex calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.damagesource.IReductionFunction;

/** The first damage event, before shields and armour; cancelling stops the hurt. */
public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    /**
     * There is no getContainer here, unlike NeoForge, so handlers reach the damage only through
     * these methods.
     */
    private final DamageContainer container;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageContainer container) {
        super(entity);
        this.container = container;
    }

    public DamageSource getSource() { return container.getSource(); }

    public float getAmount() { return container.getNewDamage(); }

    public void setAmount(float amount) { container.setNewDamage(amount); }

    public void addReductionModifier(DamageContainer.Reduction type, IReductionFunction modifier) {
        container.addModifier(type, modifier);
    }
}
