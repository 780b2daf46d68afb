/*
 * Drives each boss's operator commands through the shared console host and checks the results on
 * the live entities. The first half loops over BOSSES. For each boss it teleports to its own spot,
 * checks that health fails while no boss is near, then summons it, makes it passive and sets its
 * health. The knight captain stays alive, and the second half finds him again to force a lance
 * move and kill him. The player is kept alive by a potion effect and healing, and the finally
 * block undoes both.
 */
package com.melvadex.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.melvadex.TestHost;
import com.melvadex.entity.combat.CombatMob;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Job 6: every boss's operator tools summon it, set its health, toggle it passive; Aldric's force a move and kill. */
class BossCommandsTest {

    /** Command root, summon form, entity id, passive message. */
    private static final String[][] BOSSES = {
        {"boss", "summon nointro", "melvadex:crimson_witch", "La Dama Cinerea passive: true"},
        {"astrarch", "summon nointro", "melvadex:astrarch", "Lord Aphelion passive: true"},
        {"aldric", "summon awake", "melvadex:knight_captain", "Aldric passive: true"},
        {"colossus", "summon awake", "melvadex:tidebound_colossus", "Colossus passive: true"},
        {"keeper", "summon awake", "melvadex:crypt_keeper", "Crypt Keeper passive: true"},
        {"huntress", "summon awake", "melvadex:scarlet_huntress", "Scarlet Huntress passive: true"},
        {"isvard", "summon nointro", "melvadex:isvard", "Isvard passive: true"},
    };

    @Test
    void eachBossIsSummonedAndDriven() {
        ServerPlayer p = TestHost.host().player;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 3));   // resistance IV: the test must not die
        try {
            for (int i = 0; i < BOSSES.length; i++) {
                String[] b = BOSSES[i];
                TestHost.run("tp 6000 64 " + (3000 + 400 * i) + " minecraft:overworld", "look 0 0");
                // Nothing has been summoned at this spot yet, so the health command must report a
                // failure.
                String out = TestHost.run("/melvadex " + b[0] + " health 50");
                assertTrue(out.contains("[failure] No "), b[0] + ": " + out);

                TestHost.run("/melvadex " + b[0] + " " + b[1]);
                LivingEntity boss = nearest(p, b[2]);
                assertTrue(boss != null && boss.m_6084_(), b[0] + " summoned");
                out = TestHost.run("/melvadex " + b[0] + " passive", "/melvadex " + b[0] + " health 40", "tick 10");
                assertTrue(out.contains("[feedback] " + b[3]), out);
                // The test reads "health 40" as forty percent of max health, so a boss with 500
                // max should sit at 200, give or take 1.
                assertEquals(boss.m_21233_() * 0.4f, boss.m_21223_(), 1f, b[0] + " health");
                // Heals the player after each boss so damage doesn't carry into the next loop.
                p.m_21153_(p.m_21233_());
                // Only the knight captain is left standing, for the forced-move checks below.
                if (!b[0].equals("aldric")) boss.m_146870_();
            }
            // He was summoned at index 2, so at z = 3000 + 400 × 2 = 3800.
            TestHost.run("tp 6000 64 3800");
            CombatMob aldric = (CombatMob) nearest(p, "melvadex:knight_captain");
            assertFalse(aldric.brain().hasPerformed("lance"));
            TestHost.run("/melvadex aldric attack lance");
            // Polls in 10-tick steps and stops early once the move is recorded, so it waits at
            // most 100 ticks.
            for (int i = 0; i < 10 && !aldric.brain().hasPerformed("lance"); i++) TestHost.run("tick 10");
            assertTrue(aldric.brain().hasPerformed("lance"), "the forced move ran; state " + aldric.getState());
            TestHost.run("/melvadex aldric kill", "tick 200");
            assertFalse(aldric.m_6084_());
            // The 200 ticks after kill give the death sequence time to finish and remove the body.
            assertTrue(aldric.m_213877_(), "his body goes at the end of the death sequence");
        } finally {
            p.m_21195_(MobEffects.f_19606_);
            p.m_21153_(p.m_21233_());
        }
    }

    private static LivingEntity nearest(ServerPlayer p, String id) {
        // Looks 60 blocks around the player's block for living entities whose registry id string
        // matches. It returns the first match, or null when there is none.
        List<LivingEntity> found = p.m_284548_().m_6443_(LivingEntity.class, new AABB(p.m_20183_()).m_82400_(60),
                e -> e.m_6084_() && id.equals(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))));
        return found.isEmpty() ? null : found.get(0);
    }
}
