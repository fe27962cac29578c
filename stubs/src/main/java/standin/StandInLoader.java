// Stand-in for NeoForge's mod loader (FML): loads the mod from its neoforge.mods.toml as NeoForge does.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds every META-INF/neoforge.mods.toml on the class path, and for each mod: builds its bus and
 * container, constructs its @Mod class, registers its @EventBusSubscriber classes for the running
 * Dist, then fires registration, common setup, payload registration and, for the client, the client
 * host's registration events and client setup. Runs once per JVM; later calls return the same handle.
 */
public final class StandInLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInLoader");
    private static final String MOD_ANNOTATION = Type.getDescriptor(net.neoforged.fml.common.Mod.class);
    private static final String SUBSCRIBER_ANNOTATION = Type.getDescriptor(net.neoforged.fml.common.EventBusSubscriber.class);
    /** Registries that others' entries depend on are filled first; the rest follow in registry order. */
    private static final List<String> REGISTRY_ORDER = List.of("data_component_type", "sound_event", "particle_type",
            "mob_effect", "attribute", "armor_material", "fluid", "block", "item", "entity_type", "block_entity_type",
            "menu", "recipe_type", "recipe_serializer", "creative_mode_tab");
    private static Loaded loaded;
    private static RuntimeException failure;

    private StandInLoader() {
    }

    /** One loaded mod. */
    public record LoadedMod(String modId, ModContainer container, IEventBus modBus, Object instance, Path root,
                            List<String> mixinConfigs, List<Class<?>> subscribers) {
    }

    /** What a load produced; the same object for every later call in this JVM. */
    public static final class Loaded {
        private final List<LoadedMod> mods;
        private final ClassLoader classLoader;
        private Dist dist;

        private Loaded(List<LoadedMod> mods, ClassLoader classLoader, Dist dist) {
            this.mods = mods;
            this.classLoader = classLoader;
            this.dist = dist;
        }

        public List<LoadedMod> mods() { return mods; }

        public LoadedMod mod(String modId) {
            return mods.stream().filter(mod -> mod.modId().equals(modId)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Mod not loaded: " + modId));
        }

        public ClassLoader classLoader() { return classLoader; }

        public List<IEventBus> modBuses() { return mods.stream().map(LoadedMod::modBus).toList(); }
    }

    /** Loads for the server side only, as a dedicated server does. */
    public static Loaded loadServer() { return load(Dist.DEDICATED_SERVER); }

    /** Loads for both sides, as single player does. */
    public static Loaded loadClient() { return load(Dist.CLIENT); }

    public static Loaded load(Dist dist) { return load(dist, StandInLoader.class.getClassLoader()); }

    /**
     * Mod classes are loaded through the given class loader, so a transforming one (mixins) can be
     * slotted in here. A second call returns the first result; asking for the client after a server
     * load adds the client side (client-only subscribers and client setup) to the loaded mods.
     */
    public static synchronized Loaded load(Dist dist, ClassLoader classLoader) {
        if (failure != null) throw new IllegalStateException("Mod loading failed earlier in this JVM", failure);
        if (loaded != null) {
            if (dist == Dist.CLIENT && loaded.dist == Dist.DEDICATED_SERVER) addClientSide(loaded);
            return loaded;
        }
        try {
            Bootstrap.bootStrap();
            List<LoadedMod> mods = new ArrayList<>();
            for (ModFile file : findModFiles(classLoader)) {
                checkMixins(file.mixinConfigs(), dist);
                for (String modId : file.modIds()) mods.add(construct(file, modId, dist, classLoader));
            }
            Loaded result = new Loaded(Collections.unmodifiableList(mods), classLoader, dist);
            loaded = result;
            fireRegistration(result);
            for (LoadedMod mod : mods) loadConfigs(mod.container());
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            postToAll(result, setup);
            setup.runEnqueuedWork();
            // Unlike FML, which fires InterModEnqueueEvent, InterModProcessEvent and
            // FMLLoadCompleteEvent after setup, none of them is posted here. So listeners for
            // those events on a mod bus never run.
            postToAll(result, new RegisterPayloadHandlersEvent());
            if (dist == Dist.CLIENT) startClient(result);
            return result;
        } catch (RuntimeException exception) {
            // Listeners are already on the game bus; loading again would register them twice.
            failure = exception;
            throw exception;
        }
    }

    /** The result of the load so far, or null before the first load. */
    public static synchronized Loaded loaded() { return loaded; }

    private static LoadedMod construct(ModFile file, String modId, Dist dist, ClassLoader classLoader) {
        IEventBus modBus = BusBuilder.builder()
                .setExceptionHandler((bus, event, listeners, index, throwable) -> LOGGER
                        .error("Exception in a {} listener for {}: {}", modId, event.getClass().getName(), throwable.toString()))
                .markerType(IModBusEvent.class)
                .build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().add(container);
        Object instance = null;
        List<Class<?>> subscribers = new ArrayList<>();
        try {
            for (ScannedClass scanned : file.classes()) {
                if (modId.equals(scanned.modId())) instance = instantiate(load(scanned.name(), classLoader), modBus, container, dist);
            }
            for (ScannedClass scanned : file.classes()) {
                if (scanned.subscriber() && subscribes(scanned, modId, dist)) {
                    Class<?> type = load(scanned.name(), classLoader);
                    (scanned.modBus() ? modBus : NeoForge.EVENT_BUS).register(type);
                    subscribers.add(type);
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not load mod " + modId, exception);
        }
        if (instance == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class in " + file.root());
        return new LoadedMod(modId, container, modBus, instance, file.root(), file.mixinConfigs(), subscribers);
    }

    private static boolean subscribes(ScannedClass scanned, String modId, Dist dist) {
        return (scanned.subscriberModId().isEmpty() || scanned.subscriberModId().equals(modId)) && scanned.dists().contains(dist);
    }

    /**
     * NeoForge applies a mod's mixin configs as it loads the mod. Here standin.mixin.MixinAgent (the
     * JVM's -javaagent) has applied them before the first game class loaded; this checks it did, for
     * the side asked for, and that every mixin applied.
     */
    private static void checkMixins(List<String> configs, Dist dist) {
        for (String config : configs) {
            if (!standin.mixin.MixinAgent.configs().contains(config))
                throw new IllegalStateException("Mixin config " + config + " is not applied: start the JVM with -javaagent:<stand-in jar>");
        }
        if (!configs.isEmpty() && dist == Dist.CLIENT && "SERVER".equals(standin.mixin.MixinAgent.side()))
            throw new IllegalStateException("The client mixins are not applied: the mixin agent was started for the server");
        if (!standin.mixin.MixinAgent.failures().isEmpty())
            throw new IllegalStateException("Mixins failed to apply: " + standin.mixin.MixinAgent.failures());
    }

    private static void addClientSide(Loaded result) {
        for (LoadedMod mod : result.mods()) checkMixins(mod.mixinConfigs(), Dist.CLIENT);
        result.dist = Dist.CLIENT;
        for (LoadedMod mod : result.mods()) {
            for (ScannedClass scanned : scan(mod.root())) {
                if (scanned.subscriber() && subscribes(scanned, mod.modId(), Dist.CLIENT)
                        && !scanned.dists().contains(Dist.DEDICATED_SERVER)) {
                    try {
                        Class<?> type = load(scanned.name(), result.classLoader());
                        (scanned.modBus() ? mod.modBus() : NeoForge.EVENT_BUS).register(type);
                        mod.subscribers().add(type);
                    } catch (ClassNotFoundException exception) {
                        throw new IllegalStateException("Could not load " + scanned.name(), exception);
                    }
                }
            }
        }
        startClient(result);
    }

    private static Class<?> load(String name, ClassLoader classLoader) throws ClassNotFoundException {
        return Class.forName(name, true, classLoader);
    }

    private static Object instantiate(Class<?> type, IEventBus modBus, ModContainer container, Dist dist) throws ReflectiveOperationException {
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            Object[] arguments = new Object[parameters.length];
            boolean usable = true;
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] == IEventBus.class) arguments[i] = modBus;
                else if (parameters[i] == ModContainer.class) arguments[i] = container;
                else if (parameters[i] == Dist.class) arguments[i] = dist;
                else usable = false;
            }
            if (usable) {
                try {
                    return constructor.newInstance(arguments);
                } catch (java.lang.reflect.InvocationTargetException exception) {
                    throw new IllegalStateException("The constructor of " + type.getName() + " failed", exception.getCause());
                }
            }
        }
        throw new IllegalStateException(type.getName() + " has no constructor taking (IEventBus, ModContainer)");
    }

    /** One RegisterEvent per built-in registry, on every mod bus, in dependency order. */
    private static void fireRegistration(Loaded result) {
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.sort(Comparator.comparingInt(registry -> {
            int index = REGISTRY_ORDER.indexOf(registry.key().location().getPath());
            return index < 0 ? REGISTRY_ORDER.size() : index;
        }));
        for (Registry<?> registry : registries) postToAll(result, new RegisterEvent(registry.key(), registry));
    }

    private static void postToAll(Loaded result, net.neoforged.bus.api.Event event) {
        for (LoadedMod mod : result.mods()) mod.modBus().post(event);
    }

    /** Reads config/<file> (key = value lines) for each registered config, when the file exists. */
    private static void loadConfigs(ModContainer container) {
        for (ModConfig config : container.getConfigs()) {
            // Every config type is read from config/, including server configs, which NeoForge
            // reads from each world's serverconfig folder. A missing file is skipped and never
            // written, whereas NeoForge creates it with the spec's defaults.
            Path file = Path.of("config", config.getFileName());
            if (!Files.isRegularFile(file)) continue;
            try {
                for (Map.Entry<String, String> entry : Toml.keyValues(Files.readString(file)).entrySet()) {
                    ModConfigSpec.ConfigValue<?> value = config.getSpec().getValues().get(entry.getKey());
                    if (value != null) value.setFromText(entry.getValue());
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    /**
     * The client host (standin.StandInClient, the CLIENT area) posts the client registration events on
     * the mod buses before client setup, and bakes resources after it.
     */
    private static void startClient(Loaded result) {
        Class<?> client;
        try {
            client = Class.forName("standin.StandInClient", true, StandInLoader.class.getClassLoader());
        } catch (ClassNotFoundException absent) {
            LOGGER.warn("No client host (standin.StandInClient); client registration events are not fired");
            client = null;
        }
        try {
            if (client != null) {
                Method start = client.getMethod("start", List.class);
                start.invoke(null, result.modBuses());
            }
            FMLClientSetupEvent setup = new FMLClientSetupEvent();
            postToAll(result, setup);
            setup.runEnqueuedWork();
            if (client != null) client.getMethod("reloadResources", Path[].class).invoke(null, (Object) new Path[0]);
        } catch (ReflectiveOperationException exception) {
            Throwable cause = exception instanceof java.lang.reflect.InvocationTargetException target ? target.getCause() : exception;
            throw new IllegalStateException("The client host failed", cause);
        }
    }

    // --- Finding mods ---

    private record ScannedClass(String name, String modId, boolean subscriber, String subscriberModId,
                                Set<Dist> dists, boolean modBus) {
    }

    private record ModFile(Path root, List<String> modIds, List<String> mixinConfigs, List<ScannedClass> classes) {
    }

    private static List<ModFile> findModFiles(ClassLoader classLoader) {
        List<ModFile> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(classLoader.getResources("META-INF/neoforge.mods.toml"))) {
                String text;
                try (InputStream input = url.openStream()) {
                    text = new String(input.readAllBytes(), StandardCharsets.UTF_8);
                }
                Map<String, List<Map<String, String>>> tables = Toml.arrayTables(text);
                List<String> modIds = tables.getOrDefault("mods", List.of()).stream().map(mod -> mod.get("modId")).toList();
                List<String> mixins = tables.getOrDefault("mixins", List.of()).stream().map(mixin -> mixin.get("config")).toList();
                Path root = rootOf(url);
                files.add(new ModFile(root, modIds, mixins, scan(root)));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return files;
    }

    /** The folder or jar that holds META-INF/neoforge.mods.toml. */
    private static Path rootOf(URL url) {
        try {
            if (url.getProtocol().equals("jar")) {
                String path = url.getPath();
                return Path.of(new java.net.URI(path.substring(0, path.indexOf("!/"))));
            }
            return Path.of(url.toURI()).getParent().getParent();
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** Reads the annotations of every class in a mod root without loading the classes. */
    private static List<ScannedClass> scan(Path root) {
        List<ScannedClass> classes = new ArrayList<>();
        try (FileSystem zip = Files.isRegularFile(root) ? FileSystems.newFileSystem(root) : null) {
            Path base = zip != null ? zip.getPath("/") : root;
            try (Stream<Path> paths = Files.walk(base)) {
                for (Path path : paths.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    ScannedClass scanned = scanClass(Files.readAllBytes(path));
                    if (scanned != null) classes.add(scanned);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return classes;
    }

    private static ScannedClass scanClass(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (node.visibleAnnotations == null) return null;
        String modId = null;
        boolean subscriber = false;
        String subscriberModId = "";
        Set<Dist> dists = EnumSet.allOf(Dist.class);
        boolean modBus = false;
        for (AnnotationNode annotation : node.visibleAnnotations) {
            Map<String, Object> values = values(annotation);
            if (annotation.desc.equals(MOD_ANNOTATION)) modId = (String) values.get("value");
            if (annotation.desc.equals(SUBSCRIBER_ANNOTATION)) {
                subscriber = true;
                subscriberModId = (String) values.getOrDefault("modid", "");
                if (values.get("value") instanceof List<?> list) {
                    dists = EnumSet.noneOf(Dist.class);
                    for (Object entry : list) dists.add(Dist.valueOf(((String[]) entry)[1]));
                }
                if (values.get("bus") instanceof String[] bus) modBus = bus[1].equals("MOD");
            }
        }
        if (modId == null && !subscriber) return null;
        return new ScannedClass(node.name.replace('/', '.'), modId, subscriber, subscriberModId, dists, modBus);
    }

    private static Map<String, Object> values(AnnotationNode annotation) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (annotation.values != null)
            for (int i = 0; i + 1 < annotation.values.size(); i += 2) values.put((String) annotation.values.get(i), annotation.values.get(i + 1));
        return values;
    }

    /** Just enough TOML for neoforge.mods.toml ([[table]] arrays of key = "value") and simple config files. */
    static final class Toml {
        private Toml() {
        }

        static Map<String, List<Map<String, String>>> arrayTables(String text) {
            Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
            Map<String, String> current = new LinkedHashMap<>();
            for (Line line : lines(text)) {
                if (line.header() != null) {
                    current = new LinkedHashMap<>();
                    if (line.array()) tables.computeIfAbsent(line.header(), ignored -> new ArrayList<>()).add(current);
                } else current.put(line.key(), line.value());
            }
            return tables;
        }

        static Map<String, String> keyValues(String text) {
            Map<String, String> values = new LinkedHashMap<>();
            String table = "";
            for (Line line : lines(text)) {
                if (line.header() != null) table = line.header() + ".";
                else values.put(table + line.key(), line.value());
            }
            return values;
        }

        private record Line(String header, boolean array, String key, String value) {
        }

        private static List<Line> lines(String text) {
            List<Line> lines = new ArrayList<>();
            String[] raw = text.split("\r?\n");
            for (int i = 0; i < raw.length; i++) {
                String line = raw[i].strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[[") && line.endsWith("]]")) lines.add(new Line(line.substring(2, line.length() - 2).strip(), true, null, null));
                else if (line.startsWith("[") && line.endsWith("]")) lines.add(new Line(line.substring(1, line.length() - 1).strip(), false, null, null));
                else if (line.contains("=")) {
                    String key = line.substring(0, line.indexOf('=')).strip();
                    String value = line.substring(line.indexOf('=') + 1).strip();
                    for (String quote : List.of("'''", "\"\"\"")) {
                        if (value.startsWith(quote)) {
                            StringBuilder body = new StringBuilder(value.substring(3));
                            while (!body.toString().contains(quote) && i + 1 < raw.length) body.append('\n').append(raw[++i]);
                            // Unlike TOML, which trims only the line break right after the opening
                            // delimiter, strip also removes leading and trailing spaces and blank
                            // lines inside a multi-line string. Any text after the closing
                            // delimiter on the same line is dropped.
                            value = body.substring(0, Math.max(0, body.indexOf(quote))).strip();
                            break;
                        }
                    }
                    // Arrays and inline tables stay as raw text, for example ["a", "b"]. Only
                    // whole-line headers and key = value pairs are read, so the continuation lines
                    // of a multi-line array, which have no '=', are dropped, unlike a TOML parser.
                    lines.add(new Line(null, false, key, unquote(value)));
                }
            }
            return lines;
        }

        private static String unquote(String value) {
            // A quoted value followed by a comment, as in "abc" # note, is returned whole with its
            // quotes and comment, where TOML would give abc. Escape sequences such as \n inside
            // double quotes are kept as written rather than decoded.
            int comment = value.startsWith("\"") || value.startsWith("'") ? -1 : value.indexOf('#');
            if (comment >= 0) value = value.substring(0, comment).strip();
            if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"") || value.startsWith("'") && value.endsWith("'")))
                return value.substring(1, value.length() - 1);
            return value;
        }
    }
}
