/*
 * Portal block that fills an Aurelian frame and moves entities into or out of Aurelia. Its state
 * holds a horizontal axis, which picks a thin slab shape and swaps on quarter turns. The block
 * becomes air once a neighbour in its plane, or above or below it, is neither portal nor frame. On
 * entity contact it counts consecutive ticks in the entity's persistent data and screens players
 * through ThresholdAccess outside Aurelia. At the needed count it plays a sound and hands off to
 * AureliaTravel. tryLight uses AurelianPortalShape to find and fill a frame.
 */
package com.melvadex.block;

import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.world.AureliaTravel;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.ThresholdAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AurelianPortalBlock extends Block {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;
    /**
     * A 4-pixel slab centred across z (6 to 10) for X-axis portals; Z_SHAPE is the same slab
     * centred across x.
     */
    private static final VoxelShape X_SHAPE = Block.m_49796_(0, 0, 6, 16, 16, 10);
    private static final VoxelShape Z_SHAPE = Block.m_49796_(6, 0, 0, 10, 16, 16);
    /**
     * Persistent-data keys, shared by every portal block: TICKS holds the running contact count,
     * and LAST holds the game time of the latest contact.
     */
    private static final String TICKS = "melvadex_portal_ticks";
    private static final String LAST = "melvadex_portal_last";

    public AurelianPortalBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(AXIS, Direction.Axis.X));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AXIS);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only quarter turns swap X and Z; the other rotations return the state unchanged.
        if (rotation != Rotation.CLOCKWISE_90 && rotation != Rotation.COUNTERCLOCKWISE_90) return state;
        return state.m_61124_(AXIS, state.m_61143_(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.m_61143_(AXIS) == Direction.Axis.Z ? Z_SHAPE : X_SHAPE;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        Direction.Axis axis = state.m_61143_(AXIS);
        // Despite its name, horizontal is true for updates from above or below, or from either
        // side along the portal's own axis; updates from its front and back faces never collapse
        // it.
        boolean horizontal = dir.m_122434_() == Direction.Axis.Y || dir.m_122434_() == axis;
        // A neighbour on those faces that is neither portal nor frame means the frame is broken,
        // so this block turns to air, and that change makes adjoining portal blocks run the same
        // check.
        if (horizontal && !neighbor.m_60713_(this) && !neighbor.m_60713_(ModBlocks.AURELIAN_FRAME.get())) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Skips client-side levels and any entity that fails the m_20159_, m_20160_ or m_6072_
        // checks.
        if (level.f_46443_ || entity.m_20159_() || entity.m_20160_() || !entity.m_6072_()) return;
        // An entity for which m_20092_ holds is not counted; it only gets m_20091_, the same call
        // made after a refusal or a trip.
        if (entity.m_20092_()) {
            entity.m_20091_();
            return;
        }
        // Players outside Aurelia who may not pass are refused and get a portal cooldown.
        if (entity instanceof ServerPlayer sp
                && !ModDimensions.isAurelia(level) && !ThresholdAccess.mayPass(sp)) {
            ThresholdAccess.refuse(sp);
            entity.m_20091_();
            return;
        }

        // Count consecutive ticks spent in the portal; a gap of more than two ticks restarts the count.
        CompoundTag nbt = entity.getPersistentData();
        long now = level.m_46467_();
        // A gap of at most 2 game ticks since LAST continues the count, and anything larger
        // restarts it; for example, LAST 100 with TICKS 5 gives 6 at time 102 but 1 at time 103.
        int ticks = (now - nbt.m_128454_(LAST) <= 2) ? nbt.m_128451_(TICKS) + 1 : 1;
        nbt.m_128356_(LAST, now);
        nbt.m_128405_(TICKS, ticks);
        // Players need 60 consecutive ticks, or 1 when the m_150110_().f_35934_ flag is set; every
        // other entity needs 1.
        int needed = entity instanceof Player p ? (p.m_150110_().f_35934_ ? 1 : 60) : 1;
        if (ticks < needed) return;
        // Resetting TICKS means an entity that stays in the portal must build up the full count
        // again before it travels again.
        nbt.m_128405_(TICKS, 0);
        entity.m_20091_();
        // The sound and the transfer run only when the level is a ServerLevel; whether this level
        // is Aurelia decides the direction, and only entry receives the portal position.
        if (level instanceof ServerLevel) {
            level.m_5594_(null, pos, ModSounds.WORLD_PORTAL_TRAVEL.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
            if (ModDimensions.isAurelia(level)) {
                AureliaTravel.leaveAurelia(entity);
            } else {
                AureliaTravel.enterAurelia(entity, pos);
            }
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Ambient sound on about one call in 80, at volume 0.35 and pitch 0.9 plus up to 0.2.
        if (random.m_188503_(80) == 0) {
            double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 0.5, z = pos.m_123343_() + 0.5;
            level.m_7785_(x, y, z, ModSounds.WORLD_PORTAL_AMBIENT.get(), SoundSource.BLOCKS,
                    0.35F, 0.9F + random.m_188501_() * 0.2F, false);
        }
        // Two particles per call, placed at random points inside the block; one in three is
        // BLOOM_PETAL rather than MOTE, each rising at 0.02 with sideways speed of up to 0.02
        // either way.
        for (int i = 0; i < 2; i++) {
            double x = pos.m_123341_() + random.m_188500_();
            double y = pos.m_123342_() + random.m_188500_();
            double z = pos.m_123343_() + random.m_188500_();
            level.m_7106_(random.m_188503_(3) == 0 ? ModParticles.opts(ModParticles.BLOOM_PETAL) : ModParticles.opts(ModParticles.MOTE),
                    x, y, z, (random.m_188500_() - 0.5) * 0.04, 0.02, (random.m_188500_() - 0.5) * 0.04);
        }
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return ItemStack.f_41583_; }

    @Override
    public boolean m_5946_(BlockState state, Fluid fluid) { return false; }

    /** Fills the first valid frame found around {@code clicked}, trying both horizontal axes. */
    public static boolean tryLight(LevelAccessor level, BlockPos clicked) {
        // X is tried before Z, so a spot that fits a frame on both axes lights along X.
        for (Direction.Axis axis : new Direction.Axis[] { Direction.Axis.X, Direction.Axis.Z }) {
            AurelianPortalShape shape = AurelianPortalShape.find(level, clicked, axis);
            if (shape != null) {
                // Every filled block receives the axis the frame was found on, so its shape and
                // neighbour checks match the frame's plane.
                shape.fill(level, ModBlocks.AURELIAN_PORTAL.get().m_49966_().m_61124_(AXIS, axis));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
}
