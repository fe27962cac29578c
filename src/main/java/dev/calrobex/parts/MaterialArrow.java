/*
 * An arrow entity whose behaviour is driven by stats read from the ammo stack it was created with.
 * Those stats set its base damage, launch speed and spread, and a synced one-item copy of the ammo
 * is exposed through appearance(). Blunt ammo never pierces, takes back the stuck-arrow count it
 * would add, and on any entity or block hit goes through dropUsed, which spends stored uses and
 * either drops the ammo back as an item or plays a break sound, then removes the arrow. Any arrow
 * whose hit lowers a living target's health can add slowness and knockback from the ammo's stats.
 */
package dev.calrobex.parts;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class MaterialArrow extends AbstractArrow {

  /**
   * Holds a one-item copy of the ammo, kept in synced entity data; it stays empty until initialize
   * or readAdditionalSaveData fills it.
   */
  private static final EntityDataAccessor<ItemStack> APPEARANCE =
      SynchedEntityData.defineId(MaterialArrow.class, EntityDataSerializers.ITEM_STACK);

  /**
   * Set on the first dropUsed call so a later hit in the same tick cannot drop the ammo or discard
   * the arrow a second time; it is not saved.
   */
  private boolean recovered;

  /**
   * Leaves APPEARANCE empty and the base damage at the parent default until save data is read.
   */
  public MaterialArrow(EntityType<? extends MaterialArrow> type, Level level) {
    super(type, level);
  }

  public MaterialArrow(Level level, LivingEntity shooter, ItemStack ammo, ItemStack bow) {
    super(RangedItems.ARROW.get(), shooter, level, ammo, bow);
    this.initialize();
  }

  public MaterialArrow(Level level, double x, double y, double z, ItemStack ammo) {
    super(RangedItems.ARROW.get(), x, y, z, level, ammo, null);
    this.initialize();
  }

  /**
   * Example: damage_multiplier 1.5 gives 2 × 1.5 = 3 base damage, and a missing stat falls back to
   * 1, giving 2; the result is clamped to 0.1–100.
   */
  private void initialize() {
    entityData.set(APPEARANCE, getPickupItemStackOrigin().copyWithCount(1));
    setBaseDamage(Math.clamp(2d * RangedItems.converted(
        getPickupItemStackOrigin(), "damage_multiplier", 1d), 0.1, 100d));
  }

  /**
   * entityData.get and set on APPEARANCE rely on this registration, with an empty stack as the
   * default.
   */
  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(APPEARANCE, ItemStack.EMPTY);
  }

  public ItemStack appearance() {
    return entityData.get(APPEARANCE);
  }

  /**
   * Only a MaterialArrowItem with blunt set counts, so the default pickup item and any other ammo
   * are treated as sharp.
   */
  private boolean isBlunt() {
    return getPickupItemStackOrigin().getItem() instanceof RangedItems.MaterialArrowItem item
        && item.blunt;
  }

  /**
   * A pierce level of 0 makes blunt arrows stop at the first entity they hit.
   */
  @Override
  public byte getPierceLevel() {
    return isBlunt() ? 0 : super.getPierceLevel();
  }

  @Override
  public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
    // Example: velocity 3 with projectile_speed 1.5 launches at 4.5, clamped to 0.2–10; inaccuracy
    // 1 with accuracy 2 gives spread 0.5, and accuracy below 0.15 is raised to 0.15 before the
    // division, with spread clamped to 0.1–8.
    float speed = (float) Math.clamp(
        velocity * RangedItems.converted(getPickupItemStackOrigin(), "projectile_speed", 1d),
        0.2, 10d);
    float spread = (float) Math.clamp(inaccuracy /
        Math.max(0.15, RangedItems.converted(getPickupItemStackOrigin(), "accuracy", 1d)), 0.1, 8d);
    super.shoot(x, y, z, speed, spread);
  }

  @Override
  protected ItemStack getDefaultPickupItem() {
    // This fallback pickup item is not a MaterialArrowItem, so isBlunt is false for it.
    return VisualParts.PARTS.get("arrowhead_arrowshaft_fletching").get().getDefaultInstance();
  }

  @Override
  public void readAdditionalSaveData(CompoundTag tag) {
    super.readAdditionalSaveData(tag);
    // APPEARANCE is not written to the save tag here, so it is rebuilt from the restored pickup
    // item.
    entityData.set(APPEARANCE, getPickupItemStackOrigin().copyWithCount(1));
  }

  @Override
  protected void onHitEntity(EntityHitResult hit) {
    LivingEntity target = hit.getEntity() instanceof LivingEntity living ? living : null;
    // The arrow count and health plus absorption are captured before vanilla handling, so the
    // changes made by this hit can be measured afterwards.
    int embedded = target == null ? 0 : target.getArrowCount();
    float health = target == null ? 0 : target.getHealth() + target.getAbsorptionAmount();
    Pickup previous = this.pickup;
    // Blunt arrows never stick in the target, so the vanilla pickup is suppressed for the hit
    if (isBlunt()) {
      pickup = Pickup.DISALLOWED;
    }
    try {
      super.onHitEntity(hit);
    } finally {
      // Restoring in finally keeps the real pickup mode in place even if vanilla handling throws,
      // and dropUsed below reads that restored mode.
      pickup = previous;
    }
    // Vanilla handling can add a stuck arrow to the target; for blunt ammo, one is removed if the
    // count rose during this hit.
    if (isBlunt() && target != null && target.getArrowCount() > embedded) {
      target.setArrowCount(target.getArrowCount() - 1);
    }
    // Effects apply only when the hit lowered combined health and the target survived; barb_slow
    // is truncated to whole ticks, and the negated flight vector pushes the target along the
    // arrow's horizontal travel.
    if (target != null && target.isAlive() && target.getHealth() + target.getAbsorptionAmount() < health) {
      int slow = (int) RangedItems.converted(getPickupItemStackOrigin(), "barb_slow", 0d);
      if (slow > 0) {
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slow, 0));
      }
      double push = RangedItems.converted(getPickupItemStackOrigin(), "arrow_knockback", 0d);
      if (push > 0) {
        target.knockback(push, -getDeltaMovement().x, -getDeltaMovement().z);
      }
    }
    // dropUsed returns at once for sharp ammo, so only blunt arrows are dropped and discarded
    // here.
    dropUsed(hit.getLocation());
  }

  @Override
  protected void onHitBlock(BlockHitResult hit) {
    super.onHitBlock(hit);
    dropUsed(hit.getLocation());
  }

  public void dropUsed(Vec3 position) {
    // Runs at most once per arrow, only on the server and only for blunt ammo.
    if (level().isClientSide || recovered || !isBlunt()) {
      return;
    }
    recovered = true;
    // With pickup disallowed nothing drops, but the arrow is still discarded below.
    if (pickup != Pickup.DISALLOWED) {
      ItemStack dropped = getPickupItemStackOrigin().copyWithCount(1);
      // Removes the intangible-projectile marker so the dropped stack is an ordinary item.
      dropped.remove(DataComponents.INTANGIBLE_PROJECTILE);
      CompoundTag data = PartStats.data(dropped);
      // Example: with no stored count and ammo_uses 8, remaining starts at 8; a dry landing costs
      // 1 and leaves 7, while a water_sensitive arrow landing in fluid costs 2.
      int remaining = data.contains("remaining_uses") ? data.getInt("remaining_uses") :
          (int) RangedItems.converted(dropped, "ammo_uses", 8d);
      // Water-sensitive arrows wear twice as fast when landing in fluid
      int wear = level().getBlockState(BlockPos.containing(position)).getFluidState().isEmpty() ||
          !PartStats.properties(dropped).flags().contains("water_sensitive") ? 1 : 2;
      // When remaining equals the wear, the ammo breaks instead of dropping with 0 uses left.
      if (remaining > wear) {
        data.putInt("remaining_uses", remaining - wear);
        PartStats.write(dropped, data);
        // The item spawns 0.2 back along the flight direction and 0.1 higher than the hit point.
        Vec3 at = position.subtract(getDeltaMovement().normalize().scale(0.2));
        ItemEntity item = new ItemEntity(level(), at.x, at.y + 0.1, at.z, dropped);
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
      } else {
        playSound(SoundEvents.ITEM_BREAK, 0.6F, 1F);
      }
    }
    // The arrow is discarded in every branch that gets past the first check, so blunt arrows never
    // stay lodged.
    discard();
  }
}
