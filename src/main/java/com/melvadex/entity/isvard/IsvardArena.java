package com.melvadex.entity.isvard;

import com.melvadex.entity.combat.Hits;
import com.melvadex.world.ThresholdSites;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * The boss floor for one fight: a circle around {@code center} with a
 * heading toward the gate. {@code real} tells whether the arena was taken
 * from a site or made up around a point.
 */
public record IsvardArena(Vec3 center, double radius, float gateYaw, boolean real) {

    /** Arena radius in blocks. */
    public static final double FLOOR = 25.0;

    /** The arena of a threshold site, centered 40 blocks in from its origin. */
    public static IsvardArena of(ThresholdSites.Site site) {
        BlockPos c = site.at(0, 1, -40);
        return new IsvardArena(Vec3.m_82539_(c), FLOOR, site.yawToGate(), true);
    }

    /** An arena made up around a point, with {@code real} false. */
    public static IsvardArena around(Vec3 center, float yaw) {
        return new IsvardArena(center, FLOOR, yaw, false);
    }

    /** Inside the arena on X/Z, give or take {@code slack}. */
    public boolean has(Vec3 p, double slack) {
        // A point exactly on radius + slack counts as inside. A negative slack shrinks the test
        // circle.
        return Hits.flat(p, center) <= radius + slack;
    }

    /**
     * The same point pulled inside the arena, {@code margin} from its edge.
     * X/Z only; Y is left alone.
     */
    public Vec3 keep(Vec3 p, double margin) {
        double d = Hits.flat(p, center);
        double max = radius - margin;
        // Points already within radius - margin come back as the same instance. Others are scaled
        // along their ray from the center. For example, with center (0, 0), radius 25 and margin
        // 5, p at (30, 40) gives d = 50 and becomes (12, 16).
        if (d <= max) return p;
        return new Vec3(center.f_82479_ + (p.f_82479_ - center.f_82479_) / d * max,
                p.f_82480_,
                center.f_82481_ + (p.f_82481_ - center.f_82481_) / d * max);
    }

    /** A point {@code dist} blocks from the center, {@code turn} off the gate heading. */
    public Vec3 at(double turn, double dist) {
        Vec3 d = Vec3.m_82498_(0.0f, gateYaw + (float) turn);
        // Y stays at the center's height. at(0, dist) lies along toGate(), since both use the same
        // zero-pitch direction.
        return center.m_82520_(d.f_82479_ * dist, 0.0, d.f_82481_ * dist);
    }

    /** Direction toward the gate. */
    public Vec3 toGate() {
        return Vec3.m_82498_(0.0f, gateYaw);
    }
}
