/*
 * Builds the "story" command tree, a set of testing and content tools that read and change one
 * player's story record. Each subcommand takes the calling player from the source, reads its
 * arguments and hands off to the story classes: Story.data for the per-player record, and Quests,
 * Deeds, Conversations, Presence and Guide for actions. Where a handler edits the record directly
 * it follows with Story.sync so the player's side sees the change. Id completions are drawn from
 * StoryContent, so they follow whatever content is loaded. Handlers return 1 on success and 0 when
 * nothing happened, except removeNpcs, which returns how many it removed.
 */
package com.melvadex.command;

import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.story.Conversations;
import com.melvadex.story.Ctx;
import com.melvadex.story.Deeds;
import com.melvadex.story.Guide;
import com.melvadex.story.Presence;
import com.melvadex.story.Quests;
import com.melvadex.story.Story;
import com.melvadex.story.StoryContent;
import com.melvadex.story.StoryData;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class StoryCommands {
    private StoryCommands() {}

    /**
     * Completes with every NPC id defined in StoryContent; the quest and deed providers below work
     * the same way over their own definitions.
     */
    private static final SuggestionProvider<CommandSourceStack> NPCS =
            (c, b) -> SharedSuggestionProvider.m_82981_(
                    StoryContent.npcs().stream().map(StoryContent.NpcDef::id), b);

    private static final SuggestionProvider<CommandSourceStack> QUESTS =
            (c, b) -> SharedSuggestionProvider.m_82981_(
                    StoryContent.quests().stream().map(StoryContent.QuestDef::id), b);

    private static final SuggestionProvider<CommandSourceStack> DEEDS =
            (c, b) -> SharedSuggestionProvider.m_82981_(
                    StoryContent.deeds().stream().map(StoryContent.DeedDef::id), b);

    public static LiteralArgumentBuilder<CommandSourceStack> story() {
        // Completions for the quest "what" argument are every QuestState name in lower case
        // followed by the three action words; quest() tries the action words first and sends any
        // other word to QuestState.of.
        List<String> states = new ArrayList<>(Arrays.stream(StoryData.QuestState.values())
                .map(s -> s.name().toLowerCase(Locale.ROOT)).toList());
        states.addAll(List.of("accept", "complete", "reward"));

        return Commands.m_82127_("story")
                // QA and content tooling
                .then(Commands.m_82127_("check")
                        .executes(StoryCommands::check))
                .then(Commands.m_82127_("talk")
                        .then(Commands.m_82129_("npc", StringArgumentType.word()).suggests(NPCS)
                                .executes(c -> talk(c, null))
                                .then(Commands.m_82129_("node", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            // Completes node names from the dialogue of the NPC
                                            // already typed; an unknown NPC, or one whose dialogue
                                            // is not found, gives an empty list instead of an
                                            // error.
                                            StoryContent.NpcDef npc = StoryContent.npc(
                                                    StringArgumentType.getString(c, "npc"));
                                            StoryContent.DialogueDef d = npc == null ? null
                                                    : StoryContent.dialogue(npc.dialogue());
                                            return SharedSuggestionProvider.m_82970_(
                                                    d == null ? List.of() : d.nodes().keySet(), b);
                                        })
                                        .executes(c -> talk(c, StringArgumentType.getString(c, "node"))))))
                .then(Commands.m_82127_("npc")
                        .then(Commands.m_82127_("remove")
                                .executes(StoryCommands::removeNpcs))
                        .then(Commands.m_82129_("npc", StringArgumentType.word()).suggests(NPCS)
                                .executes(StoryCommands::placeNpc)))
                // Forget having met the wayfarer and have him appear at a shrine here.
                .then(Commands.m_82127_("wayfarer")
                        .executes(c -> {
                            var p = c.getSource().m_81375_();
                            // The flag is cleared before the wayfarer is placed, so the player is
                            // treated as never having met him.
                            Story.data(p).clearFlag("wayfarer.met");
                            Presence.atShrine(p, p.m_284548_(), p.m_20183_());
                            return 1;
                        }))
                .then(Commands.m_82127_("quest")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(QUESTS)
                                .then(Commands.m_82129_("what", StringArgumentType.word())
                                        .suggests((c, b) ->
                                                SharedSuggestionProvider.m_82970_(states, b))
                                        .executes(StoryCommands::quest))))
                .then(Commands.m_82127_("deed")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(DEEDS)
                                .then(Commands.m_82127_("grant")
                                        .executes(c -> deed(c, true)))
                                .then(Commands.m_82127_("clear")
                                        .executes(c -> deed(c, false)))))
                .then(Commands.m_82127_("flag")
                        .then(Commands.m_82129_("name", StringArgumentType.string())
                                .then(Commands.m_82127_("set")
                                        .executes(c -> flag(c, true)))
                                .then(Commands.m_82127_("clear")
                                        .executes(c -> flag(c, false)))))
                .then(Commands.m_82127_("trust")
                        .then(Commands.m_82129_("npc", StringArgumentType.word()).suggests(NPCS)
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 12))
                                        .executes(c -> {
                                            // Trust is stored as a count keyed "trust:" plus the
                                            // NPC id exactly as typed, with no check against
                                            // StoryContent; the argument type keeps the amount
                                            // within 0 to 12.
                                            ServerPlayer p = c.getSource().m_81375_();
                                            Story.data(p).setCount(
                                                    "trust:"
                                                            + StringArgumentType.getString(c, "npc"),
                                                    IntegerArgumentType.getInteger(c, "amount"));
                                            Story.sync(p);
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("where")
                        .then(Commands.m_82129_("place", StringArgumentType.greedyString())
                                .executes(StoryCommands::where)))
                .then(Commands.m_82127_("journal")
                        .executes(c -> {
                            Conversations.openJournal(c.getSource().m_81375_());
                            return 1;
                        }))
                .then(Commands.m_82127_("dump")
                        .executes(StoryCommands::dump))
                .then(Commands.m_82127_("reset")
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            // Reset means reset: a half-open conversation goes with the
                            // story it was part of.
                            Conversations.end(p, true);
                            // Clearing empties the whole record, and the sync that follows sends
                            // the empty state to the player.
                            Story.data(p).clear();
                            Story.sync(p);
                            c.getSource().m_288197_(() -> Component.m_237113_(
                                    "Your story is forgotten (deeds are read again from your advancements when you next speak to somebody)."),
                                    false);
                            return 1;
                        }));
    }

    /** Reports the content census and any problems found in the story content. */
    private static int check(CommandContext<CommandSourceStack> c) {
        // The census is reported every time; each problem then goes out as its own error line.
        List<String> problems = StoryContent.problems();
        c.getSource().m_288197_(() -> Component.m_237113_("Story: " + StoryContent.census()),
                false);
        if (problems.isEmpty()) {
            c.getSource().m_288197_(() -> Component.m_237113_("Nothing is wrong with it."),
                    false);
            return 1;
        }
        for (String line : problems) c.getSource().m_81352_(Component.m_237113_(line));
        // Returning 0 when problems exist lets the command's result show that the content failed
        // the check.
        return 0;
    }

    /** Start a conversation by hand, optionally at a given node, with the nearest such NPC within 8 blocks. */
    private static int talk(CommandContext<CommandSourceStack> c, String node)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        String npc = StringArgumentType.getString(c, "npc");
        NpcEntity nearest = null;
        // The box is the player's block grown by 8 along each axis, a cube, so an NPC near a
        // corner can be farther than 8 blocks away; among those whose id matches, the one with the
        // smallest squared distance wins.
        for (NpcEntity e : p.m_284548_().m_45976_(NpcEntity.class,
                new AABB(p.m_20183_()).m_82400_(8))) {
            if (e.npcId().equals(npc) && (nearest == null
                    || e.m_20280_(p) < nearest.m_20280_(p))) nearest = e;
        }
        if (nearest != null) {
            // A nearby NPC ties the conversation to that entity, its place and its anchor.
            return Conversations.start(p, npc, nearest, nearest.place(), nearest.anchor(),
                    node) ? 1 : 0;
        }
        // With no such NPC nearby, the conversation still starts with no entity, an empty place
        // and a null anchor, so dialogue can be tried anywhere.
        return Conversations.start(p, npc, null, "", null, node) ? 1 : 0;
    }

    /** Stand the named NPC where the player is, facing the player. */
    private static int placeNpc(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        Vec3 at = Vec3.m_82539_(p.m_20183_());
        // Adding 180 to the player's yaw turns the NPC to face the opposite way from the player,
        // back toward them.
        NpcEntity e = Presence.call(level, StringArgumentType.getString(c, "npc"), at,
                p.m_146908_() + 180, "", null);
        // Presence.call gives null when it cannot produce an NPC for that id.
        if (e == null) {
            c.getSource().m_81352_(Component.m_237113_("Nobody of that name."));
            return 0;
        }
        // Placed by hand.
        e.setPlaced(true);
        return 1;
    }

    /** Removes every NPC within 16 blocks of the player. */
    private static int removeNpcs(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        int n = 0;
        // Every NpcEntity in the box, whatever its id, is marked as not placed before it is
        // removed.
        for (NpcEntity e : p.m_284548_().m_45976_(NpcEntity.class,
                new AABB(p.m_20183_()).m_82400_(16))) {
            e.setPlaced(false);
            e.m_146870_();
            n++;
        }
        // The count is copied into a local that never changes so the message lambda can capture
        // it; n itself changes in the loop.
        int count = n;
        c.getSource().m_288197_(() -> Component.m_237113_(count + " removed."), false);
        return n;
    }

    private static int quest(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        String id = StringArgumentType.getString(c, "id");
        String what = StringArgumentType.getString(c, "what");

        // An unknown quest id is rejected before anything about the player changes.
        if (StoryContent.quest(id) == null) {
            c.getSource().m_81352_(Component.m_237113_("No quest \"" + id + "\"."));
            return 0;
        }
        // accept, complete and reward go through the same calls the game uses;
        // anything else is taken as a quest state to set directly.
        boolean ok = switch (what) {
            case "accept" -> Quests.accept(p, id);
            case "complete" -> Quests.complete(p, id);
            case "reward" -> Quests.reward(p, id);
            default -> {
                // QuestState.of gives null for a word that names no state, which leaves the record
                // untouched and reports "nothing changed".
                var state = StoryData.QuestState.of(what);
                if (state != null) Quests.set(p, id, state);
                yield state != null;
            }
        };
        // Copied for the lambda below, which cannot capture the switch result directly.
        boolean wasOk = ok;
        // The reply reads the quest state after the call, so it shows the state the player is left
        // in, whether or not the call changed it.
        c.getSource().m_288197_(() -> Component.m_237113_(id + ": "
                + Story.data(p).quest(id).name().toLowerCase(Locale.ROOT)
                + (wasOk ? "" : " (nothing changed)")), false);
        return ok ? 1 : 0;
    }

    private static int deed(CommandContext<CommandSourceStack> c, boolean grant)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        String id = StringArgumentType.getString(c, "id");
        if (StoryContent.deed(id) == null) {
            c.getSource().m_81352_(Component.m_237113_("No deed \"" + id + "\"."));
            return 0;
        }
        // Granting goes through Deeds.credit, while clearing edits the record directly and so
        // needs its own sync.
        if (grant) Deeds.credit(p, id, true);
        else { Story.data(p).clearDeed(id); Story.sync(p); }
        return 1;
    }

    private static int flag(CommandContext<CommandSourceStack> c, boolean set)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        String name = StringArgumentType.getString(c, "name");
        // The flag name is not checked against content; because it is a string argument, a quoted
        // name may contain spaces or dots.
        if (set) Story.data(p).setFlag(name);
        else Story.data(p).clearFlag(name);
        Story.sync(p);
        return 1;
    }

    /** Tells the way to a named place and, if it can, points the wick at it. */
    private static int where(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // Guide.find gives null when no place of that name is in reach.
        Guide.Found f = Guide.find(Ctx.of(p, ""),
                StringArgumentType.getString(c, "place"));
        if (f == null) {
            c.getSource().m_81352_(Component.m_237113_(
                    "Nowhere of that name within reach (or you are not in Aurelia)."));
            return 0;
        }
        // Whether the wick could be set only changes the wording of the reply.
        boolean wick = Guide.setWick(p, f);
        // Any underscore in the heading is shown as a hyphen; x and z are the place's block
        // coordinates.
        c.getSource().m_288197_(() -> Component.m_237113_(f.name() + ": about "
                + f.paces() + " paces " + f.heading().replace('_', '-')
                + " (" + f.x() + ", " + f.z() + ")"
                + (wick ? "; your wick leans toward it" : "")), false);
        return 1;
    }

    /** Prints the player's story data. */
    private static int dump(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        StoryData d = Story.data(p);
        StringBuilder sb = new StringBuilder("Story of ")
                .append(p.m_36316_().getName()).append('\n');
        sb.append("quests: ");
        // Quests are printed in the record's own order; flags and counts are copied into a TreeSet
        // and TreeMap so they appear sorted, and deeds are joined as given.
        d.quests().forEach((id, s) -> sb.append(id).append('=')
                .append(s.name().toLowerCase(Locale.ROOT)).append(' '));
        sb.append("\ndeeds: ").append(String.join(" ", d.deeds()));
        sb.append("\nflags: ").append(String.join(" ", new TreeSet<>(d.flags())));
        sb.append("\ncounts: ");
        new TreeMap<>(d.counts()).forEach((k, v) ->
                sb.append(k).append('=').append(v).append(' '));
        sb.append("\nfound: ").append(d.foundKinds()).append(" kinds");
        // All sections go out as one chat message broken by newlines.
        c.getSource().m_288197_(() -> Component.m_237113_(sb.toString()), false);
        return 1;
    }
}
