// Stand-in for Minecraft's StatType: only what calrobex calls.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** One kind of statistic (e.g. items used); get(value) gives the stat for one value, always the same object. */
public final class StatType<T> {
    private final ResourceLocation id;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public StatType(ResourceLocation id) { this.id = id; }

    public ResourceLocation id() { return id; }

    public synchronized Stat<T> get(T value) { return stats.computeIfAbsent(value, key -> new Stat<>(this, key)); }
}
