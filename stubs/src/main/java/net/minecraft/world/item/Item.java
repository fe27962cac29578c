// Stand-in for Minecraft's Item (with NeoForge's item extension methods): only what calrobex calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;

/** An item kind: default components from its properties, plus the behaviour hooks items override. */
public class Item implements ItemLike {
    /** Block to its item; filled as block items are made (Block.asItem reads it through byBlock). */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    private final DataComponentMap components;
    private final Item craftingRemainingItem;
    private String descriptionId;

    public Item(Properties properties) {
        this.components = properties.buildComponents();
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    public static int getId(Item item) {
        return item == null ? 0 : BuiltInRegistries.ITEM.getId(item);
    }

    public static Item byId(int id) {
        return BuiltInRegistries.ITEM.byId(id);
    }

    @Override
    public Item asItem() {
        return this;
    }

    /**
     * Looks the item up in the registry and throws before registration; vanilla makes the item's
     * intrusive holder in its constructor and returns it at any time.
     */
    public Holder.Reference<Item> builtInRegistryHolder() {
        return ((MappedRegistry<Item>) BuiltInRegistries.ITEM).holderOf(this)
                .orElseThrow(() -> new IllegalStateException("Item not registered: " + getClass().getName()));
    }

    public DataComponentMap components() {
        return components;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            // An unregistered item gets item.unregistered here, where vanilla gives
            // item.unregistered_sadface; in both, the first result is cached.
            descriptionId = id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    public Item getCraftingRemainingItem() {
        return craftingRemainingItem;
    }

    /** NeoForge: what stays in the grid or fuel slot after this stack is used up. */
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem);
    }

    /** NeoForge: furnace burn time; -1 means "ask the fuel table". */
    public int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        return -1;
    }

    // ---- use ----

    /** Eats when the item is food and the player may eat; otherwise nothing happens. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.getFoodProperties(player);
        if (food == null) return InteractionResultHolder.pass(stack);
        if (!player.canEat(food.canAlwaysEat())) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.getFoodProperties(entity);
        return food != null ? entity.eat(level, stack, food) : stack;
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public boolean useOnRelease(ItemStack stack) {
        return false;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties food = stack.getFoodProperties(entity);
        return food != null ? food.eatDurationTicks() : 0;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return stack.has(DataComponents.FOOD) ? UseAnim.EAT : UseAnim.NONE;
    }

    // ---- combat and mining ----

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /** NeoForge: called before the attack; true cancels it. */
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        return false;
    }

    public float getAttackDamageBonus(Entity target, float damage, net.minecraft.world.damagesource.DamageSource source) {
        return 0.0F;
    }

    /** Items with a tool component wear by its damage per block, except on instantly broken blocks. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) return false;
        if (!level.isClientSide && state.getDestroySpeed(level, pos) != 0.0F && tool.damagePerBlock() > 0)
            stack.hurtAndBreak(tool.damagePerBlock(), miner, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        return true;
    }

    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        return true;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null ? tool.getMiningSpeed(state) : 1.0F;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    /** NeoForge: whether this stack can do the action (strip, till, block, ...). */
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return false;
    }

    /** NeoForge: lets an item change the wear it takes; the result is the wear to apply. */
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, java.util.function.Consumer<Item> onBroken) {
        return amount;
    }

    // ---- ticking, tooltips, enchanting, repair ----

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public int getEnchantmentValue() {
        return 0;
    }

    /** NeoForge: the stack-aware enchantability; plain items use the stackless one. */
    public int getEnchantmentValue(ItemStack stack) {
        return getEnchantmentValue();
    }

    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return false;
    }

    @Deprecated
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return ItemAttributeModifiers.EMPTY;
    }

    /** NeoForge: the modifiers a stack without its own gets. */
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return getDefaultAttributeModifiers();
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        return Math.clamp(Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage()), 0, 13);
    }

    public int getBarColor(ItemStack stack) {
        // Mixes red and green linearly here, so half wear (health 0.5) gives red 128 and green
        // 128, 0x808000. Vanilla maps health to a hue and gives full yellow there.
        float health = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        // From red when worn out to green when whole.
        return Math.round((1.0F - health) * 255.0F) << 16 | Math.round(health * 255.0F) << 8;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        // Gives the full namespaced id, or the class name when unregistered; vanilla gives only
        // the id's path.
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** What the game knows while building a tooltip. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        static TooltipContext of(Level level) {
            return level == null ? EMPTY : new TooltipContext() {
                @Override
                public float tickRate() {
                    // The tick rate is fixed at 20 for any level; vanilla reads the level's
                    // tick-rate manager, and its contexts also carry registries and map data.
                    return 20.0F;
                }
            };
        }

        default float tickRate() {
            return 20.0F;
        }
    }

    /** Builder for an item's default components. */
    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private Item craftingRemainingItem;

        public Properties() {
            // Vanilla also starts every item with empty lore and a repair cost of 0.
            components.set(DataComponents.MAX_STACK_SIZE, 64);
            components.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            components.set(DataComponents.RARITY, Rarity.COMMON);
            components.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        /** Damageable: one per stack, starting unworn. */
        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties food(FoodProperties food) {
            return component(DataComponents.FOOD, food);
        }

        public Properties fireResistant() {
            return component(DataComponents.FIRE_RESISTANT, Unit.INSTANCE);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        public Properties craftRemainder(Item item) {
            craftingRemainingItem = item;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        /**
         * No check runs here. Vanilla's build throws when an item has a damage value and a stack
         * size above one, as after durability followed by stacksTo(64).
         */
        DataComponentMap buildComponents() {
            return components.build();
        }
    }
}
