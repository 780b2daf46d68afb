/*
 * Flower block that keeps the effect and duration behaviour of FlowerBlock, limits the states it
 * may grow on to a fixed set, and can show a chance-based ambient particle. The effect supplier
 * and duration pass straight to FlowerBlock. The particle supplier and chance are stored for the
 * display override.
 */
package com.melvadex.block;

import com.melvadex.registry.ModBlocks;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AureliaFlowerBlock extends FlowerBlock {
    @Nullable private final Supplier<ParticleOptions> ambient;
    private final int ambientChance;

    public AureliaFlowerBlock(Supplier<MobEffect> effect, int durationTicks, BlockBehaviour.Properties props,
                              @Nullable Supplier<ParticleOptions> ambient, int ambientChance) {
        super(effect, durationTicks, props);
        this.ambient = ambient;
        // Clamped so the value used as a random bound below is never zero or negative; for
        // example, -5 or 0 becomes 1.
        this.ambientChance = Math.max(1, ambientChance);
    }

    /**
     * Ignores level and position and decides from the given state alone, through canGrowOn.
     */
    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        return canGrowOn(state);
    }

    /**
     * True when the state carries either of two block tags or is one of six listed blocks, one of
     * them the mod's ASHEN_SOIL; it is public and static, so no instance is needed to apply the
     * same rule.
     */
    public static boolean canGrowOn(BlockState state) {
        return state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13029_)
                || state.m_60713_(Blocks.f_50127_) || state.m_60713_(Blocks.f_220864_)
                || state.m_60713_(Blocks.f_152544_) || state.m_60713_(Blocks.f_152497_)
                || state.m_60713_(Blocks.f_50093_) || state.m_60713_(ModBlocks.ASHEN_SOIL.get());
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Nothing is emitted without a particle supplier; otherwise a particle appears only when
        // the draw bounded by ambientChance comes up 0, so a larger value means rarer particles.
        if (ambient != null && random.m_188503_(ambientChance) == 0) {
            // Each axis is offset by 0.3 (0.5 for y) plus 0.4 times a random draw, which keeps the
            // particle near the block's middle, and it drifts upward at 0.01.
            level.m_7106_(ambient.get(),
                    pos.m_123341_() + 0.3 + random.m_188500_() * 0.4,
                    pos.m_123342_() + 0.5 + random.m_188500_() * 0.4,
                    pos.m_123343_() + 0.3 + random.m_188500_() * 0.4, 0, 0.01, 0);
        }
    }
}
