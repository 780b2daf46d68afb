package com.melvadex.event;

import com.melvadex.world.ModDimensions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When a player whose respawn point lies in Aurelia dies, that respawn point is cleared so the
 * player comes back at the overworld spawn.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HomeRespawn {

    private HomeRespawn() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Runs at LOWEST priority, after every other handler, so a death that some handler cancels
        // keeps its respawn point.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        // Only respawn points set in Aurelia itself.
        if (!ModDimensions.AURELIA.equals(player.m_8963_())) return;
        // Overwrites the stored point with Level.f_46428_ and a null position.
        player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
    }
}
