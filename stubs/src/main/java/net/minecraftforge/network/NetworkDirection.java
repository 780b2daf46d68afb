// Stand-in for Forge 47's net.minecraftforge.network.NetworkDirection: only what MelvaDex calls.
package net.minecraftforge.network;

/** Which way a message goes during play. */
public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
