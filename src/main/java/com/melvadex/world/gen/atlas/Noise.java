package com.melvadex.world.gen.atlas;

/**
 * The atlas's deterministic helpers: hashing and mixing of seeds, unit floats from a hash, a
 * smoothstep that takes its edges either way round, and 2-D simplex noise with its octave sum.
 * Pure functions of their arguments, so any thread and any chunk asks them the same question and
 * gets the same answer.
 */
public final class Noise {

    private Noise() {}

    private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
    private static final double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;

    /** Sixteen unit gradients round the circle. */
    private static final double[] GX = new double[16], GZ = new double[16];

    static {
        for (int k = 0; k < 16; k++) {
            double a = (k + 0.5) * Math.PI * 2 / 16;
            GX[k] = Math.cos(a);
            GZ[k] = Math.sin(a);
        }
    }

    /** Murmur3's 64-bit finaliser: every bit of the input reaches every bit of the output. */
    private static long fmix(long z) {
        z ^= z >>> 33;
        z *= 0xFF51AFD7ED558CCDL;
        z ^= z >>> 33;
        z *= 0xC4CEB9FE1A85EC53L;
        z ^= z >>> 33;
        return z;
    }

    /** A new stream from a seed and a salt; different salts give unrelated streams. */
    public static long mix(long a, long b) {
        return fmix(a * 0xBF58476D1CE4E5B9L + (b + 0x632BE59BD9B4E019L) * 0x9E3779B97F4A7C15L);
    }

    /** The hash of a lattice point (i, j) under a seed. */
    public static long hash(long seed, long i, long j) {
        return fmix(mix(seed, i) ^ (j * 0xD6E8FEB86659FD93L + 0x2545F4914F6CDD1DL));
    }

    /** A hash read as a double in [0, 1). */
    public static double unit(long h) {
        return (h >>> 11) * 0x1.0p-53;
    }

    /**
     * Smoothstep from {@code edge0} (0) to {@code edge1} (1). The edges may be given the other way
     * round: {@code smooth(reach, solid, d)} is 1 within {@code solid} and 0 from {@code reach} on.
     */
    public static double smooth(double edge0, double edge1, double x) {
        if (edge0 == edge1) return x < edge0 ? 0.0 : 1.0;
        double t = (x - edge0) / (edge1 - edge0);
        if (t <= 0) return 0.0;
        if (t >= 1) return 1.0;
        return t * t * (3 - 2 * t);
    }

    private static int floor(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    /** 2-D simplex noise, about -1 to 1, with one unit between lattice points. */
    public static double simplex(long seed, double x, double z) {
        double s = (x + z) * F2;
        int i = floor(x + s), j = floor(z + s);
        double t = (i + j) * G2;
        double x0 = x - (i - t), z0 = z - (j - t);
        int i1 = x0 > z0 ? 1 : 0, j1 = 1 - i1;
        double x1 = x0 - i1 + G2, z1 = z0 - j1 + G2;
        double x2 = x0 - 1 + 2 * G2, z2 = z0 - 1 + 2 * G2;
        return 99.0 * (corner(seed, i, j, x0, z0) + corner(seed, i + i1, j + j1, x1, z1)
                + corner(seed, i + 1, j + 1, x2, z2));
    }

    private static double corner(long seed, int i, int j, double x, double z) {
        double t = 0.5 - x * x - z * z;
        if (t <= 0) return 0.0;
        int g = (int) (hash(seed, i, j) >>> 60);
        t *= t;
        return t * t * (GX[g] * x + GZ[g] * z);
    }

    /** {@code octaves} of simplex noise, each twice as fine and half as strong, about -1 to 1. */
    public static double fbm(long seed, double x, double z, int octaves) {
        double sum = 0, amp = 1, norm = 0;
        for (int o = 0; o < octaves; o++) {
            sum += amp * simplex(seed + o * 0x51ED27L, x, z);
            norm += amp;
            amp *= 0.5;
            x *= 2.03;
            z *= 2.03;
        }
        return sum / norm;
    }
}
