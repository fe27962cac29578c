package dev.calrobex.client;

import dev.calrobex.table.CraftyMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Crafty Table screen, drawn with plain fills at the slot positions CraftyMenu defines. */
public final class CraftyScreen extends AbstractContainerScreen<CraftyMenu> {
    public CraftyScreen(CraftyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Tall enough for the inventory rows CraftyMenu places at y 128-204.
        imageHeight = 210;
        // 116, twelve pixels above the first inventory row at 128.
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so tooltips lie over the slots and items.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        panel(graphics, leftPos, topPos, imageWidth, imageHeight, menu);
        // The arrow fills the area that the JEI plugin makes clickable (x 120, y 54, 33x31).
        graphics.fill(leftPos + 122, topPos + 66, leftPos + 143, topPos + 73, 0xFF8B8B8B);
        // The arrow head: 8 wide and 23 tall, centred on the shaft.
        graphics.fill(leftPos + 143, topPos + 58, leftPos + 151, topPos + 81, 0xFF8B8B8B);
    }

    /** Shared with HotScreen: a grey panel with a dark square under every slot. */
    static void panel(GuiGraphics graphics, int left, int top, int width, int height, net.minecraft.world.inventory.AbstractContainerMenu menu) {
        graphics.fill(left, top, left + width, top + height, 0xFFC6C6C6);
        // Runs from x-1 to x+17, an 18-pixel square that leaves a one-pixel border around the
        // 16-pixel item.
        for (Slot slot : menu.slots) graphics.fill(left + slot.x - 1, top + slot.y - 1, left + slot.x + 17, top + slot.y + 17, 0xFF8B8B8B);
    }
}
