/*
 * Ties a boss structure to the atlas's boss sites. The kind named in the data is resolved once,
 * and a chunk passes only when the atlas puts a site of that kind in it. The square search and the
 * position lookup both read sites from AtlasHolder's current atlas on each call.
 */
package com.melvadex.world.gen;

import com.melvadex.registry.ModWorldgen;
import com.melvadex.world.gen.atlas.BossSites;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;

/**
 * Places a boss structure of one kind at the atlas's boss sites of that kind. The search
 * squares only serve the structure system's lookups such as /locate.
 */
public class BossSitePlacement extends RandomSpreadStructurePlacement
{
  /**
   * The kind is written back by its structure name, the same string the constructor resolves.
   */
  public static final Codec<BossSitePlacement> CODEC = RecordCodecBuilder.create(
      i -> m_227041_(i).and(Codec.STRING.fieldOf("kind").forGetter(p -> p.kind.structure))
          .apply(i, BossSitePlacement::new));

  /** Side of a search square, in chunks. */
  public static final int SQUARE = 16;

  private final BossSites.Kind kind;

  public BossSitePlacement(Vec3i locateOffset, StructurePlacement.FrequencyReductionMethod method, float frequency,
                           int salt, Optional<StructurePlacement.ExclusionZone> exclusionZone, String kind)
  {
    // SQUARE and 0 go to the base class as spacing and separation; the overrides below read the
    // atlas instead.
    super(locateOffset, method, frequency, salt, exclusionZone, SQUARE, 0, RandomSpreadType.LINEAR);
    this.kind = BossSites.Kind.of(kind);
    // An unknown kind name fails at decoding rather than when the placement is used.
    if (this.kind == null) throw new IllegalArgumentException("No boss structure is called " + kind);
  }

  public BossSites.Kind kind()
  {
    return kind;
  }

  @Override
  public int m_205003_()
  {
    return SQUARE;
  }

  @Override
  public ChunkPos m_227008_(long seed, int chunkX, int chunkZ)
  {
    // floorDiv keeps negative chunks in the right square: chunkX -1 gives square -1, whose blocks
    // run from -256 to -1.
    final int sx = Math.floorDiv(chunkX, SQUARE), sz = Math.floorDiv(chunkZ, SQUARE);
    final int x1 = sx * SQUARE * 16, z1 = sz * SQUARE * 16;
    for (BossSites.Site s : AtlasHolder.get().sites.within(x1, z1, x1 + SQUARE * 16 - 1, z1 + SQUARE * 16 - 1))
    {
      // Only the first matching site in the square is returned; >> 4 turns block coordinates into
      // chunk ones, so block -20 is chunk -2.
      if (s.kind() == kind) return new ChunkPos(s.x() >> 4, s.z() >> 4);
    }
    return new ChunkPos(sx * SQUARE, sz * SQUARE); // no site of this kind in the square: its corner chunk
  }

  @Override
  protected boolean m_214090_(ChunkGeneratorStructureState state, int chunkX, int chunkZ)
  {
    final BossSites.Site site = AtlasHolder.get().sites.inChunk(chunkX, chunkZ);
    // A site of another kind in the same chunk does not count.
    return site != null && site.kind() == kind;
  }

  @Override
  public BlockPos m_227039_(ChunkPos chunk)
  {
    final BossSites.Site site = AtlasHolder.get().sites.inChunk(chunk.f_45578_, chunk.f_45579_);
    // A matching site gives its exact block x and z at y 0; otherwise the position comes from the
    // chunk alone.
    return site != null && site.kind() == kind
        ? new BlockPos(site.x(), 0, site.z()) : new BlockPos(chunk.m_151390_(), 0, chunk.m_151393_());
  }

  @Override
  public StructurePlacementType<?> m_203443_()
  {
    return ModWorldgen.BOSS_SITE_PLACEMENT.get();
  }
}
