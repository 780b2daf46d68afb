package com.melvadex.story;

import com.melvadex.config.MelvaDexConfig;
import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.StoryPacket;
import com.melvadex.world.ModDimensions;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * The conversation runner. One state machine serves every NPC: it walks the NPC's dialogue from node to node, sends the
 * lines and choices to the client, and acts on the player's answers. An answer carries back only a choice id, which is
 * checked against what was on offer.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Conversations {
	private static final Logger LOG = LogUtils.getLogger();
	/**
	 * At most one open conversation per player, keyed by the player's UUID. Entries live only in
	 * memory; onStopped drops them all.
	 */
	private static final Map<UUID, Talk> TALKS = new HashMap<>();

	/** Beyond this from where they stood, the conversation is over. */
	public static final double LEASH = 9.0D;

	/** ~20 minutes without an answer from the player: the conversation is dropped. */
	private static final int SILENCE = 24_000;

	private Conversations() {}

	/** One open conversation, kept by the runner and not part of the saved record. */
	private static final class Talk {
		final Ctx ctx;
		final StoryContent.NpcDef npc;
		final StoryContent.DialogueDef dialogue;
		final Vec3 where;
		StoryContent.Node node;
		/** This node's shown lines, variant applied. */
		List<StoryContent.Line> lines = List.of();
		/** The choices offered, in order. */
		List<StoryContent.Choice> offered = List.of();
		/** The last line index whose actions have run. */
		int shown = -1;
		/**
		 * The node's after actions run at most once per visit to a node; enter resets this.
		 */
		boolean afterDone;
		/**
		 * Goes up by one for each page sent. An answer must echo the current value or it is
		 * ignored.
		 */
		int serial;
		/**
		 * Server ticks since the last answer that carried the current serial.
		 */
		int silence;
		boolean first = true;

		Talk(final Ctx ctx, final StoryContent.NpcDef npc, final StoryContent.DialogueDef dialogue) {
			this.ctx = ctx;
			this.npc = npc;
			this.dialogue = dialogue;
			// Fixed when the talk starts. For a talk without an entity, the leash is measured from
			// this point.
			this.where = ctx.entity != null ? ctx.entity.m_20182_() : ctx.player.m_20182_();
		}
	}

	/** Start a conversation with an NPC entity at its dialogue's entry. */
	public static boolean start(final ServerPlayer player, final NpcEntity entity) {
		return start(player, entity.npcId(), entity, entity.place(), entity.anchor(), null);
	}

	/**
	 * Start a conversation, with an entity or without one, at the given node or else where the dialogue's entry leads.
	 */
	public static boolean start(final ServerPlayer player, final String npcId, @Nullable final NpcEntity entity,
	    final String place, @Nullable final BlockPos anchor, @Nullable final String node) {
		final StoryContent.NpcDef npc = StoryContent.npc(npcId);
		final StoryContent.DialogueDef dialogue = npc == null ? null : StoryContent.dialogue(npc.dialogue());
		if (npc == null || dialogue == null) {
			player.m_5661_(Component.m_237113_("[story] \"" + npcId + "\" has nothing to say (see /melvadex story check)"), false);
			return false;
		}
		if (player.m_5833_() || !player.m_6084_()) return false;
		// end stamps and syncs the previous NPC's talk before this one's state is built.
		end(player, false); // one conversation at a time
		Deeds.refresh(player); // deeds and quests up to date before the first line is chosen
		Quests.check(player);
		final Ctx ctx = new Ctx(player, npcId, entity, place, anchor);
		final Talk talk = new Talk(ctx, npc, dialogue);
		// The entry is picked before the talk count and met flag change, so entry conditions see
		// the state from before this talk.
		final String at = node != null ? node : pick(ctx, dialogue.entry());
		ctx.data.bump("talks:" + npcId);
		ctx.data.setFlag("met_" + npcId);
		// Registered before enter, because enter may end the talk at once; end has to find it here
		// to remove it.
		TALKS.put(player.m_20148_(), talk);
		// Begun before enter, so an immediate end still pairs endTalk with this call.
		if (entity != null) entity.beginTalk(player);
		enter(talk, at);
		return true;
	}

	/** Where the first way whose condition holds leads; null when none does. */
	@Nullable
	private static String pick(final Ctx ctx, final List<StoryContent.Way> ways) {
		// Order matters: the first way that holds wins, and a null result makes enter end the
		// talk.
		for (final StoryContent.Way way : ways) if (way.when().test(ctx)) return way.to();
		return null;
	}

	/**
	 * Walk from node to node until one has lines or choices to show. A missing node or {@code @end} ends the
	 * conversation; {@code @hub} goes to the dialogue's hub. More than 32 silent hops count as a loop.
	 */
	private static void enter(final Talk talk, @Nullable String to) {
		final Ctx ctx = talk.ctx;
		// Every node visited counts as a hop, silent ones included. A chain of 32 silent nodes
		// ends the talk.
		for (int hops = 0; hops < 32; hops++) {
			// A null hub ends the talk like a missing node does.
			if ("@hub".equals(to)) to = talk.dialogue.hub();
			final StoryContent.Node node = to == null || "@end".equals(to) ? null : talk.dialogue.nodes().get(to);
			if (node == null) {
				end(ctx.player, true);
				return;
			}
			talk.node = node;
			talk.shown = -1;
			talk.afterDone = false;
			ctx.data.bump("n:" + ctx.npc + ":" + node.id());
			// Enter actions run before variants and choices are tested, so they can set the flags
			// and vars those read.
			node.enter().forEach(action -> action.run(ctx));

			// The first variant whose condition holds speaks instead of the template; a once-only variant speaks a single time.
			List<StoryContent.Line> lines = node.lines();
			for (final StoryContent.Variant variant : node.variants()) {
				final String seen = "v:" + ctx.npc + ":" + node.id() + ":" + variant.id();
				// A once-only variant already spoken is skipped even when its condition holds. The
				// flag is set only when it is chosen.
				if (variant.once() && ctx.data.flag(seen)) continue;
				if (!variant.when().test(ctx)) continue;
				lines = variant.lines();
				if (variant.once()) ctx.data.setFlag(seen);
				break;
			}
			final List<StoryContent.Choice> offered = new ArrayList<>();
			// A taken once-only choice is hidden without testing its condition.
			for (final StoryContent.Choice choice : node.choices())
				if (!choice.once() || !ctx.data.flag(taken(ctx, node, choice))) if (choice.when().test(ctx)) offered.add(choice);
			talk.lines = lines;
			talk.offered = offered;

			// A silent node runs its after actions and moves on by its next ways, costing one hop.
			if (lines.isEmpty() && offered.isEmpty()) {
				after(talk);
				to = pick(ctx, node.next());
				continue;
			}
			// The page's args are read here, so vars a line shows must come from enter actions,
			// not from line actions, which run afterwards.
			send(talk);
			if (lines.isEmpty()) after(talk); else showThrough(talk, 0);
			return;
		}
		LOG.error("Dialogue {} goes round in a ring at node {}: conversation ended", talk.dialogue.id(), to);
		end(ctx.player, true);
	}

	private static String taken(final Ctx ctx, final StoryContent.Node node, final StoryContent.Choice choice) {
		return "c:" + ctx.npc + ":" + node.id() + ":" + choice.id();
	}

	/** Run the actions of every line up to the index not yet shown, and let the speaker act them out. */
	private static void showThrough(final Talk talk, final int index) {
		final int to = Math.min(index, talk.lines.size() - 1);
		for (int i = talk.shown + 1; i <= to; i++) {
			final StoryContent.Line line = talk.lines.get(i);
			line.actions().forEach(action -> action.run(talk.ctx));
			if (talk.ctx.entity != null) talk.ctx.entity.speak(line.anim(), talk.npc.mood(line.mood()));
		}
		talk.shown = Math.max(talk.shown, to);
	}

	private static void after(final Talk talk) {
		if (talk.afterDone) return;
		talk.afterDone = true;
		talk.node.after().forEach(action -> action.run(talk.ctx));
	}

	/** Send the current node to the client: speaker, lines and the choices on offer. */
	private static void send(final Talk talk) {
		final Ctx ctx = talk.ctx;
		final CompoundTag tag = new CompoundTag();
		// Pre-incremented, so the first page carries 1.
		tag.m_128405_("Serial", ++talk.serial);
		tag.m_128359_("Npc", talk.npc.id());
		tag.m_128359_("Name", talk.npc.shownName(ctx.data));
		tag.m_128359_("Title", talk.npc.title());
		tag.m_128405_("Entity", ctx.entity == null ? -1 : ctx.entity.m_19879_());
		tag.m_128359_("Blip", talk.npc.blip() == null ? "" : talk.npc.blip().toString());
		tag.m_128350_("BlipPitch", talk.npc.blipPitch());
		tag.m_128379_("First", talk.first);
		talk.first = false;

		final ListTag lines = new ListTag();
		for (final StoryContent.Line line : talk.lines) {
			final CompoundTag l = new CompoundTag();
			l.m_128359_("Text", line.text());
			l.m_128405_("Mood", talk.npc.mood(line.mood()));
			// The arguments go as JSON components; an unknown one shows as "?".
			final ListTag args = new ListTag();
			for (final String name : line.args()) {
				final Component value = ctx.vars.get(name);
				args.add(StringTag.m_129297_(Component.Serializer.m_130703_(value == null ? Component.m_237113_("?") : value)));
			}
			l.m_128365_("Args", args);
			lines.add(l);
		}
		tag.m_128365_("Lines", lines);

		final ListTag choices = new ListTag();
		for (final StoryContent.Choice choice : talk.offered) {
			final CompoundTag c = new CompoundTag();
			c.m_128359_("Id", choice.id());
			c.m_128359_("Text", choice.text());
			c.m_128405_("Style", choice.style());
			// Taken once-only choices are never offered, so Seen can only be true for repeatable
			// ones.
			c.m_128379_("Seen", ctx.data.flag(taken(ctx, talk.node, choice)));
			choices.add(c);
		}
		tag.m_128365_("Choices", choices);
		// This says only that next ways exist. None of them may hold, in which case Next ends the
		// talk.
		tag.m_128379_("More", talk.offered.isEmpty() && !talk.node.next().isEmpty());
		CWNetwork.sendTo(ctx.player, new StoryPacket(0, tag));
	}

	/** A player's answer. The player is the key: nobody else's answer can reach in and walk them somewhere. */
	public static void reply(final ServerPlayer player, final int what, final CompoundTag data) {
		final Talk talk = TALKS.get(player.m_20148_());
		if (talk == null) {
			// A client still showing a page the server no longer holds is told to close. A Bye (3)
			// needs no reply.
			if (what != 3) CWNetwork.sendTo(player, new StoryPacket(1, new CompoundTag()));
			return;
		}
		// Bye is handled before the serial check, so it closes even with a stale page.
		if (what == 3) {
			end(player, false);
			return;
		}
		if (data.m_128451_("Serial") != talk.serial) return; // an answer to a page that is gone
		talk.silence = 0;
		// This is -1 when the node has no lines.
		final int last = talk.lines.size() - 1;
		switch (what) {
			// The player has read up to a line.
			case 0 -> showThrough(talk, data.m_128451_("Line"));
			// Next shows the rest of the lines first, then walks on when there are no choices.
			case 1 -> {
				showThrough(talk, last);
				after(talk);
				// With choices on offer, Next only reveals the rest of the lines and stays on the
				// node.
				if (talk.offered.isEmpty()) enter(talk, pick(talk.ctx, talk.node.next()));
			}
			case 2 -> {
				final String id = data.m_128461_("Choice");
				StoryContent.Choice chosen = null;
				// If two offered choices share an id, the later one is taken.
				for (final StoryContent.Choice choice : talk.offered) if (choice.id().equals(id)) chosen = choice;
				if (chosen == null) return; // never offered, so it is ignored
				showThrough(talk, last);
				after(talk);
				// The taken flag is set before the choice's actions and the next node, so both can
				// read it.
				talk.ctx.data.setFlag(taken(talk.ctx, talk.node, chosen));
				chosen.actions().forEach(action -> action.run(talk.ctx));
				// The choice's ways are picked after its actions run, so those actions can steer
				// the walk.
				enter(talk, pick(talk.ctx, chosen.go()));
			}
			default -> {}
		}
	}

	/**
	 * The single door everything closes by: Bye, walking off, being hit, dying. tellTheirGame=false means the client
	 * already closed its screen itself and needs no packet.
	 */
	public static void end(final ServerPlayer player, final boolean tellTheirGame) {
		// The talk is removed first, so a repeated or re-entrant end finds nothing and returns.
		final Talk talk = TALKS.remove(player.m_20148_());
		if (talk == null) return;
		// Records the time of the last talk with this NPC.
		talk.ctx.data.setStamp("talk:" + talk.ctx.npc, talk.ctx.now());
		if (talk.ctx.entity != null) talk.ctx.entity.endTalk(player);
		if (tellTheirGame) CWNetwork.sendTo(player, new StoryPacket(1, new CompoundTag()));
		Story.sync(player);
	}

	public static boolean talking(final ServerPlayer player) {
		return TALKS.containsKey(player.m_20148_());
	}

	/** The player talking to this entity, the nearest one if there are several; null if none. */
	@Nullable
	public static ServerPlayer talker(final NpcEntity entity) {
		ServerPlayer best = null;
		for (final Talk talk : TALKS.values())
			if (talk.ctx.entity == entity) {
				// Ties keep the first talk found. HashMap order is unspecified.
				if (best == null || talk.ctx.player.m_20280_(entity) < best.m_20280_(entity)) best = talk.ctx.player;
			}
		return best;
	}

	@SubscribeEvent
	public static void onServerTick(final TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || TALKS.isEmpty()) return;
		// Iterates over a copy, because end removes entries from TALKS during the loop.
		for (final Talk talk : new ArrayList<>(TALKS.values())) {
			final ServerPlayer player = talk.ctx.player;
			final NpcEntity entity = talk.ctx.entity;
			// Short-circuit: silence counts only while the player is present and alive. It ends
			// the talk on the 24,001st tick.
			boolean over = player.m_213877_() || !player.m_6084_() || ++talk.silence > SILENCE;
			final boolean walkedOff;
			if (over || entity == null) {
				// Squared distance against LEASH*LEASH (81), measured from the start point.
				walkedOff = !over && player.m_20182_().m_82557_(talk.where) > LEASH * LEASH;
			} else {
				// With an entity, the talk also ends when the entity is gone or in another level.
				// The leash then follows the entity's current position.
				over = !entity.m_6084_() || entity.m_9236_() != player.m_9236_();
				walkedOff = !over && entity.m_20280_(player) > LEASH * LEASH;
			}
			if (!over && !walkedOff) continue;
			// The close packet goes first. The farewell follows only for a walk-off from a living
			// entity.
			end(player, true);
			// Say goodbye to a player who walked away.
			if (walkedOff && entity != null && entity.m_6084_()) Barks.say(entity, player, "farewell");
		}
	}

	/** Any damage taken ends the conversation. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onHurt(final LivingHurtEvent event) {
		// LOWEST priority sees other handlers' cancelling or changed amount. Cancelled hits and
		// zero damage keep the talk.
		if (event.getEntity() instanceof final ServerPlayer player && !event.isCanceled() && event.getAmount() > 0.0F) end(player, true);
	}

	@SubscribeEvent
	public static void onDeath(final LivingDeathEvent event) {
		if (event.getEntity() instanceof final ServerPlayer player) end(player, true);
	}

	@SubscribeEvent
	public static void onLogout(final PlayerEvent.PlayerLoggedOutEvent event) {
		// No packet, because the client is leaving.
		if (event.getEntity() instanceof final ServerPlayer player) end(player, false);
	}

	@SubscribeEvent
	public static void onChangeDimension(final PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof final ServerPlayer player) end(player, true);
	}

	/** A stopped server keeps no conversations. */
	@SubscribeEvent
	public static void onStopped(final ServerStoppedEvent event) {
		// Cleared without end, so no stamps, endTalk or packets.
		TALKS.clear();
	}

	/** Send the journal to the player. */
	public static void openJournal(final ServerPlayer player) {
		// Bring deeds and quests up to date before the page is built.
		Deeds.refresh(player);
		Quests.check(player);
		final CompoundTag view = Story.clientView(player);

		// Directions to each active quest, when enabled and only inside Aurelia.
		if (MelvaDexConfig.JOURNAL_DIRECTIONS.get() && player.m_9236_().m_46472_() == ModDimensions.AURELIA) {
			final StoryData data = Story.data(player);
			final Ctx ctx = Ctx.of(player, "");
			// 10 is NBT's compound type, so only compound entries are read.
			final ListTag quests = view.m_128437_("Quests", 10);
			for (int i = 0; i < quests.size(); i++) {
				final CompoundTag q = quests.m_128728_(i);
				if (data.quest(q.m_128461_("Id")) != StoryData.QuestState.ACTIVE) continue;
				final Guide.Found f = Guide.find(ctx, "@quest:" + q.m_128461_("Id"));
				// Quests the guide cannot locate get no Where entry.
				if (f != null) q.m_128359_("Where",
				    Component.Serializer.m_130703_(Component.m_237110_("journal.melvadex.where", f.place(), f.paces(), f.way())));
			}
		}

		CWNetwork.sendTo(player, new StoryPacket(2, view));
	}
}
