/*
 * Checks that using the crafty and hot tables opens their client screens and that every server
 * slot is drawn in its place with its stack. It also checks that the hot table's four data values
 * reach the client and set the size of its flame and progress bars.
 */
package dev.calrobex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.parts.VisualParts;
import dev.calrobex.table.CraftyTable;
import dev.calrobex.table.HotMenu;
import dev.calrobex.table.HotTable;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ScreenTest {
    /**
     * Matches a recorded draw call by kind, exact corners and colour.
     */
    private static boolean drawn(List<GuiGraphics.Drawn> drawn, String kind, int x1, int y1, int x2, int y2, int color) {
        return drawn.stream().anyMatch(d -> d.kind().equals(kind) && d.x1() == x1 && d.y1() == y1 && d.x2() == x2
                && d.y2() == y2 && d.color() == color);
    }

    /** Every slot has its dark square, and each stack the server menu holds is drawn in it. */
    private static List<GuiGraphics.Drawn> assertSlotsDrawn(AbstractContainerMenu server) {
        var drawn = Minecraft.getInstance().renderFrame(0, 0, 0).drawn();
        // The first fill of colour 0xFFC6C6C6 is taken as the panel, and slot positions are
        // offsets from its top left corner.
        var panel = drawn.stream().filter(d -> d.kind().equals("fill") && d.color() == 0xFFC6C6C6).findFirst().orElseThrow();
        int left = (int) panel.x1(), top = (int) panel.y1();
        for (var slot : server.slots) {
            int x = left + slot.x, y = top + slot.y;
            // Each slot's square reaches one pixel beyond the 16-pixel item on every side, from x
            // - 1 to x + 17.
            assertTrue(drawn(drawn, "fill", x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B), "slot " + slot.index);
            // Stacks are read from the server menu but looked for in the client's frame, so this
            // also checks the client's copy of the menu.
            assertTrue(slot.getItem().isEmpty() || drawn.stream().anyMatch(d -> d.kind().equals("item") && d.x1() == x
                    && d.y1() == y && ItemStack.matches(d.stack(), slot.getItem())), "item in slot " + slot.index);
        }
        return drawn;
    }

    @Test
    void tableMenusOpenScreensShowingTheServerSlotsAndData() {
        var player = LocalClient.join("Viewer");
        var minecraft = Minecraft.getInstance();
        Host.use(player, CraftyTable.BLOCK.get(), new BlockPos(-4, 64, 2));
        assertInstanceOf(CraftyScreen.class, minecraft.screen);
        LocalClient.lay(player.containerMenu, "pickhead", Items.IRON_INGOT);
        // A tick carries the laid pattern's result to the client's menu, whose slot 0 must then
        // hold a pickhead.
        Host.server().tick();
        assertEquals("pickhead", VisualParts.shape(minecraft.player.containerMenu.getSlot(0).getItem().getItem()));
        assertSlotsDrawn(player.containerMenu);

        Host.use(player, HotTable.BLOCK.get(), new BlockPos(-4, 64, -2));
        var screen = assertInstanceOf(HotScreen.class, minecraft.screen);
        var menu = (HotMenu) player.containerMenu;
        menu.getSlot(0).set(new ItemStack(Items.IRON_INGOT));
        menu.getSlot(1).set(new ItemStack(Items.GOLD_INGOT));
        menu.getSlot(2).set(new ItemStack(Items.COAL, 2));
        Host.server().tick(150);
        for (int id = 0; id < 4; id++) assertEquals(menu.data(id), screen.getMenu().data(id), "data " + id);
        var drawn = assertSlotsDrawn(menu);
        var panel = drawn.stream().filter(d -> d.kind().equals("fill") && d.color() == 0xFFC6C6C6).findFirst().orElseThrow();
        // The flame height is data 0 scaled to 14 pixels by data 1 and rounded down; with data 0
        // at half of data 1 it is 7, a bar from top + 44 to top + 51.
        int left = (int) panel.x1(), top = (int) panel.y1(), flame = menu.data(0) * 14 / menu.data(1);
        assertTrue(flame > 0 && drawn(drawn, "fill", left + 56, top + 51 - flame, left + 70, top + 51, 0xFFFF8020), "flame");
        // The progress width is data 2 scaled to 26 pixels by data 3; at half it is 13 pixels from
        // left + 92. Both must be above zero after 150 ticks, or integer division has floored them
        // away.
        int progress = menu.data(2) * 26 / menu.data(3);
        assertTrue(progress > 0 && drawn(drawn, "fill", left + 92, top + 27, left + 92 + progress, top + 45, 0xFFFFFFFF), "progress");
        // Closes the menu and clears the screen so that later tests start with none open.
        player.closeContainer();
        minecraft.setScreen(null);
    }
}
