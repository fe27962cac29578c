// Stand-in for Minecraft's Stats: only what calrobex calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>(ResourceLocation.withDefaultNamespace("used"));

    private Stats() {
    }
}
