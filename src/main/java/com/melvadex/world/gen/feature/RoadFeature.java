package com.melvadex.world.gen.feature;

import com.melvadex.registry.ModBlocks;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.Noise;
import com.melvadex.world.gen.atlas.Roads;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Per-chunk road decorator: reads the roads from the atlas and lays worn paving
 * and a mix of ground blocks near the centre line, with waymark stones and
 * scattered rubble at the roadside. Noise along each road leaves gaps.
 */
public class RoadFeature extends Feature<NoneFeatureConfiguration> {
    private static final double MARK_EVERY = 72.0; // spacing of waymark stones along the road

    public RoadFeature() { super(NoneFeatureConfiguration.f_67815_); }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        Atlas atlas = AtlasHolder.get();
        // Clearing the low 4 bits gives the chunk's minimum corner, including for negative
        // coordinates.
        int x0 = ctx.m_159777_().m_123341_() & ~15, z0 = ctx.m_159777_().m_123343_() & ~15;

        // Cheap rejection: the chunk centre is too far from any road.
        if (atlas.roads.distance(x0 + 8, z0 + 8, 20.0) > 17.0) return false;

        // One ocean-floor scan for the 18x18 area (chunk plus a rim).
        int[] top = new int[18 * 18];
        // The one-block rim keeps the neighbour indexes i ± 1 and i ± 18 in range for edge cells.
        // The - 1 turns the heightmap value into the surface block.
        for (int dz = -1; dz <= 16; dz++) for (int dx = -1; dx <= 16; dx++)
            top[(dz + 1) * 18 + dx + 1] = level.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, x0 + dx, z0 + dz) - 1;

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        boolean any = false;
        for (int dz = 0; dz < 16; dz++) for (int dx = 0; dx < 16; dx++) {
            int x = x0 + dx, z = z0 + dz;
            Roads.Near near = atlas.roads.near(x, z, 5.0);
            double d = near.distance;
            if (d > 3.7) continue;
            if (atlas.hubGround(x, z, 1.0)) continue; // skip hub ground
            double along = near.along;
            long road = near.road;
            int side = near.side;

            int i = (dz + 1) * 18 + dx + 1;
            int h = top[i];
            // The surface must be within 1 block of all four neighbours.
            int lowest = Math.min(Math.min(top[i - 1], top[i + 1]), Math.min(top[i - 18], top[i + 18]));
            int highest = Math.max(Math.max(top[i - 1], top[i + 1]), Math.max(top[i - 18], top[i + 18]));
            // Only on level ground at height 62 or above.
            if (h - lowest > 1 || highest - h > 1 || h < 62) continue;
            if (!Kit.soil(level.m_8055_(p.m_122178_(x, h, z)))
                    || !level.m_8055_(p.m_122178_(x, h + 1, z)).m_60795_()) continue;

            // Wear: noise along the road leaves gaps.
            double lost = Noise.simplex(road, along / 52.0, 7.5);
            // Gaps come from noise along the road, so they form stretches rather than single
            // holes.
            if (lost > 0.38) continue;
            long hash = Noise.hash(road, x, z);
            // Seven bits give 0 to 127. In the paving band, 84 of 128 become worn paving, 16
            // f_49994_, 8 f_50546_, and 20 are left untouched.
            int pick = (int) ((hash >>> 20) & 0x7F);

            if (d <= 1.35) { // the paving itself
                if (pick < 84) level.m_7731_(p.m_122178_(x, h, z), ModBlocks.WORN_PAVING.get().m_49966_(), 2);
                else if (pick < 100) level.m_7731_(p.m_122178_(x, h, z), Blocks.f_49994_.m_49966_(), 2);
                else if (pick < 108) level.m_7731_(p.m_122178_(x, h, z), Blocks.f_50546_.m_49966_(), 2);
                any = true;
            } else if (d <= 2.3) { // kerbs: sparser paving
                // In the kerb band it is 46, 32 and 14 out of 128, with 36 left untouched.
                if (pick < 46) level.m_7731_(p.m_122178_(x, h, z), ModBlocks.WORN_PAVING.get().m_49966_(), 2);
                else if (pick < 78) level.m_7731_(p.m_122178_(x, h, z), Blocks.f_49994_.m_49966_(), 2);
                else if (pick < 92) level.m_7731_(p.m_122178_(x, h, z), Blocks.f_50546_.m_49966_(), 2);
                any = true;
            } else { // the roadside: waymarks and rubble
                // k is the index of the nearest mark. The sides alternate: even k is on side 1 and
                // odd k on side -1. Example: along 144 gives k = 2, so side 1.
                long k = Math.round(along / MARK_EVERY);
                boolean due = Math.abs(along - k * MARK_EVERY) < 0.55 && d >= 2.7 && d <= 3.5
                        && side == ((k & 1) == 0 ? 1 : -1);
                if (due) {
                    // A waymark stone; the ones that don't stand are a mossy stub without the top.
                    long m = Noise.hash(road ^ 0x3A9L, (int) k, 0L);
                    boolean stands = ((m >>> 12) & 7) < 5;
                    level.m_7731_(p.m_122178_(x, h, z), ModBlocks.RUINSTONE.get().m_49966_(), 2);
                    level.m_7731_(p.m_122178_(x, h + 1, z), (stands
                            ? ModBlocks.RUINSTONE_BRICKS.get() : ModBlocks.MOSSY_RUINSTONE_BRICKS.get()).m_49966_(), 2);
                    if (stands) level.m_7731_(p.m_122178_(x, h + 2, z), ModBlocks.WAYMARK.get().m_49966_(), 2);
                    any = true;
                } else if (pick < 5 && d <= 3.1) {
                    // Scattered rubble on the ground.
                    level.m_7731_(p.m_122178_(x, h + 1, z),
                            pick < 2 ? ModBlocks.MOSSY_RUINSTONE_BRICKS.get().m_49966_()
                                    : ModBlocks.RUINSTONE_BRICK_SLAB.get().m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM), 2);
                    any = true;
                }
            }
        }
        return any;
    }
}
