// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.PalettedContainer: only what MelvaDex calls.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

/** The 16x16x16 values of a section (read through the section). */
public class PalettedContainer<T> {
    /** Reads the value at local x, y, z. */
    interface Reader<T> {
        T get(int x, int y, int z);
    }

    private final Reader<T> reader;

    PalettedContainer(Reader<T> reader) {
        this.reader = reader;
    }

    /** maybeHas(predicate): whether any value of the section matches. */
    public boolean m_63109_(Predicate<T> predicate) {
        // Exact here; Minecraft's palette check can answer true when nothing matches.
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (predicate.test(reader.get(x, y, z))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
