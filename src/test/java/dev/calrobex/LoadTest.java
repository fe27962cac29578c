/*
 * Loads the mod through StandInLoader and checks that each deferred holder resolves to the very
 * object the built-in registries hold under the mod's id, across items, blocks, block-entity,
 * menu, recipe-serializer and entity types.
 */
package dev.calrobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.calrobex.parts.AssemblyRecipe;
import dev.calrobex.parts.VisualParts;
import dev.calrobex.table.CraftyTable;
import dev.calrobex.table.HotTable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import org.junit.jupiter.api.Test;
import standin.StandInLoader;

class LoadTest {
    /**
     * Builds ids in the mod's namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(Calrobex.MOD_ID, path);
    }

    @Test
    void modLoadsAndRegistersItsContent() {
        // The loaded mod's instance must be of the Calrobex class itself.
        assertInstanceOf(Calrobex.class, StandInLoader.loadServer().mod(Calrobex.MOD_ID).instance());
        assertSame(CraftyTable.ITEM.get(), BuiltInRegistries.ITEM.get(id("crafty_table")));
        assertSame(HotTable.ITEM.get(), BuiltInRegistries.ITEM.get(id("hot_table")));
        assertSame(HotTable.ALLOY.get(), BuiltInRegistries.ITEM.get(id("alloy")));
        assertSame(VisualParts.PARTS.get("pickhead").get(), BuiltInRegistries.ITEM.get(id("pickhead")));
        assertSame(HotTable.BLOCK.get(), BuiltInRegistries.BLOCK.get(id("hot_table")));
        assertSame(HotTable.ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("hot_table")));
        assertSame(CraftyTable.MENU.get(), BuiltInRegistries.MENU.get(id("crafty_table")));
        assertSame(VisualParts.ASSEMBLY.get(), BuiltInRegistries.RECIPE_SERIALIZER.get(id("assembly")));
        // A recipe built directly must report the registered serializer object, not another one.
        assertSame(VisualParts.ASSEMBLY.get(), new AssemblyRecipe(CraftingBookCategory.MISC).getSerializer());
        // The entity type is checked by its registry key.
        assertEquals(id("rope_dart"), BuiltInRegistries.ENTITY_TYPE.getKey(dev.calrobex.parts.RopeDarts.HOOK.get()));
    }
}
