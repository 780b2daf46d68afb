// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.WorldData: only what MelvaDex calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldOptions;

/** The world's saved settings: its generation options. */
public final class WorldData {
    private final WorldOptions options;

    public WorldData(long seed) {
        this.options = new WorldOptions(seed);
    }

    /** worldGenOptions. */
    public WorldOptions m_246337_() {
        return options;
    }
}
