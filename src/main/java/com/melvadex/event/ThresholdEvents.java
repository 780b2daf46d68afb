package com.melvadex.event;

import com.melvadex.player.PlayerDataEvents;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.ThresholdAccess;
import com.melvadex.world.ThresholdRewards;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * On login, settles any rewards owed while the player was away, then grants The Threshold
 * to players who have already been to Aurelia (by flag or by being there now).
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThresholdEvents {

    private ThresholdEvents() {}

    /**
     * LOW priority means handlers at higher priorities on this bus see the login before this one.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled here; any other login entity is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Settle anything owed while they were offline before anything else.
        if (ThresholdAccess.takeOwed(player.f_8924_, player.m_20148_())) ThresholdRewards.settle(player);

        // Players who already have The Threshold stop here, so the message below is not repeated
        // on later logins.
        if (ThresholdAccess.knows(player)) return;

        boolean veteran = PlayerDataEvents.get(player).flag("visited_aurelia")
                || ModDimensions.isAurelia(player.m_9236_());
        // The message needs both the veteran check and a true result from grant.
        if (veteran && ThresholdAccess.grant(player)) {
            player.m_213846_(Component.m_237115_("message.melvadex.threshold.remembers")
                    .m_130940_(ChatFormatting.AQUA));
        }
    }
}
