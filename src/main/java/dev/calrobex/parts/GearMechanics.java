/*
 * Turns a material's properties into stat adjustments for crafted gear parts, and decides which
 * stats and flags matter for an item. convert copies a base stat map and normalizes the role. Its
 * role-specific branches then scale only keys that are already present, with a floor of 0.01, and
 * flags count as 0 or 1 through flag. enchantment, abilityPower and cooldown read a stack's
 * properties through PartStats and return bounded factors. balance and handling compute a weight
 * distribution and the handling factor it gives. relevantStats and relevantFlag choose, by item
 * kind and part role, which stats and flags apply.
 */
package dev.calrobex.parts;

import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.effects.TagTraits;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class GearMechanics {
    private GearMechanics() {}

    /**
     * Turns the presence of a flag into 1.0 or 0.0, so a formula can add a fixed bonus per flag by
     * multiplying; for example, flag(p, "sturdy") * 0.15 adds 0.15 only when sturdy is set.
     */
    public static double flag(MaterialProperties properties, String flag) {
        return properties.flags().contains(flag) ? 1.0 : 0.0;
    }

    /**
     * Returns an unmodifiable map, and the base map is copied rather than altered. Keys missing
     * from base stay missing, except movement_penalty for armor and part_durability for tool
     * parts, which are put outright.
     */
    public static Map<String, Double> convert(String role, MaterialProperties properties, Map<String, Double> base) {
        Map<String, Double> result = new LinkedHashMap<>(base);
        // Buckler and the ranged mapping are normalized first, so every role check below sees the
        // shared names; relevantStats does the same normalization.
        if (role.equals("buckler")) role = "shield";
        role = VisualParts.rangedRole(role);
        boolean handle = VisualParts.HANDLES.contains(role) || VisualParts.SHAFTS.contains(role);
        boolean string = role.equals("bowstring");
        // For non-negative flexibility the first term starts at 0.85 and rises toward 1.15; for
        // example, 40 gives 0.85 + 0.5 * 0.3 = 1.0. Flags then add or subtract percentages, so a
        // sturdy material with flexibility 40 yields 1.15. Fibrous helps handles, shafts and
        // bowstrings three times as much as it helps other roles.
        double fracture = (0.85 + properties.get("flexibility") / (40 + properties.get("flexibility")) * 0.3)
                * (1 + flag(properties, "sturdy") * 0.15 - flag(properties, "brittle") * 0.04
                - flag(properties, "shattering") * 0.06 - flag(properties, "organic") * 0.04
                + flag(properties, "unbreakable_source") * 0.6
                + flag(properties, "fibrous") * (handle || string ? 0.12 : 0.04));
        multiply(result, "durability", fracture);
        // Ammo uses are rounded to whole numbers and held to 2..64. For example, 10 uses at factor
        // 1.06 gives rint(10.6) = 11, and 1 use is raised to 2.
        if (result.containsKey("ammo_uses")) result.computeIfPresent("ammo_uses",
                (ignored, value) -> Math.clamp(Math.rint(value * fracture), 2, 64));
        // The multiplier itself moves by at most 20% in either direction, whatever fracture is.
        multiply(result, "durability_multiplier", Math.clamp(fracture, 0.8, 1.2));
        // Shafts and bowstrings gain from raw durability: 100 gives 0.8 + 10/80 = 0.925, and 1600
        // would give 1.3 but clamps to 1.2. Durability is floored at 1 before the square root, so
        // the lowest possible result is the 0.85 clamp.
        if (VisualParts.SHAFTS.contains(role) || string) multiply(result, "durability_multiplier",
                Math.clamp(0.8 + Math.sqrt(Math.max(1, properties.get("durability"))) / 80, 0.85, 1.2));
        // Shafts add 0.005 speed bonus for each point of speed.
        if (VisualParts.SHAFTS.contains(role)) result.computeIfPresent("speed_bonus",
                (ignored, value) -> value + properties.get("speed") * 0.005);
        if (handle) {
            multiply(result, "durability_multiplier", 1 + flag(properties, "sticky") * 0.06
                    + flag(properties, "abrasive") * 0.04);
            result.computeIfPresent("speed_bonus", (ignored, value) -> value + flag(properties, "elastic") * 0.04);
        }
        if (VisualParts.HEADS.contains(role)) multiply(result, "mining_speed", 1 + flag(properties, "abrasive") * 0.08);
        // Arrowheads scale damage_multiplier and blades scale damage, with crystalline adding 4%
        // and abrasive 3%.
        if (VisualParts.BLADES.contains(role) || role.equals("arrowhead")) {
            multiply(result, role.equals("arrowhead") ? "damage_multiplier" : "damage", 1
                    + flag(properties, "crystalline") * 0.04 + flag(properties, "abrasive") * 0.03);
        }
        if (role.equals("bluntarrowhead")) {
            multiply(result, "damage_multiplier", 1 + flag(properties, "metallic") * 0.04);
        }
        if (VisualParts.ARMOR.contains(role)) {
            result.computeIfPresent("armor_toughness", (ignored, value) -> value + flag(properties, "metallic") * 0.3
                    + properties.get("flexibility") * 0.015);
            // The penalty is mass over a divisor that grows by 80 per point of flexibility, capped
            // at 0.04 and then scaled to 0..4. For example, mass 28 with flexibility 0 gives
            // 28/1400 = 0.02, so a penalty of 2; a base without mass gives 0.
            result.put("movement_penalty", 100 * Math.clamp(result.getOrDefault("mass", 0.0)
                    / (1400 + properties.get("flexibility") * 80), 0, 0.04));
        }
        // Mass adds up to 10% block strength, and the cap is reached at mass 200.
        if (role.equals("shield")) multiply(result, "block_strength", 1 + flag(properties, "mechanical") * 0.08
                + flag(properties, "elastic") * 0.08 + Math.min(0.1, result.getOrDefault("mass", 0.0) / 2000));
        if (role.equals("bowbody")) {
            multiply(result, "draw_speed", 1 + flag(properties, "elastic") * 0.10
                    + properties.get("speed") * 0.005);
            multiply(result, "projectile_speed", Math.clamp(1 + properties.get("magic_emission") * 0.004
                    - flag(properties, "brittle") * 0.08, 0.7, 1.2));
        }
        if (string) {
            // This factor is not clamped: elastic and fibrous together give 1.25, while metallic,
            // brittle and shattering together give 0.7. multiply still keeps each stat at 0.01 or
            // more.
            double stringQuality = 1 + flag(properties, "elastic") * 0.15 + flag(properties, "fibrous") * 0.10
                    - flag(properties, "metallic") * 0.05 - flag(properties, "brittle") * 0.15
                    - flag(properties, "shattering") * 0.10;
            multiply(result, "projectile_speed_multiplier", stringQuality);
            multiply(result, "draw_speed_multiplier", stringQuality * (1 + properties.get("speed") * 0.005));
        }
        if (role.equals("arrowshaft")) {
            multiply(result, "projectile_speed_multiplier", Math.clamp(1 + properties.get("speed") * 0.005
                    - flag(properties, "brittle") * 0.04, 0.8, 1.15));
        }
        if (role.equals("fletching")) {
            multiply(result, "accuracy", 1 + flag(properties, "fibrous") * 0.12 + flag(properties, "elastic") * 0.06
                    - flag(properties, "brittle") * 0.12);
        }
        // Streamlined applies to every role and stacks on the role-specific changes above.
        if (properties.flags().contains("streamlined")) {
            multiply(result, "attack_speed", 1.08);
            multiply(result, "draw_speed", 1.08);
            multiply(result, "projectile_speed_multiplier", 1.05);
            multiply(result, "accuracy", 1.08);
            if (handle) result.computeIfPresent("speed_bonus", (ignored, value) -> value + 0.05);
        }
        // This runs last so that the capacity calculation sees every adjustment made above. Tool
        // parts get a part_durability entry; armor and shields instead lose 92% of their
        // durability when powdery.
        if (PartDurability.toolPart(role)) result.put("part_durability",
                PartDurability.capacity(role, properties, result));
        else if (VisualParts.ARMOR.contains(role) || role.equals("shield")) multiply(result, "durability",
                properties.flags().contains("powdery") ? 0.08 : 1);
        return Map.copyOf(result);
    }

    /**
     * Changes only keys that are already present and floors the result at 0.01, so a negative
     * factor cannot drive a stat to zero or below.
     */
    private static void multiply(Map<String, Double> values, String key, double factor) {
        values.computeIfPresent(key, (ignored, value) -> Math.max(0.01, value * factor));
    }

    /**
     * Sums enchantment value, a fifth of magic absorption, 3 for enchanted and 1 for crystalline,
     * then holds the total to 1..100. For example, value 10, absorption 20 and enchanted give 10 +
     * 4 + 3 = 17.
     */
    public static double enchantment(ItemStack stack) {
        MaterialProperties properties = PartStats.properties(stack);
        return Math.clamp(properties.get("enchantment_value") + properties.get("magic_absorption") * 0.2
                + flag(properties, "enchanted") * 3 + flag(properties, "crystalline"), 1, 100);
    }

    /**
     * Emission follows a saturating curve: 30 gives 1 + 0.5 * 0.35 = 1.175, and larger values
     * approach 1.35. Conductive adds 0.03 on top.
     */
    public static double abilityPower(ItemStack stack) {
        MaterialProperties properties = PartStats.properties(stack);
        double capacity = properties.get("magic_emission");
        return 1 + capacity / (30 + capacity) * 0.35 + flag(properties, "conductive") * 0.03;
    }

    /**
     * The cooldown factor shrinks with emission on the same curve, so 30 gives 1 - 0.125 = 0.875.
     * Mechanical and signal_emitting each take off another 0.08, and the result stays within
     * 0.6..1.
     */
    public static double cooldown(ItemStack stack) {
        MaterialProperties properties = PartStats.properties(stack);
        double capacity = properties.get("magic_emission");
        return Math.clamp(1 - capacity / (30 + capacity) * 0.25 - flag(properties, "mechanical") * 0.08
                - flag(properties, "signal_emitting") * 0.08, 0.6, 1);
    }

    /**
     * Counts the shaft as half forward weight, so head 2, shaft 2 and handle 1 give (2 + 1) / 5 =
     * 0.6. A total mass of zero or less falls back to a neutral 0.5.
     */
    public static double balance(double head, double shaft, double handle) {
        double mass = head + shaft + handle;
        return mass > 0 ? (head + shaft * 0.5) / mass : 0.5;
    }

    /**
     * Both forward balance and mass reduce handling; for example, balance 0.6 and mass 100 give
     * 0.95 / 1.12 ≈ 0.848. Negative mass counts as 0, and the result is held to 0.7..1.15.
     */
    public static double handling(double balance, double mass) {
        return Math.clamp((1 - (balance - 0.5) * 0.5) / (1 + Math.sqrt(Math.max(0, mass)) * 0.012), 0.7, 1.15);
    }

    /**
     * Non-material items report every property name. Wands and focus parts get a fixed
     * magic-oriented set. Rope darts and elytra return fixed sets early, so the hammer, arrow and
     * powers adjustments at the end never reach them.
     */
    public static Set<String> relevantStats(ItemStack stack, boolean powers) {
        if (!VisualParts.isMaterialItem(stack.getItem())) return Set.copyOf(MaterialProperties.NAMES);
        String role = VisualParts.shape(stack.getItem());
        String kind = VisualParts.kind(stack.getItem());
        if (role.equals("buckler")) role = "shield";
        role = VisualParts.rangedRole(role);
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (!kind.equals("wand") && !role.equals("focus")) {
            // The meteor variant of the rope dart differs only in leaving out sharpness.
            if (RopeDarts.is(stack)) return RopeDarts.meteor(stack) ? Set.of("flexibility", "hardness",
                    "density", "durability", "magic_absorption", "magic_emission", "enchantment_value")
                    : Set.of("flexibility", "hardness", "sharpness", "density", "durability",
                    "magic_absorption", "magic_emission", "enchantment_value");
            if (kind.equals("elytra")) return Set.of("flexibility", "hardness", "density", "durability",
                    "magic_absorption", "magic_emission", "enchantment_value");
            if (kind.equals("part")) {
                if (VisualParts.HANDLES.contains(role) || VisualParts.SHAFTS.contains(role))
                    result.addAll(List.of("flexibility", "hardness", "density", "durability", "speed"));
                else if (role.equals("arrowhead")) result.addAll(List.of("sharpness", "density"));
                else if (role.equals("bluntarrowhead")) result.addAll(List.of("hardness", "density", "durability"));
                else if (role.equals("fletching")) result.addAll(List.of("flexibility", "density", "durability"));
                else if (role.equals("arrowshaft")) result.addAll(List.of("flexibility", "hardness", "density",
                        "durability", "speed"));
                else if (role.equals("bowstring")) result.addAll(List.of("flexibility", "density", "durability", "speed"));
                else if (role.equals("bowbody")) result.addAll(List.of("flexibility", "hardness", "density",
                        "durability", "speed", "magic_emission"));
                else result.addAll(List.of("hardness", "sharpness", "density", "durability", "speed"));
                if (VisualParts.HEADS.contains(role)) result.add("mining_tier");
            } else if (kind.equals("armor") || kind.equals("shield"))
                result.addAll(List.of("flexibility", "hardness", "density", "durability", "magic_absorption"));
            else if (kind.equals("bow"))
                result.addAll(List.of("flexibility", "hardness", "density", "durability", "speed", "magic_emission"));
            else if (kind.equals("arrow")) {
                result.addAll(List.of("flexibility", "hardness", "density", "speed"));
                // Blunt arrows report durability instead of sharpness, matching how relevantFlag
                // treats blunt arrows.
                if (stack.getItem() instanceof RangedItems.MaterialArrowItem arrow && arrow.blunt)
                    result.add("durability");
                else result.add("sharpness");
            } else {
                result.addAll(List.of("flexibility", "hardness", "density", "sharpness", "durability", "speed"));
                if (Set.of("pick", "axe", "hoe", "shovel", "hammer", "mattock").contains(kind)) result.add("mining_tier");
            }
            // Sharpness is dropped after the lists are built, whether the role or the kind marks
            // the item as a hammer.
            if (role.equals("hammerhead") || kind.equals("hammer")) result.remove("sharpness");
            // Arrows and arrow parts never report magic absorption or enchantment value. Powers
            // adds emission to every item that reaches this point.
            if (!kind.equals("arrow") && !Set.of("arrowhead", "bluntarrowhead", "arrowshaft", "fletching").contains(role))
                result.addAll(List.of("magic_absorption", "enchantment_value"));
            if (powers) result.addAll(List.of("magic_emission"));
        } else return Set.of("durability", "density", "magic_absorption", "magic_emission", "enchantment_value");
        return Set.copyOf(result);
    }

    /**
     * The checks run in order and the first match decides. Wands and focus parts accept every
     * flag, flags known to TagTraits defer to it, and non-material items and parts accept all
     * flags before any kind-specific rule runs.
     */
    public static boolean relevantFlag(ItemStack stack, String flag, boolean powers) {
        if (VisualParts.kind(stack.getItem()).equals("wand") || VisualParts.shape(stack.getItem()).equals("focus"))
            return true;
        if (TagTraits.known(flag)) return TagTraits.relevant(flag, VisualParts.kind(stack.getItem()));
        if (!VisualParts.isMaterialItem(stack.getItem()) || VisualParts.kind(stack.getItem()).equals("part")) return true;
        // Power flags matter only when powers are on, except mechanical on shields, which convert
        // uses for block strength.
        if (Set.of("explosive", "incendiary", "freezing", "teleporting", "healing", "status_inflicting",
                "native_ability", "mechanical", "signal_emitting").contains(flag))
            return powers || flag.equals("mechanical") && VisualParts.kind(stack.getItem()).equals("shield");
        // Insulating applies only to material armor and shields, while organic also applies to any
        // damageable item.
        if (Set.of("insulating", "organic").contains(flag))
            return stack.getItem() instanceof VisualParts.MaterialArmor
                    || stack.getItem() instanceof VisualParts.MaterialShield
                    || (!flag.equals("insulating") && stack.isDamageableItem());
        String kind = VisualParts.kind(stack.getItem());
        boolean blunt = stack.getItem() instanceof RangedItems.MaterialArrowItem arrow && arrow.blunt;
        // Sharp arrows ignore these flags, while blunt arrows keep them.
        if (Set.of("porous", "water_sensitive", "unbreakable_source", "shattering",
                "organic").contains(flag) && kind.equals("arrow") && !blunt) return false;
        if (flag.equals("powdery")) return !kind.equals("arrow");
        if (flag.equals("buoyant")) return kind.equals("armor");
        if (flag.equals("enchanted")) return !kind.equals("arrow");
        if (flag.equals("conductive")) return powers || kind.equals("armor") || kind.equals("shield");
        // Metallic counts only for armor and blunt arrows.
        if (flag.equals("metallic")) return kind.equals("armor") || blunt;
        if (flag.equals("edible")) return stack.has(DataComponents.FOOD);
        if (Set.of("abrasive", "sticky").contains(flag)) return !VisualParts.kind(stack.getItem()).equals("armor");
        return true;
    }
}
