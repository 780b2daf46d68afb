package com.melvadex.fight.fx;

import com.melvadex.fight.sprite.Sprites;
import com.melvadex.vfx.Vfx;
import com.melvadex.vfx.VfxKind;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Keeper effects.
 */
public final class KeeperFx {

    /**
     * toll() writes GRAVE_PALE and GRAVE as literals, so changing these values does not reach it.
     */
    static final int GRAVE      = 0xFF74C858;
    static final int GRAVE_PALE = 0xFFC0F29A;
    static final int GRAVE_DEEP = 0xFF18401E;

    private KeeperFx() {}

    /** A blow landing. */
    public static void hit(ServerLevel level, Vec3 at, boolean heavy) {
        Px.card(level, at, Sprites.BONE_BURST, heavy ? 0.9f : 0.6f).send();
        // Heavy blows send 3 souls against 1. Every soul mote in this file uses negative gravity.
        Px.motes(level, at, Sprites.SOUL_MOTE, heavy ? 3 : 1, Px.DRIFT, 0.3f, 0.04f, -0.003f)
            .p(6, 20f).send();
    }

    /** Ground slam. */
    public static void slam(ServerLevel level, Vec3 at, float radius) {
        // The turn comes from the block column, so repeated slams on one spot lay the crack the
        // same way.
        float turn = Px.turnAt(at);
        Px.decal(level, at, Sprites.GRAVE_CRACK, radius * 0.9f, turn, 80, 24).send();
        Px.card(level, at.m_82520_(0, 0.6, 0), Sprites.GRAVE_DUST, radius / 1.6f).send();
        // The chip count grows with the radius: 8 + (int) (radius × 2), so radius 3 gives 14.
        Px.motes(level, at.m_82520_(0, 0.2, 0), Sprites.BONE_CHIP, 8 + (int) (radius * 2),
                 Px.FOUNTAIN, radius * 0.4f, 0.3f, 0.04f).p(6, 18f).variant(6).send();
    }

    /**
     * Heave: four bone bursts strung out along {@code dir} and a crack at the
     * launch point.
     */
    public static void heave(ServerLevel level, Vec3 from, Vec3 dir) {
        // Bursts sit at 1.5, 3, 4.5 and 6 times dir. Nothing normalises dir, so their spacing
        // scales with its length. Slot 7 takes i.
        for (int i = 1; i <= 4; i++) {
            Vec3 at = from.m_82549_(dir.m_82490_(i * 1.5));
            Px.card(level, at.m_82520_(0, 0.5, 0), Sprites.BONE_BURST, 0.8f)
                .p(7, i).send();
        }
        Px.decal(level, from, Sprites.GRAVE_CRACK, 4.5f, Px.turnAt(from),
                80, 24).send();
    }

    /**
     * Hands rising through the floor: one in the centre, more around it, a
     * crack underneath and souls drifting up.
     */
    public static void hands(ServerLevel level, Vec3 at, float radius) {
        float turn = Px.turnAt(at);
        Px.card(level, at, Sprites.GRAVE_HAND, radius / 1.3f, Px.UPRIGHT, Float.NaN).send();
        // A radius of 1.5 or more gets 5 outer hands, anything smaller gets 3.
        int n = radius >= 1.5f ? 5 : 3;
        // Deterministic, not random: the hands are spaced evenly from the position-based turn.
        for (int i = 0; i < n; i++) {
            // Angles start at turn and step by 360 / n. With turn 100 and n 5 that is 100, 172,
            // 244, 316, 388 (28).
            double a = Math.toRadians(turn + i * 360.0 / n);
            Vec3 p = at.m_82520_(Math.cos(a) * radius * 0.62, 0, Math.sin(a) * radius * 0.62);
            // Outer hands stand at 0.62 of the radius and are smaller than the centre one (radius
            // / 1.7 against / 1.3). Slot 7 cycles 1, 2, 3.
            Px.card(level, p, Sprites.GRAVE_HAND, radius / 1.7f, Px.UPRIGHT, Float.NaN)
                .p(7, 1 + (i % 3)).send();
        }
        // The crack shares the hands' turn, so the whole pattern rotates together.
        Px.decal(level, at, Sprites.GRAVE_CRACK, radius * 0.9f, turn,
                 50, 16).send();
        Px.motes(level, at.m_82520_(0, 0.2, 0), Sprites.SOUL_MOTE, 4,
                 Px.DRIFT, radius * 0.6f, 0.05f, -0.004f).p(6, 24f).send();
    }

    /** A wisp bursting out. */
    public static void wispBurst(ServerLevel level, Vec3 at, float size) {
        Px.card(level, at, Sprites.LANTERN_FLARE, size * 0.6f).variant(1).send();
        Px.motes(level, at, Sprites.SOUL_MOTE, 6, Px.SPHERE, 0.3f, 0.12f, -0.002f)
            .p(6, 18f).send();
    }

    /** A lantern flare with a few souls. */
    public static void lantern(ServerLevel level, Vec3 at, float size) {
        Px.card(level, at, Sprites.LANTERN_FLARE, size).variant(1).send();
        Px.motes(level, at, Sprites.SOUL_MOTE, 4, Px.SPHERE, 0.3f, 0.10f, -0.003f)
            .p(6, 16f).send();
    }

    /** A minion sinking back. */
    public static void fade(ServerLevel level, Entity mob) {
        Px.motes(level, mob.m_20182_().m_82520_(0, 1.8, 0), Sprites.SOUL_MOTE, 10,
                 Px.IMPLODE, 2.2f, 0f, 0f).p(6, 12f).send();
        Px.card(level, mob.m_20182_().m_82520_(0, 1.0, 0), Sprites.GRAVE_DUST, 1.4f).send();
    }

    /**
     * A toll wave at {@code c}, growing from radius {@code from} to {@code to}
     * over {@code ticks}.
     */
    public static void toll(ServerLevel level, Vec3 c, float from, float to, int ticks) {
        // Slot 1 is growth per tick: 1 to 9 over 40 ticks gives 0.2. Max(1, ticks) keeps a zero
        // tick count from dividing by zero.
        Vfx.of(VfxKind.PX_WAVE, level, c.m_82520_(0, 0.02, 0))
            .p(0, from).p(1, (to - from) / Math.max(1, ticks)).p(2, 0.7f)
            .p(3, Sprites.TOLL_CREST.ordinal())
            .color(0xFFC0F29A).color2(0xFF74C858)
            .duration(ticks).range(96.0).send();
    }

    /** Bone chips where a chain ends. */
    public static void chainEnd(ServerLevel level, Vec3 at) {
        Px.motes(level, at.m_82520_(0, 0.3, 0), Sprites.BONE_CHIP, 6, Px.FOUNTAIN,
                 0.4f, 0.25f, 0.04f).p(6, 14f).variant(6).send();
    }

    /**
     * A tether of chain. {@code wall} draws three rows of links instead of one.
     */
    public static void chain(ServerLevel level, Vec3 from, Vec3 to, int ticks, boolean wall) {
        // A wall uses 3 rows, which also turns on the non-zero slot 8 in links().
        Px.links(level, from, to,
                Sprites.GRAVE_LINK, wall ? 3 : 1, ticks).range(96.0).send();
    }

    /**
     * The night rune planted: a ring of runes around {@code c} held for
     * {@code hang} ticks, and a crack at the centre.
     */
    public static void nightPlant(ServerLevel level, Vec3 c, float radius, int hang) {
        // About one rune per 1.8 blocks of circumference, never fewer than 12. Radius 6 gives 20,
        // radius 3 falls back to 12.
        int count = Math.max(12, (int) (radius * Math.PI * 2 / 1.8));
        // The start and end radius are equal, so the ring stays put. It outlasts hang by 8 ticks.
        Px.ring(level, c.m_82520_(0, 0.06, 0), Sprites.NIGHT_RUNE,
                radius, radius, count)
            .p(4, -0.4f).p(9, 2.0f).p(7, 1f).p(10, 10f)
            .duration(hang + 8).variant(32).range(128.0).send();
        // The crack lasts hang + 30, which is 22 ticks longer than the ring.
        Px.decal(level, c, Sprites.GRAVE_CRACK, 4.0f, Px.turnAt(c), hang + 30, 20).send();
    }

    /** The night falling: souls drifting across the area. */
    public static void nightFall(ServerLevel level, Vec3 c, float radius) {
        Px.motes(level, c.m_82520_(0, 0.2, 0), Sprites.SOUL_MOTE, 40,
                 Px.DRIFT, radius * 0.8f, 0.06f, -0.004f)
            .duration(10).p(6, 34f).range(128.0).send();
    }

    /** The lantern waking: a lantern flare plus a larger burst of souls. */
    public static void wake(ServerLevel level, Vec3 lantern) {
        // This reuses lantern() at size 1.4, so waking sends 4 souls there and 12 more here.
        lantern(level, lantern, 1.4f);
        Px.motes(level, lantern, Sprites.SOUL_MOTE, 12, Px.SPHERE, 0.4f, 0.12f, -0.003f)
            .p(6, 30f).send();
    }

    /** Stagger: a burst at the chest. */
    public static void stagger(ServerLevel level, Vec3 chest) {
        Px.card(level, chest, Sprites.BONE_BURST, 1.2f).send();
        Px.motes(level, chest, Sprites.SOUL_MOTE, 8, Px.SPHERE, 0.4f, 0.14f, -0.003f)
            .p(6, 22f).send();
    }

    /** Broken: the heart flaring. */
    public static void broken(ServerLevel level, Vec3 c, Vec3 heart) {
        Px.card(level, heart, Sprites.LANTERN_FLARE, 2.0f).variant(1).send();
        Px.decal(level, c, Sprites.GRAVE_CRACK, 5.3999996f, Px.turnAt(c), 120, 40).send();
        Px.motes(level, heart, Sprites.SOUL_MOTE, 24, Px.SPHERE, 0.6f, 0.20f, -0.003f)
            .p(6, 30f).send();
    }

    /** Death. */
    public static void death(ServerLevel level, Vec3 c) {
        Px.card(level, c.m_82520_(0, 0.8, 0), Sprites.BONE_BURST, 1.6f).send();
        Px.card(level, c.m_82520_(0, 0.6, 0), Sprites.GRAVE_DUST, 2.4f).send();
        Px.motes(level, c.m_82520_(0, 1.0, 0), Sprites.SOUL_MOTE, 24, Px.DRIFT,
                 1.6f, 0.08f, -0.005f).duration(30).p(6, 40f).send();
    }
}
