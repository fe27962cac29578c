/*
 * Reads and writes the mod's compound tag in an item's custom data, builds part items from a shape
 * and source materials, and combines two or three parts into finished gear. `part` stores the
 * material properties, the unit count and the stats from `PartRules.convert` under that tag. For
 * tool and armor parts it also sets max damage, fire resistance and armor modifiers. `assemble`
 * reads those stored tags back through `data` and `properties`, so it only accepts parts that
 * already carry them. It first hands special combinations to dedicated assemblers. Otherwise it
 * derives damage, speed, reach and mining stats from part masses and styles, then sets attributes
 * and tool rules on a new stack.
 */
package dev.calrobex.parts;

import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.effects.NativeBehaviors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Builds and reads the mod's item data kept under the "calrobex" key of the custom data
 * component, turning material properties and shapes into part items and parts into finished gear.
 */
public final class PartStats {
    /**
     * Only static methods are used, so the class is never instantiated.
     */
    private PartStats() {
    }

    /**
     * Works on a copy of the custom data, so edits to the returned tag do not reach the stack
     * unless passed to `write`. If the stack has no custom data or no mod entry, the result is an
     * empty compound.
     */
    public static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound("calrobex");
    }

    /**
     * Loads the saved "properties" compound, then passes it with the stack to
     * `PartFracture.properties` and returns what that call gives back.
     */
    public static MaterialProperties properties(ItemStack stack) {
        return PartFracture.properties(stack, MaterialProperties.load(data(stack).getCompound("properties")));
    }

    /**
     * A wrapped handle passes the same source stack as both of the first two arguments of
     * `WrappedHandles.create`. Every other shape uses one source copied to `units` items, with
     * properties taken from that source.
     */
    public static ItemStack part(String shape, ItemStack source, int units, MinecraftServer server) {
        if (shape.equals("wrappedhandle")) {
            return WrappedHandles.create(source, source, units, server);
        }
        return part(shape, List.of(source.copyWithCount(units)), MaterialProperties.of(source, server));
    }

    /**
     * The unit count is the sum of the source counts. For example, sources of 3 and 2 items give 5
     * units, and that total is passed to `PartRules.convert` and stored as "units".
     */
    public static ItemStack part(String shape, List<ItemStack> sources, MaterialProperties properties) {
        int units = sources.stream().mapToInt(ItemStack::getCount).sum();
        ItemStack result = VisualParts.create(shape, sources);
        CompoundTag tag = new CompoundTag();
        tag.put("properties", properties.save());
        tag.putInt("units", units);
        CompoundTag converted = new CompoundTag();
        PartRules.convert(shape, properties, units).forEach(converted::putDouble);
        tag.put("converted", converted);
        write(result, tag);
        if (result.getItem() instanceof ToolItem) {
            // `Math.round` yields a long, and the clamp to 1..2,000,000 returns an int. A
            // converted durability of 0.4 rounds to 0 and is raised to 1, so max damage is never
            // zero.
            int maxDamage = Math.clamp(Math.round(converted.getDouble("durability")), 1, 2_000_000);
            result.set(DataComponents.MAX_DAMAGE, maxDamage);
            if (properties.flags().contains("fire_resistant")) {
                result.set(DataComponents.FIRE_RESISTANT, Unit.INSTANCE);
            }
        }
        // Each modifier id includes the shape, so different armor pieces keep separate modifiers.
        // A movement penalty of 5 becomes a multiplier of -0.05 on base speed, which is 5% slower.
        if (result.getItem() instanceof VisualParts.MaterialArmor armor) {
            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(armor.getEquipmentSlot());
            result.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(ResourceLocation.parse("calrobex:armor_" + shape),
                            converted.getDouble("armor"), AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(ResourceLocation.parse("calrobex:toughness_" + shape),
                            converted.getDouble("armor_toughness"), AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(ResourceLocation.parse("calrobex:mass_" + shape),
                                    -converted.getDouble("movement_penalty") / 100.0,
                                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                            group)
                    .build());
        }
        return result;
    }

    /**
     * The checks run in a fixed order and the first match wins. Two shafts form a quarterstaff.
     * Any focus goes to wands, then rope darts and long spears are tried, then any ranged shape
     * that is not an arrowhead. Only after all of these does the generic head, shaft and handle
     * path run.
     */
    public static ItemStack assemble(List<ItemStack> parts) {
        if (parts.size() < 2 || parts.size() > 3) {
            return ItemStack.EMPTY;
        }
        if (parts.size() == 2
                && parts.stream().allMatch(part -> VisualParts.SHAFTS.contains(VisualParts.shape(part.getItem())))) {
            return Quarterstaff.assemble(parts);
        }
        if (parts.stream().anyMatch(part -> VisualParts.shape(part.getItem()).equals("focus"))) {
            return FocusWands.assemble(parts);
        }
        if (RopeDarts.matches(parts)) {
            return RopeDarts.assemble(parts);
        }
        if (LongSpears.matches(parts)) {
            return LongSpears.assemble(parts);
        }
        if (parts.stream().anyMatch(part -> VisualParts.RANGED.contains(VisualParts.shape(part.getItem()))
                && !VisualParts.ARROW_HEADS.contains(VisualParts.shape(part.getItem())))) {
            return RangedItems.assemble(parts);
        }
        ItemStack head = ItemStack.EMPTY;
        ItemStack shaft = ItemStack.EMPTY;
        ItemStack handle = ItemStack.EMPTY;
        // Each part must be an unassembled visual item and fill exactly one slot. A second head,
        // shaft or handle, or a shape in none of those groups, rejects the whole set.
        for (ItemStack stack : parts) {
            if (!(stack.getItem() instanceof VisualParts.VisualItem item) || item.assembled()) {
                return ItemStack.EMPTY;
            }
            if (VisualParts.MELEE_HEADS.contains(item.shape())) {
                if (!head.isEmpty()) {
                    return ItemStack.EMPTY;
                }
                head = stack;
            } else if (VisualParts.SHAFTS.contains(item.shape())) {
                if (!shaft.isEmpty()) {
                    return ItemStack.EMPTY;
                }
                shaft = stack;
            } else if (VisualParts.HANDLES.contains(item.shape())) {
                if (!handle.isEmpty()) {
                    return ItemStack.EMPTY;
                }
                handle = stack;
            } else {
                return ItemStack.EMPTY;
            }
        }
        // `&&` binds tighter than `||`, so this rejects a missing head, or a head with neither
        // handle nor shaft.
        if (head.isEmpty() || handle.isEmpty() && shaft.isEmpty()) {
            return ItemStack.EMPTY;
        }
        String headShape = VisualParts.shape(head.getItem());
        boolean spear = VisualParts.ARROW_HEADS.contains(headShape);
        // Arrowheads other than the blunt one need a shaft. A blunt arrowhead may sit on a handle
        // alone.
        if (spear && !headShape.equals("bluntarrowhead") && shaft.isEmpty()) {
            return ItemStack.EMPTY;
        }
        boolean blade = VisualParts.BLADES.contains(headShape) || spear;
        // Parts are ordered head, shaft, handle, and absent slots are dropped. That order fixes
        // the joined shape name (shapes "a" and "c" give "a_c"), which must be a registered part.
        List<ItemStack> ordered;
        if (handle.isEmpty()) {
            ordered = List.of(head, shaft);
        } else if (shaft.isEmpty()) {
            ordered = List.of(head, handle);
        } else {
            ordered = List.of(head, shaft, handle);
        }
        // Each source is the part's first material, with its count set to the stored units but
        // never below 1.
        List<ItemStack> sources = ordered.stream().map(part -> VisualParts.material(part, 0)
                .copyWithCount(Math.max(1, data(part).getInt("units")))).toList();
        // Rejects parts with no material or with no mod data at all.
        if (sources.stream().anyMatch(ItemStack::isEmpty) || ordered.stream().anyMatch(part -> data(part).isEmpty())) {
            return ItemStack.EMPTY;
        }
        String shape = ordered.stream().map(part -> VisualParts.shape(part.getItem())).collect(Collectors.joining("_"));
        if (!VisualParts.PARTS.containsKey(shape)) {
            return ItemStack.EMPTY;
        }
        MaterialProperties headProperties = properties(head);
        MaterialProperties handleProperties = properties(handle);
        CompoundTag headStats = data(head).getCompound("converted").copy();
        // Arrowhead heads get their damage recomputed instead of using their stored value. For
        // example, sharpness 10 and hardness 4 give 1.5 + 4.5 + 0.6 = 6.6. Attack speed is fixed
        // at 1.7.
        if (spear) {
            headStats.putDouble("damage", headShape.equals("bluntarrowhead")
                    ? 1.5 + headProperties.get("hardness") * 0.4 + headProperties.get("density") * 0.2
                    : 1.5 + headProperties.get("sharpness") * 0.45 + headProperties.get("hardness") * 0.15);
            headStats.putDouble("attack_speed", 1.7);
        }
        // With no handle or no shaft, the stats compound is empty, so each `getDouble` below reads
        // 0.0 for mass and bonuses.
        CompoundTag handleStats = data(handle).getCompound("converted");
        CompoundTag shaftStats = shaft.isEmpty() ? new CompoundTag() : data(shaft).getCompound("converted");
        // A glaive is a non-arrowhead blade mounted on a shaft.
        boolean glaive = blade && !spear && !shaft.isEmpty();
        double shaftDamage = shaft.isEmpty() ? 1.0 : shaftStats.getDouble("damage_multiplier");
        double headMass = headStats.getDouble("mass");
        double shaftMass = shaftStats.getDouble("mass");
        double handleMass = handleStats.getDouble("mass");
        double balance = GearMechanics.balance(headMass, shaftMass, handleMass);
        double handling = GearMechanics.handling(balance, headMass + shaftMass + handleMass);
        Map<String, Double> style = PartStyles.combine(ordered);
        handling *= style.getOrDefault("handling_multiplier", 1.0);
        // Leverage compares head mass to the rest, with the divisor at least 1. A head of mass 4
        // against a shaft and handle totalling 1 gives sqrt(4) = 2.
        double leverage = Math.sqrt(headMass / Math.max(1.0, shaftMass + handleMass));
        // Heavier heads hit harder, and blunt heads gain more. Head mass 16 gives 1 + 4 × 0.035 =
        // 1.14 for a blade and 1 + 4 × 0.10 = 1.4 otherwise.
        double impact = 1.0 + Math.sqrt(Math.max(0.0, headMass)) * (blade ? 0.035 : 0.10);
        // Damage is the head's base value times several factors. These are the balance offset, the
        // handle multiplier (0.90 with no handle) and the shaft multiplier. Glaives get a 1.10
        // bonus and blunt heads without a shaft get 0.80. The style's impact bonus is applied as a
        // percent. The result is clamped to 0.10..2048.
        double damage = Math.clamp(impact * (1.0 + (balance - 0.5) * 0.15) * headStats.getDouble("damage")
                        * (handle.isEmpty() ? 0.90 : handleStats.getDouble("damage_multiplier")) * shaftDamage
                        * (glaive ? 1.10 : !blade && shaft.isEmpty() ? 0.80 : 1.0)
                        * (1.0 + style.getOrDefault("impact_bonus", 0.0) / 100.0),
                0.10, 2048.0);
        double durability = Math.clamp(PartDurability.lifetime(ordered), 1.0, 2_000_000.0);
        // For example, base speed 1.6 with no bonuses, handling 1, leverage 2 and head mass 16
        // give a divisor of 1 + 0.44 + 0.14 = 1.58. That yields a speed of about 1.01, and the
        // final value is clamped to 0.20..5.
        double speed = Math.clamp((headStats.getDouble("attack_speed") + handleStats.getDouble("speed_bonus")
                + shaftStats.getDouble("speed_bonus") - (glaive ? 0.40 : 0.0)) * handling
                / (1.0 + leverage * 0.22 + Math.sqrt(Math.max(0.0, headMass)) * 0.035), 0.20, 5.0);
        // A blunt arrowhead gets 0.5 extra reach, and other arrowheads get 0.5 plus the shaft's
        // reach bonus. Glaives get 1.25 plus that bonus. Spear and glaive never both apply,
        // because a glaive requires a non-arrowhead head. The style's weapon reach is added in
        // every case.
        double reach = (spear ? headShape.equals("bluntarrowhead")
                ? 0.5 : 0.5 + shaftStats.getDouble("reach_bonus") : 0.0)
                + (glaive ? 1.25 + shaftStats.getDouble("reach_bonus") : 0.0)
                + style.getOrDefault("weapon_reach", 0.0);
        // The finished item starts from the head's properties. Flexibility comes from the handle,
        // or from the shaft when there is no handle.
        Map<String, Double> values = new LinkedHashMap<>(headProperties.values());
        values.put("flexibility", handle.isEmpty() ? properties(shaft).get("flexibility")
                : handleProperties.get("flexibility"));
        double mass = ordered.stream().mapToDouble(part -> data(part).getCompound("converted").getDouble("mass")).sum();
        int units = sources.stream().mapToInt(ItemStack::getCount).sum();
        // Density becomes average mass per unit. A total mass of 12 over 6 units gives 2.0.
        values.put("density", mass / Math.max(1, units));
        values.put("durability", durability);
        values.put("speed", speed);
        // Magic values weight the head fully, the handle by half and the shaft by a quarter.
        for (String name : List.of("magic_absorption", "magic_emission")) {
            values.put(name, headProperties.get(name) + handleProperties.get(name) * 0.5
                    + (shaft.isEmpty() ? 0.0 : properties(shaft).get(name) * 0.25));
        }
        values.put("enchantment_value", ordered.stream().mapToDouble(part -> properties(part).get("enchantment_value")).average().orElse(1.0));
        // The flags of all parts are merged in part order, with duplicates dropped.
        LinkedHashSet<String> flags = new LinkedHashSet<>();
        ordered.forEach(part -> flags.addAll(properties(part).flags()));
        MaterialProperties properties = new MaterialProperties(Map.copyOf(values), Set.copyOf(flags));
        ItemStack result = VisualParts.create(shape, sources);
        CompoundTag tag = new CompoundTag();
        tag.put("properties", properties.save());
        CompoundTag converted = new CompoundTag();
        converted.putDouble("damage", damage);
        converted.putDouble("durability", durability);
        converted.putDouble("attack_speed", speed);
        converted.putDouble("mass", mass);
        // Balance is kept as a percent, so 0.5 is stored as 50.
        converted.putDouble("balance", balance * 100.0);
        ListTag contact = new ListTag();
        // Contact traits list only the head's flags, sorted alphabetically.
        headProperties.flags().stream().sorted().forEach(flag -> contact.add(StringTag.valueOf(flag)));
        tag.put("contact_traits", contact);
        // Style values are copied into the stats only when positive. The two multipliers are left
        // out because they were already applied to handling and mining speed.
        style.forEach((key, value) -> {
            if (value > 0.0 && !key.equals("handling_multiplier") && !key.equals("mining_multiplier")) {
                converted.putDouble(key, value);
            }
        });
        if (reach > 0.0) {
            converted.putDouble("reach_bonus", reach);
        }
        // Only non-blade heads mine. With head mining speed 8 and handling 1.2, handling is capped
        // at 1.10, giving 8.8. Without a shaft this drops to 2.64. The result is clamped to
        // 0.1..100.
        if (!blade) {
            converted.putDouble("mining_speed", Math.clamp(headStats.getDouble("mining_speed")
                    * Math.clamp(handling, 0.85, 1.10) * style.getOrDefault("mining_multiplier", 1.0)
                    * (shaft.isEmpty() ? 0.30 : 1.0), 0.1, 100.0));
        }
        tag.put("converted", converted);
        PartStyles.describe(tag, ordered);
        write(result, tag);
        result.set(DataComponents.MAX_DAMAGE, (int) Math.round(durability));
        // Damage and speed are offset by 1.0 and 4.0, matching the player's base attack damage and
        // attack speed, so the item shows the computed totals.
        ItemAttributeModifiers.Builder attributes = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(ResourceLocation.parse("calrobex:head_damage"),
                        damage - 1.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(ResourceLocation.parse("calrobex:weapon_speed"),
                        speed - 4.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        if (reach > 0.0) {
            attributes.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(
                    ResourceLocation.parse("calrobex:glaive_reach"), reach, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND);
        }
        if (style.getOrDefault("knockback", 0.0) > 0.0) {
            attributes.add(Attributes.ATTACK_KNOCKBACK, new AttributeModifier(
                            ResourceLocation.parse("calrobex:part_knockback"),
                            style.get("knockback"), AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND);
        }
        if (style.getOrDefault("knockback_resistance", 0.0) > 0.0) {
            // The style stores knockback resistance as a percent, and the attribute takes a
            // fraction.
            attributes.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(
                            ResourceLocation.parse("calrobex:part_stability"),
                            style.get("knockback_resistance") / 100.0, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND);
        }
        if (style.getOrDefault("mining_reach", 0.0) > 0.0) {
            attributes.add(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(
                            ResourceLocation.parse("calrobex:part_mining_reach"),
                            style.get("mining_reach"), AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND);
        }
        result.set(DataComponents.ATTRIBUTE_MODIFIERS, attributes.build());
        if (blade) {
            // Blades cut cobwebs at speed 15, use speed 1.5 on sword-efficient blocks, and lose 2
            // durability per block mined.
            result.set(DataComponents.TOOL, new Tool(List.of(
                    Tool.Rule.minesAndDrops(List.of(Blocks.COBWEB), 15.0F),
                    Tool.Rule.overrideSpeed(BlockTags.SWORD_EFFICIENT, 1.5F)
            ), 1.0F, 2));
        } else {
            TagKey<Block> mineable = switch (VisualParts.kind(result.getItem())) {
                case "axe" -> BlockTags.MINEABLE_WITH_AXE;
                case "shovel" -> BlockTags.MINEABLE_WITH_SHOVEL;
                case "pick", "hammer" -> BlockTags.MINEABLE_WITH_PICKAXE;
                default -> BlockTags.MINEABLE_WITH_HOE;
            };
            // The mining tier is truncated to an int. Tiers 0 to 3 map to wood through diamond,
            // and any other value, including negatives, uses the netherite tag.
            TagKey<Block> incorrect = switch ((int) headProperties.get("mining_tier")) {
                case 0 -> BlockTags.INCORRECT_FOR_WOODEN_TOOL;
                case 1 -> BlockTags.INCORRECT_FOR_STONE_TOOL;
                case 2 -> BlockTags.INCORRECT_FOR_IRON_TOOL;
                case 3 -> BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
                default -> BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
            };
            ArrayList<Tool.Rule> miningRules = new ArrayList<>();
            // The tool's rules are checked in order and the first match applies. Placing the deny
            // rule first keeps blocks above the tier from dropping, even when they are in the
            // mineable tag.
            miningRules.add(Tool.Rule.deniesDrops(incorrect));
            // A mattock mines axe, shovel and hoe blocks at its mining speed, but pickaxe blocks
            // are not among its rules.
            if (VisualParts.kind(result.getItem()).equals("mattock")) {
                for (TagKey<Block> tagKey : List.of(BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_SHOVEL,
                        BlockTags.MINEABLE_WITH_HOE)) {
                    miningRules.add(Tool.Rule.minesAndDrops(tagKey, (float) converted.getDouble("mining_speed")));
                }
            } else {
                miningRules.add(Tool.Rule.minesAndDrops(mineable, (float) converted.getDouble("mining_speed")));
            }
            result.set(DataComponents.TOOL, new Tool(List.copyOf(miningRules), 1.0F, 1));
        }
        // Fire resistance is granted only when every part is fire resistant.
        if (ordered.stream().allMatch(part -> properties(part).flags().contains("fire_resistant"))) {
            result.set(DataComponents.FIRE_RESISTANT, Unit.INSTANCE);
        }
        // These run last, on the stack after all components above have been set.
        PartDurability.attach(result, ordered);
        NativeBehaviors.inheritState(result, ordered);
        return result;
    }

    /**
     * Replaces the whole mod entry with `tag` and writes back a new custom data component.
     */
    static void write(ItemStack stack, CompoundTag tag) {
        // Other custom data on the stack is kept. Only the "calrobex" entry is replaced.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        root.put("calrobex", tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
