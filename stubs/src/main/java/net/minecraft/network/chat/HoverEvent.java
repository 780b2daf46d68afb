// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.HoverEvent: only what MelvaDex calls.
package net.minecraft.network.chat;

import java.util.Objects;

/** What hovering over a piece of chat text shows: an action and its value. */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    Action<?> action() {
        return action;
    }

    Object value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof HoverEvent h && h.action == action && Objects.equals(h.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return "HoverEvent{action=" + action + ", value='" + value + "'}";
    }

    /** A kind of hover; the value's type goes with it. */
    public static final class Action<T> {
        /** SHOW_TEXT: a component shown as a tooltip. */
        public static final Action<Component> f_130831_ = new Action<>("show_text");

        private final String name;

        private Action(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }
}
