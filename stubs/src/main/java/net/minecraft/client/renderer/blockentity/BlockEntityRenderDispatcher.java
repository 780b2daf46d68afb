// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: only what MelvaDex calls.
package net.minecraft.client.renderer.blockentity;

/** Dispatches block entity drawing. */
public class BlockEntityRenderDispatcher {
}
