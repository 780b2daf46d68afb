/*
 * Picks and builds one small ruin at a feature origin. The site is rejected if it is on hub
 * ground, if the ground under the origin is not soil or has fluid above it, or if the ground three
 * blocks out in any of the four axis directions is more than one block off. The found ground
 * height g is then passed to one builder. Every builder writes through one shared Kit made from
 * the level, the random source and the origin. Builders look up ground again for each column
 * relative to g, so parts follow small slopes and skip columns where no ground is found.
 */
package com.melvadex.world.gen.feature;

import com.melvadex.registry.ModBlocks;
import com.melvadex.world.gen.AtlasHolder;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Ruin scatter. One feature at placement, five forms built from a single kit:
 * a broken pillar with its shaft fallen away in the grass; a stretch of low
 * standing wall with a gap knocked in it; a worn paving floor with a chiseled
 * block set on it; an open gate of two uneven jambs under a broken lintel end;
 * and a 2x2 plinth topped with a relief or slabs.
 *
 * Most blocks go only into open cells, the site must be level on real soil or
 * it is passed over, and sites on hub ground are skipped.
 *
 * With {@code bones} set, the feature raises a cluster of bone ribs in pairs
 * instead.
 */
public class RuinScatterFeature extends Feature<RuinScatterFeature.Config> {

    /**
     * The only setting is bones, and it defaults to false when the field is missing from the data.
     */
    public record Config(boolean bones) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("bones", false).forGetter(Config::bones)
        ).apply(i, Config::new));
    }

    public RuinScatterFeature() {
        super(Config.CODEC);
    }

    /**
     * Weighted pick from a roll of 0 to 9: 0 to 4 give plain bricks (half), 5 to 7 give mossy
     * bricks (three in ten), and 8 or 9 give cracked bricks (one in five).
     */
    private static BlockState brick(RandomSource random) {
        int r = random.m_188503_(10);
        return (r < 5 ? ModBlocks.RUINSTONE_BRICKS.get()
                : r < 8 ? ModBlocks.MOSSY_RUINSTONE_BRICKS.get()
                : ModBlocks.CRACKED_RUINSTONE_BRICKS.get()).m_49966_();
    }

    /**
     * Bottom-half slab; gate reuses it and switches it to the top half.
     */
    private static BlockState slab() {
        return ModBlocks.RUINSTONE_BRICK_SLAB.get().m_49966_()
                .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> ctx) {
        RandomSource random = ctx.m_225041_();
        BlockPos o = ctx.m_159777_();
        Kit kit = new Kit(ctx.m_159774_(), random, o);
        int x = o.m_123341_(), z = o.m_123343_();

        if (AtlasHolder.get().hubGround(x, z, 5.0)) return false;
        // g is the ground height under the origin, and Integer.MIN_VALUE from groundAt means no
        // ground was found, so the site is dropped.
        int g = kit.groundAt(x, o.m_123342_() - 1, z, 4);
        if (g == Integer.MIN_VALUE || !Kit.soil(kit.get(x, g, z))
                || !kit.get(x, g + 1, z).m_60819_().m_76178_()) return false;
        // Level ground only: a ruin does not straddle a hillside.
        for (int[] d : new int[][]{{3, 0}, {-3, 0}, {0, 3}, {0, -3}}) {
            // Each probe searches around g, so with g=64 the neighbours are accepted only at 63,
            // 64 or 65.
            int n = kit.groundAt(x + d[0], g, z + d[1], 3);
            if (n == Integer.MIN_VALUE || Math.abs(n - g) > 1) return false;
        }

        if (ctx.m_159778_().bones()) {
            ribs(kit, random, x, g, z);
            return true;
        }
        // A roll of 0 to 4 gives each form an equal chance, and 4 falls through to the plinth.
        switch (random.m_188503_(5)) {
            case 0 -> pillar(kit, random, x, g, z);
            case 1 -> wall(kit, random, x, g, z);
            case 2 -> floor(kit, random, x, g, z);
            case 3 -> gate(kit, random, x, g, z);
            default -> plinth(kit, random, x, g, z);
        }
        return true;
    }

    /**
     * Lays a brick base at g, stacks one to three upright drums on it, then lays a fallen shaft
     * along a random horizontal direction with its axis turned that way; for example from=3 and
     * len=2 cover steps 3 and 4 out.
     */
    private static void pillar(Kit kit, RandomSource random, int x, int g, int z) {
        BlockState drum = ModBlocks.RUINSTONE_PILLAR.get().m_49966_();
        kit.set(x, g, z, ModBlocks.RUINSTONE_BRICKS.get().m_49966_());
        int h = 1 + random.m_188503_(3);
        for (int i = 1; i <= h; i++) kit.setIfOpen(x, g + i, z, drum);
        Direction dir = Direction.Plane.HORIZONTAL.m_235690_(random);
        BlockState lying = drum.m_61124_(BlockStateProperties.f_61365_, dir.m_122434_());
        int from = 2 + random.m_188503_(2), len = 2 + random.m_188503_(3);
        for (int i = from; i < from + len; i++) {
            int px = x + dir.m_122429_() * i, pz = z + dir.m_122431_() * i;
            int n = kit.groundAt(px, g, pz, 2);
            // Shaft cells without ground nearby are skipped, and one cell in five is dropped at
            // random, which breaks the shaft into pieces.
            if (n == Integer.MIN_VALUE || random.m_188503_(5) == 0) continue;
            kit.setIfOpen(px, n + 1, pz, lying);
        }
    }

    /**
     * Builds 4 to 8 columns from the origin along one horizontal direction, each on a brick set at
     * its own ground height.
     */
    private static void wall(Kit kit, RandomSource random, int x, int g, int z) {
        Direction dir = Direction.Plane.HORIZONTAL.m_235690_(random);
        int len = 4 + random.m_188503_(5);
        int tall = 2 + random.m_188503_(3);
        for (int i = 0; i < len; i++) {
            int px = x + dir.m_122429_() * i, pz = z + dir.m_122431_() * i;
            int n = kit.groundAt(px, g, pz, 2);
            if (n == Integer.MIN_VALUE) continue;
            // Height falls off with distance and a 0-or-1 roll and is floored at zero; with
            // tall=4, column i=5 gets 4-2-r, which is 2 or 1 courses.
            int h = Math.max(0, tall - i / 2 - random.m_188503_(2));
            kit.set(px, n, pz, brick(random));
            for (int y = 1; y <= h; y++) kit.setIfOpen(px, n + y, pz, brick(random));
            // Columns cut below full height get a bottom slab cap one time in three.
            if (h < tall && random.m_188503_(3) == 0) kit.setIfOpen(px, n + h + 1, pz, slab());
        }
        // Knock a gap into the second course of the taller walls.
        if (tall >= 3) kit.set(x + dir.m_122429_(), g + 2, z + dir.m_122431_(),
                Blocks.f_50016_.m_49966_());
    }

    /**
     * Paves a roughly round patch of radius 2 or 3 and keeps cells where dx²+dz² ≤ r²+1; with r=2,
     * cell (2,1) at 5 is kept and (2,2) at 8 is not, and one cell in four is skipped at random.
     */
    private static void floor(Kit kit, RandomSource random, int x, int g, int z) {
        int r = 2 + random.m_188503_(2);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > r * r + 1 || random.m_188503_(4) == 0) continue;
                int n = kit.groundAt(x + dx, g, z + dz, 1);
                // Paving replaces only soil with no fluid above, the same test the origin passed,
                // so the patch stops at water and non-soil.
                if (n == Integer.MIN_VALUE || !Kit.soil(kit.get(x + dx, n, z + dz))
                        || !kit.get(x + dx, n + 1, z + dz).m_60819_().m_76178_()) continue;
                // One paved cell in six uses the vanilla block instead of worn paving.
                kit.set(x + dx, n, z + dz,
                        random.m_188503_(6) == 0 ? Blocks.f_49994_.m_49966_()
                                : ModBlocks.WORN_PAVING.get().m_49966_());
            }
        }
        // Half the time a chiseled block stands at the centre, one above g, not above that cell's
        // own paving height.
        if (random.m_188499_())
            kit.setIfOpen(x, g + 1, z, ModBlocks.CHISELED_RUINSTONE.get().m_49966_());
    }

    /**
     * Builds two jambs four blocks apart along a random direction: the first is 3 or 4 high and
     * the second 1 to 4 high, each on a brick base at its own ground height.
     */
    private static void gate(Kit kit, RandomSource random, int x, int g, int z) {
        Direction dir = Direction.Plane.HORIZONTAL.m_235690_(random);
        int span = 4;
        int h1 = 3 + random.m_188503_(2), h2 = 1 + random.m_188503_(4);
        for (int end = 0; end < 2; end++) {
            int px = x + dir.m_122429_() * end * span, pz = z + dir.m_122431_() * end * span;
            int n = kit.groundAt(px, g, pz, 2);
            if (n == Integer.MIN_VALUE) continue;
            kit.set(px, n, pz, ModBlocks.RUINSTONE_BRICKS.get().m_49966_());
            int h = end == 0 ? h1 : h2;
            // A jamb three or more courses high ends in a chiseled block, while shorter jambs are
            // brick all the way up.
            for (int y = 1; y <= h; y++)
                kit.setIfOpen(px, n + y, pz, y == h && h >= 3
                        ? ModBlocks.CHISELED_RUINSTONE.get().m_49966_() : brick(random));
            // The lintel only where the tall jamb still stands to carry it.
            if (end == 0 && h >= 4) kit.setIfOpen(px + dir.m_122429_(), n + h, pz + dir.m_122431_(),
                    slab().m_61124_(SlabBlock.f_56353_, SlabType.TOP));
        }
    }

    /**
     * Each of the four columns finds its own ground, but the crown pieces are placed at g+2, so
     * they sit right on the riser only where that column's ground equals g.
     */
    private static void plinth(Kit kit, RandomSource random, int x, int g, int z) {
        // A 2x2 low base of brick under a one-course riser.
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                int n = kit.groundAt(x + dx, g, z + dz, 1);
                if (n == Integer.MIN_VALUE) continue;
                kit.set(x + dx, n, z + dz, ModBlocks.RUINSTONE_BRICKS.get().m_49966_());
                // The riser is mossy one time in three and plain ruinstone otherwise.
                kit.setIfOpen(x + dx, n + 1, z + dz, random.m_188503_(3) == 0
                        ? ModBlocks.MOSSY_RUINSTONE_BRICKS.get().m_49966_()
                        : ModBlocks.RUINSTONE.get().m_49966_());
            }
        }
        // Half the time a relief crowns the origin corner and otherwise a slab does; one time in
        // three the opposite corner also gets a slab.
        kit.setIfOpen(x, g + 2, z, random.m_188499_()
                ? ModBlocks.RUINSTONE_RELIEF.get().m_49966_() : slab());
        if (random.m_188503_(3) == 0)
            kit.setIfOpen(x + 1, g + 2, z + 1, slab());
    }

    /**
     * Raises 3 to 5 rib pairs spaced two blocks apart along dir, with each rib standing two blocks
     * to one side across dir.
     */
    private static void ribs(Kit kit, RandomSource random, int x, int g, int z) {
        Direction dir = Direction.Plane.HORIZONTAL.m_235690_(random);
        Direction across = dir.m_122427_();
        BlockState up = Blocks.f_50453_.m_49966_();
        BlockState over = up.m_61124_(BlockStateProperties.f_61365_, across.m_122434_());
        int count = 3 + random.m_188503_(3);
        for (int k = 0; k < count; k++) {
            int cx = x + dir.m_122429_() * k * 2, cz = z + dir.m_122431_() * k * 2;
            // Rise is 2 at the end ribs and 3 in between, less one on a one-in-four roll, so a
            // middle rib that takes the drop is 2 high.
            int rise = 2 + (k == 0 || k == count - 1 ? 0 : 1) - (random.m_188503_(4) == 0 ? 1 : 0);
            for (int s = -1; s <= 1; s += 2) {
                int px = cx + across.m_122429_() * 2 * s, pz = cz + across.m_122431_() * 2 * s;
                int n = kit.groundAt(px, g, pz, 3);
                // A rib is left out where no ground is found, and also one time in six.
                if (n == Integer.MIN_VALUE || random.m_188503_(6) == 0) continue;
                for (int y = 1; y <= rise; y++) kit.setIfOpen(px, n + y, pz, up);
                // The cap is laid crosswise one block inward at rise+1, so the two caps of a pair
                // end at cx±1 and point toward each other.
                kit.setIfOpen(px - across.m_122429_() * s, n + rise + 1,
                        pz - across.m_122431_() * s, over);
            }
        }
    }
}
