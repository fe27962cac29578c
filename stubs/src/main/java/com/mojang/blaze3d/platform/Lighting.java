// Stand-in for Minecraft's Lighting: only what calrobex calls; remembers the last setup so it can be read back.
package com.mojang.blaze3d.platform;

public final class Lighting {
    public enum Mode { FLAT_ITEMS, ITEMS_3D }

    private static Mode mode = Mode.ITEMS_3D;

    private Lighting() {}

    public static void setupForFlatItems() {
        // Only records the mode; unlike the game, this sets up no lighting.
        mode = Mode.FLAT_ITEMS;
    }

    public static void setupFor3DItems() {
        mode = Mode.ITEMS_3D;
    }

    /** Host side: the lighting set up last. */
    public static Mode mode() {
        return mode;
    }
}
