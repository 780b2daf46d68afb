package com.melvadex.block;

import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.registry.ModBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A crest planted in the world. It is removed through {@link #take}; a scheduled tick
 * {@link #LIFE} ticks after placement takes it away as well.
 */
public class PlantedCrestBlock extends Block {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Outline is 10 pixels along X, 4 along Z and 15 tall; EW is the same box turned a quarter,
     * with X and Z swapped.
     */
    private static final VoxelShape NS = Block.m_49796_(3, 0, 6, 13, 15, 10);
    private static final VoxelShape EW = Block.m_49796_(6, 0, 3, 10, 15, 13);

    /** Lifetime in ticks (10 min) before the scheduled tick takes the crest away. */
    private static final int LIFE = 12000;

    public PlantedCrestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    /**
     * Plants a crest at the open spot nearest {@code wanted}, within two blocks of it, that has
     * no collision above and a sturdy floor below. Returns {@code null} when there is no such spot.
     */
    @Nullable
    public static BlockPos plant(ServerLevel level, BlockPos wanted, Direction facing) {
        // FACING only accepts horizontal values, and setting any other value would throw, so an up
        // or down facing falls back to NORTH.
        Direction dir = facing.m_122434_().m_122479_() ? facing : Direction.NORTH;
        BlockState state = ModBlocks.PLANTED_CREST.get().m_49966_().m_61124_(FACING, dir);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Nearest open spot within two blocks of the look point.
        for (BlockPos p : BlockPos.m_121940_(wanted.m_7918_(-2, -2, -2), wanted.m_7918_(2, 2, 2))) {
            BlockState inside = level.m_8055_(p);
            // Air, ember scar and tide pool all count as room, and the crest replaces whatever
            // stood there.
            boolean room = inside.m_60795_() || inside.m_60713_(ModBlocks.EMBER_SCAR.get()) || inside.m_60713_(ModBlocks.TIDE_POOL.get());
            if (!room) continue;
            // The block above must have no collision at all.
            if (!level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()) continue;
            // The floor must offer a sturdy top face.
            if (!level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP)) continue;
            // This is a squared distance, which is enough for comparing. The strict "<" below
            // keeps the first spot found when two are equally near.
            double d = p.m_123331_(wanted);
            if (d < bestDist) { bestDist = d; best = p.m_7949_(); }
        }
        if (best == null) return null;
        level.m_7731_(best, state, 3);
        // Scheduling here means m_6807_ sees a pending tick and does not add a second one.
        level.m_186460_(best, state.m_60734_(), LIFE);
        return best;
    }

    /** Removes a planted crest at {@code pos} with a puff of particles; does nothing if none stands there. */
    public static void take(ServerLevel level, @Nullable BlockPos pos) {
        if (pos == null) return;
        if (!level.m_8055_(pos).m_60713_(ModBlocks.PLANTED_CREST.get())) return;
        // Ten particles rise from just above the block centre, spread 0.2 sideways and 0.3 up.
        level.m_8767_(ParticleTypes.f_123756_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6, pos.m_123343_() + 0.5, 10, 0.2, 0.3, 0.2, 0.0);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Whether a planted crest still stands here, so a reference can be validated. */
    public static boolean isAt(Level level, @Nullable BlockPos pos) {
        return pos != null && level.m_8055_(pos).m_60713_(ModBlocks.PLANTED_CREST.get());
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        // Server only. This covers crests placed by any other path, and the pending-tick check
        // keeps a crest from getting two expiry ticks.
        if (!level.f_46443_ && !level.m_183326_().m_183582_(pos, this)) {
            level.m_186460_(pos, this, LIFE);
        }
    }

    /** Removes the crest once its scheduled {@link #LIFE} ticks have passed. */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        take(level, pos);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one animation tick in five shows a particle.
        if (random.m_188503_(5) == 0) {
            level.m_7106_(ParticleTypes.f_175834_,
                    pos.m_123341_() + 0.3 + random.m_188500_() * 0.4,
                    pos.m_123342_() + 0.3 + random.m_188500_() * 0.6,
                    pos.m_123343_() + 0.3 + random.m_188500_() * 0.4, 0, 0.01, 0);
        }
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Hollow Aldric gets an empty collision shape here; every other entity collides with the crest's outline.
        if (context instanceof EntityCollisionContext entity
                && entity.m_193113_() instanceof HollowAldricEntity) {
            // Only Hollow Aldric entities pass through the crest. Contexts with no entity fall
            // through to the outline below.
            return Shapes.m_83040_();
        }
        return m_5940_(state, level, pos, context);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Facing north or south (Z axis) uses NS, and east or west uses EW.
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.Z ? NS : EW;
    }
}
