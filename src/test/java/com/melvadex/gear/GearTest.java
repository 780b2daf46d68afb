package com.melvadex.gear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.entity.common.CommonMob;
import com.melvadex.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 28: the skill key, an on-hit passive, a lantern and an armour set bonus, against a Bog Lurker; their tooltips. */
class GearTest {

    /**
     * The single common mob in a box around the summoning spot. Zero or several fails the test.
     */
    private static LivingEntity lurker(ServerPlayer player) {
        List<CommonMob> mobs = player.m_9236_().m_45976_(CommonMob.class, new AABB(27990, 60, -5, 28010, 80, 20));
        assertEquals(1, mobs.size(), mobs.toString());
        return mobs.get(0);
    }

    @Test
    void skillKeyPassiveLanternAndSetBonus() {
        ServerPlayer player = TestHost.host().player;
        net.minecraft.client.Minecraft.getInstance().m_91152_(null); // the key is not read while a screen is open
        TestHost.run("tp 28000 64 0", "look 0 0", "/melvadex mob clear", "/melvadex mob summon lurker",
                "/melvadex mob passive", "tp 28000 64 7");
        LivingEntity lurker = lurker(player);
        try {
            // Its tooltip names the skill with its key, what it does, its cooldown and the passive, as text.
            String tip = TestHost.run("hold melvadex:lumen_blade", "tooltip");
            assertTrue(tip.contains("""
                    [tooltip] Lumen Blade
                    [tooltip] Skill: Radiant Arc [R]
                    [tooltip] Sweeps a wave of lumen light before you, striking every foe it crosses.
                    [tooltip] Cooldown: 6 seconds
                    [tooltip] Hits kindle a faint light that heals you a little.
                    """), tip);

            // The skill key (client) -> ActionPacket 3 -> WeaponSkills: Radiant Arc strikes the cone ahead
            // with Lumen (glowing); a second press during the cooldown does nothing.
            TestHost.run("tick 1", "key key.melvadex.weapon_skill");
            // The health after the arc is the baseline: the second press inside the cooldown must
            // leave it unchanged.
            float afterArc = lurker.m_21223_();
            assertTrue(afterArc < lurker.m_21233_(), "lurker at " + afterArc);
            assertTrue(lurker.m_21023_(MobEffects.f_19619_));
            assertTrue(player.m_36335_().m_41519_(ModItems.LUMEN_BLADE.get()));
            // 20 ticks is well inside the 6-second (120-tick) cooldown.
            TestHost.run("tick 20", "key key.melvadex.weapon_skill");
            assertEquals(afterArc, lurker.m_21223_(), 0.001);

            // Rimefang's passive: every hit slows and chills.
            TestHost.run("hold melvadex:rimefang", "tick 20", "attack " + lurker.m_19879_());
            assertTrue(lurker.m_21223_() < afterArc);
            assertTrue(lurker.m_21023_(MobEffects.f_19597_) && lurker.m_146888_() > 0);

            // The Keeper's Lantern marks everything near with Glowing.
            lurker.m_21195_(MobEffects.f_19619_);
            TestHost.run("hold melvadex:keepers_lantern", "use");
            assertTrue(lurker.m_21023_(MobEffects.f_19619_));

            // Full Regalia: a piece's tooltip names the set's bonus; whoever strikes the wearer is slowed and set alight.
            tip = TestHost.run("hold melvadex:regalia_gown", "tooltip");
            assertTrue(tip.contains("""
                    [tooltip] Regalia Gown
                    [tooltip] Regalia of La Dama
                    [tooltip] Wearing every piece: resist both frost and flame.
                    """), tip);
            // Rimefang's slowness is removed first, so the check below sees only the armour's.
            lurker.m_21195_(MobEffects.f_19597_);
            TestHost.run("wear melvadex:regalia_crown", "wear melvadex:regalia_gown",
                    "wear melvadex:regalia_greaves", "wear melvadex:regalia_slippers", "hold minecraft:air",
                    "/melvadex mob passive", "/melvadex mob attack lurker basic", "tick 40");
            // Health below full proves the blow landed. Without it, the counter-effects below
            // would prove nothing.
            assertTrue(player.m_21223_() < player.m_21233_(), "the lurker never struck");
            assertTrue(lurker.m_21023_(MobEffects.f_19597_) && lurker.m_6060_());
        } finally {
            // Strips the armour so later tests do not carry the set bonus.
            for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                player.m_8061_(slot, ItemStack.f_41583_);
            }
            // Iterates over a copy, since each removal changes the player's effect collection.
            for (var effect : new java.util.ArrayList<>(player.m_21220_())) player.m_21195_(effect.m_19544_());
            player.m_21153_(player.m_21233_());
            TestHost.run("/melvadex mob clear", "hold minecraft:air", "tick 1");
        }
    }
}
