package com.melvadex.world.gen.atlas;

/**
 * A biome, however far it reaches.
 */
public enum Zone
{
    //     id                       level    blend  terrace
    EVERBLOOM_GLADE       ("everbloom_glade",       72,  80, 170, 0.15),
    /**
     * Declaration order matters: Spreads.Def.allows tests bit ordinal() of a 64-bit zones mask.
     * Inserting or reordering constants shifts every mask, and more than 64 zones would not fit.
     */
    AUREATE_MEADOWS       ("aureate_meadows",       70,  78, 190, 0.10),
    VERMILION_PETALFIELDS ("vermilion_petalfields", 72,  80, 170, 0.10),

    CRIMSON_SANCTUM    ("crimson_sanctum",     82,  90, 150, 0.30),
    ASTRAL_SHELF       ("astral_shelf",       108, 118, 100, 0.60),

    WEEPING_MIRE       ("weeping_mire",        62,  63, 150, 0.00),
    TARNMERE           ("tarnmere",            64,  66, 160, 0.00),

    RIMEWATER_HIGHLANDS("rimewater_highlands", 100, 122, 140, 0.20),
    MISTFALL_MOOR      ("mistfall_moor",       104, 120, 100, 0.75),

    GLOAMWOOD          ("gloamwood",           78,  92, 150, 0.20),
    SUNDERED_PLAINS    ("sundered_plains",     72,  78, 170, 0.35),
    CINDERFALL_BARRENS ("cinderfall_barrens",  94, 104, 110, 0.80),

    STARLIT_RIVER      ("starlit_river",       62,  62, 100, 0.00),
    CRIMSON_VERGE      ("crimson_verge",       72,  80, 170, 0.10);

    /** Stable id. */
    public final String id;

    /** Rough level range and how far the boundary blends. */
    public final int levelLo, levelHi;
    public final double blend;

    /** How strongly this zone's ground is terraced, from 0 to 1. */
    public final double terrace;

    /**
     * lo and hi are the two level columns of the table above, so levelLo is never above levelHi.
     */
    Zone(String id, int lo, int hi, double blend, double terrace)
    {
        this.id = id;
        this.levelLo = lo;
        this.levelHi = hi;
        this.blend = blend;
        this.terrace = terrace;
    }

    /** The zones that are wet by nature. */
    public boolean wetland()    { return this == WEEPING_MIRE || this == TARNMERE; }
    public boolean golden()     { return this == EVERBLOOM_GLADE || this == AUREATE_MEADOWS; }

    /** Zones that keep their rivers: the wetlands and the rimewater highlands. */
    public boolean keepsItsRivers()
    {
        return wetland() || this == RIMEWATER_HIGHLANDS;
    }
}
