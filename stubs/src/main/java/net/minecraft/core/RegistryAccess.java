// Stand-in for Minecraft's RegistryAccess: only what calrobex calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(List.of());

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    Stream<Registry<?>> registries();

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return registries().map(Registry::key); }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    default Frozen freeze() { return new ImmutableRegistryAccess(registries().toList()); }

    interface Frozen extends RegistryAccess {
    }

    /**
     * Host side: every built-in registry plus the given data-driven ones (biomes, structures, damage
     * types...), the latter replacing a built-in registry under the same key.
     */
    static Frozen withBuiltIns(List<? extends Registry<?>> dataRegistries) {
        List<Registry<?>> all = new java.util.ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);
        all.addAll(dataRegistries);
        return new ImmutableRegistryAccess(all);
    }

    final class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            // A later registry with the same key silently replaces an earlier one, and
            // withBuiltIns relies on this; Minecraft's ImmutableRegistryAccess collects into an
            // unmodifiable map, which throws on a duplicate key.
            for (Registry<?> registry : registries) this.registries.put(registry.key(), registry);
        }

        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }

        public Stream<Registry<?>> registries() { return registries.values().stream(); }
    }
}
