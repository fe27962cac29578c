// Stand-in for Minecraft's Lighting: only what calrobex calls; remembers the last setup so it can be read back.
package com.mojang.blaze3d.platform;

public final class Lighting {
    public enum Mode { LEVEL, FLAT_ITEMS, ITEMS_3D, ENTITY_IN_INVENTORY }

    private static Mode mode = Mode.ITEMS_3D;

    private Lighting() {}

    public static void setupForFlatItems() {
        mode = Mode.FLAT_ITEMS;
    }

    public static void setupFor3DItems() {
        mode = Mode.ITEMS_3D;
    }

    public static void setupForEntityInInventory() {
        mode = Mode.ENTITY_IN_INVENTORY;
    }

    public static void setupLevel() {
        mode = Mode.LEVEL;
    }

    /** Host side: the lighting set up last. */
    public static Mode mode() {
        return mode;
    }
}
