// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureAtlasSprite: only what MelvaDex calls.
package net.minecraft.client.renderer.texture;

/** A sprite's place on its atlas: the whole atlas here (u and v from 0 to 1). */
public class TextureAtlasSprite {
    /** getU0. */
    public float m_118409_() {
        return 0.0F;
    }

    /** getU1. */
    public float m_118410_() {
        return 1.0F;
    }

    /** getV0. */
    public float m_118411_() {
        return 0.0F;
    }

    /** getV1. */
    public float m_118412_() {
        return 1.0F;
    }
}
