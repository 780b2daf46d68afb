// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.culling.Frustum: only what MelvaDex calls.
package net.minecraft.client.renderer.culling;

/** The view volume used to cull (everything is in view here). */
public class Frustum {
}
