/*
 * Builds the modular tool and weapon items and routes every item callback they override into one
 * shared set of static handlers. create chooses a vanilla base class (pickaxe, axe, hoe, shovel,
 * sword or plain Item) from the text before the first underscore of a shape string. Each nested
 * class stores that shape and forwards use, release, hit, mining, enchantability, repair, ability
 * and use-on calls to the statics below. Those statics branch on VisualParts.kind of the item and
 * on CombatStances.style of the stack, so most behavior follows those values and not the chosen
 * base class. A use begins either a focus effect or a stance, and release hands the elapsed tick
 * count back to CombatStances.
 */
package dev.calrobex.parts;

import dev.calrobex.effects.CombatStances;
import dev.calrobex.effects.FocusEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public final class ModularEquipment {
    /**
     * Only static members are used, so the constructor is private and the holder is never
     * instantiated.
     */
    private ModularEquipment() {
    }

    /**
     * Only the first underscore-separated token of the shape decides the class. For example
     * "axehead_broad" splits to "axehead" and yields an AxeTool, while "focus" with no underscore
     * stays whole and yields a WandTool. Any token not listed, including an empty shape, falls
     * through to SwordWeapon. The full shape, suffix included, is still stored on the item.
     */
    public static Item create(String shape) {
        return switch (shape.split("_")[0]) {
            case "pickhead", "hammerhead", "macehead", "flangedmacehead", "warpickhead", "crowbillhead" -> new PickTool(shape);
            case "axehead", "mattockhead" -> new AxeTool(shape);
            case "hoehead", "sicklehead", "scythehead" -> new HoeTool(shape);
            case "shovelhead" -> new ShovelTool(shape);
            case "focus" -> new WandTool(shape);
            default -> new SwordWeapon(shape);
        };
    }

    /**
     * Pickaxe-based item for the pick, hammer, mace, flanged mace, war pick and crowbill heads;
     * everything past the base class and shape comes from the shared statics.
     */
    private static final class PickTool extends PickaxeItem implements VisualParts.VisualItem, ToolItem {
        private final String shape;

        private PickTool(String shape) {
            // Tiers.IRON gives the vanilla pickaxe base its tier values; the properties make the
            // item single-stack with 100 durability.
            super(Tiers.IRON, new Item.Properties().stacksTo(1).durability(100));
            this.shape = shape;
        }

        @Override
        public String shape() {
            return shape;
        }

        /**
         * The display name is built from the stack rather than from a fixed translation key, so
         * two stacks of the same item can show different names.
         */
        @Override
        public Component getName(ItemStack stack) {
            return VisualParts.combinationName(stack);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            return ModularEquipment.use(level, player, hand);
        }

        /**
         * Use duration, animation and release are forwarded together; getUseDuration and
         * releaseUsing both depend on the same 72,000-tick constant.
         */
        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return ModularEquipment.getUseDuration(stack, entity);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return ModularEquipment.getUseAnimation(stack);
        }

        @Override
        public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
            ModularEquipment.releaseUsing(stack, level, entity, remaining);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            return ModularEquipment.hurtEnemy(stack, target, attacker);
        }

        @Override
        public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            ModularEquipment.postHurtEnemy(stack, target, attacker);
        }

        @Override
        public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
            return ModularEquipment.mineBlock(stack, level, state, pos, miner);
        }

        /**
         * Enchantability is read per stack from its gear values, while the no-argument overload
         * below is a fixed fallback for callers that pass no stack.
         */
        @Override
        public int getEnchantmentValue(ItemStack stack) {
            return ModularEquipment.getEnchantmentValue(stack);
        }
        /**
         * Callers that ask without a stack always get 14, whatever parts the stack has.
         */
        @Override
        public int getEnchantmentValue() {
            return 14;
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack ingredient) {
            return ModularEquipment.isValidRepairItem(stack, ingredient);
        }

        @Override
        public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
            return ModularEquipment.canPerformAction(stack, ability);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            return ModularEquipment.useOn(context);
        }
    }

    /**
     * Axe-based item for axe and mattock heads; its own behavior is the same forwarding as
     * PickTool with an axe base class.
     */
    private static final class AxeTool extends AxeItem implements VisualParts.VisualItem, ToolItem {
        private final String shape;

        private AxeTool(String shape) {
            super(Tiers.IRON, new Item.Properties().stacksTo(1).durability(100));
            this.shape = shape;
        }

        @Override
        public String shape() {
            return shape;
        }

        @Override
        public Component getName(ItemStack stack) {
            return VisualParts.combinationName(stack);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            return ModularEquipment.use(level, player, hand);
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return ModularEquipment.getUseDuration(stack, entity);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return ModularEquipment.getUseAnimation(stack);
        }

        @Override
        public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
            ModularEquipment.releaseUsing(stack, level, entity, remaining);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            return ModularEquipment.hurtEnemy(stack, target, attacker);
        }

        @Override
        public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            ModularEquipment.postHurtEnemy(stack, target, attacker);
        }

        @Override
        public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
            return ModularEquipment.mineBlock(stack, level, state, pos, miner);
        }

        @Override
        public int getEnchantmentValue(ItemStack stack) {
            return ModularEquipment.getEnchantmentValue(stack);
        }
        @Override
        public int getEnchantmentValue() {
            return 14;
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack ingredient) {
            return ModularEquipment.isValidRepairItem(stack, ingredient);
        }

        @Override
        public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
            return ModularEquipment.canPerformAction(stack, ability);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            return ModularEquipment.useOn(context);
        }
    }

    /**
     * Hoe-based item for hoe, sickle and scythe heads, forwarding every overridden callback to the
     * shared statics.
     */
    private static final class HoeTool extends HoeItem implements VisualParts.VisualItem, ToolItem {
        private final String shape;

        private HoeTool(String shape) {
            super(Tiers.IRON, new Item.Properties().stacksTo(1).durability(100));
            this.shape = shape;
        }

        @Override
        public String shape() {
            return shape;
        }

        @Override
        public Component getName(ItemStack stack) {
            return VisualParts.combinationName(stack);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            return ModularEquipment.use(level, player, hand);
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return ModularEquipment.getUseDuration(stack, entity);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return ModularEquipment.getUseAnimation(stack);
        }

        @Override
        public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
            ModularEquipment.releaseUsing(stack, level, entity, remaining);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            return ModularEquipment.hurtEnemy(stack, target, attacker);
        }

        @Override
        public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            ModularEquipment.postHurtEnemy(stack, target, attacker);
        }

        @Override
        public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
            return ModularEquipment.mineBlock(stack, level, state, pos, miner);
        }

        @Override
        public int getEnchantmentValue(ItemStack stack) {
            return ModularEquipment.getEnchantmentValue(stack);
        }
        @Override
        public int getEnchantmentValue() {
            return 14;
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack ingredient) {
            return ModularEquipment.isValidRepairItem(stack, ingredient);
        }

        @Override
        public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
            return ModularEquipment.canPerformAction(stack, ability);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            return ModularEquipment.useOn(context);
        }
    }

    /**
     * Shovel-based item for shovel heads, forwarding every overridden callback to the shared
     * statics.
     */
    private static final class ShovelTool extends ShovelItem implements VisualParts.VisualItem, ToolItem {
        private final String shape;

        private ShovelTool(String shape) {
            super(Tiers.IRON, new Item.Properties().stacksTo(1).durability(100));
            this.shape = shape;
        }

        @Override
        public String shape() {
            return shape;
        }

        @Override
        public Component getName(ItemStack stack) {
            return VisualParts.combinationName(stack);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            return ModularEquipment.use(level, player, hand);
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return ModularEquipment.getUseDuration(stack, entity);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return ModularEquipment.getUseAnimation(stack);
        }

        @Override
        public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
            ModularEquipment.releaseUsing(stack, level, entity, remaining);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            return ModularEquipment.hurtEnemy(stack, target, attacker);
        }

        @Override
        public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            ModularEquipment.postHurtEnemy(stack, target, attacker);
        }

        @Override
        public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
            return ModularEquipment.mineBlock(stack, level, state, pos, miner);
        }

        @Override
        public int getEnchantmentValue(ItemStack stack) {
            return ModularEquipment.getEnchantmentValue(stack);
        }
        @Override
        public int getEnchantmentValue() {
            return 14;
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack ingredient) {
            return ModularEquipment.isValidRepairItem(stack, ingredient);
        }

        @Override
        public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
            return ModularEquipment.canPerformAction(stack, ability);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            return ModularEquipment.useOn(context);
        }
    }

    /**
     * Sword-based item and the fallback for any shape token that create does not list, forwarding
     * every overridden callback to the shared statics.
     */
    private static final class SwordWeapon extends SwordItem implements VisualParts.VisualItem, ToolItem {
        private final String shape;

        private SwordWeapon(String shape) {
            super(Tiers.IRON, new Item.Properties().stacksTo(1).durability(100));
            this.shape = shape;
        }

        @Override
        public String shape() {
            return shape;
        }

        @Override
        public Component getName(ItemStack stack) {
            return VisualParts.combinationName(stack);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            return ModularEquipment.use(level, player, hand);
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return ModularEquipment.getUseDuration(stack, entity);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return ModularEquipment.getUseAnimation(stack);
        }

        @Override
        public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
            ModularEquipment.releaseUsing(stack, level, entity, remaining);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            return ModularEquipment.hurtEnemy(stack, target, attacker);
        }

        @Override
        public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            ModularEquipment.postHurtEnemy(stack, target, attacker);
        }

        @Override
        public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
            return ModularEquipment.mineBlock(stack, level, state, pos, miner);
        }

        @Override
        public int getEnchantmentValue(ItemStack stack) {
            return ModularEquipment.getEnchantmentValue(stack);
        }
        @Override
        public int getEnchantmentValue() {
            return 14;
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack ingredient) {
            return ModularEquipment.isValidRepairItem(stack, ingredient);
        }

        @Override
        public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
            return ModularEquipment.canPerformAction(stack, ability);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            return ModularEquipment.useOn(context);
        }
    }

    /**
     * The item is read again from the player's hand rather than passed in. Kind "wand" goes to
     * FocusEffects, and every other kind starts a combat stance. The level argument is not used.
     */
    static InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return VisualParts.kind(player.getItemInHand(hand).getItem()).equals("wand")
                ? FocusEffects.use(player, hand)
                : CombatStances.begin(player, hand);
    }

    /**
     * Every stack reports the same long duration, so use continues until the player releases;
     * releaseUsing subtracts the remaining ticks from this same number, so the two constants must
     * stay equal.
     */
    static int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72_000;
    }

    /**
     * The animation follows the stack's current stance style: "guard" shows blocking, "point" and
     * "bonk" show the spear pose, "power_mine" shows none, and any other style, including an unset
     * one, shows the bow draw.
     */
    static UseAnim getUseAnimation(ItemStack stack) {
        return switch (CombatStances.style(stack)) {
            case "guard" -> UseAnim.BLOCK;
            case "point", "bonk" -> UseAnim.SPEAR;
            case "power_mine" -> UseAnim.NONE;
            default -> UseAnim.BOW;
        };
    }

    /**
     * Elapsed ticks are 72,000 minus the ticks left. For example, releasing with 71,960 remaining
     * reports 40 ticks held to CombatStances.
     */
    static void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
        CombatStances.release(stack, entity, 72_000 - remaining);
    }

    /**
     * Always reports a successful hit so that the game goes on to call postHurtEnemy, where the
     * durability cost is applied.
     */
    static boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return true;
    }

    /**
     * Each hit costs exactly one durability from the main-hand slot, for every kind; hurtAndBreak
     * breaks the stack once its damage reaches the maximum.
     */
    static void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
    }

    /**
     * Durability for mining is charged here, while the return value is always true, whatever the
     * block or side.
     */
    static boolean mineBlock(
            ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner
    ) {
        // Only the server charges durability, and only for blocks whose destroy speed is not zero,
        // so instantly broken blocks cost nothing. Sword and glaive kinds pay 2 per block, and
        // every other kind pays 1.
        if (!level.isClientSide && state.getDestroySpeed(level, pos) != 0) {
            stack.hurtAndBreak(
                    VisualParts.kind(stack.getItem()).equals("sword")
                            || VisualParts.kind(stack.getItem()).equals("glaive")
                            ? 2
                            : 1,
                    miner,
                    EquipmentSlot.MAINHAND
            );
        }
        return true;
    }

    /**
     * The gear enchantment value is clamped to 1 through 100 and then truncated by the cast. For
     * example 37.8 gives 37, 0.2 gives 1, and 250 gives 100, so no stack is ever unenchantable.
     */
    static int getEnchantmentValue(ItemStack stack) {
        return (int) Math.clamp(GearMechanics.enchantment(stack), 1.0, 100.0);
    }

    /**
     * Repair materials are the contents of each part's container; a stack with no parts falls back
     * to its own container contents.
     */
    public static boolean isValidRepairItem(ItemStack stack, ItemStack ingredient) {
        var parts = PartDurability.parts(stack);
        var materials = parts.isEmpty()
                ? stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).stream().toList()
                : parts.stream()
                .flatMap(part -> part.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).stream())
                .toList();
        // An empty material list never allows repair. Otherwise every material must match the
        // ingredient's item and components, with counts ignored. For example, two iron-ingot parts
        // accept an iron ingot, but one iron and one gold part accept nothing.
        return !materials.isEmpty()
                && materials.stream().allMatch(material -> ItemStack.isSameItemSameComponents(material, ingredient));
    }

    /**
     * The checks run in a fixed order. Shield blocking is granted first to any stack in the
     * "guard" style, wands included, before any kind-based rule can refuse it.
     */
    static boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        if (ability == ItemAbilities.SHIELD_BLOCK && CombatStances.style(stack).equals("guard")) {
            return true;
        }
        // Wands are refused every other ability here, so they do not reach the sword default of
        // the switch below.
        if (VisualParts.kind(stack.getItem()).equals("wand")) {
            return false;
        }
        // Each kind gets the NeoForge default action set of its tool. "pick" and "hammer" share
        // the pickaxe set, and "mattock" gets the union of the axe, shovel and hoe sets. Swords
        // and any unlisted kind get the sword set.
        return switch (VisualParts.kind(stack.getItem())) {
            case "pick", "hammer" -> ItemAbilities.DEFAULT_PICKAXE_ACTIONS.contains(ability);
            case "axe" -> ItemAbilities.DEFAULT_AXE_ACTIONS.contains(ability);
            case "hoe" -> ItemAbilities.DEFAULT_HOE_ACTIONS.contains(ability);
            case "shovel" -> ItemAbilities.DEFAULT_SHOVEL_ACTIONS.contains(ability);
            case "mattock" -> ItemAbilities.DEFAULT_AXE_ACTIONS.contains(ability)
                    || ItemAbilities.DEFAULT_SHOVEL_ACTIONS.contains(ability)
                    || ItemAbilities.DEFAULT_HOE_ACTIONS.contains(ability);
            default -> ItemAbilities.DEFAULT_SWORD_ACTIONS.contains(ability);
        };
    }

    /**
     * Block interactions reuse the vanilla iron tools' useOn with the same context, so stripping,
     * path making and tilling follow vanilla rules. Because those methods take the stack from the
     * context, any durability they cost falls on the modular stack in hand. Kinds not handled
     * here, such as pick, hammer, sword and wand, pass.
     */
    static InteractionResult useOn(UseOnContext context) {
        var stack = context.getItemInHand();
        // A mattock tries axe, then shovel, then hoe, and stops at the first result that consumes
        // the action. For example, on a grass block with air above, the shovel step makes a path,
        // so the hoe step is never reached there.
        if (VisualParts.kind(stack.getItem()).equals("mattock")) {
            var axe = Items.IRON_AXE.useOn(context);
            if (axe.consumesAction()) {
                return axe;
            }
            var shovel = Items.IRON_SHOVEL.useOn(context);
            if (shovel.consumesAction()) {
                return shovel;
            }
            // The hoe result is returned as is, so a block that none of the three tools can change
            // yields the hoe's result.
            return Items.IRON_HOE.useOn(context);
        }
        if (VisualParts.kind(stack.getItem()).equals("shovel")) {
            return Items.IRON_SHOVEL.useOn(context);
        }
        if (VisualParts.kind(stack.getItem()).equals("hoe")) {
            return Items.IRON_HOE.useOn(context);
        }
        if (VisualParts.kind(stack.getItem()).equals("axe")) {
            return Items.IRON_AXE.useOn(context);
        }
        return InteractionResult.PASS;
    }

    /**
     * Built on plain Item with no tier, so it gets no vanilla tool mining behavior, yet it still
     * uses the same shared handlers as the tools. Through canPerformAction, its only possible
     * ability is shield blocking in the "guard" style.
     */
    private static final class WandTool extends Item implements VisualParts.VisualItem, ToolItem {
        private final String shape;

        private WandTool(String shape) {
            // No tier is passed here, unlike the other classes; only the stack size and the 100
            // durability are set.
            super(new Item.Properties().stacksTo(1).durability(100));
            this.shape = shape;
        }

        @Override
        public String shape() {
            return shape;
        }

        @Override
        public Component getName(ItemStack stack) {
            return VisualParts.combinationName(stack);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            // For this class, use always takes the wand branch as long as VisualParts.kind reports
            // "wand" for it; otherwise it starts a stance like the other items.
            return ModularEquipment.use(level, player, hand);
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return ModularEquipment.getUseDuration(stack, entity);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return ModularEquipment.getUseAnimation(stack);
        }

        @Override
        public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
            ModularEquipment.releaseUsing(stack, level, entity, remaining);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            return ModularEquipment.hurtEnemy(stack, target, attacker);
        }

        @Override
        public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            ModularEquipment.postHurtEnemy(stack, target, attacker);
        }

        @Override
        public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
            // Even without a tool base, breaking a block with a wand still costs durability on the
            // server through the shared mining handler.
            return ModularEquipment.mineBlock(stack, level, state, pos, miner);
        }

        @Override
        public int getEnchantmentValue(ItemStack stack) {
            return ModularEquipment.getEnchantmentValue(stack);
        }
        @Override
        public int getEnchantmentValue() {
            return 14;
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack ingredient) {
            // Repair follows the same part-container materials rule as the tools, so wands are
            // repaired only with a material matching every part.
            return ModularEquipment.isValidRepairItem(stack, ingredient);
        }

        @Override
        public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
            return ModularEquipment.canPerformAction(stack, ability);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            // Right-clicking a block returns PASS unless the wand's kind is one that useOn
            // handles.
            return ModularEquipment.useOn(context);
        }
    }

}
