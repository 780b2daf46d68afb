// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: only what MelvaDex calls.
package com.mojang.brigadier.exceptions;

import javax.annotation.Nullable;

/**
 * A command line that cannot be parsed or run. It carries the message shown to the player and, when it
 * comes from parsing, the typed input and the cursor where parsing stopped.
 */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String rawMessage;
    @Nullable
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, @Nullable String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the position: what the chat shows on its first line. */
    public String getRawMessage() {
        return rawMessage;
    }

    /** Up to ten characters before the cursor, the rest of the line, then {@code <--[HERE]}; null without input. */
    @Nullable
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int at = Math.min(input.length(), cursor);
        StringBuilder out = new StringBuilder();
        if (at > CONTEXT_AMOUNT) {
            out.append("...");
        }
        out.append(input, Math.max(0, at - CONTEXT_AMOUNT), at).append(input.substring(at)).append("<--[HERE]");
        return out.toString();
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }
}
