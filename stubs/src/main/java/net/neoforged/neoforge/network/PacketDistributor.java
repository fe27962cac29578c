// Stand-in for NeoForge's PacketDistributor: only what calrobex calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Sends payloads; here each is handed straight to the receiving side's handler. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Runs the server handler before returning, where NeoForge sends encoded bytes.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = NetworkRegistry.connection();
        if (sender == null) throw new IllegalStateException("Cannot send " + payload.type().id() + ": the client is not connected");
        NetworkRegistry.deliverToServer(sender, payload);
        for (CustomPacketPayload extra : payloads) NetworkRegistry.deliverToServer(sender, extra);
    }

    /**
     * Drops payloads for any player but the single connection, unlike NeoForge.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.deliverToClient(player, payload);
        for (CustomPacketPayload extra : payloads) NetworkRegistry.deliverToClient(player, extra);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendToPlayer(player, payload, payloads);
    }
}
