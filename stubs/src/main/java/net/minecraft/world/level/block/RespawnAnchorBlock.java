// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.RespawnAnchorBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/** Only the anchor's search for a place to stand; the block itself is not used by the mod. */
public final class RespawnAnchorBlock {

    private RespawnAnchorBlock() {}

    /**
     * findStandUpPosition: the first spot beside {@code pos} (the eight around it, then the same a block up and a
     * block down) with a solid top below and room for the entity, as the bottom centre of that block.
     */
    public static Optional<Vec3> m_55839_(EntityType<?> type, BlockGetter level, BlockPos pos) {
        int height = (int) Math.ceil(type.m_20680_().f_20378_);
        for (int dy : new int[] {0, 1, -1}) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    BlockPos at = pos.m_7918_(dx, dy, dz);
                    if (standable(level, at, height)) return Optional.of(Vec3.m_82539_(at));
                }
            }
        }
        return Optional.empty();
    }

    private static boolean standable(BlockGetter level, BlockPos at, int height) {
        BlockPos below = at.m_7495_();
        if (!level.m_8055_(below).m_60812_(level, below).fullFace(Direction.UP)) return false;
        for (int i = 0; i < height; i++) {
            BlockPos p = at.m_6630_(i);
            if (!level.m_8055_(p).m_60812_(level, p).m_83281_()) return false;
        }
        return true;
    }
}
