// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.RandomState: only what MelvaDex calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/** The seeded noise state of one level's generator. */
public final class RandomState {
    private final long seed;
    private final Climate.Sampler sampler = new Climate.Sampler();

    /** The state of a level generated with this world seed. */
    public RandomState(long seed) {
        this.seed = seed;
    }

    /** sampler(): the climate sampler biome sources are asked with. */
    public Climate.Sampler m_224579_() {
        return sampler;
    }

    /** The world seed. */
    public long seed() {
        return seed;
    }
}
