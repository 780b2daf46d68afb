// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.BlockAndTintGetter: only what MelvaDex calls.
package net.minecraft.world.level;

/** Reads blocks for drawing (block colours take it). */
public interface BlockAndTintGetter extends BlockGetter {
}
