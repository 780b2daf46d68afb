// Stand-in for Forge 47's net.minecraftforge.eventbus.EventBus: the IEventBus the host's buses are.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Dispatches by event type and its supertypes, in {@link EventPriority} order (registration order within one
 * priority); a cancelled event skips listeners that do not ask for cancelled events.
 */
public class EventBus implements IEventBus {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventBus.class);
    private static final Comparator<Listener> ORDER =
            Comparator.<Listener>comparingInt(l -> l.priority.ordinal()).thenComparingLong(l -> l.serial);

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private long serial;

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Class<?> c = type; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) {
                    continue;
                }
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
                }
                m.setAccessible(true);
                Object receiver = statics ? null : target;
                Class<?> eventType = m.getParameterTypes()[0];
                add(new Listener(eventType, sub.priority(), sub.receiveCanceled(),
                        event -> invoke(m, receiver, event)));
                found++;
            }
        }
        if (found == 0) {
            LOGGER.warn("{} has no {}@SubscribeEvent methods, but was registered on {}", type.getName(),
                    statics ? "static " : "", this);
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        Class<?> type = typeOf(consumer);
        if (type != null) {
            addTyped(priority, false, type, consumer);
        } else {
            // A lambda or method reference gets no resolved event type in this stub: it is
            // registered under Event, is offered every posted event, and relies on Untyped to skip
            // the event classes its cast rejects. Forge instead resolves the lambda's event type
            // from its class and throws IllegalStateException when that type cannot be resolved.
            add(new Listener(Event.class, priority, false, new Untyped(consumer)));
        }
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer) {
        addTyped(priority, receiveCanceled, eventType, consumer);
    }

    @SuppressWarnings("unchecked")
    private void addTyped(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<?> consumer) {
        Consumer<Event> raw = (Consumer<Event>) consumer;
        add(new Listener(type, priority, receiveCanceled, raw));
    }

    /**
     * The event type of a listener object whose class declares a typed {@code accept} (anonymous and named
     * classes); null for lambdas and method references, whose erased type cannot be read back.
     */
    private static Class<?> typeOf(Consumer<?> consumer) {
        for (Method m : consumer.getClass().getDeclaredMethods()) {
            if (m.getName().equals("accept") && m.getParameterCount() == 1 && !m.isBridge()
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                return m.getParameterTypes()[0];
            }
        }
        return null;
    }

    private synchronized void add(Listener listener) {
        listener.serial = serial++;
        listeners.add(listener);
        listeners.sort(ORDER);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            if (!l.type.isInstance(event) || event.isCanceled() && !l.receiveCanceled) {
                continue;
            }
            l.handler.accept(event);
        }
        return event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }

    private static final class Listener {
        final Class<?> type;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> handler;
        long serial;

        Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.handler = handler;
        }
    }

    /**
     * A lambda listener whose event type is erased: it is offered every event, and an event its cast rejects
     * (a ClassCastException raised by the lambda's own cast, whose frame is hidden, so the top frame is this
     * class) is skipped and that event class remembered as not its own.
     */
    private static final class Untyped implements Consumer<Event> {
        private final Consumer<Event> target;
        private final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        @SuppressWarnings("unchecked")
        Untyped(Consumer<?> target) {
            this.target = (Consumer<Event>) target;
        }

        @Override
        public void accept(Event event) {
            if (rejected.contains(event.getClass())) {
                return;
            }
            try {
                target.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length > 0 && trace[0].getClassName().equals(Untyped.class.getName())) {
                    rejected.add(event.getClass());
                    return;
                }
                throw e;
            }
        }
    }
}
