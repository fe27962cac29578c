// Stand-in for Minecraft's Items: only what calrobex calls, plus a small vanilla set for the analysis to read.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Vanilla items under their vanilla ids, with their usual stack sizes, tiers, armour, durability
 * and food. Blocks must be bootstrapped first (block items read them).
 */
public final class Items {
    private static final Map<Item, Integer> FUEL = new IdentityHashMap<>();

    public static final Item AIR = register("air", new Item(new Item.Properties()));

    // Block items
    public static final Item OAK_LOG = registerBlock(Blocks.OAK_LOG);
    public static final Item STRIPPED_OAK_LOG = registerBlock(Blocks.STRIPPED_OAK_LOG);
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item GRASS_BLOCK = registerBlock(Blocks.GRASS_BLOCK);
    public static final Item IRON_ORE = registerBlock(Blocks.IRON_ORE);
    public static final Item DIAMOND_ORE = registerBlock(Blocks.DIAMOND_ORE);
    public static final Item OBSIDIAN = registerBlock(Blocks.OBSIDIAN);
    public static final Item CRYING_OBSIDIAN = registerBlock(Blocks.CRYING_OBSIDIAN);
    public static final Item ICE = registerBlock(Blocks.ICE);
    public static final Item COBWEB = registerBlock(Blocks.COBWEB);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = registerBlock(Blocks.FURNACE);

    // Materials
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item FEATHER = register("feather", new Item(new Item.Properties()));
    public static final Item FLINT = register("flint", new Item(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", new Item(new Item.Properties()));

    // Tools and weapons
    public static final Item WOODEN_SWORD = register("wooden_sword", sword(Tiers.WOOD));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", digger(Tiers.WOOD, PickaxeItem::new, 1.0F, -2.8F));
    public static final Item STONE_SWORD = register("stone_sword", sword(Tiers.STONE));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", digger(Tiers.STONE, PickaxeItem::new, 1.0F, -2.8F));
    public static final Item IRON_SWORD = register("iron_sword", sword(Tiers.IRON));
    public static final Item IRON_SHOVEL = register("iron_shovel", digger(Tiers.IRON, ShovelItem::new, 1.5F, -3.0F));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", digger(Tiers.IRON, PickaxeItem::new, 1.0F, -2.8F));
    public static final Item IRON_AXE = register("iron_axe", digger(Tiers.IRON, AxeItem::new, 6.0F, -3.1F));
    public static final Item IRON_HOE = register("iron_hoe", digger(Tiers.IRON, HoeItem::new, -2.0F, -1.0F));
    public static final Item GOLDEN_SWORD = register("golden_sword", sword(Tiers.GOLD));
    public static final Item DIAMOND_SWORD = register("diamond_sword", sword(Tiers.DIAMOND));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", digger(Tiers.DIAMOND, PickaxeItem::new, 1.0F, -2.8F));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE,
            new Item.Properties().fireResistant().attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item SHEARS = register("shears", new ShearsItem(new Item.Properties().durability(238)
            .component(DataComponents.TOOL, ShearsItem.createToolProperties())));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().rarity(Rarity.EPIC)
            .durability(250).attributes(TridentItem.createAttributes())));
    public static final Item FISHING_ROD = register("fishing_rod", new FishingRodItem(new Item.Properties().durability(64)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item ELYTRA = register("elytra", new ElytraItem(new Item.Properties().durability(432).rarity(Rarity.UNCOMMON)));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template",
            new SmithingTemplateItem(new Item.Properties()));

    // Armour
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", armor(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, 5));
    public static final Item IRON_HELMET = register("iron_helmet", armor(ArmorMaterials.IRON, ArmorItem.Type.HELMET, 15));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", armor(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, 15));
    public static final Item IRON_LEGGINGS = register("iron_leggings", armor(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, 15));
    public static final Item IRON_BOOTS = register("iron_boots", armor(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, 15));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, 33));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", new ArmorItem(ArmorMaterials.NETHERITE,
            ArmorItem.Type.CHESTPLATE, new Item.Properties().fireResistant().durability(ArmorItem.Type.CHESTPLATE.getDurability(37))));

    // Buckets
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER,
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA,
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));

    // Food, potions, books
    public static final Item APPLE = register("apple", food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3F)));
    public static final Item BREAD = register("bread", food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F)));
    public static final Item COOKED_BEEF = register("cooked_beef", food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8F)));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.1F)
            .effect(new MobEffectInstance(MobEffects.HUNGER, 600, 0), 0.8F)));
    public static final Item SPIDER_EYE = register("spider_eye", food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.8F)
            .effect(new MobEffectInstance(MobEffects.POISON, 100, 0), 1.0F)));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE)
            .food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible()
                    .effect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1), 1.0F)
                    .effect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 0), 1.0F).build())));
    public static final Item SUSPICIOUS_STEW = register("suspicious_stew", new Item(new Item.Properties().stacksTo(1)
            .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6F).alwaysEdible().build())
            .component(DataComponents.SUSPICIOUS_STEW_EFFECTS, SuspiciousStewEffects.EMPTY)));
    /**
     * A plain Item here, unlike the game, whose potion has its own class that is drunk and applies
     * its contents; suspicious stew and the enchanted book are likewise plain items here.
     */
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)
            .component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1)
            .rarity(Rarity.UNCOMMON).component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)));

    static {
        // Only these items burn here, with fixed times; in the game many more items are fuel, and
        // NeoForge reads burn times from a data map that data packs can change.
        fuel(20000, LAVA_BUCKET);
        fuel(2400, BLAZE_ROD);
        fuel(1600, COAL, CHARCOAL);
        fuel(300, OAK_LOG, STRIPPED_OAK_LOG, OAK_PLANKS, CRAFTING_TABLE, BOW, CROSSBOW, FISHING_ROD);
        fuel(200, WOODEN_SWORD, WOODEN_PICKAXE);
        fuel(100, STICK);
    }

    private Items() {
    }

    /** Host side: furnace burn ticks of an item, 0 when it is no fuel. */
    public static int fuelTime(Item item) {
        return FUEL.getOrDefault(item, 0);
    }

    private static void fuel(int ticks, Item... items) {
        for (Item item : items) FUEL.put(item, ticks);
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    private static Item registerBlock(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }

    private static Item sword(Tier tier) {
        return new SwordItem(tier, new Item.Properties().attributes(DiggerItem.createAttributes(tier, 3, -2.4F)));
    }

    private static Item digger(Tier tier, DiggerFactory factory, float damage, float speed) {
        return factory.create(tier, new Item.Properties().attributes(DiggerItem.createAttributes(tier, damage, speed)));
    }

    private static Item armor(net.minecraft.core.Holder<ArmorMaterial> material, ArmorItem.Type type, int durability) {
        return new ArmorItem(material, type, new Item.Properties().durability(type.getDurability(durability)));
    }

    private static Item food(FoodProperties.Builder food) {
        return new Item(new Item.Properties().food(food.build()));
    }

    private interface DiggerFactory {
        Item create(Tier tier, Item.Properties properties);
    }
}
