// Stand-in host: the client side of the loader (the client registration events, the Minecraft instance, joining).
package standin;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.RegistryAccess;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.slf4j.LoggerFactory;

/**
 * For Dist.CLIENT the loader calls start(modBuses) before FMLClientSetupEvent and reloadResources() after it.
 * join/leave put a local player into a client world of its own (the server keeps its own player); the
 * integrated server calls connect/disconnect, and while connected each client tick first copies what the server
 * would sync (inventory, position, health, air, flight) from the server player to the local one.
 */
public final class StandInClient {
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    private static final Set<ModelResourceLocation> EXTRA_MODELS = new LinkedHashSet<>();
    private static ServerPlayer serverPlayer;

    static {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClientTickEvent.Pre.class, event -> mirror());
    }

    private StandInClient() {}

    /** Creates the client and posts the client registration events on each mod bus. */
    public static Minecraft start(List<IEventBus> modBuses) {
        Minecraft minecraft = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft();
        for (IEventBus bus : modBuses) {
            bus.post(new RegisterClientExtensionsEvent());
            bus.post(new RegisterColorHandlersEvent.Item(minecraft.getItemColors()));
            bus.post(new EntityRenderersEvent.RegisterRenderers());
            bus.post(new ModelEvent.RegisterAdditional(EXTRA_MODELS));
            bus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
            bus.post(new RegisterMenuScreensEvent());
        }
        return minecraft;
    }

    /** Reloads client resources from the classpath's assets (the mod jar) plus any extra resource packs. */
    public static void reloadResources(Path... extraPacks) {
        reloadResources(MultiPackResourceManager.fromClasspath("assets", List.of(extraPacks)));
    }

    /**
     * Reads the en_us translations (lang/en_us.json of every namespace, later packs winning), bakes the item and
     * extra models, builds the entity renderers, then runs every client reload listener.
     */
    public static void reloadResources(ResourceManager resources) {
        Minecraft minecraft = Minecraft.getInstance();
        Map<String, String> translations = new HashMap<>();
        for (String namespace : resources.getNamespaces())
            for (Resource resource : resources.getResourceStack(ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json")))
                try (Reader reader = resource.openAsReader()) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException | RuntimeException exception) {
                    LoggerFactory.getLogger(StandInClient.class).warn("Could not read {}", resource, exception);
                }
        Language.inject(translations);
        minecraft.getModelManager().reload(resources, EXTRA_MODELS);
        minecraft.getEntityRenderDispatcher().createRenderers();
        // Listeners run here synchronously through reloadNow, unlike the game, which prepares them
        // on worker threads and applies them afterwards on the main thread.
        for (PreparableReloadListener listener : RELOAD_LISTENERS) listener.reloadNow(resources);
    }

    /**
     * Joins the client to the (same-process) server: a client overworld sharing the server's registries, a local
     * player with the profile, ClientPlayerNetworkEvent.LoggingIn; payloads sent to the client reach handlers
     * with this local player.
     */
    public static LocalPlayer join(RegistryAccess registryAccess, GameProfile profile) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) leave();
        ClientPacketListener connection = new ClientPacketListener(minecraft);
        // The client level is always the overworld, unlike the game, where it follows the
        // dimension the server puts the player in.
        ClientLevel level = new ClientLevel(connection, Level.OVERWORLD, registryAccess, DimensionType.overworld());
        LocalPlayer player = new LocalPlayer(minecraft, level, connection, profile);
        NetworkRegistry.setClientPlayer(serverPlayer -> minecraft.player);
        minecraft.joinWorld(connection, level, player);
        return player;
    }

    /** Leaves the world (ClientPlayerNetworkEvent.LoggingOut). */
    public static void leave() {
        Minecraft.getInstance().disconnect();
    }

    /** Integrated server hook: the local player joined on the server; the client joins with the same profile. */
    public static LocalPlayer connect(ServerPlayer player) {
        if (Minecraft.getInstance() == null) return null;
        serverPlayer = player;
        LocalPlayer local = join(player.level().registryAccess(), player.getGameProfile());
        mirror();
        return local;
    }

    /** Integrated server hook: the local player left (the server stopped). */
    public static void disconnect() {
        serverPlayer = null;
        if (Minecraft.getInstance() != null) leave();
    }

    /** Copies the server player's synced state to the local player (what the game's sync packets carry). */
    public static void mirror() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer local = minecraft == null ? null : minecraft.player;
        if (serverPlayer == null || local == null) return;
        Inventory from = serverPlayer.getInventory();
        Inventory to = local.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++)
            if (!ItemStack.matches(from.getItem(slot), to.getItem(slot))) to.setItem(slot, from.getItem(slot).copy());
        to.selected = from.selected;
        local.setPos(serverPlayer.position());
        local.setYRot(serverPlayer.getYRot());
        local.setXRot(serverPlayer.getXRot());
        local.setHealth(serverPlayer.getHealth());
        local.setAirSupply(serverPlayer.getAirSupply());
        if (serverPlayer.isFallFlying() != local.isFallFlying()) {
            if (serverPlayer.isFallFlying()) local.startFallFlying();
            else local.stopFallFlying();
        }
    }
}
