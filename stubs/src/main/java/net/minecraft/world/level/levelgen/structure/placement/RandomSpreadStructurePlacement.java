// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Optional;

import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * One chunk in every square of {@code spacing} chunks, at a seeded offset that keeps {@code separation}
 * chunks from the square's far edges.
 */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    /** The game's own {@code minecraft:random_spread} JSON (the Frozen Threshold's set names it). */
    public static final com.mojang.serialization.Codec<RandomSpreadStructurePlacement> CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> m_227041_(i)
                    .and(com.mojang.serialization.Codec.intRange(0, 4096).fieldOf("spacing")
                            .forGetter(RandomSpreadStructurePlacement::m_205003_))
                    .and(com.mojang.serialization.Codec.intRange(0, 4096).fieldOf("separation")
                            .forGetter(p -> p.separation))
                    .and(com.mojang.serialization.Codec.STRING.xmap(
                            t -> RandomSpreadType.valueOf(t.toUpperCase(java.util.Locale.ROOT)),
                            t -> t.name().toLowerCase(java.util.Locale.ROOT))
                            .optionalFieldOf("spread_type", RandomSpreadType.LINEAR).forGetter(p -> p.spreadType))
                    .apply(i, RandomSpreadStructurePlacement::new));
    /** The type the host registers as {@code minecraft:random_spread}. */
    public static final StructurePlacementType<RandomSpreadStructurePlacement> TYPE = () -> CODEC;

    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod,
                                          float frequency, int salt, Optional<ExclusionZone> exclusionZone,
                                          int spacing, int separation, RandomSpreadType spreadType) {
        super(locateOffset, frequencyReductionMethod, frequency, salt, exclusionZone);
        if (spacing <= separation) {
            throw new IllegalArgumentException("Spacing has to be larger than separation");
        }
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    /** spacing(): the side of a square, in chunks. */
    public int m_205003_() {
        return spacing;
    }

    /** getPotentialStructureChunk(seed, x, z): the placement chunk of the square holding chunk (x, z). */
    public ChunkPos m_227008_(long seed, int chunkX, int chunkZ) {
        int sx = Math.floorDiv(chunkX, spacing);
        int sz = Math.floorDiv(chunkZ, spacing);
        RandomSource random = RandomSource.m_216335_(saltedSeed(seed, sx, sz, m_227040_()));
        int range = spacing - separation;
        int dx = spreadType.m_227018_(random, range);
        int dz = spreadType.m_227018_(random, range);
        return new ChunkPos(sx * spacing + dx, sz * spacing + dz);
    }

    @Override
    protected boolean m_214090_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos p = m_227008_(state.m_254887_(), chunkX, chunkZ);
        return p.f_45578_ == chunkX && p.f_45579_ == chunkZ;
    }

    @Override
    public StructurePlacementType<?> m_203443_() {
        return TYPE;
    }
}
