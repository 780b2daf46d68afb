package com.melvadex.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.melvadex.MelvaDexMod;
import com.melvadex.TestHost;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.ThresholdSites;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.structure.ThresholdStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;

/**
 * Job 33: Aurelia's generator follows the Atlas (biomes through AtlasBiomeSource, ground through AtlasDensity);
 * a spread structure starts where the atlas puts it and, when the player arrives and its chunks are generated, its
 * AureliaPiece has built the module and the biome's features stand round it; the Frozen Threshold is a structure
 * of the game.
 */
class AureliaGenerationTest {

    @Test
    void generatorStructuresAndThresholdFollowTheAtlas() {
        MinecraftServer server = TestHost.host().server;
        ServerLevel aurelia = server.m_129880_(ModDimensions.AURELIA);
        ChunkGenerator generator = aurelia.m_7726_().m_8481_();
        Atlas atlas = AtlasHolder.get();
        // Three sample columns, spread over different corners; each must match the atlas in both
        // biome and ground height.
        for (int[] at : new int[][] {{33002, 33002}, {33602, 32402}, {-32998, 33402}}) {
            Atlas.Column column = atlas.column(at[0], at[1]);
            // The biome is read at y 80 and must be the id of the atlas zone for that column.
            assertTrue(aurelia.m_204166_(new BlockPos(at[0], 80, at[1])).m_203373_(MelvaDexMod.id(column.zone.id)),
                    "biome at " + at[0] + ", " + at[1]);
            // OCEAN_FLOOR_WG ignores water, so the top of the generated ground is compared, not a
            // lake surface.
            int ground = generator.m_223235_(at[0], at[1], Heightmap.Types.OCEAN_FLOOR_WG, aurelia,
                    aurelia.m_7726_().m_214994_());
            // The atlas height may be fractional while the heightmap is whole blocks, hence the
            // 1.5 block tolerance.
            assertEquals(column.height, ground, 1.5, "ground at " + at[0] + ", " + at[1]);
        }

        try {
            // The nearest wayside shrine the atlas gives: its chunks are generated when the player arrives, and
            // its piece has built the named shrine standing on the start; the biome's features stand round it.
            String out = TestHost.run("tp 33000 100 33000 melvadex:aurelia", "/melvadex locate wayside_shrine 1");
            // Here y must be a number, since it is used to find the shrine block.
            Matcher m = Pattern.compile("1\\. \\[(-?\\d+), (-?\\d+), (-?\\d+)\\]").matcher(out);
            assertTrue(m.find(), out);
            int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2)), z = Integer.parseInt(m.group(3));
            // The player arrives 4 blocks above the start so its chunks get generated, then y-2 to
            // y+4 is probed for the shrine.
            List<String> lines = new ArrayList<>(List.of("tp " + x + " " + (y + 4) + " " + z + " melvadex:aurelia"));
            for (int dy = -2; dy <= 4; dy++) {
                lines.add("block " + x + " " + (y + dy) + " " + z);
            }
            out = TestHost.run(lines.toArray(new String[0]));
            // The shrine block and its ShrineName data must both appear somewhere among the probed
            // blocks.
            assertTrue(out.contains(": Block{melvadex:lumen_shrine}") && out.contains("ShrineName:"), out);

            boolean tree = false;
            ChunkPos at = new ChunkPos(new BlockPos(x, 0, z));
            // Scans the start chunk and 16 blocks round it (48 by 48 columns), from y 64 to y 90.
            for (BlockPos p : BlockPos.m_121940_(new BlockPos(at.m_45604_() - 16, 64, at.m_45605_() - 16),
                    new BlockPos(at.m_45608_() + 16, 90, at.m_45609_() + 16))) {
                tree |= aurelia.m_8055_(p).m_60713_(ModBlocks.EVERWOOD_LOG.get());
            }
            assertTrue(tree, "no everwood (a feature of the biome) by the shrine");
        } finally {
            // The player is always sent back to the overworld, even when an assertion fails.
            TestHost.run("tp 33000 64 33000 minecraft:overworld");
        }

        // The Frozen Threshold is read into the game's structures with its own type.
        assertInstanceOf(ThresholdStructure.class, ThresholdSites.structure(server.m_129880_(Level.f_46428_)));
    }
}
