package com.melvadex.worldgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import org.junit.jupiter.api.Test;

/** Job 10: /melvadex structure list|place and worldgen place build the mod's modules; their chests hold loot. */
class StructureCommandsTest {

    @Test
    void placeModulesAndStructuresAndOpenTheirChest() {
        String out = TestHost.run("/melvadex structure list");
        assertTrue(out.contains("musterhold  (1024)"), out);

        // Modules that set stairs, wall banners and candles of the game's blocks.
        String[] modules = {"cathedral_nave", "citadel_gatehouse", "musterhold", "scarlet_coliseum"};
        for (int i = 0; i < modules.length; i++) {
            out = TestHost.run("tp " + (10000 + 200 * i) + " 64 10400 minecraft:overworld",
                    "/melvadex worldgen place " + modules[i]);
            assertTrue(out.contains("Built " + modules[i] + " at "), out);
        }

        // A whole structure with a loot chest: opening it fills it from the mod's loot table.
        out = TestHost.run("tp 10900 64 10000 minecraft:overworld", "/melvadex structure place ruined_chapel");
        assertTrue(out.contains("Built ruined_chapel at 10900, 63, 10000"), out);
        ServerLevel level = (ServerLevel) TestHost.host().player.m_9236_();
        BlockPos chest = null;
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(10870, 60, 9970), new BlockPos(10930, 80, 10030))) {
            if (level.m_7702_(p) instanceof RandomizableContainerBlockEntity c && c.m_187482_().m_128441_("LootTable")) {
                chest = p.m_7949_();
                break;
            }
        }
        assertNotNull(chest, "no loot chest in the chapel");
        TestHost.run("use " + chest.m_123341_() + " " + chest.m_123342_() + " " + chest.m_123343_());
        RandomizableContainerBlockEntity c = (RandomizableContainerBlockEntity) level.m_7702_(chest);
        assertFalse(c.m_187482_().m_128441_("LootTable"));
        boolean any = false;
        for (int i = 0; i < c.m_6643_(); i++) any |= !c.m_8020_(i).m_41619_();
        assertTrue(any, "the chest stayed empty: " + c.m_187482_());

        out = TestHost.run("/melvadex structure place nosuch", "/melvadex worldgen place nosuch");
        assertTrue(out.contains("No structure is called nosuch"), out);
        assertTrue(out.contains("No structure module is called nosuch"), out);
    }
}
