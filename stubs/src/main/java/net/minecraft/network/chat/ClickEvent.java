// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ClickEvent: only what MelvaDex calls.
package net.minecraft.network.chat;

import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nullable;

/** What clicking a piece of chat text does: an action and its text. */
public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    Action action() {
        return action;
    }

    String value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ClickEvent c && c.action == action && Objects.equals(c.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return "ClickEvent{action=" + action + ", value='" + value + "'}";
    }

    public enum Action {
        /** Puts the text in the chat box, ready to send. */
        SUGGEST_COMMAND;

        /** The name JSON text uses. */
        String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Nullable
        static Action getByName(String name) {
            for (Action a : values()) if (a.getName().equals(name)) return a;
            return null;
        }

        @Override
        public String toString() {
            return "<action " + getName() + ">";
        }
    }
}
