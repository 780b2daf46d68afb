package com.melvadex.consumable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModEffects;
import com.melvadex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 20: the Lumen Flask, Linnet's Taper, Starlight Tears, the Offering Bowl and the draughts, and what they ward off. */
class ConsumablesTest {

    @Test
    void flaskTaperTearBowlAndDraught() {
        ServerPlayer player = TestHost.host().player;
        AureliaPlayerData data = PlayerDataEvents.get(player);
        TestHost.run("tp 20000 64 0");

        // The flask: drinking for 26 ticks spends a charge and heals 8 + 3 x potency.
        data.refillFlasks();
        int charges = data.flaskCharges();
        // At 2 health the heal can be checked: 2 + 8 + 3 x potency = 10 + 3 x potency, capped at
        // max health. For example, potency 1 gives 13.
        player.m_21153_(2f);
        TestHost.run("hold melvadex:lumen_flask", "use", "tick 26");
        assertEquals(charges - 1, data.flaskCharges());
        assertEquals(Math.min(player.m_21233_(), 10f + 3f * data.flaskPotency()), player.m_21223_(), 0.01);
        assertTrue(player.m_21023_(MobEffects.f_19605_));
        // Every remaining charge is spent so the next use meets an empty flask.
        while (data.useFlask()) { }
        String out = TestHost.run("use");
        assertTrue(out.contains("[actionbar] The flask is empty."), out);

        // Linnet's Taper: a full rest with the flasks refilled; a second light the same day is refused.
        player.m_21153_(3f);
        // The 61 ticks let the rest finish. The second use on the same day must be refused.
        out = TestHost.run("hold melvadex:linnets_taper", "use", "tick 61", "use");
        assertEquals(player.m_21233_(), player.m_21223_(), 0.01);
        assertEquals(data.flaskMax(), data.flaskCharges());
        assertTrue(out.contains("[actionbar] The taper's light lets you rest."), out);
        assertTrue(out.contains("[actionbar] The taper needs 20 more minutes to rekindle."), out);

        // A Starlight Tear: using it takes the block into the inventory and records where it was found.
        BlockPos tear = new BlockPos(20003, 64, 2);
        TestHost.run("setblock 20003 64 2 melvadex:starlight_tear", "hold minecraft:air", "use 20003 64 2");
        assertTrue(player.m_9236_().m_8055_(tear).m_60795_());
        // The flag's key is built from the tear's coordinates.
        assertTrue(data.flag("tear_20003_64_2"));
        assertTrue(player.m_150109_().m_36063_(new net.minecraft.world.item.ItemStack(ModItems.STARLIGHT_TEAR.get())));

        // The Offering Bowl takes an offering once a day and grants its favour.
        out = TestHost.run("setblock 20004 64 0 melvadex:offering_bowl", "hold melvadex:lumen_shard 2",
                "use 20004 64 0", "block 20004 64 0", "use 20004 64 0");
        assertTrue(out.contains("filled=true"), out);
        assertTrue(player.m_21023_(MobEffects.f_19617_) && player.m_21023_(MobEffects.f_19621_));
        assertTrue(out.contains("[actionbar] The bowl has had its offering today."), out);

        // Its favour's absorption (4) soaks a fall's first points; armour takes nothing off a fall.
        player.m_21195_(MobEffects.f_19605_);
        // A drop from 74 to 64 is 10 blocks, or 10 - 3 = 7 fall damage. Absorption soaks 4 of it,
        // leaving 3 lost.
        TestHost.run("wear melvadex:regalia_gown", "tp 20000 74 0", "tick 30");
        assertEquals(player.m_21233_() - 3f, player.m_21223_(), 0.01);
        // The gown comes off before the next checks.
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);

        // A draught gives its ward once drunk, and is used up.
        TestHost.run("hold melvadex:rimeward_draught", "use", "tick 32");
        assertTrue(player.m_21023_(ModEffects.RIMEWARD.get()));
        assertTrue(player.m_21205_().m_41619_());

        // Rimeward cuts a frost glyph's blow (5) by 40%.
        player.m_21153_(player.m_21233_());
        TestHost.run("setblock 20000 63 0 melvadex:frost_glyph", "tick 20");
        // A blow of 5 less 40% leaves 3.
        assertEquals(player.m_21233_() - 3f, player.m_21223_(), 0.01);

        // Leave the player as the other tests expect it: no favours or wards, full health.
        for (var effect : new java.util.ArrayList<>(player.m_21220_())) player.m_21195_(effect.m_19544_());
        player.m_21153_(player.m_21233_());
        TestHost.run("hold minecraft:air");
    }
}
