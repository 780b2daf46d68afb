package com.melvadex.world.structure.modules;

import com.melvadex.block.BloodAltarBlock;
import com.melvadex.block.HuntReliefBlock;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.AureliaPiece;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.BaseCoralWallFanBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * A roofless ring arena: a sand and blood floor around an altar, tiered
 * seating, an outer wall with piers and an arcade, and a terraced apron.
 * The ring is partly ruined, worst around the breach angle.
 */
public final class Coliseum implements Modules.Module {

    public static final double FLOOR = 14.5, PODIUM = 16.5, TIER1 = 19.5,
        TIER2 = 22.5, TIER3 = 24.5, OUTER = 25.5, APRON = 33.5;
    public static final int PERCH = 5;

    private static final double BREACH = 160;
    private static final int SEA = 62;

    public static Layouts.Layout layout() {
        return new Layouts.Layout() {
            @Override public int footprintRadius() { return 26; }
            @Override public int maxSlope() { return 999; }
            @Override public boolean underwaterOk() { return true; }
            @Override public int yOffset() { return 0; }
            @Override public boolean choosesSite() { return true; }
            @Override public BlockPos site(int x, int z, Layouts.Terrain t) {
                // Median of the surface at the centre and on two rings of
                // eight samples, never below y 65.
                int[] s = new int[17];
                s[0] = t.surface(x, z);
                for (int i = 0; i < 8; i++) {
                    double a = i * Math.PI / 4;
                    s[1 + i] = t.surface(x + (int) Math.round(9.0 * Math.cos(a)),
                        z + (int) Math.round(9.0 * Math.sin(a)));
                    s[9 + i] = t.surface(x + (int) Math.round(20.0 * Math.cos(a)),
                        z + (int) Math.round(20.0 * Math.sin(a)));
                }
                Arrays.sort(s);
                // After sorting the seventeen samples, s[8] is the median, so a single spike or
                // pit cannot set the height.
                return new BlockPos(x, Math.max(s[8], 65), z);
            }
            @Override public void build(StructurePiecesBuilder pieces,
                    BlockPos anchor, Rotation rotation, long seed) {
                // The piece is always placed unrotated.
                pieces.m_142679_(AureliaPiece.of("scarlet_coliseum", anchor,
                    Rotation.NONE, seed, new CompoundTag()));
            }
        };
    }
    @Override public int[] bounds(CompoundTag params) {
        // The horizontal extent matches the build loop, −34 to 34. The apron ends at radius 33.5.
        return new int[] { -34, -18, -34, 34, 18, 34 };
    }

    private static final Palette STONE = Mats.oldBricks(0.8);
    private static final Palette SEAT = (c, x, y, z) -> {
        // The shares are polished 46%, bricks 30%, mossy 10%, cracked 7%, and 7% the last block.
        double r = c.rand(x, y + 3, z);
        return r < 0.46 ? Mats.polished() : r < 0.76 ? Mats.bricks()
            : r < 0.86 ? Mats.mossy() : r < 0.93 ? Mats.cracked()
            : Blocks.f_152544_.m_49966_();
    };
    private static final Palette UNDER = (c, x, y, z) ->
        c.rand(x, y, z) < 0.7 ? Mats.aurelite() : Mats.bricks();
    private static final Palette RUBBLE = (c, x, y, z) -> {
        double r = c.rand(x, y + 11, z);
        return r < 0.45 ? Mats.cracked() : r < 0.7 ? Mats.aurelite()
            : r < 0.85 ? Mats.mossy() : Blocks.f_49994_.m_49966_();
    };
    private static final Palette SAND = (c, x, y, z) -> {
        // Noise patches of a second material break up the sand.
        if (c.noise(x + 40, 0, z + 40, 5.0) > 0.72)
            return c.rand(x, 5, z) < 0.6 ? Blocks.f_49992_.m_49966_()
                : Blocks.f_49994_.m_49966_();
        double r = c.rand(x, 0, z);
        return r < 0.55 ? Blocks.f_50471_.m_49966_()
            : r < 0.85 ? Blocks.f_50062_.m_49966_()
            : Blocks.f_50064_.m_49966_();
    };
    private static final Palette BLOOD = (c, x, y, z) ->
        c.rand(x, 13, z) < 0.72
            ? Blocks.f_50301_.m_49966_()
            : Blocks.f_50452_.m_49966_();

    // ── the ruin ─────────────────────────────────────────────────────────────
    // Ruin is a field over the whole ring: high around the breach angle,
    // fading smoothly away from it, with noise on the edge.
    /** 0 = intact, 1 = fully fallen. */
    private static double ruin(Canvas c, int x, int z) {
        // Clamped to 1 so the centre column does not divide by zero in x/r and z/r below.
        double r = Math.max(1, Math.sqrt(x * x + z * z));
        // The angle between the column and the breach direction, in degrees, growing away from it
        // on either side.
        double t = Math.abs(Mth.m_14175_(Math.toDegrees(Math.atan2(z, x)) - BREACH));
        // Within 18° of the breach n is 0. From there it rises to 1 at 103°, and hu smooths it so
        // the fade has no crease. At 60.5° both n and hu are 0.5.
        double n = Mth.m_14008_((t - 18) / 85.0, 0, 1);
        double hu = n * n * (3 - 2 * n);
        // x/r and z/r put every column on one circle of radius 9, so the edge noise varies only
        // with the angle and a whole radial line shares it.
        double p = c.noise(x / r * 9.0 + 31, 3, z / r * 9.0 + 31, 2.2) - 0.5;
        // Near the breach this is about 1 plus the noise term, and far away about the noise term
        // alone. The clamp keeps it in 0 to 1.
        return Mth.m_14008_(1.0 - hu + p * 0.34, 0, 1);
    }

    /** Gate axis of a column: 1 = +Z, 3 = −Z, 2 = −X, 4 = +X, 0 = none. */
    private static int gate(int x, int z) {
        // Gate passages are three columns wide. The x test runs first, so columns where both are
        // small count as Z gates. Those lie inside the floor, which never asks.
        if (Math.abs(x) <= 1) return z > 0 ? 1 : 3;
        if (Math.abs(z) <= 1) return x < 0 ? 2 : 4;
        return 0;
    }

    /** The height a column is built to before ruin takes it. */
    private static int built(double r) {
        return r <= 19.5 ? 3 : r <= 20.5 ? 4 : r <= 22.5 ? 5
            : r <= 23.5 ? 6 : r <= 24.5 ? 7 : 8;
    }

    /**
     * apron() calls this for wall columns it does not build, so the result must not depend on
     * anything ring() has already placed.
     */
    private static int top(Canvas c, int x, int z, double r, double ruin) {
        int b = built(r);
        // Only ruin above 0.58 lowers a column. Ruin 0.8 gives a drop of 3, and full ruin 1.0
        // gives 7.
        int drop = ruin > 0.58 ? (int) ((ruin - 0.58) * 17.0) : 0;
        // The podium loses two blocks less and keeps at least one, so the arena edge never
        // vanishes. Elsewhere a column can fall to 0. With a drop of 3 the podium keeps 2 of 3 and
        // the outer wall 5 of 8.
        int t = r <= PODIUM ? Math.max(1, b - Math.max(0, drop - 2))
            : Math.max(0, b - drop);
        // Ruined columns look gnawed, not shaved flat: short top steps.
        if (drop >= 2 && t > 1 && c.chance(x, 9, z, 0.30)) t -= 1;
        return t;
    }

    @Override
    public void build(Canvas c, CompoundTag tags) {
        for (int x = -34; x <= 34; x++)
            for (int z = -34; z <= 34; z++) {
                // Each call writes only this chunk's columns, though the whole plan is walked
                // every time.
                if (!c.columnInChunk(x, z)) continue;
                double r = Math.sqrt(x * x + z * z);
                if (r <= OUTER) ring(c, x, z, r);
                else if (r <= APRON) apron(c, x, z, r);
            }
        // Furnishing runs after the columns, so its fixed blocks overwrite ring and apron blocks.
        furnish(c);
    }

    private void ring(Canvas c, int x, int z, double r) {
        // Clear the column up to the current surface, at least to y 18 and at most to 64.
        BlockPos w = c.world(x, 0, z);
        int standing = c.level.m_6924_(Heightmap.Types.WORLD_SURFACE, w.m_123341_(), w.m_123343_())
            - c.origin().m_123342_();
        // Clearing to at least y 18 leaves room for the arcade, which reaches y 17.
        c.clear(x, 1, z, x, Mth.m_14045_(standing, 18, 64), z); c.foundation(x, z, -1, 48, UNDER);
        if (r <= FLOOR) {
            // This must come before the decorations, because the check below reads this block
            // back.
            c.set(x, 0, z, floor(c, x, z, r));
            // Rubble heaped on the floor in front of the −Z gate.
            if (Math.abs(x) <= 2 && z <= -12) {
                // The heap rises toward the blocked gate: 1 at z -12, 2 at -13, and 3 from -14 on.
                int h = Math.min(3, -11 - z)
                    - (Math.abs(x) == 2 ? 1 : 0);   // lower at the edges
                for (int y = 1; y <= h; y++) c.set(x, y, z, RUBBLE);
            } else if (r > 3.5 && r < 13.5 && c.chance(x, 1, z, 0.016))
                c.set(x, 1, z, Blocks.f_50088_.m_49966_());
            else if (r > 4.0 && c.chance(x, 2, z, 0.030)
                    && c.get(x, 0, z).m_60713_(Blocks.f_49992_))
                c.set(x, 1, z, Blocks.f_50036_.m_49966_());
            else if (r > 5.0 && c.chance(x, 3, z, 0.022))
                c.set(x, 1, z, Mats.petals(1 + (int) (c.rand(x, 4, z) * 2), Direction.NORTH));
            return;
        }
        double ruin = ruin(c, x, z);
        int top = top(c, x, z, r, ruin);
        int g = gate(x, z);
        // Outer wall columns near one of the sixteen piers.
        boolean bond = r > TIER3 && fromPier(x, z) < 1.0;

        c.set(x, 0, z, UNDER);
        if (g == 1 || g == 2 || g == 4) {
            // Open gate: polished floor with a blood centre line, and a
            // lintel from y 4 up where the wall still stands at full height.
            boolean jamb = (g == 1 ? x : z) == 0;
            // The centre line, x 0 in a Z gate and z 0 in an X gate, gets blood. y 1 to 3 stay
            // cleared as the passage.
            c.set(x, 0, z, jamb ? BLOOD.pick(c, x, 0, z)
                : Mats.polished());
            // Only an intact column gets a lintel, raised to y 4 even where the built height is 3.
            // A ruined column keeps its own top, and below 4 it has no lintel.
            int lintel = top >= built(r) ? Math.max(top, 4) : top;
            for (int y = 4; y <= lintel; y++)
                c.set(x, y, z, y == 4 ? Mats.chiseled()
                    : bond ? Mats.pillar() : STONE.pick(c, x, y, z));
            // The arcade reads this as the wall top.
            top = lintel;
        } else if (g == 3) {
            // Blocked gate: rubble below a lintel that always stands.
            for (int y = 1; y <= Math.min(top, 3); y++)
                if (y < 3 || c.chance(x, 6, z, 0.7)) c.set(x, y, z, RUBBLE);
            // Forcing at least 4 keeps the blocked gate's lintel standing however ruined the
            // column is.
            top = Math.max(top, 4);
            for (int y = 4; y <= top; y++)
                c.set(x, y, z, y == 4 ? Mats.chiseled()
                    : bond ? Mats.pillar() : STONE.pick(c, x, y, z));
        } else {
            for (int y = 1; y <= top; y++)
                c.set(x, y, z, stone(c, x, y, z, r, top, bond));
            // Loose debris where the wall fell to the ground.
            if (top == 0 && ruin > 0.70 && c.chance(x, 10, z, 0.22))
                c.set(x, 1, z, c.chance(x, 12, z, 0.4) ? Mats.slab(false)
                    : RUBBLE.pick(c, x, 1, z));
            else if (r > PODIUM && r <= TIER3 && top >= 1 && c.chance(x, 7, z, 0.07))
                c.set(x, top + 1, z,
                    c.chance(x, 8, z, 0.5) ? Blocks.f_152543_.m_49966_()
                        : Mats.petals(2, Direction.NORTH));
            // A loose slab or cracked block on seats below their built height.
            else if (r > PODIUM && r <= TIER3 && top >= 1 && top < built(r)
                    && c.chance(x, 11, z, 0.14))
                c.set(x, top + 1, z, c.chance(x, 12, z, 0.5)
                    ? Mats.slab(false) : Mats.cracked());
        }
        // This only applies on the outer wall band. arcade() returns at once unless the wall top
        // reached 8 there.
        if (r > TIER3) arcade(c, x, z, top, ruin, bond);
    }

    private static BlockState stone(Canvas c, int x, int y, int z,
            double r, int top, boolean bond) {
        // Podium face: gloam course, polished course, then bricks.
        if (r <= PODIUM) {
            if (y == 1) return Mats.gloam();
            // Only rows inside radius 15.5 get the polished course.
            if (y == 2 && r <= PODIUM - 1) return Mats.polished();
            if (y == 3) return Mats.bricks();
            return STONE.pick(c, x, y, z);
        }
        // Pier columns are pillar all the way up and get no seat.
        if (bond) return Mats.pillar();
        // Seating: the top block of each tier is a seat.
        if (y == top && r <= TIER3)
            return SEAT.pick(c, x, y, z);
        return STONE.pick(c, x, y, z);
    }

    private static BlockState floor(Canvas c, int x, int z, double r) {
        if (r < 2.5) return Mats.gloam();
        if (r < 3.5) return Mats.chiseled();
        // Checked after the centre circles, so the blood cross starts at radius 3.5 and cuts
        // through the radius-8 ring and the border.
        if (x == 0 || z == 0) return BLOOD.pick(c, x, 0, z);
        // A ring at radius 8 and a border at the floor's edge.
        if (Math.abs(r - 8.0) < 0.55 || r > 13.6)
            return Blocks.f_50064_.m_49966_();
        // Blood-stained patches near the centre.
        if (r < 7) {
            double wear = c.noise(x + 9, 1, z + 9, 2.4);
            if (wear > 0.60)
                return c.rand(x, 14, z) < 0.5
                    ? Blocks.f_50301_.m_49966_()
                    : Blocks.f_50352_.m_49966_();
        }
        return SAND.pick(c, x, 0, z);
    }

    // ── the arcade ───────────────────────────────────────────────────────────
    // Sixteen piers around the outer wall, one every π/8.
    private static final double ARCADE_PITCH = Math.PI / 8;

    /** Distance along the outer wall to the nearest pier. */
    private static double fromPier(int x, int z) {
        // u counts pitches. Its distance to the nearest whole number, times one pitch of arc at
        // OUTER (about 10.0 blocks), runs from 0 at a pier to about 5 midway. Piers also fall on
        // the axes, at the gates.
        double u = Math.atan2(z, x) / ARCADE_PITCH;
        return Math.abs(u - Math.round(u)) * ARCADE_PITCH * OUTER;
    }

    private static Direction inward(int x, int z) {
        // Points toward the centre along the larger axis. For x > 0 inward is west, −X.
        return Math.abs(x) > Math.abs(z) ? (x > 0 ? Direction.WEST : Direction.EAST)
                                         : (z > 0 ? Direction.NORTH : Direction.SOUTH);
    }

    private void arcade(Canvas c, int x, int z, int wallTop, double ruin,
            boolean bond) {
        // Only on outer wall that still stands at full height.
        if (wallTop < 8 || ruin > 0.74) return;
        double off = fromPier(x, z);
        if (bond) {
            // Pier shaft, shorter the more ruined; full shafts get a capital.
            int ship = ruin > 0.60 ? 9 + (int) (c.rand(x, 20, z) * 3)
                : ruin < 0.30 ? 17
                : 13;
            for (int y = 9; y <= ship; y++)
                c.set(x, y, z, y == ship
                        && ship >= 13
                    ? Mats.chiseled() : Mats.pillar());
            return;
        }
        // Between the piers nothing stands above ruin 0.6, so the spans fall before the piers do.
        if (ruin > 0.60) return;
        // Arch springers beside the piers, then the span between them.
        if (off < 2.0) c.set(x, 11, z, STONE);
        c.set(x, 12, z, STONE);
        if (ruin < 0.30) {
            c.set(x, 13, z, Mats.bricks());
            for (int y = 14; y <= 16; y++) {
                if (y == 15 && off > 3.6) continue;   // openings between the piers
                c.set(x, y, z, STONE);
            }
            if (c.chance(x, 22, z, 0.82))
                c.set(x, 17, z, Mats.slab(false));
        } else if (ruin < 0.48 && c.chance(x, 21, z, 0.85)) {
            c.set(x, 13, z, Mats.slab(false));
        }
    }

    /** Height of the first solid ground block in this column, relative to the origin. */
    private static int ground(Canvas c, int x, int z) {
        BlockPos w = c.world(x, 0, z);
        int floor = c.origin().m_123342_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(w.m_123341_(),
            c.level.m_6924_(Heightmap.Types.WORLD_SURFACE, w.m_123341_(), w.m_123343_()) - 1,
            w.m_123343_());
        // Skip air, replaceable blocks, fluids and the two tagged groups.
        while (p.m_123342_() > floor - 52) {
            BlockState s = c.level.m_8055_(p);
            if (s.m_60795_() || s.m_247087_() || !s.m_60819_().m_76178_()
                    || s.m_204336_(BlockTags.f_13035_)
                    || s.m_204336_(BlockTags.f_13106_)) p.m_122173_(Direction.DOWN);
            else break;
        }
        return p.m_123342_() - floor;
    }

    private void apron(Canvas c, int x, int z, double r) {
        int g = ground(c, x, z);
        double t = r - OUTER;
        int g0 = gate(x, z);
        boolean lintel = g0 == 1 || g0 == 2 || g0 == 4;
        // The apron follows the ground within limits that widen outward;
        // in front of the open gates it stays closer to the arena level.
        int hi = lintel ? (int) Math.floor(t / 2.5) : 1 + (int) Math.floor(t * 0.8);
        int lo = lintel ? -(int) Math.floor(t / 2.5) : -1 - (int) Math.floor(t * 1.1);
        int y = Mth.m_14045_(g, lo, hi);
        if (g > hi) {
            // Ground above the limit is cut down to hi, with two extra blocks cleared above it, up
            // to y 64 at most.
            c.clear(x, hi + 1, z, x, Math.min(g + 2, 64), z);
        } else if (g < lo) {
            // Ground below the limit is filled up to lo - 1, starting no deeper than y -48.
            for (int y2 = Math.max(g + 1, -48); y2 < lo; y2++)
                c.set(x, y2, z, Blocks.f_50493_.m_49966_());
        }
        // Ground already within limits keeps its own surface. Gate approaches are always paved.
        if (g != y || lintel) {
            // SEA is a world height, so the origin height is added back.
            boolean wet = c.origin().m_123342_() + y < SEA;
            c.set(x, y, z, lintel ? (c.chance(x, 50, z, 0.55) ? Blocks.f_49994_.m_49966_()
                    : c.chance(x, 51, z, 0.5) ? Mats.cracked() : Blocks.f_50546_.m_49966_())
                : wet ? Blocks.f_49994_.m_49966_()
                    : Blocks.f_50440_.m_49966_());
            // Keep the approach to each open gate clear.
            if (lintel) c.clear(x, y + 1, z, x, y + 3, z);
        }
        if (lintel) return;
        double ruin = ruin(c, x, z);
        // Debris fallen outside the ruined wall.
        if (ruin > 0.72 && t < 6.5 && c.chance(x, 42, z, 0.13))
            c.set(x, y + 1, z, c.chance(x, 43, z, 0.35) ? Mats.slab(false)
                : RUBBLE.pick(c, x, y + 1, z));
        // Vines hanging down the outside of the outer wall.
        else if (t <= 1.1 && c.chance(x, 40, z, 0.30)) {
            Direction in = inward(x, z);
            int wx = x + in.m_122429_(), wz = z + in.m_122431_();
            double wr = Math.sqrt(wx * (double) wx + wz * (double) wz);
            // The column one step inward must be plain outer wall, not a gate, for vines to hang
            // from it.
            if (wr > TIER3 && wr <= OUTER && gate(wx, wz) == 0) {
                // top() is recomputed here instead of read back, because that wall column may
                // belong to another chunk's pass. So top() must depend only on its arguments and
                // canvas draws, never on blocks ring() wrote.
                int wTop = top(c, wx, wz, wr, ruin(c, wx, wz));
                int len = 2 + (int) (c.rand(x, 41, z) * 5);
                // Vines start level with the wall top and run down at most len blocks, stopping
                // above y + 1. Wall top 8, y 0 and len 4 give vines at 8, 7, 6 and 5.
                for (int vy = wTop; vy > Math.max(y + 1, wTop - len); vy--)
                    c.set(x, vy, z, Blocks.f_50191_.m_49966_()
                        .m_61124_(VineBlock.m_57883_(in), true));
            }
        }
    }

    // ── furnishing ───────────────────────────────────────────────────────────
    private void furnish(Canvas c) {
        // Dormant altar at the centre.
        c.set(0, 1, 0, ModBlocks.BLOOD_ALTAR.get().m_49966_()
            .m_61124_(BloodAltarBlock.STATE,
                BloodAltarBlock.AltarState.DORMANT));
        // Candles around the altar: x, z, candle count.
        int[][] cd = { {2, 1, 1}, {-2, -1, 2}, {1, -2, 3}, {-1, 2, 1} };
        // The third value is the candle count, which must stay within 1 to 4.
        for (int[] k : cd)
            c.set(k[0], 1, k[1], Blocks.f_152523_.m_49966_()
                .m_61124_(CandleBlock.f_152790_, k[2]));
        c.lore(3, 1, -2, Direction.SOUTH, "ring_altar");
        c.lore(3, 1, 13, Direction.NORTH, "ring_law");
        c.lore(-12, 1, 4, Direction.EAST, "ring_hounds");
        c.lore(3, 1, -13, Direction.SOUTH, "ring_last_hunt");
        // Hunt reliefs set into the podium face, some with a coral fan.
        for (int k = 0; k < 16; k++) {
            // The half-pitch offset puts the reliefs midway between the pier angles. Radius 15.2
            // lands in the podium band between FLOOR and PODIUM.
            double a = k * Math.PI / 8 + Math.PI / 16;
            int x = (int) Math.round(15.2 * Math.cos(a));
            int z = (int) Math.round(15.2 * Math.sin(a));
            // inChunk is checked first because the next line reads the canvas.
            if (gate(x, z) != 0 || !c.inChunk(x, 2, z)) continue;
            // Air here means the podium has fallen at y 2, so it gets no relief.
            if (c.get(x, 2, z).m_60795_()) continue;
            Direction in = inward(x, z);
            c.set(x, 2, z, ModBlocks.HUNT_RELIEF.get().m_49966_()
                .m_61124_(HuntReliefBlock.FACING, in)
                .m_61124_(HuntReliefBlock.SCENE, k % 6));
            // Every third relief gets a fan on its floor side, facing inward.
            if (k % 3 == 0)
                c.set(x + in.m_122429_(), 2, z + in.m_122431_(),
                    Blocks.f_50561_.m_49966_()
                        .m_61124_(BaseCoralWallFanBlock.f_49192_, in));
        }
        // The plinth at y 4 and its base at y 3 stand in the blocked −Z gate, at lintel height.
        statue(c, 0, 4, -18);
        c.set(3, 1, -11, Blocks.f_152593_.m_49966_());
        c.set(3, 2, -11, Blocks.f_50551_.m_49966_());
        c.set(4, 1, -11, Blocks.f_152557_.m_49966_());
        c.set(-3, 1, 12, Mats.polished());
        c.set(-3, 2, 12, Mats.stairs(Direction.SOUTH, false));
        c.set(-3, 1, 11, Mats.stairs(Direction.NORTH, false));
        c.set(3, 1, 12, Mats.cracked());
        c.set(3, 1, 11, Mats.slab(false));
        // A row along the east edge of the floor, skipping the gate.
        for (int z = -7; z <= 7; z += 2) {
            if (Math.abs(z) <= 2) continue;
            c.set(13, 1, z, Blocks.f_50483_.m_49966_());
            if (c.chance(13, 2, z, 0.75))
                c.set(13, 2, z, Blocks.f_152587_.m_49966_());
        }
        c.set(11, 1, -8, Blocks.f_50623_.m_49966_());
        c.set(11, 1, 8, Blocks.f_50324_.m_49966_());
        c.set(10, 1, 9, Blocks.f_50184_
            .m_49966_().m_61124_(RotatedPillarBlock.f_55923_,
                Direction.Axis.X));
        // Both sides of the +X gate passage.
        for (int s = -1; s <= 1; s += 2) {
            for (int x = 17; x <= 21; x++) {
                for (int y = 1; y <= 2; y++) {
                    // z ±2 walls off the three-wide gate, and ±3 and ±4 are cleared beside it.
                    c.set(x, y, 2 * s, Blocks.f_50183_.m_49966_());
                    c.set(x, y, 3 * s, Mats.air());
                    c.set(x, y, 4 * s, Mats.air());
                }
            }
            c.set(18, 1, 4 * s, Blocks.f_50453_.m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
            c.set(20, 2, 3 * s, Blocks.f_50184_.m_49966_());
            c.set(21, 1, 3 * s, s > 0 ? Blocks.f_50310_.m_49966_()
                .m_61124_(SkullBlock.f_56314_, 11)
                : Blocks.f_50335_.m_49966_());
        }
        // Gateposts with a lintel at the +Z and +X gates.
        for (int s = -1; s <= 1; s += 2) {
            for (int y = -1; y <= 5; y++) {
                // The posts flank the three-wide gates at radius 26, just past OUTER, and run from
                // y -1 up to the lintel at 5.
                c.set(2 * s, y, 26, y == 5 ? Mats.chiseled() : Mats.pillar());
                c.set(26, y, 2 * s, y == 5 ? Mats.chiseled() : Mats.pillar());
            }
        }
        for (int k = -1; k <= 1; k++) {
            c.set(k, 5, 26, k == 0 ? Mats.gilded() : Mats.polished());
            c.set(26, 5, k, k == 0 ? Mats.gilded() : Mats.polished());
        }
        // Fallen pillars lying on the floor.
        for (int x = -10; x <= -5; x++)
            c.set(x, 1, 6, ModBlocks.AURELITE_PILLAR.get().m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_,
                    Direction.Axis.X));
        c.set(-4, 1, 6, Mats.chiseled());
        for (int z = -10; z <= -7; z++)
            c.set(7, 1, z, ModBlocks.AURELITE_PILLAR.get().m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_,
                    Direction.Axis.Z));
        c.set(8, 1, -6, Mats.cracked());
        int[][] bones = { {-11, 1, -3}, {-11, 1, -4}, {-12, 1, -3}, {-10, 1, -6},
            {5, 1, 10}, {-6, 1, -10}, {-7, 1, -10} };
        for (int[] b : bones)
            c.set(b[0], b[1], b[2], Blocks.f_50453_.m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_,
                    c.chance(b[0], 2, b[2], 0.5) ? Direction.Axis.X : Direction.Axis.Z));
        c.set(-11, 2, -3, Blocks.f_50310_.m_49966_()
            .m_61124_(SkullBlock.f_56314_, 5));
        // Skulls on posts: x, z, rotation.
        for (int[] s : new int[][] { {-13, -1, 3}, {-13, 2, 11}, {9, 9, 14} }) {
            c.set(s[0], 1, s[1], Blocks.f_50483_.m_49966_());
            // Skull rotation takes values 0 to 15.
            c.set(s[0], 2, s[1], Blocks.f_50310_.m_49966_()
                .m_61124_(SkullBlock.f_56314_, s[2]));
        }
    }

    /** A standing figure with a staff on a gilded plinth. */
    private void statue(Canvas c, int cx, int cy, int cz) {
        BlockState dk = Blocks.f_152555_.m_49966_();
        BlockState up = Blocks.f_152558_.m_49966_();
        for (int dx = -2; dx <= 2; dx++) for (int dz = -1; dz <= 1; dz++) {
            c.set(cx + dx, cy, cz + dz, (Math.abs(dx) != 2 && dz == 0)
                ? Mats.gilded() : Mats.polished());
            c.set(cx + dx, cy - 1, cz + dz, STONE);
        }
        // Legs.
        for (int dy = 1; dy <= 3; dy++) {
            c.set(cx - 1, cy + dy, cz, dk);
            c.set(cx + 1, cy + dy, cz, dk);
        }
        // Body.
        for (int dx = -1; dx <= 1; dx++) {
            c.set(cx + dx, cy + 4, cz, Blocks.f_152589_.m_49966_());
            c.set(cx + dx, cy + 5, cz, dx == 0
                ? Blocks.f_152593_.m_49966_() : dk);
            c.set(cx + dx, cy + 6, cz, dk);
        }
        // Shoulders and head.
        for (int dx = -2; dx <= 2; dx++)
            c.set(cx + dx, cy + 7, cz, Math.abs(dx) == 2
                ? Blocks.f_152557_.m_49966_()
                : dk);
        c.set(cx, cy + 8, cz, Blocks.f_152594_.m_49966_());
        // Cloak down the back.
        for (int dy = 3; dy <= 7; dy++) for (int dx = -1; dx <= 1; dx++)
            if (dy > 3 || dx == 0)
                c.set(cx + dx, cy + dy, cz - 1, Blocks.f_152559_.m_49966_());
        // Arms.
        c.set(cx - 2, cy + 6, cz, up);
        c.set(cx - 2, cy + 5, cz, up);
        c.set(cx + 2, cy + 6, cz, dk);
        c.set(cx + 3, cy + 6, cz, dk);
        // Staff, with stair ends at the bottom and top.
        for (int dy = 2; dy <= 10; dy++)
            c.set(cx + 4, cy + dy, cz, dy == 2
                ? Blocks.f_152556_.m_49966_()
                    .m_61124_(StairBlock.f_56841_,
                        Direction.EAST)
                : dy == 10 ? Blocks.f_152556_.m_49966_()
                    .m_61124_(StairBlock.f_56841_,
                        Direction.EAST)
                    .m_61124_(StairBlock.f_56842_,
                        Half.TOP) : up);
    }

}
