/*
 * Drives one La Dama Cinerea fight from start to finish through TestHost commands in Aurelia. It
 * places the Vermilion Cathedral and offers a Requiem Bloom at its altar. It then checks, in turn,
 * that her blows hurt, that the fog gate seals, that the arena resists mining and building, that
 * the cold gauge climbs and a censer lowers it, and that her death leaves a reward and reopens the
 * fog. Each stage uses the entity, censer list and level state left by the one before, so the
 * steps must keep their order.
 */
package com.melvadex.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.block.FogGateBlock;
import com.melvadex.entity.dama.DamaEntity;
import com.melvadex.fight.beacon.CounterBeacon;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** Job 26: the Witch Altar takes a Requiem Bloom and calls La Dama Cinerea; censers, gauge, fight, death, rewards. */
class DamaFightTest {

    /**
     * Suffix added to every tp so the teleport names the Aurelia dimension explicitly.
     */
    private static final String AU = " melvadex:aurelia";
    /**
     * Fog gate of the cathedral placed from 26000 64 0; the test reads its SEALED property once
     * during the fight and once after her death.
     */
    private static final BlockPos FOG = new BlockPos(26000, 64, -24);

    @Test
    void witchAltarBloomCallsHerAndSheFightsAndDies() {
        ServerPlayer p = TestHost.host().player;
        TestHost.run("tp 26000 64 0" + AU, "/melvadex structure place vermilion_cathedral", "tp 26000 65 -68" + AU,
                "hold minecraft:air");
        ServerLevel level = p.m_284548_();
        // Amplifier 3 for 12000 ticks, far longer than the roughly 1,440 ticks this test steps
        // through at most (600 + 300 + 40 + 20 + 80 + 400).
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12000, 3));
        try {
            // Using the altar empty-handed must give both replies: the wait for a bloom and the
            // lore book among her things.
            String out = TestHost.run("use 26000 65 -72");
            assertTrue(out.contains("waits for a Requiem Bloom"), out);
            assertTrue(out.contains("You find The Unfinished Waltz among her things."), out);
            TestHost.run("hold melvadex:requiem_bloom", "use 26000 65 -72");
            assertTrue(p.m_21205_().m_41619_(), "the bloom was taken");
            float lowest = p.m_21233_();
            // Thirty rounds of 20 ticks, or 600 ticks in all; lowest keeps the minimum seen, so a
            // single hit in any round is enough for the check below.
            for (int i = 0; i < 30; i++) {
                p.m_21153_(p.m_21233_());   // her opening blows are heavy: the test must not die
                TestHost.run("tick 20");
                lowest = Math.min(lowest, p.m_21223_());
            }
            assertTrue(lowest < p.m_21233_(), "her moves hurt");
            // Searches a box grown by 40 around the player, keeping only entities that pass
            // m_6084_; exactly one means the bloom called her once and not twice.
            List<DamaEntity> found = level.m_6443_(DamaEntity.class, p.m_20191_().m_82400_(40), DamaEntity::m_6084_);
            assertEquals(1, found.size(), "she came");
            DamaEntity d = found.get(0);
            assertTrue(level.m_8055_(FOG).m_61143_(FogGateBlock.SEALED), "the fog sealed the garden");
            List<CounterBeacon> censers = level.m_6443_(CounterBeacon.class, d.m_20191_().m_82400_(40), CounterBeacon::m_6084_);
            assertFalse(censers.isEmpty(), "censers stand");

            // Her arena can be neither mined nor built on while she fights; ground far off can.
            out = TestHost.run("mine 26000 64 -68", "hold melvadex:ashen_soil", "use 26000 64 -68",
                    "mine 26100 63 100", "hold minecraft:air");
            // Inside the arena the mine must be cancelled and the soil placement refused; the mine
            // at 26100 63 100 is the distant control that must succeed.
            assertTrue(out.contains("mine melvadex:polished_aurelite at 26000 64 -68: cancelled")
                    && out.contains("[actionbar] This arena cannot be altered."), out);
            assertTrue(level.m_8055_(new BlockPos(26000, 64, -68)).m_60713_(ModBlocks.POLISHED_AURELITE.get()));
            assertTrue(level.m_8055_(new BlockPos(26000, 65, -68)).m_60795_(), "nothing was placed");
            assertTrue(level.m_8055_(new BlockPos(26100, 63, 100)).m_60795_(), "mined outside");

            // The cold gauge climbs in her field, and a censer soothes it.
            float seen = 0;
            TestHost.run("/melvadex boss passive");
            // Stops at the first positive gauge reading, or after 15 rounds of 20 ticks.
            for (int i = 0; i < 15 && seen <= 0; i++) {
                p.m_21153_(p.m_21233_());
                TestHost.run("tick 20");
                seen = Math.max(seen, d.gaugeOf(p));
            }
            // The failure message adds her status, the player's health and position, to show why
            // the gauge stayed at zero.
            assertTrue(seen > 0, "the gauge climbs in her field " + TestHost.run("/melvadex boss status") + p.m_21223_() + p.m_20182_());
            CounterBeacon c = censers.get(0);
            // The gauge is forced to 80, then the player stands one block below and one block
            // further along z from the first censer for 40 ticks; any reading under 80 afterwards
            // shows the censer lowered it.
            TestHost.run("/melvadex boss gauge 80",
                    "tp " + c.m_20185_() + " " + (c.m_20186_() - 1) + " " + (c.m_20189_() + 1) + AU, "tick 40");
            assertTrue(d.gaugeOf(p) < 80, "the censer soothes: " + d.gaugeOf(p));

            // She is hurt; killed, she drops her first-kill reward and the garden opens.
            p.m_21153_(p.m_21233_());
            // The player stands 2 blocks from her along z, so the attacks below can land.
            TestHost.run("hold melvadex:lumen_blade", "tp " + d.m_20185_() + " " + d.m_20186_() + " " + (d.m_20189_() - 2) + AU,
                    "tick 20");
            float hp = d.m_21223_();
            // At most 4 swings, each after 20 ticks; the loop ends as soon as her health drops
            // below hp.
            for (int i = 0; i < 4 && d.m_21223_() >= hp; i++) TestHost.run("tick 20", "attack " + d.m_19879_());
            assertTrue(d.m_21223_() < hp, "a blade hurts her");
            // The kill command is followed by 400 ticks, time for her death to run out before the
            // checks on her reward and the fog.
            TestHost.run("/melvadex boss kill", "tick 400");
            assertFalse(d.m_6084_(), "dead");
            // The reward is looked for in the inventory's main item list, not on the ground.
            assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.ASHEN_PEINETA.get())),
                    "the Ashen Peineta, hers at the first kill");
            assertFalse(level.m_8055_(FOG).m_61143_(FogGateBlock.SEALED), "the fog lifts");
        } finally {
            // Runs even when an assertion fails, so later tests start at the overworld origin with
            // empty hands.
            p.m_21153_(p.m_21233_());
            TestHost.run("hold minecraft:air", "tp 0 64 0 minecraft:overworld");
        }
    }
}
