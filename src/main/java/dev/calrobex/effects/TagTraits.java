/*
 * Maps item tags to named trait flags using rules loaded once from a bundled JSON resource, and
 * reads trait flags back from crafted tool data. Tag-to-flag conversion combines the rule lists,
 * flags named directly in tag paths and a fixed aquatic path set. The stored-flag readers decide
 * which traits act on contact, and the relevance checks choose which flags are listed for each
 * item kind.
 */
package dev.calrobex.effects;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.analysis.MaterialTags;
import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.ToolItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class TagTraits {
    /**
     * Maps each flag name to the tag ids that grant it and is read during class initialization. A
     * missing or unreadable resource throws IllegalStateException, so the class fails to load.
     */
    private static final Map<String, Set<String>> RULES = load();

    private TagTraits() {
    }

    private static Map<String, Set<String>> load() {
        try (InputStream input = TagTraits.class.getResourceAsStream("/data/calrobex/tag_effects.json")) {
            if (input == null) {
                throw new IllegalStateException("Missing tag effect rules");
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            Map<String, Set<String>> rules = new LinkedHashMap<>();
            json.entrySet().forEach(entry -> {
                Set<String> tags = new LinkedHashSet<>();
                entry.getValue().getAsJsonArray().forEach(tag -> tags.add(tag.getAsString()));
                // Each JSON key must map to an array of tag id strings; the sets and the outer map
                // are copied into immutable forms.
                rules.put(entry.getKey(), Set.copyOf(tags));
            });
            return Map.copyOf(rules);
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read tag effect rules", exception);
        }
    }

    public static Set<String> flags(Item item) {
        Set<String> flags = new LinkedHashSet<>(flags(MaterialTags.direct(item)));
        // Block items whose block's default state holds water, such as blocks waterlogged by
        // default, are also marked aquatic.
        if (item instanceof BlockItem block
                && block.getBlock().defaultBlockState().getFluidState().is(FluidTags.WATER)) {
            flags.add("aquatic");
        }
        return Set.copyOf(flags);
    }

    public static Set<String> flags(Set<String> tags) {
        Set<String> flags = new LinkedHashSet<>();
        RULES.forEach((flag, matches) -> {
            // A flag applies when any of the given tags appears in its rule list.
            if (tags.stream().anyMatch(matches::contains)) {
                flags.add(flag);
            }
        });
        // Flags can also be named in the tag path. The namespace is dropped, and a path under
        // materials/ or material_traits/ yields its remainder if that is a MaterialProperties
        // flag, so c:materials/heated gives heated. A tag without a colon is used whole.
        tags.stream()
                .map(tag -> tag.substring(tag.indexOf(':') + 1))
                .filter(path -> path.startsWith("materials/")
                        || path.startsWith("material_traits/"))
                .map(path -> path.substring(path.indexOf('/') + 1))
                .filter(MaterialProperties.FLAGS::contains)
                .forEach(flags::add);
        // Coral, seaweed and underwater tag paths mark the item aquatic whatever the namespace.
        if (tags.stream().map(tag -> tag.substring(tag.indexOf(':') + 1))
                .anyMatch(path -> Set.of("corals", "coral_blocks", "coral_plants", "coral_fans",
                        "seaweeds", "underwater_blocks", "aquatic").contains(path))) {
            flags.add("aquatic");
        }
        return Set.copyOf(flags);
    }

    public static boolean has(ItemStack stack, String flag) {
        // Only ToolItem stacks carry traits; a flag absent from the compound reads as false.
        return stack.getItem() instanceof ToolItem
                && PartStats.data(stack).getCompound("properties").getCompound("flags").getBoolean(flag);
    }

    public static boolean contact(ItemStack stack, String flag) {
        if (!(stack.getItem() instanceof ToolItem)) {
            return false;
        }
        // An empty contact_traits list turns off every contact effect even when the properties
        // flags are set.
        CompoundTag data = PartStats.data(stack);
        // When contact_traits is present it overrides the flag set for on-hit effects.
        return data.contains("contact_traits")
                ? data.getList("contact_traits", Tag.TAG_STRING).stream().anyMatch(value -> value.getAsString().equals(flag))
                : has(stack, flag);
    }

    /**
     * A flag is known only if the JSON rules name it, which also limits the flags that shares
     * counts.
     */
    public static boolean known(String flag) {
        return RULES.containsKey(flag);
    }

    /**
     * Returns the known flags that are neither mechanics flags nor irrelevant to the kind, sorted
     * alphabetically.
     */
    public static List<String> descriptions(Set<String> flags, String kind) {
        return flags.stream()
                .filter(RULES::containsKey)
                .filter(flag -> !TagMaterialMechanics.FLAGS.contains(flag))
                .filter(flag -> relevant(flag, kind))
                .sorted()
                .toList();
    }

    /**
     * An empty kind or part accepts every flag, mechanics flags fit anything but bows and arrows,
     * and otherwise the switch decides, rejecting unlisted flags. Example: warding is relevant for
     * a shield but not for a sword.
     */
    public static boolean relevant(String flag, String kind) {
        if (kind.isEmpty() || kind.equals("part")) {
            return true;
        }
        if (TagMaterialMechanics.FLAGS.contains(flag)) {
            return !kind.equals("bow") && !kind.equals("arrow");
        }
        boolean armor = kind.equals("armor") || kind.equals("shield") || kind.equals("elytra");
        return switch (flag) {
            case "warding", "coldproof", "cushioning", "aquatic", "antidote", "regrowth",
                    "soul_stride", "projectile_guard" ->
                    armor;
            // Weatherproof fits elytra, plus non-armor items other than bows and arrows.
            case "weatherproof" -> kind.equals("elytra")
                    || (!armor && !kind.equals("arrow") && !kind.equals("bow"));
            case "streamlined" -> !kind.equals("armor");
            case "braced", "bouncy", "blastproof", "windborne" -> armor;
            case "energizing" -> !kind.equals("arrow") && !kind.equals("bow") && !kind.equals("armor");
            case "fertile" -> Set.of("hoe", "mattock").contains(kind);
            case "silvered", "heated", "chilling", "venomous", "webbed", "revealing", "thorny",
                    "sparking" ->
                    !kind.equals("bow");
            case "sturdy", "sunfed" -> !kind.equals("arrow");
            default -> false;
        };
    }
}
