package dev.calrobex.analysis;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;

/** What kind of implement a numeric profile describes — a pick does not stand in for a sword. */
public final class EquipmentKinds {
    // Alternate spellings ("warpick", "morningstar") carry the family.
    private static final List<String> TYPES = List.of(
            "katana", "rapier", "glaive", "halberd", "spear", "scythe", "sickle", "paxel",
            "war_pick", "warpick", "war_hammer", "warhammer", "battle_axe", "battleaxe",
            "hammer", "maul", "morning_star", "morningstar", "quarterstaff", "longsword",
            "greatsword", "shortsword", "dagger", "knife", "cleaver", "cutlass", "sabre",
            "saber", "boomerang", "staff", "wand");

    /**
     * Static helpers only; not instantiated.
     */
    private EquipmentKinds() {}

    /**
     * The kind of item — what it DOES, which is a different question from what it is
     * MADE OF. Equipment without a known class or name falls back to its first
     * "tools/" tag, and finally to its class name.
     */
    public static String of(final ItemStack stack) {
        final Item item = stack.getItem();
        if (item instanceof ArmorItem armor) return "armor/" + armor.getEquipmentSlot().getName();
        if (item instanceof ElytraItem) return "elytra";
        if (item instanceof ShieldItem) return "shield";
        if (item instanceof CrossbowItem) return "crossbow";
        if (item instanceof BowItem) return "bow";
        if (item instanceof TridentItem) return "trident";
        if (item instanceof FishingRodItem) return "fishing_rod";
        if (item instanceof ShearsItem) return "shears";
        // Only tiered, tool or damageable items have a kind.
        final boolean equipment = item instanceof TieredItem
                || stack.has(DataComponents.TOOL) || stack.isDamageableItem();
        if (!equipment) return "";
        // Underscores at both ends let a type match as a whole word anywhere in the path, e.g.
        // "_iron_war_pick_" matches "war_pick".
        final String id = "_" + BuiltInRegistries.ITEM.getKey(item).getPath() + "_";
        for (final String type : TYPES)
            if (id.contains("_" + type + "_")) return type.replace("_", "");
        // Name matches from TYPES take precedence over class and tag checks, so a pickaxe subclass
        // named "paxel" reports "paxel".
        if (item instanceof PickaxeItem || stack.is(ItemTags.PICKAXES)) return "pick";
        if (item instanceof AxeItem || stack.is(ItemTags.AXES)) return "axe";
        if (item instanceof ShovelItem || stack.is(ItemTags.SHOVELS)) return "shovel";
        if (item instanceof HoeItem || stack.is(ItemTags.HOES)) return "hoe";
        if (item instanceof SwordItem || stack.is(ItemTags.SWORDS)) return "sword";
        // Sorting makes the chosen tag stable when several "tools/" tags apply.
        return stack.getTags()
                .map(tag -> tag.location().getPath())
                .filter(path -> path.startsWith("tools/"))
                .sorted()
                .findFirst()
                .orElse(item.getClass().getName());
    }
}
