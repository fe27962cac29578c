// Stand-in for Minecraft's CombatRules: only what calrobex calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public final class CombatRules {
    private CombatRules() {
    }

    /**
     * Entity and source are ignored here; Minecraft also lets the weapon's enchantments change
     * armor effectiveness.
     */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float effective = Math.clamp(armor - damage / toughnessFactor, armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }
}
