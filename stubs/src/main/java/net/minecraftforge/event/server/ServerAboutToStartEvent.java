// Stand-in for Forge 47's net.minecraftforge.event.server.ServerAboutToStartEvent (+ CONTRACT.md's constructor).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server is made, before its levels load. */
public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
