// Stand-in for Minecraft 1.20.1's net.minecraft.world.Difficulty: only what MelvaDex calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

}
