package com.melvadex.block;

import com.melvadex.block.entity.BloodAltarBlockEntity;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModParticles;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The blood altar of the Scarlet Coliseum. Touching its ring asks {@link BloodAltarBlockEntity#touch}
 * to call the Scarlet Huntress; the block entity keeps the clocks and shows them in {@link #STATE},
 * which sets how brightly the altar glows.
 */
public class BloodAltarBlock extends BaseEntityBlock {

    /** The ring's face, as the block entity last showed it. */
    public enum AltarState implements StringRepresentable {
        /** Asleep: no Blood Moon, or still in its grace. */
        DORMANT,
        /** A Blood Moon is up and the ring may be worked. */
        AWAKENED,
        /** The Huntress is out. */
        ACTIVE,
        /** Resting after a kill. */
        COOLDOWN;

        @Override
        public String m_7912_() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<AltarState> STATE = EnumProperty.m_61587_("state", AltarState.class);

    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 12, 16);

    public BloodAltarBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(STATE, AltarState.DORMANT));
    }

    /** Light level for each face: a smoulder asleep, a glare while the Huntress is out. */
    public static int light(BlockState state) {
        return switch (state.m_61143_(STATE)) {
            case DORMANT -> 3;
            case AWAKENED -> 10;
            case ACTIVE -> 15;
            case COOLDOWN -> 5;
        };
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(STATE);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BloodAltarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ ? null : m_152132_(type, (BlockEntityType) ModBlockEntities.BLOOD_ALTAR.get(),
                (lvl, pos, st, be) -> BloodAltarBlockEntity.serverTick(lvl, pos, st, (BloodAltarBlockEntity) be));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel server
                && level.m_7702_(pos) instanceof BloodAltarBlockEntity altar) {
            altar.touch(server, sp);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        AltarState face = state.m_61143_(STATE);
        if (face == AltarState.DORMANT || random.m_188503_(face == AltarState.ACTIVE ? 1 : 4) != 0) return;
        level.m_7106_(ModParticles.opts(ModParticles.BLOOD_MIST),
                pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.8,
                pos.m_123343_() + random.m_188500_(), 0, 0.02, 0);
    }
}
