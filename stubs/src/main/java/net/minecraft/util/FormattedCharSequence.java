// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSequence: only what MelvaDex calls.
package net.minecraft.util;

/** Styled text as a sequence of code points fed to a sink, e.g. one wrapped line of a Font. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** EMPTY: feeds nothing. */
    FormattedCharSequence f_13691_ = sink -> true;

    /** accept(sink): feeds each code point in order; stops, returning false, when the sink does. */
    boolean m_13731_(FormattedCharSink sink);
}
