// Stand-in for Forge 47's net.minecraftforge.event.server.ServerStoppingEvent (+ CONTRACT.md's constructor).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server is about to stop. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
