package com.melvadex.block;

import com.melvadex.block.hearth.SignpostBlock;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.BossSites;
import com.melvadex.world.gen.atlas.Roads;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The glowing cap on a roadside waymark. Read in Aurelia, it names the two ends of the road it
 * stands beside, each with its distance and heading, worded as a signpost's lines.
 */
public class WaymarkBlock extends ShapedBlock {

    /** How far from the road's middle a waymark may stand and still know it. */
    private static final double REACH = 12.0;

    /** The place at the origin where the spokes from the spawn begin. */
    private static final String SPAWN = "arrival_terrace";

    public WaymarkBlock(BlockBehaviour.Properties props, VoxelShape shape) {
        super(props, shape);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        double x = pos.m_123341_() + 0.5, z = pos.m_123343_() + 0.5;
        Roads.Near near = level.m_46472_() == ModDimensions.AURELIA
                ? AtlasHolder.get().roads.near(x, z, REACH) : null;
        if (near == null || near.distance > REACH) {
            player.m_5661_(Component.m_237115_("message.melvadex.signpost.none")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), false);
            return InteractionResult.CONSUME;
        }
        // Copy the ends out first: the thread-local answer is reused by the next query.
        int fromX = near.fromX, fromZ = near.fromZ, toX = near.toX, toZ = near.toZ;
        BossSites.Kind fromKind = near.fromKind, toKind = near.toKind;
        MutableComponent text = Component.m_237115_("message.melvadex.signpost.head")
                .m_130940_(ChatFormatting.GOLD);
        text.m_7220_(end(fromKind, fromX, fromZ, x, z));
        text.m_7220_(end(toKind, toX, toZ, x, z));
        player.m_5661_(text, false);
        return InteractionResult.CONSUME;
    }

    /** One end of the road as a signpost line: its place, rounded distance and heading from here. */
    private static Component end(@Nullable BossSites.Kind kind, int ex, int ez, double x, double z) {
        double dx = ex - x, dz = ez - z;
        int heading = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(-dx, dz)) / 45.0), 8);
        int blocks = (int) Math.round(Math.hypot(dx, dz) / 10.0) * 10;
        SignpostBlock.Pointer pointer = new SignpostBlock.Pointer(kind == null ? SPAWN : kind.structure,
                blocks, heading);
        return Component.m_237113_("\n  ").m_7220_(SignpostBlock.line(pointer)).m_130940_(ChatFormatting.WHITE);
    }
}
