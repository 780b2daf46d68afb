// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.block.model.BakedQuad: only what MelvaDex calls.
package net.minecraft.client.renderer.block.model;

/** One baked face of a block model. */
public class BakedQuad {
}
