package com.melvadex.client;

import com.melvadex.client.hud.BossBarRenderer;
import com.melvadex.config.ClientConfig;
import com.melvadex.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Boss fight music: one looping track per fight phase, faded out and replaced
 * when the phase changes. The game's own music is held off while a track plays.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BossMusic {
    private BossMusic() {}

    private static int currentPhase; // 0 = no fight, else the track playing
    @Nullable
    private static Track current;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the end phase is handled, so the check runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Seraphine's fight first, then the Astrarch's, then Isvard's; without a level, no music.
        int phase = mc.f_91073_ == null ? 0 : BossBarRenderer.seraphinePhase();
        if (phase >= 3) phase = 7; // from Seraphine's third phase on, the last measure plays
        // The Astrarch counts only when Seraphine's fight is off. Its phase 2 and above map to 4,
        // which the switch's default plays.
        if (phase == 0 && mc.f_91073_ != null && BossBarRenderer.astrarchPhase() > 0) {
            phase = BossBarRenderer.astrarchPhase() >= 2 ? 4 : 3;
        }
        // Isvard comes last and is only checked when neither earlier fight is on.
        if (phase == 0 && mc.f_91073_ != null && BossBarRenderer.isvardPhase() > 0) {
            phase = BossBarRenderer.isvardPhase() >= 2 ? 6 : 5;
        }

        // A track starts only when the phase changes, so a steady phase keeps its track looping.
        if (phase != currentPhase) {
            // The old track is not stopped here. It fades itself out while the new one fades in,
            // so the two overlap during the change.
            if (current != null) current.fadeOut();
            current = null;
            if (phase > 0) {
                SoundEvent sound = switch (phase) {
                    case 1 -> ModSounds.MUSIC_SERAPHINE_RIME.get();
                    case 2 -> ModSounds.MUSIC_SERAPHINE_FLAME.get();
                    case 3 -> ModSounds.MUSIC_APHELION_DUEL.get();
                    case 5 -> ModSounds.MUSIC_ISVARD_VIGIL.get();
                    case 6 -> ModSounds.MUSIC_ISVARD_AURORA.get();
                    case 7 -> ModSounds.MUSIC_DAMA_LAST_MEASURE.get();
                    // Phase 4 lands here, as would any value not listed above.
                    default -> ModSounds.MUSIC_APHELION_UNBOUND.get();
                };
                current = new Track(sound);
                mc.m_91106_().m_120367_(current);
            }
            currentPhase = phase;
        }
        if (current != null) mc.m_91397_().m_120186_(); // the game's music waits
    }

    static final class Track extends AbstractTickableSoundInstance {
        private boolean fading;
        private float level;

        Track(SoundEvent sound) {
            super(sound, SoundSource.MUSIC, SoundInstance.m_235150_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            this.f_119573_ = 0.001F; // starts near silent and fades in
        }

        void fadeOut() {
            this.fading = true;
        }

        @Override
        public void m_7788_() {
            float target = fading ? 0 : 1;
            // Moves level toward the target by at most 0.025 a tick. 0 to 1 takes 40 ticks, which
            // is 2 s at 20 ticks a second.
            level += Math.signum(target - level) * Math.min(Math.abs(target - level), 0.025F); // a fade of about 2 s
            // Scaled by the configured music volume, with 0.001 as a floor so it never drops below
            // the starting volume.
            this.f_119573_ = Math.max(0.001F, level * ClientConfig.musicVolume());
            // Only a fading track stops itself, and only once it has reached silence.
            if (fading && level <= 0) m_119609_();
        }
    }
}
