/*
 * Builds a numeric profile of what a material yields as equipment: armor, toughness, durability,
 * damage, speed, rarity, enchantability and a mining tier. profile keeps one map of results per
 * analysis and calls calculate only when the item has no result yet, while clear drops every
 * result for one analysis. calculate gathers stacks from the item, its equipment sources and its
 * components' sources, and keeps the largest value of each stat. It picks the mining tier by a
 * vote among tiered tools. armorShare scales one piece's defense up to a whole-set figure.
 */
package dev.calrobex.analysis;

import dev.calrobex.parts.ToolItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.Blocks;

/** Reads facts a material contributes when it becomes a tool, armor piece, or component. */
public final class EquipmentAnalysis {
    /**
     * miningLevel stays -1 when neither tool votes nor the armor rule set a tier. miningTag is the
     * incorrect-blocks tag first recorded for the chosen tier, and stays null when that tier came
     * from the armor rule alone.
     */
    public record Profile(
            double armor,
            double toughness,
            double durability,
            double armorDurability,
            double damage,
            double speed,
            double rarity,
            int enchantment,
            int miningLevel,
            ResourceLocation miningTag) {
    }

    /**
     * Weak keys let an analysis that is no longer referenced elsewhere drop its results; each
     * inner map holds one Profile per item.
     */
    private static final Map<MaterialAnalysis, Map<Item, Profile>> CACHE =
            new WeakHashMap<>();

    private EquipmentAnalysis() {
    }

    public static Profile profile(MaterialAnalysis analysis, Item item) {
        // calculate runs once per analysis and item pair. Later calls return the stored Profile
        // even if the analysis has changed, until clear removes it.
        return CACHE.computeIfAbsent(analysis, ignored -> new HashMap<>())
                .computeIfAbsent(item, ignored -> calculate(analysis, item));
    }

    public static void clear(MaterialAnalysis analysis) {
        CACHE.remove(analysis);
    }

    private static Profile calculate(MaterialAnalysis analysis, Item item) {
        // Copied so the additions below go to a local list.
        List<ItemStack> equipment = new ArrayList<>(analysis.equipmentSources(item));
        equipment.add(item.getDefaultInstance());
        for (Item component : analysis.components(item).keySet()) {
            // The item itself was added just above, so it is skipped here.
            if (component != item) {
                equipment.add(component.getDefaultInstance());
                equipment.addAll(analysis.equipmentSources(component));
            }
        }

        double armor = 0.0;
        double toughness = 0.0;
        double durability = 0.0;
        double armorDurability = 0.0;
        double damage = 0.0;
        double speed = 0.0;
        double rarity = 0.0;
        int enchantment = 0;
        // -1 means no tier yet; the armor rule below tests for it.
        int miningLevel = -1;
        ResourceLocation miningRequirement = null;

        // Mining tier votes: one from every sampled tool, and a separate tally from
        // tools that this item or one of its components can repair. The repair tally
        // wins when it is not empty; the item's own tier wins over both.
        Map<Integer, Integer> coalition = new TreeMap<>();
        Map<Integer, Integer> toolVotes = new TreeMap<>();
        Map<Integer, ResourceLocation> requirements = new HashMap<>();
        Set<Item> seenTools = new HashSet<>();
        Set<Item> coalitionSources = new HashSet<>(analysis.components(item).keySet());
        coalitionSources.add(item);
        Integer selfDeclared = null;
        for (ItemStack stack : equipment) {
            // ToolItem stacks add no stats and cast no votes.
            if (stack.getItem() instanceof ToolItem) {
                continue;
            }
            // Rarity ordinal doubled: EPIC, ordinal 3, gives 6.0.
            rarity = Math.max(rarity, stack.getRarity().ordinal() * 2.0);
            enchantment = Math.max(enchantment, stack.getItem().getEnchantmentValue());
            durability = Math.max(durability, stack.getMaxDamage());

            if (stack.getItem() instanceof ArmorItem piece) {
                double armorShare = armorShare(piece.getEquipmentSlot());
                // Scales one piece up to a full set: a chestplate with 8 defense gives 8 / 0.40 =
                // 20.0, and a helmet with 3 gives 3 / 0.15 = 20.0.
                armor = Math.max(armor, piece.getDefense() / armorShare);
                toughness = Math.max(toughness, piece.getToughness() * 4.0f);
                // Divides by the slot's base durability at multiplier 1, which recovers the
                // material's multiplier: 528 on a chest slot with base 16 gives 33.
                armorDurability = Math.max(
                        armorDurability,
                        stack.getMaxDamage() / (double) piece.getType().getDurability(1));
            }
            if (stack.getItem() instanceof TieredItem tool) {
                speed = Math.max(speed, tool.getTier().getSpeed());
                damage = Math.max(damage, tool.getTier().getAttackDamageBonus());
                // Known vanilla tags map directly; other tags are graded by which
                // reference blocks they still allow to drop.
                ResourceLocation incorrect = tool.getTier().getIncorrectBlocksForDrops().location();
                // A tag that is none of the six known ones is tested against reference blocks. If
                // it does not contain obsidian the tier is 3, else if it does not contain diamond
                // ore the tier is 2, else if it does not contain iron ore the tier is 1, and
                // otherwise 0.
                int tier = incorrect.equals(BlockTags.INCORRECT_FOR_WOODEN_TOOL.location()) ? 0
                        : incorrect.equals(BlockTags.INCORRECT_FOR_GOLD_TOOL.location()) ? 0
                        : incorrect.equals(BlockTags.INCORRECT_FOR_STONE_TOOL.location()) ? 1
                        : incorrect.equals(BlockTags.INCORRECT_FOR_IRON_TOOL.location()) ? 2
                        : incorrect.equals(BlockTags.INCORRECT_FOR_DIAMOND_TOOL.location()) ? 3
                        : incorrect.equals(BlockTags.INCORRECT_FOR_NETHERITE_TOOL.location()) ? 4
                        : !Blocks.OBSIDIAN.builtInRegistryHolder()
                                .is(tool.getTier().getIncorrectBlocksForDrops()) ? 3
                        : !Blocks.DIAMOND_ORE.builtInRegistryHolder()
                                .is(tool.getTier().getIncorrectBlocksForDrops()) ? 2
                        : !Blocks.IRON_ORE.builtInRegistryHolder()
                                .is(tool.getTier().getIncorrectBlocksForDrops()) ? 1 : 0;
                // Each tool item votes only once.
                if (seenTools.add(stack.getItem())) {
                    toolVotes.merge(tier, 1, Integer::sum);
                    // The vote also joins the repair tally when the tool's repair ingredient
                    // accepts the item or any of its components.
                    if (coalitionSources.stream().anyMatch(source ->
                            tool.getTier().getRepairIngredient()
                                    .test(source.getDefaultInstance()))) {
                        coalition.merge(tier, 1, Integer::sum);
                    }
                    // Keeps the first tag seen for each tier.
                    requirements.putIfAbsent(tier, incorrect);
                }
                // The item itself is a tiered tool, so its own tier overrides every vote.
                if (stack.is(item)) {
                    selfDeclared = tier;
                }
            }

            // A one-element array lets the lambda add to it; it sums every main-hand attack damage
            // modifier on the stack.
            double[] materialAttack = {0.0};
            stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
                if (attribute.equals(Attributes.ATTACK_DAMAGE)) {
                    materialAttack[0] += modifier.amount();
                }
            });
            damage = Math.max(damage, materialAttack[0]);
        }
        Map<Integer, Integer> votes = !coalition.isEmpty() ? coalition : toolVotes;
        if (!votes.isEmpty()) {
            // The highest count wins. On a tie the negated key makes the lower tier win, so {1=2,
            // 2=2} picks 1.
            miningLevel = selfDeclared != null ? selfDeclared
                    : votes.entrySet().stream()
                    .max(Comparator.<Map.Entry<Integer, Integer>>comparingInt(
                                    Map.Entry::getValue)
                            .thenComparing(entry -> -entry.getKey()))
                    .orElseThrow()
                    .getKey();
            miningRequirement = requirements.get(miningLevel);
        }

        // Rigid materials with strong armor get a mining tier even without tools.
        Set<String> identity = MaterialIdentity.tokens(item);
        boolean rigid = item instanceof ArmorItem
                || MaterialIdentity.has(identity, "ingot", "nugget", "metal", "alloy", "gem",
                        "crystal", "stone", "obsidian", "carapace", "shell", "chitin", "horn",
                        "bone", "scale");
        // Armor 33 gives tier 5 and armor 20 gives tier 3; anything below 20 leaves -1.
        if (miningLevel < 0 && rigid && armor >= 20.0) {
            miningLevel = armor >= 40.0 ? 6 : armor >= 32.0 ? 5
                    : armor >= 24.0 ? 4 : 3;
        }

        // Sets a rarity floor from the mining level: tier 4 gives 4.5, and tiers below 2 add
        // nothing.
        rarity = Math.max(rarity, Math.max(0, miningLevel - 1) * 1.5);

        return new Profile(
                armor,
                toughness,
                durability,
                armorDurability,
                damage,
                speed,
                rarity,
                enchantment,
                miningLevel,
                miningRequirement);
    }

    /**
     * The shares for the four armor slots sum to 1.0; any other slot leaves defense unscaled.
     */
    public static double armorShare(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD, FEET -> 0.15;
            case LEGS -> 0.30;
            case CHEST -> 0.40;
            default -> 1.0;
        };
    }
}
