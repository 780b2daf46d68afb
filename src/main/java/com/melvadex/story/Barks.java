package com.melvadex.story;

import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.StoryPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Ambient NPC lines: the server picks a bark matching the moment and its conditions,
 * and sends it to the client to draw.
 */
public final class Barks {

    /** Minimum ticks between two barks from one NPC, whatever their condition says. */
    private static final int BREATH = 500;

    private Barks() {}

    /** One line, if the moment calls for it. True when a bark was sent. */
    public static boolean say(NpcEntity entity, ServerPlayer player, String moment) {
        StoryContent.NpcDef npc = StoryContent.npc(entity.npcId());
        if (npc == null || npc.barks().isEmpty() || Conversations.talking(player)) return false;
        StoryData data = Story.data(player);
        long now = player.m_284548_().m_46467_();

        // The stamps live in this player's StoryData, so the BREATH pause applies per player and
        // per NPC.
        String breath = "bark:" + npc.id();
        // Hurt barks ignore the pause between barks.
        if (!moment.equals("hurt") && data.stamped(breath) && now - data.stamp(breath) < BREATH)
            return false;

        Ctx ctx = new Ctx(player, npc.id(), entity, entity.place(), entity.anchor());
        for (StoryContent.Bark bark : npc.barks()) {
            if (!bark.on().equals(moment)) continue;
            String key = "b:" + npc.id() + ":" + bark.id();
            // A once-bark is spent for good after it plays. Any other bark waits out its own
            // cooldown from its last stamp.
            boolean used = bark.once() ? data.flag(key)
                    : data.stamped(key) && now - data.stamp(key) < bark.cooldown();
            if (used || !bark.when().test(ctx)) continue;

            // The first eligible bark in list order wins, so list order acts as priority.
            if (bark.once()) data.setFlag(key);
            data.setStamp(key, now);
            // Hurt barks reset the pause too, even though they ignore it themselves.
            data.setStamp(breath, now);

            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", npc.shownName(data));
            tag.m_128359_("Text", bark.text());
            tag.m_128359_("Blip", npc.blip() == null ? "" : npc.blip().toString());
            tag.m_128350_("BlipPitch", npc.blipPitch());
            tag.m_128405_("Entity", entity.m_19879_());
            CWNetwork.sendTo(player, new StoryPacket(4, tag));
            if (!bark.anim().isEmpty()) entity.gesture(bark.anim());
            return true;
        }
        return false;
    }
}
