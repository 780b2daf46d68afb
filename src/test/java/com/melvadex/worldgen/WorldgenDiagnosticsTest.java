/*
 * Writes Aurelia's maps with worldgen map into the j11test folder, reads back metrics.txt and
 * checks that biomes.png and structures.png are not empty. It then sets the player down in
 * tarnmere and checks the spawns report. Finally it returns the player to the overworld and
 * deletes the folder.
 */
package com.melvadex.worldgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import com.melvadex.TestHost;
import com.melvadex.command.WorldgenCommands;

import org.junit.jupiter.api.Test;

/** Job 11: /melvadex worldgen map writes Aurelia's maps and metrics; /melvadex spawns reads the biome's spawners. */
class WorldgenDiagnosticsTest {

    @Test
    void mapOfAureliaAndSpawnsThere() throws IOException {
        // The folder is fetched before the command runs, so the finally block can delete it even
        // if an assertion fails.
        File dir = WorldgenCommands.folder("j11test");
        try {
            // The 192 blocks in the message is twice the 96 given.
            String out = TestHost.run("/melvadex worldgen map j11test 0 0 96 16");
            assertTrue(out.contains("Maps of 192 blocks written to previews/worldgen/j11test ("), out);
            String metrics = Files.readString(new File(dir, "metrics.txt").toPath());
            // The arrival terrace stands at the origin; the biomes are Aurelia's zones.
            assertTrue(metrics.contains("arrival_terrace") && metrics.contains("0 blocks"), metrics);
            assertTrue(metrics.matches("(?s).*\\n[a-z_]+ +\\d+\\.\\d%.*"), metrics);
            assertTrue(new File(dir, "biomes.png").length() > 0 && new File(dir, "structures.png").length() > 0);

            out = TestHost.run("tp 11000 100 11000 melvadex:aurelia", "/melvadex biome tarnmere", "/melvadex spawns");
            assertTrue(out.contains(" in melvadex:tarnmere"), out);
            assertTrue(out.contains("melvadex:bog_lurker 100% (1)"), out);
        } finally {
            TestHost.run("tp 11000 64 11000 minecraft:overworld");
            if (dir.exists()) {
                try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
                    // Reverse order puts each file before the folder that holds it, since
                    // File.delete leaves a folder that is not empty.
                    files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
                }
                // the previews folders too, when nothing else is in them
                dir.getParentFile().delete();
                dir.getParentFile().getParentFile().delete();
            }
        }
    }
}
