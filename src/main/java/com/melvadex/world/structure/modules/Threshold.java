/*
 * Builds the Threshold site from block-placing modules registered by name with Modules. addPieces
 * adds one piece per site module and one "threshold_peak" piece per PEAKS row, each peak carrying
 * its X, Z, H and R in a tag that Peak reads back. Every module draws through a Canvas in
 * coordinates where x = 0 runs down the middle and y = 0 is the shelf surface. The modules share
 * the palettes and helpers here (pile, pier, arch, icicle, dust, lantern), and variety comes from
 * c.rand, c.noise and c.chance keyed by block coordinates. Shelf clears every block from just
 * above its snow bank up to y = 48 in its columns, and addPieces lists it first.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.ThresholdBlocks;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.AureliaPiece;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * The Threshold structure: an ice shelf carrying a ruined causeway, a chapel, a tower, a buried
 * cache, the tollstone arena with its ring of piers, the sealed gate, and ice peaks around it.
 */
public final class Threshold {
    private Threshold() {}

    // geometry, x = 0 down the middle
    public static final int ARENA_Z  = -40;
    /**
     * Radius of the arena floor around (0, ARENA_Z); the Shelf lays floor blocks out to ARENA_R +
     * 0.5, with a rim band wider than ARENA_R - 1.2.
     */
    public static final int ARENA_R  = 27;
    /**
     * Radius of the ring of twelve piers, the low ice wall and, offset by 8, the ice spikes; it
     * sits 4 beyond the floor edge, so the piers stand outside the floor.
     */
    public static final int RING_R   = 31;
    /**
     * Gate line: the seal, the arch and the flanking towers all sit on z = GATE_Z, and the ice
     * cliff runs 7 to 12 blocks further north (more negative z).
     */
    public static final int GATE_Z   = -78;
    /**
     * Half-width of the gate opening; the arch spans -GATE_HALF - 0.5 to GATE_HALF + 0.5, 19
     * blocks for GATE_HALF = 9, and the seal fills x = -9 to 9.
     */
    public static final int GATE_HALF = 9;
    /**
     * Z range of the causeway deck; onDeck and the parapets use it, and the south arena door sits
     * at CAUSEWAY_FROM, where the deck meets the ring.
     */
    public static final int CAUSEWAY_FROM = -11, CAUSEWAY_TO = 106;
    public static final int CHAPEL_X = 31,  CHAPEL_Z = 26;
    public static final int TOWER_X  = -31, TOWER_Z = 58;
    public static final int CACHE_X  = -6,  CACHE_Z = 80;

    /**
     * Resolves to (0, 1, -17), 23 blocks south of the arena centre; the Arena module builds its
     * plinth at y = 0 under this spot and places the tollstone block at y = 1.
     */
    public static final BlockPos TOLLSTONE = new BlockPos(0, 1, ARENA_Z + 23);
    /**
     * Each row is { first x, last x, z } of an arena doorway; Arena raises walls at first x - 1
     * and last x + 1 and a lintel across them.
     */
    public static final int[][] DOORS = {
        {-4, 4, CAUSEWAY_FROM}, // arena, south
        {-5, 5, -69}            // arena, north, toward the gate
    };
    // { x, z }
    public static final int[][] SOUNDINGS = {
        {0,0}, {0,ARENA_Z}, {0,-108}, {0,108}, {RING_R+13,ARENA_Z},
        {-(RING_R+13),ARENA_Z}, {CHAPEL_X,CHAPEL_Z}, {TOWER_X,TOWER_Z},
        {RING_R-1,-90}, {-(RING_R-1),-90}, {0,60}
    };

    /** Registers the Threshold modules. */
    public static void register() {
        // The names registered here must match the strings addPieces passes to AureliaPiece.of,
        // and "threshold_peak" is reused for all thirteen peaks.
        Modules.register("threshold_shelf",     new Shelf());
        Modules.register("threshold_causeway",  new Causeway());
        Modules.register("threshold_chapel",    new Chapel());
        Modules.register("threshold_tower",     new Tower());
        Modules.register("threshold_cache",     new Cache());
        Modules.register("threshold_arena",     new Arena());
        Modules.register("threshold_gate",      new Gate());
        Modules.register("threshold_peak",      new Peak());
    }

    // peaks: { x, z, height, radius }
    private static final int[][] PEAKS = {
        { -27, -99, 50, 11}, { 25, -101, 58, 12},
        {-45, -84, 34, 9},   { 46, -80, 38, 9},
        { 0, -106, 30, 8},   {-54, -48, 27, 8},     {55, -30, 31, 8},
        {-50, -14, 19, 6},   { 48, 0, 22, 7},
        { 22, 52, 15, 5},    {-20, 16, 13, 5},
        { 19, 94, 17, 6},    {-22, 100, 14, 5}
    };
    // mural positions { x, z }; the index is the mural's text
    public static final int[][] MURALS = {
        {6,90}, {-6,74}, {6,58}, {-6,42}, {6,26}, {-6,10}, {8,-7}, {-8,-7}
    };

    /** Adds one piece per site module, then one piece per peak with its own seed. */
    public static void addPieces(StructurePiecesBuilder pieces, BlockPos origin, Rotation rot, long seed) {
        // Each site piece gets the structure seed unchanged and an empty tag, since their geometry
        // comes from the constants in this class.
        for (String h : new String[]{"threshold_shelf","threshold_causeway","threshold_chapel",
                                     "threshold_tower","threshold_cache","threshold_arena","threshold_gate"})
            pieces.m_142679_(AureliaPiece.of(h, origin, rot, seed, new CompoundTag()));
        // One peak piece per PEAKS row; the peak parameters travel in the tag rather than in the
        // module, so a single Peak instance serves all of them.
        for (int i = 0; i < PEAKS.length; i++) {
            CompoundTag p = new CompoundTag();
            // The keys "X", "Z", "H" and "R" are the ones Peak.bounds and Peak.build read;
            // renaming one here needs the same change there.
            p.m_128405_("X", PEAKS[i][0]); p.m_128405_("Z", PEAKS[i][1]);
            p.m_128405_("H", PEAKS[i][2]); p.m_128405_("R", PEAKS[i][3]);
            // Offsetting the seed by 31 * (i + 1) gives each peak its own seed: row 0 gets seed +
            // 31 and the last of the thirteen rows gets seed + 403.
            pieces.m_142679_(AureliaPiece.of("threshold_peak", origin, rot, seed + 31L * (i + 1), p));
        }
    }

    /* ------------------------------------------------------------------ palettes */

    private static BlockState state(Block b) { return b.m_49966_(); }

    /**
     * Shared block states; ground() lists the same four blocks, so piles pass down through these
     * rather than stopping on them.
     */
    private static final BlockState PACKED = state(Blocks.f_50354_), BLUE = state(Blocks.f_50568_),
        SNOW = state(Blocks.f_50127_), CLEAR_ICE = state(Blocks.f_50126_);

    /**
     * These look the registry objects up on every call instead of caching them in fields, so they
     * only run while building.
     */
    private static BlockState rime()     { return state(ModBlocks.RIME_BRICKS.get()); }
    private static BlockState cracked()   { return state(ModBlocks.CRACKED_RIME_BRICKS.get()); }
    private static BlockState chiseled() { return state(ModBlocks.CHISELED_RIME_BRICKS.get()); }
    private static BlockState pillar()    { return state(ModBlocks.RIME_PILLAR.get()); }
    private static BlockState wall()      { return state(ModBlocks.RIME_BRICK_WALL.get()); }
    private static BlockState mirror()    { return state(ModBlocks.MIRROR_ICE.get()); }

    /**
     * Stone palette for masonry: each block is chosen from c.rand and a coarse noise at that
     * position, so neighbouring blocks vary.
     */
    private static final Palette STONE = (c, x, y, z) -> {
        double r = c.rand(x, y, z), n = c.noise(x, y, z, 5);
        // Near the ground, low blocks are more often replaced by other stones: the threshold is
        // 0.43 at y = 1 and 0.31 at y = 2, and it keeps rising below y = 1.
        if (y <= 2 && r < 0.55 - y * 0.12)
            return r < 0.12 ? state(Blocks.f_152594_)
                 : r < 0.30 ? state(Blocks.f_152551_) : state(Blocks.f_152589_);
        // Where the noise is above 0.72, blocks come out cracked 70% of the time, giving patches
        // of decay rather than scattered single blocks.
        if (n > 0.72 && r < 0.7) return cracked();
        // Otherwise about 10% cracked, 6% and 4% of two other stones, and the remaining 80% plain
        // rime bricks.
        return r < 0.10 ? cracked() : r < 0.16 ? state(Blocks.f_152589_)
             : r < 0.20 ? state(Blocks.f_152555_) : rime();
    };
    /**
     * Rubble for the columns under footings: by c.rand, 45% of one block, 30%, 15% and 10% of
     * three others.
     */
    private static final Palette PILE = (c, x, y, z) -> {
        double r = c.rand(x, y, z);
        return r < 0.45 ? state(Blocks.f_152551_) : r < 0.75 ? state(Blocks.f_152589_)
             : r < 0.90 ? state(Blocks.f_152496_) : state(Blocks.f_152594_);
    };
    /**
     * Blue ice where the noise exceeds 0.7, packed ice elsewhere; scaling y by 1.7 makes the noise
     * change faster vertically than horizontally.
     */
    private static final Palette ICE = (c, x, y, z) ->
        c.noise(x, y * 1.7, z, 3.5) > 0.7 ? BLUE : PACKED;

    /**
     * Decides where a pile stops: it needs a non-air block with no fluid that also passes the
     * remaining test, and it must not be any of the six listed blocks, four of which are the
     * shelf's own ice and snow. A pile therefore keeps going down through the shelf and stops on
     * the terrain below it.
     */
    private static boolean ground(BlockState s) {
        return !s.m_60795_() && s.m_60819_().m_76178_() && !s.m_247087_()
            && !s.m_60713_(Blocks.f_50126_) && !s.m_60713_(Blocks.f_50354_) && !s.m_60713_(Blocks.f_50568_)
            && !s.m_60713_(Blocks.f_50127_) && !s.m_60713_(Blocks.f_50125_) && !s.m_60713_(Blocks.f_152499_);
    }

    /** A rubble column under a footing, filled down until it reaches ground or the bottom of the world. */
    static void pile(Canvas c, int x, int z, int from) {
        // Only columns the canvas reports as in the current chunk are filled, so each chunk builds
        // its own share of a pile.
        if (!c.columnInChunk(x, z)) return;
        // A column is at most 72 blocks tall, counted down from the given y.
        for (int y = from; y > from - 72; y--) {
            // Stops once the world y is within one block of the level's minimum height.
            if (c.world(x, y, z).m_123342_() <= c.level.m_141937_() + 1) return; // never to the void
            // Stops at the first ground block without replacing it, so the pile ends resting on
            // the terrain.
            if (ground(c.get(x, y, z))) return;
            c.set(x, y, z, PILE);
        }
    }
    static void piles(Canvas c, int x1, int z1, int x2, int z2, int from) {
        for (int x = x1; x <= x2; x++)
            for (int z = z1; z <= z2; z++)
                pile(c, x, z, from);
    }

    /* ------------------------------------------------------------------ structure */

    static void pier(Canvas c, int x, int z, int h, int top) {
        // Footings first, from y = 0 down, under the (2h + 1) square of the shaft; with h = 1 that
        // is 3 by 3.
        piles(c, x - h, z - h, x + h, z + h, 0);
        // A base course one block wider than the shaft at y = 1, so 5 by 5 for h = 1.
        c.fill(x - h - 1, 1, z - h - 1, x + h + 1, 1, z + h + 1, STONE);
        c.fill(x - h, 2, z - h, x + h, top, z + h, STONE);
        // Piers of height 6 or more get a cap one block wider at their top y, overwriting that
        // layer of the shaft; lower, broken piers stay plain.
        if (top >= 6) {
            // standing piers only: a wider cap with chiseled or plain corner studs
            c.fill(x - h - 1, top, z - h - 1, x + h + 1, top, z + h + 1, STONE);
            for (int[] p : new int[][]{{-1,-1},{1,-1},{-1,1},{1,1}})
                c.set(x + p[0] * (h + 1), top, z + p[1] * (h + 1), c.chance(x + p[0], top, z + p[1], 0.5) ? chiseled() : rime());
        }
        // Ice patches on the four faces below y = 6 get rarer with height: chance 0.24 at y = 2,
        // falling by 0.05 a level to 0.09 at y = 5.
        for (int y = 2; y < Math.min(top, 6); y++)
            for (int[] p : new int[][]{{-h - 1, 0}, {h + 1, 0}, {0, -h - 1}, {0, h + 1}})
                if (c.chance(x + p[0], y, z + p[1], 0.34 - y * 0.05)) c.set(x + p[0], y, z + p[1], PACKED);
    }

    /** Height of a pointed arch at a position along its span: two-centre curve, sharp key at mid-span. */
    static double pointed(double pos, double width) {
        // Measures from the far end on the first half and from the near end on the second, so both
        // halves are circle arcs of radius width. Example, width 11: at pos 0 the height is 0, at
        // pos 5.5 it is sqrt(121 - 30.25) ≈ 9.53, and at pos 11 it is 0 again.
        double d = pos <= width / 2 ? width - pos : pos;
        return Math.sqrt(Math.max(0, width * width - d * d));
    }

    /** A pointed arch from (x0, z0) to (x1, z1), built only between the fractions from and to of
     *  its span; gaps in the first rib are filled so the curve stays connected, and the underside
     *  may drop icicles. */
    static void arch(Canvas c, double x0, double z0, double x1, double z1, int spring,
                      int thick, int width, double from, double to, double icicleChance) {
        // Straight-line span in the xz plane; this is also the width passed to pointed(), so the
        // rise at mid-span is about 0.87 of the span.
        double len = Math.hypot(x1 - x0, z1 - z0);
        // About three samples per block of span so consecutive samples land on adjacent blocks; an
        // 11-block span gives n = 34 and 35 samples.
        int n = (int) (len * 3) + 1;
        // Unit vector perpendicular to the span in the xz plane; the arch's width is laid out
        // along it, centred on the span line.
        double nx = -(z1 - z0) / len, nz = (x1 - x0) / len; // across the span
        int lastY = Integer.MIN_VALUE, lastcx = 0, lastcz = 0;
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            // Samples outside [from, to] are skipped and the last-height memory is cleared, so the
            // gap-filling below never bridges a broken stretch.
            if (t < from || t > to) { lastY = Integer.MIN_VALUE; continue; }
            // Height of the underside: for the causeway arches, spring 9 plus round(9.53) puts the
            // key at y = 19.
            int y = spring + (int) Math.round(pointed(t * len, len));
            for (int w = 0; w < width; w++) {
                // Offsets run symmetric about the span line: width 3 gives -1, 0 and 1; width 7
                // gives -3 to 3.
                double off = w - (width - 1) / 2.0;
                int x = (int) Math.round(Mth.m_14139_(t, x0, x1) + nx * off);
                int z = (int) Math.round(Mth.m_14139_(t, z0, z1) + nz * off);
                // For the first strip only, the column starts at most one above the previous
                // sample's height, so where the curve climbs steeply the rise is filled in this
                // column.
                int fromY = lastY != Integer.MIN_VALUE && w <= 0 ? Math.min(y, lastY + 1) : y;
                for (int yy = Math.min(fromY, y); yy <= y + thick - 1; yy++) c.set(x, yy, z, STONE);
                if (w == 0) {
                    // When the height jumps by more than one between samples, the previous column
                    // of the first strip is filled across the whole jump as well, which keeps the
                    // curve connected on both sides of the step.
                    if (lastY != Integer.MIN_VALUE && Math.abs(y - lastY) > 1)
                        for (int yy = Math.min(y, lastY); yy <= Math.max(y, lastY); yy++) c.set(lastcx, yy, lastcz, STONE);
                    lastY = y; lastcx = x; lastcz = z;
                }
                // Icicles only hang from points more than 2 blocks above the spring; length is 1
                // plus the floor of a product of two c.rand values times 6, so 1 to 6 and mostly
                // short.
                if (icicleChance > 0 && c.chance(x, y, z, icicleChance) && y - spring > 2)
                    icicle(c, x, y - 1, z, 1 + (int) (c.rand(x, 77, z) * c.rand(x, 78, z) * 6));
            }
        }
    }

    /** An icicle hanging down from { x, ceiling, z } under a sturdy block, through air only. */
    static void icicle(Canvas c, int x, int ceiling, int z, int maxLen) {
        // Only placed when its start position is in the current chunk.
        if (!c.inChunk(x, ceiling, z)) return;
        BlockState seat = c.get(x, ceiling + 1, z);
        // Needs a block above whose downward face is sturdy; without it nothing is placed.
        if (!seat.m_60783_(c.level, c.world(x, ceiling + 1, z), Direction.DOWN)) return;
        int len = 0;
        while (len < maxLen && c.get(x, ceiling - len, z).m_60795_() && ceiling - len > 2) len++;
        // Length is counted first by walking down through air, stopping at maxLen or before
        // reaching y = 2, then placed top to bottom with TIP set only on the lowest block.
        for (int i = 0; i < len; i++)
            c.set(x, ceiling - i, z, ModBlocks.ICICLE.get().m_49966_()
                .m_61124_(ThresholdBlocks.Icicle.TIP, i == len - 1));
    }

    /** Maybe puts a thin snow layer on a sturdy top face. */
    static void dust(Canvas c, int x, int y, int z, double chance) {
        // The chance is rolled before anything else; it also needs an air block in the current
        // chunk.
        if (!c.chance(x, y, z, chance) || !c.inChunk(x, y, z) || !c.get(x, y, z).m_60795_()) return;
        // The block below must have a sturdy top face.
        if (!c.get(x, y - 1, z).m_60783_(c.level, c.world(x, y - 1, z), Direction.UP)) return;
        // Layers is 1 plus the floor of c.rand times 3, so 1 to 3 layers.
        c.set(x, y, z, Blocks.f_50125_.m_49966_().m_61124_(SnowLayerBlock.f_56581_, 1 + (int) (c.rand(x, y + 9, z) * 3)));
    }

    /** A hanging lantern below a chain of the given length. */
    static void lantern(Canvas c, int x, int y, int z, int chain) {
        // The chain occupies y down to y - chain + 1, and the lantern goes directly below it at y
        // - chain; chain 2 at y = 9 puts the lantern at y = 7.
        for (int i = 0; i < chain; i++) c.set(x, y - i, z, Blocks.f_50184_.m_49966_());
        // The lantern's boolean property is set to true, which places it hanging beneath the
        // chain.
        c.set(x, y - chain, z, Blocks.f_50682_.m_49966_().m_61124_(BlockStateProperties.f_61435_, true));
    }

    private static BlockState stair(Direction f, boolean top) {
        return ModBlocks.RIME_BRICK_STAIRS.get().m_49966_()
            .m_61124_(StairBlock.f_56841_, f).m_61124_(StairBlock.f_56842_, top ? Half.TOP : Half.BOTTOM);
    }
    private static BlockState slab(boolean top) {
        return ModBlocks.RIME_BRICK_SLAB.get().m_49966_()
            .m_61124_(SlabBlock.f_56353_, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    /** A ferryman figure on a plinth; the whole variant has raised arms and a lantern on a pole,
        the broken one leaves its pieces on the ground in front. */
    static void ferryman(Canvas c, int cx, int cz, Direction facing, boolean whole) {
        piles(c, cx - 1, cz - 1, cx + 1, cz + 1, 0);
        c.fill(cx - 1, 1, cz - 1, cx + 1, 1, cz + 1, STONE);
        c.fill(cx, 2, cz, cx, 2, cz, chiseled());
        // The whole figure's column reaches y = 7, where its top block differs; the broken one
        // stops at y = 4, and the blocks at y = 5 beside its column stay without a column between
        // them.
        int top = whole ? 7 : 4;
        for (int y = 3; y <= top; y++)
            c.set(cx, y, cz, y == 7 ? state(Blocks.f_152593_) : y % 2 == 0 ? state(Blocks.f_152497_) : state(Blocks.f_50228_));
        // The side axis is the facing direction turned by the Direction method, so arms spread
        // across the figure and fallen pieces lie in front of it.
        Direction side = facing.m_122427_();
        c.set(cx + side.m_122429_(), 5, cz + side.m_122431_(), state(Blocks.f_152497_));
        c.set(cx - side.m_122429_(), 5, cz - side.m_122431_(), state(Blocks.f_152497_));
        if (whole) {
            // Each raised arm climbs outward: a block at y = 8 beside the column, another one
            // further out at y = 9, and a wall on that outer block at y = 10.
            for (int s : new int[]{-1, 1}) {
                int px = cx + side.m_122429_() * s, pz = cz + side.m_122431_() * s;
                c.set(px, 8, pz, state(Blocks.f_50453_));
                c.set(px + side.m_122429_() * s, 9, pz + side.m_122431_() * s, state(Blocks.f_50453_));
                c.set(px + side.m_122429_() * s, 10, pz + side.m_122431_() * s, wall());
                c.set(px, 9, pz, wall());
            }
            // The pole stands two blocks out on the side axis and rises from y = 2 to 8, with a
            // lantern block set on it at y = 9.
            int qx = cx + side.m_122429_() * 2, qz = cz + side.m_122431_() * 2;
            for (int y = 2; y <= 8; y++) c.set(qx, y, qz, wall());
            c.set(qx, 9, qz, Blocks.f_50682_.m_49966_());
        } else {
            // The fallen pieces lie on the ground two blocks in front, one of them offset one
            // block sideways.
            c.set(cx + facing.m_122429_() * 2, 1, cz + facing.m_122431_() * 2, state(Blocks.f_152593_));
            c.set(cx + facing.m_122429_() * 2 + side.m_122429_(), 1, cz + facing.m_122431_() * 2 + side.m_122431_(),
                state(Blocks.f_50453_));
        }
    }

    /* ------------------------------------------------------------------ the shelf */

    /** Signed distance inside the shelf outline (positive is inside), roughened by noise near the edge. */
    static double inside(Canvas c, int x, int z) {
        // Positive inside a disc of radius ARENA_R + 19 = 46 around the arena centre; at (0,
        // ARENA_Z) this term alone gives 46.
        double d = ARENA_R + 19 - Math.hypot(x, z - ARENA_Z);                     // the rise
        // A box of half-width 40 between z = -112 and z = -54; each box term takes the smallest
        // margin to any of its edges.
        d = Math.max(d, Math.min(40 - Math.abs(x), Math.min(z + 112, -54 - z)));        // the gate ground
        // The causeway strip, 17 blocks each side of x = 0 from z = -14 to z = 112.
        d = Math.max(d, Math.min(17 - Math.abs(x), Math.min(z + 14, 112 - z))); // the causeway strip
        // Taking the max of all the terms forms the union of the shapes: a column is inside if it
        // is inside any one of them.
        d = Math.max(d, 19 - Math.hypot(x - CHAPEL_X, z - CHAPEL_Z));
        d = Math.max(d, 16 - Math.hypot(x - TOWER_X, z - TOWER_Z));
        d = Math.max(d, Math.min(9 - Math.abs(z - CHAPEL_Z), Math.min(x - 4, CHAPEL_X - x)));  // the chapel spur
        d = Math.max(d, Math.min(9 - Math.abs(z - TOWER_Z),  Math.min(-4 - x, x - TOWER_X))); // the tower spur
        // Deep inside (d > 14) or well outside (d < -8), noise cannot change the sign, so it is
        // skipped; the two noise terms shift d by at most about 4.5 and 1.25 blocks either way
        // when each noise value is between 0 and 1.
        if (d < -8 || d > 14) return d; // noise only matters near the edge
        // Two scales of noise, a broad one scaled by 9 and a fine one by 2.5, each centred by
        // subtracting 0.5 so the edge can move both in and out.
        return d + (c.noise(x, 0, z, 9) - 0.5) * 9 + (c.noise(x, 40, z, 3) - 0.5) * 2.5;
    }

    private static boolean onDeck(int x, int z) {
        // The deck is 9 blocks wide, |x| up to 4, the same width as the south arena door.
        return Math.abs(x) <= 4 && z >= CAUSEWAY_FROM && z <= CAUSEWAY_TO;
    }

    /** True on columns taken by built structures, where no snow banks are laid. */
    private static boolean built(int x, int z) {
        // Each clause is one built area, with margins: the deck, a wider strip for the piers and
        // pillars, the arena and its ring out to radius 35, the gate area, the chapel and tower
        // sites and the two spur paths.
        return onDeck(x, z)
            || (Math.abs(x) <= 8 && z >= CAUSEWAY_FROM && z <= 110)
            || Math.hypot(x, z - ARENA_Z) <= 35.0
            || (Math.abs(x) <= RING_R + 3 && z <= -62 && z >= GATE_Z - 12)
            || Math.hypot(x - CHAPEL_X, z - CHAPEL_Z) <= 12
            || Math.hypot(x - TOWER_X, z - TOWER_Z) <= 8
            || (Math.abs(z - CHAPEL_Z) <= 2 && x > 4 && x < CHAPEL_X)
            || (Math.abs(z - TOWER_Z) <= 2 && x < -4 && x > TOWER_X);
    }

    public static final class Shelf implements Modules.Module {
        /**
         * Six values: the first three are the lowest x, y and z and the last three the highest,
         * matching the x and z loops of build.
         */
        @Override public int[] bounds(CompoundTag p) { return new int[]{-64, -40, -114, 64, 50, 114}; }

        @Override public void build(Canvas c, CompoundTag p) {
            // Walks the whole box and only builds columns in the current chunk, so each chunk
            // builds its part of the shelf.
            for (int x = -64; x <= 64; x++)
                for (int z = -114; z <= 114; z++)
                    if (c.columnInChunk(x, z)) column(c, x, z);
        }

        private void column(Canvas c, int x, int z) {
            // Columns with d at or below 0 are outside the outline and left untouched.
            double d = inside(c, x, z);
            if (d <= 0) return;
            // the cache is dug into a thicker slab
            boolean cache = Math.abs(x - CACHE_X) <= 8 && Math.abs(z - CACHE_Z) <= 7;
            // Thickness grows with depth inside the outline and is clamped to 2 to 7: d = 2 gives
            // 3.8, so 3; d of about 5.6 or more gives 7.
            int thick = cache ? 10 : (int) Mth.m_14008_(2 + d * 0.9, 2, 7);
            // The ice fills y = 1 - thick to -1 and the top block at y = 0 completes it, so the
            // shelf is thick blocks deep in total.
            for (int y = 1 - thick; y <= -1; y++) c.set(x, y, z, ICE);
            // now and then an ice spur hangs below the thickest parts
            if (thick >= 7 && c.chance(x, 1, z, 0.045)) {
                int px = x, pz = z;
                // Spur length is 2 to 7, hanging from y = -thick downward.
                int py = 2 + (int) (c.rand(px, 2, pz) * 6);
                // The two lowest blocks of each spur are blue, the rest packed.
                for (int y = 0; y < py; y++) c.set(px, -thick - y, pz, y > py - 3 ? BLUE : PACKED);
            }
            // Every 16 blocks a 3-by-3 patch of columns well inside the outline gets a rubble pile
            // below the ice, starting at -thick just under the slab.
            if (d > 5 && Math.floorMod(x, 16) <= 2 && Math.floorMod(z, 16) <= 2) pile(c, x, z, -thick);

            double ra = Math.hypot(x, z - ARENA_Z);
            BlockState top;
            // Floor inside radius 27.5; the band beyond ARENA_R - 1.2 = 25.8 becomes the chiseled
            // rim.
            if (ra <= ARENA_R + 0.5) top = ra > ARENA_R - 1.2 ? chiseled() : mirror();   // the arena floor and its rim
            else if (onDeck(x, z)) {
                double n = c.noise(x, 3, z, 4), r = c.rand(x, 0, z);
                // On the deck, the middle three columns are mostly one stone with 20% of another,
                // the rest is 25% cracked and otherwise plain rime, and noise above 0.74 breaks
                // through with packed ice anywhere on the deck.
                top = n > 0.74 ? PACKED : Math.abs(x) <= 1 ? (r < 0.2 ? state(Blocks.f_152595_) : state(Blocks.f_152559_))
                      : r < 0.25 ? cracked() : rime();                             // the causeway deck
            } else top = c.noise(x, 9, z, 6) > 0.42 || d < 4 ? SNOW : PACKED;

            c.set(x, 0, z, top);
            // snow banks away from built ground: higher near the shelf edge and in a ring around the arena
            int bank = 0;
            boolean works = built(x, z);
            if (!works) {
                double n = c.noise(x, 20, z, 5);
                // Near the edge, banks rise toward the rim: at d = 0.5 with noise 0.8, (6.5 / 7) *
                // 3.2 * 0.8 ≈ 2.38, so 2 blocks; deeper inside only noise above 0.78 gives a
                // single block.
                bank = d < 7 ? (int) Math.round((7 - d) / 7.0 * 3.2 * n) : n > 0.78 ? 1 : 0;
                // In the ring 35 < ra < 44 around the arena the bank is at least round(noise *
                // 2.6): noise 0.8 gives 2.
                if (ra > 35 && ra < 44) bank = Math.max(bank, (int) Math.round(n * 2.6));
            }
            for (int y = 1; y <= bank; y++) c.set(x, y, z, SNOW);
            // Everything above the bank up to y = 48 is cleared, which carves the shelf's surface
            // out of terrain as well as anything already placed there.
            for (int y = bank + 1; y <= 48; y++) c.set(x, y, z, Canvas.AIR);
            // Built columns got no bank, so only bank tops are dusted, 60% of the time.
            if (!works && bank > 0) dust(c, x, bank + 1, z, 0.6);
        }
    }

    /* ------------------------------------------------------------------ the causeway */

    /** Which parts of each bay's arch still stand: { from, to, from2, to2 } as fractions of the span. */
    private static final double[][] RUIN = {
        {0, 1.0, 0, 0}, {0, .56, 0, 0}, {0, 1.0, 0, 0}, {0, .24, .82, 1.0},
        {0, .41, .62, 1.0}, {.70, 1.0, 0, 0}, {0, 1.0, 0, 0}
    };

    public static final class Causeway implements Modules.Module {
        /**
         * The z range starts at -13 and reaches CAUSEWAY_TO + 7, beyond the landing at CAUSEWAY_TO
         * + 4; the y range goes to 26, above the keystones at up to 21 and the pillar lanterns at
         * 14.
         */
        @Override public int[] bounds(CompoundTag p) { return new int[]{-20, -40, -13, 20, 26, CAUSEWAY_TO + 7}; }

        @Override public void build(Canvas c, CompoundTag p) {
            // broken parapets along both edges of the deck
            for (int z = -10; z <= CAUSEWAY_TO; z++) {
                for (int side : new int[]{-5, 5}) {
                    // Per-edge noise decides the parapet: above 0.3 a slab, above 0.62 a full
                    // brick, and above 0.8 a wall piece on top as well.
                    double n = c.noise(side, 5, z, 6);
                    if (n > 0.3) {
                        c.set(side, 1, z, n > 0.62 ? rime() : slab(false));
                        if (n > 0.8) c.set(side, 2, z, wall());
                    }
                    dust(c, side, 2, z, 0.3);
                }
            }
            // seven bays, each a pair of piers with an arch over the deck
            for (int k = 0; k < RUIN.length; k++) {
                // Bays every 16 blocks: z = 2, 18, 34, 50, 66, 82 and 98.
                int z = 2 + 16 * k;
                double[] r = RUIN[k];
                // A pier is treated as standing when an arch piece touches it: the left one if the
                // first piece starts at 0, the right one if either piece ends at 1.
                boolean leftUp = r[0] < 0.01, rightUp = r[1] > 0.99 || r[3] > 0.99;
                pier(c, -7, z, 1, leftUp ? 8 : 4);
                pier(c, 7, z, 1, rightUp ? 8 : 3);
                // Span 11 from x = -5.5 to 5.5 with spring 9, just above the standing piers' caps
                // at y = 8; the key reaches y = 19 and the arch is two thick and three wide.
                arch(c, -5.5, z, 5.5, z, 9, 2, 3, r[0], r[1], 0.34);
                if (r[3] > 0) arch(c, -5.5, z, 5.5, z, 9, 2, 3, r[2], r[3], 0.34);
                // Only bays whose arch is whole from 0 to 1 get the keystone and pillar crowns:
                // rows 0, 2 and 6 of RUIN.
                boolean reis = r[0] < 0.01 && r[1] > 0.99;
                if (reis) {
                    // A small gable over the key: 3 blocks at x = 0 tapering to 1 at x = ±2, and
                    // none at x = ±3, where 21 - 3 is below 19.
                    for (int x = -3; x <= 3; x++) c.fill(x, 19, z, x, 21 - Math.abs(x), z, STONE);
                    for (int sx : new int[]{-7, 7}) {
                        c.fill(sx, 9, z, sx, 12, z, pillar()); c.set(sx, 13, z, wall());
                        c.set(sx, 14, z, Blocks.f_50682_.m_49966_());
                    }
                    lantern(c, 0, 17, z, 3);
                } else {
                    // rubble where the arch fell: a few loose blocks on the deck
                    for (int i = 0; i < 9; i++) {
                        // Nine loose blocks keyed by i and the bay's z, scattered over x = -4 to 4
                        // and three blocks either side of the bay line.
                        int x = (int) (c.rand(i, 1, z) * 9) - 4, zz = z + (int) (c.rand(i, 2, z) * 7) - 3;
                        c.set(x, 1, zz, c.chance(i, 3, z, 0.5) ? cracked() : state(Blocks.f_152551_));
                        if (c.chance(i, 4, z, 0.3)) c.set(x, 2, zz, slab(false));
                    }
                }
                for (int sx : new int[]{-7, 7}) {
                    // Icicles hang at y = 7 two blocks either side of each pier, under the cap of
                    // a standing pier; icicle() places nothing where the block above has no sturdy
                    // bottom face.
                    icicle(c, sx - 2, 7, z, 2); icicle(c, sx + 2, 7, z + 1, 3);
                }
            }
            // short pillars between the bays
            for (int z = 10; z <= 100; z += 16) {
                for (int sx : new int[]{-7, 7}) {
                    if (!c.chance(sx, 6, z, 0.75)) continue;
                    // Pillars sit midway between bays at z = 10, 26, 42, 58, 74 and 90, each 75%
                    // likely, with shafts reaching y = 2 to 5.
                    int h = 2 + (int) (c.rand(sx, 7, z) * 4);
                    pile(c, sx, z, 0);
                    c.set(sx, 1, z, chiseled()); c.fill(sx, 2, z, sx, h, z, pillar());
                    dust(c, sx, h + 1, z, 0.8);
                }
            }
            // the murals along the deck, each facing the middle
            for (int i = 0; i < MURALS.length; i++) {
                int x = MURALS[i][0], z = MURALS[i][1];
                pile(c, x, z, 0);
                c.set(x, 1, z, rime());
                // The mural index i is stored in the block's TEXT property, so a mural's position
                // in MURALS selects its text; the facing points toward x = 0.
                c.set(x, 2, z, ModBlocks.RIME_MURAL.get().m_49966_()
                    .m_61124_(ThresholdBlocks.RimeMural.TEXT, i)
                    .m_61124_(BlockStateProperties.f_61374_, x > 0 ? Direction.WEST : Direction.EAST));
                c.set(x, 3, z, slab(false));
                // Stairs in front of and behind each mural along z.
                c.set(x, 1, z + 1, stair(Direction.NORTH, false));
                c.set(x, 1, z - 1, stair(Direction.SOUTH, false));
            }

            // two ferrymen at the south end, one whole and one broken
            ferryman(c, -8, 104, Direction.SOUTH, true);
            ferryman(c, 8, 104, Direction.SOUTH, false);

            // the landing past the end of the deck
            for (int z = CAUSEWAY_TO + 1; z <= CAUSEWAY_TO + 4; z++)
                for (int x = -5; x <= 5; x++)
                    if (c.chance(x, 8, z, 0.8)) c.set(x, 0, z, c.chance(x, 9, z, 0.5) ? cracked() : SNOW);
            // The bell and the boat sit beside the deck at fixed positions.
            bell(c, 11, 44);
            ferry(c, -14, 73);
        }

        /** A fallen copper bell beside the causeway. */
        private void bell(Canvas c, int x, int z) {
            BlockState bronze = state(Blocks.f_152507_), verdigris = state(Blocks.f_152508_);
            for (int y = 0; y <= 4; y++) {
                // Layers 0 to 3 use radius 2 and the top layer 4 radius 1.
                int r = y <= 1 ? 2 : y <= 3 ? 2 : 1;
                for (int dx = -r; dx <= r; dx++)
                    for (int dz = -r; dz <= r; dz++) {
                        // Only the outer ring of each layer is placed, except the top layer, which
                        // is solid.
                        boolean rim = Math.max(Math.abs(dx), Math.abs(dz)) == r || y == 4;
                        // The bottom two layers also drop their corners, where |dx| + |dz| = 4 for
                        // radius 2; the upper layers keep a full square ring.
                        if (!rim || Math.abs(dx) + Math.abs(dz) >= 2 * r + (y <= 1 ? 0 : 1)) continue;
                        // Layers 3 and 4 shift one block east, so the bell leans; each block is
                        // 30% the second copper state.
                        c.set(x + dx + (y >= 3 ? 1 : 0), y, z + dz, c.chance(x + dx, y, z + dz, 0.3) ? verdigris : bronze);
                    }
            }
            c.set(x + 2, 5, z, state(Blocks.f_50004_));
            c.set(x + 3, 5, z, state(Blocks.f_50004_));
            c.set(x + 3, 4, z + 1, Blocks.f_50184_.m_49966_());
            for (int[] o : new int[][]{{-3, 0}, {-3, 1}, {0, 3}, {1, -3}}) {
                c.set(x + o[0], 1, z + o[1], PACKED);
            }
            dust(c, x, 5, z, 1.0);
        }

        /** A boat frozen into the shelf. */
        private void ferry(Canvas c, int x, int z) {
            // hull along z: floor and ribbed sides
            BlockState plank = state(Blocks.f_50741_), ribs = state(Blocks.f_50745_);
            for (int dz = -5; dz <= 5; dz++) {
                // The hull is 5 wide for dz = -3 to 3 and 3 wide at the ends.
                int half = dz > -4 && dz < 4 ? 2 : 1;
                // the prow climbs
                int lift = dz >= 3 ? (dz - 2) : 0;
                for (int dx = -half; dx <= half; dx++) {
                    boolean side = Math.abs(dx) == half;
                    c.set(x + dx, lift, z + dz, plank);
                    // Side planks and the two end rows get a rib block one above the floor 80% of
                    // the time, otherwise air, leaving gaps.
                    if (side || Math.abs(dz) == 5) c.set(x + dx, 1 + lift, z + dz, c.chance(x + dx, 3, z + dz, 0.8) ? ribs : Canvas.AIR);
                }
            }
            // mast, a chain across it and a hanging lantern
            for (int y = 1; y <= 5; y++) c.set(x, y, z - 1, state(Blocks.f_50000_));
            c.set(x, 6, z - 1, Blocks.f_50479_.m_49966_());
            c.set(x + 1, 5, z - 1, Blocks.f_50184_.m_49966_().m_61124_(BlockStateProperties.f_61365_, Direction.Axis.X));
            c.set(x + 1, 4, z - 1, Blocks.f_50682_.m_49966_().m_61124_(BlockStateProperties.f_61435_, true));
            for (int[] o : new int[][]{{-3, -2}, {3, 1}, {-3, 3}, {3, -4}, {2, 5}}) {
                c.set(x + o[0], 1, z + o[1], PACKED); if (c.chance(x+o[0], 5, z+o[1], 0.5)) c.set(x+o[0], 2, z+o[1], PACKED);
            }
        }
    }

    /* ------------------------------------------------------------------ the chapel */

    public static final class Chapel implements Modules.Module {
        @Override public int[] bounds(CompoundTag p) { return new int[]{5, -40, 16, 40, 16, 36}; }

        @Override public void build(Canvas c, CompoundTag p) {
            // The nave runs x = 24 to 37 and z = 22 to 30, with the door on the west side facing
            // the causeway.
            int x1 = CHAPEL_X - 7, x2 = CHAPEL_X + 6, z1 = CHAPEL_Z - 4, z2 = CHAPEL_Z + 4;
            // the path from the causeway to the door
            for (int x = 5; x < x1; x++)
                for (int z = CHAPEL_Z - 1; z <= CHAPEL_Z + 1; z++)
                    if (c.chance(x, 0, z, 0.85))
                        c.set(x, 0, z, c.chance(x, 1, z, 0.3) ? cracked() : rime());
            // Footings start at y = -1, below the floor layer filled at y = 0.
            piles(c, x1, z1, x2, z2, -1);
            c.fill(x1, 0, z1, x2, 0, z2, STONE);
            for (int x = x1; x <= x2; x++)
                for (int z = z1; z <= z2; z++) {
                    boolean rim = x == x1 || x == x2 || z == z1 || z == z2;
                    if (rim) {
                        // walls, more broken on the west half; a door in the west wall, windows along the sides
                        int h = 6 - (int) (c.noise(x, 2, z, 5) * 4.5 * (x < CHAPEL_X ? 1 : 0.3));
                        // The door is three blocks wide in the west wall and open to y = 3.
                        boolean door = x == x1 && Math.abs(z - CHAPEL_Z) <= 1;
                        // Window openings every fourth block along the north and south walls, at x
                        // = 26, 30 and 34, spanning y = 2 to 4 and filled with a pane block 55% of
                        // the time.
                        boolean slit = (z == z1 || z == z2) && Math.floorMod(x - x1, 4) == 2;
                        for (int y = 1; y <= h; y++)
                            if (!door || y > 3)
                                if (!slit || y < 2 || y > 4) c.set(x, y, z, STONE);
                                else c.set(x, y, z, c.chance(x, y, z, 0.55) ? Blocks.f_50306_.m_49966_() : Canvas.AIR);
                        dust(c, x, h + 1, z, 0.7);
                    }
                }
            // what is left of the roof over the east half, peaked along the middle
            for (int x = CHAPEL_X + 1; x <= x2; x++)
                for (int z = z1; z <= z2; z++) {
                    // Rise is 4 on the middle line and 0 at the side walls, so the roof runs from
                    // y = 7 at z1 and z2 to y = 11 down the middle.
                    int rise = 4 - Math.abs(z - CHAPEL_Z);
                    if (c.chance(x, 30, z, 0.82)) {
                        // 82% of roof blocks survive, and some of those get an icicle of 1 to 3
                        // blocks underneath.
                        c.set(x, 7 + rise, z, state(Blocks.f_152559_));
                        if (c.chance(x, 31, z, 0.35)) icicle(c, x, 6 + rise, z, 1 + (int) (c.rand(x, 32, z) * 3));
                    }
                }
            // a round window in the east wall with blue ice at its centre
            for (int dz = -2; dz <= 2; dz++)
                for (int y = 3; y <= 7; y++)
                    if (Math.hypot(dz, y - 5) <= 2.3)
                        c.set(x2, y, CHAPEL_Z + dz, Math.hypot(dz, y - 5) < 1.2 ? BLUE : Blocks.f_50203_.m_49966_());
            // the altar with its shrine, and two lanterns over it
            c.fill(x2 - 3, 1, CHAPEL_Z - 1, x2 - 1, 1, CHAPEL_Z + 1, chiseled());
            // KIND 0 marks the chapel's shrine; the tower uses 1 and the cache 2.
            c.set(x2 - 2, 2, CHAPEL_Z, ModBlocks.TOLL_SHRINE.get().m_49966_()
                .m_61124_(ThresholdBlocks.TollShrine.KIND, 0)
                .m_61124_(BlockStateProperties.f_61374_, Direction.WEST));
            lantern(c, x2 - 2, 9, CHAPEL_Z - 2, 2); lantern(c, x2 - 2, 9, CHAPEL_Z + 2, 2);
            // pews facing the altar, some buried in snow
            for (int dx = x1 + 3; dx <= CHAPEL_X; dx += 2)
                for (int side : new int[]{-2, 2}) {
                    if (c.chance(dx, 40, CHAPEL_Z + side, 0.75)) {
                        // Pews stand at x = 27, 29 and 31, two blocks either side of the aisle; a
                        // missing pew is replaced by a 3-layer snow drift.
                        c.set(dx, 1, CHAPEL_Z + side, Blocks.f_50269_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.WEST));
                    } else {
                        c.set(dx, 1, CHAPEL_Z + side, Blocks.f_50125_.m_49966_().m_61124_(SnowLayerBlock.f_56581_, 3));
                    }
                }
            // snow on the floor
            for (int x = x1 + 1; x < x2 - 3; x++)
                for (int z = z1 + 1; z < z2; z++)
                    dust(c, x, 1, z, 0.35);
        }
    }

    /* ------------------------------------------------------------------ the tower */

    public static final class Tower implements Modules.Module {
        /**
         * Box from x = -40 to -5 and z = 49 to 67, up to y = 24.
         */
        @Override public int[] bounds(CompoundTag p) { return new int[]{TOWER_X - 9, -40, TOWER_Z - 9, -5, 24, TOWER_Z + 9}; }

        @Override public void build(Canvas c, CompoundTag p) {
            // the path from the causeway to the door
            for (int x = TOWER_X + 6; x < -5; x++)
                for (int z = TOWER_Z - 1; z <= TOWER_Z + 1; z++)
                    if (c.chance(x, 0, z, 0.85))
                        c.set(x, 0, z, c.chance(x, 1, z, 0.3) ? cracked() : rime());
            for (int dx = -6; dx <= 6; dx++)
                for (int dz = -6; dz <= 6; dz++) {
                    // Every column within radius 5.6 of the tower centre gets a footing and a
                    // stone floor block at y = 0.
                    double r = Math.hypot(dx, dz);
                    int x = TOWER_X + dx, z = TOWER_Z + dz;
                    if (r > 5.6) continue;
                    pile(c, x, z, -1); c.set(x, 0, z, STONE);
                    double a = Math.atan2(dz, dx);
                    // The wall top varies around the tower as 11 + 6 * cos(a - 2.4) plus up to ±2
                    // of noise: about 17 on the side at angle 2.4 radians (negative dx, positive
                    // dz), about 5 opposite.
                    int h = (int) Math.round(11 + 6 * Math.cos(a - 2.4) + (c.noise(x, 3, z, 3) - 0.5) * 4);   // broken wall top, highest on one side
                    if (r > 4.4) {
                        // outer wall with a door on the east side and arrow slits
                        boolean door = dx >= 4 && Math.abs(dz) <= 1;
                        for (int y = 1; y <= h; y++) {
                            if (door && y <= 3) continue;
                            // Slits open at y = 3, 8 and 13 wherever the rounded angle times 4 is
                            // a multiple of 3.
                            boolean slit = y % 5 == 3 && Math.floorMod((int) Math.round(a * 4), 3) == 0;
                            c.set(x, y, z, slit ? Canvas.AIR : STONE.pick(c, x, y, z));
                        }
                        dust(c, x, h + 1, z, 0.6);
                        if (c.chance(x, 60, z, 0.25)) icicle(c, x + (dx > 0 ? 1 : -1), h - 1, z, 2);
                    } else {
                        // a spiral stair around a central pillar
                        double turn = (a + Math.PI) / (2 * Math.PI);
                        // Angle mapped to a fraction of a turn, giving stair levels 1 to 11 around
                        // the pillar; each step sits one level higher about every tenth of a turn.
                        int band = 1 + (int) Math.round(turn * 10);
                        // Steps fill the ring between radii 2.2 and 4.4, full blocks outside
                        // radius 3.4 and slabs within it, and the pillar inside radius 1.2 rises
                        // to y = 11.
                        if (r > 2.2) c.set(x, band, z, r > 3.4 ? rime() : slab(false));
                        else if (r < 1.2) c.fill(x, 1, z, x, 11, z, pillar());
                        // the top floor, left open where the stair comes up
                        if (h >= 12 && r <= 4.4 && !(r > 2.2 && turn > 0.82)) c.set(x, 11, z, rime());
                    }
                }
            // The shrine and lantern sit on the top floor at y = 12.
            c.set(TOWER_X - 2, 12, TOWER_Z - 2, ModBlocks.TOLL_SHRINE.get().m_49966_()
                .m_61124_(ThresholdBlocks.TollShrine.KIND, 1)
                .m_61124_(BlockStateProperties.f_61374_, Direction.EAST));
            c.set(TOWER_X - 1, 12, TOWER_Z - 3, Blocks.f_50682_.m_49966_());
            c.set(TOWER_X + 2, 1, TOWER_Z + 1, Blocks.f_50684_.m_49966_()
                .m_61124_(BlockStateProperties.f_61443_, false));
        }
    }

    /* ------------------------------------------------------------------ cache cellar */

    public static final class Cache implements Modules.Module {
        /**
         * Box from x = -15 to 1 and z = 74 to 86, from y = -12 to 4.
         */
        @Override public int[] bounds(CompoundTag p) { return new int[]{CACHE_X - 9, -12, CACHE_Z - 6, CACHE_X + 7, 4, CACHE_Z + 6}; }

        @Override public void build(Canvas c, CompoundTag p) {
            // The room is 8 by 5, x = -9 to -2 and z = 78 to 82, inside the shelf's 10-thick slab.
            int x1 = CACHE_X - 3, x2 = CACHE_X + 4, z1 = CACHE_Z - 2, z2 = CACHE_Z + 2;
            // Shell from y = -7 to -2 one block wider on every side.
            c.fill(x1 - 1, -7, z1 - 1, x2 + 1, -2, z2 + 1, ICE); // an ice shell around the room
            // Floor at y = -6 and a three-high air space from y = -5 to -3.
            c.fill(x1, -6, z1, x2, -6, z2, STONE); c.clear(x1, -5, z1, x2, -3, z2);
            // the stair down from the surface
            for (int i = 0; i <= 4; i++) {
                // Five steps descend eastward from x = -15 at y = -1 to x = -11 at y = -5; the top
                // one is packed ice, the rest stairs.
                int x = x1 - 6 + i, y = -1 - i;
                // Clears headroom over each step, capped at y = 1 so the air never goes above the
                // surface.
                c.clear(x, y + 1, CACHE_Z, x, Math.min(1, y + 3), CACHE_Z);
                c.set(x, y, CACHE_Z, i == 0 ? PACKED : stair(Direction.EAST, false));
            }
            // the entrance is sealed with clear ice
            c.clear(x1 - 1, -5, CACHE_Z, x1 - 1, -3, CACHE_Z);
            // Fills x1 - 2 and x1 - 1, replacing the last stair step and the cut through the shell
            // with clear ice from y = -5 to -3.
            c.fill(x1 - 2, -5, CACHE_Z, x1 - 1, -3, CACHE_Z, CLEAR_ICE);
            // markers around the top of the stair
            c.set(x1 - 6, 1, CACHE_Z - 1, PACKED); c.set(x1 - 6, 1, CACHE_Z + 1, PACKED);
            c.set(x1 - 7, 1, CACHE_Z, PACKED);
            // the shrine, lore, chest and furnishings
            c.set(x2, -5, CACHE_Z, ModBlocks.TOLL_SHRINE.get().m_49966_()
                .m_61124_(ThresholdBlocks.TollShrine.KIND, 2)
                .m_61124_(BlockStateProperties.f_61374_, Direction.WEST));
            // Lore and the loot chest face each other across the room at z1 and z2; the chest's
            // loot table id is "chests/threshold_cache".
            c.lore(x2 - 2, -5, z1, Direction.SOUTH, "threshold_cache");
            c.chest(x2 - 2, -5, z2, Direction.NORTH, MelvaDexMod.id("chests/threshold_cache"));
            c.set(x1 + 1, -3, z1, Blocks.f_50682_.m_49966_().m_61124_(BlockStateProperties.f_61435_, true));
            c.set(x2 - 1, -5, z1, Blocks.f_50310_.m_49966_());
            c.set(x1 + 2, -5, z2, Blocks.f_50453_.m_49966_());
        }
    }

    /* ------------------------------------------------------------------ the tollstone ring */

    private static final int[] RING_H = {17, 12, 17, 7, 17, 17, 17, 17, 9, 17, 13, 17}; // by pier, from the south

    /** The part of the arch from each pier to the next that still stands, as { from, to } fractions
        of the span; equal values mean the arch is gone. */
    private static final double[][] RING_ARCH = {
        {0, .50}, {.55, 1.0}, {0, 0}, {.60, 1.0}, {0, 1.0}, {0, 1.0},
        {0, 1.0}, {0, .40}, {0, 0}, {.30, 1.0}, {0, .62}, {0, 1.0}
    };
    /** Position { x, z } of ring pier i. */
    static double[] ringPier(int i) {
        // Piers start at 15° and step by 30°, with sin for x and cos for z; pier 0 is at about
        // (8.02, -10.06) and pier 11 at about (-8.02, -10.06), either side of the south door at z
        // = -11.
        double a = Math.toRadians(15 + i * 30);
        // Doubles, not rounded: the arches use the exact positions, while pier() takes rounded
        // block coordinates.
        return new double[]{Math.sin(a) * RING_R, ARENA_Z + Math.cos(a) * RING_R};
    }

    public static final class Arena implements Modules.Module {
        /**
         * The arena centre plus or minus ARENA_R + 13 = 40 in x and z, from y = -40 to 36.
         */
        @Override public int[] bounds(CompoundTag p) { return new int[]{-ARENA_R - 13, -40, ARENA_Z - ARENA_R - 13, ARENA_R + 13, 36, ARENA_Z + ARENA_R + 13}; }

        @Override public void build(Canvas c, CompoundTag p) {
            // a low ice wall along the ring, open where the two roads come in
            for (int x = -ARENA_R - 9; x <= ARENA_R + 9; x++)
                for (int z = ARENA_Z - ARENA_R - 9; z <= ARENA_Z + ARENA_R + 9; z++) {
                    double r = Math.hypot(x, z - ARENA_Z);
                    // Only columns in the band 29.8 to 32.6 from the centre get the wall, just
                    // around the pier ring.
                    if (r < RING_R - 1.2 || r > RING_R + 1.6 || !c.columnInChunk(x, z)) continue;
                    // Two gaps: |x| up to 4 on the south side, matching the causeway door, and |x|
                    // up to 5 on the north side, toward the gate door.
                    boolean causeway = z > ARENA_Z && Math.abs(x) <= 4;
                    boolean chapel = z < ARENA_Z && Math.abs(x) <= 5;
                    if (causeway || chapel) continue;
                    // Wall height is 5 plus round(noise * 5); its top block is snow half the time.
                    int h = 5 + (int) Math.round(c.noise(x, 0, z, 4) * 5);
                    for (int y = 1; y <= h; y++) c.set(x, y, z, y == h && c.chance(x, y, z, 0.5) ? SNOW : ICE.pick(c, x, y, z));
                    dust(c, x, h + 1, z, 0.5);
                }
            // the twelve ring piers and the arches between them
            for (int i = 0; i < 12; i++) {
                // The modulo wraps the last pier's arch back to pier 0.
                double[] p1 = ringPier(i), p2 = ringPier((i + 1) % 12);

                // Pier shafts are 3 by 3 (h = 1), and their heights come from RING_H in the same
                // order as the piers.
                pier(c, (int) Math.round(p1[0]), (int) Math.round(p1[1]), 1, RING_H[i]);
                double[] ra = RING_ARCH[i];
                // RING_ARCH rows with equal fractions are skipped; that is rows 2 and 8.
                // Neighbouring piers are about 16 blocks apart, so with spring 18 a whole arch
                // peaks near y = 32.
                if (ra[1] > ra[0])
                    arch(c, p1[0], p1[1], p2[0], p2[1], 18, 2, 3, ra[0], ra[1], 0.4);
                // A height of 17 is full height: its cap is at 17, the arches spring from 18, and
                // a pillar continues from 18 to 21 with a wall at 22.
                if (RING_H[i] >= 17) {
                    // a full-height pier gets a pillar on top
                    int px = (int) Math.round(p1[0]), pz = (int) Math.round(p1[1]);
                    c.fill(px, 18, pz, px, 21, pz, pillar()); c.set(px, 22, pz, wall());
                    // Piers 0 and 11 flank the south road and 5 and 6 (at about z = -69.9) flank
                    // the north one.
                    if (i == 0 || i == 11 || i == 5 || i == 6) { // the piers on either side of the two roads also get a crown and a lantern
                        for (int s : new int[]{-1, 1}) { c.set(px+s, 22, pz, state(Blocks.f_50453_)); c.set(px+s*2, 23, pz, state(Blocks.f_50453_)); c.set(px+s*2, 24, pz, wall()); c.set(px+s, 23, pz, wall()); }
                        c.set(px, 23, pz, Blocks.f_50682_.m_49966_());
                    }
                } else {
                    int px = (int) Math.round(p1[0]), pz = (int) Math.round(p1[1]);
                    // Broken stubs get a full snow layer on top and seven scattered stones within
                    // four blocks in x and z.
                    dust(c, px, RING_H[i] + 1, pz, 1.0);                  // snow on the broken stub
                    for (int k = 0; k < 7; k++) {                        // fallen stones around it, outside the arena floor
                        int x = px + (int)(c.rand(k, 1, i) * 9) - 4, z = pz + (int)(c.rand(k, 2, i) * 9) - 4;
                        // Stones landing within RING_R - 3 = 28 of the centre are dropped, keeping
                        // the floor clear.
                        if (Math.hypot(x, z - ARENA_Z) > RING_R - 3) c.set(x, 1, z, c.chance(k, 3, i, 0.5) ? cracked() : state(Blocks.f_152551_));
                    }
                }
            }
            // the two doors: walls each side, a lintel over, and icicles
            for (int[] d : DOORS) {
                // Walls stand one block outside each door edge, five blocks deep along z, eight
                // high, with a chiseled block at y = 9 on the door line.
                for (int side : new int[]{d[0] - 1, d[1] + 1}) {
                    for (int z = d[2] - 2; z <= d[2] + 2; z++) { pile(c, side, z, 0); c.fill(side, 1, z, side, 8, z, STONE); }
                    c.set(side, 9, d[2], chiseled());
                }
                // A 3-deep lintel at y = 9, raised to y = 10 over |x| up to 2, with icicles of 1
                // to 3 blocks hanging from y = 8 along its middle row.
                for (int x = d[0] - 1; x <= d[1] + 1; x++)
                    for (int z = d[2] - 1; z <= d[2] + 1; z++) { c.set(x, 9 + (Math.abs(x) <= 2 ? 1 : 0), z, STONE); }
                for (int x = d[0] - 1; x <= d[1] + 1; x++) if (c.chance(x, 9, d[2], 0.6)) icicle(c, x, 8, d[2], 1 + (int)(c.rand(x, 10, d[2]) * 3));
            }
            // the tollstone on its plinth, with four lantern posts around it
            int tx = TOLLSTONE.m_123341_(), tz = TOLLSTONE.m_123343_();
            // The plinth is 3 by 3 at y = 0 with footings from y = -1 down; the lantern posts
            // stand 3 across and 2 along from the tollstone.
            piles(c, tx - 1, tz - 1, tx + 1, tz + 1, -1);
            c.fill(tx - 1, 0, tz - 1, tx + 1, 0, tz + 1, chiseled());
            c.set(tx, 1, tz, ModBlocks.TOLLSTONE.get().m_49966_());
            for (int[] a : new int[][]{{-3, -2}, {3, -2}, {-3, 2}, {3, 2}}) {
                c.set(tx + a[0], 0, tz + a[1], chiseled());
                c.set(tx + a[0], 1, tz + a[1], wall()); c.set(tx + a[0], 2, tz + a[1], Blocks.f_50682_.m_49966_());
            }
            // ice spikes outside the ring, none near the middle line
            for (int i = 0; i < 12; i++) {
                // Twelve spikes at 8° plus 30° steps on radius RING_R + 8 = 39.
                double a = Math.toRadians(i * 30 + 8);
                int x = (int) Math.round(Math.sin(a) * (RING_R + 8)), z = ARENA_Z + (int) Math.round(Math.cos(a) * (RING_R + 8));
                // Spikes within 10 of the middle line are dropped: at 8° x rounds to 5 and at 188°
                // to -5, so those two are skipped and the other ten stand with |x| of at least 15.
                if (Math.abs(x) < 10) continue;
                int h = 4 + (int) (c.rand(i, 50, 0) * 9);
                // Heights 4 to 12; the radius tapers from 1.9 toward 0 as y nears h + 1, plus 0.3
                // when testing each offset.
                for (int y = 1; y <= h; y++) { double r = 1.9 * (1 - y / (double)(h + 1));
                    for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
                        if (Math.hypot(dx, dz) <= r + 0.3) c.set(x + dx, y, z + dz, ICE); }
            }
        }
    }

    /* ------------------------------------------------------------------ the gate */

    public static final class Gate implements Modules.Module {
        /**
         * x from -38 to 38 and z from -96 to -62, from y = -40 to 46.
         */
        @Override public int[] bounds(CompoundTag p) { return new int[]{-GATE_HALF - 29, -40, GATE_Z - 18, GATE_HALF + 29, 46, GATE_Z + 16}; }

        @Override public void build(Canvas c, CompoundTag p) {
            // Everything sits on the gate line z = -78, and h is the half-width of the opening.
            int z = GATE_Z, h = GATE_HALF;
            // two towers flanking the arch
            for (int s : new int[]{-1, 1}) {
                // Tower centres at x = ±13, 3 blocks each side of the centre, with a base 9 wide
                // at y = 1 and 2, shafts to 22 and a cap at 22 and 23.
                int ox = s * (h + 4);
                piles(c, ox - 3, z - 3, ox + 3, z + 3, 0);
                c.fill(ox - 4, 1, z - 4, ox + 4, 2, z + 4, STONE);
                c.fill(ox - 3, 3, z - 3, ox + 3, 22, z + 3, STONE); c.fill(ox - 4, 22, z - 4, ox + 4, 23, z + 4, STONE);
                // An opening on the south face at z + 3, three wide from y = 5 to 8, with a block
                // set at its bottom and an upside-down stair at its top.
                c.clear(ox - 1, 5, z + 3, ox + 1, 8, z + 3);
                c.set(ox, 5, z + 3, Blocks.f_50310_.m_49966_());
                c.set(ox, 8, z + 3, stair(Direction.NORTH, true));
                // a buttress stepping down away from each tower
                for (int i = 1; i <= 9; i++) {
                    // Nine steps at |x| = 17 to 25, each two blocks deep in z, with height 19 -
                    // 2i: from 17 at the tower down to 1.
                    int x = ox + s * (3 + i);
                    pile(c, x, z, 0); pile(c, x, z + 1, 0);
                    // Dust goes one above each step's top.
                    c.fill(x, 1, z, x, 19 - i * 2, z + 1, STONE);
                    dust(c, x, 20 - i * 2, z, 0.7);
                }
                // a ruined curtain wall running outward, with gaps backed by ice
                for (int x = ox + s * 5; Math.abs(x) <= GATE_HALF + 25; x += s) {
                    // Rise falls by one every three blocks from 11 at |x| = 18 to 6 at |x| = 34,
                    // plus or minus up to 2 from noise.
                    int rise = 11 - (Math.abs(x) - 18) / 3 + (int) Math.round((c.noise(x, 4, z, 4) - 0.5) * 4);
                    pile(c, x, z - 2, 0); c.fill(x, 1, z - 2, x, Math.max(2, rise), z - 2, STONE);
                    // Every x that is not a multiple of 5 and where the wall rises above 5 gets a
                    // gap; multiples of 5 stay solid as posts.
                    if (Math.floorMod(x, 5) != 0 && rise > 5) {
                        // The gap runs from y = 2 up to 5, 6 or 7 depending on x mod 5, never
                        // closer than two below the wall top, and is backed by ice one block
                        // further north.
                        int top = Math.min(rise - 2, 5 + Math.floorMod(x, 5) % 3);
                        c.clear(x, 2, z - 2, x, top, z - 2);
                        c.fill(x, 2, z - 3, x, Math.min(rise - 2, 6), z - 3, ICE);
                    }
                    if (c.chance(x, 20, z, 0.5)) icicle(c, x, Math.max(2, rise) - 1, z - 1, 2);
                    dust(c, x, Math.max(2, rise) + 1, z - 2, 0.7);
                }
            }
            // the gate arch
            arch(c, -h - 0.5, z, h + 0.5, z, 12, 3, 7, 0.0, 1.0, 0.22);
            // the wall above the arch up to the roof, with a parapet along both faces
            for (int x = -h - 8; x <= h + 8; x++) {
                // The gate arch spans 19 blocks with spring 12 and thickness 3 across seven blocks
                // of z, and this top uses the same curve: at x = 0, pointed(9.5, 19) ≈ 16.45 gives
                // top 28, so the arch fills 28 to 30 and the wall starts at 31.
                int top = 12 + (int) Math.round(pointed(Mth.m_14008_(x + h + 0.5, 0, h * 2.0 + 1), h * 2.0 + 1));
                // Beyond the opening the wall starts at 23, the top of the tower caps, and the
                // whole wall runs to y = 31 across x = -17 to 17.
                int gallery = Math.abs(x) <= h ? top + 3 : 23;
                // The wall spans the arch's full depth, z - 3 to z + 3, and has a roof layer at y
                // = 32.
                for (int z1 = z - 3; z1 <= z + 3; z1++) c.fill(x, gallery, z1, x, 31, z1, STONE);
                c.fill(x, 32, z - 3, x, 32, z + 3, state(Blocks.f_152559_));
                for (int z1 : new int[]{z - 4, z + 4}) {
                    // Upside-down stairs along both faces at y = 31, facing in toward the wall,
                    // with brick and wall blocks on top where the noise is above 0.3.
                    c.set(x, 31, z1, stair(z1 < z ? Direction.SOUTH : Direction.NORTH, true));
                    if (c.noise(x, 33, z1, 5) > 0.3) {
                        c.set(x, 32, z1, rime());
                        if (Math.floorMod(x, 2) == 0 && c.chance(x, 34, z1, 0.8)) c.set(x, 33, z1, wall());
                    }
                    // Icicles of 1 to 9 blocks hang from under the parapet stairs at y = 30.
                    if (c.chance(x, 35, z1, 0.55)) icicle(c, x, 30, z1, 1 + (int) (c.rand(x, 36, z1) * c.rand(x, 37, z) * 9));
                }
            }
            // A 3-wide block on the roof line between y = 33 and 35, at the base of the crest.
            c.fill(-1, 33, z, 1, 35, z, chiseled());
            // the crest on the roof, and lanterns hanging from the tower tops
            for (int s : new int[]{-1, 1}) {
                for (int i = 1; i <= 5; i++) { c.set(s * (1 + i), 35 + i, z, state(Blocks.f_50453_)); if (i == 2 || i == 4) { c.set(s * (1 + i), 36 + i, z, wall()); c.set(s*(2+i), 36+i, z, state(Blocks.f_50453_)); } }
                c.set(s * 7, 41, z, wall());
                // Lanterns on 2-link chains hang at y = 19 just south of the towers, under the
                // caps that reach to z + 4.
                lantern(c, s * 12, 21, z + 4, 2);
            }
            // the seal filling the opening under the arch
            for (int x = -9; x <= 9; x++) {
                // The seal's top stays one block below the arch's underside, 27 at x = 0 and 15 at
                // x = ±9, so the seal fills the opening up to the arch, one block thick in z.
                int top = 11 + (int) Math.round(pointed(x + h + 0.5, h * 2.0 + 1));
                for (int y = 1; y <= top; y++) c.set(x, y, z, ModBlocks.RIME_SEAL.get().m_49966_());
            }
            // an ice cliff behind the gate, stepping down away from it
            for (int x = -h - 3; x <= h + 3; x++) {
                for (int d = 7; d <= 12; d++) {
                    int zz = z - d;
                    double n = c.noise(x, 0, zz, 3);
                    // Height falls with |x| and noise, and by 2 for each step back: the front row
                    // at z - 7 is near 30 in the middle.
                    int top = 30 - (int) Math.round(Math.abs(x) * 0.5 + n * 4) - (d - 7) * 2;
                    // The front row at z - 7 is always built; rows further back only where noise
                    // exceeds 0.45, so the back edge is ragged.
                    if (d == 7 || n > 0.45) {
                        for (int y = 1; y <= top; y++) {
                            // x is doubled and y scaled by 0.35, so the veins are stretched
                            // vertically and narrow across x; the front row also shows a third
                            // block where the noise is low.
                            double v = c.noise(x * 2.0, y * 0.35, zz, 2);   // veined, not banded
                            c.set(x, y, zz, v > 0.66 ? BLUE : v < 0.2 && d == 7 ? Blocks.f_50203_.m_49966_() : PACKED);
                        }
                        if (d == 7 && c.chance(x, 80, zz, 0.6)) c.set(x, top + 1, zz, SNOW);
                    }
                }
                // Every sixth x gets two blocks set into the cliff at z - 9, one at y = 8 and one
                // at y = 16.
                if (Math.floorMod(x, 6) == 0) { c.set(x, 8, z - 9, Blocks.f_50386_.m_49966_()); c.set(x, 16, z - 9, Blocks.f_50386_.m_49966_()); }
            }
        }
    }

    /* ------------------------------------------------------------------ high country */

    /** An ice peak tapering and leaning a little off its base, with snow on top. */
    public static final class Peak implements Modules.Module {
        @Override public int[] bounds(CompoundTag p) {
            // The box is R + 2 around the centre in x and z, from y = -16 to H + 2, covering the
            // lean, which stays within 0.45 * R.
            int cx = p.m_128451_("X"), cz = p.m_128451_("Z"), rr = p.m_128451_("R") + 2;
            return new int[]{cx - rr, -16, cz - rr, cx + rr, p.m_128451_("H") + 2, cz + rr};
        }

        @Override public void build(Canvas c, CompoundTag p) {
            int cx = p.m_128451_("X"), cz = p.m_128451_("Z"), h = p.m_128451_("H"), rad = p.m_128451_("R");
            // Both lean offsets are in ±0.45 * R and reached in full at the summit; for R = 11, up
            // to about 4.95 blocks in x and z.
            double slant = (c.rand(cx, 1, cz) - 0.5) * rad * 0.9, tx = (c.rand(cx, 2, cz) - 0.5) * rad * 0.9;
            for (int x = cx - rad - 1; x <= cx + rad + 1; x++)
                for (int z = cz - rad - 1; z <= cz + rad + 1; z++) {
                    if (!c.columnInChunk(x, z)) continue;
                    double top = -99;
                    // Starts at y = -10 so the base is grounded below the surface; the highest y
                    // where the column is inside the cone ends up in top.
                    for (int y = -10; y <= h; y++) {
                        // t is 0 at and below ground, so the buried part keeps the full base
                        // radius.
                        double t = Math.max(y, 0) / (double) h;
                        // Radius shrinks as (1 - t)^1.25 and is scaled by 0.72 plus half a noise
                        // value: for R = 11 at half height the base factor is 11 * 0.42 ≈ 4.6.
                        double r = rad * Math.pow(1 - t, 1.25) * (0.72 + 0.5 * c.noise(x, y * 0.5, z, 4.5));
                        // The centre drifts linearly with height toward the lean offset.
                        double ox = cx + slant * t, oz = cz + tx * t;
                        if (Math.hypot(x - ox, z - oz) <= r) { top = y;
                            c.set(x, y, z, y <= 0 ? PACKED : ICE.pick(c, x, y, z)); }
                    }
                    // Only columns that rise above y = 2 get a top: snow where noise exceeds 0.35
                    // or above 60% of H, then perhaps a dusting of layers on it.
                    if (top > 2) { int y = (int) top; if (c.noise(x, 70, z, 3) > 0.35 || y > h * 0.6) c.set(x, y, z, SNOW);
                        dust(c, x, y + 1, z, 0.4); }
                }
        }
    }
}
