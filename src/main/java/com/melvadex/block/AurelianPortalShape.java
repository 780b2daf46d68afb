/*
 * Finds an upright rectangle of frame blocks around a clicked spot and fills its interior. find
 * tries five start points. fromInterior drops to the floor, walks to the left wall, measures the
 * width along the floor and then rises row by row for the height, returning null at the first
 * missing frame block. The resulting shape is immutable; fill and center both work from its
 * bottom-left interior corner and its right direction.
 */
package com.melvadex.block;

import com.melvadex.registry.ModBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Frame detection and filling for the Aurelian Portal: a hollow upright rectangle of frame blocks,
 * checked along either horizontal axis.
 */
public final class AurelianPortalShape {
    /**
     * Limits on open interior size, frame excluded: width 2 to 21 and height 3 to 21.
     */
    private static final int MIN_W = 2, MAX_W = 21, MIN_H = 3, MAX_H = 21;

    /**
     * Lowest interior block next to the left wall; right points from it across the opening.
     */
    private final BlockPos bottomLeft;
    private final Direction right;
    private final int width;
    private final int height;

    private AurelianPortalShape(BlockPos bottomLeft, Direction right, int width, int height) {
        this.bottomLeft = bottomLeft;
        this.right = right;
        this.width = width;
        this.height = height;
    }

    /** Finds a valid shape along the given axis starting at or next to {@code clicked}, or null. */
    @Nullable
    public static AurelianPortalShape find(LevelAccessor level, BlockPos clicked, Direction.Axis planeAxis) {
        // An X-axis opening extends east, and a Z-axis opening extends south.
        Direction right = planeAxis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        // Start points are the clicked block, the blocks above and below it, and its two
        // neighbours in the plane; the first open one that yields a shape wins.
        for (BlockPos start : new BlockPos[] { clicked, clicked.m_7494_(), clicked.m_7495_(),
                clicked.m_121945_(right), clicked.m_121945_(right.m_122424_()) }) {
            if (isEmpty(level.m_8055_(start))) {
                AurelianPortalShape shape = fromInterior(level, start, right);
                if (shape != null) return shape;
            }
        }
        return null;
    }

    @Nullable
    private static AurelianPortalShape fromInterior(LevelAccessor level, BlockPos inside, Direction right) {
        BlockPos floor = inside;
        int depth = 0;
        // Descends to the lowest open block, at most MAX_H steps and no lower than
        // level.m_141937_(); the block under the result must be frame.
        while (floor.m_123342_() > level.m_141937_() && isEmpty(level.m_8055_(floor.m_7495_())) && depth++ < MAX_H) {
            floor = floor.m_7495_();
        }
        if (!isFrame(level.m_8055_(floor.m_7495_()))) return null;

        Direction left = right.m_122424_();
        int step = 0;
        // Walks left along the floor for at most MAX_W steps, requiring frame under each block;
        // the block beyond the last open one must then be frame, as the left wall.
        while (isEmpty(level.m_8055_(floor.m_121945_(left))) && step++ < MAX_W) {
            floor = floor.m_121945_(left);
            if (!isFrame(level.m_8055_(floor.m_7495_()))) return null;
        }
        if (!isFrame(level.m_8055_(floor.m_121945_(left)))) return null;

        BlockPos bottomLeft = floor;
        int width = 0;
        // Counts up to MAX_W + 1 so an oversized opening is measured and rejected instead of cut
        // short; for example, 22 open blocks give width 22, which fails the check below.
        while (width < MAX_W + 1 && isEmpty(level.m_8055_(bottomLeft.m_5484_(right, width)))) {
            if (!isFrame(level.m_8055_(bottomLeft.m_5484_(right, width).m_7495_()))) return null;
            width++;
        }
        // The block just past the last open one must be frame, as the right wall.
        if (width < MIN_W || width > MAX_W || !isFrame(level.m_8055_(bottomLeft.m_5484_(right, width)))) return null;

        // Rise while each row is fully open and flanked by frame; the first blocked row is the top.
        int height = 0;
        rows:
        while (height < MAX_H + 1) {
            for (int x = 0; x < width; x++) {
                BlockPos check = bottomLeft.m_5484_(right, x).m_6630_(height);
                if (!isEmpty(level.m_8055_(check))) break rows;
            }
            // Both side walls are checked on every open row, so a gap in either wall at any height
            // rejects the frame.
            if (!isFrame(level.m_8055_(bottomLeft.m_121945_(left).m_6630_(height)))
                    || !isFrame(level.m_8055_(bottomLeft.m_5484_(right, width).m_6630_(height)))) {
                return null;
            }
            height++;
        }
        // As with width, counting to MAX_H + 1 lets a 22-row opening reach 22 and fail here.
        if (height < MIN_H || height > MAX_H) return null;
        // The first blocked row must be frame across the full width, or there is no shape.
        for (int x = 0; x < width; x++) {
            if (!isFrame(level.m_8055_(bottomLeft.m_5484_(right, x).m_6630_(height)))) return null;
        }
        return new AurelianPortalShape(bottomLeft, right, width, height);
    }

    public void fill(LevelAccessor level, BlockState portalState) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Writes the portal state to every interior block, including ones already holding
                // portal or replaceable blocks.
                level.m_7731_(bottomLeft.m_5484_(right, x).m_6630_(y), portalState, 18);
            }
        }
    }

    public BlockPos center() {
        // Integer halving picks the middle and rounds right and up for even sizes; for example,
        // width 4 and height 6 give an offset of 2 right and 3 up.
        return bottomLeft.m_5484_(right, width / 2).m_6630_(height / 2);
    }

    /** Air, existing portal blocks and replaceable blocks count as open space. */
    private static boolean isEmpty(BlockState state) {
        return state.m_60795_() || state.m_60713_(ModBlocks.AURELIAN_PORTAL.get()) || state.m_247087_();
    }

    private static boolean isFrame(BlockState state) {
        return state.m_60713_(ModBlocks.AURELIAN_FRAME.get());
    }
}
