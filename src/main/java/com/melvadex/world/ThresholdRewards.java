package com.melvadex.world;

import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModItems;
import com.melvadex.util.ModAdvancements;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * What felling Isvard does for a traveller: the flags, the advancements and the spoils.
 * Players who were absent or offline are remembered as owed and settled later.
 */
public final class ThresholdRewards {

    /** Player flag set once the spoils have been handed out for the first time. */
    public static final String SPOILS = "isvard_spoils";
    /** Player flag set once the player has taken part in felling Isvard. */
    public static final String FELLED = "isvard_felled";
    /** Set when a felling newly opened the Threshold, until the reward is settled. */
    public static final String FRESH = "threshold_fresh";

    private ThresholdRewards() {}

    /**
     * The felling: records it in the world, marks every present party member, and
     * remembers each absent one as owed a reward.
     */
    public static void felled(ServerLevel level, List<ServerPlayer> party, Collection<UUID> absent) {
        // Counted once per felling, before the party loop, whatever the party's size and even when
        // it is empty.
        ThresholdAccess.markFallen(level.m_7654_());
        for (ServerPlayer p : party) {
            AureliaPlayerData data = PlayerDataEvents.get(p);
            // mark() reports a player for whom the Threshold was not yet open
            if (ThresholdAccess.mark(p)) {
                data.setFlag(FRESH);
            }
            data.setFlag(FELLED);
            PlayerDataEvents.sync(p);
        }
        // Absent players get no flags now; they receive everything from settle once their owed
        // entry is taken.
        for (UUID id : absent) {
            ThresholdAccess.owe(level.m_7654_(), id);
        }
    }

    /** Settles the reward on each online party member; the rest are owed it. */
    public static void give(ServerLevel level, Collection<UUID> party) {
        for (UUID id : party) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
            // Offline members join the same set as the absent ones, so a player in both is still
            // owed only once.
            if (p == null) {
                // Offline: the reward waits in the world's memory.
                ThresholdAccess.owe(level.m_7654_(), id);
                continue;
            }
            settle(p);
        }
    }

    /**
     * Settles the reward on one traveller: flags, advancements, and the spoils — rime
     * always, Winter's Vigil and the skull always the first time and by chance after,
     * and a lantern by chance.
     */
    public static void settle(ServerPlayer p) {
        AureliaPlayerData data = PlayerDataEvents.get(p);
        // mark() is on the left, so it runs on every call whichever operator joins the two. fresh
        // holds when either this call or felled opened the Threshold.
        boolean fresh = ThresholdAccess.mark(p) | data.flag(FRESH);
        // Clearing FRESH here lets the "opened" message appear only once.
        data.clearFlag(FRESH);
        data.setFlag(FELLED);
        ModAdvancements.award(p, "isvard");
        ModAdvancements.award(p, ThresholdAccess.ADVANCEMENT);
        if (fresh) {
            p.m_213846_(Component.m_237115_("message.melvadex.threshold.opened")
                    .m_130940_(net.minecraft.ChatFormatting.AQUA));
        }
        // first must be read before SPOILS is set below.
        boolean first = !data.flag(SPOILS);
        data.setFlag(SPOILS);

        RandomSource r = p.m_217043_();
        hand(p, new ItemStack(ModItems.VIGIL_RIME.get(), 3 + r.m_188503_(3)));
        // On a first settle the `first ||` skips the roll, so the later rolls in this call come
        // from a different point in the sequence.
        if (first || r.m_188503_(10) == 0) {
            hand(p, new ItemStack(ModItems.WINTERS_VIGIL.get()));
        }
        if (first || r.m_188503_(6) == 0) {
            hand(p, new ItemStack(ModBlocks.ISVARD_SKULL.get()));
        }
        if (r.m_188503_(first ? 6 : 12) == 0) {
            hand(p, new ItemStack(ModItems.FERRY_LANTERN.get()));
            ModAdvancements.award(p, "ferry_lantern");
        }
        PlayerDataEvents.sync(p);
    }

    private static void hand(ServerPlayer p, ItemStack stack) {
        // copy is taken before the inventory call, and the message below is built from copy, not
        // from stack.
        ItemStack copy = stack.m_41777_();
        if (!p.m_150109_().m_36054_(stack) || !stack.m_41619_()) {
            net.minecraft.world.entity.item.ItemEntity dropped =
                    p.m_36176_(stack.m_41619_() ? copy : stack, false);
            if (dropped != null) {
                dropped.m_32061_();
                dropped.m_266426_(p.m_20148_());
            }
        }
        p.m_5661_(Component.m_237110_("message.melvadex.threshold.spoils", copy.m_41613_(), copy.m_41786_())
                .m_130940_(net.minecraft.ChatFormatting.GRAY), false);
    }
}
