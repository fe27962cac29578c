// Stand-in for Minecraft's FeatureFlagSet: only what calrobex calls.
package net.minecraft.world.flag;

import java.util.Set;

/** A set of enabled feature names; content needing no flag is always enabled. */
public record FeatureFlagSet(Set<String> flags) {
    /**
     * Flags are plain names here; the game's set holds FeatureFlag values, not strings.
     */
    public boolean contains(String flag) {
        return flags.contains(flag);
    }
}
