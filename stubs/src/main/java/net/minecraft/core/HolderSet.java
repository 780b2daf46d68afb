// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderSet: only what MelvaDex calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/** A fixed list of registry entries. */
public final class HolderSet<T> implements Iterable<Holder<T>> {
    private final List<Holder<T>> contents;

    private HolderSet(List<Holder<T>> contents) {
        this.contents = Collections.unmodifiableList(contents);
    }

    /** direct(holders...): a set of exactly these entries. */
    @SafeVarargs
    public static <T> HolderSet<T> m_205809_(Holder<T>... holders) {
        return new HolderSet<>(Arrays.asList(holders.clone()));
    }

    /** stream() */
    public Stream<Holder<T>> m_203614_() {
        return contents.stream();
    }

    /** size() */
    public int m_203632_() {
        return contents.size();
    }

    /** contains(holder) */
    public boolean m_203333_(Holder<T> holder) {
        return contents.contains(holder);
    }

    @Override
    public Iterator<Holder<T>> iterator() {
        return contents.iterator();
    }
}
