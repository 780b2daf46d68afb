package com.melvadex.config;

/**
 * How much of the Aurelian sky is drawn. Ordered from most to least: an earlier setting
 * draws at least as much as a later one.
 */
public enum SkyQuality {
    HIGH,
    MEDIUM,
    LOW,
    VANILLA_LIKE;

    /** True if {@code this} draws at least as much of the sky as {@code other}. */
    public boolean atLeast(SkyQuality other) {
        // Relies on declaration order: HIGH.atLeast(LOW) is true because 0 <= 2.
        return ordinal() <= other.ordinal();
    }
}
