// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSink: only what MelvaDex calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives the code points of a FormattedCharSequence. */
@FunctionalInterface
public interface FormattedCharSink {
    /** accept(index, style, codePoint): false to stop. */
    boolean m_6411_(int index, Style style, int codePoint);
}
