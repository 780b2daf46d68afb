// Stand-in for Minecraft 1.20.1's net.minecraft.server.network.ServerGamePacketListenerImpl: only what MelvaDex calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

/** A player's connection: the only packet the mod sends through it is a sound, and nothing is heard here. */
public class ServerGamePacketListenerImpl {
    /** send(packet). */
    public void m_9829_(Packet<?> packet) {
    }
}
