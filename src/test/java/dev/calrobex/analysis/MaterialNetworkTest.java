/*
 * Exercises MaterialNetwork's client cache of per-item material properties. A first lookup returns
 * null and asks the server, and a later lookup returns what the server computed. Datapack syncs
 * and the reload command empty the cache. Requests are capped per server tick, and the Response
 * and Reset payloads must decode to what was encoded.
 */
package dev.calrobex.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.calrobex.Host;
import dev.calrobex.parts.PartRules;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import org.junit.jupiter.api.Test;

class MaterialNetworkTest {
    private static final ResourceLocation GOLD = BuiltInRegistries.ITEM.getKey(Items.GOLD_INGOT);

    @Test
    void requestIsAnsweredAndCachedUntilAReset() {
        var server = Host.server();
        Host.player("Networker");
        server.tick();
        // Empties the cache so the next lookup has to ask the server.
        MaterialNetwork.clearClient();
        assertNull(MaterialNetwork.client(GOLD), "asked, not yet known");
        // No tick runs between the two calls, yet the second must already hold the reply, equal in
        // values and flags to what MaterialProperties.of computes on the server.
        var cached = MaterialNetwork.client(GOLD);
        var served = MaterialProperties.of(new ItemStack(Items.GOLD_INGOT), server);
        assertEquals(served.values(), cached.values());
        assertEquals(served.flags(), cached.flags());

        Host.player("Latecomer");
        // Another player joining leaves this cache filled.
        assertNotNull(MaterialNetwork.client(GOLD), "the sync for a joining player reaches only that player");
        // As after a datapack reload: the sync for every player, the local client's own among them.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
        assertNull(MaterialNetwork.client(GOLD), "datapack sync cleared the cache");
        assertNotNull(MaterialNetwork.client(GOLD));
        server.runCommand(server.createCommandSourceStack(), "calrobex reload");
        assertNull(MaterialNetwork.client(GOLD), "reload cleared the cache");
    }

    @Test
    void ninthRequestInATickGoesUnanswered() {
        Host.player("Asker");
        MaterialNetwork.clearClient();
        var items = List.of(Items.COBBLESTONE, Items.DIRT, Items.OAK_LOG, Items.DIAMOND, Items.LEATHER, Items.COAL,
                Items.STICK, Items.FLINT, Items.BONE);
        // Starting a fresh tick first puts all nine requests below in the same tick.
        Host.server().tick();
        for (var item : items) MaterialNetwork.client(BuiltInRegistries.ITEM.getKey(item));
        // The first eight items asked are answered; the bone, asked ninth, gets nothing and is
        // still unknown when asked again within the same tick.
        for (var item : items.subList(0, 8)) assertNotNull(MaterialNetwork.client(BuiltInRegistries.ITEM.getKey(item)));
        assertNull(MaterialNetwork.client(BuiltInRegistries.ITEM.getKey(Items.BONE)));
    }

    @Test
    void payloadsSurviveTheWire() {
        var properties = MaterialProperties.of(new ItemStack(Items.GOLD_INGOT), Host.server());
        var buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(), Host.server().registryAccess());
        // Both payloads share one buffer, and each decode reads what the encode just before it
        // wrote, so the encode and decode pairs must stay in this order.
        MaterialNetwork.Response.CODEC.encode(buf, new MaterialNetwork.Response(GOLD, properties));
        var read = MaterialNetwork.Response.CODEC.decode(buf);
        assertEquals(GOLD, read.item());
        assertEquals(properties.values(), read.properties().values());
        assertEquals(properties.flags(), read.properties().flags());

        var reset = new MaterialNetwork.Reset(PartRules.patterns());
        MaterialNetwork.Reset.CODEC.encode(buf, reset);
        assertEquals(reset, MaterialNetwork.Reset.CODEC.decode(buf));
    }
}
