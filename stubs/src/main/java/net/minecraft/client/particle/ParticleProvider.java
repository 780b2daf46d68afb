// Stand-in for Minecraft 1.20.1's net.minecraft.client.particle.ParticleProvider: only what MelvaDex calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

import javax.annotation.Nullable;

/** Makes the particle for a set of options. */
public interface ParticleProvider<T extends ParticleOptions> {
    /** createParticle. */
    @Nullable
    Particle m_6966_(T options, ClientLevel level, double x, double y, double z, double vx, double vy, double vz);

}
