// Stand-in for Minecraft's ProjectileWeaponItem: only what calrobex calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** A weapon that fires ammunition (bows, crossbows). */
public abstract class ProjectileWeaponItem extends Item {
    /**
     * Tests the item's class; vanilla instead matches stacks in the arrows item tag.
     */
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.getItem() instanceof ArrowItem;

    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    public Predicate<ItemStack> getSupportedHeldProjectiles() {
        return getAllSupportedProjectiles();
    }

    public static ItemStack getHeldProjectile(LivingEntity shooter, Predicate<ItemStack> accepted) {
        if (accepted.test(shooter.getItemInHand(InteractionHand.OFF_HAND))) return shooter.getItemInHand(InteractionHand.OFF_HAND);
        if (accepted.test(shooter.getItemInHand(InteractionHand.MAIN_HAND))) return shooter.getItemInHand(InteractionHand.MAIN_HAND);
        return ItemStack.EMPTY;
    }

    @Override
    public int getEnchantmentValue() {
        return 1;
    }

    /** Fires each projectile, fanned out by the spread, wearing the weapon by one per shot. */
    protected void shoot(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weapon,
                         List<ItemStack> projectiles, float velocity, float inaccuracy, boolean crit, LivingEntity target) {
        // Whenever there is more than one projectile, the fan here is a fixed 10 degrees either
        // side, spaced evenly from left to right (three shots go at -10, 0 and 10). Vanilla takes
        // the spread from enchantments and alternates shots outward from the centre.
        float spread = projectiles.size() == 1 ? 0.0F : 10.0F;
        float step = projectiles.size() == 1 ? 0.0F : 2.0F * spread / (projectiles.size() - 1);
        for (int i = 0; i < projectiles.size(); i++) {
            ItemStack ammo = projectiles.get(i);
            if (ammo.isEmpty()) continue;
            float angle = -spread + i * step;
            Projectile projectile = createProjectile(level, shooter, weapon, ammo, crit);
            shootProjectile(shooter, projectile, i, velocity, inaccuracy, angle, target);
            level.addFreshEntity(projectile);
            weapon.hurtAndBreak(1, shooter, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            if (weapon.isEmpty()) break;
        }
    }

    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean crit) {
        ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem arrow ? arrow : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = arrowItem.createArrow(level, ammo, shooter, weapon);
        if (crit) arrow.setCritArrow(true);
        return arrow;
    }

    /** Bows and crossbows alike fire along the shooter's view, turned by the fan angle. */
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
                                   float inaccuracy, float angle, LivingEntity target) {
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot() + angle, 0.0F, velocity, inaccuracy);
    }

    /** Takes one ammo from the stack (none for players with infinite materials, whose shot is intangible). */
    protected static List<ItemStack> draw(ItemStack weapon, ItemStack ammo, LivingEntity shooter) {
        // Yields at most one shot. Vanilla draws extra copies for multishot and lets enchantments
        // spare ammo.
        if (ammo.isEmpty()) return List.of();
        List<ItemStack> drawn = new ArrayList<>(1);
        ItemStack shot;
        if (shooter.hasInfiniteMaterials()) {
            shot = ammo.copyWithCount(1);
            shot.set(DataComponents.INTANGIBLE_PROJECTILE, Unit.INSTANCE);
        } else {
            shot = ammo.split(1);
            if (ammo.isEmpty() && shooter instanceof Player player) player.getInventory().removeItem(ammo);
        }
        if (!shot.isEmpty()) drawn.add(shot);
        return drawn;
    }
}
