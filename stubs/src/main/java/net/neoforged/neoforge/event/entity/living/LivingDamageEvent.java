// Stand-in for NeoForge's LivingDamageEvent: only what calrobex calls.
package net.neoforged.neoforge.event.entity.living;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/** Damage after shields and armour: Pre may still change it, Post reports what was dealt. */
public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    public static class Pre extends LivingDamageEvent {
        /**
         * The container argument is ignored, so Pre handlers can neither read nor change the
         * damage, unlike NeoForge, whose Pre exposes the container.
         */
        public Pre(LivingEntity entity, DamageContainer container) {
            super(entity);
        }
    }

    /** A read-only record of the finished hurt. */
    public static class Post extends LivingDamageEvent {
        private final DamageSource source;
        private final float originalDamage;
        private final float newDamage;
        private final float blockedDamage;
        private final float shieldDamage;
        private final int invulnerabilityTicks;
        private final Map<DamageContainer.Reduction, Float> reductions = new EnumMap<>(DamageContainer.Reduction.class);

        public Post(LivingEntity entity, DamageContainer container) {
            super(entity);
            source = container.getSource();
            originalDamage = container.getOriginalDamage();
            newDamage = container.getNewDamage();
            blockedDamage = container.getBlockedDamage();
            shieldDamage = container.getShieldDamage();
            invulnerabilityTicks = container.getPostAttackInvulnerabilityTicks();
            for (DamageContainer.Reduction type : DamageContainer.Reduction.values())
                reductions.put(type, container.getReduction(type));
        }

        public DamageSource getSource() { return source; }

        public float getNewDamage() { return newDamage; }
    }
}
