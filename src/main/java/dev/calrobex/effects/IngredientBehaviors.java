/*
 * Gives ToolItem gear food properties and animal-tempting items derived from the ingredients they
 * were built from. prepare walks the item registry once per server and resolves each item's Traits
 * through the analysis's behavior inputs. traits then combines a stack's component materials and
 * caches the result per container contents. The player tick keeps each inventory stack's FOOD
 * component in sync every 10 ticks. startEating marks stacks so that their use-stop events are
 * cancelled, and clear resets all state.
 */
package dev.calrobex.effects;

import dev.calrobex.analysis.LoadingProgress;
import dev.calrobex.analysis.MaterialAnalysis;
import dev.calrobex.mixin.CropBlockAccess;
import dev.calrobex.parts.ToolItem;
import dev.calrobex.parts.VisualParts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "calrobex")
public final class IngredientBehaviors {
    /**
     * food is null when nothing in the chain is edible; attractants are single-count stacks, one
     * per item.
     */
    private record Traits(FoodProperties food, List<ItemStack> attractants) {}

    /**
     * Replaced as a whole immutable map, so readers on other threads see either the empty map or a
     * complete result.
     */
    private static volatile Map<Item, Traits> ingredients = Map.of();
    /**
     * Keyed by construction contents, so gear built from equal materials shares one entry; every
     * access synchronizes on this map.
     */
    private static final Map<ItemContainerContents, Traits> GEAR = new WeakHashMap<>();
    private static final Set<ItemStack> EATING = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private IngredientBehaviors() {}

    /**
     * Each root starts with an empty visiting set and reports progress once per registry item.
     * GEAR is cleared afterwards because its entries were built from the previous ingredient map.
     */
    public static void prepare(MinecraftServer server) {
        Map<Item, Traits> result = new LinkedHashMap<>();
        MaterialAnalysis analysis = MaterialAnalysis.get(server);
        int completed = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            LoadingProgress.update(++completed, BuiltInRegistries.ITEM.getKey(item).toString());
            if (VisualParts.isMaterialItem(item)) continue;
            resolve(item, analysis, result, new HashSet<>(), 0);
        }
        ingredients = Map.copyOf(result);
        synchronized (GEAR) {
            GEAR.clear();
        }
    }

    /**
     * Depth-first resolution of an item's food and attractants. An item's own FOOD always wins
     * over its inputs. Results are cached only at depth 0, so a result cut short by a cycle or by
     * the depth limit inside some other root is never stored.
     */
    private static Traits resolve(Item item, MaterialAnalysis analysis, Map<Item, Traits> cache, Set<Item> visiting, int depth) {
        Traits cached = cache.get(item);
        if (cached != null) return cached;
        ItemStack source = item.getDefaultInstance();
        FoodProperties direct = source.get(DataComponents.FOOD);
        List<ItemStack> attractants = new ArrayList<>();
        attractants.add(source);
        // Uses the block registered under the same id as the item; for a crop, its seed is also an
        // attractant.
        Block crop = BuiltInRegistries.BLOCK.get(BuiltInRegistries.ITEM.getKey(item));
        if (crop instanceof CropBlock) {
            Item seed = ((CropBlockAccess)crop).cacophonicGear$seed().asItem();
            if (seed != item) attractants.add(seed.getDefaultInstance());
        }
        // Beyond depth 8, or on reaching an item already on the current path, returns only the
        // direct food and local attractants.
        if (depth > 8 || !visiting.add(item)) return new Traits(direct, List.copyOf(attractants));
        List<FoodProperties> foods = new ArrayList<>();
        List<Double> weights = new ArrayList<>();
        for (Map.Entry<Item, Double> input : analysis.behaviorInputs(item).entrySet()) {
            // visiting is copied per branch, so only ancestors count as a cycle and siblings that
            // share an input are both resolved.
            Traits child = resolve(input.getKey(), analysis, cache, new HashSet<>(visiting), depth + 1);
            attractants.addAll(child.attractants());
            if (child.food() != null) {
                foods.add(child.food());
                weights.add(input.getValue());
            }
        }
        Traits result = new Traits(direct != null ? direct : combine(foods, weights), distinct(attractants));
        if (depth == 0) cache.put(item, result);
        return result;
    }

    /**
     * Keeps the first stack for each item, drops empty stacks, and normalizes counts to 1.
     */
    private static List<ItemStack> distinct(List<ItemStack> sources) {
        Set<Item> seen = new HashSet<>();
        return sources.stream().filter(stack -> !stack.isEmpty() && seen.add(stack.getItem())).map(stack -> stack.copyWithCount(1)).toList();
    }

    /**
     * Sums weighted nutrition and saturation; inputs of 4 and 6 at weight 0.5 each give nutrition
     * 5. Nutrition is rounded and clamped to 1–20, and saturation to 0–20. The result can always
     * be eaten if any input can, eats in 1.6 seconds, and keeps one effect per effect id and
     * amplifier, the more probable one. Returns null for no inputs.
     */
    private static FoodProperties combine(List<FoodProperties> foods, List<Double> weights) {
        if (foods.isEmpty()) return null;
        double nutrition = 0;
        double saturation = 0;
        boolean always = false;
        Map<String, FoodProperties.PossibleEffect> effects = new LinkedHashMap<>();
        for (int i = 0; i < foods.size(); i++) {
            FoodProperties food = foods.get(i);
            nutrition += food.nutrition() * weights.get(i);
            saturation += food.saturation() * weights.get(i);
            always |= food.canAlwaysEat();
            for (FoodProperties.PossibleEffect effect : food.effects()) {
                MobEffectInstance instance = effect.effect();
                String key = String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value())) + "/" + instance.getAmplifier();
                effects.merge(key, effect, (a, b) -> a.probability() >= b.probability() ? a : b);
            }
        }
        return new FoodProperties(Math.clamp(Math.round(nutrition), 1, 20), (float)Math.clamp(saturation, 0, 20),
            always, 1.6f, Optional.empty(), List.copyOf(effects.values()));
    }

    /**
     * Returns null for empty or non-ToolItem stacks. Stacks without a container share the EMPTY
     * key. Each material weighs 1.0, and a material's own FOOD takes precedence over its prepared
     * value.
     */
    private static Traits traits(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof ToolItem)) return null;
        ItemContainerContents construction = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        synchronized (GEAR) {
            return GEAR.computeIfAbsent(construction, ignored -> {
                List<FoodProperties> foods = new ArrayList<>();
                List<Double> weights = new ArrayList<>();
                List<ItemStack> attractants = new ArrayList<>();
                for (ItemStack source : BehaviorResolver.materials(stack)) {
                    Traits value = ingredients.get(source.getItem());
                    FoodProperties food = source.get(DataComponents.FOOD);
                    if (food == null && value != null) food = value.food();
                    if (food != null) {
                        foods.add(food);
                        weights.add(1.0);
                    }
                    attractants.add(source);
                    if (value != null) attractants.addAll(value.attractants());
                }
                return new Traits(combine(foods, weights), distinct(attractants));
            });
        }
    }

    /**
     * Removes FOOD when the gear has no food, and writes it only when it differs, so unchanged
     * stacks are not modified.
     */
    public static void updateFood(ItemStack stack) {
        Traits value = traits(stack);
        if (value == null) return;
        FoodProperties existing = stack.get(DataComponents.FOOD);
        if (value.food() == null) {
            if (existing != null) stack.remove(DataComponents.FOOD);
        } else if (!value.food().equals(existing)) {
            stack.set(DataComponents.FOOD, value.food());
        }
    }

    /**
     * The caller's predicate is tested against every attractant, not just the stack itself.
     */
    public static boolean tempts(Predicate<ItemStack> food, ItemStack stack) {
        Traits value = traits(stack);
        return value != null && value.attractants().stream().anyMatch(food);
    }

    public static boolean isEating(ItemStack stack) {
        return EATING.contains(stack);
    }

    public static void startEating(ItemStack stack) {
        EATING.add(stack);
    }

    public static void stopEating(ItemStack stack) {
        EATING.remove(stack);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Server side only, every 10 ticks, across every inventory slot.
        if (!player.level().isClientSide && player.tickCount % 10 == 0) {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                updateFood(player.getInventory().getItem(i));
            }
        }
    }

    @SubscribeEvent
    public static void stop(LivingEntityUseItemEvent.Stop event) {
        // Cancels the stop for stacks marked by startEating.
        if (isEating(event.getItem())) event.setCanceled(true);
    }

    /**
     * Until prepare runs again, materials contribute only their own FOOD and themselves as
     * attractants.
     */
    public static void clear() {
        ingredients = Map.of();
        synchronized (GEAR) {
            GEAR.clear();
        }
        EATING.clear();
    }
}
