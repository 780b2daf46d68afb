// Stand-in for Minecraft 1.20.1's net.minecraft.core.SectionPos: only what MelvaDex calls.
package net.minecraft.core;

import net.minecraft.util.Mth;

/** Section coordinates: the 16-block cubes (chunk coordinates in x and z). */
public final class SectionPos {
    private SectionPos() {
    }

    /** blockToSectionCoord(double): the section holding that coordinate. */
    public static int m_235865_(double coordinate) {
        return Mth.m_14107_(coordinate) >> 4;
    }
}
