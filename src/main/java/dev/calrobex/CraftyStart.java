/*
 * Holds a client config toggle, off by default, and a client-to-server payload that carries it.
 * When the server receives an enabled preference, it gives the sender one crafty table, and only
 * once per player. register must run at mod construction so the config and the payload handler are
 * in place before any client connects.
 */
package dev.calrobex;

import dev.calrobex.table.CraftyTable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class CraftyStart {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED;
    /**
     * The receipt flag lives in the persisted sub-compound of the player's persistent data.
     */
    private static final String RECEIVED = Calrobex.MOD_ID + ":crafty_start_received";

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        ENABLED = builder.translation("config.calrobex.crafty_start").define("craftyStart", false);
        SPEC = builder.build();
    }

    private CraftyStart() {
    }

    public static void register(IEventBus bus, ModContainer container) {
        // The setting is a CLIENT config, so each player chooses for themselves, and the server
        // learns the choice only through a Preference payload.
        container.registerConfig(ModConfig.Type.CLIENT, SPEC);
        bus.addListener(CraftyStart::payloads);
    }

    private static void payloads(RegisterPayloadHandlersEvent event) {
        // The handler is queued with enqueueWork so the inventory changes run on the server thread
        // rather than the network thread.
        event.registrar("1").playToServer(Preference.TYPE, Preference.CODEC, (payload, context) ->
                context.enqueueWork(() -> {
                    // A disabled preference does nothing and never resets a flag that was already
                    // recorded.
                    if (!payload.enabled() || !(context.player() instanceof ServerPlayer player)) return;
                    // getCompound returns a new, detached compound when the key is absent, which
                    // is why the compound is put back after the flag is set.
                    CompoundTag data = player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
                    if (data.getBoolean(RECEIVED)) return;
                    // The flag is set before the table is given, so repeated enabled packets still
                    // yield a single table.
                    data.putBoolean(RECEIVED, true);
                    player.getPersistentData().put(Player.PERSISTED_NBT_TAG, data);
                    ItemStack table = CraftyTable.ITEM.get().getDefaultInstance();
                    // If the inventory cannot take the table, it is dropped at the player's feet
                    // with no pickup delay and targeted at that player, so only they can pick it
                    // up.
                    if (!player.getInventory().add(table)) {
                        ItemEntity entity = player.drop(table, false);
                        if (entity != null) {
                            entity.setNoPickUpDelay();
                            entity.setTarget(player.getUUID());
                        }
                    }
                    // broadcastChanges pushes the changed inventory to the client right away.
                    player.inventoryMenu.broadcastChanges();
                }));
    }

    /**
     * Carries one boolean, which the codec writes and reads as a single byte-level boolean.
     */
    public record Preference(boolean enabled) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Preference> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.parse(Calrobex.MOD_ID + ":crafty_start"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Preference> CODEC =
                StreamCodec.of((buffer, payload) -> buffer.writeBoolean(payload.enabled()),
                        buffer -> new Preference(buffer.readBoolean()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
