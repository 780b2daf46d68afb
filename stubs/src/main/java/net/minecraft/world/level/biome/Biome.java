// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biome: only what MelvaDex calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * A biome as its JSON gives it: its sky colour, its spawners and its placed features (the rest of the file is
 * not read).
 */
public final class Biome {
    /** The sky colour of a biome whose JSON names none (that of a temperate biome). */
    public static final int DEFAULT_SKY_COLOR = 0x78A7FF;

    private static final Codec<Integer> SKY = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("sky_color", DEFAULT_SKY_COLOR).forGetter(c -> c)
    ).apply(i, c -> c));

    /**
     * A biome JSON (data/&lt;ns&gt;/worldgen/biome/&lt;name&gt;.json): {@code effects.sky_color},
     * {@code spawners} and {@code features}.
     */
    public static final Codec<Biome> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            SKY.optionalFieldOf("effects", DEFAULT_SKY_COLOR).forGetter(b -> b.skyColor),
            MobSpawnSettings.CODEC.optionalFieldOf("spawners", MobSpawnSettings.EMPTY).forGetter(b -> b.mobs),
            Codec.STRING.listOf().listOf().optionalFieldOf("features", List.of()).forGetter(Biome::features)
    ).apply(i, Biome::new));

    private final int skyColor;
    private final MobSpawnSettings mobs;
    private final List<List<String>> features;

    public Biome(int skyColor, MobSpawnSettings mobs) {
        this(skyColor, mobs, List.of());
    }

    public Biome(int skyColor, MobSpawnSettings mobs, List<List<String>> features) {
        this.skyColor = skyColor;
        this.mobs = mobs;
        this.features = features;
    }

    /**
     * (Host) the ids of its placed features, one list for each generation step in the game's order
     * (raw generation, lakes, local modifications, ..., top layer modification).
     */
    public List<List<String>> features() {
        return features;
    }

    /** getSkyColor(): 0xRRGGBB. */
    public int m_47463_() {
        return skyColor;
    }

    /** getMobSettings() */
    public MobSpawnSettings m_47518_() {
        return mobs;
    }
}
