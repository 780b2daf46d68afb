// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.PushReaction: only what MelvaDex calls.
package net.minecraft.world.level.material;

/** What a piston does to the block. */
public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
