// Stand-in for Minecraft 1.20.1's net.minecraft.client.CloudStatus: only what MelvaDex calls.
package net.minecraft.client;

/** The clouds option. */
public enum CloudStatus {
    OFF,
    FAST,
    FANCY
}
