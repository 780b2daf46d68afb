// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemCooldowns: only what MelvaDex calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** A player's item cooldowns, counted in the player's own ticks ({@link #m_41518_} once per player tick). */
public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tickCount;

    /** isOnCooldown. */
    public boolean m_41519_(Item item) {
        Integer end = ends.get(item);
        return end != null && end > tickCount;
    }

    /** addCooldown: the item cannot be used for the next {@code ticks} ticks. */
    public void m_41524_(Item item, int ticks) {
        ends.put(item, tickCount + ticks);
    }

    /** tick: one player tick passes; finished cooldowns are dropped. */
    public void m_41518_() {
        tickCount++;
        ends.values().removeIf(end -> end <= tickCount);
    }
}
