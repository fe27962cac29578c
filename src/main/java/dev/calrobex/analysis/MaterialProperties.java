/*
 * Derives a numeric material profile (hardness, density, durability and similar values) and a set
 * of trait flags for any item, so that different items can be compared as crafting materials. `of`
 * is the entry point. It sends alloys to `Alloys`, caches one base profile per `Item` built by
 * `calculate`, and then adjusts a copy of that base for stack-specific components such as
 * enchantments, potions, food and wear. `calculate` gathers tags from the item, its cheapest
 * repair ingredient and, for non-raw items, its construction inputs. It turns those tags into 0/1
 * category indicators, feeds them with measured and native equipment stats into per-property
 * equations, and then derives flags from the same indicators and from behaviour effects. `save`
 * and `load` round-trip a profile through NBT, and `clear` drops the cache so later calls
 * recompute.
 */
package dev.calrobex.analysis;

import dev.calrobex.alloy.Alloys;
import dev.calrobex.effects.BehaviorAnalysis;
import dev.calrobex.effects.TagTraits;
import dev.calrobex.parts.PartDurability;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Immutable profile holding property values keyed by the entries of NAMES and a set of flag names
 * drawn from FLAGS or from tag-derived traits; instances built here always wrap copies made with
 * Map.copyOf and Set.copyOf.
 */
public record MaterialProperties(Map<String, Double> values, Set<String> flags) {
    /**
     * Property names in evaluation order; calculate computes them in this order and feeds each
     * result back into the equation inputs, so a later equation can use an earlier property's
     * value.
     */
    public static final List<String> NAMES = List.of("flexibility", "hardness", "density", "sharpness", "durability", "speed", "mining_tier", "magic_absorption", "magic_emission", "enchantment_value");
    public static final List<String> FLAGS = List.of("powdery", "flammable", "shattering", "brittle", "elastic", "fibrous", "metallic", "conductive", "magnetic", "porous", "organic", "edible", "fire_resistant", "water_sensitive", "buoyant", "luminous", "signal_emitting", "mechanical", "crystalline", "abrasive", "sticky", "insulating", "unbreakable_source", "enchanted", "explosive", "incendiary", "freezing", "teleporting", "healing", "status_inflicting", "native_ability", "silvered", "aquatic", "coldproof", "cushioning", "thorny", "antidote", "regrowth", "revealing", "warding", "energizing", "soul_stride", "projectile_guard", "sturdy", "bouncy", "sparking", "heated", "chilling", "venomous", "braced", "blastproof", "windborne", "fertile", "streamlined", "weatherproof", "sunfed", "webbed", "aluminum", "cobalt", "invar", "platinum", "salt", "ruby", "emerald");
    /**
     * Access-ordered LinkedHashMap, so iteration starts at the least recently used item, which is
     * the entry evicted once the cache grows past 512.
     */
    private static final Map<Item, MaterialProperties> CACHE = new LinkedHashMap<>(512, 0.75f, true);

    /**
     * Absent properties read as 0, so callers never need a null check.
     */
    public double get(String name) {
        return values.getOrDefault(name, 0.0);
    }

    /**
     * Each value becomes a top-level double keyed by its name, and flags become true booleans
     * inside a nested "flags" compound.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::putDouble);
        CompoundTag traits = new CompoundTag();
        flags.forEach(flag -> traits.putBoolean(flag, true));
        tag.put("flags", traits);
        return tag;
    }

    /**
     * Only the names in NAMES are read back, so a stored property missing from a tag loads as 0.0.
     * Flags are taken from the keys of the "flags" compound, whatever boolean each key holds.
     */
    public static MaterialProperties load(CompoundTag tag) {
        var values = new LinkedHashMap<String, Double>();
        NAMES.forEach(name -> values.put(name, tag.getDouble(name)));
        return new MaterialProperties(Map.copyOf(values), Set.copyOf(tag.getCompound("flags").getAllKeys()));
    }

    /**
     * Forces every item to be recalculated on its next lookup.
     */
    public static void clear() {
        CACHE.clear();
    }

    /**
     * Alloys bypass the cache entirely. Other stacks share a cached per-item base, and a stack
     * with no component changes returns that base object unchanged.
     */
    public static MaterialProperties of(ItemStack stack, MinecraftServer server) {
        if (Alloys.isAlloy(stack)) return Alloys.properties(stack);
        MaterialProperties base = CACHE.get(stack.getItem());
        if (base == null) {
            base = calculate(stack.getItem(), server);
            CACHE.put(stack.getItem(), base);
            // Keeps the cache at 512 entries by removing the least recently accessed item right
            // after an insert.
            if (CACHE.size() > 512) CACHE.remove(CACHE.keySet().iterator().next());
        }
        if (stack.getComponentsPatch().isEmpty()) return base;
        Map<String, Double> values = new LinkedHashMap<>(base.values());
        Set<String> flags = new LinkedHashSet<>(base.flags());
        if (stack.has(DataComponents.FOOD)) flags.add("edible");
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
        if (potion != null) for (var effect : potion.getAllEffects()) if (effect.getEffect().equals(MobEffects.HEAL) || effect.getEffect().equals(MobEffects.REGENERATION)) flags.add("healing");
        // Counts both applied and stored (book) enchantments; for example, 3 enchantments add 3 to
        // magic_absorption and 1.5 to magic_emission.
        int enchantments = stack.getEnchantments().size() + stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).size();
        if (enchantments > 0) { flags.add("enchanted"); values.merge("magic_absorption", (double) enchantments, Double::sum); values.merge("magic_emission", enchantments * .5, Double::sum); }
        addEffects(flags, BehaviorAnalysis.profile(stack, server));
        // Scales durability by the fraction of uses left: a base of 1000 with 250 of 1000 damage
        // gives 750. The Math.max on max damage avoids division by zero, and the result never
        // drops below 1.
        if (stack.isDamageableItem()) values.put("durability", Math.max(1, values.get("durability") * (1 - (double) stack.getDamageValue() / Math.max(1, stack.getMaxDamage()))));
        return new MaterialProperties(Map.copyOf(values), Set.copyOf(flags));
    }

    /**
     * Builds the per-item base profile. Tags come from the item, then its repair item, then (for
     * items not recognised as a raw material) from its construction inputs; these tags decide the
     * category indicators that drive both the equations and the flags.
     */
    private static MaterialProperties calculate(Item item, MinecraftServer server) {
        MaterialAnalysis analysis = MaterialAnalysis.get(server);
        MaterialAnalysis.Stats measured = analysis.stats(item);
        EquipmentAnalysis.Profile equipment = EquipmentAnalysis.profile(analysis, item);
        Set<String> tags = new LinkedHashSet<>();
        collectTags(item, tags);
        var identityTags = new LinkedHashSet<>(MaterialTags.direct(item));
        var repairSource = item instanceof ArmorItem armor ? armor.getMaterial().value().repairIngredient().get().getItems() : item instanceof TieredItem tool ? tool.getTier().getRepairIngredient().getItems() : new ItemStack[0];
        // Picks the repair ingredient with the lowest analysis value, breaking ties by registry id
        // so the choice does not depend on ingredient order.
        Item repairItem = Arrays.stream(repairSource).filter(stack -> !stack.isEmpty()).map(ItemStack::getItem).min(Comparator.comparingDouble((Item candidate) -> analysis.value(candidate)).thenComparing(candidate -> BuiltInRegistries.ITEM.getKey(candidate).toString())).orElse(null);
        if (repairItem != null) collectTags(repairItem, tags);
        boolean directMaterial = tagged(tags, "ingots", "nuggets", "plates", "alloys", "metal", "stone", "cobblestone", "sand", "sands", "gravel", "rocks", "concrete", "terracotta", "bricks", "obsidian", "logs", "wood", "planks", "bamboo", "strings", "wool", "fibers", "fabric", "leather", "feathers", "fibrous", "silk", "hemp", "flax", "linen", "cotton", "vines", "webs", "bast", "wooden", "gems", "crystals", "glass", "quartz", "amethyst", "slime", "rubber", "elastic", "goo", "gooey", "fertilizers", "powders", "dusts", "bones", "bioceramics", "plants", "papers", "soft_foods");
        // Only non-raw items inherit their inputs' tags, and inputs tagged as seeds or essences
        // are left out.
        if (!directMaterial) analysis.constructionInputs(item).forEach(input -> { Set<String> inputTags = new LinkedHashSet<>(); collectTags(input, inputTags); if (!tagged(inputTags, "seeds", "essences")) tags.addAll(inputTags); });
        Set<String> material = new LinkedHashSet<>(MaterialIdentity.sourceTokens(item));
        if (repairItem != null) material.addAll(MaterialIdentity.sourceTokens(repairItem));
        double metal = tagged(tags, "ingots", "nuggets", "plates", "alloys", "metal") ? 1 : 0;
        double stone = tagged(tags, "stone", "cobblestone", "rocks", "sand", "sands", "gravel", "concrete", "terracotta", "bricks", "obsidian") ? 1 : 0;
        double wood = tagged(tags, "logs", "wood", "planks", "bamboo", "wooden") ? 1 : 0;
        double fiber = tagged(tags, "strings", "wool", "fibers", "fibre", "fibrous", "fabric", "leather", "feathers", "silk", "hemp", "flax", "linen", "cotton", "vines", "webs", "bast") || MaterialIdentity.has(material, "paper", "rope", "cloth", "fiber", "fibre") ? 1 : 0;
        double gem = tagged(tags, "gems", "crystals", "glass", "quartz", "amethyst") ? 1 : 0;
        // Coal and charcoal override any gem-like tag so they are not treated as crystals.
        if (MaterialIdentity.has(material, "coal", "charcoal")) gem = 0;
        double slime = tagged(tags, "slime", "rubber", "elastic", "goo", "gooey", "elastic_materials") || MaterialIdentity.has(material, "goo", "gooey", "slime", "rubber", "latex") ? 1 : 0;
        double bone = tagged(tags, "bones", "bioceramics") ? 1 : 0;
        double magic = tagged(tags, "enchant", "magic", "arcane", "ender", "nether_star", "essence", "runes") ? 1 : 0;
        double conductive = tagged(tags, "copper", "gold", "redstone", "silver", "conductive") ? 1 : 0;
        ItemStack instance = item.getDefaultInstance();
        // Food counts as edible material only when it is not also metal, stone or gem.
        double edible = instance.has(DataComponents.FOOD) && metal + stone + gem == 0 ? 1 : 0;
        double hardness = 0, resistance = 0, light = 0;
        boolean flammable = wood + fiber > 0, signal = false, machine = false, unbreakable = false;
        if (item instanceof BlockItem block) {
            BlockState state = block.getBlock().defaultBlockState();
            // Negative destroy time marks an unbreakable block; hardness is floored at 0 and the
            // negative case is recorded separately as unbreakable.
            hardness = Math.max(0, block.getBlock().defaultDestroyTime());
            resistance = Math.min(1200, block.getBlock().getExplosionResistance());
            unbreakable = block.getBlock().defaultDestroyTime() < 0;
            light = state.getLightEmission();
            flammable |= state.ignitedByLava();
            signal = state.isSignalSource();
            machine = state.hasBlockEntity();
        }
        Map<String, Double> inputs = new HashMap<>();
        // Rough density from category indicators: metal alone gives 7, stone alone 2.7, wood alone
        // 0.7, fiber alone 0.3.
        double estimatedDensity = 1 + metal * 6 + stone * 1.7 + gem * 2 - fiber * .7 - wood * .3;
        // For crafted armor, armor value raises the estimate: 20 armor gives min(10, 5) = 5, which
        // is kept if higher than the category estimate.
        if (!directMaterial && item instanceof ArmorItem) estimatedDensity = Math.max(estimatedDensity, Math.min(10, equipment.armor() / 4.0));
        inputs.put("base_density", MaterialIdentity.density(material, estimatedDensity));
        inputs.put("edge", MaterialIdentity.edge(material));
        inputs.put("softness", MaterialIdentity.softness(material));
        inputs.put("bone", bone);
        inputs.put("metal", metal); inputs.put("stone", stone); inputs.put("wood", wood); inputs.put("fiber", fiber); inputs.put("gem", gem); inputs.put("slime", slime); inputs.put("magic", magic); inputs.put("conductive", conductive); inputs.put("edible", edible);
        // A rarity of 0 gives a scale of 1, and a rarity of 7.5 gives 1 + 1^1.2 × 0.35 = 1.35.
        inputs.put("rarity", measured.rarity()); inputs.put("scale", 1 + Math.pow(Math.max(0, measured.rarity()) / 7.5, 1.2) * .35);
        // A negative harvest hardness means unknown: source_hardness becomes 0 and source_known 0.
        inputs.put("block_hardness", hardness); inputs.put("source_hardness", Math.max(0, analysis.harvestHardness(item))); inputs.put("source_known", analysis.harvestHardness(item) >= 0 ? 1D : 0D); inputs.put("resistance", resistance); inputs.put("light", light);
        inputs.put("native_durability", equipment.durability()); inputs.put("native_damage", equipment.damage()); inputs.put("native_armor", equipment.armor()); inputs.put("native_toughness", equipment.toughness()); inputs.put("native_speed", equipment.speed()); inputs.put("native_tier", (double) equipment.miningLevel()); inputs.put("native_enchantment", (double) equipment.enchantment());
        inputs.put("strength", measured.strength()); inputs.put("estimated_durability", (double) measured.durability()); inputs.put("estimated_speed", measured.miningSpeed()); inputs.put("units", measured.materialUnits());
        Map<String, Double> values = new LinkedHashMap<>();
        for (String name : NAMES) {
            // Every property is clamped to 0–10,000, except durability, which may reach 2,000,000.
            double value = Math.clamp(Equation.evaluate(MaterialRules.equations().get(name), inputs), 0, name.equals("durability") ? 2_000_000 : 10_000);
            // Density is replaced by the analysis's physical density, which calls back per
            // ingredient, so the clamp above does not bound it. The item itself uses the current
            // inputs, while other ingredients swap in their own intrinsic density and explosion
            // resistance; both results are floored at 0.1.
            if (name.equals("density")) value = analysis.physicalDensity(item, ingredient -> {
                if (ingredient == item) return Math.max(.1, Equation.evaluate(MaterialRules.equations().get("density"), inputs));
                var ingredientInputs = new HashMap<>(inputs);
                ingredientInputs.put("base_density", intrinsicDensity(ingredient)); ingredientInputs.put("resistance", ingredient instanceof BlockItem ingredientBlock ? (double) Math.min(1200, Math.max(0, ingredientBlock.getBlock().getExplosionResistance())) : 0);
                return Math.max(.1, Equation.evaluate(MaterialRules.equations().get("density"), ingredientInputs));
            });
            // The tier is floored to a whole number and capped at 6, but never set below the
            // harvest tier: 3.7 becomes 3, 8 becomes 6, and a harvest tier of 4 wins over 3.
            if (name.equals("mining_tier")) value = Math.max(analysis.harvestTier(item), Math.floor(Math.min(6, value)));
            values.put(name, value); inputs.put(name, value);
        }
        // The values map is handed over mutable. A non-empty returned profile name triggers a
        // recompute of the mining tier from the current values, using the same cap and
        // harvest-tier floor.
        String mechanicalProfile = SourceMaterialProfiles.apply(identityTags, values, measured.materialUnits(), measured.rarity());
        if (!mechanicalProfile.isEmpty()) {
            inputs.putAll(values);
            values.put("mining_tier", Math.max(analysis.harvestTier(item), Math.floor(Math.clamp(Equation.evaluate(MaterialRules.equations().get("mining_tier"), inputs), 0, 6))));
        }
        Set<String> itemFlags = new LinkedHashSet<>();
        // Flags follow the indicators. Note that && binds tighter than ||, so shattering means any
        // gem, or stone without metal.
        flag(itemFlags, "powdery", PartDurability.powder(item)); flag(itemFlags, "flammable", flammable); flag(itemFlags, "shattering", gem > 0 || stone > 0 && metal == 0); flag(itemFlags, "brittle", gem + stone > 0 && metal == 0 && slime + fiber == 0); flag(itemFlags, "elastic", slime > 0); flag(itemFlags, "fibrous", fiber > 0); flag(itemFlags, "metallic", metal > 0); flag(itemFlags, "conductive", conductive > 0 || metal > 0); flag(itemFlags, "magnetic", tagged(tags, "iron", "steel", "nickel", "magnetic")); flag(itemFlags, "porous", wood + fiber > 0 || tagged(tags, "sponge", "sand", "clay")); flag(itemFlags, "organic", wood + fiber + edible + bone > 0 || tagged(tags, "crops", "plants", "leaves", "bones", "dirt", "soils", "farmland"));
        flag(itemFlags, "edible", instance.has(DataComponents.FOOD)); flag(itemFlags, "fire_resistant", instance.has(DataComponents.FIRE_RESISTANT)); flag(itemFlags, "water_sensitive", tagged(tags, "powder", "paper", "salt", "concrete_powder") || MaterialIdentity.has(material, "paper", "salt")); flag(itemFlags, "buoyant", wood + fiber > 0 && metal + stone == 0); flag(itemFlags, "luminous", light > 0 || tagged(tags, "glowstone", "glow", "luminous")); flag(itemFlags, "signal_emitting", signal); flag(itemFlags, "mechanical", machine || tagged(tags, "gears", "mechanical", "circuits")); flag(itemFlags, "crystalline", gem > 0); flag(itemFlags, "abrasive", tagged(tags, "sand", "gravel", "quartz", "dusts") || MaterialIdentity.has(material, "flint")); flag(itemFlags, "sticky", slime > 0 || tagged(tags, "honey", "resin")); flag(itemFlags, "insulating", wood + fiber > 0 && conductive == 0); flag(itemFlags, "unbreakable_source", unbreakable); flag(itemFlags, "enchanted", instance.isEnchanted());
        BehaviorAnalysis.Profile behavior = BehaviorAnalysis.profile(instance, server);
        // Each behaviour effect of the default stack can add one flag by kind; set semantics make
        // repeated kinds harmless.
        for (BehaviorAnalysis.Effect effect : behavior.effects()) {
            flag(itemFlags, "explosive", effect.kind() == BehaviorAnalysis.Kind.EXPLOSION);
            flag(itemFlags, "incendiary", effect.kind() == BehaviorAnalysis.Kind.FIRE);
            flag(itemFlags, "freezing", effect.kind() == BehaviorAnalysis.Kind.FREEZE);
            flag(itemFlags, "teleporting", effect.kind() == BehaviorAnalysis.Kind.TELEPORT);
            flag(itemFlags, "healing", effect.kind() == BehaviorAnalysis.Kind.HEAL || effect.kind() == BehaviorAnalysis.Kind.STATUS && (effect.data().equals("minecraft:instant_health") || effect.data().equals("minecraft:regeneration")));
            flag(itemFlags, "status_inflicting", effect.kind() == BehaviorAnalysis.Kind.STATUS);
            flag(itemFlags, "native_ability", effect.kind() == BehaviorAnalysis.Kind.NATIVE);
        }
        addEffects(itemFlags, behavior);
        itemFlags.addAll(TagTraits.flags(item));
        // Tag-derived traits of the repair item also apply, so a tool inherits traits from what
        // repairs it.
        if (repairItem != null) itemFlags.addAll(TagTraits.flags(repairItem));
        return new MaterialProperties(Map.copyOf(values), Set.copyOf(itemFlags));
    }

    /**
     * Adds effect-driven flags for a behaviour profile; both calculate and the per-stack path in
     * of call it, so stack components can add these flags too. STATUS effects are matched by
     * effect id to more specific traits.
     */
    private static void addEffects(Set<String> flags, BehaviorAnalysis.Profile behavior) {
        for (var effect : behavior.effects()) { flag(flags, "healing", effect.kind() == BehaviorAnalysis.Kind.HEAL || effect.kind() == BehaviorAnalysis.Kind.STATUS && Set.of("minecraft:instant_health", "minecraft:regeneration").contains(effect.data())); flag(flags, "status_inflicting", effect.kind() == BehaviorAnalysis.Kind.STATUS); flag(flags, "venomous", effect.kind() == BehaviorAnalysis.Kind.STATUS && Set.of("minecraft:poison", "minecraft:wither").contains(effect.data())); flag(flags, "energizing", effect.kind() == BehaviorAnalysis.Kind.STATUS && Set.of("minecraft:haste", "minecraft:speed").contains(effect.data())); flag(flags, "revealing", effect.kind() == BehaviorAnalysis.Kind.STATUS && Set.of("minecraft:night_vision", "minecraft:glowing").contains(effect.data())); flag(flags, "bouncy", effect.kind() == BehaviorAnalysis.Kind.STATUS && effect.data().equals("minecraft:jump_boost")); }
    }
    /**
     * Strips the namespace from each tag, turning "c:ingots/iron" into "ingots/iron"; a tag with
     * no colon is kept whole because indexOf returns -1.
     */
    private static void collectTags(Item item, Set<String> tags) { MaterialTags.direct(item).forEach(tag -> tags.add(tag.substring(tag.indexOf(':') + 1))); }
    // Matches material tags by any path segment, skipping tool, placement and conversion tags
    private static boolean tagged(Set<String> tags, String... names) { for (String tag : tags) for (String name : names) if (MaterialIdentity.materialTag(tag) && !tag.startsWith("incorrect_for_") && !tag.startsWith("needs_") && !tag.startsWith("mineable/") && !tag.contains("_to_") && !tag.contains("_from_") && !tag.contains("replace") && !tag.contains("mineable") && !tag.contains("disassembler") && !tag.contains("spawn") && !tag.contains("placeable") && !tag.contains("plantable") && !tag.contains("_places_") && !tag.contains("_place_") && !tag.contains("_grows_") && (Arrays.stream(tag.split("[/_]")).anyMatch(word -> MaterialIdentity.normalize(word).equals(MaterialIdentity.normalize(name))) || tag.equals(name))) return true; return false; }
    /**
     * Simpler density estimate for an ingredient. It uses only the ingredient's own tags (no
     * repair or input tags, and no material words for fiber) and the ingredient's tokens, with the
     * same category weights and the same coal/charcoal rule as calculate.
     */
    private static double intrinsicDensity(Item item) { Set<String> tags = new LinkedHashSet<>(); collectTags(item, tags); double metal = tagged(tags, "ingots", "nuggets", "plates", "alloys", "metal") ? 1 : 0, stone = tagged(tags, "stone", "cobblestone", "rocks", "sand", "sands", "gravel", "concrete", "terracotta", "bricks", "obsidian") ? 1 : 0, wood = tagged(tags, "logs", "wood", "planks", "bamboo", "wooden") ? 1 : 0, fiber = tagged(tags, "strings", "wool", "fibers", "fibre", "fibrous", "fabric", "leather", "feathers", "silk", "hemp", "flax", "linen", "cotton", "vines", "webs", "bast") ? 1 : 0, gem = tagged(tags, "gems", "crystals", "glass", "quartz", "amethyst") ? 1 : 0; Set<String> words = MaterialIdentity.tokens(item); if (MaterialIdentity.has(words, "coal", "charcoal")) gem = 0; return MaterialIdentity.density(words, 1 + metal * 6 + stone * 1.7 + gem * 2 - fiber * .7 - wood * .3); }
    /**
     * Only ever adds a flag; a false condition leaves any flag already present in place.
     */
    private static void flag(Set<String> flags, String name, boolean value) { if (value) flags.add(name); }
}
