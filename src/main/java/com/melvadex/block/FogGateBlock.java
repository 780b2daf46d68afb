/*
 * A thin gate block whose state holds an axis and a sealed flag, and which the player crosses by
 * right-clicking it on the server. Placement takes the axis from the placer's facing, and rotation
 * swaps X and Z. The outline is a slab that follows the axis. A click on a sealed gate only gives
 * a red message, a red screen flash and a low sound. On an open gate, passThrough finds which side
 * of the gate the player is on and moves them to a point on the other side. The ambient tick
 * scatters embers or motes across the gate plane.
 */
package com.melvadex.block;

import com.melvadex.block.entity.FogGateBlockEntity;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 幻境之门 —— 右键穿门：玩家被瞬移到门的另一侧，带闪光 + 声音 + 全屏闪。
 * 门处于 sealed 状态时不可穿，只提示并播放关门声。
 */
public class FogGateBlock extends BaseEntityBlock {
    /**
     * The axis is the direction the gate plane runs along; the gate's faces point along the other
     * horizontal axis.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;
    public static final BooleanProperty SEALED = BooleanProperty.m_61465_("sealed");

    /**
     * The outline is the full 16 wide along X and 4 pixels thick (6 to 10) on Z, centred in the
     * block; Z_SHAPE is the same slab turned a quarter.
     */
    private static final VoxelShape X_SHAPE = Block.m_49796_(0, 0, 6, 16, 16, 10);
    private static final VoxelShape Z_SHAPE = Block.m_49796_(6, 0, 0, 10, 16, 16);

    public FogGateBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(AXIS, Direction.Axis.X).m_61124_(SEALED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AXIS, SEALED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The facing is turned clockwise before its axis is taken, so the plane runs across the
        // placer's view. For example, a placer facing north gives AXIS X, and the gate faces them
        // along Z.
        return this.m_49966_().m_61124_(AXIS, ctx.m_8125_().m_122427_().m_122434_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        // A quarter turn in either direction swaps X and Z. A half turn, or no turn, leaves an
        // axis unchanged.
        if (rot == Rotation.CLOCKWISE_90 || rot == Rotation.COUNTERCLOCKWISE_90) {
            return state.m_61124_(AXIS, state.m_61143_(AXIS) == Direction.Axis.X
                    ? Direction.Axis.Z : Direction.Axis.X);
        }
        return state;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.m_61143_(AXIS) == Direction.Axis.Z ? Z_SHAPE : X_SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FogGateBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client returns success without acting; the message, effects and teleport all run on
        // the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl))
            return InteractionResult.PASS;
        // A sealed gate consumes the click but never moves the player.
        if (state.m_61143_(SEALED)) {
            sp.m_5661_(Component.m_237115_("message.melvadex.fog_sealed")
                    .m_130940_(ChatFormatting.RED), true);
            ScreenFx.flash(sp, 0x8A0A1E, 10, 0.3f);
            sl.m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.BLOCKS, 0.6f, 0.5f);
            return InteractionResult.CONSUME;
        }
        passThrough(sp, sl, pos, state);
        return InteractionResult.CONSUME;
    }

    /** 穿门传送：把玩家送到门另一侧的落脚点。 */
    public static void passThrough(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        Direction.Axis axis = state.m_61143_(AXIS);
        Vec3 center = Vec3.m_82539_(pos);
        Vec3 p = player.m_20182_();
        // 门面法线：X 轴门朝 ±Z，Z 轴门朝 ±X。玩家在哪一侧就传到另一侧。
        double nx = axis == Direction.Axis.X ? 0 : 1;
        double nz = axis == Direction.Axis.X ? 1 : 0;
        // side is the player's signed offset from the block centre along the gate normal; the
        // offset along the plane is multiplied by zero. Example: an X-axis gate with its centre at
        // z 10.5 and a player at z 9.2 gives side -1.3, then dir +1, then a target at z 12.1.
        double side = (p.f_82479_ - center.f_82479_) * nx + (p.f_82481_ - center.f_82481_) * nz;
        // A player exactly on the plane (side 0) counts as the positive side and is sent to the
        // negative side.
        double dir = side >= 0 ? -1 : 1;
        // The landing spot is 1.6 blocks past the centre on the far side, at the height of the
        // gate's bottom block.
        Vec3 target = new Vec3(center.f_82479_ + nx * dir * 1.6, findFloor(level, pos),
                center.f_82481_ + nz * dir * 1.6);

        // The effects and the sound play at the gate itself, before the player is moved.
        Vfx.flash(level, center.m_82520_(0, 1.2, 0), 2.4f).style(3).duration(16).send();
        Vfx.burst(level, center.m_82520_(0, 1.0, 0), 30, 0.08f, 0.8f, 12, 0).color(0xFFFFD98A).send();
        ScreenFx.flash(player, 0xFFF1C8, 14, 0.55f);
        level.m_5594_(null, pos, ModSounds.WORLD_FOG_GATE.get(), SoundSource.BLOCKS, 1f, 1f);
        // 穿门后面向门另一侧
        float yaw = (float) Math.toDegrees(Math.atan2(-(nx * dir), nz * dir));
        // The player keeps their current pitch; only the position and yaw change.
        player.m_8999_(level, target.f_82479_, target.f_82480_, target.f_82481_, yaw, player.m_146909_());
    }

    /** 沿门体向下找到门的最底层（最多下移 4 格），取其高度作为落点 Y。 */
    private static double findFloor(ServerLevel level, BlockPos gate) {
        BlockPos p = gate;
        // Each block below is compared with the block type at the clicked position. Example: a
        // three-tall gate clicked at y 66 steps down to 65 and then 64, and returns 64. At most
        // four steps are taken.
        for (int i = 0; i < 4 && level.m_8055_(p.m_7495_()).m_60713_(level.m_8055_(gate).m_60734_()); i++) {
            p = p.m_7495_();
        }
        return p.m_123342_();
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        // On average only one ambient tick in three spawns a particle.
        if (rng.m_188503_(3) != 0) return;
        boolean sealed = state.m_61143_(SEALED);
        // Along the plane the particle gets a random offset inside the block; across it the
        // particle stays at the centre line.
        double x = pos.m_123341_() + (state.m_61143_(AXIS) == Direction.Axis.X ? rng.m_188500_() : 0.5);
        double z = pos.m_123343_() + (state.m_61143_(AXIS) == Direction.Axis.Z ? rng.m_188500_() : 0.5);
        // The particle starts at a random height inside the block and rises slowly with no
        // sideways speed.
        level.m_7106_(sealed ? ModParticles.opts(ModParticles.EMBER) : ModParticles.opts(ModParticles.MOTE),
                x, pos.m_123342_() + rng.m_188500_(), z, 0, 0.015, 0);
    }
}
