// Stand-in for Minecraft 1.20.1's net.minecraft.commands.SharedSuggestionProvider: only what MelvaDex calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

/**
 * Completion helpers: each offers the candidates that the typed text starts, either from the beginning or
 * from after one of the candidate's underscores ("moon" finds "blood_moon").
 */
public final class SharedSuggestionProvider {
    private SharedSuggestionProvider() {
    }

    /** suggest(Iterable, builder). */
    public static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (matches(typed, candidate.toLowerCase(Locale.ROOT))) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    public static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        return m_82970_(candidates, builder);
    }

    /** suggest(Stream, builder). */
    public static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        return m_82970_(candidates::iterator, builder);
    }

    /** suggest(String[], builder). */
    public static CompletableFuture<Suggestions> m_82967_(String[] candidates, SuggestionsBuilder builder) {
        return m_82970_(Arrays.asList(candidates), builder);
    }

    private static boolean matches(String typed, String candidate) {
        int at = 0;
        while (!candidate.startsWith(typed, at)) {
            int underscore = candidate.indexOf('_', at);
            if (underscore < 0) {
                return false;
            }
            at = underscore + 1;
        }
        return true;
    }
}
