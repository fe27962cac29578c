/*
 * Builds a wand from a list of unassembled part stacks: one focus plus a shaft, a handle, or both.
 * The first material of each part, counted by its stored units, becomes a source for
 * VisualParts.create. The parts' properties are then merged into one MaterialProperties, with
 * derived cast stats saved through PartStats.write. An unassembled input with no stored data, an
 * assembled input, a leftover input or a missing required role yields ItemStack.EMPTY.
 */
package dev.calrobex.parts;

import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.effects.NativeBehaviors;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;

public final class FocusWands {
    private FocusWands() {}

    public static ItemStack assemble(List<ItemStack> input) {
        ItemStack focus = ItemStack.EMPTY;
        ItemStack shaft = ItemStack.EMPTY;
        ItemStack handle = ItemStack.EMPTY;
        // Each role takes the first fitting part; a part whose role is already filled must fit a
        // later open role or the whole result is EMPTY.
        for (ItemStack part : input) {
            if (!(part.getItem() instanceof VisualParts.VisualItem item)
                    || item.assembled() || PartStats.data(part).isEmpty()) {
                return ItemStack.EMPTY;
            }
            if (item.shape().equals("focus") && focus.isEmpty()) {
                focus = part;
            } else if (VisualParts.SHAFTS.contains(item.shape()) && shaft.isEmpty()) {
                shaft = part;
            } else if (VisualParts.HANDLES.contains(item.shape()) && handle.isEmpty()) {
                handle = part;
            } else {
                return ItemStack.EMPTY;
            }
        }
        // A focus is required, together with at least one of shaft or handle.
        if (focus.isEmpty() || (shaft.isEmpty() && handle.isEmpty())) {
            return ItemStack.EMPTY;
        }

        // The fixed order focus, shaft, handle decides the joined shape name and the order of
        // sources.
        List<ItemStack> parts = handle.isEmpty() ? List.of(focus, shaft)
                : shaft.isEmpty() ? List.of(focus, handle) : List.of(focus, shaft, handle);
        String shape = parts.stream().map(part -> VisualParts.shape(part.getItem()))
                .collect(Collectors.joining("_"));
        List<ItemStack> sources = parts.stream()
                .map(part -> VisualParts.material(part, 0)
                        .copyWithCount(Math.max(1, PartStats.data(part).getInt("units")))).toList();
        if (sources.stream().anyMatch(ItemStack::isEmpty)) {
            return ItemStack.EMPTY;
        }
        ItemStack result = VisualParts.create(shape, sources);

        // The focus's values seed the map, and the keys set below override them.
        LinkedHashMap<String, Double> values = new LinkedHashMap<>(PartStats.properties(focus).values());
        LinkedHashSet<String> flags = new LinkedHashSet<>();
        parts.forEach(part -> flags.addAll(PartStats.properties(part).flags()));
        // Weighted sum of focus 1, handle 0.5 and shaft 0.25: emissions of 20, 10 and 8 give 20 +
        // 5 + 2 = 27.
        for (String name : List.of("magic_absorption", "magic_emission")) {
            values.put(name, PartStats.properties(focus).get(name)
                    + PartStats.properties(handle).get(name) * 0.5
                    + PartStats.properties(shaft).get(name) * 0.25);
        }
        values.put("enchantment_value", parts.stream()
                .mapToDouble(part -> PartStats.properties(part).get("enchantment_value")).average().orElse(1.0));
        double mass = parts.stream().mapToDouble(part -> PartStyles.stat(part, "mass")).sum();
        // Density is total mass over total units; a mass of 12 over 4 + 2 units gives 2.0.
        values.put("density", mass / sources.stream().mapToInt(ItemStack::getCount).sum());
        values.put("durability", PartDurability.lifetime(parts));

        CompoundTag converted = new CompoundTag();
        converted.putDouble("mass", mass);
        // The emission term levels off: an emission of 40 adds 0.1, and the bonus approaches but
        // never reaches 0.2.
        converted.putDouble("focus_power", PartStyles.stat(focus, "focus_power")
                + values.get("magic_emission") / (40.0 + values.get("magic_emission")) * 0.2);
        converted.putDouble("cast_range", Math.clamp(PartStyles.stat(focus, "cast_range")
                + PartStyles.stat(shaft, "reach_bonus") * 2.0
                + PartStyles.stat(handle, "weapon_reach") * 2.0, 6.0, 32.0));
        // Mass slows casting through its square root (mass 100 gives a factor of 1.06), and handle
        // absorption speeds it up (20 divides by 1.1). The result is clamped to 10 to 160.
        converted.putDouble("cast_cooldown", Math.clamp(PartStyles.stat(focus, "cast_cooldown")
                * (1.0 + Math.sqrt(mass) * 0.006)
                / (1.0 + PartStats.properties(handle).get("magic_absorption") * 0.005), 10.0, 160.0));

        CompoundTag data = new CompoundTag();
        data.put("properties", new MaterialProperties(values, flags).save());
        data.put("converted", converted);
        PartStyles.describe(data, parts);
        PartStats.write(result, data);
        // Fire resistance is granted only when every part carries the flag.
        if (parts.stream().allMatch(part -> PartStats.properties(part).flags().contains("fire_resistant"))) {
            result.set(DataComponents.FIRE_RESISTANT, Unit.INSTANCE);
        }
        PartDurability.attach(result, parts);
        // State is inherited from the full input list, not just the parts that were used.
        NativeBehaviors.inheritState(result, input);
        return result;
    }
}
