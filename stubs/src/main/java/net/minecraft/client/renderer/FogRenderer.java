// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.FogRenderer: only what MelvaDex calls.
package net.minecraft.client.renderer;

/** Sets up fog. */
public final class FogRenderer {
    private FogRenderer() {
    }

    /** Which fog is set up: the sky's or the terrain's. */
    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
