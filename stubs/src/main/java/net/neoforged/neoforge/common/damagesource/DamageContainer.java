// Stand-in for NeoForge's DamageContainer: only what calrobex calls.
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

/** One hurt call's damage as it passes through shield, armour and the other reductions. */
public class DamageContainer {
    public enum Reduction { INVULNERABILITY, MOB_EFFECTS, ARMOR, ENCHANTMENTS, ABSORPTION }

    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private final Map<Reduction, List<IReductionFunction>> modifiers = new EnumMap<>(Reduction.class);
    private float blockedDamage;
    private float shieldDamage;
    /**
     * Always 20 in this stub; NeoForge also lets handlers set it.
     */
    private int invulnerabilityTicks = 20;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }

    public float getOriginalDamage() { return originalDamage; }

    public float getNewDamage() { return newDamage; }

    public void setNewDamage(float damage) { newDamage = damage; }

    public void addModifier(Reduction type, IReductionFunction modifier) {
        modifiers.computeIfAbsent(type, ignored -> new ArrayList<>()).add(modifier);
    }

    /**
     * Host side: the game's reduction of this kind (e.g. what armour absorbs), passed through the
     * modifiers handlers added, is kept and taken off the damage.
     */
    public void setReduction(Reduction type, float reduction) {
        float modified = reduction;
        for (IReductionFunction modifier : modifiers.getOrDefault(type, List.of())) modified = modifier.modify(this, modified);
        modified = Math.clamp(modified, 0.0F, Math.max(0.0F, newDamage));
        reductions.put(type, modified);
        newDamage -= modified;
    }

    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0.0F); }

    /** Host side: a shield block that was not cancelled takes its blocked share off the damage. */
    public void setBlockedDamage(LivingShieldBlockEvent event) {
        if (event.isCanceled() || !event.getBlocked()) return;
        blockedDamage = event.getBlockedDamage();
        shieldDamage = event.shieldDamage();
        newDamage -= blockedDamage;
    }

    public float getBlockedDamage() { return blockedDamage; }

    public float getShieldDamage() { return shieldDamage; }

    public int getPostAttackInvulnerabilityTicks() { return invulnerabilityTicks; }
}
