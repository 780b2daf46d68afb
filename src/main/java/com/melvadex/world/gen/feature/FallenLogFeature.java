/*
 * Lays a straight fallen log in a random horizontal direction, with an optional topper block on
 * its cells and sometimes an upright stump behind it. The length is chosen first, because the
 * atlas hubGround check that can reject the spot depends on it. Every trunk cell is checked before
 * any block is written, so a trunk is placed whole or not at all.
 */
package com.melvadex.world.gen.feature;

import com.melvadex.world.gen.AtlasHolder;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Fallen logs lying along the ground, with an optional topper and a short upright stump nearby. */
public class FallenLogFeature extends Feature<FallenLogFeature.Config> {

    /**
     * Both lengths are limited to 2..12; topper_chance defaults to 0, so no toppers appear unless
     * a chance is given.
     */
    public record Config(BlockState log, int minLength, int maxLength, BlockState topper, float topperChance)
        implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockState.f_61039_.fieldOf("log").forGetter(Config::log),
            Codec.intRange(2, 12).fieldOf("min_length").forGetter(Config::minLength),
            Codec.intRange(2, 12).fieldOf("max_length").forGetter(Config::maxLength),
            BlockState.f_61039_.optionalFieldOf("topper", Blocks.f_50016_.m_49966_()).forGetter(Config::topper),
            Codec.floatRange(0, 1).optionalFieldOf("topper_chance", 0f).forGetter(Config::topperChance)
        ).apply(i, Config::new));
    }

    public FallenLogFeature() {
        super(Config.CODEC);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> ctx) {
        Config cfg = ctx.m_159778_();
        RandomSource random = ctx.m_225041_();
        BlockPos o = ctx.m_159777_();
        Kit kit = new Kit(ctx.m_159774_(), random, o);
        Direction dir = Direction.Plane.HORIZONTAL.m_235690_(random);
        // Length is min + a draw below (max - min + 1): min 3 and max 5 give 3 to 5. If max is
        // below min, the clamp to 1 makes the length exactly min.
        int length = cfg.minLength() + random.m_188503_(Math.max(1, cfg.maxLength() - cfg.minLength() + 1));
        if (AtlasHolder.get().hubGround(o.m_123341_(), o.m_123343_(), length)) return false;

        // The trunk must rest where it lands - ground below, open and dry where it lies.
        int y = o.m_123342_();
        // All cells share the origin's y, so the trunk is rejected wherever the ground under it
        // steps up or down.
        for (int k = 0; k < length; k++) {
            int x = o.m_123341_() + dir.m_122429_() * k, z = o.m_123343_() + dir.m_122431_() * k;
            BlockState under = kit.get(x, y - 1, z);
            if (!Kit.ground(under) || !Kit.open(kit.get(x, y, z)) || !kit.get(x, y, z).m_60819_().m_76178_()) return false;
        }

        // Kit.along sets the log state's axis from the direction, so the trunk's blocks line up
        // with the way it lies.
        BlockState log = Kit.along(cfg.log(), dir.m_122434_());
        for (int k = 0; k < length; k++) {
            int x = o.m_123341_() + dir.m_122429_() * k, z = o.m_123343_() + dir.m_122431_() * k;
            kit.set(x, y, z, log);
            // Each cell draws separately and only takes a topper where the block above passes the
            // check on the next line.
            if (!cfg.topper().m_60795_() && random.m_188501_() < cfg.topperChance() && kit.get(x, y + 1, z).m_60795_()) {
                kit.set(x, y + 1, z, cfg.topper());
            }
        }
        // A short upright stump two blocks behind the trunk's start, sometimes two tall.
        int sx = o.m_123341_() - dir.m_122429_() * 2, sz = o.m_123343_() - dir.m_122431_() * 2;
        // The stump is checked on its own; failing it leaves the trunk in place.
        if (Kit.ground(kit.get(sx, y - 1, sz)) && Kit.open(kit.get(sx, y, sz))) {
            kit.set(sx, y, sz, Kit.along(cfg.log(), Direction.Axis.Y));
            // A second stump block follows about one time in three.
            if (random.m_188503_(3) == 0 && kit.get(sx, y + 1, sz).m_60795_()) {
                kit.set(sx, y + 1, sz, Kit.along(cfg.log(), Direction.Axis.Y));
            }
        }
        // True once the trunk is placed, whether or not the stump was.
        return true;
    }
}
