package com.melvadex.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.melvadex.MelvaDexMod;
import com.melvadex.TestHost;
import com.melvadex.block.entity.LumenShrineBlockEntity;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.ThresholdSites;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.structure.AureliaPiece;
import com.melvadex.world.structure.ThresholdStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.Test;

/**
 * Job 33: Aurelia's generator follows the Atlas (biomes through AtlasBiomeSource, ground through AtlasDensity),
 * a spread structure starts where the atlas puts it and its AureliaPiece builds the module; the Frozen Threshold
 * is a structure of the game.
 */
class AureliaGenerationTest {

    @Test
    void generatorStructuresAndThresholdFollowTheAtlas() {
        MinecraftServer server = TestHost.host().server;
        ServerLevel aurelia = server.m_129880_(ModDimensions.AURELIA);
        ChunkGenerator generator = aurelia.m_7726_().m_8481_();
        Atlas atlas = AtlasHolder.get();
        for (int[] at : new int[][] {{33002, 33002}, {33602, 32402}, {-32998, 33402}}) {
            Atlas.Column column = atlas.column(at[0], at[1]);
            assertTrue(aurelia.m_204166_(new BlockPos(at[0], 80, at[1])).m_203373_(MelvaDexMod.id(column.zone.id)),
                    "biome at " + at[0] + ", " + at[1]);
            int ground = generator.m_223235_(at[0], at[1], Heightmap.Types.OCEAN_FLOOR_WG, aurelia,
                    aurelia.m_7726_().m_214994_());
            assertEquals(column.height, ground, 1.5, "ground at " + at[0] + ", " + at[1]);
        }

        try {
            // The nearest wayside shrine the atlas gives; its structure starts there and builds a named shrine.
            String out = TestHost.run("tp 33000 100 33000 melvadex:aurelia", "/melvadex locate wayside_shrine 1");
            Matcher m = Pattern.compile("1\\. \\[(-?\\d+), (?:~|-?\\d+), (-?\\d+)\\]").matcher(out);
            assertTrue(m.find(), out);
            ChunkPos chunk = new ChunkPos(new BlockPos(Integer.parseInt(m.group(1)), 0, Integer.parseInt(m.group(2))));
            Structure shrine = aurelia.m_9598_().m_175515_(Registries.f_256944_)
                    .m_7745_(MelvaDexMod.id("wayside_shrine"));
            StructureStart start = ChunkGenerator.startFor(aurelia, chunk, shrine);
            assertTrue(start != null && start.m_73603_(), "no start in " + chunk);
            assertTrue(start.m_73602_().stream().allMatch(AureliaPiece.class::isInstance));
            BoundingBox box = start.m_73601_();
            for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
                for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                    ChunkPos c = new ChunkPos(cx, cz);
                    start.m_226850_(aurelia, aurelia.m_215010_(), generator, RandomSource.m_216335_(c.m_45588_()),
                            new BoundingBox(c.m_45604_(), aurelia.m_141937_(), c.m_45605_(), c.m_45608_(),
                                    aurelia.m_151558_() - 1, c.m_45609_()), c);
                }
            }
            boolean shrineBuilt = false;
            for (BlockPos p : BlockPos.m_121940_(new BlockPos(box.m_162395_(), box.m_162396_(), box.m_162398_()),
                    new BlockPos(box.m_162399_(), box.m_162400_(), box.m_162401_()))) {
                shrineBuilt |= aurelia.m_7702_(p) instanceof LumenShrineBlockEntity;
            }
            assertTrue(shrineBuilt, "no Lumen Shrine in " + box);
        } finally {
            TestHost.run("tp 33000 64 33000 minecraft:overworld");
        }

        // The Frozen Threshold is read into the game's structures with its own type.
        assertInstanceOf(ThresholdStructure.class, ThresholdSites.structure(server.m_129880_(Level.f_46428_)));
    }
}
