// Stand-in for Minecraft's RegistryFriendlyByteBuf: only what calrobex calls.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * The registry access is dropped; the game's class keeps it for registryAccess().
     */
    public RegistryFriendlyByteBuf(FriendlyByteBuf source, RegistryAccess registryAccess) {
        super(source);
    }
}
