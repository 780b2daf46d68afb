// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.AbstractTexture: only what MelvaDex calls.
package net.minecraft.client.renderer.texture;

/** A GPU texture (none is uploaded). */
public class AbstractTexture {
    /** bind. */
    public void m_117966_() {
    }
}
