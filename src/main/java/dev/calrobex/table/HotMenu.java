/*
 * Container menu for the alloy table, used with the table's own container and data and, through
 * the two-argument constructor, with empty local copies that the slot and data sync keep up to
 * date. Each table slot restricts what may be placed, and addDataSlots carries the four progress
 * values that HotScreen reads through data. quickMoveStack routes shift-clicks between the table
 * and the player's inventory.
 */
package dev.calrobex.table;

import dev.calrobex.alloy.Alloys;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Slots 0 base, 1 dopant, 2 fuel, 3 output, then 4-39 the player's inventory. */
public final class HotMenu extends AbstractContainerMenu {
	private final Container table;
	private final ContainerData data;

	/**
	 * Four slots and four values, matching the table slots and the indices that data reads.
	 */
	public HotMenu(int id, Inventory inventory) { this(id, inventory, new SimpleContainer(4), new SimpleContainerData(4)); }

	public HotMenu(int id, Inventory inventory, Container table, ContainerData data) {
		super(HotTable.MENU.get(), id);
		this.table = table;
		this.data = data;
		// Both input slots accept the same stacks, those Alloys.valid allows.
		addSlot(new Slot(table, 0, 44, 18) { @Override public boolean mayPlace(ItemStack stack) { return Alloys.valid(stack); } });
		addSlot(new Slot(table, 1, 66, 18) { @Override public boolean mayPlace(ItemStack stack) { return Alloys.valid(stack); } });
		addSlot(new Slot(table, 2, 55, 54) { @Override public boolean mayPlace(ItemStack stack) { return HotTableEntity.fuelTime(stack) > 0; } });
		// The output only gives items out; nothing can be placed there.
		addSlot(new Slot(table, 3, 124, 28) { @Override public boolean mayPlace(ItemStack stack) { return false; } });
		for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++) addSlot(new Slot(inventory, x + y * 9 + 9, 8 + x * 18, 84 + y * 18));
		for (int x = 0; x < 9; x++) addSlot(new Slot(inventory, x, 8 + x * 18, 142));
		// Registers the four values so they are sent to the viewing client when they change.
		addDataSlots(data);
	}

	/** 0 burn left and 1 its maximum, 2 progress and 3 the cook time, as HotTableEntity sends them. */
	public int data(int id) { return data.get(id); }

	@Override public boolean stillValid(Player player) { return table.stillValid(player); }

	@Override public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem(), original = stack.copy();
		// Table slots empty into the inventory; from the inventory, fuel goes to the fuel slot
		// before an alloyable stack goes to the inputs.
		boolean moved = index < 4 ? moveItemStackTo(stack, 4, 40, index == 3)
				: HotTableEntity.fuelTime(stack) > 0 && moveItemStackTo(stack, 2, 3, false) || Alloys.valid(stack) && moveItemStackTo(stack, 0, 2, false);
		// With index 3 the move fills from the end of the inventory range; fuel that is also
		// alloyable goes to the inputs when the fuel slot cannot take it.
		if (!moved) return ItemStack.EMPTY;
		if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
		return original;
	}
}
