/*
 * Drives the structure and worldgen commands through TestHost, then reads the built blocks
 * straight from the player's level. Each build gets its own x in the overworld, so each later scan
 * sees only that build. Beyond the build messages, it checks that a ruined_chapel loot chest fills
 * when used, that a turned watchtower's ladders face WEST against a wall, that the crypt tunnel
 * and cistern culvert stay open, and that unknown names give errors.
 */
package com.melvadex.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** Job 10: /melvadex structure list|place and worldgen place build the mod's modules (turned too); their chests hold loot. */
class StructureCommandsTest {

    @Test
    void placeModulesAndStructuresAndOpenTheirChest() {
        String out = TestHost.run("/melvadex structure list");
        assertTrue(out.contains("musterhold  (1024)"), out);

        // Modules that set stairs, wall banners and candles of the game's blocks.
        String[] modules = {"cathedral_nave", "citadel_gatehouse", "musterhold", "scarlet_coliseum"};
        for (int i = 0; i < modules.length; i++) {
            // Modules go at x 10000 + 200 * i, so the last one, at i = 3, sits at 10600, clear of
            // the chapel at 10900.
            out = TestHost.run("tp " + (10000 + 200 * i) + " 64 10400 minecraft:overworld",
                    "/melvadex worldgen place " + modules[i]);
            assertTrue(out.contains("Built " + modules[i] + " at "), out);
        }

        // A whole structure with a loot chest: opening it fills it from the mod's loot table.
        out = TestHost.run("tp 10900 64 10000 minecraft:overworld", "/melvadex structure place ruined_chapel");
        // The message gives y 63, one below the y 64 the player was sent to.
        assertTrue(out.contains("Built ruined_chapel at 10900, 63, 10000"), out);
        ServerLevel level = (ServerLevel) TestHost.host().player.m_9236_();
        BlockPos chest = null;
        // Scans 30 blocks either side of 10900, 10000 in x and z, from y 60 to 80, and stops at
        // the first container that still holds a LootTable key.
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(10870, 60, 9970), new BlockPos(10930, 80, 10030))) {
            if (level.m_7702_(p) instanceof RandomizableContainerBlockEntity c && c.m_187482_().m_128441_("LootTable")) {
                chest = p.m_7949_();
                break;
            }
        }
        assertNotNull(chest, "no loot chest in the chapel");
        TestHost.run("use " + chest.m_123341_() + " " + chest.m_123342_() + " " + chest.m_123343_());
        RandomizableContainerBlockEntity c = (RandomizableContainerBlockEntity) level.m_7702_(chest);
        // Using the chest must have consumed the LootTable key.
        assertFalse(c.m_187482_().m_128441_("LootTable"));
        // any turns true if at least one slot passes the check; on failure, the chest's data is
        // printed.
        boolean any = false;
        for (int i = 0; i < c.m_6643_(); i++) any |= !c.m_8020_(i).m_41619_();
        assertTrue(any, "the chest stayed empty: " + c.m_187482_());

        // Turned a quarter, the watchtower's ladder turns with it and still faces its wall.
        out = TestHost.run("tp 11300 64 10000 minecraft:overworld", "/melvadex structure place watchtower 0 1");
        assertTrue(out.contains("Built watchtower at 11300, 63, 10000"), out);
        int ladders = 0;
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(11294, 64, 9994), new BlockPos(11306, 90, 10006))) {
            BlockState s = level.m_8055_(p);
            if (s.m_60713_(Blocks.f_50155_)) {
                ladders++;
                // A quarter turn must leave every ladder in the box facing WEST.
                assertEquals(Direction.WEST, s.m_61143_(LadderBlock.f_54337_), p + " " + s);
            }
        }
        assertTrue(ladders > 20, ladders + " ladders");
        assertTrue(level.m_8055_(new BlockPos(11303, 64, 10000)).m_60713_(Blocks.f_50155_));
        // A ladder facing WEST rests on the block to its east, so x 11304 must hold a block.
        assertFalse(level.m_8055_(new BlockPos(11304, 64, 10000)).m_60795_(), "no wall behind the ladder");

        // A dungeon's way in stays open: the crypt's tunnel steps down into its first room, and the
        // drowned cistern's culvert opens on both sides of its submerged channel.
        out = TestHost.run("/melvadex worldgen place crypt_entry 1 11600 64 10000");
        assertTrue(out.contains("Built crypt_entry at 11600, 64, 10000"), out);
        // For s = 11 the stair is at 11611, 53 and the block above it at 54 must be open; s = 12
        // gives 11612, 52 and 53.
        for (int s = 11; s <= 12; s++) {
            assertTrue(level.m_8055_(new BlockPos(11600 + s, 64 - s, 10000)).m_60734_() instanceof StairBlock, "step " + s);
            assertTrue(level.m_8055_(new BlockPos(11600 + s, 65 - s, 10000)).m_60795_(), "headroom over step " + s);
        }
        TestHost.run("/melvadex worldgen place drowned_cistern 1 11800 64 10000");
        // Two runs of three blocks, x 11807 to 11809 and 11816 to 11818, at y 50 and z 9975, which
        // is 25 blocks north of where the cistern was placed.
        for (int x : new int[] {11807, 11808, 11809, 11816, 11817, 11818}) {
            assertTrue(level.m_8055_(new BlockPos(x, 50, 9975)).m_60795_(), "culvert passage at x " + x);
        }

        // Both unknown names go in one run, so each command must add its own error to the output.
        out = TestHost.run("/melvadex structure place nosuch", "/melvadex worldgen place nosuch");
        assertTrue(out.contains("No structure is called nosuch"), out);
        assertTrue(out.contains("No structure module is called nosuch"), out);
    }
}
