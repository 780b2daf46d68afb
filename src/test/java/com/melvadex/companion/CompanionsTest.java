/*
 * Tests the two companion items through the console host, and each test works only inside AREA.
 * The horn summons a steed owned by the player and mounts the player on it. A second use while it
 * lives dismisses it, and a riderless steed fades on its own. The whistle calls two hounds tagged
 * with the player's UUID. They attack a passive lurker, leave the player unharmed, and are gone
 * some 620 ticks later.
 */
package com.melvadex.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.entity.LumenSteedEntity;
import com.melvadex.entity.common.CommonMob;
import com.melvadex.entity.huntress.BloodHoundEntity;
import com.melvadex.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 29: the Lumen Horn calls (and dismisses) a bound steed; the Pack Whistle calls hounds that hunt for you. */
class CompanionsTest {

    /**
     * The box is 100 blocks square around x 29000, z 0, which covers both teleport spots.
     */
    private static final AABB AREA = new AABB(28950, 50, -50, 29050, 90, 50);

    private static <T extends Entity> List<T> near(ServerPlayer player, Class<T> type) {
        return player.m_9236_().m_45976_(type, AREA);
    }

    @Test
    void hornCallsMountsAndDismissesTheSteed() {
        ServerPlayer player = TestHost.host().player;
        TestHost.run("tp 29000 64 0", "hold melvadex:lumen_horn", "use");
        LumenSteedEntity steed = assertInstanceOf(LumenSteedEntity.class, player.m_20202_());
        // The steed's owner UUID is the player's.
        assertEquals(player.m_20148_(), steed.m_21805_());

        // A second call while it lives sends it away (after the horn's short cooldown).
        TestHost.run("tick 31", "use", "tick 1");
        assertFalse(steed.m_6084_());
        assertTrue(near(player, LumenSteedEntity.class).isEmpty());

        // Left without a rider, a new steed fades after ten seconds.
        TestHost.run("tick 31", "use");
        steed = assertInstanceOf(LumenSteedEntity.class, player.m_20202_());
        // Leaves the steed riderless so its fade timer applies.
        player.m_8127_();
        // 202 ticks is just over ten seconds of 20 ticks each.
        TestHost.run("tick 202", "hold minecraft:air");
        assertFalse(steed.m_6084_());
    }

    @Test
    void whistleCallsTwoHoundsThatHuntAnEnemyAndDissolve() {
        ServerPlayer player = TestHost.host().player;
        TestHost.run("tp 29000 64 20", "look 0 0", "hold melvadex:pack_whistle", "use", "use");
        List<BloodHoundEntity> hounds = near(player, BloodHoundEntity.class);
        assertEquals(2, hounds.size());
        // Each hound carries its caller's UUID under "PackOf".
        for (BloodHoundEntity h : hounds) assertEquals(player.m_20148_(), h.getPersistentData().m_128342_("PackOf"));
        assertTrue(player.m_36335_().m_41519_(ModItems.PACK_WHISTLE.get()));

        // The lurker is made passive, so any damage it takes comes from the hounds and the
        // player's health should stay full.
        TestHost.run("hold minecraft:air", "/melvadex mob summon lurker", "/melvadex mob passive");
        CommonMob lurker = near(player, CommonMob.class).get(0);
        TestHost.run("tick 100");
        assertTrue(lurker.m_21223_() < lurker.m_21233_(), "the hounds left the lurker alone");
        assertEquals(player.m_21233_(), player.m_21223_(), 0.01);

        // 100 + 520 = 620 ticks after the call, the hounds should have dissolved; mob clear
        // removes the lurker.
        TestHost.run("tick 520", "/melvadex mob clear");
        assertTrue(near(player, BloodHoundEntity.class).isEmpty());
    }
}
