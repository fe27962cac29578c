// Stand-in for Minecraft's WeightedRandomList: only what calrobex calls.
package net.minecraft.util.random;

import java.util.List;

/** Entries picked at random in proportion to their weights. */
public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;

    /**
     * Only holds the entries; Minecraft's list can also draw one at random by weight.
     */
    protected WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create() { return new WeightedRandomList<>(List.of()); }

    @SafeVarargs
    public static <E extends WeightedEntry> WeightedRandomList<E> create(E... items) { return new WeightedRandomList<>(List.of(items)); }

    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) { return new WeightedRandomList<>(items); }

    public List<E> unwrap() { return items; }
}
