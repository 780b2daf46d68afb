/*
 * Reworks the 16 by 16 chunk that holds the origin, one column at a time, using a heightmap
 * snapshot that also covers a one-block ring around the chunk. For each column it compares the top
 * block with its four neighbours and reads an atlas rock value jittered by a per-column hash.
 * Steep or rocky columns get a run of biome-specific rock written over soil, with pale stone also
 * replaced in the cinder biome. Columns left alone that sit at the foot of a much taller neighbour
 * may instead have their surface soil swapped. Every random choice derives from the column's
 * coordinates, never from the context's random source, so a column's outcome depends only on its
 * position, heights, biome and existing blocks.
 */
package com.melvadex.world.gen.feature;

import com.melvadex.MelvaDexMod;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Lays biome-specific rock over the soil on the sides of drops and on rocky
 * ground, and swaps the surface soil at the foot of tall walls. Seeded per
 * column and chunk-local.
 */
public class CliffFacesFeature extends Feature<NoneFeatureConfiguration> {

    public CliffFacesFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    // Biome keys checked against the holder at each column.
    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, MelvaDexMod.id(name));
    }

    private static final ResourceKey<Biome> ASTRAL = key("astral_shelf");
    private static final ResourceKey<Biome> RIME = key("rimewater_highlands");
    private static final ResourceKey<Biome> CINDER = key("cinderfall_barrens");
    private static final ResourceKey<Biome> MIRE = key("weeping_mire");
    private static final ResourceKey<Biome> GLOAM = key("gloamwood");
    private static final ResourceKey<Biome> GLADE = key("everbloom_glade");
    private static final ResourceKey<Biome> TARN = key("tarnmere");
    private static final ResourceKey<Biome> MOOR = key("mistfall_moor");
    private static final ResourceKey<Biome> CRIMSON = key("crimson_sanctum");

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        Atlas atlas = AtlasHolder.get();
        // Clearing the low four bits rounds down to the chunk corner: x 37 gives 32 and x -3 gives
        // -16.
        int x0 = ctx.m_159777_().m_123341_() & ~15;
        int z0 = ctx.m_159777_().m_123343_() & ~15;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // One heightmap snapshot for the chunk plus a ring; everything below reads it,
        // so neighbour lookups never re-ask the level.
        int[] top = new int[18 * 18];
        // The index is (dz + 1) * 18 + dx + 1, and each entry holds the heightmap value minus one.
        for (int dz = -1; dz <= 16; dz++)
            for (int dx = -1; dx <= 16; dx++)
                top[(dz + 1) * 18 + dx + 1] = level.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, x0 + dx, z0 + dz) - 1;

        boolean any = false;
        for (int dz = 0; dz < 16; dz++)
            for (int dx = 0; dx < 16; dx++) {
                int i = (dz + 1) * 18 + dx + 1;
                int h = top[i];
                // Offsets of 1 reach the x neighbours and offsets of 18 the z neighbours; the ring
                // keeps edge columns in range.
                int lowest = Math.min(Math.min(top[i - 1], top[i + 1]), Math.min(top[i - 18], top[i + 18]));
                int highest = Math.max(Math.max(top[i - 1], top[i + 1]), Math.max(top[i - 18], top[i + 18]));
                int drop = h - lowest;
                int x = x0 + dx, z = z0 + dz;
                // The coordinate hash replaces a random source, so the same column always gets the
                // same dither, band offset and block picks.
                long seed = ((x * 341873128712L ^ z * 132897987541L) * 0x9E3779B97F4A7C15L);
                // Bits 24 to 31 of the hash are scaled to 0..1.
                double dither = ((seed >>> 24) & 0xFF) / 255.0;
                // The dither shifts rock by up to 0.07 either way, blurring the thresholds between
                // neighbouring columns.
                double rock = atlas.column(x, z).rock + (dither - 0.5) * 0.14;

                int from = Integer.MIN_VALUE, to = lowest;
                Holder<Biome> biome = null;
                // Since && binds tighter than ||, any one of three pairs qualifies: rock 0.55 with
                // a one-block drop is enough, and rock 0.70 needs no drop when dither is above
                // 0.35.
                if (rock >= 0.30 && drop >= 2 || rock >= 0.50 && drop >= 1 || rock >= 0.68 && dither > 0.35) {
                    from = h;                       // a proper face on a real drop
                    // With h = 70 and lowest 68, to becomes 64, so seven blocks from 70 down to 64
                    // are candidates.
                    to = Math.min(lowest, h - 6);   // ...carved deep on the rockiest ground
                } else if (drop >= 2) {
                    biome = level.m_204166_(p.m_122178_(x, h, z));
                    // Bare biomes show rock on smaller steps; everything else needs a taller one.
                    boolean bare = biome.m_203565_(MOOR) || biome.m_203565_(CINDER) || biome.m_203565_(ASTRAL) || biome.m_203565_(RIME);
                    // With drop 2, bare biomes start one block below the top; elsewhere drops 3 or
                    // 4 start at h - 1 and drop 5 starts at h. In this branch to stays at lowest.
                    if (drop >= (bare ? 2 : 3)) from = drop >= (bare ? 3 : 5) ? h : h - 1;
                }
                if (from != Integer.MIN_VALUE) {
                    // The biome is only looked up here when the first branch skipped the lookup.
                    if (biome == null) biome = level.m_204166_(p.m_122178_(x, h, z));
                    if (biome.m_203565_(MIRE)) continue;          // bogs don't have rock walls
                    // In the barrens, pale stone on the face is overwritten too.
                    boolean dark = biome.m_203565_(CINDER);
                    // The range is inclusive, and only soil cells, or pale cells in the cinder
                    // biome, are overwritten.
                    for (int y = from; y >= to; y--) {
                        BlockState state = level.m_8055_(p.m_122178_(x, y, z));
                        if (soil(state) || (dark && pale(state))) {
                            level.m_7731_(p, rock(biome, y, seed), 2);
                            any = true;
                        }
                    }
                    // Skips the wall-foot step, so a column gets at most one of the two
                    // treatments.
                    continue;
                }
                // Foot of a tall wall: a neighbour stands well above this column - swap its surface soil.
                if (highest - h < 6 || h <= 62 || (seed >>> 40 & 7) >= 3) continue;
                if (!soil(level.m_8055_(p.m_122178_(x, h, z)))) continue;
                biome = level.m_204166_(p);
                if (biome.m_203565_(MIRE) || biome.m_203565_(RIME)) continue;
                // Hash bit 44 chooses between the two replacement blocks outside the cinder biome.
                Block top2 = biome.m_203565_(CINDER) ? Blocks.f_50730_
                    : (((seed >>> 44) & 1) == 0 ? Blocks.f_49994_ : Blocks.f_50546_);
                level.m_7731_(p, top2.m_49966_(), 2);
                any = true;
            }
        return any;
    }

    /** Ground blocks that the rock may replace. */
    private static boolean soil(BlockState s) {
        return s.m_204336_(BlockTags.f_144274_) || s.m_60713_(Blocks.f_49994_) || s.m_60713_(Blocks.f_50127_)
            || s.m_60713_(Blocks.f_49992_) || s.m_60713_(Blocks.f_50129_) || s.m_60713_(ModBlocks.ASHEN_SOIL.get());
    }

    private static boolean pale(BlockState s) {
        return s.m_60713_(ModBlocks.AURELITE.get()) || s.m_60713_(ModBlocks.GILDED_AURELITE.get())
            || s.m_60713_(Blocks.f_152497_) || s.m_60713_(Blocks.f_152496_);
    }

    /**
     * Mixing y into the hash varies the pick from block to block, giving a value from 0 to 31.
     * Band 0 recurs every 12 blocks of height, and hash bit 20 shifts it by one between columns,
     * so stripes come out uneven. The pick < 9 and pick < 6 tests choose the first option for 9 or
     * 6 of the 32 values.
     */
    private static BlockState rock(Holder<Biome> biome, int y, long seed) {
        long r = (seed ^ y * 7146057691288625177L) * 0x9E3779B97F4A7C15L;
        int pick = (int) ((r >>> 33) & 31);
        int band = Math.floorMod(y + (int) ((seed >>> 20) & 1), 12);
        if (biome.m_203565_(ASTRAL)) return (band == 0 ? Blocks.f_152597_ : Blocks.f_152497_).m_49966_();
        if (biome.m_203565_(CINDER)) return (band == 0 ? Blocks.f_152597_ : pick < 9 ? Blocks.f_50730_ : Blocks.f_50137_).m_49966_();
        if (biome.m_203565_(RIME)) return band == 0 ? Blocks.f_152496_.m_49966_() : pick < 6 ? Blocks.f_50354_.m_49966_() : ModBlocks.AURELITE.get().m_49966_();
        // Every biome not matched above gets a band block here, which depends only on the crimson
        // check.
        if (band == 0) return (biome.m_203565_(CRIMSON) ? ModBlocks.GILDED_AURELITE.get() : Blocks.f_152496_).m_49966_();
        if (biome.m_203565_(GLOAM) || biome.m_203565_(GLADE) || biome.m_203565_(TARN)) {
            return pick < 6 ? Blocks.f_152544_.m_49966_() : ModBlocks.AURELITE.get().m_49966_();
        }
        return ModBlocks.AURELITE.get().m_49966_();
    }
}
