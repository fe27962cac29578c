/*
 * Client half of a preference sync that also registers the mod's config screen. The ENABLED
 * setting is sent to the server as a Preference packet, and lastSent records what was last sent.
 * Login clears lastSent and sends at once, and logout clears it. Every 20 player ticks the setting
 * is compared with lastSent and sent again if it differs. A send happens only when the connection
 * has the Preference channel.
 */
package dev.calrobex.client;

import dev.calrobex.CraftyStart;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "calrobex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CraftyStartClient {
    /**
     * Null means nothing has been sent on this connection, so the tick check sees any setting as
     * different until a send goes through.
     */
    private static Boolean lastSent;

    private CraftyStartClient() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        ModContainer mod = ModList.get().getModContainerById("calrobex").orElseThrow();
        // Lets the mod list open NeoForge's generated configuration screen for this mod.
        mod.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    private static void sync() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null
                || minecraft.getConnection() == null
                || !minecraft.getConnection().hasChannel(CraftyStart.Preference.TYPE)) return;
        lastSent = CraftyStart.ENABLED.get();
        PacketDistributor.sendToServer(new CraftyStart.Preference(lastSent));
    }

    /**
     * Nested so it can subscribe to the game event bus while the outer class is bound to the mod
     * bus.
     */
    @EventBusSubscriber(modid = "calrobex", value = Dist.CLIENT)
    public static final class Login {
        @SubscribeEvent
        public static void joined(ClientPlayerNetworkEvent.LoggingIn event) {
            lastSent = null;
            sync();
        }

        @SubscribeEvent
        public static void left(ClientPlayerNetworkEvent.LoggingOut event) {
            lastSent = null;
        }

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            LocalPlayer player = Minecraft.getInstance().player;
            // tickCount % 20 limits the comparison to about once a second.
            if (player != null
                    && player.tickCount % 20 == 0
                    && !Objects.equals(lastSent, CraftyStart.ENABLED.get())) sync();
        }
    }
}
