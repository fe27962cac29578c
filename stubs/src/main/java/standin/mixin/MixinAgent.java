// Stand-in for NeoForge's mixin launch: a Java agent that applies every mod's mixin config with the real Mixin library.
package standin.mixin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Started with {@code -javaagent:<stand-in jar>[=client|server]} (default client: single player applies
 * both the common and the client lists). Before the first game class loads it reads the
 * {@code [[mixins]] config} entries of every META-INF/neoforge.mods.toml on the class path, registers
 * them with Mixin, and then hands each class the system class loader defines to Mixin's transformer,
 * so the stand-in, the mod and the tests all see the transformed classes. StandInLoader checks the
 * outcome when it loads a mod.
 */
public final class MixinAgent {
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "com/llamalad7/mixinextras/", "org/objectweb/asm/");
    private static final List<String> CONFIGS = new CopyOnWriteArrayList<>();
    private static final List<String> FAILURES = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);
    private static volatile String side;

    private MixinAgent() {
    }

    public static void premain(String argument, Instrumentation instrumentation) throws ReflectiveOperationException {
        side = argument != null && argument.equalsIgnoreCase("server") ? "SERVER" : "CLIENT";
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        CONFIGS.addAll(modConfigs());
        for (String config : CONFIGS) Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.valueOf(side));
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new Transformer());
    }

    /** "CLIENT" or "SERVER"; null when the agent is not running. */
    public static String side() { return side; }

    /** The mixin configs the agent applies. */
    public static List<String> configs() { return Collections.unmodifiableList(CONFIGS); }

    /** Classes Mixin failed to transform, with the reason; such a class was left as it was. */
    public static List<String> failures() { return Collections.unmodifiableList(FAILURES); }

    /** The config entries of the [[mixins]] tables, in class path order. */
    private static List<String> modConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
                String table = "";
                try (InputStream input = url.openStream()) {
                    // Each line is read on its own rather than parsed as TOML. So a [[mixins]]
                    // header with a trailing comment is not recognised. A config value followed by
                    // a comment keeps that text, and a value spread over several lines is cut
                    // short, where a TOML parser would give the bare string.
                    for (String line : new String(input.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
                        line = line.strip();
                        if (line.startsWith("[")) table = line;
                        else if (table.equals("[[mixins]]") && line.matches("config\\s*=.*"))
                            configs.add(line.substring(line.indexOf('=') + 1).strip().replaceAll("^[\"']|[\"']$", ""));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return configs;
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || loader == ClassLoader.getPlatformClassLoader() || name == null || redefined != null) return null;
            for (String prefix : SKIPPED) if (name.startsWith(prefix)) return null;
            String className = name.replace('/', '.');
            // Classes loaded while Mixin works (its own helpers) pass through untouched.
            if (BUSY.get()) {
                StandInMixinService.LOADED.add(className);
                return null;
            }
            BUSY.set(true);
            try {
                byte[] result = StandInMixinService.transformer.transformClassBytes(className, className, bytes);
                return result == bytes ? null : result;
            } catch (Throwable failure) {
                // The JVM ignores a transformer's exception and loads the class as it was; the
                // failure is kept so the loader can stop, as the game does on a mixin error.
                FAILURES.add(className + ": " + failure);
                System.err.println("[StandIn mixin] could not transform " + className);
                failure.printStackTrace();
                return null;
            } finally {
                StandInMixinService.LOADED.add(className);
                BUSY.set(false);
            }
        }
    }
}
