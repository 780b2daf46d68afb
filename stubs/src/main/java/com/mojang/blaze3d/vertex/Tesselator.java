// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.vertex.Tesselator: only what MelvaDex calls.
package com.mojang.blaze3d.vertex;

/** The shared buffer builder. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance. */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder. */
    public BufferBuilder m_85915_() {
        return builder;
    }
}
