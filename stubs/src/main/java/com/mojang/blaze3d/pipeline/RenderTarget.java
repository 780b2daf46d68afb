// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.pipeline.RenderTarget: only what MelvaDex calls.
package com.mojang.blaze3d.pipeline;

/** A framebuffer: its size and ids (nothing is allocated). */
public abstract class RenderTarget {
    /** width. */
    public int f_83915_;
    /** height. */
    public int f_83916_;
    /** frameBufferId. */
    public int f_83920_;
    private final int colorTextureId;

    protected RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
        this.colorTextureId = 0;
    }

    /** bindWrite(setViewport). */
    public void m_83947_(boolean setViewport) {
    }

    /** setFilterMode (GL_LINEAR, GL_NEAREST). */
    public void m_83936_(int filterMode) {
    }

    /** getColorTextureId. */
    public int m_83975_() {
        return colorTextureId;
    }

    /** destroyBuffers. */
    public void m_83930_() {
    }

}
