package com.melvadex.world.structure;

import com.melvadex.block.entity.DeedBannerBlockEntity;
import com.melvadex.block.entity.LoreTabletBlockEntity;
import com.melvadex.block.entity.LumenShrineBlockEntity;
import com.melvadex.block.entity.NpcAnchorBlockEntity;
import com.melvadex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The drawing surface one structure piece draws on, for one chunk.
 *
 * Modules draw in LOCAL coordinates around the piece's origin. A local point is
 * mirrored (x to -x) while {@link #flip flipped}, turned by the piece's rotation
 * (as the game's structure pieces turn) and moved to the origin; y is kept.
 * Block states are mirrored and turned the same way, so local facings, axes and
 * stair shapes come out right in the world.
 *
 * Everything outside the chunk box is dropped, so the same module code builds a
 * piece chunk by chunk. All randomness is a pure function of the piece's seed
 * and the LOCAL position, so every chunk of a piece agrees and a piece looks the
 * same under any rotation.
 *
 * With a {@link Sink} ({@link #into}), every block goes to the sink instead of
 * the level and the fixtures place nothing.
 */
public final class Canvas {

    public static final BlockState AIR = Blocks.f_50016_.m_49966_();
    public static final BlockState WATER = Blocks.f_49990_.m_49966_();

    /** Receives every block a canvas in sink mode would have set, at its world position. */
    @FunctionalInterface
    public interface Sink {
        void put(BlockPos worldPos, BlockState state);
    }

    /** The level being built into (read it through the helpers where you can). */
    public final WorldGenLevel level;

    private final BoundingBox box;
    private final BlockPos origin;
    private final Rotation rotation;
    final long seed;
    /**
     * The mirror inherited from the parent view. flip() works on top of it, so a view cannot drop
     * its parent's mirror.
     */
    private final boolean baseFlip;
    private boolean flipped;
    @Nullable
    private Sink sink;
    /** Shared with the views: world positions of the shrines and the joinable blocks set. */
    private final List<BlockPos> shrines;
    /**
     * Views made by at() and facing() append to these same lists, so seating from any one canvas
     * covers all of them.
     */
    private final List<BlockPos> joins;

    public Canvas(WorldGenLevel level, BoundingBox chunkBox, BlockPos origin, Rotation rotation, long seed) {
        // A root canvas: unmirrored, writing to the level, with fresh shrine and join lists.
        this(level, chunkBox, origin, rotation, seed, false, null, new ArrayList<>(), new ArrayList<>());
    }

    private Canvas(WorldGenLevel level, BoundingBox box, BlockPos origin, Rotation rotation, long seed,
                   boolean flip, @Nullable Sink sink, List<BlockPos> shrines, List<BlockPos> joins) {
        this.level = level;
        this.box = box;
        this.origin = origin;
        this.rotation = rotation;
        this.seed = seed;
        this.baseFlip = flip;
        this.flipped = flip;
        this.sink = sink;
        this.shrines = shrines;
        this.joins = joins;
    }

    /** Sends every block to the sink instead of the level (null: write to the level). */
    public Canvas into(@Nullable Sink sink) {
        // Changes this canvas only. Views made earlier keep their own sink, and views made after
        // this take the new one.
        this.sink = sink;
        return this;
    }

    // ---- geometry -----------------------------------------------------------------------------

    /** A local (x, z) offset turned as the game turns structure pieces: {x', z'}. */
    public static int[] rotate(Rotation r, int x, int z) {
        // Example: CLOCKWISE_90 takes local (1, 0), one block east, to (0, 1), one block south.
        return switch (r) {
            case NONE -> new int[]{x, z};
            case CLOCKWISE_90 -> new int[]{-z, x};
            case CLOCKWISE_180 -> new int[]{-x, -z};
            case COUNTERCLOCKWISE_90 -> new int[]{z, -x};
        };
    }

    /**
     * The world box of a module's local bounds {minX, minY, minZ, maxX, maxY, maxZ} at that origin and
     * rotation. The x range is taken both ways round, so a module that flips itself stays inside it.
     */
    public static BoundingBox worldBox(BlockPos origin, Rotation r, int[] bounds) {
        // Example: local x from -2 to 5 gives x1 = -5 and x2 = 5, so the box covers both the plain
        // and the mirrored module.
        int x1 = Math.min(bounds[0], -bounds[3]);
        int x2 = Math.max(bounds[3], -bounds[0]);
        int[] a = rotate(r, x1, bounds[2]);
        int[] b = rotate(r, x2, bounds[5]);
        return new BoundingBox(origin.m_123341_() + a[0], origin.m_123342_() + bounds[1], origin.m_123343_() + a[1],
                origin.m_123341_() + b[0], origin.m_123342_() + bounds[4], origin.m_123343_() + b[1]);
    }

    /** A view whose local origin is this canvas's (dx, dy, dz); same turn, mirror and chunk. */
    public Canvas at(int dx, int dy, int dz) {
        // world() applies the current flip, so the new origin lands on the mirrored side. The seed
        // mixes in the offset, so each offset gets its own repeatable random choices.
        return new Canvas(level, box, world(dx, dy, dz), rotation, mix(seed, dx, dy, dz),
                flipped, sink, shrines, joins);
    }

    /** A view turned so that its local +Z (south) points along this canvas's local {@code d}. */
    public Canvas facing(@Nullable Direction d) {
        // Quarter turns clockwise from south. Null, SOUTH, UP and DOWN give no turn.
        int turn = d == null ? 0 : switch (d) {
            case WEST -> 1;
            case NORTH -> 2;
            case EAST -> 3;
            default -> 0;
        };
        // Mirroring turns a quarter turn the other way round.
        int extra = flipped ? (4 - turn) % 4 : turn;
        // The Rotation ordinals run NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90, so
        // adding to the ordinal adds clockwise quarter turns. Example: CLOCKWISE_180 (2) with
        // extra 3 gives 5 % 4 = 1, which is CLOCKWISE_90.
        Rotation r = Rotation.values()[(rotation.ordinal() + extra) % 4];
        // The origin is unchanged; only the turn is mixed into the seed.
        return new Canvas(level, box, origin, r, mix(seed, turn, 0, 0), flipped, sink, shrines, joins);
    }

    /** Mirrors everything drawn from now on (x to -x) when {@code mirror} is true. */
    public void flip(boolean mirror) {
        // XOR with the inherited mirror: inside a mirrored view, flip(true) draws unmirrored, and
        // flip(false) returns to the view's own mirror.
        this.flipped = baseFlip ^ mirror;
    }

    public BlockPos origin() {
        return origin;
    }

    /** Local to world. */
    public BlockPos world(int x, int y, int z) {
        // The mirror acts in local space, before the turn. orient() uses the same order for
        // states.
        int[] r = rotate(rotation, flipped ? -x : x, z);
        return new BlockPos(origin.m_123341_() + r[0], origin.m_123342_() + y, origin.m_123343_() + r[1]);
    }

    public boolean inChunk(int x, int y, int z) {
        BlockPos p = world(x, y, z);
        // A full 3D test. columnInChunk ignores y.
        return box.m_71051_(p);
    }

    public boolean columnInChunk(int x, int z) {
        BlockPos p = world(x, 0, z);
        // y is ignored so the fill loops can skip a whole column before testing each cell.
        return p.m_123341_() >= box.m_162395_() && p.m_123341_() <= box.m_162399_()
                && p.m_123343_() >= box.m_162398_() && p.m_123343_() <= box.m_162401_();
    }

    /** A local horizontal facing in the world. */
    private Direction turn(Direction d) {
        // Mirroring x swaps east and west only; north, south, up and down stay.
        if (flipped && d.m_122434_() == Direction.Axis.X) {
            d = d.m_122424_();
        }
        return rotation.m_55954_(d);
    }

    /** The world yaw of an entity facing the local direction. */
    public float yaw(Direction localFacing) {
        return turn(localFacing).m_122435_();
    }

    /** A local block state as it stands in the world. */
    private BlockState orient(BlockState s) {
        if (flipped) {
            // FRONT_BACK swaps east and west, which matches the x to -x of positions. The mirror
            // is applied before the turn, as in world().
            s = s.m_60715_(Mirror.FRONT_BACK);
        }
        return s.m_60717_(rotation);
    }

    // ---- reading ------------------------------------------------------------------------------

    public BlockState get(int x, int y, int z) {
        return level.m_8055_(world(x, y, z));
    }

    /** Real matter there: not air, not replaceable (grass, snow), not fluid. */
    public boolean isSolid(int x, int y, int z) {
        BlockState s = get(x, y, z);
        return !s.m_60795_() && !s.m_247087_() && s.m_60819_().m_76178_();
    }

    // ---- randomness ---------------------------------------------------------------------------

    static long mix(long h, long a, long b, long c) {
        // Each input gets its own odd multiplier and is stirred in before the next, so the
        // argument order matters: (1, 2, 3) and (3, 2, 1) hash differently.
        h ^= a * 0x9E3779B97F4A7C15L;
        h = stir(h);
        h ^= b * 0xC2B2AE3D27D4EB4FL;
        h = stir(h);
        h ^= c * 0x165667B19E3779F9L;
        return stir(h);
    }

    private static long stir(long z) {
        // Each step spreads every input bit across the whole word, so neighbouring cells get
        // unrelated values.
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static double unit(long h) {
        // The top 53 bits scaled by 2^-53. The largest result is (2^53 - 1) / 2^53, so this never
        // returns 1.0.
        return (h >>> 11) * 0x1.0p-53;
    }

    /** A mixed long of the seed and three numbers. */
    public long hash(int a, int b, int c) {
        return mix(seed, a, b, c);
    }

    /** In [0, 1): the same for the same seed and local cell (y is often used as a salt). */
    public double rand(int x, int y, int z) {
        // The salt keeps rand() apart from hash() called with the same three numbers.
        return unit(mix(seed ^ 0x5DEECE66DL, x, y, z));
    }

    public boolean chance(int x, int y, int z, double p) {
        return rand(x, y, z) < p;
    }

    /** Smooth value noise in [0, 1]; {@code scale} is the feature size in blocks. */
    public double noise(double x, double y, double z, double scale) {
        // A zero or negative scale is treated as a tiny positive one instead of dividing by zero.
        double s = Math.max(1e-6, scale);
        double fx = x / s, fy = y / s, fz = z / s;
        // floor, not a cast, so negative coordinates fall into the lower cell: -0.5 goes to cell
        // -1, not 0.
        int ix = (int) Math.floor(fx), iy = (int) Math.floor(fy), iz = (int) Math.floor(fz);
        // 3t^2 - 2t^3 has zero slope at the cell edges, so no creases show. smooth(0.25) = 0.15625
        // and smooth(0.5) = 0.5.
        double tx = smooth(fx - ix), ty = smooth(fy - iy), tz = smooth(fz - iz);
        // A separate salt keeps the noise lattice unrelated to rand().
        long k = seed ^ 0x6E6F697365L;
        double c000 = unit(mix(k, ix, iy, iz)), c100 = unit(mix(k, ix + 1, iy, iz));
        double c010 = unit(mix(k, ix, iy + 1, iz)), c110 = unit(mix(k, ix + 1, iy + 1, iz));
        double c001 = unit(mix(k, ix, iy, iz + 1)), c101 = unit(mix(k, ix + 1, iy, iz + 1));
        double c011 = unit(mix(k, ix, iy + 1, iz + 1)), c111 = unit(mix(k, ix + 1, iy + 1, iz + 1));
        double x00 = lerp(tx, c000, c100), x10 = lerp(tx, c010, c110);
        double x01 = lerp(tx, c001, c101), x11 = lerp(tx, c011, c111);
        // Trilinear blend of the eight corner values. The result never leaves the range of those
        // corners.
        return lerp(tz, lerp(ty, x00, x10), lerp(ty, x01, x11));
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    private static double lerp(double t, double a, double b) {
        return a + (b - a) * t;
    }

    // ---- drawing ------------------------------------------------------------------------------

    public void set(int x, int y, int z, BlockState s) {
        BlockPos p = world(x, y, z);
        // Cells outside the chunk are dropped before the sink, the level and the join list all see
        // them.
        if (!box.m_71051_(p)) {
            return;
        }
        BlockState w = orient(s);
        if (sink != null) {
            sink.put(p, w);
            return;
        }
        // Flag 2 sends the change without neighbour updates. Fences, walls, bars and stairs
        // therefore stay unjoined until seatFences().
        level.m_7731_(p, w, 2);
        Block b = w.m_60734_();
        if (b instanceof FenceBlock || b instanceof WallBlock || b instanceof IronBarsBlock || b instanceof StairBlock) {
            // Only blocks actually written to the level are queued for joining.
            joins.add(p);
        }
    }

    public void set(int x, int y, int z, Palette p) {
        // The chunk test comes first so the palette is not asked to pick outside the chunk. It
        // picks by local cell, so its choice is the same in every chunk pass.
        if (inChunk(x, y, z)) {
            set(x, y, z, p.pick(this, x, y, z));
        }
    }

    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState s) {
        fill(x1, y1, z1, x2, y2, z2, Palette.of(s));
    }

    /**
     * Fills the box. The corners may come in either order across x and z (mirrored sides); up the y axis
     * the box runs from y1 to y2 and is empty when y2 is below y1 (a wall with no course left standing).
     */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, Palette p) {
        // x and z are normalised; y is not.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                if (!columnInChunk(x, z)) {
                    continue;
                }
                // When y2 < y1 the column draws nothing.
                for (int y = y1; y <= y2; y++) {
                    set(x, y, z, p);
                }
            }
        }
    }

    public void clear(int x1, int y1, int z1, int x2, int y2, int z2) {
        fill(x1, y1, z1, x2, y2, z2, AIR);
    }

    /** The four side faces of the box. */
    public void walls(int x1, int y1, int z1, int x2, int y2, int z2, Palette p) {
        int ax = Math.min(x1, x2), bx = Math.max(x1, x2), az = Math.min(z1, z2), bz = Math.max(z1, z2);
        fill(ax, y1, az, bx, y2, az, p);
        fill(ax, y1, bz, bx, y2, bz, p);
        fill(ax, y1, az, ax, y2, bz, p);
        fill(bx, y1, az, bx, y2, bz, p);
    }

    /** All six faces of the box. */
    public void shell(int x1, int y1, int z1, int x2, int y2, int z2, Palette p) {
        walls(x1, y1, z1, x2, y2, z2, p);
        // The floor and roof each pass one y twice, so their order does not matter there.
        fill(x1, Math.min(y1, y2), z1, x2, Math.min(y1, y2), z2, p);
        fill(x1, Math.max(y1, y2), z1, x2, Math.max(y1, y2), z2, p);
    }

    /**
     * Fills down from local {@code top} for at most {@code depth} blocks, stopping at the first block of
     * real ground, so the structure stands on something.
     */
    public void foundation(int x, int z, int top, int depth, Palette p) {
        if (!columnInChunk(x, z)) {
            return;
        }
        // The level's lowest y in local terms. The column stops at depth blocks or at this floor,
        // whichever comes first. Example: top 0 and depth 5 try y = 0 down to -4.
        int bottom = level.m_141937_() - origin.m_123342_();
        for (int y = top; y > top - depth && y >= bottom; y--) {
            // Air, replaceable plants and snow, and fluid are filled over. The first solid block
            // ends the column.
            if (isSolid(x, y, z)) {
                return;
            }
            set(x, y, z, p);
        }
    }

    public void disc(int cx, int y, int cz, double r, Palette p) {
        // An inner radius of -1 lets the centre cell, at distance 0, in.
        ring(cx, y, cz, -1, r, p);
    }

    /** The cells whose centre lies more than rIn and at most rOut from the centre. */
    public void ring(int cx, int y, int cz, double rIn, double rOut, Palette p) {
        int n = (int) Math.ceil(rOut);
        for (int x = -n; x <= n; x++) {
            for (int z = -n; z <= n; z++) {
                // Example, rOut 2: the cell at (1, 1) lies 1.414 away and is drawn; the cell at
                // (2, 1) lies 2.236 away and is not.
                double d = Math.sqrt(x * x + z * z);
                if (d <= rOut && d > rIn) {
                    set(cx + x, y, cz + z, p);
                }
            }
        }
    }

    /** A vertical cylinder; {@code hollow} draws only its outer wall, one block thick. */
    public void cylinder(int cx, int cz, int y1, int y2, double r, Palette p, boolean hollow) {
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
            // Hollow keeps distances in (r - 1, r]. Example, r = 3: only cells more than 2 and at
            // most 3 from the axis.
            ring(cx, y, cz, hollow ? r - 1 : -1, r, p);
        }
    }

    public void sphere(int cx, int cy, int cz, double r, Palette p) {
        int n = (int) Math.ceil(r);
        for (int x = -n; x <= n; x++) {
            for (int z = -n; z <= n; z++) {
                if (!columnInChunk(cx + x, cz + z)) {
                    continue;
                }
                for (int y = -n; y <= n; y++) {
                    // Compared squared, so no square root is needed.
                    if (x * x + y * y + z * z <= r * r) {
                        set(cx + x, cy + y, cz + z, p);
                    }
                }
            }
        }
    }

    /** The upper half of a spherical shell of outer radius r and that thickness, on baseY. */
    public void dome(int cx, int baseY, int cz, double r, double thickness, Palette p) {
        int n = (int) Math.ceil(r);
        // A thickness of r or more makes in <= 0, and the dome comes out solid.
        double in = r - thickness;
        for (int x = -n; x <= n; x++) {
            for (int z = -n; z <= n; z++) {
                if (!columnInChunk(cx + x, cz + z)) {
                    continue;
                }
                for (int y = 0; y <= n; y++) {
                    double d = Math.sqrt(x * x + y * y + z * z);
                    if (d <= r && d > in) {
                        set(cx + x, baseY + y, cz + z, p);
                    }
                }
            }
        }
    }

    /** A thick segment: every cell whose centre lies within {@code radius} of the segment. */
    public void line(double x1, double y1, double z1, double x2, double y2, double z2, double radius, Palette p) {
        // The loop box is the segment's box grown by the radius and rounded outward.
        int ax = (int) Math.floor(Math.min(x1, x2) - radius), bx = (int) Math.ceil(Math.max(x1, x2) + radius);
        int ay = (int) Math.floor(Math.min(y1, y2) - radius), by = (int) Math.ceil(Math.max(y1, y2) + radius);
        int az = (int) Math.floor(Math.min(z1, z2) - radius), bz = (int) Math.ceil(Math.max(z1, z2) + radius);
        double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        double len2 = dx * dx + dy * dy + dz * dz;
        // A radius under 0.5 counts as 0.5, so a radius of 0 still draws the cells whose centre is
        // within half a block of the segment.
        double r2 = Math.max(radius, 0.5) * Math.max(radius, 0.5);
        for (int x = ax; x <= bx; x++) {
            for (int z = az; z <= bz; z++) {
                if (!columnInChunk(x, z)) {
                    continue;
                }
                for (int y = ay; y <= by; y++) {
                    // t is the cell's projection onto the segment. When both ends coincide, t is 0
                    // and the shape is a ball around that point.
                    double t = len2 == 0 ? 0 : ((x - x1) * dx + (y - y1) * dy + (z - z1) * dz) / len2;
                    // Clamping to the ends gives rounded caps instead of an endless cylinder.
                    t = Math.max(0, Math.min(1, t));
                    double ex = x1 + dx * t - x, ey = y1 + dy * t - y, ez = z1 + dz * t - z;
                    if (ex * ex + ey * ey + ez * ez <= r2) {
                        set(x, y, z, p);
                    }
                }
            }
        }
    }

    // ---- fixtures -----------------------------------------------------------------------------

    /** Places a block and, when it is in the chunk and not going to a sink, hands over its block entity. */
    private void place(int x, int y, int z, BlockState s, @Nullable Consumer<BlockEntity> then) {
        set(x, y, z, s);
        // Without a level write or a chunk cell there is no block entity of ours to hand over.
        if (sink != null || then == null || !inChunk(x, y, z)) {
            return;
        }
        BlockEntity be = level.m_7702_(world(x, y, z));
        if (be != null) {
            then.accept(be);
            be.m_6596_();
        }
    }

    private static BlockState facingState(Block block, Direction facing) {
        BlockState s = block.m_49966_();
        // A block without this facing property keeps its default state, and the facing is ignored.
        return s.m_61138_(BlockStateProperties.f_61374_) ? s.m_61124_(BlockStateProperties.f_61374_, facing) : s;
    }

    /** The loot table is handed over as the container's saved data (LootTable, LootTableSeed). */
    private Consumer<BlockEntity> loot(int x, int y, int z, ResourceLocation table) {
        return be -> {
            CompoundTag tag = be.m_187482_();
            tag.m_128359_("LootTable", table.toString());
            // The seed comes from the local cell, with a salt on y, so a container rolls the same
            // loot in any chunk pass and under any rotation.
            tag.m_128356_("LootTableSeed", hash(x, y ^ 0x4C4F4F54, z));
            be.m_142466_(tag);
        };
    }

    /** A chest facing that local way, filled from the loot table when opened. */
    public void chest(int x, int y, int z, Direction facing, ResourceLocation lootTable) {
        place(x, y, z, facingState(Blocks.f_50087_, facing), loot(x, y, z, lootTable));
    }

    /** A barrel opening upward, filled from the loot table when opened. */
    public void barrel(int x, int y, int z, ResourceLocation lootTable) {
        // UP is unchanged by turns and mirrors, so the barrel always opens upward.
        place(x, y, z, Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP),
                loot(x, y, z, lootTable));
    }

    /**
     * Spawns a persistent mob standing on the block's centre, when the cell is in this chunk. The NBT is
     * read into the new entity after its own; a "Rotation" there is taken as a world yaw as it is (callers
     * turn local facings with {@link #yaw}).
     */
    public void spawn(int x, int y, int z, @Nullable EntityType<?> type, @Nullable CompoundTag nbt) {
        // A piece is built once per chunk it covers. Only the chunk holding the cell spawns, so
        // the mob appears once.
        if (type == null || sink != null || !inChunk(x, y, z)) {
            return;
        }
        ServerLevel server = level.m_6018_();
        Entity e = type.m_20615_(server);
        if (e == null) {
            return;
        }
        BlockPos p = world(x, y, z);
        // Faces local south by default; a "Rotation" in the given NBT overrides this.
        e.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, yaw(Direction.SOUTH), 0f);
        // A null or empty tag leaves the entity as created.
        if (nbt != null && !nbt.m_128456_()) {
            // Starts from the entity's own saved data, so keys not given keep their values. A
            // given key replaces the old value whole; it is not merged.
            CompoundTag full = e.m_20240_(new CompoundTag());
            // A copy of the given tags gives each one up as put() returns the tag it replaces.
            CompoundTag given = nbt.m_6426_();
            for (String key : nbt.m_128431_()) {
                full.m_128365_(key, given.m_128365_(key, new CompoundTag()));
            }
            e.m_20258_(full);
        }
        if (e instanceof Mob mob) {
            mob.m_6518_(level, level.m_6436_(p), MobSpawnType.STRUCTURE, null, null);
            // Made persistent, as the method promises.
            mob.m_21530_();
        }
        // Added last, so the entity enters the level with its NBT and spawn setup already applied.
        level.m_7967_(e);
    }

    /** A Lumen shrine with its name; seated by {@link #seatShrines}. */
    public void shrine(int x, int y, int z, Direction facing, String name) {
        place(x, y, z, facingState(ModBlocks.LUMEN_SHRINE.get(), facing), be -> {
            if (be instanceof LumenShrineBlockEntity shrine) {
                shrine.setShrineName(name);
            }
        });
        // Recorded only when the shrine really went into the level in this chunk, as place()
        // requires.
        if (sink == null && inChunk(x, y, z)) {
            shrines.add(world(x, y, z));
        }
    }

    public void lore(int x, int y, int z, Direction facing, String key) {
        lore(x, y, z, facing, key, ModBlocks.LORE_TABLET.get());
    }

    /** A lore tablet, letter or notice board carrying that lore key. */
    public void lore(int x, int y, int z, Direction facing, String key, Block block) {
        place(x, y, z, facingState(block, facing), be -> {
            if (be instanceof LoreTabletBlockEntity tablet) {
                tablet.setLoreKey(key);
            }
        });
    }

    /** A resident's seat, the anchor for that seat's villager. */
    public void seat(int x, int y, int z, Direction facing, String seatId) {
        place(x, y, z, facingState(ModBlocks.RESIDENT_SEAT.get(), facing), be -> {
            if (be instanceof NpcAnchorBlockEntity anchor) {
                anchor.setSeat(seatId);
            }
        });
    }

    /** A deed banner for that deed. */
    public void deed(int x, int y, int z, Direction facing, String deedId) {
        place(x, y, z, facingState(ModBlocks.DEED_BANNER.get(), facing), be -> {
            if (be instanceof DeedBannerBlockEntity banner) {
                banner.setDeed(deedId);
            }
        });
    }

    /** Hands the block entity there to {@code action} (only in this chunk and not into a sink). */
    public void blockEntity(int x, int y, int z, Consumer<BlockEntity> action) {
        if (sink != null || !inChunk(x, y, z)) {
            return;
        }
        BlockEntity be = level.m_7702_(world(x, y, z));
        if (be != null) {
            action.accept(be);
            be.m_6596_();
        }
    }

    // ---- after the build ----------------------------------------------------------------------

    /**
     * Seats the shrines placed in this chunk: ground under a shrine standing over air or fluid is
     * filled with the stone below its neighbours (ruinstone bricks when there is none), and the two
     * cells above it are cleared so it can be reached.
     */
    public void seatShrines() {
        for (BlockPos p : shrines) {
            BlockPos below = p.m_7495_();
            BlockState under = level.m_8055_(below);
            // Only a cell below that holds air or fluid, and lies in this chunk, is filled. A
            // shrine on a chunk edge is not seated across it.
            if ((under.m_60795_() || !under.m_60819_().m_76178_()) && box.m_71051_(below)) {
                BlockState fill = ModBlocks.RUINSTONE_BRICKS.get().m_49966_();
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockState side = level.m_8055_(below.m_121945_(d));
                    // The first neighbour that is neither air nor holding fluid gives the fill, in
                    // the plane's direction order.
                    if (!side.m_60795_() && side.m_60819_().m_76178_()) {
                        fill = side;
                        break;
                    }
                }
                level.m_7731_(below, fill, 2);
            }
            for (int up = 1; up <= 2; up++) {
                BlockPos a = p.m_6630_(up);
                BlockState s = level.m_8055_(a);
                // Only replaceable, non-air blocks are cleared; anything solid above the shrine
                // stays.
                if (box.m_71051_(a) && !s.m_60795_() && s.m_247087_()) {
                    level.m_7731_(a, AIR, 2);
                }
            }
        }
        // The lists are shared by every view, so a second call does nothing until more shrines are
        // placed.
        shrines.clear();
    }

    /** Joins the fences, walls, bars and stairs set in this chunk to their neighbours. */
    public void seatFences() {
        for (BlockPos p : joins) {
            BlockState s = level.m_8055_(p);
            // Recomputes the state from its neighbours now that this chunk's blocks are all set.
            BlockState f = Block.m_49931_(s, level, p);
            // Block states are shared instances, so a reference comparison is enough to see a
            // change.
            if (f != s) {
                level.m_7731_(p, f, 2);
            }
        }
        joins.clear();
    }
}
