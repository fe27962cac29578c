/*
 * Keeps the table of part shapes: each named part has a grid pattern of '#' cells and a set of
 * expression strings that turn material properties into part statistics. defaults() builds the
 * built-in table from small factory helpers plus overlays. read() merges that table with a JSON
 * config file, checks every pattern and expression, and writes the merged table back. install()
 * makes a table current. The current table is static state read by convert(), which evaluates one
 * shape's expressions for a material, and by the pattern and equation views. The display views
 * start as copies of the installed table and can be replaced through their setters until the next
 * install().
 */
package dev.calrobex.parts;

import com.google.common.collect.Streams;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.calrobex.analysis.Equation;
import dev.calrobex.analysis.MaterialProperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("PMD.UnnecessaryImmutableUtilities")
public final class PartRules {

	/**
	 * A part's grid, one string per row with '#' for a filled cell and a space for an empty one,
	 * plus its output keys mapped to expression strings.
	 */
	public record Definition(List<String> pattern,
	                         Map<String, String> equations) {

		/**
		 * Counts every '#' across all rows, so blank cells don't count; for example
		 * guardedhandle's "###", " # ", " # " gives 3+1+1 = 5.
		 */
		public int units() {
			return this.pattern.stream().mapToInt(
				row -> (int) row.chars()
					.filter(c -> c == '#')
					.count()
			).sum();
		}

	}

	/**
	 * Declared before the two display fields on purpose: their initializers call patterns() and
	 * equations(), which read this field, so moving it below them would leave it null during class
	 * initialization.
	 */
	private static Map<String, Definition> definitions = defaults();
	private static Map<String, List<String>> displayPatterns =
		patterns();
	private static Map<String, Map<String, String>> displayEquations =
		equations();

	private PartRules() {}

	public static Map<String, Definition> definitions() {
		return definitions;
	}

	/**
	 * Builds a name-to-pattern view of the current table; Map.copyOf makes the result
	 * unmodifiable, but each pattern list is shared with its Definition, not copied.
	 */
	public static Map<String, List<String>> patterns() {
		final Map<String, List<String>> result =
			new LinkedHashMap<>();
		definitions.forEach(
			(name, definition) -> result.put(
				name,
				definition.pattern()
			)
		);
		return Map.copyOf(result);
	}

	public static Map<String, List<String>> displayPatterns() {
		return displayPatterns;
	}

	/**
	 * Replaces only the display view; definitions is untouched, and install() later overwrites
	 * this with patterns() again. The copy is shallow, so the caller's lists stay referenced.
	 */
	public static void displayPatterns(
		final Map<String, List<String>> patterns
	) {
		displayPatterns = Map.copyOf(patterns);
	}

	public static Map<String, Map<String, String>> equations() {
		final LinkedHashMap<String, Map<String, String>> result =
			new LinkedHashMap<>();
		definitions.forEach(
			(name, definition) -> result.put(
				name,
				definition.equations()
			)
		);
		return Map.copyOf(result);
	}

	public static Map<String, Map<String, String>> displayEquations() {
		return displayEquations;
	}

	/**
	 * Unlike the pattern setter, this copies each inner map too, so both levels of the stored view
	 * are unmodifiable. Map.copyOf throws on null keys or values at either level.
	 */
	public static void displayEquations(
		final Map<String, Map<String, String>> equations
	) {
		final LinkedHashMap<String, Map<String, String>> result =
			new LinkedHashMap<>();
		equations.forEach(
			(name, values) -> result.put(name, Map.copyOf(values))
		);
		displayEquations = Map.copyOf(result);
	}

	/**
	 * Builds the built-in table in three kinds of step: factory calls (blade, handle, shaft, head,
	 * armor) that generate equations from numeric factors, style() overlays that add or replace
	 * keys on an entry already put, and bowVariant() calls that derive a new entry from an
	 * existing one. An overlay or variant must come after the entry it reads, or get() returns
	 * null and it throws.
	 */
	public static Map<String, Definition> defaults() {
		final Map<String, Definition> result = new LinkedHashMap<>();

		// Example: blade factors .85, .85, .30 become "(1 + sharpness*0.45 + hardness*0.12) *
		// 0.85" for damage and "1.8 + speed*0.035 - density*0.035 + 0.3" for attack_speed.
		result.put("shortblade", blade(
			List.of("  #", " # ", "#  "),
			.85, .85, .30
		));

		// The int literals widen to double, so they print as "1.0" and "0.0" inside the generated
		// expressions.
		result.put("armingblade", blade(
			List.of("   #", "  # ", " #  ", "#   "),
			1, 1, 0
		));

		result.put("longblade", blade(
			List.of("    #", "   # ", "  #  ", " #   ", "#    "),
			1.25,
			1.15, -.35
		));

		result.put("basichandle", handle(
			List.of("#", "#"),
			1, 0
		));

		result.put("guardedhandle", handle(
			List.of("###", " # ", " # "),
			1.1, -.05
		));

		result.put("handandahalfhandle", handle(
			List.of("###", " # ", " # ", " # "),
			1.2, .1
		));

		result.put("longhandle", handle(
			List.of("#", "#", "#", "#"),
			1.15, .2
		));

		result.put("toolhandle", handle(
			List.of(" # ", "###"),
			1.05, .05
		));

		result.put("pikeshaft", shaft(
			List.of("##", "##", "##", "##", "##"),
			.75, 1.8
		));

		result.put("shaft", shaft(
			List.of("#", "#", "#"),
			1, .25
		));

		result.put("heavyshaft", shaft(
			List.of("##", "##", "##"),
			1.25, .4
		));

		// Head factors feed damage and a leading constant: pickhead's attack_speed becomes
		// "1.2+speed*0.025-density*0.025".
		result.put("pickhead", head(
			List.of("#####", "  #  "),
			.65, 1.2
		));

		result.put("axehead", head(
			List.of("## ", "###", "## "),
			1.25, .9
		));

		result.put("hoehead", head(
			List.of("###", "  #"),
			.45, 2
		));

		result.put("shovelhead", head(
			List.of("##", " #"),
			.55, 1.3
		));

		result.put("rapierblade", blade(
			List.of(" #", "# "),
			.75, .7, .2
		));

		result.put("cleaverblade", blade(
			List.of("  ##", " ###", "### ", "##  "),
			1.35, 1.15, -.5
		));

		result.put("hammerhead", head(
			List.of("#####", "#####", "  #  ", "  #  "),
			1.4, .65
		));

		result.put("mattockhead", head(
			List.of("#### ", "  ###", "  #  "),
			.8, 1.1
		));

		result.put("wrappedhandle", handle(
			List.of("##", " #", " #"),
			1.1, .1
		));

		result.put("counterweighthandle", handle(
			List.of(" # ", " # ", "###"),
			1.2, -.1
		));

		result.put("bracedhandle", handle(
			List.of("###", " # ", "###"),
			1.15, -.15
		));

		result.put("hollowshaft", shaft(
			List.of("##", " #", " #", "##"),
			.8, .5
		));

		result.put("bracedshaft", shaft(
			List.of(" # ", "###", " # ", " # "),
			1.4, .15
		));

		// From here on the style calls merge extra keys into entries created above; a key that
		// already exists, such as hammerhead's damage, replaces the factory expression.
		style(result, "shortblade", Map.of(
			"combo_bonus",
			"clamp(2.5+flexibility*0.05+speed*0.1,2.5,6)"
		));
		style(result, "armingblade", Map.of(
			"opening_bonus",
			"10+hardness/(40+hardness)*12"
		));
		style(result, "longblade", Map.of(
			"sweep_ratio",
			"15+sharpness/(25+sharpness)*15",
			"sweep_radius",
			"1.6",
			"weapon_reach",
			"0.3"
		));
		style(result, "rapierblade", Map.of(
			"armor_piercing",
			"15+sharpness/(25+sharpness)*35",
			"weapon_reach",
			"0.25"
		));
		style(result, "cleaverblade", Map.of(
			"sweep_ratio",
			"30+sharpness/(30+sharpness)*20",
			"sweep_radius",
			"1.4",
			"knockback",
			"0.3+density/(20+density)*0.5"
		));
		style(result, "guardedhandle", Map.of(
			"guard", "8+hardness/(30+hardness)*18"
		));
		style(result, "handandahalfhandle", Map.of(
			"two_hand_bonus",
			"10+flexibility/(30+flexibility)*12"
		));
		style(result, "longhandle", Map.of(
			"weapon_reach",
			"0.25",
			"two_hand_bonus",
			"8",
			"mining_reach",
			"0.2"
		));
		style(result, "toolhandle", Map.of(
			"mining_multiplier", "1.15"
		));
		style(result, "wrappedhandle", Map.of(
			"guard",
			"4+flexibility/(40+flexibility)*8",
			"wear_multiplier",
			"0.7+density/(30+density)*0.15"
		));
		// These mass expressions replace the factory's plain "density * units" for the same key.
		style(result, "counterweighthandle", Map.of(
			"knockback_resistance",
			"clamp(density/0.9,2.5,25)",
			"mass",
			"density*units*1.45"
		));
		style(result, "heavyshaft", Map.of(
			"knockback",
			"0.15+sqrt(density)*0.04",
			"impact_bonus",
			"5+density/(30+density)*8"
		));
		style(result, "pikeshaft", Map.of(
			"mass",
			"density*units",
			"speed_bonus",
			"-0.4-density*0.035+flexibility*0.008",
			"wear_multiplier",
			"1.65",
			"weapon_reach",
			"1.2",
			"mining_reach",
			"1.2"
		));
		style(result, "hollowshaft", Map.of(
			"mass",
			"density*units*0.3",
			"speed_bonus",
			"0.1+flexibility*0.012-density*0.01",
			"wear_multiplier",
			"1.25",
			"mining_reach",
			"0.3"
		));
		style(result, "bracedshaft", Map.of(
			"mass",
			"density*units*1.2",
			"wear_multiplier",
			"1.1",
			"speed_bonus",
			"-0.12-density*0.025",
			"guard",
			"3+hardness/(50+hardness)*5"
		));

		style(result, "bracedhandle", Map.of(
			"mass",
			"density*units*1.2",
			"speed_bonus",
			"-0.15-density*0.02",
			"wear_multiplier",
			"1.0"
		));

		style(result, "hammerhead", Map.of(
			"damage",
			"(1+hardness*0.45+density*0.12)*1.15",
			"armor_piercing",
			"8+hardness/(40+hardness)*12",
			"knockback",
			"0.5+density/(20+density)*0.8",
			"mining_multiplier",
			"0.7",
			"mining_area",
			"1"
		));

		style(result, "mattockhead", Map.of(
			"mining_multiplier",
			"0.85"
		));

		// The share scales both armor and durability: helmet's .15 gives
		// "clamp((hardness*1.5+density*0.9)*0.15,0,30)" and "max(1,durability*0.15)".
		result.put("helmet", armor(List.of("###", "# #"), .15));
		result.put("chestplate", armor(
			List.of("# #", "###", "###"),
			.4
		));
		result.put("leggings", armor(
			List.of("###", "# #", "# #"),
			.3
		));
		result.put("boots", armor(List.of("# #", "# #"), .15));
		result.put("shield", new Definition(
			List.of("###", "###", " # "),
			Map.of(
				"durability", "durability*1.25",
				"block_strength",
				"hardness + flexibility*0.5",
				"mass", "density*units"
			)
		));

		// Bow and arrow parts are built directly, with no factory, and must be put before the
		// bowVariant calls below that read them.
		result.put("bowbody", new Definition(
			List.of(" ## ", "#   ", "#   ", "#   ", " ## "),
			Map.of(
				"durability", "durability",
				"draw_speed",
				"clamp(0.65+flexibility*0.075,0.35,1.8)",
				"projectile_speed",
				"clamp(0.7+hardness*0.03+flexibility*0.04,0.3,2)",
				"damage_multiplier",
				"clamp(1+magic_emission*0.025+hardness*0.01,0.5,3)",
				"mass", "density*units"
			)
		));

		result.put("bowstring", new Definition(List.of("####"), Map.of(
			"durability_multiplier",
			"clamp(0.4+flexibility*0.065,0.2,1.5)",
			"draw_speed_multiplier",
			"clamp(0.3+flexibility*0.12,0.15,2)",
			"projectile_speed_multiplier",
			"clamp(0.4+flexibility*0.1,0.15,2)",
			"mass", "density*units"
		)));

		result.put("arrowhead", new Definition(
			List.of("#"),
			Map.of(
				"damage_multiplier",
				"clamp(0.7+sharpness*0.06,0.25,4)",
				"mass", "density*units"
			)
		));

		result.put("bluntarrowhead", new Definition(
			List.of("##", "##"),
			Map.of(
				"damage_multiplier",
				"clamp(0.45+hardness*0.035+density*0.025,0.3,2)",
				"ammo_uses",
				"clamp(2+durability/80,2,64)",
				"mass", "density*units"
			)
		));

		result.put("arrowshaft", new Definition(
			List.of("###"),
			Map.of(
				"projectile_speed_multiplier",
				"clamp(1.1-density*0.025+flexibility*0.015,0.4,1.5)",
				"mass", "density*units"
			)
		));

		result.put("fletching", new Definition(
			List.of("##"),
			Map.of(
				"accuracy",
				"clamp(0.4+flexibility*0.1-density*0.025,0.15,2)",
				"mass", "density*units"
			)
		));

		// Starts from bowbody's equations and replaces three keys, so damage_multiplier and mass
		// are inherited unchanged.
		result.put("shortbowbody", bowVariant(
			result.get("bowbody"),
			List.of(" ##", "#  ", " ##"),
			Map.of(
				"draw_speed",
				"clamp(0.9+flexibility*0.09,0.4,2.2)",
				"projectile_speed",
				"clamp(0.55+hardness*0.025+flexibility*0.03,0.25,1.5)",
				"durability", "durability*0.8"
			)
		));

		result.put("longbowbody", bowVariant(
			result.get("bowbody"),
			List.of(" ###", "#   ", "#   ", "#   ", " ###"),
			Map.of(
				"draw_speed",
				"clamp(0.45+flexibility*0.05,0.25,1.3)",
				"projectile_speed",
				"clamp(0.95+hardness*0.04+flexibility*0.045,0.4,2.5)",
				"damage_multiplier",
				"clamp(1.15+magic_emission*0.025+hardness*0.012,0.5,3.3)"
			)
		));

		result.put("braidedbowstring", bowVariant(
			result.get("bowstring"),
			List.of("####", "####"),
			Map.of(
				"durability_multiplier",
				"clamp(0.8+flexibility*0.075,0.5,2)",
				"draw_speed_multiplier",
				"clamp(0.25+flexibility*0.1,0.15,1.7)",
				"projectile_speed_multiplier",
				"clamp(0.55+flexibility*0.11,0.2,2.2)"
			)
		));

		result.put("barbedarrowhead", bowVariant(
			result.get("arrowhead"),
			List.of(" # ", "###", "# #"),
			Map.of(
				"damage_multiplier",
				"clamp(0.8+sharpness*0.065,0.3,4)",
				"barb_slow", "clamp(20+sharpness*2,20,60)"
			)
		));

		result.put("heavyarrowshaft", bowVariant(
			result.get("arrowshaft"),
			List.of("####", "  ##"),
			Map.of(
				"projectile_speed_multiplier",
				"clamp(0.9-density*0.025+flexibility*0.01,0.3,1.2)",
				"arrow_knockback",
				"clamp(0.2+density*0.03,0.2,0.8)"
			)
		));

		// The middle row is a single space; it passes read()'s row check and counts as no unit, so
		// units() is 2.
		result.put("widefletching", bowVariant(
			result.get("fletching"),
			List.of("#", " ", "#"),
			Map.of(
				"accuracy",
				"clamp(0.7+flexibility*0.14-density*0.025,0.25,2.8)",
				"speed_multiplier",
				"0.85"
			)
		));

		result.put("macehead", head(
			List.of(" # ", "###", "###", " # "),
			1.4, .7
		));

		result.put("flangedmacehead", head(
			List.of("# #", "###", "# #", " # "),
			1.6, .55
		));

		result.put("sicklehead", head(
			List.of(" ###", "#  #", "  # "),
			.8, 1.7
		));

		result.put("scythehead", head(
			List.of("#####", "#    ", " #   "),
			1.2, .8
		));

		result.put("warpickhead", head(
			List.of("####", " #  ", " #  "),
			1.1, 1
		));

		result.put("crowbillhead", head(
			List.of(" ###", "##  ", " #  ", " #  "),
			1.3, .8
		));

		style(result, "macehead", Map.of(
			"armor_piercing",
			"10+hardness/(20+hardness)*20",
			"knockback",
			"0.3+sqrt(density)*0.15"
		));

		style(result, "flangedmacehead", Map.of(
			"armor_piercing",
			"20+hardness/(20+hardness)*25",
			"knockback",
			"0.6+sqrt(density)*0.18"
		));

		style(result, "sicklehead", Map.of(
			"sweep_ratio",
			"30",
			"sweep_radius",
			"1.2"
		));

		style(result, "scythehead", Map.of(
			"sweep_ratio",
			"60",
			"sweep_radius",
			"2.2",
			"weapon_reach",
			"0.5"
		));

		style(result, "warpickhead", Map.of(
			"armor_piercing",
			"20+sharpness/(20+sharpness)*25"
		));

		style(result, "crowbillhead", Map.of(
			"armor_piercing",
			"30+sharpness/(20+sharpness)*30",
			"wear_multiplier",
			"1.3"
		));

		result.put("focus", new Definition(
			List.of("#####", "#####", "#####", "#####", "#####"),
			Map.of(
				"durability", "durability*2",
				"mass", "density*units",
				"focus_power",
				"1+magic_emission/(20+magic_emission)*1.5",
				"cast_range",
				"10+sqrt(magic_emission)*0.8",
				"cast_cooldown",
				"max(12,32-magic_absorption*0.2+sqrt(density)*1.2)"
			)
		));

		result.put("buckler", new Definition(
			List.of(" # ", "###", " # "),
			Map.of(
				"durability", "durability*0.8",
				"block_strength",
				"hardness*0.6+flexibility",
				"mass", "density*units*0.65"
			)
		));

		result.put("elytra", new Definition(
			List.of("#   #", "## ##", "## ##", "#   #"),
			Map.of(
				"durability",
				"max(1,durability*(0.35+flexibility*0.08)/(1+density*0.15))",
				"mass", "density*units"
			)
		));

		// Overlaid after the put on the line above, because style() needs the entry to exist.
		style(result, "elytra", Map.of(
			"flight_lift",
			"clamp(0.65+flexibility*0.045-density*0.018,0.45,1.9)",
			"flight_drag",
			"clamp(1.2+density*0.018-flexibility*0.025-hardness*0.004,0.4,1.8)",
			"flight_steering",
			"clamp(0.55+flexibility*0.07-density*0.012,0.3,2.6)",
			"flight_speed",
			"clamp(1.35+sqrt(density)*0.12+hardness*0.006,1.35,2.8)",
			"dive_recovery",
			"clamp(0.5+flexibility*0.075-hardness*0.004,0.35,2.4)",
			"boost_efficiency",
			"clamp(0.7+magic_emission*0.025+magic_absorption*0.012-density*0.008,0.5,2)",
			"impact_cushioning",
			"clamp(flexibility/(40+flexibility)*0.4,0,0.4)"
		));

		return result;
	}

	/**
	 * Like style(), but it stores the merged result under a new name with its own pattern, leaving
	 * the base entry unchanged.
	 */
	private static Definition bowVariant(
		final Definition base,
		final List<String> pattern,
		final Map<String, String> extra
	) {
		final Map<String, String> equations =
			new LinkedHashMap<>(base.equations());
		equations.putAll(extra);
		return new Definition(pattern, Map.copyOf(equations));
	}

	/**
	 * Keys in extra win over keys of the same name in the base; the pattern is kept.
	 */
	private static void style(
		final Map<String, Definition> definitions,
		final String shape,
		final Map<String, String> extra
	) {
		final Definition base = definitions.get(shape);
		final Map<String, String> equations = new LinkedHashMap<>(
			base.equations()
		);
		equations.putAll(extra);
		definitions.put(
			shape,
			new Definition(base.pattern(), Map.copyOf(equations))
		);
	}

	/**
	 * The durability factor sits inside the clamp, so "clamp((...)*1.25,0.7,1.8)" for heavyshaft
	 * can still be capped at 1.8; reach is stored as a constant expression such as "1.8".
	 */
	private static Definition shaft(
		final List<String> pattern,
		final double durability,
		final double reach
	) {
		return new Definition(pattern, Map.of(
			"durability_multiplier",
			"clamp((0.9 + flexibility*0.015 + hardness*0.005)*" +
				durability +
				",0.7,1.8)",
			"damage_multiplier",
			"clamp(1 + hardness*0.003,0.9,1.2)",
			"speed_bonus",
			"flexibility*0.01-density*0.025",
			"reach_bonus", String.valueOf(reach),
			"mass", "density*units"
		));
	}

	/**
	 * The speed argument is a numeric prefix, while "speed" inside the string is the material
	 * property evaluated later.
	 */
	private static Definition head(
		final List<String> pattern,
		final double damage,
		final double speed
	) {
		return new Definition(pattern, Map.of(
			"damage",
			"(1+sharpness*0.4+hardness*0.2)*" + damage,
			"durability",
			"durability*(1-brittle*0.15)",
			"attack_speed",
			speed + "+speed*0.025-density*0.025",
			"mining_speed",
			"max(1,speed*(1+hardness*0.02))",
			"mass", "density*units"
		));
	}

	private static Definition armor(
		final List<String> pattern,
		final double share
	) {
		return new Definition(pattern, Map.of(
			"armor",
			"clamp((hardness*1.5+density*0.9)*" + share + ",0,30)",
			"armor_toughness",
			"clamp(hardness*0.05,0,20)",
			"durability",
			"max(1,durability*" + share + ")",
			"mass", "density*units"
		));
	}

	/**
	 * Inside the strings "durability" and "speed" are material properties; the parameters of the
	 * same names are numeric factors joined in as text.
	 */
	private static Definition blade(
		final List<String> pattern,
		final double damage,
		final double durability,
		final double speed
	) {
		return new Definition(pattern, Map.of(
			"damage",
			"(1 + sharpness*0.45 + hardness*0.12) * " + damage,
			"durability",
			"durability * " + durability + " * (1 - brittle*0.15)",
			"attack_speed",
			"1.8 + speed*0.035 - density*0.035 + " + speed,
			"mass", "density * units"
		));
	}

	/**
	 * For basichandle this yields "clamp((0.8 + flexibility*0.025 + durability/8000) * 1.0, 0.65,
	 * 1.6)" for durability_multiplier.
	 */
	private static Definition handle(
		final List<String> pattern,
		final double durability,
		final double speed
	) {
		return new Definition(pattern, Map.of(
			"damage_multiplier",
			"clamp(0.95 + hardness*0.003 + flexibility*0.005, 0.85, 1.15)",
			"durability_multiplier", "clamp((0.8 + flexibility*0.025 + durability/8000) * " +
				durability +
				", 0.65, 1.6)",
			"speed_bonus", "flexibility*0.025 + speed*0.01 - density*0.02 + " +
				speed,
			"mass", "density * units"
		));
	}

	/**
	 * Evaluates every equation of one shape against a material and hands the raw results to
	 * GearMechanics.convert, which produces the returned map. The shape must be a key of the
	 * installed definitions, or get() returns null and the call throws.
	 */
	public static Map<String, Double> convert(
		final String shape,
		final MaterialProperties properties,
		final int units
	) {
		final Map<String, Double> inputs =
			new LinkedHashMap<>(properties.values());
		// Every known flag is set to 0 first and then the material's own flags are set to 1, so
		// expressions that name a flag always find a value.
		MaterialProperties.FLAGS.forEach(
			flag -> inputs.put(flag, 0.0)
		);
		properties.flags().forEach(flag -> inputs.put(flag, 1.0));
		// A fallback used only when neither the property values nor the flags supplied brittle; a
		// set brittle flag keeps its 1.
		inputs.putIfAbsent("brittle", 0.0);
		// Lets expressions such as "density*units" scale with the number of cells the caller
		// reports.
		inputs.put("units", (double) units);
		final Map<String, Double> result = new LinkedHashMap<>();
		definitions.get(shape).equations()
			.forEach(
				(key, value) -> result.put(
					key,
					Equation.evaluate(value, inputs)
				)
			);
		return GearMechanics.convert(shape, properties, result);
	}

	/**
	 * Loads config/calrobex/parts.json relative to the working directory, merges it over
	 * defaults(), validates the result, writes it back and returns it unmodifiable. It does not
	 * install the result.
	 */
	public static Map<String, Definition> read() throws IOException {
		final Path path = Path.of(
			"config",
			"calrobex",
			"parts.json"
		);
		final Map<String, Definition> candidate = defaults();
		if (Files.exists(path)) {
			final JsonObject json = JsonParser.parseString(
				Files.readString(path)
			).getAsJsonObject();
			// Only names present in defaults() are read; extra top-level names in the file are
			// ignored and so dropped when the file is rewritten.
			for (final String name : candidate.keySet()) {
				if (!json.has(name)) continue;
				final JsonObject entry =
					json.getAsJsonObject(name);
				// A missing "pattern" keeps the default grid; a present one is read as an array of
				// strings.
				List<String> pattern = entry.has("pattern")
					? Streams.stream(entry.getAsJsonArray("pattern"))
					.map(JsonElement::getAsString).toList()
					: candidate.get(name).pattern();
				// These two exact file patterns are discarded and the default grid is used
				// instead.
				if (
					name.equals("shovelhead") &&
						pattern.equals(
							List.of("###", "###", " # ", " # ")
						)
				) {
					pattern = candidate.get(name).pattern();
				}
				if (
					name.equals("widefletching") &&
						pattern.equals(
							List.of("## ", "###", " ##")
						)
				) {
					pattern = candidate.get(name).pattern();
				}
				// File equations are merged over the defaults, so keys the file omits keep their
				// default expressions.
				final Map<String, String> equations =
					new LinkedHashMap<>(
						candidate.get(name).equations()
					);
				if (entry.has("equations"))
					entry.getAsJsonObject("equations")
						.entrySet().forEach(
							e -> {
								// This one exact bracedshaft expression from the file is skipped,
								// leaving the default wear_multiplier in place.
								if (
									name.equals("bracedshaft") &&
										e.getKey()
											.equals("wear_multiplier") &&
										e.getValue().getAsString()
											.equals(
												"0.6+12/(40+hardness)*0.2"
											)
								) {
									return;
								}
								equations.put(
									e.getKey(),
									e.getValue().getAsString()
								);
							}
						);
				// Replacing the value of an existing key is not a structural change to the
				// LinkedHashMap, so this put doesn't break the iteration over keySet().
				candidate.put(
					name,
					new Definition(
						pattern,
						Map.copyOf(equations)
					)
				);
			}
		} else {
			// With no file, the defaults are written first; the check below then still runs on
			// them.
			Files.createDirectories(path.getParent());
			Files.writeString(
				path,
				new GsonBuilder()
					.setPrettyPrinting()
					.create()
					.toJson(candidate)
			);
		}
		// Each pattern must have 1 to 5 rows, rows of equal length 1 to 5 made only of ' ' and
		// '#', at least one '#', and a grid that differs from every earlier one; List equality
		// compares row by row. Any failure throws and leaves the file as it was.
		final Set<List<String>> seen = new HashSet<>();
		for (final Map.Entry<String, Definition> entry :
			candidate.entrySet()) {
			final Definition definition = entry.getValue();
			final List<String> pattern = definition.pattern();
			if (
				pattern.isEmpty() || pattern.size() > 5 ||
					pattern.getFirst().isEmpty() ||
					pattern.getFirst().length() > 5 ||
					pattern.stream().anyMatch(
						row -> row.length() !=
							pattern.getFirst().length() ||
							!row.matches("[ #]+")
					) ||
					definition.units() == 0 ||
					!seen.add(pattern)
			) {
				throw new IllegalArgumentException(
					"Invalid or duplicate pattern: " + entry.getKey()
				);
			}
			// Every expression is evaluated once with each property at 1, each flag and brittle at
			// 0 and the real unit count; the results are discarded, so only an exception thrown by
			// Equation.evaluate stops the load.
			final Map<String, Double> validation =
				new LinkedHashMap<>();
			MaterialProperties.NAMES.forEach(
				name -> validation.put(name, 1.0)
			);
			MaterialProperties.FLAGS.forEach(
				name -> validation.put(name, 0.0)
			);
			validation.put("units", (double) definition.units());
			validation.put("brittle", 0.0);
			definition.equations().values().forEach(
				equation -> Equation.evaluate(
					equation,
					validation
				)
			);
		}
		// Rewrites the file with the merged table, so entries the file lacked are added with their
		// defaults.
		Files.writeString(
			path,
			new GsonBuilder()
				.setPrettyPrinting()
				.create()
				.toJson(candidate)
		);
		return Map.copyOf(candidate);
	}

	/**
	 * Definitions must be replaced first because patterns() and equations() read it; the rebuild
	 * drops any display overrides set earlier.
	 */
	public static void install(final Map<String, Definition> values) {
		definitions = Map.copyOf(values);
		displayPatterns = patterns();
		displayEquations = equations();
	}

}
