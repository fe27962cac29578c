/*
 * Defines two custom network payloads for elytra flight and registers their handlers on the mod
 * event bus. The client sends Input with whether boost is held. The server stores it as a
 * persistent flag, true only while the player is fall flying with a MaterialElytra chest item,
 * together with a game time 30 ticks ahead. The server sends Charge, whose amount the client
 * clamps to the range 0–100 and stores on its own player.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.VisualParts;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class FlightControls {
    private FlightControls() {
    }

    /**
     * Registration itself happens later, when RegisterPayloadHandlersEvent fires on this bus.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(FlightControls::payloads);
    }

    private static void payloads(RegisterPayloadHandlersEvent event) {
        // Both payloads are registered under network version 1.
        PayloadRegistrar registrar = event.registrar("1");
        // enqueueWork moves the handling onto the main thread, where player state may be changed.
        registrar.playToServer(Input.TYPE, Input.CODEC, (payload, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                boolean elytra = player.isFallFlying()
                        && player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof VisualParts.MaterialElytra;
                player.getPersistentData().putBoolean("calrobex:flight_boost_held", elytra && payload.held());
                // Written on every Input, whatever the held value, as a point 30 ticks past the
                // current game time.
                player.getPersistentData().putLong("calrobex:flight_input_until", player.level().getGameTime() + 30L);
            }
        }));
        registrar.playToClient(Charge.TYPE, Charge.CODEC, (payload, context) -> context.enqueueWork(() ->
                context.player().getPersistentData().putDouble(
                        "calrobex:flight_charge", Math.clamp(payload.amount(), 0.0F, 100.0F))));
    }

    public record Input(boolean held) implements CustomPacketPayload {
        public static final Type<Input> TYPE = new Type<>(ResourceLocation.parse("calrobex:flight_input"));
        /**
         * Encodes only the held boolean.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Input> CODEC = StreamCodec.of(
                (buffer, payload) -> buffer.writeBoolean(payload.held()),
                buffer -> new Input(buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Charge(float amount) implements CustomPacketPayload {
        public static final Type<Charge> TYPE = new Type<>(ResourceLocation.parse("calrobex:flight_charge"));
        /**
         * Encodes the amount as a raw float; the range is enforced by the receiving handler, not
         * here.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Charge> CODEC = StreamCodec.of(
                (buffer, payload) -> buffer.writeFloat(payload.amount()),
                buffer -> new Charge(buffer.readFloat()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
