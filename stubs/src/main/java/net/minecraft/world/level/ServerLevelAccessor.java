// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ServerLevelAccessor: only what MelvaDex calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** A level on the server side. ServerLevel is the one implementation. */
public interface ServerLevelAccessor extends LevelAccessor {
    /** getLevel. */
    ServerLevel m_6018_();
}
