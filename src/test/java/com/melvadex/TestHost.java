package com.melvadex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.Main;

/** The console host booted once for all tests; {@link #run} gives what the actions printed. */
public final class TestHost {

    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;

    private TestHost() {}

    public static synchronized Main host() {
        if (host == null) {
            // Redirected before boot so everything the host prints from then on goes into OUT.
            // Autoflush keeps the buffer current after each println.
            System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
            host = Main.boot();
        }
        return host;
    }

    /** Runs the action lines as typed at the console and returns what they printed. */
    public static synchronized String run(String... lines) {
        Main main = host();
        // Cleared first, so the result holds only what these lines printed.
        OUT.reset();
        for (String line : lines) main.run(line);
        return OUT.toString(StandardCharsets.UTF_8);
    }
}
