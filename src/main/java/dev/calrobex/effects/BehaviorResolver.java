/*
 * Expands a stack into the material stacks it was built from and turns a tool's materials into
 * behavior contributions. materials() recurses through alloys, tool parts and container slots.
 * resolve() profiles each material through BehaviorAnalysis and keeps only non-empty, distinct
 * ones.
 */
package dev.calrobex.effects;

import dev.calrobex.alloy.Alloys;
import dev.calrobex.parts.PartDurability;
import dev.calrobex.parts.ToolItem;
import dev.calrobex.parts.VisualParts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class BehaviorResolver {
    public record Contribution(ItemStack material, double weight, BehaviorAnalysis.Profile profile) {
    }

    private BehaviorResolver() {
    }

    public static List<ItemStack> materials(ItemStack stack) {
        // The order of checks matters: alloys are handled first, then non-material items yield
        // nothing, then multi-part stacks recurse into each part's materials.
        if (Alloys.isAlloy(stack)) return Alloys.sources(stack);
        if (!VisualParts.isMaterialItem(stack.getItem())) return List.of();
        if (stack.has(VisualParts.TOOL_PARTS.get()))
            return PartDurability.parts(stack).stream()
                    .flatMap(part -> materials(part).stream())
                    .toList();
        List<ItemStack> result = new ArrayList<>();
        // Otherwise each container slot is read, and each non-empty slot contributes whatever
        // Alloys.sources returns for its material.
        for (int index = 0;
             index < stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).getSlots();
             index++) {
            var source = VisualParts.material(stack, index);
            if (!source.isEmpty()) {
                result.addAll(Alloys.sources(source));
            }
        }
        return List.copyOf(result);
    }

    public static List<Contribution> resolve(ItemStack stack, MinecraftServer server) {
        if (!(stack.getItem() instanceof ToolItem)) return List.of();
        List<Contribution> result = new ArrayList<>();
        for (ItemStack source : materials(stack)) {
            var profile = BehaviorAnalysis.profile(source, server);
            // Skip empty profiles and materials that were already counted
            if (profile.isEmpty() || !result.stream()
                    .noneMatch(existing -> ItemStack.isSameItemSameComponents(existing.material(), source)))
                continue;
            // Every kept material gets the same weight of 1.0, so a tool with three distinct
            // materials yields three equal contributions.
            result.add(new Contribution(source, 1.0, profile));
        }
        return List.copyOf(result);
    }

    public static void clear() {
    }
}
