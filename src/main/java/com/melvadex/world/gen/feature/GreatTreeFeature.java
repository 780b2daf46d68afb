package com.melvadex.world.gen.feature;

import com.melvadex.world.gen.AtlasHolder;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * A giant tree on a 2x2 trunk: splayed roots, forking limbs that end in
 * foliage, and a canopy capping the trunk.
 */
public class GreatTreeFeature extends Feature<GreatTreeFeature.Config> {
    public GreatTreeFeature() {
        super(Config.CODEC);
    }

    /**
     * Sets the f_61447_ property to true where the leaves state has it. Any other state is
     * returned unchanged, so a block without that property still works as accent.
     */
    private static BlockState persistent(BlockState leaves) {
        return leaves.m_61138_(BlockStateProperties.f_61447_)
                ? leaves.m_61124_(BlockStateProperties.f_61447_, true) : leaves;
    }

    public record Config(BlockState log, BlockState wood, BlockState leaves, int minHeight,
                         int maxHeight, int crown, boolean hanging, boolean mossy, boolean rounded,
                         Optional<BlockState> accent)
            implements FeatureConfiguration {
        /**
         * Only crown is range-checked (4 to 11). min_height and max_height accept any int. The
         * three flags default to false, and accent may be absent.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockState.f_61039_.fieldOf("log").forGetter(Config::log),
                BlockState.f_61039_.fieldOf("wood").forGetter(Config::wood),
                BlockState.f_61039_.fieldOf("leaves").forGetter(Config::leaves),
                Codec.INT.fieldOf("min_height").forGetter(Config::minHeight),
                Codec.INT.fieldOf("max_height").forGetter(Config::maxHeight),
                Codec.intRange(4, 11).fieldOf("crown").forGetter(Config::crown),
                Codec.BOOL.optionalFieldOf("hanging", false).forGetter(Config::hanging),
                Codec.BOOL.optionalFieldOf("mossy", false).forGetter(Config::mossy),
                Codec.BOOL.optionalFieldOf("rounded", false).forGetter(Config::rounded),
                BlockState.f_61039_.optionalFieldOf("accent").forGetter(Config::accent)
        ).apply(i, Config::new));
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> ctx) {
        Config cfg = ctx.m_159778_();
        RandomSource random = ctx.m_225041_();
        BlockPos origin = ctx.m_159777_();
        Kit kit = new Kit(ctx.m_159774_(), random, origin);

        int ox = origin.m_123341_(), oz = origin.m_123343_(), oy = origin.m_123342_();

        // No trees where the atlas pad is strong.
        if (AtlasHolder.get().column(origin.m_123341_(), origin.m_123343_()).pad > 0.25) return false;

        // A level-ish 2x2 footprint of soil.
        int lowest = Integer.MAX_VALUE, highest = Integer.MIN_VALUE;
        // Each of the four footprint columns must have soil within 4 blocks of the level below the
        // origin. One miss rejects the whole tree.
        for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++) {
            int g = kit.groundAt(ox + dx, oy - 1, oz + dz, 4);
            if (g == Integer.MIN_VALUE || !Kit.soil(kit.get(ox + dx, g, oz + dz)))
                return false;
            lowest = Math.min(lowest, g);
            highest = Math.max(highest, g);
        }
        // The four ground heights may differ by at most 3 blocks.
        if (highest - lowest > 3) return false;
        int base = lowest + 1; // first level above the lowest ground
        // If max_height is below min_height, the bound clamps to 1 and the height is exactly
        // minHeight. Example: min 20, max 28 gives 20 to 28.
        int height = cfg.minHeight + random.m_188503_(Math.max(1, cfg.maxHeight - cfg.minHeight + 1));
        // Reserves 8 blocks of headroom for the canopy. The rounded upper mass reaches trunkTop +
        // 7 + ceil(2.8) = base + height + 7.
        if (base + height + 8 >= ctx.m_159774_().m_151558_()) return false;
        // Every third block of the trunk column must be open.
        for (int y = base + 2; y < base + height; y += 3)
            if (!Kit.open(kit.get(ox, y, oz)) || !Kit.open(kit.get(ox + 1, y, oz + 1)))
                return false;

        BlockState log = Kit.along(cfg.log, Direction.Axis.Y);
        // Same result as persistent(cfg.leaves).
        BlockState leaves = cfg.leaves.m_61138_(BlockStateProperties.f_61447_)
                ? cfg.leaves.m_61124_(BlockStateProperties.f_61447_, true) : cfg.leaves;
        int trunkTop = base + height - 3; // trunk ends here

        // Bole: a 2x2 trunk reaching down below the lowest ground.
        for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++)
            for (int y = lowest - 2; y <= trunkTop; y++) {
                // Below base only open pockets are filled. From base upward soil is replaced too,
                // so on uneven ground the higher columns still get a full trunk.
                BlockState there = kit.get(ox + dx, y, oz + dz);
                // Fill open cells, and soil from the base upward.
                if (Kit.open(there) || (y >= base && Kit.soil(there)))
                    kit.set(ox + dx, y, oz + dz, log);
            }

        // Roots: splay outward from the trunk, following the ground.
        int roots = 4 + random.m_188503_(3);
        // A random starting angle, so the roots of neighbouring trees don't line up.
        double turn = random.m_188500_() * Math.PI * 2;
        for (int k = 0; k < roots; k++) {
            // The roots are spread evenly around the circle, each jittered by up to 0.25 radians
            // either way.
            double a = turn + k * Math.PI * 2 / roots + (random.m_188500_() - 0.5) * 0.5;
            int reach = 2 + random.m_188503_(3);
            int start = 1 + random.m_188503_(3); // how far up the trunk the root leaves
            for (int step = 1; step <= reach; step++) {
                // Positions are measured from ox + 1, the centre of the 2x2 trunk. The + 0.9
                // pushes even the first step out past the trunk.
                int x = (int) Math.floor(ox + 1 + Math.cos(a) * (step + 0.9));
                int z = (int) Math.floor(oz + 1 + Math.sin(a) * (step + 0.9));
                // The root starts up to 3 blocks up the trunk and drops one block per step until
                // it reaches base.
                int top = base + Math.max(0, start - step);
                int g = kit.groundAt(x, top, z, 6);
                // A root ends at the first step with no ground within 6 blocks.
                if (g == Integer.MIN_VALUE) break;
                // Always places at least the block just above the ground.
                for (int y = g + 1; y <= Math.max(top, g + 1); y++)
                    if (Kit.open(kit.get(x, y, z))) kit.set(x, y, z, cfg.wood);
            }
        }

        // Moss scattered on the soil around the trunk.
        if (cfg.mossy) {
            for (int k = 0; k < 14; k++) {
                // 14 tries over the 6x6 square from ox - 2 to ox + 3. Only air resting on soil
                // gets moss.
                int x = ox - 2 + random.m_188503_(6), z = oz - 2 + random.m_188503_(6);
                int g = kit.groundAt(x, base, z, 3);
                if (g != Integer.MIN_VALUE && kit.get(x, g + 1, z).m_60795_()
                        && Kit.soil(kit.get(x, g, z)))
                    kit.set(x, g + 1, z, Blocks.f_152543_.m_49966_());
            }
        }

        // Major limbs: a handful of forks that arc outward and up, each ending in
        // a bough of leaves.
        int limbs = 4 + random.m_188503_(3);
        double first = random.m_188500_() * Math.PI * 2;
        double cx = ox + 1, cz = oz + 1;
        for (int k = 0; k < limbs; k++) {
            double a = first + k * Math.PI * 2 / limbs + (random.m_188500_() - 0.5) * 0.6;
            // Forks are staggered up the trunk.
            double from = base + height * (0.5 + 0.32 * k / limbs) + random.m_188503_(2);
            // Limb length is between 62% and 100% of the crown.
            double length = cfg.crown * (0.62 + random.m_188500_() * 0.38);
            double rise = 2 + random.m_188500_() * 3;
            double ex = cx + Math.cos(a) * length, ez = cz + Math.sin(a) * length, ey = from + rise;
            // Starts 0.8 out from the centre. limb() only fills open cells, so the trunk logs are
            // kept.
            kit.limb(cx + Math.cos(a) * 0.8, from, cz + Math.sin(a) * 0.8, ex, ey, ez, cfg.wood);
            // Rounded trees get broad heads at the limb tips, sometimes in the
            // accent leaves; the others get a smaller, flatter bough.
            if (cfg.rounded) {
                double rr = 3.6 + random.m_188500_() * 1.4;
                // When an accent is configured, each rounded head has a 1 in 3 chance of using it.
                BlockState tone = cfg.accent.isPresent() && random.m_188503_(3) == 0
                        ? persistent(cfg.accent.get()) : leaves;
                kit.foliage(ex, ey + 1.5, ez, rr, rr * (0.72 + random.m_188500_() * 0.12), tone);
            } else {
                kit.foliage(ex, ey + 1, ez, 3.2 + random.m_188500_() * 1.4, 2.0 + random.m_188500_() * 0.8, leaves);
            }
        }
        // Crown tip continues the trunk, then the main canopy caps it.
        kit.limb(cx, trunkTop, cz, cx, trunkTop + 2, cz, cfg.wood);
        if (cfg.rounded) {
            // A broad, slightly flattened crown with a second mass above it.
            double top = Math.min(7.0, cfg.crown * 0.66 + 1.8);
            kit.foliage(cx, trunkTop + 3.5, cz, top, top * 0.72, leaves);
            // The upper mass is shifted by -2 to +2 on each horizontal axis.
            kit.foliage(cx + random.m_188503_(5) - 2, trunkTop + 7, cz + random.m_188503_(5) - 2,
                    3.6, 2.8, leaves);
        } else {
            kit.foliage(cx, trunkTop + 3, cz, Math.min(6.5, cfg.crown * 0.62 + 1.5), 3.0, leaves);
            kit.foliage(cx + random.m_188503_(5) - 2, trunkTop + 5.5, cz + random.m_188503_(5) - 2, 3.0, 2.0, leaves);
        }

        // Hanging strands of leaves draped below the canopy.
        if (cfg.hanging) {
            int r = cfg.crown + 3;
            for (int k = 0; k < 40; k++) {
                // Samples 40 columns across a square of side 2 * (crown + 3) + 1 centred on the
                // trunk.
                int x = (int) cx - r + random.m_188503_(2 * r + 1);
                int z = (int) cz - r + random.m_188503_(2 * r + 1);
                // find the canopy over this spot
                int y = base + height + 6;
                while (y > base + height / 2) {
                    // Matches any state of the leaves block. Accent leaves of another block are
                    // not found, so they get no strands.
                    if (kit.get(x, y, z).m_60713_(leaves.m_60734_())) break;
                    y--;
                }
                if (y > base + height / 2 && kit.get(x, y, z).m_60713_(leaves.m_60734_())) {
                    int low = y;
                    while (kit.get(x, low - 1, z).m_60713_(leaves.m_60734_())) low--;
                    int strand = 1 + random.m_188503_(3);
                    // A strand is 1 to 3 blocks and stops at the first non-air block below.
                    for (int d = 1; d <= strand && kit.get(x, low - d, z).m_60795_(); d++)
                        kit.set(x, low - d, z, leaves);
                }
            }
        }
        // Once the checks pass, placement always reports success.
        return true;
    }
}
