// Stand-in for Minecraft 1.20.1's net.minecraft.client.color.block.BlockColor: only what MelvaDex calls.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import javax.annotation.Nullable;

/** A block's tint for a tint index (0xRRGGBB); the level is what the game passes as a BlockAndTintGetter. */
@FunctionalInterface
public interface BlockColor {
    /** getColor. */
    int m_92566_(BlockState state, @Nullable BlockGetter level, @Nullable BlockPos pos, int tintIndex);
}
