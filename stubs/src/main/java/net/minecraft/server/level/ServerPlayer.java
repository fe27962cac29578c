// Stand-in for Minecraft's ServerPlayer: only what calrobex calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** A player on the server: its connection, game mode and the messages it was sent. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    /** Makes the provider's menu the open one; the local client (same process) then opens its screen for it. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        // Minecraft sends an open-screen packet here; this stub opens the screen only when this
        // player is the local client's connection.
        if (NetworkRegistry.connection() == this && Minecraft.getInstance() != null) {
            MenuScreens.create(menu.getType(), Minecraft.getInstance(), menu.containerId, provider.getDisplayName());
            menu.addSlotListener(new ClientMenuSync());
        }
        return OptionalInt.of(containerCounter);
    }

    /** What the game's container packets carry: the server menu's slot and data changes, set on the local client's menu. */
    private static final class ClientMenuSync implements ContainerListener {
        private static AbstractContainerMenu client(AbstractContainerMenu server) {
            var player = Minecraft.getInstance().player;
            return player != null && player.containerMenu != server && player.containerMenu.containerId == server.containerId
                    ? player.containerMenu : null;
        }

        @Override
        public void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack) {
            var client = client(menu);
            if (client != null) client.setItem(slot, menu.getStateId(), stack.copy());
        }

        @Override
        public void dataChanged(AbstractContainerMenu menu, int id, int value) {
            var client = client(menu);
            if (client != null) client.setData(id, value);
        }
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public void tick() {
        // The client moves its player; standing in for its report, the player is on the ground when a block holds it up.
        BlockPos below = BlockPos.containing(getX(), getY() - 1.0E-4, getZ());
        setOnGround(!level().getBlockState(below).getCollisionShape(level(), below).isEmpty());
        gameMode.tick();
        super.tick();
        if (!isSpectator()) foodData.tick(this);
        // As the game does each player tick: the open menu's changes go out to the client.
        containerMenu.broadcastChanges();
    }

    @Override
    public boolean isCreative() {
        return gameMode.isCreative();
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        setLevel(level);
        moveTo(x, y, z, yaw, pitch);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // actionBar is ignored, and both kinds go into one list; Minecraft sends them as packets.
        messages.add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    /** Host side: every message the player was sent, oldest first. */
    public List<Component> receivedMessages() {
        return List.copyOf(messages);
    }
}
