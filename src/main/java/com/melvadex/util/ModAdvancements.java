package com.melvadex.util;

import com.melvadex.MelvaDexMod;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/**
 * Awards this mod's advancements from code by completing every remaining
 * criterion.
 */
public final class ModAdvancements {
    private ModAdvancements() {
    }

    /** Grants an advancement (and all its criteria) to a player; safe to call repeatedly. */
    public static void award(ServerPlayer player, String id) {
        // Null here means no advancement exists under this mod id.
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(MelvaDexMod.id(id));
        if (advancement == null) {
            return; // advancement not loaded
        }

        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        // An early return when this check passes keeps repeat calls from awarding anything.
        if (progress.m_8193_()) {
            return;
        }
        // Each criterion the progress lists is awarded in turn.
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }
}
