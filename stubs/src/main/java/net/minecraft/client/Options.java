// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options: only what MelvaDex calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

/** The player's options, at the game's defaults. */
public class Options {
    /** hideGui (F1). */
    public boolean f_92062_;
    /** keyJump. */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    /** keyUse (right mouse button). */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    /** keyAttack (left mouse button). */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");

    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Boolean> hideLightningFlash = new OptionInstance<>(false);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    /**
     * Cloud status is a fixed field here that nothing changes, unlike Minecraft, where it is a
     * player option and too short a render distance gives no clouds.
     */
    private CloudStatus clouds = CloudStatus.FANCY;

    /** fov (degrees). */
    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    /** hideLightningFlash. */
    public OptionInstance<Boolean> m_231935_() {
        return hideLightningFlash;
    }

    /** particles. */
    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }

    /** getCloudsType. */
    public CloudStatus m_92174_() {
        return clouds;
    }
}
