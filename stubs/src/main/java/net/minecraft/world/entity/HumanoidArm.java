// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.HumanoidArm: only what MelvaDex calls.
package net.minecraft.world.entity;

/** Left or right arm. */
public enum HumanoidArm {
    LEFT,
    RIGHT
}
