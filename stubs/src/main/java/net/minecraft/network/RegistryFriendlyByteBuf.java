// Stand-in for Minecraft's RegistryFriendlyByteBuf: only what calrobex calls.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    /** Host side: an empty buffer bound to the given registries. */
    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryFriendlyByteBuf(FriendlyByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() { return registryAccess; }
}
