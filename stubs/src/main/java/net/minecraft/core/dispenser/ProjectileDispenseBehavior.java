// Stand-in for Minecraft's ProjectileDispenseBehavior: only what calrobex calls.
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.Vec3;

/** Fires the item's projectile (ProjectileItem.asProjectile) out of the dispenser's face. */
public class ProjectileDispenseBehavior extends DefaultDispenseItemBehavior {
    private final ProjectileItem projectileItem;

    public ProjectileDispenseBehavior(Item item) {
        if (!(item instanceof ProjectileItem projectile)) throw new IllegalArgumentException("not a projectile item: " + item);
        this.projectileItem = projectile;
    }

    @Override
    protected ItemStack execute(BlockSource source, ItemStack stack) {
        Direction facing = source.state().getValue(DispenserBlock.FACING);
        Vec3 at = dispensePosition(source, facing);
        Projectile projectile = projectileItem.asProjectile(source.level(), at, stack, facing);
        // Power 1.1 and spread 6.0 are fixed for every item here; in Minecraft they come from the
        // item's own dispense config.
        projectile.shoot(facing.getStepX(), facing.getStepY() + 0.1F, facing.getStepZ(), 1.1F, 6.0F);
        source.level().addFreshEntity(projectile);
        stack.shrink(1);
        return stack;
    }
}
