/*
 * Builds a cluster of two or three rough ellipsoid lumps sunk partly into the ground, filled from
 * the config's two block states. It gives up at once when the atlas column's pad exceeds 0.25 or
 * the block under the origin fails Kit.ground. After each lump the centre steps in a random
 * horizontal direction, and the next lump finds ground again under its new centre. All reads and
 * writes go through one Kit built from the level, random source and origin.
 */
package com.melvadex.world.gen.feature;

import com.melvadex.world.gen.AtlasHolder;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Clustered ellipsoids dropped along a wander line, partly buried. */
public class BoulderFeature extends Feature<BoulderFeature.Config> {

    /**
     * Both radii are limited to 1..6 and other_chance to 0..1; if min_radius exceeds max_radius,
     * every lump just uses min_radius.
     */
    public record Config(BlockState stone, BlockState other, float otherChance, float minRadius, float maxRadius)
        implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockState.f_61039_.fieldOf("stone").forGetter(Config::stone),
            BlockState.f_61039_.fieldOf("other").forGetter(Config::other),
            Codec.floatRange(0, 1).fieldOf("other_chance").forGetter(Config::otherChance),
            Codec.floatRange(1, 6).fieldOf("min_radius").forGetter(Config::minRadius),
            Codec.floatRange(1, 6).fieldOf("max_radius").forGetter(Config::maxRadius)
        ).apply(i, Config::new));
    }

    public BoulderFeature() {
        super(Config.CODEC);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> ctx) {
        Config cfg = ctx.m_159778_();
        RandomSource random = ctx.m_225041_();
        BlockPos o = ctx.m_159777_();
        Kit kit = new Kit(ctx.m_159774_(), random, o);
        if (AtlasHolder.get().column(o.m_123341_(), o.m_123343_()).pad > 0.25) return false;
        if (!Kit.ground(kit.get(o.m_123341_(), o.m_123342_() - 1, o.m_123343_()))) return false;

        int lumps = 2 + random.m_188503_(2);
        double cx = o.m_123341_() + 0.5, cz = o.m_123343_() + 0.5;
        boolean any = false;
        for (int k = 0; k < lumps; k++) {
            // The radius is uniform between min and max, so min 2, max 4 and a draw of 0.5 give r
            // = 3.
            double r = cfg.minRadius() + random.m_188500_() * Math.max(0, cfg.maxRadius() - cfg.minRadius());
            // The height radius is 65% to 95% of r, so r = 3 gives ry between 1.95 and 2.85,
            // flattening the lump.
            double ry = r * (0.65 + random.m_188500_() * 0.30);
            int g = kit.groundAt((int) Math.floor(cx), o.m_123342_() - 1, (int) Math.floor(cz), 5);
            if (g == Integer.MIN_VALUE) break; // no ground found - stop adding lumps
            // Ground 64 and ry 2 give cy 64.7, which floors to 64, so every cell with negative dy
            // lies below the ground block.
            double cy = g + ry * 0.35;        // partly buried
            int ir = (int) Math.ceil(r);
            for (int dy = -ir; dy <= ir; dy++)
                for (int dz = -ir; dz <= ir; dz++)
                    for (int dx = -ir; dx <= ir; dx++) {
                        // squash the silhouette slightly, then ragged-edge it
                        double d = (dx * dx + dz * dz) / (r * r) + (dy * dy) / (ry * ry);
                        // The cut-off is drawn fresh for each cell and falls between 0.82 and 1.0,
                        // so rim cells survive unevenly.
                        if (d > 1.0 - random.m_188501_() * 0.18) continue;
                        int x = (int) Math.floor(cx) + dx, y = (int) Math.floor(cy) + dy, z = (int) Math.floor(cz) + dz;
                        BlockState there = kit.get(x, y, z);
                        // Cells that are neither open nor soil keep their block.
                        if (!Kit.open(there) && !Kit.soil(there)) continue;
                        boolean high = dy > ry * 0.2;
                        // Cells above 20% of ry get the other block at 1.6 times other_chance and
                        // lower cells at half; other_chance 0.25 gives 0.4 above and 0.125 below.
                        BlockState make = random.m_188501_() < cfg.otherChance() * (high ? 1.6f : 0.5f) ? cfg.other() : cfg.stone();
                        kit.set(x, y, z, make);
                        any = true;
                    }
            double a = random.m_188500_() * Math.PI * 2;
            // Every radius lies between 1 and 6, so a step of 1.1 r is always shorter than the sum
            // of two radii, and consecutive lumps overlap horizontally.
            cx += Math.cos(a) * r * 1.1;
            cz += Math.sin(a) * r * 1.1;
        }
        // The result is false when no lump wrote a single cell.
        return any;
    }
}
