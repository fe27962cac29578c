/*
 * Loads per-material adjustment profiles for physical stats once, from the bundled resource, when
 * the class initializes, and applies the first matching profile to a stat map. Each profile has an
 * id, a tag set and, per stat, a multiplier, minimum, maximum and rarity scale. apply picks a
 * profile by overlap between its tags and the caller's source tags, rewrites the stats it names in
 * place, and returns its id, or an empty string when none matches.
 */
package dev.calrobex.analysis;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SourceMaterialProfiles {
    private record Adjustment(
            double multiplier, double minimum, double maximum, double rarityScale
    ) {
    }

    private record Profile(
            String id, Set<String> tags, Map<String, Adjustment> stats
    ) {
    }

    /**
     * Only these stats may appear in a profile; any other name makes loading fail.
     */
    private static final Set<String> PHYSICAL = Set.of(
            "flexibility", "hardness", "sharpness", "durability", "speed"
    );
    /**
     * Loaded in the static initializer, so a missing, malformed or invalid resource fails class
     * initialization.
     */
    private static final List<Profile> PROFILES = load();

    private SourceMaterialProfiles() {
    }

    private static List<Profile> load() {
        try (var input = SourceMaterialProfiles.class.getResourceAsStream(
                "/data/calrobex/source_material_profiles.json"
        )) {
            if (input == null) {
                throw new IllegalStateException("Missing source material profiles");
            }
            var json = JsonParser.parseReader(new InputStreamReader(
                    input, StandardCharsets.UTF_8
            )).getAsJsonArray();
            var profiles = new ArrayList<Profile>();
            var identifiers = new HashSet<String>();
            for (var value : json) {
                var entry = value.getAsJsonObject();
                var id = entry.get("id").getAsString();
                if (!identifiers.add(id)) {
                    throw new IllegalStateException("Duplicate source material profile " + id);
                }
                var tags = new LinkedHashSet<String>();
                entry.getAsJsonArray("tags").forEach(tag -> tags.add(tag.getAsString()));
                var stats = new LinkedHashMap<String, Adjustment>();
                entry.getAsJsonObject("stats").entrySet().forEach(stat -> {
                    if (!PHYSICAL.contains(stat.getKey())) {
                        throw new IllegalStateException(
                                "Invalid source statistic " + stat.getKey()
                        );
                    }
                    var rule = stat.getValue().getAsJsonObject();
                    var multiplier = rule.has("multiply") ? rule.get("multiply").getAsDouble() : 1.0;
                    // Omitted fields default to multiplier 1, minimum 0.05, rarity scale 0, and
                    // maximum 2,000,000 for durability or 10,000 otherwise, the same outer bounds
                    // apply uses.
                    var minimum = rule.has("min") ? rule.get("min").getAsDouble() : 0.05;
                    var maximum = rule.has("max")
                            ? rule.get("max").getAsDouble()
                            : stat.getKey().equals("durability") ? 2_000_000.0 : 10_000.0;
                    var rarityScale = rule.has("rarity_scale")
                            ? rule.get("rarity_scale").getAsDouble()
                            : 0.0;
                    // Rejects non-finite or negative values and a maximum below the minimum,
                    // keeping the clamp bounds in apply ordered.
                    if (!Double.isFinite(multiplier) || !Double.isFinite(minimum)
                            || !Double.isFinite(maximum) || !Double.isFinite(rarityScale)
                            || rarityScale < 0.0 || multiplier < 0.0 || minimum < 0.0
                            || maximum < minimum) {
                        throw new IllegalStateException(
                                "Invalid source material profile " + id
                        );
                    }
                    stats.put(stat.getKey(), new Adjustment(
                            multiplier, minimum, maximum, rarityScale
                    ));
                });
                profiles.add(new Profile(id, Set.copyOf(tags), Map.copyOf(stats)));
            }
            return List.copyOf(profiles);
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read source material profiles", exception);
        }
    }

    public static String apply(
            Set<String> sourceTags,
            Map<String, Double> values,
            double units,
            double rarity
    ) {
        // Profiles are tried in file order and the first sharing any tag wins.
        var profile = PROFILES.stream()
                .filter(rule -> sourceTags.stream().anyMatch(rule.tags()::contains))
                .findFirst();
        if (profile.isEmpty()) return "";
        // Same quantity factor as the durability equation; units floored at 0.02 keep it positive.
        var quantity = Math.pow(
                Math.max(0.02, units),
                Math.clamp(0.5 + rarity / 20.0, 0.5, 1.0)
        );

        profile.get().stats().forEach((name, adjustment) -> {
            var scale = name.equals("durability") ? quantity : 1.0;
            var upper = name.equals("durability") ? 2_000_000.0 : 10_000.0;
            // The lower bound is minimum*(1+rarity*rarityScale) capped at maximum, so it never
            // passes the upper bound. Example: durability with multiplier 1, minimum 100, maximum
            // 1000, rarity scale 0.1, rarity 5 and units 4 gives quantity 4^0.75 ≈ 2.83 and bounds
            // about 424 and 2828, so 300 becomes 424. Stats absent from values stay absent.
            values.computeIfPresent(name, (unused, value) -> Math.clamp(Math.clamp(
                    value * adjustment.multiplier(),
                    Math.min(adjustment.maximum(), adjustment.minimum()
                            * (1.0 + Math.max(0.0, rarity) * adjustment.rarityScale())) * scale,
                    adjustment.maximum() * scale
            ), 0.05, upper));
        });
        return profile.get().id();
    }
}
