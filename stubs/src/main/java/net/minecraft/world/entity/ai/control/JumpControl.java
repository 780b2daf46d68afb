// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.JumpControl: only what MelvaDex calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Makes a mob jump on its next tick. */
public class JumpControl {
    private final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    /** jump. */
    public void m_24901_() {
        this.jump = true;
    }

    /** tick. */
    public void m_8124_() {
        mob.m_6862_(jump);
        jump = false;
    }
}
