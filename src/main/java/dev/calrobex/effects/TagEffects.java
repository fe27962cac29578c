/*
 * Turns the trait flags stored on crafted gear into combat and survival effects by reacting to
 * incoming-damage, post-damage, shield-block, block-break and entity-tick events. Worn armor, a
 * chest elytra and a raised shield each add a per-flag coverage share that scales defensive
 * traits. The weapon behind a hit supplies offensive traits and a magic power factor. Damage
 * reduction happens before damage lands, on-hit and retaliation effects after it, and passive
 * armor traits run once a second from the tick handler. Flag lookups go through TagTraits and
 * power scaling through MagicScaling.
 */
package dev.calrobex.effects;

import dev.calrobex.analysis.EquipmentAnalysis;
import dev.calrobex.parts.MaterialArrow;
import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.RangedItems;
import dev.calrobex.parts.RopeDartHook;
import dev.calrobex.parts.VisualParts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "calrobex")
public final class TagEffects {
    // Keeps reflected thorn damage from re-entering the hit handler.
    private static final ThreadLocal<Boolean> REFLECTING = ThreadLocal.withInitial(() -> false);

    private TagEffects() {
    }

    /**
     * Adds up how much of the wearer's gear carries each known flag. Armor in its matching slot
     * adds EquipmentAnalysis.armorShare for that slot, an elytra in the chest slot adds 0.25, and
     * a shield adds 1 only while it is the item being raised to block. Each flag's total is capped
     * at 1.0, so a raised shield alone gives full coverage.
     */
    private static Map<String, Double> shares(LivingEntity wearer) {
        Map<String, Double> total = new HashMap<>();
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)) {
            ItemStack stack = wearer.getItemBySlot(slot);
            double amount;
            // Requiring the armor's own slot keeps armor held in a hand from counting.
            if (stack.getItem() instanceof VisualParts.MaterialArmor armor && armor.getEquipmentSlot() == slot) {
                amount = EquipmentAnalysis.armorShare(slot);
            } else if (stack.getItem() instanceof VisualParts.MaterialElytra && slot == EquipmentSlot.CHEST) {
                amount = 0.25;
            } else if (stack.getItem() instanceof VisualParts.MaterialShield && wearer.isBlocking()
                    && wearer.getUseItem() == stack) {
                amount = 1;
            } else {
                continue;
            }
            // Only the presence of a key in properties.flags matters here, not its boolean value,
            // and keys TagTraits does not know are skipped.
            CompoundTag flags = PartStats.data(stack).getCompound("properties").getCompound("flags");
            for (String flag : flags.getAllKeys()) {
                if (TagTraits.known(flag)) {
                    // Example: a chestplate share of 0.4 plus a raised shield of 1 merges to
                    // min(1.0, 1.4) = 1.0.
                    total.merge(flag, amount, (current, added) -> Math.min(1.0, current + added));
                }
            }
        }
        return total;
    }

    /**
     * Rebuilds the full share map on every call and returns 0 for flags no gear carries.
     */
    private static double share(LivingEntity wearer, String flag) {
        return shares(wearer).getOrDefault(flag, 0.0);
    }

    @SubscribeEvent
    public static void incoming(LivingIncomingDamageEvent event) {
        if (event.isCanceled() || event.getEntity().level().isClientSide) {
            return;
        }
        DamageSource source = event.getSource();
        // The weapon is the arrow's pickup stack, the rope dart's source weapon, or a melee
        // attacker's main hand; any other source gives an empty stack, which has no traits.
        ItemStack weapon = source.getDirectEntity() instanceof MaterialArrow arrow
                ? arrow.getPickupItemStackOrigin()
                : source.getDirectEntity() instanceof RopeDartHook hook
                ? hook.weapon()
                : source.getDirectEntity() instanceof LivingEntity attacker ? attacker.getMainHandItem() : ItemStack.EMPTY;
        Map<String, Double> defense = shares(event.getEntity());
        if (TagTraits.contact(weapon, "silvered") && event.getEntity().getType().is(EntityTypeTags.UNDEAD)) {
            event.setAmount(event.getAmount() * 1.2f);
        }
        // Magic power follows the raised item's emission while blocking and the worn armor
        // otherwise.
        double magicPower = MagicScaling.factor(event.getEntity().isBlocking()
                ? MagicScaling.emission(event.getEntity().getUseItem())
                : MagicScaling.armor(event.getEntity()));
        // At most one of fall, freeze or magic applies, checked in that order. Example: full
        // cushioning turns 10 fall damage into 10 × (1 − 0.35) = 6.5; warding 0.5 with magic power
        // 1.5 gives 0.5 × min(0.45, 0.3) = 0.15.
        double reduction = source.is(DamageTypes.FALL)
                ? defense.getOrDefault("cushioning", 0.0) * 0.35
                : source.is(DamageTypes.FREEZE)
                ? defense.getOrDefault("coldproof", 0.0) * 0.5
                : source.is(DamageTypes.MAGIC)
                || source.is(DamageTypes.INDIRECT_MAGIC)
                || source.is(DamageTypes.WITHER)
                || source.is(DamageTypes.DRAGON_BREATH)
                || source.is(TagKey.create(
                Registries.DAMAGE_TYPE,
                ResourceLocation.parse("c:is_magic")))
                || source.is(TagKey.create(
                Registries.DAMAGE_TYPE,
                ResourceLocation.parse("neoforge:is_magic")))
                ? defense.getOrDefault("warding", 0.0) * Math.min(0.45, 0.2 * magicPower)
                : 0.0;
        // The undead, projectile and explosion terms add on top of the type-based term, so one hit
        // can stack several reductions.
        if (source.getDirectEntity() instanceof LivingEntity attacker
                && attacker.getType().is(EntityTypeTags.UNDEAD)) {
            reduction += defense.getOrDefault("silvered", 0.0) * 0.15;
        }
        if (source.is(DamageTypeTags.IS_PROJECTILE)) {
            reduction += defense.getOrDefault("projectile_guard", 0.0) * 0.2;
        }
        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            reduction += defense.getOrDefault("blastproof", 0.0) * 0.3;
        }
        // The silvered boost was applied first, so the reduction scales the boosted amount.
        if (reduction > 0) {
            event.setAmount((float) (event.getAmount() * (1.0 - reduction)));
        }
    }

    @SubscribeEvent
    public static void hit(LivingDamageEvent.Post event) {
        // The REFLECTING guard stops the thorn damage dealt below from re-running this handler;
        // zero-damage and client-side hits are ignored.
        if (REFLECTING.get() || event.getNewDamage() <= 0
                || !(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        LivingEntity actor = event.getSource().getEntity() instanceof LivingEntity source ? source : null;
        ItemStack weapon = event.getSource().getDirectEntity() instanceof MaterialArrow arrow
                ? arrow.getPickupItemStackOrigin()
                : event.getSource().getDirectEntity() instanceof RopeDartHook hook
                ? hook.weapon()
                : event.getSource().getDirectEntity() instanceof LivingEntity source ? source.getMainHandItem() : ItemStack.EMPTY;
        // Power adds the emission of the bow that fired a material arrow to the weapon's own
        // emission before scaling. Durations below scale by it, e.g. power 1.5 makes revealing
        // glow last (int)(80 × 1.5) = 120 ticks.
        double power = MagicScaling.factor(
                MagicScaling.emission(weapon)
                + (event.getSource().getDirectEntity() instanceof MaterialArrow arrow && arrow.getWeaponItem() != null
                ? MagicScaling.emission(arrow.getWeaponItem())
                : 0));
        if (TagTraits.contact(weapon, "revealing")) {
            victim.addEffect(new MobEffectInstance(MobEffects.GLOWING, (int) (80 * power), 0));
        }
        if (TagTraits.contact(weapon, "webbed")) {
            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, (int) (35 * power), 1));
        }
        if (TagTraits.contact(weapon, "thorny")) {
            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0));
        }
        // Energizing reads the full flag set rather than contact traits, grants the attacker
        // haste, and is skipped for arrow stacks.
        if (actor != null && !(weapon.getItem() instanceof RangedItems.MaterialArrowItem)
                && TagTraits.has(weapon, "energizing")) {
            actor.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 60, 0, true, false));
        }
        if (TagTraits.contact(weapon, "heated")) {
            victim.igniteForSeconds((float) (3 * power));
        }
        if (TagTraits.contact(weapon, "chilling")) {
            // Frozen ticks are capped at 300, so repeated chilling hits stop adding past that
            // point.
            victim.setTicksFrozen(Math.min(300, victim.getTicksFrozen() + (int) (40 * power)));
        }
        if (TagTraits.contact(weapon, "venomous")) {
            victim.addEffect(new MobEffectInstance(MobEffects.POISON, (int) (40 * power), 0));
        }
        // Flags of the arrow's launching weapon are merged in so bow and arrow synergies combine.
        Set<String> combined = AbilitySynergies.flags(weapon);
        if (event.getSource().getDirectEntity() instanceof MaterialArrow arrow && arrow.getWeaponItem() != null) {
            combined.addAll(AbilitySynergies.flags(arrow.getWeaponItem()));
        }
        AbilitySynergies.strike(level, actor, victim, victim.position(), combined, power);
        // An actor within 3 blocks (squared distance under 9) is slowed by a webbed victim, and
        // any actor is made to glow by a revealing victim.
        if (actor != null && actor.distanceToSqr(victim) < 9 && share(victim, "webbed") > 0) {
            actor.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0));
        }
        if (actor != null && share(victim, "revealing") > 0) {
            actor.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
        }
        // Thorns reflect only to a direct living attacker within 4 blocks. The damage is min(3 ×
        // share, 30% of the damage taken): share 0.5 after a 10-damage hit reflects min(1.5, 3) =
        // 1.5.
        if (!REFLECTING.get() && event.getSource().getDirectEntity() instanceof LivingEntity attacker
                && attacker != victim && victim.distanceToSqr(attacker) < 16) {
            double thorns = share(victim, "thorny");
            if (thorns > 0) {
                // The flag is set before hurting the attacker and cleared in finally, so the
                // nested damage event cannot reflect again, even if hurt throws.
                REFLECTING.set(true);
                try {
                    attacker.hurt(level.damageSources().thorns(victim),
                            (float) Math.min(3 * thorns, event.getNewDamage() * 0.3));
                } finally {
                    REFLECTING.set(false);
                }
            }
        }
    }

    @SubscribeEvent
    public static void block(LivingShieldBlockEvent event) {
        if (!event.getBlocked() || event.getEntity().level().isClientSide) {
            return;
        }
        AbilitySynergies.block(event.getEntity(), event.getDamageSource());
        if (event.getDamageSource().getDirectEntity() instanceof LivingEntity attacker) {
            ItemStack shield = event.getEntity().getUseItem();
            if (TagTraits.has(shield, "webbed")) {
                attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            }
            if (TagTraits.has(shield, "heated")) {
                // Fire lasts 2 seconds times the shield's magic factor; chilling below adds 60
                // frozen ticks times the same factor, capped at 300.
                attacker.igniteForSeconds((float) (2
                        * MagicScaling.factor(MagicScaling.emission(shield))));
            }
            if (TagTraits.has(shield, "chilling")) {
                attacker.setTicksFrozen(Math.min(300, attacker.getTicksFrozen()
                        + (int) (60
                        * MagicScaling.factor(MagicScaling.emission(shield)))));
            }
            if (TagTraits.has(shield, "revealing")) {
                attacker.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0));
            }
            if (TagTraits.has(shield, "thorny")) {
                attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
            }
            // The direction runs from attacker to blocker, which pushes the undead attacker back
            // away from the shield.
            if (TagTraits.has(shield, "silvered") && attacker.getType().is(EntityTypeTags.UNDEAD)) {
                attacker.knockback(0.6, event.getEntity().getX() - attacker.getX(),
                        event.getEntity().getZ() - attacker.getZ());
            }
            if (TagTraits.has(shield, "energizing")) {
                event.getEntity().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, true, false));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void mined(BlockEvent.BreakEvent event) {
        if (!event.isCanceled() && TagTraits.has(event.getPlayer().getMainHandItem(), "energizing")) {
            event.getPlayer().addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 60, 0, true, false));
        }
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity wearer)
                || !(wearer.level() instanceof ServerLevel) || wearer.tickCount % 20 != 0) {
            return;
        }
        boolean equipped = false;
        // equipped becomes true if any armor slot holds a material piece.
        for (ItemStack piece : wearer.getArmorSlots()) {
            equipped |= piece.getItem() instanceof VisualParts.MaterialArmor
                    || piece.getItem() instanceof VisualParts.MaterialElytra;
        }
        if (!equipped && (!wearer.isBlocking()
                || !(wearer.getUseItem().getItem() instanceof VisualParts.MaterialShield))) {
            return;
        }
        Map<String, Double> traits = shares(wearer);
        double cold = traits.getOrDefault("coldproof", 0.0);
        if (cold > 0 && wearer.getTicksFrozen() > 0) {
            // Coldproof removes ceil(20 × share) frozen ticks per pass, never going below 0: share
            // 0.3 removes 6.
            wearer.setTicksFrozen(Math.max(0, wearer.getTicksFrozen() - (int) Math.ceil(20 * cold)));
        }
        double aquatic = traits.getOrDefault("aquatic", 0.0);
        if (aquatic > 0 && wearer.isUnderWater()) {
            // Aquatic refills ceil(12 × share) air per pass up to the maximum; coverage of at
            // least half also grants Dolphin's Grace.
            wearer.setAirSupply(Math.min(wearer.getMaxAirSupply(),
                    wearer.getAirSupply() + (int) Math.ceil(12 * aquatic)));
            if (aquatic >= 0.5) {
                wearer.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 40, 0, true, false));
            }
        }
        double antidote = traits.getOrDefault("antidote", 0.0);
        MobEffectInstance poison = wearer.getEffect(MobEffects.POISON);
        // Poison is shortened by removing it and, if time remains, re-adding it with the same
        // amplifier and display flags; infinite poison is left alone. Share 0.5 cuts 10 ticks per
        // pass.
        if (antidote > 0 && poison != null && !poison.isInfiniteDuration()) {
            int remaining = poison.getDuration() - (int) Math.ceil(20 * antidote);
            wearer.removeEffect(MobEffects.POISON);
            // When antidote clears the poison completely and the armor has the detox synergy
            // ready, the wearer also heals half the armor's magic factor.
            if (remaining <= 0 && AbilitySynergies.has(AbilitySynergies.armorFlags(wearer), "detox")
                    && AbilitySynergies.ready(wearer, "detox", 60)) {
                wearer.heal((float) (MagicScaling.factor(MagicScaling.armor(wearer)) * 0.5));
            }
            if (remaining > 0) {
                wearer.addEffect(new MobEffectInstance(MobEffects.POISON, remaining,
                        poison.getAmplifier(), poison.isAmbient(), poison.isVisible(), poison.showIcon()));
            }
        }
        double regrowth = traits.getOrDefault("regrowth", 0.0);
        // Together with the 20-tick gate this runs every 100 ticks. It needs water or rain, more
        // than 100 ticks since the last mob hit, and no active hurt animation.
        if (regrowth > 0 && wearer.tickCount % 100 == 0 && wearer.isInWaterOrRain()
                && wearer.tickCount - wearer.getLastHurtByMobTimestamp() > 100 && wearer.hurtTime == 0) {
            wearer.heal((float) (0.5 * regrowth * MagicScaling.factor(wearer.isBlocking()
                    ? MagicScaling.emission(wearer.getUseItem())
                    : MagicScaling.armor(wearer))));
        }
        // Soul stride checks the block that governs movement under the wearer against the
        // soul-speed tag.
        if (traits.getOrDefault("soul_stride", 0.0) > 0
                && wearer.level().getBlockState(wearer.getBlockPosBelowThatAffectsMyMovement())
                .is(BlockTags.SOUL_SPEED_BLOCKS)) {
            wearer.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, true, false));
        }
    }
}
