// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.BedBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public class BedBlock extends HorizontalDirectionalBlock {
    /** PART. */
    public static final EnumProperty<BedPart> f_49440_ = EnumProperty.of("part", BedPart.class);
    private static final BooleanProperty OCCUPIED = BooleanProperty.m_61465_("occupied");

    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_49440_, BedPart.FOOT).m_61124_(OCCUPIED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_49440_, OCCUPIED);
    }

    /**
     * use: on the server the bed becomes the player's respawn point in this dimension ("Respawn point set"),
     * at its head half (or at the clicked block when the head is missing, as after the host's one-block
     * setblock); by day the game then refuses sleep. Beds work in each dimension the host has (all allow
     * them); nobody sleeps here.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        if (level.f_46443_ || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.CONSUME;
        }
        BlockPos bed = pos;
        if (state.m_61143_(f_49440_) == BedPart.FOOT) {
            BlockPos head = pos.m_121945_(state.m_61143_(f_54117_));
            if (level.m_8055_(head).m_60713_(this)) {
                bed = head;
            }
        }
        if (level.m_8055_(bed).m_61143_(OCCUPIED)) {
            sp.m_5661_(Component.m_237113_("This bed is occupied"), true);
            return InteractionResult.SUCCESS;
        }
        sp.m_9158_(level.m_46472_(), bed, sp.m_146908_(), false, true);
        if (level.m_46461_()) {
            sp.m_5661_(Component.m_237113_("You can sleep only at night"), true);
        }
        return InteractionResult.SUCCESS;
    }
}
