// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.SpawnGroupData: only what MelvaDex calls.
package net.minecraft.world.entity;

/** Data shared by a group spawned together. */
public interface SpawnGroupData {
}
