// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Mirror: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A flip of a structure: none, left-right (z flipped) or front-back (x flipped). */
public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /**
     * getRotation(direction): the turn that mirrors a block facing that way: half a turn when the facing lies
     * along the flipped axis, none otherwise.
     */
    public Rotation m_54846_(Direction direction) {
        Direction.Axis axis = direction.m_122434_();
        boolean flipped = this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X;
        return flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
