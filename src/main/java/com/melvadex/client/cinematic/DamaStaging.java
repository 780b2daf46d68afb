package com.melvadex.client.cinematic;

import com.melvadex.entity.dama.DamaEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * During Dama cutscenes, hides a player's model when it stands too close to the camera or blocks the
 * camera's line of sight to her.
 */
@Mod.EventBusSubscriber(
    modid = "melvadex",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT)
public final class DamaStaging {

    private DamaStaging() {}

    // Players closer than this to the camera are hidden.
    private static final double CLEAR = 5;
    // Radius around the camera-to-Dama sight line in which players are hidden.
    private static final double LANE = 1.7;

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // Every other cutscene renders all players as usual.
        if (!CinematicDirector.telling().startsWith("dama_")) return;
        Minecraft mc = Minecraft.m_91087_();
        Vec3 lens = mc.f_91063_.m_109153_().m_90583_();

        Player p = event.getEntity();
        // The point is 0.9 above the entity position, so distances are measured from mid-body
        // rather than the feet.
        Vec3 body = new Vec3(p.m_20185_(), p.m_20186_() + 0.9, p.m_20189_());
        // Too close to the lens: hide outright.
        if (lens.m_82557_(body) < CLEAR * CLEAR) {
            event.setCanceled(true);
            return;
        }
        // The lens test above still applies when this is null.
        if (mc.f_91073_ == null) return;
        for (DamaEntity witch :
                mc.f_91073_.m_45976_(
                        DamaEntity.class, new AABB(lens, lens).m_82400_(48))) {
            // The sight line aims at 0.6 of her height.
            Vec3 her = witch.m_20182_().m_82520_(0, witch.m_20206_() * 0.6, 0);
            Vec3 line = her.m_82546_(lens);
            double length = line.m_82553_();
            // Skipping lines shorter than 0.5 keeps 1 / length below from blowing up.
            if (length < 0.5) continue;
            Vec3 dir = line.m_82490_(1 / length);
            // Only players between the lens and her count.
            double along = body.m_82546_(lens).m_82526_(dir);
            // Players behind the lens, or within 1.5 of her along the line, stay visible.
            if (along <= 0 || along >= length - 1.5) continue;
            double off = body.m_82546_(lens.m_82549_(dir.m_82490_(along))).m_82556_();
            // This compares with LANE * LANE, 2.89, in the same way as the squared CLEAR test
            // above.
            if (off < LANE * LANE) {
                event.setCanceled(true);
                return;
            }
        }
    }
}
