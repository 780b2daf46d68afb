package com.melvadex.item.skill;

import com.melvadex.MelvaDexMod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.IntPredicate;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A tiny fixed-tick scheduler for weapon skills: routines that play out over a few ticks
 * register a per-tick step here and stop whenever the step returns {@code true}. Server-side only.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkillScheduler {

    private SkillScheduler() {}

    /**
     * Steps may schedule new tasks. Those wait in PENDING and join TASKS only at the next tick, so
     * TASKS is never modified while it is being iterated.
     */
    private static final List<Task> TASKS = new ArrayList<>();
    private static final List<Task> PENDING = new ArrayList<>();

    private static final class Task {
        final IntPredicate step;
        final int maxTicks;
        int age;

        Task(IntPredicate step, int maxTicks) {
            this.step = step;
            this.maxTicks = maxTicks;
        }
    }

    /** Runs {@code step} with 0, 1, 2… elapsed ticks each game tick until it returns true (or {@code maxTicks} pass). */
    public static void every(final int maxTicks, final IntPredicate step) {
        PENDING.add(new Task(step, maxTicks));
    }

    /** Runs {@code action} once, {@code delay} ticks from now. */
    public static void later(final int delay, final Runnable action) {
        // maxTicks is delay + 1 so that age delay is actually reached. later(0) runs on the first
        // tick.
        every(delay + 1, age -> {
            if (age >= delay) {
                action.run();
                return true;
            }
            return false;
        });
    }

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        TASKS.addAll(PENDING);
        PENDING.clear();

        final Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            final Task t = it.next();
            boolean done;
            try {
                done = t.step.test(t.age);
            } catch (RuntimeException e) {
                // A throwing step is logged and dropped so the other skills keep running.
                MelvaDexMod.LOGGER.warn("Weapon skill step failed", e);
                done = true;
            }
            // A step runs at most maxTicks + 1 times, at ages 0 through maxTicks.
            if (done || ++t.age > t.maxTicks) it.remove();
        }
    }

    @SubscribeEvent
    public static void onStopping(final ServerStoppingEvent event) {
        // Keeps routines that hold entities from carrying over into a later server in the same
        // process.
        TASKS.clear();
        PENDING.clear();
    }
}
