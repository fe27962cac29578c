// Stand-in for Minecraft's MultiPlayerGameMode: the local player's attack.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Attacks the target with the player's held item, then restarts the attack charge; spectators cannot. */
    public void attack(Player player, Entity target) {
        if (player.isSpectator()) return;
        player.attack(target);
        player.resetAttackStrengthTicker();
    }
}
