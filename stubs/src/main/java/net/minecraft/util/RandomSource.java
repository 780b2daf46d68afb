// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource: only what MelvaDex calls.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers; one made from a seed gives the same sequence every time. */
public interface RandomSource {
    /** create(): seeded from the clock and a counter. */
    static RandomSource m_216327_() {
        return new Seeded(new Random().nextLong());
    }

    /** create(seed): repeatable for the same seed. */
    static RandomSource m_216335_(long seed) {
        return new Seeded(seed);
    }

    /** nextInt(bound): 0 (inclusive) to bound (exclusive); bound must be positive. */
    int m_188503_(int bound);

    /** nextLong */
    long m_188505_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextFloat: 0 (inclusive) to 1 (exclusive). */
    float m_188501_();

    /** nextDouble: 0 (inclusive) to 1 (exclusive). */
    double m_188500_();

    /** nextGaussian: mean 0, standard deviation 1. */
    double m_188583_();

    /** The linear congruential generator the game's seeded sources use (that of java.util.Random). */
    final class Seeded implements RandomSource {
        private final Random random;

        Seeded(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public int m_188503_(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            return random.nextInt(bound);
        }

        @Override
        public long m_188505_() {
            return random.nextLong();
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public double m_188583_() {
            return random.nextGaussian();
        }
    }
}
