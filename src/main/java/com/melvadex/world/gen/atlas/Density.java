package com.melvadex.world.gen.atlas;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Measures how far a seed's land lies from its structures. Samples the land with the real {@link Atlas},
 * takes the distance from each point to the nearest structure, and returns the figures as a markdown
 * report and a picture.
 *
 * <p>The structures are indexed in a coarse grid, so a nearest-neighbour query expands rings of cells
 * instead of walking every mark.
 */
public final class Density {

    private Density() {}

    /** How far to look for a structure; a distance beyond this is reported as this. */
    public static final double REACH = 6000;

    /** A structure somewhere in the world. {@code grade} runs from 1 to 3; boss sites are grade 3. */
    public record Mark(String name, int x, int z, int grade) {}

    /** Every structure near a rectangle, in block coordinates. */
    public static List<Mark> marks(Atlas atlas, int x1, int z1, int x2, int z2) {
        List<Mark> out = new ArrayList<>();
        // Every boss site is grade 3, whatever its tier.
        for (BossSites.Site s : atlas.sites.within(x1, z1, x2, z2)) {
            out.add(new Mark(s.kind().structure, s.x(), s.z(), 3));
        }
        for (Spreads.Def d : atlas.spreads.defs()) {
            for (Spreads.Spot s : atlas.spreads.within(d, x1, z1, x2, z2)) {
                out.add(new Mark(d.name(), s.x(), s.z(), d.grade()));
            }
        }
        return out;
    }

    /** A spatial index of {@link #marks}. */
    public static final class Index {
        /** Cell size in blocks. */
        private static final int CELL = 512;

        private final Map<Long, List<Mark>> cells = new HashMap<>();
        public final List<Mark> all;

        public Index(List<Mark> marks) {
            this.all = marks;
            for (Mark m : marks) {
                // floorDiv buckets negative coordinates downward. Block -1 goes in cell -1, not
                // cell 0.
                cells.computeIfAbsent(key(Math.floorDiv(m.x(), CELL), Math.floorDiv(m.z(), CELL)), k -> new ArrayList<>())
                        .add(m);
            }
        }

        private static long key(int cx, int cz) {
            return ((long) cx << 32) ^ (cz & 0xffffffffL);
        }

        /** The distance to the nearest mark of grade {@code grade} or over, optionally only {@code name}
         *  (null = any), capped at {@code reach}. Expands ring by ring and stops as soon as a ring cannot
         *  beat the best. */
        public double nearest(double x, double z, int grade, String name, double reach) {
            // Flooring before the cast keeps -0.5 in cell -1. A bare cast would give 0.
            int cx = Math.floorDiv((int) Math.floor(x), CELL);
            int cz = Math.floorDiv((int) Math.floor(z), CELL);
            // Starting at reach makes the result exactly reach when nothing nearer exists.
            double best = reach;
            int rings = (int) Math.ceil(reach / CELL) + 1;
            for (int ring = 0; ring <= rings; ring++) {
                // Nothing on the next ring can be nearer than `ring - 1` cells away.
                if (best < (ring - 1) * (double) CELL) break;
                for (int dz = -ring; dz <= ring; dz++) {
                    for (int dx = -ring; dx <= ring; dx++) {
                        // Only the perimeter of the square ring is visited; inner cells were done
                        // by earlier rings.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                        List<Mark> cell = cells.get(key(cx + dx, cz + dz));
                        if (cell == null) continue;
                        for (Mark m : cell) {
                            // The grade filter is "at least": grade 1 accepts every mark.
                            if (m.grade() < grade || (name != null && !name.equals(m.name()))) continue;
                            best = Math.min(best, Math.hypot(m.x() - x, m.z() - z));
                        }
                    }
                }
            }
            return best;
        }
    }

    /** Values collected, sorted once, then read as quantiles. */
    private static final class Bag {
        /** Grown by doubling. */
        float[] v = new float[256];
        int n;
        void add(double d) {
            // The bag must be sorted again after adding and before the next read.
            if (n == v.length) v = Arrays.copyOf(v, n * 2);
            v[n++] = (float) d;
        }
        void sort() {
            Arrays.sort(v, 0, n);
        }
        double at(double share) {
            // Worked example: with n = 10, share 0.5 reads v[5] and 0.9 reads v[9]. Share 1.0 is
            // clamped to v[9], the largest. An empty bag gives NaN.
            return n == 0 ? Double.NaN : v[Math.min(n - 1, (int) (share * n))];
        }
        double shareOver(double limit) {
            int over = 0;
            for (int i = 0; i < n; i++) over += v[i] > limit ? 1 : 0;
            // Counts values strictly over the limit. An empty bag gives 0, not NaN.
            return n == 0 ? 0 : (double) over / n;
        }
    }

    /** Measurements kept raw, so reports over any set of seeds can be assembled afterwards. */
    public static final class Result {
        /** Per zone row and grade, the distances from land points to the nearest structure of that grade
         *  or over. */
        final Bag[][] dist;
        /** Per zone row and grade, the number of structures in the measured squares. */
        final long[][] count;
        final Map<String, Bag> named = new LinkedHashMap<>();
        /** Land samples per zone row; the last row is the whole land. */
        final long[] samples;
        long land, water;
        double area;
        public final List<String> seeds = new ArrayList<>();
        /** One table line per measured seed. */
        public final StringBuilder perSeed = new StringBuilder();

        Result() {
            // One row per zone, in ordinal order, then the whole-land row.
            final int rows = Zone.values().length + 1;
            dist = new Bag[rows][3];
            for (Bag[] row : dist) {
                for (int g = 0; g < 3; g++) row[g] = new Bag();
            }
            samples = new long[rows];
            // Counts are indexed by the grade itself, 1 to 3.
            count = new long[rows][4];
        }

        /** Median distance for a row and grade; read after {@link #report} has sorted the bags. */
        public double median(int row, int grade) {
            return dist[row][grade - 1].at(0.5);
        }
        public double worst(int row, int grade) {
            // The largest value, once sorted.
            return dist[row][grade - 1].at(1.0);
        }
    }

    /**
     * Measures a square of {@code radius} blocks half-width round (cx, cz), one position every {@code step}
     * blocks, adding to {@code into} (or a new result). Structures are read a margin wider than the square,
     * so a mark just outside it still counts for the land at its edge. Only land is sampled; water and
     * rivers are counted apart.
     */
    public static Result measure(Atlas atlas, String seedName, int cx, int cz, int radius, int step,
                                  Result into, String... names) {
        Result r = into != null ? into : new Result();
        // The marks are read a margin wider than the square on every side.
        int margin = 2600;
        Index index = new Index(marks(atlas, cx - radius - margin, cz - radius - margin, cx + radius + margin,
                cz + radius + margin));
        // The last of the ledgers is the whole land.
        int all = r.dist.length - 1;
        // These bags hold this seed alone, for its perSeed line; r's bags accumulate across calls.
        Bag[] own = {new Bag(), new Bag(), new Bag()};
        long land = 0;
        // Bounds are half-open, so each side takes 2 * radius / step samples.
        for (int z = cz - radius; z < cz + radius; z += step) {
            for (int x = cx - radius; x < cx + radius; x += step) {
                Atlas.Column c = atlas.column(x, z);
                // Only dry land is measured; water and rivers are counted apart.
                if (c.height <= 61.5 || c.zone == Zone.STARLIT_RIVER) {
                    r.water++;
                    continue;
                }
                land++;
                int row = c.zone.ordinal();
                r.samples[row]++;
                r.samples[all]++;
                for (int g = 1; g <= 3; g++) {
                    double d = index.nearest(x, z, g, null, REACH);
                    r.dist[row][g - 1].add(d);
                    r.dist[all][g - 1].add(d);
                    own[g - 1].add(d);
                }
                for (String name : names) {
                    r.named.computeIfAbsent(name, n -> new Bag()).add(index.nearest(x, z, 1, name, REACH));
                }
            }
        }
        r.land += land;
        // Worked example: radius 2000 adds 4000 * 4000 = 16e6 square blocks.
        r.area += 2.0 * radius * (2.0 * radius);
        for (Mark m : index.all) {
            // Count only the structures inside the measured square.
            if (Math.abs(m.x() - cx) > radius || Math.abs(m.z() - cz) > radius) continue;
            // A structure's row comes from the biome at its own position, not from a sampled
            // column.
            int row = atlas.biome(m.x(), m.z()).ordinal();
            r.count[row][m.grade()]++;
            r.count[all][m.grade()]++;
        }
        for (Bag b : own) b.sort();
        r.seeds.add(seedName);
        r.perSeed.append(String.format(java.util.Locale.ROOT,
                "| %s | %.0f | %.0f | %.0f | %.0f | %.0f | %.1f%% | %.1f%% |%n",
                seedName, own[0].at(0.5), own[0].at(0.9), own[0].at(1.0), own[1].at(0.5), own[2].at(0.5),
                100 * own[0].shareOver(300), 100 * own[0].shareOver(600)));
        return r;
    }

    /** The report's markdown body for whatever has been measured: the table per zone, the totals, the
     *  named structures, then one line per seed and whether the targets are met. */
    public static String report(Result r, int radius, int step) {
        // This sort must run before any at() or median() read. Sorting in place leaves the bags
        // reusable.
        for (Bag[] row : r.dist) for (Bag b : row) b.sort();
        StringBuilder s = new StringBuilder();
        s.append(String.format(java.util.Locale.ROOT,
                "Measured on %d seed(s) (%s), a square of %d blocks round the arrival each, "
                        + "a sample every %d blocks; land only (%d samples; water and rivers left out).%n%n",
                r.seeds.size(), String.join(", ", r.seeds), radius * 2, step, r.land));
        s.append("Distances in blocks from a point of land to the nearest structure: of any grade, of grade 2 or 3 (a place), "
                + "of grade 3 (a landmark).\n\n");
        s.append("| biome | share of land | any: median | any: 9 in 10 within | any: farthest "
                + "| grade 2+: median | grade 3: median | structures a square km (1 / 2 / 3) |\n"
                + "|---|---|---|---|---|---|---|---|\n");
        int all = r.dist.length - 1;
        for (int row = 0; row < r.dist.length; row++) {
            // A row no seed reached is dropped; the whole-land row is the last.
            if (r.samples[row] == 0) continue;
            String name = row == all ? "**all land**" : Zone.values()[row].id;
            // Land area from samples: 40000 samples at step 10 is 4 km². Density is per km² of
            // sampled land, not of the whole square.
            double km2 = (double) r.samples[row] * step * step / 1e6;
            s.append(String.format(java.util.Locale.ROOT,
                    "| %s | %.1f%% | %.0f | %.0f | %.0f | %.0f | %.0f | %.1f / %.1f / %.2f |%n",
                    name, 100.0 * r.samples[row] / Math.max(1, r.samples[all]),
                    r.dist[row][0].at(0.5), r.dist[row][0].at(0.9), r.dist[row][0].at(1.0),
                    r.dist[row][1].at(0.5), r.dist[row][2].at(0.5),
                    r.count[row][1] / km2, r.count[row][2] / km2, r.count[row][3] / km2));
        }
        s.append(String.format(java.util.Locale.ROOT,
                "%nOf all land: %.2f%% is further than 300 blocks from any structure, %.2f%% further than 600. "
                        + "Structures in all: %d of grade 1, %d of grade 2, %d of grade 3.%n",
                100 * r.dist[all][0].shareOver(300), 100 * r.dist[all][0].shareOver(600),
                r.count[all][1], r.count[all][2], r.count[all][3]));
        for (Map.Entry<String, Bag> e : r.named.entrySet()) {
            Bag b = e.getValue();
            b.sort();
            s.append(String.format(java.util.Locale.ROOT,
                    "Nearest `%s` from a point of land: median %.0f, 9 in 10 within %.0f, farthest %.0f.%n",
                    e.getKey(), b.at(0.5), b.at(0.9), b.at(1.0)));
        }
        s.append("\n| seed | any: median | any: 9 in 10 within | any: farthest | grade 2+: median "
                + "| grade 3: median | land over 300 from all | land over 600 from all |\n"
                + "|---|---|---|---|---|---|---|---|\n").append(r.perSeed);
        // Targets on the whole-land row: medians per grade and the farthest point from anything.
        boolean ok = r.dist[all][0].at(0.5) <= 250 && r.dist[all][1].at(0.5) <= 600
                && r.dist[all][2].at(0.5) <= 2000 && r.dist[all][0].at(1.0) <= 600;
        s.append(String.format(java.util.Locale.ROOT,
                "%nTargets (median to any at most 250, to grade 2+ at most 600, to grade 3 at most 2000, "
                        + "no land further than 600 from everything): %s%n", ok ? "MET" : "NOT MET"));
        return s.toString();
    }

    /** The picture for a (cx,cz) square of half-width {@code radius}, one cell per {@code step}, scaled up
     *  to about 1000px a side. Water is dark blue, land is shaded by distance to the nearest structure,
     *  and structures are drawn as marks sized by grade. */
    public static BufferedImage map(Atlas atlas, int cx, int cz, int radius, int step) {
        int n = radius * 2 / step;
        // Worked example: n = 400 gives scale 2 and an 800 px image. Past 1000 cells the scale
        // stays 1.
        int scale = Math.max(1, 1000 / n);
        Index index = new Index(marks(atlas, cx - radius - 2600, cz - radius - 2600,
                cx + radius + 2600, cz + radius + 2600));
        BufferedImage img = new BufferedImage(n * scale, n * scale, BufferedImage.TYPE_INT_RGB);
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                int x = cx - radius + i * step, z = cz - radius + j * step;
                Atlas.Column c = atlas.column(x, z);
                int rgb;
                if (c.height <= 61.5) {
                    rgb = 0x2b3a4a;
                } else {
                    // Colour by distance to the nearest structure of any grade: green near, gold at 250,
                    // red from 600.
                    double d = index.nearest(x, z, 1, null, 1200);
                    // Worked example: d = 125 gives t = 0.5, halfway from green to gold.
                    rgb = d <= 250 ? mix(0x16361f, 0xc9b648, d / 250)
                            : mix(0xc9b648, 0xb02a20, Math.min(1, (d - 250) / 350));
                }
                for (int b = 0; b < scale; b++) {
                    for (int a = 0; a < scale; a++) img.setRGB(i * scale + a, j * scale + b, rgb);
                }
            }
        }
        for (Mark m : index.all) {
            int px = (int) Math.round((m.x() - (cx - radius)) / (double) step * scale);
            int pz = (int) Math.round((m.z() - (cz - radius)) / (double) step * scale);
            int size = m.grade() == 1 ? 1 : m.grade() == 2 ? 2 : 4;
            for (int b = -size; b <= size; b++) {
                for (int a = -size; a <= size; a++) {
                    int qx = px + a, qz = pz + b;
                    // Marks from the margin fall outside the image and are clipped here.
                    if (qx < 0 || qz < 0 || qx >= img.getWidth() || qz >= img.getHeight()) continue;
                    boolean rim = Math.max(Math.abs(a), Math.abs(b)) == size;
                    // Grade 3 is drawn as a hollow square with a centre dot; lower grades are
                    // filled squares.
                    if (m.grade() != 3 || rim || (a == 0 && b == 0)) {
                        img.setRGB(qx, qz, m.grade() == 1 ? 0xe8e8e8 : m.grade() == 2 ? 0xfff1b0 : 0xffffff);
                    }
                }
            }
        }
        return img;
    }

    /**
     * Linear blend per channel; t of 0 gives a, and t of 1 gives b.
     */
    private static int mix(int a, int b, double t) {
        int r = (int) Math.round(((a >> 16) & 0xff) + (((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * t);
        int g = (int) Math.round(((a >> 8) & 0xff) + (((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * t);
        int bl = (int) Math.round((a & 0xff) + ((b & 0xff) - (a & 0xff)) * t);
        return (r << 16) | (g << 8) | bl;
    }
}
