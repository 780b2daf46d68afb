package com.melvadex.world;

import com.melvadex.config.MelvaDexConfig;
import com.melvadex.config.GateMode;
import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.util.ModAdvancements;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Whether a player has reached the Threshold, and the world's saved memory of how often
 * Isvard has fallen and who is still owed a reward.
 */
public final class ThresholdAccess {
    /** Player flag set once a player has reached the Threshold. */
    public static final String FLAG = "threshold_open";
    /** The advancement awarded along with the flag. */
    public static final String ADVANCEMENT = "threshold_open";

    /**
     * Holds only static helpers; the world's state lives in the saved data below, each player's in
     * his player data.
     */
    private ThresholdAccess() {}

    /** Whether the player has come this far. */
    public static boolean knows(Player player) {
        return PlayerDataEvents.get(player).flag(FLAG);
    }

    /** Whether a player may set foot on the frozen lake. */
    public static boolean mayPass(ServerPlayer player) {
        GateMode mode = MelvaDexConfig.gateMode();
        // In OPEN mode everyone passes. The two player checks also pass at once, before any player
        // flag or world data is read.
        if (mode == GateMode.OPEN || player.m_7500_() || player.m_5833_()) {
            return true;
        }
        if (knows(player)) {
            return true;
        }
        // In PER_WORLD mode one felling anywhere in this world opens the lake to all. Any other
        // mode but OPEN needs the player's own flag.
        return mode == GateMode.PER_WORLD && fallen(player.f_8924_);
    }

    /** Opens the Threshold to a player; returns true when it was not already open. */
    public static boolean grant(ServerPlayer player) {
        // The flag is set before the advancement, so the return value reflects the state before
        // this call. The advancement is awarded on every call, even when the flag was already set.
        boolean fresh = mark(player);
        ModAdvancements.award(player, ADVANCEMENT);
        return fresh;
    }

    /** Marks a player as having been to the Threshold, without touching his advancements. */
    public static boolean mark(ServerPlayer player) {
        AureliaPlayerData data = PlayerDataEvents.get(player);
        // True only on the first call for a player. The sync also happens only then, so repeated
        // calls send nothing.
        boolean fresh = !data.flag(FLAG);
        if (fresh) {
            data.setFlag(FLAG);
            PlayerDataEvents.sync(player);
        }
        return fresh;
    }

    /** Takes the gate back from a player; returns true when it was open. */
    public static boolean revoke(ServerPlayer player) {
        AureliaPlayerData data = PlayerDataEvents.get(player);
        if (!data.flag(FLAG)) {
            return false;
        }
        // Only the flag is cleared; any advancement already awarded stays.
        data.clearFlag(FLAG);
        PlayerDataEvents.sync(player);
        return true;
    }

    /** Tells a player on the action bar that the Threshold is sealed. */
    public static void refuse(ServerPlayer player) {
        player.m_5661_(Component.m_237115_("message.melvadex.threshold.sealed")
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.ITALIC), true);
    }

    // ----- the world's memory of the lake -----

    /** Whether Isvard has ever fallen in this world. */
    public static boolean fallen(MinecraftServer server) {
        // Any count above zero counts as fallen; forgetFallen is the only way back to zero.
        return data(server).fallen > 0;
    }

    /** How many times Isvard has fallen in this world. */
    public static int timesFallen(MinecraftServer server) {
        return data(server).fallen;
    }

    /** Records that Isvard has fallen once more. */
    public static void markFallen(MinecraftServer server) {
        World data = data(server);
        data.fallen++;
        data.m_77762_();
    }

    /** Resets the count of fallings to zero. */
    public static void forgetFallen(MinecraftServer server) {
        World data = data(server);
        data.fallen = 0;
        data.m_77762_();
    }

    /** Remembers that a felling's reward is owed to one who could not be there. */
    public static boolean owe(MinecraftServer server, UUID player) {
        World data = data(server);
        // A duplicate UUID leaves the set unchanged, so owing a player twice keeps one entry and
        // skips the m_77762_ call.
        if (data.owed.add(player)) {
            data.m_77762_();
        }
        return false;
    }

    /** Takes a player off the owed list; returns true when he was on it. */
    public static boolean takeOwed(MinecraftServer server, UUID player) {
        World data = data(server);
        // A player is taken off at most once per owing, so a second call for the same UUID returns
        // false.
        if (data.owed.remove(player)) {
            data.m_77762_();
            return true;
        }
        return false;
    }

    private static World data(MinecraftServer server) {
        // Keyed on the server, not a level, so every caller shares the one record named DATA.
        // World::new starts with a count of zero and an empty owed set.
        return server.m_129783_().m_8895_().m_164861_(World::load, World::new, DATA);
    }

    /** Name of the saved data kept in the overworld. */
    private static final String DATA = "melvadex_threshold";

    private static final class World extends SavedData {
        int fallen;
        /** Who still has a reward coming from a felling he was not at. */
        final Set<UUID> owed = new HashSet<>();

        static World load(CompoundTag tag) {
            World data = new World();
            // The "Fallen" and "Owed" keys must match those written in m_7176_. Renaming either
            // one loses what existing worlds have stored.
            data.fallen = tag.m_128451_("Fallen");
            // UUIDs are stored as int array tags
            for (Tag entry : tag.m_128437_("Owed", 11)) {
                data.owed.add(NbtUtils.m_129233_(entry));
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("Fallen", fallen);
            ListTag list = new ListTag();
            // Set order is not kept, so the list order on disk varies; load does not depend on it.
            for (UUID id : owed) {
                list.add(NbtUtils.m_129226_(id));
            }
            tag.m_128365_("Owed", list);
            return tag;
        }
    }
}
