// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.LightTexture: only what MelvaDex calls.
package net.minecraft.client.renderer;

/** Packs and unpacks light values: block light in bits 4..7, sky light in bits 20..23. */
public class LightTexture {

    /** pack(blockLight, skyLight). */
    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    /** block(packed). */
    public static int m_109883_(int packed) {
        // Reads bits 4..19; game reads 4..15.
        return packed >> 4 & 0xFFFF;
    }

    /** sky(packed). */
    public static int m_109894_(int packed) {
        return packed >> 20 & 0xFFFF;
    }
}
