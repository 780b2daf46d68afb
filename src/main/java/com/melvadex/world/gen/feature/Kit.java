package com.melvadex.world.gen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Shared helpers for the landscape features: ground checks, oriented limbs,
 * and blob foliage. Everything writes through [set], which only touches blocks
 * within one chunk of the feature's chunk and inside build height.
 */
final class Kit {
    final WorldGenLevel level;
    final RandomSource random;
    /**
     * Chunk coordinates of the origin. The shift floors, so negative coordinates map correctly.
     */
    private final int chunkX, chunkZ;
    /**
     * Shared by get and set. A Kit belongs to a single placement call.
     */
    private final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

    Kit(WorldGenLevel level, RandomSource random, BlockPos origin) {
        this.level = level;
        this.random = random;
        this.chunkX = origin.m_123341_() >> 4;
        this.chunkZ = origin.m_123343_() >> 4;
    }

    /**
     * True for the 3x3 block of chunks centred on the origin's chunk.
     */
    boolean inReach(int x, int z) {
        return Math.abs((x >> 4) - chunkX) <= 1 && Math.abs((z >> 4) - chunkZ) <= 1;
    }

    BlockState get(int x, int y, int z) {
        // Outside reach the level is never read. The default state of Blocks.f_50752_ is returned,
        // and the open and ground checks see that block instead.
        return inReach(x, z) ? level.m_8055_(p.m_122178_(x, y, z)) : Blocks.f_50752_.m_49966_();
    }

    void set(int x, int y, int z, BlockState state) {
        // Both height bounds are exclusive. Flag 2 sends the change to clients without block
        // updates.
        if (inReach(x, z) && y > level.m_141937_() && y < level.m_151558_())
            level.m_7731_(p.m_122178_(x, y, z), state, 2);
    }

    static boolean open(BlockState s) {
        // A replaceable block only counts as open when it holds no fluid.
        return s.m_60795_() || (s.m_247087_() && s.m_60819_().m_76178_())
                || s.m_204336_(BlockTags.f_13035_) || s.m_204336_(BlockTags.f_13041_)
                || s.m_204336_(BlockTags.f_278411_);
    }

    static boolean soil(BlockState s) {
        return s.m_204336_(BlockTags.f_144274_) || s.m_60713_(Blocks.f_49994_)
                || s.m_60713_(Blocks.f_50127_) || s.m_60713_(Blocks.f_49992_)
                || s.m_60713_(Blocks.f_50129_);
    }

    /** A solid, fluid-free, non-replaceable block outside the excluded tags. */
    static boolean ground(BlockState s) {
        return !s.m_60795_() && s.m_60819_().m_76178_()
                && !s.m_247087_() && !s.m_204336_(BlockTags.f_13035_)
                && !s.m_204336_(BlockTags.f_13106_);
    }

    boolean setIfOpen(int x, int y, int z, BlockState state) {
        if (open(get(x, y, z))) { set(x, y, z, state); return true; }
        return false;
    }

    /** Highest ground block with an open block above, within [range] of [near]; MIN_VALUE if none. */
    int groundAt(int x, int near, int z, int range) {
        // Scans from the top down, so the first hit is the highest. Example: near 64, range 4
        // checks 68 to 60.
        for (int y = near + range; y >= near - range; y--) {
            if (ground(get(x, y, z)) && open(get(x, y + 1, z))) return y;
        }
        return Integer.MIN_VALUE;
    }

    static BlockState along(BlockState log, Direction.Axis axis) {
        // States without the axis property are returned unchanged.
        return log.m_61138_(BlockStateProperties.f_61365_)
                ? log.m_61124_(BlockStateProperties.f_61365_, axis) : log;
    }

    /**
     * Limb: a straight line of logs from A to B, all oriented along the
     * dominant axis. Only open cells are filled.
     */
    void limb(double x1, double y1, double z1, double x2, double y2, double z2, BlockState log) {
        double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        // On ties the Y axis wins, then X.
        Direction.Axis axis = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz) ? Direction.Axis.Y
                : Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
        // Oversamples by 1.5 so consecutive samples move at most 2/3 of a block and the line has
        // no gaps. Example: a longest delta of 4 gives 7 steps.
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) * 1.5) + 1;
        BlockState state = along(log, axis);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            int x = (int) Math.floor(x1 + dx * t), y = (int) Math.floor(y1 + dy * t), z = (int) Math.floor(z1 + dz * t);
            BlockState there = get(x, y, z);
            if (open(there)) set(x, y, z, state);
        }
    }

    /**
     * Foliage blob: a lumpy ellipsoid. Only air cells are filled.
     */
    void foliage(double cx, double cy, double cz, double radius, double height, BlockState leaves) {
        int r = (int) Math.ceil(radius), h = (int) Math.ceil(height);
        for (int dy = -h; dy <= h; dy++) for (int dz = -r; dz <= r; dz++) for (int dx = -r; dx <= r; dx++) {
            double d = (dx * dx + dz * dz) / (radius * radius) + (dy * dy) / (height * height);
            // The cutoff varies per cell between 0.7 and 1.0, which roughens the edge. One random
            // draw is used for each cell in the box.
            if (d <= 1.0 - random.m_188501_() * 0.3) {
                int x = (int) Math.floor(cx) + dx, y = (int) Math.floor(cy) + dy, z = (int) Math.floor(cz) + dz;
                // Only air is replaced, so logs and earlier leaves survive overlapping blobs.
                if (get(x, y, z).m_60795_()) set(x, y, z, leaves);
            }
        }
    }
}
