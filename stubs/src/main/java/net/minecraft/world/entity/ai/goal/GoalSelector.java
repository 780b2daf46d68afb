// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.GoalSelector: only what MelvaDex calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A mob's goals by priority (lower runs first). Each tick: running goals that may not continue stop; a goal
 * that may start takes its flags from running goals of lower priority (that allow it), then every running
 * goal ticks.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    /** addGoal(priority, goal). */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    /** tick. */
    public void m_25373_() {
        for (WrappedGoal w : List.copyOf(goals)) {
            if (w.running && !w.goal.m_8045_()) {
                stop(w);
            }
        }
        for (WrappedGoal w : List.copyOf(goals)) {
            if (w.running || !canTakeFlags(w) || !w.goal.m_8036_()) {
                continue;
            }
            for (Goal.Flag flag : w.goal.m_7684_()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null && holder.running) {
                    stop(holder);
                }
                lockedFlags.put(flag, w);
            }
            w.running = true;
            w.goal.m_8056_();
        }
        for (WrappedGoal w : List.copyOf(goals)) {
            if (w.running) {
                w.goal.m_8037_();
            }
        }
    }

    private boolean canTakeFlags(WrappedGoal w) {
        for (Goal.Flag flag : w.goal.m_7684_()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.running
                    && (holder.priority <= w.priority || !holder.goal.m_6767_())) {
                return false;
            }
        }
        return true;
    }

    private void stop(WrappedGoal w) {
        w.running = false;
        w.goal.m_8041_();
        lockedFlags.values().removeIf(h -> h == w);
    }

    /** A goal with its priority and whether it runs. */
    private static final class WrappedGoal {
        final int priority;
        final Goal goal;
        boolean running;

        WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
