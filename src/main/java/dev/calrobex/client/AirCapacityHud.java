/*
 * Replaces the vanilla air-bubble bar with a multi-row version whenever worn equipment grants
 * extra air. It catches the air-level GUI layer before it draws and cancels it. It then draws up
 * to six rows of ten bubbles above the current right-side HUD stack and raises that stack's height
 * so later layers sit above the new rows.
 */
package dev.calrobex.client;

import dev.calrobex.effects.EquipmentEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "calrobex", value = Dist.CLIENT)
public final class AirCapacityHud {
    private AirCapacityHud() {}

    @SubscribeEvent
    public static void air(RenderGuiLayerEvent.Pre event) {
        // Skipping events that are already cancelled keeps this from drawing where another handler
        // has hidden the bar.
        if (event.isCanceled() || !event.getName().equals(VanillaGuiLayers.AIR_LEVEL)) return;
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || player.isCreative() || player.isSpectator()
                || minecraft.options.hideGui || EquipmentEffects.extraAir(player) == 0)
            return;
        // Cancelling comes before the full-air check, so on land with full air nothing is drawn,
        // just as vanilla hides the bar.
        event.setCanceled(true);

        int maximum = player.getMaxAirSupply();
        if (!player.isUnderWater() && player.getAirSupply() >= maximum) return;
        // Each row covers 300 air, rounded up; a maximum of 750 gives (750 + 299) / 300 = 3 rows.
        int rows = Math.min(6, (maximum + 299) / 300);
        GuiGraphics gui = event.getGuiGraphics();
        int x = gui.guiWidth() / 2 + 91;
        int y = gui.guiHeight() - minecraft.gui.rightHeight;
        for (int row = 0; row < rows; row++) {
            // Each bubble stands for 30 air within its row; with 420 air, row 1 keeps 120, so
            // ceil(120 / 30) = 4 solid bubbles, and the rest are drawn at 0.15 alpha.
            int bubbles = (int) Math.ceil(Math.clamp(player.getAirSupply() - row * 300, 0, 300)
                    / 30.0);
            for (int index = 0; index < 10; index++) {
                gui.setColor(1, 1, 1, index < bubbles ? 1 : 0.15F);
                gui.blitSprite(ResourceLocation.withDefaultNamespace("hud/air"),
                        x - index * 8 - 9,
                        y - row * 10,
                        9,
                        9);
            }
        }
        // Restores full opacity so GUI layers drawn later are not left faded.
        gui.setColor(1, 1, 1, 1);
        minecraft.gui.rightHeight += rows * 10;
    }
}
