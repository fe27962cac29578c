/*
 * Checks item tooltips on the client. An iron pickaxe made at the crafty table lists its traits,
 * and it shows translated material stats only while key 341 is held. Long lines are wrapped to the
 * window width, and tall tooltips are scaled down to fit.
 */
package dev.calrobex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.parts.PartStats;
import dev.calrobex.table.CraftyMenu;
import dev.calrobex.table.CraftyTable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class TooltipTest {
    /** An iron pickaxe made in the Crafty Table. */
    private static ItemStack pickaxe(String name, BlockPos pos) {
        var player = LocalClient.join(name);
        Host.use(player, CraftyTable.BLOCK.get(), pos);
        var menu = (CraftyMenu) player.containerMenu;
        var head = LocalClient.make(menu, player, "pickhead", Items.IRON_INGOT);
        var handle = LocalClient.make(menu, player, "toolhandle", Items.IRON_INGOT);
        menu.getSlot(1).set(head);
        menu.getSlot(13).set(handle);
        return LocalClient.take(menu, player);
    }

    private static List<String> lines(ItemStack stack, boolean control) {
        var minecraft = Minecraft.getInstance();
        // Holds key 341 down for this call when control is true; finally releases it so that no
        // later tooltip sees it held.
        minecraft.getWindow().setKeyDown(341, control);
        try {
            return Screen.getTooltipFromItem(minecraft, stack).stream().map(Component::getString).toList();
        } finally {
            minecraft.getWindow().setKeyDown(341, false);
        }
    }

    @Test
    void craftedToolListsItsMaterialStatsAndTraitsInEnglish() {
        var tool = pickaxe("Reader", new BlockPos(6, 64, 0));
        var lines = lines(tool, true);
        assertTrue(lines.contains("Material Stats [Ctrl]"), lines::toString);
        // Locale.ROOT keeps the decimal separator a period whatever the default locale is.
        var hardness = String.format(Locale.ROOT, "Hardness: %.1f", PartStats.properties(tool).get("hardness"));
        assertTrue(lines.contains(hardness), lines::toString);
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("Traits: ") && line.contains("Magnetic")), lines::toString);
        // A key with no English text would show as its raw translation key, which contains the mod
        // id.
        assertTrue(lines.stream().noneMatch(line -> line.contains("calrobex")), "every key has its English text");
        assertFalse(lines(tool, false).contains(hardness), "material stats only while Ctrl is held");
    }

    @Test
    void tooltipsAreWrappedToTheScreenAndTallOnesScaled() {
        var tool = pickaxe("Squinter", new BlockPos(6, 64, 2));
        var minecraft = Minecraft.getInstance();
        var window = minecraft.getWindow();
        // The size and scale are saved so that finally can put the window back for the tests that
        // follow.
        int width = window.getWidth(), height = window.getHeight(), scale = (int) window.getGuiScale();
        window.setSize(200, 480, 1);
        try {
            var graphics = new GuiGraphics(minecraft, MultiBufferSource.immediate());
            graphics.renderTooltip(minecraft.font, tool, 10, 10);
            var texts = graphics.drawn().stream().filter(drawn -> drawn.kind().equals("text")).toList();
            assertTrue(texts.size() > lines(tool, false).size(), "long lines wrapped");
            // Lines are capped at 176, the width of 200 less 24.
            assertTrue(texts.stream().allMatch(text -> text.x2() - text.x1() <= 200 - 24), "capped at the screen less 24");
        } finally {
            window.setSize(width, height, scale);
        }

        var font = minecraft.font;
        List<ClientTooltipComponent> few = List.of(new ClientTextTooltip(Component.literal("short")));
        // A tooltip that already fits comes back as the very same list.
        assertSame(few, TooltipLayout.fit(font, few, 300, 120));
        List<ClientTooltipComponent> tall = Collections.nCopies(20, new ClientTextTooltip(Component.literal("x".repeat(80))));
        var fitted = TooltipLayout.fit(font, tall, 300, 120);
        assertEquals(20, fitted.size());
        // Twenty lines of 80 characters must shrink to a total height of at most 80, that is 120
        // less 20 twice.
        assertTrue(fitted.stream().mapToInt(ClientTooltipComponent::getHeight).sum() <= 120 - 20 - 20);
        // Each line must also come out narrower than 240, half of 480.
        assertTrue(fitted.stream().allMatch(line -> line.getWidth(font) < 480 / 2), "width shrinks with the height");
    }
}
