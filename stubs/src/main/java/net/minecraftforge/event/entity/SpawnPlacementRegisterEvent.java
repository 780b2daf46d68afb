// Stand-in for Forge 47's net.minecraftforge.event.entity.SpawnPlacementRegisterEvent: only what MelvaDex calls.
package net.minecraftforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus: where and when each entity type may spawn naturally. */
public class SpawnPlacementRegisterEvent extends Event {
    /** How a registration combines with an earlier one for the same type. */
    public enum Operation {
        AND,
        OR,
        REPLACE
    }

    /** One type's rule as registered. */
    public record Placement<T extends Entity>(SpawnPlacements.Type placement, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
    }

    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    public SpawnPlacementRegisterEvent() {
    }

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacements.Type placement,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        placements.put(type, new Placement<>(placement, heightmap, predicate, operation));
    }

    /** What was registered, by type. */
    public Map<EntityType<?>, Placement<?>> getPlacements() {
        return Collections.unmodifiableMap(placements);
    }
}
