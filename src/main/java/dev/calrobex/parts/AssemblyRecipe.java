package dev.calrobex.parts;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Joins two or three parts laid anywhere in a grid into one assembled item. */
public final class AssemblyRecipe extends CustomRecipe {
    public AssemblyRecipe(CraftingBookCategory category) {
        super(category);
    }

    /**
     * EMPTY when the filled cells are not parts that fit together, so the Crafty Table falls
     * through to its single-material part patterns.
     */
    public static ItemStack result(CraftingInput input) {
        // Empty cells are dropped, so placement does not matter; the parts keep the grid's
        // row-by-row order.
        return PartStats.assemble(input.items().stream().filter(stack -> !stack.isEmpty()).toList());
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Both matches and assemble compute the full result.
        return !result(input).isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result(input);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Two parts are the least an assembly needs.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return VisualParts.ASSEMBLY.get();
    }
}
