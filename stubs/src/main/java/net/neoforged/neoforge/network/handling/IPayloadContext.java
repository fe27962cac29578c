// Stand-in for NeoForge's IPayloadContext: only what calrobex calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sending player; on the client the client's own player. */
    Player player();

    /** Runs the work on the receiving side's main thread (here: the calling thread, at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
