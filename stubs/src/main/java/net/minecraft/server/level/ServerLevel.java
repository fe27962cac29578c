// Stand-in for Minecraft's ServerLevel: only what calrobex calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/** The server's copy of one dimension. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), dimension == NETHER ? DimensionType.nether()
                : dimension == END ? DimensionType.end() : DimensionType.overworld(), false);
        this.server = server;
    }

    /** One server tick of this level (the stand-in always has time left). */
    public void tick(BooleanSupplier hasTimeLeft) {
        // hasTimeLeft is ignored here; Minecraft passes it on to chunk ticking.
        tick();
    }

    @Override public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Inside the world border only. */
    @Override public boolean mayInteract(Player player, BlockPos pos) {
        // Minecraft also refuses spawn-protected positions; this stub checks only the border.
        return getWorldBorder().isWithinBounds(pos);
    }

    @Override public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(entity -> entity instanceof ServerPlayer).map(entity -> (ServerPlayer) entity).toList();
    }

    /** A joining player enters the level like any other entity. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /**
     * Particles are drawn by clients, which the stand-in does not render; this returns how many
     * players (within 32 blocks) they would be sent to.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer player : players()) if (player.distanceToSqr(x, y, z) < 32 * 32) reached++;
        return reached;
    }
}
