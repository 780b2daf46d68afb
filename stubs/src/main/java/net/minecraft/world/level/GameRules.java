// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.GameRules: only what MelvaDex calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/** The server's game rules (one set per server, as in the game). */
public class GameRules {
    /** RULE_DAYLIGHT (doDaylightCycle): day time advances while true. */
    public static final Key<BooleanValue> f_46140_ = new Key<>("doDaylightCycle", true);

    private final Map<Key<?>, BooleanValue> values = new HashMap<>();

    /** getRule. */
    public BooleanValue m_46170_(Key<BooleanValue> key) {
        return values.computeIfAbsent(key, k -> new BooleanValue(k.initial));
    }

    /** getBoolean. */
    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    /** A rule's name and default. */
    public static final class Key<T> {
        private final String id;
        private final boolean initial;

        Key(String id, boolean initial) {
            this.id = id;
            this.initial = initial;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /** A true/false rule. */
    public static final class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        /** get. */
        public boolean m_46223_() {
            return value;
        }

        /** set(value, server). */
        public void m_46246_(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
