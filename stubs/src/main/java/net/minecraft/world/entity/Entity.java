// Stand-in for Minecraft's Entity: only what calrobex calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Keeps level, position, rotation, motion, flags, tags, persistent and synched data. */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_TICKS_FROZEN = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.INT);
    private static final int FLAG_ONFIRE = 0, FLAG_SHIFT_KEY_DOWN = 1, FLAG_SPRINTING = 3, FLAG_INVISIBLE = 5, FLAG_FALL_FLYING = 7;

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo;
    private boolean onGround;
    public boolean horizontalCollision;
    public float fallDistance;
    public boolean hasImpulse;
    public boolean hurtMarked;
    public boolean noPhysics;
    public int tickCount;
    public int invulnerableTime;
    private int remainingFireTicks;
    protected boolean wasTouchingWater;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_AIR_SUPPLY_ID, getMaxAirSupply());
        builder.define(DATA_NO_GRAVITY, false);
        builder.define(DATA_TICKS_FROZEN, 0);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public Component getName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    /** The weapon this entity attacks with; null when it has none. */
    public ItemStack getWeaponItem() {
        return null;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // Ticking: the level calls tick(); the NeoForge tick events wrap it as the game's level loop does.

    /** Host side: one game tick with EntityTickEvent.Pre/Post around it, as the level's loop runs it. */
    public void tickFromLevel() {
        if (isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(this)).isCanceled()) return;
        tick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(this));
    }

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
        wasTouchingWater = level.getFluidState(blockPosition()).is(FluidTags.WATER);
        if (wasTouchingWater) {
            fallDistance = 0;
            clearFire();
        }
        if (remainingFireTicks > 0) {
            if (!fireImmune() && remainingFireTicks % 20 == 0 && !level.isClientSide) hurt(damageSources().onFire(), 1.0F);
            setRemainingFireTicks(remainingFireTicks - 1);
        }
        if (isInLava()) {
            igniteForSeconds(15.0F);
            if (!level.isClientSide) hurt(damageSources().lava(), 4.0F);
        }
        tickCount++;
    }

    // Position, rotation and motion.

    public Vec3 position() {
        return position;
    }

    /** The position between last tick's and this tick's. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y), Mth.lerp(partialTick, zo, position.z));
    }

    public net.minecraft.core.Direction getDirection() {
        return net.minecraft.core.Direction.fromYRot(yRot);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(position.x, position.y - 0.5000001, position.z);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPosRaw(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setRot(yaw, pitch);
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
    }

    /**
     * This stub jumps to the target at once and ignores steps, while the game's client spreads the
     * move over that many ticks.
     */
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        setPos(x, y, z);
        setRot(yaw, pitch);
    }

    /**
     * Moves by the given motion; the only physics is walls: a horizontal axis that would take the box into
     * a block with a collision shape is dropped, and horizontalCollision says so.
     */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics) {
            setPos(position.add(motion));
            return;
        }
        AABB box = getBoundingBox();
        double x = motion.x != 0 && !level.noCollision(this, box.move(motion.x, 0, 0)) ? 0 : motion.x;
        double z = motion.z != 0 && !level.noCollision(this, box.move(x, 0, motion.z)) ? 0 : motion.z;
        horizontalCollision = x != motion.x || z != motion.z;
        // Vertical motion is applied here with no collision check, and onGround is never set; the
        // game's move also stops the box at floors and ceilings and sets onGround from that.
        setPos(position.add(x, motion.y, z));
        if (motion.y < 0) fallDistance -= (float) motion.y;
    }

    public Vec3 getKnownMovement() {
        return getDeltaMovement();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 motion) {
        setDeltaMovement(deltaMovement.add(motion));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    protected void setRot(float yRot, float xRot) {
        this.yRot = yRot % 360.0F;
        this.xRot = xRot % 360.0F;
    }

    public float getYHeadRot() {
        return yRot;
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    /**
     * partialTicks is ignored here, so the current rotation is always used; the game interpolates
     * between last tick's rotation and this tick's.
     */
    public Vec3 getViewVector(float partialTicks) {
        return calculateViewVector(xRot, yRot);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yaw), sinYaw = Mth.sin(yaw), cosPitch = Mth.cos(pitch), sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public float getEyeHeight() {
        return getType().getEyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    /**
     * partialTicks is ignored here and the current position is returned; the game interpolates
     * between last tick's position and this tick's.
     */
    public Vec3 getEyePosition(float partialTicks) {
        return getEyePosition();
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + getBbHeight(), position.z + half);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean isNoGravity() {
        return entityData.get(DATA_NO_GRAVITY);
    }

    public void setNoGravity(boolean noGravity) {
        entityData.set(DATA_NO_GRAVITY, noGravity);
    }

    /** Whether this side moves the entity (the server moves all but players; a client moves its own player). */
    public boolean isControlledByLocalInstance() {
        // Riders are ignored here; the game gives control to a player passenger, so a vehicle
        // driven by the local player is moved on that player's client.
        return !level.isClientSide;
    }

    /** Downward acceleration per tick; none with no gravity. */
    public double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    // Shared flags.

    protected boolean getSharedFlag(int flag) {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0;
    }

    protected void setSharedFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? flags | 1 << flag : flags & ~(1 << flag)));
    }

    public boolean isShiftKeyDown() {
        return getSharedFlag(FLAG_SHIFT_KEY_DOWN);
    }

    public void setShiftKeyDown(boolean down) {
        setSharedFlag(FLAG_SHIFT_KEY_DOWN, down);
    }

    public boolean isSprinting() {
        return getSharedFlag(FLAG_SPRINTING);
    }

    public void setSprinting(boolean sprinting) {
        setSharedFlag(FLAG_SPRINTING, sprinting);
    }

    public boolean isInvisible() {
        return getSharedFlag(FLAG_INVISIBLE);
    }

    public void setInvisible(boolean invisible) {
        setSharedFlag(FLAG_INVISIBLE, invisible);
    }

    // Fluids, fire, air and freezing.

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isInWaterOrRain() {
        return isInWater() || level.isRaining() && level.canSeeSky(blockPosition());
    }

    public boolean isInLava() {
        return level.getFluidState(blockPosition()).is(FluidTags.LAVA);
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(position.x, getEyeY(), position.z)).is(fluid);
    }

    public boolean isUnderWater() {
        return isEyeInFluid(FluidTags.WATER);
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
        setSharedFlag(FLAG_ONFIRE, ticks > 0);
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) setRemainingFireTicks(ticks);
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return entityData.get(DATA_AIR_SUPPLY_ID);
    }

    public void setAirSupply(int air) {
        entityData.set(DATA_AIR_SUPPLY_ID, air);
    }

    public int getTicksFrozen() {
        return entityData.get(DATA_TICKS_FROZEN);
    }

    public void setTicksFrozen(int ticks) {
        entityData.set(DATA_TICKS_FROZEN, ticks);
    }

    // Damage and life.

    public boolean hurt(DamageSource source, float amount) {
        // This returns true whenever isInvulnerableTo lets the source through and marks nothing;
        // the game's base Entity.hurt returns false in both cases and flags the entity as hurt
        // when the damage is not blocked.
        return !isInvulnerableTo(source);
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Only removal and three listed fire-like damage types count here; the game also honours
        // an invulnerable flag and tests fire through its fire damage-type tag rather than naming
        // types.
        return isRemoved() || fireImmune() && source.is(net.minecraft.world.damagesource.DamageTypes.LAVA)
            || fireImmune() && (source.is(net.minecraft.world.damagesource.DamageTypes.IN_FIRE) || source.is(net.minecraft.world.damagesource.DamageTypes.ON_FIRE));
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean shouldBeSaved() {
        return removalReason == null || removalReason.shouldSave();
    }

    /** A player touches this entity (items and orbs are taken, arrows picked up). */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
    }

    public void thunderHit(net.minecraft.server.level.ServerLevel level, LightningBolt bolt) {
        igniteForSeconds(8.0F);
        hurt(damageSources().lightningBolt(), 5.0F);
    }

    // Riding.

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) passenger.stopRiding();
    }

    // Tags, persistent data and saving.

    public Set<String> getTags() {
        return tags;
    }

    /** NeoForge's per-entity data, saved under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /**
     * These keys and this layout are the stub's own: the game writes position, motion and rotation
     * as lists under Pos, Motion and Rotation, the UUID as an int array under UUID, and tags as a
     * list of strings, so data saved by one is not read correctly by the other.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", position.x);
        tag.putDouble("Y", position.y);
        tag.putDouble("Z", position.z);
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putDouble("Yaw", yRot);
        tag.putDouble("Pitch", xRot);
        tag.putDouble("FallDistance", fallDistance);
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("Air", getAirSupply());
        tag.putBoolean("OnGround", onGround);
        tag.putLong("UUIDMost", uuid.getMostSignificantBits());
        tag.putLong("UUIDLeast", uuid.getLeastSignificantBits());
        CompoundTag tagList = new CompoundTag();
        for (String name : tags) tagList.putBoolean(name, true);
        tag.put("Tags", tagList);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public boolean save(CompoundTag tag) {
        if (!shouldBeSaved()) return false;
        // The description id (such as entity.minecraft.arrow) is written here and the type's
        // noSave setting is ignored; the game writes the registry key (such as minecraft:arrow)
        // and saves nothing for passengers or for types that cannot be serialized.
        tag.putString("id", type.getDescriptionId());
        saveWithoutId(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setRot((float) tag.getDouble("Yaw"), (float) tag.getDouble("Pitch"));
        fallDistance = (float) tag.getDouble("FallDistance");
        setRemainingFireTicks(tag.getInt("Fire"));
        if (tag.contains("Air")) setAirSupply(tag.getInt("Air"));
        onGround = tag.getBoolean("OnGround");
        if (tag.contains("UUIDMost")) uuid = new UUID(tag.getLong("UUIDMost"), tag.getLong("UUIDLeast"));
        tags.clear();
        tags.addAll(tag.getCompound("Tags").getAllKeys());
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    // Drops and sounds.

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, position.x, position.y + yOffset, position.z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    public ItemEntity spawnAtLocation(ItemLike item) {
        return spawnAtLocation(new ItemStack(item));
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, position.x, position.y, position.z, sound, getSoundSource(), volume, pitch);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public boolean isSilent() {
        // Always false in this stub; the game reads a synched silent flag that setSilent changes.
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " at " + position + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        /**
         * This is stored but never read because the stub has no getter; the game's enum exposes it
         * as shouldDestroy().
         */
        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
