// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.Packet: only what MelvaDex calls.
package net.minecraft.network.protocol;

/** A packet for a listener of type T. Nothing crosses a wire here; packets are plain objects. */
public interface Packet<T> {
}
