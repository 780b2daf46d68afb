package com.melvadex.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.melvadex.TestHost;
import com.melvadex.entity.common.CommonMob;
import com.melvadex.entity.common.Squad;
import com.melvadex.entity.crypt.CryptMob;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 27: common enemies walk their beat, notice the player, squad up, hurt and die; a crypt mob wakes from ambush. */
class CommonMobFightTest {

    @Test
    void commonEnemiesPatrolSquadFightAndDie() {
        ServerPlayer p = TestHost.host().player;
        // The creative flag is saved here and restored in finally.
        boolean creative = p.m_150110_().f_35937_;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 3));   // resistance IV: the test must not die
        try {
            // Unseen (creative), a sentinel walks a beat away from its post and back.
            p.m_150110_().f_35937_ = true;
            // Creative keeps the sentinel unaware, so it walks its beat instead of chasing the
            // player.
            TestHost.run("tp 27000 64 0 minecraft:overworld", "look 0 0", "/melvadex mob summon sentinel", "/melvadex mob patrol on");
            CommonMob sentinel = mobs(p).get(0);
            Vec3 post = sentinel.m_20182_();
            double far = 0;
            // Up to 60 × 20 = 1200 ticks for it to get 2 blocks from where it was summoned.
            for (int i = 0; i < 60 && far < 2; i++) {
                TestHost.run("tick 20");
                far = Math.max(far, sentinel.m_20182_().m_82554_(post));
            }
            assertTrue(far >= 2, "the sentinel left its post on its beat");

            // Seen (survival), a mixed group notices, squads up and hurts the player.
            p.m_150110_().f_35937_ = false;
            // Squad count beforehand, so a rise proves a new squad formed.
            int squads = Squad.squads();
            // Full health first, so any drop counts as their hit.
            p.m_21153_(p.m_21233_());
            TestHost.run("/melvadex mob clear", "/melvadex mob mixed 1");
            List<CommonMob> group = mobs(p);
            assertEquals(4, group.size());
            // Stops as soon as health drops, after at most 20 × 10 = 200 ticks.
            for (int i = 0; i < 20 && p.m_21223_() >= p.m_21233_(); i++) TestHost.run("tick 10");
            assertTrue(p.m_21223_() < p.m_21233_(), "they hurt the player");
            assertTrue(group.stream().anyMatch(m -> !m.isUnaware()), "they noticed the player");
            assertTrue(Squad.squads() > squads, "they formed a squad");

            // A blade kills one; its body goes after the death clip.
            p.m_21153_(p.m_21233_());
            CommonMob target = group.get(0);
            TestHost.run("hold melvadex:lumen_blade");
            for (int i = 0; i < 20 && target.m_6084_(); i++) TestHost.run("tick 15", "attack " + target.m_19879_());
            // Sixty more ticks let the death clip finish and the body go.
            TestHost.run("tick 60");
            assertTrue(target.m_213877_(), "killed and removed");

            // A crypt crawler set in ambush waits until the player comes near, then wakes.
            TestHost.run("/melvadex mob clear", "hold melvadex:ossuary_crawler_spawn_egg", "use 27000 63 40");
            // Found by class near the player, since the spawn egg gives no reference to the mob.
            CryptMob crawler = p.m_284548_().m_6443_(CryptMob.class, new AABB(p.m_20183_()).m_82400_(60), e -> e.m_6084_()).get(0);
            // Ambush is set after spawning. State 0 is the waiting state checked below.
            crawler.setAmbush(1);
            TestHost.run("tick 40");
            assertEquals(0, crawler.getState(), "waiting");
            // The egg was used at z 40, so z 37 brings the player within a few blocks and wakes
            // it.
            TestHost.run("tp 27000 64 37", "tick 40");
            assertNotEquals(0, crawler.getState(), "woken by the player");

            // A dead player strikes no blow.
            p.m_6074_();
            float hp = crawler.m_21223_();
            String out = TestHost.run("attack " + crawler.m_19879_());
            assertTrue(out.contains("[host] the player is dead"), out);
            assertEquals(hp, crawler.m_21223_());
            crawler.m_146870_();
        } finally {
            // Respawn makes a new player object, so the restore below goes through host.player,
            // not p.
            TestHost.run("/melvadex mob clear", "hold minecraft:air", "respawn");
            ServerPlayer now = TestHost.host().player;
            now.m_150110_().f_35937_ = creative;
            now.m_21195_(MobEffects.f_19606_);
            now.m_21153_(now.m_21233_());
        }
    }

    private static List<CommonMob> mobs(ServerPlayer p) {
        return p.m_284548_().m_6443_(CommonMob.class, new AABB(p.m_20183_()).m_82400_(60), e -> e.m_6084_());
    }
}
