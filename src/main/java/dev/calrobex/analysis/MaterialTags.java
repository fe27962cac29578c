/*
 * Derives common-convention material tag names for an item from two sources: registry tags of the
 * item, and of its block for a block item, that MaterialIdentity.materialTag accepts, and keyword
 * matches on the underscore-separated words of the item's registry path. The words are normalized
 * by MaterialIdentity.normalize; unfiltered keeps all of them for keyword tests, while a copy
 * stripped of form words such as ingot, ore or raw is joined into the material name used as a tag
 * suffix. Source tokens from MaterialIdentity gate a few of the rules.
 */
package dev.calrobex.analysis;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.RootsBlock;

public final class MaterialTags {
    private MaterialTags() {
    }

    public static Set<String> direct(Item item) {
        final var tags = new LinkedHashSet<String>();
        item.builtInRegistryHolder().tags().filter(tag -> MaterialIdentity.materialTag(tag.location().getPath())).forEach(tag -> tags.add(tag.location().toString()));
        if (item instanceof BlockItem block) block.getBlock().builtInRegistryHolder().tags()
                .filter(tag -> MaterialIdentity.materialTag(tag.location().getPath()))
                .forEach(tag -> tags.add(tag.location().toString()));
        var sourceTokens = MaterialIdentity.sourceTokens(item);
        var id = BuiltInRegistries.ITEM.getKey(item);
        var unfiltered = new LinkedHashSet<String>();
        for (var token : id.getPath().split("_")) unfiltered.add(MaterialIdentity.normalize(token));
        // For the words deepslate, iron, ore only iron remains, so iron becomes the material name.
        var tokens = new LinkedHashSet<>(unfiltered);
        tokens.removeAll(Set.of(
                "ingot", "nugget", "plate", "ore", "raw", "block", "shard", "crystal", "gem", "glob",
                "globette", "dust", "deepslate", "nether", "end"
        ));
        var material = String.join("_", tokens);
        // && binds tighter than ||: ingot or nugget always qualify, while plate qualifies only
        // without pressure and when the source tokens name no wood, bone, cloth or leather.
        if (MaterialIdentity.has(unfiltered, "ingot", "nugget")
                || unfiltered.contains("plate")
                && !unfiltered.contains("pressure")
                && !MaterialIdentity.has(sourceTokens, "wood", "bone", "cloth", "leather")) {
            // When both nugget and plate appear, nuggets wins because it is tested first.
            var form = unfiltered.contains("nugget") ? "nuggets" : unfiltered.contains("plate") ? "plates" : "ingots";
            tags.add("c:" + form);
            tags.add("c:" + form + "/" + material);
        }
        if (MaterialIdentity.has(unfiltered, "raw", "glob", "globette")) {
            // globette is replaced before glob because glob is part of globette; the reverse order
            // would produce ingotette.
            var ingotId = id.getPath().replace("globette", "ingot").replace("glob", "ingot");
            // A glob or globette counts as raw only when an item with the matching ingot path
            // exists in the same namespace, and such non-raw matches are also tagged as metals.
            if (MaterialIdentity.has(unfiltered, "raw") || BuiltInRegistries.ITEM.containsKey(id.withPath(ingotId))) {
                tags.add("c:raw_materials");
                tags.add("c:raw_materials/" + material);
                if (!unfiltered.contains("raw")) {
                    tags.add("c:metals");
                }
            }
        }
        if (MaterialIdentity.metal(sourceTokens)) tags.add("c:metals");
        if (MaterialIdentity.has(unfiltered, "gem", "crystal", "shard", "diamond", "emerald", "ruby", "sapphire",
                "amethyst", "quartz", "topaz", "peridot", "opal", "jade", "garnet", "aquamarine",
                "tourmaline", "fluorite", "lapis")) {
            tags.add("c:gems");
            tags.add("c:gems/" + material);
            if (unfiltered.contains("shard")) {
                tags.add("c:shards/" + material);
            }
            if (unfiltered.contains("crystal")) {
                tags.add("c:crystals/" + material);
            }
        }

        if (MaterialIdentity.has(unfiltered, "stone", "cobblestone", "deepslate", "rock", "basalt", "granite",
                "diorite", "andesite", "tuff", "calcite", "limestone", "sandstone", "blackstone",
                "netherrack", "obsidian", "terracotta", "brick")) tags.add("c:stones");
        if (MaterialIdentity.has(unfiltered, "wood", "log", "plank", "bamboo", "stick")) tags.add("c:woods");
        if (MaterialIdentity.has(unfiltered, "string", "thread", "silk", "fibre", "fiber", "rope", "cloth", "wool",
                "vine", "root", "flax", "hemp", "cotton")) tags.add("c:fibers");
        if (MaterialIdentity.has(unfiltered, "leather", "hide")) tags.add("c:leathers");
        if (MaterialIdentity.has(unfiltered, "paper", "book", "tome", "codex")) tags.add("c:papers");
        // Bone meal, dust and powder are excluded so only solid bone gets c:bones.
        if (unfiltered.contains("bone") && !MaterialIdentity.has(unfiltered, "meal", "dust", "powder")) tags.add("c:bones");
        if (MaterialIdentity.has(unfiltered, "carapace", "chitin", "shell", "horn", "scale", "scute")) tags.add("c:bioceramics");
        if (MaterialIdentity.has(unfiltered, "slime", "goo", "gooey", "rubber", "latex")) tags.add("c:elastic_materials");
        if (MaterialIdentity.has(unfiltered, "sponge")) tags.add("c:materials/porous");
        if (MaterialIdentity.has(unfiltered, "salt")) tags.add("c:materials/salt");
        if (MaterialIdentity.has(unfiltered, "oceanic", "marine", "aquatic", "coral", "kelp", "seagrass", "seaweed")) tags.add("c:materials/aquatic");
        if (unfiltered.stream().anyMatch(word -> word.endsWith("cloud"))) {
            tags.addAll(Set.of("c:materials/windborne", "c:materials/cushioning", "c:materials/buoyant"));
        }
        if (MaterialIdentity.has(unfiltered, "soul", "soulium")) tags.add("c:materials/soul_stride");
        if (MaterialIdentity.has(unfiltered, "echo", "sculk")) tags.add("c:materials/revealing");

        // Any BushBlock item, or any item whose words name a plant part, is tagged as plant,
        // organic and fertile.
        if ((item instanceof BlockItem block && block.getBlock() instanceof BushBlock)
                || MaterialIdentity.has(unfiltered, "leaf", "leaves", "sapling", "seed", "root", "flower", "mushroom",
                "kelp", "seagrass", "seaweed")) {
            tags.addAll(Set.of("c:plants", "c:materials/organic", "c:materials/fertile"));
            // Root blocks are checked only inside the plant branch, adding fibers and, by word
            // prefix, heated or soul traits.
            if (item instanceof BlockItem rootBlock && rootBlock.getBlock() instanceof RootsBlock) {
                tags.add("c:fibers");
                if (unfiltered.stream().anyMatch(word -> word.startsWith("magma") || word.startsWith("lava"))) {
                    tags.add("c:materials/heated");
                }
                if (unfiltered.stream().anyMatch(word -> word.startsWith("soul"))) {
                    tags.add("c:materials/soul_stride");
                }
            }
        }

        if (MaterialIdentity.has(unfiltered, "sturdy", "reinforced")) {
            tags.add("c:materials/sturdy");
        }
        // Food items get c:soft_foods unless their source tokens mark them as slime-like,
        // gem-like, stone or ingot.
        if (item.getDefaultInstance().has(DataComponents.FOOD)
                && !MaterialIdentity.has(sourceTokens, "goo", "gooey", "slime", "rubber", "latex",
                "gem", "crystal", "shard", "stone", "ingot")) {
            tags.add("c:soft_foods");
        }
        return Set.copyOf(tags);
    }
}
