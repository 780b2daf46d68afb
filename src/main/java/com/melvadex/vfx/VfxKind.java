package com.melvadex.vfx;

/**
 * The VFX primitive vocabulary. Each kind gives its own meaning to the float parameters set by
 * the {@link Vfx} factory methods. Kinds are identified by their ordinal (see {@link #byId}).
 */
public enum VfxKind {
    /**
     * The ordinal is the id used by byId, so add new kinds only at the end. Reordering or
     * inserting shifts every later id.
     */
    RING,
    SHOCKWAVE,
    DECAL,
    TELEGRAPH_CIRCLE,
    TELEGRAPH_LINE,
    TELEGRAPH_CONE,
    PILLAR,
    BEAM,
    ATTACHED_BEAM,
    FLASH,
    SLASH,
    DOME,
    LIGHTNING,
    BURST,
    TRAIL,
    SPIRAL,
    AURA,
    RIFT,
    ORB,
    CRACKS,
    BOLT,
    SWEEP,
    STAR,
    CRESCENT,
    WAVE,
    WHIRLPOOL,
    GEYSER,
    SPLASH,
    FLOOD,
    LASH,
    CINDER_ARC,
    PYRE,
    SIGIL,
    WISP,
    GRASP,
    CHAIN,
    FLAIL,
    NIGHT,
    ARROW,
    THREAD,
    MARK,
    MARK_CLEAR,
    SNARE,
    MOONFALL,
    HUNT_RIDE,
    MISSILE,
    PATCH,
    ICE_LANCE,
    ICE_SPIKES,
    ICICLE,
    AURORA_BEAM,
    BLIZZARD,
    ABSOLUTE,
    AURORA_FALL,
    PX_SPRITE,
    PX_ZONE,
    PX_ZONE_CLEAR,
    PX_TELEGRAPH,
    PX_WAVE,
    PX_CARD,
    PX_EMIT,
    PX_BOLT,
    PX_RING,
    PX_SMEAR,
    PX_LINKS
    ;

    /**
     * Cached once, because values() returns a new array on every call.
     */
    private static final VfxKind[] VALUES = values();

    /** Unknown ids fall back to FLASH. */
    public static VfxKind byId(int id) {
        // Negative and too-large ids both map to FLASH instead of throwing, so an unknown id still
        // draws something.
        return id >= 0 && id < VALUES.length ? VALUES[id] : FLASH;
    }
}
