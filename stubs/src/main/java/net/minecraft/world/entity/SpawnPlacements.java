// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.SpawnPlacements: only what MelvaDex calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;

/** Where an entity type may spawn: the placement kind and the rule (SpawnPlacementRegisterEvent takes them). */
public final class SpawnPlacements {
    private SpawnPlacements() {
    }

    /** Where the spawn position must be (SpawnPlacements.Type). */
    public enum Type {
        ON_GROUND,
        IN_WATER,
        NO_RESTRICTIONS,
        IN_LAVA
    }

    /** A spawn rule (SpawnPlacements.SpawnPredicate). */
    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        /** test(type, level, reason, pos, random). */
        boolean m_217080_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos,
                          RandomSource random);
    }
}
