// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus: only what MelvaDex calls (+ CONTRACT.md's).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners by event type, run in priority order by {@link #post}. */
public interface IEventBus {
    /**
     * Registers the {@link SubscribeEvent} methods of a target: a {@code Class} gives its static methods,
     * any other object its instance methods.
     */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer);

    /** Runs the listeners of the event's type and supertypes; true when the event ends up cancelled. */
    boolean post(Event event);
}
