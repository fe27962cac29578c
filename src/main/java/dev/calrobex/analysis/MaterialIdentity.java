/*
 * Turns an item into a set of normalized material words, then judges physical traits from those
 * words. tokens gathers words from the item's tags, its block's tags and its registry path, plus
 * the same words for each item that can repair it as armor or as a tiered tool. sourceTokens takes
 * only the item's own words. Each path must pass materialTag, is split on "/" and "_", and each
 * piece goes through normalize. density, metal, edge, softness and filler test the resulting set
 * against word lists and the density table.
 */
package dev.calrobex.analysis;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;

/** Derives material tokens and physical traits from item names and tags. */
public final class MaterialIdentity {
    // Approximate densities in g/cm³, keyed by material token as normalize stores it.
    private static final Map<String, Double> DENSITIES = Map.ofEntries(
            Map.entry("gold", 19.3),
            Map.entry("iron", 7.9),
            Map.entry("steel", 7.8),
            Map.entry("copper", 8.9),
            Map.entry("silver", 10.5),
            Map.entry("lead", 11.3),
            Map.entry("tin", 7.3),
            Map.entry("zinc", 7.1),
            Map.entry("nickel", 8.9),
            Map.entry("aluminum", 2.7),
            Map.entry("aluminium", 2.7),
            Map.entry("titanium", 4.5),
            Map.entry("tungsten", 19.3),
            Map.entry("uranium", 19.1),
            Map.entry("platinum", 21.4),
            Map.entry("osmium", 22.6),
            Map.entry("diamond", 3.5),
            Map.entry("quartz", 2.7),
            Map.entry("amethyst", 2.7),
            Map.entry("emerald", 2.8),
            Map.entry(normalize("lapis"), 2.9),
            Map.entry("flint", 2.6),
            Map.entry("obsidian", 2.4),
            Map.entry("glass", 2.5),
            Map.entry("feather", 0.05),
            Map.entry("leather", 0.9),
            Map.entry("string", 0.15),
            Map.entry("wool", 0.15),
            Map.entry("paper", 0.7),
            Map.entry("sand", 1.6),
            Map.entry("gravel", 1.8),
            Map.entry("coal", 1.4),
            Map.entry("charcoal", 0.5),
            Map.entry("bone", 1.9),
            Map.entry("cobalt", 8.9),
            Map.entry("bronze", 8.8),
            Map.entry("brass", 8.5),
            Map.entry("electrum", 12.5),
            Map.entry("palladium", 12.0),
            Map.entry("iridium", 22.6),
            Map.entry("chromium", 7.2));

    private MaterialIdentity() {
    }

    public static Set<String> tokens(Item item) {
        Set<String> result = new LinkedHashSet<>();
        addItem(result, item);
        if (item instanceof ArmorItem armor) {
            Holder<ArmorMaterial> material = armor.getMaterial();
            // The armor material's repair ingredient is read through its supplier; every matching
            // item adds its own words.
            for (ItemStack repair : material.value()
                    .repairIngredient()
                    .get()
                    .getItems()) {
                addItem(result, repair.getItem());
            }
        }
        if (item instanceof TieredItem tool) {
            for (ItemStack repair : tool.getTier()
                    .getRepairIngredient()
                    .getItems()) {
                addItem(result, repair.getItem());
            }
        }
        // Set.copyOf returns an unmodifiable set with no defined iteration order, so the
        // LinkedHashSet's ordering does not reach callers.
        return Set.copyOf(result);
    }

    /**
     * Leaves out repair ingredients, so a tool's repair material adds no words here.
     */
    public static Set<String> sourceTokens(Item item) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        addItem(result, item);
        return Set.copyOf(result);
    }

    private static void addItem(Set<String> result, Item item) {
        item.builtInRegistryHolder()
                .tags()
                .forEach(tag -> add(result, tag.location().getPath()));
        // Block items also contribute the tags of their block.
        if (item instanceof BlockItem block) {
            block.getBlock()
                    .builtInRegistryHolder()
                    .tags()
                    .forEach(tag -> add(result, tag.location().getPath()));
        }
        // The registry path itself also names the material.
        add(result, BuiltInRegistries.ITEM.getKey(item).getPath());
    }

    /**
     * A rejected path adds nothing. Otherwise "raw_materials/iron" splits into "raw", "materials"
     * and "iron", which are stored as "raw", "material" and "iron".
     */
    private static void add(Set<String> result, String value) {
        if (!materialTag(value)) return;
        for (String token : value.split("[/_]")) {
            result.add(normalize(token));
        }
    }

    // A path only reveals what a thing is made of when it speaks of material,
    // not of the wider system that handles it.
    public static boolean materialTag(String value) {
        // Each test rejects a whole path, for example "mineable/pickaxe", "needs_iron_tool" or
        // "incorrect_for_stone_tool", so none of its words become tokens.
        return !value.contains("recycl")
                && !value.contains("disassembl")
                && !value.contains("mineable")
                && !value.startsWith("incorrect_for_")
                && !value.startsWith("needs_")
                && !value.startsWith("breaks_")
                && !value.endsWith("_break")
                && !value.contains("immune")
                && !value.contains("invalid")
                && !value.contains("ignored")
                && !value.startsWith("raw_materials/dyes/")
                // What something may REPLACE is not what it is made of.
                && !value.contains("replace")
                && !value.contains("spawn")
                // Conversions between materials, not components of either.
                && !value.contains("_to_")
                && !value.contains("_from_")
                && !value.contains("_place")
                && !value.contains("plantable")
                && !value.contains("_grow");
    }

    /**
     * Drops one trailing "s" from words longer than three letters unless they end in "ss".
     * "ingots" becomes "ingot" and "brass" stays as it is, but "lapis" becomes "lapi".
     */
    public static String normalize(String value) {
        if (value.equals("golden")) return "gold";
        if (value.equals("wooden")) return "wood";
        return value.length() > 3 && value.endsWith("s") && !value.endsWith("ss")
                ? value.substring(0, value.length() - 1) : value;
    }

    /**
     * Each query word is normalized first, so "golden" or "ingots" matches the stored form. The
     * method returns true on the first hit and false when no words are given.
     */
    public static boolean has(Set<String> tokens, String... words) {
        for (String word : words) {
            if (tokens.contains(normalize(word))) return true;
        }
        return false;
    }

    public static double density(Set<String> tokens, double fallback) {
        // Ores and raw forms get a fixed rock-like density.
        if (has(tokens, "ore", "raw")) return 3.5;
        // Without a metal form, only densities below 6.0 are accepted.
        boolean metalForm = has(tokens, "ingot", "nugget", "metal", "alloy",
                "ore", "raw", "plate", "block", "storage");
        // Takes the largest known density. With {"gold", "ingot"} this is 19.3. With {"gold",
        // "apple"} there is no metal form, so 19.3 is filtered out and fallback is returned.
        return tokens.stream()
                .filter(DENSITIES::containsKey)
                .mapToDouble(DENSITIES::get)
                .filter(value -> metalForm || value < 6.0)
                .max()
                .orElse(fallback);
    }

    /**
     * Any token with a table density of at least 6.0 is enough, so "gold" alone counts as metal
     * here even though density rejects it without a metal form.
     */
    public static boolean metal(Set<String> tokens) {
        return tokens.stream()
                        .anyMatch(token -> DENSITIES.getOrDefault(token, 0.0) >= 6.0)
                || has(tokens, "ingot", "nugget", "alloy", "metal", "cobalt", "bronze",
                "brass", "electrum", "palladium", "iridium", "netherite");
    }

    /**
     * The first matching group wins, so {"flint", "obsidian"} gives 5.0.
     */
    public static double edge(Set<String> tokens) {
        if (has(tokens, "obsidian", "glass")) return 5.0;
        if (has(tokens, "flint")) return 4.0;
        if (has(tokens, "bone", "quartz")) return 1.0;
        return 0.0;
    }

    /**
     * Ore and raw are checked first, so raw gold gives 0.0 rather than 1.0. The groups are tried
     * in order, so {"copper", "coal"} gives 0.5.
     */
    public static double softness(Set<String> tokens) {
        if (has(tokens, "ore", "raw")) return 0.0;
        if (has(tokens, "gold", "lead")) return 1.0;
        if (has(tokens, "copper", "silver", "tin", "aluminum", "aluminium")) return 0.5;
        if (has(tokens, "coal", "charcoal")) return 0.8;
        return 0.0;
    }

    /**
     * Exclusion words win over filler words: "blaze_rod" yields "blaze" and "rod", so the result
     * is false.
     */
    public static boolean filler(Item item) {
        Set<String> tokens = tokens(item);
        if (has(tokens, "powder", "dust", "gunpowder", "blaze", "ender", "magic", "essence",
                "rune", "nether", "redstone", "glowstone", "fuel", "firework", "explosive")) {
            return false;
        }
        return has(tokens, "plank", "wood", "log", "stick", "sand", "gravel", "stone",
                "cobblestone", "glass", "clay", "brick", "string", "wool", "fiber", "fabric",
                "leather", "feather", "paper", "bone", "ingot", "nugget", "plate", "rod", "alloy");
    }
}
