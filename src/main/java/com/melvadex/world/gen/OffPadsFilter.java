/*
 * Drops placements that fall on the atlas's pads, reading the current atlas from AtlasHolder.
 */
package com.melvadex.world.gen;

import com.melvadex.registry.ModWorldgen;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/** Keeps a placement only where the atlas's pad value is at most 0.25. */
public class OffPadsFilter extends PlacementFilter
{
  /**
   * The codec carries no data and always decodes to this one shared instance.
   */
  public static final OffPadsFilter INSTANCE = new OffPadsFilter();
  public static final Codec<OffPadsFilter> CODEC = Codec.unit(() -> INSTANCE);

  @Override
  protected boolean m_213917_(PlacementContext ctx, RandomSource random, BlockPos pos)
  {
    // The column is looked up afresh for each position; a pad of exactly 0.25 still passes.
    return AtlasHolder.get().column(pos.m_123341_(), pos.m_123343_()).pad <= 0.25D;
  }

  @Override
  public PlacementModifierType<?> m_183327_()
  {
    return ModWorldgen.OFF_PADS.get();
  }
}
