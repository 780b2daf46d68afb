package com.melvadex.client.sky;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.ClientWorldState;
import com.melvadex.world.ModDimensions;
import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Terrain fog in Aurelia: each client tick the fog density eases toward a per-biome target,
 * raised by the {@link ClientWorldState} wanted levels, and the fog event pulls the fog in
 * toward the camera as that density grows.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AureliaAtmosphere {

    private static float density;
    private static float densityOld;

    private AureliaAtmosphere() {}

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) return;
        ClientWorldState.tick();
        // Previous value, so the fog event can interpolate by partial tick.
        densityOld = density;
        float target = 0f;
        if (ModDimensions.isAurelia(mc.f_91073_)) {
            Holder<Biome> biome = mc.f_91073_.m_204166_(mc.f_91074_.m_20183_());
            // Per-biome fog density; the rimewater highlands only fog up while it rains.
            if (biome.m_203373_(MelvaDexMod.id("weeping_mire"))) {
                target = 0.62f;
            } else if (biome.m_203373_(MelvaDexMod.id("cinderfall_barrens"))) {
                target = 0.34f;
            } else if (biome.m_203373_(MelvaDexMod.id("crimson_sanctum"))) {
                target = 0.16f;
            } else if (biome.m_203373_(MelvaDexMod.id("rimewater_highlands"))
                    && mc.f_91073_.m_46471_()) {
                target = 0.45f;
            }
            // Wanted levels only raise the biome target; wanted(0) of 1 gives 0.35.
            target = Math.max(target, 0.35f * ClientWorldState.wanted(0));
            target = Math.max(target, 0.14f * ClientWorldState.wanted(3));
        }
        // Eases 3% of the gap per tick: toward 0.62 it gains 0.0186 on the first tick and about
        // 63% of the way in 33 ticks. Outside Aurelia the target is 0, so the fog fades back out.
        density += (target - density) * 0.03f;
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN
                || event.getType() != FogType.NONE) return;
        // Blend the fog planes toward a close spherical fog by the current density.
        float d = Mth.m_14179_((float) event.getPartialTick(), densityOld, density);
        if (d < 0.01f) return;
        float far = event.getFarPlaneDistance();
        // With a far plane of 192 and d of 0.5, far becomes 116; a far plane under 40 is kept.
        float newFar = Mth.m_14179_(d, far, Math.min(far, 40f));
        event.setNearPlaneDistance(Mth.m_14179_(d, event.getNearPlaneDistance(), -8f));
        event.setFarPlaneDistance(newFar);
        event.setFogShape(FogShape.SPHERE);
        // Forge applies the changed planes and shape only when the event is canceled.
        event.setCanceled(true);
    }
}
