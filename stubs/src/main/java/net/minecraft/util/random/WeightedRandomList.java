// Stand-in for Minecraft 1.20.1's net.minecraft.util.random.WeightedRandomList: only what MelvaDex calls.
package net.minecraft.util.random;

import java.util.List;

/** A list of weighted entries (a biome's spawners of one category). */
public final class WeightedRandomList<E> {
    private final List<E> items;

    private WeightedRandomList(List<E> items) {
        this.items = List.copyOf(items);
    }

    /** create(items) */
    public static <E> WeightedRandomList<E> m_146328_(List<E> items) {
        return new WeightedRandomList<>(items);
    }

    /** unwrap(): the entries. */
    public List<E> m_146338_() {
        return items;
    }
}
