// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping: only what MelvaDex calls (+ CONTRACT.md's).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A key binding. {@link #press} (the host's {@code key} line) counts a click that {@link #m_90859_} then
 * consumes and holds the key down until the end of the client tick.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Type type;
    private final int key;
    private final KeyConflictContext context;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.context = context;
        this.type = type;
        this.key = key;
        this.category = category;
        ALL.put(name, this);
    }

    /** Presses the mapping of that name (as registered); false when no mapping has it (CONTRACT.md). */
    public static boolean press(String name) {
        KeyMapping mapping = ALL.get(name);
        if (mapping == null) {
            return false;
        }
        mapping.clickCount++;
        mapping.down = true;
        return true;
    }

    /** Releases every held key (the end of a client tick). */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.down = false;
        }
    }

    /** isDown: held this tick. */
    public boolean m_90857_() {
        return down;
    }

    /** consumeClick: true once for each press not yet consumed. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** matches(keysym, scancode): whether a key press is this mapping's key. */
    public boolean m_90832_(int keysym, int scancode) {
        if (type == InputConstants.Type.SCANCODE) {
            return key == scancode;
        }
        return type == InputConstants.Type.KEYSYM && key == keysym;
    }

    /** getTranslatedKeyMessage: the bound key's name, e.g. "R". */
    public Component m_90863_() {
        return Component.m_237113_(InputConstants.keyName(type, key));
    }
}
