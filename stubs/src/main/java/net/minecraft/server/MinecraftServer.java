// Stand-in for Minecraft's MinecraftServer: only what calrobex calls, plus the state the host server fills.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import org.slf4j.LoggerFactory;

/** The server's registries, data, levels, players and commands; standin.StandInServer runs it. */
public abstract class MinecraftServer implements CommandSource {
    protected RegistryAccess.Frozen registryAccess = RegistryAccess.EMPTY;
    protected ReloadableServerRegistries.Holder reloadableRegistries;
    protected ResourceManager resourceManager;
    protected RecipeManager recipeManager;
    protected Commands commands = new Commands();
    protected final PlayerList playerList = new PlayerList(this);
    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    protected int tickCount;

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    /** The console: every permission, replies go to the log. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, null, Commands.LEVEL_OWNERS);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LoggerFactory.getLogger(MinecraftServer.class).info(message.getString());
    }
}
