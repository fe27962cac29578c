/*
 * Builds the client-side tooltip lines for this mod's items, and caps tooltip width on screen. The
 * item tooltip handler appends lines in a fixed sequence: focus, flight and stance hints, attack
 * recovery, mechanic guides, part styles and wear, stat lists and source materials, a Ctrl-gated
 * material section, a Shift-gated abilities section, and a note about eating. Synergy lines are
 * collected on the side and spliced in near the top once the part sections are done. Material
 * properties come from part data, alloy data or the client material network, in that order of
 * preference. The logout handler clears the client caches that these lookups rely on.
 */
package dev.calrobex.client;

import dev.calrobex.alloy.Alloys;
import dev.calrobex.analysis.MaterialNetwork;
import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.effects.AbilitySynergies;
import dev.calrobex.effects.ArsenalEffects;
import dev.calrobex.effects.ArsenalGuides;
import dev.calrobex.effects.BehaviorCatalog;
import dev.calrobex.effects.CombatStances;
import dev.calrobex.effects.ExpandedMechanics;
import dev.calrobex.effects.FocusEffects;
import dev.calrobex.effects.NativeBehaviors;
import dev.calrobex.effects.TagTraits;
import dev.calrobex.effects.WeaponRecovery;
import dev.calrobex.parts.GearMechanics;
import dev.calrobex.parts.PartDurability;
import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.PartStyles;
import dev.calrobex.parts.RangedItems;
import dev.calrobex.parts.RopeDarts;
import dev.calrobex.parts.ToolItem;
import dev.calrobex.parts.VisualParts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "calrobex")
public final class MaterialTooltipHandler {
    private MaterialTooltipHandler() {
    }

    /**
     * Lowest priority makes this listener run after listeners registered at higher priorities, so
     * its lines follow theirs in the tooltip.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Nothing is added for an empty stack or while the client has no server connection.
        if (stack.isEmpty() || Minecraft.getInstance().getConnection() == null) return;
        List<Component> tooltip = event.getToolTip();
        // Synergy lines are gathered here rather than appended, so they can be inserted near the
        // top of the tooltip after all the part sections have run.
        List<Component> synergyLines = new ArrayList<>();
        FocusEffects.tooltip(stack, tooltip, Screen.hasShiftDown());
        if (stack.getItem() instanceof VisualParts.MaterialElytra
                && TagTraits.has(stack, "energizing")) tooltip.add(
                Component.translatable("flight.calrobex.boost_control")
                        .withStyle(ChatFormatting.GRAY));
        // An empty stance string means the stack has no stance, and the whole stance block is
        // skipped.
        String stance = CombatStances.style(stack);
        if (!stance.isEmpty()) {
            tooltip.add(Component.translatable("stance.calrobex." + stance)
                    .withStyle(ChatFormatting.BLUE));
            if (stance.equals("guard") && CombatStances.riposte(stack)) tooltip.add(
                    Component.translatable("stance.calrobex.riposte")
                            .withStyle(ChatFormatting.GREEN));
            if (Screen.hasShiftDown()) {
                Set<String> flags = PartStats.properties(stack).flags();
                // The efficiency hint needs both conditions: the material carries at least one of
                // the three listed flags, and the stance is heft or power_mine.
                if (List.of("elastic", "energizing", "sticky").stream().anyMatch(
                        flags::contains) && Set.of("heft", "power_mine")
                        .contains(stance)) tooltip.add(
                        Component.translatable("stance.calrobex.efficient")
                                .withStyle(ChatFormatting.GRAY));
            }
        }
        // A positive minimum gates both recovery lines; for example, 0.333 becomes ceil(33.3), so
        // the tooltip shows 34.
        double minimum = WeaponRecovery.minimum(stack);
        if (minimum > 0) tooltip.add(Component.translatable("combat.calrobex.minimum",
                        (int) Math.ceil(minimum * 100))
                .withStyle(ChatFormatting.DARK_AQUA));
        if (minimum > 0) tooltip.add(Component.translatable("combat.calrobex.recharge_seconds",
                        format(WeaponRecovery.seconds(stack)))
                .withStyle(ChatFormatting.DARK_AQUA));
        String headFamily = ArsenalEffects.head(stack);
        if (stack.getItem() instanceof ToolItem) {
            // The first matching test wins: elytra, then a buckler shape, then a cudgel,
            // quarterstaff or spear kind, then one of the listed head families. When nothing
            // matches, the result is empty and no guide is shown.
            String guide = stack.getItem() instanceof VisualParts.MaterialElytra
                    ? "flight"
                    : VisualParts.shape(stack.getItem()).equals("buckler")
                    ? "buckler"
                    : VisualParts.kind(stack.getItem()).equals("cudgel")
                    ? "cudgel"
                    : VisualParts.kind(stack.getItem()).equals("quarterstaff")
                    ? "quarterstaff"
                    : VisualParts.kind(stack.getItem()).equals("spear")
                    ? "spear"
                    : Set.of("macehead", "flangedmacehead", "sicklehead",
                    "scythehead", "warpickhead", "crowbillhead").contains(headFamily)
                    ? headFamily
                    : "";
            if (!guide.isEmpty()) {
                tooltip.add(Component.translatable("mechanic.calrobex." + guide)
                        .withStyle(ChatFormatting.DARK_AQUA));
                if (Screen.hasShiftDown()) {
                    Set<String> flags = PartStats.properties(stack).flags();
                    // Flags are checked in this fixed list order, and a line is added only when
                    // the material has the flag and the guide supports it. For example, the spear
                    // guide with aquatic yields the key mechanic.calrobex.spear.aquatic.
                    for (String flag : List.of(
                            "elastic", "aquatic", "energizing",
                            "heated", "streamlined", "weatherproof",
                            "sunfed", "webbed", "conductive",
                            "magnetic", "regrowth"
                    )) if (flags.contains(flag)
                            && ArsenalGuides.has(guide, flag))
                        tooltip.add(Component.translatable(
                                        "mechanic.calrobex." + guide + "." + flag)
                                .withStyle(ChatFormatting.GRAY));
                }
            }
        }
        List<String> nativeDescriptions = BehaviorCatalog.descriptions(stack);
        // The flags come from part stats for material items, from alloy properties for alloys, and
        // from the item's tag traits otherwise. The helmet, boots and leggings checks further down
        // read these same flags.
        Set<String> tagFlags = VisualParts.isMaterialItem(stack.getItem())
                ? PartStats.properties(stack).flags()
                : Alloys.isAlloy(stack) ? Alloys.properties(stack).flags()
                : TagTraits.flags(stack.getItem());
        List<String> tagDescriptions = TagTraits.descriptions(
                tagFlags, VisualParts.kind(stack.getItem()));
        Set<String> combinationFlags = AbilitySynergies.flags(stack);
        // Armor and shields also pick up flags derived from the local player, but only when a
        // player exists.
        if ((stack.getItem() instanceof VisualParts.MaterialArmor
                || stack.getItem() instanceof VisualParts.MaterialShield) && Minecraft.getInstance().player != null)
            combinationFlags.addAll(AbilitySynergies.armorFlags(
                    Minecraft.getInstance().player));
        List<String> combinationDescriptions = AbilitySynergies.descriptions(
                stack,
                combinationFlags
        );
        // This value decides whether the abilities header appears. It is also passed to the
        // relevance checks for the Ctrl stats and traits.
        boolean hasAbilities = !nativeDescriptions.isEmpty()
                || !tagDescriptions.isEmpty()
                || !combinationDescriptions.isEmpty()
                || ExpandedMechanics.hasEffects(stack);
        // The properties start as the alloy's properties, or null. Material items overwrite them
        // below, and a null left at the Ctrl section triggers a network lookup by item id.
        MaterialProperties properties =
                Alloys.isAlloy(stack) ? Alloys.properties(stack) : null;
        if (VisualParts.isMaterialItem(stack.getItem())) {
            properties = PartStats.properties(stack);
            // The converted compound holds the numeric stats listed later, such as the flight
            // stats and part_durability; an absent key reads as 0.
            CompoundTag internal = PartStats.data(stack).getCompound("converted");
            CompoundTag data = PartStats.data(stack);
            if (data.contains("styles")) {
                // Holding Shift lists each stored style; otherwise a single part_features hint
                // line stands in. Synergies stored in the data are collected whether or not Shift
                // is held.
                if (Screen.hasShiftDown()) {
                    // Read as a string list; entries of any other type are not returned.
                    for (Tag style : data.getList("styles", Tag.TAG_STRING)) tooltip.add(
                            Component.translatable("style.calrobex." + style.getAsString())
                                    .withStyle(ChatFormatting.DARK_AQUA));
                } else tooltip.add(Component.translatable("tooltip.calrobex.part_features")
                            .withStyle(ChatFormatting.DARK_AQUA));
                for (Tag synergy : data.getList("synergies", Tag.TAG_STRING)) synergyLines.add(
                        Component.translatable("synergy.calrobex." + synergy.getAsString())
                                .withStyle(ChatFormatting.GREEN));
            } else if (VisualParts.BLADES.contains(VisualParts.shape(stack.getItem()))
                    || VisualParts.HEADS.contains(VisualParts.shape(stack.getItem()))
                    || VisualParts.HANDLES.contains(VisualParts.shape(stack.getItem()))
                    || VisualParts.SHAFTS.contains(VisualParts.shape(stack.getItem()))
                    || VisualParts.RANGED.contains(VisualParts.shape(stack.getItem()))) tooltip.add(
                    Component.translatable("style.calrobex." + VisualParts.shape(stack.getItem()))
                            .withStyle(ChatFormatting.DARK_AQUA));
            // Items without part data preview the default parts named by their shape.
            if (data.isEmpty() && VisualParts.shape(stack.getItem()).contains("_")) {
                // The shape name is split on underscores, and only the segments that name a known
                // part survive. Each survivor is turned into its part's default stack, so its
                // style and the combined synergies can be previewed.
                List<ItemStack> components = Arrays.stream(VisualParts.shape(stack.getItem()).split("_")).filter(
                        name -> VisualParts.BLADES.contains(name)
                                || VisualParts.HEADS.contains(name)
                                || VisualParts.HANDLES.contains(name)
                                || VisualParts.SHAFTS.contains(name)
                                || VisualParts.RANGED.contains(name)).map(name -> VisualParts.PARTS.get(name).get()
                        .getDefaultInstance()).toList();
                for (ItemStack component : components) tooltip.add(
                        Component.translatable("style.calrobex." + VisualParts.shape(component.getItem()))
                                .withStyle(ChatFormatting.DARK_AQUA));
                // Synergies are computed from the previewed default parts, because the stack has
                // no stored list.
                for (String synergy : PartStyles.synergies(components)) synergyLines.add(
                        Component.translatable("synergy.calrobex." + synergy)
                                .withStyle(ChatFormatting.GREEN));
            }
            // The first part counts as the head, with the stack itself as the fallback when there
            // are no parts. The fracture line needs a blade or head shape other than focus, with
            // the shattering flag.
            ItemStack headPart = PartDurability.parts(stack).stream().findFirst().orElse(stack);
            String headShape = VisualParts.shape(headPart.getItem());
            if (!headShape.equals("focus") && (VisualParts.BLADES.contains(headShape)
                    || VisualParts.HEADS.contains(headShape)) && PartStats.properties(headPart)
                    .flags().contains("shattering"))
                tooltip.add(Component.translatable("tooltip.calrobex.fracture")
                        .withStyle(ChatFormatting.DARK_AQUA));
            String[] shapes = VisualParts.shape(stack.getItem()).split("_");
            // The no_shaft note applies only to a shape of exactly two segments, with a head first
            // and a handle second.
            if (!shapes[0].equals("focus") && shapes.length == 2
                    && VisualParts.HEADS.contains(shapes[0]) && VisualParts.HANDLES.contains(shapes[1]))
                tooltip.add(Component.translatable("tooltip.calrobex.no_shaft")
                        .withStyle(ChatFormatting.DARK_GRAY));
            for (ItemStack part : PartDurability.parts(stack)) {
                // Without part data, every wear line is skipped.
                if (data.isEmpty()) continue;
                int max = (int) PartDurability.maximum(part);
                // Remaining wear is rounded up and clamped at zero. For example, a maximum of 250
                // with 12.3 damage shows ceil(237.7) = 238, while 260 damage shows 0.
                int remaining = (int) Math.max(
                        0,
                        Math.ceil(max - PartDurability.damage(part))
                );
                tooltip.add(Component.translatable(
                                "tooltip.calrobex.part_wear", part.getHoverName(), remaining, max)
                        .withStyle(ChatFormatting.DARK_GREEN));
            }
            // Items that are not tools show their own remaining durability, but only when their
            // converted stats include part_durability.
            if (!(stack.getItem() instanceof ToolItem) && internal.contains("part_durability"))
                tooltip.add(Component.translatable("tooltip.calrobex.part_remaining",
                        (int) Math.max(0,
                                Math.ceil(PartDurability.maximum(stack)
                                        - PartDurability.damage(stack))),
                        (int) PartDurability.maximum(stack)).withStyle(ChatFormatting.DARK_GREEN));
            if (stack.getItem() instanceof VisualParts.MaterialElytra) {
                tooltip.add(Component.translatable("tooltip.calrobex.flight_stats")
                        .withStyle(ChatFormatting.DARK_AQUA));
                // Elytra always show these seven flight stats. The key loop below skips them so
                // they are not listed twice.
                for (String stat : List.of(
                        "flight_lift", "flight_drag", "flight_steering",
                        "flight_speed", "dive_recovery", "boost_efficiency", "impact_cushioning")) {
                    tooltip.add(Component.translatable("stat.calrobex." + stat)
                            .append(": " + format(internal.getDouble(stat)))
                            .withStyle(ChatFormatting.GRAY));
                }
            }
            // Skip stats that are already shown elsewhere or hidden for this item.
            for (String key : internal.getAllKeys().stream().sorted().toList()) {
                // Because && binds tighter than ||, an elytra skips any flight stat. It also skips
                // every other key except durability while Ctrl is up.
                if (stack.getItem() instanceof VisualParts.MaterialElytra && (Set.of(
                        "flight_lift", "flight_drag", "flight_steering", "flight_speed",
                        "dive_recovery", "boost_efficiency", "impact_cushioning").contains(key)
                        || !Screen.hasControlDown()
                        && !key.equals("durability"))) continue;
                // By the same precedence, part_durability is always skipped, and weapon_reach is
                // skipped only when styles exist.
                if (key.equals("part_durability") || key.equals("weapon_reach")
                        && data.contains("styles")) continue;
                // Durability is skipped when the stack supports part durability, because the
                // per-part wear lines already cover it.
                if (key.equals("durability") && PartDurability.supported(stack)) continue;
                // Keys appear in alphabetical order. sweep_radius is computed from the part styles
                // instead of being read from the stored value.
                tooltip.add(Component.translatable("stat.calrobex." + key)
                        .append(": " + format(key.equals("sweep_radius")
                                ? PartStyles.sweepRadius(stack)
                                : internal.getDouble(key)))
                        .withStyle(ChatFormatting.GRAY));
            }
            // The source materials are the stacks in the container component; a stack without that
            // component yields an empty list.
            List<ItemStack> sources = stack.getOrDefault(
                            DataComponents.CONTAINER,
                            ItemContainerContents.EMPTY)
                    .stream().toList();
            String kind = VisualParts.kind(stack.getItem());
            // Blunt arrows with part data show their remaining uses against the converted
            // ammo_uses value, with 8 passed as the fallback.
            if (stack.getItem() instanceof RangedItems.MaterialArrowItem arrow && arrow.blunt
                    && !PartStats.data(stack).isEmpty()) tooltip.add(
                    Component.translatable("tooltip.calrobex.ammo_uses",
                            PartStats.data(stack).getInt("remaining_uses"),
                            (int) RangedItems.converted(stack, "ammo_uses", 8)
                    ).withStyle(ChatFormatting.GREEN));
            for (int index = 0; index < sources.size(); index++) {
                // A wrapped handle labels index 0 as core and later indexes as wrap, and a lone
                // source is labelled material. Bows, arrows and rope darts use fixed labels by
                // position. Otherwise, index 0 is the head, and a later index is a shaft when the
                // shape segment at that position is a shaft, else a handle. For example, with
                // shape segments a_b_c where b is a shaft, index 1 becomes shaft_material and
                // index 2 becomes handle_material.
                String role = VisualParts.shape(stack.getItem()).equals("wrappedhandle")
                        ? index == 0 ? "core_material" : "wrap_material"
                        : sources.size() == 1 ? "material"
                        : kind.equals("bow") ? (index == 0 ? "body_material" : "string_material")
                        : kind.equals("arrow")
                        ? (index == 0 ? "head_material" : index == 1 ? "shaft_material" : "fletching_material")
                        : RopeDarts.is(stack) ? (index == 0 ? "head_material" : "string_material")
                        : index == 0 ? "head_material"
                        : Arrays.asList(VisualParts.shape(stack.getItem()).split("_")).size() > index
                        && VisualParts.SHAFTS.contains(VisualParts.shape(stack.getItem()).split("_")[index])
                        ? "shaft_material" : "handle_material";
                // Only the single-source role gets the _source suffix, giving the key
                // tooltip.calrobex.material_source.
                tooltip.add(Component.translatable(
                        "tooltip.calrobex." + role
                                + (role.equals("material") ? "_source" : ""),
                        sources.get(index).getHoverName()));
            }
            // Wrapped handle parts with a second material add their own wrap line, in addition to
            // any source roles above.
            for (ItemStack part : PartDurability.parts(stack)) if (VisualParts.shape(part.getItem()).equals("wrappedhandle")
                    && !VisualParts.material(
                    part,
                    1
            ).isEmpty()) {
                tooltip.add(Component.translatable(
                        "tooltip.calrobex.wrap_material",
                        VisualParts.material(part, 1).getHoverName()));
            }
            // Without part data, properties come from the first source, as alloy properties or a
            // network lookup by registry id. They are null when there are no sources.
            if (PartStats.data(stack).isEmpty()) properties = sources.isEmpty()
                    ? null
                    : Alloys.isAlloy(sources.getFirst()) ? Alloys.properties(sources.getFirst())
                    : MaterialNetwork.client(
                            BuiltInRegistries.ITEM.getKey(sources.getFirst().getItem()));
        }
        // The synergies go in at index 1, just after the item name line, or at index 0 when the
        // tooltip is empty.
        if (!synergyLines.isEmpty()) tooltip.addAll(
                Math.min(
                        1,
                        tooltip.size()
                ), synergyLines);
        // The material header and its Ctrl hint are added for every stack that gets this far, even
        // when nothing is found for it.
        tooltip.add(
                Component.translatable("tooltip.calrobex.material")
                        .append(" [Ctrl]").withStyle(
                        ChatFormatting.GOLD));
        if (Screen.hasControlDown()) {
            // If no properties are found by item id either, a calculating line is shown instead of
            // stats.
            if (properties == null) properties = MaterialNetwork.client(
                    BuiltInRegistries.ITEM.getKey(stack.getItem()));
            if (properties == null) tooltip.add(Component.translatable("tooltip.calrobex.calculating")
                    .withStyle(ChatFormatting.GRAY));
            else {
                Set<String> stats = GearMechanics.relevantStats(stack, hasAbilities);
                // Stats follow the order of MaterialProperties.NAMES, not the order of the
                // relevant set, and only relevant ones are shown.
                for (String stat : MaterialProperties.NAMES) if (stats.contains(
                        stat))
                    tooltip.add(Component.translatable("stat.calrobex." + stat)
                            .append(": " + format(properties.get(stat)))
                            .withStyle(ChatFormatting.GRAY));
                // Relevant traits are sorted alphabetically and joined into one line, with the
                // first flag keeping a comma off the front.
                List<String> traits = properties.flags().stream().filter(
                                flag -> GearMechanics.relevantFlag(stack, flag, hasAbilities))
                        .sorted().toList();
                if (!traits.isEmpty()) {
                    MutableComponent materialTraits = Component.translatable(
                                    "tooltip.calrobex.traits")
                            .append(": ");
                    boolean first = true;
                    for (String trait : traits) {
                        if (!first) materialTraits.append(", ");
                        materialTraits.append(Component.translatable(
                                "trait.calrobex." + trait));
                        first = false;
                    }
                    tooltip.add(materialTraits.withStyle(ChatFormatting.DARK_AQUA));
                }
            }
        }
        // The header appears whenever any ability source exists; holding Shift expands it.
        if (hasAbilities) {
            tooltip.add(Component.literal("Calrobex Abilities [Shift]")
                    .withStyle(ChatFormatting.GOLD));
            if (Screen.hasShiftDown()) {
                // Native descriptions are shown as literal text. Tag and combination entries are
                // translation keys.
                nativeDescriptions.forEach(description -> tooltip.add(
                        Component.literal(description).withStyle(ChatFormatting.GRAY)));
                tagDescriptions.forEach(flag -> tooltip.add(
                        Component.translatable("effect.calrobex." + flag)
                                .withStyle(ChatFormatting.GRAY)));
                combinationDescriptions.forEach(identifier -> tooltip.add(
                        Component.translatable(
                                        "combination.calrobex." + identifier)
                                .withStyle(ChatFormatting.GREEN)));
                tooltip.addAll(ExpandedMechanics.descriptions(stack));
                if (VisualParts.shape(stack.getItem()).equals("helmet")
                        && tagFlags.contains("aquatic")) tooltip.add(
                        Component.translatable("effect.calrobex.helmet_air")
                                .withStyle(ChatFormatting.AQUA));
                if (VisualParts.shape(stack.getItem()).equals("boots")
                        && tagFlags.contains("bouncy")) tooltip.add(
                        Component.translatable("effect.calrobex.bounce")
                                .withStyle(ChatFormatting.GREEN));
                if (VisualParts.shape(stack.getItem()).equals("leggings")
                        && tagFlags.contains("windborne")) tooltip.add(
                        Component.translatable("effect.calrobex.glide")
                                .withStyle(ChatFormatting.GRAY));
                // Spent activations are listed only when at least one has been used.
                int spentActivations = NativeBehaviors.spentActivations(stack);
                if (spentActivations > 0) tooltip.add(
                        Component.translatable(
                                        "tooltip.calrobex.spent_activations", spentActivations)
                                .withStyle(
                                        ChatFormatting.DARK_GRAY));
            }
        }
        // The eat note needs both a ToolItem and a food component on the stack.
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (stack.getItem() instanceof ToolItem && food != null) tooltip.add(
                Component.literal("Crouch + use to eat (consumes the item)")
                        .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Locale.ROOT keeps a period as the decimal separator in every locale; for example, 3.14159
     * becomes "3.1".
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void wrap(RenderTooltipEvent.GatherComponents event) {
        // The width leaves a 24-pixel margin, capped at 420 and never below 1. A 300-wide screen
        // gives 276, a 1000-wide screen gives 420, and a 20-wide screen gives 1.
        int maxWidth = Math.max(1, Math.min(420, event.getScreenWidth() - 24));
        // An existing positive limit is kept when it is tighter than this one.
        event.setMaxWidth(event.getMaxWidth() > 0 ? Math.min(maxWidth, event.getMaxWidth()) : maxWidth);
    }

    @SubscribeEvent
    public static void disconnected(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing these caches on logout keeps cached data from carrying over to the next
        // connection.
        BehaviorCatalog.clearClient();
        MaterialNetwork.clearClient();
        MaterialPalette.clear();
    }
}
