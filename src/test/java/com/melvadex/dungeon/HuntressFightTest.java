/*
 * Runs the Scarlet Huntress fight at the Ring altar from RingSite. The Blood Altar first refuses
 * without a Blood Moon; under one it calls a single Huntress and turns ACTIVE. Attack commands
 * make her call hounds and hurt the player. Then, with her passive, she is cut, forced into her
 * second form, brought to 1 health and struck until she dies. Her loot must drop, and the altar
 * must turn to COOLDOWN with more than 20,000 ticks left. The finally block clears the event and
 * resets the altar.
 */
package com.melvadex.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.block.BloodAltarBlock;
import com.melvadex.block.entity.BloodAltarBlockEntity;
import com.melvadex.entity.huntress.BloodHoundEntity;
import com.melvadex.entity.huntress.ScarletHuntressEntity;
import com.melvadex.world.ModDimensions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

/** Job 24: the Blood Altar answers only a Blood Moon, calls the Scarlet Huntress, who fights, calls hounds and dies. */
class HuntressFightTest {

    @Test
    void bloodAltarCallsTheHuntressWhoFightsAndDies() {
        ServerPlayer p = TestHost.host().player;
        ServerLevel aurelia = TestHost.host().server.m_129880_(ModDimensions.AURELIA);
        BlockPos altar = RingSite.altar();
        // The altar-use command is built once from the altar's coordinates and reused for the
        // refusal, the call and the cooldown reply.
        String use = "use " + altar.m_123341_() + " " + altar.m_123342_() + " " + altar.m_123343_();
        // The event is cleared and the altar reset beforehand, so the first use meets no Blood
        // Moon and no leftover cooldown.
        TestHost.run("tp 24000 " + (altar.m_123342_() + 1) + " 8" + " melvadex:aurelia", "/melvadex altar reset", "/melvadex event clear", "tick 10");
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12000, 3));
        try {
            String out = TestHost.run(use);
            assertTrue(out.contains("wakes only under a Blood Moon"), out);
            // The predicate e -> true counts any Huntress, living or not, so none at all may exist
            // yet.
            assertTrue(aurelia.m_6443_(ScarletHuntressEntity.class, p.m_20191_().m_82400_(40), e -> true).isEmpty());

            // Moon first, then the use, then 60 ticks for her to appear before the count.
            TestHost.run("/melvadex event blood_moon", "tick 20", use, "tick 60");
            List<ScarletHuntressEntity> found = aurelia.m_6443_(ScarletHuntressEntity.class,
                    p.m_20191_().m_82400_(40), ScarletHuntressEntity::m_6084_);
            assertEquals(1, found.size(), "the altar called her");
            ScarletHuntressEntity h = found.get(0);
            assertEquals(BloodAltarBlock.AltarState.ACTIVE, aurelia.m_8055_(altar).m_61143_(BloodAltarBlock.STATE));

            // She calls her hounds and hurts.
            TestHost.run("/melvadex huntress attack call_hounds", "tick 60");
            // Any hound within 30 of her counts.
            assertFalse(aurelia.m_6443_(BloodHoundEntity.class, h.m_20191_().m_82400_(30), e -> true).isEmpty(), "hounds");
            float before = p.m_21223_();
            // Up to 20 rounds of the forced attack and 20 ticks each; the loop stops at the first
            // drop in the player's health.
            for (int i = 0; i < 20 && p.m_21223_() >= before; i++) TestHost.run("/melvadex huntress attack gralloch", "tick 20");
            assertTrue(p.m_21223_() < before, "her moves hurt");
            p.m_21153_(p.m_21233_());

            // She is hurt, bleeds into her second form, dies and leaves her loot; the altar rests.
            TestHost.run("/melvadex huntress passive", "hold melvadex:lumen_blade", "tick 20");
            float hp = h.m_21223_();
            // The player stands 2 blocks from her along z, then attacks by entity id.
            TestHost.run("tp " + h.m_20185_() + " " + h.m_20186_() + " " + (h.m_20189_() + 2), "attack " + h.m_19879_());
            assertTrue(h.m_21223_() < hp, "a blade hurts her");
            // Health is set to 1 after the phase change and 40 ticks, so the phase switch happens
            // first and a few blows then kill her.
            TestHost.run("/melvadex huntress phase2", "tick 40", "/melvadex huntress health 1");
            assertTrue(h.isBleeding());
            // At most 6 rounds, ending as soon as she is no longer alive.
            for (int i = 0; i < 6 && h.m_6084_(); i++) TestHost.run("tick 20", "attack " + h.m_19879_());
            assertFalse(h.m_6084_(), "dead");
            TestHost.run("tick 100");
            // Loot counts as any item entity within 6 of her box after 100 ticks.
            assertFalse(aurelia.m_6443_(ItemEntity.class, h.m_20191_().m_82400_(6), e -> true).isEmpty(), "her loot");
            BloodAltarBlockEntity be = (BloodAltarBlockEntity) aurelia.m_7702_(altar);
            // The cast to BloodAltarBlockEntity holds only while the altar block at that position
            // carries that block entity.
            assertTrue(be.cooldownLeft() > 20_000, "the altar rests a day");
            assertEquals(BloodAltarBlock.AltarState.COOLDOWN, aurelia.m_8055_(altar).m_61143_(BloodAltarBlock.STATE));
            String rest = TestHost.run(use);
            // Only the hour part is fixed; the minutes after "and" depend on how many ticks have
            // passed since her death.
            assertTrue(rest.contains("It will wake again in 23 hours and "), rest);
        } finally {
            p.m_21153_(p.m_21233_());
            TestHost.run("/melvadex event clear", "/melvadex altar reset", "hold minecraft:air", "tp 0 64 0 minecraft:overworld");
        }
    }
}
