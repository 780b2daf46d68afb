package com.melvadex.fight.fx;

import com.melvadex.fight.sprite.Sprites;
import com.melvadex.vfx.Vfx;
import com.melvadex.vfx.VfxKind;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Pixel VFX builders: cards, decals, particle bursts, smears, bolts, chain
 * links and rings, each a preset {@link Vfx.Builder} that callers can tune
 * further before sending.
 */
public final class Px {

    // ---- card placement ----------------------------------------------------
    public static final int BILLBOARD = 0;     // face the camera
    /**
     * Placement modes travel in card slot 2.
     */
    public static final int FLAT      = 1;     // lay on the ground
    public static final int UPRIGHT   = 2;
    public static final int FACING    = 3;
    public static final int SWING     = 4;
    public static final int STREAK    = 5;

    // ---- particle geometry -------------------------------------------------
    public static final int SPHERE    = 0;
    public static final int FOUNTAIN  = 1;
    public static final int RING_OUT  = 2;
    public static final int IMPLODE   = 3;
    public static final int RAIN      = 4;
    public static final int DRIFT     = 5;
    public static final int SPRAY     = 6;
    public static final int TRAIL     = 7;

    // ---- card flags --------------------------------------------------------
    public static final int F_FLASH   = 1;
    public static final int F_FADE    = 2;
    public static final int F_FLOOR   = 4;
    /**
     * Flags are separate bits and can be OR'd together. 8 is not assigned.
     */
    public static final int F_STRETCH = 16;
    public static final int F_PICK    = 32;

    private Px() {}

    /**
     * Yaw, in degrees, from the block column of {@code at}. The same spot
     * always gives the same turn, with no randomness involved.
     */
    public static float turnAt(Vec3 at) {
        // Java's % keeps the sign of the dividend, so adding 360 and reducing again keeps the
        // result in [0, 360). Column x = 2, z = 3 gives 146 + 111 = 257, and x = -1, z = 0 gives
        // -73, then 287.
        return (float) (((Math.floor(at.f_82479_) * 73 + Math.floor(at.f_82481_) * 37) % 360 + 360) % 360);
    }

    // ---- anchors -----------------------------------------------------------
    //
    // Anchor names, indexed by the anchor ids below.
    public static final String[] ANCHORS = {
        "", "core", "anchor_head", "left_fist", "right_fist",
        "blade_tip", "heart", "lantern", "bell",
        "spade_tip", "wrist", "nock", "head", "crown", "vent", "shield", "blade_base",
        "left_hand", "right_hand", "ember", "spade_base",
    };

    /**
     * Each id is the index of its name in ANCHORS, so the two must stay in step. A new anchor goes
     * at the end of the array with the next id.
     */
    public static final int CORE        = 1;
    public static final int ANCHOR_HEAD = 2;
    public static final int LEFT_FIST   = 3;
    public static final int RIGHT_FIST  = 4;
    public static final int BLADE_TIP   = 5;
    public static final int HEART       = 6;
    public static final int LANTERN     = 7;
    public static final int BELL        = 8;
    public static final int SPADE_TIP   = 9;
    public static final int WRIST       = 10;
    public static final int NOCK        = 11;

    public static final int HEAD        = 12;
    public static final int CROWN       = 13;
    public static final int VENT        = 14;
    public static final int SHIELD      = 15;
    public static final int BLADE_BASE  = 16;
    public static final int LEFT_HAND   = 17;
    public static final int RIGHT_HAND  = 18;
    public static final int EMBER       = 19;
    public static final int SPADE_BASE  = 20;

    // ---- builders ----------------------------------------------------------

    /** A card showing {@code sheet}, placed by {@code mode} and turned by {@code yaw}. */
    public static Vfx.Builder card(Level level, Vec3 pos, Sprites sheet, float scale,
                                   int mode, float yaw) {
        // Every slot gets a default here. Callers, decal included, set slots again with p() to
        // tune them.
        return Vfx.of(VfxKind.PX_CARD, level, pos)
            .p(0, sheet.ordinal()).p(1, scale)
            .p(2, mode).p(3, yaw).p(4, 0f).p(5, 0f)
            .p(6, 1f).p(7, 0f).p(8, 0f).p(9, 0f)
            .p(10, 0f).p(11, 0f)
            .color(0xFFFFFFFF)
            // The sheet's length decides how long it plays.
            .duration(sheet.ticks())
            .variant(0);
    }

    /** A camera-facing card. */
    public static Vfx.Builder card(Level level, Vec3 pos, Sprites sheet, float scale) {
        return card(level, pos, sheet, scale, BILLBOARD, 0f);
    }

    /**
     * A ground decal of arbitrary world size: {@code halfSize} blocks to each
     * edge, lasting {@code life} ticks.
     */
    public static Vfx.Builder decal(Level level, Vec3 pos, Sprites sheet, float halfSize,
                                    float yaw, int life, int fade) {
        // The scale is chosen so that scale × width / 2 equals halfSize: a 16-wide sheet with
        // halfSize 4.5 gets 0.5625. The life replaces the sheet-length duration, and fade goes in
        // slot 10.
        return card(level, pos, sheet, halfSize / (sheet.width() * 0.5f), FLAT, yaw)
            .p(10, fade)
            .duration(life);
    }

    /** One burst of {@code count} particles. */
    public static Vfx.Builder motes(Level level, Vec3 pos, Sprites sheet, int count,
                                    int how, float spread, float speed,
                                    float gravity) {
        // A duration of 1 makes a single burst. Callers that keep emitting, like huntMoon and
        // nightFall, set a longer duration.
        return Vfx.of(VfxKind.PX_EMIT, level, pos)
            .p(0, sheet.ordinal()).p(1, count).p(2, how)
            .p(3, spread).p(4, speed).p(5, gravity)
            .p(6, 0f).p(7, 1f).p(8, 0f).p(9, 30f)
            .p(10, 0.04f).p(11, 0f)
            .p(12, 0f)
            .color(0xFFFFFFFF)
            .duration(1)
            .variant(2);
    }

    /** A trail attached to {@code body}, between the {@code tip} and {@code hilt} anchors. */
    public static Vfx.Builder smear(Level level, Entity body, int tip, int hilt,
                                    Sprites strip, int keep, int ticks) {
        // The trail is placed at and attached to the body. Tip and hilt are anchor ids from the
        // list above.
        return Vfx.of(VfxKind.PX_SMEAR, level, body.m_20182_())
            .attach(body)
            .p(0, tip).p(1, hilt).p(2, keep).p(3, strip.ordinal()).p(4, 1f)
            .color(0xFFFFFFFF)
            .duration(ticks)
            .variant(0);
    }

    /** A jagged lightning bolt from {@code from} to {@code to}. */
    public static Vfx.Builder bolt(Level level, Vec3 from, Vec3 to, float width,
                                   int forks, float wander, int every) {
        // The start is the effect position. The end point travels as three float slots.
        return Vfx.of(VfxKind.PX_BOLT, level, from)
            .p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_)
            .p(3, width).p(4, forks).p(5, wander).p(6, every)
            .p(7, 0f).p(8, 0f)
            .duration(8)   // ~0.4 s
            .variant(1);
    }

    /** A strung tether of links between two points. */
    public static Vfx.Builder links(Level level, Vec3 from, Vec3 to, Sprites sheet,
                                    int rows, int ticks) {
        // Slot 8 is non-zero only when there is more than one row.
        return Vfx.of(VfxKind.PX_LINKS, level, from)
            .p(0, (float) to.f_82479_).p(1, (float) to.f_82480_).p(2, (float) to.f_82481_)
            .p(3, sheet.ordinal()).p(4, 0.55f).p(5, rows)
            .p(6, 3f).p(7, 0.7f).p(8, rows > 1 ? 0.25f : 0f)
            .color(0xFFFFFFFF)
            .duration(ticks)
            .variant(0);
    }

    /** A ring of {@code count} sprites going from radius {@code from} to {@code to}. */
    public static Vfx.Builder ring(Level level, Vec3 pos, Sprites sheet, float from, float to, int count) {
        // The ring runs for the sheet's length unless the caller sets a duration.
        return Vfx.of(VfxKind.PX_RING, level, pos)
            .p(0, sheet.ordinal()).p(1, from).p(2, to).p(3, count)
            .p(4, 0f).p(5, 0f).p(6, 0f).p(7, 1f)
            .p(8, 0f).p(9, 0f).p(10, 4f).p(11, 0f)
            .color(0xFFFFFFFF)
            .duration(sheet.ticks())
            .variant(0);
    }
}
