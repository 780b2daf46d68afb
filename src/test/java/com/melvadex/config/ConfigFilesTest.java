package com.melvadex.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.melvadex.TestHost;

import org.junit.jupiter.api.Test;

/**
 * Job 35: the COMMON config is read from its file at load, read again when the file changes (BossHealth.Reload),
 * saved when a command sets a value, and a value out of range is put back to its default.
 */
class ConfigFilesTest {

    /**
     * A relative path, resolved against the working directory, is the file the server reads.
     */
    private static final Path COMMON = Path.of("config", "melvadex-common.toml");

    @Test
    void theCommonConfigLivesInItsFile() throws IOException {
        Files.createDirectories(COMMON.getParent());
        // The file is written before any command, so the first values come from it and not from
        // defaults.
        Files.writeString(COMMON, "[bosses]\nisvardHealth = 450.0\n[threshold]\ngateMode = \"OPEN\"\n");
        try {
            String out = TestHost.run("/melvadex threshold status", "/melvadex isvard summon nointro",
                    "/melvadex isvard health 50", "entities 32");
            assertTrue(out.contains("Gate mode OPEN"), out);
            // A health of 50 gives 225.0 of 450.0, half the configured maximum.
            assertTrue(out.contains("melvadex:isvard") && out.contains("health 225.0/450.0"), out);
            // What the file left out was written in at its default, with its comment.
            assertTrue(Files.readString(COMMON).contains("# The Frozen Threshold"), Files.readString(COMMON));

            Files.writeString(COMMON, Files.readString(COMMON).replace("isvardHealth = 450.0", "isvardHealth = 600.0"));
            // One tick lets the change to the file be picked up. Health stays at half: 300 of 600.
            out = TestHost.run("tick", "entities 32");
            assertTrue(out.contains("health 300.0/600.0"), out);

            TestHost.run("/melvadex boss difficulty hard");
            assertTrue(Files.readString(COMMON).contains("damaDifficulty = \"HARD\""), Files.readString(COMMON));

            // 0.0 is out of range, so the value goes back to its default of 900, and the file is
            // rewritten with it. Half is then 450.
            Files.writeString(COMMON, Files.readString(COMMON).replace("isvardHealth = 600.0", "isvardHealth = 0.0"));
            out = TestHost.run("tick", "entities 32");
            assertTrue(out.contains("health 450.0/900.0"), out);
            assertTrue(Files.readString(COMMON).contains("isvardHealth = 900.0"), Files.readString(COMMON));
        } finally {
            // The file is deleted so the next run starts without it.
            Files.deleteIfExists(COMMON);
        }
    }
}
