// Stand-in for Minecraft 1.20.1's net.minecraft.client.ParticleStatus: only what MelvaDex calls.
package net.minecraft.client;

/** The particles option. */
public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
