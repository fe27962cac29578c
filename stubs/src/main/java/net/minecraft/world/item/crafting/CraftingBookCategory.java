// Stand-in for Minecraft's CraftingBookCategory: only what calrobex calls.
package net.minecraft.world.item.crafting;

import java.util.Locale;

public enum CraftingBookCategory {
    BUILDING,
    REDSTONE,
    EQUIPMENT,
    MISC;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static CraftingBookCategory byName(String name, CraftingBookCategory fallback) {
        for (CraftingBookCategory category : values())
            if (category.getSerializedName().equals(name)) return category;
        return fallback;
    }
}
