package dev.calrobex.client;

import dev.calrobex.parts.RopeDarts;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Mirrors rope dart attack and use keys to the server and blocks the normal attack while a rope
 * dart is held, unless the player sneaks or the server takes no rope dart input.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "calrobex")
public final class RopeDartInput {
    private static boolean lastAttack;
    private static boolean lastUse;

    private RopeDartInput() {
    }

    public static boolean equipped() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && RopeDarts.is(minecraft.player.getMainHandItem()) && !minecraft.player.isShiftKeyDown()
                && minecraft.getConnection() != null && minecraft.getConnection().hasChannel(RopeDarts.Input.TYPE);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.getConnection() == null) {
            lastAttack = false;
            lastUse = false;
            return;
        }
        // Open screens and sneaking suppress input, so sneak-clicking keeps vanilla behavior.
        boolean active = equipped() && minecraft.screen == null && !minecraft.player.isShiftKeyDown();
        boolean attack = active && minecraft.options.keyAttack.isDown();
        boolean use = active && minecraft.options.keyUse.isDown();
        RopeDarts.rememberInput(minecraft.player, attack, use);
        // Send on change, and resend every 5 ticks while a key is held.
        if (attack != lastAttack || use != lastUse
                || ((attack || use) && minecraft.player.tickCount % 5 == 0)) {
            // Sends only if the server has registered this payload, so servers without it never
            // receive an unknown packet.
            if (minecraft.getConnection().hasChannel(RopeDarts.Input.TYPE))
                PacketDistributor.sendToServer(new RopeDarts.Input(attack, use));
        }
        lastAttack = attack;
        lastUse = use;
    }

    @SubscribeEvent
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        // Cancels the vanilla attack and its hand swing, so the rope dart handles the attack key
        // instead.
        if (equipped() && event.isAttack()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }
}
