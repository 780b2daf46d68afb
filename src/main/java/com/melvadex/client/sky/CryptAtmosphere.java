package com.melvadex.client.sky;

import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.config.ClientConfig;
import com.melvadex.entity.keeper.CryptKeeperEntity;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.world.ModDimensions;
import com.mojang.blaze3d.shaders.FogShape;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side crypt atmosphere in Aurelia: a mood value that rises with depth and drives fog,
 * fog colour, lightmap darkening, a looping drone, the keeper fight music, one-shot ambient sounds
 * and dust and soul particles.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CryptAtmosphere {
    private static boolean inside;
    private static int stairX;
    private static int stairZ;
    /** The stairhead's Y; near the stairs the mood ramps in over the ten blocks below it. */
    private static int top;
    private static float mood;
    private static float moodOld;

    /** Ticks until the next ambient one-shot. */
    private static int nextSound = 240;
    private static int keeperCheck;
    private static boolean keeperFought;

    @Nullable private static Bed drone;
    @Nullable private static Bed cue;

    @Nullable private static ClientLevel lastLevel;

    private CryptAtmosphere() {}

    /** Sets whether the player is in the crypt zone, and the zone's stairhead position. */
    public static void setZone(boolean nowInside, int x, int z, int ceiling) {
        inside = nowInside;
        stairX = x;
        stairZ = z;
        top = ceiling;
    }

    /** How far into the crypt this camera is, for this frame. */
    public static float mood(float partial) {
        // Interpolates between the last two ticks. While paused both stay frozen, so the value
        // holds still.
        return Mth.m_14179_(partial, moodOld, mood);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        boolean live = level != null && player != null;
        if (!live) {
            // No world: reset and stop the looping sounds rather than just dropping them.
            inside = false;
            moodOld = 0.0F;
            mood = 0.0F;
            lastLevel = null;
            drone = stop(drone);
            cue = stop(cue);
            return;
        }
        // A new level clears inside until setZone reports the zone again.
        if (level != lastLevel) {
            lastLevel = level;
            inside = false;
        }
        if (mc.m_91104_()) return;
        moodOld = mood;
        float targetMood = 0.0F;
        if (inside && ModDimensions.isAurelia(level)) {
            double feet = player.m_20186_();
            // At or below Y 38, anywhere in the zone, mood is full.
            if (feet <= 38.0) {
                targetMood = 1.0F;
            } else if (feet < top - 1 && Math.abs(player.m_20185_() - stairX - 0.5) < 7.0
                    && Math.abs(player.m_20189_() - stairZ - 0.5) < 7.0) {
                // Within 7 blocks of the stair column's centre, mood ramps over ten blocks.
                // Example: top 60, feet 54 gives (59 - 54) / 10 = 0.5.
                targetMood = Mth.m_14036_((float) (top - 1 - feet) / 10.0F, 0.0F, 1.0F);
            }
        }
        // Ease towards the target instead of snapping to it.
        mood += (targetMood - mood) * 0.06F;
        // Easing by 6% per tick never lands exactly. This snap lets mood reach 0, which the
        // drone's stop check below needs.
        if (Math.abs(targetMood - mood) < 0.002F) mood = targetMood;

        // The keeper scan runs every 10 ticks over the player's box grown by 44, 16, 44. Keepers
        // in state 0 or 5 do not count.
        if (--keeperCheck <= 0) {
            keeperCheck = 10;
            keeperFought = !level.m_6443_(CryptKeeperEntity.class, player.m_20191_().m_82377_(44.0, 16.0, 44.0),
                    k -> k.m_6084_() && k.getState() != 0
                            && k.getState() != 5).isEmpty();
        }
        // The keeper music is a looping bed whose volume follows the fight.
        if (keeperFought && (cue == null || cue.m_7801_())) {
            // At rate 0.03 per tick the cue fades from 0 to full volume in about 34 ticks.
            cue = new Bed(ModSounds.MUSIC_CRYPT_KEEPER.get(), SoundSource.MUSIC, 0.03F);
            mc.m_91106_().m_120367_(cue);
        }
        if (cue != null) {
            cue.level(keeperFought ? ClientConfig.musicVolume() : 0.0F);
            if (keeperFought) mc.m_91397_().m_120186_(); // stop the regular music during the fight
            else if (cue.silent()) cue = stop(cue);
        }

        // The drone loops while there is any mood, and is muted during the fight.
        if (mood > 0.05F && (drone == null || drone.m_7801_())) {
            // At rate 0.01 the drone reaches its full-mood level of 0.4 in 40 ticks.
            drone = new Bed(ModSounds.AMBIENT_CRYPT_DRONE.get(), SoundSource.AMBIENT, 0.01F);
            mc.m_91106_().m_120367_(drone);
        }
        if (drone != null) {
            drone.level(keeperFought ? 0.0F : mood * 0.4F);
            // Stops only once mood is exactly 0, which the snap above guarantees.
            if (mood <= 0.0F && drone.silent()) drone = stop(drone);
        }

        if (mood > 0.6F) {
            mc.m_91397_().m_120186_(); // no regular music deep in the crypt
            RandomSource r = level.f_46441_;
            // The countdown only runs while deep in the crypt and out of a fight.
            if (!keeperFought && --nextSound <= 0) {
                // The gap is 170 to 549 ticks.
                nextSound = 170 + r.m_188503_(380);
                // Drip 3 in 8, wind 2 in 8, and chains, echo and whisper 1 in 8 each.
                SoundEvent clip = switch (r.m_188503_(8)) {
                    case 0, 1, 2 -> ModSounds.AMBIENT_CRYPT_DRIP.get();
                    case 3, 4 -> ModSounds.AMBIENT_CRYPT_WIND.get();
                    case 5 -> ModSounds.AMBIENT_CRYPT_CHAINS.get();
                    case 6 -> ModSounds.AMBIENT_CRYPT_ECHO.get();
                    default -> ModSounds.AMBIENT_CRYPT_WHISPER.get();
                };
                // Played at a random spot 7 to 16 blocks around the player.
                double ang = r.m_188500_() * Math.PI * 2;
                double dist = 7.0 + r.m_188500_() * 9.0;
                level.m_7785_(player.m_20185_() + Math.cos(ang) * dist,
                        player.m_20186_() + r.m_188500_() * 3.0,
                        player.m_20189_() + Math.sin(ang) * dist,
                        clip, SoundSource.AMBIENT, 0.55F + r.m_188501_() * 0.3F, 0.85F + r.m_188501_() * 0.3F, false);
            }
        }

        if (mood > 0.2F) {
            RandomSource r = level.f_46441_;
            float mul = VfxParticles.density() * mood;
            // One mutable position is reused for every air check this tick.
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
            // The random fraction rounds 3 × mul up or down by chance. With mul 0.5 there are 1 or
            // 2 motes, each half the time.
            int motes = (int) (3 * mul + r.m_188501_());
            for (int i = 0; i < motes; i++) {
                double x = player.m_20185_() + (r.m_188500_() - 0.5) * 18.0;
                double y = player.m_20186_() + r.m_188500_() * 5.0 - 0.5;
                double z = player.m_20189_() + (r.m_188500_() - 0.5) * 18.0;
                // Motes only spawn in air.
                if (!level.m_8055_(at.m_122169_(x, y, z)).m_60795_()) continue;
                level.m_7106_(ModParticles.opts(ModParticles.DUST, 0xB8AE98, 1.0F),
                        x, y, z, (r.m_188500_() - 0.5) * 0.004, -0.002, (r.m_188500_() - 0.5) * 0.004);
            }
            // At full density and mood, a soul spawns on about 1.2% of ticks.
            if (r.m_188501_() < 0.012F * mul) {
                double x = player.m_20185_() + (r.m_188500_() - 0.5) * 22.0;
                double y = player.m_20186_() + r.m_188500_() * 2.0;
                double z = player.m_20189_() + (r.m_188500_() - 0.5) * 22.0;
                if (level.m_8055_(at.m_122169_(x, y, z)).m_60795_()) {
                    level.m_7106_(ModParticles.opts(ModParticles.SOUL, 0x9CCFA0, 0.7F),
                            x, y, z, 0.0, 0.012, 0.0);
                }
            }
        }
    }

    @Nullable
    private static Bed stop(@Nullable Bed bed) {
        // Returns null so callers can end the sound and clear their field in one assignment.
        if (bed != null) bed.end();
        return null;
    }

    /**
     * Pulls the terrain fog in with the mood: a spherical fog with its near plane moving towards
     * 3 blocks and its far plane towards at most 40 blocks.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFog(ViewportEvent.RenderFog event) {
        // Only terrain fog in open air. Fog inside water, lava or similar keeps its own settings.
        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN || event.getType() != FogType.NONE) return;
        float near = mood((float) event.getPartialTick());
        if (near < 0.01F) return;
        float was = event.getFarPlaneDistance();
        // Never farther than the fog would have been without the crypt.
        event.setNearPlaneDistance(Mth.m_14179_(near, event.getNearPlaneDistance(), 3.0F));
        // Example: far plane 96 at mood 0.5 becomes 68. A far plane already under 40 is kept.
        event.setFarPlaneDistance(Mth.m_14179_(near, was, Math.min(was, 40.0F)));
        event.setFogShape(FogShape.SPHERE);
        // Forge only applies the changed fog distances when the event is cancelled.
        event.setCanceled(true);
    }

    /** Blends the fog colour towards a very dark grey-green with the mood. */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        float near = mood((float) event.getPartialTick());
        if (near < 0.01F) return;
        event.setRed(Mth.m_14179_(near, event.getRed(), 0.022F));
        event.setGreen(Mth.m_14179_(near, event.getGreen(), 0.028F));
        event.setBlue(Mth.m_14179_(near, event.getBlue(), 0.026F));
    }

    /**
     * A looping, non-attenuated sound whose volume is set as a target and moves towards it by a
     * fixed rate each tick.
     */
    private static final class Bed extends AbstractTickableSoundInstance {
        private final float rate;
        private float want;
        private float now;

        Bed(SoundEvent event, SoundSource source, float rate) {
            super(event, source, SoundInstance.m_235150_());
            this.rate = rate;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            // Starts at the same 0.001 floor the tick keeps.
            this.f_119573_ = 0.001F;
        }

        void level(float volume) { want = volume; }

        /**
         * Silent only when both the target and the current volume are at zero.
         */
        boolean silent() { return want <= 0.0F && now <= 0.0F; }

        void end() { m_119609_(); }

        @Override public void m_7788_() {
            // Moves by at most rate per tick and stops exactly on the target without overshooting.
            now += Math.signum(want - now) * Math.min(Math.abs(want - now), rate);
            // The volume keeps a tiny floor instead of reaching exactly zero.
            f_119573_ = Math.max(0.001F, now);
        }
    }
}
