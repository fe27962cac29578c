// Stand-in for Minecraft's MappedRegistry: only what calrobex calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Ids to values in registration order, with holders and tags. A registry made with a default id
 * (items, blocks) answers unknown ids with that entry, as the game's defaulted registries do.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byIndex = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Host side: adds an entry; a second registration of an id fails, as in the game. */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        // There is no frozen check, so registering still succeeds at any time; Minecraft's
        // registry throws once it has been frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + id);
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        byIndex.add(holder);
        return holder;
    }

    /** Host side: replaces all tags with the given members. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> perHolder = new HashMap<>();
        tags.values().forEach(set -> set.bind(List.of()));
        newTags.forEach((tag, members) -> {
            getOrCreateTag(tag).bind(members);
            for (Holder<T> member : members)
                if (member instanceof Holder.Reference<T> reference)
                    perHolder.computeIfAbsent(reference, ignored -> new LinkedHashSet<>()).add(tag);
        });
        for (Holder.Reference<T> holder : byIndex) holder.bindTags(perHolder.getOrDefault(holder, Set.of()));
    }

    /** Host side: the tags currently bound, id to member values. */
    public synchronized Map<TagKey<T>, List<Holder<T>>> boundTags() {
        Map<TagKey<T>, List<Holder<T>>> copy = new LinkedHashMap<>();
        tags.forEach((tag, set) -> copy.put(tag, set.contents()));
        return copy;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().location() : defaultId;
    }

    public int getId(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        // Finds the index by scanning the list, so the cost grows with the registry size;
        // Minecraft keeps a value-to-id map instead.
        return holder == null ? -1 : byIndex.indexOf(holder);
    }

    public T byId(int id) {
        return id >= 0 && id < byIndex.size() ? byIndex.get(id).value() : defaultValue();
    }

    private T defaultValue() {
        Holder.Reference<T> holder = defaultId == null ? null : byId.get(defaultId);
        return holder == null ? null : holder.value();
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder != null ? holder.value() : defaultValue();
    }

    public T get(ResourceKey<T> key) { return key == null ? defaultValue() : get(key.location()); }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id)).map(Holder.Reference::value);
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }

    /** Host side: the registered holder of a value, if any (Item/Block.builtInRegistryHolder use it). */
    public Optional<Holder.Reference<T>> holderOf(T value) { return Optional.ofNullable(byValue.get(value)); }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        for (Holder.Reference<T> holder : byIndex) entries.add(Map.entry(holder.key(), holder.value()));
        return entries;
    }

    public int size() { return byIndex.size(); }

    @Override
    public Iterator<T> iterator() { return byIndex.stream().map(Holder.Reference::value).toList().iterator(); }

    public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> registry = this;
        return new HolderLookup.RegistryLookup<>() {
            public ResourceKey<? extends Registry<? extends T>> key() { return registry.key; }

            public Optional<Holder.Reference<T>> get(ResourceKey<T> id) { return registry.getHolder(id); }

            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return registry.getTag(tag); }
        };
    }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
