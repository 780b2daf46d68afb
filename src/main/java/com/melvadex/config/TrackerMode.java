package com.melvadex.config;

/**
 * When the tracker keeps itself up to date.
 */
public enum TrackerMode {
    /** Kept up to date all the time. */
    ALWAYS,
    /** Updated only when something changes. */
    ON_CHANGE,
    /**
     * Constants added after this one leave the ordinals of the others unchanged.
     */
    OFF
}
