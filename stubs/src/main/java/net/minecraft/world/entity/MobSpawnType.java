// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.MobSpawnType: only what MelvaDex calls.
package net.minecraft.world.entity;

/** Why a mob spawned. */
public enum MobSpawnType {
    NATURAL,
    CHUNK_GENERATION,
    SPAWNER,
    STRUCTURE,
    MOB_SUMMONED,
    COMMAND,
    SPAWN_EGG,
    EVENT
}
