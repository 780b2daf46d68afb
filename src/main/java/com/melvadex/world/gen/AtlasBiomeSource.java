/*
 * Turns the atlas's zones into biomes. The constructor resolves one biome holder per zone by its
 * id. Each sample reads the current atlas from AtlasHolder, finds the zone for that cell and
 * returns that zone's holder. Zone lookups are memoized in a per-thread Cache, so threads never
 * share its mutable array.
 */
package com.melvadex.world.gen;

import com.melvadex.MelvaDexMod;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.Zone;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * Takes each biome from the atlas's zone at that place. The zones of one chunk's 4x4 quart
 * cells are cached per thread until the chunk or the atlas changes.
 */
public class AtlasBiomeSource extends BiomeSource
{
  /**
   * The one field decodes to the biome lookup the constructor needs; LEGACY_CODEC is built the
   * same way.
   */
  public static final Codec<AtlasBiomeSource> CODEC = RecordCodecBuilder.create(
      i -> i.group(RegistryOps.m_255175_(Registries.f_256952_))
          .apply(i, i.stable(AtlasBiomeSource::new)));
  public static final Codec<AtlasBiomeSource> LEGACY_CODEC = RecordCodecBuilder.create(
      i -> i.group(RegistryOps.m_255175_(Registries.f_256952_))
          .apply(i, i.stable(AtlasBiomeSource::new)));

  /**
   * Indexed by Zone ordinal and sized to Zone.values(), so every zone has a slot.
   */
  private final Holder<Biome>[] byZone;

  private static final class Cache
  {
    Atlas atlas;
    /**
     * No x >> 2 result can equal Integer.MIN_VALUE, and the atlas starts null, so a fresh cache
     * misses on its first use.
     */
    int chunkX = Integer.MIN_VALUE;
    int chunkZ;
    final Zone[] zones = new Zone[16];
  }

  private final ThreadLocal<Cache> cache = ThreadLocal.withInitial(Cache::new);

  public AtlasBiomeSource(HolderGetter<Biome> biomes)
  {
    final var zones = Zone.values();
    byZone = new Holder[zones.length];
    for (Zone zone : zones)
    {
      byZone[zone.ordinal()] = biomes.m_255043_(
          ResourceKey.m_135785_(Registries.f_256952_, MelvaDexMod.id(zone.id)));
    }
  }

  @Override
  protected Codec<? extends BiomeSource> m_5820_()
  {
    return CODEC;
  }

  @Override
  protected Stream<Holder<Biome>> m_274359_()
  {
    return Arrays.stream(byZone);
  }

  @Override
  public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler)
  {
    final Atlas atlas = AtlasHolder.get();
    final Cache c = cache.get();
    final int chunkX = x >> 2;
    final int chunkZ = z >> 2;
    // The atlas is compared by identity, so a new atlas drawn at server start empties the cache.
    if (c.atlas != atlas || c.chunkX != chunkX || c.chunkZ != chunkZ)
    {
      c.atlas = atlas;
      c.chunkX = chunkX;
      c.chunkZ = chunkZ;
      Arrays.fill(c.zones, null);
    }
    // Example: x=5, z=-1 gives chunkX 1 and chunkZ -1, because the shift floors, and index
    // 3*4+1=13.
    final int i = (z & 3) * 4 + (x & 3);
    Zone zone = c.zones[i];
    // A null slot means the zone is not yet computed; atlas.biome must not return null, or
    // zone.ordinal() below throws.
    if (zone == null)
    {
      zone = atlas.biome(QuartPos.m_175402_(x) + 2, QuartPos.m_175402_(z) + 2);
      c.zones[i] = zone;
    }
    return byZone[zone.ordinal()];
  }
}
