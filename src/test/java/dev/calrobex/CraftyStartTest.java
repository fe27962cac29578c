/*
 * Checks the one-time Crafty Table grant that follows the client's start preference, by handing
 * Preference payloads straight to the server's handler. Three players cover a repeated true, a
 * false followed by true, and a full inventory.
 */
package dev.calrobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.table.CraftyTable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

class CraftyStartTest {
    /** The client's preference payload, handed to the server as the player's connection would. */
    private static void prefer(ServerPlayer player, boolean enabled) {
        // Delivered as if it had arrived over this player's connection.
        NetworkRegistry.deliverToServer(player, new CraftyStart.Preference(enabled));
    }

    private static int tables(ServerPlayer player) {
        return player.getInventory().countItem(CraftyTable.ITEM.get());
    }

    @Test
    void trueGivesOneTableOnceEverAndFalseNone() {
        var player = Host.player("Starter");
        prefer(player, true);
        assertEquals(1, tables(player));
        prefer(player, true);
        // A second true gives nothing more.
        assertEquals(1, tables(player), "never a second");

        var declined = Host.player("Decliner");
        prefer(declined, false);
        assertEquals(0, tables(declined));
        // A false does not use up the grant; a later true still gives the table.
        prefer(declined, true);
        assertEquals(1, tables(declined), "false leaves the grant for later");

        var full = Host.player("Packrat");
        // Every main inventory slot holds a full stack of cobblestone, so the table cannot be
        // inserted.
        for (int slot = 0; slot < full.getInventory().items.size(); slot++)
            full.getInventory().items.set(slot, new ItemStack(Items.COBBLESTONE, 64));
        prefer(full, true);
        assertEquals(0, tables(full));
        // The table must instead appear as a dropped item whose target is this player.
        var dropped = Host.server().overworld().getAllEntities().stream()
                .filter(entity -> entity instanceof ItemEntity item && item.getItem().is(CraftyTable.ITEM.get())
                        && full.getUUID().equals(item.getTarget())).map(ItemEntity.class::cast).toList();
        assertEquals(1, dropped.size());
        // It lies within two blocks of the player and can be picked up at once.
        assertTrue(dropped.getFirst().distanceTo(full) < 2 && !dropped.getFirst().hasPickUpDelay(), "dropped at the player");
    }
}
