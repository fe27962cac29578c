/*
 * Provides one shared tuning object whose effectiveCount damps stack counts using the
 * stacking_floor and stacking_rarity_scale equations of the active MaterialRules table.
 */
package dev.calrobex.analysis;

import java.util.Map;

import net.minecraft.server.MinecraftServer;

public final class TuningConfig {
    private static final TuningConfig INSTANCE = new TuningConfig();

    private TuningConfig() {
    }

    public static TuningConfig get(MinecraftServer server) {
        return INSTANCE;
    }

    /**
     * With floor 0.5 and scale 64, rarity 0 gives exponent 0.5, so 16 counts as 4; rarity 64 or
     * more gives exponent 1, keeping 16.
     */
    public double effectiveCount(double count, double rarity) {
        if (count <= 1D) return count;
        var floor = Math.clamp(Equation.evaluate(MaterialRules.equations().get("stacking_floor"), Map.of()), 0D, 1D);
        var reference = Math.max(.001D, Equation.evaluate(MaterialRules.equations().get("stacking_rarity_scale"), Map.of()));
        // Rarer materials stack closer to linearly; common ones are damped down towards the floor exponent.
        var exponent = floor + (1D - floor) * Math.min(1D, Math.log1p(Math.max(0D, rarity)) / Math.log1p(reference));
        return Math.pow(count, exponent);
    }
}
