/*
 * A facing block whose block entity holds an inscription key; server-side use sends that key to
 * the player in an open-screen packet of the LORE kind. Placement turns the tablet to face the
 * placer, rotation and mirroring keep FACING in step when the block is transformed, and the thin
 * outline follows the facing axis. The client only swings the hand, and reading never changes the
 * tablet.
 */
package com.melvadex.block;

import com.melvadex.block.entity.LoreTabletBlockEntity;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.OpenScreenPacket;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A standing stone tablet. Its {@link LoreTabletBlockEntity} keeps which inscription it bears;
 * reading it opens the lore screen on {@code lore.melvadex.<key>.title/body}. Letters and notice
 * boards read the same way with their own shapes.
 */
public class LoreTabletBlock extends BaseEntityBlock {

    /**
     * Horizontal facing only, so the tablet never points up or down.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * A slab six pixels deep lying along X, used when the tablet faces north or south; ALONG_Z is
     * the same box turned.
     */
    private static final VoxelShape ALONG_X = Block.m_49796_(1, 0, 5, 15, 15, 11);
    private static final VoxelShape ALONG_Z = Block.m_49796_(5, 0, 1, 11, 15, 15);

    public LoreTabletBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces back toward the placer: a player looking north places a tablet facing south.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation maps the facing, so a turned structure keeps its tablets turned with it.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is applied as the rotation the mirror gives for the current facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // North and south lie on the Z axis, so their broad side runs along X.
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.Z ? ALONG_X : ALONG_Z;
    }

    /**
     * BaseEntityBlock renders invisible by default; MODEL makes the tablet visible.
     */
    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LoreTabletBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client only reports success; the screen opens when the server's packet arrives.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Off-hand use passes so a single click sends one packet.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // With a non-server player or a missing or foreign block entity nothing is sent, though
        // the use is still consumed.
        if (player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof LoreTabletBlockEntity tablet) {
            CompoundTag data = new CompoundTag();
            // Stored under the tag name Key, which the receiving side must read by the same name.
            data.m_128359_("Key", tablet.getLoreKey());
            CWNetwork.sendTo(sp, new OpenScreenPacket(OpenScreenPacket.LORE, data));
        }
        return InteractionResult.CONSUME;
    }
}
