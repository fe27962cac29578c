/*
 * Gives shattering heads and blades a bonus that grows as they wear, raising the assembled tool's
 * sharpness, speed, damage and mining speed by the head's wear fraction. PartDurability calls
 * update after each durability refresh. update stores the unworn stats in fracture_base once, so
 * each call scales from those values. It then rewrites the converted stats, the head_damage and
 * weapon_speed attribute modifiers, and the matching tool mining rules.
 */
package dev.calrobex.parts;

import dev.calrobex.analysis.MaterialProperties;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;

public final class PartFracture {
    private PartFracture() {}

    /**
     * Returns the fraction of a head's explicit part_durability already used, from 0 to 1. It is
     * zero for the focus, for parts that are neither blade nor head, and for parts without the
     * shattering flag or an explicit part_durability.
     */
    public static double wear(ItemStack head) {
        if (VisualParts.shape(head.getItem()).equals("focus")) return 0.0;
        if (!VisualParts.BLADES.contains(VisualParts.shape(head.getItem())) && !VisualParts.HEADS.contains(VisualParts.shape(head.getItem()))) return 0.0;
        if (!PartStats.data(head).getCompound("properties").getCompound("flags").getBoolean("shattering")) return 0.0;
        var converted = PartStats.data(head).getCompound("converted");
        if (!converted.contains("part_durability")) return 0.0;
        return Math.clamp(PartDurability.damage(head) / Math.max(1.0, converted.getDouble("part_durability")), 0.0, 1.0);
    }

    /**
     * At full wear, sharpness rises by 60% and speed by 25%; unworn parts get the base object back
     * unchanged.
     */
    public static MaterialProperties properties(ItemStack part, MaterialProperties base) {
        double wear = wear(part);
        if (wear <= 0.0) return base;
        var values = new LinkedHashMap<>(base.values());
        values.put("sharpness", base.get("sharpness") * (1.0 + wear * .6));
        values.put("speed", base.get("speed") * (1.0 + wear * .25));
        return new MaterialProperties(Map.copyOf(values), base.flags());
    }

    public static void update(ItemStack stack, List<ItemStack> parts) {
        if (!(stack.getItem() instanceof VisualParts.VisualItem item) || !item.assembled() || parts.isEmpty()) return;
        var head = parts.getFirst(); double wear = wear(head);
        var tag = PartStats.data(stack); var stats = tag.getCompound("converted");
        // Once a base is saved, this keeps running even at zero wear, so a repaired tool returns
        // to its original stats.
        if (wear <= 0.0 && !tag.contains("fracture_base")) return;
        // The unworn stats are saved once so the fracture bonus is always applied to the original values.
        CompoundTag base;
        if (tag.contains("fracture_base")) base = tag.getCompound("fracture_base");
        else { base = new CompoundTag(); for (var key : List.of("damage", "attack_speed", "mining_speed")) if (stats.contains(key)) base.putDouble(key, stats.getDouble(key)); tag.put("fracture_base", base); }
        // Hammers gain no damage. For other tools, base damage 8 at wear 0.5 becomes 8*1.15=9.2.
        double damage = base.getDouble("damage") * (1.0 + (VisualParts.kind(stack.getItem()).equals("hammer") ? 0.0 : wear * .3));
        double speed = Math.min(5.0, base.getDouble("attack_speed") * (1.0 + wear * .25));
        double oldMining = stats.getDouble("mining_speed");
        double mining = Math.min(100.0, base.getDouble("mining_speed") * (1.0 + wear * .25));
        stats.putDouble("damage", damage); stats.putDouble("attack_speed", speed);
        if (base.contains("mining_speed")) stats.putDouble("mining_speed", mining);
        // fracture_bonus reaches 60 at full wear and is removed when the head is unworn.
        if (wear > 0.0) stats.putDouble("fracture_bonus", wear * 60.0); else stats.remove("fracture_bonus");
        var properties = PartStats.data(head).getCompound("properties");
        tag.getCompound("properties").putDouble("sharpness", properties.getDouble("sharpness") * (1.0 + wear * .6));
        tag.getCompound("properties").putDouble("speed", properties.getDouble("speed") * (1.0 + wear * .25));
        PartStats.write(stack, tag);
        var modifiers = ItemAttributeModifiers.builder();
        for (var entry : stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
            var modifier = entry.modifier();
            // The amounts are offsets from the player's base attack damage of 1 and base attack
            // speed of 4, so damage 9.2 becomes a +8.2 modifier; other modifiers are copied
            // unchanged.
            double amount = modifier.id().toString().equals("calrobex:head_damage") ? damage - 1.0 : modifier.id().toString().equals("calrobex:weapon_speed") ? speed - 4.0 : modifier.amount();
            modifiers.add(entry.attribute(), new AttributeModifier(modifier.id(), amount, modifier.operation()), entry.slot());
        }
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, modifiers.build());
        var tool = stack.get(DataComponents.TOOL);
        if (tool != null && oldMining > 0.0 && base.contains("mining_speed")) {
            // Only rules whose speed matches the previous mining speed within 0.001 take the new
            // value, and rules with other speeds stay as they were.
            var rules = tool.rules().stream().map(rule -> new Tool.Rule(rule.blocks(), rule.speed().map(value -> Math.abs(value - oldMining) < .001f ? (float) mining : value), rule.correctForDrops())).toList();
            stack.set(DataComponents.TOOL, new Tool(rules, tool.defaultMiningSpeed(), tool.damagePerBlock()));
        }
    }
}
