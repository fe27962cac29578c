// Stand-in for Minecraft's InventoryMenu: only what calrobex calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own menu: 0 craft result, 1-4 the 2x2 grid, 5-8 armour (head first), 9-35 the
 * main inventory, 36-44 the hotbar, 45 the offhand. Inventory slots follow the player inventory's
 * layout: 0-8 hotbar, 9-35 main, 36-39 armour from feet up, 40 offhand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public static final int RESULT_SLOT = 0;
    public final boolean active;
    private final Player owner;
    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.active = active;
        this.owner = owner;
        // A plain slot: taking the result uses up no ingredients, unlike the game's result slot.
        addSlot(new Slot(resultSlots, 0, 154, 28) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int y = 0; y < 2; y++) for (int x = 0; x < 2; x++) addSlot(new Slot(craftSlots, x + y * 2, 98 + x * 18, 18 + y * 18));
        // These take any stack here; the game's armour slots take only that body part's gear.
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++) addSlot(new Slot(inventory, x + (y + 1) * 9, 8 + x * 18, 84 + y * 18));
        for (int x = 0; x < 9; x++) addSlot(new Slot(inventory, x, 8 + x * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    public Player owner() {
        return owner;
    }

    @Override public boolean stillValid(Player player) {
        return true;
    }

    @Override public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        if (!player.level().isClientSide) clearContainer(player, craftSlots);
    }

    /** Main inventory and hotbar trade places; everything else goes to the main inventory. */
    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), original = stack.copy();
        boolean moved = index >= 9 && index < 36 ? moveItemStackTo(stack, 36, 45, false)
                : index >= 36 && index < 45 ? moveItemStackTo(stack, 9, 36, false)
                : moveItemStackTo(stack, 9, 45, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        if (index == RESULT_SLOT) slot.onTake(player, original);
        return original;
    }
}
