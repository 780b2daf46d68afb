package com.melvadex.client.sky;

import com.melvadex.config.ClientConfig;
import com.melvadex.entity.huntress.ScarletHuntressEntity;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The client side of the hunt: the presence check, the Huntress's music cue, and the Dawnless
 *  draw-time zoom. */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class HuntAtmosphere {

    private static int check;
    private static boolean hunted;
    /** The Huntress's music on the music channel, faded toward the wanted level each tick. */
    @Nullable private static Cue cue;

    private HuntAtmosphere() {}

    /** Whether an active Huntress was found near the player at the last check. */
    public static boolean hunted() { return hunted; }

    /** Actually sounding right now. */
    public static boolean playing() { return cue != null && !cue.m_7801_() && !cue.silent(); }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Tick events fire in both START and END phases; handling only END runs this logic once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) {
            // Leaving the world: end the cue so the world's atmosphere is not carried into the menus.
            if (cue != null) { cue.end(); cue = null; }
            // Cleared so hunted() reads false whenever no world is loaded.
            hunted = false;
            return;
        }
        if (mc.m_91104_()) return;

        // Every 10 ticks: any living Huntress in range whose state is neither 0 nor 5.
        if (--check <= 0) {
            // check starts at 0, so the first tick in a world searches at once. After that it
            // counts 10 down to 0 before the next search.
            check = 10;
            hunted = !level.m_6443_(ScarletHuntressEntity.class,
                    player.m_20191_().m_82377_(48, 24, 48),
                    h -> h.m_6084_() && h.getState() != 0
                            && h.getState() != 5).isEmpty();
        }

        // A fresh cue is made whenever hunted and the previous one is gone or reports m_7801_().
        // The old instance is replaced, not reused.
        if (hunted && (cue == null || cue.m_7801_()))
            mc.m_91106_().m_120367_(cue = new Cue(ModSounds.MUSIC_SCARLET_HUNTRESS.get()));
        if (cue != null) {
            // The wanted level follows the config volume while hunted and 0 otherwise, so losing
            // the Huntress fades the music rather than cutting it.
            cue.level(hunted ? ClientConfig.musicVolume() : 0f);
            // While hunted, vanilla music is kept stopped; once no longer hunted the cue fades out and is dropped.
            if (hunted) mc.m_91397_().m_120186_();
            else if (cue.silent()) { cue.end(); cue = null; }
        }
    }

    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        Player p = event.getPlayer();
        if (!p.m_6117_() || !p.m_21211_().m_150930_(ModItems.DAWNLESS.get())) return;
        // Zoom in with the draw: at full pull the FOV modifier is 0.85x.
        float pull = Math.min(1f, p.m_21252_() / 20f);
        // Squared pull eases in: 10 draw ticks give pull 0.5 and a factor of 1 − 0.25·0.15 =
        // 0.9625, while 20 or more give 0.85. The factor multiplies, so other modifiers still
        // compose.
        event.setNewFovModifier(event.getNewFovModifier() * (1f - pull * pull * 0.15f));
    }

    /** A looping, non-attenuated music instance whose volume eases toward a target level. */
    private static final class Cue extends AbstractTickableSoundInstance {
        private float want, now;

        Cue(net.minecraft.sounds.SoundEvent sound) {
            super(sound, SoundSource.MUSIC, SoundInstance.m_235150_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = Attenuation.NONE;
            // Starts at the same 0.001 floor that m_7788_ keeps, so this field never holds 0 while
            // the cue lives.
            this.f_119573_ = 0.001f;
        }

        void level(float v) { want = v; }

        /**
         * Both must be zero. want drops at once, but now reaches 0 only after the fade, so the cue
         * is never ended mid-fade.
         */
        boolean silent() { return want <= 0f && now <= 0f; }

        void end() { this.m_119609_(); }

        @Override
        public void m_7788_() {
            // Steps toward want by at most 0.03 per tick without overshooting: 0 to 1.0 takes 34
            // ticks, and 0.6 to 0 takes 20.
            now += Math.signum(want - now) * Math.min(Math.abs(want - now), 0.03f);
            this.f_119573_ = Math.max(0.001f, now);
        }
    }
}
