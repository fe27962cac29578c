// Stand-in for Minecraft's Inventory: only what calrobex calls.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar), 4 armour slots (36-39, feet first) and the offhand (40). */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    /** The stack in an equipment slot, by the slot's place in this inventory. */
    public ItemStack getEquipment(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? getSelected() : offhand.get(0);
            case HUMANOID_ARMOR -> armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    public void setEquipment(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> {
                if (slot == EquipmentSlot.MAINHAND) items.set(selected, stack);
                else offhand.set(0, stack);
            }
            case HUMANOID_ARMOR -> armor.set(slot.getIndex(), stack);
            default -> {
            }
        }
        setChanged();
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack here, ItemStack stack) {
        return !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.isStackable()
            && here.getCount() < getMaxStackSize(here);
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) return selected;
        if (hasRemainingSpaceForItem(offhand.get(0), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    /** Moves as much of the stack as fits into the inventory (it shrinks); false when none of it fit. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    /**
     * Here an explicit slot takes the whole stack only when it is empty, and refuses otherwise.
     * The game instead merges a non-damaged stack into that slot up to its limit. It also gives
     * added stacks a pop time of 5, which this stub never sets.
     */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot == -1 && stack.isDamaged()) slot = getFreeSlot();
        if (slot >= 0) {
            if (!getItem(slot).isEmpty()) return false;
            setItem(slot, stack.copyAndClear());
            return true;
        }
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target == -1) target = getFreeSlot();
            if (target == -1) break;
            ItemStack here = getItem(target);
            if (here.isEmpty()) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(stack));
                setItem(target, stack.split(moved));
            } else {
                int moved = Math.min(stack.getCount(), getMaxStackSize(here) - here.getCount());
                here.grow(moved);
                stack.shrink(moved);
                setChanged();
            }
        }
        // The game clears the leftover for a player with infinite materials only when nothing at
        // all was added. Here any leftover is cleared.
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    /** Puts the stack back, dropping what does not fit at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        // The game sends a slot update packet to a server player for each slot it fills; nothing
        // is sent here.
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments)
            for (ItemStack here : list) if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) return true;
        return false;
    }

    private NonNullList<ItemStack> compartment(int slot) {
        if (slot < INVENTORY_SIZE) return items;
        return slot < SLOT_OFFHAND ? armor : offhand;
    }

    private int local(int slot) {
        if (slot < INVENTORY_SIZE) return slot;
        return slot < SLOT_OFFHAND ? slot - INVENTORY_SIZE : slot - SLOT_OFFHAND;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack stack : list) if (!stack.isEmpty()) return false;
        return true;
    }

    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : compartment(slot).get(local(slot));
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack here = getItem(slot);
        if (here.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = here.split(amount);
        if (here.isEmpty()) compartment(slot).set(local(slot), ItemStack.EMPTY);
        setChanged();
        return taken;
    }

    /** Removes this exact stack (by identity) from wherever it is. */
    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) if (list.get(i) == stack) {
                list.set(i, ItemStack.EMPTY);
                setChanged();
                return;
            }
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack here = getItem(slot);
        if (!here.isEmpty()) compartment(slot).set(local(slot), ItemStack.EMPTY);
        return here;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        compartment(slot).set(local(slot), stack);
        setChanged();
    }

    /**
     * Empty here, whereas the game's setChanged increments a change counter read through
     * getTimesChanged.
     */
    public void setChanged() {
    }

    public boolean stillValid(Player player) {
        return player.isAlive() && player.distanceToSqr(this.player) <= 64.0;
    }

    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
        setChanged();
    }
}
