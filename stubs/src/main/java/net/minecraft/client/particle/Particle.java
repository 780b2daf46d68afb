// Stand-in for Minecraft 1.20.1's net.minecraft.client.particle.Particle: only what MelvaDex calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/**
 * A client particle: position, motion, age and colour, moved each tick by {@link #m_5989_} (gravity, friction)
 * until its lifetime runs out. It is not drawn.
 */
public abstract class Particle {
    /** level. */
    protected final ClientLevel f_107208_;
    /** xo, yo, zo: the position last tick. */
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    /** x, y, z. */
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    /** xd, yd, zd: motion per tick. */
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    /** hasPhysics: stops on the blocks below. */
    protected boolean f_107219_ = true;
    /** removed. */
    protected boolean f_107220_;
    /** onGround. */
    protected boolean f_107218_;
    /** random. */
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    /** age in ticks. */
    protected int f_107224_;
    /** lifetime in ticks. */
    protected int f_107225_;
    /** gravity (multiplies 0.04 blocks/tick^2). */
    protected float f_107226_;
    /** rCol, gCol, bCol, alpha. */
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    /** roll and oRoll (radians). */
    protected float f_107231_;
    protected float f_107204_;
    /** friction: motion kept each tick. */
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107209_ = this.f_107212_ = x;
        this.f_107210_ = this.f_107213_ = y;
        this.f_107211_ = this.f_107214_ = z;
        this.f_107225_ = (int) (4.0F / (this.f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    /** tick: ages, falls, moves and slows; removed once its lifetime is over. */
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }
        this.f_107216_ -= 0.04 * this.f_107226_;
        m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
        if (this.f_107218_) {
            this.f_107215_ *= 0.7;
            this.f_107217_ *= 0.7;
        }
    }

    /** move: shifts the particle; with physics it stops on top of a solid block below. */
    public void m_6257_(double dx, double dy, double dz) {
        this.f_107212_ += dx;
        this.f_107213_ += dy;
        this.f_107214_ += dz;
        this.f_107218_ = false;
        if (this.f_107219_ && dy < 0 && f_107208_.solidBelow(this.f_107212_, this.f_107213_, this.f_107214_)) {
            this.f_107213_ = Math.floor(this.f_107213_) + 1.0;
            this.f_107216_ = 0;
            this.f_107218_ = true;
        }
    }

    /** render: draws nothing here. */
    public abstract void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks);

    /** getRenderType. */
    public abstract ParticleRenderType m_7556_();

    /** setColor. */
    public void m_107253_(float r, float g, float b) {
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;
    }

    /** getLightColor: packed block and sky light (full sky light here). */
    protected int m_6355_(float partialTicks) {
        return 0xF000F0;
    }

    /** remove. */
    public void m_107274_() {
        this.f_107220_ = true;
    }

    /** isAlive. */
    public boolean m_107276_() {
        return !this.f_107220_;
    }
}
