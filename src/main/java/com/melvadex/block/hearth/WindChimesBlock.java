/*
 * Plays a chime at the block's centre from the random display tick, with the volume drawn from 0.3
 * to 0.55 and the pitch from 0.9 to 1.1 each time.
 */
package com.melvadex.block.hearth;

import com.melvadex.block.ShapedBlock;
import com.melvadex.config.ClientConfig;
import com.melvadex.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Decorative wind chimes that now and then play a soft ambient chime.
 */
public class WindChimesBlock extends ShapedBlock {

    public WindChimesBlock(BlockBehaviour.Properties props) {
        super(props, Block.m_49796_(4, 2, 4, 12, 16, 12));
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Nothing plays when the ambience setting is off; otherwise the odds are one in 9 per call
        // while level.m_46471_() is true, and one in 26 otherwise.
        if (ClientConfig.structureAmbience() && random.m_188503_(level.m_46471_() ? 9 : 26) == 0) {
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    ModSounds.AMBIENT_CHIMES.get(), SoundSource.AMBIENT,
                    0.3F + random.m_188501_() * 0.25F, 0.9F + random.m_188501_() * 0.2F, false);
        }
    }
}
