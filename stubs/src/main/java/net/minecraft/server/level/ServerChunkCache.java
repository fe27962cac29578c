// Stand-in for Minecraft's ServerChunkCache: only what calrobex calls.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** The level's chunk holder; here only its entity packet broadcasting is used. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Sends the packet to every other player in the level (all chunks are in view). */
    public void broadcast(Entity entity, Packet<?> packet) {
        // Minecraft sends only to players tracking the entity.
        for (ServerPlayer player : level.players())
            if (player != entity && player.connection != null) player.connection.send(packet);
    }

    /** Sends the packet to every player in the level, the entity itself included. */
    public void broadcastAndSend(Entity entity, Packet<?> packet) {
        broadcast(entity, packet);
        if (entity instanceof ServerPlayer player && player.connection != null) player.connection.send(packet);
    }
}
