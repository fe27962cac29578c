/*
 * Creates and decodes alloy ingots. An alloy's custom data holds merged material properties, a
 * sorted tag list and a dopant color index, and its container component holds the distinct
 * non-alloy items it was made from. Alloy inputs are flattened into their own sources, so alloys
 * never nest. The readers data, properties, sources, colorSource and tags decode those two
 * components, and preview writes them.
 */
package dev.calrobex.alloy;

import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.parts.VisualParts;
import dev.calrobex.table.HotTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

public final class Alloys {
    /**
     * These flags survive alloying only when both inputs carry them. Every other flag from either
     * input is kept.
     */
    private static final Set<String> SHARED_TRAITS =
            Set.of("powdery", "brittle", "shattering", "porous", "water_sensitive", "flammable");

    private Alloys() {
    }

    public static boolean isAlloy(ItemStack stack) {
        return stack.is(HotTable.ALLOY.get());
    }

    /**
     * The tag is a copy, so changes to it are not written back. A missing "alloy" entry yields an
     * empty compound.
     */
    public static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompound("alloy");
    }

    /**
     * Rejects empty stacks, the mod's own material items, hot-table blocks held as items, and
     * alloys without stored properties, which the tooltip calls unrefined.
     */
    public static boolean valid(ItemStack stack) {
        if (stack.isEmpty() || VisualParts.isMaterialItem(stack.getItem())) return false;
        if (stack.getItem() instanceof BlockItem block && block.getBlock() instanceof HotTable.HotBlock) return false;
        return !isAlloy(stack) || data(stack).contains("properties");
    }

    public static MaterialProperties properties(ItemStack stack) {
        return MaterialProperties.load(data(stack).getCompound("properties"));
    }

    /**
     * A plain stack stands for itself at count 1. An alloy yields its stored contents without
     * empties or nested alloys.
     */
    public static List<ItemStack> sources(ItemStack stack) {
        if (!isAlloy(stack)) return stack.isEmpty() ? List.of() : List.of(stack.copyWithCount(1));
        var container = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        return container.stream()
                .filter(source -> !source.isEmpty() && !isAlloy(source))
                .map(source -> source.copyWithCount(1))
                .toList();
    }

    /**
     * A missing "dopant" key reads as 0 and so picks the first slot. An index outside the
     * container gives EMPTY.
     */
    public static ItemStack colorSource(ItemStack stack) {
        if (!isAlloy(stack)) return stack;
        var container = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        int index = data(stack).getInt("dopant");
        return index >= 0 && index < container.getSlots() ? container.getStackInSlot(index) : ItemStack.EMPTY;
    }

    /**
     * Merges the item's own tags, the block's tags for block items, and, for alloys, the stored
     * tag list. The result is an unmodifiable copy.
     */
    public static Set<String> tags(ItemStack stack) {
        Set<String> result = new LinkedHashSet<>();
        stack.getTags().forEach(tag -> result.add(tag.location().toString()));
        if (stack.getItem() instanceof BlockItem block)
            block.getBlock().builtInRegistryHolder().tags()
                    .forEach(tag -> result.add(tag.location().toString()));
        if (isAlloy(stack))
            data(stack).getList("tags", Tag.TAG_STRING).forEach(tag -> result.add(tag.getAsString()));
        return Set.copyOf(result);
    }

    public static ItemStack combine(ItemStack base, ItemStack dopant, MinecraftServer server) {
        if (!valid(base) || !valid(dopant)) return ItemStack.EMPTY;
        return preview(base, dopant, MaterialProperties.of(base, server), MaterialProperties.of(dopant, server));
    }

    /**
     * Callers may pass properties they have already computed. A null argument falls back to
     * properties loaded from an empty tag.
     */
    public static ItemStack preview(ItemStack base, ItemStack dopant, MaterialProperties baseProperties,
                                    MaterialProperties dopantProperties) {
        if (!valid(base) || !valid(dopant)) return ItemStack.EMPTY;
        if (baseProperties == null) baseProperties = MaterialProperties.load(new CompoundTag());
        if (dopantProperties == null) dopantProperties = MaterialProperties.load(new CompoundTag());
        MaterialProperties first = baseProperties;
        MaterialProperties second = dopantProperties;

        Map<String, Double> values = new LinkedHashMap<>();
        // Each numeric property takes the larger of the two inputs; for example, 3.0 and 5.0 give
        // 5.0.
        MaterialProperties.NAMES.forEach(name -> values.put(name, Math.max(first.get(name), second.get(name))));
        Set<String> flags = new LinkedHashSet<>(baseProperties.flags());
        flags.addAll(dopantProperties.flags());
        // For example, brittle on only the base is dropped, brittle on both is kept, and any flag
        // outside SHARED_TRAITS held by either input is kept.
        flags.removeIf(flag -> SHARED_TRAITS.contains(flag) && (!first.flags().contains(flag) || !second.flags().contains(flag)));

        List<ItemStack> sources = new ArrayList<>();
        // Sources are deduplicated by item and components, with the base's sources first, so
        // alloying an alloy with one of its own sources adds nothing new.
        for (ItemStack input : List.of(base, dopant))
            for (ItemStack source : sources(input))
                if (sources.stream().noneMatch(existing -> ItemStack.isSameItemSameComponents(existing, source)))
                    sources.add(source.copyWithCount(1));
        // More than 256 distinct sources produces no alloy.
        if (sources.size() > 256) return ItemStack.EMPTY;

        ItemStack color = colorSource(dopant);
        int colorIndex = 0;
        // The color index is the last matching position. If nothing matches, for example when the
        // dopant alloy's index was out of range and colorSource gave EMPTY, it stays 0.
        for (int index = 0; index < sources.size(); index++)
            if (ItemStack.isSameItemSameComponents(sources.get(index), color)) colorIndex = index;

        // Sorting the merged tags makes the stored list independent of the order of the inputs.
        Set<String> tags = new LinkedHashSet<>(tags(base));
        tags.addAll(tags(dopant));
        tags.add("c:ingots");
        tags.add("c:ingots/alloy");
        ListTag tagList = new ListTag();
        tags.stream().sorted().forEach(tag -> tagList.add(StringTag.valueOf(tag)));

        CompoundTag alloy = new CompoundTag();
        alloy.put("properties", new MaterialProperties(values, flags).save());
        alloy.put("tags", tagList);
        alloy.putInt("dopant", colorIndex);
        CompoundTag custom = new CompoundTag();
        custom.put("alloy", alloy);

        // The result is a single alloy item carrying both components; its count is 1.
        ItemStack result = new ItemStack(HotTable.ALLOY.get());
        result.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        result.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(sources));
        return result;
    }

    public static final class AlloyItem extends Item {
        public AlloyItem() {
            super(new Properties());
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                    List<Component> tooltip, TooltipFlag flag) {
            // Only alloys without stored properties get this line, and valid() refuses those as
            // inputs.
            if (!data(stack).contains("properties")) {
                tooltip.add(Component.translatable("tooltip.calrobex.unrefined_alloy"));
            }
        }

    }
}
