// Stand-in for Minecraft's ClientLevel: the client's copy of the world (a plain Level on the client side).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, RegistryAccess registryAccess,
            DimensionType dimensionType) {
        super(dimension, registryAccess, dimensionType, true);
        this.connection = connection;
    }
}
