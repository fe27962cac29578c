// Stand-in for NeoForge's ConfigurationScreen: a screen for a mod's configs that returns to its parent on close.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        // The parent is ignored, unlike NeoForge's screen, which returns to it on close.
        super(Component.translatable("neoforge.configuration.uitext.title", mod.getModId()));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFFFF);
    }
}
