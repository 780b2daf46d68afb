// Stand-in for Forge 47's net.minecraftforge.common.util.ITeleporter: only what MelvaDex calls.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

/** How an entity changing dimension is placed in the new level. */
public interface ITeleporter {
    /**
     * Places the entity; {@code repositionEntity.apply(spawnPortal)} does the default placement and returns the
     * entity in its new level.
     */
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw,
            Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }

    /** Where the entity arrives; by default where the game would put it. */
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld,
            Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        return defaultPortalInfo.apply(destWorld);
    }

    /** Whether this is the game's own nether-portal teleporter. */
    default boolean isVanilla() {
        return false;
    }

    /** Whether the portal travel sound plays for the player. */
    default boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
        return true;
    }
}
