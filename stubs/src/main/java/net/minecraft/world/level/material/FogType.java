// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FogType: only what MelvaDex calls.
package net.minecraft.world.level.material;

/** What the camera is in. */
public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
