// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.WorldOptions: only what MelvaDex calls.
package net.minecraft.world.level.levelgen;

/** The world's generation options: its seed. */
public final class WorldOptions {
    private final long seed;

    public WorldOptions(long seed) {
        this.seed = seed;
    }

    /** seed. */
    public long m_245499_() {
        return seed;
    }
}
