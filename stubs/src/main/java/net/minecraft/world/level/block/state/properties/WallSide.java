// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.WallSide: only what MelvaDex calls.
package net.minecraft.world.level.block.state.properties;

public enum WallSide {
    NONE, LOW, TALL
}
