/*
 * Holds one player's story state in seven string-keyed collections: flags, int counters, long
 * timestamps, quest states, quest steps, deeds and found entries. The accessors returning
 * collections hand out the live sets and maps, so changes to them change this record. Quests and
 * deeds keep insertion order; the rest use hash order. save writes everything to one CompoundTag,
 * and load first clears, then rebuilds from that layout.
 */
package com.melvadex.story;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * The story a player has lived through: the flags set, the counters and timestamps, the quests and
 * their steps, the deeds their book keeps, and what they have found.
 */
public final class StoryData {

    /** Where a quest stands. */
    public enum QuestState {
        /**
         * Order matters: atLeast compares positions, and the client receives ordinals.
         */
        UNAVAILABLE, OFFERED, ACTIVE, READY, COMPLETED, CLAIMED;

        /**
         * True for the same state or any later one, e.g. CLAIMED.atLeast(READY) is true.
         */
        public boolean atLeast(QuestState other) {
            return ordinal() >= other.ordinal();
        }

        /**
         * Matches names ignoring case and returns null for an unknown name, which load skips.
         */
        public static QuestState of(String name) {
            for (QuestState s : values()) {
                if (s.name().equalsIgnoreCase(name)) return s;
            }
            return null;
        }
    }

    private final Set<String> flags = new HashSet<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Long> stamps = new HashMap<>();
    /**
     * Only states other than UNAVAILABLE are stored here; quest reports a missing id as
     * UNAVAILABLE.
     */
    private final Map<String, QuestState> quests = new LinkedHashMap<>();
    private final Map<String, Integer> steps = new HashMap<>();
    private final Set<String> deeds = new LinkedHashSet<>();
    private final Set<String> found = new HashSet<>();

    // -------- flags --------

    public boolean flag(String name) {
        return flags.contains(name);
    }

    public void setFlag(String name) {
        flags.add(name);
    }

    public void clearFlag(String name) {
        flags.remove(name);
    }

    public Set<String> flags() {
        return flags;
    }

    // -------- counters --------

    public int count(String key) {
        // Missing counters read as 0.
        return counts.getOrDefault(key, 0);
    }

    public void setCount(String key, int value) {
        counts.put(key, value);
    }

    public int bump(String key) {
        // A missing key starts at 1; the new value is returned.
        return counts.merge(key, 1, Integer::sum);
    }

    public Map<String, Integer> counts() {
        return counts;
    }

    /** Each person has their own trust counter, held between 0 and 12. */
    public int trust(String npc) {
        return count("trust:" + npc);
    }

    public void addTrust(String npc, int amount) {
        // The result is clamped after adding, e.g. 10 plus 5 stores 12 and 2 minus 5 stores 0.
        setCount("trust:" + npc, Math.max(0, Math.min(12, trust(npc) + amount)));
    }

    // -------- timestamps --------

    public boolean stamped(String key) {
        return stamps.containsKey(key);
    }

    public long stamp(String key) {
        // A missing stamp reads as a large negative number rather than 0; stamped tells missing
        // and set apart.
        return stamps.getOrDefault(key, Long.MIN_VALUE / 4);
    }

    public void setStamp(String key, long time) {
        stamps.put(key, time);
    }

    // -------- quests --------

    public QuestState quest(String id) {
        return quests.getOrDefault(id, QuestState.UNAVAILABLE);
    }

    public void setQuest(String id, QuestState state) {
        // Going back to UNAVAILABLE also drops the quest's step, so it restarts at 0; other states
        // keep the step.
        if (state == QuestState.UNAVAILABLE) {
            quests.remove(id);
            steps.remove(id);
        } else {
            quests.put(id, state);
        }
    }

    public int step(String id) {
        return steps.getOrDefault(id, 0);
    }

    public void setStep(String id, int step) {
        // Steps are stored even for quests with no state, and they survive load.
        steps.put(id, step);
    }

    public Map<String, QuestState> quests() {
        return quests;
    }

    // -------- deeds --------

    public boolean deed(String id) {
        return deeds.contains(id);
    }

    /** @return {@code true} when the deed was not ticked before. */
    public boolean addDeed(String id) {
        return deeds.add(id);
    }

    /** Takes a deed away again. */
    public void clearDeed(String id) {
        deeds.remove(id);
    }

    public Set<String> deeds() {
        return deeds;
    }

    // -------- the catalogue --------

    public Set<String> found() {
        return found;
    }

    /** How many kinds were found; entries written as {@code kind@where} count once per kind. */
    public int foundKinds() {
        Set<String> kinds = new HashSet<>();
        for (String f : found) {
            // Only the text before the first "@" counts, e.g. {"fern@cave", "fern@hill", "moss"}
            // gives 2 kinds.
            kinds.add(f.contains("@") ? f.substring(0, f.indexOf('@')) : f);
        }
        return kinds.size();
    }

    public boolean foundKind(String kind) {
        for (String f : found) {
            // Matches "kind" itself or any "kind@..." entry, so "fern" does not match
            // "ferns@cave".
            if (f.equals(kind) || f.startsWith(kind + "@")) return true;
        }
        return false;
    }

    public void clear() {
        // load calls this first, so nothing from an earlier state survives a load.
        flags.clear();
        counts.clear();
        stamps.clear();
        quests.clear();
        steps.clear();
        deeds.clear();
        found.clear();
    }

    // -------- saving --------

    private static ListTag strings(Iterable<String> values) {
        ListTag list = new ListTag();
        // Saves each value as a string tag, in the set's iteration order.
        values.forEach(v -> list.add(StringTag.m_129297_(v)));
        return list;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Flags", strings(flags));
        tag.m_128365_("Deeds", strings(deeds));
        tag.m_128365_("Found", strings(found));
        CompoundTag counts = new CompoundTag();
        this.counts.forEach(counts::m_128405_);
        tag.m_128365_("Counts", counts);
        CompoundTag stamps = new CompoundTag();
        this.stamps.forEach(stamps::m_128356_);
        tag.m_128365_("Stamps", stamps);
        CompoundTag quests = new CompoundTag();
        // States are saved by name, so reordering the enum keeps old saves readable but renaming a
        // state drops it on load.
        this.quests.forEach((id, state) -> quests.m_128359_(id, state.name()));
        tag.m_128365_("Quests", quests);
        CompoundTag steps = new CompoundTag();
        this.steps.forEach(steps::m_128405_);
        tag.m_128365_("Steps", steps);
        return tag;
    }

    public void load(CompoundTag tag) {
        clear();
        // 8 is the string tag type
        for (Tag t : tag.m_128437_("Flags", 8)) {
            flags.add(t.m_7916_());
        }
        for (Tag t : tag.m_128437_("Deeds", 8)) {
            deeds.add(t.m_7916_());
        }
        for (Tag t : tag.m_128437_("Found", 8)) {
            found.add(t.m_7916_());
        }
        CompoundTag counts = tag.m_128469_("Counts");
        for (String k : counts.m_128431_()) {
            this.counts.put(k, counts.m_128451_(k));
        }
        CompoundTag stamps = tag.m_128469_("Stamps");
        for (String k : stamps.m_128431_()) {
            this.stamps.put(k, stamps.m_128454_(k));
        }
        CompoundTag quests = tag.m_128469_("Quests");
        for (String k : quests.m_128431_()) {
            QuestState state = QuestState.of(quests.m_128461_(k));
            // Unreadable names and UNAVAILABLE are dropped rather than stored.
            if (state != null && state != QuestState.UNAVAILABLE) this.quests.put(k, state);
        }
        CompoundTag steps = tag.m_128469_("Steps");
        for (String k : steps.m_128431_()) {
            // Steps load as written, without checking that a matching quest state exists.
            this.steps.put(k, steps.m_128451_(k));
        }
    }
}
