// Stand-in for Minecraft's ResultContainer: only what calrobex calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The one-slot container behind a crafting result slot. */
public class ResultContainer implements Container {
    private ItemStack item = ItemStack.EMPTY;

    @Override public int getContainerSize() { return 1; }

    @Override public boolean isEmpty() { return item.isEmpty(); }

    /**
     * Any other index gives empty here; the game's result container reads slot 0 for every index.
     */
    @Override public ItemStack getItem(int slot) { return slot == 0 ? item : ItemStack.EMPTY; }

    /** Taking from the result always takes the whole stack. */
    @Override public ItemStack removeItem(int slot, int amount) { return removeItemNoUpdate(slot); }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) return ItemStack.EMPTY;
        ItemStack taken = item;
        item = ItemStack.EMPTY;
        return taken;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot == 0) item = stack;
    }

    @Override public void setChanged() {}

    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() { item = ItemStack.EMPTY; }
}
