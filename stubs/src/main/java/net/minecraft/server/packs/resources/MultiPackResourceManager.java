// Stand-in for Minecraft's MultiPackResourceManager: only what calrobex calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads <type>/<namespace>/<path> ("data" or "assets") from packs: folders or jar/zip files. Later
 * packs override earlier ones. Host side: {@link #fromClasspath} adds every classpath root that has
 * a <type> folder (the mod jar among them) before the given packs.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final String type;
    private final List<Pack> packs = new ArrayList<>();

    private record Pack(String id, Path root) {
    }

    public MultiPackResourceManager(String type, List<Path> packRoots) {
        this.type = type;
        for (Path root : packRoots) addPack(root);
    }

    public static MultiPackResourceManager fromClasspath(String type, List<Path> extraPacks) {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = MultiPackResourceManager.class.getClassLoader().getResources(type);
            for (URL url : Collections.list(urls)) {
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()).getParent());
                else if (url.getProtocol().equals("jar")) {
                    String file = url.getPath().substring(0, url.getPath().indexOf("!/"));
                    roots.add(Path.of(java.net.URI.create(file)));
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Could not list classpath packs", exception);
        }
        roots.addAll(extraPacks);
        return new MultiPackResourceManager(type, new ArrayList<>(new LinkedHashSet<>(roots)));
    }

    private void addPack(Path root) {
        Path base = root;
        if (Files.isRegularFile(root)) {
            try {
                FileSystem zip = FileSystems.newFileSystem(root);
                base = zip.getPath("/");
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        packs.add(new Pack(root.getFileName() == null ? root.toString() : root.getFileName().toString(), base));
    }

    public Set<String> getNamespaces() {
        Set<String> namespaces = new LinkedHashSet<>();
        for (Pack pack : packs) {
            Path dir = pack.root().resolve(type);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> children = Files.list(dir)) {
                children.filter(Files::isDirectory).forEach(path -> namespaces.add(path.getFileName().toString().replace("/", "")));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return namespaces;
    }

    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).root().resolve(type).resolve(location.getNamespace()).resolve(location.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(packs.get(i).id(), file));
        }
        return Optional.empty();
    }

    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        for (Pack pack : packs) {
            Path file = pack.root().resolve(type).resolve(location.getNamespace()).resolve(location.getPath());
            if (Files.isRegularFile(file)) stack.add(new Resource(pack.id(), file));
        }
        return stack;
    }

    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> found.put(id, stack.get(stack.size() - 1)));
        return found;
    }

    /**
     * The game's manager also applies the filter sections in each pack's pack.mcmeta, which hide
     * matching files in lower packs; this stub reads no pack metadata, so it lists the files of
     * every pack.
     */
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> found = new TreeMap<>();
        Set<String> namespaces = getNamespaces();
        for (Pack pack : packs) {
            Path typeDir = pack.root().resolve(type);
            for (String namespace : namespaces) {
                Path namespaceDir = typeDir.resolve(namespace);
                Path dir = namespaceDir.resolve(path);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    files.filter(Files::isRegularFile).sorted().forEach(file -> {
                        String relative = namespaceDir.relativize(file).toString().replace('\\', '/');
                        // This stub skips a file whose relative path holds characters a location
                        // may not contain, and logs nothing, where the game logs an error for it.
                        ResourceLocation id = ResourceLocation.tryBuild(namespace, relative);
                        if (id != null && filter.test(id))
                            found.computeIfAbsent(id, ignored -> new ArrayList<>()).add(new Resource(pack.id(), file));
                    });
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        return found;
    }
}
