// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.VoxelShape: only what MelvaDex calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block's shape as a union of boxes in block-local coordinates (0..1 for a full block). */
public final class VoxelShape {
    private static final double EPS = 1.0E-7;
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    /** isEmpty. */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** toAabbs: the boxes. */
    public List<AABB> m_83299_() {
        // Unlike the game, which merges a shape's voxels before listing boxes, these are the boxes
        // exactly as joined, so overlapping or adjacent boxes stay separate.
        return boxes;
    }

    /** True when the shape fills the whole unit cube. */
    public boolean isFullBlock() {
        return volume() >= 1.0 - 1.0E-6 && !boxes.isEmpty() && covers(0, 0, 0, 1, 1, 1);
    }

    /** True when the face towards {@code side} is covered over the whole square. */
    public boolean fullFace(Direction side) {
        for (AABB b : boxes) {
            boolean reaches;
            switch (side) {
                case DOWN -> reaches = b.f_82289_ <= EPS;
                case UP -> reaches = b.f_82292_ >= 1 - EPS;
                case NORTH -> reaches = b.f_82290_ <= EPS;
                case SOUTH -> reaches = b.f_82293_ >= 1 - EPS;
                case WEST -> reaches = b.f_82288_ <= EPS;
                default -> reaches = b.f_82291_ >= 1 - EPS;
            }
            if (!reaches) {
                continue;
            }
            boolean square = switch (side.m_122434_()) {
                case Y -> b.f_82288_ <= EPS && b.f_82290_ <= EPS && b.f_82291_ >= 1 - EPS && b.f_82293_ >= 1 - EPS;
                case Z -> b.f_82288_ <= EPS && b.f_82289_ <= EPS && b.f_82291_ >= 1 - EPS && b.f_82292_ >= 1 - EPS;
                default -> b.f_82289_ <= EPS && b.f_82290_ <= EPS && b.f_82292_ >= 1 - EPS && b.f_82293_ >= 1 - EPS;
            };
            if (square) {
                return true;
            }
        }
        return false;
    }

    /**
     * clip: where the segment {@code from -> to} (world coordinates) first enters this shape placed at
     * {@code pos}, or null when it misses.
     */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        double best = Double.MAX_VALUE;
        Direction bestFace = null;
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        for (AABB local : boxes) {
            double[] lo = {local.f_82288_ + pos.m_123341_(), local.f_82289_ + pos.m_123342_(),
                    local.f_82290_ + pos.m_123343_()};
            double[] hi = {local.f_82291_ + pos.m_123341_(), local.f_82292_ + pos.m_123342_(),
                    local.f_82293_ + pos.m_123343_()};
            double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
            double[] d = {dx, dy, dz};
            double tmin = 0.0;
            double tmax = 1.0;
            int enterAxis = -1;
            boolean enterNeg = false;
            boolean miss = false;
            for (int a = 0; a < 3 && !miss; a++) {
                // A segment of near-zero length starting inside a box still gives a hit here
                // (facing UP), where the game returns null for such a segment.
                if (Math.abs(d[a]) < 1.0E-12) {
                    if (o[a] < lo[a] || o[a] > hi[a]) {
                        miss = true;
                    }
                    continue;
                }
                double t1 = (lo[a] - o[a]) / d[a];
                double t2 = (hi[a] - o[a]) / d[a];
                boolean negFace = true;
                if (t1 > t2) {
                    double t = t1;
                    t1 = t2;
                    t2 = t;
                    negFace = false;
                }
                if (t1 > tmin) {
                    tmin = t1;
                    enterAxis = a;
                    enterNeg = negFace;
                }
                tmax = Math.min(tmax, t2);
                if (tmin > tmax) {
                    miss = true;
                }
            }
            if (miss || tmin >= best) {
                continue;
            }
            best = tmin;
            if (enterAxis == 0) {
                bestFace = enterNeg ? Direction.WEST : Direction.EAST;
            } else if (enterAxis == 1) {
                bestFace = enterNeg ? Direction.DOWN : Direction.UP;
            } else if (enterAxis == 2) {
                bestFace = enterNeg ? Direction.NORTH : Direction.SOUTH;
            } else {
                bestFace = facing(-dx, -dy, -dz);
            }
        }
        if (bestFace == null) {
            return null;
        }
        Vec3 at = new Vec3(from.f_82479_ + dx * best, from.f_82480_ + dy * best, from.f_82481_ + dz * best);
        return new BlockHitResult(at, bestFace, pos, best == 0.0);
    }

    /** The direction nearest to a vector (the face a ray starting inside is taken to hit). */
    private static Direction facing(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        if (ay >= ax && ay >= az) {
            return y >= 0 ? Direction.UP : Direction.DOWN;
        }
        if (ax >= az) {
            return x >= 0 ? Direction.EAST : Direction.WEST;
        }
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private double volume() {
        double v = 0;
        for (AABB b : boxes) {
            v += (b.f_82291_ - b.f_82288_) * (b.f_82292_ - b.f_82289_) * (b.f_82293_ - b.f_82290_);
        }
        return v;
    }

    private boolean covers(double x1, double y1, double z1, double x2, double y2, double z2) {
        for (AABB b : boxes) {
            if (b.f_82288_ <= x1 + EPS && b.f_82289_ <= y1 + EPS && b.f_82290_ <= z1 + EPS
                    && b.f_82291_ >= x2 - EPS && b.f_82292_ >= y2 - EPS && b.f_82293_ >= z2 - EPS) {
                return true;
            }
        }
        return false;
    }
}
