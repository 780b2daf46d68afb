// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientGamePacketListener: a type marker.
package net.minecraft.network.protocol.game;

/** What handles the game's packets on the client. */
public interface ClientGamePacketListener {
}
