/*
 * Builds a quarterstaff item from part stacks, and turns a staff part back into a plain part when
 * it is reused as an ingredient. assemble marks each copied part with a staff_capacity flag and
 * doubles its part_damage. It then averages the material properties, sums the mass and reach, and
 * writes the converted stats and attribute modifiers onto the new item. ingredient removes the
 * flag and halves the damage, so the two methods are inverses on part_damage.
 */
package dev.calrobex.parts;

import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.effects.NativeBehaviors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Quarterstaffs are assembled from parts whose damage is doubled while used as staff parts; ingredient() undoes this. */
public final class Quarterstaff {
    private Quarterstaff() {}

    /**
     * Works on a single-item copy, so the input stack and its count are left untouched.
     */
    public static ItemStack ingredient(ItemStack input) {
        ItemStack output = input.copyWithCount(1);
        CompoundTag data = PartStats.data(output);
        // Only flagged parts are halved, so a part that never went into a staff keeps its damage.
        if (data.getBoolean("staff_capacity")) {
            data.remove("staff_capacity");
            data.putDouble("part_damage", data.getDouble("part_damage") / 2.0);
            PartStats.write(output, data);
        }
        return output;
    }

    public static ItemStack assemble(List<ItemStack> input) {
        // Any part without stat data aborts the whole assembly.
        if (input.stream().anyMatch(stack -> PartStats.data(stack).isEmpty())) return ItemStack.EMPTY;
        ArrayList<ItemStack> parts = new ArrayList<>();
        for (ItemStack source : input) {
            ItemStack part = source.copyWithCount(1);
            CompoundTag data = PartStats.data(part);
            // The flag stops a part that is already doubled from being doubled again, so
            // part_damage is at most twice its plain value.
            if (!data.getBoolean("staff_capacity")) {
                data.putBoolean("staff_capacity", true);
                data.putDouble("part_damage", data.getDouble("part_damage") * 2.0);
            }
            PartStats.write(part, data);
            parts.add(part);
        }
        // The shape name joins the part shapes with "_" in input order, so the same parts in a
        // different order give a different shape.
        String shape = parts.stream().map(part -> VisualParts.shape(part.getItem())).collect(Collectors.joining("_"));
        ItemStack result = VisualParts.create(shape, parts.stream().map(part -> VisualParts.material(part, 0)).toList());

        LinkedHashMap<String, Double> values = new LinkedHashMap<>(); LinkedHashSet<String> flags = new LinkedHashSet<>();
        // Each material property is the plain average over the parts, not weighted by mass.
        for (String name : MaterialProperties.NAMES) values.put(name, parts.stream().mapToDouble(part -> PartStats.properties(part).get(name)).average().orElse(0));
        parts.forEach(part -> flags.addAll(PartStats.properties(part).flags()));
        double mass = parts.stream().mapToDouble(part -> PartStats.data(part).getCompound("converted").getDouble("mass")).sum();
        // Replaces any averaged durability with the lifetime PartDurability computes for the whole
        // set.
        values.put("durability", PartDurability.lifetime(parts));
        // For example, mass 16 and hardness 50 give 2 + 4 × 0.4 + 50 × 0.16 = 11.6, and the result
        // is kept between 2 and 40.
        double damage = Math.clamp(2.0 + Math.sqrt(mass) * .4 + values.get("hardness") * .16, 2.0, 40.0);
        // Heavier staffs are slower. For example, flexibility 40 and mass 16 give 2.8 + 1.0 − 0.36
        // = 3.44, kept between 0.5 and 3.5.
        double speed = Math.clamp(2.8 + values.get("flexibility") * .025 - Math.sqrt(mass) * .09, .5, 3.5);

        CompoundTag data = new CompoundTag(); data.put("properties", new MaterialProperties(values, flags).save());
        CompoundTag stats = new CompoundTag(); stats.putDouble("damage", damage); stats.putDouble("attack_speed", speed); stats.putDouble("mass", mass);
        stats.putDouble("sweep_ratio", 30); stats.putDouble("sweep_radius", 1.25); stats.putDouble("guard", 15);
        // The parts' reach bonuses are added to 0.75 and kept between 1 and 3.5, so parts with no
        // reach still give 1.
        stats.putDouble("reach_bonus", Math.clamp(.75 + parts.stream().mapToDouble(part -> PartStats.data(part).getCompound("converted").getDouble("reach_bonus")).sum(), 1, 3.5));
        data.put("converted", stats); PartStyles.describe(data, parts); PartStats.write(result, data);
        // The subtractions offset the player's base attack damage of 1 and base attack speed of 4,
        // so the final values match damage and speed.
        result.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(ResourceLocation.parse("calrobex:head_damage"), damage - 1, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(ResourceLocation.parse("calrobex:weapon_speed"), speed - 4, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(ResourceLocation.parse("calrobex:staff_reach"), stats.getDouble("reach_bonus"), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build());
        // State is inherited from the original input stacks, not from the flagged copies.
        PartDurability.attach(result, parts); NativeBehaviors.inheritState(result, input); return result;
    }
}
