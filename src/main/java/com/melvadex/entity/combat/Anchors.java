/*
 * Keeps one timestamped position per entity and name in a shared concurrent map; a put replaces
 * any earlier entry for that pair. Both get overloads return the position only while the absolute
 * gap between the query time and the stored time is within maxAge, and prune drops entries more
 * than 200 ticks away from the given time.
 */
package com.melvadex.entity.combat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/** Named positions per entity, stored with the game time they were recorded and read back with a freshness check. */
public final class Anchors {
    private record Entry(Vec3 pos, long time) {}

    private static final Map<Long, Entry> POINTS = new ConcurrentHashMap<>();

    private Anchors() {}

    private static long key(int entityId, String name) {
        // Shift binds tighter than XOR, so the entity id fills the upper 32 bits and the name's
        // hash the lower 32. For example, id 5 gives 0x500000000 XOR the hash.
        return (long) entityId << 32 ^ (name.hashCode() & 0xFFFFFFFFL);
    }

    /** Precomputed key for the key-based lookup. */
    public static Long keyOf(int entityId, String name) {
        return key(entityId, name);
    }

    @Nullable
    public static Vec3 get(Long key, long gameTime, long maxAge) {
        Entry e = POINTS.get(key);
        return e != null && Math.abs(gameTime - e.time) <= maxAge ? e.pos : null;
    }

    public static void put(int entityId, String name, Vec3 pos, long gameTime) {
        POINTS.put(key(entityId, name), new Entry(pos, gameTime));
    }

    @Nullable
    public static Vec3 get(int entityId, String name, long gameTime, long maxAge) {
        Entry e = POINTS.get(key(entityId, name));
        return e != null && Math.abs(gameTime - e.time) <= maxAge ? e.pos : null;
    }

    public static void prune(long gameTime) {
        // Example: at gameTime 1250 an entry stamped 1000 is 250 away and is removed, while one
        // stamped 1100 stays.
        POINTS.values().removeIf(e -> Math.abs(gameTime - e.time) > 200L);
    }
}
