// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.vertex.BufferUploader: only what MelvaDex calls.
package com.mojang.blaze3d.vertex;

/** Uploads and draws finished buffers (nothing is drawn here). */
public final class BufferUploader {
    private BufferUploader() {
    }

    /** drawWithShader. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
