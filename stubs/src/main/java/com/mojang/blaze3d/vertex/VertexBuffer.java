// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.vertex.VertexBuffer: only what MelvaDex calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

/** A mesh kept on the GPU; here it keeps the last buffer uploaded. */
public class VertexBuffer implements AutoCloseable {
    private final Usage usage;
    private BufferBuilder.RenderedBuffer uploaded;

    /** How often the mesh changes. */
    public enum Usage {
        STATIC,
        DYNAMIC
    }

    public VertexBuffer(Usage usage) {
        this.usage = usage;
    }

    /** bind. */
    public void m_85921_() {
    }

    /** unbind. */
    public static void m_85931_() {
    }

    /** upload. */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        this.uploaded = buffer;
    }

    /** drawWithShader(modelView, projection, shader). */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
    }

    @Override
    public void close() {
        this.uploaded = null;
    }
}
