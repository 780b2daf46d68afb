// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.PathfinderMob: only what MelvaDex calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks to places (the stroll goals need it). */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
