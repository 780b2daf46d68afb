/*
 * Leaves that run all of the parent's ambient effects and sometimes drop a golden-leaf particle
 * when the space below is air.
 */
package com.melvadex.block;

import com.melvadex.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** 金叶 —— 原版树叶，但偶尔飘落鎏金叶片粒子。 */
public class GoldenLeavesBlock extends LeavesBlock {

    public GoldenLeavesBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        // The parent call comes first, so the vanilla leaf effects still happen.
        super.m_214162_(state, level, pos, rng);
        // 偶尔在叶下飘一片鎏金叶（脚下是空气时才飘）
        if (rng.m_188503_(14) == 0 && level.m_8055_(pos.m_7495_()).m_60795_()) {
            // The check above passes about one ambient tick in fourteen. The particle appears just
            // under the bottom face at a random x and z, with no starting speed.
            level.m_7106_(ModParticles.opts(ModParticles.GOLDEN_LEAF),
                    pos.m_123341_() + rng.m_188500_(), pos.m_123342_() - 0.05, pos.m_123343_() + rng.m_188500_(),
                    0, 0, 0);
        }
    }
}
