/*
 * Opens the heated table through a player's use, loads iron and gold as inputs and one coal as
 * fuel, then ticks the server. One tick before COOK_TIME the block must be lit and the output
 * empty; one tick later the output must hold an alloy of both sources, with the inputs and the
 * coal used up. After 1600 more ticks with no fuel, the block must be unlit.
 */
package dev.calrobex.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.alloy.Alloys;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class HotTableTest {
    @Test
    void fuelledTableCooksTheAlloyWhileLit() {
        var player = Host.player("Smith");
        var pos = new BlockPos(-2, 64, 0);
        Host.use(player, HotTable.BLOCK.get(), pos);
        var menu = assertInstanceOf(HotMenu.class, player.containerMenu);
        menu.getSlot(0).set(new ItemStack(Items.IRON_INGOT));
        menu.getSlot(1).set(new ItemStack(Items.GOLD_INGOT));
        menu.getSlot(2).set(new ItemStack(Items.COAL));
        var level = Host.server().overworld();

        // Menu data index 2 must have counted every tick run so far, and the next single tick
        // finishes the cook.
        Host.server().tick(HotTableEntity.COOK_TIME - 1);
        assertTrue(level.getBlockState(pos).getValue(HotTable.HotBlock.LIT));
        assertTrue(menu.getSlot(3).getItem().isEmpty());
        assertEquals(HotTableEntity.COOK_TIME - 1, menu.data(2));
        Host.server().tick();
        var alloy = menu.getSlot(3).getItem();
        assertTrue(Alloys.isAlloy(alloy));
        assertEquals(2, Alloys.sources(alloy).size());
        assertTrue(menu.getSlot(0).getItem().isEmpty() && menu.getSlot(1).getItem().isEmpty());
        assertTrue(menu.getSlot(2).getItem().isEmpty(), "one coal burnt");

        Host.server().tick(1600);
        assertFalse(level.getBlockState(pos).getValue(HotTable.HotBlock.LIT));
    }
}
