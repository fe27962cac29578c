/*
 * Tracks durability per part of an assembled tool and folds it into the stack's vanilla damage
 * bar. Parts are stored in the TOOL_PARTS component, and each carries its own part_damage. wear
 * spreads every point of tool damage across the parts by a load factor. endurance divides each
 * part's remaining capacity by its load, and the smallest quotient becomes the tool's life. attach
 * must follow any change to parts, because it rewrites the stored copies and recomputes
 * MAX_DAMAGE, DAMAGE and the fracture stats; hurt breaks the tool and hands back intact parts once
 * any part reaches its maximum.
 */
package dev.calrobex.parts;

import dev.calrobex.analysis.MaterialIdentity;
import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.effects.NativeBehaviors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.ConcretePowderBlock;
import net.minecraft.world.level.block.FallingBlock;

public final class PartDurability {
    private PartDurability() {}
    /**
     * A block item that is not a falling block counts as powder only when its tokens name sand,
     * gravel, powder or dust. Anything tagged ingots, nuggets or storage_blocks, or a sub-tag of
     * these, is never powder.
     */
    public static boolean powder(Item item) {
        if (item instanceof BlockItem block && !(block.getBlock() instanceof FallingBlock) && !MaterialIdentity.has(MaterialIdentity.sourceTokens(item), "sand", "gravel", "powder", "dust"))
            return false;
        if (item.builtInRegistryHolder().tags().anyMatch(tag -> { var path = tag.location().getPath();
            return path.equals("ingots") || path.startsWith("ingots/") || path.equals("nuggets") || path.startsWith("nuggets/") || path.equals("storage_blocks") || path.startsWith("storage_blocks/"); })) return false;
        // Concrete powder blocks qualify even when no token matches.
        return MaterialIdentity.has(MaterialIdentity.sourceTokens(item), "dust", "powder", "gunpowder", "meal", "sugar", "salt", "sand", "gravel") || item instanceof BlockItem block && block.getBlock() instanceof ConcretePowderBlock;
    }
    public static boolean toolPart(String shape) { return VisualParts.MELEE_HEADS.contains(shape) || VisualParts.HANDLES.contains(shape) || VisualParts.SHAFTS.contains(shape) || VisualParts.BOW_BODIES.contains(shape) || VisualParts.BOW_STRINGS.contains(shape); }
    /**
     * Multiplies the material durability by a toughness term and a per-role factor. Hardness and
     * flexibility each saturate as h/(30+h), so toughness runs from 0.8 toward 1.4. With hardness
     * 30 and flexibility 30 it is 0.8+0.175+0.125=1.1, and durability 100 on an axe head gives
     * rint(1.1*100*2.5)=275.
     */
    public static double capacity(String shape, MaterialProperties properties, Map<String, Double> converted) {
        double factor = switch (VisualParts.rangedRole(shape)) {
            case "focus" -> 1.5;
            case "shortblade" -> 1.0;
            case "armingblade" -> .7;
            case "longblade" -> .4;
            case "rapierblade" -> .55;
            case "cleaverblade" -> 1.3;
            case "axehead", "pickhead", "hammerhead" -> 2.5;
            case "macehead" -> 2.2;
            case "flangedmacehead", "warpickhead" -> 1.8;
            case "crowbillhead" -> 1.4;
            case "sicklehead" -> .9;
            case "scythehead" -> .65;
            case "hoehead", "shovelhead", "mattockhead" -> 1.8;
            case "pikeshaft" -> .5;
            case "shaft" -> .45;
            case "heavyshaft" -> .9;
            case "hollowshaft" -> .3;
            case "bracedshaft" -> 2.2;
            case "bracedhandle" -> 1.8;
            case "bowbody" -> .9;
            case "bowstring" -> .6;
            default -> 1.0;
        };
        var tough = .8 + properties.get("hardness") / (30.0 + properties.get("hardness")) * .35 + properties.get("flexibility") / (30.0 + properties.get("flexibility")) * .25;
        // A converted durability replaces the material's value outright; otherwise the material
        // durability is scaled by durability_multiplier, which defaults to 1.
        var base = tough * converted.getOrDefault("durability", properties.get("durability") * converted.getOrDefault("durability_multiplier", 1.0));
        // Powdery materials keep 8% of their capacity, and the rounded result is kept between 1
        // and 2,000,000.
        return Math.clamp(Math.rint(base * factor * (properties.flags().contains("powdery") ? .08 : 1.0)), 1.0, 2_000_000.0);
    }
    /**
     * Load factor of a single part: shafts, bow strings and long blades wear faster, and handles
     * wear at 0.45. A wear_multiplier in the part's converted data scales the result, limited to
     * 0.2–3.
     */
    public static double strain(ItemStack part) {
        var base = switch (VisualParts.rangedRole(VisualParts.shape(part.getItem()))) {
            case "pikeshaft" -> 1.6;
            case "shaft" -> 1.15;
            case "heavyshaft" -> 1.05;
            case "bowstring" -> 1.15;
            case "shortblade" -> .9;
            case "longblade" -> 1.15;
            default -> VisualParts.HANDLES.contains(VisualParts.shape(part.getItem())) ? .45 : 1.0;
        };
        double modifier = PartStats.data(part).getCompound("converted").contains("wear_multiplier") ? PartStats.data(part).getCompound("converted").getDouble("wear_multiplier") : 1.0;
        return base * Math.clamp(modifier, .2, 3.0);
    }
    // Shafts wear faster the heavier the heads are relative to the supporting parts.
    private static double strain(ItemStack part, List<ItemStack> parts) {
        var base = strain(part);
        if (!VisualParts.SHAFTS.contains(VisualParts.shape(part.getItem()))) return base;
        double head = parts.stream().filter(value -> VisualParts.MELEE_HEADS.contains(VisualParts.shape(value.getItem()))).mapToDouble(value -> PartStats.data(value).getCompound("converted").getDouble("mass")).sum();
        double shaft = parts.stream().filter(value -> VisualParts.SHAFTS.contains(VisualParts.shape(value.getItem())) || VisualParts.HANDLES.contains(VisualParts.shape(value.getItem()))).mapToDouble(value -> PartStats.data(value).getCompound("converted").getDouble("mass")).sum();
        // Example: heads of mass 4 against shafts and handles of mass 1 give
        // 0.85+sqrt(4)*0.15=1.15. The 0.1 floor avoids dividing by zero for massless shafts, and
        // the factor stays within 0.85–1.6.
        return base * Math.clamp(.85 + Math.sqrt(head / Math.max(.1, shaft)) * .15, .85, 1.6);
    }
    public static double maximum(ItemStack part) {
        var converted = PartStats.data(part).getCompound("converted");
        // An explicit part_durability overrides the computed capacity, and staff_capacity doubles
        // the maximum on both paths.
        if (converted.contains("part_durability")) return Math.max(1.0, converted.getDouble("part_durability")) * (PartStats.data(part).getBoolean("staff_capacity") ? 2 : 1);
        Map<String, Double> values = new LinkedHashMap<>();
        converted.getAllKeys().forEach(key -> values.put(key, converted.getDouble(key)));
        double result = capacity(VisualParts.shape(part.getItem()), PartStats.properties(part), values);
        // capacity already cuts materials flagged powdery, so this 8% cut applies only when the
        // flag is absent but the first material item is itself a powder; the cut is never applied
        // twice.
        if (!PartStats.properties(part).flags().contains("powdery") && powder(VisualParts.material(part, 0).getItem())) result *= .08;
        return Math.max(1.0, result) * (PartStats.data(part).getBoolean("staff_capacity") ? 2 : 1);
    }
    public static double damage(ItemStack part) { return PartStats.data(part).getDouble("part_damage"); }
    /**
     * Returns copies, so callers can change part data freely; the changes reach the tool only
     * through attach.
     */
    public static List<ItemStack> parts(ItemStack stack) { return stack.getOrDefault(VisualParts.TOOL_PARTS.get(), ItemContainerContents.EMPTY).stream().map(ItemStack::copy).toList(); }
    public static boolean supported(ItemStack stack) { return stack.getItem() instanceof ToolItem && !(stack.getItem() instanceof RangedItems.MaterialArrowItem) && stack.has(VisualParts.TOOL_PARTS.get()); }
    public static double lifetime(List<ItemStack> parts) { return endurance(parts, false); }
    // Braced parts, and stacked shafts behind a spear head, take over the load of the part before them.
    private static double[] wear(List<ItemStack> parts) {
        double[] result = new double[parts.size()];
        for (int i = 0; i < parts.size(); i++) result[i] = strain(parts.get(i), parts);
        boolean spear = !parts.isEmpty() && VisualParts.ARROW_HEADS.contains(VisualParts.shape(parts.getFirst().getItem()));
        for (int i = 1; i < parts.size(); i++) {
            var shape = VisualParts.shape(parts.get(i).getItem());
            var previous = VisualParts.shape(parts.get(i - 1).getItem());
            // The load moves forward and the earlier part drops to zero, so a chain of braced
            // parts piles all the load onto the last one. For example, [spear head, shaft, shaft]
            // with loads 1, 1.15, 1.15 becomes 1, 0, 2.3. Zero-load parts never wear.
            if (shape.equals("bracedshaft") || shape.equals("bracedhandle") || spear && VisualParts.SHAFTS.contains(shape) && VisualParts.SHAFTS.contains(previous)) { result[i] += result[i - 1]; result[i - 1] = 0; }
        }
        return result;
    }
    /**
     * Counts the tool damage points the parts can absorb: for each loaded part, its maximum (minus
     * current damage when remaining is true) divided by its load, taking the minimum. A maximum of
     * 100 under load 1.15 gives 86.96. With no loaded part it returns 1.0.
     */
    private static double endurance(List<ItemStack> parts, boolean remaining) {
        var load = wear(parts); double result = Double.POSITIVE_INFINITY;
        for (int i = 0; i < parts.size(); i++) if (load[i] > 0) result = Math.min(result, Math.max(0.0, maximum(parts.get(i)) - (remaining ? damage(parts.get(i)) : 0.0)) / load[i]);
        return Double.isFinite(result) ? result : 1.0;
    }
    public static void attach(ItemStack stack, List<ItemStack> parts) {
        // Each part is stored as a single-count copy, and durability is then recomputed from the
        // list given.
        stack.set(VisualParts.TOOL_PARTS.get(), ItemContainerContents.fromItems(parts.stream().map(part -> part.copyWithCount(1)).toList())); refresh(stack, parts);
    }
    private static void refresh(ItemStack stack, List<ItemStack> parts) {
        // MAX_DAMAGE is the floored full lifetime, and DAMAGE is the share already used: with max
        // 86 and 40 points left it is ceil(46)=46. Capping DAMAGE at max-1 keeps the vanilla bar
        // from reaching breakage; hurt decides when the tool breaks.
        var max = (int) Math.clamp(Math.floor(lifetime(parts)), 1.0, 2_000_000.0);
        stack.set(DataComponents.MAX_DAMAGE, max);
        stack.set(DataComponents.DAMAGE, (int) Math.clamp(Math.ceil(max - endurance(parts, true)), 0.0, max - 1.0));
        PartFracture.update(stack, parts);
    }
    private static void setDamage(ItemStack part, double value) { var data = PartStats.data(part); data.putDouble("part_damage", Math.max(0.0, value)); PartStats.write(part, data); }
    public static void repair(ItemStack stack, int amount) {
        var parts = parts(stack); var load = wear(parts);
        // Repair uses the same loads as damage, so zero-load parts are untouched; setDamage keeps
        // damage from going below zero.
        for (int i = 0; i < parts.size(); i++) setDamage(parts.get(i), damage(parts.get(i)) - amount * load[i]);
        attach(stack, parts);
    }
    public static void hurt(ItemStack stack, int requested, ServerLevel level, LivingEntity entity, Consumer<Item> broken) {
        if (!stack.isDamageableItem() || entity.hasInfiniteMaterials()) return;
        // The item's damageItem may adjust the amount. Only positive results go through
        // enchantment processing, a negative result becomes repair, and zero does nothing.
        int damage = stack.getItem().damageItem(stack, requested, entity, broken);
        if (damage > 0) damage = EnchantmentHelper.processDurabilityChange(level, stack, damage);
        if (damage <= 0) { if (damage < 0) repair(stack, -damage); return; }
        var parts = parts(stack); var load = wear(parts); boolean fractured = false; var survivors = new ArrayList<ItemStack>();
        // A part fractures once its damage reaches its maximum; the damage of every part is still
        // updated before the check.
        for (int i = 0; i < parts.size(); i++) { var part = parts.get(i); setDamage(part, damage(part) + damage * load[i]); if (damage(part) >= maximum(part)) fractured = true; else survivors.add(part); }
        if (!fractured) { attach(stack, parts); return; }
        // One part broke: the tool is destroyed and the intact parts are handed back.
        for (var part : survivors) NativeBehaviors.inheritState(part, List.of(stack));
        var item = stack.getItem(); stack.shrink(1); broken.accept(item);
        for (var part : survivors) {
            // staff_capacity doubled the maximum, so dropping the flag halves the stored damage to
            // keep the same used fraction.
            var data = PartStats.data(part); if (data.getBoolean("staff_capacity")) { data.remove("staff_capacity"); data.putDouble("part_damage", data.getDouble("part_damage") / 2.0); PartStats.write(part, data); }
            // Whatever the player's inventory cannot take is dropped at the player; other entities
            // spawn the part in the world.
            if (entity instanceof Player player) { player.getInventory().add(part); if (!part.isEmpty()) player.drop(part, false); } else entity.spawnAtLocation(part);
        }
    }
}
