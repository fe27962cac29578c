// Stand-in for Minecraft's DispenseItemBehavior: only what calrobex calls.
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface DispenseItemBehavior {
    /** Fires one item from the stack; returns what is left in the slot. */
    ItemStack dispense(BlockSource source, ItemStack stack);
}
