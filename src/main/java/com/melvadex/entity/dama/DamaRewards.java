/*
 * Hands out Seraphine's kill rewards: advancements, randomized item drops and a one-time written
 * book. Two per-player flags drive it: SPOILS marks a rewarded first kill, FOLIO a given book, and
 * each flag change is followed by a sync. Items go through hand, which fills the inventory, drops
 * any leftover at the player, then posts a gray chat line naming the item.
 */
package com.melvadex.entity.dama;

import com.melvadex.config.DamaDifficulty;
import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModItems;
import com.melvadex.util.ModAdvancements;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Rewards for defeating Seraphine.
 * The Ashen Peineta is guaranteed on a player's first kill and a small roll after;
 * the Unfinished Waltz is a rarer roll, with better odds on Legendary difficulty.
 */
public final class DamaRewards {
    private static final int PAGES = 10;
    public static final String SPOILS = "dama_spoils";
    public static final String FOLIO = "dama_folio";

    private DamaRewards() {}

    /** Awards advancements and rolls loot for every player in the party. */
    public static void give(ServerLevel level, DamaEntity witch, List<ServerPlayer> party) {
        boolean lethal = witch.difficulty() == DamaDifficulty.LEGENDARY;
        for (ServerPlayer player : party) {
            AureliaPlayerData data = PlayerDataEvents.get(player);
            ModAdvancements.award(player, "seraphine");
            if (lethal) ModAdvancements.award(player, "dama_legendary");
            // Read before the flag is set on the next line, so first is true only on this player's
            // first rewarded kill.
            boolean first = !data.flag(SPOILS);
            data.setFlag(SPOILS);
            RandomSource rng = player.m_217043_();
            // Certain on the first kill; later it needs a roll below 6 to land on 0, a 1-in-6
            // chance.
            if (first || rng.m_188503_(6) == 0) hand(player, new ItemStack(ModItems.ASHEN_PEINETA.get()), "spoils");
            int odds = first ? 3 : 8;
            // Disc odds: a normal first kill is 1 in 3, later kills 1 in 8; Legendary halves them
            // with a floor of 2, so 3/2=1 becomes 1 in 2 and 8/2 gives 1 in 4.
            if (rng.m_188503_(lethal ? Math.max(2, odds / 2) : odds) == 0)
                hand(player, new ItemStack(ModItems.MUSIC_DISC_UNFINISHED_WALTZ.get()), "spoils");
            PlayerDataEvents.sync(player);
        }
    }

    /** The sexton's folio — given at most once per player. */
    public static void folio(ServerPlayer player) {
        AureliaPlayerData data = PlayerDataEvents.get(player);
        // The flag is set and synced before the item is handed, so any repeat call returns here.
        if (data.flag(FOLIO)) return;
        data.setFlag(FOLIO);
        PlayerDataEvents.sync(player);
        hand(player, folioStack(), "folio");
    }

    public static ItemStack folioStack() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", "The Unfinished Waltz");
        tag.m_128359_("author", "a sexton of the Cathedral");
        tag.m_128405_("generation", 0);
        ListTag pages = new ListTag();
        for (int i = 1; i <= PAGES; i++) pages.add(StringTag.m_129297_(
                Component.Serializer.m_130703_(Component.m_237115_("book.melvadex.dama.page" + i))));
        tag.m_128365_("pages", pages);
        return book;
    }

    private static void hand(ServerPlayer player, ItemStack stack, String line) {
        // Copied first because inserting can use up the stack; the copy keeps the item's name for
        // the message and is what gets dropped when the stack ends empty.
        ItemStack copy = stack.m_41777_();
        // Drops when the inventory refuses the stack or only part fits, the leftover staying in
        // stack.
        if (!player.m_150109_().m_36054_(stack) || !stack.m_41619_()) {
            ItemEntity drop = player.m_36176_(stack.m_41619_() ? copy : stack, false);
            if (drop != null) {
                drop.m_32061_();
                drop.m_266426_(player.m_20148_());
            }
        }
        player.m_5661_(Component.m_237110_("message.melvadex.dama." + line, copy.m_41786_())
                .m_130940_(ChatFormatting.GRAY), false);
    }
}
