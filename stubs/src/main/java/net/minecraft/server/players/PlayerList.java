// Stand-in for Minecraft's PlayerList: only what calrobex calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server, in join order. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /** Host side: the server adds a player that has joined, and removes one that left. */
    public void add(ServerPlayer player) { players.add(player); }

    /**
     * Only drops the player from the list; Minecraft's remove also saves and despawns it.
     */
    public void remove(ServerPlayer player) { players.remove(player); }
}
