package com.melvadex.config;

/**
 * Who the way into Aurelia is open to, through the Pale Gate and player-built Aurelian Frame portals alike.
 *
 * <p>Leaving Aurelia through a gate is <em>always</em> open, whatever is set here.
 */
public enum GateMode {
    /** Each player must have stood in the fight in which Isvard fell. */
    PER_PLAYER,
    /** Anyone may enter once Isvard has fallen once in the world. */
    PER_WORLD,
    /** No requirement: the gate is open to all. */
    OPEN;
}
