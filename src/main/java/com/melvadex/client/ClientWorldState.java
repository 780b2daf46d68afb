/*
 * Keeps the client's copy of the synced event tag as static state. update stores a tag derived
 * from the incoming one, recomputes a wanted level for each of the four ids and bumps version.
 * tick eases a blend value toward 1 while the Event string is non-empty and toward 0 otherwise.
 * Readers poll version to notice changes and pass the partial tick to eventBlend to interpolate
 * between the last two ticks.
 */
package com.melvadex.client;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;

/** Client-side copy of the synced world event state. */
public final class ClientWorldState {
    private static CompoundTag data = new CompoundTag();
    private static float eventBlend;
    private static float eventBlendOld;
    /**
     * One slot per entry of IDS, at the same index.
     */
    private static final float[] WANTED = new float[4];
    private static final String[] IDS = {"blood_moon", "aurora", "starfall", "ember_rain"};
    /** Bumped on every change. */
    private static int version;

    private ClientWorldState() {}

    public static void update(CompoundTag tag) {
        data = tag.m_6426_();
        String event = data.m_128461_("Event");
        CompoundTag show = data.m_128469_("Show");
        for (int i = 0; i < IDS.length; i++) {
            // The larger of the two values is kept, so the active event always scores 1 and any
            // other id uses its Show entry; with Event "blood_moon" and a Show value of 0.4 for
            // aurora, index 0 gets 1 and index 1 gets 0.4.
            WANTED[i] = Math.max(IDS[i].equals(event) ? 1f : 0f, show.m_128457_(IDS[i]));
        }
        version++;
    }

    public static float wanted(int i) { return WANTED[i]; }

    /** Changes on every update and on clear. */
    public static int version() { return version; }

    public static String activeEvent() { return data.m_128461_("Event"); }

    public static boolean isEvent(String id) {
        return id.equals(data.m_128461_("Event"));
    }

    public static void tick() {
        eventBlendOld = eventBlend;
        float target = data.m_128461_("Event").isEmpty() ? 0f : 1f;
        // Each tick closes 2% of the remaining gap, so starting from 0 toward 1 the value is 0.02
        // after one tick and about 0.33 after twenty.
        eventBlend += (target - eventBlend) * 0.02f;
    }

    public static float eventBlend(float partialTick) {
        return eventBlendOld + (eventBlend - eventBlendOld) * partialTick;
    }

    public static void clear() {
        data = new CompoundTag();
        // Both blend values drop to zero together, so the blend cuts out at once instead of
        // fading.
        eventBlendOld = eventBlend = 0f;
        Arrays.fill(WANTED, 0f);
        version++;
    }
}
