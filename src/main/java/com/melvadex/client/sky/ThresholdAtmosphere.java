package com.melvadex.client.sky;

import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side weather around the threshold zone: snowfall, wind gusts, ground mist and denser,
 * paler fog. Strength depends on the zone's weather mood and on the player's distance from the
 * zone centre, and everything eases in and out so the world fades rather than switches.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ThresholdAtmosphere {
    private ThresholdAtmosphere() {
    }

    /**
     * Full strength within 104 blocks of the zone centre, fading linearly to nothing at 164
     * (OUTER).
     */
    private static final double INNER = 104.0;
    private static final double OUTER = 164.0;
    private static final int FLAKES = 9;
    private static boolean known;
    private static int zoneX;
    private static int zoneZ;
    // 0 = full snowfall with wind, 2 = light snow without wind, anything else = none
    private static int mood;

    // eased strengths, so the fog and snow fade in and back out instead of snapping
    private static float snow;
    private static float snowOld;
    private static float windy;

    private static int nextGust = 40;
    @Nullable
    private static ClientLevel lastLevel;

    /**
     * Marks the zone as known until the player moves more than 212 blocks from it or the level
     * changes. Only mood 0 and mood 2 give snow.
     */
    public static void setZone(int x, int z, int weather) {
        known = true;
        zoneX = x;
        zoneZ = z;
        mood = weather;
    }

    public static float snow(float partialTick) {
        // Interpolates between the last two ticks so the fog and the frame stay smooth between
        // ticks.
        return Mth.m_14179_(partialTick, snowOld, snow);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // With no level or player, every fade is dropped at once and the zone must be reported
        // again.
        if (level == null || mc.f_91074_ == null) {
            known = false;
            windy = 0;
            snowOld = snow = 0;
            lastLevel = null;
            return;
        }
        // a new level forgets every fade: otherwise the last zone's snow eases
        // out across the dimension change
        if (level != lastLevel) {
            lastLevel = level;
            known = false;
            windy = 0;
            snowOld = snow = 0;
        }
        // While paused, the fades freeze and nothing spawns.
        if (mc.m_91104_()) return;

        // nearness to the last reported zone: forgotten once the player is well beyond it
        Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
        double far = Math.sqrt((eye.f_82479_ - zoneX) * (eye.f_82479_ - zoneX)
                + (eye.f_82481_ - zoneZ) * (eye.f_82481_ - zoneZ));
        // Beyond OUTER + 48 = 212 blocks the zone is dropped and stays off until setZone is called
        // again.
        if (known && far > OUTER + 48) known = false;

        // Linear ramp, e.g. at 134 blocks: (164 - 134) / (164 - 104) = 0.5; clamped to 0..1 inside
        // INNER and beyond OUTER.
        float near = known ? (float) Mth.m_14008_((OUTER - far) / (OUTER - INNER), 0.0, 1.0) : 0;
        float target = near * (mood == 0 ? 1F : mood == 2 ? 0.22F : 0F);
        // only full snowfall brings the wind
        float wantWind = mood == 0 ? near : 0;
        snowOld = snow;
        // Each tick closes a fixed fraction of the gap, 2.5% rising and 6% falling, so the
        // approach is exponential and never reaches the target by itself.
        snow += (target - snow) * (target < snow ? 0.06F : 0.025F); // eases out faster than it sets in
        windy += (wantWind - windy) * (wantWind < windy ? 0.07F : 0.025F);
        // Snaps the last sliver so a cleared zone really reaches 0 and the early return below can
        // trigger.
        if (Math.abs(target - snow) < 0.002F) snow = target;
        // Below 0.01 nothing spawns, and the gust countdown pauses too.
        if (snow < 0.01F) return;

        RandomSource r = level.f_46441_;
        long time = level.m_46467_();
        // the wind's direction meanders slowly around a per-zone heading
        float quarter = ((zoneX * 31 + zoneZ * 17) % 360) * 0.017453292F + Mth.m_14031_(time * 0.0021F) * 0.5F;
        // Product of two slow sines, so the gust factor stays within 0.1..1.0.
        float gust = 0.55F + 0.45F * Mth.m_14031_(time * 0.013F) * Mth.m_14031_(time * 0.0047F + 1.3F);
        double wx = Mth.m_14089_(quarter) * windy * gust, wz = Mth.m_14031_(quarter) * windy * gust;

        // an audible gust every few seconds while the wind is up; its volume
        // follows the wind so it rises and fades with the weather
        if (windy > 0.15F && --nextGust <= 0) {
            // The next gust comes 92 to 125 ticks later.
            nextGust = 92 + r.m_188503_(34);
            mc.m_91106_().m_120367_(new Gust(ModSounds.THRESHOLD_WIND.get(),
                    0.32F + r.m_188501_() * 0.20F, 0.86F + r.m_188501_() * 0.24F));
        }

        float density = VfxParticles.density();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        // snowfall: flakes around the player, only where open to the sky
        int flakes = (int) (FLAKES * snow * density + r.m_188501_());
        for (int i = 0; i < flakes; i++) {
            // Spawns are shifted upwind so the flakes blow into view around the player instead of
            // out of it.
            double x = eye.f_82479_ + (r.m_188500_() - 0.5) * 30 - wx * 22;
            double z = eye.f_82481_ + (r.m_188500_() - 0.5) * 30 - wz * 22;
            double y = eye.f_82480_ - 2.5 + r.m_188500_() * 11;
            at.m_122169_(x, y, z);
            // A motion-blocking heightmap above the spot means it is under cover, so no flake
            // spawns there.
            if (level.m_6924_(Heightmap.Types.MOTION_BLOCKING, at.m_123341_(), at.m_123343_()) > at.m_123342_()) continue;
            double speed = 0.16 + r.m_188500_() * 0.16;
            level.m_7106_(ModParticles.opts(
                    r.m_188503_(3) == 0 ? ModParticles.SNOWFLAKE : ModParticles.PIXEL_SNOW,
                    0xF4FDFF, 0.8F + r.m_188501_() * 0.5F),
                    x, y, z, wx * speed * 1.6, -0.03 - r.m_188500_() * 0.04, wz * speed * 1.6);
        }

        // drift: ground mist blown along by the wind
        int drift = (int) (3 * windy * gust * density + r.m_188501_() * 0.8F);
        for (int i = 0; i < drift; i++) {
            double x = eye.f_82479_ + (r.m_188500_() - 0.5) * 34 - wx * 14;
            double z = eye.f_82481_ + (r.m_188500_() - 0.5) * 34 - wz * 14;
            at.m_122169_(x, eye.f_82480_, z);
            int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, at.m_123341_(), at.m_123343_());
            // skip spots where the ground is far above or below the eye
            if (Math.abs(ground - eye.f_82480_) > 9) continue;
            level.m_7106_(ModParticles.opts(ModParticles.FROST_MIST, 0xDFF6FF, 1.4F + r.m_188501_()),
                    x, ground + 0.15 + r.m_188500_() * 0.5, z, wx * 0.22, 0.002, wz * 0.22);
        }
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        // only the open-air terrain fog; water, lava and powder snow keep their own
        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN || event.getType() != FogType.NONE) return;
        float s = snow((float) event.getPartialTick());
        if (s < 0.01F) return;
        float far = event.getFarPlaneDistance();
        // pull the fog closer, but never push it further than it already is
        event.setFarPlaneDistance(Mth.m_14179_(s * 0.8F, far, Math.min(far, 132)));
        event.setNearPlaneDistance(Mth.m_14179_(s * 0.8F, event.getNearPlaneDistance(),
                Math.min(event.getNearPlaneDistance(), 10)));
        // Forge applies the changed near and far distances only when the event is cancelled.
        event.setCanceled(true);
    }

    // Tints the fog colour toward a pale, slightly blue grey as the snow thickens.
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        float s = snow((float) event.getPartialTick());
        if (s < 0.01F) return;
        // Target grey is taken from the brightest channel, so the tint keeps the fog's brightness.
        // At most 55% is blended in.
        float light = Math.max(event.getRed(), Math.max(event.getGreen(), event.getBlue()));
        event.setRed(Mth.m_14179_(s * 0.55F, event.getRed(), light * 0.82F));
        event.setGreen(Mth.m_14179_(s * 0.55F, event.getGreen(), light * 0.91F));
        event.setBlue(Mth.m_14179_(s * 0.55F, event.getBlue(), light));
    }

    // A single, non-looping wind swell whose volume follows the current wind strength
    private static final class Gust extends AbstractTickableSoundInstance {
        private final float most;

        Gust(SoundEvent sound, float most, float pitch) {
            super(sound, SoundSource.AMBIENT, SoundInstance.m_235150_());
            this.most = most;
            this.f_119574_ = pitch;
            this.f_119578_ = false;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = Attenuation.NONE;
            // Volume is kept just above zero, never exactly zero.
            this.f_119573_ = Math.max(0.001F, most * windy);
        }

        @Override
        public void m_7788_() {
            // Reads the live static wind every tick, so a gust already playing fades with the
            // weather.
            this.f_119573_ = Math.max(0.001F, most * windy);
        }
    }
}
