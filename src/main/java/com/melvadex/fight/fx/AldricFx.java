package com.melvadex.fight.fx;

import com.melvadex.fight.sprite.Sprites;
import com.melvadex.vfx.Vfx;
import com.melvadex.vfx.VfxKind;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Aldric's effect presets — named wrappers that keep FX composition out of mob
 * code. All cards built via {@link Px}; palette is the amber set.
 */
public final class AldricFx {
    private AldricFx() {}

    // Amber palette (ARGB).
    static final int EMBER = 0xFFFF7A2E;
    static final int EMBER_DEEP = 0xFFA01C12;
    static final int EMBER_PALE = 0xFFFFE2A0;

    /** Clean counter / guard catch: a bright dash + rising sparks. */
    public static void clash(ServerLevel level, Vec3 at, float size) {
        Px.card(level, at, Sprites.GUARD_FLASH, 0.9f * size).variant(1).send();
        // The spark count grows with size, truncated. Size 1 gives 12 sparks and size 0.5 gives 9.
        Px.motes(level, at, Sprites.EMBER_SPARK, (int) (6 + 6f * size), 0, 0.2f, 0.3f, 0.03f)
                .p(6, 12f).send();
    }

    /** Oath blade hit: a hit card and sparks. heavy = larger card, more sparks. */
    public static void hit(ServerLevel level, Vec3 at, boolean heavy) {
        Px.card(level, at, Sprites.OATH_HIT, heavy ? 1.6f : 1.1f).variant(1).send();
        Px.motes(level, at, Sprites.EMBER_SPARK, heavy ? 8 : 5, 0, 0.2f, 0.22f, 0.03f)
                .p(6, 10f).send();
    }

    /** Landing slam: a soot pool (two decals), ember puff, falling ash and, when
     *  kindled, a vent column at the epicenter. */
    public static void slam(ServerLevel level, Vec3 at, float radius, boolean kindled) {
        float scale = radius * 0.85f;
        // Both decals share one turn so the soot and glow line up.
        float turn = Px.turnAt(at);
        Px.decal(level, at, Sprites.SCORCH_SOOT, scale, turn, kindled ? 110 : 170, 40).send();
        Px.decal(level, at, Sprites.SCORCH_GLOW, scale, turn, kindled ? 90 : 60, 30).send();
        Px.motes(level, at.m_82520_(0, 0.2, 0), Sprites.EMBER_SPARK,
                        10 + (int) (radius * 2f), 1, radius * 0.4f, 0.34f, 0.03f)
                .p(6, 16f).variant(6).send();
        Px.motes(level, at.m_82520_(0, 0.3, 0), Sprites.ASH_FLAKE, 8, 5, radius * 0.6f, 0.03f, -0.002f)
                .p(6, 40f).send();
        // The column size is radius / 2.5, so radius 5 gives 2.
        if (kindled) Px.card(level, at, Sprites.VENT_FLAME, radius / 2.5f, 2, Float.NaN).send();
    }

    /** Expanding heat ring (hollow wave) along the ground. */
    public static void ring(ServerLevel level, Vec3 at, float fromR, float toR, int ticks) {
        Vfx.of(com.melvadex.vfx.VfxKind.PX_WAVE, level, at.m_82520_(0, 0.02, 0))
                .p(0, fromR).p(1, (toR - fromR) / Math.max(1, ticks)).p(2, 0.8f)
                .p(3, Sprites.OATH_CREST.ordinal())
                .color(EMBER_PALE).color2(EMBER)
                .duration(ticks).range(96).send();
    }

    /** Particles gathering inward to a point. */
    public static void gather(ServerLevel level, Vec3 heart, int ticks) {
        Px.motes(level, heart, Sprites.EMBER_SPARK, 18, 3, 2.6f, 0f, 0f)
                .p(6, Math.max(4, ticks)).duration(Math.max(1, ticks - 2)).send();
    }

    /** Cinder Nova: standing starburst above the center + soot and glow around it. */
    public static void cinderBurst(ServerLevel level, Vec3 c, float radius) {
        float turn = Px.turnAt(c);
        // Card size is radius / 4, so radius 8 gives 2.
        Px.card(level, c.m_82520_(0, 1.4, 0), Sprites.CINDER_NOVA, radius / 4f).variant(1).send();
        Px.decal(level, c, Sprites.SCORCH_SOOT, 3f, turn, 100, 30).send();
        Px.decal(level, c, Sprites.SCORCH_GLOW, 3f, turn, 70, 20).send();
        Px.motes(level, c.m_82520_(0, 1.2, 0), Sprites.EMBER_SPARK, 24, 0, 0.5f, 0.45f, 0.02f)
                .p(6, 16f).send();
    }

    /** Ground pyre: standing vent column over a glowing pool. */
    public static void pyre(ServerLevel level, Vec3 at, float radius, int warnTicks) {
        // Each of the three pieces is given the same warnTicks.
        Px.card(level, at, Sprites.VENT_FLAME, radius / 1.5f, 2, Float.NaN)
                .p(7, warnTicks).send();
        Px.decal(level, at, Sprites.SCORCH_GLOW, radius * 0.9f, Px.turnAt(at), 60, 20)
                .p(7, warnTicks).send();
        Px.motes(level, at.m_82520_(0, 0.2, 0), Sprites.EMBER_SPARK, 10, 1, radius * 0.5f, 0.3f, 0.02f)
                .p(12, warnTicks).p(6, 16f).send();
    }

    /** Cinder Arc traveling leg: a streamer of embers plus a cleave card facing
     *  along dir. */
    public static void cinderArc(ServerLevel level, Vec3 from, Vec3 dir, float speed, int life) {
        // Yaw in degrees from the horizontal direction. (0,0,1) gives 0 and (1,0,0) gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
        Px.motes(level, from, Sprites.EMBER_SPARK, 20, 7, 0.6f, 0.04f, 0.01f)
                .duration(life).p(6, 10f).send();
        // the cleave card travels at the given speed for at most 14 ticks
        Px.card(level, from, Sprites.OATH_CLEAVE, 0.55f, 4, yaw)
                .p(9, speed).duration(Math.min(life, 14)).p(10, 4f).variant(16).send();
    }

    /** Lance rider: a stream of embers attached to the mob. */
    public static void lance(ServerLevel level, Entity mob, int ticks) {
        Px.motes(level, mob.m_20182_().m_82520_(0, 1.2, 0), Sprites.EMBER_SPARK,
                        18, 7, 0.6f, 0.03f, 0.01f)
                .attach(mob).duration(ticks).p(6, 12f).send();
    }

    /** Vigil planting: a rune ring at the given radius, a soot decal beneath it
     *  and drifting ash. */
    public static void vigilPlant(ServerLevel level, Vec3 c, float radius, int hangTicks) {
        // Roughly one rune per 1.6 of circumference, never fewer than 12. Radius 6 gives 23, and
        // radius 2 is raised to 12.
        int n = Math.max(12, (int) (radius * Math.PI * 2 / 1.6));
        Px.ring(level, c.m_82520_(0, 0.06, 0), Sprites.VIGIL_RUNE, radius, radius, n)
                .p(4, 0.6f).p(9, 2f).p(7, 1f).p(10, 10f)
                .duration(hangTicks + 16).variant(32).range(128).send();
        Px.decal(level, c, Sprites.SCORCH_SOOT, 4f, Px.turnAt(c), hangTicks + 30, 20).send();
        Px.motes(level, c, Sprites.ASH_FLAKE, 20, 5, radius * 0.8f, 0.04f, -0.003f)
                .duration(hangTicks).p(6, 40f).send();
    }

    /** A pyre erupting at the given position — a tall column over a scorch mark. */
    public static void vigilErupt(ServerLevel level, Vec3 c, float radius) {
        Px.card(level, c, Sprites.PYRE_COLUMN, 0.9f, 2, Float.NaN).variant(1).send();
        Px.motes(level, c.m_82520_(0, 2, 0), Sprites.EMBER_SPARK, 40, 1, 2f, 0.6f, 0.02f)
                .p(6, 30f).variant(6).send();
        // Size is capped at 10 before scaling, so radius 20 gives 7 and radius 8 gives 5.6. The
        // angle is offset by 90 from Px.turnAt(c).
        Px.decal(level, c, Sprites.SCORCH_SOOT, Math.min(radius, 10f) * 0.7f,
                Px.turnAt(c) + 90f, 120, 40).send();
    }

    /** Roar: an ember burst scaled by strength plus drifting ash. */
    public static void roar(ServerLevel level, Vec3 c, float strength) {
        // The count is 16 × strength, truncated. Strength 1.5 gives 24, and strength below 1/16
        // gives none. Upward speed scales with strength too.
        Px.motes(level, c.m_82520_(0, 1.0, 0), Sprites.EMBER_SPARK, (int) (16 * strength), 2, 1f,
                        0.35f * strength, 0f)
                .p(6, 18f).send();
        Px.motes(level, c.m_82520_(0, 2.4, 0), Sprites.ASH_FLAKE, 10, 5, 2.5f, 0.04f, -0.002f)
                .p(6, 40f).send();
    }

    /** Stagger: a large hit card and a spark burst at the chest. */
    public static void stagger(ServerLevel level, Vec3 chest) {
        Px.card(level, chest, Sprites.OATH_HIT, 2.2f).variant(1).send();
        Px.motes(level, chest, Sprites.EMBER_SPARK, 16, 0, 0.4f, 0.3f, 0.03f)
                .p(6, 14f).send();
    }

    /** Kindle: a nova and scorch in front, a ring of vent flames around the foot. */
    public static void kindle(ServerLevel level, Vec3 foot, Vec3 playerFacet) {
        Px.card(level, playerFacet.m_82520_(0, 0.8, 0), Sprites.CINDER_NOVA, 0.9f).variant(1).send();
        Px.decal(level, playerFacet, Sprites.SCORCH_SOOT, 4.25f, Px.turnAt(playerFacet), 120, 40).send();
        Px.decal(level, playerFacet, Sprites.SCORCH_GLOW, 4.25f, Px.turnAt(playerFacet), 90, 30).send();
        Px.ring(level, foot.m_82520_(0, 0, 0), Sprites.VENT_FLAME, 3.2f, 3.2f, 8)
                .p(9, 1f).p(7, 1f).p(8, 4f).duration(Sprites.VENT_FLAME.ticks()).send();
    }

    /** Death effects: stage 0 leaves a scorch, any later stage releases ash and embers. */
    public static void death(ServerLevel level, Vec3 c, int stage) {
        // Any stage other than 0, negative ones included, takes the ash-and-ember branch.
        if (stage == 0) {
            // scorch
            Px.decal(level, c, Sprites.SCORCH_SOOT, 2.34f, Px.turnAt(c), 90, 30).send();
        } else {
            // ash rising
            Px.motes(level, c.m_82520_(0, 1.4, 0), Sprites.ASH_FLAKE, 30, 5, 1.4f, 0.05f, -0.003f)
                    .duration(30).p(6, 50f).send();
            Px.motes(level, c.m_82520_(0, 1.0, 0), Sprites.EMBER_SPARK, 20, 1, 0.8f, 0.25f, 0.01f)
                    .duration(20).p(6, 20f).send();
        }
    }
}
