// Stand-in for Minecraft's DefaultDispenseItemBehavior: only what calrobex calls.
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.Vec3;

/** Drops one item in front of the dispenser, moving away from it. */
public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    /**
     * Unlike the game, plays no sound or animation after execute.
     */
    public final ItemStack dispense(BlockSource source, ItemStack stack) { return execute(source, stack); }

    protected ItemStack execute(BlockSource source, ItemStack stack) {
        Direction facing = source.state().getValue(DispenserBlock.FACING);
        Vec3 at = dispensePosition(source, facing);
        ItemStack dropped = stack.split(1);
        ItemEntity entity = new ItemEntity(source.level(), at.x, at.y, at.z, dropped,
                facing.getStepX() * 0.3, facing.getStepY() * 0.3 + 0.1, facing.getStepZ() * 0.3);
        source.level().addFreshEntity(entity);
        return stack;
    }

    /** A point 0.7 blocks out of the dispenser's face. */
    protected static Vec3 dispensePosition(BlockSource source, Direction facing) {
        return source.center().add(0.7 * facing.getStepX(), 0.7 * facing.getStepY(), 0.7 * facing.getStepZ());
    }
}
