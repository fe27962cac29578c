/*
 * A rope-dart projectile built on the fishing hook entity: it circles the owner while charging, is
 * thrown, then either latches onto a block or living entity or flies back and is discarded. Synced
 * entity data carries the state, hooked target id, charge, rope length and a weapon copy, so the
 * client can render it and run tether physics for the local player. The server keeps the held
 * stack, anchor block and timers. Input handling calls launch, beginReel/endReel and release. tick
 * drives every state, and mass comparisons decide whether the owner drags the target or swings
 * toward it.
 */
package dev.calrobex.parts;

import dev.calrobex.effects.BehaviorEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public final class RopeDartHook extends FishingHook {
    /**
     * State codes stored in the synced STATE value; TERRAIN, HOOKED and DASH share the anchored
     * branch of tick.
     */
    public static final int SPINNING = 0, FLYING = 1, TERRAIN = 2, HOOKED = 3, RETURNING = 4, DASH = 5;
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.defineId(RopeDartHook.class, EntityDataSerializers.INT);
    /**
     * Entity id of the hooked target, read back through getHookedIn; returning resets it to 0.
     */
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.defineId(RopeDartHook.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> CHARGE = SynchedEntityData.defineId(RopeDartHook.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LENGTH = SynchedEntityData.defineId(RopeDartHook.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<ItemStack> WEAPON = SynchedEntityData.defineId(RopeDartHook.class, EntityDataSerializers.ITEM_STACK);
    /**
     * The held stack itself, not a copy: tick compares it by identity with the main-hand item, so
     * swapping or replacing the stack discards the dart.
     */
    private ItemStack weapon = ItemStack.EMPTY;
    /**
     * Block the dart stuck into; set only by impact on the server and not synced.
     */
    private BlockPos anchor;
    /**
     * idleTicks serves two states: ticks without spinning while charging, and the return timeout.
     */
    private int idleTicks, flightTicks, anchorTicks, dashTicks, reelTicks;
    private boolean reelPressed;
    /**
     * Maximum flight distance, fixed at launch from the charge.
     */
    private double throwRange;

    public RopeDartHook(EntityType<? extends FishingHook> type, Level level) { super(type, level); }

    public RopeDartHook(Player owner, ItemStack stack) {
        this(RopeDarts.HOOK.get(), owner.level());
        weapon = stack;
        entityData.set(WEAPON, stack.copy());
        setOwner(owner);
        setPos(owner.getEyePosition().add(owner.getLookAngle().scale(0.8)));
        // Overrides the default rope length of 16 with the weapon's tether stat.
        entityData.set(LENGTH, (float) RopeDarts.stat(stack, "tether_length"));
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder); builder.define(STATE, SPINNING); builder.define(TARGET, 0); builder.define(CHARGE, 0F);
        builder.define(LENGTH, 16F); builder.define(WEAPON, ItemStack.EMPTY);
    }

    public int state() { return entityData.get(STATE); }
    public float charge() { return entityData.get(CHARGE); }
    public float length() { return entityData.get(LENGTH); }
    /**
     * The client-side entity is built with the type-only constructor, so its weapon field stays
     * empty and the synced copy is used instead.
     */
    public ItemStack weapon() { return level().isClientSide ? entityData.get(WEAPON) : weapon; }
    public Entity getHookedIn() { return level().getEntity(entityData.get(TARGET)); }

    // Keeps the player's regular fishing hook untouched; the dart is tracked in persistent data instead.
    @Override public void setOwner(Entity owner) {
        Player previousOwner = getPlayerOwner();
        // Captured before super.setOwner so the player's own hook can be put back afterwards.
        FishingHook previous = owner instanceof Player p ? p.fishing : null;
        super.setOwner(owner);
        if (owner instanceof Player p) { p.fishing = previous; p.getPersistentData().putInt(RopeDarts.ACTIVE, getId()); }
        // When ownership moves, the old owner's marker is dropped, but only if it still names this
        // dart.
        if (previousOwner != null && previousOwner != owner) clear(previousOwner);
    }
    private void clear(Player player) {
        // The id check keeps a newer dart's marker from being wiped by an older one being removed.
        if (player.getPersistentData().getInt(RopeDarts.ACTIVE) == getId()) player.getPersistentData().remove(RopeDarts.ACTIVE);
    }
    @Override public void remove(RemovalReason reason) {
        Player owner = getPlayerOwner(); FishingHook previous = owner == null ? null : owner.fishing;
        super.remove(reason);
        // Puts back the owner's hook as it was before removal, except when that hook was this
        // dart.
        if (owner != null) { owner.fishing = previous == this ? null : previous; clear(owner); }
    }
    public void onClientRemoval() { Player owner = getPlayerOwner(); if (owner != null) clear(owner); }
    @Override public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        // Snaps straight to each position update with no interpolation.
        setPos(x, y, z); setRot(yaw, pitch);
    }
    /**
     * Does nothing and reports 0, so the inherited reel-in logic has no effect.
     */
    @Override public int retrieve(ItemStack ignored) { return 0; }

    public void launch() {
        Player owner = getPlayerOwner();
        if (owner == null || state() != SPINNING) return;
        setPos(owner.getEyePosition().add(owner.getLookAngle().scale(0.5)).add(0, -0.1, 0));
        // Speed scales from 0.18× throw_speed at zero charge to 1.3× at full charge.
        double speed = RopeDarts.stat(weapon, "throw_speed") * (0.18 + charge() * 1.12);
        // Range grows with charge squared: tether 16 at charge 0.5 gives 2 + 14 × 0.25 = 5.5, at
        // full charge 16.
        throwRange = 2 + Math.max(0, RopeDarts.stat(weapon, "tether_length") - 2) * charge() * charge();
        // Adding the mount's or owner's movement keeps a throw from a moving entity from lagging
        // behind it.
        Vec3 inherited = owner.getRootVehicle().getKnownMovement();
        setDeltaMovement(owner.getLookAngle().scale(speed).add(inherited));
        entityData.set(STATE, FLYING); BehaviorEvents.bindProjectile(this, weapon);
        // Exhaustion is 0.03 plus a tenth of a percent per unit of sqrt(mass), capped at 0.6; mass
        // 100 gives 0.13.
        owner.causeFoodExhaustion((float) Math.min(.6, .03 + Math.sqrt(Math.max(0, RopeDarts.stat(weapon, "mass"))) * .01));
        level().playSound(null, owner.blockPosition(), SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, .6F, RopeDarts.meteor(weapon) ? .7F : 1.2F);
    }

    public boolean canDash() {
        Player owner = getPlayerOwner(); Entity target = getHookedIn();
        // && binds tighter than ||, so the owner, target and weight checks apply only to HOOKED; a
        // TERRAIN anchor needs only a barbed weapon.
        return RopeDarts.barbed(weapon()) && (state() == TERRAIN || state() == HOOKED && owner != null && target != null && mass(target.getRootVehicle()) >= mass(owner.getRootVehicle()));
    }
    /**
     * Arms tap detection only while anchored; reelTicks then counts reeling ticks until endReel.
     */
    public void beginReel() { reelPressed = state() == TERRAIN || state() == HOOKED; reelTicks = 0; }
    // A short reel tap dashes toward the anchor instead of reeling in.
    public void endReel() { if (reelPressed && reelTicks <= 4 && canDash()) dash(); reelPressed = false; }
    public void release() { if (state() != SPINNING) returning(); }
    private void dash() {
        // canDash is checked again because the state may have changed since the input; the owner's
        // root vehicle gets an instant push of 1.15 toward the dart.
        if (!canDash()) return; entityData.set(STATE, DASH); dashTicks = 0;
        Player owner = getPlayerOwner();
        if (owner != null) push(owner.getRootVehicle(), position().subtract(owner.getEyePosition()).normalize().scale(1.15));
    }
    public void returning() { entityData.set(STATE, RETURNING); entityData.set(TARGET, 0); idleTicks = 0; }

    @Override public void tick() {
        // baseTick is called instead of super.tick, so the inherited fishing hook tick logic is
        // not run.
        baseTick(); Player owner = getPlayerOwner();
        // On the server the dart also ends when the weapon is empty or no longer the identical
        // main-hand stack.
        if (owner == null || !owner.isAlive() || owner.isSpectator() || owner.level() != level() || !level().isClientSide && (weapon.isEmpty() || owner.getMainHandItem() != weapon)) { discard(); return; }
        if (level().isClientSide) {
            if (state() == SPINNING) spin(owner);
            // dashTicks is not synced, so the client counts it itself for the tether's two-tick
            // dash delay.
            if (state() == DASH) dashTicks++; else dashTicks = 0;
            // Only the local player simulates the tether client-side, with server false so other
            // entities are never dragged there.
            if (owner.isLocalPlayer() && (state() == TERRAIN || state() == HOOKED || state() == DASH)) tether(owner, false);
            return;
        }
        // Letting go of the weapon sends any thrown or anchored dart back.
        if (state() != SPINNING && state() != RETURNING && !RopeDarts.holding(owner)) { returning(); return; }
        if (state() == SPINNING) {
            // Each spinning tick adds 1/charge_ticks, capped at 1; charge_ticks 20 reaches full
            // charge in 20 ticks, and max(1, …) guards a zero stat. More than 20 idle ticks
            // discards the dart.
            if (RopeDarts.spinning(owner)) { idleTicks = 0; entityData.set(CHARGE, (float) Math.min(1, charge() + 1D / Math.max(1, RopeDarts.stat(weapon, "charge_ticks")))); } else if (++idleTicks > 20) { discard(); return; }
            spin(owner);
        } else if (state() == FLYING) {
            // Flight ends after 100 ticks or beyond throwRange.
            if (++flightTicks > 100 || distanceTo(owner) > throwRange) { returning(); return; }
            // Flying into an unloaded chunk turns the dart back instead of moving it there.
            Vec3 next = position().add(getDeltaMovement()); if (!level().hasChunkAt(BlockPos.containing(next))) { returning(); return; }
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) { boolean canceled = EventHooks.onProjectileImpact(this, hit);
                // An impact handler may have removed the dart; the weapon still takes a point of
                // wear.
                if (isRemoved()) { wear(1); return; }
                if (!canceled) impact(hit, owner); else returning(); }
            else { setPos(next); setDeltaMovement(getDeltaMovement().scale(.99).add(0, -.03, 0)); }
        } else if (state() == RETURNING) {
            Vec3 offset = owner.getEyePosition().subtract(position());
            // The return ends within 1.5 blocks of the eyes or after 40 ticks.
            if (offset.length() < 1.5 || ++idleTicks > 40) { discard(); return; }
            // Homes on the eyes at up to 4 blocks per tick.
            setDeltaMovement(offset.normalize().scale(Math.min(4, offset.length()))); setPos(position().add(getDeltaMovement()));
        } else {
            Entity target = getHookedIn();
            if (target != null) {
                if (!target.isAlive() || target.level() != level() || !canHitEntity(target)) { returning(); return; }
                // Rides the target at 60% of its height.
                setPos(target.position().add(0, target.getBbHeight() * .6, 0));
            } else if (anchor == null || !level().hasChunkAt(anchor) || level().getBlockState(anchor).getCollisionShape(level(), anchor).isEmpty()) { returning(); return; }
            // The rope snaps back beyond the tether stat plus 12 blocks.
            if (distanceTo(owner) > RopeDarts.stat(weapon, "tether_length") + 12) { returning(); return; }
            // While spinning holds outside a dash, the rope shortens 0.08 per tick down to 2, and
            // reelTicks feeds the tap test in endReel.
            ++anchorTicks; if (state() != DASH && RopeDarts.spinning(owner)) { if (reelPressed) ++reelTicks; entityData.set(LENGTH, Math.max(2, length() - .08F)); } tether(owner, true);
            // A dash lasts at most 22 ticks or until within 2 blocks.
            if (state() == DASH && (++dashTicks > 22 || distanceTo(owner) < 2)) returning();
            // Every 20 anchored ticks costs one point of wear and 0.08 exhaustion.
            if (anchorTicks % 20 == 0) { wear(1); owner.causeFoodExhaustion(.08F); }
        }
        updateRotation();
    }

    // Circles the dart in front of the owner's eyes while charging.
    private void spin(Player owner) {
        Vec3 look = owner.getLookAngle();
        // Looking straight up or down makes the cross product near zero, so a fixed side axis is
        // used.
        Vec3 side = look.cross(new Vec3(0, 1, 0)).normalize(); if (side.lengthSqr() < .01) side = new Vec3(1, 0, 0);
        Vec3 up = side.cross(look).normalize();
        // Angular speed rises from 0.35 to 0.75 radians per tick with charge.
        double angle = tickCount * (.35 + charge() * .4);
        // Orbit of radius 0.8, centred 1.1 ahead and 0.15 below the eyes.
        Vec3 next = owner.getEyePosition().add(look.scale(1.1)).add(side.scale(Math.cos(angle) * .8)).add(up.scale(Math.sin(angle) * .8 - .15));
        // Setting the motion to the step taken lets updateRotation face the dart along its path.
        setDeltaMovement(next.subtract(position())); setPos(next);
    }

    @Override protected boolean canHitEntity(Entity target) {
        Player owner = getPlayerOwner();
        // Accepts living, alive, non-spectator entities other than the owner and outside the
        // owner's vehicle stack; players only when the owner may harm them.
        return target instanceof LivingEntity && target.isAlive() && target != owner && !target.isSpectator() &&
                (owner == null || target.getRootVehicle() != owner.getRootVehicle()) && (!(target instanceof Player player) || owner != null && owner.canHarmPlayer(player));
    }

    private void impact(HitResult hit, Player owner) {
        setPos(hit.getLocation());
        if (hit instanceof EntityHitResult entityHit) {
            Entity target = entityHit.getEntity();
            // Damage runs from 30% of the stat at zero charge to 100% at full; damage 10 at charge
            // 0.5 gives 6.5 before enchantments.
            double damage = RopeDarts.stat(weapon, "damage") * (.3 + .7 * charge());
            DamageSource source = damageSources().thrown(this, owner);
            float enchanted = EnchantmentHelper.modifyDamage((ServerLevel) level(), weapon, target, source, (float) damage);
            boolean hurt = target.hurt(source, enchanted);
            if (hurt) EnchantmentHelper.doPostAttackEffectsWithItemSource((ServerLevel) level(), target, source, weapon);
            // Wear can break the weapon and discard the dart, which ends the impact.
            wear(1); if (isRemoved()) return;
            // The dart stays hooked only after a successful hit from at least 2.75 blocks, with a
            // non-meteor weapon still held.
            if (!hurt || RopeDarts.meteor(weapon) || distanceTo(owner) < 2.75 || !RopeDarts.holding(owner)) { returning(); return; }
            entityData.set(TARGET, target.getId()); entityData.set(STATE, HOOKED);
        } else if (hit instanceof BlockHitResult blockHit) {
            wear(1); if (isRemoved()) return;
            if (RopeDarts.meteor(weapon) || !RopeDarts.holding(owner)) { returning(); return; }
            anchor = blockHit.getBlockPos(); entityData.set(STATE, TERRAIN);
        }
        // Rope length starts at the current distance, at least 2.
        entityData.set(LENGTH, Math.max(2F, distanceTo(owner))); setDeltaMovement(Vec3.ZERO); anchorTicks = 0;
    }

    // Rough weight estimate from size, health, armor and riders, used to decide who gets pulled.
    public static double mass(Entity entity) {
        // Bounding-box volume times 70, with volume floored at 0.1; a 0.6 × 0.6 × 1.8 box gives
        // 45.36.
        double result = Math.max(.1, entity.getBbWidth() * entity.getBbWidth() * entity.getBbHeight()) * 70;
        if (entity instanceof LivingEntity living) {
            result += living.getMaxHealth() * .5 + living.getArmorValue() * 2 + living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) * 150;
            // Each armor piece adds 2 × sqrt(mass stat), capped at 500.
            for (ItemStack armor : living.getArmorSlots()) result += Math.min(500, Math.sqrt(Math.max(0, RopeDarts.stat(armor, "mass"))) * 2);
        }
        // Riders count recursively, so a loaded mount outweighs itself alone.
        for (Entity rider : entity.getPassengers()) result += mass(rider);
        return Math.max(1, result);
    }

    // Removes outward velocity beyond the rope length and adds a small pull back toward it.
    public static Vec3 constrained(Vec3 velocity, Vec3 offset, double length, double elasticity) {
        double distance = offset.length();
        // Inside the rope length, or at a near-zero distance that could not be normalised,
        // velocity passes through unchanged.
        if (distance <= length || distance < .001) return velocity;
        Vec3 toward = offset.scale(1 / distance);
        // Negative dot means moving away from the dart; only that part is kept.
        double outward = Math.min(0, velocity.dot(toward));
        // Elasticity 0 removes all outward speed, 1 removes 75%; the pull back is 0.12 per block
        // of slack, capped at 0.45. At length 10, distance 12 and 0.5 outward, the result loses
        // the 0.5 and gains 0.24 toward the dart.
        return velocity.subtract(toward.scale(outward * (1 - elasticity * .25))).add(toward.scale(Math.min(.45, (distance - length) * .12)));
    }

    private void tether(Player owner, boolean server) {
        Entity root = owner.getRootVehicle(), target = getHookedIn(); Vec3 offset = position().subtract(owner.getEyePosition());
        // Skipped when the dart is within 0.1 blocks of the eyes, where the direction is
        // undefined.
        if (offset.lengthSqr() < .01) return;
        if (state() == DASH) {
            // From the second dash tick, adds up to 0.28 per tick toward the dart until speed
            // along the rope reaches 2.8.
            if (dashTicks >= 2) { Vec3 radial = offset.normalize(), current = root.getDeltaMovement(); double speed = current.dot(radial); motion(root, current.add(radial.scale(Math.min(.28, Math.max(0, 2.8 - speed))))); }
        } else if (target != null && mass(target.getRootVehicle()) < mass(root)) {
            // Lighter targets are dragged toward the owner.
            if (server && offset.length() > 2.5) { Entity pulled = target.getRootVehicle(); Vec3 radial = offset.normalize(); Vec3 velocity = pulled.getDeltaMovement().scale(.95); velocity = velocity.subtract(radial.scale(Math.max(0, velocity.dot(radial)))).add(radial.scale(-Math.min(.25, .06 + mass(root) / mass(pulled) * .025))); motion(pulled, velocity); }
        } else {
            // Otherwise the owner swings on the rope.
            double elastic = PartStats.properties(weapon()).flags().contains("elastic") ? 1 : 0;
            // Weapons flagged elastic keep a quarter of their outward speed in constrained.
            Vec3 current = root.getDeltaMovement(), result = constrained(current, offset, length(), elastic);
            // Hooked on an entity or while reeling, a further 0.045 per tick draws the owner
            // toward the dart.
            if ((target != null || RopeDarts.spinning(owner)) && offset.length() > 2.5) result = result.add(offset.normalize().scale(.045));
            // Tiny changes are skipped so no motion packet is sent for them.
            if (result.distanceToSqr(current) > 1.0E-6) motion(root, result);
            // Near full rope length the fall distance is held to 2, limiting fall damage from
            // swings.
            if (offset.length() >= length() - .5) root.fallDistance = Math.min(root.fallDistance, 2);
        }
    }

    private void wear(int amount) {
        // Wear happens only on the server with an owner and a non-empty weapon.
        if (!(level() instanceof ServerLevel server) || getPlayerOwner() == null || weapon.isEmpty()) return;
        PartDurability.hurt(weapon, amount, server, getPlayerOwner(), item -> getPlayerOwner().onEquippedItemBroken(item, EquipmentSlot.MAINHAND));
        // A weapon broken by this wear ends the dart.
        if (weapon.isEmpty()) discard();
    }

    private static void push(Entity entity, Vec3 force) { motion(entity, entity.getDeltaMovement().add(force)); }
    private static void motion(Entity entity, Vec3 velocity) {
        // The impulse and hurt flags plus the broadcast motion packet make clients apply the new
        // velocity.
        entity.setDeltaMovement(velocity); entity.hasImpulse = true; entity.hurtMarked = true;
        if (!entity.level().isClientSide && entity.level() instanceof ServerLevel level)
            level.getChunkSource().broadcastAndSend(entity, new ClientboundSetEntityMotionPacket(entity));
    }
}
