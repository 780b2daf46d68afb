// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor: only what MelvaDex calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Reads and writes blocks. Level is the one implementation. */
public interface LevelAccessor extends LevelReader {
    /** setBlock(pos, state, flags): flag 1 updates neighbours; true when the block changed. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** removeBlock. */
    boolean m_7471_(BlockPos pos, boolean moving);

    /** scheduleTick: runs the block's tick after {@code delay} game ticks. */
    void m_186460_(BlockPos pos, Block block, int delay);

    /** playSound: nothing is heard. */
    void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    /** getCurrentDifficultyAt. */
    net.minecraft.world.DifficultyInstance m_6436_(BlockPos pos);

    /** addFreshEntity: true when the entity joined. */
    boolean m_7967_(net.minecraft.world.entity.Entity entity);

    /** getDifficulty. */
    net.minecraft.world.Difficulty m_46791_();

    /** getGameTime. */
    long m_46467_();
}
