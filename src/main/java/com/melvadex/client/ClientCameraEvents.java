/*
 * Shakes the camera while CameraShakeEntity instances are near the local player: each frame, their
 * shake amounts at the eye position are summed, the sum is capped at 1, and sine and cosine waves
 * scaled by it are added to yaw, pitch and roll.
 */
package com.melvadex.client;

import com.melvadex.entity.CameraShakeEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "melvadex", value = Dist.CLIENT)
public final class ClientCameraEvents {
    /**
     * Sources more than 48 blocks beyond the player's box are never queried, however far their own
     * shake reaches.
     */
    private static final double SEARCH_RADIUS = 48.0D;
    private static final float MAX_TOTAL = 1.0F;

    private ClientCameraEvents() {}

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;
        float partialTick = (float) event.getPartialTick();
        Vec3 eye = minecraft.f_91074_.m_20299_(partialTick);
        List<CameraShakeEntity> sources = minecraft.f_91073_.m_45976_(CameraShakeEntity.class,
                minecraft.f_91074_.m_20191_().m_82400_(SEARCH_RADIUS));
        if (sources.isEmpty()) return;

        float total = 0.0F;
        for (CameraShakeEntity source : sources) total += source.shakeAmountAt(eye, partialTick);
        // A sum this small leaves the angles untouched.
        if (total <= 0.001F) return;
        total = Math.min(total, MAX_TOTAL);

        // Tick count plus partial tick keeps the waves smooth between ticks, and the different
        // rates keep the three axes out of step. At the cap of 1, yaw swings up to 3.2, pitch 2.4
        // and roll 2.0; three sources of 0.5 each still give 1.
        float time = minecraft.f_91074_.f_19797_ + partialTick;
        event.setYaw(event.getYaw() + Mth.m_14031_(time * 2.7F) * total * 3.2F);
        event.setPitch(event.getPitch() + Mth.m_14089_(time * 3.4F) * total * 2.4F);
        event.setRoll(event.getRoll() + Mth.m_14031_(time * 1.6F) * total * 2.0F);
    }
}
