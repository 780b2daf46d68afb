/*
 * Combines the vanilla particle setting and the configured density into one multiplier, and spawns
 * tinted particles through m_7106_ with CWParticleOptions. burst reads count, speed, spread,
 * particle id and pattern from the packet's param slots and scales the count by density. For each
 * particle it then picks a start offset and a velocity by pattern and hands them to spawn.
 * randomUnit supplies evenly spread directions for the sphere and implode patterns.
 */
package com.melvadex.client.vfx;

import com.melvadex.config.ClientConfig;
import com.melvadex.network.VfxPacket;
import com.melvadex.particle.CWParticleOptions;
import com.melvadex.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Spawns the particle bursts that give effects volume, and applies the player's
 * particle-density preference.
 */
public final class VfxParticles {

    private VfxParticles() {}

    /** Multiplier derived from vanilla's ALL / DECREASED / MINIMAL setting, scaled by the configured density. */
    public static float density() {
        ParticleStatus status = Minecraft.m_91087_().f_91066_.m_231929_().m_231551_();
        // The switch covers all three ParticleStatus values. With the configured density at 0.8,
        // DECREASED yields 0.45 × 0.8 = 0.36.
        float vanilla = switch (status) {
            case ALL -> 1.0F;
            case DECREASED -> 0.45F;
            case MINIMAL -> 0.15F;
        };
        return vanilla * ClientConfig.vfxDensity();
    }

    /** Spawns a single tinted particle. {@code argb} of 0 or white keeps the source sprite's hue. */
    public static void spawn(ClientLevel level, int particle, int argb, float scale,
                             double x, double y, double z, double vx, double vy, double vz) {
        // -1 marks the particle as uncoloured.
        int color = (argb & 0x00FFFFFF) == 0xFFFFFF || argb == 0 ? -1 : argb & 0x00FFFFFF;
        // The color computed above always drops alpha. 0xFF3366CC passes 0x3366CC, while
        // 0xFFFFFFFF, 0x00FFFFFF and 0 all become -1. Opaque black 0xFF000000 is non-zero, so it
        // passes 0.
        level.m_7106_(new CWParticleOptions(ModParticles.byId(particle), color, scale, 0),
                x, y, z, vx, vy, vz);
    }

    /** Bursts particles from {@code p} using its {@link VfxPacket#param} slots. */
    public static void burst(ClientLevel level, VfxPacket p) {
        // The default of 20 becomes 9 at DECREASED with density 1.0, or 3 at MINIMAL; any product
        // below 0.5 rounds to 0 and spawns nothing.
        int count = Math.round(p.param(0, 20.0F) * density());
        float speed = p.param(1, 0.2F);
        float spread = p.param(2, 0.5F);
        // Particle id and pattern arrive as floats and are truncated to int. A pattern outside 1
        // to 5 falls through to the sphere.
        int particle = (int) p.param(3, 0.0F);
        int pattern = (int) p.param(4, 0.0F);
        RandomSource r = level.f_46441_;
        for (int i = 0; i < count; i++) {
            double dx;
            double dy;
            double dz;
            double vx;
            double vy;
            double vz;
            switch (pattern) {
                case 1 -> { // ring fountain
                    // Angles are spaced evenly around the circle, plus up to 0.2 rad of jitter;
                    // with 8 particles, i = 2 starts near π/2.
                    float a = 6.2831855F * i / Math.max(1, count) + r.m_188501_() * 0.2F;
                    dx = Mth.m_14089_(a) * spread * 0.3;
                    dy = r.m_188501_() * 0.2;
                    dz = Mth.m_14031_(a) * spread * 0.3;
                    // Outward speed varies from 0.8 to 1.2 times speed, with an upward lift of at
                    // most 0.15 times speed.
                    float s = speed * (0.8F + r.m_188501_() * 0.4F);
                    vx = Mth.m_14089_(a) * s;
                    vy = r.m_188501_() * speed * 0.15;
                    vz = Mth.m_14031_(a) * s;
                }
                case 2 -> { // rising column
                    float a = r.m_188501_() * 6.2831855F;
                    // The radius is uniform rather than area-weighted, so start points cluster
                    // toward the column's centre.
                    float rad = r.m_188501_() * spread;
                    dx = Mth.m_14089_(a) * rad;
                    dy = 0;
                    dz = Mth.m_14031_(a) * rad;
                    vx = Mth.m_14089_(a) * speed * 0.25 * r.m_188501_();
                    // Upward speed ranges from 0.6 to 1.2 times speed, with only small sideways
                    // drift.
                    vy = speed * (0.6 + r.m_188501_() * 0.6);
                    vz = Mth.m_14031_(a) * speed * 0.25 * r.m_188501_();
                }
                case 3 -> { // downward rain
                    // Start points fill a square 2 × spread wide and up to spread / 2 high, and
                    // every particle falls straight down.
                    dx = (r.m_188501_() - 0.5) * 2 * spread;
                    dy = r.m_188501_() * spread * 0.5;
                    dz = (r.m_188501_() - 0.5) * 2 * spread;
                    vx = 0;
                    vy = -speed;
                    vz = 0;
                }
                case 4 -> { // implode inward
                    double[] d = randomUnit(r);
                    // Particles start on a sphere of radius spread, with velocity pointing back at
                    // the packet position.
                    dx = d[0] * spread;
                    dy = d[1] * spread;
                    dz = d[2] * spread;
                    vx = -d[0] * speed;
                    vy = -d[1] * speed;
                    vz = -d[2] * speed;
                }
                case 5 -> { // swirling orbit
                    float a = r.m_188501_() * 6.2831855F;
                    float rad = spread * (0.5F + r.m_188501_() * 0.5F);
                    dx = Mth.m_14089_(a) * rad;
                    dy = r.m_188501_() * spread;
                    dz = Mth.m_14031_(a) * rad;
                    // (-sin a, cos a) is perpendicular to the offset (cos a, sin a), so each
                    // particle moves along its circle instead of outward.
                    vx = -Mth.m_14031_(a) * speed;
                    vy = speed * 0.3;
                    vz = Mth.m_14089_(a) * speed;
                }
                default -> { // sphere
                    double[] d = randomUnit(r);
                    // The radius is uniform in [0, spread), and outward speed ranges from 0.4 to
                    // 1.2 times speed.
                    double rad = r.m_188500_() * spread;
                    dx = d[0] * rad;
                    dy = d[1] * rad;
                    dz = d[2] * rad;
                    double s = speed * (0.4 + r.m_188500_() * 0.8);
                    vx = d[0] * s;
                    vy = d[1] * s;
                    vz = d[2] * s;
                }
            }
            // Every particle uses scale 1 and the packet's color, placed at its offset from the
            // packet position.
            spawn(level, particle, p.color(), 1F, p.x() + dx, p.y() + dy, p.z() + dz, vx, vy, vz);
        }
    }

    private static double[] randomUnit(RandomSource r) {
        // A uniform height u combined with a uniform angle spreads directions evenly over the
        // sphere. s is the ring radius at that height, so u = 0.6 gives s = 0.8 and a unit-length
        // vector.
        double u = r.m_188500_() * 2.0 - 1.0;
        double a = r.m_188500_() * Math.PI * 2.0;
        double s = Math.sqrt(1.0 - u * u);
        return new double[] {s * Math.cos(a), u, s * Math.sin(a)};
    }
}
