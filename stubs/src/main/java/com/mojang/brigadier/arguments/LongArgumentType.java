// Stand-in for Brigadier's com.mojang.brigadier.arguments.LongArgumentType: only what MelvaDex calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Long argument over the whole long range (the mod uses no narrower one). */
public final class LongArgumentType implements ArgumentType<Long> {
    private LongArgumentType() {
    }

    public static LongArgumentType longArg() {
        return new LongArgumentType();
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        return reader.readLong();
    }
}
