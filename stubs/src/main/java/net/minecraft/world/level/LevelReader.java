// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelReader: only what MelvaDex calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

/** Reads blocks, heights and light. Level is the one implementation. */
public interface LevelReader extends BlockGetter {
    /** getHeight(type, x, z): one above the top block of the column that the heightmap counts. */
    int m_6924_(Heightmap.Types type, int x, int z);

    /** getHeightmapPos: {@code pos} moved to getHeight's y. */
    BlockPos m_5452_(Heightmap.Types type, BlockPos pos);

    /** isEmptyBlock: air. */
    boolean m_46859_(BlockPos pos);

    /** isLoaded. */
    boolean m_46805_(BlockPos pos);

    /** noCollision(box): no block's collision shape overlaps the box. */
    boolean m_45772_(net.minecraft.world.phys.AABB box);

    /** noCollision(entity, box). */
    boolean m_45756_(net.minecraft.world.entity.Entity entity, net.minecraft.world.phys.AABB box);

    /** isUnobstructed(entity): no other entity blocks its box (no entity blocks movement here). */
    boolean m_45784_(net.minecraft.world.entity.Entity entity);

    /** isClientSide. */
    boolean m_5776_();
}
