/*
 * At the end phase of each client tick, scans around the player every ten ticks for a fighting
 * mini-boss and records a wanted theme code, with Aldric checked before the colossus. A single Cue
 * is then steered toward that theme. A cue that is no longer wanted, or that has stopped, is faded
 * to zero and discarded only once silent, so a new theme starts only after the old one has faded
 * out. sounding records which theme the current cue plays and lags behind wanted during that fade.
 */
package com.melvadex.client;

import com.melvadex.config.ClientConfig;
import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.entity.colossus.TideboundColossusEntity;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays a mini-boss's theme while one is fighting near the player.
 */
@Mod.EventBusSubscriber(modid = "melvadex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MiniBossMusic {

    public static final int NONE = 0;
    public static final int ALDRIC = 1;
    public static final int COLOSSUS = 2;

    /**
     * Countdown to the next entity scan; it starts at 0, so the first tick with a world scans at
     * once.
     */
    private static int check;
    private static int wanted;
    /**
     * Theme code of the live cue, 0 when there is none.
     */
    private static int sounding;
    @Nullable private static Cue cue;

    private MiniBossMusic() {}

    public static int wanted() { return wanted; }

    public static boolean playing() { return cue != null && !cue.m_7801_() && !cue.silent(); }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        // With no world or player the cue is ended at once without a fade, and both codes are
        // reset.
        if (level == null || player == null) {
            if (cue != null) { cue.end(); cue = null; }
            wanted = 0;
            sounding = 0;
            return;
        }
        // While paused nothing changes: not the countdown, not the fade targets.
        if (mc.m_91104_()) return;

        if (--check <= 0) {
            check = 10;
            AABB near = player.m_20191_().m_82377_(48, 24, 48);
            // Aldric is tested first, so when both bosses are fighting nearby ALDRIC wins; the
            // colossus search applies m_82377_ once more with 16, 8, 16 to the same box.
            if (!level.m_6443_(HollowAldricEntity.class, near,
                    MiniBossMusic::fighting).isEmpty()) {
                wanted = ALDRIC;
            } else if (!level.m_6443_(TideboundColossusEntity.class,
                    near.m_82377_(16, 8, 16), MiniBossMusic::fighting).isEmpty()) {
                wanted = COLOSSUS;
            } else {
                wanted = NONE;
            }
        }

        // Finished or superseded — fade it out before a new theme starts.
        if (cue != null && (wanted != sounding || cue.m_7801_())) {
            // The target drops to zero and the cue steps down 0.03 per m_7788_ call, so from 1.0
            // it takes about 34 calls before it counts as silent.
            cue.level(0);
            // Resetting sounding to 0 here lets the next block start the wanted theme on this same
            // tick.
            if (cue.silent() || cue.m_7801_()) { cue.end(); cue = null; sounding = 0; }
        }
        if (cue == null && wanted != NONE) {
            // Any wanted code other than ALDRIC selects the colossus theme.
            cue = new Cue(wanted == ALDRIC
                    ? ModSounds.MUSIC_HOLLOW_ALDRIC.get()
                    : ModSounds.MUSIC_TIDEBOUND_COLOSSUS.get());
            sounding = wanted;
            mc.m_91106_().m_120367_(cue);
        }
        if (cue != null && wanted == sounding) {
            // The volume is read from the config on every tick, so a change takes effect while the
            // theme plays.
            cue.level(ClientConfig.musicVolume());
            // Keep the vanilla music from playing over the theme.
            mc.m_91397_().m_120186_();
        }
    }

    private static boolean fighting(CombatMob mob) {
        // A mob counts only while m_6084_ holds and its state is neither 0 nor 5.
        return mob.m_6084_() && mob.getState() != 0 && mob.getState() != 5;
    }

    /** Music that fades its own volume towards a target level. */
    private static final class Cue extends AbstractTickableSoundInstance {
        /**
         * Target volume set by level.
         */
        private float want;
        /**
         * Current volume, moved toward want one step per m_7788_ call.
         */
        private float now;

        Cue(SoundEvent sound) {
            super(sound, SoundSource.MUSIC, SoundInstance.m_235150_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = Attenuation.NONE;
            // The cue starts almost silent and fades in from there.
            this.f_119573_ = 0.001F;
        }

        void level(float volume) { want = volume; }

        /**
         * True only once both the target and the current level are at or below zero, so a cue that
         * is still fading does not count as silent.
         */
        boolean silent() { return want <= 0 && now <= 0; }

        void end() { m_119609_(); }

        @Override
        public void m_7788_() {
            // Steps toward want by at most 0.03 and never overshoots: from 0.5 toward 0.8 it
            // reaches 0.53, and from 0.79 toward 0.8 it lands exactly on 0.8.
            now += Math.signum(want - now) * Math.min(Math.abs(want - now), 0.03F);
            // Volume is held at 0.001 or more even when now reaches zero.
            this.f_119573_ = Math.max(0.001F, now);
        }
    }
}
