/*
 * Exposes one atlas value as a density function. The field name is checked and turned into a mode
 * once, and each sample reads that value from AtlasHolder's current atlas at the context's two
 * coordinates.
 */
package com.melvadex.world.gen;

import com.melvadex.world.gen.atlas.Atlas;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/** One named field of the atlas, read as a density function. */
public final class AtlasDensity implements DensityFunction.SimpleFunction
{
  public static final Codec<AtlasDensity> DATA_CODEC = RecordCodecBuilder.create(i -> i.group(
      Codec.STRING.fieldOf("field").forGetter(d -> d.field)
      ).apply(i, AtlasDensity::new));
  public static final KeyDispatchDataCodec<AtlasDensity> CODEC = KeyDispatchDataCodec.m_216236_(DATA_CODEC);

  private final String field;
  private final int mode;

  public AtlasDensity(String field)
  {
    this.field = field;
    // Resolving the name here keeps string matching out of the per-sample path and rejects an
    // unknown field when the data is decoded.
    this.mode = switch (field)
    {
      case "height" -> 0;
      case "crag" -> 1;
      case "shelf" -> 2;
      case "river" -> 3;
      case "solid" -> 4;
      default -> throw new IllegalArgumentException(
          "The atlas has no field called " + field + " (height, crag, shelf, river, solid)");
    };
  }

  @Override
  public double m_207386_(DensityFunction.FunctionContext context)
  {
    final Atlas atlas = AtlasHolder.get();
    // The solid field has its own atlas call; the other fields share one column lookup.
    if (mode == 4) return atlas.solid(context.m_207115_(), context.m_207113_());
    final Atlas.Column c = atlas.column(context.m_207115_(), context.m_207113_());
    return switch (mode)
    {
      case 0 -> c.height;
      case 1 -> c.crag;
      case 2 -> c.shelf;
      // Covers mode 3, river; modes 0 to 4 are the only ones the constructor makes.
      default -> c.river;
    };
  }

  @Override
  public double m_207402_()
  {
    return 0.0D;
  }

  @Override
  public double m_207401_()
  {
    // Only the height field reports 320.0; every other field reports 1.0.
    return mode == 0 ? 320.0D : 1.0D;
  }

  @Override
  public KeyDispatchDataCodec<? extends DensityFunction> m_214023_()
  {
    return CODEC;
  }
}
