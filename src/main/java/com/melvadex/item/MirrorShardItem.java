/*
 * Lights an Aurelian portal from a clicked frame block on the server. Outside Aurelia, a player
 * who may not pass the threshold is refused with a message and a low sound. Lighting tries the
 * block beyond the clicked face, then the block above the clicked one. Success plays a flash,
 * bursts and sounds, and takes one shard unless the player is in creative mode.
 */
package com.melvadex.item;

import com.melvadex.block.AurelianPortalBlock;
import com.melvadex.registry.ModBlocks;
import com.melvadex.vfx.Vfx;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.ThresholdAccess;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Lights a complete Aurelian frame; one shard is used up per lighting outside creative mode. */
public class MirrorShardItem extends Item {

    public MirrorShardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos clicked = context.m_8083_();
        // Any other block passes, so its normal interaction goes on.
        if (!level.m_8055_(clicked).m_60713_(ModBlocks.AURELIAN_FRAME.get())) {
            return InteractionResult.PASS;
        }
        // The client reports success without checking, and the server alone decides whether
        // lighting happens.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // The threshold check applies only to a ServerPlayer outside Aurelia; inside Aurelia, or
        // with no player, it is skipped.
        if (context.m_43723_() instanceof ServerPlayer sp
                && !ModDimensions.isAurelia(level)
                && !ThresholdAccess.mayPass(sp)) {
            sp.m_5661_(Component.m_237115_("message.melvadex.threshold.shard")
                    .m_130944_(ChatFormatting.AQUA, ChatFormatting.ITALIC), true);
            level.m_5594_(null, clicked, SoundEvents.f_11985_, SoundSource.BLOCKS, 0.8F, 0.5F);
            return InteractionResult.FAIL;
        }
        // Clicking the top face makes inside the same as clicked.above, so both tries test the
        // same position.
        BlockPos inside = clicked.m_121945_(context.m_43719_());
        if (!AurelianPortalBlock.tryLight(level, inside)
                && !AurelianPortalBlock.tryLight(level, clicked.m_7494_())) {
            if (context.m_43723_() != null) {
                context.m_43723_().m_5661_(Component.m_237115_("message.melvadex.frame_incomplete"), true);
            }
            return InteractionResult.FAIL;
        }

        // Effects centre on inside even when only the second try, above the clicked block, lit the
        // portal.
        Vec3 at = Vec3.m_82512_(inside);
        Vfx.flash(level, at, 4.0F).style(4).duration(30).send();
        Vfx.burst(level, at, 60, 0.2F, 1.0F, 5, 5).color(0xFFE3243B).send();
        Vfx.burst(level, at, 40, 0.15F, 1.2F, 12, 0).color(0xFFFFD98A).send();
        level.m_5594_(null, clicked, SoundEvents.f_11860_, SoundSource.BLOCKS, 0.7F, 1.5F);
        level.m_5594_(null, clicked, SoundEvents.f_276532_, SoundSource.BLOCKS, 1.2F, 0.7F);
        // No shard is taken for creative players, or when there is no player in the context.
        if (context.m_43723_() != null && !context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.melvadex.mirror_shard.tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
