// Stand-in for Minecraft's Container: only what calrobex calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    boolean stillValid(Player player);

    void clearContent();

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default int countItem(net.minecraft.world.item.Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.getItem() == item) count += stack.getCount();
        }
        return count;
    }
}
