// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.GameRenderer: only what MelvaDex calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import javax.annotation.Nullable;

/** The frame renderer: it holds the main camera; its shaders are not loaded (null). */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
    }

    /** getMainCamera. */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** getPositionShader. */
    @Nullable
    public static ShaderInstance m_172811_() {
        return null;
    }

    /** getPositionTexShader. */
    @Nullable
    public static ShaderInstance m_172817_() {
        return null;
    }

    /** getPositionTexColorShader. */
    @Nullable
    public static ShaderInstance m_172820_() {
        return null;
    }
}
