// Stand-in for Minecraft's Containers: only what calrobex calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++)
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
    }

    /**
     * Spawns the whole stack, at the centre of the block holding the point, as item entities of at
     * most its max stack size each, and empties it.
     */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        // Drops whole max-size pieces at the block centre with no motion; Minecraft splits the
        // stack into random pieces at random spots with random velocity.
        double cx = Math.floor(x) + .5, cy = Math.floor(y) + .5, cz = Math.floor(z) + .5;
        while (!stack.isEmpty()) {
            ItemEntity entity = new ItemEntity(level, cx, cy, cz, stack.split(Math.max(1, stack.getMaxStackSize())));
            level.addFreshEntity(entity);
        }
    }
}
