/*
 * Drives the crafting table through its menu as a player would: the player uses the block, iron is
 * laid in a part's pattern, and the slot 0 preview is checked by shape name and taken with a
 * pickup click. Two parts made this way are laid again and must preview a tool named after both,
 * and taking it must use them up.
 */
package dev.calrobex.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.parts.PartRules;
import dev.calrobex.parts.ToolItem;
import dev.calrobex.parts.VisualParts;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class CraftyTableTest {
    /** Lays one material in the part's pattern at the grid's top left and returns the preview. */
    private static ItemStack lay(CraftyMenu menu, String shape) {
        // A '#' at column x, row y goes to slot 1 + x + y * 5, slot 0 being the result, so column
        // 2 of row 1 is slot 8.
        var rows = PartRules.definitions().get(shape).pattern();
        for (int y = 0; y < rows.size(); y++) for (int x = 0; x < rows.get(y).length(); x++)
            if (rows.get(y).charAt(x) == '#') menu.getSlot(1 + x + y * 5).set(new ItemStack(Items.IRON_INGOT));
        return menu.getSlot(0).getItem();
    }

    /** Picks the result up with the cursor, as a player's click does. */
    private static ItemStack take(CraftyMenu menu, Player player) {
        menu.clicked(0, 0, ClickType.PICKUP, player);
        var result = menu.getCarried();
        menu.setCarried(ItemStack.EMPTY);
        return result;
    }

    @Test
    void materialMakesPartsAndPartsAssembleIntoATool() {
        var player = Host.player("Crafter");
        Host.use(player, CraftyTable.BLOCK.get(), new BlockPos(2, 64, 0));
        var menu = assertInstanceOf(CraftyMenu.class, player.containerMenu);

        assertEquals("pickhead", VisualParts.shape(lay(menu, "pickhead").getItem()));
        var head = take(menu, player);
        for (int slot = 1; slot <= 25; slot++) assertTrue(menu.getSlot(slot).getItem().isEmpty(), "grid used up");
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertEquals("toolhandle", VisualParts.shape(lay(menu, "toolhandle").getItem()));
        var handle = take(menu, player);

        // Slot 1 is the top-left cell and slot 13 is column 2, row 2 (1 + 2 + 2 * 5), so the
        // handle sits two rows below the head.
        menu.getSlot(1).set(head);
        menu.getSlot(13).set(handle);
        var tool = menu.getSlot(0).getItem();
        assertInstanceOf(ToolItem.class, tool.getItem());
        assertEquals("pickhead_toolhandle", VisualParts.shape(tool.getItem()));
        take(menu, player);
        assertTrue(menu.getSlot(1).getItem().isEmpty() && menu.getSlot(13).getItem().isEmpty());
    }
}
