// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.platform.InputConstants: only what MelvaDex calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

/** Input kinds and key names. */
public final class InputConstants {
    private InputConstants() {
    }

    /** What a key code means: a keyboard key, a scan code or a mouse button. */
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }

    /** The display name of a key: letters and digits as themselves, a few named keys, else its code. */
    public static String keyName(Type type, int key) {
        if (type == Type.MOUSE) {
            return "Button " + (key + 1);
        }
        if ((key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) || (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9)) {
            return String.valueOf((char) key);
        }
        return switch (key) {
            case GLFW.GLFW_KEY_SPACE -> "Space";
            case GLFW.GLFW_KEY_ESCAPE -> "Escape";
            case GLFW.GLFW_KEY_ENTER -> "Enter";
            case GLFW.GLFW_KEY_TAB -> "Tab";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "Left Shift";
            default -> "Key " + key;
        };
    }
}
