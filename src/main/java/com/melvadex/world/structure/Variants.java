package com.melvadex.world.structure;

/**
 * Structure-wide choices: the same for every chunk of a piece, because they
 * depend only on the piece's seed (and a salt), never on a position.
 */
public final class Variants {

    /**
     * Set by the gallery to show one layout: 0 = not forced, n > 0 = variant
     * {@code (n - 1) % count} of every pick, so 1 is the first variant.
     */
    public static int forced = 0;

    private Variants() {
    }

    /** One of {@code n} variants, in [0, n). */
    public static int pick(Canvas c, int n) {
        if (n <= 1) {
            return 0;
        }
        if (forced > 0) {
            return (forced - 1) % n;
        }
        return (int) (roll(c, 0x70696B) * n);
    }

    /** A structure-wide roll in [0, 1), one per salt. */
    public static double roll(Canvas c, int salt) {
        long h = Canvas.mix(c.seed, salt, 0x726F6C6CL, 0x5641524CL);
        return (h >>> 11) * 0x1.0p-53;
    }
}
