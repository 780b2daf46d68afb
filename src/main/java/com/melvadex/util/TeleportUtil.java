package com.melvadex.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Shared footing logic for effects that reposition an entity. */
public final class TeleportUtil {
    private TeleportUtil() {
    }

    /**
     * Finds a standing position in the column of {@code desired}, searching
     * outward up to {@code verticalSearch} blocks and trying up before down at
     * each distance. A position qualifies when the entity's spawn box is
     * unobstructed and the block below is not air. Returns null if none fits.
     */
    public static Vec3 findFooting(Level level, EntityType<?> type, Vec3 desired, int verticalSearch) {
        BlockPos start = BlockPos.m_274446_(desired);
        for (int dy = 0; dy <= verticalSearch; dy++) {
            // dir is 1 then -1, so at each distance the upward block is tried before the downward
            // one. With verticalSearch 2 the offsets run 0, +1, -1, +2, -2.
            for (int dir = 1; dir >= -1; dir -= 2) {
                if (dy == 0 && dir == -1) {
                    continue; // same block as the upward check at distance 0
                }

                BlockPos foot = start.m_7918_(0, dy * dir, 0);
                // The +0.5 centres the entity in x and z. y stays at the block's bottom face.
                double x = foot.m_123341_() + 0.5;
                double y = foot.m_123342_();
                double z = foot.m_123343_() + 0.5;
                if (level.m_45772_(type.m_20585_(x, y, z))
                        && !level.m_8055_(foot.m_7495_()).m_60795_()) {
                    return new Vec3(x, y, z);
                }
            }
        }
        return null;
    }

    /**
     * The top surface of the first non-air block below {@code (x, y, z)},
     * searching up to 24 blocks down; returns {@code y} if none is found.
     */
    public static double groundBelow(Level level, double x, double y, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
            Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));

        for (int i = 0; i < 24; i++) {
            // Steps down before the first check, so the start block itself never counts. The 24
            // steps cover blocks 1 to 24 below it.
            pos.m_122184_(0, -1, 0);
            if (!level.m_8055_(pos).m_60795_()) {
                // Adding 1 gives the top face of the block that was hit.
                return pos.m_123342_() + 1.0;
            }
        }
        // If nothing is hit, the caller's y comes back unchanged rather than a fallback height.
        return y;
    }
}
