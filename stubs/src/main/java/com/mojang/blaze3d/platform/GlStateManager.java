// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.platform.GlStateManager: only what MelvaDex calls.
package com.mojang.blaze3d.platform;

/** Raw GL calls; none runs here. */
public final class GlStateManager {
    private GlStateManager() {
    }

    /** Blend source factors. */
    public enum SourceFactor {
        ONE,
        ZERO,
        SRC_ALPHA,
        ONE_MINUS_SRC_ALPHA
    }

    /** Blend destination factors. */
    public enum DestFactor {
        ONE,
        ZERO,
        SRC_ALPHA,
        ONE_MINUS_SRC_ALPHA
    }

    /** The GL error flag: none. */
    public static int _getError() {
        return 0;
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1,
            int dstY1, int mask, int filter) {
    }

    public static void _texParameter(int target, int name, int value) {
    }

    public static void _texParameter(int target, int name, float value) {
    }
}
