package com.melvadex.world.structure;

import com.melvadex.registry.ModWorldgen;
import com.melvadex.world.structure.modules.Threshold;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The Frozen Threshold: an overworld structure that stands on a frozen lake.
 * It starts at the middle of its chunk at sea level (y 62), turned at random,
 * and only where every sounding of {@link Threshold#SOUNDINGS} (turned the
 * same way) finds open water at sea level. Its pieces are Threshold's.
 */
public class ThresholdStructure extends Structure {

    public static final Codec<ThresholdStructure> CODEC = RecordCodecBuilder.create(i -> i.group(
            m_226567_(i)
    ).apply(i, ThresholdStructure::new));

    /** The lake's surface: the origin's y. */
    private static final int SEA = 62;

    public ThresholdStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_();
        int z = ctx.f_226628_().m_151393_();
        Rotation rotation = Rotation.m_221990_(ctx.f_226626_());
        long seed = ctx.f_226626_().m_188505_();
        for (int[] s : Threshold.SOUNDINGS) {
            int[] r = Canvas.rotate(rotation, s[0], s[1]);
            if (!lake(ctx, x + r[0], z + r[1])) {
                return Optional.empty();
            }
        }
        BlockPos origin = new BlockPos(x, SEA, z);
        return Optional.of(new Structure.GenerationStub(origin,
                builder -> Threshold.addPieces(builder, origin, rotation, seed)));
    }

    /** Water (or ice) at sea level with open air above it. */
    private static boolean lake(Structure.GenerationContext ctx, int x, int z) {
        NoiseColumn column = ctx.f_226622_().m_214184_(x, z, ctx.f_226629_(), ctx.f_226624_());
        BlockState at = column.m_183556_(SEA);
        BlockState above = column.m_183556_(SEA + 1);
        boolean wet = !at.m_60819_().m_76178_() || at.m_60713_(Blocks.f_50126_);
        return wet && above.m_60795_();
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModWorldgen.THRESHOLD_STRUCTURE.get();
    }
}
