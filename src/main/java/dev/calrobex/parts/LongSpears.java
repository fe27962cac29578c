/*
 * Builds a three-part long spear from one sharp arrowhead-type head and two shafts. matches checks
 * the slot mix, and assemble relies on that check having passed. assemble first builds a two-part
 * weapon from the head and the first shaft through PartStats. It then reworks that weapon's stats,
 * properties and attribute modifiers to account for the second shaft, and writes them onto a new
 * item.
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
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class LongSpears {
    private LongSpears() {}

    /**
     * Slot order does not matter: there must be exactly three slots, one head from ARROW_HEADS
     * other than bluntarrowhead, and two shafts. Since 1 + 2 = 3, any other item makes the counts
     * fail.
     */
    public static boolean matches(List<ItemStack> slots) {
        return slots.size() == 3
                && slots.stream().filter(stack -> VisualParts.ARROW_HEADS.contains(VisualParts.shape(stack.getItem()))
                && !VisualParts.shape(stack.getItem()).equals("bluntarrowhead")).count() == 1
                && slots.stream().filter(stack -> VisualParts.SHAFTS.contains(VisualParts.shape(stack.getItem())))
                .count() == 2;
    }

    /**
     * Returns EMPTY if any component lacks part data or if the two-part base cannot be built. It
     * expects the mix that matches accepts: orElseThrow fails without a head, and shafts.get(1)
     * fails with fewer than two shafts.
     */
    public static ItemStack assemble(List<ItemStack> components) {
        if (components.stream().anyMatch(stack -> PartStats.data(stack).isEmpty())) return ItemStack.EMPTY;
        ItemStack head = components.stream()
                .filter(stack -> VisualParts.ARROW_HEADS.contains(VisualParts.shape(stack.getItem()))).findFirst()
                .orElseThrow();
        List<ItemStack> shafts = components.stream()
                .filter(stack -> VisualParts.SHAFTS.contains(VisualParts.shape(stack.getItem()))).toList();
        ItemStack base = PartStats.assemble(List.of(head, shafts.get(0)));
        if (base.isEmpty()) return ItemStack.EMPTY;
        // Fixing the order as head, first shaft, second shaft makes the shape name and material
        // list independent of slot order, giving a shape of the form head_shaft_shaft.
        List<ItemStack> assembled = List.of(head, shafts.get(0), shafts.get(1));
        String shape = assembled.stream().map(stack -> VisualParts.shape(stack.getItem()))
                .collect(Collectors.joining("_"));
        ItemStack result = VisualParts.create(shape, assembled.stream().map(stack -> VisualParts.material(stack, 0))
                .toList());
        CompoundTag data = PartStats.data(base);
        LinkedHashMap<String, Double> properties = new LinkedHashMap<>(PartStats.properties(base).values());
        LinkedHashSet<String> flags = new LinkedHashSet<>(PartStats.properties(base).flags());
        // The second shaft adds its flags and a quarter of its magic emission and absorption;
        // merge with Double::sum also inserts that quarter when base lacks the key.
        flags.addAll(PartStats.properties(shafts.get(1)).flags());
        for (String key : List.of("magic_emission", "magic_absorption"))
            properties.merge(key, PartStats.properties(shafts.get(1)).get(key) * 0.25, Double::sum);
        CompoundTag converted = data.getCompound("converted");
        // Mass sums all three parts. Reach adds 1.25 to both shafts' reach bonuses and holds the
        // total to 1.5..4.5, so bonuses of 0.5 each give 2.25 and no bonus gives 1.5.
        double mass = assembled.stream().mapToDouble(stack -> PartStats.data(stack).getCompound("converted")
                .getDouble("mass")).sum();
        double reach = Math.clamp(1.25 + shafts.stream().mapToDouble(stack -> PartStats.data(stack).getCompound("converted")
                .getDouble("reach_bonus")).sum(), 1.5, 4.5);
        // Damage is 10% above the base, and attack speed is 20% below it with a floor of 0.2; for
        // example, 1.6 becomes 1.28.
        double damage = converted.getDouble("damage") * 1.1;
        double speed = Math.max(0.2, converted.getDouble("attack_speed") * 0.8);
        converted.putDouble("mass", mass);
        converted.putDouble("reach_bonus", reach);
        converted.putDouble("damage", damage);
        converted.putDouble("attack_speed", speed);
        // Durability is recomputed over all three parts, and the speed property mirrors the new
        // attack speed.
        properties.put("durability", PartDurability.lifetime(assembled));
        properties.put("speed", speed);
        data.put("properties", new MaterialProperties(properties, flags).save());
        PartStyles.describe(data, assembled);
        PartStats.write(result, data);
        ItemAttributeModifiers.Builder attributes = ItemAttributeModifiers.builder();
        for (ItemAttributeModifiers.Entry entry : base.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY).modifiers()) {
            String id = entry.modifier().id().toString();
            // Three base modifiers are rewritten with the new values. Damage and speed subtract 1
            // and 4, the player's base attack damage and attack speed in vanilla, and reach takes
            // the clamped total. Every other modifier is copied unchanged.
            double amount = id.equals("calrobex:head_damage") ? damage - 1
                    : id.equals("calrobex:weapon_speed") ? speed - 4
                    : id.equals("calrobex:glaive_reach") ? reach : entry.modifier().amount();
            attributes.add(entry.attribute(), new AttributeModifier(entry.modifier().id(), amount,
                    entry.modifier().operation()), entry.slot());
        }
        result.set(DataComponents.ATTRIBUTE_MODIFIERS, attributes.build());
        result.set(DataComponents.TOOL, base.get(DataComponents.TOOL));
        // Part durability and native behavior state come from all components, not just the
        // two-part base.
        PartDurability.attach(result, assembled);
        NativeBehaviors.inheritState(result, components);
        return result;
    }
}
