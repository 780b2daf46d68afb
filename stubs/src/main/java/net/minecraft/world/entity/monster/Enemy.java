// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.Enemy: only what MelvaDex calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
