/*
 * Keeps the last player data tag the server sent, offers typed readers for it, and tells
 * ClientStory when a sync changes the deeds mark.
 */
package com.melvadex.client;

import com.melvadex.client.story.ClientStory;

import net.minecraft.nbt.CompoundTag;

public final class ClientPlayerData {
    /**
     * Starts empty, so the readers return values even before the first sync.
     */
    private static CompoundTag data = new CompoundTag();

    private ClientPlayerData() {}

    public static void update(CompoundTag tag) {
        // The mark is read before and after the data is replaced, so deedsChanged fires only when
        // this sync changed it.
        String before = ClientStory.deedsMark();
        data = tag.m_6426_();
        if (!before.equals(ClientStory.deedsMark())) ClientStory.deedsChanged();
    }

    public static CompoundTag get() { return data; }
    public static int flaskCharges() { return data.m_128451_("FlaskCharges"); }
    public static int flaskMax() { return data.m_128451_("FlaskMax"); }
    public static int tears() { return data.m_128451_("Tears"); }
}
