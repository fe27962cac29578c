// Stand-in for Minecraft's ItemProperties: model property functions, generic and per item.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemProperties {
    private static final Map<ResourceLocation, ItemPropertyFunction> GENERIC = new HashMap<>();
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static ItemPropertyFunction registerGeneric(ResourceLocation name, ItemPropertyFunction property) {
        GENERIC.put(name, property);
        return property;
    }

    public static void register(Item item, ResourceLocation name, ItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, ignored -> new HashMap<>()).put(name, property);
    }

    /** The item's own function for the name, else the generic one, else null. */
    public static ItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        var own = PROPERTIES.getOrDefault(stack.getItem(), Map.of()).get(name);
        // Minecraft checks the generic functions before the item's own.
        return own != null ? own : GENERIC.get(name);
    }
}
