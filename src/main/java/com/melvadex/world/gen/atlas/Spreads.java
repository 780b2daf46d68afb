package com.melvadex.world.gen.atlas;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How the world decides where its placed things go, without anyone writing a coordinate down.
 *
 * Each kind is keyed to a coarse region grid, and a region is given a candidate by hashing its
 * index. A region places one if its hash says so, the candidate sits at a jittered offset inside
 * the region, and it is refused where it would crowd the origin, the hub, another site, or ground
 * it cannot sit on. A few placements (the arrival terrace, the hub and the first everbloom) are
 * fixed by design instead and are handled separately.
 *
 * The table of what may go where is {@link SpreadTable}. Read it beside this file.
 */
public final class Spreads
{
    /** Where a placement may sit, in water terms. */
    public static final int DRY = 0, ANY = 1, WET = 2, SHORE = 3;
    public static final String HUB = "musterhold";

    /** A kind of placed thing. Its {@link #index} selects its cache; its {@link #salt} salts the hash. */
    public record Def(int index, String name, int spacing, int separation, int salt,
                      int tier, double chance, int bossClear, int footprint, int maxSlope,
                      int water, long zones, double padRadius, double padFalloff,
                      int solid, int road, int grade)
    {
        /**
         * Bit ordinal() of the zones mask says whether the kind may stand in that zone, so each
         * Def mask depends on the declaration order of Zone.
         */
        public boolean allows(Zone zone) { return (zones >> zone.ordinal() & 1L) != 0; }
    }

    /** Where one stands. */
    public record Spot(int x, int z, int level, Def def) { }

    /** "Nothing here" is not the same as "not asked yet": a region with no site is common, and
     *  computing it is the expensive part, so the absence is cached too. */
    private static final Spot NONE = new Spot(0, 0, 0, null);

    private final Atlas atlas;
    private final long seed;
    private final double frequency;
    private final double clearScale;
    private final List<Def> defs;
    /** One cache per kind, keyed by the region index. */
    private final List<ConcurrentHashMap<Long, Spot>> cache = new ArrayList<>();
    /** Kinds that reach into ground that is not theirs, by radius or by depth. These are the
     *  only ones a per-sample query has to walk. */
    private final List<Def> padded = new ArrayList<>();
    private final List<Def> deep = new ArrayList<>();

    Spreads(Atlas atlas, long seed, double frequency)
    {
        this.atlas = atlas;
        this.seed = Noise.mix(seed, 5983917L);
        this.frequency = frequency;
        // Smaller worlds shrink the clearance kept between sites, but never below half.
        this.clearScale = atlas.scale >= 1.0 ? 1.0 : Math.max(0.5, atlas.scale);
        this.defs = SpreadTable.DEFS;
        for (Def d : defs)
        {
            // spot() selects a cache with cache.get(d.index), so each Def's index must equal its
            // position in SpreadTable.DEFS.
            cache.add(new ConcurrentHashMap<>());
            if (d.padRadius > 0) padded.add(d);
            if (d.solid > 0) deep.add(d);
        }
    }

    public List<Def> defs() { return defs; }

    public Def def(String name)
    {
        for (Def d : defs) if (d.name.equals(name)) return d;
        return null;
    }

    /**
     * Masking b keeps a negative value from sign-extending over a. For example, pack(1, -1) is
     * 0x00000001_FFFFFFFF.
     */
    private static long pack(int a, int b) { return ((long) a << 32) ^ (b & 0xFFFFFFFFL); }

    // ------------------------------------------------------------
    //  The core decision: at most one candidate per region
    // ------------------------------------------------------------

    /** The candidate a region places, or null if it places none. Pure in (region, kind): it gives
     *  the same answer every time it is asked, from anywhere, so neighbouring regions and chunks
     *  agree without talking to each other. */
    public Spot spot(Def d, int rx, int rz)
    {
        ConcurrentHashMap<Long, Spot> map = cache.get(d.index);
        long key = pack(rx, rz);
        Spot s = map.get(key);
        if (s == null)
        {
            s = decide(d, rx, rz);
            // Contents are immutable and the key determines them, so concurrent fills agree and
            // a lost race is only wasted work.
            if (map.size() > 40_000) map.clear();      // keeps the cache bounded.
            map.put(key, s);
        }
        // NONE is compared by identity, so only the shared sentinel means "no site".
        return s == NONE ? null : s;
    }

    private Spot decide(Def d, int rx, int rz)
    {
        atlas.hub();
        long h = Noise.hash(seed ^ d.salt, rx, rz);
        // A candidate chunk falls in [r*spacing, r*spacing+span-1]. With spacing 32 and separation
        // 8 that is 24 chunks, so adjacent candidates lie at least 9 chunks apart. The max(1, ...)
        // keeps span positive when separation reaches spacing.
        int span = Math.max(1, d.spacing - d.separation);
        int cx = rx * d.spacing + (int) (Noise.unit(h) * span);
        int cz = rz * d.spacing + (int) (Noise.unit(Noise.mix(h, 1)) * span);
        // The +8 moves the spot from a chunk corner to the chunk's centre block, so cx 5 gives x
        // 88.
        int x = cx * 16 + 8;
        int z = cz * 16 + 8;

        // Rarity is a dice roll per region, not a guarantee with a quota attached.
        if (Noise.unit(Noise.mix(h, 2)) >= d.chance * this.frequency) return NONE;
        // The squares are taken in long so that far-out coordinates cannot overflow int.
        if ((long) x * x + (long) z * z < 190L * 190L) return NONE;          // keep clear of the origin.

        if (!d.name.equals("musterhold"))    // the hub does not keep clear of itself.
        {
            Atlas.Hub hub = atlas.hub();
            if (hub != null)
            {
                double dx = x - hub.x(), dz = z - hub.z();
                double dist = Math.hypot(dx, dz);
                // along is the component of the direction to the candidate along the hub's gate
                // vector. Within that cone the clearance grows from 96 to 164. If dist is below 1,
                // the 96 test rejects the candidate before along is ever used.
                double along = dist < 1 ? 1 : (dx * Atlas.GATE[hub.turn()][0]
                                + dz * Atlas.GATE[hub.turn()][1]) / dist;
                if (dist < 96 + d.footprint || along > 0.80 && dist < 164 + d.footprint) return NONE;
            }
        }

        // Further everblooms keep a fixed distance from the first one.
        if (d.name.equals("everbloom"))
        {
            int[] k = atlas.firstEverbloom();
            // The clearance is 900 at full scale and 450 at a clearScale of 0.5.
            if (Math.hypot(k[0] - x, k[1] - z) < 900 * clearScale) return NONE;
        }

        // Keep apart from other sites. The clearance shrinks with the world, but not below 230
        // or the kind's own clearance, whichever is smaller.
        double clear = clearScale >= 1.0 ? d.bossClear
            : Math.max(Math.min(d.bossClear, 230), d.bossClear * clearScale);
        if (clear > 0 && atlas.sites.nearest(x, z, null, clear) != null) return NONE;

        if (d.road > 0)
        {
            // A kind that belongs by a road must stand within its distance of one.
            if (atlas.roads.distance(x, z, d.road) > d.road) return NONE;
        }

        Atlas.Probe p = atlas.probe(x, z);

        // A height of 61.0 or below counts as water here and in every ring test below.
        boolean wet = p.height() <= 61.0;

        if (!d.allows(p.zone())) return NONE;

        if ((d.water == DRY && wet) || (d.water == WET && !wet) || (d.water == SHORE && wet)) return NONE;
        if (d.water == ANY && d.salt >= 21001)
        {
            // No neighbouring probe around the footprint may drop into deep water.
            double deepest = p.height();
            int r = Math.max(4, d.footprint);
            for (int[] o : new int[][]{{r, 0}, {-r, 0}, {0, r}, {0, -r},
                    {r, r}, {-r, -r}, {r, -r}, {-r, r}})
                deepest = Math.min(deepest, atlas.probe(x + o[0], z + o[1]).height());
            // deepest starts from the centre height, so a deep centre also rejects the candidate.
            if (deepest < 58.5) return NONE;
        }
        if (d.water == SHORE)
        {
            // Shore: between two and five of the eight neighbours are wet, the dry ones are level
            // within maxSlope, and the centre sits low.
            int r = d.footprint, wetSides = 0;
            double lo = p.height(), hi = p.height();
            for (int[] o : new int[][]{{r, 0}, {-r, 0}, {0, r}, {0, -r},
                {r, r}, {-r, -r}, {r, -r}, {-r, r}})
            {
                double v = atlas.probe(x + o[0], z + o[1]).height();
                if (v <= 61.0) wetSides++; else { lo = Math.min(lo, v); hi = Math.max(hi, v); }
            }
            // The centre counts toward the slope range, and a centre above 67 is too high to be
            // shore.
            if (wetSides < 2 || wetSides > 5 || hi - lo > d.maxSlope || p.height() > 67.0) return NONE;
        }
        // A maxSlope of 64 or more, or a footprint of 0, skips the ring test.
        if (d.maxSlope < 64 && d.footprint > 0 && d.water != SHORE)
        {
            // The ring around the footprint has to be level within maxSlope, and dry for dry kinds.
            double lo = p.height(), hi = p.height();
            int r = d.footprint;
            for (int[] o : new int[][]{{r, 0}, {-r, 0}, {0, r}, {0, -r},
                {r, r}, {-r, -r}, {r, -r}, {-r, r}})
            {
                double v = atlas.probe(x + o[0], z + o[1]).height();
                if (d.water == DRY && v <= 61.0) return NONE;
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
            if (hi - lo > d.maxSlope) return NONE;
        }

        // Overlapping candidates yield to a higher tier, or within a tier to a lower index, so
        // every caller resolves the meeting the same way.
        for (Def e : defs)
        {
            // 28 blocks of slack beyond both footprints.
            if (e.tier < d.tier || e == d || (e.tier == d.tier && e.index > d.index)) continue;
            int reach = d.footprint + e.footprint + 28;
            Spot g = given(e);
            // The fixed placements outrank every grid candidate they overlap.
            if (g != null && Math.abs(g.x - x) < reach && Math.abs(g.z - z) < reach) return NONE;
            // Searches e's region that holds this candidate chunk, plus the eight regions around
            // it.
            int ecx = Math.floorDiv(cx, e.spacing), ecz = Math.floorDiv(cz, e.spacing);
            for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx++)
            {
                Spot o = spot(e, ecx + dx, ecz + dz);
                if (o != null && Math.abs(o.x - x) < reach && Math.abs(o.z - z) < reach) return NONE;
            }
        }
        // The level never drops below 64, or below 40 for wet kinds. For example, a wet height of
        // 37.6 gives 40, and a dry height of 70.4 gives 70.
        return new Spot(x, z, (int) Math.max(d.water == WET ? 40 : 64, Math.round(p.height())), d);
    }

    /**
     * The placements fixed by design rather than drawn from the region grid: the arrival terrace,
     * the hub, and the first everbloom. Null for every other kind, or when there is no hub.
     */
    private Spot given(Def d)
    {
        if (d.name.equals("arrival_terrace")) return new Spot(0, 0, 90, d);
        if (d.name.equals("musterhold"))
        {
            Atlas.Hub hub = atlas.hub();
            return hub == null ? null : new Spot(hub.x(), hub.z(), hub.level(), d);
        }
        if (d.name.equals("everbloom"))
        {
            int[] at = atlas.firstEverbloom();
            return new Spot(at[0], at[1],
                (int) Math.max(64, Math.round(atlas.probe(at[0], at[1]).height())), d);
        }
        return null;
    }

    // ------------------------------------------------------------
    //  Queries the generator asks
    // ------------------------------------------------------------

    /** The spot of this kind whose position lies in that chunk, or null. */
    public Spot at(Def d, int chunkX, int chunkZ)
    {
        Spot g = given(d);
        // >> 4 turns a block into its chunk and floors negatives, so -1 maps to chunk -1.
        if (g != null && g.x >> 4 == chunkX && g.z >> 4 == chunkZ) return g;
        // A candidate never leaves its own region, so only the region holding this chunk can own
        // it.
        Spot s = spot(d, Math.floorDiv(chunkX, d.spacing), Math.floorDiv(chunkZ, d.spacing));
        return s != null && s.x >> 4 == chunkX && s.z >> 4 == chunkZ ? s : null;
    }

    /**
     * Every spot whose pad could reach this point, plus a margin - wherever that spot itself
     * stands, so a neighbour's pad is found here as well.
     */
    public void padsNear(double x, double z, double margin, List<Spot> out)
    {
        for (Def d : padded)
        {
            double reach = d.padRadius * 1.25 + d.padFalloff + 8 + margin;
            // Converts a block to its chunk and then to its region, flooring on both steps.
            int c1x = Math.floorDiv((int) Math.floor(x - reach) >> 4, d.spacing);
            int c2x = Math.floorDiv((int) Math.floor(x + reach) >> 4, d.spacing);
            int c1z = Math.floorDiv((int) Math.floor(z - reach) >> 4, d.spacing);
            int c2z = Math.floorDiv((int) Math.floor(z + reach) >> 4, d.spacing);
            for (int rz = c1z; rz <= c2z; rz++) for (int rx = c1x; rx <= c2x; rx++)
            {
                Spot s = spot(d, rx, rz);
                if (s != null && Math.abs(s.x - x) < reach && Math.abs(s.z - z) < reach) out.add(s);
            }
            if (d.name.equals("everbloom"))
            {
                int[] at = atlas.firstEverbloom();
                // The first everbloom is not on the grid, so the region walk above cannot find it.
                if (Math.abs(at[0] - x) < reach && Math.abs(at[1] - z) < reach) out.add(given(d));
            }
        }
    }

    /**
     * How much of this sample is a structure's mass, blended by distance against the kind's
     * {@code solid} radius and 16 blocks beyond it. A kind with no {@code solid} is never solid.
     */
    public double solidAt(double x, double z)
    {
        double solid = 0;
        for (int i = 0; i < deep.size(); i++)
        {
            Def d = deep.get(i);
            double reach = d.solid + 16;
            int c1x = Math.floorDiv((int) Math.floor(x - reach) >> 4, d.spacing);
            int c2x = Math.floorDiv((int) Math.floor(x + reach) >> 4, d.spacing);
            int c1z = Math.floorDiv((int) Math.floor(z - reach) >> 4, d.spacing);
            int c2z = Math.floorDiv((int) Math.floor(z + reach) >> 4, d.spacing);
            for (int rz = c1z; rz <= c2z; rz++) for (int rx = c1x; rx <= c2x; rx++)
            {
                Spot s = spot(d, rx, rz);
                if (s != null && Math.abs(s.x - x) < reach && Math.abs(s.z - z) < reach)
                    solid = Math.max(solid, Noise.smooth(reach, d.solid, Math.hypot(s.x - x, s.z - z)));
            }
        }
        return solid;
    }

    /** Every spot in a box. */
    public List<Spot> within(Def d, int x1, int z1, int x2, int z2)
    {
        List<Spot> out = new ArrayList<>();
        // Region size in blocks, because spacing is counted in chunks.
        int size = d.spacing * 16;
        for (int rz = Math.floorDiv(z1, size); rz <= Math.floorDiv(z2, size); rz++)
            for (int rx = Math.floorDiv(x1, size); rx <= Math.floorDiv(x2, size); rx++)
            {
                Spot s = spot(d, rx, rz);
                if (s != null && s.x >= x1 && s.x <= x2 && s.z >= z1 && s.z <= z2) out.add(s);
            }
        Spot g = given(d);
        // Record equality keeps a fixed spot from being added twice.
        if (g != null && g.x >= x1 && g.x <= x2 && g.z >= z1 && g.z <= z2 && !out.contains(g)) out.add(g);
        return out;
    }

    /** The nearest spot of this kind to a point, searching outward a bounded ring of regions. */
    public Spot nearest(Def d, double x, double z, double reach)
    {
        int size = d.spacing * 16;
        int rx0 = Math.floorDiv((int) Math.floor(x), size), rz0 = Math.floorDiv((int) Math.floor(z), size);
        Spot best = null;
        double bestD = Double.MAX_VALUE;
        // For example, a reach of 500 with a 512-block region gives 2 rings.
        int rings = (int) Math.ceil(reach / size) + 1;
        for (int ring = 0; ring <= rings; ring++)
        {
            // Once the best found is closer than anything this ring could hold, stop early.
            if (best != null && bestD < (ring - 1) * (double) size) break;
            for (int dz = -ring; dz <= ring; dz++) for (int dx = -ring; dx <= ring; dx++)
            {
                // Only the perimeter cells of the ring are visited; the inner ones were visited on
                // earlier rings.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                Spot s = spot(d, rx0 + dx, rz0 + dz);
                if (s == null) continue;
                double dist = Math.hypot(s.x - x, s.z - z);
                if (dist < bestD && dist <= reach) { bestD = dist; best = s; }
            }
        }
        Spot g = given(d);
        // The fixed spot replaces the grid result only when it is strictly closer and within
        // reach.
        if (g != null && Math.hypot(g.x - x, g.z - z) < Math.min(bestD, reach)) best = g;
        return best;
    }
}
