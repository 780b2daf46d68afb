// Stand-in for Minecraft 1.20.1's net.minecraft.client.particle.ParticleRenderType: only what MelvaDex calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import net.minecraft.client.renderer.texture.TextureManager;

/** How a particle's quads are drawn (nothing is drawn here). */
public interface ParticleRenderType {
    /** PARTICLE_SHEET_TRANSLUCENT. */
    ParticleRenderType f_107431_ = new ParticleRenderType() {
    };

    /** begin. */
    default void m_6505_(BufferBuilder builder, TextureManager textures) {
    }

    /** end. */
    default void m_6294_(Tesselator tesselator) {
    }
}
