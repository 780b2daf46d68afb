/*
 * Spawns falling petals from a fixed recipe: the constructor randomizes size, lifetime, spin and
 * tint around hard-coded values. Each m_5989_ tick then advances the rotation, adds a small
 * looping sideways drift to the velocity and fades the alpha over the last third of the particle's
 * life. Provider creates one petal per spawn request from a shared sprite set.
 */
package com.melvadex.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Client-side petal that spins and flutters as it falls, fading out
 * near the end of its life.
 */
public class PetalParticle extends TextureSheetParticle {
    private final float spin;
    private final double flutterPhase;

    protected PetalParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz,
                            SpriteSet sprites) {
        super(world, x, y, z);
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.f_172258_ = 0.94f;
        this.f_107226_ = 0.035f;
        this.f_107219_ = true;
        // Size is 0.09 plus up to 0.06 times a draw, and lifetime is 40 plus a draw bounded by 30.
        this.f_107663_ = 0.09f + this.f_107223_.m_188501_() * 0.06f;
        this.f_107225_ = 40 + this.f_107223_.m_188503_(30);
        m_108335_(sprites);
        // Per-tick rotation step: a draw of 0.8 gives 0.3 * 0.34 = 0.102.
        this.spin = (this.f_107223_.m_188501_() - 0.5f) * 0.34f;
        this.flutterPhase = this.f_107223_.m_188500_() * Math.PI * 2.0;
        float shade = 0.85f + this.f_107223_.m_188501_() * 0.15f;
        // Scale green and blue down slightly relative to red.
        m_107253_(shade, shade * 0.82f, shade * 0.88f);
    }

    @Override
    public void m_5989_() {
        this.f_107204_ = this.f_107231_;
        super.m_5989_();
        this.f_107231_ += spin;

        double flutter = 0.0022;
        // The same looping drift as CWParticle's flutter, at a fixed strength.
        double phase = (this.f_107224_ + flutterPhase) * 0.22;
        this.f_107215_ += Math.cos(phase) * flutter;
        this.f_107217_ += Math.sin(phase * 1.3) * flutter;

        // lifeFrac counts the life remaining: at age 50 of 60 it is about 0.167, giving an alpha
        // of about 0.49. Above 0.34 the alpha is left untouched.
        float lifeFrac = 1.0f - ((float) this.f_107224_ / (float) this.f_107225_);
        if (lifeFrac < 0.34f) {
            this.f_107230_ = Math.max(0.0f, lifeFrac / 0.34f);
        }
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel world, double x, double y, double z,
                               double vx, double vy, double vz) {
            return new PetalParticle(world, x, y, z, vx, vy, vz, sprites);
        }
    }
}
