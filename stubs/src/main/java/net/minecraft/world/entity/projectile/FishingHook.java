// Stand-in for Minecraft's FishingHook: only what calrobex calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/** A fishing bobber: its owner player points at it through Player.fishing; it flies, hooks an entity or settles. No fish are caught. */
public class FishingHook extends Projectile {
    private static final EntityDataAccessor<Integer> DATA_HOOKED_ENTITY = SynchedEntityData.defineId(FishingHook.class, EntityDataSerializers.INT);
    private Entity hookedIn;
    private boolean settled;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HOOKED_ENTITY, 0);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    public Player getPlayerOwner() {
        return getOwner() instanceof Player player ? player : null;
    }

    public Entity getHookedIn() {
        return hookedIn;
    }

    @Override
    public void setOwner(Entity owner) {
        super.setOwner(owner);
        if (owner instanceof Player player) player.fishing = this;
    }

    @Override
    public void remove(RemovalReason reason) {
        Player owner = getPlayerOwner();
        if (owner != null && owner.fishing == this) owner.fishing = null;
        super.remove(reason);
    }

    @Override
    public void tick() {
        super.tick();
        Player owner = getPlayerOwner();
        // Unlike Minecraft, this stub does not check that the owner still holds a fishing rod; the
        // hook goes only for a missing or dead owner or one more than 32 blocks away.
        if (owner == null || !owner.isAlive() || distanceToSqr(owner) > 1024.0) {
            discard();
            return;
        }
        if (hookedIn != null) {
            if (hookedIn.isRemoved() || hookedIn.level() != level()) setHookedEntity(null);
            else setPos(hookedIn.getX(), hookedIn.getY(0.8), hookedIn.getZ());
            return;
        }
        if (settled) return;
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) onHit(hit);
        if (isRemoved() || settled || hookedIn != null) return;
        setPos(position().add(getDeltaMovement()));
        setDeltaMovement(getDeltaMovement().scale(0.92).add(0.0, -0.03, 0.0));
        updateRotation();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (!level().isClientSide) setHookedEntity(hit.getEntity());
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        setPos(hit.getLocation());
        setDeltaMovement(Vec3.ZERO);
        settled = true;
    }

    private void setHookedEntity(Entity entity) {
        hookedIn = entity;
        entityData.set(DATA_HOOKED_ENTITY, entity == null ? 0 : entity.getId() + 1);
    }

    /** Reels in: pulls a hooked entity toward the owner; returns the rod damage (no fish here). */
    public int retrieve(ItemStack rod) {
        Player owner = getPlayerOwner();
        if (level().isClientSide || owner == null) return 0;
        int damage = 0;
        if (hookedIn != null) {
            Vec3 pull = new Vec3(owner.getX() - getX(), owner.getY() - getY(), owner.getZ() - getZ()).scale(0.1);
            hookedIn.setDeltaMovement(hookedIn.getDeltaMovement().add(pull));
            // Minecraft charges 3 for a hooked item entity and 5 for others; this stub charges 5
            // for any hooked entity and never catches fish.
            damage = 5;
        } else if (settled) {
            damage = 2;
        }
        discard();
        return damage;
    }
}
