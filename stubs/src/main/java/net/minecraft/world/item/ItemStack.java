// Stand-in for Minecraft's ItemStack (with NeoForge's stack extension methods): only what calrobex calls.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * An item, a count and a patch of components over the item's defaults. Components are compared by
 * value (isSameItemSameComponents, matches); the stack itself keeps identity equality as in the game.
 */
public final class ItemStack {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ItemStack.class);
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    /** {"id": item, "count": n, "components": {type: value, "!type": {} for a removed default}}. */
    public static final Codec<ItemStack> CODEC = Codec.of((stack, ops) -> encode(stack, ops), (json, ops) -> decode(json, ops));
    /** Like CODEC, with the empty stack written as {}. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(
            (stack, ops) -> stack.isEmpty() ? new JsonObject() : encode(stack, ops),
            (json, ops) -> json.getAsJsonObject().has("id") ? decode(json, ops) : EMPTY);
    /**
     * Writes the stack as JSON text in one UTF string with no length cap, unlike the game, which
     * writes the count, the item and the component patch in binary.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> buffer.writeUtf(OPTIONAL_CODEC.encodeJson(stack, JsonOps.INSTANCE).toString(), Integer.MAX_VALUE),
            buffer -> OPTIONAL_CODEC.decodeJson(JsonParser.parseString(buffer.readUtf(Integer.MAX_VALUE)), JsonOps.INSTANCE));
    /**
     * Here the empty stack passes both ways, unlike the game, whose STREAM_CODEC refuses to encode
     * an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    private final Item item;
    private int count;
    /** Changes over the item's defaults: a value, or Optional.empty() for a removed default. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    private ItemStack(Void unused) {
        this.item = null;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    // ---- saving ----

    @SuppressWarnings("unchecked")
    private static JsonElement encode(ItemStack stack, DynamicOps<?> ops) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stack has no saved form");
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        json.addProperty("count", stack.getCount());
        JsonObject components = new JsonObject();
        stack.patch.forEach((type, value) -> {
            Codec<Object> codec = (Codec<Object>) type.codec();
            if (codec == null) return;
            String id = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
            if (value.isPresent()) components.add(id, codec.encodeJson(value.get(), ops));
            else components.add("!" + id, new JsonObject());
        });
        if (!components.isEmpty()) json.add("components", components);
        return json;
    }

    @SuppressWarnings("unchecked")
    private static ItemStack decode(JsonElement element, DynamicOps<?> ops) {
        JsonObject json = element.getAsJsonObject();
        ResourceLocation id = ResourceLocation.parse(json.get("id").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item '" + id + "'");
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), json.has("count") ? json.get("count").getAsInt() : 1);
        if (json.has("components")) {
            for (var entry : json.getAsJsonObject("components").entrySet()) {
                boolean removed = entry.getKey().startsWith("!");
                ResourceLocation typeId = ResourceLocation.parse(removed ? entry.getKey().substring(1) : entry.getKey());
                DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
                if (type == null) throw new IllegalArgumentException("Unknown component '" + typeId + "'");
                if (removed) stack.remove(type);
                else stack.set(type, type.codecOrThrow().decodeJson(entry.getValue(), ops));
            }
        }
        return stack;
    }

    /** The saved form of a non-empty stack. */
    public Tag save(HolderLookup.Provider registries) {
        // The registries argument is ignored and plain NbtOps is used, unlike the game, which
        // encodes through a registry-aware context made from the provider; parse below ignores it
        // the same way.
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    /** Saves into the given compound (e.g. one already holding a "Slot" byte) and returns it. */
    public Tag save(HolderLookup.Provider registries, Tag output) {
        if (!(output instanceof CompoundTag compound) || !(save(registries) instanceof CompoundTag saved)) return save(registries);
        return compound.merge(saved);
    }

    /** The saved form, or an empty compound for the empty stack. */
    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(NbtOps.INSTANCE, tag).resultOrPartial(error -> LOGGER.error("Tried to load invalid item: '{}'", error));
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public boolean is(HolderSet<Item> set) {
        return set.contains(getItemHolder());
    }

    public boolean is(Predicate<Holder<Item>> predicate) {
        return predicate.test(getItemHolder());
    }

    public Stream<TagKey<Item>> getTags() {
        return getItem().builtInRegistryHolder().tags();
    }

    // ---- components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return isEmpty() ? null : item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a value (null removes it) and returns the previous one. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) get(type);
        if (value == null) {
            remove(type);
            return previous;
        }
        if (!isEmpty() && Objects.equals(value, item.components().get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (!isEmpty() && item.components().has(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return previous;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        T value = updater.apply(getOrDefault(type, fallback));
        set(type, value);
        return value;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(patch);
    }

    // ---- names, tooltips, looks ----

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    /**
     * The name, the item's own lines, then (advanced) durability and id; listeners of NeoForge's
     * ItemTooltipEvent may change the list before it is returned.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Only the name, the item's own lines, durability and id are listed here; the game also
        // adds lines such as enchantments, attribute modifiers and lore.
        List<Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        if (flag.isAdvanced()) {
            if (isDamaged())
                lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
            lines.add(Component.literal(BuiltInRegistries.ITEM.getKey(getItem()).toString()));
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public Rarity getRarity() {
        Rarity rarity = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (!isEnchanted()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public boolean hasFoil() {
        return getItem().isFoil(this);
    }

    public boolean isBarVisible() {
        return getItem().isBarVisible(this);
    }

    public int getBarWidth() {
        return getItem().getBarWidth(this);
    }

    public int getBarColor() {
        return getItem().getBarColor(this);
    }

    // ---- durability ----

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /**
     * Wears the stack: the item may change the amount, enchantments may absorb it, and at max damage
     * one item of the stack breaks and onBroken hears which item it was. Creative players take none.
     */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity entity, Consumer<Item> onBroken) {
        if (!isDamageableItem()) return;
        if (entity != null && entity.hasInfiniteMaterials()) return;
        amount = getItem().damageItem(this, amount, entity, onBroken);
        if (amount > 0) amount = EnchantmentHelper.processDurabilityChange(level, this, amount);
        if (amount <= 0) return;
        // Unlike the game, no durability-changed advancement trigger fires for a player here.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBroken.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level() instanceof ServerLevel server)
            hurtAndBreak(amount, server, entity, broken -> entity.onEquippedItemBroken(broken, slot));
    }

    // ---- use (delegating to the item) ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // No adventure-mode placement check and no item-used statistic here, unlike the game,
        // which does both around the item's useOn.
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
        getItem().onUseTick(level, entity, this, remainingUseDuration);
    }

    public boolean useOnRelease() {
        return getItem().useOnRelease(this);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public FoodProperties getFoodProperties(LivingEntity entity) {
        // The entity is ignored and the component is read directly, unlike NeoForge, which asks
        // the item so food can vary by entity.
        return get(DataComponents.FOOD);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    // ---- combat and mining ----

    public boolean hurtEnemy(LivingEntity target, Player attacker) {
        // Unlike the game, no item-used statistic is awarded to the attacker when hurtEnemy
        // returns true; mineBlock below likewise awards none.
        return getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, Player attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player miner) {
        getItem().mineBlock(this, level, state, pos, miner);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public boolean canPerformAction(ItemAbility ability) {
        return getItem().canPerformAction(this, ability);
    }

    public int getEnchantmentValue() {
        return getItem().getEnchantmentValue(this);
    }

    /** The stack's own modifiers, or the item's defaults when it has none (armour, tools). */
    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers own = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        // No ItemAttributeModifierEvent is posted here, unlike NeoForge, which lets listeners
        // change the modifiers before they are returned.
        return own.modifiers().isEmpty() ? getItem().getDefaultAttributeModifiers(this) : own;
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getAttributeModifiers().forEach(slot, action);
    }

    public ItemStack getCraftingRemainingItem() {
        return getItem().getCraftingRemainingItem(this);
    }

    /** NeoForge: ticks this stack burns as fuel; 0 when it is no fuel. */
    public int getBurnTime(RecipeType<?> recipeType) {
        if (isEmpty()) return 0;
        int own = getItem().getBurnTime(this, recipeType);
        // The fallback is the fixed table in Items, with no burn-time event, unlike NeoForge,
        // which reads a furnace-fuel data map and lets listeners change the result.
        return own >= 0 ? own : Items.fuelTime(getItem());
    }

    // ---- comparing ----

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.getItem() != second.getItem()) return false;
        if (first.isEmpty() && second.isEmpty()) return true;
        return first.getComponentsPatch().equals(second.getComponentsPatch());
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        if (first == second) return true;
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    public static boolean listMatches(List<ItemStack> first, List<ItemStack> second) {
        if (first.size() != second.size()) return false;
        for (int i = 0; i < first.size(); i++)
            if (!matches(first.get(i), second.get(i))) return false;
        return true;
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.getComponentsPatch().hashCode();
    }

    public static int hashStackList(List<ItemStack> stacks) {
        int hash = 0;
        for (ItemStack stack : stacks) hash = 31 * hash + hashItemAndComponents(stack) * 31 + stack.getCount();
        return hash;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (patch.isEmpty() ? "" : " " + getComponentsPatch());
    }
}
