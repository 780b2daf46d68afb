package com.melvadex.story;

import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.player.PlayerDataEvents;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Everything a node's lines, conditions and actions can read: this player's book, this conversation's partner, where the
 * two of them are standing.
 */
public final class Ctx {
	public final ServerPlayer player;
	public final StoryData data;
	/** Who is talking - "" for a context without an NPC. */
	public final String npc;
	/** The entity speaking, when there is one. */
	@Nullable
	public final NpcEntity entity;
	public final String place;
	/** Where the conversation is anchored: the given anchor, else the entity's position, else the player's. */
	public final BlockPos anchor;
	/** The substitution table a line's {@code Args} index into. */
	public final Map<String, Component> vars = new HashMap<>();
	/** A random value rolled once when the context is made, so chance conditions agree with themselves. */
	public final long dice;

	public Ctx(final ServerPlayer player, final String npc, @Nullable final NpcEntity entity, final String place, @Nullable final BlockPos anchor) {
		this.player = player;
		this.data = PlayerDataEvents.get(player).story();
		// A null npc or place becomes "".
		this.npc = npc == null ? "" : npc;
		this.entity = entity;
		this.place = place == null ? "" : place;
		this.anchor = anchor != null ? anchor.m_7949_() : (entity != null ? entity.m_20183_() : player.m_20183_());
		// One roll per context. Each conversation makes a new Ctx, so chance conditions agree
		// within a talk but reroll in the next.
		this.dice = player.m_217043_().m_188505_();
		// Always available, so a line needs no action just to greet its reader.
		vars.put("player", player.m_5446_());
	}

	/** A speaker-less context for things said outside any conversation. */
	public static Ctx of(final ServerPlayer player, final String npc) {
		// No entity, no place and no anchor, so the anchor falls back to the player.
		return new Ctx(player, npc, null, "", null);
	}

	public ServerLevel level() {
		return player.m_284548_();
	}

	public long now() {
		return player.m_284548_().m_46467_();
	}

	/** The key tied to this anchor: {@code KEY@x,y,z}. */
	public String here(final String key) {
		// With key "bell" and anchor 10,64,-3, this gives "bell@10,64,-3".
		return key + "@" + anchor.m_123341_() + "," + anchor.m_123342_() + "," + anchor.m_123343_();
	}
}
