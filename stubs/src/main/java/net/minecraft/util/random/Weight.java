// Stand-in for Minecraft 1.20.1's net.minecraft.util.random.Weight: only what MelvaDex calls.
package net.minecraft.util.random;

/** The weight of a weighted entry. */
public final class Weight {
    private final int value;

    private Weight(int value) {
        this.value = value;
    }

    /** of(value) */
    public static Weight m_146282_(int value) {
        return new Weight(value);
    }

    /** asInt() */
    public int m_146281_() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
