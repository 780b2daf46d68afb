// Stand-in for Minecraft 1.20.1's net.minecraft.Util: only what MelvaDex calls.
package net.minecraft;

/** Odd helpers. */
public final class Util {
    private Util() {
    }

    /** getMillis: a monotonic clock in milliseconds (for animations, not the date). */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
