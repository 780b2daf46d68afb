package com.melvadex.world.gen.atlas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Aurelia's plan and its terrain, worked out from the seed alone.
 *
 * <p>The land is cut into provinces about {@link Settings#province()} blocks across: a jittered
 * grid of points, each the heart of one province with one {@link Zone}, read through a warped
 * copy of the world so no border runs straight. Each zone has its own ground (its level range,
 * how far it blends into its neighbours, how strongly it is terraced), and the ground of
 * neighbouring zones is blended over their border. Starlit rivers wind through every country;
 * the wetlands and the highlands keep streams of their own as well. On top of that lie the pads
 * of the placed structures, the arrival terrace at the origin, and the crag of Musterhold with
 * its way up.
 *
 * <p>The atlas owns the boss sites, the roads between them and the spread structures, and
 * builds them in that order. It never touches the game: {@link AtlasTool} runs it on its own.
 */
public final class Atlas {

    /** The unit step out of Musterhold's gate, by {@link Hub#turn()}: north, east, south, west. */
    public static final int[][] GATE = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};

    /** The level of the sea; a column at 61 or under is under water. */
    private static final double SEA = 62.0;

    /** How a world is laid out: the boss lattice, how common the spreads are, and province size. */
    public record Settings(int targetSpacing, int miniMin, int mainMin, double frequency, int province) {
        /** The config's defaults, the plan since 0.3.1. */
        public static final Settings DEFAULT = new Settings(1600, 1350, 2400, 1.0, 580);
        /** The plan before 0.3.1: boss sites 3,000 (main ones 5,000) apart, provinces 1,250. */
        public static final Settings WIDE = new Settings(3400, 3000, 5000, 1.0, 1250);
    }

    /**
     * One column of the land. Thread-local and reused: it is only good until the next call to
     * {@link #column} on the same thread.
     */
    public static final class Column {
        /** The surface; at 61 or under the column is under water. */
        public double height;
        /** The biome there (a starlit river or the crimson verge where they run). */
        public Zone zone;
        /** About how far it is to the nearest other zone, in blocks. */
        public double border;
        /** How much of Musterhold's crag this is, 0 to 1. */
        public double crag;
        /** How much of the astral shelf this is, 0 to 1. */
        public double shelf;
        /** How much of a river's channel this is, 0 to 1. */
        public double river;
        /** How strongly a structure's pad flattens the ground here, 0 to 1. */
        public double pad;
        /** How rocky the ground is, 0 to 1. */
        public double rock;
    }

    /** The ground as nature left it, before any pad or the crag: cheap, and never asks the spreads. */
    public record Probe(double height, Zone zone) {}

    /**
     * Musterhold: where it stands, the level of its crag top, the level of the land at the foot of
     * its way up, which way its gate looks (an index into {@link #GATE}), how many times the ring
     * had to be widened to find it ground, and how far it is from the arrival.
     */
    public record Hub(int x, int z, int level, int foot, int turn, int widened, double distance) {}

    public final long seed;
    public final Settings settings;
    /** The province size against the wide plan's 1,250 blocks. */
    public final double scale;
    public final int hubMin, hubMax;
    public final BossSites sites;
    public final Roads roads;
    public final Spreads spreads;

    // ---- the shape of the provinces --------------------------------------------------------

    private static final Zone[] ZONES = Zone.values();
    /** The broad zones a province may be, and how often. */
    private static final Zone[] BROAD = {
        Zone.EVERBLOOM_GLADE, Zone.AUREATE_MEADOWS, Zone.VERMILION_PETALFIELDS, Zone.CRIMSON_SANCTUM,
        Zone.ASTRAL_SHELF, Zone.WEEPING_MIRE, Zone.TARNMERE, Zone.RIMEWATER_HIGHLANDS,
        Zone.MISTFALL_MOOR, Zone.GLOAMWOOD, Zone.SUNDERED_PLAINS, Zone.CINDERFALL_BARRENS,
    };
    private static final double[] SHARE = {1.0, 1.2, 1.0, 0.8, 0.75, 0.85, 0.95, 1.0, 0.9, 1.1, 1.1, 0.85};
    private static final double SHARES;
    /** How rocky each zone's ground is, by ordinal. */
    private static final double[] ROCK = {0.05, 0.05, 0.08, 0.35, 0.55, 0.0, 0.1, 0.45, 0.4, 0.2, 0.3, 0.65, 0.1, 0.1};

    static {
        double s = 0;
        for (double v : SHARE) s += v;
        SHARES = s;
    }

    /** The mean slope of {@link Noise#simplex} per unit, to read a distance off its zero line. */
    private static final double GRADIENT = 3.3;

    /** How far from a border a river's water is named a starlit river. */
    private static final double RIVER_CLEAR = 32;

    /** How far a province's heart may stray from its lattice point, as a share of the spacing. */
    private static final double JITTER = 0.16;
    /** The row height of the triangular lattice of hearts, as a share of the spacing. */
    private static final double ROW = Math.sqrt(3) / 2;
    /** How many hearts {@link #hearts} looks at. */
    private static final int HEARTS = 16;

    private final double cell;
    /** The distance between neighbouring hearts: a hexagon of this spacing has a square province's area. */
    private final double spacing;
    private final long zoneSeed, jitterSeed, warpSeed, fineSeed, hillSeed, detailSeed, riverSeed,
            meanderSeed, streamSeed, lakeSeed, poolSeed, padSeed, rockSeed;
    /** Provinces given their zone by design: the arrival's and the first everbloom's. */
    private final long arrivalCell, gladeCell;
    private final int[] everbloom;

    private final Object hubLock = new Object();
    private volatile Hub hub;

    private final ThreadLocal<Land> probeLand = ThreadLocal.withInitial(Land::new);
    private final ThreadLocal<Land> columnLand = ThreadLocal.withInitial(Land::new);
    private final ThreadLocal<Column> columns = ThreadLocal.withInitial(Column::new);
    private final ThreadLocal<PadTiles> pads = ThreadLocal.withInitial(PadTiles::new);

    /** The pads that may reach into each 64-block tile, the last few hundred tiles a thread asked. */
    private static final class PadTiles {
        static final int SIZE = 1024;
        final long[] key = new long[SIZE];
        final Spreads.Spot[][] spots = new Spreads.Spot[SIZE][];
        final List<Spreads.Spot> scratch = new ArrayList<>();
    }

    private static final Spreads.Spot[] NO_PADS = new Spreads.Spot[0];
    private static final int TILE = 64;

    /** Every pad that may reach some column of the tile holding (x, z). */
    private Spreads.Spot[] padsAround(int x, int z) {
        PadTiles t = pads.get();
        int tx = x >> 6, tz = z >> 6;
        long key = pack(tx, tz);
        int slot = (int) (Noise.mix(key, 0) & (PadTiles.SIZE - 1));
        Spreads.Spot[] found = t.spots[slot];
        if (found != null && t.key[slot] == key) return found;
        t.scratch.clear();
        spreads.padsNear(tx * TILE + TILE / 2.0, tz * TILE + TILE / 2.0, TILE * 0.75, t.scratch);
        found = t.scratch.isEmpty() ? NO_PADS : t.scratch.toArray(NO_PADS);
        t.scratch.clear();
        t.key[slot] = key;
        t.spots[slot] = found;
        return found;
    }

    /** An atlas with Musterhold's ring at the config's defaults, 1,500 to 3,500 blocks out. */
    public Atlas(long seed, Settings settings) {
        this(seed, settings, 1500, 3500);
    }

    public Atlas(long seed, Settings settings, int hubMin, int hubMax) {
        this.seed = seed;
        this.settings = settings;
        this.hubMin = hubMin;
        this.hubMax = Math.max(hubMax, hubMin + 200);
        this.cell = Math.max(200, settings.province());
        this.scale = this.cell / 1250.0;
        this.spacing = this.cell / Math.sqrt(ROW);
        long s = Noise.mix(seed, 0xA71A5L);
        this.zoneSeed = Noise.mix(s, 1);
        this.jitterSeed = Noise.mix(s, 2);
        this.warpSeed = Noise.mix(s, 3);
        this.fineSeed = Noise.mix(s, 4);
        this.hillSeed = Noise.mix(s, 5);
        this.detailSeed = Noise.mix(s, 6);
        this.riverSeed = Noise.mix(s, 7);
        this.meanderSeed = Noise.mix(s, 8);
        this.streamSeed = Noise.mix(s, 9);
        this.lakeSeed = Noise.mix(s, 10);
        this.poolSeed = Noise.mix(s, 11);
        this.padSeed = Noise.mix(s, 12);
        this.rockSeed = Noise.mix(s, 13);

        // The arrival's province is meadow; a neighbouring one, in a seeded direction, is the
        // glade of the first everbloom.
        this.arrivalCell = nearestCell(0, 0);
        double a = Noise.unit(Noise.mix(s, 14)) * Math.PI * 2;
        long glade = arrivalCell;
        double out = Math.max(420, cell * 0.95) - cell * 0.3;
        for (int k = 0; k < 6 && glade == arrivalCell; k++) {
            out += cell * 0.3;
            glade = nearestCell(Math.cos(a) * out, Math.sin(a) * out);
        }
        this.gladeCell = glade;
        this.everbloom = findEverbloom(Math.cos(a) * out, Math.sin(a) * out);

        this.sites = new BossSites(seed, settings.targetSpacing(), settings.miniMin(), settings.mainMin());
        this.roads = new Roads(sites, seed);
        this.spreads = new Spreads(this, seed, settings.frequency());
    }

    // ---- provinces ---------------------------------------------------------------------------

    private static double len(double dx, double dz) {
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static long pack(int i, int j) {
        return ((long) i << 32) ^ (j & 0xFFFFFFFFL);
    }

    /** A province's heart: the triangular lattice point (i, j), rows shifted by half, jittered. */
    private double heartX(int i, int j) {
        return (i + 0.5 * (j & 1) + (Noise.unit(Noise.hash(jitterSeed, i, j)) * 2 - 1) * JITTER) * spacing;
    }

    private double heartZ(int i, int j) {
        return (j * ROW + (Noise.unit(Noise.hash(jitterSeed ^ 0x5A5AL, i, j)) * 2 - 1) * JITTER) * spacing;
    }

    /**
     * The hearts near the warped point (wx, wz), into {@code l}: four in each of four rows, every
     * heart that may be nearest or blend into the ground there. Returns the nearest one's index.
     */
    private int hearts(Land l, double wx, double wz) {
        int j0 = (int) Math.floor(wz / (ROW * spacing));
        int near = 0, k = 0;
        for (int j = j0 - 1; j <= j0 + 2; j++) {
            int i0 = (int) Math.floor(wx / spacing - 0.5 * (j & 1));
            for (int i = i0 - 1; i <= i0 + 2; i++, k++) {
                l.hx[k] = heartX(i, j);
                l.hz[k] = heartZ(i, j);
                l.dist[k] = len(wx - l.hx[k], wz - l.hz[k]);
                l.key[k] = pack(i, j);
                if (l.dist[k] < l.dist[near]) near = k;
            }
        }
        return near;
    }

    private Zone zoneOf(int i, int j) {
        long key = pack(i, j);
        if (key == arrivalCell) return Zone.AUREATE_MEADOWS;
        if (key == gladeCell) return Zone.EVERBLOOM_GLADE;
        double roll = Noise.unit(Noise.hash(zoneSeed, i, j)) * SHARES;
        for (int k = 0; k < BROAD.length; k++) {
            roll -= SHARE[k];
            if (roll < 0) return BROAD[k];
        }
        return BROAD[BROAD.length - 1];
    }

    /**
     * The world point (x, z) as the province grid reads it, into {@code l.wx, l.wz}: broad bends,
     * then a finer ripple, then a small wobble, each applied to the last one's result. Each step
     * moves a point less than it moves its neighbours apart, so no province is folded into pieces.
     */
    private void warp(Land l, double x, double z) {
        double b = 1.6 * cell;
        double x1 = x + 0.08 * cell * Noise.fbm(warpSeed, x / b, z / b, 2);
        double z1 = z + 0.08 * cell * Noise.fbm(warpSeed + 991, x / b, z / b, 2);
        double f = 0.3 * cell;
        double x2 = x1 + 0.028 * cell * Noise.simplex(fineSeed, x1 / f, z1 / f);
        double z2 = z1 + 0.028 * cell * Noise.simplex(fineSeed + 991, x1 / f, z1 / f);
        l.wx = x2 + 5 * Noise.simplex(fineSeed + 1, x2 / 72, z2 / 72);
        l.wz = z2 + 5 * Noise.simplex(fineSeed + 992, x2 / 72, z2 / 72);
    }

    private long nearestCell(double x, double z) {
        Land l = new Land();
        warp(l, x, z);
        return l.key[hearts(l, l.wx, l.wz)];
    }

    /** A thread's scratch for working out one column's land. */
    private static final class Land {
        final double[] weight = new double[ZONES.length];
        final double[] hx = new double[HEARTS], hz = new double[HEARTS], dist = new double[HEARTS];
        final long[] key = new long[HEARTS];
        final Zone[] zone = new Zone[HEARTS];
        /** The biome: the nearest province's zone, or a river or the verge where they run. */
        Zone biome;
        /** The point as the province grid reads it. */
        double wx, wz;
        double border, river, shelf, rock, height;
    }

    /**
     * The land at (x, z): its province, zone weights and biome, and when {@code heights} is set
     * its natural height, river and rockiness as well.
     */
    private Land land(Land l, double x, double z, boolean heights) {
        warp(l, x, z);
        double wx = l.wx, wz = l.wz;
        int near = hearts(l, wx, wz), n = HEARTS;
        for (int k = 0; k < n; k++) {
            int i = (int) (l.key[k] >> 32), j = (int) l.key[k];
            l.zone[k] = zoneOf(i, j);
        }
        Zone own = l.zone[near];
        double d1 = l.dist[near];
        double border = Double.MAX_VALUE, sanctum = Double.MAX_VALUE;
        Arrays.fill(l.weight, 0.0);
        double cap = 0.3 * cell;
        for (int k = 0; k < n; k++) {
            Zone z0 = l.zone[k];
            double t = l.dist[k] - d1;
            double w = Noise.smooth(Math.min(cap, z0.blend), 0, t);
            if (w > l.weight[z0.ordinal()]) l.weight[z0.ordinal()] = w;
            if (z0 == own) continue;
            // The distance to the bisector between the two hearts.
            double sep = len(l.hx[k] - l.hx[near], l.hz[k] - l.hz[near]);
            double e = (l.dist[k] * l.dist[k] - d1 * d1) / (2 * Math.max(1, sep));
            border = Math.min(border, e);
            if (z0 == Zone.CRIMSON_SANCTUM) sanctum = Math.min(sanctum, e);
        }
        l.border = border;
        Zone biome = own;
        if (own != Zone.CRIMSON_SANCTUM && sanctum < Math.max(24, 0.07 * cell)) biome = Zone.CRIMSON_VERGE;

        // The starlit rivers: the zero line of a broad noise, read through the same warp and a
        // meander of its own, kept away from the arrival.
        double rs = 2.4 * cell;
        double mx = wx + 70 * Noise.simplex(meanderSeed, x / 310, z / 310);
        double mz = wz + 70 * Noise.simplex(meanderSeed + 7, x / 310, z / 310);
        double rn = Noise.simplex(riverSeed, mx / rs, mz / rs);
        // The distance to the zero line, from the noise's own slope there.
        double e = 0.02;
        double gx = Noise.simplex(riverSeed, mx / rs + e, mz / rs) - rn;
        double gz = Noise.simplex(riverSeed, mx / rs, mz / rs + e) - rn;
        double slope = Math.max(1.4, len(gx, gz) / e);
        double fromArrival = len(x, z);
        double riverDist = Math.abs(rn) * rs / slope + (1 - Noise.smooth(260, 460, fromArrival)) * 400;
        double half = 11 + 5 * Noise.simplex(riverSeed + 3, x / 400, z / 400);
        // Near a border the water keeps the province's name, so no sliver of land is cut off
        // between a river and a border.
        if (riverDist < half + 4 && border > RIVER_CLEAR) {
            biome = Zone.STARLIT_RIVER;
            l.border = Math.min(l.border, half + 4 - riverDist);
        }
        l.biome = biome;
        if (!heights) return l;

        double total = 0, h = 0, rock = 0;
        double hills = Noise.fbm(hillSeed, x / (0.45 * cell), z / (0.45 * cell), 3);
        double detail = Noise.simplex(detailSeed, x / 64, z / 64);
        for (Zone zone : ZONES) {
            double w = l.weight[zone.ordinal()];
            if (w <= 0) continue;
            total += w;
            h += w * ground(zone, x, z, hills, detail);
            rock += w * ROCK[zone.ordinal()];
        }
        h /= total;
        rock /= total;
        l.shelf = l.weight[Zone.ASTRAL_SHELF.ordinal()] / total;

        // Streams, in the zones that keep them.
        double keep = 0;
        for (Zone zone : ZONES) if (zone.keepsItsRivers()) keep += l.weight[zone.ordinal()];
        keep /= total;
        double river = 0;
        if (keep > 0.01) {
            double ss = 0.7 * cell;
            double sn = Noise.simplex(streamSeed, mx / ss, mz / ss);
            double sd = Math.abs(sn) * ss / GRADIENT;
            double bank = 10 + Math.max(0, h - SEA) * 0.8;
            if (sd < 4 + bank) {
                double bed = SEA - 1.5 - 2.5 * Noise.smooth(4, 0, sd);
                double cut = keep * (1 - Noise.smooth(4, 4 + bank, sd));
                h = h + (Math.min(h, bed) - h) * cut;
                river = keep * Noise.smooth(4 + bank * 0.5, 0, sd);
            }
        }
        // The starlit river's channel and its banks, which widen as the land stands higher.
        double bank = 18 + Math.max(0, h - SEA) * 1.1;
        if (riverDist < half + bank) {
            double bed = SEA - 1.5 - 4.5 * Noise.smooth(half, 0, riverDist);
            double cut = 1 - Noise.smooth(half, half + bank, riverDist);
            h = h + (Math.min(h, bed) - h) * cut;
            river = Math.max(river, Noise.smooth(half + bank * 0.5, 0, riverDist));
            rock *= 1 - 0.7 * cut;
        }
        l.river = river;
        l.rock = Math.max(0, Math.min(1, rock + 0.22 * Noise.simplex(rockSeed, x / 90, z / 90)));
        l.height = h;
        return l;
    }

    /** One zone's own ground at (x, z), given the shared hill and detail noises. */
    private double ground(Zone zone, double x, double z, double hills, double detail) {
        double u = Math.max(0, Math.min(1, 0.5 + 0.65 * hills));
        double span = zone.levelHi - zone.levelLo;
        double h;
        switch (zone) {
            case TARNMERE -> {
                // Tarns: hollows of a second noise drown to lake beds.
                double lake = Noise.fbm(lakeSeed, x / 170, z / 170, 2);
                h = zone.levelLo + span * u + 1.2 * detail - 13 * Noise.smooth(0.15, 0.45, lake);
            }
            case WEEPING_MIRE -> {
                double pool = Noise.simplex(poolSeed, x / 46, z / 46);
                h = zone.levelLo + 0.4 + 1.6 * hills + 0.9 * detail - 2.6 * Noise.smooth(0.35, 0.7, pool);
            }
            case STARLIT_RIVER -> h = zone.levelLo;
            case RIMEWATER_HIGHLANDS -> {
                double ridge = 1 - Math.abs(Noise.simplex(hillSeed + 31, x / 240, z / 240));
                h = zone.levelLo + span * u + 10 * ridge * ridge - 4 + 2.5 * detail;
            }
            default -> h = zone.levelLo + span * u + (1.2 + span * 0.12) * detail;
        }
        if (zone.terrace > 0) {
            double step = zone.levelHi >= 100 ? 6 : 4;
            double q = h / step;
            double fl = Math.floor(q);
            double terraced = (fl + Noise.smooth(0.72, 1.0, q - fl)) * step;
            h += (terraced - h) * zone.terrace;
        }
        return h;
    }

    // ---- the questions callers ask ----------------------------------------------------------

    /** The biome at (x, z). */
    public Zone biome(int x, int z) {
        return land(probeLand.get(), x, z, false).biome;
    }

    /** The ground as nature left it and its biome, with no pad, crag or structure in it. */
    public Probe probe(int x, int z) {
        Land l = land(probeLand.get(), x, z, true);
        return new Probe(l.height, l.biome);
    }

    /** The height of the ground before the hub and the pads shape it. */
    public double naturalLevel(int x, int z) {
        return land(probeLand.get(), x, z, true).height;
    }

    /** The surface height, everything included. */
    public double height(int x, int z) {
        return column(x, z).height;
    }

    /** Everything the atlas knows of one column. The result is reused by the next call on this thread. */
    public Column column(int x, int z) {
        Land l = land(columnLand.get(), x, z, true);
        double h = l.height;
        Zone biome = l.biome;
        double border = l.border, river = l.river, shelf = l.shelf, rock = l.rock;

        // The pads of the placed structures, the arrival terrace's among them: each pulls the
        // ground towards its spot's level, fully within its (slightly ragged) radius and fading
        // over its falloff.
        Spreads.Spot[] near = padsAround(x, z);
        double ragged = 1 + 0.18 * Noise.simplex(padSeed, x / 24.0, z / 24.0);
        double pad = 0, sum = 0, level = 0;
        double w0 = Noise.smooth(26 * ragged + 44, 26 * ragged, len(x, z));
        if (w0 > 0) { pad = w0; sum = w0; level = 90 * w0; }
        for (Spreads.Spot s : near) {
            Spreads.Def d = s.def();
            double r = d.padRadius() * ragged;
            double w = Noise.smooth(r + d.padFalloff(), r, len(s.x() - x, s.z() - z));
            if (w <= 0) continue;
            pad = Math.max(pad, w);
            sum += w;
            level += w * s.level();
        }
        if (sum > 0) h += (level / sum - h) * pad;

        // Musterhold's crag and the way up from its gate.
        double crag = 0;
        Hub hb = hub();
        if (hb != null && Math.abs(x - hb.x()) < 200 && Math.abs(z - hb.z()) < 200) {
            double dx = x - hb.x(), dz = z - hb.z();
            double r = len(dx, dz);
            double top = Noise.smooth(CRAG_TOP + CRAG_SIDE, CRAG_TOP, r);
            h += (hb.level() - h) * top;
            int gx = GATE[hb.turn()][0], gz = GATE[hb.turn()][1];
            double along = dx * gx + dz * gz, across = Math.abs(dz * gx - dx * gz);
            double way = 0;
            if (along > 20 && along < WAY_TO + 8 && across < 16) {
                double t = Math.max(0, Math.min(1, (along - WAY_FROM) / (WAY_TO - WAY_FROM)));
                double ramp = hb.level() + (hb.foot() - hb.level()) * t;
                way = Noise.smooth(16, 7, across) * Noise.smooth(WAY_TO + 8, WAY_TO, along);
                h += (ramp - h) * way;
            }
            crag = Math.max(top, way);
            pad = Math.max(pad, crag);
            rock = Math.max(rock, 0.8 * top);
        }

        Column c = columns.get();
        c.height = h;
        c.zone = biome;
        c.border = border;
        c.crag = crag;
        c.shelf = shelf;
        c.river = river;
        c.pad = pad;
        c.rock = rock;
        return c;
    }

    /**
     * How much of this column is a structure's mass below ground: the spreads' underground kinds,
     * and the crag under Musterhold.
     */
    public double solid(int x, int z) {
        double solid = spreads.solidAt(x, z);
        Hub hb = hub();
        if (hb != null) solid = Math.max(solid, Noise.smooth(CRAG_TOP + 16, CRAG_TOP, Math.hypot(x - hb.x(), z - hb.z())));
        return solid;
    }

    /** Whether (x, z) is on Musterhold's levelled ground or its way up, grown by {@code margin}. */
    public boolean hubGround(int x, int z, double margin) {
        Hub hb = hub();
        if (hb == null) return false;
        double dx = x - hb.x(), dz = z - hb.z();
        if (Math.hypot(dx, dz) <= CRAG_TOP + margin) return true;
        int gx = GATE[hb.turn()][0], gz = GATE[hb.turn()][1];
        double along = dx * gx + dz * gz, across = Math.abs(dz * gx - dx * gz);
        return along >= CRAG_TOP - 10 && along <= WAY_TO + margin && across <= 7 + margin;
    }

    /** Where the first everbloom stands, {x, z}: in the glade next to the arrival's meadow. */
    public int[] firstEverbloom() {
        return everbloom.clone();
    }

    private int[] findEverbloom(double x0, double z0) {
        // Rings out from the glade's nominal place, for dry ground level enough for the bloom.
        for (int ring = 0; ring <= 10; ring++) {
            int n = Math.max(1, ring * 6);
            for (int k = 0; k < n; k++) {
                double a = Math.PI * 2 * k / n;
                int x = (int) Math.round(x0 + Math.cos(a) * ring * 24);
                int z = (int) Math.round(z0 + Math.sin(a) * ring * 24);
                if ((long) x * x + (long) z * z < 300L * 300L) continue;
                Probe p = probe(x, z);
                if (p.zone() != Zone.EVERBLOOM_GLADE || p.height() <= 63) continue;
                double lo = p.height(), hi = p.height();
                for (int m = 0; m < 8; m++) {
                    double v = naturalLevel(x + (int) Math.round(Math.cos(m * Math.PI / 4) * 26),
                            z + (int) Math.round(Math.sin(m * Math.PI / 4) * 26));
                    lo = Math.min(lo, v);
                    hi = Math.max(hi, v);
                }
                if (lo > 62.5 && hi - lo <= 12) return new int[] {x, z};
            }
        }
        return new int[] {(int) Math.round(x0), (int) Math.round(z0)};
    }

    // ---- Musterhold --------------------------------------------------------------------------

    /** The crag's level top reaches this far from the hub; its sides fall over the next blocks. */
    private static final double CRAG_TOP = 50, CRAG_SIDE = 30;
    /** The way up runs from the gate out to its foot along the gate's line. */
    private static final double WAY_FROM = 48, WAY_TO = 132;

    /**
     * The one castle. Worked out once, on first asking, from the land alone, so it is the same
     * from every thread and every run.
     */
    public Hub hub() {
        Hub h = hub;
        if (h == null) {
            synchronized (hubLock) {
                h = hub;
                if (h == null) {
                    h = findHub();
                    hub = h;
                }
            }
        }
        return h;
    }

    private Hub findHub() {
        int lo = hubMin, hi = hubMax;
        for (int widened = 0; ; widened++) {
            Hub h = searchRing(lo, hi, widened, widened < 8);
            if (h != null) return h;
            // There is always a castle: the ring grows until ground is found.
            lo = Math.max(300, lo - 250);
            hi += 1000;
        }
    }

    /** The first good place in the ring, trying candidates in a seeded order. */
    private Hub searchRing(int lo, int hi, int widened, boolean strict) {
        long s = Noise.mix(seed, 0x4B0BL + widened);
        List<long[]> candidates = new ArrayList<>();
        for (int r = lo + 60; r <= hi - 60; r += 140) {
            int n = (int) Math.ceil(2 * Math.PI * r / 140);
            for (int k = 0; k < n; k++) {
                long h = Noise.hash(s, r, k);
                double a = (k + Noise.unit(h) * 0.8) * Math.PI * 2 / n;
                int x = (int) Math.round(Math.cos(a) * r), z = (int) Math.round(Math.sin(a) * r);
                candidates.add(new long[] {Noise.mix(h, 3), x, z});
            }
        }
        candidates.sort((p, q) -> Long.compare(p[0], q[0]));
        for (long[] c : candidates) {
            Hub h = tryHub((int) c[1], (int) c[2], widened, strict);
            if (h != null) return h;
        }
        return null;
    }

    private Hub tryHub(int x, int z, int widened, boolean strict) {
        if (sites.nearest(x, z, null, 650) != null) return null;
        if (Math.hypot(x - everbloom[0], z - everbloom[1]) < 420) return null;
        Probe centre = probe(x, z);
        if (centre.zone().wetland() || centre.zone() == Zone.STARLIT_RIVER || centre.height() <= 64) return null;
        // The footprint and the ground round it: dry, and not too broken.
        double lo = centre.height(), hi = centre.height();
        for (int r = 16; r <= 64; r += 16)
            for (int k = 0; k < 8; k++) {
                double a = k * Math.PI / 4 + r * 0.01;
                double v = naturalLevel(x + (int) Math.round(Math.cos(a) * r), z + (int) Math.round(Math.sin(a) * r));
                if (v <= 63.5) return null;
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
        if (strict && hi - lo > 12) return null;
        int level = (int) Math.ceil(hi) + 3;

        // The gate looks the way whose land leads down gently and dry beyond the way's foot.
        int first = Math.floorMod(Noise.mix(seed, x * 31L + z), 4);
        int bestTurn = -1, bestFoot = 0;
        double best = Double.MAX_VALUE;
        for (int k = 0; k < 4; k++) {
            int turn = (first + k) & 3;
            int gx = GATE[turn][0], gz = GATE[turn][1];
            int foot = (int) Math.round(naturalLevel(x + gx * (int) WAY_TO, z + gz * (int) WAY_TO));
            int climb = level - foot;
            if (climb < -6 || climb > 36) continue;
            double worst = 0;
            boolean dry = true;
            for (int line = -1; line <= 1 && dry; line++) {
                double before = naturalLevel(x + gx * (int) WAY_TO - gz * line * 5, z + gz * (int) WAY_TO + gx * line * 5);
                for (int out = (int) WAY_TO + 1; out <= WAY_TO + 60; out++) {
                    double v = naturalLevel(x + gx * out - gz * line * 5, z + gz * out + gx * line * 5);
                    if (v <= 62.5) { dry = false; break; }
                    if (out <= WAY_TO + 40) worst = Math.max(worst, Math.abs(v - before));
                    before = v;
                }
            }
            if (!dry || strict && worst > 1.1) continue;
            double score = Math.abs(climb - 8) * 0.2 + worst * 4;
            if (score < best) { best = score; bestTurn = turn; bestFoot = foot; }
        }
        if (bestTurn < 0) return null;
        return new Hub(x, z, level, bestFoot, bestTurn, widened, Math.hypot(x, z));
    }
}
