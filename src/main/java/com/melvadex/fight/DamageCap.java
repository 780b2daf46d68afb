package com.melvadex.fight;

/**
 * Caps a single hit at {@code maxHealth × fraction}.
 *
 * <p>Pure and engine-free. It cuts any excess rather than cancelling the hit — a capped strike
 * still lands — and counts the cuts.
 */
public final class DamageCap {

    /** The ceiling one strike may deal to an entity of this {@code maxHealth} at this fraction;
     *  a non-positive fraction means no cap. */
    public static float ceiling(float maxHealth, float overflowTakenMax) {
        // Example: maxHealth 200 at fraction 0.25 gives a ceiling of 50. A fraction of 0 or below
        // returns Float.MAX_VALUE, so nothing is cut.
        return overflowTakenMax <= 0 ? Float.MAX_VALUE : maxHealth * overflowTakenMax;
    }

    private float lastOverflow;
    private int trips;

    /** Cuts {@code amount} to the ceiling, recording the excess. Returns the amount to deal. */
    public float cut(float amount, float maxHealth, float overflowTakenMax) {
        float ceiling = ceiling(maxHealth, overflowTakenMax);
        if (amount <= ceiling) {
            // A hit under the ceiling clears the previous overflow, so tripped() reflects only the
            // latest call.
            lastOverflow = 0;
            return amount;
        }
        lastOverflow = amount - ceiling;
        // trips only grows across calls until reset() zeroes it.
        trips++;
        return ceiling;
    }

    /** Did the most recent {@link #cut} have to trim anything? */
    public boolean tripped() {
        return lastOverflow > 0;
    }

    public float lastOverflow() {
        return lastOverflow;
    }

    public int trips() {
        return trips;
    }

    public void reset() {
        lastOverflow = 0;
        trips = 0;
    }
}
