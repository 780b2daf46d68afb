// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.Input: only what MelvaDex calls.
package net.minecraft.client.player;

/** The local player's movement input for this tick (nothing is typed here, so it stays at rest). */
public class Input {
    /** leftImpulse. */
    public float f_108566_;
    /** forwardImpulse. */
    public float f_108567_;
    /** up. */
    public boolean f_108568_;
    /** down. */
    public boolean f_108569_;
    /** left. */
    public boolean f_108570_;
    /** right. */
    public boolean f_108571_;
    /** jumping. */
    public boolean f_108572_;
    /** shiftKeyDown. */
    public boolean f_108573_;
}
