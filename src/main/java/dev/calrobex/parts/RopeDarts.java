/*
 * Defines the rope dart weapon: it registers the hook entity type and one item per
 * head-and-strings shape, builds weapon stats from two or three part stacks, and drives a hook
 * entity from the client's button state. Each input packet stores the attack and use buttons in
 * player persistent data with a game-time stamp, and compares them with the previous stored values
 * to detect presses and releases. Those presses and releases spawn a hook and call beginReel,
 * launch, release or endReel on it. A server tick listener respawns a hook while use stays held,
 * and other listeners cancel plain melee hits and send block right-clicks to the item's use logic.
 */
package dev.calrobex.parts;

import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.effects.ArsenalEffects;
import dev.calrobex.effects.CombatStances;
import dev.calrobex.effects.NativeBehaviors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "calrobex")
public final class RopeDarts {
    /**
     * Persistent-data keys: HOLD stores the attack button, SPIN the use button, and INPUT the game
     * time of the last input packet, which holding and spinning check to ignore stale state.
     */
    private static final String SPIN = "calrobex:rope_spin", HOLD = "calrobex:rope_hold", INPUT = "calrobex:rope_input";
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "calrobex");
    /**
     * The hook box is 0.25 blocks wide, its position is sent every tick, and noSave keeps hooks
     * out of saved chunks, so none survive a reload.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RopeDartHook>> HOOK = ENTITIES.register("rope_dart", () -> EntityType.Builder.<RopeDartHook>of(RopeDartHook::new, MobCategory.MISC).sized(0.25f, 0.25f).clientTrackingRange(10).updateInterval(1).noSave().build("calrobex:rope_dart"));
    /**
     * active() looks up the entity id stored under this key.
     */
    public static final String ACTIVE = "calrobex:rope_dart";
    private RopeDarts() {}

    /**
     * Must be given the mod event bus so that the entity type registers and the input payload
     * handler is installed before play starts.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        // The handler runs only for client-to-server packets, and enqueueWork moves it onto the
        // server thread because it touches the level and entities.
        bus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar("3").playToServer(Input.TYPE, Input.CODEC, (payload, context) -> context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // When tool is false, attack and use are both forced false, so switching items,
            // spectating or being stunned reads as releasing both buttons and triggers release or
            // endReel below.
            boolean tool = is(player.getMainHandItem()) && !player.isSpectator() && !CombatStances.stunned(player);
            boolean attack = tool && payload.attack();
            boolean use = tool && payload.use();
            // These are read before rememberInput overwrites the keys, and they read false if the
            // last packet is more than 15 ticks old, so a stale hold counts as already released.
            boolean wasAttack = holding(player);
            boolean wasUse = spinning(player);
            rememberInput(player, attack, use);
            var hook = active(player);
            // A hook is only created when none is active, the item is off cooldown, and either use
            // is held or attack has just gone from up to down.
            if (hook == null && (use || attack && !wasAttack) && tool && !player.getCooldowns().isOnCooldown(player.getMainHandItem().getItem())) {
                hook = new RopeDartHook(player, player.getMainHandItem());
                player.level().addFreshEntity(hook);
            }
            if (hook == null) return;
            // Every step below fires only on a change in button state, so repeated identical
            // packets start nothing new.
            if (use && !wasUse) hook.beginReel();
            // A launch only starts from SPINNING, and a release only from any other state, so a
            // repeated packet with the same buttons causes no double launch or release.
            if (attack && !wasAttack && hook.state() == RopeDartHook.SPINNING) hook.launch();
            if (!attack && wasAttack && hook.state() != RopeDartHook.SPINNING) hook.release();
            if (!use && wasUse) hook.endReel();
        })));
    }

    /**
     * Overwrites all three keys together, so the timestamp always belongs to the stored button
     * pair.
     */
    public static void rememberInput(Player player, boolean attack, boolean use) {
        player.getPersistentData().putBoolean(HOLD, attack);
        player.getPersistentData().putBoolean(SPIN, use);
        player.getPersistentData().putLong(INPUT, player.level().getGameTime());
    }

    /**
     * For each head and string, registers head_string and then head_string_string for every second
     * string, so H heads and S strings give H*S + H*S*S items; for example, 2 heads and 3 strings
     * give 6 + 18 = 24. String order counts, so a_b and b_a are separate items.
     */
    public static void registerItems(DeferredRegister.Items items) {
        for (String head : VisualParts.ARROW_HEADS) for (String first : VisualParts.BOW_STRINGS) {
            String one = head + "_" + first;
            VisualParts.PARTS.put(one, items.register(one, () -> new RopeDartItem(one)));
            for (String second : VisualParts.BOW_STRINGS) {
                String two = one + "_" + second;
                VisualParts.PARTS.put(two, items.register(two, () -> new RopeDartItem(two)));
            }
        }
    }
    public static boolean is(ItemStack stack) { return stack.getItem() instanceof RopeDartItem; }
    /**
     * Testing the prefix with its underscore matches only combined shapes whose head is exactly
     * bluntarrowhead; barbed works the same way.
     */
    public static boolean meteor(ItemStack stack) { return VisualParts.shape(stack.getItem()).startsWith("bluntarrowhead_"); }
    public static boolean barbed(ItemStack stack) { return VisualParts.shape(stack.getItem()).startsWith("barbedarrowhead_"); }
    /**
     * Returns the hook only if the stored id resolves in the player's level to a RopeDartHook that
     * is not removed and is owned by this player; otherwise it returns null. A missing key reads
     * as id 0, which these checks also filter.
     */
    public static RopeDartHook active(Player player) { var entity = player.level().getEntity(player.getPersistentData().getInt(ACTIVE)); return entity instanceof RopeDartHook hook && !hook.isRemoved() && hook.getOwner() == player ? hook : null; }
    // Remembered input only counts for 15 ticks after the last input packet.
    public static boolean holding(Player player) { return player.getPersistentData().getBoolean(HOLD) && player.level().getGameTime() - player.getPersistentData().getLong(INPUT) <= 15; }
    public static boolean spinning(Player player) { return player.getPersistentData().getBoolean(SPIN) && player.level().getGameTime() - player.getPersistentData().getLong(INPUT) <= 15; }
    /**
     * Damage dealt directly by a hook is credited to the hook's owner when that owner is living;
     * otherwise the direct entity is returned if it is living, or null.
     */
    public static LivingEntity attacker(DamageSource source) {
        if (source.getDirectEntity() instanceof RopeDartHook hook && hook.getOwner() instanceof LivingEntity owner) return owner;
        return source.getDirectEntity() instanceof LivingEntity living ? living : null;
    }
    /**
     * A hook hit counts as fresh only when the hook's charge is at least 0.9; any other source
     * defers to ArsenalEffects.fresh for the actor.
     */
    public static boolean fresh(DamageSource source, LivingEntity actor) {
        return source.getDirectEntity() instanceof RopeDartHook hook ? hook.charge() >= 0.9 : ArsenalEffects.fresh(actor);
    }
    /**
     * Reads a value written into the converted compound by assemble; a missing key gives 0.0.
     */
    public static double stat(ItemStack stack, String key) { return PartStats.data(stack).getCompound("converted").getDouble(key); }

    /**
     * Accepts 2 or 3 stacks with exactly one head where every other stack is a string. For
     * example, head+string+string gives 1 head and 2 = 3-1 strings, while head+head+string fails.
     */
    public static boolean matches(List<ItemStack> input) {
        return input.size() >= 2 && input.size() <= 3
                && input.stream().filter(stack -> VisualParts.ARROW_HEADS.contains(VisualParts.shape(stack.getItem()))).count() == 1
                && input.stream().filter(stack -> VisualParts.BOW_STRINGS.contains(VisualParts.shape(stack.getItem()))).count() == input.size() - 1;
    }

    public static ItemStack assemble(List<ItemStack> input) {
        // Also refuses any part without part data, since every stat below is read from that data.
        if (!matches(input) || input.stream().anyMatch(stack -> PartStats.data(stack).isEmpty())) return ItemStack.EMPTY;
        var parts = new ArrayList<ItemStack>();
        // The head goes first and the strings follow in input order, so getFirst() is the head and
        // subList(1, …) the strings. Each is copied at count 1, so the input stacks are not
        // changed.
        input.stream().filter(stack -> VisualParts.ARROW_HEADS.contains(VisualParts.shape(stack.getItem()))).forEach(stack -> parts.add(stack.copyWithCount(1)));
        input.stream().filter(stack -> VisualParts.BOW_STRINGS.contains(VisualParts.shape(stack.getItem()))).forEach(stack -> parts.add(stack.copyWithCount(1)));

        var head = PartStats.properties(parts.getFirst());
        var strings = parts.subList(1, parts.size());
        // Since matches guarantees at least one string, the orElse fallback is not reached here.
        double flexibility = strings.stream().mapToDouble(stack -> PartStats.properties(stack).get("flexibility")).average().orElse(1);
        double mass = parts.stream().mapToDouble(stack -> PartStats.data(stack).getCompound("converted").getDouble("mass")).sum();
        // Total mass covers every part, while the head mass is floored at 0.05 so the sqrt and
        // log1p terms below stay positive.
        double headMass = Math.max(.05, PartStats.data(parts.getFirst()).getCompound("converted").getDouble("mass"));
        // This compares the head's own shape exactly, unlike meteor(ItemStack), which tests the
        // prefix of a finished item's shape.
        boolean meteor = VisualParts.shape(parts.getFirst().getItem()).equals("bluntarrowhead");
        var flags = new LinkedHashSet<String>();
        parts.forEach(stack -> flags.addAll(PartStats.properties(stack).flags()));

        // Starts from the head's properties and overwrites the combined keys: emission and
        // absorption are summed over all parts, enchantment value is averaged, and durability
        // comes from PartDurability.lifetime.
        var properties = new LinkedHashMap<>(head.values());
        properties.put("flexibility", flexibility);
        properties.put("durability", PartDurability.lifetime(parts));
        properties.put("magic_emission", parts.stream().mapToDouble(stack -> PartStats.properties(stack).get("magic_emission")).sum());
        properties.put("magic_absorption", parts.stream().mapToDouble(stack -> PartStats.properties(stack).get("magic_absorption")).sum());
        properties.put("enchantment_value", parts.stream().mapToDouble(stack -> PartStats.properties(stack).get("enchantment_value")).average().orElse(1));

        // For example, a blunt head with hardness 5 and head mass 4 gives 2 + 2 + 2*1.4 = 6.8. A
        // pointed head with sharpness 10, hardness 5 and head mass 1 gives 1.5 + 3.5 + 0.6 + 0.6 =
        // 6.2.
        double damage = meteor ? 2 + head.get("hardness") * .4 + Math.sqrt(headMass) * 1.4 : 1.5 + head.get("sharpness") * .35 + head.get("hardness") * .12 + Math.sqrt(headMass) * .6;
        damage = Math.clamp(damage, 2, 70);
        // With head mass 4: 16 + 2*1.8 = 19.6 ticks, and a meteor scales this by 0.7 to 13.72,
        // which is inside the 12..160 range.
        double charge = Math.clamp((16 + Math.sqrt(headMass) * 1.8) * (meteor ? .7 : 1), 12, 160);
        // With head mass 4: log1p(4)*0.055 ≈ 0.0885, so 2.5/1.0885 ≈ 2.30, or ≈ 3.10 for a meteor
        // after the 1.35 factor.
        double throwSpeed = Math.clamp(2.5 * (meteor ? 1.35 : 1) / (1 + Math.log1p(headMass) * .055), .7, 4.5);
        // One string with flexibility 8 gives 2 + 12 + 2 = 16; two such strings give 28. The
        // result is clamped to 14..48.
        double tether = Math.clamp(2 + strings.size() * 12 + flexibility * .25, 14, 48);

        var stats = new CompoundTag();
        // attack_speed is attacks per second, taken from charge ticks at 20 ticks per second.
        stats.putDouble("damage", Math.clamp(damage, 2, 70)); stats.putDouble("attack_speed", 20 / charge);
        stats.putDouble("charge_ticks", charge); stats.putDouble("throw_speed", throwSpeed);
        stats.putDouble("tether_length", tether); stats.putDouble("mass", mass); stats.putDouble("head_mass", headMass);
        var data = new CompoundTag();
        data.put("properties", new MaterialProperties(properties, flags).save());
        data.put("converted", stats); PartStyles.describe(data, parts);
        // Joins the head shape and then the string shapes, the same form as the names made by
        // registerItems.
        String id = parts.stream().map(stack -> VisualParts.shape(stack.getItem())).collect(Collectors.joining("_"));
        // Each part contributes its material stack with a count of its stored units, at least 1.
        ItemStack result = VisualParts.create(id, parts.stream().map(stack -> VisualParts.material(stack, 0).copyWithCount(Math.max(1, PartStats.data(stack).getInt("units")))).toList());
        PartStats.write(result, data);
        // Subtracting 1 and 4 offsets the player's base attack damage of 1 and base attack speed
        // of 4, so the totals equal damage and 20/charge; for example, charge 20 gives a -3
        // modifier and 1 attack per second.
        result.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(ResourceLocation.parse("calrobex:head_damage"), damage - 1, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(ResourceLocation.parse("calrobex:weapon_speed"), 20 / charge - 4, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).build());
        PartDurability.attach(result, parts);
        // The result is fire resistant only when every part carries the fire_resistant flag.
        if (parts.stream().allMatch(stack -> PartStats.properties(stack).flags().contains("fire_resistant"))) result.set(DataComponents.FIRE_RESISTANT, net.minecraft.util.Unit.INSTANCE);
        NativeBehaviors.inheritState(result, input); return result;
    }

    /**
     * Off-hand and sneaking pass so other interactions proceed, and stun or cooldown fail. Success
     * leaves the stack unchanged, because the hook itself is spawned by the input packet handler.
     */
    public static InteractionResultHolder<ItemStack> use(Player player, InteractionHand hand) {
        var stack = player.getItemInHand(hand);
        if (hand != InteractionHand.MAIN_HAND || player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        if (CombatStances.stunned(player) || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResultHolder.fail(stack);
        return InteractionResultHolder.sidedSuccess(stack, player.level().isClientSide);
    }

    /**
     * Runs after each entity's tick and acts only for server players.
     */
    @SubscribeEvent public static void tick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A reel held with no hook, for example after a hook was removed, respawns one each tick,
        // but not while attack is held or the item is on cooldown.
        if (is(player.getMainHandItem()) && spinning(player) && active(player) == null && !holding(player) && !player.isSpectator() && !CombatStances.stunned(player)
                && !player.getCooldowns().isOnCooldown(player.getMainHandItem().getItem()))
            player.level().addFreshEntity(new RopeDartHook(player, player.getMainHandItem()));
    }
    /**
     * Highest priority cancels the vanilla melee hit before other listeners see it, so the weapon
     * only does damage through its hook.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void attack(AttackEntityEvent event) { if (is(event.getEntity().getMainHandItem())) event.setCanceled(true); }
    /**
     * Skips events that are already cancelled, off-hand clicks, other items and sneaking, so those
     * reach normal block interaction.
     */
    @SubscribeEvent(priority = EventPriority.HIGH) public static void useBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled() || event.getHand() != InteractionHand.MAIN_HAND || !is(event.getItemStack()) || event.getEntity().isShiftKeyDown()) return;
        // Blocks with a menu open normally unless a hook is out, in which case the click goes to
        // the weapon.
        if (event.getLevel().getBlockState(event.getPos()).getMenuProvider(event.getLevel(), event.getPos()) != null && active(event.getEntity()) == null) return;
        var result = use(event.getEntity(), event.getHand());
        // Cancelling with use's result stops the block's own interaction from running.
        event.setCancellationResult(result.getResult()); event.setCanceled(true);
    }

    /**
     * Carries the attack and use buttons from client to server; the codec writes attack then use
     * and reads them back in the same order.
     */
    public record Input(boolean attack, boolean use) implements CustomPacketPayload {
        public static final Type<Input> TYPE = new Type<>(ResourceLocation.parse("calrobex:rope_input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Input> CODEC = StreamCodec.of((buffer, input) -> { buffer.writeBoolean(input.attack()); buffer.writeBoolean(input.use()); }, buffer -> new Input(buffer.readBoolean(), buffer.readBoolean()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public static final class RopeDartItem extends SwordItem implements VisualParts.VisualItem, ToolItem {
        private final String shape;
        /**
         * One instance per registered shape; it stacks to 1 and has a base durability of 100, with
         * PartDurability attaching the real lifetime in assemble.
         */
        public RopeDartItem(String shape) { super(Tiers.IRON, new Item.Properties().stacksTo(1).durability(100)); this.shape = shape; }
        @Override public String shape() { return shape; }
        @Override public net.minecraft.network.chat.Component getName(ItemStack stack) { return VisualParts.combinationName(stack); }
        @Override public int getEnchantmentValue() { return 14; }
        /**
         * The per-stack value comes from GearMechanics, clamped to 1..100 and truncated to int;
         * the no-argument overload returns a fixed 14.
         */
        @Override public int getEnchantmentValue(ItemStack stack) { return (int) Math.clamp(GearMechanics.enchantment(stack), 1, 100); }
        @Override public boolean isValidRepairItem(ItemStack stack, ItemStack material) { return ModularEquipment.isValidRepairItem(stack, material); }
        @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return RopeDarts.use(player, hand); }
        /**
         * A 72000-tick duration with no animation means holding use is not ended by a use timer.
         */
        @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72_000; }
        @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }

        @Override public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) { return false; }
        /**
         * Returns false for every ability, so no sword or tool actions apply, and canAttackBlock
         * also stops block breaking.
         */
        @Override public boolean canPerformAction(ItemStack stack, ItemAbility action) { return false; }
        @Override public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
            tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.calrobex.rope_controls").withStyle(net.minecraft.ChatFormatting.GRAY));
            // The second tooltip line checks meteor first, then barbed, and otherwise shows the
            // plain hook text.
            tooltip.add(net.minecraft.network.chat.Component.translatable(meteor(stack) ? "tooltip.calrobex.meteor" : barbed(stack) ? "tooltip.calrobex.barbed_rope" : "tooltip.calrobex.rope_hook").withStyle(net.minecraft.ChatFormatting.GRAY));
        }
    }
}
