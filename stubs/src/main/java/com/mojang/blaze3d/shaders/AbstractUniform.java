// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.shaders.AbstractUniform: only what MelvaDex calls.
package com.mojang.blaze3d.shaders;

/** A shader uniform: keeps the floats last set. */
public class AbstractUniform {
    private float[] values = new float[0];

    /** set(x). */
    public void m_5985_(float x) {
        values = new float[] {x};
    }

    /** set(x, y, z, w). */
    public void m_5805_(float x, float y, float z, float w) {
        values = new float[] {x, y, z, w};
    }
}
