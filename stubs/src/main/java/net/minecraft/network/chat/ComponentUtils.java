// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ComponentUtils: only what MelvaDex calls.
package net.minecraft.network.chat;

/** Helpers over components. */
public final class ComponentUtils {
    private ComponentUtils() {
    }

    /** wrapInSquareBrackets: "[" + the component + "]", as one component whose style covers all three. */
    public static MutableComponent m_130748_(Component component) {
        return Component.m_237113_("[").m_7220_(component).m_7220_(Component.m_237113_("]"));
    }
}
