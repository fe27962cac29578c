/*
 * Holds the equation strings, keyed by stat name, that the analysis evaluates, and loads overrides
 * for them from config/calrobex/materials.json. read merges the file over the built-in table,
 * replaces recognised outdated formulas with current ones, test-evaluates every equation, and
 * writes the merged table back when the file was absent or held an outdated formula. read does not
 * change the active table; a caller passes its result to install, which swaps the shared map that
 * equations returns and then calls MaterialProperties.clear.
 */
package dev.calrobex.analysis;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MaterialRules {
    /**
     * Active table; starts as the built-in one and is only replaced whole by install, never edited
     * in place by this class.
     */
    private static Map<String, String> equations = defaults();

    private MaterialRules() {
    }

    public static Map<String, String> equations() {
        return equations;
    }

    /**
     * Builds a new mutable, insertion-ordered map on each call, so read can overwrite entries
     * without touching the active table; stats such as hardness, flexibility and density are read
     * as variables by later formulas.
     */
    public static Map<String, String> defaults() {
        var values = new LinkedHashMap<String, String>();
        values.put("stacking_floor", "0.5");
        values.put("stacking_rarity_scale", "64");
        values.put("flexibility", "max(0.1, (1 + fiber*7 + slime*8 + wood*3 + metal + softness*metal*1.5 - stone*0.8 - gem*0.8 - block_hardness*0.08) * sqrt(scale))");
        values.put("hardness", "max(max(0.1, (1 + metal*4 + stone*2 + gem*8 + sqrt(block_hardness)*1.5 + edge*0.15 - softness*2.5 - fiber*0.8 - edible*0.5) * scale), max(native_armor*0.2 + native_toughness*0.1, max(native_damage*0.35,max(0,native_tier)*3)))");
        values.put("density", "max(0.1, base_density + log(1+resistance)*0.12)");
        values.put("sharpness", "max(0.1, (hardness*0.6 + gem*2 + metal + edge - softness - fiber - edible) * sqrt(scale))");
        // The last factor is units raised to clamp(0.5+rarity/20,0.5,1): units 4 at rarity 0 gives
        // 4^0.5 = 2, and at rarity 10 or more gives 4^1 = 4.
        values.put("durability", "max(native_durability*(1-source_known+source_known*max(clamp(metal+stone+gem+bone+wood*0.75+fiber*0.5,0,1),clamp(source_hardness*2,0.015,1))), max(metal*220+wood*80+fiber*120+bone*90+slime*45, max(1,(estimated_durability/max(0.02,units)*(1-source_known*0.85)+hardness*(8-source_known*6))*(1-source_known+source_known*clamp(source_hardness*2,0.015,1))+(max(0,source_hardness)^1.25)*75)))*(max(0.02,units)^clamp(0.5+rarity/20,0.5,1))");
        values.put("speed", "max(0.2, max(native_speed, max(estimated_speed/max(1,units),sqrt(hardness)*1.2)) + flexibility*0.15 - density*0.08)");
        // native_tier acts as a switch: with 3, max(0,3)=3 and clamp(-3,0,1)=0, giving 3; with -1
        // the first term is 0 and the multiplier 1, so the tier estimated from hardness, rarity,
        // metal and bone is used.
        values.put("mining_tier", "max(0,native_tier) + clamp(-native_tier,0,1)*max(clamp(metal+stone+gem,0,1)*min(6,max(metal,floor(hardness/5 + rarity/5))),bone*min(4,floor(hardness/3.5)))");
        values.put("magic_absorption", "max(0, (magic*5 + gem*3 + fiber + native_enchantment*0.2 + rarity*0.5) * scale)");
        values.put("magic_emission", "max(0, (magic*5 + conductive*2 + light*0.4 + rarity*0.3) * scale)");
        values.put("enchantment_value", "max(native_enchantment, (1 + magic*10 + gem*4 + metal*3 + wood*5 + rarity) * sqrt(scale))");
        return values;
    }

    /**
     * Older built-in formulas; read treats a file value equal to one of these as never edited and
     * keeps the current default instead.
     */
    private static Map<String, String> previousDefaults() {
        return Map.of("durability", "max(native_durability, max(16, estimated_durability/max(1,units)*(max(1,units)^clamp(0.2+rarity/20,0.2,0.85)) + hardness*8 + sqrt(resistance)*2))",
                "flexibility", "max(0.1, (1 + fiber*7 + slime*8 + wood*3 + metal - stone*0.8 - gem*0.8 - block_hardness*0.08) * sqrt(scale))",
                "hardness", "max(0.1, (1 + metal*4 + stone*2 + gem*5 + sqrt(block_hardness)*1.5 - fiber*0.8 - edible*0.5) * scale)",
                "density", "max(0.1, 1 + metal*6 + stone*2.5 + gem*2 - fiber*0.8 - wood*0.4 + log(1+resistance)*0.3)",
                "sharpness", "max(0.1, (hardness*0.6 + gem*2 + metal - fiber - edible) * sqrt(scale))",
                "mining_tier", "max(0,native_tier) + clamp(-native_tier,0,1)*min(6,floor(hardness/5 + rarity/5))");
    }

    public static Map<String, String> read() throws IOException {
        var path = Path.of("config", "calrobex", "materials.json");
        var defaults = defaults();
        // A missing file is always written; an existing one only when an outdated formula is found
        // below.
        boolean rewrite = !Files.exists(path);
        if (Files.exists(path)) {
            var read = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            rewrite = false;
            // Only built-in keys are read, so unknown keys in the file are ignored and absent keys
            // keep their default without forcing a rewrite.
            for (var key : defaults.keySet()) {
                if (read.has(key)) {
                    var value = read.get(key).getAsString();
                    // && binds tighter than ||, so each line pairs one key with one exact older
                    // formula; a match keeps the current default and marks the file for rewriting.
                    if (key.equals("mining_tier") && value.equals("max(0,native_tier) + clamp(-native_tier,0,1)*clamp(metal+stone+gem,0,1)*min(6,max(metal,floor(hardness/5 + rarity/5)))")
                            || key.equals("speed") && value.equals("max(0.2, max(native_speed, estimated_speed/max(1,units)) + flexibility*0.15 - density*0.08)")
                            || key.equals("hardness") && value.equals("max(max(0.1, (1 + metal*4 + stone*2 + gem*8 + sqrt(block_hardness)*1.5 + edge*0.15 - softness*2.5 - fiber*0.8 - edible*0.5) * scale), max(native_armor*0.2 + native_toughness*0.1, native_damage*0.35))")
                            || key.equals("hardness") && value.equals("max(max(0.1, (1 + metal*4 + stone*2 + gem*5 + sqrt(block_hardness)*1.5 + edge*0.15 - softness*2.5 - fiber*0.8 - edible*0.5) * scale), max(native_armor*0.2 + native_toughness*0.1, native_damage*0.35))")
                            || key.equals("durability") && value.equals("max(native_durability*(1-source_known+source_known*max(clamp(metal+stone+gem,0,1),clamp(source_hardness*2,0.015,1)))*(max(0.02,units)^clamp(0.5+rarity/20,0.5,1)), max(1, (estimated_durability/max(0.02,units)*(1-source_known*0.85)+hardness*(8-source_known*6))*(1-source_known+source_known*clamp(source_hardness*2,0.015,1)) + (max(0,source_hardness)^1.25)*75)*(max(0.02,units)^clamp(0.5+rarity/20,0.5,1)))")
                            || key.equals("durability") && value.equals("max(native_durability*(1-source_known+source_known*clamp(source_hardness*2,0.015,1))*(max(0.02,units)^clamp(0.5+rarity/20,0.5,1)), max(1, (estimated_durability/max(0.02,units)*(1-source_known*0.85)+hardness*(8-source_known*6))*(1-source_known+source_known*clamp(source_hardness*2,0.015,1)) + (max(0,source_hardness)^1.25)*75)*(max(0.02,units)^clamp(0.5+rarity/20,0.5,1)))")
                            || key.equals("durability") && value.equals("max(native_durability*(max(0.02,units)^clamp(0.5+rarity/20,0.5,1)), max(4, (estimated_durability/max(0.02,units)+hardness*8)*(max(0.02,units)^clamp(0.5+rarity/20,0.5,1)) + sqrt(resistance)*2))")) {
                        rewrite = true;
                    } else if (value.equals(previousDefaults().get(key))) {
                        rewrite |= !value.equals(defaults.get(key));
                    } else {
                        // Any other value is a user override and replaces the default.
                        defaults.put(key, value);
                    }
                }
            }
        }
        // Every variable is set to 1 and each result is stored back into sample, so a later
        // formula can read an earlier stat; an exception from Equation.evaluate ends read before
        // anything is written or returned.
        var sample = new LinkedHashMap<String, Double>();
        for (var name : new String[]{"bone","metal","stone","wood","fiber","gem","slime","magic","conductive","edible","rarity","scale","source_known","source_hardness","block_hardness","resistance","light","native_durability","native_damage","native_speed","native_tier","native_enchantment","strength","estimated_durability","estimated_speed","units","base_density","edge","softness","native_armor","native_toughness"}) sample.put(name, 1.);
        for (var name : MaterialProperties.NAMES) sample.put(name, Equation.evaluate(defaults.get(name), sample));
        // Evaluated with an empty map and the result discarded, as TuningConfig.effectiveCount
        // evaluates these two values.
        for (var name : List.of("stacking_floor","stacking_rarity_scale")) Equation.evaluate(defaults.get(name), Map.of());
        if (rewrite) {
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(defaults));
        }
        // Immutable copy; it takes effect only once passed to install.
        return Map.copyOf(defaults);
    }

    public static void install(Map<String, String> values) {
        // Map.copyOf copies, so later edits to the caller's map do not reach the active table.
        equations = Map.copyOf(values);
        MaterialProperties.clear();
    }
}
