package com.melvadex.fight.fx;

import com.melvadex.fight.sprite.Sprites;
import com.melvadex.vfx.Vfx;
import com.melvadex.vfx.VfxKind;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The vocabulary for the Astrarch, built from {@link Px} decals, cards, motes, rune {@link Px#ring}s and
 * {@link Px#bolt}s, plus a core Vfx wave.
 */
public final class AstrarchFx {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private AstrarchFx() {}

    // Palette.
    static final int VIOLET = 0xFF9A4CFF;
    static final int STAR = 0xFFC9D8FF;
    static final int WHITE = 0xFFFFFFFF;
    static final int RIFT = 0xFFFF3A2E;
    static final int GOLD = 0xFFFFD98A;

    // ─────────────────────────── Ground scars & tears ───────────────────────────

    /** A hammer-plant crack — the signature Astrarch mark. */
    public static void groundImpact(ServerLevel level, Vec3 at, float radius) {
        Px.decal(level, at, Sprites.VOID_CRACK, radius * 0.9f, Px.turnAt(at), 70, 24).send();
        // The mote count grows with the radius: radius 4.5 gives 8 + 4 = 12 motes.
        Px.motes(level, at.m_82520_(0.0, 0.2, 0.0), Sprites.STAR_FLECK, 8 + (int) (radius), 1, radius * 0.4f, 0.30f, 0.02f)
                .p(6, 16f).send();
    }

    /** A single void-tear panel at a point — big or small. */
    public static void tear(ServerLevel level, Vec3 at, float radius, int life) {
        // Fade is a third of the life, capped at 30: life 60 fades over 20, life 120 over 30, and
        // a life under 3 gets 0.
        Px.decal(level, at, Sprites.VOID_CRACK, radius * 0.9f, Px.turnAt(at), life, Math.min(30, life / 3)).send();
    }

    /**
     * A wide tear of arbitrary reach.
     * One centre fissure plus a scatter of offset void-tears reaching toward the rim, so the whole footprint
     * reads as cracked-open rather than one patch. All panels share one life and one fade.
     * Radii up to {@code 7f} fall back to a single {@link #tear}.
     */
    public static void tearWide(ServerLevel level, Vec3 c, float radius, int life) {
        // At 7 or less the offset panels would crowd the centre groove, so one plain tear stands
        // in.
        if (radius <= 7f) {
            tear(level, c, radius, life);
            return;
        }
        // Panels start at 70% of the hole radius (3.15) so their inner ends overlap the centre
        // groove.
        final float hole = 4.5f, from = hole * 0.7f;
        final int fade = Math.min(30, life / 3);
        tear(level, c, hole, life); // the deep groove at the heart
        final float turn = Px.turnAt(c);
        // Panel count is 60% of the radius, clamped to 5..9. Radius 9 gives 5 panels 72° apart,
        // and radius 16 gives 9.
        final int n = Math.max(5, Math.min(9, (int) (radius * 0.6f)));
        for (int k = 0; k < n; k++) {
            // Even spread around the centre with a little per-panel jitter.
            float yaw = turn + k * 360f / n + ((k * 37) % 11 - 5) * 3f;
            double a = Math.toRadians(yaw);
            // Panel half-length varies in three steps.
            float half = (radius - from) * (0.36f + 0.07f * ((k * 5) % 3));
            // Offset uses (-sin, cos) of the yaw, the same facing the game uses for entity yaw, so
            // each card lies along its own spoke.
            Vec3 at = c.m_82520_(-Math.sin(a) * (from + half), 0.0, Math.cos(a) * (from + half));
            // Scale is 2*half over the sprite height, so the rent's length tracks the panel's span
            // rather than the sprite's native size.
            Px.card(level, at, Sprites.VOID_RENT, 2f * half / Sprites.VOID_RENT.height(), 1, yaw)
                    .p(7, 1 + (k % 3)).p(10, fade).duration(life).range(128).send();
        }
    }

    /** Thunderous landing — a wide AoE tear and a burst of star-motes. */
    public static void land(ServerLevel level, Vec3 c) {
        // Fixed reach 9 takes the wide path, with 5 panels.
        tearWide(level, c, 9f, 120);
        Px.motes(level, c.m_82520_(0.0, 0.4, 0.0), Sprites.STAR_FLECK, 24, 1, 2f, 0.35f, 0.02f).p(6, 20f).range(128).send();
    }

    /** A rift-tear card flaring at a point, with rift and star flecks. */
    public static void riftTear(ServerLevel level, Vec3 at, float yaw) {
        Px.card(level, at, Sprites.RIFT_TEAR, 1.4f, 3, yaw).send();
        Px.motes(level, at.m_82520_(0.0, 1.6, 0.0), Sprites.RIFT_FLECK, 8, 0, 0.4f, 0.14f, 0.0f).p(6, 16f).send();
        Px.motes(level, at.m_82520_(0.0, 1.6, 0.0), Sprites.STAR_FLECK, 6, 0, 0.4f, 0.10f, 0.0f).p(6, 18f).send();
    }

    // ─────────────────────────── Telekinetic hold ───────────────────────────

    /** A slow glint of rift flecks above a point. */
    public static void riftGlint(ServerLevel level, Vec3 at, int ticks) {
        // Ends 4 ticks before the hold runs out, floored at 1 so a short hold still shows a glint.
        Px.motes(level, at.m_82520_(0.0, 1.8, 0.0), Sprites.RIFT_FLECK, 10, 3, 1.2f, 0.0f, 0.0f)
                .duration(Math.max(1, ticks - 4)).p(6, 8f).send();
    }

    /** A held entity wrapped in a telekinetic-rune ring at mid-height. */
    public static void hold(ServerLevel level, Entity held, int ticks) {
        // Centred at half the entity's height and attached so the ring follows the held entity.
        Px.ring(level, held.m_20182_().m_82520_(0.0, held.m_20206_() * 0.5, 0.0), Sprites.TK_RUNES, 1.1f, 1.1f, 6)
                .attach(held).p(4, 9f).p(7, 0.7f)
                .duration(Math.max(2, ticks)).variant(32).send();
    }

    // ─────────────────────────── Bolts ───────────────────────────

    /** A star-fire bolt between two points. {@code impact} adds the strike sprite at the end. */
    public static void bolt(ServerLevel level, Vec3 from, Vec3 to, float width, int forks, float wander,
            int ticks, boolean impact) {
        // The ordinal is shifted by one so that 0 can mean no strike sprite without colliding with
        // ordinal 0. Duration is floored at 2 ticks.
        Px.bolt(level, from, to, width, forks, wander, 2)
                .p(7, impact ? Sprites.BOLT_STRIKE.ordinal() + 1 : 0f).color(WHITE).color2(VIOLET)
                .duration(Math.max(2, ticks)).range(112).send();
    }

    /** A tear at the lift point and a rune ring riding the rising rock. */
    public static void debrisLift(ServerLevel level, Entity rock, Vec3 from, int ticks) {
        // The tear stays at the lift point while the ring below is attached to the rock.
        tear(level, from, 1.6f, 60);
        Px.ring(level, rock.m_20182_().m_82520_(0.0, 0.5, 0.0), Sprites.TK_RUNES, 0.9f, 0.9f, 5)
                .attach(rock).p(4, 12f).p(7, 0.55f).duration(Math.max(2, ticks)).variant(32).send();
    }

    /** A launched rock's impact — a small tear and star flecks. */
    public static void debrisImpact(ServerLevel level, Vec3 at) {
        tear(level, at, 1.3f, 40);
        Px.motes(level, at.m_82520_(0.0, 0.3, 0.0), Sprites.STAR_FLECK, 6, 1, 0.5f, 0.25f, 0.02f).p(6, 12f).send();
    }

    /** The launch flash of a thrown rock. */
    public static void debrisLaunch(ServerLevel level, Vec3 at) {
        Px.card(level, at, Sprites.FORCE_RING, 0.6f).variant(1).send();
    }

    /** Star-fire gathering at the chest. */
    public static void gather(ServerLevel level, Vec3 chest, float radius) {
        Px.motes(level, chest, Sprites.STAR_FLECK, 3, 3, radius, 0f, 0f).p(6, 10f).send();
    }

    /** The Cosmic Repulse — a star-fire wave bursting out and a tear at its centre. */
    public static void repulse(ServerLevel level, Vec3 c, float radius, int ticks) {
        // Grows from 0.5 to the full radius over the ticks: radius 8 over 15 ticks grows 0.5 per
        // tick. The max(1, …) keeps 0 ticks from dividing by zero.
        Vfx.of(VfxKind.PX_WAVE, level, c.m_82520_(0.0, 0.02, 0.0))
                .p(0, 0.5f).p(1, (radius - 0.5f) / Math.max(1, ticks)).p(2, 0.9f)
                .p(3, Sprites.STAR_CREST.ordinal()).color(STAR).color2(VIOLET)
                .duration(ticks).range(96).send();
        tear(level, c, 6f, 80);
        Px.motes(level, c.m_82520_(0.0, 1.0, 0.0), Sprites.STAR_FLECK, 20, 2, 1f, 0.5f, 0.0f).p(6, 14f).send();
    }

    // ─────────────────────────── Constellation motifs ───────────────────────────

    /** A breath of star-motes gathering at the body. */
    public static void charge(ServerLevel level, Vec3 at) {
        Px.motes(level, at, Sprites.STAR_FLECK, 2, 0, 0.3f, 0.06f, 0.0f).p(6, 8f).send();
    }

    /** A Meteor Lance striking — a short bolt and a strike card at the end point. */
    public static void lanceCrackle(ServerLevel level, Vec3 from, Vec3 end) {
        bolt(level, from, end, 1.0f, 1, 0.35f, 4, false);
        Px.card(level, end, Sprites.BOLT_STRIKE, 0.6f).variant(1).send();
    }

    /** Rune motes rising from each pillar, colored by cycling through {@code colors}. */
    public static void pillarRunes(ServerLevel level, List<Vec3> pillars, int[] colors, int ticks) {
        // Pillars and colors pair by index, and colors wrap once they run out. An empty colors
        // array throws on the first pillar.
        for (int i = 0; i < pillars.size(); i++) {
            Vec3 p = pillars.get(i);
            Px.motes(level, p.m_82520_(0.0, 1.0, 0.0), Sprites.PILLAR_RUNE, 24, 5, 0.5f, 0.08f, -0.003f)
                    .color(colors[i % colors.length]).duration(ticks)
                    .p(6, 40f).p(7, 0.8f).variant(34).range(128).send();
        }
    }

    /** A pillar waking in the given hue. */
    public static void pillarWake(ServerLevel level, Vec3 base, int color, int ticks) {
        Px.motes(level, base.m_82520_(0.0, 0.5, 0.0), Sprites.PILLAR_RUNE, 18, 5, 0.5f, 0.12f, -0.004f)
                .color(color).duration(ticks).p(6, 36f).p(7, 0.8f).variant(34).range(128).send();
    }

    /** A summon sigil opening on the ground. */
    public static void summon(ServerLevel level, Vec3 at) {
        // Outlives the sigil's own animation by 10 ticks.
        Px.decal(level, at, Sprites.SUMMON_SIGIL, 1.8f, Px.turnAt(at), Sprites.SUMMON_SIGIL.ticks() + 10, 8).send();
    }

    /** The Tempest — a bolt striking down from high above onto the spot, and the tear left. */
    public static void tempestStrike(ServerLevel level, Vec3 at) {
        // Start high overhead, offset slightly in a direction taken from the spot.
        double a = Math.toRadians(Px.turnAt(at));
        // The bolt starts 28 blocks up and 2.5 to the side, so it reads as a slanted strike rather
        // than a vertical line.
        Vec3 sky = at.m_82520_(Math.cos(a) * 2.5, 28.0, Math.sin(a) * 2.5);
        bolt(level, sky, at, 3.0f, 3, 1.4f, 10, true);
        tear(level, at, 2.4f, 50);
    }

    /** The Gravity Well gathering at the chest. */
    public static void pull(ServerLevel level, Vec3 chest) {
        Px.motes(level, chest, Sprites.STAR_FLECK, 4, 3, 11f, 0f, 0f).p(6, 16f).send();
    }

    /** A strike lands — a star crashed into reality. */
    public static void starLand(ServerLevel level, Vec3 land) {
        tear(level, land, 2.8f, 70);
        Px.card(level, land.m_82520_(0.0, 0.6, 0.0), Sprites.BOLT_STRIKE, 1.6f).variant(1).send();
        Px.motes(level, land.m_82520_(0.0, 0.3, 0.0), Sprites.STAR_FLECK, 10, 1, 1.0f, 0.3f, 0.02f).p(6, 18f).send();
    }

    // ─────────────────────────── The phase-2 finisher ───────────────────────────

    /** The Great Star lands — a wide tear and a column of star-fire above it. */
    public static void greatStar(ServerLevel level, Vec3 c, float radius) {
        // Uses fixed reach 16 and life 220, so 9 panels regardless of the radius passed in.
        tearWide(level, c, 16f, 220);
        Px.motes(level, c.m_82520_(0.0, 1.6, 0.0), Sprites.STAR_FLECK, 60, 0, 2f, 0.6f, 0.0f).p(6, 26f).range(128).send();
    }

    /** A Singularity rain strike plunging — a wide tear under the falling star. */
    public static void singularityPlunge(ServerLevel level, Vec3 c, int life) {
        tearWide(level, c, 16f, life);
    }

    /** The finale singularity's core — a gathering knot of star and rift fire. */
    public static void singularity(ServerLevel level, Vec3 core, float radius, int ticks) {
        Px.motes(level, core, Sprites.RIFT_FLECK, 48, 3, radius, 0.0f, 0.0f)
                .duration(ticks).p(6, 24f).range(128).send();
        Px.motes(level, core, Sprites.STAR_FLECK, 48, 3, radius * 0.8f, 0.0f, 0.0f)
                .duration(ticks).p(6, 20f).range(128).send();
    }

    /** A singularity rain stroke from the core to a point around {@code c} picked from the tick. */
    public static void singularityBolt(ServerLevel level, Vec3 core, Vec3 c, int tick, float radius) {
        // A 137.5° step per tick (the golden angle) keeps successive strikes from lining up around
        // the centre.
        double a = Math.toRadians(tick * 137.5);
        // Distance is 4 plus a fraction 0..10/11 of (radius - 5): radius 16 spans 4 to 14. Tick 3
        // gives 21 % 11 = 10, for 4 + 10 = 14.
        double r = 4.0 + (tick * 7 % 11) / 11.0 * (radius - 5.0);
        bolt(level, core, c.m_82520_(Math.cos(a) * r, 0.0, Math.sin(a) * r), 2.0f, 2, 0.9f, 7, true);
    }

    /** The collapse — the black star card and rift flecks. */
    public static void collapse(ServerLevel level, Vec3 core) {
        Px.card(level, core, Sprites.STAR_COLLAPSE, 1.4f).variant(1).range(128).send();
        Px.motes(level, core, Sprites.RIFT_FLECK, 40, 0, 1.0f, 0.7f, 0.0f).p(6, 20f).range(128).send();
    }

    /** The Zenith Nova — the nova card and a burst of star flecks. */
    public static void nova(ServerLevel level, Vec3 mid, float scale) {
        Px.card(level, mid, Sprites.NOVA_STAR, scale).variant(1).range(128).send();
        Px.motes(level, mid, Sprites.STAR_FLECK, 40, 0, 1.0f, 0.5f, 0.0f).p(6, 30f).range(128).send();
    }

    // ─────────────────────────── Stagger & death ───────────────────────────

    /** The Astrarch staggers. */
    public static void stagger(ServerLevel level, Vec3 chest) {
        Px.motes(level, chest, Sprites.STAR_FLECK, 16, 0, 0.5f, 0.3f, 0.0f).color(GOLD).p(6, 18f).send();
    }

    /** The Dying Star draws in — motes gather toward the heart. */
    public static void deathGather(ServerLevel level, Vec3 mid) {
        Px.motes(level, mid, Sprites.STAR_FLECK, 40, 3, 7f, 0.0f, 0.0f).duration(16).p(6, 18f).range(128).send();
        Px.motes(level, mid, Sprites.RIFT_FLECK, 24, 3, 5f, 0.0f, 0.0f).duration(16).p(6, 16f).range(128).send();
    }

    /** Death — a star goes out: the black card blooms and rift flecks are left to settle. */
    public static void death(ServerLevel level, Vec3 mid) {
        Px.card(level, mid, Sprites.STAR_COLLAPSE, 1.0f).variant(1).range(128).send();
        // Unlike the other death motes this one sets no range, so it uses the default.
        Px.motes(level, mid, Sprites.RIFT_FLECK, 30, 5, 1.5f, 0.06f, -0.004f).duration(30).p(6, 40f).send();
    }

    // ─────────────────────────── Dais sentries ───────────────────────────

    /** A sentry's bolt landing — a small tinted strike card. */
    public static void sentryHit(ServerLevel level, Vec3 end) {
        Px.card(level, end, Sprites.BOLT_STRIKE, 0.5f).color(0xFFFF8070).send();
    }

    // ─────────────────────────── Married silhouettes ───────────────────────────

    /** A construct's blast — a tear sized to the radius and star flecks. */
    public static void constructBlast(ServerLevel level, Vec3 at, float radius) {
        tear(level, at, radius, 40);
        Px.motes(level, at.m_82520_(0.0, 0.2, 0.0), Sprites.STAR_FLECK, 8, 1, radius * 0.5f, 0.25f, 0.02f)
                .p(6, 14f).send();
    }
}
