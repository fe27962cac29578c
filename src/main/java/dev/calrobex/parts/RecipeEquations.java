/*
 * Turns the display equations that PartRules supplies for each part shape into rows of chat
 * components that read "inputs = Stat", for use in JEI tooltips. For a single part, inputs parses
 * its equations for variables, and direction probes each variable numerically to choose its sign
 * and colour. Assemblies, whose shape joins part names with underscores, get fixed descriptive
 * text from assembly instead. equations sorts the rows and caches them per shape in a bounded,
 * access-ordered map, which it clears whenever PartRules returns a different equation map. tooltip
 * wraps those rows with a header and with notes chosen by the shape's part names.
 */
package dev.calrobex.parts;

import dev.calrobex.analysis.Equation;
import dev.calrobex.analysis.MaterialProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** Formats recipe equations into readable stat rows for JEI. */
public final class RecipeEquations {
    /**
     * Identifiers in an equation that are function calls rather than inputs, so inputs never lists
     * them as variables.
     */
    private static final Set<String> FUNCTIONS = Set.of("max", "min", "clamp", "sqrt", "log", "abs", "floor", "ceil", "pow", "round");
    /**
     * Stats that an assembly shows as a sum over its parts; each gets a row only when at least one
     * checked part's equations define it.
     */
    private static final Set<String> ADDED = Set.of("guard","armor_piercing","combo_bonus","opening_bonus","two_hand_bonus","knockback",
            "knockback_resistance","weapon_reach","mining_reach","impact_bonus","barb_slow","arrow_knockback");
    /**
     * Stats that an assembly shows as the largest value among its parts, under the same condition
     * as ADDED.
     */
    private static final Set<String> MAXIMUM = Set.of("sweep_ratio", "sweep_radius", "mining_area");
    /**
     * Preferred row order: stats listed here come first by their index, and any other stat
     * follows, sorted by name.
     */
    private static final List<String> ORDER = List.of("damage","armor","armor_toughness","attack_speed","mining_speed",
            "durability","part_durability","mass","balance","reach_bonus");
    /**
     * The third constructor argument makes iteration follow access order, so a get moves a shape
     * to the end and the first key is the least recently used one, which equations evicts past 128
     * entries.
     */
    private static final Map<String, Map<String, Component>> CACHE = new LinkedHashMap<>(64, 0.75F, true);
    /**
     * The equation map the cache was built from, compared by reference rather than by content.
     */
    private static Map<String, Map<String, String>> source;

    private RecipeEquations() {}

    /**
     * Capitalises the first letter of each underscore-separated word and joins the words with
     * spaces, so armor_piercing becomes Armor Piercing; used as the fallback when no translation
     * exists.
     */
    private static String title(String name) {
        return java.util.Arrays.stream(name.split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(java.util.stream.Collectors.joining(" "));
    }

    /**
     * units maps to the material count key, names in MaterialProperties.FLAGS use the trait
     * prefix, and every other name uses the stat prefix, all falling back to title.
     */
    private static net.minecraft.network.chat.MutableComponent label(String name) {
        if (name.equals("units")) {
            return Component.translatableWithFallback("jei.calrobex.material_count", "Material Count");
        }
        var key = MaterialProperties.FLAGS.contains(name) ? "trait.calrobex." : "stat.calrobex.";
        return Component.translatableWithFallback(key + name, title(name));
    }

    /**
     * Baseline inputs for probing an equation: every named property is 8 and every flag is 0, then
     * durability, density, speed and units are overwritten, so those four keep these values even
     * if they also appear in NAMES.
     */
    private static Map<String, Double> sample(int units) {
        LinkedHashMap<String, Double> values = new LinkedHashMap<>();
        MaterialProperties.NAMES.forEach(name -> values.put(name, 8.0));
        MaterialProperties.FLAGS.forEach(name -> values.put(name, 0.0));
        values.put("durability", 250.0); values.put("density", 5.0); values.put("speed", 3.0); values.put("units", (double) units);
        return values;
    }

    /**
     * Checks whether an equation rises or falls as one variable grows, holding the rest at sample
     * values. Flags step from 0 to 1, and other variables across 0.1, 1, 5, 20 and 100, giving
     * four intervals. Changes within 0.000001 count as flat, and an interval whose evaluation
     * throws IllegalArgumentException is skipped.
     */
    private static int direction(String equation, String variable, int units) {
        boolean up = false; boolean down = false;
        double[] points = MaterialProperties.FLAGS.contains(variable) ? new double[]{0, 1} : new double[]{0.1, 1, 5, 20, 100};
        for (int index = 0; index < points.length - 1; index++) {
            var low = sample(units); var high = sample(units);
            low.put(variable, points[index]); high.put(variable, points[index + 1]);
            try {
                double delta = Equation.evaluate(equation, high) - Equation.evaluate(equation, low);
                up |= delta > 0.000001; down |= delta < -0.000001;
            } catch (IllegalArgumentException ignored) {}
        }
        // A variable seen moving both ways gives 0, one seen only falling gives -1, and anything
        // else gives 1, including one that never changed or never evaluated. For x*x-10*x the
        // values run -0.99, -9, -25, 200, 9000, so x falls and then rises, giving 0.
        return up && down ? 0 : down ? -1 : 1;
    }

    /**
     * Renders an equation as a chain of its input names rather than its arithmetic; units is the
     * part's material count, which sample uses while probing.
     */
    public static Component inputs(String equation, int units) {
        LinkedHashSet<String> variables = new LinkedHashSet<>();
        // Collects lowercase identifiers once each, in order of first appearance, skipping
        // FUNCTIONS names.
        var scan = Pattern.compile("[a-z_][a-z_0-9]*").matcher(equation);
        while (scan.find()) if (!FUNCTIONS.contains(scan.group())) variables.add(scan.group());
        // With no variables the equation is constant, so its value is shown to one decimal
        // instead; for example, 2*3 shows 6.0.
        if (variables.isEmpty()) return Component.literal(String.format(Locale.ROOT, "%.1f", Equation.evaluate(equation, sample(units)))).withStyle(ChatFormatting.AQUA);
        // Counts as a product only if the text has nothing but identifiers, digits, dots,
        // asterisks, parentheses and whitespace, plus at least one asterisk. Every joint then
        // shows x; otherwise each joint takes the sign of the following variable's direction.
        boolean product = equation.matches("[a-z_0-9.*() \\t]+") && equation.contains("*");
        net.minecraft.network.chat.MutableComponent result = Component.empty();
        boolean first = true;
        for (String variable : variables) {
            int direction = direction(equation, variable, units);
            // The first variable gets no joiner, but when it lowers the result it is shown as Base
            // - Name so the minus still reads. For a+b-c where c is found to decrease, this gives
            // A + B - C.
            if (!first) result.append(Component.literal(product ? " x " : direction < 0 ? " - " : " + ").withStyle(ChatFormatting.GRAY));
            else if (direction < 0) result.append(Component.literal("Base - ").withStyle(ChatFormatting.GRAY));
            // Decreasing inputs are red and the rest aqua; a variable whose direction is mixed
            // also gets the varies suffix.
            result.append(label(variable).withStyle(direction < 0 ? ChatFormatting.RED : ChatFormatting.AQUA));
            if (direction == 0) result.append(Component.translatableWithFallback("jei.calrobex.varies", " (varies)").withStyle(ChatFormatting.YELLOW));
            first = false;
        }
        return result;
    }

    /**
     * Appends the grey " = " and the gold stat name to a copy of the expression, leaving the
     * passed component unchanged.
     */
    private static Component row(String stat, Component expression) {
        return expression.copy().append(Component.literal(" = ").withStyle(ChatFormatting.GRAY)).append(label(stat).withStyle(ChatFormatting.GOLD));
    }

    /**
     * Shorthand for rows whose input side is fixed descriptive text rather than a parsed equation.
     */
    private static void put(Map<String, Component> rows, String stat, String expression) {
        rows.put(stat, row(stat, Component.literal(expression).withStyle(ChatFormatting.AQUA)));
    }

    /**
     * Synchronized because the cache and the source field are shared static state. A shape without
     * an underscore is a single part, and its rows come from its own equations; any other shape
     * goes to assembly. Callers asking for the same shape share one unmodifiable map.
     */
    public static synchronized Map<String, Component> equations(String shape) {
        // A new equation map invalidates every cached shape, since the rows were derived from the
        // old definitions.
        if (source != PartRules.displayEquations()) {
            source = PartRules.displayEquations();
            CACHE.clear();
        }
        Map<String, Component> cached = CACHE.get(shape);
        // This get also moves the shape to the end of the access order.
        if (cached != null) return cached;
        LinkedHashMap<String, Component> rows = new LinkedHashMap<>();
        if (!shape.contains("_")) {
            Map<String, String> definitions = source.getOrDefault(shape, Map.of());
            // The material count is the number of # cells across the shape's pattern lines, so
            // lines ## and # give 3, and a shape with no pattern gives 0.
            int units = PartRules.displayPatterns().getOrDefault(shape, List.of()).stream()
                    .mapToInt(line -> (int) line.chars().filter(character -> character == '#').count()).sum();
            definitions.forEach((stat, equation) -> rows.put(stat, row(stat, inputs(equation, units))));
            // Rows added with put are fixed text and do not depend on the definitions map.
            if (VisualParts.ARMOR.contains(shape)) put(rows, "armor_toughness", "Hardness + Flexibility + Metal Bonus");
            // Some rows append a material stat to the defined equation so that input shows in the
            // row as well; for example, a shaft's speed_bonus equation gets +speed.
            if (VisualParts.SHAFTS.contains(shape) && definitions.containsKey("speed_bonus"))
                rows.put("speed_bonus", row("speed_bonus", inputs(definitions.get("speed_bonus") + "+speed", units)));
            if ((VisualParts.SHAFTS.contains(shape) || VisualParts.BOW_STRINGS.contains(shape)) && definitions.containsKey("durability_multiplier"))
                rows.put("durability_multiplier", row("durability_multiplier", inputs(definitions.get("durability_multiplier") + "+durability", units)));
            if (VisualParts.BOW_BODIES.contains(shape)) {
                rows.put("draw_speed", row("draw_speed", inputs(definitions.get("draw_speed") + "+speed", units)));
                rows.put("projectile_speed", row("projectile_speed", inputs(definitions.get("projectile_speed") + "+magic_emission-brittle", units)));
            }
            if (VisualParts.BOW_STRINGS.contains(shape) && definitions.containsKey("draw_speed_multiplier"))
                rows.put("draw_speed_multiplier", row("draw_speed_multiplier", inputs(definitions.get("draw_speed_multiplier") + "+speed", units)));
            if (PartDurability.toolPart(shape)) put(rows, "part_durability", "Durability + Hardness + Flexibility - Powdery");
            if (VisualParts.HEADS.contains(shape) && !shape.equals("focus")) put(rows, "mining_tier", "Material Mining Tier");
            if (VisualParts.ARMOR.contains(shape)) put(rows, "movement_penalty", "Mass / (Flexibility + Base Support)");
        } else assembly(shape, rows);
        LinkedHashMap<String, Component> ordered = new LinkedHashMap<>();
        // Keys are sorted by ORDER index, with unlisted keys sharing the last rank and then
        // ordered by name, so damage (0) precedes mass (7), which precedes guard and then
        // knockback.
        rows.keySet().stream().sorted(Comparator.<String>comparingInt(key -> ORDER.contains(key) ? ORDER.indexOf(key) : ORDER.size()).thenComparing(key -> key))
                .forEach(key -> ordered.put(key, rows.get(key)));
        Map<String, Component> value = Collections.unmodifiableMap(ordered);
        CACHE.put(shape, value);
        // Evicts the least recently accessed shape, keeping the cache at 128 entries.
        if (CACHE.size() > 128) CACHE.remove(CACHE.keySet().iterator().next());
        return value;
    }

    /**
     * Fills fixed-text rows for a multi-part shape whose part names are the underscore-separated
     * pieces of shape. Part kinds come from the VisualParts sets, and the ADDED and MAXIMUM rows
     * depend on which parts define those stats in source.
     */
    private static void assembly(String shape, Map<String, Component> rows) {
        List<String> names = List.of(shape.split("_"));
        // An arrow head followed only by one or more bow strings gets its own complete set of rows
        // and returns early, skipping every general row below.
        if (names.size() >= 2 && VisualParts.ARROW_HEADS.contains(names.getFirst()) && names.subList(1, names.size()).stream().allMatch(VisualParts.BOW_STRINGS::contains)) {
            boolean blunt = names.getFirst().equals("bluntarrowhead");
            put(rows, "damage", blunt ? "2 + Head Hardness x 0.4 + sqrt(Head Mass) x 1.4" : "1.5 + Head Sharpness x 0.35 + Head Hardness x 0.12 + sqrt(Head Mass) x 0.6");
            put(rows, "attack_speed", "20 / Full Charge Ticks");
            put(rows, "head_mass", "Head Density x Head Material Count");
            put(rows, "charge_ticks", "(16 + sqrt(Head Mass) x 1.8)" + (blunt ? " x 0.7" : ""));
            put(rows, "throw_speed", (blunt ? "3.375" : "2.5") + " / (1 + log(1 + Head Mass) x 0.055)");
            put(rows, "tether_length", "2 + String Count x 12 + Average String Flexibility x 0.25");
            put(rows, "mass", "Sum of Part Mass");
            put(rows, "durability", "Lowest (Part Durability / Received Wear)");
            put(rows, "magic_emission", "Sum of Part Magic Emission");
            put(rows, "magic_absorption", "Sum of Part Magic Absorption");
            put(rows, "enchantment_value", "Average Part Enchantment Value");
            return;
        }
        // These flags can overlap. The branches below test bow, then arrow, then wand, then staff,
        // so the first match wins, and anything else falls to the generic head branch.
        boolean bow = names.stream().anyMatch(VisualParts.BOW_BODIES::contains);
        boolean arrow = names.stream().anyMatch(VisualParts.ARROW_SHAFTS::contains);
        boolean wand = names.contains("focus");
        boolean staff = names.stream().allMatch(VisualParts.SHAFTS::contains);
        // A long spear has exactly three parts: an arrow head first, two shafts, and no arrow
        // shaft. Its stats are stated relative to the short spear.
        boolean longSpear = !arrow && names.size() == 3 && VisualParts.ARROW_HEADS.contains(names.getFirst()) && names.stream().filter(VisualParts.SHAFTS::contains).count() == 2;
        put(rows, "mass", "Sum of Part Mass");
        // Arrow assemblies get no durability row.
        if (!arrow) put(rows, "durability", "Lowest (Unprotected Part Durability / Received Wear)");
        if (bow) {
            put(rows, "draw_speed", "Body Draw Speed x String Draw Multiplier / Weight Load");
            put(rows, "projectile_speed", "Body Projectile Speed x String Speed Multiplier / Weight Load");
            put(rows, "damage_multiplier", "Body Damage Multiplier");
        } else if (arrow) {
            put(rows, "damage_multiplier", "Head Damage Multiplier");
            put(rows, "projectile_speed", "Shaft Speed Multiplier x Fletching Speed Multiplier / Weight Load");
            put(rows, "accuracy", "Fletching Accuracy x Shaft Hardness Bonus");
            if (names.contains("bluntarrowhead")) put(rows, "ammo_uses", "Head Uses x Shaft Toughness x Fletching Toughness");
        } else if (wand) {
            put(rows, "focus_power", "Focus Power + Combined Magic Emission Bonus");
            put(rows, "cast_range", "Focus Range + (Shaft Reach x 2) + (Handle Reach x 2)");
            put(rows, "cast_cooldown", "Focus Cooldown x Weight Load / Handle Magic Absorption Bonus");
        } else if (staff) {
            put(rows, "damage", "sqrt(Total Mass) + Average Hardness");
            put(rows, "attack_speed", "Average Flexibility - sqrt(Total Mass)");
            put(rows, "reach_bonus", "Shape Reach + Sum of Shaft Reach");
            put(rows, "sweep_ratio", "30.0%");
            put(rows, "sweep_radius", "1.25 + (Reach x 0.75)");
            put(rows, "guard", "15.0%");
        } else {
            put(rows, "damage", longSpear ? "Short Spear Damage x 1.1" : "Head Damage x Handle Multiplier x Shaft Multiplier x Impact Bonus");
            put(rows, "attack_speed", longSpear ? "Short Spear Attack Speed x 0.8" : "(Head Speed + Handle Bonus + Shaft Bonus) x Handling / Weight Load");
            put(rows, "balance", longSpear ? "Short Spear Balance" : "(Head Mass + Shaft Mass / 2) / Total Mass");
            // Mining rows appear only when the first part is neither a blade nor an arrow head.
            if (!VisualParts.BLADES.contains(names.getFirst()) && !VisualParts.ARROW_HEADS.contains(names.getFirst())) {
                put(rows, "mining_speed", "Head Mining Speed x Grip Bonus x Handling");
                put(rows, "mining_tier", "Head Material Mining Tier");
            }
            if (names.stream().anyMatch(VisualParts.SHAFTS::contains))
                put(rows, "reach_bonus", longSpear ? "1.25 + First Shaft Reach + Second Shaft Reach" : "Shape Reach + Shaft Reach + Part Reach");
        }
        // Staffs and generic head assemblies get a recharge row; bows, arrows and wands do not.
        if (!bow && !arrow && !wand) put(rows, "recharge_time", "1 / Attack Speed + Weight Delay");
        // For a long spear, only the head and the first shaft are checked for summed and largest
        // stats.
        List<String> styleNames = longSpear ? names.subList(0, 2) : names;
        // The iteration order of Set.of is unspecified, which does not matter here because
        // equations sorts the rows afterwards.
        for (String stat : ADDED) {
            List<String> contributors = styleNames.stream().filter(name -> source.getOrDefault(name, Map.of()).containsKey(stat)).toList();
            if (!contributors.isEmpty()) put(rows, stat, "Sum of Part " + title(stat));
        }
        // For a staff, these rows can replace the fixed sweep rows put earlier, since put
        // overwrites the same key.
        for (String stat : MAXIMUM) {
            if (styleNames.stream().anyMatch(name -> source.getOrDefault(name, Map.of()).containsKey(stat)))
                put(rows, stat, stat.equals("sweep_radius") ? "Largest Part Sweep Radius + (Reach x 0.75)" : "Largest Part " + title(stat));
        }
        // Wands and generic assemblies weight head, handle and shaft magic differently; bows,
        // arrows and staffs use plain averages.
        if (!bow && !arrow && !staff) {
            put(rows, "magic_absorption", "Head Absorption + (Handle Absorption x 0.5) + (Shaft Absorption x 0.25)");
            put(rows, "magic_emission", "Head Emission + (Handle Emission x 0.5) + (Shaft Emission x 0.25)");
        } else {
            put(rows, "magic_absorption", "Average Part Magic Absorption");
            put(rows, "magic_emission", "Average Part Magic Emission");
        }
        put(rows, "enchantment_value", "Average Part Enchantment Value");
    }

    /**
     * Order: header lines, an optional mixing rule for the wrapped handle, the ordered equation
     * rows, then notes chosen from the shape's part names.
     */
    public static List<Component> tooltip(String shape) {
        ArrayList<Component> result = new ArrayList<>();
        result.add(Component.translatableWithFallback("jei.calrobex.stat_equations", "Stat equations")
                .withStyle(ChatFormatting.GOLD));
        result.add(Component.translatableWithFallback("jei.calrobex.weighted_inputs",
                        "Weighted inputs; shape, traits and limits also apply.")
                .withStyle(ChatFormatting.DARK_GRAY));
        if (shape.equals("wrappedhandle")) {
            result.add(Component.translatableWithFallback("jei.calrobex.wrap_equation",
                            "(Core Stat x Core Count + Wrap Stat) / Total Count = Mixed Material Stat")
                    .withStyle(ChatFormatting.AQUA));
        }
        result.addAll(equations(shape).values());
        // Any braced shaft or braced handle part adds that style's description.
        if (List.of(shape.split("_")).stream().anyMatch(name -> name.equals("bracedshaft") || name.equals("bracedhandle")))
            result.add(Component.translatable("style.calrobex.bracedshaft").withStyle(ChatFormatting.GREEN));
        // The weight note is added for assemblies except those containing arrowshaft or bowbody as
        // a substring, those starting with focus_, and those made only of shafts.
        if (shape.contains("_") && !shape.contains("arrowshaft") && !shape.contains("bowbody")
                && !shape.startsWith("focus_") && !java.util.Arrays.stream(shape.split("_")).allMatch(VisualParts.SHAFTS::contains)) {
            result.add(Component.translatableWithFallback("jei.calrobex.weight_note",
                            "More head weight raises impact and shaft strain. More total weight slows handling.")
                    .withStyle(ChatFormatting.DARK_GRAY));
            // A two-part head plus handle, with no shaft, also gets the reduced mining speed line.
            if (shape.split("_").length == 2 && VisualParts.HEADS.contains(shape.split("_")[0])
                    && VisualParts.HANDLES.contains(shape.split("_")[1]))
                result.add(Component.translatableWithFallback("jei.calrobex.no_shaft_equation",
                        "Without a shaft: Mining Speed x 0.3").withStyle(ChatFormatting.RED));
        }
        // Exactly two shafts form a staff, which gets the durability note.
        if (shape.split("_").length == 2 && java.util.Arrays.stream(shape.split("_")).allMatch(VisualParts.SHAFTS::contains))
            result.add(Component.translatableWithFallback("jei.calrobex.staff_durability",
                    "Both shaft capacities x 2; each part keeps its own wear.").withStyle(ChatFormatting.DARK_GRAY));
        // The list returned cannot be modified.
        return List.copyOf(result);
    }
}
