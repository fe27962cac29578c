/*
 * Declares every material-built shape name and registers an item for each base part and each
 * allowed combination when the class loads. The items are kept in PARTS, keyed by the same
 * underscore-joined name used as the registry id. None of the deferred registers take effect until
 * register(bus) attaches them to the mod event bus. Materials live on each stack in the container
 * component: create() writes them and material() reads them back. The classification helpers turn
 * an item into its shape string, and kind() and combinationName() split that string on underscores
 * to pick a tool family and build a display name.
 */
package dev.calrobex.parts;

import dev.calrobex.table.CraftyTable;
import dev.calrobex.table.HotTable;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class VisualParts {
    /**
     * Base names must never contain an underscore, because combined shapes are joined with "_" and
     * later split on it to recover the pieces.
     */
    public static final List<String> BLADES = List.of(
            "shortblade", "armingblade", "longblade", "rapierblade", "cleaverblade"
    );
    public static final List<String> HANDLES = List.of(
            "basichandle", "guardedhandle", "handandahalfhandle", "longhandle",
            "toolhandle", "wrappedhandle", "counterweighthandle", "bracedhandle"
    );
    public static final List<String> HEADS = List.of(
            "pickhead", "axehead", "hoehead", "shovelhead", "hammerhead",
            "mattockhead", "macehead", "flangedmacehead", "sicklehead", "scythehead",
            "warpickhead", "crowbillhead", "focus"
    );
    public static final List<String> SHAFTS = List.of(
            "shaft", "heavyshaft", "hollowshaft", "bracedshaft", "pikeshaft"
    );

    public static final List<String> ARMOR = List.of("helmet", "chestplate", "leggings", "boots");
    public static final List<String> BOW_BODIES = List.of("bowbody", "shortbowbody", "longbowbody");
    public static final List<String> BOW_STRINGS = List.of("bowstring", "braidedbowstring");
    public static final List<String> ARROW_HEADS = List.of("arrowhead", "bluntarrowhead", "barbedarrowhead");
    public static final List<String> ARROW_SHAFTS = List.of("arrowshaft", "heavyarrowshaft");
    public static final List<String> FLETCHINGS = List.of("fletching", "widefletching");

    /**
     * Concatenated in list order: bow bodies, strings, arrow heads, arrow shafts, then fletchings.
     */
    public static final List<String> RANGED = Stream.of(
            BOW_BODIES, BOW_STRINGS, ARROW_HEADS, ARROW_SHAFTS, FLETCHINGS
    ).flatMap(List::stream).toList();
    /**
     * Arrow heads are included so the combination loops below also build spears and cudgels from
     * them; 5 blades, 13 heads and 3 arrow heads give 21 heads.
     */
    public static final List<String> MELEE_HEADS = Stream.of(BLADES, HEADS, ARROW_HEADS)
            .flatMap(List::stream).toList();
    /**
     * Every single-piece shape, including shield, buckler and elytra, which get no PartItem of
     * their own.
     */
    public static final List<String> SHAPES = Stream.of(
            BLADES, HANDLES, HEADS, SHAFTS, ARMOR, RANGED, List.of("shield", "buckler", "elytra")
    ).flatMap(List::stream).toList();

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("calrobex");
    private static final DeferredRegister<net.minecraft.core.component.DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "calrobex");
    /**
     * Component type holding item contents, saved with the item and synced to clients through the
     * container codecs.
     */
    public static final DeferredHolder<net.minecraft.core.component.DataComponentType<?>,
            net.minecraft.core.component.DataComponentType<net.minecraft.world.item.component.ItemContainerContents>> TOOL_PARTS =
            COMPONENTS.register("tool_parts", () -> net.minecraft.core.component.DataComponentType.<
                    net.minecraft.world.item.component.ItemContainerContents>builder()
                    .persistent(net.minecraft.world.item.component.ItemContainerContents.CODEC)
                    .networkSynchronized(
                            net.minecraft.world.item.component.ItemContainerContents.STREAM_CODEC
                    ).build());
    private static final DeferredRegister<RecipeSerializer<?>> RECIPES =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "calrobex");
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "calrobex");
    /**
     * A LinkedHashMap keeps iteration in registration order. This field must be declared above the
     * static block, because static initializers run top to bottom and that block fills this map.
     */
    public static final Map<String, DeferredItem<? extends Item>> PARTS = new LinkedHashMap<>();
    private static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "calrobex");
    /**
     * Defense 2, 6, 5 and 2 from helmet to boots, 9 as the enchantment value, no repair
     * ingredient, and zero toughness and knockback resistance. It has four texture layers under
     * calrobex:material with suffixes _0, _1, _2 and _9.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ARMOR_MATERIAL =
            MATERIALS.register("material", () -> new ArmorMaterial(
                    Map.of(ArmorItem.Type.HELMET, 2, ArmorItem.Type.CHESTPLATE, 6,
                            ArmorItem.Type.LEGGINGS, 5, ArmorItem.Type.BOOTS, 2),
                    9,
                    SoundEvents.ARMOR_EQUIP_IRON,
                    () -> net.minecraft.world.item.crafting.Ingredient.EMPTY,
                    IntStream.of(0, 1, 2, 9).mapToObj(index -> new ArmorMaterial.Layer(
                            ResourceLocation.parse("calrobex:material"),
                            "_" + index,
                            false
                    )).toList(),
                    0.0f,
                    0.0f
            ));

    static {
        // Each base piece becomes a PartItem; the supplier captures its own shape string and only
        // runs when the item registry fires.
        for (String shape : Stream.of(BLADES, HANDLES, HEADS, SHAFTS, RANGED).flatMap(List::stream).toList()) {
            PARTS.put(shape, ITEMS.register(shape, () -> new PartItem(shape)));
        }
        // For each of the 21 heads and 8 handles this adds head_handle plus one head_shaft_handle
        // per shaft, giving 168 and 840 items.
        for (String head : MELEE_HEADS) for (String handle : HANDLES) {
            String shortShape = head + "_" + handle;
            PARTS.put(shortShape, ITEMS.register(shortShape, () -> ModularEquipment.create(shortShape)));
            for (String shaft : SHAFTS) {
                String shape = head + "_" + shaft + "_" + handle;
                PARTS.put(shape, ITEMS.register(shape, () -> ModularEquipment.create(shape)));
            }
        }
        // Headed shafts with no handle, such as pickhead_shaft: 21 × 5 = 105 items.
        for (String head : MELEE_HEADS) for (String shaft : SHAFTS) {
            String shape = head + "_" + shaft;
            PARTS.put(shape, ITEMS.register(shape, () -> ModularEquipment.create(shape)));
        }
        // Two-shaft spears like arrowhead_shaft_pikeshaft: 2 heads × 25 shaft pairs = 50 items;
        // blunt heads are left out here.
        for (String head : ARROW_HEADS) {
            if (head.equals("bluntarrowhead")) continue;
            for (String first : SHAFTS) for (String second : SHAFTS) {
                String shape = head + "_" + first + "_" + second;
                PARTS.put(shape, ITEMS.register(shape, () -> ModularEquipment.create(shape)));
            }
        }
        // Any name other than the first three maps to boots, so the ARMOR entries must be spelled
        // exactly as these cases.
        for (String name : ARMOR) {
            ArmorItem.Type type = switch (name) {
                case "helmet" -> ArmorItem.Type.HELMET;
                case "chestplate" -> ArmorItem.Type.CHESTPLATE;
                case "leggings" -> ArmorItem.Type.LEGGINGS;
                default -> ArmorItem.Type.BOOTS;
            };
            PARTS.put(name, ITEMS.register(name, () -> new MaterialArmor(type)));
        }
        // 3 bodies × 2 strings = 6 bows, e.g. longbowbody_bowstring.
        for (String body : BOW_BODIES) for (String string : BOW_STRINGS) {
            String shape = body + "_" + string;
            PARTS.put(shape, ITEMS.register(shape, () -> new RangedItems.MaterialBow(shape)));
        }
        // 3 × 2 × 2 = 12 arrows, e.g. barbedarrowhead_heavyarrowshaft_widefletching.
        for (String head : ARROW_HEADS) for (String shaft : ARROW_SHAFTS)
            for (String fletching : FLETCHINGS) {
                String shape = head + "_" + shaft + "_" + fletching;
                PARTS.put(shape, ITEMS.register(shape, () -> new RangedItems.MaterialArrowItem(shape)));
            }
        // Ordered shaft pairs, including a shaft with itself such as shaft_shaft, for 25 items;
        // kind() names these quarterstaffs.
        for (String first : SHAFTS) for (String second : SHAFTS) {
            String shape = first + "_" + second;
            PARTS.put(shape, ITEMS.register(shape, () -> ModularEquipment.create(shape)));
        }
        // Hands over the shared item register so rope dart items are registered under the same
        // namespace once ITEMS is attached.
        RopeDarts.registerItems(ITEMS);
        PARTS.put("shield", ITEMS.register("shield", () -> new MaterialShield()));
        PARTS.put("buckler", ITEMS.register("buckler", () -> new MaterialShield(true)));
        PARTS.put("elytra", ITEMS.register("elytra", MaterialElytra::new));
        // The tab lists only the two tables and uses the first one as its icon.
        TABS.register("parts", () -> CreativeModeTab.builder()
                .title(net.minecraft.network.chat.Component.translatable("itemGroup.calrobex.parts"))
                .icon(() -> CraftyTable.ITEM.get().getDefaultInstance())
                .displayItems((parameters, output) -> {
                            output.accept(CraftyTable.ITEM.get());
                            output.accept(HotTable.ITEM.get());
                        })
                .build());
    }

    /**
     * Serializer for crafting recipes built by AssemblyRecipe. Declaring it after the static block
     * is fine because RECIPES is initialized above.
     */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<AssemblyRecipe>>
            ASSEMBLY = RECIPES.register("assembly", () -> new SimpleCraftingRecipeSerializer<>(AssemblyRecipe::new));
    private VisualParts() {
    }

    /**
     * Attaches every deferred register to the bus. Nothing declared above is registered until this
     * runs, so it has to be called before the registry events fire.
     */
    public static void register(IEventBus bus) {
        RangedItems.register(bus); RopeDarts.register(bus); COMPONENTS.register(bus); MATERIALS.register(bus); ITEMS.register(bus);
        RECIPES.register(bus);
        TABS.register(bus);
    }

    /**
     * A stack without the container component yields empty contents with zero slots, so every slot
     * then returns ItemStack.EMPTY. A slot past the stored count does the same.
     */
    public static ItemStack material(ItemStack stack, int slot) {
        ItemContainerContents contents = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        return slot >= contents.getSlots() ? ItemStack.EMPTY : contents.getStackInSlot(slot);
    }

    /**
     * shape must be a key of PARTS, otherwise get returns null and the call throws
     * NullPointerException. Materials are stored in list order, and slot 0 is the one the name
     * methods show.
     */
    public static ItemStack create(String shape, List<ItemStack> materials) {
        ItemStack result = PARTS.get(shape).get().getDefaultInstance();
        result.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(materials));
        return result;
    }

    /**
     * kind() uses assembled() to tell finished pieces from raw parts; implementers count as
     * assembled unless they override it.
     */
    public interface VisualItem {
        String shape();
        default boolean assembled() {
            return true;
        }
    }

    public static final class PartItem extends Item implements VisualItem {
        private final String shape;

        private PartItem(String shape) {
            super(new Properties());
            this.shape = shape;
        }

        @Override
        public String shape() {
            return shape;
        }

        @Override
        public boolean assembled() {
            return false;
        }

        @Override
        public Component getName(ItemStack stack) {
            // With no material stored, the plain item name is used.
            if (VisualParts.material(stack, 0).isEmpty()) return super.getName(stack);
            // Both materials are shown only for a wrapped handle whose wrap in slot 1 differs from
            // its core in slot 0, by item or by components. The name lists the core's hover name,
            // then the wrap's, then the part name. A same-material wrap falls through to the
            // single-material name below.
            if (shape.equals("wrappedhandle") && !VisualParts.material(stack, 1).isEmpty()
                    && !ItemStack.isSameItemSameComponents(VisualParts.material(stack, 0), VisualParts.material(stack, 1))) {
                return Component.translatable(
                        "item.calrobex.mixed_materials",
                        VisualParts.material(stack, 0).getHoverName(),
                        VisualParts.material(stack, 1).getHoverName(),
                        super.getName(stack)
                );
            }
            return Component.translatable("item.calrobex.material_part",
                    VisualParts.material(stack, 0).getHoverName(), super.getName(stack));
        }
    }

    /**
     * True for VisualItem implementers and ToolItem implementers alike.
     */
    public static boolean isMaterialItem(Item item) {
        return item instanceof VisualItem || item instanceof ToolItem;
    }

    /**
     * Collapses variants to their role, e.g. longbowbody → bowbody and barbedarrowhead →
     * arrowhead. Blunt heads keep their own role, and a name from no ranged list is returned
     * unchanged.
     */
    public static String rangedRole(String shape) {
        if (BOW_BODIES.contains(shape)) return "bowbody";
        if (BOW_STRINGS.contains(shape)) return "bowstring";
        if (ARROW_HEADS.contains(shape)) return shape.equals("bluntarrowhead") ? "bluntarrowhead" : "arrowhead";
        if (ARROW_SHAFTS.contains(shape)) return "arrowshaft";
        if (FLETCHINGS.contains(shape)) return "fletching";
        return shape;
    }

    /**
     * Returns the shape each item type records or derives; any other item gives the empty string,
     * which kind() sends through to its last fallbacks.
     */
    public static String shape(Item item) {
        if (item instanceof VisualItem part) return part.shape();
        if (item instanceof RangedItems.MaterialBow bow) return bow.shape;
        if (item instanceof RangedItems.MaterialArrowItem arrow) return arrow.shape;
        if (item instanceof MaterialArmor armor) return switch (armor.getType()) {
            case HELMET -> "helmet"; case CHESTPLATE -> "chestplate";
            case LEGGINGS -> "leggings"; default -> "boots";
        };
        if (item instanceof MaterialElytra) return "elytra";
        if (item instanceof MaterialShield shield) return shield.buckler ? "buckler" : "shield";
        return "";
    }

    /**
     * Checks run in a fixed order and the first match wins, so moving one changes results. Rope
     * darts are tested before the bluntarrowhead prefix, making a bluntarrowhead_ shape a
     * meteor_hammer as a rope dart but a cudgel otherwise. All-shaft shapes become quarterstaffs
     * before any head prefix is tried.
     */
    public static String kind(Item item) {
        String shape = shape(item);
        if (item instanceof MaterialElytra) return "elytra";
        if (item instanceof RangedItems.MaterialBow) return "bow";
        if (item instanceof RangedItems.MaterialArrowItem) return "arrow";
        if (item instanceof RopeDarts.RopeDartItem) return shape.startsWith("bluntarrowhead_") ? "meteor_hammer" : "rope_dart";
        if (shape.startsWith("focus_")) return "wand";
        if (shape.startsWith("bluntarrowhead_")) return "cudgel";
        // contains("_") keeps a lone shaft name from matching, while shaft_heavyshaft splits into
        // two shaft names and matches.
        if (shape.contains("_") && Arrays.stream(shape.split("_")).allMatch(SHAFTS::contains)) return "quarterstaff";
        // Remaining arrow-headed shapes such as arrowhead_shaft are spears, since bluntarrowhead
        // ones were already taken above.
        if (ARROW_HEADS.stream().anyMatch(head -> shape.startsWith(head + "_"))) return "spear";
        if (shape.startsWith("macehead_") || shape.startsWith("flangedmacehead_")) return "hammer";
        if (shape.startsWith("sicklehead_") || shape.startsWith("scythehead_")) return "hoe";
        if (shape.startsWith("warpickhead_") || shape.startsWith("crowbillhead_")) return "pick";
        if (shape.startsWith("pickhead_")) return "pick"; if (shape.startsWith("hammerhead_")) return "hammer";
        if (shape.startsWith("mattockhead_")) return "mattock"; if (shape.startsWith("axehead_")) return "axe";
        if (shape.startsWith("hoehead_")) return "hoe"; if (shape.startsWith("shovelhead_")) return "shovel";
        if (item instanceof MaterialArmor) return "armor"; if (item instanceof MaterialShield) return "shield";
        // For a VisualItem that reports assembled, any shaft piece gives glaive (e.g. a
        // longblade_shaft_basichandle shape) and otherwise it is a sword. An unassembled PartItem
        // is a part.
        if (item instanceof VisualItem part) return part.assembled()
                ? (Arrays.stream(shape.split("_")).anyMatch(SHAFTS::contains) ? "glaive" : "sword") : "part";
        return "part";
    }

    public static final class MaterialArmor extends ArmorItem implements ToolItem {
        private MaterialArmor(Type type) {
            // Durability comes from the armor type's own getDurability with 15 as the multiplier.
            super(ARMOR_MATERIAL, type, new Properties().durability(type.getDurability(15)));
        }

        @Override
        public Component getName(ItemStack stack) {
            // Named after the material in slot 0 when one is stored, otherwise the plain name.
            ItemStack source = material(stack, 0);
            return source.isEmpty() ? super.getName(stack) :
                    Component.translatable("item.calrobex.material_part", source.getHoverName(), super.getName(stack));
        }

        /**
         * GearMechanics.enchantment is clamped to 1..100 and then truncated, e.g. 0.3 → 1, 12.7 →
         * 12, 250 → 100.
         */
        public int getEnchantmentValue(ItemStack stack) {
            return (int) Math.clamp(GearMechanics.enchantment(stack), 1.0, 100.0);
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack ingredient) {
            // Accepts any ingredient ModularEquipment allows, falling back to the vanilla check.
            return ModularEquipment.isValidRepairItem(stack, ingredient)
                    || super.isValidRepairItem(stack, ingredient);
        }
    }

    public static final class MaterialShield extends ShieldItem implements ToolItem {
        /**
         * Chooses 200 durability instead of 336 and makes shape() report buckler rather than
         * shield.
         */
        public final boolean buckler;

        private MaterialShield() { this(false); }

        private MaterialShield(boolean buckler) {
            super(new Properties().durability(buckler ? 200 : 336));
            this.buckler = buckler;
        }

        @Override
        public Component getName(ItemStack stack) {
            ItemStack source = material(stack, 0);
            return source.isEmpty() ? super.getName(stack) :
                    Component.translatable("item.calrobex.material_part", source.getHoverName(), super.getName(stack));
        }

        public int getEnchantmentValue(ItemStack stack) {
            return (int) Math.clamp(GearMechanics.enchantment(stack), 1.0, 100.0);
        }

        /**
         * The stack-free variant always reports 1.
         */
        public int getEnchantmentValue() {
            return 1;
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack ingredient) {
            return ModularEquipment.isValidRepairItem(stack, ingredient)
                    || super.isValidRepairItem(stack, ingredient);
        }
    }

    /**
     * Example: flangedmacehead_shaft_basichandle gets kind hammer, which the head list below
     * overrides to flangedmace, giving key tool.calrobex.flangedmace. That name is wrapped with
     * the slot 0 material when one is stored. A parenthesised list of each piece's translation is
     * then appended.
     */
    public static net.minecraft.network.chat.Component combinationName(ItemStack stack) {
        String kind = kind(stack.getItem());
        String first = shape(stack.getItem()).split("_")[0];
        if (java.util.List.of("macehead", "flangedmacehead", "sicklehead", "scythehead", "warpickhead", "crowbillhead").contains(first)) kind = first.replace("head", "");
        // longbowbody gives recurve_bow, shortbowbody gives short_bow, and any other body gives
        // plain bow.
        if (kind.equals("bow")) kind = first.equals("longbowbody") ? "recurve_bow" : first.equals("shortbowbody") ? "short_bow" : "bow";
        // Counts shaft pieces: arrowhead_shaft_pikeshaft has two and is a long_spear, while
        // arrowhead_shaft_basichandle has one and is a short_spear.
        if (kind.equals("spear")) kind = java.util.Arrays.stream(shape(stack.getItem()).split("_")).filter(SHAFTS::contains).count() == 2 ? "long_spear" : "short_spear";
        net.minecraft.network.chat.Component name = net.minecraft.network.chat.Component.translatable("tool.calrobex." + kind);
        ItemStack source = material(stack, 0);
        if (!source.isEmpty()) name = net.minecraft.network.chat.Component.translatable("item.calrobex.material_part", source.getHoverName(), name);
        String[] pieces = shape(stack.getItem()).split("_");
        net.minecraft.network.chat.Component details = net.minecraft.network.chat.Component.empty();
        for (int i = 0; i < pieces.length; i++) {
            // copy() turns the Component-typed value into a MutableComponent so append can be
            // called on it.
            if (i > 0) details = details.copy().append(", ");
            details = details.copy().append(net.minecraft.network.chat.Component.translatable("item.calrobex." + pieces[i]));
        }
        return name.copy().append(" (").append(details).append(")");
    }

    /**
     * Elytra with durability 432, whose enchantment value and repair follow the same rules as the
     * material armor and shields.
     */
    public static final class MaterialElytra extends ElytraItem implements ToolItem {
        private MaterialElytra() {
            super(new Properties().durability(432));
        }

        public int getEnchantmentValue() {
            return 1;
        }

        public int getEnchantmentValue(ItemStack stack) {
            return (int) Math.clamp(GearMechanics.enchantment(stack), 1.0, 100.0);
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack ingredient) {
            return ModularEquipment.isValidRepairItem(stack, ingredient)
                    || super.isValidRepairItem(stack, ingredient);
        }
    }
}
