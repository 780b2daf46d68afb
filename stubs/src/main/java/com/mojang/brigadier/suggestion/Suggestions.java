// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions: only what MelvaDex calls.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

/** Completions, each replacing the line from {@code start} to its end; sorted, without repeats. */
public class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, Collection<String> texts) {
        this.start = start;
        this.list = List.copyOf(new TreeSet<>(texts));
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(0, List.of()));
    }

    public int getStart() {
        return start;
    }

    public List<String> getList() {
        return list;
    }
}
