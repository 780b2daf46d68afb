/*
 * Describes each registered sprite-sheet by its file name, frame count, pixel size, playback rate,
 * pixels per world unit, blend, loop start and facing mode. byId turns a stored int back into an
 * entry, and ticks, width, height and frameAt derive play length, world size and the current frame
 * from those fields. ticks and frameAt both count time in game ticks at 20 per second, so they
 * agree on when a sheet finishes.
 */
package com.melvadex.fight.sprite;

/**
 * Manifest of the registered sprite-sheets, in registration ORDER. The int id
 * resolved by byId is the ordinal, so reordering or deleting entries changes the ids.
 *
 * mode: 0 BILLBOARD (always faces camera), 1 FLAT (fixed world facing), 2 UPRIGHT
 * (spins about the world up axis only).
 */
public enum Sprites {

    /**
     * Arguments are file, frames, w, h, fps, px, blend, loopFrom, mode; for this entry ticks() is
     * round(10 * 20 / 18) = 11, and width() is 48 / 16 = 3 world units.
     */
    FROST_BURST("frost_burst", 10, 48, 48, 18, 16, 0, -1, 0),
    SHARD_HIT("shard_hit", 7, 24, 24, 20, 16, 0, -1, 0),
    LOTUS_BLOOM("lotus_bloom", 14, 48, 48, 14, 16, 0, -1, 1),
    /**
     * A single frame at 1 fps gives ticks() = 20, and frameAt always returns 0 because every frame
     * index past 0 falls into the hold-last-frame branch.
     */
    ICICLE("icicle", 1, 8, 24, 1, 16, 1, -1, 2),
    ICE_SPLASH("ice_splash", 6, 16, 16, 20, 16, 0, -1, 0),
    /**
     * loopFrom 0 repeats the whole sequence from the first frame instead of holding the last one.
     */
    SNOW_SWIRL("snow_swirl", 12, 32, 32, 12, 16, 0, 0, 0),
    /**
     * loopFrom 6 plays frames 0 to 13 once, then cycles only frames 6 to 13, a span of 8.
     */
    RIME_FLOOR("rime_floor", 14, 64, 64, 10, 16, 1, 6, 1),
    SIGIL_COLD("sigil_cold", 8, 64, 64, 10, 16, 0, 0, 1),
    SIGIL_MARK("sigil_mark", 16, 48, 48, 5, 16, 0, -1, 1),
    RIMESTEP("rimestep", 10, 48, 64, 18, 16, 0, -1, 2),
    HUSH_EDGE("hush_edge", 6, 32, 16, 12, 16, 0, 0, 0),
    FIRE_BURST("fire_burst", 12, 48, 48, 18, 16, 0, -1, 0),
    EMBER_HIT("ember_hit", 7, 24, 24, 20, 16, 0, -1, 0),
    WHIP_CRACK("whip_crack", 8, 64, 32, 24, 16, 0, -1, 0),
    CINDER_FLOOR("cinder_floor", 16, 64, 64, 10, 16, 1, 6, 1),
    ERUPTION("eruption", 12, 32, 64, 16, 16, 0, -1, 2),
    CINDER_MOTH("cinder_moth", 6, 16, 16, 14, 16, 1, 0, 0),
    CINDERWING("cinderwing", 6, 16, 16, 18, 16, 1, 0, 0),
    MOURNING_CLOAK("mourning_cloak", 8, 32, 32, 14, 16, 1, 0, 0),
    EMBER_SWIRL("ember_swirl", 12, 32, 32, 12, 16, 0, 0, 0),
    FLAME_FEATHER("flame_feather", 8, 16, 16, 16, 16, 0, -1, 0),
    TORNADO("tornado", 8, 48, 96, 14, 16, 0, 0, 2),
    SIGIL_HEAT("sigil_heat", 8, 64, 64, 10, 16, 0, 0, 1),
    /**
     * px 8 instead of 16 doubles the world size, so 96 pixels become 12 units.
     */
    SIGIL_WALTZ("sigil_waltz", 12, 96, 96, 10, 8, 0, 0, 1),

    ROCK_IMPACT("rock_impact", 10, 48, 48, 18, 16, 0, -1, 0),
    BLACK_SUN("black_sun", 8, 48, 48, 12, 16, 1, 0, 0),
    ROSE_BLOOM("rose_bloom", 10, 48, 48, 12, 16, 0, -1, 1),
    IMPACT_STAR("impact_star", 5, 32, 32, 24, 16, 0, -1, 0),
    ASH_FALL("ash_fall", 8, 16, 16, 10, 16, 1, 0, 0),
    CENSER_GLOW("censer_glow", 8, 32, 32, 10, 16, 0, 0, 0),
    CENSER_BREAK("censer_break", 10, 48, 48, 18, 16, 0, -1, 0),
    MOTH_TAKE("moth_take", 8, 24, 24, 16, 16, 0, -1, 0),
    CHRYSALIS_SHATTER("chrysalis_shatter", 14, 96, 96, 16, 8, 0, -1, 0),
    WINGS_FLARE("wings_flare", 16, 128, 96, 14, 8, 0, -1, 0),
    GAUGE_COLD("gauge_cold", 4, 16, 16, 4, 16, 1, 0, 0),
    GAUGE_HEAT("gauge_heat", 4, 16, 16, 6, 16, 1, 0, 0),
    PROP_SHARD("prop_shard", 1, 8, 24, 1, 16, 1, -1, 2),
    PROP_LANCE("prop_lance", 1, 12, 48, 1, 16, 1, -1, 2),
    MOLTEN_ROCK("molten_rock", 4, 16, 16, 10, 16, 1, 0, 0),
    GLOW_DOT("glow_dot", 1, 16, 16, 1, 16, 0, -1, 0),
    FROST_TRAIL("frost_trail", 6, 16, 16, 16, 16, 0, -1, 0),
    EMBER_TRAIL("ember_trail", 6, 16, 16, 16, 16, 0, -1, 0),
    TIDE_SPLASH("tide_splash", 12, 64, 64, 18, 8, 1, -1, 2),
    TIDE_HIT("tide_hit", 7, 24, 24, 20, 16, 1, -1, 0),
    TIDE_CRACK("tide_crack", 10, 64, 64, 16, 8, 1, -1, 1),
    TIDE_FOAM_RING("tide_foam_ring", 10, 64, 64, 14, 8, 1, -1, 1),
    GEYSER_COLUMN("geyser_column", 16, 64, 64, 14, 8, 1, -1, 2),
    WHIRL_SPIRAL("whirl_spiral", 8, 96, 96, 12, 8, 1, 0, 1),
    TIDE_DROP("tide_drop", 6, 8, 8, 18, 16, 1, -1, 0),
    TIDE_BUBBLE("tide_bubble", 8, 8, 8, 12, 16, 1, -1, 0),
    TIDE_CORE("tide_core", 12, 24, 24, 15, 16, 0, 0, 0),
    FOAM_CREST("foam_crest", 6, 32, 16, 12, 16, 1, 0, 2),
    TIDE_SWEEP("tide_sweep", 10, 120, 60, 20, 8, 1, -1, 0),
    TIDE_SPIN("tide_spin", 6, 120, 120, 18, 8, 1, 0, 1),
    BREAKER_CREST("breaker_crest", 6, 80, 32, 12, 16, 1, 0, 2),
    EDDY_RING("eddy_ring", 12, 64, 64, 12, 16, 1, 0, 1),
    TIDE_WAKE("tide_wake", 8, 32, 24, 18, 16, 1, -1, 2),
    OATH_CLEAVE("oath_cleave", 9, 96, 48, 22, 8, 0, -1, 0),
    GUARD_FLASH("guard_flash", 7, 32, 32, 24, 16, 0, -1, 0),
    OATH_HIT("oath_hit", 7, 24, 24, 20, 16, 0, -1, 0),
    EMBER_SPARK("ember_spark", 6, 8, 8, 18, 16, 0, -1, 0),
    SCORCH_SOOT("scorch_soot", 10, 64, 64, 14, 8, 1, -1, 1),
    SCORCH_GLOW("scorch_glow", 10, 64, 64, 12, 8, 0, -1, 1),
    VENT_FLAME("vent_flame", 10, 24, 48, 18, 16, 0, -1, 2),
    CINDER_NOVA("cinder_nova", 12, 64, 64, 18, 8, 0, -1, 0),
    VIGIL_RUNE("vigil_rune", 8, 16, 16, 12, 16, 0, -1, 1),
    OATH_CREST("oath_crest", 6, 32, 16, 12, 16, 0, 0, 2),
    /**
     * After its six frames this entry keeps cycling frames 2 to 5, a span of 4.
     */
    HEART_FLARE("heart_flare", 6, 16, 16, 14, 16, 0, 2, 0),
    ASH_FLAKE("ash_flake", 8, 8, 8, 12, 16, 1, 0, 0),
    PYRE_COLUMN("pyre_column", 12, 48, 128, 16, 8, 0, -1, 2),
    SOUL_FLAME("soul_flame", 8, 16, 32, 12, 16, 0, 0, 2),
    SOUL_MOTE("soul_mote", 8, 16, 16, 12, 16, 0, 0, 0),
    BONE_CHIP("bone_chip", 6, 8, 8, 20, 16, 1, 0, 0),
    BONE_BURST("bone_burst", 10, 48, 48, 18, 16, 1, -1, 0),
    GRAVE_HAND("grave_hand", 10, 24, 40, 16, 16, 0, -1, 2),
    LANTERN_FLARE("lantern_flare", 8, 32, 32, 18, 16, 0, -1, 0),
    GRAVE_CRACK("grave_crack", 10, 64, 64, 16, 8, 1, -1, 1),
    TOLL_CREST("toll_crest", 9, 32, 16, 15, 16, 0, 0, 2),
    NIGHT_RUNE("night_rune", 8, 16, 16, 12, 16, 0, -1, 1),
    GRAVE_LINK("grave_link", 6, 16, 8, 12, 16, 0, -1, 0),
    GRAVE_DUST("grave_dust", 8, 32, 32, 12, 16, 1, -1, 0),

    BLOOD_MIST("blood_mist", 10, 48, 48, 14, 16, 1, -1, 0),
    MIST_GATHER("mist_gather", 8, 48, 48, 14, 16, 1, -1, 0),
    PREY_SIGIL("prey_sigil", 12, 32, 32, 12, 16, 0, 0, 1),
    TRAP_GLINT("trap_glint", 6, 16, 16, 16, 16, 0, -1, 0),
    MOON_HALO("moon_halo", 16, 64, 64, 12, 16, 0, 0, 0),
    BLOOD_PETAL("blood_petal", 8, 8, 8, 12, 16, 1, 0, 0),
    BLOOD_POOL("blood_pool", 10, 64, 64, 12, 8, 1, -1, 1),
    HOUND_MIST("hound_mist", 10, 48, 48, 14, 16, 1, -1, 0),
    BLOOD_STREAK("blood_streak", 6, 32, 8, 24, 16, 0, -1, 0),
    ARROW_GLINT("arrow_glint", 6, 16, 16, 20, 16, 0, -1, 0),
    STAR_FLECK("star_fleck", 6, 8, 8, 14, 16, 0, 0, 0),
    RIFT_FLECK("rift_fleck", 6, 8, 8, 14, 16, 0, 0, 0),

    BOLT_STRIKE("bolt_strike", 8, 32, 32, 24, 16, 0, -1, 0),
    FORCE_RING("force_ring", 8, 64, 64, 22, 16, 0, -1, 0),
    TK_RUNES("tk_runes", 8, 16, 16, 12, 16, 0, -1, 0),
    SUMMON_SIGIL("summon_sigil", 10, 64, 64, 12, 16, 0, -1, 1),
    PILLAR_RUNE("pillar_rune", 8, 16, 16, 12, 16, 0, -1, 0),
    STAR_CREST("star_crest", 6, 32, 16, 14, 16, 0, 0, 2),
    VOID_CRACK("void_crack", 10, 64, 64, 16, 8, 1, -1, 1),
    VOID_RENT("void_rent", 8, 16, 80, 16, 8, 1, -1, 1),
    NOVA_STAR("nova_star", 14, 128, 128, 18, 8, 0, -1, 0),
    STAR_COLLAPSE("star_collapse", 14, 96, 96, 16, 8, 0, -1, 0),
    RIFT_TEAR("rift_tear", 10, 32, 64, 14, 16, 0, -1, 2),

    OATH_SMEAR("oath_smear", 6, 32, 16, 24, 16, 0, -1, 0),
    GRAVE_SMEAR("grave_smear", 6, 32, 16, 24, 16, 0, -1, 0),
    /**
     * Adding new entries after this one leaves every existing ordinal, and so every stored id,
     * unchanged.
     */
    BLOOD_SMEAR("blood_smear", 6, 32, 16, 24, 16, 0, -1, 0);

    /**
     * Values for the ninth constructor argument, mode.
     */
    public static final int BILLBOARD = 0;
    public static final int FLAT = 1;
    public static final int UPRIGHT = 2;

    /**
     * Values for the seventh constructor argument, blend.
     */
    public static final int ADD = 0;
    public static final int ALPHA = 1;

    /**
     * values() returns a new array on each call, so one shared copy is kept for byId.
     */
    private static final Sprites[] VALUES = Sprites.values();

    public final String file;
    public final int frames, w, h, fps, px, blend, loopFrom, mode;

    Sprites(String file, int frames, int w, int h, int fps, int px, int blend, int loopFrom, int mode) {
        this.file = file;
        this.frames = frames;
        this.w = w;
        this.h = h;
        this.fps = fps;
        this.px = px;
        this.blend = blend;
        this.loopFrom = loopFrom;
        this.mode = mode;
    }

    public static Sprites byId(int id) {
        // An id that is negative or not below the entry count returns the first entry instead of
        // throwing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : VALUES[0];
    }

    // Length of one full play-through in game ticks (20 per second).
    public int ticks() {
        // Math.max keeps the result at least 1 when rounding would give 0. For example,
        // WINGS_FLARE gives 16 * 20 / 14 = 22.86, which rounds to 23.
        return Math.max(1, Math.round(frames * 20f / fps));
    }

    public float width() {
        // px is the number of pixels per world unit, and the float cast keeps fractions: ICICLE
        // gives 8 / 16 = 0.5, where integer division would give 0.
        return w / (float) px;
    }

    public float height() {
        return h / (float) px;
    }

    // Holds the last frame when loopFrom < 0, otherwise loops back to loopFrom.
    public int frameAt(float age) {
        // age is in ticks and is scaled by fps / 20, then truncated toward zero. For example,
        // FROST_BURST at age 5.5 gives 5.5 * 18 / 20 = 4.95, so frame 4.
        int f = (int) (age * fps / 20f);
        // The clamp maps negative ages to frame 0; an age of -3 on FROST_BURST gives -2.7, which
        // truncates to -2.
        if (f < frames) return Math.max(0, f);
        if (loopFrom < 0) return frames - 1;
        // span is positive whenever loopFrom is below frames, which holds for every entry above.
        // For example, RIME_FLOOR at age 30 gives f = 15, and 6 + (15 - 6) % 8 = 7.
        int span = frames - loopFrom;
        return loopFrom + (f - loopFrom) % span;
    }
}
