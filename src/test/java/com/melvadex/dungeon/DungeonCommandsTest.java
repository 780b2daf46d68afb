/*
 * Checks the /melvadex crypt, coliseum and altar commands against sites that the locators find in
 * Aurelia, not against hand-placed ones. The crypt test compares command replies and block states
 * with CryptLocator's nearest crypt, probing gate spots through has. The coliseum test compares
 * replies with ColiseumLocator's altar. It then runs the altar commands at the Ring given by
 * RingSite.altar(), stepping through a summon, a kill and a time advance. Each reply depends on
 * the state the previous command left, so the commands must keep their order. Both tests end by
 * sending the player to the overworld origin.
 */
package com.melvadex.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.entity.huntress.ScarletHuntressEntity;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModItems;
import com.melvadex.world.ColiseumLocator;
import com.melvadex.world.CryptLocator;
import com.melvadex.world.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** Job 13: {@code /melvadex crypt ...}, {@code coliseum ...} and {@code altar ...} on the generated sites. */
class DungeonCommandsTest {

    /**
     * Suffix added to tp so the teleport names Aurelia.
     */
    private static final String AU = " melvadex:aurelia";

    @Test
    void cryptCommandsFindAndOpenTheGeneratedCrypt() {
        ServerPlayer p = TestHost.host().player;
        // The Aurelia level, used both by the locators and for reading block states.
        ServerLevel aurelia = TestHost.host().server.m_129880_(ModDimensions.AURELIA);
        try {
            String out = TestHost.run("/melvadex crypt locate");
            assertTrue(out.contains("The nearest Petal Crypt has its graveyard gate at"), out);
            // The crypt is searched from 0 97 0; the block probes below only make sense if this is
            // the crypt the commands acted on.
            CryptLocator.Crypt crypt = CryptLocator.nearest(aurelia, new BlockPos(0, 97, 0));
            assertNotNull(crypt);
            // Its chunks are generated as the commands read them: the crypt stands where its start is.

            TestHost.run("/melvadex crypt tp vestibule");
            // A value under 9 from m_123331_ against the locator's vestibule spot counts as
            // arriving there.
            assertTrue(p.m_20183_().m_123331_(crypt.at(CryptLocator.Spot.VESTIBULE)) < 9, "at the vestibule: " + p.m_20183_());
            // An unknown spot name must give a reply and no teleport.
            out = TestHost.run("/melvadex crypt tp nowhere");
            assertTrue(out.contains("No such place in the crypt: nowhere"), out);

            // Crypt-relative offset -6 29 -13 holds the Sexton gate; the same offset is probed
            // again after the command to show it was removed.
            assertTrue(has(aurelia, crypt, -6, 29, -13, ModBlocks.SEXTON_GATE.get()));
            assertTrue(TestHost.run("/melvadex crypt gate").contains("The Sexton's gate stands open"));
            assertFalse(has(aurelia, crypt, -6, 29, -13, ModBlocks.SEXTON_GATE.get()), "the gate is gone");
            // A second gate command on an already open gate must say so and not fail.
            assertTrue(TestHost.run("/melvadex crypt gate").contains("That gate is already open"));
            // Lifting the bar must clear the barred gate around offset -20 19 -63.
            assertTrue(TestHost.run("/melvadex crypt shortcut").contains("The bar is lifted"));
            assertFalse(has(aurelia, crypt, -20, 19, -63, ModBlocks.BARRED_GATE.get()), "the bar is gone");
            // The first walls command removes the false walls; the second finds none left.
            assertTrue(TestHost.run("/melvadex crypt walls").contains("were never there"));
            assertTrue(TestHost.run("/melvadex crypt walls").contains("no false wall left"));
            // The key is looked for in the inventory's main list, not in the hand, which holds the
            // blade.
            TestHost.run("hold melvadex:lumen_blade", "/melvadex crypt key");
            assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.SEXTON_KEY.get())), "the key");
        } finally {
            TestHost.run("hold minecraft:air", "tp 0 64 0 minecraft:overworld");
        }
    }

    @Test
    void coliseumAndAltarCommands() {
        ServerPlayer p = TestHost.host().player;
        ServerLevel aurelia = TestHost.host().server.m_129880_(ModDimensions.AURELIA);
        try {
            String out = TestHost.run("/melvadex coliseum locate");
            // The reply must quote this altar as "x, y, z", so both the locate command and the
            // locator must agree on it.
            BlockPos altar = ColiseumLocator.altar(aurelia);
            assertNotNull(altar, out);
            assertTrue(out.contains("its altar is at " + altar.m_123341_() + ", " + altar.m_123342_() + ", "
                    + altar.m_123343_()), out);
            // Building is refused because the Ring already stands.
            assertTrue(TestHost.run("/melvadex coliseum build").contains("already has its Ring"));
            TestHost.run("/melvadex coliseum tp");
            // Passes only in the Aurelia level and within the squared bound 40 * 40 of the altar.
            assertTrue(p.m_9236_() == aurelia && p.m_20183_().m_123331_(altar) < 40 * 40, "at the Ring: " + p.m_20183_());
            assertTrue(TestHost.run("/melvadex coliseum tp nowhere").contains("No such place in the Ring: nowhere"));

            // The altar commands take the altar within 16 blocks of the player: this tests' own Ring.
            BlockPos own = RingSite.altar();
            // The event and the altar are cleared first so that status starts at "nothing owing".
            TestHost.run("tp 24000 " + (own.m_123342_() + 1) + " 8" + AU, "/melvadex event clear", "/melvadex altar reset");
            assertTrue(TestHost.run("/melvadex altar status").contains("nothing owing; Blood Moon not up"));
            assertTrue(TestHost.run("/melvadex altar summon").contains("The altar calls her, moon or no moon"));
            // Exactly one living Huntress within 40 of the player after the forced summon.
            assertEquals(1, aurelia.m_6443_(ScarletHuntressEntity.class, p.m_20191_().m_82400_(40),
                    ScarletHuntressEntity::m_6084_).size());
            // A second summon while she is out must be refused.
            assertTrue(TestHost.run("/melvadex altar summon").contains("She is already out of this altar"));
            assertTrue(TestHost.run("/melvadex altar status").contains("the Huntress is out"));
            // She is killed and 100 ticks pass, after which the altar reports that it is spent.
            TestHost.run("/melvadex huntress kill", "tick 100");
            out = TestHost.run("/melvadex altar status");
            assertTrue(out.contains("spent for"), out);
            // Advancing the altar by 24000 must bring status back to "nothing owing".
            TestHost.run("/melvadex altar advance 24000");
            assertTrue(TestHost.run("/melvadex altar status").contains("nothing owing"));
        } finally {
            // The altar is reset here as well, so HuntressFightTest, which uses the same RingSite
            // altar, finds it idle.
            TestHost.run("/melvadex altar reset", "tp 0 64 0 minecraft:overworld");
        }
    }

    /** Whether the block stands in the 3 x 3 x 5 box that the crypt's gate commands open around a crypt spot. */
    private static boolean has(ServerLevel level, CryptLocator.Crypt crypt, int x, int y, int z, Block block) {
        // Both corners are turned from crypt offsets into world positions by crypt.at before the
        // walk, and the walk returns at the first matching block; it returns false when no block
        // in the box matches.
        for (BlockPos q : BlockPos.m_121940_(crypt.at(x - 1, y, z - 2), crypt.at(x + 1, y + 2, z + 2))) {
            if (level.m_8055_(q).m_60713_(block)) return true;
        }
        return false;
    }
}
