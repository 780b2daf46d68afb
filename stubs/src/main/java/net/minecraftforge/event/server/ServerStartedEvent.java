// Stand-in for Forge 47's net.minecraftforge.event.server.ServerStartedEvent (+ CONTRACT.md's constructor).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server has started. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
