// Stand-in for Minecraft's LivingEntity: only what calrobex calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

/** Health, attributes, effects, equipment, item use, damage and death. */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_ARROW_COUNT_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.INT);
    protected static final int LIVING_ENTITY_FLAG_IS_USING = 1, LIVING_ENTITY_FLAG_OFF_HAND = 2;
    private static final TagKey<DamageType> IS_FIRE = damageTag("is_fire"), BYPASSES_ARMOR = damageTag("bypasses_armor"),
        BYPASSES_SHIELD = damageTag("bypasses_shield"), BYPASSES_EFFECTS = damageTag("bypasses_effects"),
        NO_KNOCKBACK = damageTag("no_knockback"), IS_PROJECTILE = damageTag("is_projectile");

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    protected int attackStrengthTicker;
    private float absorptionAmount;
    protected float lastHurt;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;
    public boolean swinging;
    public int swingTime;
    public float xxa, yya, zza;
    protected boolean jumping;
    public float yBodyRot, yHeadRot;
    private int lastHurtByMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        attributes = new AttributeMap(supplier != null ? supplier : createLivingAttributes().build());
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Minecraft's list also holds gravity, scale, step height, jump strength, safe fall
        // distance and more; here only these six exist.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
            .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
            .add(Attributes.ATTACK_KNOCKBACK);
    }

    private static TagKey<DamageType> damageTag(String path) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_LIVING_ENTITY_FLAGS, (byte) 0);
        builder.define(DATA_HEALTH_ID, 1.0F);
        builder.define(DATA_ARROW_COUNT_ID, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only health, absorption and hurt time are saved. Minecraft also saves active effects,
        // attributes and death time, so those are lost on reload here.
        tag.putDouble("Health", getHealth());
        tag.putDouble("AbsorptionAmount", absorptionAmount);
        tag.putInt("HurtTime", hurtTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth((float) tag.getDouble("Health"));
        setAbsorptionAmount((float) tag.getDouble("AbsorptionAmount"));
        hurtTime = tag.getInt("HurtTime");
    }

    // Ticking.

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        if (!level().isClientSide) detectEquipmentUpdates();
        attackStrengthTicker++;
        updateSwingTime();
        aiStep();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && isEyeInFluid(net.minecraft.tags.FluidTags.WATER) && !hasEffect(MobEffects.WATER_BREATHING)
            && !hasEffect(MobEffects.CONDUIT_POWER)) {
            setAirSupply(getAirSupply() - 1);
            if (getAirSupply() <= -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        } else if (getAirSupply() < getMaxAirSupply()) {
            setAirSupply(Math.min(getAirSupply() + 4, getMaxAirSupply()));
        }
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (isDeadOrDying()) tickDeath();
        tickEffects();
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    /** Movement from input: gravity and motion, no collision physics beyond landing on a block with a collision shape. */
    public void aiStep() {
        if (jumping && onGround()) jumpFromGround();
        travel(new Vec3(xxa, yya, zza));
    }

    public void travel(Vec3 input) {
        // The input vector is ignored, so xxa, yya and zza never move the entity; Minecraft turns
        // them into motion scaled by speed.
        if (isControlledByLocalInstance()) moveFromMotion();
    }

    private void moveFromMotion() {
        Vec3 motion = getDeltaMovement();
        double gravity = hasEffect(MobEffects.SLOW_FALLING) && motion.y < 0 ? Math.min(getGravity(), 0.01) : getGravity();
        if (!onGround()) motion = motion.add(0, -gravity, 0);
        move(MoverType.SELF, motion);
        net.minecraft.core.BlockPos below = net.minecraft.core.BlockPos.containing(getX(), getY() - 1.0E-4, getZ());
        if (motion.y <= 0 && !level().getBlockState(below).getCollisionShape(level(), below).isEmpty()) {
            setPos(getX(), Math.max(getY(), below.getY() + 1.0), getZ());
            motion = new Vec3(motion.x, 0, motion.z);
            if (!onGround()) {
                setOnGround(true);
                checkFallDamage();
            }
        } else {
            setOnGround(false);
        }
        // Ground friction is fixed at 0.546 (0.6 × 0.91). Minecraft reads the slipperiness of the
        // block below, so here ice slides no further than stone.
        float friction = onGround() ? 0.546F : 0.91F;
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    protected void checkFallDamage() {
        if (fallDistance > 0) {
            causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        }
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        int damage = calculateFallDamage(event.getDistance(), event.getDamageMultiplier());
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    protected int calculateFallDamage(float distance, float multiplier) {
        // The safe distance is fixed at 3 blocks, where Minecraft reads it and a damage multiplier
        // from attributes; e.g. distance 5.5 with multiplier 1 gives ceil(2.5) = 3.
        return (int) Math.ceil((distance - 3.0F) * multiplier);
    }

    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        // Jump power is fixed at 0.42, where Minecraft scales it by the jump strength attribute,
        // the block below and Jump Boost.
        setDeltaMovement(motion.x, Math.max(0.42, motion.y), motion.z);
        if (isSprinting()) {
            float yaw = getYRot() * net.minecraft.util.Mth.DEG_TO_RAD;
            addDeltaMovement(new Vec3(-Math.sin(yaw) * 0.2, 0, Math.cos(yaw) * 0.2));
        }
        hasImpulse = true;
        setOnGround(false);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    // Attributes.

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getSpeed() {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    // Health.

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.clamp(health, 0.0F, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled() || event.getAmount() <= 0) return;
        if (getHealth() > 0.0F) setHealth(getHealth() + event.getAmount());
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        absorptionAmount = Math.max(0.0F, amount);
    }

    public int getArrowCount() {
        return entityData.get(DATA_ARROW_COUNT_ID);
    }

    public void setArrowCount(int count) {
        entityData.set(DATA_ARROW_COUNT_ID, count);
    }

    // Effects.

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        if (effect.getEffect().value().isInstantenous()) {
            effect.getEffect().value().applyInstantenousEffect(source, source, this, effect.getAmplifier(), 1.0);
            return true;
        }
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        if (current == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect);
            return true;
        }
        if (current.update(effect)) {
            current.getEffect().value().addAttributeModifiers(this, current.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // Accepts every effect; Minecraft rejects some effects by entity-type tag, and NeoForge
        // lets listeners refuse them.
        return true;
    }

    protected void onEffectAdded(MobEffectInstance effect) {
        effect.getEffect().value().addAttributeModifiers(this, effect.getAmplifier());
        effect.getEffect().value().onEffectStarted(this, effect.getAmplifier());
        if (effect.is(MobEffects.INVISIBILITY)) setInvisible(true);
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
        effect.getEffect().value().removeAttributeModifiers(this);
        if (effect.is(MobEffects.HEALTH_BOOST) && getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        if (effect.is(MobEffects.ABSORPTION)) setAbsorptionAmount(0.0F);
        if (effect.is(MobEffects.INVISIBILITY)) setInvisible(false);
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> iterator = new ArrayList<>(activeEffects.values()).iterator();
        while (iterator.hasNext()) {
            MobEffectInstance effect = iterator.next();
            if (!effect.tick(this, () -> {}) && !level().isClientSide && activeEffects.get(effect.getEffect()) == effect) {
                activeEffects.remove(effect.getEffect());
                onEffectRemoved(effect);
            }
        }
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) removeEffect(effect.getEffect());
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // Equipment.

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Modifiers are moved at once here; Minecraft's setItemSlot leaves that to the next tick.
        equipment.put(slot, stack);
        if (!level().isClientSide) detectEquipmentUpdates();
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    @Override
    public ItemStack getWeaponItem() {
        return getMainHandItem();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS), getItemBySlot(EquipmentSlot.CHEST),
            getItemBySlot(EquipmentSlot.HEAD));
    }

    public Iterable<ItemStack> getHandSlots() {
        return List.of(getMainHandItem(), getOffhandItem());
    }

    public Iterable<ItemStack> getAllSlots() {
        List<ItemStack> all = new ArrayList<>();
        getHandSlots().forEach(all::add);
        getArmorSlots().forEach(all::add);
        return all;
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    /** The item broke in the slot; the game only shows it (no particles or sound here). */
    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
    }

    /** Moves the attribute modifiers of changed equipment from the old stack to the new one. */
    protected void detectEquipmentUpdates() {
        // No LivingEquipmentChangeEvent is posted and nothing is sent to clients, unlike Minecraft
        // with NeoForge.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            if (ItemStack.matches(last, current)) continue;
            last.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            current.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.addOrUpdateTransientModifier(modifier);
            });
            lastEquipment.put(slot, current.copy());
        }
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    // Using items.

    protected boolean getLivingEntityFlag(int flag) {
        return (entityData.get(DATA_LIVING_ENTITY_FLAGS) & flag) != 0;
    }

    protected void setLivingEntityFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_LIVING_ENTITY_FLAGS);
        entityData.set(DATA_LIVING_ENTITY_FLAGS, (byte) (set ? flags | flag : flags & ~flag));
    }

    public boolean isUsingItem() {
        return getLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING);
    }

    public InteractionHand getUsedItemHand() {
        return getLivingEntityFlag(LIVING_ENTITY_FLAG_OFF_HAND) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        // No LivingEntityUseItemEvent.Start is posted, so listeners can neither cancel the use nor
        // change its duration as in NeoForge.
        useItemRemaining = stack.getUseDuration(this);
        setLivingEntityFlag(LIVING_ENTITY_FLAG_OFF_HAND, hand == InteractionHand.OFF_HAND);
        setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, true);
    }

    public void stopUsingItem() {
        setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, false);
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) {
            int remaining = getUseItemRemainingTicks();
            if (!NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, useItem, remaining)).isCanceled()) {
                useItem.releaseUsing(level(), this, remaining);
            }
        }
        stopUsingItem();
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        // The stack in the hand must be the very same object; Minecraft keeps going with any stack
        // of the same item. No Tick event is posted here.
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.onUseTick(level(), this, getUseItemRemainingTicks());
        if (--useItemRemaining <= 0 && !level().isClientSide && !useItem.useOnRelease()) completeUsingItem();
    }

    protected void completeUsingItem() {
        if (!isUsingItem() || useItem.isEmpty()) return;
        InteractionHand hand = getUsedItemHand();
        if (getItemInHand(hand) != useItem) {
            releaseUsingItem();
            return;
        }
        // No LivingEntityUseItemEvent.Finish is posted, so listeners cannot change the result
        // stack as in NeoForge.
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    public boolean isBlocking() {
        return isUsingItem() && !useItem.isEmpty() && useItem.canPerformAction(ItemAbilities.SHIELD_BLOCK)
            && useItem.getUseDuration(this) - useItemRemaining >= 5;
    }

    public boolean isDamageSourceBlocked(DamageSource source) {
        if (source.is(BYPASSES_SHIELD) || !isBlocking()) return false;
        Vec3 from = source.getSourcePosition();
        if (from == null) return false;
        Vec3 view = calculateViewVector(0.0F, getYHeadRot());
        Vec3 toward = position().subtract(from);
        toward = new Vec3(toward.x, 0.0, toward.z).normalize();
        return toward.dot(view) < 0.0;
    }

    public ItemStack eat(Level level, ItemStack food, FoodProperties properties) {
        if (!level.isClientSide) {
            for (FoodProperties.PossibleEffect effect : properties.effects())
                if (getRandom().nextFloat() < effect.probability()) addEffect(effect.effect());
        }
        if (!hasInfiniteMaterials()) food.shrink(1);
        return food;
    }

    // Swinging.

    public void swing(InteractionHand hand, boolean updateSelf) {
        // updateSelf is ignored and no swing animation is sent to other players, unlike Minecraft
        // on the server.
        swing(hand);
    }

    public void swing(InteractionHand hand) {
        if (!swinging || swingTime >= getCurrentSwingDuration() / 2 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
        }
    }

    public int getCurrentSwingDuration() {
        // Conduit Power is not counted, unlike Minecraft, where it shortens the swing like Haste;
        // e.g. Haste amplifier 1 gives 6 − 2 = 4 ticks.
        if (hasEffect(MobEffects.DIG_SPEED)) return 6 - (1 + getEffect(MobEffects.DIG_SPEED).getAmplifier());
        if (hasEffect(MobEffects.DIG_SLOWDOWN)) return 6 + (1 + getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier()) * 2;
        return 6;
    }

    protected void updateSwingTime() {
        if (swinging && ++swingTime >= getCurrentSwingDuration()) {
            swingTime = 0;
            swinging = false;
        } else if (!swinging) {
            swingTime = 0;
        }
    }

    // Fall flying.

    public boolean isFallFlying() {
        return getSharedFlag(7);
    }

    // Sight and combat memory.

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        // Only the tick is kept and the mob itself is dropped; Minecraft also stores it as the
        // last attacker.
        lastHurtByMobTimestamp = tickCount;
    }

    // Damage.

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.is(IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        boolean blocked = false;
        if (container.getNewDamage() > 0.0F && isDamageSourceBlocked(source)) {
            LivingShieldBlockEvent block = NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(this, container, true));
            container.setBlockedDamage(block);
            if (!block.isCanceled() && block.getBlocked()) {
                if (block.shieldDamage() > 0.0F) hurtCurrentlyUsedShield(block.shieldDamage());
                if (!source.is(IS_PROJECTILE) && source.getDirectEntity() instanceof LivingEntity attacker) blockUsingShield(attacker);
                blocked = container.getNewDamage() <= 0.0F;
            }
        }
        amount = Math.max(0.0F, container.getNewDamage());
        boolean fresh = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            container.setNewDamage(amount - lastHurt);
            actuallyHurt(source, container);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = container.getPostAttackInvulnerabilityTicks();
            actuallyHurt(source, container);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        }
        if (fresh && !blocked && !source.is(NO_KNOCKBACK)) {
            Entity pusher = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
            if (pusher != null && pusher != this) knockback(0.4, pusher.getX() - getX(), pusher.getZ() - getZ());
            hurtMarked = true;
        }
        // No Totem of Undying check runs before death, unlike Minecraft.
        if (isDeadOrDying()) die(source);
        return !blocked;
    }

    protected void actuallyHurt(DamageSource source, DamageContainer container) {
        if (isInvulnerableTo(source)) return;
        float damage = container.getNewDamage();
        if (!source.is(BYPASSES_ARMOR)) {
            hurtArmor(source, damage);
            float afterArmor = CombatRules.getDamageAfterAbsorb(this, damage, source, getArmorValue(),
                (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
            container.setReduction(DamageContainer.Reduction.ARMOR, damage - afterArmor);
        }
        damage = container.getNewDamage();
        if (hasEffect(MobEffects.DAMAGE_RESISTANCE) && !source.is(BYPASSES_EFFECTS)) {
            int level = getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier() + 1;
            // Minecraft's reduction step also counts protection enchantments; here only Resistance
            // applies. E.g. amplifier 1 gives level 2, and damage 10 becomes 10 × 15 / 25 = 6.
            float afterEffect = Math.max(damage * (25 - level * 5) / 25.0F, 0.0F);
            container.setReduction(DamageContainer.Reduction.MOB_EFFECTS, damage - afterEffect);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        container.setReduction(DamageContainer.Reduction.ABSORPTION, Math.min(getAbsorptionAmount(), container.getNewDamage()));
        setAbsorptionAmount(getAbsorptionAmount() - container.getReduction(DamageContainer.Reduction.ABSORPTION));
        float dealt = container.getNewDamage();
        if (dealt > 0.0F) {
            if (this instanceof Player player) player.causeFoodExhaustion(source.getFoodExhaustion());
            setHealth(getHealth() - dealt);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    /** Wears each armour piece by a quarter of the damage, at least one point. */
    protected void hurtArmor(DamageSource source, float damage) {
        if (damage <= 0.0F) return;
        int wear = (int) Math.max(1.0F, damage / 4.0F);
        for (EquipmentSlot slot : List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD)) {
            ItemStack armor = getItemBySlot(slot);
            if (!armor.isEmpty() && armor.isDamageableItem()) armor.hurtAndBreak(wear, this, slot);
        }
    }

    protected void hurtCurrentlyUsedShield(float damage) {
        if (damage < 3.0F || useItem.isEmpty()) return;
        int wear = 1 + (int) Math.floor(damage);
        InteractionHand hand = getUsedItemHand();
        useItem.hurtAndBreak(wear, this, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        if (useItem.isEmpty()) {
            setItemInHand(hand, ItemStack.EMPTY);
            stopUsingItem();
        }
    }

    /** A melee attacker whose hit was blocked is pushed back from the shield. */
    protected void blockUsingShield(LivingEntity attacker) {
        attacker.knockback(0.5, getX() - attacker.getX(), getZ() - attacker.getZ());
    }

    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted, unlike NeoForge; e.g. resistance 0.25 turns strength
        // 0.4 into 0.3.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z);
        // A near-zero direction gives no push; in that case Minecraft's hurt swaps in a small
        // random direction instead.
        if (push.lengthSqr() < 1.0E-7) return;
        push = push.normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
            motion.z / 2.0 - push.z);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        // Only experience is dropped; Minecraft's death also posts LivingDeathEvent, drops loot
        // and equipment, and credits the killer.
        dead = true;
        Entity killer = source.getEntity();
        if (level() instanceof ServerLevel server) dropExperience(server, killer);
    }

    protected void dropExperience(ServerLevel level, Entity killer) {
        Player player = killer instanceof Player direct ? direct : lastHurtByPlayer;
        // The doMobLoot game rule and shouldDropExperience are not checked here, unlike Minecraft.
        if (player == null) return;
        LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, player, getBaseExperienceReward()));
        if (!event.isCanceled() && event.getDroppedExperience() > 0) ExperienceOrb.award(level, position(), event.getDroppedExperience());
    }

    protected int getBaseExperienceReward() {
        return 0;
    }
}
