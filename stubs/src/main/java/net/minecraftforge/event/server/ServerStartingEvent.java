// Stand-in for Forge 47's net.minecraftforge.event.server.ServerStartingEvent (+ CONTRACT.md's constructor).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server's levels are loaded; it is about to start ticking. */
public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
