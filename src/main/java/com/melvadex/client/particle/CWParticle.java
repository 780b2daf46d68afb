/*
 * Builds configurable textured particles: a Behavior collects settings through chained setters,
 * Provider hands one shared Behavior and sprite set to each new CWParticle, and the constructor
 * turns those settings plus the CWParticleOptions into a randomized starting size, lifetime,
 * rotation and colour. Each m_5989_ tick then takes a life fraction from f_107224_ over f_107225_
 * and uses it to drive the size curve, the fades, the flicker and the cooling tint, while flutter
 * and wander nudge the stored velocity. m_5744_ either defers to the superclass or, for stretch
 * behaviours, draws a quad along the velocity. Light and render type switch on the emissive and
 * additive flags.
 */
package com.melvadex.client.particle;

import com.melvadex.particle.CWParticleOptions;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Data-driven texture particle. Each particle type is a {@link Behavior}
 * describing how it moves, fades, resizes and colours itself.
 */
public class CWParticle extends TextureSheetParticle {

    /**
     * Light value that m_6355_ returns for emissive behaviours in place of the superclass's value.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    /** How the particle grows / shrinks over its life. */
    public enum SizeCurve { CONSTANT, GROW, SHRINK, POP }

    /** All tunable visual behaviour for one particle type. */
    public static final class Behavior {
        /**
         * Flags start false and only the no-argument setters below switch them on; none of them
         * can be switched off again.
         */
        boolean additive;
        boolean emissive;
        boolean stretch;
        boolean animated;
        boolean collides;
        boolean cooling;
        boolean upright;

        float gravity;
        /**
         * These defaults are what a particle gets for any setting its builder chain never touches.
         */
        float friction = 0.96f;

        float minSize = 0.10f;
        float maxSize = 0.15f;

        /**
         * Used only when the options give no positive lifetime; the constructor passes maxLife -
         * minLife + 1, clamped to at least 1, as the bound of its random draw.
         */
        int minLife = 20;
        int maxLife = 30;

        float spin;
        float flutter;
        float wander;
        float flicker;
        /**
         * fadeIn and fadeOut are fractions of the life fraction, not ticks: with fadeOut 0.35,
         * fading starts once life passes 0.65.
         */
        float fadeIn;
        float fadeOut = 0.35f;
        float alpha = 1.0f;

        float colorVariance = 0.12f;
        int defaultColor = 0xFFFFFF;

        SizeCurve sizeCurve = SizeCurve.CONSTANT;

        public static Behavior create() { return new Behavior(); }

        /**
         * Additive also turns emissive on, so every additive particle gets FULL_BRIGHT light.
         */
        public Behavior additive() { this.additive = true; this.emissive = true; return this; }
        public Behavior emissive() { this.emissive = true; return this; }
        public Behavior stretch() { this.stretch = true; return this; }
        public Behavior animated() { this.animated = true; return this; }
        public Behavior collides() { this.collides = true; return this; }
        public Behavior cooling() { this.cooling = true; return this; }
        public Behavior upright() { this.upright = true; return this; }

        public Behavior gravity(float g) { this.gravity = g; return this; }
        public Behavior friction(float f) { this.friction = f; return this; }
        public Behavior size(float min, float max) { this.minSize = min; this.maxSize = max; return this; }
        public Behavior life(int min, int max) { this.minLife = min; this.maxLife = max; return this; }
        public Behavior spin(float s) { this.spin = s; return this; }
        public Behavior flutter(float f) { this.flutter = f; return this; }
        public Behavior wander(float w) { this.wander = w; return this; }
        public Behavior flicker(float f) { this.flicker = f; return this; }
        public Behavior fade(float in, float out) { this.fadeIn = in; this.fadeOut = out; return this; }
        public Behavior alpha(float a) { this.alpha = a; return this; }
        public Behavior color(int rgb, float variance) { this.defaultColor = rgb; this.colorVariance = variance; return this; }
        public Behavior curve(SizeCurve c) { this.sizeCurve = c; return this; }
    }

    /**
     * Values fixed at spawn; m_5989_ derives each tick's size, alpha and tint from these rather
     * than from the current values, so changes do not compound from tick to tick.
     */
    private final Behavior behavior;
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;
    private final float spin;
    private final float phase;
    private final float baseR;
    private final float baseG;
    private final float baseB;

    protected CWParticle(ClientLevel level, double x, double y, double z,
                         double vx, double vy, double vz,
                         Behavior behavior, CWParticleOptions options, SpriteSet sprites) {
        super(level, x, y, z);
        this.behavior = behavior;
        this.sprites = sprites;

        // The spawn velocity goes into f_107215_, f_107216_ and f_107217_, which m_5989_ later
        // nudges and m_5744_ reads as the streak direction.
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        this.f_107226_ = behavior.gravity;
        this.f_172258_ = behavior.friction;
        this.f_107219_ = behavior.collides;

        // A positive options.lifetime() wins; otherwise life(20, 30) gives a bound of 11, added to
        // minLife.
        this.f_107225_ = options.lifetime() > 0
                ? options.lifetime()
                : behavior.minLife + this.f_107223_.m_188503_(Math.max(1, behavior.maxLife - behavior.minLife + 1));

        // Example: size(0.10, 0.15), a draw of 0.4 and scale 2 give (0.10 + 0.4 * 0.05) * 2 =
        // 0.24.
        this.baseSize = (behavior.minSize + this.f_107223_.m_188501_() * (behavior.maxSize - behavior.minSize))
                * options.scale();
        this.f_107663_ = this.baseSize;
        this.baseAlpha = behavior.alpha;
        // With a fade-in the particle starts invisible and m_5989_ raises alpha from life 0.
        this.f_107230_ = behavior.fadeIn > 0 ? 0.0f : this.baseAlpha;

        // Per-tick rotation step: a draw of 0.75 with spin 0.2 gives 0.25 * 2 * 0.2 = 0.1.
        this.spin = (this.f_107223_.m_188501_() - 0.5f) * 2.0f * behavior.spin;
        // Upright particles start at rotation 0; others start at a random angle within a full
        // turn.
        this.f_107231_ = behavior.upright ? 0.0f : this.f_107223_.m_188501_() * 6.2831855f;
        // f_107204_ gets the same start value, matching the copy made at the start of every tick.
        this.f_107204_ = this.f_107231_;
        // A random phase offsets flutter and flicker, so particles spawned together do not move or
        // blink in step.
        this.phase = this.f_107223_.m_188501_() * 6.2831855f;

        // An options colour of -1 selects the behaviour's default colour.
        int color = options.color() == -1 ? behavior.defaultColor : options.color();
        float variance = behavior.colorVariance;
        // Example: variance 0.12 and a draw of 0.5 give a jitter of 0.94, which scales all three
        // channels equally so the hue is kept.
        float jitter = 1.0f - variance + this.f_107223_.m_188501_() * variance;
        this.baseR = ((color >> 16) & 0xFF) / 255.0f * jitter;
        this.baseG = ((color >> 8) & 0xFF) / 255.0f * jitter;
        this.baseB = (color & 0xFF) / 255.0f * jitter;
        this.m_107253_(baseR, baseG, baseB);

        // Animated particles pick a sprite through m_108339_ here and again every tick; others
        // pick once through m_108335_.
        if (behavior.animated) {
            this.m_108339_(sprites);
        } else {
            this.m_108335_(sprites);
        }
    }

    @Override
    public void m_5989_() {
        // The current rotation is copied into f_107204_ before anything changes it this tick.
        this.f_107204_ = this.f_107231_;
        super.m_5989_();
        // Once the superclass tick sets f_107220_, no further updates run.
        if (this.f_107220_) {
            return;
        }

        this.f_107231_ += spin;

        // Age over lifetime: tick 15 of 30 gives 0.5.
        float life = (float) f_107224_ / (float) f_107225_;

        if (behavior.animated) {
            this.m_108339_(sprites);
        }

        if (behavior.flutter > 0) {
            // With a phase of 0.3, age 10 gives t = (10 + 3) * 0.2 = 2.6; cos and sin at different
            // rates make the sideways push trace a loop rather than a line.
            double t = (f_107224_ + phase * 10.0f) * 0.2;
            this.f_107215_ += Math.cos(t) * behavior.flutter;
            this.f_107217_ += Math.sin(t * 1.3) * behavior.flutter;
        }

        if (behavior.wander > 0) {
            // Wander adds a fresh random kick every tick, with the vertical part scaled by 0.6.
            this.f_107215_ += (this.f_107223_.m_188501_() - 0.5f) * behavior.wander;
            this.f_107216_ += (this.f_107223_.m_188501_() - 0.5f) * behavior.wander * 0.6f;
            this.f_107217_ += (this.f_107223_.m_188501_() - 0.5f) * behavior.wander;
        }

        // At life 0.5, GROW gives 1.3 times baseSize, SHRINK gives 0.575 times, and POP gives 0.79
        // times after rising linearly to full size by life 0.15.
        float size = switch (behavior.sizeCurve) {
            case GROW -> baseSize * (0.6f + 1.4f * life);
            case SHRINK -> baseSize * (1.0f - 0.85f * life);
            case POP -> {
                if (life < 0.15f) {
                    yield baseSize * (life / 0.15f);
                }
                yield baseSize * (1.0f - (life - 0.15f) * 0.6f);
            }
            case CONSTANT -> baseSize;
        };
        // The floor matters because POP starts at exactly zero size at life 0.
        this.f_107663_ = Math.max(0.001f, size);

        float targetAlpha = baseAlpha;
        // Example: fadeIn 0.2 at life 0.1 halves the alpha.
        if (behavior.fadeIn > 0 && life < behavior.fadeIn) {
            targetAlpha *= life / behavior.fadeIn;
        }
        // Example: fadeOut 0.35 at life 0.8 scales the alpha by 0.2 / 0.35, about 0.57.
        if (life > 1.0f - behavior.fadeOut) {
            targetAlpha *= Math.max(0.0f, (1.0f - life) / behavior.fadeOut);
        }
        if (behavior.flicker > 0) {
            // flicker sets how much of the alpha flick can remove: a flick of 1 with flicker 0.5
            // halves it.
            float flick = 0.5f + 0.5f * Mth.m_14031_(f_107224_ * 0.9f + phase * 7.0f);
            targetAlpha *= 1.0f - behavior.flicker * flick;
        }
        // The clamp keeps alpha(a) above 1, or a flicker above 1, from pushing alpha out of the 0
        // to 1 range.
        this.f_107230_ = Mth.m_14036_(targetAlpha, 0.0f, 1.0f);

        if (behavior.cooling) {
            // Heat falls from 1 at spawn to 0 at the end, so the first lerp argument falls from
            // 0.6 (0.5 for blue) to 0.
            float heat = 1.0f - life;
            this.f_107227_ = Mth.m_14179_(heat * 0.6f, baseR, 1.0f);
            this.f_107228_ = Mth.m_14179_(heat * 0.6f, baseG, 0.95f);
            this.f_107229_ = Mth.m_14179_(heat * 0.5f, baseB, 0.80f);
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        // Non-stretch particles use the superclass's camera-facing quad.
        if (!behavior.stretch) {
            super.m_5744_(consumer, camera, partialTicks);
            return;
        }

        // Draw a streak aligned with the velocity instead of a camera-facing billboard.
        Vec3 cam = camera.m_90583_();
        // Camera-relative position built from the two stored coordinate sets and partialTicks.
        float x = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cam.f_82479_);
        float y = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cam.f_82480_);
        float z = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cam.f_82481_);

        Vector3f velocity = new Vector3f((float) this.f_107215_, (float) this.f_107216_, (float) this.f_107217_);
        float speed = velocity.length();
        // A nearly stopped particle has no direction to stretch along, and dividing by a near-zero
        // speed would blow up, so it falls back to the billboard.
        if (speed < 0.0001f) {
            super.m_5744_(consumer, camera, partialTicks);
            return;
        }
        velocity.div(speed);

        Vector3f toCam = new Vector3f(-x, -y, -z).normalize();
        Vector3f side = new Vector3f(velocity).cross(toCam);
        // When the particle moves straight toward or away from the camera the cross product
        // vanishes, so world up is used instead.
        if (side.lengthSquared() < 1.0e-6f) {
            side.set(0.0f, 1.0f, 0.0f);
        }
        side.normalize().mul(f_107663_ * 0.5f);

        // Example: size 0.2 at speed 0.5 gives a tail 2.3 long behind the particle, 0.1 ahead of
        // it, and a width of 0.2.
        float length = f_107663_ * 1.5f + speed * 4.0f;
        Vector3f back = new Vector3f(velocity).mul(-length);
        Vector3f front = new Vector3f(velocity).mul(f_107663_ * 0.5f);

        float u0 = this.m_5970_();
        float u1 = this.m_5952_();
        float v0 = this.m_5951_();
        float v1 = this.m_5950_();
        int light = this.m_6355_(partialTicks);

        // Corners go front-left, front-right, back-right, back-left, with the sprite's u1 edge at
        // the front and u0 at the tail.
        vertex(consumer, x + front.x - side.x, y + front.y - side.y, z + front.z - side.z, u1, v1, light);
        vertex(consumer, x + front.x + side.x, y + front.y + side.y, z + front.z + side.z, u1, v0, light);
        vertex(consumer, x + back.x + side.x, y + back.y + side.y, z + back.z + side.z, u0, v0, light);
        vertex(consumer, x + back.x - side.x, y + back.y - side.y, z + back.z - side.z, u0, v1, light);
    }

    private void vertex(VertexConsumer consumer, float x, float y, float z, float u, float v, int light) {
        // Each corner takes the current tint and alpha, so the fades and the cooling apply to
        // streaks too.
        consumer.m_5483_(x, y, z)
                .m_7421_(u, v)
                .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_)
                .m_85969_(light)
                .m_5752_();
    }

    @Override
    protected int m_6355_(float partialTicks) {
        return behavior.emissive ? FULL_BRIGHT : super.m_6355_(partialTicks);
    }

    public ParticleRenderType m_7556_() {
        // Additive behaviours use the custom ADDITIVE type; all others use the standard f_107431_
        // type.
        return behavior.additive ? CWParticleRenderTypes.ADDITIVE : ParticleRenderType.f_107431_;
    }

    /** Creates particles that share one sprite set and one Behavior. */
    public static final class Provider implements ParticleProvider<CWParticleOptions> {
        private final SpriteSet sprites;
        private final Behavior behavior;

        public Provider(SpriteSet sprites, Behavior behavior) {
            this.sprites = sprites;
            this.behavior = behavior;
        }

        @Override
        public Particle m_6966_(CWParticleOptions options, ClientLevel level,
                               double x, double y, double z, double vx, double vy, double vz) {
            // Every particle from one provider shares the same Behavior object, so changing its
            // fields later affects particles spawned afterwards.
            return new CWParticle(level, x, y, z, vx, vy, vz, behavior, options, sprites);
        }
    }
}
