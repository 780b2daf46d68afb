// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.vertex.VertexSorting: only what MelvaDex calls.
package com.mojang.blaze3d.vertex;

/** How translucent quads are ordered before drawing. */
public interface VertexSorting {
    /** ORTHOGRAPHIC_Z. */
    VertexSorting f_276633_ = new VertexSorting() {
    };
}
