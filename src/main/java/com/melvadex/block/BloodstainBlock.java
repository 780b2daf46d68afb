/*
 * A thin floor block that reads one of six hints to whoever uses it. The hint number lives in the
 * HINT state (0 to 5) and is appended to a translation key, so a stain set to 3 sends
 * message.melvadex.bloodstain.3. Survival needs a sturdy upward face on the block beneath, and an
 * update from below removes the stain once that fails. Use also plays a sound and sends mist from
 * the server, while a rare client tick adds a drifting wisp.
 */
package com.melvadex.block;

import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A dried bloodstain on the crypt floor. Each one along the way keeps a hint ({@link #HINT}):
 * kneeling by it (using it) reads that hint, {@code message.melvadex.bloodstain.<hint>}.
 * It needs a sturdy floor and is gone when the floor is.
 */
public class BloodstainBlock extends Block {

    /** Which hint this stain tells, in the order the crypt lays them out. */
    public static final IntegerProperty HINT = IntegerProperty.m_61631_("hint", 0, 5);

    /**
     * One pixel high across the whole block, so the stain lies flush on the floor.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 1, 16);

    public BloodstainBlock(BlockBehaviour.Properties props) {
        super(props);
        // Hint 0 by default; any other hint must be set in the state itself.
        m_49959_(f_49792_.m_61090_().m_61124_(HINT, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HINT);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // The block below must present a sturdy top face, so air or a non-solid top below leaves
        // the stain unable to stand.
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                              BlockPos pos, BlockPos neighborPos) {
        // Only a change from below re-checks survival; if the floor is gone or no longer sturdy
        // the stain turns to air, and updates from other sides keep the default handling.
        return direction == Direction.DOWN && !m_7898_(state, level, pos)
                ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client answers SUCCESS without acting so the hand swings; the message, sound and
        // particles all come from the server path below.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        // Off-hand use passes, so one click reads the hint once rather than once per hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The true flag puts the text on the action bar instead of in chat.
        player.m_5661_(Component.m_237115_("message.melvadex.bloodstain." + state.m_61143_(HINT))
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), true);
        // Pitch is random between 0.9 and 1.1.
        server.m_5594_(null, pos, ModSounds.CRYPT_BLOODSTAIN.get(), SoundSource.BLOCKS, 0.8F,
                0.9F + server.f_46441_.m_188501_() * 0.2F);
        // Six mist particles spread about 0.3 either way from the centre, just above the floor.
        server.m_8767_(ModParticles.opts(ModParticles.BLOOD_MIST),
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5, 6, 0.3, 0.05, 0.3, 0.01);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one tick in forty, one wisp rises from inside the middle 0.6 of the block.
        if (random.m_188503_(40) == 0) {
            level.m_7106_(ModParticles.opts(ModParticles.BLOOD_MIST),
                    pos.m_123341_() + 0.2 + random.m_188500_() * 0.6, pos.m_123342_() + 0.08,
                    pos.m_123343_() + 0.2 + random.m_188500_() * 0.6, 0, 0.005, 0);
        }
    }
}
