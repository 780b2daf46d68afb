// Stand-in for Minecraft 1.20.1's net.minecraft.advancements.AdvancementProgress: only what MelvaDex calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** One player's progress on one advancement: which criteria are granted. */
public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> granted = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.criteria = advancement.getCriteria();
    }

    /** isDone(): every criterion granted (an advancement with none is never done). */
    public boolean m_8193_() {
        return !criteria.isEmpty() && granted.containsAll(criteria);
    }

    /** getRemainingCriteria(): the criteria not granted yet (a copy). */
    public Iterable<String> m_8219_() {
        List<String> out = new ArrayList<>();
        for (String c : criteria) {
            if (!granted.contains(c)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Grants a criterion; true when it was one of this advancement's and not granted before. */
    public boolean grant(String criterion) {
        return criteria.contains(criterion) && granted.add(criterion);
    }
}
