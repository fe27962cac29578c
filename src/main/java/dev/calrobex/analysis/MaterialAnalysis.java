/*
 * Builds one analysis per server that estimates how hard each item is to obtain and how it
 * performs as equipment material. The constructor reads world-generation registries and loot
 * tables as JSON, reads structure NBT files, and indexes every recipe; indexWorld turns spawn
 * weights, structure spacing, ore placement and drops into a log2 rarity per raw source. It then
 * links materials to the equipment they make, lets rarity flow through recipes in resolveRecipes,
 * and derives storage-form ratios in indexConversions. Public queries such as stats, components,
 * rawMaterials and harvestTier compute from these maps on demand and cache their results.
 * tuningChanged, clearDerivedStats and releaseWorldData drop selected maps afterwards.
 */
package dev.calrobex.analysis;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.calrobex.effects.NativeBehaviors;
import dev.calrobex.parts.ToolItem;
import dev.calrobex.parts.VisualParts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureSpawnOverride;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.storage.loot.LootTable;

import org.slf4j.LoggerFactory;

public final class MaterialAnalysis {
    /**
     * One analysis per server. get builds it on first request by running the whole constructor
     * pipeline, so that first call carries the full indexing cost; clear removes it so the next
     * get rebuilds.
     */
    private static final Map<MinecraftServer, MaterialAnalysis> SERVERS = new HashMap<>();

    /**
     * A new random value is drawn each time an analysis is constructed, so two readings differ
     * whenever the server's analysis was rebuilt.
     */
    public final String revision = UUID.randomUUID().toString();

    public static MaterialAnalysis get(MinecraftServer server) {
        return SERVERS.computeIfAbsent(server, MaterialAnalysis::new);
    }

    public static void clear(MinecraftServer server) {
        MaterialAnalysis removed = SERVERS.remove(server);
        // EquipmentAnalysis keeps data keyed by this instance, so it is cleared together with the
        // removed analysis.
        if (removed != null) EquipmentAnalysis.clear(removed);
    }

    /**
     * Each output item maps to every way of making it: standard recipes add one Path each, and
     * customRecipe adds paths found by scanning recipe JSON, so an item can hold several paths.
     */
    private final Map<Item, List<Path>> recipes = new HashMap<>();
    /**
     * Memoizes the expanded item list of each Ingredient during recipe indexing; the constructor
     * clears it once indexing ends.
     */
    private final Map<Ingredient, List<Item>> ingredientCache = new HashMap<>();
    /**
     * Records which output items are already linked to each ingredient so addTool links a pair
     * only once; it is cleared at the end of the constructor.
     */
    private final Map<Item, Set<Item>> indexedToolItems = new HashMap<>();
    /**
     * Keyed by Path identity rather than record equality, so two equal paths held as separate
     * objects each get their own entry. releaseWorldData clears it, after which commonInput
     * recomputes on demand.
     */
    private final Map<Path, List<Item>> commonInputs = new IdentityHashMap<>();
    /**
     * Lowest base rarity found for each item from any world source, on the log2 scale addSource
     * produces (clamped to 0..24); wood and renewable plants are filled in separately.
     */
    private final Map<Item, Double> sources = new HashMap<>();
    /**
     * Summed, difficulty-weighted density of each item across all placed features; every entry is
     * later converted into a source rarity with base 0.6.
     */
    private final Map<Item, Double> worldAbundance = new HashMap<>();
    /**
     * Current best rarity and recipe depth per item. resolveRecipes seeds it from sources and
     * lowers entries as cheaper recipe paths are found.
     */
    private final Map<Item, Rating> ratings = new HashMap<>();
    private final Map<Item, Double> stackingValues = new HashMap<>();
    /**
     * Raw JSON of every encoded registry entry, keyed by a kind prefix such as "placed/", "set/"
     * or "loot/" followed by the entry id.
     */
    private final Map<String, JsonElement> nodes = new HashMap<>();
    /**
     * Loot table id, without the "loot/" prefix, mapped to the expected count of each item from
     * one roll of the table, as computed by lootItems.
     */
    private final Map<String, Map<Item, Double>> loot = new HashMap<>();
    /**
     * Structure id to an estimated spawn density, first from its structure set and then scaled by
     * biome coverage in indexWorld.
     */
    private final Map<String, Double> structures = new HashMap<>();
    /**
     * Only keys of the form "entities/<entity id>" are written here; each holds the summed spawn
     * availability of that entity from biome spawns and structure spawn overrides.
     */
    private final Map<String, Double> features = new HashMap<>();
    /**
     * Placed feature id to the number of biomes listing it, counted once per biome even when a
     * biome lists it in several generation steps.
     */
    private final Map<String, Integer> biomeCounts = new HashMap<>();
    /**
     * Material to the equipment-like stacks (tiered, armor, tool component or damageable) it was
     * linked to by addTool.
     */
    private final Map<Item, List<ItemStack>> tools = new HashMap<>();
    /**
     * Material to every stack addTool linked it to, including outputs that only carry native
     * behaviors, so it is a superset of tools.
     */
    private final Map<Item, List<ItemStack>> behaviorSources = new HashMap<>();
    /**
     * Material to the items it is a primary crafting ingredient of, filled by
     * indexCraftingProducts and read by behaviorProducts.
     */
    private final Map<Item, Set<Item>> craftingProducts = new HashMap<>();
    private final Map<Item, List<ItemStack>> behaviorProductCache = new LinkedHashMap<>(128, 0.75F, true);
    private final Map<Item, Stats> statistics = new HashMap<>();
    /**
     * Graph edges: for JSON nodes every string value found anywhere in the node, and for
     * "template/" entries the loot table, pool and namespaced strings read from the structure NBT.
     * reaches, collectBlocks, featureSize and oreFeature walk these edges.
     */
    private final Map<String, Set<String>> references = new HashMap<>();
    /**
     * Max health of the mob whose drop set the item's current source rarity; other sources store 0
     * and renewable plants reset it to 0.
     */
    private final Map<Item, Double> sourceThreat = new HashMap<>();
    private final Map<Item, Map<Item, Double>> ingredientCountCache = new HashMap<>();
    private final Map<Item, Map<Item, Double>> compositionCache = new HashMap<>();
    /**
     * reverseBases maps an input to the items made from it with the yield per unit of input, and
     * packedBases holds the opposite ratio keyed the other way round; both are rebuilt by
     * indexConversions.
     */
    private final Map<Item, Map<Item, Double>> reverseBases = new HashMap<>();
    private final Map<Item, Map<Item, Double>> packedBases = new HashMap<>();
    private final Map<Item, ToolProfile> toolProfiles = new HashMap<>();
    /**
     * Items that count as base materials for conversions: every tool material plus sourced
     * non-block items whose own recipes are all single-slot multi-output ones.
     */
    private final Set<Item> referenceMaterials = new HashSet<>();
    /**
     * The recipe path that gave each item its current rating; rawMaterials, ingredientCount,
     * threat and pathCreatesCycle follow these paths downward.
     */
    private final Map<Item, Path> acquisitionPaths = new HashMap<>();
    private final TuningConfig tuning;
    /**
     * Minimum destroy time and required tool tier over the breakable blocks that drop each item;
     * the ore variants count only blocks recognized as ores.
     */
    private final Map<Item, Double> harvestHardness = new HashMap<>();
    private final Map<Item, Integer> harvestTiers = new HashMap<>();
    private final Map<Item, Double> oreHardness = new HashMap<>();
    private final Map<Item, Integer> oreTiers = new HashMap<>();
    /**
     * Lowest miningDifficulty among the world-generated blocks that yield each item, used as the
     * harvest difficulty in computeStats.
     */
    private final Map<Item, Double> sourceMining = new HashMap<>();
    /**
     * Number of biomes, at least 1, used as the divisor for biome coverage and spawn availability.
     */
    private int biomes;

    /**
     * Public result of computeStats; durability is clamped to 1..2,000,000 and cost to 0.65..2.0
     * there.
     */
    public record Stats(double rarity, int steps, double damage, double miningSpeed, double strength, int durability, double projectileSpeed,
                        double power, double cost, double materialUnits, double acquisitionEffort,
                        double sourceHealth, double miningDifficulty) {
    }

    /**
     * One way to make an item: each inner list is one filled recipe slot holding the alternative
     * items it accepts, output is the result count, and crafting is true only for
     * RecipeType.CRAFTING recipes; paths read from raw JSON are never marked crafting.
     */
    private record Path(List<List<Item>> ingredients, int output, boolean crafting) {
    }

    /**
     * rarity is on a log2 effort scale (effort = 2^rarity - 1) and steps is the number of recipe
     * levels above a raw source.
     */
    private record Rating(double rarity, int steps) {
    }

    /**
     * Aggregated equipment figures for one material, built by profile from the equipment it makes.
     */
    private record ToolProfile(double damage, double speed, double strength, double durability) {
    }

    private MaterialAnalysis(MinecraftServer server) {
        // The steps below run in a fixed order: loot and template references must exist before
        // indexWorld, world sources before recipe resolution, and ratings before conversions,
        // because each stage reads the maps the previous one filled.
        LoadingProgress.detail("Reading world generation data");
        tuning = TuningConfig.get(server);
        // Encoding through RegistryOps writes registry holders as their ids, which later lets
        // string scans such as strings and blockNames find references between entries.
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
        load(server, Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC, "configured/", ops);
        load(server, Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC, "placed/", ops);
        load(server, Registries.BIOME, Biome.DIRECT_CODEC, "biome/", ops);
        load(server, Registries.STRUCTURE, Structure.DIRECT_CODEC, "structure/", ops);
        load(server, Registries.STRUCTURE_SET, StructureSet.DIRECT_CODEC, "set/", ops);
        load(server, Registries.TEMPLATE_POOL, StructureTemplatePool.DIRECT_CODEC, "pool/", ops);
        // Loot tables can reference both reloadable registries and static ones, so this provider
        // lists both (without duplicates) and answers a lookup from the reloadable registries
        // first, falling back to the static registry access.
        RegistryOps<JsonElement> lootOps = RegistryOps.create(JsonOps.INSTANCE, new HolderLookup.Provider() {
            public Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
                return Stream.concat(server.registryAccess().listRegistries(), server.reloadableRegistries().get()
                        .listRegistries()).distinct();
            }

            public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                Optional<HolderLookup.RegistryLookup<T>> lookup = server.reloadableRegistries().get().lookup(key);
                return lookup.isPresent() ? lookup : server.registryAccess().lookup(key);
            }
        });
        LoadingProgress.detail("Reading loot tables");
        for (ResourceLocation id : server.reloadableRegistries().getKeys(Registries.LOOT_TABLE)) {
            LootTable table = server.reloadableRegistries()
                    .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, id));
            // Tables that fail to encode are skipped silently and so contribute no loot.
            LootTable.DIRECT_CODEC.encodeStart(lootOps, table).result()
                    .ifPresent(json -> nodes.put("loot/" + id, json));
        }
        // Structure template files are read directly from resources because they are not registry
        // entries; each becomes a "template/" entry in references.
        for (Map.Entry<ResourceLocation, Resource> entry : server.getResourceManager()
                .listResources("structure", file -> file.getPath().endsWith(".nbt")).entrySet()) {
            try (InputStream input = entry.getValue().open()) {
                // The accounter caps how much NBT one file may allocate at 16 MiB, so an oversized
                // file throws and is skipped by the catch below.
                CompoundTag tag = NbtIo.readCompressed(input, NbtAccounter.create(16 * 1024 * 1024));
                String path = entry.getKey().getPath();
                // The path starts with "structure/" (10 characters) and ends with ".nbt" (4
                // characters); for "structure/village/house.nbt" the id becomes namespace +
                // ":village/house".
                String id = entry.getKey().getNamespace() + ":" + path.substring(10, path.length() - 4);
                Set<String> structureReferences = new HashSet<>();
                nbtReferences(tag, structureReferences);
                references.put("template/" + id, structureReferences);
            } catch (Exception exception) {
                LoggerFactory.getLogger(MaterialAnalysis.class)
                        .debug("Could not analyze structure {}", entry.getKey(), exception);
            }
        }
        LoadingProgress.detail("Indexing world resources");
        indexWorld(server);
        // Minima are gathered into local maps first and copied into the fields only after every
        // block has been visited.
        Map<Item, Double> harvestHardness = new HashMap<>();
        Map<Item, Integer> harvestTiers = new HashMap<>();
        Map<Item, Double> oreHardness = new HashMap<>();
        Map<Item, Integer> oreTiers = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            // A negative destroy time marks an unbreakable block, which cannot be harvested and is
            // left out of both hardness and tier.
            if (block.defaultDestroyTime() < 0.0F) continue;
            Map<Item, Double> itemLoot = loot.getOrDefault(block.getLootTable().location().toString(), Map.of());
            int required = requiredTier(block.defaultBlockState());
            boolean ore = BuiltInRegistries.BLOCK.getKey(block).getPath().endsWith("_ore")
                    || block.builtInRegistryHolder().tags().anyMatch(tag -> tag.location().getPath().equals("ores")
                    || tag.location().getPath().startsWith("ores/"));
            // Each item dropped by this block keeps the lowest hardness and tier across all blocks
            // that drop it, so the easiest source wins.
            for (Item item : itemLoot.keySet()) {
                harvestHardness.merge(item, (double) block.defaultDestroyTime(), Math::min);
                harvestTiers.merge(item, required, Math::min);
                if (ore) {
                    oreHardness.merge(item, (double) block.defaultDestroyTime(), Math::min);
                    oreTiers.merge(item, required, Math::min);
                }
            }
            // The block's own item takes this block's values by put, replacing any drop-based
            // minimum recorded earlier; blocks visited later that drop it can still lower them by
            // merge.
            if (block.asItem() != Items.AIR) {
                harvestHardness.put(block.asItem(), (double) block.defaultDestroyTime());
                harvestTiers.put(block.asItem(), required);
            }
        }
        this.harvestHardness.putAll(harvestHardness);
        this.harvestTiers.putAll(harvestTiers);
        this.oreHardness.putAll(oreHardness);
        this.oreTiers.putAll(oreTiers);
        Collection<RecipeHolder<?>> allRecipes = server.getRecipeManager().getRecipes();
        LoadingProgress.begin(2, "Indexing crafting recipes", allRecipes.size());
        int recipeIndex = 0;
        long recipeStart = System.nanoTime();
        for (RecipeHolder<?> holder : allRecipes) {
            LoadingProgress.update(recipeIndex++, holder.id().toString());
            try {
                Recipe<?> recipe = holder.value();
                NonNullList<Ingredient> ingredients = recipe.getIngredients();
                ItemStack output = recipe.getResultItem(server.registryAccess());
                // Special recipes report no result or no ingredients through the Recipe API, so
                // their raw JSON is read from "recipe/<path>.json" in the recipe's namespace, or,
                // when unreadable or absent, re-encoded with Recipe.CODEC, and then scanned by
                // customRecipe for fields that look like inputs and outputs.
                if (output.isEmpty() || ingredients.isEmpty()) {
                    Optional<Resource> source = server.getResourceManager()
                            .getResource(holder.id().withPrefix("recipe/").withSuffix(".json"));
                    if (source.isPresent()) {
                        try (BufferedReader reader = source.get().openAsReader()) {
                            customRecipe(JsonParser.parseReader(reader));
                        } catch (IOException ignored) {
                            Recipe.CODEC.encodeStart(ops, recipe).result().ifPresent(this::customRecipe);
                        }
                    } else Recipe.CODEC.encodeStart(ops, recipe).result().ifPresent(this::customRecipe);
                }
                if (output.isEmpty()) continue;
                List<List<Item>> groups = new ArrayList<>();
                for (Ingredient ingredient : ingredients) {
                    List<Item> items = ingredientChoices(ingredient);
                    // Empty ingredients, such as blank cells of a shaped recipe, yield no items
                    // and are dropped, so only filled slots become groups.
                    if (!items.isEmpty()) groups.add(items);
                }
                if (groups.isEmpty()) continue;
                // Counts how many slots accept each item. For a recipe with three iron slots and
                // two stick slots this gives iron 3 and stick 2, and primaryCount becomes 3.
                Map<Item, Integer> ingredientCounts = new HashMap<>();
                for (List<Item> group : groups) {
                    for (Item ingredient : group) {
                        ingredientCounts.merge(ingredient, 1, Integer::sum);
                    }
                }
                int primaryCount = ingredientCounts.values().stream().mapToInt(Integer::intValue).max().orElse(0);
                // The path is recorded for every output; the equipment test below only decides
                // whether ingredients are also linked as tool materials.
                recipes.computeIfAbsent(output.getItem(), ignored -> new ArrayList<>())
                        .add(new Path(groups, output.getCount(), recipe.getType() == RecipeType.CRAFTING));
                // Outputs that are not tiered, armor, tool-component or damageable items are only
                // linked when they are not block items and NativeBehaviors reports behaviors for
                // them.
                if (!(output.getItem() instanceof TieredItem) && !(output.getItem() instanceof ArmorItem)
                        && !output.has(DataComponents.TOOL) && !output.isDamageableItem()
                        && (output.getItem() instanceof BlockItem
                        || NativeBehaviors.discover(output.getItem()).isEmpty()))
                    continue;
                for (Item ingredient : ingredientCounts.keySet()) {
                    if (toolMaterial(output, ingredient, ingredientCounts.get(ingredient), primaryCount)
                            || equipmentUpgrade(new Path(groups, output.getCount(), false), ingredient,
                            output.getItem()))
                        addTool(ingredient, output);
                }
            } catch (RuntimeException exception) {
                LoggerFactory.getLogger(MaterialAnalysis.class).debug("Could not analyze recipe {}", holder.id(), exception);
            }
        }
        LoadingProgress.update(allRecipes.size(), "Recipes indexed");
        LoggerFactory.getLogger(MaterialAnalysis.class).info("Indexed {} recipes in {} ms",
                allRecipes.size(), (System.nanoTime() - recipeStart) / 1_000_000L);
        LoadingProgress.begin(2, "Indexing tool repair materials", BuiltInRegistries.ITEM.size());
        int repairItemIndex = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            LoadingProgress.update(repairItemIndex++, BuiltInRegistries.ITEM.getKey(item).toString());
            // Only tiered items that have at least one recipe are considered, so a repair
            // ingredient of an uncraftable tool is not linked to it here.
            if (!(item instanceof TieredItem tiered) || !recipes.containsKey(item)) continue;
            for (ItemStack repair : tiered.getTier().getRepairIngredient().getItems())
                addTool(repair.getItem(), new ItemStack(item));
        }
        LoadingProgress.begin(2, "Analyzing renewable resources", 0);
        // Renewable plants are applied after all world sources so their fixed low rarity can
        // undercut them, and before recipes resolve so it propagates.
        renewableSources();
        resolveRecipes();
        LoadingProgress.begin(2, "Indexing material conversions", recipes.size());
        indexConversions();
        indexCraftingProducts();
        // These two maps only serve indexing and are freed once all recipes are processed.
        ingredientCache.clear();
        indexedToolItems.clear();
    }

    private List<Item> ingredientChoices(Ingredient ingredient) {
        // Empty stacks are dropped and duplicates removed, so a tag listing an item twice still
        // yields one choice.
        return ingredientCache.computeIfAbsent(ingredient, key -> Arrays.stream(key.getItems())
                .filter(stack -> !stack.isEmpty()).map(ItemStack::getItem).distinct().toList());
    }

    private void addTool(Item ingredient, ItemStack output) {
        // ToolItem outputs are excluded from linking entirely.
        if (output.getItem() instanceof ToolItem) return;
        // A material is linked to a given output item only once; a second recipe for the same pair
        // returns here before anything is added.
        if (!indexedToolItems.computeIfAbsent(ingredient, ignored -> new HashSet<>())
                .add(output.getItem()))
            return;
        // Every linked output is stored as a behavior source, but only equipment-like outputs also
        // go into tools; both lists hold their own copies of the stack.
        behaviorSources.computeIfAbsent(ingredient, ignored -> new ArrayList<>()).add(output.copy());
        if (output.getItem() instanceof TieredItem || output.getItem() instanceof ArmorItem
                || output.has(DataComponents.TOOL) || output.isDamageableItem())
            tools.computeIfAbsent(ingredient, ignored -> new ArrayList<>()).add(output.copy());
    }

    private static boolean toolMaterial(ItemStack output, Item ingredient, int count, int primaryCount) {
        // A repair ingredient of the output's tier or a valid repair item counts at once;
        // otherwise the output must be equipment or carry native behaviors, and the ingredient
        // must fill the most slots, at least two of them, and not be a wooden rod, stick or plank.
        // With iron in 3 slots and sticks in 2, iron passes and sticks fail the count test.
        if (output.getItem() instanceof TieredItem tiered
                && tiered.getTier().getRepairIngredient().test(new ItemStack(ingredient)))
            return true;
        if (output.getItem().isValidRepairItem(output, new ItemStack(ingredient))) return true;
        if (!output.has(DataComponents.TOOL) && !output.isDamageableItem()
                && !(output.getItem() instanceof ArmorItem)
                && NativeBehaviors.discover(output.getItem()).isEmpty())
            return false;
        boolean rod = ingredient.builtInRegistryHolder().tags().anyMatch(tag -> tag.location().getPath()
                .contains("rods/wooden") || tag.location().getPath().equals("sticks"));
        return count == primaryCount && count > 1 && !rod
                && !ingredient.builtInRegistryHolder().is(ItemTags.PLANKS);
    }

    /**
     * Base tier comes from the needs_* tags (0 to 3). For blocks that require the correct tool,
     * the index of the first INCORRECT_FOR_* tag the block lacks is used if higher: a
     * NEEDS_STONE_TOOL block (base 1) in INCORRECT_FOR_WOODEN_TOOL but not in
     * INCORRECT_FOR_STONE_TOOL yields max(1, 1) = 1. A block in all five tags gets 5.
     */
    private static int requiredTier(BlockState state) {
        int base = state.is(BlockTags.NEEDS_DIAMOND_TOOL) ? 3 : state.is(BlockTags.NEEDS_IRON_TOOL) ? 2
                : state.is(BlockTags.NEEDS_STONE_TOOL) ? 1 : 0;
        if (!state.requiresCorrectToolForDrops()) return base;
        List<TagKey<Block>> tiers = List.of(BlockTags.INCORRECT_FOR_WOODEN_TOOL,
                BlockTags.INCORRECT_FOR_STONE_TOOL, BlockTags.INCORRECT_FOR_IRON_TOOL,
                BlockTags.INCORRECT_FOR_DIAMOND_TOOL, BlockTags.INCORRECT_FOR_NETHERITE_TOOL);
        for (int tier = 0; tier < tiers.size(); tier++) if (!state.is(tiers.get(tier))) return Math.max(base, tier);
        return 5;
    }

    /**
     * Takes the highest tier over the item's own drop and ore tiers, its block's requirement, and
     * the tiers of its raw materials and components, so crafted items inherit the hardest tier
     * anywhere below them.
     */
    public int harvestTier(Item item) {
        int tier = Math.max(harvestTiers.getOrDefault(item, 0), oreTiers.getOrDefault(item, 0));
        if (item instanceof BlockItem blockItem) tier = Math.max(tier, requiredTier(blockItem.getBlock().defaultBlockState()));
        for (Item input : rawMaterials(item).keySet()) tier = Math.max(tier, Math.max(harvestTiers.getOrDefault(input, 0),
                oreTiers.getOrDefault(input, 0)));
        for (Item input : components(item).keySet()) tier = Math.max(tier, Math.max(harvestTiers.getOrDefault(input, 0),
                oreTiers.getOrDefault(input, 0)));
        return tier;
    }

    /**
     * Block items report their own destroy time, then ore hardness, then drop hardness. Otherwise
     * it averages the hardness of raw materials weighted by quantity, e.g. 2 units at 3.0 and 1
     * unit at 6.0 give (6 + 6) / 3 = 4.0, falling back to components when no raw material has a
     * hardness, and returns -1 when neither does.
     */
    public double harvestHardness(Item item) {
        if (item instanceof BlockItem blockItem && blockItem.getBlock().defaultDestroyTime() >= 0.0F)
            return blockItem.getBlock().defaultDestroyTime();
        if (oreHardness.containsKey(item)) return oreHardness.get(item);
        if (harvestHardness.containsKey(item)) return harvestHardness.get(item);
        double total = 0.0;
        double units = 0.0;
        for (Map.Entry<Item, Double> entry : rawMaterials(item).entrySet()) {
            Double hardness = oreHardness.getOrDefault(entry.getKey(), harvestHardness.get(entry.getKey()));
            if (hardness == null) continue;
            total += hardness * entry.getValue();
            units += entry.getValue();
        }
        if (units == 0.0) {
            for (Map.Entry<Item, Double> entry : components(item).entrySet()) {
                Double hardness = oreHardness.getOrDefault(entry.getKey(), harvestHardness.get(entry.getKey()));
                if (hardness == null) continue;
                total += hardness * entry.getValue();
                units += entry.getValue();
            }
        }
        return units > 0.0 ? total / units : -1.0;
    }

    /**
     * Multiplies a tool-requirement factor (1 for none, 1.5 for correct-tool-only, 2 to 4 for
     * stone/iron/diamond, 5 for a needs_ tag outside the minecraft namespace) by 1 + ln(1 +
     * hardness); hardness 3 with NEEDS_IRON_TOOL gives 3 × (1 + ln 4) ≈ 7.16. Unbreakable blocks
     * return 64.
     */
    private static double miningDifficulty(Block block) {
        BlockState state = block.defaultBlockState();
        double hardness = block.defaultDestroyTime();
        if (hardness < 0.0) return 64.0;
        double requiredTier = state.is(BlockTags.NEEDS_DIAMOND_TOOL) ? 4.0 : state.is(BlockTags.NEEDS_IRON_TOOL) ? 3.0
                : state.is(BlockTags.NEEDS_STONE_TOOL) ? 2.0 : state.requiresCorrectToolForDrops() ? 1.5 : 1.0;
        if (state.getTags().anyMatch(tag -> tag.location().getPath().startsWith("needs_")
                && !tag.location().getNamespace().equals("minecraft"))) requiredTier = Math.max(requiredTier, 5.0);
        return requiredTier * (1.0 + Math.log1p(Math.max(0.0, hardness)));
    }

    /**
     * Entries that fail to encode are skipped; the rest are stored under prefix plus the entry's
     * location so later lookups can rebuild the key from a reference string.
     */
    private <T> void load(MinecraftServer server, ResourceKey<Registry<T>> key, Codec<T> codec,
                          String prefix, RegistryOps<JsonElement> ops) {
        server.registryAccess().registryOrThrow(key).entrySet()
                .forEach(entry -> codec.encodeStart(ops, entry.getValue()).result()
                        .ifPresent(json -> nodes.put(prefix + entry.getKey().location(), json)));
    }

    /**
     * All outputs share one ingredient list and get non-crafting paths; an equal path already
     * present for the output is not added again. Unlike standard recipes, tool linking here needs
     * an equipment-like output and does not consider native behaviors.
     */
    private void customRecipe(JsonElement json) {
        if (!json.isJsonObject()) return;
        List<List<Item>> ingredients = new ArrayList<>();
        List<ItemStack> outputs = new ArrayList<>();
        customFields(json.getAsJsonObject(), ingredients, outputs, false);
        if (ingredients.isEmpty()) return;
        Map<Item, Integer> ingredientCounts = new HashMap<>();
        for (List<Item> group : ingredients) for (Item ingredient : group) ingredientCounts.merge(ingredient, 1, Integer::sum);
        int primaryCount = ingredientCounts.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        for (ItemStack output : outputs) {
            List<Path> paths = recipes.computeIfAbsent(output.getItem(), ignored -> new ArrayList<>());
            Path path = new Path(ingredients, output.getCount(), false);
            if (!paths.contains(path)) paths.add(path);
            if (!(output.getItem() instanceof TieredItem) && !(output.getItem() instanceof ArmorItem)
                    && !output.has(DataComponents.TOOL) && !output.isDamageableItem()) continue;
            for (Item ingredient : ingredientCounts.keySet())
                if (toolMaterial(output, ingredient, ingredientCounts.get(ingredient), primaryCount)
                        || equipmentUpgrade(path, ingredient, output.getItem())) addTool(ingredient, output);
        }
    }

    /**
     * Walks the JSON by key names: keys containing "output" or "result" mark outputs, and the flag
     * is passed down to nested values; keys containing "input" or "ingredient", or named base,
     * addition or template, mark inputs. Plural keys holding arrays are split by wrapping each
     * element under a singular "result" or "ingredient" key and scanning it again.
     */
    private void customFields(JsonObject object, List<List<Item>> ingredients, List<ItemStack> outputs, boolean result) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            String key = entry.getKey().toLowerCase(Locale.ROOT);
            boolean output = result || key.contains("output") || key.contains("result");
            boolean input = key.contains("input") || key.contains("ingredient") || key.equals("base")
                    || key.equals("addition") || key.equals("template");
            JsonElement value = entry.getValue();
            if ((output || input) && value.isJsonArray() && key.endsWith("s"))
                for (JsonElement element : value.getAsJsonArray()) {
                    JsonObject wrapper = new JsonObject();
                    wrapper.add(output ? "result" : "ingredient", element);
                    customFields(wrapper, ingredients, outputs, result);
                }
            else if (output || input) {
                // A value that resolves to items uses its "count", clamped to 1..4096: outputs get
                // one stack of that size per item, while inputs repeat the whole alternative list
                // once per unit, so {"item": "x", "count": 3} becomes three slots each accepting
                // x.
                List<Item> items = ingredientItems(value);
                if (!items.isEmpty()) {
                    int count = value.isJsonObject() ? (int) number(value.getAsJsonObject(), "count", 1) : 1;
                    if (output)
                        for (Item item : items) outputs.add(new ItemStack(item, Math.clamp(count, 1, 4096)));
                    else
                        for (int i = 0; i < Math.clamp(count, 1, 4096); i++) ingredients.add(items);
                } else if (value.isJsonObject()) customFields(value.getAsJsonObject(), ingredients, outputs, output);
                else if (value.isJsonArray())
                    for (JsonElement element : value.getAsJsonArray())
                        if (element.isJsonObject())
                            customFields(element.getAsJsonObject(), ingredients, outputs, output);
            } else if (value.isJsonObject()) customFields(value.getAsJsonObject(), ingredients, outputs, result);
            else if (value.isJsonArray())
                for (JsonElement element : value.getAsJsonArray())
                    if (element.isJsonObject())
                        customFields(element.getAsJsonObject(), ingredients, outputs, result);
        }
    }

    /**
     * Accepts an id string, a "#" tag string, an array of either, or an object with tag, item or
     * id fields and nested ingredient, items or children values; the combined list is
     * de-duplicated in first-seen order.
     */
    private List<Item> ingredientItems(JsonElement json) {
        List<Item> result = new ArrayList<>();
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            String id = json.getAsString();
            if (id.startsWith("#")) tagItems(id.substring(1), result);
            else item(id, result);
        } else if (json.isJsonArray())
            json.getAsJsonArray().forEach(element -> result.addAll(ingredientItems(element)));
        else if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("tag")) tagItems(text(object, "tag"), result);
            for (String key : List.of("item", "id")) if (object.has(key)) item(text(object, key), result);
            for (String key : List.of("ingredient", "items", "children")) if (object.has(key))
                result.addAll(ingredientItems(object.get(key)));
        }
        return result.stream().distinct().toList();
    }

    private void tagItems(String id, List<Item> result) {
        // Unparseable ids and unknown tags add nothing.
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location != null) BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, location))
                .ifPresent(tag -> tag.forEach(item -> result.add(item.value())));
    }

    private void item(String id, List<Item> result) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        // Unparseable or unregistered ids add nothing.
        if (location != null && BuiltInRegistries.ITEM.containsKey(location))
            result.add(BuiltInRegistries.ITEM.get(location));
    }

    private void indexWorld(MinecraftServer server) {
        Registry<Biome> biomeRegistry = server.registryAccess().registryOrThrow(Registries.BIOME);
        biomes = Math.max(1, biomeRegistry.size());
        for (Biome biome : biomeRegistry) {
            Set<String> listed = new HashSet<>();
            biome.getGenerationSettings().features().forEach(step -> step.forEach(holder -> holder.unwrapKey()
                    .ifPresent(key -> listed.add(key.location().toString()))));
            // Using the per-biome set means biomeCounts counts biomes, not feature listings.
            listed.forEach(id -> biomeCounts.merge(id, 1, Integer::sum));
            biome.getMobSettings().getSpawnerTypes().forEach(group -> {
                List<MobSpawnSettings.SpawnerData> mobs = biome.getMobSettings().getMobs(group).unwrap();
                double total = mobs.stream().mapToDouble(mob -> mob.getWeight().asInt()).sum();
                for (MobSpawnSettings.SpawnerData mob : mobs) {
                    String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.type).toString();
                    // A mob's availability in one biome is its weight share in its spawn group
                    // divided by the biome count, summed over biomes: weight 10 of 40 with 8
                    // biomes adds 10 / 40 / 8 = 0.03125 per biome that lists it.
                    double availability = mob.getWeight().asInt() / Math.max(1.0, total) / biomes;
                    features.merge("entities/" + id, availability, Double::sum);
                }
            });
        }
        nodes.forEach((key, json) -> {
            if (!key.startsWith("set/")) return;
            JsonObject value = json.getAsJsonObject();
            JsonObject placement = value.getAsJsonObject("placement");
            // Density per chunk is count / 65536 when a count is given, otherwise frequency /
            // spacing²; spacing 32 with frequency 1 gives 1 / 1024, which is then split among the
            // set's structures by weight share.
            double spacing = number(placement, "spacing", 32.0);
            double frequency = number(placement, "frequency", 1.0);
            double count = number(placement, "count", 0.0);
            double density = count > 0.0 ? count / 65536.0 : frequency / (spacing * spacing);
            double total = 0.0;
            for (JsonElement element : value.getAsJsonArray("structures"))
                total += number(element.getAsJsonObject(), "weight", 1.0);
            for (JsonElement element : value.getAsJsonArray("structures")) {
                JsonObject item = element.getAsJsonObject();
                structures.merge(item.get("structure").getAsString(),
                        density * number(item, "weight", 1.0) / Math.max(1.0, total), Double::sum);
            }
        });
        server.registryAccess().registryOrThrow(Registries.STRUCTURE).entrySet().forEach(entry -> {
            String id = entry.getKey().location().toString();
            // Structures found in a set are scaled by the fraction of biomes they may generate in,
            // but by no less than 1 / biomes; structures in no set keep no density entry and use 1
            // / 4096 for their spawn overrides.
            double coverage = (double) entry.getValue().getModifiedStructureSettings().biomes().size() / biomes;
            structures.computeIfPresent(id, (ignored, density) -> density * Math.max(1.0 / biomes, coverage));
            double density = structures.getOrDefault(id, 1.0 / 4096.0);
            for (StructureSpawnOverride override : entry.getValue().getModifiedStructureSettings().spawnOverrides().values()) {
                List<MobSpawnSettings.SpawnerData> mobs = override.spawns().unwrap();
                double total = mobs.stream().mapToDouble(mob -> mob.getWeight().asInt()).sum();
                for (MobSpawnSettings.SpawnerData mob : mobs)
                    features.merge("entities/" + BuiltInRegistries.ENTITY_TYPE.getKey(mob.type),
                            density * mob.getWeight().asInt() / Math.max(1.0, total), Double::sum);
            }
        });
        // The edge sets are built after template references were added, under different key
        // prefixes, so both kinds coexist in references.
        for (Map.Entry<String, JsonElement> entry : nodes.entrySet()) {
            Set<String> edges = new HashSet<>();
            strings(entry.getValue(), edges);
            references.put(entry.getKey(), edges);
        }
        for (String id : nodes.keySet())
            if (id.startsWith("loot/")) loot.put(id.substring(5), lootItems(id.substring(5), new HashSet<>()));
        for (Map.Entry<String, JsonElement> entry : nodes.entrySet()) {
            if (!entry.getKey().startsWith("placed/")) continue;
            String id = entry.getKey().substring(7);
            // Features listed by no biome are never placed in generation and are skipped.
            double coverage = (double) biomeCounts.getOrDefault(id, 0) / biomes;
            if (coverage == 0.0) continue;
            JsonObject json = entry.getValue().getAsJsonObject();
            double per = 1.0;
            double chance = 1.0;
            if (json.has("placement")) for (JsonElement element : json.getAsJsonArray("placement")) {
                JsonObject modifier = element.getAsJsonObject();
                String type = text(modifier, "type");
                // count modifiers multiply the expected placements per chunk and rarity_filter
                // divides by its chance, so count 20 with chance 4 gives 20 × 0.25 = 5.
                if (type.endsWith(":count")) per *= expected(modifier.get("count"), 1.0);
                else if (type.endsWith(":rarity_filter")) chance /= Math.max(1.0, number(modifier, "chance", 1.0));
            }
            Set<String> produced = new HashSet<>();
            collectBlocks(entry.getKey(), produced, new HashSet<>());
            double attempts = featureSize(entry.getKey(), new HashSet<>());
            // Multiplies placements by the largest feature size found, the biome coverage, and 1 /
            // 256 for ore features. An ore with 16 placements, size 9 and coverage 0.5 gives 16 ×
            // 9 × 0.5 / 256 = 0.28125.
            double localized = per * chance * Math.max(1.0, attempts) * coverage
                    / (oreFeature(entry.getKey(), new HashSet<>()) ? 256 : 1);
            for (String name : produced) {
                ResourceLocation location = ResourceLocation.tryParse(name);
                if (location == null || !BuiltInRegistries.BLOCK.containsKey(location)) continue;
                Block placed = BuiltInRegistries.BLOCK.get(location);
                String lootName = placed.getLootTable().location().toString();
                Map<Item, Double> generated = loot.getOrDefault(lootName, Map.of());
                double mining = miningDifficulty(placed);
                // Abundance is divided by the block's mining difficulty, so hard-to-mine blocks
                // count as scarcer; blocks without loot contribute their own item instead.
                generated.forEach((item, amount) -> {
                    worldAbundance.merge(item, localized * amount / mining, Double::sum);
                    sourceMining.merge(item, mining, Math::min);
                });
                if (generated.isEmpty() && placed.asItem() != Items.AIR) {
                    worldAbundance.merge(placed.asItem(), localized / mining, Double::sum);
                    sourceMining.merge(placed.asItem(), mining, Math::min);
                }
            }
        }
        // Each source adds its own base rarity; 0.6 for generated blocks, 0.1 for crops, 1.0 for
        // mobs, 2.0 for chests and 1.5 for fishing, so equal densities rank by source kind.
        worldAbundance.forEach((item, amount) -> addSource(item, amount, 0.6));
        for (Block block : BuiltInRegistries.BLOCK) if (block instanceof CropBlock) {
            Map<Item, Double> generated = loot.getOrDefault(block.getLootTable().location().toString(), Map.of());
            generated.forEach((item, amount) -> addSource(item, Math.max(1.0, amount) * 32.0, 0.1));
        }
        Set<String> entityTables = new HashSet<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            String table = type.getDefaultLootTable().location().toString();
            Map<Item, Double> generated = loot.getOrDefault(table, Map.of());
            if (generated.isEmpty()) continue;
            entityTables.add(table);
            double health = entityAttribute(type, Attributes.MAX_HEALTH, 20.0);
            double damage = entityAttribute(type, Attributes.ATTACK_DAMAGE, 0.0);
            double armor = entityAttribute(type, Attributes.ARMOR, 0.0);
            double toughness = entityAttribute(type, Attributes.ARMOR_TOUGHNESS, 0.0);
            // Combat difficulty grows with health above 20, attack damage, armor and toughness;
            // health 20, damage 3 and armor 2 give 1 + 0 + 0.75 + 0.2 = 1.95, dividing the drop
            // density.
            double difficulty = 1.0 + Math.pow(Math.max(0.0, health / 20.0 - 1.0), 1.3) + damage / 4.0
                    + armor / 10.0 + toughness / 8.0;
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            // Mobs with no spawn data fall back to 1 / biomes, or to 1 / 4096 when they have at
            // least 100 health.
            double localized = features.getOrDefault("entities/" + id, health >= 100.0 ? 1.0 / 4096.0 : 1.0 / biomes);
            generated.forEach((item, amount) -> addSource(item, localized * amount / difficulty, 1.0, health));
        }
        // Tables already handled as an entity type's default table are skipped; chest tables are
        // credited with the summed density of every structure that reaches them through references
        // or whose name matches, with 1 / 4096 when none does.
        for (Map.Entry<String, Map<Item, Double>> entry : loot.entrySet()) {
            String table = entry.getKey();
            if (table.contains(":chests/")) {
                double coverage = 0.0;
                for (Map.Entry<String, Double> structure : structures.entrySet())
                    if (reaches("structure/" + structure.getKey(), table, new HashSet<>())
                            || sameSource(structure.getKey(), table)) coverage += structure.getValue();
                if (coverage == 0.0) coverage = 1.0 / 4096.0;
                double value = coverage;
                entry.getValue().forEach((item, amount) -> addSource(item, value * amount, 2.0));
            } else if (table.contains(":entities/")) {
                if (entityTables.contains(table)) continue;
                String entity = table.replace(":entities/", ":");
                double value = features.getOrDefault("entities/" + entity, 1.0 / biomes);
                entry.getValue().forEach((item, amount) -> addSource(item, value * amount, 1.0));
            } else if (table.contains(":gameplay/fishing"))
                entry.getValue().forEach((item, amount) -> addSource(item, amount / 20.0, 1.5));
        }
        // Items tagged as logs, planks or wooden rods that have no source yet get a fixed rarity
        // of 0.8.
        for (Item item : BuiltInRegistries.ITEM) {
            boolean wood = item.builtInRegistryHolder().tags().anyMatch(tag -> Set.of("minecraft:logs",
                    "minecraft:planks", "c:rods/wooden").contains(tag.location().toString()));
            if (wood && !sources.containsKey(item)) sources.put(item, 0.8);
        }
    }

    private void addSource(Item item, double density, double base) {
        addSource(item, density, base, 0.0);
    }

    /**
     * Renewable plants get a fixed rarity of log2(1.25) ≈ 0.32, which replaces any higher source
     * and resets its threat to 0.
     */
    private void renewableSources() {
        for (Item item : BuiltInRegistries.ITEM) {
            if (!renewablePlant(item)) continue;
            double rarity = Math.log1p(0.25) / Math.log(2.0);
            if (rarity < sources.getOrDefault(item, Double.POSITIVE_INFINITY)) {
                sources.put(item, rarity);
                sourceThreat.put(item, 0.0);
            }
        }
    }

    /**
     * Matches the full tag id string: any tag id beginning with c:crops, c:seeds, c:berries or
     * c:plants, or exactly the vanilla flowers, small_flowers, leaves or eggs tags.
     */
    private static boolean renewablePlant(Item item) {
        return item.builtInRegistryHolder().tags().anyMatch(tag -> {
            String path = tag.location().toString();
            return path.startsWith("c:crops") || path.startsWith("c:seeds") || path.startsWith("c:berries")
                    || path.startsWith("c:plants") || path.equals("minecraft:flowers")
                    || path.equals("minecraft:small_flowers") || path.equals("minecraft:leaves")
                    || path.equals("minecraft:eggs");
        });
    }

    /**
     * Rarity is base + log2(1 + 1 / density) with density floored at 1e-6 and the result clamped
     * to 0..24; density 1 / 1024 with base 0.6 gives 0.6 + log2(1025) ≈ 10.6. Only a lower rarity
     * replaces the stored one, and the threat is stored with it.
     */
    private void addSource(Item item, double density, double base, double health) {
        double rarity = Math.clamp(base + Math.log1p(1.0 / Math.max(1.0e-6, density)) / Math.log(2.0), 0.0, 24.0);
        if (rarity < sources.getOrDefault(item, Double.POSITIVE_INFINITY)) {
            sources.put(item, rarity);
            sourceThreat.put(item, health);
        }
    }

    /**
     * Falls back when the entity type has no default attribute supplier or the supplier lacks the
     * attribute.
     */
    private static double entityAttribute(EntityType<?> type, Holder<Attribute> attribute,
                                          double fallback) {
        if (!DefaultAttributes.hasSupplier(type)) return fallback;
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        return supplier.hasAttribute(attribute) ? supplier.getValue(attribute) : fallback;
    }

    /**
     * Namespaces must match; after removing "chests/", the table path must equal the structure
     * path or start with it followed by "/" or "_", so "minecraft:village" matches
     * "minecraft:chests/village/village_weaponsmith". The mineshaft line also maps
     * "abandoned_mineshaft" tables to "mineshaft".
     */
    private boolean sameSource(String structure, String table) {
        String[] structurePair = structure.split(":", 2);
        String[] tablePair = table.split(":", 2);
        if (!structurePair[0].equals(tablePair[0])) return false;
        String suffix = tablePair[1].replace("chests/", "");
        return suffix.equals(structurePair[1]) || suffix.startsWith(structurePair[1] + "/")
                || suffix.startsWith(structurePair[1] + "_")
                || structurePair[1].equals("jungle_temple") && suffix.equals("jungle_temple")
                || structurePair[1].equals("mineshaft") && suffix.equals("abandoned_mineshaft");
    }

    /**
     * Depth-first search over references where each edge string is tried as a "pool/" and as a
     * "template/" node; seen is shared across the whole search, so each node is expanded once and
     * cycles end.
     */
    private boolean reaches(String root, String target, Set<String> seen) {
        if (!seen.add(root)) return false;
        for (String edge : references.getOrDefault(root, Set.of())) {
            if (edge.equals(target)) return true;
            for (String prefix : List.of("pool/", "template/"))
                if (reaches(prefix + edge, target, seen)) return true;
        }
        return false;
    }

    /**
     * Gathers every "Name" value of the node and, recursively, of every placed or configured
     * feature it references.
     */
    private void collectBlocks(String id, Set<String> result, Set<String> seen) {
        if (!seen.add(id)) return;
        JsonElement json = nodes.get(id);
        if (json != null) blockNames(json, result);
        for (String edge : references.getOrDefault(id, Set.of())) {
            collectBlocks("placed/" + edge, result, seen);
            collectBlocks("configured/" + edge, result, seen);
        }
    }

    /**
     * A node's size is config.size reduced by half its discard_chance_on_air_exposure (size 10
     * with chance 0.5 gives 7.5), and the largest size among referenced features wins; nodes
     * without config count as 1.
     */
    private double featureSize(String id, Set<String> seen) {
        if (!seen.add(id)) return 0.0;
        double result = 1.0;
        JsonElement json = nodes.get(id);
        if (json != null && json.isJsonObject()) {
            JsonElement config = json.getAsJsonObject().get("config");
            if (config != null && config.isJsonObject()) {
                JsonObject object = config.getAsJsonObject();
                result = number(object, "size", 1.0) * (1.0 - number(object, "discard_chance_on_air_exposure", 0.0) * 0.5);
            }
        }
        for (String edge : references.getOrDefault(id, Set.of())) {
            result = Math.max(result, featureSize("configured/" + edge, seen));
            result = Math.max(result, featureSize("placed/" + edge, seen));
        }
        return result;
    }

    /**
     * True when the node or any feature reachable from it has a type ending in ":ore" or
     * ":scattered_ore".
     */
    private boolean oreFeature(String id, Set<String> seen) {
        if (!seen.add(id)) return false;
        JsonElement json = nodes.get(id);
        if (json != null && json.isJsonObject()) {
            String type = text(json.getAsJsonObject(), "type");
            if (type.endsWith(":ore") || type.endsWith(":scattered_ore")) return true;
        }
        for (String edge : references.getOrDefault(id, Set.of()))
            if (oreFeature("configured/" + edge, seen) || oreFeature("placed/" + edge, seen)) return true;
        return false;
    }

    /**
     * Expected items per roll: each entry's share is pool rolls × pool conditions × weight / total
     * weight, so rolls 2 with weights 3 and 1 give 1.5 and 0.5. A table already on the current
     * chain yields nothing, which stops self-referencing tables.
     */
    private Map<Item, Double> lootItems(String id, Set<String> seen) {
        if (!seen.add(id) || !nodes.containsKey("loot/" + id)) return Map.of();
        Map<Item, Double> result = new HashMap<>();
        JsonObject table = nodes.get("loot/" + id).getAsJsonObject();
        if (table.has("pools")) for (JsonElement poolElement : table.getAsJsonArray("pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            double rolls = expected(pool.get("rolls"), 1.0) * conditions(pool.get("conditions"));
            JsonArray entries = pool.getAsJsonArray("entries");
            double totalWeight = 0.0;
            for (JsonElement element : entries) totalWeight += number(element.getAsJsonObject(), "weight", 1.0);
            for (JsonElement element : entries)
                lootEntry(element.getAsJsonObject(), rolls * number(element.getAsJsonObject(), "weight", 1.0)
                        / Math.max(1.0, totalWeight), result, new HashSet<>(seen));
        }
        return result;
    }

    private void lootEntry(JsonObject entry, double probability, Map<Item, Double> result, Set<String> seen) {
        // set_count functions multiply item counts but are not applied to tag entries, which split
        // their probability evenly across the tag's items.
        probability *= conditions(entry.get("conditions"));
        String type = text(entry, "type");
        String name = text(entry, "name");
        double functionCount = 1.0;
        if (entry.has("functions")) for (JsonElement element : entry.getAsJsonArray("functions")) {
            JsonObject function = element.getAsJsonObject();
            if (text(function, "function").endsWith(":set_count"))
                functionCount *= expected(function.get("count"), 1.0);
        }
        if (type.endsWith(":item")) {
            ResourceLocation id = ResourceLocation.tryParse(name);
            if (id != null && BuiltInRegistries.ITEM.containsKey(id))
                result.merge(BuiltInRegistries.ITEM.get(id), probability * functionCount, Double::sum);
        } else if (type.endsWith(":tag")) {
            ResourceLocation id = ResourceLocation.tryParse(name);
            double tagProbability = probability;
            if (id != null) BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, id))
                    .ifPresent(tag -> {
                        double each = tagProbability / Math.max(1, tag.size());
                        tag.forEach(item -> result.merge(item.value(), each, Double::sum));
                    });
        } else if (type.endsWith(":loot_table")) {
            // A nested table reference is read from "value" when that is a primitive, otherwise
            // from "name", and its expected items are scaled by this entry's probability.
            String child = entry.has("value") && entry.get("value").isJsonPrimitive()
                    ? entry.get("value").getAsString() : name;
            double multiplier = probability;
            lootItems(child, seen).forEach((item, amount) -> result.merge(item, amount * multiplier, Double::sum));
        }
        if (entry.has("children")) for (JsonElement child : entry.getAsJsonArray("children"))
            lootEntry(child.getAsJsonObject(), probability, result, new HashSet<>(seen));
    }

    /**
     * random_chance conditions multiply by their chance (or unenchanted_chance), match_tool by a
     * flat 0.8, and other conditions leave the probability unchanged.
     */
    private static double conditions(JsonElement json) {
        double result = 1.0;
        if (json == null || !json.isJsonArray()) return result;
        for (JsonElement element : json.getAsJsonArray()) {
            JsonObject condition = element.getAsJsonObject();
            String type = text(condition, "condition");
            if (type.endsWith(":random_chance") || type.endsWith(":random_chance_with_enchanted_bonus"))
                result *= number(condition, "chance", number(condition, "unenchanted_chance", 1.0));
            else if (type.endsWith(":match_tool")) result *= 0.8;
        }
        return result;
    }

    private void resolveRecipes() {
        // Sourced items start at their source rarity, and items with neither source nor recipe
        // start at 2 + 2 × their stack rarity ordinal; items with recipes only start unrated and
        // gain a rating once some path has every slot rated.
        for (Item item : BuiltInRegistries.ITEM) if (sources.containsKey(item)) ratings.put(item,
                new Rating(sources.get(item), 0));
        else if (recipes.getOrDefault(item, List.of()).isEmpty()) ratings.put(item,
                new Rating(2 + new ItemStack(item).getRarity().ordinal() * 2, 0));
        for (Item item : BuiltInRegistries.ITEM) {
            // stackingValues are taken from the pre-resolution ratings, or the item's default
            // rarity while it has none, and kept fixed while costs resolve. They are rebuilt only
            // when the tuning changes.
            stackingValues.put(item, effort(item));
        }
        long resolveStart = System.nanoTime();
        boolean reportProgress = LoadingProgress.state().active();
        // Repeated relaxation: each pass re-prices every path from current ratings and stops at
        // the first pass with no improvement or after 64 passes.
        for (int iteration = 0; iteration < 64; iteration++) {
            if (reportProgress) LoadingProgress.begin(2, "Resolving recipe costs (pass " + (iteration + 1) + ")", recipes.size());
            int completed = 0;
            boolean changed = false;
            for (Map.Entry<Item, List<Path>> entry : recipes.entrySet()) {
                LoadingProgress.update(completed++, BuiltInRegistries.ITEM.getKey(entry.getKey()).toString());
                Item target = entry.getKey();
                for (Path path : entry.getValue()) {
                    if (pathCreatesCycle(target, path)) continue;
                    double input = 0.0;
                    int depth = 0;
                    boolean complete = true;
                    for (List<Item> options : path.ingredients) {
                        Rating best = null;
                        for (Item option : options) {
                            Rating candidate = ratings.get(option);
                            if (candidate != null && (best == null || candidate.rarity < best.rarity)) best = candidate;
                        }
                        if (best == null) {
                            complete = false;
                            break;
                        }
                        // Effort is 2^rarity - 1 per slot using its cheapest rated option; slots
                        // of rarity 3 and 1 add 7 + 1 = 8, and with output 2 and no common input
                        // this gives log2(1 + 4) ≈ 2.32 with steps one more than the deepest
                        // input.
                        input += Math.expm1(best.rarity * Math.log(2.0));
                        depth = Math.max(depth, best.steps);
                    }
                    if (!complete || depth >= 64) continue;
                    // When one item fills every slot, cost comes from tuning.effectiveCount on
                    // slot and output counts instead of the plain per-slot sum and division.
                    Item common = commonInput(path);
                    if (common != null) {
                        input = effort(common) * tuning.effectiveCount(path.ingredients.size(), stackingValue(common));
                        input /= Math.max(1.0, tuning.effectiveCount(path.output, stackingValue(common)));
                    } else input /= Math.max(1, path.output);
                    double rarity = Math.clamp(Math.log1p(input) / Math.log(2.0), 0.0, 64.0);
                    Rating candidate = new Rating(rarity, depth + 1);
                    Rating existing = ratings.get(target);
                    // A candidate must beat the current rarity by more than 1e-9; an equal rarity
                    // wins only with fewer steps, so ties do not flip back and forth between
                    // passes.
                    if (existing == null || candidate.rarity < existing.rarity - 1.0e-9
                            || (Math.abs(candidate.rarity - existing.rarity) < 1.0e-9
                            && candidate.steps < existing.steps)) {
                        ratings.put(target, candidate);
                        acquisitionPaths.put(target, path);
                        changed = true;
                    }
                }
            }
            if (!changed) break;
        }
        LoggerFactory.getLogger(MaterialAnalysis.class).info("Resolved recipe costs in {} ms",
                (System.nanoTime() - resolveStart) / 1_000_000L);
        // Items still unrated after resolution, typically those whose paths never completed, get
        // the default rarity from their stack rarity.
        for (Item item : BuiltInRegistries.ITEM) ratings.putIfAbsent(item,
                new Rating(2 + new ItemStack(item).getRarity().ordinal() * 2, 0));
    }

    /**
     * Unrated options count as rarity 2.0; on equal values the first option is kept.
     */
    private Item cheapestChoice(List<Item> options) {
        Item result = null;
        double best = Double.POSITIVE_INFINITY;
        for (Item option : options) {
            Rating rating = ratings.get(option);
            double value = rating != null ? rating.rarity : 2.0;
            if (result == null || value < best) {
                result = option;
                best = value;
            }
        }
        return result;
    }

    /**
     * Breadth-first walk from the cheapest choice of each slot through their current acquisition
     * paths, up to 64 levels; reaching the target means pricing this path would rest on the
     * target's own rating, so it is skipped.
     */
    private boolean pathCreatesCycle(Item target, Path path) {
        Set<Item> seen = new HashSet<>();
        ArrayDeque<Item> queue = new ArrayDeque<>();
        for (List<Item> options : path.ingredients) {
            Item option = cheapestChoice(options);
            if (option != null) queue.addLast(option);
        }
        for (int depth = 0; depth <= 64 && !queue.isEmpty(); depth++) {
            int size = queue.size();
            for (int i = 0; i < size; i++) {
                Item item = queue.removeFirst();
                if (item == target) return true;
                if (depth == 64 || !seen.add(item)) continue;
                Path source = acquisitionPaths.get(item);
                if (source == null) continue;
                for (List<Item> options : source.ingredients) {
                    Item option = cheapestChoice(options);
                    if (option != null && !seen.contains(option)) queue.addLast(option);
                }
            }
        }
        return false;
    }

    /**
     * Returns the encoded loot tables; after releaseWorldData the list is empty.
     */
    public List<JsonElement> lootSources() {
        return nodes.entrySet().stream().filter(entry -> entry.getKey().startsWith("loot/"))
                .map(Map.Entry::getValue).toList();
    }

    /**
     * Density is the largest of the mob's spawn availability, the density of any structure whose
     * references reach the mob id, and a fixed structure for three mobs. Without density it
     * returns 16 for mobs with at least 100 health, 10 for monsters and 7 otherwise; density 1 /
     * 64 gives log2(65) ≈ 6.02.
     */
    public double entityRarity(EntityType<?> type) {
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
        double density = features.getOrDefault("entities/" + id, 0.0);
        for (Map.Entry<String, Double> structure : structures.entrySet())
            if (reaches("structure/" + structure.getKey(), id, new HashSet<>()))
                density = Math.max(density, structure.getValue());
        String structure = switch (id) {
            case "minecraft:shulker" -> "minecraft:end_city";
            case "minecraft:elder_guardian" -> "minecraft:monument";
            case "minecraft:warden" -> "minecraft:ancient_city";
            default -> null;
        };
        if (structure != null) density = Math.max(density, structures.getOrDefault(structure, 1.0 / 4096.0));
        if (density <= 0.0) return entityAttribute(type, Attributes.MAX_HEALTH, 20.0) >= 100.0 ? 16.0
                : type.getCategory() == MobCategory.MONSTER ? 10.0 : 7.0;
        return Math.clamp(Math.log1p(1.0 / Math.max(1.0e-6, density)) / Math.log(2.0), 0.0, 24.0);
    }

    /**
     * Non-finite effort is reported as Double.MAX_VALUE and negative effort as 0.
     */
    public double value(Item item) {
        double value = stats(item).acquisitionEffort();
        return Double.isFinite(value) ? Math.max(0.0, value) : Double.MAX_VALUE;
    }

    public Stats stats(Item item) {
        return statistics.computeIfAbsent(item, this::computeStats);
    }

    /**
     * Only recipes for reference materials are scanned. For each input accepted by every slot,
     * base is produced / need from tuning.effectiveCount, reduced to 65% for one-to-one recipes;
     * with need 1 and produced 9 the input yields 9 of the output. Both maps keep the smallest
     * ratio seen per pair.
     */
    private void indexConversions() {
        reverseBases.clear();
        packedBases.clear();
        referenceMaterials.clear();
        referenceMaterials.addAll(tools.keySet());
        // allMatch is true for items with no recipes, so sourced non-block items without recipes
        // are reference materials too.
        for (Item item : sources.keySet())
            if (!(item instanceof BlockItem) && recipes.getOrDefault(item, List.of()).stream()
                    .allMatch(path -> path.ingredients.size() == 1 && path.output > 1))
                referenceMaterials.add(item);
        int conversionIndex = 0;
        for (Map.Entry<Item, List<Path>> entry : recipes.entrySet()) {
            LoadingProgress.update(conversionIndex++, BuiltInRegistries.ITEM.getKey(entry.getKey()).toString());
            if (!referenceMaterials.contains(entry.getKey())) continue;
            for (Path path : entry.getValue()) {
                if (path.ingredients.isEmpty()) continue;
                Set<Item> common = new HashSet<>(path.ingredients.getFirst());
                path.ingredients.forEach(common::retainAll);
                for (Item input : common) {
                    if (input == entry.getKey()) continue;
                    double need = tuning.effectiveCount(path.ingredients.size(), stackingValue(input));
                    double produced = tuning.effectiveCount(path.output, stackingValue(input));
                    double base = produced / Math.max(1.0e-6, need);
                    if (path.ingredients.size() == 1 && path.output == 1) base *= 0.65;
                    reverseBases.computeIfAbsent(input, ignored -> new HashMap<>()).merge(entry.getKey(), base, Math::min);
                    packedBases.computeIfAbsent(entry.getKey(), ignored -> new HashMap<>()).merge(input,
                            need / Math.max(1.0e-6, produced), Math::min);
                }
            }
        }
    }

    /**
     * Derives an item's density from the inputs of a recipe chain, using rawDensity only for base
     * forms and items where no usable recipe gives a finite positive sum.
     */
    public double physicalDensity(Item item, ToDoubleFunction<Item> rawDensity) {
        return physicalDensity(item, rawDensity, new HashMap<>(), new HashSet<>(), 0);
    }

    private double physicalDensity(Item item, ToDoubleFunction<Item> rawDensity,
                                   Map<Item, Double> results, Set<Item> visiting, int depth) {
        // results memoizes within one top-level call; an item already on the current chain or past
        // depth 64 gives NaN, which makes the caller fall back to the raw density.
        if (results.containsKey(item)) return results.get(item);
        if (depth >= 64 || !visiting.add(item)) return Double.NaN;
        double raw = rawDensity.applyAsDouble(item);
        boolean base = taggedForm(item, "ingots") || taggedForm(item, "gems")
                || item.builtInRegistryHolder().is(ItemTags.PLANKS);
        // Ingots, gems and planks keep their raw density. Other items prefer a compressing
        // crafting recipe whose common input is crafted back from this item alone; nuggets instead
        // need an ingot input that splits into more outputs than slots. The lowest effort × slots
        // / output wins.
        Path selected = base ? null : recipes.getOrDefault(item, List.of()).stream()
                .filter(path -> {
                    Item input = commonInput(path);
                    boolean nugget = taggedForm(item, "nuggets")
                            || BuiltInRegistries.ITEM.getKey(item).getPath().endsWith("_nugget");
                    return path.crafting && input != null && input != item && !visiting.contains(input)
                            && (nugget
                            ? path.output > path.ingredients.size() && taggedForm(input, "ingots")
                            : path.ingredients.size() > path.output)
                            && recipes.getOrDefault(input, List.of()).stream()
                            .anyMatch(inverse -> inverse.crafting && !inverse.ingredients.isEmpty()
                                    && inverse.ingredients.stream().allMatch(choices -> choices.contains(item)));
                }).min(Comparator.comparingDouble(path -> effort(commonInput(path))
                        * path.ingredients.size() / Math.max(1, path.output))).orElse(null);
        // Items that are not sourced and not tool materials fall back to their acquisition path
        // when no compressing recipe was chosen.
        if (selected == null && !base && !sources.containsKey(item) && !tools.containsKey(item))
            selected = cheapestPath(item);
        double sum = 0.0;
        if (selected != null) for (List<Item> input : selected.ingredients) {
            // Each slot takes the lowest finite density among its options not already on the
            // chain; a block made from 9 ingots of density d gets 9d / 1.
            double density = input.stream().filter(option -> !visiting.contains(option))
                    .mapToDouble(option -> physicalDensity(option, rawDensity, results, visiting, depth + 1))
                    .filter(Double::isFinite).min().orElse(Double.NaN);
            if (!Double.isFinite(density)) {
                sum = Double.NaN;
                break;
            } else sum += density;
        }
        visiting.remove(item);
        // The result is clamped to 1e-6..1e15 and cached for the rest of this call.
        double result = selected == null || !Double.isFinite(sum) || sum <= 0.0 ? raw : sum / Math.max(1, selected.output);
        result = Math.clamp(result, 1.0e-6, 1.0e15);
        results.put(item, result);
        return result;
    }

    /**
     * Converts rarity to linear effort 2^rarity - 1, so rarity 3 gives 7; unrated items use the
     * default rarity from their stack rarity.
     */
    private double effort(Item item) {
        Rating rating = ratings.get(item);
        double rarity = rating != null ? rating.rarity : 2 + new ItemStack(item).getRarity().ordinal() * 2;
        return Math.expm1(rarity * Math.log(2.0));
    }

    /**
     * Uses the value frozen before recipe resolution when present, otherwise the current effort.
     */
    private double stackingValue(Item item) {
        Double value = stackingValues.get(item);
        return value != null ? value : effort(item);
    }

    private Path cheapestPath(Item item) {
        return acquisitionPaths.get(item);
    }

    /**
     * The common input is the lowest-effort item accepted by every slot, or null when no item is
     * shared or the path has no slots.
     */
    private Item commonInput(Path path) {
        if (path.ingredients.isEmpty()) return null;
        List<Item> common = commonInputs.computeIfAbsent(path, target -> {
            Set<Item> shared = new HashSet<>(target.ingredients.getFirst());
            target.ingredients.forEach(shared::retainAll);
            return List.copyOf(shared);
        });
        return common.stream().min(Comparator.comparingDouble(this::effort)).orElse(null);
    }

    /**
     * Substring match on the tag path, so "ingots" matches both "ingots" and "ingots/iron".
     */
    private boolean taggedForm(Item item, String suffix) {
        return item.builtInRegistryHolder().tags().anyMatch(tag -> tag.location().getPath().contains(suffix));
    }

    /**
     * Packing recipes use more slots than they output and have some item other than the target
     * accepted by every slot, as with a storage block made from nine ingots.
     */
    private List<Path> packing(Item item) {
        return recipes.getOrDefault(item, List.of()).stream()
                .filter(path -> path.ingredients.size() > path.output && path.ingredients.getFirst().stream()
                        .anyMatch(option -> option != item && path.ingredients.stream()
                                .allMatch(choices -> choices.contains(option)))).toList();
    }

    /**
     * Expresses an item as quantities of base materials. Rules are tried in order: nuggets and
     * storage blocks made from a tool material; a same-form tool material the item splits into;
     * base forms, sources and tool materials that count as themselves; a same-form reverse base;
     * reference materials; and finally a packing or acquisition path expanded recursively.
     */
    private Map<Item, Double> composition(Item item, Set<Item> visiting, int depth) {
        // The cycle check runs before the cache lookup, and several early returns of the item
        // itself are not cached.
        if (depth >= 64 || !visiting.add(item)) return Map.of(item, 1.0);
        if (compositionCache.containsKey(item)) return compositionCache.get(item);
        String name = BuiltInRegistries.ITEM.getKey(item).getPath();
        boolean nugget = taggedForm(item, "nuggets") || name.endsWith("_nugget");
        boolean packed = taggedForm(item, "storage_blocks") || name.endsWith("_block");
        Path source = recipes.getOrDefault(item, List.of()).stream().filter(candidate -> {
            Item input = commonInput(candidate);
            return input != null && input != item && tools.containsKey(input)
                    && (nugget ? candidate.output > candidate.ingredients.size()
                    : packed && candidate.ingredients.size() > candidate.output);
        }).min(Comparator.comparingDouble(candidate -> effort(commonInput(candidate))
                * candidate.ingredients.size() / Math.max(1, candidate.output))).orElse(null);
        Item sourceInput = source == null ? null : commonInput(source);
        if (source != null) {
            // The input's composition is scaled by the effectiveCount ratio of slots to output, so
            // a nugget split from an ingot holds a fraction of the ingot's composition.
            double scale = tuning.effectiveCount(source.ingredients.size(), stackingValue(sourceInput))
                    / Math.max(1.0, tuning.effectiveCount(source.output, stackingValue(sourceInput)));
            Map<Item, Double> result = new HashMap<>();
            composition(sourceInput, new HashSet<>(visiting), depth + 1)
                    .forEach((input, count) -> result.put(input, count * scale));
            Map<Item, Double> immutable = Map.copyOf(result);
            compositionCache.put(item, immutable);
            return immutable;
        }
        // Picks the tool material of the same material form with the largest yield above 1, used
        // only when the item has no packing recipe of its own.
        var physical = reverseBases.getOrDefault(item, Map.of()).entrySet().stream()
                .filter(entry -> entry.getValue() > 1.0 && tools.containsKey(entry.getKey())
                        && sameMaterialForm(item, entry.getKey())).max(Comparator.comparingDouble(Map.Entry::getValue))
                .orElse(null);
        if (physical != null && packing(item).isEmpty()) {
            Map<Item, Double> result = Map.of(physical.getKey(), physical.getValue());
            compositionCache.put(item, result);
            return result;
        }
        if (taggedForm(item, "ingots") || taggedForm(item, "gems") || item.builtInRegistryHolder().is(ItemTags.PLANKS)) {
            return Map.of(item, 1.0);
        }
        if (sources.containsKey(item) && packing(item).stream().noneMatch(candidate -> {
            Item input = commonInput(candidate);
            return input != null && sameMaterialForm(item, input);
        })) return Map.of(item, 1.0);
        if (tools.containsKey(item) && packing(item).isEmpty()) return Map.of(item, 1.0);
        // An item with no packing recipe that converts into a same-form item is expressed as the
        // lowest effort × yield among those targets.
        if (packing(item).isEmpty() && reverseBases.getOrDefault(item, Map.of()).keySet().stream()
                .anyMatch(ingredient -> sameMaterialForm(item, ingredient))) {
            Map.Entry<Item, Double> imported = reverseBases.get(item).entrySet().stream()
                    .filter(entry -> sameMaterialForm(item, entry.getKey()))
                    .min(Comparator.comparingDouble(entry -> effort(entry.getKey()) * entry.getValue())).orElseThrow();
            Map<Item, Double> result = Map.of(imported.getKey(), imported.getValue());
            compositionCache.put(item, result);
            return result;
        }
        if (packing(item).isEmpty() && referenceMaterials.contains(item)) return Map.of(item, 1.0);
        // Among packing recipes, the one whose cheapest shared input not on the current chain has
        // the lowest effort × slots / output is chosen; without any, the acquisition path is used.
        Path path = packing(item).stream()
                .filter(candidate -> candidate.ingredients.getFirst().stream()
                        .anyMatch(input -> !visiting.contains(input)
                                && candidate.ingredients.stream().allMatch(choices -> choices.contains(input))))
                .min(Comparator.comparingDouble(candidate -> candidate.ingredients.getFirst().stream()
                        .filter(input -> !visiting.contains(input)).mapToDouble(this::effort).min()
                        .orElse(Double.POSITIVE_INFINITY)
                        * candidate.ingredients.size() / Math.max(1, candidate.output)))
                .orElse(cheapestPath(item));
        Map<Item, Double> result = new HashMap<>();
        if (path != null) {
            boolean complete = true;
            Item common = commonInput(path);
            Map<Item, Double> inputs = new HashMap<>();
            // A shared input becomes one entry scaled by effectiveCount; otherwise each slot
            // contributes 1 / output of its cheapest option that is neither the item nor already
            // on the chain.
            if (common != null && !visiting.contains(common))
                inputs.put(common, tuning.effectiveCount(path.ingredients.size(), stackingValue(common))
                        / Math.max(1.0, tuning.effectiveCount(path.output, stackingValue(common))));
            else {
                for (List<Item> choices : path.ingredients) {
                    Item input = choices.stream().filter(option -> option != item && !visiting.contains(option))
                            .min(Comparator.comparingDouble(this::effort)).orElse(null);
                    if (input == null) {
                        complete = false;
                        break;
                    }
                    inputs.merge(input, 1.0 / Math.max(1, path.output), Double::sum);
                }
            }
            for (Map.Entry<Item, Double> entry : inputs.entrySet()) {
                Item input = entry.getKey();
                if (input == null) {
                    complete = false;
                    break;
                }
                for (Map.Entry<Item, Double> component : composition(input, new HashSet<>(visiting), depth + 1).entrySet())
                    result.merge(component.getKey(), component.getValue() * entry.getValue(), Double::sum);
            }
            // If any slot had no usable option, the partial result is discarded and the item
            // counts as itself.
            if (!complete) result.clear();
        }
        if (result.isEmpty()) result.put(item, 1.0);
        Map<Item, Double> immutable = Map.copyOf(result);
        compositionCache.put(item, immutable);
        return immutable;
    }

    /**
     * Memoized per output and ingredient pair; the memo is dropped by clearDerivedStats.
     */
    public double ingredientCount(Item output, Item ingredient) {
        Map<Item, Double> byIngredient = ingredientCountCache.computeIfAbsent(output, ignored -> new HashMap<>());
        return byIngredient.computeIfAbsent(ingredient, key -> ingredientCount(output, key, new HashSet<>(), 0));
    }

    /**
     * Follows acquisition paths and multiplies quantities down to the ingredient. For an output
     * made from slots [A] and [B] with output 1, where A comes from [Y] and [C] with output 2, the
     * count of Y is 1 × 0.5 = 0.5. Cycles, depth 64 and items with no path give 0; the total is
     * capped at 1e12.
     */
    private double ingredientCount(Item output, Item ingredient, Set<Item> visiting, int depth) {
        if (output == ingredient) return 1.0;
        if (depth >= 64 || !visiting.add(output)) return 0.0;
        Path path = cheapestPath(output);
        if (path == null) return 0.0;
        Map<Item, Double> counts = new HashMap<>();
        Item common = commonInput(path);
        if (common != null && !visiting.contains(common))
            counts.put(common, tuning.effectiveCount(path.ingredients.size(), stackingValue(common))
                    / Math.max(1.0, tuning.effectiveCount(path.output, stackingValue(common))));
        else for (List<Item> choices : path.ingredients) {
            Item input = choices.stream().filter(option -> !visiting.contains(option))
                    .min(Comparator.comparingDouble(this::effort)).orElse(null);
            if (input != null) counts.merge(input, 1.0 / Math.max(1, path.output), Double::sum);
        }
        double result = 0.0;
        for (Map.Entry<Item, Double> entry : counts.entrySet())
            result += entry.getValue() * ingredientCount(entry.getKey(), ingredient, new HashSet<>(visiting), depth + 1);
        return Math.min(1.0e12, result);
    }

    /**
     * Finds a recipe whose shared input has the same material form as the output and can be
     * crafted back from the output alone, then lists each slot's cheapest other item at 1 /
     * output; a block from 9 ingots yields {ingot: 9.0}.
     */
    public Map<Item, Double> behaviorInputs(Item output) {
        Path path = recipes.getOrDefault(output, List.of()).stream().filter(candidate -> {
            Item input = commonInput(candidate);
            return input != null && input != output && sameMaterialForm(output, input)
                    && recipes.getOrDefault(input, List.of()).stream()
                    .anyMatch(inverse -> !inverse.ingredients.isEmpty()
                            && inverse.ingredients.stream().allMatch(choices -> choices.contains(output)));
        }).min(Comparator.comparingDouble(candidate -> effort(commonInput(candidate)))).orElse(null);
        if (path == null) return Map.of();
        Map<Item, Double> result = new HashMap<>();
        for (List<Item> choices : path.ingredients) {
            Item input = choices.stream().filter(option -> option != output)
                    .min(Comparator.comparingDouble(this::effort)).orElse(null);
            if (input != null) result.merge(input, 1.0 / Math.max(1, path.output), Double::sum);
        }
        return Map.copyOf(result);
    }

    /**
     * Splits both registry paths on "_" and removes form words; the forms match when non-empty
     * word sets remain and are equal, so "iron_ingot" and "iron_block" match on {iron}, while
     * paths made only of form words never match.
     */
    private static boolean sameMaterialForm(Item first, Item second) {
        Set<String> forms = Set.of("block", "blocks", "ingot", "ingots", "nugget", "nuggets", "dust", "dusts",
                "gem", "gems", "crystal", "crystals", "planks", "plank", "wood", "log", "logs",
                "stripped", "slab", "stairs", "brick", "bricks");
        var firstWords = new HashSet<>(List.of(BuiltInRegistries.ITEM.getKey(first).getPath().split("_")));
        var secondWords = new HashSet<>(List.of(BuiltInRegistries.ITEM.getKey(second).getPath().split("_")));
        firstWords.removeAll(forms);
        secondWords.removeAll(forms);
        return !firstWords.isEmpty() && firstWords.equals(secondWords);
    }

    /**
     * Keeps only linked equipment that counts as statistical for the material, either directly or
     * as an upgrade recipe.
     */
    public List<ItemStack> equipmentSources(Item material) {
        return tools.getOrDefault(material, List.of()).stream()
                .filter(stack -> isStatisticalSource(material, stack)).toList();
    }

    public boolean isStatisticalSource(Item material, ItemStack stack) {
        return statisticalEquipment(material, stack) || recipes.getOrDefault(stack.getItem(), List.of())
                .stream().anyMatch(path -> MaterialAnalysis.equipmentUpgrade(path, material, stack.getItem()));
    }

    /**
     * Recognizes upgrade recipes: the material must not itself be equipment or a template, the
     * output must be armor or tiered, exactly one slot must accept a base piece of the same kind,
     * and every slot must accept the material, a template or such a base piece. Slots [template],
     * [sword], [ingot] pass for the ingot.
     */
    private static boolean equipmentUpgrade(Path path, Item material, Item output) {
        if (material instanceof TieredItem || material instanceof ArmorItem
                || material instanceof SmithingTemplateItem) return false;
        boolean armor = output instanceof ArmorItem;
        boolean tool = output instanceof TieredItem;
        if (!armor && !tool || path.ingredients.stream().noneMatch(choices -> choices.contains(material))) return false;
        long bases = path.ingredients.stream().filter(choices -> choices.stream()
                .anyMatch(option -> armor ? option instanceof ArmorItem : option instanceof TieredItem)).count();
        return bases == 1 && path.ingredients.stream().allMatch(choices -> choices.contains(material)
                || choices.stream().anyMatch(option -> option instanceof SmithingTemplateItem
                || (armor ? option instanceof ArmorItem : option instanceof TieredItem)));
    }

    /**
     * Tiered items count only when they carry a tool component or are swords, and then when their
     * repair ingredient is empty or matches the material, or the material has a
     * stone_tool_materials tag and the tier's incorrect-block tag is INCORRECT_FOR_STONE_TOOL.
     */
    public static boolean statisticalEquipment(Item material, ItemStack stack) {
        if (stack.getItem() instanceof TieredItem tiered) {
            if (!stack.has(DataComponents.TOOL) && !(tiered instanceof SwordItem) && !stack.is(ItemTags.SWORDS))
                return false;
            Ingredient repair = tiered.getTier().getRepairIngredient();
            return repair.isEmpty() || repair.test(material.getDefaultInstance())
                    || material.builtInRegistryHolder().tags().anyMatch(tag -> tag.location().getPath()
                    .endsWith("stone_tool_materials"))
                    && tiered.getTier().getIncorrectBlocksForDrops().equals(BlockTags.INCORRECT_FOR_STONE_TOOL);
        }
        if (stack.getItem() instanceof ArmorItem armor) {
            Ingredient repair = armor.getMaterial().value().repairIngredient().get();
            return repair.isEmpty() || repair.test(material.getDefaultInstance());
        }
        return stack.has(DataComponents.TOOL);
    }

    /**
     * Returns default instances of every item the material is a primary crafting ingredient of.
     */
    public List<ItemStack> behaviorProducts(Item material) {
        return craftingProducts.getOrDefault(material, Set.of()).stream()
                .map(Item::getDefaultInstance).toList();
    }

    /**
     * True when some crafting recipe for the output accepts the material in every slot.
     */
    public boolean soleIngredient(Item material, Item output) {
        return recipes.getOrDefault(output, List.of()).stream().anyMatch(path -> path.crafting
                && !path.ingredients.isEmpty() && path.ingredients.stream()
                .allMatch(choices -> choices.contains(material)));
    }

    /**
     * True when some crafting or upgrade recipe has the material as primary ingredient and every
     * slot accepts the material, an item the predicate calls inert, a smithing template, or a base
     * piece of the output's own kind.
     */
    public boolean inertCoingredients(Item material, Item output, Predicate<Item> inert) {
        return recipes.getOrDefault(output, List.of()).stream().filter(path -> (path.crafting
                        || equipmentUpgrade(path, material, output)) && primaryIngredient(path, material, output))
                .anyMatch(path -> path.ingredients.stream().allMatch(choices -> choices.contains(material)
                        || choices.stream().anyMatch(option -> inert.test(option)
                        || output instanceof ArmorItem
                        && option instanceof ArmorItem
                        || option instanceof SmithingTemplateItem
                        || output instanceof TieredItem && option instanceof TieredItem)));
    }

    /**
     * Rules in order: absent gives false, every slot gives true, upgrade recipes and repair
     * materials give true, a single slot gives false. Otherwise the material must fill more slots
     * than any competitor; competitors that appear in exactly the same slots are alternatives and
     * are ignored. Slots A, A, B make A primary because B has only one.
     */
    private boolean primaryIngredient(Path path, Item material, Item output) {
        long count = path.ingredients.stream().filter(choices -> choices.contains(material)).count();
        if (count == 0L) return false;
        if (count == path.ingredients.size()) return true;
        if (equipmentUpgrade(path, material, output)) return true;
        if (output instanceof TieredItem tiered && tiered.getTier().getRepairIngredient().test(material.getDefaultInstance())
                || output instanceof ArmorItem && output.isValidRepairItem(output.getDefaultInstance(),
                material.getDefaultInstance())) return true;
        if (count < 2L) return false;
        for (Item competing : path.ingredients.stream().flatMap(List::stream).distinct().toList()) {
            if (competing == material || path.ingredients.stream()
                    .allMatch(choices -> choices.contains(material) == choices.contains(competing))) continue;
            long competingCount = path.ingredients.stream().filter(choices -> choices.contains(competing)).count();
            if (competingCount >= count) return false;
        }
        return true;
    }

    /**
     * Non-crafting paths are only considered for tiered or armor outputs, and sticks, wooden rods
     * and the output itself are never recorded as its primary inputs.
     */
    private void indexCraftingProducts() {
        for (Map.Entry<Item, List<Path>> entry : recipes.entrySet()) {
            if (entry.getKey() instanceof ToolItem || entry.getKey() instanceof VisualParts.VisualItem)
                continue;
            for (Path path : entry.getValue()) {
                if (!path.crafting && !(entry.getKey() instanceof TieredItem)
                        && !(entry.getKey() instanceof ArmorItem)) continue;
                Map<Item, Integer> counts = new HashMap<>();
                for (List<Item> choices : path.ingredients) for (Item input : choices) counts.merge(input, 1, Integer::sum);
                for (Map.Entry<Item, Integer> input : counts.entrySet()) {
                    if (!primaryIngredient(path, input.getKey(), entry.getKey()) || input.getKey() == entry.getKey()
                            || input.getKey() == Items.STICK || taggedForm(input.getKey(), "rods/wooden")) continue;
                    craftingProducts.computeIfAbsent(input.getKey(), ignored -> new HashSet<>())
                            .add(entry.getKey());
                }
            }
        }
    }

    public Map<Item, Double> components(Item output) {
        return composition(output, new HashSet<>(), 0);
    }

    /**
     * Picks the crafting recipe that does not use the output in any slot with the lowest summed
     * cheapest-option effort per output item, and returns the cheapest item of each slot; without
     * such a recipe it returns the composition's items.
     */
    public Set<Item> constructionInputs(Item output) {
        Path selected = recipes.getOrDefault(output, List.of()).stream()
                .filter(path -> path.crafting && !path.ingredients.isEmpty()
                        && path.ingredients.stream().noneMatch(choices -> choices.contains(output)))
                .min(Comparator.comparingDouble(path -> path.ingredients.stream()
                        .mapToDouble(choices -> choices.stream().mapToDouble(this::effort).min().orElse(0.0))
                        .sum() / Math.max(1, path.output))).orElse(null);
        if (selected == null) return components(output).keySet();
        return selected.ingredients.stream().map(choices -> choices.stream()
                .min(Comparator.comparingDouble(this::effort)).orElse(null)).filter(Objects::nonNull)
                .collect(Collectors.toUnmodifiableSet());
    }

    public Map<Item, Double> rawMaterials(Item item) {
        return rawMaterials(item, new HashSet<>(), 0);
    }

    /**
     * Expands acquisition paths down to items without a path, scaling quantities like
     * ingredientCount; a repeated item on the chain contributes nothing, and an item whose
     * expansion is empty counts as itself.
     */
    private Map<Item, Double> rawMaterials(Item item, Set<Item> visiting, int depth) {
        if (depth >= 64 || !visiting.add(item)) return Map.of();
        Path path = acquisitionPaths.get(item);
        if (path == null) return Map.of(item, 1.0);
        Map<Item, Double> inputs = new HashMap<>();
        Item common = commonInput(path);
        if (common != null && !visiting.contains(common))
            inputs.put(common, tuning.effectiveCount(path.ingredients.size(), stackingValue(common))
                    / Math.max(1.0, tuning.effectiveCount(path.output, stackingValue(common))));
        else for (List<Item> choices : path.ingredients) {
            Item input = choices.stream().filter(option -> !visiting.contains(option))
                    .min(Comparator.comparingDouble(this::effort)).orElse(null);
            if (input == null) return Map.of(item, 1.0);
            inputs.merge(input, 1.0 / Math.max(1, path.output), Double::sum);
        }
        Map<Item, Double> result = new HashMap<>();
        for (Map.Entry<Item, Double> entry : inputs.entrySet())
            for (Map.Entry<Item, Double> raw : rawMaterials(entry.getKey(), new HashSet<>(visiting), depth + 1)
                    .entrySet()) result.merge(raw.getKey(), raw.getValue() * entry.getValue(), Double::sum);
        return result.isEmpty() ? Map.of(item, 1.0) : Map.copyOf(result);
    }

    /**
     * When the item's effort matches its source rarity within 1e-3, the rating came from that
     * source and its stored threat is returned; otherwise the highest threat among the cheapest
     * inputs of its acquisition path is used.
     */
    private double threat(Item output, Set<Item> visiting, int depth) {
        if (depth > 64 || !visiting.add(output)) return 0.0;
        if (sources.containsKey(output) && Math.abs(effort(output) - Math.expm1(sources.get(output) * Math.log(2.0))) < 1.0e-3)
            return sourceThreat.getOrDefault(output, 0.0);
        Path path = cheapestPath(output);
        if (path == null) return sourceThreat.getOrDefault(output, 0.0);
        double result = 0.0;
        Set<Item> inputs = new HashSet<>();
        for (List<Item> options : path.ingredients) {
            Item cheapest = options.stream().min(Comparator.comparingDouble(this::effort)).orElse(null);
            if (cheapest != null && inputs.add(cheapest)) result = Math.max(result,
                    threat(cheapest, new HashSet<>(visiting), depth + 1));
        }
        return result;
    }

    /**
     * Each distinct equipment item is read once. Damage adds ADD_VALUE amounts to a base of 1 and
     * the ADD_MULTIPLIED_BASE sum, then multiplies by each (1 + ADD_MULTIPLIED_TOTAL), so one +5
     * modifier gives 6. Armor strength is armor × 0.25 plus toughness × 0.4; non-damageable items
     * count 250 durability.
     */
    private ToolProfile profile(Item material) {
        return toolProfiles.computeIfAbsent(material, ignored -> {
            double swordDamage = 0.0, otherDamage = 0.0, digSpeed = 0.0, tierSpeed = 0.0, strength = 0.0,
                    durability = 0.0;
            int count = 0;
            Set<Item> seenTools = new HashSet<>();
            for (ItemStack stack : equipmentSources(material)) {
                if (!seenTools.add(stack.getItem())) continue;
                double[] attackParts = new double[]{1.0, 0.0, 1.0};
                stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
                    if (!attribute.equals(Attributes.ATTACK_DAMAGE)) return;
                    switch (modifier.operation()) {
                        case ADD_VALUE -> attackParts[0] += modifier.amount();
                        case ADD_MULTIPLIED_BASE -> attackParts[1] += modifier.amount();
                        case ADD_MULTIPLIED_TOTAL -> attackParts[2] *= 1 + modifier.amount();
                    }
                });
                double damage = Math.max(0.0, (attackParts[0] + attackParts[1]) * attackParts[2]);
                for (EquipmentSlot slot : EquipmentSlot.values()) if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                    var armor = new double[]{0.0};
                    stack.forEachModifier(slot, (attribute, modifier) -> {
                        if (attribute.equals(Attributes.ARMOR)) armor[0] += Math.max(0, modifier.amount()) * 0.25;
                        else if (attribute.equals(Attributes.ARMOR_TOUGHNESS))
                            armor[0] += Math.max(0, modifier.amount()) * 0.4;
                    });
                    strength = Math.max(strength, armor[0]);
                }
                if (stack.is(ItemTags.SWORDS)) swordDamage = Math.max(swordDamage, damage);
                else otherDamage = Math.max(otherDamage, damage);
                durability += stack.isDamageableItem() ? stack.getMaxDamage() : 250;
                count++;
                if (stack.getItem() instanceof TieredItem tiered) {
                    tierSpeed = Math.max(tierSpeed, tiered.getTier().getSpeed());
                    strength = Math.max(strength, tiered.getTier().getAttackDamageBonus());
                } else {
                    if (stack.get(DataComponents.TOOL) instanceof Tool tool) {
                        digSpeed = Math.max(digSpeed, tool.defaultMiningSpeed());
                        for (Tool.Rule rule : tool.rules())
                            digSpeed = Math.max(digSpeed, rule.speed().orElse(0f));
                    }
                }
            }
            // Sword damage and tier speed take precedence when present; durability is the average
            // over all items counted.
            return new ToolProfile(swordDamage > 0 ? swordDamage : otherDamage, tierSpeed > 0 ? tierSpeed : digSpeed,
                    strength, count > 0 ? durability / count : 0.0);
        });
    }

    /**
     * Estimates a material's equipment performance using ordinary recipe
     * structure and data-generated equipment properties, then weights each
     * component by its share of the output's physical composition.
     */
    private Stats computeStats(Item item) {
        // Each composition component adds power, durability, damage, mining and strength weighted
        // by its quantity, and the item's threat becomes the highest threat among itself and its
        // components.
        Rating rating = ratings.getOrDefault(item, new Rating(2.0, 0));
        Map<Item, Double> composition = composition(item, new HashSet<>(), 0);
        double power = 0.0, durability = 0.0, damage = 0.0, mining = 0.0, strength = 0.0, units = 0.0;
        double threat = threat(item, new HashSet<>(), 0);
        for (Map.Entry<Item, Double> component : composition.entrySet()) {
            Item source = component.getKey();
            double scale = component.getValue();
            if (!Double.isFinite(scale) || scale <= 0.0) continue;
            units += scale;
            double usageScale = scale;
            double durabilityScale = scale;
            ToolProfile tool = profile(source);
            double sourceThreat = threat(source, new HashSet<>(), 0);
            threat = Math.max(threat, sourceThreat);
            double samplePower, sampleDurability;
            if (tool.durability > 0) {
                // Tool materials derive power from their profile: durability 250, damage 6, speed
                // 6 and strength 2 give (250 / 220)^0.18 × √(12 / 12) × 1.1 / 1.1 ≈ 1.02.
                // Components from sources with at least 100 threat get raised power and durability
                // floors.
                samplePower = Math.pow(tool.durability / 220.0, 0.18)
                        * Math.sqrt(Math.max(1.0, tool.damage + tool.speed) / 12.0) * (1.0 + tool.strength * 0.05) / 1.1;
                sampleDurability = tool.durability;
                if (sourceThreat >= 100.0) {
                    samplePower = Math.max(samplePower, 0.04 * Math.pow(Math.max(1.0, effort(source)), 0.25)
                            * Math.sqrt(sourceThreat / 20.0));
                    sampleDurability = Math.max(sampleDurability, sourceThreat * 8.0);
                }
                damage += tool.damage * usageScale;
                mining += tool.speed * usageScale;
                strength += tool.strength * usageScale;
            } else {
                double sampleEffort = Math.max(0.1, effort(source));
                // Effort above 64 grows only logarithmically, so effort 80 becomes 64 + 16 × ln 2
                // ≈ 75.1 before the 0.3 power.
                if (sampleEffort > 64.0) sampleEffort = 64.0 + 16.0 * Math.log1p((sampleEffort - 64.0) / 16.0);
                double threatBonus = sourceThreat >= 100.0 ? Math.sqrt(sourceThreat / 20.0) : 1.0;
                samplePower = 0.08 * Math.pow(sampleEffort, 0.30) * threatBonus;
                sampleDurability = Math.max(20.0 * Math.sqrt(sampleEffort), sourceThreat >= 100.0 ? sourceThreat * 10.0 : 0.0);
                damage += samplePower * 6.0 * usageScale;
                mining += samplePower * 4.0 * usageScale;
                strength += samplePower * 2.0 * usageScale;
                if (source instanceof BlockItem blockItem) {
                    double hardness = Math.max(0.05, blockItem.getBlock().defaultDestroyTime());
                    // Block components scale power and durability by 0.6 + √min(50, hardness) / 3,
                    // so hardness 9 gives 1.6.
                    double materialBonus = 0.6 + Math.sqrt(Math.min(50.0, hardness)) / 3.0;
                    samplePower *= materialBonus;
                    sampleDurability *= materialBonus;
                }
            }
            power += samplePower * scale;
            durability += Math.max(1.0, sampleDurability) * durabilityScale;
        }
        double materialMining = 1.0;
        // A block item adds its own hardness and mining difficulty on top of what its components
        // contribute.
        if (item instanceof BlockItem blockItem) {
            double hardness = Math.max(0.0F, blockItem.getBlock().defaultDestroyTime());
            materialMining = miningDifficulty(blockItem.getBlock());
            double intrinsic = Math.sqrt(Math.min(64.0, hardness)) + Math.log1p(materialMining);
            damage += intrinsic * 0.45;
            mining += intrinsic * 0.30;
            strength += intrinsic * 0.15;
            durability += 20.0 + materialMining * 4.0 + hardness * 2.0;
            power += intrinsic * 0.08;
        }
        // Each recipe step adds 1.5% power, up to 8 steps for at most 12%.
        power = Math.max(0.001, power * (1.0 + Math.min(8, rating.steps) * 0.015));
        double harvest = Math.max(materialMining, rawMaterials(item).keySet().stream()
                .mapToDouble(raw -> sourceMining.getOrDefault(raw, 1.0)).max().orElse(1.0));
        // Reported rarity is the higher of the recipe rating and the rarity EquipmentAnalysis
        // assigns to this item.
        double weaponRarity = Math.max(rating.rarity, EquipmentAnalysis.profile(this, item).rarity());
        // Power above 1 is compressed to 1 + 0.9 ln(power); cost falls with rarity as 1.6 e^(-0.07
        // × rarity), so rarity 10 gives about 0.79, clamped to 0.65..2.0.
        return new Stats(weaponRarity, rating.steps, damage, mining, strength, Math.clamp(Math.round(durability), 1, 2_000_000),
                Math.max(0.1, 0.5 + 0.5 * Math.sqrt(power)), power <= 1 ? power : 1 + Math.log(power) * 0.9,
                Math.clamp(1.6 * Math.exp(-rating.rarity * 0.07), 0.65, 2.0), units, effort(item), threat, harvest);
    }

    /**
     * Collects LootTable and pool values plus every string tag containing ":", which covers
     * namespaced ids anywhere in the template.
     */
    private static void nbtReferences(Tag tag, Set<String> result) {
        if (tag instanceof CompoundTag compound) for (String key : compound.getAllKeys()) {
            if (key.equals("LootTable") || key.equals("pool")) result.add(compound.getString(key));
            nbtReferences(compound.get(key), result);
        } else if (tag instanceof ListTag list) list.forEach(child -> nbtReferences(child, result));
        else if (tag instanceof StringTag string && string.getAsString().contains(":")) result.add(string.getAsString());
    }

    /**
     * Any object with a "Name" field contributes it, at any depth, so block state entries in
     * feature configs are found.
     */
    private static void blockNames(JsonElement json, Set<String> result) {
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("Name")) result.add(object.get("Name").getAsString());
            object.entrySet().forEach(entry -> blockNames(entry.getValue(), result));
        } else if (json.isJsonArray()) json.getAsJsonArray().forEach(child -> blockNames(child, result));
    }

    private static void strings(JsonElement json, Set<String> result) {
        if (json.isJsonObject()) json.getAsJsonObject().entrySet().forEach(entry -> strings(entry.getValue(), result));
        else if (json.isJsonArray()) json.getAsJsonArray().forEach(child -> strings(child, result));
        else if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString())
            result.add(json.getAsString());
    }

    /**
     * Missing or non-primitive fields read as an empty string, which matches none of the suffix
     * tests.
     */
    private static String text(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }

    private static double number(JsonObject object, String key, double fallback) {
        return object == null ? fallback : expected(object.get(key), fallback);
    }

    /**
     * Reads a plain number, a {"value": …} wrapper, or a range as the midpoint of min/max (or
     * min_inclusive/max_inclusive), so {min: 1, max: 3} gives 2; other shapes fall back.
     */
    private static double expected(JsonElement value, double fallback) {
        if (value == null) return fallback;
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) return value.getAsDouble();
        if (!value.isJsonObject()) return fallback;
        JsonObject object = value.getAsJsonObject();
        if (object.has("value")) return expected(object.get("value"), fallback);
        return (number(object, "min", number(object, "min_inclusive", fallback))
                + number(object, "max", number(object, "max_inclusive", fallback))) / 2.0;
    }

    /**
     * Frees world-data maps once indexing is done; afterwards reaches finds no edges, so
     * entityRarity and lootSources see no structure or loot data.
     */
    public void releaseWorldData() {
        nodes.clear();
        loot.clear();
        references.clear();
        biomeCounts.clear();
        commonInputs.clear();
        behaviorProductCache.clear();
    }

    /**
     * Clears every cache derived from ratings and tuning, including EquipmentAnalysis data tied to
     * this instance, so the next queries recompute them.
     */
    public void clearDerivedStats() {
        EquipmentAnalysis.clear(this);
        statistics.clear();
        toolProfiles.clear();
        compositionCache.clear();
        ingredientCountCache.clear();
    }

    public void tuningChanged(String key) {
        // Only the two stacking keys change how counts are weighted, so only they rebuild ratings,
        // acquisition paths and conversions from the sources and recipes that are still held;
        // stackingValues are re-derived from the fresh seed ratings.
        if (key.equals("stackingFloor") || key.equals("stackingRarityScale")) {
            ratings.clear();
            stackingValues.clear();
            acquisitionPaths.clear();
            reverseBases.clear();
            packedBases.clear();
            referenceMaterials.clear();
            resolveRecipes();
            indexConversions();
        }
        clearDerivedStats();
    }
}
