/*
 * Computes the crafting result of a 5x5 grid, deferring first to AssemblyRecipe. Otherwise any
 * material item, as judged by VisualParts, rejects the grid. Each PartRules pattern is then tried
 * at every offset, plain and mirrored, and the grid's filled cells must match the '#' cells
 * exactly. The filled cells must all hold one item, except the first cell of a wrapped handle. The
 * first match is built through WrappedHandles or PartStats.
 */
package dev.calrobex.table;

import dev.calrobex.parts.AssemblyRecipe;
import dev.calrobex.parts.PartRules;
import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.VisualParts;
import dev.calrobex.parts.WrappedHandles;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

/** Exact 5x5 part recipe role matcher. */
public final class PartCrafting {
	private PartCrafting() {}

	public static ItemStack result(CraftingContainer grid, MinecraftServer server) {
		ItemStack merged = AssemblyRecipe.result(grid.asCraftInput());
		if (!merged.isEmpty()) return merged; ItemStack material = ItemStack.EMPTY;
		// material only records that some slot is filled; an empty grid yields no result.
		for (int i = 0; i < grid.getContainerSize(); i++) { ItemStack s = grid.getItem(i); if (s.isEmpty()) continue; if (VisualParts.isMaterialItem(s.getItem())) return ItemStack.EMPTY; if (material.isEmpty()) material = s; }
		if (material.isEmpty()) return ItemStack.EMPTY;
		for (var entry : PartRules.definitions().entrySet()) {
			List<String> rows = entry.getValue().pattern(); int pw = rows.getFirst().length(), ph = rows.size();
			// A pattern 3 wide and 2 tall gives 3 x-offsets and 4 y-offsets, each tried plain and
			// mirrored. The first match returns, so the iteration order of the definitions decides
			// between overlapping patterns.
			for (int y = 0; y <= 5 - ph; y++) for (int x = 0; x <= 5 - pw; x++) for (boolean mirror : List.of(false, true)) if (matches(grid, rows, x, y, mirror)) {
				ItemStack rod = ItemStack.EMPTY, wrap = ItemStack.EMPTY; boolean wrapped = entry.getKey().equals("wrappedhandle");
				for (int py = 0; py < ph; py++) for (int px = 0; px < pw; px++) if (rows.get(py).charAt(px) == '#') {
					// Mirroring reverses the column; with pw 3, pattern column 0 reads grid column
					// x+2.
					ItemStack stack = grid.getItem(x + (mirror ? pw - 1 - px : px) + (y + py) * 5);
					// For wrappedhandle, the first '#' cell in row-major pattern order becomes the
					// wrap. Every other '#' cell must hold the same item and components as the
					// first of them, or the grid fails.
					if (wrapped && wrap.isEmpty()) wrap = stack; else if (rod.isEmpty()) rod = stack; else if (!ItemStack.isSameItemSameComponents(rod, stack)) return ItemStack.EMPTY;
				}
				if (rod.isEmpty()) return ItemStack.EMPTY;
				return wrapped ? WrappedHandles.create(rod, wrap, entry.getValue().units(), server) : PartStats.part(entry.getKey(), rod, entry.getValue().units(), server);
			}
		}
		return ItemStack.EMPTY;
	}

	private static boolean matches(CraftingContainer grid, List<String> rows, int ox, int oy, boolean mirror) {
		int pw = rows.getFirst().length();
		for (int y = 0; y < 5; y++) for (int x = 0; x < 5; x++) {
			int px = x - ox, py = y - oy; boolean material = py >= 0 && py < rows.size() && px >= 0 && px < pw && rows.get(py).charAt(mirror ? pw - 1 - px : px) == '#';
			// A cell fails if it is filled where the pattern has no '#', or empty where it has
			// one, so stray items anywhere in the grid reject the placement.
			if (material == grid.getItem(x + y * 5).isEmpty()) return false;
		}
		return true;
	}
}
