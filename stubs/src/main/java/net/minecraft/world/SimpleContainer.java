// Stand-in for Minecraft's SimpleContainer: only what calrobex calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public void addListener(ContainerListener listener) {
        listeners.add(listener);
    }

    public NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override public int getContainerSize() { return size; }

    @Override public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override public ItemStack getItem(int slot) {
        return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    /** Puts as much of the stack as fits into matching then empty slots; returns the rest. */
    public ItemStack addItem(ItemStack stack) {
        ItemStack rest = stack.copy();
        // Fills slots in one pass by index, so an empty slot ahead of a matching stack is filled
        // first, unlike Minecraft's SimpleContainer, which tops up matching stacks before using
        // any empty slot.
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (here.isEmpty()) {
                items.set(i, rest.split(getMaxStackSize(rest)));
            } else if (ItemStack.isSameItemSameComponents(here, rest)) {
                int moved = Math.min(rest.getCount(), getMaxStackSize(here) - here.getCount());
                if (moved > 0) { here.grow(moved); rest.shrink(moved); }
            }
        }
        if (rest.getCount() != stack.getCount()) setChanged();
        return rest;
    }

    @Override public void setChanged() {
        for (ContainerListener listener : List.copyOf(listeners)) listener.containerChanged(this);
    }

    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() {
        items.clear();
        setChanged();
    }
}
