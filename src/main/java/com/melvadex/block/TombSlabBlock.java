package com.melvadex.block;

import com.melvadex.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The standing lid of a wall tomb, two blocks high ({@link #UPPER} marks the top half). {@link #FACING}
 * points out of the niche. {@link #setOpen} slides the lid aside (both halves at once) so that
 * whatever lies inside can walk out; an open lid no longer blocks. Both halves go together.
 */
public class TombSlabBlock extends Block {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty UPPER = BooleanProperty.m_61465_("upper");
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    // the lid slid against the left jamb of the niche, per FACING (left as seen from outside)
    private static final VoxelShape OPEN_NORTH = Block.m_49796_(13, 0, 0, 16, 16, 16);
    private static final VoxelShape OPEN_SOUTH = Block.m_49796_(0, 0, 0, 3, 16, 16);
    private static final VoxelShape OPEN_EAST = Block.m_49796_(0, 0, 13, 16, 16, 16);
    private static final VoxelShape OPEN_WEST = Block.m_49796_(0, 0, 0, 16, 16, 3);

    public TombSlabBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)
                .m_61124_(UPPER, false).m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, UPPER, OPEN);
    }

    /** Opens or shuts the tomb whose lid has a half at {@code pos}; the lid sounds when it moves. */
    public static void setOpen(ServerLevel level, BlockPos pos, boolean open) {
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof TombSlabBlock)) return;
        BlockPos lower = state.m_61143_(UPPER) ? pos.m_7495_() : pos.m_7949_();
        BlockState bottom = level.m_8055_(lower);
        if (!(bottom.m_60734_() instanceof TombSlabBlock) || bottom.m_61143_(OPEN) == open) return;
        level.m_7731_(lower, bottom.m_61124_(OPEN, open), 3);
        BlockPos upper = lower.m_7494_();
        BlockState top = level.m_8055_(upper);
        if (top.m_60734_() instanceof TombSlabBlock && top.m_61143_(UPPER)) {
            level.m_7731_(upper, top.m_61124_(OPEN, open), 3);
        }
        level.m_5594_(null, lower, ModSounds.CRYPT_TOMB_OPEN.get(), SoundSource.BLOCKS, 1.0F,
                open ? 0.9F + level.f_46441_.m_188501_() * 0.2F : 0.7F);
        Direction out = bottom.m_61143_(FACING);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, bottom),
                lower.m_123341_() + 0.5 + out.m_122429_() * 0.5, lower.m_123342_() + 1.0,
                lower.m_123343_() + 0.5 + out.m_122431_() * 0.5, 16, 0.3, 0.8, 0.3, 0.02);
    }

    /** Whether a tomb lid stands shut at {@code pos}. */
    public static boolean isShut(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60734_() instanceof TombSlabBlock && !state.m_61143_(OPEN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        if (!state.m_61143_(OPEN)) return Shapes.m_83144_();
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> OPEN_SOUTH;
            case EAST -> OPEN_EAST;
            case WEST -> OPEN_WEST;
            default -> OPEN_NORTH;
        };
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.m_61143_(OPEN) ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        if (!context.m_43725_().m_8055_(pos.m_7494_()).m_60795_()) return null;
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    /** A lower half set on its own (placed by hand) raises its upper half above it. */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        if (!state.m_61143_(UPPER) && !old.m_60713_(this) && level.m_8055_(pos.m_7494_()).m_60795_()) {
            level.m_7731_(pos.m_7494_(), state.m_61124_(UPPER, true), 3);
        }
    }

    /** A half whose partner is gone goes too. */
    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                              BlockPos pos, BlockPos neighborPos) {
        Direction partner = state.m_61143_(UPPER) ? Direction.DOWN : Direction.UP;
        if (direction == partner && !(neighbor.m_60713_(this) && neighbor.m_61143_(UPPER) != state.m_61143_(UPPER))) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }
}
