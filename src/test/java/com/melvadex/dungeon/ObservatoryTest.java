package com.melvadex.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.block.ObservatoryBlocks;
import com.melvadex.entity.astrarch.AstrarchEntity;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

/** Job 25: the Observatory's star dials and lenses, the Zenith Seal, and the Astrarch's fight to his death. */
class ObservatoryTest {

    private static final String AU = " melvadex:aurelia";

    @Test
    void dialsLensesSealAndTheAstrarch() {
        ServerPlayer p = TestHost.host().player;
        // Built on the ground of the sundered plains, where no generated tree raises the surface under it.
        TestHost.run("tp 27000 64 0" + AU, "/melvadex structure place observatory", "tp 26990 112 0" + AU);
        ServerLevel level = p.m_284548_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12000, 3));
        try {
            // The gallery's telescope runs out through the crown's flared drum and ends in its glass lens.
            assertTrue(level.m_8055_(new BlockPos(26980, 140, -15)).m_60713_(ModBlocks.ASTRAL_GLASS.get()), "the telescope's lens");

            // Turn each star dial to the symbol it wants: the star seal breaks.
            for (int z = -2; z <= 2; z += 2) {
                BlockPos dial = new BlockPos(26992, 112, z);
                for (int i = 0; i < 8 && level.m_8055_(dial).m_61143_(ObservatoryBlocks.SYMBOL)
                        != (int) level.m_8055_(dial).m_61143_(ObservatoryBlocks.TARGET); i++) {
                    TestHost.run("use 26992 112 " + z);
                }
            }
            assertTrue(level.m_8055_(new BlockPos(26987, 112, 0)).m_60795_(), "the star seal broke");

            // The Zenith Seal waits for the five lenses; each socket takes its own colour.
            TestHost.run("tp 27000 143 -3" + AU, "hold minecraft:air");
            String out = TestHost.run("use 27000 142 0");
            assertTrue(level.m_6443_(AstrarchEntity.class, p.m_20191_().m_82400_(40), e -> e.m_6095_() == ModEntities.ASTRARCH.get()).isEmpty(), out);
            out = TestHost.run("hold melvadex:lens_of_embers", "use 26989 143 -4");
            assertTrue(out.contains("waits for Lens of Tides"), out);
            String[][] sockets = {{"lens_of_tides", "26989 143 -4"}, {"lens_of_embers", "26993 143 10"},
                    {"lens_of_verdure", "27000 143 -12"}, {"lens_of_dawn", "27007 143 10"},
                    {"lens_of_the_void", "27011 143 -4"}};
            for (String[] s : sockets) out = TestHost.run("hold melvadex:" + s[0], "use " + s[1]);
            assertTrue(out.contains("5 of 5"), out);

            // The seal calls him; after his descent he fights and hurts.
            TestHost.run("hold minecraft:air", "use 27000 142 0", "tick 20");
            List<AstrarchEntity> found = level.m_6443_(AstrarchEntity.class, p.m_20191_().m_82400_(40), e -> e.m_6095_() == ModEntities.ASTRARCH.get());
            assertEquals(1, found.size(), "the Astrarch came");
            AstrarchEntity a = found.get(0);
            assertEquals(AstrarchEntity.STATE_INTRO, a.getState());
            TestHost.run("tick 460");
            assertEquals(AstrarchEntity.STATE_FIGHT, a.getState());
            float before = p.m_21223_();
            for (int i = 0; i < 30 && p.m_21223_() >= before; i++) TestHost.run("tick 10");
            assertTrue(p.m_21223_() < before, "his moves hurt");
            p.m_21153_(p.m_21233_());

            // He can be hurt, and dies leaving his rewards.
            TestHost.run("/melvadex astrarch passive", "/melvadex astrarch health 95", "hold melvadex:lumen_blade", "tick 20");
            float hp = a.m_21223_();
            for (int i = 0; i < 4 && a.m_21223_() >= hp; i++) TestHost.run("tick 20", "attack " + a.m_19879_());
            assertTrue(a.m_21223_() < hp, "a blade hurts him");
            TestHost.run("/melvadex astrarch kill", "tick 220");
            assertTrue(a.m_213877_(), "gone after his death");
            assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.RIFT_SHARD.get()))
                    || !level.m_6443_(ItemEntity.class, p.m_20191_().m_82400_(16), e -> true).isEmpty(), "his rewards");
        } finally {
            p.m_21153_(p.m_21233_());
            TestHost.run("hold minecraft:air", "tp 0 64 0 minecraft:overworld");
        }
    }
}
