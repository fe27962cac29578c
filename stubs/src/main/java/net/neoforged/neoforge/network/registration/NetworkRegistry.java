// Stand-in for NeoForge's NetworkRegistry: the payload table, and same-process delivery to the other side.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Host side. No bytes travel: a payload sent to one side is handed to that side's registered handler
 * in this process. The client's server-side player is the single connection, and only payloads addressed
 * to it reach the client: no other player has a client here. The client's own player is whatever the
 * client host supplies (by default the same player object).
 */
public final class NetworkRegistry {
    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, String version) {
    }

    private static final Map<ResourceLocation, Registration> TO_SERVER = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Registration> TO_CLIENT = new ConcurrentHashMap<>();
    private static volatile ServerPlayer connection;
    private static volatile Function<ServerPlayer, Player> clientPlayer = player -> player;

    private NetworkRegistry() {
    }

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                         boolean toServer, IPayloadHandler<?> handler, String version) {
        Map<ResourceLocation, Registration> table = toServer ? TO_SERVER : TO_CLIENT;
        if (table.putIfAbsent(type.id(), new Registration(codec, handler, version)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice for the same direction");
    }

    /** Whether a handler exists for this payload on either side. */
    public static boolean hasChannel(CustomPacketPayload.Type<?> type) { return hasChannel(type.id()); }

    public static boolean hasChannel(ResourceLocation id) { return TO_SERVER.containsKey(id) || TO_CLIENT.containsKey(id); }

    /** The server-side player of the local client, or null when the client is not connected. */
    public static ServerPlayer connection() { return connection; }

    public static void setConnection(ServerPlayer player) { connection = player; }

    /** Lets the client host say which player object the client's handlers see for a connection. */
    public static void setClientPlayer(Function<ServerPlayer, Player> lookup) { clientPlayer = lookup; }

    public static void deliverToServer(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(TO_SERVER, payload, sender);
    }

    public static void deliverToClient(ServerPlayer target, CustomPacketPayload payload) {
        if (target == connection) deliver(TO_CLIENT, payload, clientPlayer.apply(target));
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Map<ResourceLocation, Registration> table, CustomPacketPayload payload, Player player) {
        Registration registration = table.get(payload.type().id());
        if (registration == null)
            throw new IllegalStateException("No handler registered on the receiving side for payload " + payload.type().id());
        IPayloadContext context = new IPayloadContext() {
            public Player player() { return player; }

            // This runs at once and turns an exception into a failed future, whereas NeoForge
            // queues the task for the main thread.
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                try {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                } catch (RuntimeException exception) {
                    return CompletableFuture.failedFuture(exception);
                }
            }
        };
        ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(payload, context);
    }
}
