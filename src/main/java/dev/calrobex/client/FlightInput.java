/*
 * Each client tick, works out whether the sprint key is held while gliding in a material elytra
 * with no screen open. It stores that flag in the player's persistent data under the mod's key. It
 * sends the flag to the server as an Input packet when it changes, and every 10 ticks while the
 * elytra is worn. lastHeld carries the previous tick's value between calls.
 */
package dev.calrobex.client;

import dev.calrobex.effects.FlightControls;
import dev.calrobex.parts.VisualParts;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "calrobex", value = Dist.CLIENT)
public final class FlightInput {
    private static boolean lastHeld;

    private FlightInput() {}

    @SubscribeEvent
    public static void tick(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.getConnection() == null) {
            // Clearing on disconnect makes a held key on the first tick of the next session count
            // as a change and be sent.
            lastHeld = false;
            return;
        }
        boolean equipped =
                player.getItemBySlot(EquipmentSlot.CHEST).getItem()
                        instanceof VisualParts.MaterialElytra;
        boolean held =
                equipped
                        && player.isFallFlying()
                        && minecraft.screen == null
                        && minecraft.options.keySprint.isDown();
        // Written every tick, false included, so the local flag drops as soon as any condition
        // fails.
        player.getPersistentData().putBoolean("calrobex:flight_boost_held", held);
        // Send on change, and periodically while equipped so the server stays in sync
        if ((held != lastHeld || equipped && player.tickCount % 10 == 0)
                && minecraft.getConnection().hasChannel(FlightControls.Input.TYPE))
            PacketDistributor.sendToServer(new FlightControls.Input(held));
        // Updated even when nothing was sent, so a change is detected only against the previous
        // tick.
        lastHeld = held;
    }
}
