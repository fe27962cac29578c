// Stand-in for Minecraft's dedicated/integrated server: one overworld, the datapacks, commands and players.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A server in this process. start() reads the packs (the class path's mod jars, then the datapack
 * folder): tags into the built-in registries, recipes, loot tables; builds the command tree
 * (RegisterCommandsEvent); fires ServerAboutToStartEvent (a handler's exception fails the start) and
 * makes the overworld. Players join with join(), commands run with runCommand(), tick() advances the
 * levels, stop() fires ServerStoppedEvent. The mod must be loaded first (StandInLoader).
 */
public class StandInServer extends MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInServer");
    /** Tags bound by the stand-in's own vanilla content before any server read data; the base of every tag load. */
    private static final Map<Registry<?>, Map<?, ?>> BUILT_IN_TAGS = new java.util.WeakHashMap<>();
    /** World generation and other data registries; they stay empty (no world generation here). */
    private static final List<ResourceKey<? extends Registry<?>>> DATA_REGISTRIES = List.of(Registries.DAMAGE_TYPE,
            Registries.ENCHANTMENT, Registries.BIOME, Registries.CONFIGURED_FEATURE, Registries.PLACED_FEATURE,
            Registries.STRUCTURE, Registries.STRUCTURE_SET, Registries.TEMPLATE_POOL);

    private final List<Path> datapacks;
    private final boolean dedicated;
    private final Map<UUID, Integer> permissions = new HashMap<>();
    private boolean running;

    /** A server reading the given datapack folders (each a pack with data/, or a folder of such packs). */
    public StandInServer(List<Path> datapacks, boolean dedicated) {
        this.datapacks = List.copyOf(datapacks);
        this.dedicated = dedicated;
    }

    public boolean isRunning() { return running; }

    public synchronized void start() {
        if (running) throw new IllegalStateException("Server already running");
        ServerLifecycleHooks.setCurrentServer(this);
        try {
            registryAccess = RegistryAccess.withBuiltIns(DATA_REGISTRIES.stream()
                    .<Registry<?>>map(key -> new MappedRegistry<>(castKey(key))).toList());
            loadData();
            LOGGER.info("Starting server with {} recipes", recipeManager.getRecipes().size());
            // Only ServerAboutToStartEvent is posted here; the game's server also posts
            // ServerStartingEvent and ServerStartedEvent, which handlers never get from this stub.
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
            levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
            running = true;
        } catch (RuntimeException | Error failure) {
            // As in the game, a failed start still ends with ServerStoppedEvent so handlers can clean up.
            try {
                NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
            } catch (RuntimeException cleanup) {
                failure.addSuppressed(cleanup);
            }
            ServerLifecycleHooks.setCurrentServer(null);
            throw failure;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<? extends Registry<T>> castKey(ResourceKey<? extends Registry<?>> key) {
        return (ResourceKey<? extends Registry<T>>) key;
    }

    /** Reads tags, recipes and loot tables from the packs and rebuilds the command tree. */
    private void loadData() {
        resourceManager = MultiPackResourceManager.fromClasspath("data", packRoots());
        registryAccess.registries().forEach(this::loadTags);
        Map<ResourceLocation, JsonElement> recipes = new LinkedHashMap<>();
        readJson("recipe").forEach(recipes::put);
        recipeManager = new RecipeManager();
        recipeManager.load(recipes);
        reloadableRegistries = ReloadableServerRegistries.load(resourceManager, registryAccess);
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    private List<Path> packRoots() {
        List<Path> roots = new ArrayList<>();
        for (Path folder : datapacks) {
            if (!Files.isDirectory(folder)) throw new IllegalArgumentException("No datapack folder " + folder);
            if (Files.isDirectory(folder.resolve("data")) || Files.exists(folder.resolve("pack.mcmeta"))) {
                roots.add(folder);
                continue;
            }
            try (Stream<Path> children = Files.list(folder)) {
                children.filter(child -> Files.exists(child.resolve("pack.mcmeta")) || child.toString().endsWith(".zip"))
                        .sorted().forEach(roots::add);
            } catch (IOException exception) {
                throw new IllegalStateException("Could not list datapacks in " + folder, exception);
            }
        }
        return roots;
    }

    /** Every data/<ns>/<folder>/**.json of the top pack, by id without folder and extension. */
    private Map<ResourceLocation, JsonElement> readJson(String folder) {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        resourceManager.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            ResourceLocation id = strip(file, folder);
            try (Reader reader = resource.openAsReader()) {
                files.put(id, JsonParser.parseReader(reader));
            } catch (Exception exception) {
                LOGGER.error("Couldn't read {} {} from {}", folder, id, resource.sourcePackId(), exception);
            }
        });
        return files;
    }

    private static ResourceLocation strip(ResourceLocation file, String folder) {
        String path = file.getPath();
        return ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring(folder.length() + 1, path.length() - ".json".length()));
    }

    // --- Tags ---

    private record TagEntry(ResourceLocation id, boolean tag, boolean required) {
    }

    /**
     * Reads data/<ns>/tags/<registry>/**.json across all packs in order ("replace" drops what lower
     * packs said) on top of the stand-in's built-in tags, resolves nested tags and binds the result.
     * A tag naming a missing required entry is left out with an error, as the game does.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> void loadTags(Registry<T> registry) {
        if (!(registry instanceof MappedRegistry<T> mapped)) return;
        Map<TagKey<T>, List<Holder<T>>> builtIn = (Map<TagKey<T>, List<Holder<T>>>) (Map) BUILT_IN_TAGS
                .computeIfAbsent(registry, ignored -> mapped.boundTags());
        ResourceLocation registryId = registry.key().location();
        String folder = "tags/" + (registryId.getNamespace().equals("minecraft") ? registryId.getPath()
                : registryId.getNamespace() + "/" + registryId.getPath());
        Map<ResourceLocation, List<TagEntry>> raw = new LinkedHashMap<>();
        builtIn.forEach((key, members) -> raw.put(key.location(), new ArrayList<>(members.stream()
                .flatMap(holder -> holder.unwrapKey().stream()).map(id -> new TagEntry(id.location(), false, true)).toList())));
        resourceManager.listResourceStacks(folder, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            ResourceLocation tagId = strip(file, folder);
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<TagEntry> entries = json.has("replace") && json.get("replace").getAsBoolean() ? new ArrayList<>()
                            : raw.getOrDefault(tagId, new ArrayList<>());
                    JsonArray values = json.has("values") ? json.getAsJsonArray("values") : new JsonArray();
                    for (JsonElement value : values) entries.add(entry(value));
                    raw.put(tagId, entries);
                } catch (Exception exception) {
                    LOGGER.error("Couldn't read tag {} from {}", tagId, resource.sourcePackId(), exception);
                }
            }
        });
        Map<ResourceLocation, List<Holder<T>>> resolved = new LinkedHashMap<>();
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        for (ResourceLocation tagId : raw.keySet()) {
            List<Holder<T>> members = resolve(mapped, tagId, raw, resolved, new LinkedHashSet<>());
            if (members != null) bound.put(TagKey.create(registry.key(), tagId), members);
        }
        mapped.bindTags(bound);
    }

    private static TagEntry entry(JsonElement value) {
        String id;
        boolean required = true;
        if (value.isJsonObject()) {
            id = value.getAsJsonObject().get("id").getAsString();
            if (value.getAsJsonObject().has("required")) required = value.getAsJsonObject().get("required").getAsBoolean();
        } else id = value.getAsString();
        boolean tag = id.startsWith("#");
        return new TagEntry(ResourceLocation.parse(tag ? id.substring(1) : id), tag, required);
    }

    /** The members of a tag, or null when it names a missing required entry or is part of a cycle. */
    private static <T> List<Holder<T>> resolve(MappedRegistry<T> registry, ResourceLocation tagId, Map<ResourceLocation, List<TagEntry>> raw,
                                               Map<ResourceLocation, List<Holder<T>>> resolved, Set<ResourceLocation> visiting) {
        if (resolved.containsKey(tagId)) return resolved.get(tagId);
        if (!visiting.add(tagId)) {
            LOGGER.error("Tag {} in {} refers to itself", tagId, registry.key().location());
            return null;
        }
        Set<Holder<T>> members = new LinkedHashSet<>();
        List<Holder<T>> result = new ArrayList<>();
        for (TagEntry entry : raw.getOrDefault(tagId, List.of())) {
            List<Holder<T>> found;
            if (entry.tag()) found = raw.containsKey(entry.id()) ? resolve(registry, entry.id(), raw, resolved, visiting) : null;
            else found = registry.getHolder(entry.id()).<List<Holder<T>>>map(List::of).orElse(null);
            if (found == null) {
                if (!entry.required()) continue;
                LOGGER.error("Couldn't load tag {} in {}: missing {}{}", tagId, registry.key().location(), entry.tag() ? "#" : "", entry.id());
                result = null;
                break;
            }
            members.addAll(found);
        }
        if (result != null) result.addAll(members);
        resolved.put(tagId, result);
        visiting.remove(tagId);
        return result;
    }

    // --- Players and commands ---

    /** A player joins the overworld (at its spawn, 0 64 0) with the given permission level. */
    public synchronized ServerPlayer join(String name, int permissionLevel) {
        if (!running) throw new IllegalStateException("Server not running");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(id, name));
        player.connection = new ServerGamePacketListenerImpl(this, player);
        // Every player starts at 0.5 64 0.5, while the game places a joining player at the level's
        // spawn point.
        player.moveTo(0.5, 64, 0.5, 0, 0);
        permissions.put(id, permissionLevel);
        playerList.add(player);
        level.addNewPlayer(player);
        boolean local = !dedicated && NetworkRegistry.connection() == null;
        if (local) NetworkRegistry.setConnection(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        if (local) clientHook("connect", player);
        return player;
    }

    /**
     * The level comes only from join(), and an unknown player gets 0; the game reads it from the
     * operator list.
     */
    public int getPermissionLevel(ServerPlayer player) { return permissions.getOrDefault(player.getUUID(), 0); }

    /** The player's command source: replies go to the player (and to the given extra output). */
    public CommandSourceStack createCommandSourceStack(ServerPlayer player, CommandSource extraOutput) {
        CommandSource output = message -> {
            player.sendSystemMessage(message);
            extraOutput.sendSystemMessage(message);
        };
        return new CommandSourceStack(output, this, player, getPermissionLevel(player));
    }

    /** Runs a chat command line (with or without the leading '/') as the player; returns its result, 0 on failure. */
    public int runCommand(ServerPlayer player, String line) {
        return runCommand(createCommandSourceStack(player, CommandSource.NULL), line);
    }

    public int runCommand(CommandSourceStack source, String line) {
        return commands.performPrefixedCommand(source, line);
    }

    /** One game tick: every level (block entities, entities), then each connection's own counters. */
    public synchronized void tick() {
        // Ticks happen only when this is called; the game's server runs its own loop at 20 ticks a
        // second.
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) player.connection.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Fires ServerStoppedEvent and lets go of the players and levels. */
    public synchronized void stop() {
        if (!running) return;
        // Nothing is saved and ServerStoppingEvent is never posted; the game's server posts that
        // event first and saves levels and players while stopping.
        running = false;
        try {
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        } finally {
            for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
                playerList.remove(player);
                if (NetworkRegistry.connection() == player) {
                    clientHook("disconnect");
                    NetworkRegistry.setConnection(null);
                }
            }
            levels.clear();
            if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
        }
    }

    /** The single-player client (standin.StandInClient, the CLIENT area) logs in and out with the local player. */
    private static void clientHook(String name, Object... arguments) {
        Class<?>[] types = new Class<?>[arguments.length];
        for (int i = 0; i < arguments.length; i++) types[i] = arguments[i] instanceof ServerPlayer ? ServerPlayer.class : arguments[i].getClass();
        java.lang.reflect.Method hook;
        try {
            hook = Class.forName("standin.StandInClient").getMethod(name, types);
        } catch (ReflectiveOperationException absent) {
            return;
        }
        try {
            hook.invoke(null, arguments);
        } catch (java.lang.reflect.InvocationTargetException exception) {
            if (exception.getCause() instanceof RuntimeException runtime) throw runtime;
            throw new IllegalStateException("The client host failed in " + name, exception.getCause());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
