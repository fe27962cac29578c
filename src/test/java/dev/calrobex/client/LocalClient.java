package dev.calrobex.client;

import dev.calrobex.Host;
import dev.calrobex.parts.PartRules;
import dev.calrobex.table.CraftyMenu;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import standin.StandInClient;
import standin.StandInLoader;

/** The single-player client as the client tests share it: the client side loaded, playing as a player of Host's server. */
final class LocalClient {
    private LocalClient() {
    }

    /** Joins Host's server as the local player. */
    static ServerPlayer join(String name) {
        // Loads the client side before the player is made the local one.
        StandInLoader.loadClient();
        return connect(Host.player(name));
    }

    /** Makes the player the local one: the player the client mirrors and opens screens for. */
    static ServerPlayer connect(ServerPlayer player) {
        NetworkRegistry.setConnection(player);
        StandInClient.connect(player);
        return player;
    }

    /** Lays the material in the part's pattern at the top left of the empty grid. */
    static void lay(AbstractContainerMenu menu, String shape, Item material) {
        var rows = PartRules.definitions().get(shape).pattern();
        for (int y = 0; y < rows.size(); y++) for (int x = 0; x < rows.get(y).length(); x++)
            if (rows.get(y).charAt(x) == '#') menu.getSlot(1 + x + y * 5).set(new ItemStack(material));
    }

    /** Lays the part and takes the result, as a player's click does. */
    static ItemStack make(CraftyMenu menu, ServerPlayer player, String shape, Item material) {
        lay(menu, shape, material);
        return take(menu, player);
    }

    /**
     * Takes the result with a click on slot 0, then empties the cursor so the next lay or take
     * starts clean.
     */
    static ItemStack take(CraftyMenu menu, ServerPlayer player) {
        menu.clicked(0, 0, ClickType.PICKUP, player);
        var result = menu.getCarried();
        menu.setCarried(ItemStack.EMPTY);
        return result;
    }
}
