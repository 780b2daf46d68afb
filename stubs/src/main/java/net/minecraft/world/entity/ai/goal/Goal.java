// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.Goal: only what MelvaDex calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** Something a mob does: it may start, runs each tick while it may continue, and holds control flags. */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse: whether the goal may start. */
    public abstract boolean m_8036_();

    /** canContinueToUse. */
    public boolean m_8045_() {
        return m_8036_();
    }

    /** isInterruptable: a goal of higher priority may take its flags. */
    public boolean m_6767_() {
        return true;
    }

    /** start. */
    public void m_8056_() {
    }

    /** stop. */
    public void m_8041_() {
    }

    /** requiresUpdateEveryTick (every goal ticks every tick here). */
    public boolean m_183429_() {
        return false;
    }

    /** tick. */
    public void m_8037_() {
    }

    /** setFlags. */
    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    /** getFlags. */
    public EnumSet<Flag> m_7684_() {
        return flags;
    }

    /** What a goal takes hold of (Goal.Flag). */
    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
