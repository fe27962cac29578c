/*
 * Checks that SourceMaterialProfiles.apply names the matching profile, clamps only that profile's
 * stats in place, and returns an empty name when no tag matches.
 */
package dev.calrobex.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class SourceMaterialProfilesTest {
    @Test
    void firstMatchingProfileClampsOnlyItsStats() {
        // Mutable, since apply writes into it: hardness 1 becomes 6, flexibility 50 becomes 3, and
        // magic_absorption 9 is left alone.
        var values = new LinkedHashMap<>(Map.of("hardness", 1D, "flexibility", 50D, "magic_absorption", 9D));
        assertEquals("gem", SourceMaterialProfiles.apply(Set.of("c:metals", "c:gems"), values, 1, 0));
        assertEquals(6, values.get("hardness"));
        assertEquals(3, values.get("flexibility"));
        assertEquals(9, values.get("magic_absorption"));
        assertEquals("", SourceMaterialProfiles.apply(Set.of("minecraft:unknown"), values, 1, 0));
    }
}
