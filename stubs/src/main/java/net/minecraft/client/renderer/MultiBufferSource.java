// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource: only what MelvaDex calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    /** getBuffer. */
    VertexConsumer m_6299_(RenderType renderType);

    /** Buffers drawn in a batch (nothing is drawn here). */
    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return builder;
        }

        /** endBatch: draws what was buffered. */
        public void m_109911_() {
        }
    }
}
