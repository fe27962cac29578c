// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what calrobex calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * A joined player's connection. No bytes travel: packets sent to the client are kept in order so
 * they can be read back; the floating counters are those the game's fly check keeps.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();
    private int aboveGroundTickCount;
    private int aboveGroundVehicleTickCount;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(Packet<?> packet) { sent.add(packet); }

    /** Counts ticks spent in the air, as the game does before it kicks a player for flying. */
    public void tick() {
        // This stub only counts; Minecraft kicks a player floating over 80 ticks unless flight is
        // allowed.
        aboveGroundTickCount = player.onGround() || player.isPassenger() ? 0 : aboveGroundTickCount + 1;
        aboveGroundVehicleTickCount = player.isPassenger() && !player.getVehicle().onGround() ? aboveGroundVehicleTickCount + 1 : 0;
    }

    public int aboveGroundTicks() { return aboveGroundTickCount; }

    public MinecraftServer server() { return server; }
}
