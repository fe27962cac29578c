// Stand-in for Minecraft's DimensionType: only what calrobex calls.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/** The fixed traits of a dimension: time, sky, heat and build height. */
public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm,
                            boolean natural, int minY, int height) {
    public static DimensionType overworld() {
        return new DimensionType(OptionalLong.empty(), true, false, false, true, -64, 384);
    }

    public static DimensionType nether() {
        return new DimensionType(OptionalLong.of(18000L), false, true, true, false, 0, 256);
    }

    public static DimensionType end() {
        return new DimensionType(OptionalLong.of(6000L), false, false, false, false, 0, 256);
    }

    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }
}
