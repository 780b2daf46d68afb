package com.melvadex.fight.fx;

import com.melvadex.fight.sprite.Sprites;
import com.melvadex.vfx.Vfx;
import com.melvadex.vfx.VfxKind;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The vocabulary for the Worldflood Colossus: water/foam decals and cards, drop and bubble motes,
 * a foam wave and splash rings.
 */
public final class ColossusFx {
    private ColossusFx() {}

    /**
     * Colors are packed as ARGB with a leading FF, fully opaque.
     */
    static final int TIDE = 0xFF3CE0DC;
    static final int TIDE_DEEP = 0xFF0A5A66;
    static final int FOAM = 0xFFE8FFFF;

    /** Stomp impact — a wide groove, a foam ring, and a bursting splash at the plant. */
    public static void impact(ServerLevel level, Vec3 at, float radius) {
        // Radius 5 gives a splash at scale 1.0.
        Px.card(level, at, Sprites.TIDE_SPLASH, radius / 5.0f, 2, Float.NaN).send();
        Px.decal(level, at, Sprites.TIDE_CRACK, radius * 0.8f, Px.turnAt(at), 80, 24).send();
        // The foam ring is scaled by 32/30 of the radius (radius 6 gives 6.4) and turned 40° off
        // the crack so the two decals don't line up.
        Px.decal(level, at, Sprites.TIDE_FOAM_RING, radius * 32f / 30f, Px.turnAt(at) + 40f,
                Sprites.TIDE_FOAM_RING.ticks(), 3).send();
        // Drop count grows with radius: radius 6 gives 10 + 12 = 22.
        Px.motes(level, at.m_82520_(0.0, 0.3, 0.0), Sprites.TIDE_DROP, 10 + (int) (radius * 2), 1, radius * 0.45f,
                        0.36f, 0.04f).p(6, 26f).variant(6).send();
    }

    /** A melee hit — a splash crest on flesh, bigger for a heavy hit. */
    public static void hit(ServerLevel level, Vec3 at, boolean heavy) {
        Px.card(level, at, Sprites.TIDE_HIT, heavy ? 1.6f : 1.1f).send();
        Px.motes(level, at, Sprites.TIDE_DROP, heavy ? 10 : 6, 0, 0.3f, 0.22f, 0.03f).p(6, 14f).send();
    }

    /** A foam wave ring growing from {@code from} to {@code to} over {@code ticks}. */
    public static void ring(ServerLevel level, Vec3 at, float from, float to, int ticks) {
        Vfx.of(VfxKind.PX_WAVE, level, at.m_82520_(0.0, 0.02, 0.0))
                .p(0, from).p(1, (to - from) / Math.max(1, ticks)).p(2, 0.9f)
                .p(3, Sprites.FOAM_CREST.ordinal()).color(FOAM).color2(TIDE)
                .duration(ticks).range(96).send();
    }

    /** A sweeping strike card in front of the mob and a spray of drops along it. */
    public static void sweep(ServerLevel level, Entity mob, float reach, int ticks, int delay) {
        float yaw = mob.m_146908_();
        // Reach 7 is scale 1. The card sits 3.375 * scale ahead, so 3.375 blocks at reach 7.
        float scale = reach / 7.0f;
        // Level forward vector taken from the body yaw with pitch 0.
        Vec3 f = Vec3.m_82498_(0f, yaw);
        Vec3 at = mob.m_20182_().m_82549_(f.m_82490_(3.375 * scale)).m_82520_(0.0, 1.4, 0.0);
        // Duration is ticks/0.8 rounded, floored at 4, plus 4: 12 ticks gives 15 + 4 = 19. Ticks 0
        // still gives 8.
        Px.card(level, at, Sprites.TIDE_SWEEP, scale, 1, yaw).p(7, delay)
                .duration(Math.max(4, Math.round(ticks / 0.8f)) + 4).variant(16).send();
        // The spray sits at 80% of the reach. Its start value is delay plus half the swing: delay
        // 5 with ticks 12 gives 11.
        Px.motes(level, mob.m_20182_().m_82549_(f.m_82490_(reach * 0.8)).m_82520_(0.0, 1.4, 0.0),
                Sprites.TIDE_DROP, 12, 6, 1.5f, 0.4f, 0.04f).p(8, yaw - 60f).p(9, 50f).p(6, 18f)
                .p(12, delay + ticks / 2).variant(6).send();
    }

    /** A full spin card around the mob, starting after {@code delay}. */
    public static void spin(ServerLevel level, Entity mob, float reach, int ticks, int delay) {
        // Starts 90° off the body yaw.
        float start = mob.m_146908_() + 90f;
        // -360/ticks per step sums to one full turn over the ticks: 20 ticks is -18 each. The
        // max(1, …) guards ticks of 0.
        Px.card(level, mob.m_20182_().m_82520_(0.0, 1.3, 0.0), Sprites.TIDE_SPIN, reach / 6.25f, 1, start)
                .p(5, -360f / Math.max(1, ticks)).p(7, delay).duration(ticks + 3).p(10, 3f).send();
    }

    /** The breaker cast's wave travelling along its yaw. */
    public static void wave(ServerLevel level, Vec3 from, float yaw, float speed, int life) {
        Px.card(level, from.m_82520_(0.0, 1.0, 0.0), Sprites.BREAKER_CREST, 1.0f, 3, yaw).p(9, speed).duration(life)
                .p(10, 6f).send();
    }

    /** A planted whirlpool with rising bubbles. */
    public static void whirl(ServerLevel level, Vec3 at, float radius, int life) {
        Px.card(level, at.m_82520_(0.0, 0.01, 0.0), Sprites.WHIRL_SPIRAL, radius / 5.75f, 1, Px.turnAt(at))
                .p(5, 6f).duration(life).p(10, 8f).send();
        Px.motes(level, at.m_82520_(0.0, 0.05, 0.0), Sprites.TIDE_BUBBLE, 24, 5, radius * 0.8f, 0.05f, -0.004f)
                .duration(life).p(6, 22f).send();
    }

    /** A geyser column after a warning delay, with drops falling from its top. */
    public static void geyser(ServerLevel level, Vec3 at, float scale, int warn) {
        Px.card(level, at, Sprites.GEYSER_COLUMN, scale, 2, Float.NaN).p(7, warn).send();
        // Drops start 7 * scale above the base and are held until 4 ticks after the warning delay.
        Px.motes(level, at.m_82520_(0.0, 7.0 * scale, 0.0), Sprites.TIDE_DROP, 14, 1, 1.2f * scale, 0.3f, 0.05f)
                .p(12, warn + 4).p(6, 26f).variant(6).send();
    }

    /** The charge pulse gathering above the mob. */
    public static void charge(ServerLevel level, Entity mob, int ticks) {
        // Attached so the pulse follows the mob. It ends 6 ticks before the charge, floored at 1.
        Px.motes(level, mob.m_20182_().m_82520_(0.0, 3.5, 0.0), Sprites.TIDE_BUBBLE, 24, 3, 3.2f, 0f, 0f)
                .p(11, 1f).attach(mob).duration(Math.max(1, ticks - 6)).p(6, 16f).send();
    }

    /** The beam's end splash. */
    public static void beamEnd(ServerLevel level, Vec3 end) {
        Px.card(level, end, Sprites.TIDE_HIT, 1.4f).send();
    }

    /** A tip strike of the whip — a splash and drops thrown onward along the lash. */
    public static void lashTip(ServerLevel level, Vec3 tip, Vec3 from) {
        Vec3 d = tip.m_82546_(from);
        // The motes carry the direction from the arm to the tip, plus a little scatter.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        Px.card(level, tip, Sprites.TIDE_HIT, 1.6f).send();
        Px.motes(level, tip, Sprites.TIDE_DROP, 10, 6, 0.4f, 0.30f, 0.04f)
                .p(8, yaw).p(9, 70f).p(6, 16f).variant(6).send();
    }

    /** The bow wave just ahead of the mob. */
    public static void bowWave(ServerLevel level, Entity mob) {
        float yaw = mob.m_146908_();
        Vec3 f = Vec3.m_82498_(0f, yaw);
        Px.card(level, mob.m_20182_().m_82549_(f.m_82490_(2.2)).m_82520_(0.0, 1.5, 0.0), Sprites.TIDE_WAKE, 2.0f, 3, yaw)
                .send();
    }

    /** The roar's water shock, scaled by strength. */
    public static void roar(ServerLevel level, Vec3 c, float strength) {
        // The count is truncated: strength 0.5 gives 7 drops, and a strength below 1/14 gives
        // none.
        Px.motes(level, c.m_82520_(0.0, 1.5, 0.0), Sprites.TIDE_DROP, (int) (14 * strength), 2, 2f, 0.3f * strength, 0.02f)
                .p(6, 20f).variant(6).send();
    }

    // ─────────────────────────── Deluge cycle ───────────────────────────

    /** Eddy rings under each given point through the hang, with drops rising around the centre. */
    public static void collapseRise(ServerLevel level, Vec3 c, float radius, java.util.List<Vec3> eddies, float eddy, int hang) {
        for (Vec3 g : eddies) {
            // Each eddy decal outlasts the hang by 6 ticks. The eddy size is scaled by 32/28.
            Px.decal(level, g, Sprites.EDDY_RING, eddy * 32f / 28f, Px.turnAt(g), hang + 6, 6).send();
        }
        Px.motes(level, c, Sprites.TIDE_DROP, 48, 4, radius * 0.9f, 0.45f, 0.02f).p(9, 12f)
                .duration(hang).p(6, 30f).variant(6).range(128).send();
    }

    /** The water crashing down — a ring of splashes around the centre. */
    public static void collapseFall(ServerLevel level, Vec3 c, float radius) {
        // The 0.8 matches the p(7, 0.8f) below, so the ring is raised by half the sprite's height
        // at that factor.
        float lift = Sprites.TIDE_SPLASH.height() * 0.8f * 0.5f;
        // The ring's size runs from 35% to 85% of the radius.
        Px.ring(level, c.m_82520_(0.0, lift, 0.0), Sprites.TIDE_SPLASH, radius * 0.35f, radius * 0.85f, 14)
                .p(9, 1f).p(7, 0.8f).duration(Sprites.TIDE_SPLASH.ticks() + 4).range(128).send();
    }

    /** The stagger — a splash at the feet and drops thrown off the body. */
    public static void stagger(ServerLevel level, Entity mob) {
        Px.card(level, mob.m_20182_(), Sprites.TIDE_SPLASH, 0.8f, 2, Float.NaN).send();
        Px.motes(level, mob.m_20182_().m_82520_(0.0, 3.0, 0.0), Sprites.TIDE_DROP, 20, 0, 1.0f, 0.32f, 0.04f)
                .p(6, 22f).variant(6).send();
    }

    /** A phase blink — a burst at the old spot, bubbles around the mob. */
    public static void phase(ServerLevel level, Entity mob, Vec3 back) {
        Px.card(level, back, Sprites.TIDE_HIT, 3.0f).send();
        Px.motes(level, back, Sprites.TIDE_DROP, 30, 0, 1.0f, 0.5f, 0.04f).p(6, 24f).variant(6).send();
        Px.motes(level, mob.m_20182_().m_82520_(0.0, 0.2, 0.0), Sprites.TIDE_BUBBLE, 30, 5, 8f, 0.06f, -0.004f)
                .duration(60).p(6, 24f).send();
    }

    /** The death — a last ring of splashes and bubbles rising around the body. */
    public static void death(ServerLevel level, Entity mob) {
        Vec3 c = mob.m_20182_();
        // The 0.7 here matches the p(7, 0.7f) on the ring below. Change both together.
        float lift = Sprites.TIDE_SPLASH.height() * 0.7f * 0.5f;
        Px.ring(level, c.m_82520_(0.0, lift, 0.0), Sprites.TIDE_SPLASH, 3f, 9f, 10).p(9, 1f).p(7, 0.7f)
                .duration(Sprites.TIDE_SPLASH.ticks() + 4).send();
        Px.motes(level, c.m_82520_(0.0, 0.2, 0.0), Sprites.TIDE_BUBBLE, 40, 5, 6f, 0.07f, -0.005f)
                .duration(50).p(6, 30f).send();
    }

    /** The riding vulnerability marker on the bared heart. */
    public static void heartOut(ServerLevel level, Entity mob, int ticks) {
        // The card rides 3.55 above the feet on the attached mob. The same ticks value is passed
        // both as the duration and as p(10).
        Px.card(level, mob.m_20182_().m_82520_(0.0, 3.55, 0.0), Sprites.TIDE_CORE, 1.4f).attach(mob)
                .p(11, 1f).duration(ticks).p(10, ticks).send();
    }
}
