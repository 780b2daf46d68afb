/*
 * Drives the Oath Anchor, the Tidebound Colossus and the tide pool block through the shared test
 * host, which runs commands and ticks against one live server player. The fight test places an
 * anchor, checks that the colossus is called only with a shard and at most once while it lives,
 * then takes it from dormant through both phases to death, loot and deed credit. The last test
 * checks that flooding a pool again resets its lifetime.
 */
package com.melvadex.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;

import com.melvadex.TestHost;
import com.melvadex.block.TidePoolBlock;
import com.melvadex.entity.colossus.TideboundColossusEntity;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModItems;
import com.melvadex.story.Story;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 22: the Oath Anchor takes a Tideglass Shard and calls the Tidebound Colossus, which fights and dies. */
class ColossusFightTest {

    @Test
    void theOathAnchorCallsTheColossusWhoFightsAndDies() {
        ServerPlayer p = TestHost.host().player;
        TestHost.run("tp 22000 64 20 minecraft:overworld", "setblock 22000 64 5 melvadex:oath_anchor", "hold minecraft:air");
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 3));   // resistance IV: the test must not die
        p.m_21153_(p.m_21233_());
        try {
            // With an empty hand the anchor must only print its waiting message; the deed is
            // cleared so the final credit check proves this kill.
            String out = TestHost.run("/melvadex story deed tidebound_colossus clear", "use 22000 64 5");
            assertTrue(out.contains("The anchor waits for a shard of tideglass."), out);
            assertTrue(colossi(p).isEmpty(), "no shard, no colossus");

            // The first use takes one of two shards and calls the colossus, and the second must do
            // nothing while it lives, so one colossus and one shard remain.
            TestHost.run("hold melvadex:tideglass_shard 2", "use 22000 64 5", "use 22000 64 5");
            List<TideboundColossusEntity> called = colossi(p);
            assertEquals(1, called.size(), "one colossus for the shard, none while it lives");
            assertEquals(1, p.m_21205_().m_41613_(), "one shard taken");
            TideboundColossusEntity k = called.get(0);
            // The anchor is at z 5, so six blocks north (negative z) is block z -1, whose centre
            // is -0.5.
            assertEquals(-0.5, k.m_20189_(), 0.01, "six blocks out on the anchor's north face");
            assertEquals(0, k.getState(), "dormant");

            TestHost.run("tp 22000 64 8", "tick 120");
            assertEquals(2, k.getState(), "awake and fighting once walked up to");

            // It hurts.
            float before = p.m_21223_();
            // No attack is forced here; the loop waits up to ten 30-tick spans for the colossus's
            // own moves to land.
            for (int i = 0; i < 10 && p.m_21223_() >= before; i++) {
                TestHost.run("tick 30");
            }
            assertTrue(p.m_21223_() < before, "its moves hurt the player");
            p.m_21153_(p.m_21233_());
            TestHost.run("tp 22000 64 8");   // back from wherever the blow threw the player

            // It can be hurt; phase one stops at half, then the phase change runs.
            TestHost.run("/melvadex colossus passive", "tick 60", "hold melvadex:lumen_blade");
            float hp = k.m_21223_();
            TestHost.run("tick 20", "attack " + k.m_19879_());
            assertTrue(k.m_21223_() < hp, "a blade hurts it: " + hp + " -> " + k.m_21223_());
            // With a max of 500 health this starts at 260, strikes stop at or below 250.5, and the
            // floor check accepts 249.99 or more.
            k.m_21153_(k.m_21233_() * 0.52f);
            for (int i = 0; i < 10 && k.m_21223_() > k.m_21233_() * 0.501f; i++) TestHost.run("tick 20", "attack " + k.m_19879_());
            assertTrue(k.m_21223_() >= k.m_21233_() * 0.5f - 0.01f, "phase one floors at half");
            // The phase change runs over ticks, so this polls for up to 800 ticks.
            for (int i = 0; i < 40 && k.getPhase() < 2; i++) TestHost.run("tick 20");
            assertEquals(2, k.getPhase(), "phase two after the phase change; state " + k.getState() + " health " + k.m_21223_());

            // Beaten down, it dies and leaves its loot and the deed.
            k.m_21153_(2f);
            for (int i = 0; i < 10 && k.m_6084_(); i++) {   // walk up and strike
                TestHost.run(String.format(Locale.ROOT, "tp %.1f 64 %.1f", k.m_20185_(), k.m_20189_() + 4), "tick 20",
                        "attack " + k.m_19879_());
            }
            assertFalse(k.m_6084_(), "dead; state " + k.getState() + " at " + k.m_20182_() + ", player at " + p.m_20182_());
            TestHost.run("tick 300");
            assertTrue(k.m_213877_(), "the body is gone after the death sequence");
            // Tidehearts already held are counted first, then the player stands on its last spot
            // for 30 ticks to pick up the drop.
            int had = p.m_150109_().m_18947_(ModItems.TIDEHEART.get());
            TestHost.run(String.format(Locale.ROOT, "tp %.1f 64 %.1f", k.m_20185_(), k.m_20189_()), "tick 30");
            assertEquals(had + 1, p.m_150109_().m_18947_(ModItems.TIDEHEART.get()), "the Tideheart from its loot table");
            assertTrue(Story.data(p).deed("tidebound_colossus"), "the deed is credited");
        } finally {
            p.m_21195_(MobEffects.f_19606_);
            p.m_21153_(p.m_21233_());
            // Removes the anchor as well as any living colossus, so later runs start from a fresh
            // anchor.
            TestHost.run("/melvadex colossus kill", "setblock 22000 64 5 minecraft:air", "hold minecraft:air");
        }
    }

    @Test
    void aPoolFloodedAgainLastsItsNewLife() {
        TestHost.run("tp 22400 64 0 minecraft:overworld");
        ServerLevel level = TestHost.host().player.m_284548_();
        BlockPos at = new BlockPos(22400, 64, 3);
        // The pool's life is 100 ticks, then it is flooded again at tick 50 with 200: at tick 150
        // it must still be a pool, and at 260, past the new end near 250, it must be air.
        assertTrue(TidePoolBlock.lay(level, at, 100));
        TestHost.run("tick 50");
        assertTrue(TidePoolBlock.lay(level, at, 200));
        TestHost.run("tick 100");
        assertTrue(level.m_8055_(at).m_60713_(ModBlocks.TIDE_POOL.get()), "the pool outlives its first life");
        TestHost.run("tick 110");
        assertTrue(level.m_8055_(at).m_60795_(), "and dries up at the end of its new one");
    }

    /**
     * Returns every living colossus within 60 blocks, so both an empty list and a count of one can
     * be asserted.
     */
    private static List<TideboundColossusEntity> colossi(ServerPlayer p) {
        return p.m_284548_().m_6443_(TideboundColossusEntity.class, new AABB(p.m_20183_()).m_82400_(60), e -> e.m_6084_());
    }
}
