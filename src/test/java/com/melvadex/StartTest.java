package com.melvadex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void theHostLoadsTheModAndRunsItsCommands() {
        String out = TestHost.run("/melvadex story check", "/melvadex sky status");
        assertTrue(out.contains("[feedback] Nothing is wrong with it."), out);
        assertTrue(out.contains("[feedback] Aurelia: time of day"), out);
    }
}
