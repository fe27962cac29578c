// Stand-in for Minecraft's CommandSourceStack: only what calrobex calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: the server, the player (or none), the permission level and where replies go. */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final CommandSource output;
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    /** Host side: a source for the given server and entity (null for the console). */
    public CommandSourceStack(CommandSource output, MinecraftServer server, Entity entity, int permissionLevel) {
        this.output = output;
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw NOT_PLAYER.create();
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * Here informAdmins is ignored. Minecraft also sends the message to operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean informAdmins) {
        if (output.acceptsSuccess()) output.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (output.acceptsFailure()) output.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
