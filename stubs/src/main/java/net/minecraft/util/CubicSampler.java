// Stand-in for Minecraft 1.20.1's net.minecraft.util.CubicSampler: only what MelvaDex calls.
package net.minecraft.util;

import net.minecraft.world.phys.Vec3;

/** Smooths a value over a grid (biome colours around the camera) with a cubic kernel. */
public final class CubicSampler {
    private static final double[] KERNEL = {0.0, 1.0, 4.0, 6.0, 4.0, 1.0, 0.0};

    private CubicSampler() {
    }

    /**
     * gaussianSampleVec3(pos, fetcher): the weighted mean of the fetcher's values at the 6x6x6 grid
     * points around {@code pos} (grid coordinates), each weighted by its distance to {@code pos}.
     */
    public static Vec3 m_130038_(Vec3 pos, Vec3Fetcher fetcher) {
        int bx = (int) Math.floor(pos.f_82479_), by = (int) Math.floor(pos.f_82480_), bz = (int) Math.floor(pos.f_82481_);
        double fx = pos.f_82479_ - bx, fy = pos.f_82480_ - by, fz = pos.f_82481_ - bz;
        double total = 0.0, x = 0.0, y = 0.0, z = 0.0;
        for (int i = 0; i < 6; i++) {
            double wx = lerp(fx, KERNEL[i + 1], KERNEL[i]);
            for (int j = 0; j < 6; j++) {
                double wy = lerp(fy, KERNEL[j + 1], KERNEL[j]);
                for (int k = 0; k < 6; k++) {
                    double w = wx * wy * lerp(fz, KERNEL[k + 1], KERNEL[k]);
                    if (w == 0.0) {
                        continue;
                    }
                    Vec3 v = fetcher.m_130041_(bx - 2 + i, by - 2 + j, bz - 2 + k);
                    x += v.f_82479_ * w;
                    y += v.f_82480_ * w;
                    z += v.f_82481_ * w;
                    total += w;
                }
            }
        }
        return new Vec3(x / total, y / total, z / total);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** The value at a grid point. */
    @FunctionalInterface
    public interface Vec3Fetcher {
        /** fetch(x, y, z) */
        Vec3 m_130041_(int x, int y, int z);
    }
}
