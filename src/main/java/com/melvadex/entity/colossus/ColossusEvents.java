package com.melvadex.entity.colossus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge event hooks for the Colossus: a held entity cannot dismount, and the
 * vanilla mount health HUD is hidden while riding it.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ColossusEvents {
    private ColossusEvents() {}

    /** The hand is a grip: while the Colossus is alive, not releasing and
     *  still holding the rider, dismounting is refused. */
    @SubscribeEvent
    public static void onDismount(EntityMountEvent event) {
        // Mounting is never touched; only dismounts are checked.
        if (!event.isDismounting()) return;
        if (!(event.getEntityBeingMounted() instanceof TideboundColossusEntity colossus)) return;
        // Failing any of these lets the dismount go ahead, so a releasing colossus never keeps its
        // rider.
        if (!colossus.m_6084_() || colossus.m_213877_() || colossus.isReleasing()) return;
        // An entity riding without being held may still get off.
        if (!colossus.isHolding(event.getEntityMounting())) return;
        event.setCanceled(true);
    }

    @Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE,
            value = Dist.CLIENT)
    public static final class Client {
        private Client() {}

        @SubscribeEvent
        public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
            // Only the mount health overlay is cancelled; every other overlay still renders.
            if (event.getOverlay() != VanillaGuiOverlay.MOUNT_HEALTH.type()) return;
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // player is null before a world is joined.
            if (player != null && player.m_20202_() instanceof TideboundColossusEntity) {
                event.setCanceled(true);
            }
        }
    }
}
