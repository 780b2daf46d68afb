// Stand-in for Forge 47's net.minecraftforge.server.ServerLifecycleHooks: only what MelvaDex calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Reaches the running server from anywhere. */
public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {
    }

    /** The running server, null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return MinecraftServer.current();
    }
}
