package com.melvadex.fight;

import com.melvadex.fight.sprite.Sprites;
import com.melvadex.vfx.Vfx;
import com.melvadex.vfx.VfxKind;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Builders for the fight's visual effects and telegraphs, behind plain intent-named methods.
 *
 * <p>Every tinted shape follows one discipline: the primary tint is the element's own
 * (Stillness cold, Kindling hot) and the secondary is that same element's <i>deep</i> tone.
 */
public final class FightVfx {

    /* ---------- telegraph shapes ---------- */
    public static final int CIRCLE = 0;
    public static final int LINE   = 1;
    public static final int FAN    = 2;
    public static final int RING   = 3;

    /* ---------- element colours (ARGB) ---------- */
    public static final int COLD      = 0xFFC8F1FF;
    /**
     * tint() writes these same four values as its own literals, so a colour change must be made in
     * both places.
     */
    public static final int COLD_DEEP = 0xFF3C8DBF;
    public static final int HEAT      = 0xFFFFB347;
    public static final int HEAT_DEEP = 0xFFB3201C;

    /** Animated sprite sheet at {@code pos}, untinted, lasting one run of the sheet. */
    public static Vfx.Builder sprite(Level level, Vec3 pos, Sprites sheet) {
        // Sheets are sent by ordinal, so reordering Sprites changes the index sent. Mode -1 and
        // yaw NaN are defaults that the six-argument overload replaces. Duration is sheet.ticks(),
        // one run of the sheet.
        return Vfx.of(VfxKind.PX_SPRITE, level, pos)
                .p(0, sheet.ordinal())
                .p(1, 1.0f)     // scale
                .p(2, -1.0f)    // mode
                .p(3, Float.NaN) // yaw
                .color(0xFFFFFFFF)
                .duration(sheet.ticks());
    }

    /**
     * This differs from the base sprite only in p(1), the scale.
     */
    public static Vfx.Builder sprite(Level level, Vec3 pos, Sprites sheet, float scale) {
        return sprite(level, pos, sheet).p(1, scale);
    }

    public static Vfx.Builder sprite(Level level, Vec3 pos, Sprites sheet, float scale,
                                     int mode, float yaw) {
        return sprite(level, pos, sheet).p(1, scale).p(2, mode).p(3, yaw);
    }

    /** A zone effect with the given id, lasting {@code life} ticks. */
    public static Vfx.Builder zone(Level level, Vec3 pos, Sprites sheet, float radius,
                                   int id, int life) {
        // The id is what zoneClear matches on to remove this zone later.
        return Vfx.of(VfxKind.PX_ZONE, level, pos)
                .p(0, sheet.ordinal())
                .p(1, radius)
                .p(2, id)
                .duration(life);
    }

    /** Clears the zone effect with the given id within {@code reach}. */
    public static Vfx.Builder zoneClear(Level level, Vec3 pos, int id, float reach) {
        // This lasts a single tick. It clears zones with this id, and p(1) carries the reach.
        return Vfx.of(VfxKind.PX_ZONE_CLEAR, level, pos)
                .p(0, id)
                .p(1, reach)
                .duration(1);
    }

    /* ---------- ground telegraphs ---------- */

    /** Warmup circle with the element's sigil layer. */
    public static Vfx.Builder circle(Level level, Vec3 center, float radius, int warmup, boolean kindling) {
        // The sigil ordinal is shifted up by one so that 0 can mean no sigil, which is what disc()
        // sends.
        return tint(Vfx.of(VfxKind.PX_TELEGRAPH, level, center)
                .p(0, 0.0f) // circle
                .p(1, radius)
                .p(2, 0.0f)
                .p(3, 0.0f)
                .p(4, (kindling ? Sprites.SIGIL_HEAT : Sprites.SIGIL_COLD).ordinal() + 1) // sigil, 0 = none
                .duration(warmup), kindling);
    }

    /** Plain circle telegraph without a sigil. */
    public static Vfx.Builder disc(Level level, Vec3 center, float radius, int duration, boolean kindling) {
        return tint(Vfx.of(VfxKind.PX_TELEGRAPH, level, center)
                .p(0, 0.0f).p(1, radius).p(2, 0.0f).p(3, 0.0f).p(4, 0.0f)
                .duration(duration), kindling);
    }

    /** Warmup rectangle from {@code origin} along {@code facing}. */
    public static Vfx.Builder line(Level level, Vec3 origin, float facing, float length, float width,
                                   int warmup, boolean kindling) {
        // For a line, p(1) is length, p(2) width and p(3) facing. fan() reuses p(2) for the half
        // angle in degrees.
        return tint(Vfx.of(VfxKind.PX_TELEGRAPH, level, origin)
                .p(0, 1.0f) // line
                .p(1, length)
                .p(2, width)
                .p(3, facing)
                .p(4, 0.0f)
                .duration(warmup), kindling);
    }

    /** Warmup arc sector from {@code origin} along {@code facing}. */
    public static Vfx.Builder fan(Level level, Vec3 origin, float facing, float halfDegrees, float length,
                                  int warmup, boolean kindling) {
        return tint(Vfx.of(VfxKind.PX_TELEGRAPH, level, origin)
                .p(0, 2.0f) // fan
                .p(1, length)
                .p(2, halfDegrees)
                .p(3, facing)
                .p(4, 0.0f)
                .duration(warmup), kindling);
    }

    /** Expanding wave from {@code origin}, drawn with the element's edge sprite. */
    public static Vfx.Builder wave(Level level, Vec3 origin, float start, float speed, int life,
                                   boolean kindling) {
        // Unlike the telegraphs, wave() also sets range 96. Its p(3) carries the edge sprite's
        // ordinal with no +1 offset.
        return tint(Vfx.of(VfxKind.PX_WAVE, level, origin)
                .p(0, start)
                .p(1, speed)
                .p(2, 1.0f)
                .p(3, (kindling ? Sprites.EMBER_SWIRL : Sprites.HUSH_EDGE).ordinal())
                .duration(life), kindling)
                .range(96.0);
    }

    /** Warmup ring between {@code innerRadius} and {@code outerRadius}. */
    public static Vfx.Builder ring(Level level, Vec3 center, float innerRadius, float outerRadius,
                                   int warmup, boolean kindling) {
        // The outer radius takes p(1), the slot the other shapes use for their size, and the inner
        // radius goes in p(2).
        return tint(Vfx.of(VfxKind.PX_TELEGRAPH, level, center)
                .p(0, 3.0f) // ring
                .p(1, outerRadius)
                .p(2, innerRadius)
                .p(3, 0.0f)
                .p(4, 0.0f)
                .duration(warmup), kindling);
    }

    /** Element tint discipline: primary element colour, secondary its deep tone. */
    private static Vfx.Builder tint(Vfx.Builder b, boolean kindling) {
        // Kindling gets the HEAT and HEAT_DEEP values; everything else gets COLD and COLD_DEEP.
        return b.color(kindling ? 0xFFFFB347 : 0xFFC8F1FF)
                .color2(kindling ? 0xFFB3201C : 0xFF3C8DBF);
    }

    private FightVfx() {}
}
