/*
 * Command-line tool that builds an Atlas from one or more seeds and, depending on the first
 * argument, draws map images, writes check reports, times column generation, lists the nearest
 * structures, tests where the arrival castle lands, measures structure density, or re-measures a
 * saved biome picture. main hands each command to one static method, and each method builds its
 * own Atlas from the seed and PLAN. sample, markers and roads are public helpers that turn Atlas
 * queries into MapKit grids, markers and road masks; maps and verify both use them. The only state
 * shared between commands is the constant PLAN, read once from a system property when the class
 * loads, and the THIN set.
 */
package com.melvadex.world.gen.atlas;

import com.melvadex.world.gen.maps.MapKit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Draws the top view of a seed, and measures what is on it, using the Atlas.
 *
 * <pre>
 *   maps      &lt;seed&gt; &lt;radiusBlocks&gt; &lt;stepBlocks&gt; &lt;outDir&gt; [cx cz]
 *   verify    &lt;outFile&gt; &lt;seed&gt;...
 *   speed     &lt;seed&gt;
 *   nearest   &lt;seed&gt;...
 *   hub       -n &lt;count&gt; | &lt;seed&gt;...
 *   density   &lt;outFile&gt; &lt;radius&gt; &lt;step&gt; &lt;seed&gt;...
 *   remeasure &lt;png&gt; &lt;step&gt;
 * </pre>
 */
public final class AtlasTool {

    /**
     * Everything here is static, so the class is never instantiated.
     */
    private AtlasTool() {}

    /** Biomes that are allowed to be narrow when the map is measured. */
    public static final Set<String> THIN = Set.of("starlit_river", "crimson_verge");

    /** Which settings the Atlas uses: the default ones, or -Dplan=wide for the wide ones. */
    private static final Atlas.Settings PLAN =
            "wide".equals(System.getProperty("plan")) ? Atlas.Settings.WIDE
                                                      : Atlas.Settings.DEFAULT;

    /**
     * Arguments are read by position only, so each command expects its values in the order the
     * class comment gives.
     */
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.out.println("maps <seed> <radius> <step> <outDir> [cx cz] | verify <outFile> <seed>... | speed <seed>");
            return;
        }
        switch (args[0]) {
            // The centre is read only when both cx and cz are given, that is with seven arguments;
            // with six, the map is centred on 0, 0.
            case "maps" -> maps(Long.parseLong(args[1]), Integer.parseInt(args[2]),
                    Integer.parseInt(args[3]), new File(args[4]),
                    args.length > 6 ? Integer.parseInt(args[5]) : 0,
                    args.length > 6 ? Integer.parseInt(args[6]) : 0);
            // verify gets the whole argument array and reads its seeds from index 2 onward.
            case "verify" -> verify(new File(args[1]), args);
            case "speed"  -> speed(Long.parseLong(args[1]));
            case "nearest" -> nearest(args);
            case "hub"    -> hub(args);
            // density also gets the whole array and reads its seeds from index 4 onward.
            case "density" -> density(new File(args[1]), Integer.parseInt(args[2]),
                    Integer.parseInt(args[3]), args);
            case "remeasure" -> remeasure(new File(args[1]), Integer.parseInt(args[2]));
            default -> System.out.println("unknown: " + args[0]);
        }
    }

    /** Places the arrival castle on each seed and checks the land around it,
     *  printing one table row per seed and a summary at the end. */
    private static void hub(String[] args) {
        // With "-n count", the first ten seeds come from a fixed list and any beyond ten come from
        // a Random with a fixed seed, so the same count always gives the same seeds; otherwise
        // every argument after the command is a seed.
        List<Long> seeds = new ArrayList<>();
        if (args.length > 2 && args[1].equals("-n")) {
            Random r = new Random(20261013L);
            for (int i = 0; i < Integer.parseInt(args[2]); i++)
                seeds.add(i < 10 ? new long[] { 20261002L, 1L, 2L, 3L, 42L, 777L,
                        2024L, 31337L, 123456789L, 987654321L }[i] : r.nextLong());
        } else {
            for (int i = 1; i < args.length; i++)
                seeds.add(Long.parseLong(args[i]));
        }

        // The header and the separator line both have fifteen columns, matching the fifteen cells
        // each seed row prints.
        System.out.println("| seed | at (x, z) | from the arrival | country | crag top"
                + " | proud of the land by | the way up climbs"
                + " | a causeway of half steps ends within | beyond its foot"
                + " (lowest and highest in 60 blocks, greatest step in the first 40)"
                + " | gate looks | ring widened | nearest boss structure"
                + " | nearest other structure | chunks that say \"castle here\" | ms |\n"
                + "|---|---|---|---|---|---|---|---|---|---|---|---|---|---|---|");
        // Totals for the closing summary; the minimums start at Double.MAX_VALUE so the first seed
        // always sets them.
        int ok = 0;
        double least = Double.MAX_VALUE;
        double most = 0;
        double leastBoss = Double.MAX_VALUE;
        double leastOther = Double.MAX_VALUE;
        int widened = 0;
        List<Double> distances = new ArrayList<>();
        for (long seed : seeds) {
            // The ms column times only the first Atlas build plus hub(), not the checks that
            // follow.
            long t0 = System.nanoTime();
            Atlas atlas = new Atlas(seed, PLAN);
            Atlas.Hub h = atlas.hub();
            long ms = (System.nanoTime() - t0) / 1_000_000;
            // a seed that found its place must find the same place again
            Atlas.Hub again = new Atlas(seed, PLAN).hub();
            boolean same = again.x() == h.x() && again.z() == h.z()
                    && again.level() == h.level() && again.turn() == h.turn();

            // count the castle starts in a wide box, then ask chunk by chunk
            // around the hub and on a sparse lattice of chunks: exactly one
            // start found both ways counts as 1
            Spreads.Def def = atlas.spreads.def("musterhold");
            // If there is no "musterhold" definition, starts stays 0 and the seed cannot pass.
            int starts = 0;
            if (def != null) {
                starts = atlas.spreads.within(def, -6000, -6000, 6000, 6000).size();
                int direct = 0;
                // Chunks -375..375 cover blocks -6000..6000, the same box as the within() count.
                // at() is asked only for the 5 by 5 chunks around the hub's chunk (h.x() >> 4
                // floors to the chunk) and for chunks where (31cx + 17cz) is a multiple of 97.
                for (int cz = -375; cz <= 375; cz++)
                    for (int cx = -375; cx <= 375; cx++)
                        if (Math.abs(cx - (h.x() >> 4)) <= 2 && Math.abs(cz - (h.z() >> 4)) <= 2
                                || (cx * 31 + cz * 17) % 97 == 0)
                            direct += atlas.spreads.at(def, cx, cz) != null ? 1 : 0;
                // Only one start from both counts gives 1. Any other result is stored as starts *
                // 100 + direct: for example, two starts in the box and one found directly gives
                // 201, and none found either way gives 0.
                starts = starts == 1 && direct == 1 ? 1 : starts * 100 + direct;
            }
            // If no boss site lies within 20,000 blocks, the distance is taken as 99999, which
            // passes the 600-block rule.
            BossSites.Site boss = atlas.sites.nearest(h.x(), h.z(), null, 20_000);
            double bossAt = boss == null ? 99999 : boss.distance(h.x(), h.z());
            // the nearest structure other than the castle itself
            double other = Double.MAX_VALUE;
            String otherName = "";
            // The marks come from an 800-block square, but the distance is straight-line, so
            // corner marks up to about 566 blocks away still count. If the castle is the only
            // mark, other stays MAX_VALUE, which passes the over-80 rule and is printed as "none
            // within 400".
            for (Density.Mark m : Density.marks(atlas, h.x() - 400, h.z() - 400,
                    h.x() + 400, h.z() + 400)) {
                double d = Math.hypot(m.x() - h.x(), m.z() - h.z());
                if (!m.name().equals("musterhold") && d < other) {
                    other = d;
                    otherName = m.name();
                }
            }

            // the natural ground 130 blocks out, and dry land 40 blocks out
            double round = 0;
            boolean dry = true;
            // Sixteen directions, 22.5 degrees apart. round is the mean natural level on a circle
            // of 130 blocks. dry holds only if all sixteen points on the 40-block circle are above
            // 62.0.
            for (int k = 0; k < 16; k++) {
                double a = k * Math.PI / 8;
                round += atlas.naturalLevel(h.x() + (int) Math.round(Math.cos(a) * 130),
                        h.z() + (int) Math.round(Math.sin(a) * 130)) / 16;
                dry &= atlas.column(h.x() + (int) Math.round(Math.cos(a) * 40),
                        h.z() + (int) Math.round(Math.sin(a) * 40)).height > 62.0;
            }
            // level across the whole footprint, every 11 blocks within 44 of the centre
            boolean level = true;
            // dx and dz each take nine values from -44 to 44. Only points inside the 44-block
            // circle are tested, and each must be within 0.6 of the hub level.
            for (int dx = -44; dx <= 44; dx += 11)
                for (int dz = -44; dz <= 44; dz += 11)
                    if (dx * dx + dz * dz <= 44 * 44)
                        level &= Math.abs(atlas.column(h.x() + dx, h.z() + dz).height - h.level()) < 0.6;

            // the way up: walk out from the gate, laying half steps that follow
            // the land, and see how far the last one ends from the ground
            int gx = Atlas.GATE[h.turn()][0], gz = Atlas.GATE[h.turn()][1];
            // The causeway is walked from 49 to 132 steps out from the hub along the gate offset.
            int far = 132;
            double laid = 0; // height of the causeway so far, in half steps
            for (int out = 49; out <= far; out++) {
                double land = Math.round(atlas.column(h.x() + gx * out, h.z() + gz * out).height) - h.level();
                // laid moves at most half a block per step and only when the rounded land differs
                // from it by more than 0.25, so it trails steep land. For example, if the land
                // sits 3 above the hub level from step 49 on, laid reaches 3 after six steps.
                laid += land > laid + 0.25 ? 0.5 : land < laid - 0.25 ? -0.5 : 0;
            }
            // gap is how far the causeway's end misses the rounded land at step 132; the way up
            // needs it to be at most 1.
            double gap = Math.abs(laid - (Math.round(atlas.column(h.x() + gx * far, h.z() + gz * far).height) - h.level()));
            // beyond the foot, along the centre line and 5 blocks to either side
            double low = 0, high = 0, step = Double.MAX_VALUE;
            boolean wayDry = true;
            for (int line = -1; line <= 1; line++) {
                // the greatest step between neighbouring blocks in the first 40
                double worst = 0;
                double before = atlas.column(h.x() + gx * far - gz * line * 5,
                        h.z() + gz * far + gx * line * 5).height;
                for (int out = far + 1; out <= far + 60; out++) {
                    double land = atlas.column(h.x() + gx * out - gz * line * 5,
                            h.z() + gz * out + gx * line * 5).height;
                    // The low, high and water checks use only the centre line, which must stay
                    // above 61.5 for all 60 blocks.
                    if (line == 0) {
                        low = Math.min(low, land - h.foot());
                        high = Math.max(high, land - h.foot());
                        wayDry &= land > 61.5;
                    }
                    // Only the first 40 blocks past the foot set the worst step. before starts at
                    // the foot itself, so the first difference measured is from step 132 to step
                    // 133.
                    if (out <= far + 40) worst = Math.max(worst, Math.abs(land - before));
                    before = land;
                }
                step = Math.min(step, worst);
            }
            boolean walked = gap <= 1 && wayDry && step <= 1.6;

            // a seed on which the ring had to be widened counts as in the ring
            double d = h.distance();
            // The ring allows 12 blocks of slack at each end, and a seed whose ring was widened
            // counts as inside it whatever its distance.
            boolean inRing = d >= atlas.hubMin - 12 && d <= atlas.hubMax + 12
                    || h.widened() > 0;
            // A seed is good only if every check passes; the reasons named after FAIL cover some
            // of these checks, and the castle count, boss distance and nearby structure show in
            // their own columns.
            boolean good = same && starts == 1 && inRing && bossAt >= 600
                    && dry && level && other > 80 && walked;
            ok += good ? 1 : 0;
            least = Math.min(least, d);
            most = Math.max(most, d);
            leastBoss = Math.min(leastBoss, bossAt);
            leastOther = Math.min(leastOther, other);
            widened += h.widened() > 0 ? 1 : 0;
            distances.add(d);
            System.out.println("| " + seed + " | " + h.x() + ", " + h.z() + " | "
                    + Math.round(d) + " | " + atlas.biome(h.x(), h.z()).id
                    + " | " + h.level() + " | " + Math.round(h.level() - round)
                    + " | " + (h.level() - h.foot())
                    + " | " + String.format(Locale.ROOT, "%.1f", gap)
                    + " | " + String.format(Locale.ROOT, "%.0f, +%.0f, %.1f", low, high, step) + (wayDry ? "" : " WATER")
                    + " | " + new String[] { "north", "east", "south", "west" }[h.turn()]
                    + " | " + h.widened() + " | " + Math.round(bossAt)
                    + " | " + (other == Double.MAX_VALUE
                        ? "none within 400" : Math.round(other) + " (" + otherName + ")")
                    + " | " + (starts == 1 ? "1" : "WRONG " + starts) + " | " + ms + " |"
                    + (good ? ""
                        : " FAIL" + (same ? "" : " not the same twice")
                        + (dry ? "" : " wet") + (walked ? "" : " the way up")
                        + (level ? "" : " not level")
                        + (inRing ? "" : " out of the ring")));
        }
        // The median is the element at size / 2 (the upper middle for an even count), so at least
        // one seed is needed.
        distances.sort(null);
        System.out.println("\n" + ok + " of " + seeds.size() + " seeds: exactly"
                + " one castle, the same when asked twice, in the ring,"
                + " dry, level across its whole footprint, a way up that a"
                + " causeway of half steps can follow to within a block of the"
                + " land at its foot, and dry land beyond it that is"
                + " walked for the first 40 blocks at least, " + Math.round(600.0)
                + " or more from every boss structure."
                + " From the arrival: " + Math.round(least) + " to " + Math.round(most)
                + " blocks (median " + Math.round(distances.get(distances.size() / 2)) + ")."
                + " Nearest boss structure on any seed: " + Math.round(leastBoss) + "."
                + " Nearest other structure on any seed: "
                + Math.round(leastOther) + "."
                + " Seeds on which the ring had to be widened: " + widened + ".");
    }

    /** Biome, floor and surface height over a square, sampled every {@code step} blocks. */
    public static MapKit.Grid sample(Atlas atlas, int cx, int cz, int radius, int step) {
        // Integer division sets the cells per side: radius 10,000 at step 16 gives 1,250. Columns
        // are sampled at cell corners from cx - radius, so cx + radius itself is never sampled.
        int n = radius * 2 / step;
        MapKit.Grid g = new MapKit.Grid(cx - radius, cz - radius, step, n, n);
        // Zone ids are registered in declaration order, the same order as the ordinals stored in
        // biome below.
        for (Zone zone : Zone.values()) g.index(zone.id);
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                Atlas.Column c = atlas.column(g.x0 + i * step, g.z0 + j * step);
                // Cells are stored row by row: z index j times n plus x index i.
                g.biome[j * n + i] = atlas.biome(g.x0 + i * step, g.z0 + j * step).ordinal();
                g.floor[j * n + i] = (float) c.height;
                // floor keeps the true ground, while height lifts anything at or below 61.0 to
                // 62.0 as a flat water surface. A column at 45 gives floor 45 and height 62; one
                // at 61.5 keeps 61.5 in both.
                g.height[j * n + i] = (float) (c.height <= 61.0 ? 62.0 : c.height);
            }
        }
        return g;
    }

    /** The boss sites and spread structures within a box, as map markers. */
    public static List<MapKit.Marker> markers(Atlas atlas, int x1, int z1, int x2, int z2) {
        List<MapKit.Marker> out = new ArrayList<>();
        // Boss sites carry their kind's tier; spread structures are added with tier 0, which
        // verify uses to leave them out of the boss distance rules.
        for (BossSites.Site s : atlas.sites.within(x1, z1, x2, z2))
            out.add(new MapKit.Marker(s.kind().structure, s.x(), s.z(), s.kind().tier));
        for (Spreads.Def d : atlas.spreads.defs())
            for (Spreads.Spot s : atlas.spreads.within(d, x1, z1, x2, z2))
                out.add(new MapKit.Marker(d.name(), s.x(), s.z(), 0));
        return out;
    }

    /** The grid cells a road runs through, on land only. */
    public static boolean[] roads(Atlas atlas, MapKit.Grid g) {
        boolean[] out = new boolean[g.w * g.h];
        // A cell counts as road if a road lies within reach of its sample point. reach is 0.6 of
        // the step, but never below 2.3 blocks: step 4 gives 2.4, step 16 gives 9.6.
        double reach = Math.max(2.3, g.step * 0.6);
        for (int j = 0; j < g.h; j++)
            for (int i = 0; i < g.w; i++) {
                int x = g.x0 + i * g.step, z = g.z0 + j * g.step;
                // Roads over columns at 61.5 or lower are left off, so the mask shows them on land
                // only.
                out[j * g.w + i] = atlas.roads.distance(x, z, reach) <= reach
                        && atlas.column(x, z).height > 61.5;
            }
        return out;
    }

    private static void maps(long seed, int radius, int step, File dir, int cx, int cz) throws IOException {
        long t0 = System.nanoTime();
        Atlas atlas = new Atlas(seed, PLAN);
        MapKit.Grid g = sample(atlas, cx, cz, radius, step);
        // The time printed covers only building the Atlas and sampling the grid, not the markers,
        // images or report.
        long t1 = System.nanoTime();
        List<MapKit.Marker> markers = markers(atlas,
                cx - radius, cz - radius, cx + radius, cz + radius);
        List<String> names = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // Legend names and colours follow Zone order, one entry per zone.
        for (Zone z : Zone.values()) { names.add(z.id); colors.add(MapKit.biomeColor(z.id)); }
        String title = "seed " + seed + "  " + (radius * 2) + " blocks";

        MapKit.save(MapKit.withLegend(MapKit.biomeMap(g), names, colors, title), new File(dir, "biomes.png"));
        // 62.0 is the water level given to the relief and water pictures, matching the level
        // sample lifts water to.
        MapKit.save(MapKit.relief(g, 62.0F), new File(dir, "relief.png"));
        MapKit.save(MapKit.water(g, 62.0F), new File(dir, "water.png"));
        MapKit.save(MapKit.structures(g, markers, roads(atlas, g)), new File(dir, "structures.png"));

        // 256 is the straight-border length that verify's biome table also uses; 200 passed to
        // report matches the 200-block narrow width verify uses at scale 1 or more.
        MapKit.Metrics m = MapKit.measure(g, 256, THIN);
        String report = "Aurelia by the Atlas, seed " + seed + ", a square of "
                + radius * 2 + " blocks round " + cx + ", " + cz + ", sampled every " + step + " blocks ("
                + ((t1 - t0) / 1_000_000) + " ms, "
                + String.format(Locale.ROOT, "%.2f", ((t1 - t0) / 1000.0) / g.biome.length)
                + " microseconds a column)\n\n"
                + MapKit.report(m, 200) + "\n"
                + MapKit.structureReport(markers,
                    atlas.settings.mainMin(), atlas.settings.miniMin(), true);
        Files.writeString(new File(dir, "metrics.txt").toPath(), report, StandardCharsets.UTF_8);
        System.out.println(report);
    }

    /** The structure counts, the boss distance rules and the biome checks for
     *  every seed, written as a report. Arguments: an output file, then the seeds. */
    private static void verify(File out, String[] args) throws IOException {
        List<Long> seeds = new ArrayList<>();
        // Seeds start at index 2; index 1 is the output file.
        for (int k = 2; k < args.length; k++) seeds.add(Long.parseLong(args[k]));

        // Both maps keep rows in the order names first appear. counts holds one tally per seed for
        // each structure name. nearest starts each seed at Integer.MAX_VALUE so that Math.min
        // works; a kind never seen on a seed keeps that value.
        LinkedHashMap<String, int[]> counts = new LinkedHashMap<>();
        LinkedHashMap<String, int[]> nearest = new LinkedHashMap<>();
        StringBuilder rules = new StringBuilder(
                "| seed | main to main (5000) | mini to mini (3000) | mini to main (3000)"
                + " | a mini-boss site to its nearest neighbour: least, middle, most | verdict |\n"
                + "|---|---|---|---|---|---|\n");
        StringBuilder biomes = new StringBuilder(
                "| seed | patches in 20,000 x 20,000 | narrower than 200 blocks"
                + " | longest dead-straight border (8,000 x 8,000, every 4 blocks)"
                + " | straight for 256 or more | verdict |\n"
                + "|---|---|---|---|---|---|\n");
        int rulesPass = 0, biomesPass = 0;

        for (int k = 0; k < seeds.size(); k++) {
            long seed = seeds.get(k);
            Atlas atlas = new Atlas(seed, PLAN);

            // the rules, over 20,000 x 20,000 blocks round the arrival
            List<MapKit.Marker> all = markers(atlas, -10_000, -10_000, 10_000, 10_000);
            double mainMain = Double.MAX_VALUE, miniMini = Double.MAX_VALUE, miniMain = Double.MAX_VALUE;
            List<Double> neighbour = new ArrayList<>();
            for (MapKit.Marker m : all) {
                counts.computeIfAbsent(m.name(), n -> new int[seeds.size()])[k]++;
                int[] near = nearest.computeIfAbsent(m.name(), n -> {
                    int[] fresh = new int[seeds.size()];
                    Arrays.fill(fresh, Integer.MAX_VALUE);
                    return fresh;
                });
                // This is the distance from the arrival at 0, 0, rounded to whole blocks.
                near[k] = Math.min(near[k], (int) Math.round(Math.hypot(m.x(), m.z())));
                // Only boss sites (tier 1 or 2) take part in the spacing rules. Each pair is
                // visited from both ends, which does not change a minimum.
                if (m.tier() == 0) continue;
                double best = Double.MAX_VALUE;
                for (MapKit.Marker o : all) {
                    if (o == m || o.tier() == 0) continue;
                    double d = Math.hypot(o.x() - m.x(), o.z() - m.z());
                    best = Math.min(best, d);
                    // Tier 2 pairs set the main-to-main minimum and tier 1 pairs the mini-to-mini
                    // one; any mixed pair sets mini to main.
                    if (m.tier() == 2 && o.tier() == 2) mainMain = Math.min(mainMain, d);
                    else if (m.tier() == 1 && o.tier() == 1) miniMini = Math.min(miniMini, d);
                    else miniMain = Math.min(miniMain, d);
                }
                // Each mini-boss site's nearest boss neighbour of either tier. The least, median
                // and most are read below, so each seed needs at least one mini site.
                if (m.tier() == 1) neighbour.add(best);
            }
            neighbour.sort(null);
            // Mini to mini and mini to main are both held to the mini minimum.
            boolean ok = mainMain >= atlas.settings.mainMin() && miniMini >= atlas.settings.miniMin() && miniMain >= atlas.settings.miniMin();
            rules.append(String.format(Locale.ROOT,
                    "| %d | %.0f | %.0f | %.0f | %.0f, %.0f, %.0f | %s |%n",
                    seed, mainMain, miniMini, miniMain,
                    neighbour.get(0), neighbour.get(neighbour.size() / 2), neighbour.get(neighbour.size() - 1),
                    ok ? "PASS" : "FAIL"));

            // the biomes: patches over the whole box, straight borders over a finer smaller one
            MapKit.Metrics wide = MapKit.measure(sample(atlas, 0, 0, 10_000, 16), 256, THIN);
            // The narrow threshold is 200 blocks when atlas.scale is 1 or more, and 110 otherwise.
            int narrow = atlas.scale >= 1 ? 200 : 110;
            int small = 0, whole = 0;
            // Patches touching the edge of the box are never counted as small, since they may run
            // on beyond it.
            for (MapKit.Patch p : wide.patches) { whole++; if (p.across() < narrow && !p.atEdge()) small++; }
            // Straight borders are judged on a finer grid: 8,000 blocks every 4, giving 2,000
            // cells per side.
            MapKit.Metrics fine = MapKit.measure(sample(atlas, 0, 0, 4000, 4), 256, THIN);
            boolean clean = small == 0 && fine.straightOver == 0;
            biomes.append(String.format(Locale.ROOT,
                    "| %d | %d | %d | %d | %d | %s |%n",
                    seed, whole, small, fine.longestStraight, fine.straightOver, clean ? "PASS" : "FAIL"));

            rulesPass += ok ? 1 : 0;
            biomesPass += clean ? 1 : 0;
            System.out.println("seed " + seed + " done");
        }

        StringBuilder all = new StringBuilder(
                "# The Atlas checked on " + seeds.size() + " seeds\n\n"
                + "Everything here is worked out by the Atlas, which is what the game"
                + " generates from (`AtlasTool verify`): nothing is estimated.\n\n"
                + "## How many of each structure stand in 20,000 x 20,000 blocks round the arrival\n\n"
                + "| structure |");
        for (long seed : seeds) all.append(' ').append(seed).append(" |");
        all.append(" least |\n|---|");
        // One separator for each seed column plus one for the "least" column, after the structure
        // column.
        all.append("---|".repeat(seeds.size() + 1)).append('\n');
        boolean many = true;
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            all.append("| ").append(e.getKey()).append(" |");
            int least = Integer.MAX_VALUE;
            for (int c : e.getValue()) { all.append(' ').append(c).append(" |"); least = Math.min(least, c); }
            // The castle must stand exactly once on every seed, and every other kind at least
            // twice on each; a failing row is marked "(!)".
            boolean fixed = e.getKey().equals("musterhold");
            int most = 0; for (int c : e.getValue()) most = Math.max(most, c);
            all.append(' ').append(least)
               .append(fixed ? (least == 1 && most == 1 ? " (the one castle)" : " (!)") : (least < 2 ? " (!)" : ""))
               .append(" |\n");
            many &= fixed ? least == 1 && most == 1 : least >= 2;
        }
        all.append("\nEvery kind stands at least twice on every seed: ")
           .append(many ? "PASS" : "FAIL").append("\n\n## The boss distance rules (smallest distance found, in blocks)\n\n")
           .append(rules);
        all.append("\n## How far the nearest of each boss structure is from the arrival (blocks)\n\n| structure |");
        for (long seed : seeds) all.append(' ').append(seed).append(" |");
        all.append(" farthest |\n|---|").append("---|".repeat(seeds.size() + 1)).append('\n');
        // There is one row for every boss kind, in enum order, read from nearest by structure
        // name.
        for (BossSites.Kind kind : BossSites.Kind.values()) {
            int[] near = nearest.get(kind.structure);
            all.append("| ").append(kind.structure).append(" |");
            int far = 0;
            for (int d : near) { all.append(' ').append(d).append(" |"); far = Math.max(far, d); }
            all.append(' ').append(far).append(" |\n");
        }
        all.append("\n## Biomes\n\n").append(biomes);
        all.append("\n## In short\n\n")
           .append("- every structure kind at least twice on every seed: ").append(many ? "PASS" : "FAIL").append('\n')
           .append("- the boss distance rules: PASS on ").append(rulesPass).append(" of ").append(seeds.size()).append(" seeds\n")
           .append("- no patch of a biome narrower than 200 blocks, and no border"
                + " dead straight for 256: PASS on ").append(biomesPass).append(" of ").append(seeds.size()).append(" seeds\n");
        // A bare file name has no parent, so directories are made only when a path is given.
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        Files.writeString(out.toPath(), all.toString(), StandardCharsets.UTF_8);
    }

    /** Reads a biome colour map back from a PNG and measures it with MapKit;
     *  colours that belong to no zone are counted under their own names. */
    private static void remeasure(File png, int step) throws IOException {
        BufferedImage img = ImageIO.read(png);
        // The image is taken to be square: its height sets both sides, and a narrower image would
        // be read past its width.
        int n = img.getHeight();
        // The grid starts at 0, 0, since a picture carries no world position.
        MapKit.Grid g = new MapKit.Grid(0, 0, step, n, n);
        Map<Integer, String> names = new HashMap<>();
        for (Zone z : Zone.values()) names.put(MapKit.biomeColor(z.id), z.id);
        for (int z = 0; z < n; z++)
            for (int x = 0; x < n; x++) {
                // The mask drops the alpha byte. An unknown colour gets a name from its hex value
                // without leading zeros, so pure green 0x00FF00 becomes "colour_ff00".
                int rgb = img.getRGB(x, z) & 0xFFFFFF;
                g.biome[z * n + x] = g.index(names.getOrDefault(rgb, "colour_" + Integer.toHexString(rgb)));
            }
        System.out.println(png + ", " + n * step + " blocks, a sample every " + step
                + ":\n" + MapKit.report(MapKit.measure(g, 256, THIN), 200));
    }

    /** How far the nearest of each named structure is from 0,0 on each of the
     *  given seeds, with the middle value across the seeds. */
    private static void nearest(String[] args) {
        StringBuilder head = new StringBuilder("| structure |");
        List<Atlas> atlases = new ArrayList<>();
        for (int k = 1; k < args.length; k++) {
            atlases.add(new Atlas(Long.parseLong(args[k]), PLAN));
            head.append(' ').append(args[k]).append(" |");
        }
        System.out.println(head + " middle |");
        System.out.println("|---|" + "---|".repeat(atlases.size() + 1));
        // The first seed's Atlas alone decides which structure names get a row.
        for (String name : Finder.names(atlases.get(0))) {
            StringBuilder row = new StringBuilder("| " + name + " |");
            List<Integer> all = new ArrayList<>();
            for (Atlas atlas : atlases) {
                List<Finder.Place> found = Finder.nearest(atlas, name, 0, 0, 1, 30000);
                // Only the first place Finder returns is used. A structure not found prints "none"
                // but enters the median as 99999, so it sorts after every real distance.
                int d = found.isEmpty() ? -1 : (int) Math.round(found.get(0).distance());
                all.add(d < 0 ? 99999 : d);
                row.append(' ').append(d < 0 ? "none" : Integer.toString(d)).append(" |");
            }
            all.sort(null);
            System.out.println(row + " " + all.get(all.size() / 2) + " |");
        }
    }

    /** Structure density over a square for each of the given seeds, judged by
     *  {@link Density}, with a map of the first seed. */
    private static void density(File out, int radius, int step, String[] args) throws IOException {
        // An optional comma-separated "names" property is passed to Density.measure; if it is
        // empty or unset, an empty array is passed.
        String[] names = System.getProperty("names", "").isEmpty()
                ? new String[0] : System.getProperty("names").split(",");
        Density.Result total = null;
        for (int k = 4; k < args.length; k++) {
            long seed = Long.parseLong(args[k]);
            Atlas atlas = new Atlas(seed, PLAN);
            // Each result is fed back into the next call, so total builds up over all seeds.
            total = Density.measure(atlas, args[k], 0, 0, radius, step, total, names);
            if (k == 4) {
                // the picture, of the first seed only
                if (out.getAbsoluteFile().getParentFile() != null)
                    out.getAbsoluteFile().getParentFile().mkdirs();
                // The picture is capped at a 4,000-block radius and drawn every quarter step, but
                // never finer than 8 blocks. It is saved beside the report with ".png" added to
                // its name.
                MapKit.save(Density.map(atlas, 0, 0, Math.min(radius, 4000),
                        Math.max(8, step / 4)), new File(out.getPath() + ".png"));
            }
            System.out.println("seed " + seed + " done");
        }
        String text = Density.report(total, radius, step);
        Files.writeString(out.toPath(), text, StandardCharsets.UTF_8);
        System.out.println(text);
    }

    private static void speed(long seed) {
        Atlas atlas = new Atlas(seed, PLAN);
        double sum = 0;
        for (int round = 0; round < 3; round++) {
            long t0 = System.nanoTime();
            int n = 0;
            // Each round reads 2,000 by 2,000 columns, every 4 blocks over an 8,000-block square,
            // 4,000,000 in all; three rounds show how the speed changes as the code warms up.
            for (int z = -4000; z < 4000; z += 4)
                for (int x = -4000; x < 4000; x += 4) { sum += atlas.height(x, z); n++; }
            System.out.printf(Locale.ROOT,
                    "%d columns in %d ms: %.2f microseconds a column%n",
                    n, (System.nanoTime() - t0) / 1_000_000,
                    ((System.nanoTime() - t0) / 1000.0) / n);
        }
        // Printing the sum puts the height results to use, so the timed calls cannot be dropped as
        // dead code.
        System.out.println(sum);
    }
}
