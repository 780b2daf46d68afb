/*
 * Walks a wandering line out from the origin and tries count stones along it. Each stone finds its
 * own ground, needs no fluid in the cell above, and is built either lying flat or upright with a
 * thickened base. Between stones the walker steps 3 to 5.5 blocks and turns by up to 0.45 radians
 * either way. The mark is placed once, in the first upright stone of height 4 or more, and true is
 * returned if at least one stone was built.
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

/**
 * Standing-stone cluster: a run of stones along a wandering line, most upright,
 * some fallen, the first tall upright carrying the mark block.
 *
 * Origins whose atlas column pad exceeds 0.25 are passed over.
 */
public class StandingStoneFeature extends Feature<StandingStoneFeature.Config> {

    /**
     * The codec checks heights against 2 to 14 and counts against 1 to 7, but not that min is at
     * most max; if min is larger, the rolls below use a spread of 1 and always give min.
     */
    public record Config(BlockState stone, BlockState worn, BlockState mark, int minHeight, int maxHeight,
                         int minCount, int maxCount) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockState.f_61039_.fieldOf("stone").forGetter(Config::stone),
                BlockState.f_61039_.fieldOf("worn").forGetter(Config::worn),
                BlockState.f_61039_.fieldOf("mark").forGetter(Config::mark),
                Codec.intRange(2, 14).fieldOf("min_height").forGetter(Config::minHeight),
                Codec.intRange(2, 14).fieldOf("max_height").forGetter(Config::maxHeight),
                Codec.intRange(1, 7).fieldOf("min_count").forGetter(Config::minCount),
                Codec.intRange(1, 7).fieldOf("max_count").forGetter(Config::maxCount)
        ).apply(i, Config::new));
    }

    public StandingStoneFeature() {
        super(Config.CODEC);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> ctx) {
        Config cfg = ctx.m_159778_();
        RandomSource random = ctx.m_225041_();
        BlockPos o = ctx.m_159777_();
        Kit kit = new Kit(ctx.m_159774_(), random, o);

        if (AtlasHolder.get().column(o.m_123341_(), o.m_123343_()).pad > 0.25) return false;

        // For example min 2 and max 4 give 2 plus a roll of 0 to 2, so 2 to 4 stones.
        int count = cfg.minCount() + random.m_188503_(Math.max(1, cfg.maxCount() - cfg.minCount() + 1));
        double a = random.m_188500_() * Math.PI * 2;
        double x = o.m_123341_() + 0.5, z = o.m_123343_() + 0.5;
        boolean any = false, marked = false;

        for (int k = 0; k < count; k++) {
            int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
            int g = kit.groundAt(bx, o.m_123342_() - 1, bz, 5);
            if (g != Integer.MIN_VALUE && kit.get(bx, g + 1, bz).m_60819_().m_76178_()) {
                int height = cfg.minHeight() + random.m_188503_(Math.max(1, cfg.maxHeight() - cfg.minHeight() + 1));
                // A stone falls only in runs longer than two and on a one-in-five roll; it lies at
                // most 5 blocks long, and each of its cells needs Kit.ground under it.
                if (count > 2 && random.m_188503_(5) == 0) {
                    // Fallen: the stone lies along the x or z axis.
                    int lx = random.m_188499_() ? 1 : 0, lz = 1 - lx;
                    for (int i = 0; i < Math.min(height, 5); i++)
                        if (Kit.ground(kit.get(bx + lx * i, g, bz + lz * i)))
                            kit.setIfOpen(bx + lx * i, g + 1, bz + lz * i,
                                    random.m_188503_(3) == 0 ? cfg.worn() : cfg.stone());
                } else {
                    // Upright; taller stones may lean near the top.
                    int leanAt = height > 4 && random.m_188503_(3) == 0 ? height - 2 : 99;
                    // Each lean offset is -1, 0 or 1, so a leaning stone can still come out
                    // straight; 99 means no lean, since it is above any allowed height.
                    int lx = random.m_188503_(3) - 1, lz = random.m_188503_(3) - 1;
                    for (int i = 0; i < height; i++) {
                        int px = bx + (i >= leanAt ? lx : 0), pz = bz + (i >= leanAt ? lz : 0);
                        kit.setIfOpen(px, g + 1 + i, pz, random.m_188503_(4) == 0 ? cfg.worn() : cfg.stone());
                        // Thickens the base: rows below 45% of the height get an x+1 block, and
                        // rows below 30% fill a 2x2; height 10 gives rows 0 to 4 with the extra
                        // block and rows 0 to 2 as full 2x2.
                        if (i < height * 0.45) {
                            kit.setIfOpen(px + 1, g + 1 + i, pz, random.m_188503_(3) == 0 ? cfg.worn() : cfg.stone());
                            if (i < height * 0.3) {
                                kit.setIfOpen(px, g + 1 + i, pz + 1, cfg.stone());
                                kit.setIfOpen(px + 1, g + 1 + i, pz + 1, random.m_188503_(3) == 0 ? cfg.worn() : cfg.stone());
                            }
                        }
                    }
                    // Setting the mark to air turns it off.
                    if (!marked && height >= 4 && !cfg.mark().m_60795_()) {
                        // set overwrites the stone at half height, and never lower than g+3;
                        // height 9 puts the mark at g+5.
                        kit.set(bx, g + 1 + Math.max(2, height / 2), bz, cfg.mark());
                        marked = true;
                    }
                }
                any = true;
            }
            // The walker advances even after a skipped stone, so a skipped site leaves a gap in
            // the line.
            double stride = 3.0 + random.m_188500_() * 2.5;
            a += (random.m_188500_() - 0.5) * 0.9;
            x += Math.cos(a) * stride;
            z += Math.sin(a) * stride;
        }
        return any;
    }
}
