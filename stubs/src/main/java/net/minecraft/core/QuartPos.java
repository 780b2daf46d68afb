// Stand-in for Minecraft 1.20.1's net.minecraft.core.QuartPos: only what MelvaDex calls.
package net.minecraft.core;

/** Quart coordinates: the 4-block cells biomes are stored in. */
public final class QuartPos {
    private QuartPos() {
    }

    /** fromBlock: the quart holding that block coordinate. */
    public static int m_175400_(int block) {
        return block >> 2;
    }

    /** toBlock: the first block coordinate of that quart. */
    public static int m_175402_(int quart) {
        return quart << 2;
    }
}
