// Stand-in for Minecraft 1.20.1's net.minecraft.client.particle.TextureSheetParticle: only what MelvaDex calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A camera-facing quad with a sprite from a sprite set. */
public abstract class TextureSheetParticle extends Particle {
    /** quadSize. */
    protected float f_107663_;
    /** sprite. */
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1F * (this.f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    /** pickSprite: a random sprite of the set. */
    protected void m_108335_(SpriteSet sprites) {
        this.f_108321_ = sprites.m_213979_(this.f_107223_);
    }

    /** setSpriteFromAge: the sprite for this point of its life. */
    protected void m_108339_(SpriteSet sprites) {
        if (!this.f_107220_) {
            this.f_108321_ = sprites.m_5819_(this.f_107224_, this.f_107225_);
        }
    }

    /** getU0. */
    protected float m_5970_() {
        return f_108321_ == null ? 0.0F : f_108321_.m_118409_();
    }

    /** getU1. */
    protected float m_5952_() {
        return f_108321_ == null ? 1.0F : f_108321_.m_118410_();
    }

    /** getV0. */
    protected float m_5951_() {
        return f_108321_ == null ? 0.0F : f_108321_.m_118411_();
    }

    /** getV1. */
    protected float m_5950_() {
        return f_108321_ == null ? 1.0F : f_108321_.m_118412_();
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
    }
}
