package dev.calrobex.client;

import dev.calrobex.table.HotMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Hot Table screen: inputs, fuel and output, with the flame and progress arrow from the menu data. */
public final class HotScreen extends AbstractContainerScreen<HotMenu> {
    public HotScreen(HotMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        CraftyScreen.panel(graphics, leftPos, topPos, imageWidth, imageHeight, menu);
        // The flame shrinks from the top as data 0 (burn left) falls against data 1.
        int flame = menu.data(1) > 0 ? menu.data(0) * 14 / menu.data(1) : 0;
        if (flame > 0) graphics.fill(leftPos + 56, topPos + 51 - flame, leftPos + 70, topPos + 51, 0xFFFF8020);
        // The arrow at the JEI click area (x 92, y 27, 26x18) fills as data 2 nears data 3.
        graphics.fill(leftPos + 92, topPos + 27, leftPos + 118, topPos + 45, 0xFF8B8B8B);
        // 0 to 26 pixels, rounded down: 50 of 200 gives 6. The grey fill above is drawn first so
        // the white part covers it.
        int progress = menu.data(3) > 0 ? menu.data(2) * 26 / menu.data(3) : 0;
        if (progress > 0) graphics.fill(leftPos + 92, topPos + 27, leftPos + 92 + progress, topPos + 45, 0xFFFFFFFF);
    }
}
