/*
 * Drives the /melvadex mob commands in the overworld at x 7000 and checks the four common enemies
 * they place, found again by searching the level within 60 blocks of the player. The player's flag
 * saved as creative is cleared and Resistance IV added for the test, and finally puts back the
 * flag, removes the effect, refills health and clears the mobs. Command output is read as tagged
 * text, so feedback and failures can be checked in one run.
 */
package com.melvadex.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.melvadex.TestHost;
import com.melvadex.entity.common.CommonMob;
import com.melvadex.entity.mob.EmberWraithEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 7: the operator's common-enemy tools. */
class MobCommandsTest {

    @Test
    void mobToolsPlaceDriveAndClearCommonEnemies() {
        ServerPlayer p = TestHost.host().player;
        boolean creative = p.m_150110_().f_35937_;
        p.m_150110_().f_35937_ = false;
        // Amplifier 3 is level IV; 6000 ticks outlasts the test.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 3));   // resistance IV: the test must not die
        try {
            TestHost.run("tp 7000 64 0 minecraft:overworld", "look 0 0", "/melvadex mob clear");
            // A bad kind fails and lists the four kinds; mixed 1 places one of each.
            String out = TestHost.run("/melvadex mob summon bogus", "/melvadex mob mixed 1");
            assertTrue(out.contains("[failure] Kinds: sentinel, lurker, weaver, wraith"), out);
            assertTrue(out.contains("[feedback] 4 common enemies, 1 of each kind"), out);
            List<CommonMob> mobs = mobs(p);
            assertEquals(4, mobs.size());
            // Freshly placed enemies have not noticed the player.
            assertTrue(mobs.stream().allMatch(CommonMob::isUnaware));

            out = TestHost.run("/melvadex mob attack lurker nosuch", "/melvadex mob attack sentinel basic", "tick 3");
            assertTrue(out.contains("[failure] A lurker knows: maul, spit"), out);
            assertTrue(out.contains("[feedback] sentinel: cut"), out);
            // The sentinel is picked as the one whose moves include cut.
            CommonMob sentinel = mobs.stream().filter(m -> m.brain().ids().contains("cut")).findFirst().get();
            assertTrue(sentinel.brain().hasPerformed("cut"), "the forced cut ran");
            // A forced attack also makes the sentinel aware of the player.
            assertFalse(sentinel.isUnaware(), "it noticed the player to strike");

            out = TestHost.run("/melvadex mob passive");
            assertTrue(out.contains("[feedback] 4 common enemies passive: true"), out);
            assertTrue(mobs.stream().allMatch(m -> m.brain().isPassive()));
            out = TestHost.run("/melvadex mob stats");
            // Stats searches 96 blocks, while kill searches 64.
            assertTrue(out.contains("[feedback] 4 within 96 blocks: "), out);

            TestHost.run("/melvadex mob kill wraith", "tick 40");
            // Checked on the list taken earlier, since a dead wraith no longer passes mobs.
            assertTrue(mobs.stream().filter(m -> m instanceof EmberWraithEntity).allMatch(m -> !m.m_6084_()), "the wraith is dead");
            out = TestHost.run("/melvadex mob clear", "/melvadex mob kill");
            // The wraith is dead, so clear removes the other 3 of the 4, and kill then finds none.
            assertTrue(out.contains("[feedback] Removed 3 common enemies"), out);
            assertTrue(out.contains("[failure] None within 64 blocks"), out);
        } finally {
            p.m_150110_().f_35937_ = creative;
            p.m_21195_(MobEffects.f_19606_);
            p.m_21153_(p.m_21233_());
            TestHost.run("/melvadex mob clear");
        }
    }

    /**
     * Only living enemies within 60 blocks of the player's block are returned.
     */
    private static List<CommonMob> mobs(ServerPlayer p) {
        return p.m_284548_().m_6443_(CommonMob.class, new AABB(p.m_20183_()).m_82400_(60), e -> e.m_6084_());
    }
}
