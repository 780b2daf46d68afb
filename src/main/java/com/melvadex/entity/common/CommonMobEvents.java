/*
 * Forge event handlers shared by the mod's mobs: a hurt event with positive damage on the server
 * that involves a player makes nearby CommonMob instances hear a noise, and a server stop empties
 * the Squad registry.
 */
package com.melvadex.entity.common;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommonMobEvents
{
    private static final double HEARD_WITHIN = 11.0;

    private CommonMobEvents()
    {
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event)
    {
        LivingEntity victim = event.getEntity();

        // Events outside a ServerLevel and zero or negative damage are ignored.
        if (!(victim.m_9236_() instanceof ServerLevel level) || event.getAmount() <= 0.0F)
        {
            return;
        }

        // The player is the victim if the victim is a Player; otherwise it is the Player returned
        // by the damage source, if there is one.
        Player player = victim instanceof Player p ? p
            : event.getSource().m_7639_() instanceof Player p2 ? p2 : null;

        if (player == null || player.m_7500_() || player.m_5833_())
        {
            return;
        }

        // Each CommonMob found by the query built from HEARD_WITHIN and 5.0 gets hearNoise with
        // the player, except the victim itself.
        for (CommonMob mob : level.m_45976_(CommonMob.class,
            victim.m_20191_().m_82377_(HEARD_WITHIN, 5.0, HEARD_WITHIN)))
        {
            if (mob != victim)
            {
                mob.hearNoise(victim.m_20182_(), player);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event)
    {
        // The registry is static, so it is emptied here to keep squads from one server run out of
        // the next.
        Squad.clear();
    }
}
