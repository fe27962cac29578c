package dev.calrobex.parts;

import dev.calrobex.Host;
import dev.calrobex.table.CraftyMenu;
import dev.calrobex.table.CraftyTable;
import java.util.ArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Makes gear in a Crafty Table as a player does: each part from one material, then the parts put together. */
public final class Gear {
    private Gear() {
    }

    /** Pairs of shape and material (an Item or an ItemStack), e.g. ("pickhead", IRON_INGOT, "toolhandle", STICK); one shape gives the part. */
    public static ItemStack make(ServerPlayer player, BlockPos table, Object... shapesAndMaterials) {
        // Using the table opens its menu, which is why containerMenu can be cast to CraftyMenu.
        Host.use(player, CraftyTable.BLOCK.get(), table);
        var menu = (CraftyMenu) player.containerMenu;
        var parts = new ArrayList<ItemStack>();
        for (int i = 0; i < shapesAndMaterials.length; i += 2) {
            var rows = PartRules.definitions().get((String) shapesAndMaterials[i]).pattern();
            for (int y = 0; y < rows.size(); y++) for (int x = 0; x < rows.get(y).length(); x++)
                if (rows.get(y).charAt(x) == '#') menu.getSlot(1 + x + y * 5).set(shapesAndMaterials[i + 1] instanceof ItemStack stack ? stack.copy() : new ItemStack((Item) shapesAndMaterials[i + 1]));
            parts.add(take(menu, player));
        }
        // A single shape returns its part as is. Several parts are laid in slots 1 onward and put
        // together, and the whole item replaces entry 0.
        if (parts.size() > 1) {
            for (int i = 0; i < parts.size(); i++) menu.getSlot(1 + i).set(parts.get(i));
            parts.set(0, take(menu, player));
        }
        player.closeContainer();
        return parts.getFirst();
    }

    private static ItemStack take(CraftyMenu menu, ServerPlayer player) {
        // A left click on slot 0 picks the result up into the carried stack.
        menu.clicked(0, 0, ClickType.PICKUP, player);
        var result = menu.getCarried();
        // The carried stack is cleared, so closing the menu does not hand the item back to the
        // player.
        menu.setCarried(ItemStack.EMPTY);
        // An empty result means the grid matched nothing, so this fails loudly here rather than
        // later.
        if (result.isEmpty()) throw new AssertionError("the Crafty Table made nothing");
        return result;
    }
}
