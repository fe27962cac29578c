// Stand-in for NeoForge's ArrowLooseEvent: posted by EventHooks.onArrowLoose.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when a player releases a drawn bow; handlers may change the charge or cancel the shot. */
public class ArrowLooseEvent extends PlayerEvent implements ICancellableEvent {
    /**
     * No setCharge here, unlike NeoForge.
     */
    private int charge;

    public ArrowLooseEvent(Player player, ItemStack bow, Level level, int charge, boolean hasAmmo) {
        super(player);
        this.charge = charge;
    }

    public int getCharge() { return charge; }
}
