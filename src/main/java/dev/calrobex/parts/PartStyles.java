/*
 * Turns a list of part stacks into one map of combined combat and mining stats, and into the names
 * of the shape combinations they form. combine first folds each part's "converted" values, then
 * adds fixed bonuses for the combination names that synergies() derives from shapes and material
 * flags. describe stores the same shapes and combination names on an item's data. sweepRadius and
 * stat read single converted values back from a finished stack.
 */
package dev.calrobex.parts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;

/** Shape combinations combine additive bonuses from the parts with bonuses from named synergies. */
public final class PartStyles {
    /**
     * Keys in this list are added up across all parts; the other keys combine() reads use max or
     * product instead.
     */
    private static final List<String> ADDED = List.of(
            "guard", "armor_piercing", "combo_bonus", "opening_bonus", "two_hand_bonus",
            "knockback", "knockback_resistance", "weapon_reach", "mining_reach", "impact_bonus");

    private PartStyles() {}

    /**
     * Each key appears in the result only if some part or some matched combination supplies it, so
     * callers should treat a missing key as "no bonus".
     */
    public static Map<String, Double> combine(List<ItemStack> parts) {
        Map<String, Double> result = new LinkedHashMap<>();
        for (ItemStack part : parts) {
            CompoundTag converted = PartStats.data(part).getCompound("converted");
            for (String key : ADDED) if (converted.contains(key)) result.merge(key, converted.getDouble(key), Double::sum);
            // These take the largest value among the parts, so a 1.5 and a 2.0 sweep radius give
            // 2.0, not 3.5.
            for (String key : List.of("sweep_ratio", "sweep_radius", "mining_area")) if (converted.contains(key)) result.merge(key, converted.getDouble(key), Math::max);
            // The multipliers compound: parts with 1.1 and 1.2 give 1.32.
            if (converted.contains("mining_multiplier")) result.merge("mining_multiplier", converted.getDouble("mining_multiplier"), (a, b) -> a * b);
        }
        // Combination bonuses are applied after the part totals. A name with no case below, such
        // as "forester" or "woodenbow", leaves the map unchanged.
        for (String synergy : synergies(parts)) switch (synergy) {
            case "duelist" -> { result.merge("guard", 8.0, Double::sum); result.merge("armor_piercing", 5.0, Double::sum); }
            case "greatsword" -> result.merge("two_hand_bonus", 12.0, Double::sum);
            case "polecleaver" -> { result.merge("sweep_radius", .4, Double::sum); result.merge("sweep_ratio", 5.0, Double::sum); }
            // put replaces any handling_multiplier already in the map rather than combining with
            // it.
            case "balancedmaul" -> { result.put("handling_multiplier", 1.12); result.merge("knockback", .2, Double::sum); }
            // If no part supplied mining_multiplier, merge stores the factor itself, for example
            // 1.2 for trailbreaker.
            case "trailbreaker", "delver" -> result.merge("mining_multiplier", synergy.equals("trailbreaker") ? 1.2 : 1.15, (a, b) -> a * b);
            case "hookguard" -> { result.merge("guard", 6.0, Double::sum); result.merge("combo_bonus", 2.0, Double::sum); }
            case "bracedpoint" -> { result.merge("guard", 6.0, Double::sum); result.merge("armor_piercing", 6.0, Double::sum); }
            case "skirmisher" -> { result.merge("weapon_reach", .25, Double::sum); result.merge("combo_bonus", 1.5, Double::sum); }
        }
        // The caps come after the combination bonuses, so parts with guard 20 and 18 plus
        // duelist's 8 (46 in total) still end at 35.
        result.computeIfPresent("guard", (k, v) -> Math.min(35.0, v)); result.computeIfPresent("armor_piercing", (k, v) -> Math.min(50.0, v)); result.computeIfPresent("two_hand_bonus", (k, v) -> Math.min(35.0, v));
        // Map.copyOf returns an unmodifiable map whose iteration order is unspecified, so the
        // insertion order of the LinkedHashMap does not carry over.
        return Map.copyOf(result);
    }

    /**
     * Each check runs on its own, so one part set can earn several names. containsAll and contains
     * ignore extra parts and repeated shapes.
     */
    public static List<String> synergies(List<ItemStack> parts) {
        List<String> shapes = parts.stream().map(s -> VisualParts.shape(s.getItem())).toList(); List<String> result = new ArrayList<>();
        if (shapes.contains("rapierblade") && shapes.contains("guardedhandle")) result.add("duelist");
        // The exact count means a long blade and a long handle joined with any third part do not
        // count as a greatsword.
        if (shapes.contains("longblade") && shapes.contains("longhandle") && parts.size() == 2) result.add("greatsword");
        if (shapes.contains("cleaverblade") && (shapes.contains("heavyshaft") || shapes.contains("bracedshaft"))) result.add("polecleaver");
        if (shapes.contains("hammerhead") && shapes.contains("counterweighthandle")) result.add("balancedmaul");
        if (shapes.contains("mattockhead") && shapes.contains("toolhandle")) result.add("trailbreaker");
        if (shapes.containsAll(List.of("shortblade", "hollowshaft", "wrappedhandle"))) result.add("skirmisher");
        if (shapes.containsAll(List.of("pickhead", "bracedshaft", "toolhandle"))) result.add("delver");
        if (shapes.containsAll(List.of("axehead", "bracedshaft", "toolhandle"))) result.add("forester");
        if (shapes.containsAll(List.of("shovelhead", "hollowshaft", "toolhandle"))) result.add("digger");
        if (shapes.containsAll(List.of("hoehead", "heavyshaft", "toolhandle"))) result.add("thresher");
        if (shapes.containsAll(List.of("sicklehead", "guardedhandle"))) result.add("hookguard");
        // Any arrow head counts except the blunt one.
        if (shapes.contains("bracedshaft") && shapes.stream().anyMatch(shape -> VisualParts.ARROW_HEADS.contains(shape) && !shape.equals("bluntarrowhead"))) result.add("bracedpoint");
        // The flags are checked on the same part that has the matching shape, so an organic string
        // does not make the bow body qualify.
        if (parts.stream().anyMatch(part -> VisualParts.BOW_BODIES.contains(VisualParts.shape(part.getItem())) && PartStats.properties(part).flags().contains("organic")) && parts.stream().anyMatch(part -> VisualParts.BOW_STRINGS.contains(VisualParts.shape(part.getItem())) && PartStats.properties(part).flags().contains("fibrous"))) result.add("woodenbow");
        return List.copyOf(result);
    }

    /**
     * Overwrites any existing "styles" and "synergies" entries on data. Shapes are written in part
     * order, including duplicates.
     */
    public static void describe(CompoundTag data, List<ItemStack> parts) {
        ListTag styles = new ListTag(); parts.forEach(part -> styles.add(StringTag.valueOf(VisualParts.shape(part.getItem())))); data.put("styles", styles);
        ListTag synergies = new ListTag(); synergies(parts).forEach(name -> synergies.add(StringTag.valueOf(name))); data.put("synergies", synergies);
    }

    /**
     * A negative reach_bonus counts as zero. For example, a radius of 1.25 with reach 2 gives 1.25
     * + 1.5 = 2.75, and the result is kept between 0.5 and 4.
     */
    public static double sweepRadius(ItemStack stack) { return Math.clamp(stat(stack, "sweep_radius") + Math.max(0, stat(stack, "reach_bonus")) * .75, .5, 4.0); }
    /**
     * A missing "converted" tag or key reads as 0.
     */
    public static double stat(ItemStack stack, String key) { return PartStats.data(stack).getCompound("converted").getDouble(key); }
}
