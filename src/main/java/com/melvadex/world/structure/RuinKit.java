package com.melvadex.world.structure;

import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.world.gen.AtlasHolder;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The ruins' materials (ruinstone, gloamstone, aged gilding and metal) and the
 * builders that make masonry look old: ground finding, walls that stand only in
 * part, arches, rubble and snapped columns.
 */
public final class RuinKit {

    private RuinKit() {
    }

    private static BlockState of(Block block) {
        return block.m_49966_();
    }

    // ---- materials ----------------------------------------------------------------------------

    public static BlockState ruinstone() {
        return of(ModBlocks.RUINSTONE.get());
    }

    public static BlockState bricks() {
        return of(ModBlocks.RUINSTONE_BRICKS.get());
    }

    public static BlockState cracked() {
        return of(ModBlocks.CRACKED_RUINSTONE_BRICKS.get());
    }

    public static BlockState mossy() {
        return of(ModBlocks.MOSSY_RUINSTONE_BRICKS.get());
    }

    public static BlockState chiseled() {
        return of(ModBlocks.CHISELED_RUINSTONE.get());
    }

    public static BlockState relief() {
        return of(ModBlocks.RUINSTONE_RELIEF.get());
    }

    public static BlockState paving() {
        return of(ModBlocks.WORN_PAVING.get());
    }

    public static BlockState wall() {
        return of(ModBlocks.RUINSTONE_BRICK_WALL.get());
    }

    public static BlockState gilded() {
        return of(ModBlocks.GILDED_RUINSTONE.get());
    }

    public static BlockState gilding() {
        return of(ModBlocks.TARNISHED_GILDING.get());
    }

    public static BlockState dome() {
        return of(ModBlocks.GILT_DOME_TILES.get());
    }

    public static BlockState patina() {
        return of(ModBlocks.PATINA_PLATE.get());
    }

    public static BlockState viridian() {
        return of(ModBlocks.VIRIDIAN_TILES.get());
    }

    public static BlockState runic() {
        return of(ModBlocks.RUNIC_RUINSTONE.get());
    }

    public static BlockState gloamTiles() {
        return of(ModBlocks.GLOAMSTONE_TILES.get());
    }

    public static BlockState lamp() {
        return of(ModBlocks.RUIN_LAMP.get());
    }

    public static BlockState glowmoss() {
        return of(ModBlocks.GLOWMOSS.get());
    }

    public static BlockState brazier() {
        return of(ModBlocks.RUIN_BRAZIER.get());
    }

    public static BlockState air() {
        return Canvas.AIR;
    }

    /** A worn paving slab, in the top or bottom half. */
    public static BlockState slab(boolean top) {
        return slab(ModBlocks.WORN_PAVING_SLAB.get(), top);
    }

    /** Any slab block, in the top or bottom half. */
    public static BlockState slab(Block block, boolean top) {
        return block.m_49966_().m_61124_(SlabBlock.f_56353_, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    public static BlockState stairs(Direction facing, boolean top) {
        return ModBlocks.RUINSTONE_BRICK_STAIRS.get().m_49966_()
                .m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, top ? Half.TOP : Half.BOTTOM);
    }

    public static BlockState pillar(Direction.Axis axis) {
        return ModBlocks.RUINSTONE_PILLAR.get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis);
    }

    /** Ruinstone bricks aged toward cracked and mossy. */
    public static Palette stone(double age) {
        return Palette.weathered(bricks(), cracked(), mossy(), age);
    }

    /** Gloamstone bricks aged toward cracked (gloamstone takes no moss; glowmoss creeps on the oldest). */
    public static Palette dark(double age) {
        BlockState clean = of(ModBlocks.GLOAMSTONE_BRICKS.get());
        BlockState crack = of(ModBlocks.CRACKED_GLOAMSTONE_BRICKS.get());
        return Palette.weathered(clean, crack, age > 0.6 ? crack : clean, age);
    }

    /** A worn floor: paving, some ruinstone and bricks. */
    public static Palette floor() {
        return Palette.mix(new BlockState[]{paving(), ruinstone(), bricks(), cracked()},
                new double[]{6.0, 1.5, 1.0, 0.5});
    }

    // ---- the land -----------------------------------------------------------------------------

    private static boolean ground(BlockState s) {
        return !s.m_60795_() && !s.m_247087_() && s.m_60819_().m_76178_()
                && !s.m_204336_(BlockTags.f_13035_) && !s.m_204336_(BlockTags.f_13106_);
    }

    /**
     * The highest local y at or below {@code top}, at most {@code depth} blocks down, holding real ground
     * (solid, not replaceable, no fluid, no leaves or logs); {@link Integer#MIN_VALUE} when there is none
     * or the column is not in this chunk.
     */
    public static int ground(Canvas c, int x, int z, int top, int depth) {
        if (!c.columnInChunk(x, z)) {
            return Integer.MIN_VALUE;
        }
        int bottom = c.level.m_141937_() - c.origin().m_123342_();
        for (int y = top; y > top - depth && y >= bottom; y--) {
            if (ground(c.get(x, y, z))) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /** The biome (zone id) at the piece's origin. */
    public static String biome(Canvas c) {
        return AtlasHolder.get().biome(c.origin().m_123341_(), c.origin().m_123343_()).id;
    }

    /** A creature that lives in that biome, drawn to ruins. */
    public static EntityType<?> dweller(String biome) {
        return switch (biome) {
            case "weeping_mire", "tarnmere", "starlit_river" -> ModEntities.BOG_LURKER.get();
            case "rimewater_highlands", "mistfall_moor" -> ModEntities.FROST_WEAVER.get();
            case "cinderfall_barrens", "gloamwood", "sundered_plains" -> ModEntities.EMBER_WRAITH.get();
            case "astral_shelf" -> ModEntities.STAR_JELLY.get();
            default -> ModEntities.PETAL_WISP.get();
        };
    }

    // ---- builders -----------------------------------------------------------------------------

    /**
     * How many of a wall's {@code height} courses still stand at this column: the full height where
     * the masonry holds, worn down in patches; {@code decay} 0 keeps all, 1 leaves stumps.
     */
    public static int standing(Canvas c, int x, int z, int height, double decay) {
        double n = c.noise(x, 0, z, 5) * 0.75 + c.rand(x, 0x57414C4C, z) * 0.25;
        double loss = decay * (1.2 - n) * height;
        return Math.max(0, Math.min(height, (int) Math.round(height - loss)));
    }

    /** A straight wall from (x1, z1) to (x2, z2), each column cut down by {@link #standing}. */
    public static void brokenWall(Canvas c, int x1, int z1, int x2, int z2, int y, int height, double decay,
                                  Palette p) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                if (!c.columnInChunk(x, z)) {
                    continue;
                }
                int h = standing(c, x, z, height, decay);
                if (h > 0) {
                    c.fill(x, y, z, x, y + h - 1, z, p);
                }
            }
        }
    }

    /**
     * A round arch across x1..x2 in the plane z: its underside springs from {@code springY} at both
     * ends and rises {@code rise} at the middle; the masonry above it is filled level to one course over
     * the crown ({@code springY + rise + 1}, where a bridge's deck lies). The opening under it is left
     * as it is.
     */
    public static void archX(Canvas c, int x1, int x2, int z, int springY, int rise, Palette p) {
        int a = Math.min(x1, x2), b = Math.max(x1, x2);
        double mid = (a + b) / 2.0, half = Math.max(0.5, (b - a) / 2.0);
        int top = springY + rise + 1;
        for (int x = a; x <= b; x++) {
            double t = (x - mid) / half;
            int under = springY + (int) Math.round(rise * Math.sqrt(Math.max(0, 1 - t * t)));
            int from = x == a || x == b ? springY : under + 1;
            c.fill(x, from, z, x, top, z, p);
        }
    }

    /** Scatters fallen blocks and slabs over the ground of the area, {@code share} of its columns. */
    public static void rubble(Canvas c, int x1, int z1, int x2, int z2, int top, double share) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                if (!c.chance(x, 0x52554242, z, share)) {
                    continue;
                }
                int g = ground(c, x, z, top, 8);
                if (g == Integer.MIN_VALUE || !c.get(x, g + 1, z).m_60795_() && !c.get(x, g + 1, z).m_247087_()) {
                    continue;
                }
                double r = c.rand(x, 0x42524B, z);
                c.set(x, g + 1, z, r < 0.45 ? slab(false) : r < 0.7 ? cracked() : r < 0.85 ? mossy() : ruinstone());
            }
        }
    }

    /**
     * A drum column of {@code height} on (x, y, z): a base, a pillar shaft and a capital when it stands;
     * a snapped stump with its top course lying beside it when it does not.
     *
     * @param capital the block on top (chiseled ruinstone when null)
     * @param salt    varies the fall of a snapped column
     */
    public static void column(Canvas c, int x, int y, int z, int height, boolean standing,
                              @Nullable BlockState capital, int salt) {
        c.set(x, y, z, chiseled());
        if (standing) {
            c.fill(x, y + 1, z, x, y + height - 1, z, pillar(Direction.Axis.Y));
            c.set(x, y + height, z, capital == null ? chiseled() : capital);
            return;
        }
        int stump = Math.max(1, height);
        c.fill(x, y + 1, z, x, y + stump - 1, z, pillar(Direction.Axis.Y));
        c.set(x, y + stump, z, slab(false));
        // The fallen drum, lying on its side next to the stump.
        int dir = (int) (c.rand(x, 0x434F4C + salt, z) * 4);
        int dx = dir == 0 ? 1 : dir == 1 ? -1 : 0, dz = dir == 2 ? 1 : dir == 3 ? -1 : 0;
        int g = ground(c, x + 2 * dx, z + 2 * dz, y + 2, 6);
        if (g != Integer.MIN_VALUE) {
            c.set(x + 2 * dx, g + 1, z + 2 * dz, pillar(dx != 0 ? Direction.Axis.X : Direction.Axis.Z));
        }
    }
}
