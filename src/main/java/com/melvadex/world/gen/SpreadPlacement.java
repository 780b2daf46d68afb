/*
 * Places a structure set by the atlas's spread table. The set name is looked up in AtlasHolder's
 * current atlas on each call, and a chunk passes only when the table has a spot in it. The search
 * square is derived from the set's spacing and separation through squareOf.
 */
package com.melvadex.world.gen;

import com.melvadex.registry.ModWorldgen;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.Spreads;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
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
 * Places a structure at the spots its set's spread table gives in the atlas. The search
 * square follows the set's spacing and separation; a set the atlas does not know is never placed.
 */
public class SpreadPlacement extends RandomSpreadStructurePlacement
{
  public static final Codec<SpreadPlacement> CODEC = RecordCodecBuilder.create(
      i -> m_227041_(i).and(Codec.STRING.fieldOf("set").forGetter(p -> p.set))
          .apply(i, SpreadPlacement::new));

  private final String set;

  public SpreadPlacement(Vec3i locateOffset, StructurePlacement.FrequencyReductionMethod method, float frequency,
                         int salt, Optional<StructurePlacement.ExclusionZone> exclusionZone, String set)
  {
    // The square passed to the base class comes from whichever atlas get() returns at decoding
    // time, which is the seed-0 default while no server runs; m_205003_ recomputes it from the
    // current atlas.
    super(locateOffset, method, frequency, salt, exclusionZone, squareOf(AtlasHolder.get().spreads.def(set)),
        0, RandomSpreadType.LINEAR);
    this.set = set;
  }

  private static int squareOf(Spreads.Def d)
  {
    // Takes the smaller of spacing and separation, never below 8, and 16 for an unknown set:
    // spacing 32 with separation 12 gives 12, and spacing 6 with separation 4 gives 8.
    return d == null ? 16 : Math.max(8, Math.min(d.spacing(), d.separation()));
  }

  public String set()
  {
    return set;
  }

  public int m_205003_()
  {
    return squareOf(AtlasHolder.get().spreads.def(set));
  }

  @Override
  public ChunkPos m_227008_(long seed, int chunkX, int chunkZ)
  {
    final Atlas atlas = AtlasHolder.get();
    final Spreads.Def d = atlas.spreads.def(set);
    // An unknown set answers with the chunk it was asked about.
    if (d == null) return new ChunkPos(chunkX, chunkZ);
    final int v = squareOf(d);
    // With v at 12, chunkX -5 floors to square -1, whose blocks run from -192 to -1.
    final int sx = Math.floorDiv(chunkX, v), sz = Math.floorDiv(chunkZ, v);
    final int x1 = sx * v * 16, z1 = sz * v * 16;
    final List<Spreads.Spot> in = atlas.spreads.within(d, x1, z1, x1 + v * 16 - 1, z1 + v * 16 - 1);
    // The first spot in the square gives the chunk; an empty square gives its corner chunk.
    return in.isEmpty() ? new ChunkPos(sx * v, sz * v) : new ChunkPos(in.get(0).x() >> 4, in.get(0).z() >> 4);
  }

  @Override
  protected boolean m_214090_(ChunkGeneratorStructureState state, int chunkX, int chunkZ)
  {
    final Atlas atlas = AtlasHolder.get();
    final Spreads.Def d = atlas.spreads.def(set);
    return d != null && atlas.spreads.at(d, chunkX, chunkZ) != null;
  }

  @Override
  public BlockPos m_227039_(ChunkPos chunk)
  {
    // Unlike boss sites, the position always comes from the chunk alone, not from the spot.
    return new BlockPos(chunk.m_151390_(), 0, chunk.m_151393_());
  }

  @Override
  public StructurePlacementType<?> m_203443_()
  {
    return ModWorldgen.SPREAD_PLACEMENT.get();
  }
}
