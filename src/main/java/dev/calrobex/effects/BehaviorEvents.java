/*
 * Turns game events (item and block use, incoming and dealt damage, shield blocks, block breaks,
 * left clicks, projectile spawn and impact, and each living entity's tick) into a Context plus the
 * contributions resolved from the item involved, then hands both to run. run keeps one effect per
 * key, checks a per-host cooldown and the effect's probability, and passes each survivor to apply.
 * ACTIVE stops effects from re-entering these handlers while they are being applied. Weak
 * entity-keyed maps hold cooldowns, applied attribute modifiers, projectile sources, shield grants
 * and pending teleports, and clear empties them all. Projectile sources are written to persistent
 * data at spawn and read back lazily at impact, and teleports from block breaks wait for the
 * breaker's next tick.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.GearMechanics;
import dev.calrobex.parts.RopeDartHook;
import dev.calrobex.parts.RopeDarts;
import dev.calrobex.parts.ToolItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Static handlers registered on the game event bus; the class only holds shared state and cannot
 * be instantiated.
 */
@EventBusSubscriber(modid = "calrobex")
public final class BehaviorEvents {
    /**
     * The situation that fired an effect; eligible, hasTeleportTarget, apply and the cooldown
     * length in run all branch on it.
     */
    public enum Trigger { MELEE_HIT, PROJECTILE_IMPACT, ARMOR_HIT, SHIELD_BLOCK, BLOCK_BREAK, LEFT_CLICK, ACTIVATE, USE_BLOCK, PASSIVE, BLOCKING }
    /**
     * host owns the cooldowns (the projectile itself on impacts), actor is the living entity
     * credited, healed or teleported (null for an ownerless projectile), and target may be null;
     * the shorter constructors default equipment to ItemStack.EMPTY and blockHit to null.
     */
    public record Context(ServerLevel level, Entity host, LivingEntity actor, Entity target, Vec3 position, Trigger trigger, ItemStack equipment, BlockHitResult blockHit) {
        public Context(ServerLevel level, Entity host, LivingEntity actor, Entity target, Vec3 position, Trigger trigger, ItemStack equipment) {
            this(level, host, actor, target, position, trigger, equipment, null);
        }
        public Context(ServerLevel level, Entity host, LivingEntity actor, Entity target, Vec3 position, Trigger trigger) { this(level, host, actor, target, position, trigger, ItemStack.EMPTY); }
    }
    /**
     * The winning effect for one key, together with the weight and material of the contribution it
     * came from, which run later passes to apply.
     */
    private record WeightedEffect(BehaviorAnalysis.Effect effect, double weight, ItemStack material) {}
    /**
     * The modifier wanted for one attribute in the latest refresh; record equality lets equipped
     * tell an unchanged modifier from one whose amount moved.
     */
    private record DesiredAttribute(Holder<Attribute> attribute, AttributeModifier modifier) {}
    // Guards against effects re-triggering behaviours while they are being applied.
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);
    /**
     * For each host, maps an effect key to the game time before which that effect may not fire
     * again; weak keys let removed entities drop out.
     */
    private static final Map<Entity, Map<String, Long>> COOLDOWNS = new WeakHashMap<>();
    /**
     * Modifiers added by the previous equipment refresh, kept so that the next refresh can remove
     * the ones no longer wanted.
     */
    private static final Map<LivingEntity, Map<ResourceLocation, DesiredAttribute>> ATTRIBUTES = new WeakHashMap<>();
    /**
     * In-memory contributions for each projectile; when a projectile has no entry,
     * projectileImpact rebuilds it from the persistent tag.
     */
    private static final Map<Projectile, List<BehaviorResolver.Contribution>> PROJECTILES = new WeakHashMap<>();
    /**
     * Entities whose last refresh found a raised shield that had behaviours; membership makes
     * equipped refresh on every tick until the entry is dropped.
     */
    private static final Set<LivingEntity> SHIELD_USERS = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Status effects granted while blocking, as effect id to amplifier, so they can be stripped
     * when blocking stops.
     */
    private static final Map<LivingEntity, Map<ResourceLocation, Integer>> SHIELD_EFFECTS = new WeakHashMap<>();
    /**
     * Persistent-data key for the list of {item, weight} compounds that saveProjectile writes and
     * projectileImpact reads.
     */
    private static final String PROJECTILE_SOURCES = "calrobex:behavior_sources";
    private record PendingTeleport(ServerLevel level, Vec3 position) {}
    /**
     * Teleports queued by a BLOCK_BREAK trigger, carried out on the actor's next server tick in
     * equipped.
     */
    private static final Map<LivingEntity, PendingTeleport> TELEPORTS = new WeakHashMap<>();

    private BehaviorEvents() {}

    /**
     * Fires ACTIVATE for the used item on the server; rope darts take part only while sneaking,
     * and sneaking with a food item is skipped.
     */
    @SubscribeEvent public static void activate(PlayerInteractEvent.RightClickItem event) {
        if (RopeDarts.is(event.getItemStack()) && !event.getEntity().isShiftKeyDown()) return;
        if (event.isCanceled() || event.getEntity().isShiftKeyDown() && event.getItemStack().has(DataComponents.FOOD) || !(event.getLevel() instanceof ServerLevel level)) return;
        run(new Context(level, event.getEntity(), event.getEntity(), null, event.getEntity().position(), Trigger.ACTIVATE, event.getItemStack()), BehaviorResolver.resolve(event.getItemStack(), level.getServer()));
    }

    /**
     * USE_BLOCK passes the click's hit result so that a TELEPORT effect has a block target in
     * hasTeleportTarget; the position is the centre of the clicked block.
     */
    @SubscribeEvent public static void useBlock(PlayerInteractEvent.RightClickBlock event) {
        if (RopeDarts.is(event.getItemStack()) && !event.getEntity().isShiftKeyDown()) return;
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) return;
        run(new Context(level, event.getEntity(), event.getEntity(), null, Vec3.atCenterOf(event.getPos()), Trigger.USE_BLOCK, event.getItemStack(), event.getHitVec()), BehaviorResolver.resolve(event.getItemStack(), level.getServer()));
    }

    /**
     * Runs before damage lands so NativeBehaviors.defend can act on the event itself; a blocking
     * entity uses only its raised item under SHIELD_BLOCK and returns early, so its armor is
     * consulted only when it is not blocking.
     */
    @SubscribeEvent public static void incoming(LivingIncomingDamageEvent event) {
        if (ACTIVE.get() || event.isCanceled() || !(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity wearer = event.getEntity();
        List<BehaviorResolver.Contribution> sources = new ArrayList<>();
        if (wearer.isBlocking()) {
            sources.addAll(BehaviorResolver.resolve(wearer.getUseItem(), level.getServer()));
            if (sources.isEmpty()) return;
            // ACTIVE is held during defend so that damage or events caused inside it return at
            // once from these handlers; finally clears it even if defend throws.
            ACTIVE.set(true);
            try {
                NativeBehaviors.defend(new Context(level, wearer, wearer, event.getSource().getEntity(), wearer.position(), Trigger.SHIELD_BLOCK), sources, event);
            } finally { ACTIVE.set(false); }
            return;
        }
        for (ItemStack armor : wearer.getArmorSlots()) sources.addAll(BehaviorResolver.resolve(armor, level.getServer()));
        if (sources.isEmpty()) return;
        ACTIVE.set(true);
        try {
            NativeBehaviors.defend(new Context(level, wearer, wearer, event.getSource().getEntity(), wearer.position(), Trigger.ARMOR_HIT), sources, event);
        } finally { ACTIVE.set(false); }
    }

    /**
     * Fires after damage has been dealt: a living direct attacker triggers MELEE_HIT from its main
     * hand, and the victim's armor always gets ARMOR_HIT. A projectile hit has the projectile as
     * direct entity, so only the armor path runs, with cause set to the shooter.
     */
    @SubscribeEvent public static void damage(LivingDamageEvent.Post event) {
        if (ACTIVE.get() || event.getNewDamage() <= 0 || !(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity victim = event.getEntity();
        if (event.getSource().getDirectEntity() instanceof LivingEntity attacker) {
            run(new Context(level, attacker, attacker, victim, victim.position(), Trigger.MELEE_HIT), BehaviorResolver.resolve(attacker.getMainHandItem(), level.getServer()));
        }
        Entity cause = event.getSource().getEntity();
        List<BehaviorResolver.Contribution> armor = new ArrayList<>();
        for (ItemStack stack : victim.getArmorSlots()) armor.addAll(BehaviorResolver.resolve(stack, level.getServer()));
        // An empty armor list is harmless because run returns at once when it has no sources.
        run(new Context(level, victim, victim, cause, victim.position(), Trigger.ARMOR_HIT), armor);
    }

    /**
     * Only a block that actually stopped some damage counts; the raised item supplies the
     * contributions.
     */
    @SubscribeEvent public static void shield(LivingShieldBlockEvent event) {
        if (ACTIVE.get() || !event.getBlocked() || event.getBlockedDamage() <= 0 || !(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity wearer = event.getEntity();
        run(new Context(level, wearer, wearer, event.getDamageSource().getEntity(), wearer.position(), Trigger.SHIELD_BLOCK), BehaviorResolver.resolve(wearer.getUseItem(), level.getServer()));
    }

    /**
     * Lowest priority so that listeners which cancel the break run first. No block hit is passed,
     * so hasTeleportTarget fails and run drops TELEPORT effects here; teleportAfterBreak handles
     * them instead.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void blockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer().level() instanceof ServerLevel level) || event.isCanceled()) return;
        run(new Context(level, event.getPlayer(), event.getPlayer(), null, Vec3.atCenterOf(event.getPos()), Trigger.BLOCK_BREAK), BehaviorResolver.resolve(event.getPlayer().getMainHandItem(), level.getServer()));
    }

    /**
     * Reruns only the TELEPORT effects of the breaking tool, with a synthetic upward-facing hit at
     * the broken block so that hasTeleportTarget accepts BLOCK_BREAK; teleportToAction then queues
     * the move for the next tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void teleportAfterBreak(BlockDropsEvent event) {
        if (ACTIVE.get() || event.isCanceled() || !(event.getBreaker() instanceof ServerPlayer actor)) return;
        // Each contribution keeps its material and weight, but its profile is cut down to teleport
        // effects and an empty attribute list.
        List<BehaviorResolver.Contribution> sources = BehaviorResolver.resolve(event.getTool(), event.getLevel().getServer()).stream()
                .map(source -> new BehaviorResolver.Contribution(source.material(), source.weight(), new BehaviorAnalysis.Profile(source.profile().effects().stream()
                        .filter(effect -> effect.kind() == BehaviorAnalysis.Kind.TELEPORT).toList(), List.of()))).toList();
        Vec3 position = Vec3.atCenterOf(event.getPos());
        run(new Context(event.getLevel(), actor, actor, null, position, Trigger.BLOCK_BREAK, event.getTool(), new BlockHitResult(position, Direction.UP, event.getPos(), false)), sources);
    }

    /**
     * A missing face falls back to Direction.UP; the block hit lets a LEFT_CLICK teleport aim at
     * the clicked block.
     */
    @SubscribeEvent public static void leftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level) || event.isCanceled()) return;
        run(new Context(level, event.getEntity(), event.getEntity(), null, Vec3.atCenterOf(event.getPos()), Trigger.LEFT_CLICK, event.getItemStack(),
                new BlockHitResult(Vec3.atCenterOf(event.getPos()), event.getFace() == null ? Direction.UP : event.getFace(), event.getPos(), false)), BehaviorResolver.resolve(event.getItemStack(), level.getServer()));
    }

    /**
     * An entity swing uses the attacker's main hand, and the target's position is the effect
     * position.
     */
    @SubscribeEvent public static void leftClickEntity(AttackEntityEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level) || event.isCanceled()) return;
        run(new Context(level, event.getEntity(), event.getEntity(), event.getTarget(), event.getTarget().position(), Trigger.LEFT_CLICK), BehaviorResolver.resolve(event.getEntity().getMainHandItem(), level.getServer()));
    }

    /**
     * remapOwner runs for every projectile that joins, on either side. Source resolution happens
     * only on the server and only once: a projectile that already carries PROJECTILE_SOURCES (from
     * bindProjectile or an earlier join) or the native marker is skipped.
     */
    @SubscribeEvent public static void projectileSpawn(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof Projectile projectile) NativeBehaviors.remapOwner(projectile);
        if (!(event.getEntity() instanceof Projectile projectile) || !(event.getLevel() instanceof ServerLevel level)
                || projectile.getPersistentData().contains(PROJECTILE_SOURCES) || projectile.getPersistentData().getBoolean("calrobex:native_projectile")) return;
        List<BehaviorResolver.Contribution> sources = new ArrayList<>();
        // Arrows take the ammo item and the firing weapon; other projectiles take any
        // ProjectileWeaponItem held in either of the owner's hands.
        if (projectile instanceof AbstractArrow arrow) {
            sources.addAll(BehaviorResolver.resolve(arrow.getPickupItemStackOrigin(), level.getServer()));
            if (arrow.getWeaponItem() != null) sources.addAll(BehaviorResolver.resolve(arrow.getWeaponItem(), level.getServer()));
        } else if (projectile.getOwner() instanceof LivingEntity owner) {
            for (ItemStack held : owner.getHandSlots()) {
                if (held.getItem() instanceof ProjectileWeaponItem) sources.addAll(BehaviorResolver.resolve(held, level.getServer()));
            }
        }
        // A rope dart hook adds its weapon's contributions on top of whatever was resolved above.
        if (projectile instanceof RopeDartHook hook) sources.addAll(BehaviorResolver.resolve(hook.weapon(), level.getServer()));
        saveProjectile(projectile, level, sources);
    }

    /** Binds a projectile to the behaviours resolved from the given weapon. */
    public static void bindProjectile(Projectile projectile, ItemStack weapon) {
        // Because the tag gets written, a later join of this projectile is skipped by
        // projectileSpawn, so these sources are not replaced.
        if (projectile.level() instanceof ServerLevel level) saveProjectile(projectile, level, BehaviorResolver.resolve(weapon, level.getServer()));
    }

    /**
     * Only the item and weight are persisted; the profile is recomputed from the item at impact.
     * An empty list is still written, which marks the projectile as handled.
     */
    private static void saveProjectile(Projectile projectile, ServerLevel level, List<BehaviorResolver.Contribution> sources) {
        net.minecraft.nbt.ListTag saved = new net.minecraft.nbt.ListTag();
        for (BehaviorResolver.Contribution source : sources) {
            net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
            entry.put("item", source.material().save(level.registryAccess()));
            entry.putDouble("weight", source.weight());
            saved.add(entry);
        }
        projectile.getPersistentData().put(PROJECTILE_SOURCES, saved);
        // The cache holds an unmodifiable copy, so later changes to the caller's list do not reach
        // it.
        PROJECTILES.put(projectile, List.copyOf(sources));
    }

    /**
     * Misses, projectiles already marked detonated, and native projectiles are ignored, so an
     * explosive projectile runs its behaviours at most once.
     */
    @SubscribeEvent public static void projectileImpact(ProjectileImpactEvent event) {
        if (ACTIVE.get() || event.isCanceled() || !(event.getProjectile().level() instanceof ServerLevel level)) return;
        if (event.getRayTraceResult().getType() == net.minecraft.world.phys.HitResult.Type.MISS) return;
        Projectile projectile = event.getProjectile();
        if (projectile.getPersistentData().getBoolean("calrobex:detonated") || projectile.getPersistentData().getBoolean("calrobex:native_projectile")) return;
        // On a cache miss the saved entries are decoded; items that parse as empty are dropped,
        // and each weight is clamped to [0, 1], so a saved 1.7 becomes 1.0.
        List<BehaviorResolver.Contribution> sources = PROJECTILES.computeIfAbsent(projectile, ignored -> {
            List<BehaviorResolver.Contribution> result = new ArrayList<>();
            // Entries that are not compound tags are skipped.
            for (net.minecraft.nbt.Tag value : projectile.getPersistentData().getList(PROJECTILE_SOURCES, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
                net.minecraft.nbt.CompoundTag entry = (net.minecraft.nbt.CompoundTag) value;
                ItemStack source = ItemStack.parseOptional(level.registryAccess(), entry.getCompound("item"));
                if (!source.isEmpty()) result.add(new BehaviorResolver.Contribution(source, Math.clamp(entry.getDouble("weight"), 0, 1), BehaviorAnalysis.profile(source, level.getServer())));
            }
            return List.copyOf(result);
        });
        Entity target = event.getRayTraceResult() instanceof net.minecraft.world.phys.EntityHitResult entityHit ? entityHit.getEntity() : null;
        LivingEntity owner = projectile.getOwner() instanceof LivingEntity living ? living : null;
        // The detonated mark is set before run and regardless of whether the explosion later
        // passes its cooldown or probability roll.
        boolean explosive = sources.stream().anyMatch(source -> source.profile().effects().stream().anyMatch(effect -> effect.kind() == BehaviorAnalysis.Kind.EXPLOSION));
        if (explosive) projectile.getPersistentData().putBoolean("calrobex:detonated", true);
        // The projectile is the host, so cooldowns are per projectile; a rope dart hook supplies
        // its weapon as the equipment.
        run(new Context(level, projectile, owner, target, event.getRayTraceResult().getLocation(), Trigger.PROJECTILE_IMPACT,
                projectile instanceof RopeDartHook hook ? hook.weapon() : ItemStack.EMPTY,
                event.getRayTraceResult() instanceof BlockHitResult blockResult ? blockResult : null), sources);
        // An arrow that hit a block (misses have already returned) also triggers
        // AbilitySynergies.strike with the flags of its ammo and weapon, and a factor from their
        // summed emission.
        if (projectile instanceof AbstractArrow arrow && target == null) {
            Set<String> combined = AbilitySynergies.flags(arrow.getPickupItemStackOrigin());
            if (arrow.getWeaponItem() != null) combined.addAll(AbilitySynergies.flags(arrow.getWeaponItem()));
            AbilitySynergies.strike(level, owner, null, event.getRayTraceResult().getLocation(), combined,
                    MagicScaling.factor(MagicScaling.emission(arrow.getPickupItemStackOrigin()) + MagicScaling.emission(arrow.getWeaponItem() == null ? ItemStack.EMPTY : arrow.getWeaponItem())));
        }
        // Projectiles that exploded or teleported are consumed here, so the impact does not also
        // apply its normal result.
        if (projectile.getPersistentData().getBoolean("calrobex:exploded") || projectile.getPersistentData().getBoolean("calrobex:teleported")) { event.setCanceled(true); projectile.discard(); }
    }

    /**
     * Each tick it first carries out any queued teleport, which is dropped if the entity changed
     * level or died, then lets native grants expire, then refreshes equipment behaviours and
     * attribute modifiers.
     */
    @SubscribeEvent public static void equipped(EntityTickEvent.Post event) {
        if (ACTIVE.get() || !(event.getEntity() instanceof LivingEntity living) || !(living.level() instanceof ServerLevel level)) return;
        PendingTeleport teleport = TELEPORTS.remove(living);
        if (teleport != null && teleport.level() == level && living.isAlive()) teleportToPosition(level, living, teleport.position(), Vec3.ZERO);
        NativeBehaviors.expireGrants(living);
        // Refreshes every 20 ticks, or on any tick while blocking or while in SHIELD_USERS; an
        // entity that just stopped blocking is refreshed at once, so its shield grants are cleaned
        // up.
        if (living.tickCount % 20 != 0 && !living.isBlocking() && !SHIELD_USERS.contains(living)) return;
        // Once blocking is established the refresh drops to every 4 ticks; a block that starts on
        // tick 41 refreshes at 41, which adds the entity to SHIELD_USERS, and then at 44, 48 and
        // so on.
        if (living.isBlocking() && SHIELD_USERS.contains(living) && living.tickCount % 4 != 0) return;
        boolean hasGear = false;
        // With no ToolItem in any slot, no modifiers from before and no shield state, nothing can
        // change, so the refresh is skipped.
        for (EquipmentSlot slot : EquipmentSlot.values()) if (living.getItemBySlot(slot).getItem() instanceof ToolItem) { hasGear = true; break; }
        if (!hasGear && !ATTRIBUTES.containsKey(living) && !SHIELD_USERS.contains(living)) return;
        Map<ResourceLocation, DesiredAttribute> desired = new HashMap<>();
        boolean shieldActive = false;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack equipment = living.getItemBySlot(slot);
            boolean shield = equipment.canPerformAction(ItemAbilities.SHIELD_BLOCK);
            EquipmentSlot blockingSlot = living.getUsedItemHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
            // Shield-capable items count only when they are the item currently raised; that item
            // runs as BLOCKING, and every other slot runs as PASSIVE.
            if (shield && !(living.isBlocking() && slot == blockingSlot)) continue;
            List<BehaviorResolver.Contribution> sources = BehaviorResolver.resolve(equipment, level.getServer());
            // Shield state is kept only when the raised shield actually yielded contributions.
            shieldActive |= shield && !sources.isEmpty();
            run(new Context(level, living, living, null, living.position(), shield ? Trigger.BLOCKING : Trigger.PASSIVE), sources);
            for (BehaviorResolver.Contribution source : sources) {
                for (BehaviorAnalysis.AttributeEffect attribute : source.profile().attributes()) {
                    Holder.Reference<Attribute> holder = BuiltInRegistries.ATTRIBUTE.getHolder(attribute.attribute()).orElse(null);
                    if (holder == null || living.getAttribute(holder) == null) continue;
                    ResourceLocation sourceId = BuiltInRegistries.ITEM.getKey(source.material().getItem());
                    // The id is unique per slot, source item, attribute and operation, so
                    // modifiers from different slots or items never collide.
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath("calrobex", "effect/" + slot.getName() + "/" + sourceId.getNamespace() + "/"
                        + sourceId.getPath() + "/" + attribute.attribute().getNamespace() + "/" + attribute.attribute().getPath() + "/"
                        + attribute.operation().name().toLowerCase(java.util.Locale.ROOT));
                    // Contributions with the same id add their weighted amounts, for example 4 ×
                    // 0.5 plus 2 × 1.0 gives a single modifier of 4.
                    double amount = attribute.amount() * source.weight();
                    DesiredAttribute previous = desired.get(id);
                    if (previous != null) amount += previous.modifier().amount();
                    desired.put(id, new DesiredAttribute(holder, new AttributeModifier(id, amount, attribute.operation())));
                }
            }
        }
        // When shielding ends, a granted effect is removed only if it still has at most 6 ticks
        // left and the same amplifier, so a longer effect of the same kind from another source
        // stays.
        if (shieldActive) SHIELD_USERS.add(living);
        else {
            SHIELD_USERS.remove(living);
            Map<ResourceLocation, Integer> grants = SHIELD_EFFECTS.remove(living);
            if (grants != null) grants.forEach((effectId, amplifier) -> {
                Holder.Reference<MobEffect> effectHolder = BuiltInRegistries.MOB_EFFECT.getHolder(effectId).orElse(null);
                if (effectHolder == null) return;
                MobEffectInstance active = living.getEffect(effectHolder);
                if (active != null && active.getDuration() <= 6 && active.getAmplifier() == amplifier) living.removeEffect(effectHolder);
            });
        }
        // Old modifiers that vanished or changed value are removed before new ones are added; a
        // changed one is absent afterwards, so hasModifier lets its new value in.
        Map<ResourceLocation, DesiredAttribute> previous = ATTRIBUTES.getOrDefault(living, Map.of());
        previous.forEach((oldId, oldAttribute) -> {
            if (!desired.containsKey(oldId) || !desired.get(oldId).equals(oldAttribute)) {
                AttributeInstance instance = living.getAttribute(oldAttribute.attribute());
                if (instance != null) instance.removeModifier(oldId);
            }
        });
        desired.forEach((newId, newAttribute) -> {
            AttributeInstance instance = living.getAttribute(newAttribute.attribute());
            if (instance != null && !instance.hasModifier(newId)) instance.addTransientModifier(newAttribute.modifier());
        });
        // An empty result drops the entry, so the hasGear shortcut can skip later ticks; otherwise
        // an unmodifiable copy is kept for the next diff.
        if (desired.isEmpty()) ATTRIBUTES.remove(living);
        else ATTRIBUTES.put(living, Map.copyOf(desired));
    }

    /**
     * Merges the eligible effects of all contributions by key, then fires each one that is off
     * cooldown and passes its probability roll; ACTIVE stays set for the whole loop so that the
     * effects cannot start nested runs.
     */
    public static void run(Context context, List<BehaviorResolver.Contribution> sources) {
        if (ACTIVE.get() || sources.isEmpty()) return;
        Map<String, WeightedEffect> effects = new LinkedHashMap<>();
        for (BehaviorResolver.Contribution source : sources) {
            List<BehaviorAnalysis.Effect> inherited = source.profile().effects();
            // When the trigger is an impact use and none of the contribution's non-use effects is
            // eligible, NativeBehaviors.fallbackUse picks one effect that passes even though it is
            // ineligible.
            boolean fallback = NativeBehaviors.impactUse(context.trigger())
                    && inherited.stream().noneMatch(candidate -> !NativeBehaviors.useEffect(candidate) && eligible(candidate, context.trigger()));
            BehaviorAnalysis.Effect use = fallback ? NativeBehaviors.fallbackUse(inherited) : null;
            for (BehaviorAnalysis.Effect effect : inherited) {
                if ((!eligible(effect, context.trigger()) && effect != use)
                        || effect.kind() == BehaviorAnalysis.Kind.TELEPORT && !hasTeleportTarget(context)) continue;
                // For the same key, the effect with the larger power × weight wins and ties keep
                // the earlier one: power 4 at weight 0.5 (2.0) loses to power 3 at weight 1.0
                // (3.0). The LinkedHashMap keeps the order in which keys were first seen.
                effects.merge(effect.key(), new WeightedEffect(effect, source.weight(), source.material()), (a, b) -> a.effect().power() * a.weight() >= b.effect().power() * b.weight() ? a : b);
            }
        }
        if (effects.isEmpty()) return;
        // Cooldowns belong to the host, and a missing key defaults to Long.MIN_VALUE, so it never
        // blocks.
        Map<String, Long> cooldowns = COOLDOWNS.computeIfAbsent(context.host(), ignored -> new HashMap<>());
        long now = context.level().getGameTime();
        ACTIVE.set(true);
        try {
            for (WeightedEffect weighted : effects.values()) {
                BehaviorAnalysis.Effect effect = weighted.effect();
                if (cooldowns.getOrDefault(effect.key(), Long.MIN_VALUE) > now || context.level().random.nextDouble() > effect.probability()) continue;
                // Base cooldown in ticks: 20 for PASSIVE; 3 for STATUS or NATIVE while BLOCKING,
                // so the 4-tick blocking refresh renews the 6-tick grant before it lapses, even
                // when the block began between two refreshes; 20 for other BLOCKING effects; 10
                // for every other trigger.
                long cooldown = context.trigger() == Trigger.PASSIVE ? 20 : context.trigger() == Trigger.BLOCKING
                    ? effect.kind() == BehaviorAnalysis.Kind.STATUS || effect.kind() == BehaviorAnalysis.Kind.NATIVE ? 3 : 20 : 10;
                // The base cooldown is scaled by the gear's cooldown factor, rounded and floored
                // at 2 ticks: 10 × 0.5 gives 5, and 3 × 0.4 gives 1, which is raised to 2. It is
                // recorded before apply, even if apply then does nothing.
                ItemStack gear = GearEffects.active(context);
                cooldowns.put(effect.key(), now + Math.max(2, Math.round(cooldown * GearMechanics.cooldown(gear))));
                double power = MagicScaling.factor(context);
                // Non-native weights are multiplied by the magic factor and clamped to [0.01, 3],
                // so 0.8 × 5 gives 3; native effects skip the factor and are clamped to [0.01, 1].
                apply(context, effect, Math.clamp(weighted.weight() * (effect.kind() == BehaviorAnalysis.Kind.NATIVE ? 1.0 : power), 0.01, effect.kind() == BehaviorAnalysis.Kind.NATIVE ? 1 : 3), weighted.material());
            }
        } finally { ACTIVE.set(false); }
    }

    /**
     * The checks run in order: native effects decide for themselves; a teleport never fires on
     * PASSIVE or BLOCKING but always may on USE_BLOCK; any other effect is barred on ACTIVATE and
     * USE_BLOCK; LEFT_CLICK needs one of the listed evidence markers; every remaining active
     * trigger passes. PASSIVE and BLOCKING accept passive effects, or statuses that are beneficial
     * and not instant.
     */
    private static boolean eligible(BehaviorAnalysis.Effect effect, Trigger trigger) {
        if (effect.kind() == BehaviorAnalysis.Kind.NATIVE) return NativeBehaviors.eligible(effect, trigger);
        if (effect.kind() == BehaviorAnalysis.Kind.TELEPORT && (trigger == Trigger.PASSIVE || trigger == Trigger.BLOCKING)) return false;
        if (effect.kind() == BehaviorAnalysis.Kind.TELEPORT && trigger == Trigger.USE_BLOCK) return true;
        if (trigger == Trigger.ACTIVATE || trigger == Trigger.USE_BLOCK) return false;
        if (trigger == Trigger.LEFT_CLICK) return effect.evidence().contains(".onEntitySwing") || effect.evidence().contains(".onLeftClickEntity")
                || effect.evidence().contains(".onBlockStartBreak") || effect.evidence().contains(".attack");
        if (trigger != Trigger.PASSIVE && trigger != Trigger.BLOCKING) return true;
        if (effect.passive()) return true;
        if (effect.kind() != BehaviorAnalysis.Kind.STATUS) return false;
        MobEffect mobEffect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(effect.data()));
        return mobEffect != null && !mobEffect.isInstantenous() && mobEffect.getCategory() == MobEffectCategory.BENEFICIAL;
    }

    /**
     * Target-based effects use the context's living target, fall back to the actor on PASSIVE and
     * BLOCKING, and otherwise do nothing when there is no living target. weight scales durations
     * and amounts: FIRE with duration 100 at weight 0.5 burns for 2.5 seconds.
     */
    static void apply(Context context, BehaviorAnalysis.Effect effect, double weight, ItemStack material) {
        LivingEntity target = context.target() instanceof LivingEntity living ? living : context.trigger() == Trigger.PASSIVE || context.trigger() == Trigger.BLOCKING ? context.actor() : null;
        switch (effect.kind()) {
            case NATIVE -> NativeBehaviors.execute(context, effect, material, weight);
            case TELEPORT -> {
                // Only a teleport that actually happened, or was queued, marks an impacting
                // projectile, which projectileImpact then cancels and discards.
                if (teleportToAction(context) && context.trigger() == Trigger.PROJECTILE_IMPACT) context.host().getPersistentData().putBoolean("calrobex:teleported", true);
            }
            case FIRE -> { if (target != null) target.igniteForSeconds((float) (effect.duration() / 20.0 * weight)); }
            // Freezing never lowers the target's existing frozen ticks.
            case FREEZE -> { if (target != null) target.setTicksFrozen(Math.max(target.getTicksFrozen(), (int) (effect.duration() * weight))); }
            case HEAL -> { if (context.actor() != null) context.actor().heal((float) (effect.power() * weight)); }
            case DAMAGE -> {
                if (target == null) return;
                // Invulnerability is cleared so the extra hit lands even right after the hit that
                // triggered it, then restored to the larger of the saved and resulting values.
                int invulnerability = target.invulnerableTime;
                target.invulnerableTime = 0;
                try { target.hurt(damageSource(context.level(), effect.data()), (float) (effect.power() * weight)); }
                finally { target.invulnerableTime = Math.max(invulnerability, target.invulnerableTime); }
            }
            case LIGHTNING -> {
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(context.level());
                if (bolt != null) {
                    // The bolt strikes the context position and is credited to the actor only when
                    // the actor is a server player.
                    bolt.moveTo(context.position());
                    if (context.actor() instanceof ServerPlayer player) bolt.setCause(player);
                    context.level().addFreshEntity(bolt);
                }
            }
            case EXPLOSION -> { AbilitySynergies.explode(context, effect, weight); if (context.trigger() == Trigger.PROJECTILE_IMPACT) context.host().getPersistentData().putBoolean("calrobex:exploded", true); }
            case STATUS -> {
                var holder = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(effect.data())).orElse(null);
                if (holder == null) return;
                boolean beneficial = holder.value().getCategory() == MobEffectCategory.BENEFICIAL;
                // Beneficial statuses, and every status on PASSIVE or BLOCKING, go to the actor;
                // harmful ones go to the target.
                LivingEntity recipient = beneficial || context.trigger() == Trigger.PASSIVE || context.trigger() == Trigger.BLOCKING ? context.actor() : target;
                if (recipient == null) return;
                if (holder.value().isInstantenous()) holder.value().applyInstantenousEffect(context.host(), context.actor(), recipient, effect.amplifier(), weight);
                else {
                    // BLOCKING grants last 6 ticks and are renewed by the refresh; PASSIVE lasts
                    // at least 60 ticks, and other triggers at least 1, so duration 200 at weight
                    // 0.3 gives 60.
                    int duration = context.trigger() == Trigger.BLOCKING ? 6 : Math.max(context.trigger() == Trigger.PASSIVE ? 60 : 1, (int) (effect.duration() * weight));
                    if (context.trigger() == Trigger.BLOCKING) {
                        Map<ResourceLocation, Integer> grants = SHIELD_EFFECTS.computeIfAbsent(recipient, ignored -> new HashMap<>());
                        // A grant is recorded only if the recipient did not already have the
                        // effect, or already had it as a grant, so a pre-existing effect is not
                        // claimed and later stripped by equipped.
                        if (!recipient.hasEffect(holder) || grants.containsKey(ResourceLocation.parse(effect.data()))) grants.put(ResourceLocation.parse(effect.data()), effect.amplifier());
                    }
                    recipient.addEffect(new MobEffectInstance(holder, duration, effect.amplifier()), context.actor());
                }
            }
            default -> {}
        }
    }

    /**
     * Requires a living actor. Entity-based triggers need a different, living target; LEFT_CLICK
     * also accepts a block hit; BLOCK_BREAK and USE_BLOCK need a block hit; an impact needs a
     * projectile host.
     */
    public static boolean hasTeleportTarget(Context context) {
        if (context.actor() == null || !context.actor().isAlive()) return false;
        return switch (context.trigger()) {
            case MELEE_HIT, ARMOR_HIT, SHIELD_BLOCK -> context.target() != null && context.target() != context.actor() && context.target().isAlive();
            case LEFT_CLICK -> context.target() != null && context.target() != context.actor() && context.target().isAlive() || context.blockHit() != null;
            case BLOCK_BREAK, USE_BLOCK -> context.blockHit() != null && context.blockHit().getType() == net.minecraft.world.phys.HitResult.Type.BLOCK;
            case PROJECTILE_IMPACT -> context.host() instanceof Projectile;
            default -> false;
        };
    }

    public static boolean teleportToAction(Context context) {
        if (!hasTeleportTarget(context)) return false;
        LivingEntity actor = context.actor();
        if (actor == null || !actor.isAlive() || actor.level() != context.level()) return false;
        // Impacts and target-less contexts aim at the context position, and other contexts aim at
        // the target's position.
        Vec3 impact = context.target() == null || context.trigger() == Trigger.PROJECTILE_IMPACT ? context.position() : context.target().position();
        if (context.trigger() == Trigger.BLOCK_BREAK) {
            // Block breaks only queue the move, and an earlier queued teleport is kept; true is
            // returned so the caller treats the teleport as done.
            TELEPORTS.putIfAbsent(actor, new PendingTeleport(context.level(), impact));
            return true;
        }
        // A projectile lands 0.6 blocks back along its flight; other actors land 0.6 blocks from
        // the impact, on the horizontal side facing where they stood.
        Vec3 approach = context.host() instanceof Projectile projectile ? projectile.getDeltaMovement().normalize().scale(-0.6)
                : actor.position().subtract(impact).multiply(1, 0, 1).normalize().scale(0.6);
        return teleportToPosition(context.level(), actor, impact, approach);
    }

    /**
     * Tries up to 24 spots, 4 heights (0, 1, 2, then −1, each lifted 0.05) times 6 offsets with
     * the approach first, and takes the first one that is loaded, inside the border and build
     * limits, and free of collisions.
     */
    private static boolean teleportToPosition(ServerLevel level, LivingEntity actor, Vec3 impact, Vec3 approach) {
        for (double height : new double[] { 0.0, 1.0, 2.0, -1.0 }) {
            for (Vec3 offset : List.of(approach, Vec3.ZERO, new Vec3(0.6, 0, 0), new Vec3(-0.6, 0, 0), new Vec3(0, 0, 0.6), new Vec3(0, 0, -0.6))) {
                Vec3 destination = impact.add(offset).add(0, height + 0.05, 0);
                BlockPos position = BlockPos.containing(destination);
                if (!level.hasChunkAt(position) || !level.getWorldBorder().isWithinBounds(position)
                    || destination.y < level.getMinBuildHeight() || destination.y + actor.getBbHeight() > level.getMaxBuildHeight()) continue;
                AABB bounds = actor.getBoundingBox().move(destination.subtract(actor.position()));
                if (!level.noCollision(actor, bounds)) continue;
                EntityTeleportEvent.EnderEntity event = new EntityTeleportEvent.EnderEntity(actor, destination.x, destination.y, destination.z);
                // A cancelled teleport event ends the search at once instead of trying further
                // spots.
                if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
                destination = new Vec3(event.getTargetX(), event.getTargetY(), event.getTargetZ());
                // A listener may move the destination; if the new spot fails the same checks, the
                // teleport is abandoned rather than retried elsewhere.
                if (!level.hasChunkAt(BlockPos.containing(destination)) || !level.getWorldBorder().isWithinBounds(BlockPos.containing(destination))
                    || destination.y < level.getMinBuildHeight() || destination.y + actor.getBbHeight() > level.getMaxBuildHeight()
                    || !level.noCollision(actor, actor.getBoundingBox().move(destination.subtract(actor.position())))) return false;
                actor.stopRiding();
                actor.teleportTo(destination.x, destination.y, destination.z);
                // Fall distance is reset so the jump does not count as a fall on landing.
                actor.resetFallDistance();
                level.playSound(null, destination.x, destination.y, destination.z, SoundEvents.ENDERMAN_TELEPORT, actor.getSoundSource(), 1, 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the public no-argument method on the level's damage sources named by the effect data,
     * so "magic" calls magic(); an unknown name or a method returning another type falls back to
     * magic().
     */
    private static DamageSource damageSource(ServerLevel level, String name) {
        try {
            var method = level.damageSources().getClass().getMethod(name);
            if (method.getReturnType() == DamageSource.class) return (DamageSource) method.invoke(level.damageSources());
        } catch (ReflectiveOperationException ignored) {}
        return level.damageSources().magic();
    }

    /**
     * Empties every per-entity map here and the caches in NativeBehaviors and BehaviorResolver.
     */
    public static void clear() {
        TELEPORTS.clear(); SHIELD_USERS.clear(); SHIELD_EFFECTS.clear(); COOLDOWNS.clear(); PROJECTILES.clear(); ATTRIBUTES.clear();
        NativeBehaviors.clear(); BehaviorResolver.clear();
    }
}
