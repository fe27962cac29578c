// Stand-in for NeoForge's ServerLifecycleHooks: the running server, for code that has no other way to reach it.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Host side: the server sets itself on start and clears itself on stop. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
