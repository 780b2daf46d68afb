// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.BellAttachType: only what MelvaDex calls.
package net.minecraft.world.level.block.state.properties;

public enum BellAttachType {
    FLOOR, CEILING, SINGLE_WALL, DOUBLE_WALL
}
