package com.melvadex.fight.fx;

import com.melvadex.fight.sprite.Sprites;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Huntress effects.
 */
public final class HuntressFx {

    /**
     * RED, DEEP and PALE are ARGB with full alpha, and nothing in this file reads them.
     */
    static final int RED  = 0xFFE01828;
    static final int DEEP = 0xFF4A0408;
    static final int PALE = 0xFFFFB0A0;

    private HuntressFx() {}

    /** Blade connecting. */
    public static void hit(ServerLevel level, Vec3 at, boolean heavy) {
        // Heavy hits send twice the petals (8 against 4) and add a mist card. Slots 6 and 7
        // replace the motes() defaults of 0 and 1.
        Px.motes(level, at, Sprites.BLOOD_PETAL, heavy ? 8 : 4, Px.SPHERE, 0.20f, 0.16f, 0.012f)
            .p(6, 22f).p(7, 1f).send();
        if (heavy) {
            Px.card(level, at, Sprites.BLOOD_MIST, 0.8f).send();
        }
    }

    /** An arrow striking a body. */
    public static void arrowHit(ServerLevel level, Vec3 at, boolean heavy) {
        // A bright glint where the tip lands.
        Px.card(level, at, Sprites.TRAP_GLINT, heavy ? 1.6f : 1.0f).variant(1).send();
        Px.motes(level, at, Sprites.BLOOD_PETAL, heavy ? 8 : 3, Px.SPHERE, 0.15f, 0.18f, 0.012f)
            .p(6, 18f).send();
    }

    /**
     * The arrow in flight: a thin red streak from {@code from} to {@code to},
     * one card oriented along the flight vector. Kind 2 draws nothing.
     */
    public static void arrowTrail(ServerLevel level, Vec3 from, Vec3 to, int kind) {
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Kind 2 draws no trail at all. A segment shorter than 0.05 is skipped too, since it would
        // only give a near-zero card.
        if (kind == 2 || len < 0.05) return;
        // Yaw comes from atan2(-x, z), so flight along +z gives 0 and flight along +x gives -90.
        float yaw   = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        // Pitch is the negated elevation of the flight, so d = (0, 1, 1) gives -45.
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_,
                Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        // The card sits at the segment's midpoint. By the decal sizing rule, a scale of len /
        // width makes it span len blocks: len 8 on a 16-wide sheet gives 0.5, or 0.65 for kind 1.
        Px.card(level, from.m_82549_(d.m_82490_(0.5)), Sprites.BLOOD_STREAK,
                (float) (len / Sprites.BLOOD_STREAK.width()) * (kind == 1 ? 1.3f : 1f),
                Px.STREAK, yaw).p(4, pitch).p(10, 3f).send();
    }

    /** A volley landing. */
    public static void rainLand(ServerLevel level, Vec3 at, float radius, boolean bleed) {
        // The glints rise 0.2 above the impact and spread over 0.8 of the volley radius.
        Px.motes(level, at.m_82520_(0, 0.2, 0), Sprites.TRAP_GLINT, 6, Px.FOUNTAIN, radius * 0.8f, 0.15f, 0.02f)
            .p(6, 10f).p(7, 0.6f).send();
        if (bleed) {
            // The pool's half-size equals the radius. It lasts 90 ticks, with 24 in slot 10.
            Px.decal(level, at, Sprites.BLOOD_POOL, radius, Px.turnAt(at), 90, 24).send();
        }
    }

    /** A snare glinting on the ground. */
    public static void snareGlint(ServerLevel level, Vec3 at) {
        Px.card(level, at.m_82520_(0, 0.25, 0), Sprites.TRAP_GLINT, 0.8f).send();
    }

    /** A snare springing. */
    public static void snareSprung(ServerLevel level, Vec3 at) {
        Px.card(level, at.m_82520_(0, 0.8, 0), Sprites.BLOOD_MIST, 1.0f).send();
        Px.motes(level, at.m_82520_(0, 0.4, 0), Sprites.BLOOD_PETAL, 8, Px.FOUNTAIN, 0.4f, 0.20f, 0.012f)
            .p(6, 24f).send();
    }

    /** Ambush withdrawal. */
    public static void vanish(ServerLevel level, Vec3 feet, float size) {
        Px.card(level, feet.m_82520_(0, 1.2, 0), Sprites.BLOOD_MIST, size).send();
        // The petal count is 6 × size truncated, so size 0.5 gives 3 and any size under 1/6 gives
        // none.
        Px.motes(level, feet.m_82520_(0, 1.0, 0), Sprites.BLOOD_PETAL, (int) (6 * size),
                Px.SPHERE, 0.5f, 0.12f, 0.008f).p(6, 26f).send();
    }

    /** The mists coalescing at the arrival point. */
    public static void gather(ServerLevel level, Vec3 to, int ticks) {
        // The duration is never shorter than the sheet, so a short gather still plays in full and
        // a longer one holds.
        Px.card(level, to.m_82520_(0, 1.1, 0), Sprites.MIST_GATHER, 1.1f)
            .duration(Math.max(ticks, Sprites.MIST_GATHER.ticks())).variant(16).send();
    }

    /** A quarry marked. */
    public static void mark(ServerLevel level, Entity quarry, int ticks) {
        // Attached to the quarry, and raised 0.05 above its feet. The given ticks replace the
        // sheet length.
        Px.card(level, quarry.m_20182_().m_82520_(0, 0.05, 0), Sprites.PREY_SIGIL, 1.0f,
                Px.FLAT, 0f)
            .attach(quarry).p(5, 1.5f).duration(ticks).p(10, 10f).send();
    }

    /** Crossbow drawing: a held charge. */
    public static void glint(ServerLevel level, Entity huntress, Vec3 muzzle, int ticks) {
        // The glint lasts at least 2 ticks, even when ticks is zero or negative.
        Px.card(level, muzzle, Sprites.ARROW_GLINT, 1.2f)
            .attach(huntress).p(11, 11f).duration(Math.max(2, ticks)).variant(1).send();
    }

    /** Hound summoned, appearing beside the huntress. */
    public static void hound(ServerLevel level, Vec3 at) {
        Px.card(level, at.m_82520_(0, 0.8, 0), Sprites.HOUND_MIST, 1.2f).send();
    }

    /** Closing leap: a ring of mist and petals. */
    public static void pounce(ServerLevel level, Vec3 c, float radius) {
        Px.ring(level, c.m_82520_(0, 0.6, 0), Sprites.BLOOD_MIST,
                radius * 0.3f, radius, 6).p(7, 0.6f).duration(Sprites.BLOOD_MIST.ticks()).send();
        Px.motes(level, c.m_82520_(0, 0.3, 0), Sprites.BLOOD_PETAL, 10, Px.RING_OUT,
                radius * 0.5f, 0.15f, 0.01f).p(6, 24f).send();
    }

    /**
     * The Hunt Moon: a halo high above the centre and petals falling across
     * the area. One card and one emitter, sent to a wider range.
     */
    public static void huntMoon(ServerLevel level, Vec3 centre, float radius, int ticks) {
        // The halo sits 12 blocks above the centre. Both parts use range 128 and last the given
        // ticks.
        Px.card(level, centre.m_82520_(0, 12, 0), Sprites.MOON_HALO, 2.4f)
            .duration(ticks).p(10, 20f).range(128.0).send();
        // Zero gravity, with the rain spread over the full radius, not a fraction of it.
        Px.motes(level, centre, Sprites.BLOOD_PETAL, 48, Px.RAIN, radius, 0.08f, 0f)
            .p(9, 10f).duration(ticks).p(6, 60f).range(128.0).send();
    }

    /** Bleed: a pool on the ground, a mist and a burst of petals. */
    public static void bleed(ServerLevel level, Vec3 c) {
        // The pool has a fixed half-size of 4.5, so it is 9 blocks across whatever the caller's
        // radius.
        Px.decal(level, c, Sprites.BLOOD_POOL, 4.5f, Px.turnAt(c), 100, 30).send();
        Px.card(level, c.m_82520_(0, 1.2, 0), Sprites.BLOOD_MIST, 1.8f).send();
        Px.motes(level, c.m_82520_(0, 1.4, 0), Sprites.BLOOD_PETAL, 24, Px.SPHERE, 0.8f, 0.20f, 0.008f)
            .p(6, 36f).send();
    }

    /** Stagger: a heavy hit front and centre. */
    public static void stagger(ServerLevel level, Vec3 chest) {
        Px.motes(level, chest, Sprites.BLOOD_PETAL, 12, Px.SPHERE, 0.3f, 0.18f, 0.01f)
            .p(6, 24f).send();
    }

    /** Death: mist and drifting petals. */
    public static void death(ServerLevel level, Vec3 c) {
        Px.card(level, c.m_82520_(0, 1.2, 0), Sprites.BLOOD_MIST, 2.0f).send();
        Px.motes(level, c.m_82520_(0, 2.0, 0), Sprites.BLOOD_PETAL, 30, Px.DRIFT,
                 1.4f, 0.03f, 0.004f).duration(30).p(6, 50f).send();
    }
}
