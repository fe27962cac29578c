// Stand-in for Minecraft's MultiPlayerGameMode: the local player's attack.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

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
        // Nothing goes to the server here; the real attack sends a packet first.
        player.attack(target);
        player.resetAttackStrengthTicker();
    }

    /**
     * The use key with the item in the hand (no block targeted): PlayerInteractEvent.RightClickItem, then the
     * stack's use on the client; a changed stack is put back in the hand. Spectators and cooled-down items pass.
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isSpectator() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        var holder = stack.use(player.level(), player, hand);
        if (holder.getObject() != stack) player.setItemInHand(hand, holder.getObject());
        return holder.getResult();
    }
}
