// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.pipeline.TextureTarget: only what MelvaDex calls.
package com.mojang.blaze3d.pipeline;

/** An off-screen framebuffer. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(width, height);
    }
}
