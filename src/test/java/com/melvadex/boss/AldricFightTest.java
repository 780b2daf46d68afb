/*
 * Drives the Hollow Aldric boss and the ember scar block through the shared test host, which runs
 * commands and game ticks against one live server player. The fight test clears the deed, summons
 * the boss and takes it from dormant to awake, through phase one, the phase change and phase two,
 * to death, then checks the dropped loot and the deed credit.
 */
package com.melvadex.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import com.melvadex.TestHost;
import com.melvadex.block.EmberScarBlock;
import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.registry.ModItems;
import com.melvadex.story.Story;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 21: Hollow Aldric wakes, fights, changes phase, dies and leaves his loot and deed. */
class AldricFightTest {

    @Test
    void aldricWakesFightsAndDiesWithHisRewards() {
        ServerPlayer p = TestHost.host().player;
        TestHost.run("tp 21000 64 0 minecraft:overworld", "look 0 0");
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 3));   // resistance IV: the test must not die
        p.m_21153_(p.m_21233_());
        try {
            // Clearing the deed first means the final deed check can only pass if this kill
            // credits it.
            TestHost.run("/melvadex story deed hollow_aldric clear", "/melvadex aldric summon");
            HollowAldricEntity k = aldric(p);
            assertEquals(0, k.getState(), "dormant");
            TestHost.run("tick 20");
            assertEquals(0, k.getState(), "still dormant 14 blocks away");
            TestHost.run("tp 21000 64 6", "tick 80");
            assertEquals(2, k.getState(), "awake and fighting once walked up to");

            // He hurts: a forced cut at the player standing before him.
            float before = p.m_21223_();
            // The cut is forced up to ten times, 20 ticks apart, until health drops; resistance
            // keeps any blow from killing the player.
            for (int i = 0; i < 10 && p.m_21223_() >= before; i++) {
                TestHost.run("/melvadex aldric attack vigil_cuts", "tick 20");
            }
            assertTrue(p.m_21223_() < before, "his moves hurt the player");
            p.m_21153_(p.m_21233_());
            TestHost.run("tp 21000 64 6");   // back from wherever the blow threw the player

            // He can be hurt; phase one stops at half, then the phase change runs.
            TestHost.run("/melvadex aldric passive", "/melvadex aldric guardbreak", "tick 100", "hold melvadex:lumen_blade");
            float hp = k.m_21223_();
            TestHost.run("tick 20", "attack " + k.m_19879_());
            assertTrue(k.m_21223_() < hp, "a blade hurts him: " + hp + " -> " + k.m_21223_());
            // Health is set just above half, then struck until it is at most 50.1% of max; with a
            // max of 200 it starts at 104 and stops at or below 100.2, and the check below accepts
            // 99.99 so the floor at 100 holds within float error.
            k.m_21153_(k.m_21233_() * 0.52f);
            for (int i = 0; i < 10 && k.m_21223_() > k.m_21233_() * 0.501f; i++) TestHost.run("tick 20", "attack " + k.m_19879_());
            assertTrue(k.m_21223_() >= k.m_21233_() * 0.5f - 0.01f, "phase one floors at half");
            // The phase change runs over ticks, so this polls for up to 800 ticks until the phase
            // reaches 2.
            for (int i = 0; i < 40 && k.getPhase() < 2; i++) TestHost.run("tick 20");
            assertEquals(2, k.getPhase(), "phase two after the phase change; state " + k.getState() + " health " + k.m_21223_());

            // Beaten down in phase two, he dies and leaves his loot, experience and the deed.
            k.m_21153_(2f);
            for (int i = 0; i < 10 && k.m_6084_(); i++) {   // walk up and strike
                TestHost.run(String.format(Locale.ROOT, "tp %.1f 64 %.1f", k.m_20185_(), k.m_20189_() + 4), "tick 20",
                        "attack " + k.m_19879_());
            }
            assertFalse(k.m_6084_(), "dead; state " + k.getState() + " at " + k.m_20182_() + ", player at " + p.m_20182_());
            TestHost.run("tick 200");
            assertTrue(k.m_213877_(), "the body is gone after the death sequence");
            // Oaths already held are counted first, then the player stands on his last spot for 30
            // ticks to pick up the drop.
            int had = p.m_150109_().m_18947_(ModItems.ALDRICS_OATH.get());
            TestHost.run(String.format(Locale.ROOT, "tp %.1f 64 %.1f", k.m_20185_(), k.m_20189_()), "tick 30");
            assertEquals(had + 1, p.m_150109_().m_18947_(ModItems.ALDRICS_OATH.get()), "Aldric's Oath from his loot table");
            assertTrue(Story.data(p).deed("hollow_aldric"), "the deed is credited");
        } finally {
            p.m_21195_(MobEffects.f_19606_);
            p.m_21153_(p.m_21233_());
            TestHost.run("/melvadex aldric kill", "hold minecraft:air");
        }
    }

    @Test
    void aScarLaidAgainBurnsForItsNewLife() {
        TestHost.run("tp 21400 64 0 minecraft:overworld");
        ServerLevel level = TestHost.host().player.m_284548_();
        BlockPos at = new BlockPos(21400, 64, 3);
        // The scar's life is 100 ticks, then it is laid again at tick 50 with 200: at tick 150 the
        // first life is over but it must still burn, and at 370 the new life, ending near 250, has
        // run out.
        assertTrue(EmberScarBlock.lay(level, at, true, 100));
        TestHost.run("tick 50");
        assertTrue(EmberScarBlock.lay(level, at, true, 200));
        TestHost.run("tick 100");
        assertTrue(level.m_8055_(at).m_61143_(EmberScarBlock.LIT), "the scar still burns past its first life");
        TestHost.run("tick 220");
        assertTrue(level.m_8055_(at).m_60795_(), "and is gone after its new one");
    }

    /**
     * Returns the first living Aldric within 40 blocks; get(0) throws if none is found, which
     * fails the test.
     */
    private static HollowAldricEntity aldric(ServerPlayer p) {
        return p.m_284548_().m_6443_(HollowAldricEntity.class, new AABB(p.m_20183_()).m_82400_(40), e -> e.m_6084_())
                .get(0);
    }
}
