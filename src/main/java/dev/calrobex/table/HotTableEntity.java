/*
 * Runs an alloy table that combines a base item (slot 0) and a dopant (slot 1) into slot 3,
 * burning fuel from slot 2. The static tick decrements burn. It recomputes the cached alloy result
 * through Alloys.combine only when the inputs change. It lights new fuel only when cooking is
 * possible and the old fuel has run out, and advances progress until COOK_TIME yields one output.
 * Burn and progress reach HotMenu through the data object, and hoppers and other automation reach
 * slots through the face rules at the end.
 */
package dev.calrobex.table;

import dev.calrobex.alloy.Alloys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Four-slot alloy table: base, dopant, fuel, output. */
public final class HotTableEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
	/**
	 * Ticks of lit cooking needed for one alloy, 30 seconds at 20 ticks per second.
	 */
	public static final int COOK_TIME = 600;
	private NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);
	private int burn;
	private int burnTotal;
	private int progress;
	/**
	 * Single-item copies of the inputs seen at the last recompute; comparing against them avoids
	 * calling Alloys.combine every tick.
	 */
	private ItemStack lastBase = ItemStack.EMPTY;
	private ItemStack lastDopant = ItemStack.EMPTY;
	private ItemStack result = ItemStack.EMPTY;

	public HotTableEntity(BlockPos pos, BlockState state) {
		super(HotTable.ENTITY.get(), pos, state);
	}

	/**
	 * A burn time of 0 means the stack is not fuel, which slot insertion and extraction rules rely
	 * on.
	 */
	public static int fuelTime(ItemStack stack) {
		return stack.getBurnTime(RecipeType.SMELTING);
	}

	public static void tick(Level level, BlockPos pos, BlockState state, HotTableEntity table) {
		boolean wasLit = table.burn > 0; boolean changed = false;
		if (table.burn > 0) table.burn--;
		ItemStack base = table.items.get(0), dopant = table.items.get(1);
		if (!ItemStack.isSameItemSameComponents(base, table.lastBase) || !ItemStack.isSameItemSameComponents(dopant, table.lastDopant)) {
			// The caches are empty after loading, so the first recompute after a reload keeps the
			// saved progress instead of wiping it.
			boolean reset = !table.lastBase.isEmpty() || !table.lastDopant.isEmpty();
			table.lastBase = base.copyWithCount(1);
			table.lastDopant = dopant.copyWithCount(1);
			table.result = Alloys.combine(base, dopant, level.getServer());
			// Only the progress reset depends on reset; changed = true always runs when the inputs
			// differ.
			if (reset) table.progress = 0; changed = true;
		}
		ItemStack output = table.items.get(3);
		// Output must be empty or the same item with room; for example, 63 matching items with a
		// max of 64 still allow cooking, while 64 do not.
		boolean canCook = !base.isEmpty() && !dopant.isEmpty() && !table.result.isEmpty() && (output.isEmpty() || ItemStack.isSameItemSameComponents(output, table.result) && output.getCount() < output.getMaxStackSize());
		// New fuel is consumed only while something can cook, so an idle table never burns fuel.
		if (canCook && table.burn == 0) {
			ItemStack fuel = table.items.get(2);
			int time = fuelTime(fuel);
			if (time > 0) {
				table.burn = table.burnTotal = time;
				// The remainder is read before shrinking, because an emptied stack reports no
				// remainder.
				ItemStack remainder = fuel.getCraftingRemainingItem();
				fuel.shrink(1);
				if (fuel.isEmpty()) table.items.set(2, remainder);
				changed = true;
			}
		}
		// While not cooking, progress decays by 2 per tick instead of resetting, so 300 ticks of
		// progress take 150 ticks to drain.
		if (canCook && table.burn > 0) {
			table.progress++;
			if (table.progress >= COOK_TIME) {
				for (int slot = 0; slot < 2; slot++) {
					// Each input loses one item. Its remainder replaces the slot if that input ran
					// out, otherwise the remainder is dropped above the block.
					ItemStack input = table.items.get(slot), r = input.getCraftingRemainingItem(); input.shrink(1);
					if (input.isEmpty()) table.items.set(slot, r); else if (!r.isEmpty()) Containers.dropItemStack(level, pos.getX() + .5, pos.getY() + 1, pos.getZ() + .5, r);
				}
				// Growing the existing stack is only reached when canCook has confirmed it matches
				// the result and has room.
				if (output.isEmpty()) table.items.set(3, table.result.copy()); else output.grow(1);
				table.progress = 0;
			}
			changed = true;
		} else if (table.progress > 0) { table.progress = Math.max(0, table.progress - 2); changed = true; }
		// The LIT state changes only on a transition, avoiding a block update every tick;
		// UPDATE_ALL notifies neighbours and clients.
		if (wasLit != table.burn > 0) { level.setBlock(pos, state.setValue(BlockStateProperties.LIT, table.burn > 0), Block.UPDATE_ALL); changed = true; }
		// wasLit forces a save on any tick that burned fuel, since burn was decremented even if
		// nothing else changed.
		if (changed || wasLit) table.setChanged();
	}

	@Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries); ContainerHelper.saveAllItems(tag, items, registries);
		tag.putInt("Burn", burn); tag.putInt("BurnTotal", burnTotal); tag.putInt("Progress", progress);
	}
	@Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries); items = NonNullList.withSize(4, ItemStack.EMPTY); ContainerHelper.loadAllItems(tag, items, registries);
		// Negative values are clamped to 0, and progress is capped at 599 so a loaded table never
		// starts at or past COOK_TIME; the cache reset makes the next tick recompute the result.
		burn = Math.max(0, tag.getInt("Burn")); burnTotal = Math.max(0, tag.getInt("BurnTotal")); progress = Math.clamp(tag.getInt("Progress"), 0, 599);
		lastBase = lastDopant = result = ItemStack.EMPTY;
	}
	@Override public Component getDisplayName() { return Component.translatable("container.calrobex.hot_table"); }
	@Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new HotMenu(id, inventory, this, data); }
	final ContainerData data = new ContainerData() {
		// Index 0 scales burn to per-mille of burnTotal, with a long multiply to avoid overflow;
		// for example, burn 800 of burnTotal 1600 gives 500. Index 1 is the fixed scale of 1000,
		// index 2 is raw progress and index 3 is COOK_TIME.
		@Override public int get(int id) { return switch (id) {case 0 -> burnTotal > 0 ? Math.clamp((long) burn * 1000 / burnTotal, 0, 1000) : 0; case 1 -> 1000; case 2 -> progress; default -> COOK_TIME;}; }
		// On the client copy, burn receives the per-mille value and burnTotal receives 1000, so
		// get(0) there returns that same per-mille. Index 3 is ignored.
		@Override public void set(int id, int value) { if (id == 0) burn = value; else if (id == 1) burnTotal = value; else if (id == 2) progress = value; }
		@Override public int getCount() { return 4; }
	};
	@Override public int getContainerSize() { return 4; } @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
	@Override public ItemStack getItem(int slot) { return items.get(slot); }
	@Override public ItemStack removeItem(int slot, int amount) { ItemStack s = ContainerHelper.removeItem(items, slot, amount); if (!s.isEmpty()) setChanged(); return s; }
	@Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
	/**
	 * The stack is trimmed to the container's limit after being placed.
	 */
	@Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); stack.limitSize(getMaxStackSize(stack)); setChanged(); }
	/**
	 * The block entity must still be at its position, and the player must be within 8 blocks of
	 * its centre (64 squared).
	 */
	@Override public boolean stillValid(Player player) { return level != null && level.getBlockEntity(worldPosition) == this && player.distanceToSqr(worldPosition.getX()+.5, worldPosition.getY()+.5, worldPosition.getZ()+.5) <= 64; }
	@Override public void clearContent() { items.clear(); setChanged(); }
	/**
	 * Slot 2 only takes fuel and slots 0 and 1 only take valid alloy inputs. The output slot
	 * rejects all insertion.
	 */
	@Override public boolean canPlaceItem(int slot, ItemStack stack) { return slot == 2 ? fuelTime(stack) > 0 : slot < 2 && Alloys.valid(stack); }
	/**
	 * The bottom face exposes output and fuel, the top exposes both inputs, and the sides expose
	 * only fuel.
	 */
	@Override public int[] getSlotsForFace(Direction side) { return side == Direction.DOWN ? new int[] {3, 2} : side == Direction.UP ? new int[] {0, 1} : new int[] {2}; }
	@Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) { return canPlaceItem(slot, stack); }
	/**
	 * The fuel slot can be emptied from outside only once it holds a non-fuel item, such as an
	 * empty bucket left by a lava bucket.
	 */
	@Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return slot == 3 || slot == 2 && fuelTime(stack) == 0; }
}
