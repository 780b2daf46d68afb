/*
 * Gives kits and item sets through commands into an emptied inventory and checks which items go
 * where and how many arrive, then sets and resets the boss progress flags and checks them in both
 * the command text and the player's AureliaPlayerData. The inventory is emptied before each kit
 * and again in finally, so no count is carried into the next step or test.
 */
package com.melvadex.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 8: the kits, the lenses, the boss items and the progress flags. */
class KitProgressTest {

    @Test
    void kitsLensesItemsAndProgress() {
        ServerPlayer player = TestHost.host().player;
        Inventory inv = player.m_150109_();
        try {
            clear(inv);
            String out = TestHost.run("/melvadex kit witch");
            // The witch kit reports 13 items in all, whichever slots they land in.
            assertTrue(out.contains("Kit witch: 13 items"), out);
            // armour straight onto the body, the rest into the bag
            assertEquals(ModItems.REGALIA_CROWN.get(), player.m_6844_(EquipmentSlot.HEAD).m_41720_());
            assertEquals(1, inv.m_18947_(ModItems.LUMEN_FLASK.get()));

            clear(inv);
            // All three commands run into one inventory, so the counts below are totals across
            // them.
            out = TestHost.run("/melvadex kit aphelion", "/melvadex astrarch lenses", "/melvadex boss items");
            assertTrue(out.contains("Kit aphelion: 14 items"), out);
            assertEquals(ModItems.STARLESS_ASTROLABE.get(), player.m_21206_().m_41720_());
            // Sixteen shards arrive in all, not a single one.
            assertEquals(16, inv.m_18947_(ModItems.RIFT_SHARD.get()));
            // one lens of embers from the kit, one from the lenses, one from the boss items
            assertEquals(3, inv.m_18947_(ModItems.LENS_OF_EMBERS.get()));
            assertEquals(2, inv.m_18947_(ModItems.LENS_OF_DAWN.get()));
            assertEquals(4, inv.m_18947_(ModItems.REQUIEM_BLOOM.get()));

            // Fetched once and read after each progress command, so the flags must change on this
            // same object.
            AureliaPlayerData data = PlayerDataEvents.get(player);
            out = TestHost.run("/melvadex progress aphelion");
            assertTrue(out.contains("La Dama Cinerea fallen, Lord Aphelion fallen"), out);
            assertTrue(data.flag("seraphine_defeated") && data.flag("aphelion_defeated"));
            // Setting progress to witch also clears aphelion_defeated, so it sets a stage rather
            // than only adding flags.
            TestHost.run("/melvadex progress witch");
            assertTrue(data.flag("seraphine_defeated") && !data.flag("aphelion_defeated"));
            // Reset clears both flags and reports both bosses unbeaten.
            out = TestHost.run("/melvadex progress reset");
            assertTrue(out.contains("unbeaten, Lord Aphelion unbeaten"), out);
            assertFalse(data.flag("seraphine_defeated"));
        } finally {
            clear(inv);
        }
    }

    /**
     * Sets every slot of the three lists the inventory exposes to the empty stack; the lists keep
     * their sizes.
     */
    private static void clear(Inventory inv) {
        for (List<ItemStack> part : List.of(inv.f_35974_, inv.f_35975_, inv.f_35976_)) {
            for (int i = 0; i < part.size(); i++) part.set(i, ItemStack.f_41583_);
        }
    }
}
