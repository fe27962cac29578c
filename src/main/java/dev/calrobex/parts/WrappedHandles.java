/*
 * Builds wrapped handle parts from a core and a wrap material, averaging their properties by how
 * many units each contributes.
 */
package dev.calrobex.parts;

import dev.calrobex.analysis.MaterialProperties;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

public final class WrappedHandles {
    private WrappedHandles() {
    }

    /**
     * With cores = max(1, units − 1) core units and one wrap unit, each property is a weighted
     * mean. For example, units 3 with core 6 and wrap 3 gives (6·2 + 3)/3 = 5, and units of 0 or 1
     * split evenly. Flags are the union of both sets, core flags first.
     */
    public static ItemStack create(ItemStack core, ItemStack wrap, int units, MinecraftServer server) {
        MaterialProperties coreProps = MaterialProperties.of(core, server);
        MaterialProperties wrapProps = MaterialProperties.of(wrap, server);
        LinkedHashMap<String, Double> values = new LinkedHashMap<>();
        int cores = Math.max(1, units - 1);
        for (String key : MaterialProperties.NAMES) {
            values.put(key, (coreProps.get(key) * cores + wrapProps.get(key)) / (cores + 1));
        }
        LinkedHashSet<String> flags = new LinkedHashSet<>(coreProps.flags());
        flags.addAll(wrapProps.flags());
        return PartStats.part("wrappedhandle", List.of(core.copyWithCount(cores), wrap.copyWithCount(1)),
                new MaterialProperties(Map.copyOf(values), Set.copyOf(flags)));
    }

    /**
     * Builds the same material stacks without computing properties, so no server is needed.
     */
    public static ItemStack preview(ItemStack core, ItemStack wrap, int units) {
        return VisualParts.create("wrappedhandle",
                List.of(core.copyWithCount(Math.max(1, units - 1)), wrap.copyWithCount(1)));
    }
}
