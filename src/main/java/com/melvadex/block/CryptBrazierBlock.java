/*
 * A brazier whose only state is the LIT flag, lit by default. Other code reads it through isLit,
 * which answers false for any other block, and changes it through set, which writes the new state,
 * then plays a light or snuff sound and sends fire or smoke particles from the server. The client
 * tick only decorates a lit brazier with flickers, occasional smoke and an occasional ambient
 * sound; an unlit one shows and plays nothing.
 */
package com.melvadex.block;

import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A crypt brazier. Its flame ({@link #LIT}) is what the Crypt Keeper steals and gives back:
 * {@link #set} lights or snuffs it with its sound and a puff of fire or smoke.
 */
public class CryptBrazierBlock extends Block {

    /**
     * Reuses the game's shared lit property instead of defining a new one.
     */
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /**
     * Twelve pixels wide, thirteen high, inset two pixels on each side.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 13, 14);

    public CryptBrazierBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    /** Whether a lit crypt brazier stands at {@code pos}. */
    public static boolean isLit(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // The block test comes first because reading LIT from a state that lacks the property
        // would throw.
        return state.m_60734_() instanceof CryptBrazierBlock && state.m_61143_(LIT);
    }

    /** Lights or snuffs the brazier at {@code pos}; nothing happens when it is not a brazier or already so. */
    public static void set(ServerLevel level, BlockPos pos, boolean lit) {
        BlockState state = level.m_8055_(pos);
        // Returning when the state already matches keeps repeated calls from replaying the sound
        // and particles.
        if (!(state.m_60734_() instanceof CryptBrazierBlock) || state.m_61143_(LIT) == lit) return;
        // Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(pos, state.m_61124_(LIT, lit), 3);
        // Effects centre near the top of the bowl, 0.9 up.
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 0.9, z = pos.m_123343_() + 0.5;
        if (lit) {
            level.m_5594_(null, pos, ModSounds.CRYPT_BRAZIER_LIGHT.get(), SoundSource.BLOCKS, 1.0F,
                    0.9F + level.f_46441_.m_188501_() * 0.2F);
            level.m_8767_(ModParticles.opts(ModParticles.FLAME), x, y, z, 14, 0.2, 0.15, 0.2, 0.03);
        } else {
            level.m_5594_(null, pos, ModSounds.CRYPT_BRAZIER_SNUFF.get(), SoundSource.BLOCKS, 1.0F,
                    0.9F + level.f_46441_.m_188501_() * 0.2F);
            level.m_8767_(ParticleTypes.f_123762_, x, y, z, 12, 0.2, 0.1, 0.2, 0.02);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.m_61143_(LIT)) return;
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 0.85, z = pos.m_123343_() + 0.5;
        // Two flickers a tick, each within 0.25 of the centre on X and Z.
        for (int i = 0; i < 2; i++) {
            level.m_7106_(ParticleTypes.f_175834_, x + (random.m_188500_() - 0.5) * 0.5, y,
                    z + (random.m_188500_() - 0.5) * 0.5, 0, 0.02, 0);
        }
        // One chance in four of a smoke puff 0.3 above the flame.
        if (random.m_188503_(4) == 0) {
            level.m_7106_(ParticleTypes.f_123762_, x, y + 0.3, z, 0, 0.03, 0);
        }
        // One tick in twenty-four plays a local sound at volume 0.6 to 0.9 and pitch 0.8 to 1.1;
        // false means no distance delay.
        if (random.m_188503_(24) == 0) {
            level.m_7785_(x, y, z, SoundEvents.f_11937_, SoundSource.BLOCKS,
                    0.6F + random.m_188501_() * 0.3F, 0.8F + random.m_188501_() * 0.3F, false);
        }
    }
}
