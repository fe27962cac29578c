// Stand-in for Minecraft's Gui (the HUD): posts RenderGuiLayerEvent around each vanilla layer; draws the bars
// that stack on the left and right above the hotbar (health, food, air) as sprites.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Minecraft minecraft;
    /** Height already used by left- and right-side HUD bars above the bottom of the screen. */
    public int leftHeight = 39;
    public int rightHeight = 39;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphics graphics, float partialTick) {
        leftHeight = 39;
        rightHeight = 39;
        if (minecraft.options.hideGui || minecraft.player == null) return;
        for (ResourceLocation layer : VanillaGuiLayers.ORDER) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, partialTick, layer)).isCanceled())
                continue;
            renderLayer(layer, graphics);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, partialTick, layer));
        }
    }

    private void renderLayer(ResourceLocation layer, GuiGraphics graphics) {
        LocalPlayer player = minecraft.player;
        boolean survival = !player.isCreative() && !player.isSpectator();
        int left = graphics.guiWidth() / 2 - 91;
        int right = graphics.guiWidth() / 2 + 91;
        if (layer.equals(VanillaGuiLayers.HOTBAR)) {
            // Only the bar is drawn. The game also draws the selected-slot frame and the items in
            // the hotbar.
            graphics.blitSprite(ResourceLocation.withDefaultNamespace("hud/hotbar"), left, graphics.guiHeight() - 22,
                    182, 22);
        } else if (layer.equals(VanillaGuiLayers.PLAYER_HEALTH) && survival) {
            // An odd health draws its last heart full. The game draws a half heart there, plus
            // empty containers up to the maximum health.
            int hearts = (int) Math.ceil(player.getHealth() / 2);
            for (int i = 0; i < hearts; i++)
                graphics.blitSprite(ResourceLocation.withDefaultNamespace("hud/heart/full"), left + i % 10 * 8,
                        graphics.guiHeight() - leftHeight - i / 10 * 10, 9, 9);
            leftHeight += 10;
        } else if (layer.equals(VanillaGuiLayers.FOOD_LEVEL) && survival) {
            // An odd food level draws its last shank full. The game draws a half shank there and
            // empty shanks behind the full ones.
            int food = (player.getFoodData().getFoodLevel() + 1) / 2;
            for (int i = 0; i < food; i++)
                graphics.blitSprite(ResourceLocation.withDefaultNamespace("hud/food_full"), right - i * 8 - 9,
                        graphics.guiHeight() - rightHeight, 9, 9);
            rightHeight += 10;
        } else if (layer.equals(VanillaGuiLayers.AIR_LEVEL) && survival) {
            int maximum = player.getMaxAirSupply();
            int air = Math.min(player.getAirSupply(), maximum);
            if (!player.isUnderWater() && air >= maximum) return;
            // Ten bubbles for the full supply, rounded up.
            int bubbles = (int) Math.ceil(Math.max(0, air) * 10.0 / maximum);
            for (int i = 0; i < bubbles; i++)
                graphics.blitSprite(ResourceLocation.withDefaultNamespace("hud/air"), right - i * 8 - 9,
                        graphics.guiHeight() - rightHeight, 9, 9);
            rightHeight += 10;
        }
    }
}
