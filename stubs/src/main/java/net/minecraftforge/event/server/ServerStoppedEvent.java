// Stand-in for Forge 47's net.minecraftforge.event.server.ServerStoppedEvent (+ CONTRACT.md's constructor).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server has stopped. */
public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
