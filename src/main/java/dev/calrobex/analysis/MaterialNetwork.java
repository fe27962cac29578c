/*
 * Keeps a client-side cache of per-item material properties that is filled on demand from the
 * server, and pushes part pattern and equation tables to clients. Client code calls client(), and
 * on a miss it sends a Request. The server computes the properties and answers with a Response,
 * which the client handler stores in CLIENT. Reset payloads, sent by sync() or on datapack sync,
 * wipe that cache and pass the new patterns and equations to PartRules. Every payload handler
 * defers its work through enqueueWork.
 */
package dev.calrobex.analysis;

import dev.calrobex.effects.CombatStances;
import dev.calrobex.parts.PartRules;
import dev.calrobex.parts.VisualParts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "calrobex")
public final class MaterialNetwork {
	/**
	 * The access-order flag makes get and put move an entry to the end, so the first key is always
	 * the least recently used one; the Response handler evicts it once the map passes 512 entries.
	 */
	private static final Map<ResourceLocation, MaterialProperties> CLIENT = new LinkedHashMap<>(512, 0.75F, true);
	/**
	 * Insertion-ordered map from item to the wall-clock time of its last request. Re-putting an
	 * existing key does not move it, so eviction drops the item that was first requested earliest.
	 */
	private static final Map<ResourceLocation, Long> PENDING = new LinkedHashMap<>();
	/**
	 * Weak keys let entries for players who are no longer referenced be dropped. Each array holds
	 * the game tick of the player's current window and the number of requests seen in that tick.
	 */
	private static final Map<ServerPlayer, long[]> RATE = new WeakHashMap<>();

	private MaterialNetwork() {
	}

	public static void register(IEventBus bus) {
		bus.addListener(MaterialNetwork::payloads);
	}

	private static void payloads(final RegisterPayloadHandlersEvent event) {
		final PayloadRegistrar registrar = event.registrar("2");
		registrar.playToClient(CombatStances.Riposte.TYPE, CombatStances.Riposte.CODEC,
				(payload, context) -> context.enqueueWork(() -> {
					final var player = context.player();
					// The server-supplied tick count is clamped to 0..40 before it reaches
					// CombatStances.
					CombatStances.readyRiposte(player, Math.clamp(payload.ticks(), 0, 40));
				}));
		registrar.playToServer(Request.TYPE, Request.CODEC,
				(payload, context) -> context.enqueueWork(() -> {
					if (!(context.player() instanceof final ServerPlayer player))
						return;
					// At most 8 requests per player per game tick
					final long now = player.level().getGameTime();
					final long[] count = RATE.computeIfAbsent(player, ignored -> new long[] { now, 0L });
					// A new tick starts a fresh window. For example, a ninth request in tick 100
					// raises the count to 9 and is ignored, while the first request in tick 101
					// resets the count and is served.
					if (count[0] != now) {
						count[0] = now;
						count[1] = 0L;
					}
					if (++count[1] > 8L)
						return;
					// Unknown ids and air get no reply. The client's PENDING entry then stays, and
					// client() asks again once 2000 ms have passed.
					BuiltInRegistries.ITEM.getOptional(payload.item())
							.filter(item -> item != Items.AIR)
							.ifPresent(item -> PacketDistributor.sendToPlayer(player,
									new Response(payload.item(), MaterialProperties.of(item.getDefaultInstance(), player.server))));
				}));
		registrar.playToClient(Response.TYPE, Response.CODEC,
				(payload, context) -> context.enqueueWork(() -> {
					CLIENT.put(payload.item(), payload.properties());
					PENDING.remove(payload.item());
					// The new entry has just become the most recent, so the 513th insert removes
					// the least recently used older item.
					if (CLIENT.size() > 512)
						CLIENT.remove(CLIENT.keySet().iterator().next());
				}));
		registrar.playToClient(Reset.TYPE, Reset.CODEC,
				(payload, context) -> context.enqueueWork(() -> {
					clearClient();
					PartRules.displayPatterns(payload.patterns());
					PartRules.displayEquations(payload.equations());
				}));
	}

	public static MaterialProperties client(final ResourceLocation item) {
		final MaterialProperties cached = CLIENT.get(item);
		if (cached != null)
			return cached;
		// An item with no PENDING entry reads as time 0, so its first miss always sends a request.
		// After that, repeats are throttled to one every 2 seconds, and callers get null until a
		// Response arrives.
		final long now = System.currentTimeMillis();
		if (now - PENDING.getOrDefault(item, 0L) > 2000L) {
			PENDING.put(item, now);
			// Caps the throttle table at 64 items by forgetting the oldest-inserted one, which may
			// then be requested again at once.
			if (PENDING.size() > 64)
				PENDING.remove(PENDING.keySet().iterator().next());
			PacketDistributor.sendToServer(new Request(item));
		}
		return null;
	}

	public static void clearClient() {
		CLIENT.clear();
		PENDING.clear();
	}

	public static void sync() {
		// Uses the one-argument constructor, so the current PartRules equations are sent as well.
		PacketDistributor.sendToAllPlayers(new Reset(PartRules.patterns()));
	}

	@SubscribeEvent
	public static void sync(final OnDatapackSyncEvent event) {
		final var payload = new Reset(PartRules.patterns());
		// A null player means the sync is for all players, as on a reload; otherwise only the
		// joining player is sent the tables.
		if (event.getPlayer() != null)
			PacketDistributor.sendToPlayer(event.getPlayer(), payload);
		else
			PacketDistributor.sendToAllPlayers(payload);
	}

	public record Request(ResourceLocation item) implements CustomPacketPayload {
		public static final Type<Request> TYPE = new Type<>(
				ResourceLocation.parse("calrobex:material_request"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of((buf, packet) -> buf.writeResourceLocation(packet.item()),
				buf -> new Request(buf.readResourceLocation()));

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	public record Response(ResourceLocation item, MaterialProperties properties) implements CustomPacketPayload {
		public static final Type<Response> TYPE = new Type<>(
				ResourceLocation.parse("calrobex:material_response"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Response> CODEC = StreamCodec.of(
				(buf, packet) -> {
					buf.writeResourceLocation(packet.item());
					// Properties travel as NBT. The reader requires a non-null tag and throws if
					// none was written.
					buf.writeNbt(packet.properties().save());
				},
				buf -> new Response(buf.readResourceLocation(),
						MaterialProperties.load(Objects.requireNonNull(buf.readNbt()))));

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	public record Reset(Map<String, List<String>> patterns, Map<String, Map<String, String>> equations)
			implements CustomPacketPayload {
		public static final Type<Reset> TYPE = new Type<>(
				ResourceLocation.parse("calrobex:material_reset"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Reset> CODEC = StreamCodec.of(
				(buf, packet) -> {
					buf.writeVarInt(packet.patterns().size());
					// Only parts that have a pattern are written, each followed by its equations
					// or an empty set. Rows are limited to 5 characters.
					packet.patterns().forEach((part, pattern) -> {
						buf.writeUtf(part, 64);
						buf.writeVarInt(pattern.size());
						pattern.forEach(row -> buf.writeUtf(row, 5));
						final var equations = packet.equations().getOrDefault(part, Map.of());
						buf.writeVarInt(equations.size());
						equations.forEach((key, equation) -> {
							buf.writeUtf(key, 64);
							buf.writeUtf(equation, 2048);
						});
					});
				},
				buf -> {
					final int count = buf.readVarInt();
					// The part count is bounded by the number of known shapes, and each later
					// count is checked too, so malformed data fails decoding instead of allocating
					// without limit.
					if (count < 0 || count > VisualParts.SHAPES.size())
						throw new IllegalArgumentException("Invalid pattern count");
					final var patterns = new LinkedHashMap<String, List<String>>();
					final var equations = new LinkedHashMap<String, Map<String, String>>();
					for (int i = 0; i < count; i++) {
						final var part = buf.readUtf(64);
						final int height = buf.readVarInt();
						if (height < 1 || height > 5)
							throw new IllegalArgumentException("Invalid pattern height");
						final var pattern = new ArrayList<String>();
						for (int y = 0; y < height; y++)
							pattern.add(buf.readUtf(5));
						patterns.put(part, List.copyOf(pattern));
						final int equationCount = buf.readVarInt();
						if (equationCount < 0 || equationCount > 128)
							throw new IllegalArgumentException("Invalid equation count");
						final var stats = new LinkedHashMap<String, String>();
						for (int j = 0; j < equationCount; j++)
							stats.put(buf.readUtf(64), buf.readUtf(2048));
						equations.put(part, Map.copyOf(stats));
					}
					// Immutable copies. If the stream repeats a part name, the later entry
					// overwrites the earlier one.
					return new Reset(Map.copyOf(patterns), Map.copyOf(equations));
				});

		/**
		 * Pairs the given patterns with the equations PartRules currently holds.
		 */
		public Reset(final Map<String, List<String>> patterns) {
			this(patterns, PartRules.equations());
		}

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}
}
