/*
 * Carries per-item behavior descriptions from server to client and turns them into tooltip lines.
 * On datapack sync the server packs BehaviorAnalysis.summaries() into a Payload and sends it to
 * one player or to everyone. The client handler swaps that map into the client field and empties
 * the tool cache. descriptions() then merges the synced lines with component-derived lines for
 * each material of a stack, caching the results for ToolItem stacks keyed by their material list.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.ToolItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "calrobex")
public final class BehaviorCatalog {
    /**
     * Client-side copy of the last received map, replaced as a whole rather than mutated; volatile
     * so a reader on another thread sees the newest map.
     */
    private static volatile Map<ResourceLocation, List<String>> client = Map.of();
    /**
     * Cache of tool descriptions keyed by the material stacks wrapped as container contents, so
     * tools with equal materials share one entry; it must be emptied whenever client changes, or
     * lines from an old sync would survive.
     */
    private static final Map<ItemContainerContents, List<String>> GEAR = new WeakHashMap<>();

    private BehaviorCatalog() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(BehaviorCatalog::registerPayload);
    }

    private static void registerPayload(RegisterPayloadHandlersEvent event) {
        // The swap runs on the main thread through enqueueWork, and the cache is cleared in the
        // same task so cached lines never mix old and new entries.
        event.registrar("1").playToClient(Payload.TYPE, Payload.CODEC, (Payload payload, IPayloadContext context) -> context.enqueueWork(() -> {
                    client = payload.entries();
                    GEAR.clear();
                }));
    }

    @SubscribeEvent
    public static void sync(OnDatapackSyncEvent event) {
        var payload = new Payload(BehaviorAnalysis.summaries());
        // A non-null player means a single player is being synced, as on join; null means a
        // reload, so every connected player gets the new map.
        if (event.getPlayer() != null) {
            PacketDistributor.sendToPlayer(event.getPlayer(), payload);
        } else {
            PacketDistributor.sendToAllPlayers(payload);
        }
    }

    public static List<String> descriptions(ItemStack stack) {
        if (stack.isEmpty()) {
            return List.of();
        }
        // Tool lines depend only on their materials, so those materials, converted to a container,
        // form the cache key; other stacks are recomputed on every call.
        if (stack.getItem() instanceof ToolItem) {
            var construction = ItemContainerContents.fromItems(BehaviorResolver.materials(stack));
            return GEAR.computeIfAbsent(construction, ignored -> calculateDescriptions(stack));
        }
        return calculateDescriptions(stack);
    }

    public static void clearClient() {
        client = Map.of();
        GEAR.clear();
    }

    private static List<String> calculateDescriptions(ItemStack stack) {
        var sources = BehaviorResolver.materials(stack);
        // A stack with no resolvable materials is described by itself, so a plain material item
        // looks up its own item id.
        if (sources.isEmpty()) {
            sources = List.of(stack);
        }
        // The insertion-ordered set drops a line repeated by several materials while keeping
        // first-seen order, and the result is capped at 12 lines.
        var lines = new LinkedHashSet<String>();
        for (var source : sources) {
            lines.addAll(client.getOrDefault(BuiltInRegistries.ITEM.getKey(source.getItem()), List.of()));
            lines.addAll(BehaviorAnalysis.componentDescriptions(source));
        }
        return lines.stream().limit(12).toList();
    }

    public record Payload(Map<ResourceLocation, List<String>> entries) implements CustomPacketPayload {
        public static final Type<Payload> TYPE = new Type<>(ResourceLocation.parse("calrobex:behaviors"));
        /**
         * Wire layout: entry count, then for each entry its id, a line count and each line as a
         * string of at most 1024 characters.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.entries().size());
            payload.entries().forEach((id, lines) -> {
                buffer.writeResourceLocation(id);
                buffer.writeVarInt(lines.size());
                lines.forEach(line -> buffer.writeUtf(line, 1024));
            });
        }, buffer -> {
            int size = buffer.readVarInt();
            // Counts are bounded before any loop runs: at most 65536 entries and 256 lines per
            // entry, rejecting negative or oversized values read from the buffer.
            if (size < 0 || size > 65536) {
                throw new IllegalArgumentException("Invalid behavior catalog size");
            }
            Map<ResourceLocation, List<String>> entries = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                var id = buffer.readResourceLocation();
                int count = buffer.readVarInt();
                if (count < 0 || count > 256) {
                    throw new IllegalArgumentException("Invalid behavior description count");
                }
                List<String> lines = new ArrayList<>();
                for (int j = 0; j < count; j++) {
                    lines.add(buffer.readUtf(1024));
                }
                entries.put(id, List.copyOf(lines));
            }
            // Immutable copies, so the map handed to client cannot be changed afterwards.
            return new Payload(Map.copyOf(entries));
        });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
