// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.OverlayTexture: only what MelvaDex calls.
package net.minecraft.client.renderer.texture;

/** Packs the hurt/white-flash overlay coordinates: u in the low 16 bits, v in the high. */
public class OverlayTexture {
    /** NO_OVERLAY. */
    public static final int f_118083_ = m_118093_(0, 10);

    /** pack(u, v). */
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }

    /** u(whiteness 0..1): 0..15. */
    public static int m_118088_(float whiteness) {
        return (int) (whiteness * 15.0F);
    }

    /** v(hurt): 3 red when hurt, else 10. */
    public static int m_118096_(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
