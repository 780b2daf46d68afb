// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.vertex.VertexConsumer: only what MelvaDex calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Receives vertices; each call returns the consumer so calls chain. Nothing is drawn. */
public interface VertexConsumer {
    /** vertex(x, y, z). */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(r, g, b, a) in 0..1. */
    VertexConsumer m_85950_(float r, float g, float b, float a);

    /** color(r, g, b, a) in 0..255. */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** uv. */
    VertexConsumer m_7421_(float u, float v);

    /** uv2: packed light. */
    VertexConsumer m_85969_(int packedLight);

    /** overlayCoords: packed overlay. */
    VertexConsumer m_86008_(int packedOverlay);

    /** endVertex. */
    void m_5752_();

    /** vertex(matrix, x, y, z): the point transformed by the matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    /** normal(matrix, x, y, z). */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        return this;
    }
}
