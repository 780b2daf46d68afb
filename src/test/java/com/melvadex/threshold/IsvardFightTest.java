/*
 * Builds a Frozen Threshold at 17000 in the overworld, lays three tolls on the tollstone at 17000
 * 63 -17 and waits 300 ticks for Isvard to be called. It then checks that exactly one Isvard
 * stands within 40 blocks and that an attack lowers his health. During the fight the lake's ice
 * must resist mining while a block the player placed breaks. His fall must pay the rewards, grant
 * passage and leave the gate block changed. The finally block revokes passage only if the player
 * lacked it before, empties the inventory list and moves the player back.
 */
package com.melvadex.threshold;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.entity.isvard.IsvardEntity;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModItems;
import com.melvadex.world.ThresholdAccess;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 17: the called Isvard can be hurt; his fall pays the rewards, grants passage and opens the Pale Gate. */
class IsvardFightTest {

    @Test
    void isvardFallsPaysAndOpensTheGate() {
        ServerPlayer player = TestHost.host().player;
        // Access is read before the fight so the finally block undoes only what this test granted.
        boolean had = ThresholdAccess.knows(player);
        TestHost.run("tp 17000 64 0 minecraft:overworld", "/melvadex threshold build", "tp 17000 64 -14",
                "hold melvadex:pilgrim_toll", "use 17000 63 -17", "hold melvadex:ferryman_toll", "use 17000 63 -17",
                "hold melvadex:garden_toll", "use 17000 63 -17", "tick 300");
        // The 40-block box around the tollstone must hold exactly one Isvard after the three
        // tolls.
        List<IsvardEntity> keepers = player.m_9236_().m_45976_(IsvardEntity.class,
                new AABB(new BlockPos(17000, 63, -17)).m_82400_(40));
        assertEquals(1, keepers.size());
        IsvardEntity isvard = keepers.get(0);
        float before = isvard.m_21223_();
        // The attack is made with the Winter's Vigil in hand and must lower health below the value
        // read just before.
        TestHost.run("hold melvadex:winters_vigil", "attack " + isvard.m_19879_());
        assertTrue(isvard.m_21223_() < before, "health " + isvard.m_21223_());
        try {
            // In the fight the lake's ice cannot be mined, but a block the player set down there can.
            String out = TestHost.run("mine 17000 62 -12", "hold melvadex:ashen_soil", "use 17000 62 -12",
                    "mine 17000 63 -12", "hold minecraft:air");
            assertTrue(out.contains("mine minecraft:snow_block at 17000 62 -12: cancelled")
                    && out.contains("[actionbar] The ice of the Threshold will not break."), out);
            assertTrue(out.contains("mine melvadex:ashen_soil at 17000 63 -12: broken"), out);

            out = TestHost.run("/melvadex isvard kill", "tick 300", "/melvadex threshold status");
            assertTrue(out.contains("The vigil... ends.") && out.contains("You receive 1 x Winter's Vigil."), out);
            // (?s) lets the dot cross line breaks, and the count must be at least 1.
            assertTrue(out.matches("(?s).*Isvard has fallen [1-9]\\d* time.*"), out);
            assertTrue(ThresholdAccess.knows(player));
            // The fall must leave at least three Vigil Rime in the inventory.
            assertTrue(player.m_150109_().m_18947_(ModItems.VIGIL_RIME.get()) >= 3);
            // After the fall the block at the gate spot, 17000 64 -78, must be the veil.
            assertTrue(player.m_9236_().m_8055_(new BlockPos(17000, 64, -78)).m_60713_(ModBlocks.THRESHOLD_VEIL.get()));
        } finally {
            if (!had) ThresholdAccess.revoke(player);
            // Every slot of this list is emptied, dropping the rewards and anything the tolls left
            // behind.
            for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
            TestHost.run("tp 17000 64 0");
        }
    }
}
