package com.melvadex.config;

/**
 * Isvard's difficulty: how much his blows hurt and how quickly he moves. His <em>health</em>
 * is the ordinary dial (the {@code isvardHealth} value in the boss config), and that is the
 * other half of a harder fight; this says the rest of it.
 *
 * <p>Read when he is called: a fight already going keeps the setting it began with.
 */
public enum IsvardDifficulty {
    /** About two thirds of his damage and a slower hand. For iron and early diamond. */
    STORY(0.65f, 0.92f),
    /** As he was made: full diamond, a shield and a bow are enough. */
    STANDARD(1.00f, 1.00f),
    /** A third more damage, quicker: for netherite and enchantments. */
    HARD(1.35f, 1.08f);

    /** Multiplies the damage of every blow he lands. */
    public final float damage;
    /** Multiplies his tempo (higher = quicker). */
    public final float tempo;

    /**
     * Order is damage then tempo; both are floats, so a swap still compiles. A 10-damage blow
     * lands for 6.5 on STORY and 13.5 on HARD.
     */
    IsvardDifficulty(float damage, float tempo) {
        this.damage = damage;
        this.tempo = tempo;
    }
}
