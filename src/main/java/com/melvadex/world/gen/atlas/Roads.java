package com.melvadex.world.gen.atlas;

public final class Roads {

    /** Half of the worn ribbon. */
    public static final double HALF_WIDTH = 2.3;

    /* Grid offsets from a cell to the three neighbours it may link to. */
    private static final int[][] STEPS = {{1, 0}, {0, 1}, {-1, 1}};
    private static final double ROW = Math.sqrt(3.0) / 2.0;
    private final BossSites sites;
    private final long seed;

    Roads(final BossSites sites, final long seed) {
        this.sites = sites;
        this.seed = Noise.mix(seed, 0x60ADL);
    }

    /** Breadth of the open ground a site occupies around itself. */
    private static double clear(final BossSites.Kind kind) {
        return switch (kind) {
            case COLISEUM -> 62.0;
            case CATHEDRAL -> 205.0;
            case CITADEL -> 185.0;
            case OBSERVATORY -> 135.0;
            case CRYPT -> 34.0;
        };
    }

    /**
     * Whether the link from cell (i, j) towards {@code STEPS[step]}
     * exists; about 60% of links do.
     */
    private boolean runs(final int i, final int j, final int step) {
        // The multiply binds before the XOR, so step 0 hashes with the plain seed.
        return Noise.unit(
                        Noise.hash(this.seed ^ step * 0x9E37L, i, j)) <
                0.6;
    }

    /**
     * The nearest road to a point.
     * Mutable, thread-local and NOT live past the next call on the
     * thread; reuse is what keeps the per-column road term
     * allocation-free.
     */
    public static final class Near {
        /**
         * Distance to the road centreline ({@code Double.MAX_VALUE}
         * while none is near).
         */
        public double distance = Double.MAX_VALUE;
        /**
         * Metres along the road of the closest crossing.
         */
        public double along;
        /**
         * Which side of the worn middle: -1 or +1.
         */
        public int side;
        /**
         * Stable identity of that road -- seeds its wander.
         */
        public long road;
        /**
         * Unit vector along the road there.
         */
        public double dirX;
        public double dirZ;
        /**
         * The end sites of that road.
         */
        public int fromX;
        public int fromZ;
        public int toX;
        public int toZ;
        public BossSites.Kind fromKind;
        public BossSites.Kind toKind;
    }

    private final ThreadLocal<Near> near = ThreadLocal.withInitial(Near::new);

    private static void ends(final Near n,
            final int ax,
            final int az,
            final BossSites.Kind aKind,
            final BossSites.Site b) {
        n.fromX = ax;
        n.fromZ = az;
        n.fromKind = aKind;
        n.toX = b.x();
        n.toZ = b.z();
        n.toKind = b.kind();
    }

    /**
     * Consider one candidate road for column (x, z); a new minimum
     * fills the shared out-structure {@code n}.
     */
    private static boolean measure(final Near n,
            final double x,
            final double z,
            final double reach,
            final double ax,
            final double az,
            final double clearA,
            final double bx,
            final double bz,
            final double clearB,
            final long road) {
        double ex = bx - ax;
        double ez = bz - az;
        final double len = Math.sqrt(ex * ex + ez * ez);
        // A road must leave at least 40 m between the two clearings, e.g. CATHEDRAL to CITADEL
        // needs 205 + 185 + 40 = 430 m between the sites.
        if (len < clearA + clearB + 40.0)
            return false;
        /* too short for a road */
        ex /= len;
        ez /= len;
        final double along = (x - ax) * ex + (z - az) * ez;
        // Only the stretch between the two clearings counts, so a column inside a site's clearing
        // is never on this road.
        if (along < clearA || along > len - clearB)
            return false;
        // Signed offset across the road: one side of the straight axis is positive and the other
        // negative, which later gives the side.
        final double across = (z - az) * ex - (x - ax) * ez;
        /* The road wanders as it runs -- broad noise plus a finer
           one -- so it curves between sites instead of drawing a
           straight axis. The wander fades into each end so the
           ribbon leaves the gate dead straight. */
        if (Math.abs(across) > 95.0 + reach)
            return false;
        /* cheap reject */
        final double ripple = Noise.smooth(clearA, clearA + 260.0, along) *
                Noise.smooth(clearB, clearB + 260.0, len - along);
        final double centre = ripple *
                (62.0 * Noise.simplex(road,
                        along / 640.0,
                        0.5) + 22.0 * Noise.simplex(road + 1L,
                                along / 210.0,
                                0.5));
        final double d = Math.abs(across - centre);
        // A strict comparison means a later candidate at an equal distance leaves the earlier one
        // in place.
        if (d < n.distance) {
            n.distance = d;
            n.along = along;
            n.side = across - centre < 0.0 ? -1 : 1;
            n.road = road;
            n.dirX = ex;
            n.dirZ = ez;
            return true;
        }
        return false;
    }

    /**
     * Nearest road to the column among the links of the surrounding
     * cells and, near the origin, the spokes from the spawn.
     *
     * @param reach how far beyond the wander band a column may lie
     *              and still be measured.
     */
    public Near near(final double x, final double z, final double reach) {
        final Near n = this.near.get();
        // Only the distance is reset. The other fields hold meaning only once the distance drops
        // below Double.MAX_VALUE.
        n.distance = Double.MAX_VALUE;
        final long cell = this.sites.cell(x, z);
        // The cell packs i into the high 32 bits and j into the low 32 bits.
        final int i0 = (int) (cell >> 32);
        final int j0 = (int) cell;
        // Each cell owns its three forward links, so scanning the 3x3 block measures every nearby
        // link exactly once.
        for (int dj = -1; dj <= 1; dj++) {
            for (int di = -1; di <= 1; di++) {
                final int i = i0 + di;
                final int j = j0 + dj;
                for (int step = 0; step < 3; step++) {
                    if (!runs(i, j, step))
                        continue;
                    final BossSites.Site a = this.sites.site(i, j);
                    final BossSites.Site b = this.sites.site(i + STEPS[step][0],
                            j + STEPS[step][1]);
                    if (measure(n, x, z, reach,
                            a.x(), a.z(), clear(a.kind()),
                            b.x(), b.z(), clear(b.kind()),
                            Noise.hash(this.seed, i * 3 + step, j))) {
                        ends(n, a.x(), a.z(), a.kind(), b);
                    }
                }
            }
        }
        /* Spokes from the spawn at the origin to its three neighbouring
           sites, measured only near the spawn compound. */
        final double compoundR = this.sites.spacing * 4.0 / 5.0;
        // Spokes are measured only within four fifths of a grid spacing of the origin.
        if (x * x + z * z < compoundR * compoundR) {
            final int[][] spokes = {{1, 0}, {0, 1}, {1, 1}};
            for (int k = 0; k < spokes.length; k++) {
                final BossSites.Site b = this.sites.site(spokes[k][0],
                        spokes[k][1]);
                if (measure(n, x, z, reach,
                        0.0, 0.0, 44.0,
                        b.x(), b.z(), clear(b.kind()),
                        Noise.hash(this.seed ^ 0xA771L, k, 0L))) {
                    // Spokes start at the spawn, which has no site kind, so fromKind is null here.
                    ends(n, 0, 0, null, b);
                }
            }
        }
        return n;
    }

    /**
     * Distance from a column to the nearest road, or
     * {@code Double.MAX_VALUE} when no road is in reach.
     * Allocation-free: the result object is thread-local.
     */
    public double distance(final double x, final double z, final double bleed) {
        return near(x, z, bleed).distance;
    }

    /**
     * Row height of the triangular grid, sqrt(3) / 2.
     */
    static double row() {
        return ROW;
    }
}
