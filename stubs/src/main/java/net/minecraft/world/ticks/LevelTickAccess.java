// Stand-in for Minecraft 1.20.1's net.minecraft.world.ticks.LevelTickAccess: only what MelvaDex calls.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

/** A level's scheduled ticks of one kind (blocks). */
public interface LevelTickAccess<T> {
    /** hasScheduledTick: a tick of {@code type} is waiting at {@code pos}. */
    boolean m_183582_(BlockPos pos, T type);
}
