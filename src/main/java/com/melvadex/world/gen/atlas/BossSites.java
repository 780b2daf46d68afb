package com.melvadex.world.gen.atlas;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The world's boss sites on a rotated, jittered triangular lattice. Tier 2 kinds (cathedral and
 *  observatory) are the main sites; the rest are tier 1 minis. */
public final class BossSites {

    public enum Kind {
        CATHEDRAL (2, "vermilion_cathedral"),
        OBSERVATORY(2, "observatory"),
        CRYPT     (1, "petal_crypt"),
        COLISEUM  (1, "scarlet_coliseum"),
        CITADEL   (1, "drowned_citadel");

        public final int tier;
        public final String structure;

        Kind(int tier, String structure) {
            this.tier = tier;
            this.structure = structure;
        }

        public static Kind of(String structure) {
            for (Kind k : values()) if (k.structure.equals(structure)) return k;
            return null;
        }
    }

    public record Site(int i, int j, int x, int z, Kind kind) {
        public double distance(double px, double pz) {
            return Math.hypot(px - x, pz - z);
        }
    }

    private static final Kind[] MINIS = {Kind.CRYPT, Kind.COLISEUM, Kind.CITADEL};
    private static final double ROW = Math.sqrt(3) / 2;

    private final long seed;
    /** The lattice is rotated by a seeded angle; only its orientation changes, not spacing or period. */
    private final double cos, sin;
    public final double spacing;
    public final double jitter;
    public final int period;

    /** Spacing is at least the mini floor (500 or more) plus two; the jitter keeps neighbouring sites
     *  apart by that floor, and the period is the number of lattice steps between main sites, chosen so
     *  main sites stay at least the larger floor apart. */
    public BossSites(long seed, int targetSpacing, int miniMin, int mainMin) {
        // Sites are salted away from the raw world seed, so these hashes differ from other
        // generators fed the same seed.
        this.seed = Noise.mix(seed, 0xB055L);
        int floor = Math.max(500, miniMin);
        this.spacing = Math.max(floor + 2, targetSpacing);
        // Worked example: floor 500 and spacing 1000 give jitter 249. Two neighbours pulled toward
        // each other still keep 1000 - 2*249 = 502 apart.
        this.jitter = Math.max(0, (spacing - floor) / 2.0 - 1);
        // Worked example: spacing 1000, jitter 249 and mainMin 2000 give ceil((2000 + 498 + 2) /
        // 1000) = 3. Main sites then sit every third step on both axes.
        this.period = Math.max(2, (int) Math.ceil((Math.max(floor, mainMin) + 2 * jitter + 2) / spacing));
        double angle = Noise.unit(Noise.mix(this.seed, 1L)) * Math.PI * 2;
        this.cos = Math.cos(angle);
        this.sin = Math.sin(angle);
    }

    public Site site(int i, int j) {
        // Each row shifts half a step in x and rises sqrt(3)/2 of a step, which makes the lattice
        // triangular.
        double lx = (i + j * 0.5) * spacing;
        double lz = j * ROW * spacing;
        // Fixed offset of the lattice; cell() adds it back.
        lx -= spacing;
        lz -= spacing / Math.sqrt(3);
        // Jitter inside a disc: the square root of the hashed value keeps the spread uniform over the area.
        long h = Noise.hash(seed, i, j);
        double r = jitter * Math.sqrt(Noise.unit(h)), a = Noise.unit(Noise.mix(h, 7)) * Math.PI * 2;
        lx += Math.cos(a) * r;
        lz += Math.sin(a) * r;
        // The rotation is applied after jitter, so the jitter disc turns with the lattice.
        int x = (int) Math.round(lx * cos - lz * sin);
        int z = (int) Math.round(lx * sin + lz * cos);
        return new Site(i, j, x, z, kind(i, j));
    }

    /**
     * Main sites sit where both indices are multiples of the period. Cathedral and observatory
     * alternate in a checkerboard of blocks.
     */
    private Kind kind(int i, int j) {
        int p = period;
        int mi = Math.floorMod(i, p), mj = Math.floorMod(j, p);
        int a = Math.floorDiv(i, p), b = Math.floorDiv(j, p);
        if (mi == 0 && mj == 0) return ((a + b) & 1) == 0 ? Kind.CATHEDRAL : Kind.OBSERVATORY;
        // The other sites of a period x period block cycle through the three minis, with an offset and a
        // stride of 1 or 2 hashed from the block.
        long h = Noise.hash(seed ^ 0x7E57, a, b);
        // floorMod keeps the offset in 0..2 even when the hash is negative.
        int o = Math.floorMod(h, 3);
        // Strides 1 and 2 are both coprime to 3, so consecutive sites in a block always visit all
        // three minis.
        int step = ((h >>> 8) & 1) == 0 ? 1 : 2;
        // The main corner (0,0) is skipped. With a period of 3, k runs 0 to 7.
        int k = mi * p + mj - 1;
        return MINIS[Math.floorMod(k * step + o, 3)];
    }

    /** The nearest lattice cell, packed as (i << 32) ^ j. */
    public long cell(double x, double z) {
        double lx = x * cos + z * sin + spacing;
        double lz = -x * sin + z * cos + spacing / Math.sqrt(3);
        int j0 = (int) Math.round(lz / (ROW * spacing));
        int i0 = (int) Math.round(lx / spacing - j0 * 0.5);
        // j is masked to 32 bits so a negative j cannot clear i's bits. near() reads i back with
        // >> 32 and j with a cast to int.
        return ((long) i0 << 32) ^ (j0 & 0xffffffffL);
    }

    /** Every site within `rings` rows of the cell containing (x,z); each row is walked wider than
     *  `rings` because the lattice rows are sheared. */
    public void near(double x, double z, int rings, Consumer<Site> out) {
        long cell = cell(x, z);
        int i0 = (int) (cell >> 32), j0 = (int) cell;
        // Worked example: rings 2 gives span 4, a walk of 5 rows by 9 sites.
        int span = rings + rings / 2 + 1;
        for (int dj = -rings; dj <= rings; dj++) {
            for (int di = -span; di <= span; di++) {
                out.accept(site(i0 + di, j0 + dj));
            }
        }
    }

    /** The site placed in chunk (chunkX, chunkZ), or null. */
    public Site inChunk(int chunkX, int chunkZ) {
        Site[] found = new Site[1];
        near(chunkX * 16 + 8, chunkZ * 16 + 8, 1, s -> {
            // >> 4 floors negative coordinates too, so -1 falls in chunk -1.
            if (s.x >> 4 == chunkX && s.z >> 4 == chunkZ) found[0] = s;
        });
        return found[0];
    }

    /** The nearest site to (x,z) within `reach` horizontally (kind null = any kind), or null. */
    public Site nearest(double x, double z, Kind kind, double reach) {
        // One extra ring covers jitter and rounding. Worked example: spacing 1000 and reach 3000
        // give ceil(3000 / 866) + 1 = 5.
        int rings = (int) Math.ceil(reach / (ROW * spacing)) + 1;
        Site[] best = new Site[1];
        double[] bestD = {Double.MAX_VALUE};
        near(x, z, rings, s -> {
            if (kind != null && s.kind != kind) return;
            double d = s.distance(x, z);
            // A site exactly at reach still counts. On a tie the first site walked is kept.
            if (d < bestD[0] && d <= reach) {
                bestD[0] = d;
                best[0] = s;
            }
        });
        return best[0];
    }

    /** Every site whose position lies in the rectangle [x1,x2] x [z1,z2]. */
    public List<Site> within(int x1, int z1, int x2, int z2) {
        List<Site> out = new ArrayList<>();
        double cx = (x1 + x2) / 2.0, cz = (z1 + z2) / 2.0;
        // Rings are taken from the half-diagonal, so the rectangle's corners are covered, plus two
        // rings of margin.
        int rings = (int) Math.ceil(Math.hypot(x2 - x1, z2 - z1) / 2 / (ROW * spacing)) + 2;
        near(cx, cz, rings, s -> {
            if (s.x >= x1 && s.x <= x2 && s.z >= z1 && s.z <= z2) out.add(s);
        });
        return out;
    }
}
