/*
 * Scans every section of the chunk that holds the origin and replaces each water-tagged block in
 * the barrens biome with a lava form. Waterlogged blocks are only drained, liquid blocks become
 * lava with the same level value, and any other water block becomes default lava. Writes go to the
 * chunk, and the return value reports whether any block changed.
 */
package com.melvadex.world.gen.feature;

import com.melvadex.MelvaDexMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.FluidState;

/**
 * Converts every water block in the origin chunk to lava where the biome is
 * Cinderfall Barrens. Waterlogged blocks are drained instead, liquid blocks keep
 * their level, and water in other biomes is left alone.
 */
public class WaterToLavaFeature extends Feature<NoneFeatureConfiguration> {

    private static final ResourceKey<Biome> BARRENS =
            ResourceKey.m_135785_(Registries.f_256952_, MelvaDexMod.id("cinderfall_barrens"));

    public WaterToLavaFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        BlockPos origin = ctx.m_159777_();
        // Shifting right by 4 floors the block coordinate to a chunk coordinate, negatives
        // included, so x=-1 lands in chunk -1.
        int cx = origin.m_123341_() >> 4;
        int cz = origin.m_123343_() >> 4;
        ChunkAccess chunk = level.m_6325_(cx, cz);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        boolean changed = false;

        LevelChunkSection[] sections = chunk.m_7103_();
        for (int si = 0; si < sections.length; si++) {
            LevelChunkSection section = sections[si];
            // Sections that are all air, or whose palette holds no water state, are skipped
            // without reading their cells.
            if (section.m_188008_() || !section.m_63019_().m_63109_(s -> s.m_60819_().m_205070_(FluidTags.f_13131_))) continue;
            // The section index is turned into a section Y and multiplied by 16, so sections below
            // zero give negative base heights.
            int baseY = chunk.m_151568_(si) << 4;
            for (int y = 0; y < 16; y++) {
                for (int dx = 0; dx < 16; dx++) {
                    for (int dz = 0; dz < 16; dz++) {
                        BlockState s = section.m_62982_(dx, y, dz);
                        FluidState f = s.m_60819_();
                        if (!f.m_205070_(FluidTags.f_13131_)) continue;
                        p.m_122178_((cx << 4) + dx, baseY + y, (cz << 4) + dz);
                        // The biome is checked for each block, so a chunk on a biome border
                        // converts only its barrens part.
                        if (!level.m_204166_(p).m_203565_(BARRENS)) continue;
                        BlockState to;
                        // The waterlogged check comes first, so a waterlogged block is drained and
                        // never turned into lava.
                        if (s.m_61138_(BlockStateProperties.f_61362_)) {
                            to = s.m_61124_(BlockStateProperties.f_61362_, false); // keep the block, drop the water
                        } else if (s.m_60734_() instanceof LiquidBlock && s.m_61138_(LiquidBlock.f_54688_)) {
                            to = Blocks.f_49991_.m_49966_().m_61124_(LiquidBlock.f_54688_, s.m_61143_(LiquidBlock.f_54688_));
                        } else {
                            to = Blocks.f_49991_.m_49966_();
                        }
                        // The write uses the absolute position held in p, not the in-section
                        // offsets.
                        chunk.m_6978_(p, to, false);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }
}
