// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleType: only what MelvaDex calls.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

/** A registered kind of particle; it reads its options with its deserializer and its codec. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    private final ParticleOptions.Deserializer<T> deserializer;

    /** overrideLimiter: shown even when the client's particle setting would drop it. */
    public ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {
        this.overrideLimiter = overrideLimiter;
        this.deserializer = deserializer;
    }

    /** codec */
    public abstract Codec<T> m_7652_();
}
