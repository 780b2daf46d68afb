// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.shaders.FogShape: only what MelvaDex calls.
package com.mojang.blaze3d.shaders;

/** The fog's shape. */
public enum FogShape {
    SPHERE,
    CYLINDER
}
