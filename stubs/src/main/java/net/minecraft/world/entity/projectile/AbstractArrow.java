// Stand-in for Minecraft's AbstractArrow: only what calrobex calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/** An arrow: flies, hurts what it hits by speed × base damage, sticks in blocks and keeps the stack it is picked up as. */
public abstract class AbstractArrow extends Projectile {
    private static final EntityDataAccessor<Byte> ID_FLAGS = SynchedEntityData.defineId(AbstractArrow.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> PIERCE_LEVEL = SynchedEntityData.defineId(AbstractArrow.class, EntityDataSerializers.BYTE);
    private static final int FLAG_CRIT = 1;
    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    protected int inGroundTime;
    public int shakeTime;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack;
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        pickupItemStack = getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
        ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        if (pickupItemStack.has(DataComponents.INTANGIBLE_PROJECTILE)) pickup = Pickup.CREATIVE_ONLY;
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
        ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
    }

    protected abstract ItemStack getDefaultPickupItem();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ID_FLAGS, (byte) 0);
        builder.define(PIERCE_LEVEL, (byte) 0);
    }

    @Override
    public void setOwner(Entity owner) {
        super.setOwner(owner);
        if (owner instanceof Player && pickup == Pickup.DISALLOWED) pickup = Pickup.ALLOWED;
    }

    public ItemStack getPickupItemStackOrigin() {
        return pickupItemStack;
    }

    protected ItemStack getPickupItem() {
        return pickupItemStack.copy();
    }

    @Override
    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public void setBaseDamage(double damage) {
        baseDamage = damage;
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public void setCritArrow(boolean crit) {
        byte flags = entityData.get(ID_FLAGS);
        entityData.set(ID_FLAGS, (byte) (crit ? flags | FLAG_CRIT : flags & ~FLAG_CRIT));
    }

    public boolean isCritArrow() {
        return (entityData.get(ID_FLAGS) & FLAG_CRIT) != 0;
    }

    public byte getPierceLevel() {
        return entityData.get(PIERCE_LEVEL);
    }

    public void setPierceLevel(byte level) {
        entityData.set(PIERCE_LEVEL, level);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Unlike Minecraft, the pickup item stack, firing weapon, shake time and ground time are
        // not saved, so a reloaded arrow falls back to the default pickup item from the
        // one-argument constructor.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("inGround", inGround);
        tag.putInt("pickup", pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", isCritArrow());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inGround = tag.getBoolean("inGround");
        if (tag.contains("pickup")) pickup = Pickup.byOrdinal(tag.getInt("pickup"));
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
        setCritArrow(tag.getBoolean("crit"));
    }

    @Override
    public void tick() {
        super.tick();
        if (shakeTime > 0) shakeTime--;
        if (inGround) {
            inGroundTime++;
            if (inGroundTime >= 1200) discard();
            return;
        }
        inGroundTime = 0;
        Vec3 motion = getDeltaMovement();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
            onHit(hit);
            hasImpulse = true;
        }
        if (isRemoved() || inGround) return;
        motion = getDeltaMovement();
        setPos(position().add(motion));
        motion = motion.scale(isInWater() ? 0.6 : 0.99);
        if (!isNoGravity()) motion = motion.add(0.0, -0.05, 0.0);
        setDeltaMovement(motion);
        updateRotation();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        double speed = getDeltaMovement().length();
        int damage = Mth.ceil(Mth.clamp(speed * baseDamage, 0.0, Integer.MAX_VALUE));
        if (isCritArrow()) damage = (int) Math.min((long) random.nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        int fire = target.getRemainingFireTicks();
        if (isOnFire()) target.igniteForSeconds(5.0F);
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) {
                if (!level().isClientSide && getPierceLevel() <= 0) living.setArrowCount(living.getArrowCount() + 1);
                doPostHurtEffects(living);
            }
            if (getPierceLevel() <= 0) discard();
        } else {
            target.setRemainingFireTicks(fire);
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            yRotO += 180.0F;
            if (!level().isClientSide && getDeltaMovement().lengthSqr() < 1.0E-7) {
                if (pickup == Pickup.ALLOWED) spawnAtLocation(getPickupItem(), 0.1F);
                discard();
            }
        }
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        Vec3 offset = hit.getLocation().subtract(position());
        setDeltaMovement(offset);
        Vec3 back = offset.normalize().scale(0.05);
        setPos(hit.getLocation().subtract(back));
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        shakeTime = 7;
        setCritArrow(false);
        setPierceLevel((byte) 0);
    }

    /** A player touching a grounded arrow picks it up when allowed. */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide || !inGround && !isNoPhysics() || shakeTime > 0) return;
        boolean taken = switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            case DISALLOWED -> false;
        };
        if (taken) discard();
    }

    public boolean isNoPhysics() {
        return noPhysics;
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY;

        public static Pickup byOrdinal(int ordinal) {
            return ordinal < 0 || ordinal >= values().length ? DISALLOWED : values()[ordinal];
        }
    }
}
