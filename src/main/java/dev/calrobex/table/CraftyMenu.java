package dev.calrobex.table;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;

/** Slot 0 is the result, 1-25 the 5x5 grid row by row, 26-61 the player's inventory. */
public final class CraftyMenu extends AbstractContainerMenu {
	public final CraftingContainer grid = new TransientCraftingContainer(this, 5, 5);
	private final ResultContainer result = new ResultContainer();
	private final ContainerLevelAccess access;
	private final Player player;

	public CraftyMenu(int id, Inventory inventory) { this(id, inventory, ContainerLevelAccess.NULL); }

	public CraftyMenu(int id, Inventory inventory, ContainerLevelAccess access) {
		super(CraftyTable.MENU.get(), id);
		this.access = access;
		this.player = inventory.player;
		addSlot(new Slot(result, 0, 158, 61) {
			@Override public boolean mayPlace(ItemStack stack) { return false; }
			// Every filled cell gives one item, whatever the pattern; the removals recompute the
			// preview through slotsChanged.
			@Override public void onTake(Player taker, ItemStack stack) {
				// One is taken from each filled cell, however many the result used.
				for (int i = 0; i < grid.getContainerSize(); i++) if (!grid.getItem(i).isEmpty()) grid.removeItem(i, 1);
				slotsChanged(grid);
			}
		});
		// Cell x + y * 5 is menu slot 1 + x + y * 5.
		for (int y = 0; y < 5; y++) for (int x = 0; x < 5; x++) addSlot(new Slot(grid, x + y * 5, 30 + x * 18, 25 + y * 18));
		// Inventory indices 9-35 become menu slots 26-52 and the hotbar 0-8 becomes 53-61.
		for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++) addSlot(new Slot(inventory, x + y * 9 + 9, 8 + x * 18, 128 + y * 18));
		for (int x = 0; x < 9; x++) addSlot(new Slot(inventory, x, 8 + x * 18, 186));
	}

	/** Only the server computes the preview; the client receives it with the slot sync. */
	@Override public void slotsChanged(Container container) {
		if (!player.level().isClientSide) result.setItem(0, PartCrafting.result(grid, player.getServer()));
	}

	@Override public boolean stillValid(Player player) { return stillValid(access, player, CraftyTable.BLOCK.get()); }

	@Override public void removed(Player player) {
		super.removed(player);
		// Grid items go back to the player. With ContainerLevelAccess.NULL this does nothing.
		access.execute((level, pos) -> clearContainer(player, grid));
	}

	@Override public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem(), original = stack.copy();
		// The result and the grid empty into the inventory; the inventory fills the grid.
		if (index < 26 ? !moveItemStackTo(stack, 26, 62, index == 0) : !moveItemStackTo(stack, 1, 26, false)) return ItemStack.EMPTY;
		if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
		// Called with the copy so shift-clicking consumes the grid like a click does, once per
		// move.
		if (index == 0) slot.onTake(player, original);
		return original;
	}
}
