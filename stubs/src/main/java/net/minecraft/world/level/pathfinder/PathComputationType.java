// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.pathfinder.PathComputationType: only what MelvaDex calls.
package net.minecraft.world.level.pathfinder;

/** Which kind of mover asks whether a block can be passed (Block.isPathfindable). */
public enum PathComputationType {
    LAND,
    WATER,
    AIR
}
