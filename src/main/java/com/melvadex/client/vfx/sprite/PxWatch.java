package com.melvadex.client.vfx.sprite;

import com.melvadex.client.vfx.VfxManager;
import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.entity.colossus.TideboundColossusEntity;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.huntress.ScarletHuntressEntity;
import com.melvadex.entity.keeper.CryptKeeperEntity;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.network.VfxPacket;
import com.melvadex.vfx.VfxKind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Watches the bosses near the player on the client and spawns pixel-sprite effects when their
 * state flags ({@link CombatMob#getFlags()}) switch on, without any extra server traffic.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PxWatch {

    /** Watch radius around the player, in blocks. */
    private static final double NEAR = 72.0;

    /** Last flags seen per boss entity id, plus the ticks each effect is next allowed to re-fire at. */
    private static final Map<Integer, Seen> SEEN = new HashMap<>();

    private static final float[] NONE = new float[0];

    private static final class Seen {
        int flags;
        int nextGlow;
        int nextMote;
        long lastSeen;
    }

    private PxWatch() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The event fires in both START and END; only END is handled, giving one pass per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is recorded while this returns early, so bits that came on meanwhile still count
        // as risen on the next pass.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) return;

        long now = mc.f_91073_.m_46467_();
        List<CombatMob> bosses = mc.f_91073_.m_6443_(CombatMob.class,
                mc.f_91074_.m_20191_().m_82400_(NEAR),
                e -> e instanceof TideboundColossusEntity || e instanceof HollowAldricEntity
                        || e instanceof CryptKeeperEntity || e instanceof ScarletHuntressEntity);
        for (CombatMob m : bosses) {
            // A new entry starts with flags and both timers at 0. On the first tick a boss is
            // seen, every flag already set counts as switching on, and both timers fire at once.
            Seen s = SEEN.computeIfAbsent(m.m_19879_(), k -> new Seen());
            int flags = m.getFlags();
            int rose = flags & ~s.flags; // bits that switched on since the last tick
            s.flags = flags;
            s.lastSeen = now;

            boolean fighting = m.m_6084_() && m.getState() == 2;

            if (m instanceof TideboundColossusEntity c) {
                colossus(c, s, fighting, now);
            } else if (m instanceof HollowAldricEntity a) {
                if ((rose & 0x10) != 0 && a.m_6084_()) {
                    smear(a, 5, 16, Sprites.OATH_SMEAR, 16);
                }
                aldric(a, s, rose, now);
            } else if (m instanceof CryptKeeperEntity k) {
                if ((rose & 0x10) != 0 && k.m_6084_()) {
                    smear(k, 9, 20, Sprites.GRAVE_SMEAR, 16);
                }
                keeper(k, s, rose, fighting, now);
            } else {
                // Scarlet Huntress: a blood smear when flag 0x100 switches on.
                if ((rose & 0x100) != 0 && m.m_6084_()) {
                    // The flag argument is the same bit whose rise triggers the smear: 256 is
                    // 0x100 here, and 16 is 0x10 for the other two bosses.
                    smear(m, 5, 16, Sprites.BLOOD_SMEAR, 256);
                }
            }
        }

        // Forget bodies that have not been seen for a while.
        if (now % 200 == 0) {
            // Runs only on ticks divisible by 200 and drops entries unseen for over 200 ticks. An
            // entry last seen at tick 1 survives the pass at 200 and goes at 400. If a purged boss
            // is seen again, its set flags count as new.
            SEEN.values().removeIf(s -> now - s.lastSeen > 200);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Clears only when m_5776_ is true for the unloading level, so entity ids from one level
        // are not carried into the next.
        if (event.getLevel().m_5776_()) SEEN.clear();
    }

    // =================================================================== Bosses
    private static void colossus(TideboundColossusEntity c, Seen s, boolean fighting, long now) {
        boolean bright = c.hasFlag(32) && c.m_6084_();
        // Timers are not advanced while this returns early, so both fire on the first tick it
        // resumes if their ticks have passed.
        if (!fighting && !bright) return;
        // A core glow now and then, a drifting bubble more often.
        if (now >= s.nextGlow) {
            s.nextGlow = (int) now + 10;
            card(c, Sprites.TIDE_CORE, 1, bright ? 1.25f : 0.9f, 11, 1, 0f);
        }
        if (now >= s.nextMote) {
            // When bright, 3 bubbles come every 6 ticks; otherwise 1 every 16.
            s.nextMote = (int) now + (bright ? 6 : 16);
            motes(c, Sprites.TIDE_BUBBLE, 1, bright ? 3 : 1, 5, 0.5f, 0.03f, -0.006f, 26);
        }
    }

    /** While flag 128 is up: sparks when flag 0x80 switches on, and a repeating heart flare. */
    private static void aldric(HollowAldricEntity a, Seen s, int rose, long now) {
        // Returns before rose is read, so a 0x80 rise while flag 128 is down or m_6084_ is false
        // is dropped, not kept for later.
        if (!a.m_6084_() || !a.hasFlag(128)) return;
        if ((rose & 0x80) != 0) {
            motes(a, Sprites.EMBER_SPARK, 6, 6, 0, 0.20f, 0.12f, 0.004f, 12);
            // Zeroing the timer lets the check just below pass on this same tick, so the flare
            // comes with the sparks.
            s.nextGlow = 0; // flare again right away
        }
        if (now >= s.nextGlow) {
            s.nextGlow = (int) now + 8;
            card(a, Sprites.HEART_FLARE, 6, 1.4f, 9, 1, 0f);
        }
    }

    private static void keeper(CryptKeeperEntity k, Seen s, int rose, boolean fighting, long now) {
        // A lantern flare when flag 0x80 switches on.
        if ((rose & 0x80) != 0 && k.m_6084_()) {
            card(k, Sprites.LANTERN_FLARE, 8, 1.2f, Sprites.LANTERN_FLARE.ticks(), 3, 0f);
        }
        // The lantern flare is checked before this, so it still fires when flag 64, flag 32 or
        // isBroken suppress the soul flame.
        if (!fighting || k.hasFlag(64) || k.isBroken()
                || k.hasFlag(32)) return;
        if (now >= s.nextGlow) {
            s.nextGlow = (int) now + 10;
            card(k, Sprites.SOUL_FLAME, 7, 0.55f, 11, 1, 0f);
        }
    }

    // =================================================================== Cards & smears
    /** A sprite card attached to a body, spawned at six tenths of its height. */
    private static void card(CombatMob on, Sprites sheet, int bone, float scale, int ticks, int how, float rise) {
        // Entries are positional: 0 is the sheet ordinal, 1 scale, 8 rise, 10 how, 11 bone.
        // Reordering them changes what each index means to the PX_CARD consumer.
        float[] p = {
                sheet.ordinal(), scale, 0f, 0f, 0f, 0f,
                1f, 0f, rise, 0f, how, bone };
        VfxManager.spawn(new VfxPacket(VfxKind.PX_CARD, on.m_20185_(), on.m_20186_() + on.m_20206_() * 0.6,
                on.m_20189_(), p, -1, 0, ticks, on.m_19879_(), 0));
    }

    /** A smear strip attached to a body. */
    private static void smear(CombatMob on, int tip, int hilt, Sprites strip, int flag) {
        float[] p = {
                tip, hilt, 5f, strip.ordinal(),
                0.75f, flag };
        VfxManager.spawn(new VfxPacket(VfxKind.PX_SMEAR, on.m_20185_(), on.m_20186_() + 1.0, on.m_20189_(),
                p, -1, 0, 200, on.m_19879_(), 0));
    }

    /** A burst of small pixel sprites emitted from a body. */
    private static void motes(CombatMob on, Sprites sheet, int bone, int count, int how,
                              float spread, float speed, float gravity, int life) {
        float[] p = {
                sheet.ordinal(), count, how, spread, speed, gravity,
                life, 1f, 0f, 30f, 0.04f, bone, 0f };
        VfxManager.spawn(new VfxPacket(VfxKind.PX_EMIT, on.m_20185_(), on.m_20186_() + on.m_20206_() * 0.6,
                on.m_20189_(), p, -1, 0, 1, on.m_19879_(), 2));
    }
}
