// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.pathfinder.BlockPathTypes: only what MelvaDex calls.
package net.minecraft.world.level.pathfinder;

/** Kinds of block for pathfinding (a mob keeps a cost per kind, Mob.setPathfindingMalus). */
public enum BlockPathTypes {
    BLOCKED,
    OPEN,
    WALKABLE,
    WATER,
    LAVA
}
