// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Climate: only what MelvaDex calls.
package net.minecraft.world.level.biome;

/** The climate noise. MelvaDex's biome source reads its own atlas, so a sampler is only passed along. */
public final class Climate {
    private Climate() {
    }

    /** What a biome source is asked with (it samples no climate here). */
    public static final class Sampler {
        public Sampler() {
        }
    }
}
