// Stand-in for Minecraft's Projectile: only what calrobex calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An entity with an owner that is shot and hits entities or blocks. */
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        ownerUUID = owner == null ? null : owner.getUUID();
        cachedOwner = owner;
    }

    public Entity getOwner() {
        // Unlike Minecraft, an owner missing from the cache is not looked up again by its UUID, so
        // after a reload this gives null.
        return cachedOwner != null && !cachedOwner.isRemoved() ? cachedOwner : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Minecraft saves the owner under a single "Owner" UUID key; these separate OwnerMost and
        // OwnerLeast keys do not match its saves.
        if (ownerUUID != null) {
            tag.putLong("OwnerMost", ownerUUID.getMostSignificantBits());
            tag.putLong("OwnerLeast", ownerUUID.getLeastSignificantBits());
        }
        tag.putBoolean("LeftOwner", leftOwner);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("OwnerMost")) ownerUUID = new UUID(tag.getLong("OwnerMost"), tag.getLong("OwnerLeast"));
        leftOwner = tag.getBoolean("LeftOwner");
    }

    @Override
    public void tick() {
        if (!leftOwner) leftOwner = checkLeftOwner();
        super.tick();
    }

    private boolean checkLeftOwner() {
        Entity owner = getOwner();
        return owner == null || !owner.getBoundingBox().inflate(1.0).intersects(getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0));
    }

    /** Sends the projectile along (x, y, z) at the velocity, spread by the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize()
            .add(random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy)
            .scale(velocity);
        setDeltaMovement(motion);
        updateRotation();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        float y = -Mth.sin((xRot + zOffset) * Mth.DEG_TO_RAD);
        float z = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 carried = shooter.getKnownMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0 : carried.y, carried.z));
    }

    protected void updateRotation() {
        Vec3 motion = getDeltaMovement();
        double horizontal = motion.horizontalDistance();
        setXRot((float) (Math.atan2(motion.y, horizontal) * Mth.RAD_TO_DEG));
        setYRot((float) (Math.atan2(motion.x, motion.z) * Mth.RAD_TO_DEG));
    }

    protected boolean canHitEntity(Entity target) {
        if (target.isSpectator() || !target.isAlive() || !target.isPickable()) return false;
        Entity owner = getOwner();
        return owner == null || leftOwner || owner.getRootVehicle() != target.getRootVehicle();
    }

    protected void onHit(HitResult hit) {
        if (hit.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) hit);
        else if (hit.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) hit);
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    protected void onHitBlock(BlockHitResult hit) {
        BlockState state = level().getBlockState(hit.getBlockPos());
        state.onProjectileHit(level(), state, hit, this);
    }
}
