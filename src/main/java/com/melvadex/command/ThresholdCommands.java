/*
 * Builds two Brigadier command subtrees, one for locating, building and visiting a Frozen
 * Threshold site and one for driving a nearby Isvard by hand. Threshold commands first resolve a
 * site with find, which prefers the site whose column holds the caller and otherwise searches
 * nearby. Commands that act on the Tollstone go through stone, which loads the chunk holding the
 * site's Tollstone position and hands its block entity to a StoneAction lambda. Isvard commands go
 * through with, which picks the closest living Isvard within a 128-block box around the calling
 * player. Access grants, world-wide fall counts and config values come from ThresholdAccess and
 * MelvaDexConfig.
 */
package com.melvadex.command;

import com.melvadex.block.entity.TollstoneBlockEntity;
import com.melvadex.config.MelvaDexConfig;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.isvard.IsvardEntity;
import com.melvadex.entity.isvard.IsvardMoves;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.util.TeleportUtil;
import com.melvadex.world.ThresholdAccess;
import com.melvadex.world.ThresholdSites;
import com.melvadex.world.structure.modules.Threshold;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The {@code threshold} and {@code isvard} command subtrees: finding, building and
 * travelling to a Frozen Threshold, working its Tollstone and gate, granting or revoking
 * access, and driving Isvard's fight by hand.
 */
public final class ThresholdCommands {
    private ThresholdCommands() {}

    /**
     * Destination names for the tp subcommand, matched by index to SPOTS, so both arrays must keep
     * the same length and order. Index 7 is "above", which travel treats as a special case.
     */
    private static final String[] PLACES =
            {"causeway", "arena", "gate", "tollstone", "chapel", "tower", "cache", "above",
                    "beyond"};
    /**
     * Site-relative x, y and z offsets passed to site.at for each entry of PLACES. For example
     * "above" at index 7 is {0, 70, 60}, seventy blocks higher than the other spots, which are all
     * one block up.
     */
    private static final int[][] SPOTS =
            {{0, 1, 100}, {0, 1, -22}, {0, 1, -70}, {0, 1, -14}, {22, 1, 26}, {-22, 1, 58},
                    {-16, 1, 80}, {0, 70, 60}, {0, 1, -84}};

    /**
     * Returns the threshold literal with locate, tp, build, unlock, lock, status, forget, kit,
     * gate and stone branches. Most branches report through the source and return 1 on success and
     * 0 when no site or Tollstone is found.
     */
    static LiteralArgumentBuilder<CommandSourceStack> threshold() {
        // A bare "tp" lands at index 0, the causeway, the same spot as "tp causeway".
        LiteralArgumentBuilder<CommandSourceStack> tp =
                Commands.m_82127_("tp").executes(c -> travel(c, 0));
        // One literal per PLACES entry is added under tp, each bound to its own index.
        for (int i = 0; i < PLACES.length; i++) {
            // The loop variable is copied because the lambda may only capture an effectively final
            // value.
            int place = i;
            tp.then(Commands.m_82127_(PLACES[i]).executes(c -> travel(c, place)));
        }
        return Commands.m_82127_("threshold")
                .then(
                        Commands.m_82127_("locate")
                                .executes(
                                        c -> {
                                            // find has already reported the failure when this is
                                            // null, so the command only returns 0.
                                            ThresholdSites.Site site = find(c);
                                            if (site == null) {
                                                return 0;
                                            }
                                            // The printed distance is the square root of the
                                            // squared block distance from the caller, cast to int,
                                            // so it truncates: 150.9 blocks is shown as 150.
                                            BlockPos o = site.origin();
                                            c.getSource()
                                                    .m_288197_(
                                                            () ->
                                                                    Component.m_237113_(
                                                                            "The nearest Frozen Threshold is centred on "
                                                                                    + o.m_123341_()
                                                                                    + " "
                                                                                    + o.m_123342_()
                                                                                    + " "
                                                                                    + o.m_123343_()
                                                                                    + " ("
                                                                                    + (int)
                                                                                    Math
                                                                                            .sqrt(
                                                                                                    o
                                                                                                            .m_123331_(
                                                                                                                    BlockPos
                                                                                                                            .m_274446_(
                                                                                                                                    c
                                                                                                                                            .getSource()
                                                                                                                                            .m_81371_())))
                                                                                    + " blocks away), turned "
                                                                                    + site.rotation()),
                                                            false);
                                            return 1;
                                        }))
                .then(tp)
                .then(
                        Commands.m_82127_("build")
                                .executes(
                                        c -> {
                                            // Builds a fresh site centred on the caller's column
                                            // rather than searching for an existing one.
                                            ServerLevel level = c.getSource().m_81372_();
                                            BlockPos at =
                                                    BlockPos.m_274446_(
                                                            c
                                                                    .getSource()
                                                                    .m_81371_());
                                            // The origin keeps the caller's x and z but always
                                            // sits at y 62, the same height find uses when it
                                            // checks the caller's column for a site.
                                            BlockPos origin = new BlockPos(at.m_123341_(), 62, at.m_123343_());
                                            // The build time is measured with nanoTime and shown
                                            // in whole milliseconds by integer division, so a
                                            // build of 0.9 ms reports 0.
                                            long t0 = System.nanoTime();
                                            // Every hand-built site uses Rotation.NONE and the
                                            // fixed seed 4242, so two builds produce the same
                                            // layout.
                                            ThresholdSites.buildAt(
                                                    level, origin, Rotation.NONE, 4242L);
                                            // A Site with the same origin and rotation is made so
                                            // the Tollstone can be told which layout it belongs
                                            // to.
                                            ThresholdSites.Site site =
                                                    new ThresholdSites.Site(
                                                            origin, Rotation.NONE);
                                            // site.at maps the layout-relative Tollstone position
                                            // to a world position for this origin and rotation.
                                            BlockEntity blockEntity =
                                                    level.m_7702_(
                                                            site.at(Threshold.TOLLSTONE));
                                            // The site is set only when a TollstoneBlockEntity is
                                            // actually found there. Otherwise the build still
                                            // reports success.
                                            if (blockEntity instanceof
                                                    TollstoneBlockEntity
                                                    stone) {
                                                stone.setSite(site);
                                            }
                                            long ms = (System.nanoTime() - t0) / 1_000_000L;
                                            c.getSource()
                                                    .m_288197_(
                                                            () ->
                                                                    Component.m_237113_(
                                                                            "A Frozen Threshold built round "
                                                                                    + origin
                                                                                            .m_123344_()
                                                                                    + " in "
                                                                                    + ms
                                                                                    + " ms"),
                                                            true);
                                            // The build branch returns 1 even when no Tollstone
                                            // block entity was found.
                                            return 1;
                                        }))
                .then(
                        Commands.m_82127_("unlock")
                                .executes(c -> unlock(c, List.of(c.getSource().m_81375_()), true))
                                .then(
                                        Commands.m_82129_("players", EntityArgument.m_91470_())
                                                .executes(c -> unlock(c, EntityArgument.m_91477_(c, "players"), true))))
                .then(
                        Commands.m_82127_("lock")
                                .executes(c -> unlock(c, List.of(c.getSource().m_81375_()), false))
                                .then(
                                        Commands.m_82129_("players", EntityArgument.m_91470_())
                                                .executes(c -> unlock(c, EntityArgument.m_91477_(c, "players"), false))))
                .then(Commands.m_82127_("status")
                        .executes(ThresholdCommands::status))
                .then(Commands.m_82127_("forget")
                        .executes(c -> {
                            // Clears only the world's record that Isvard has fallen. Per-player
                            // grants are not touched, as the message says.
                            ThresholdAccess.forgetFallen(c.getSource().m_81377_());
                            c.getSource().m_288197_(
                                    () -> Component.m_237113_("This world no longer remembers that Isvard has fallen"
                                            + " (players keep what they have earned)"), true);
                            return 1;
                        }))
                .then(Commands.m_82127_("kit")
                        .executes(ThresholdCommands::kit))
                .then(Commands.m_82127_("gate")
                        .then(Commands.m_82127_("open")
                                .executes(c -> stone(c, (s, level) -> {
                                    // The true flag passed to openGate is the stone's own choice;
                                    // the command only relays it and reports.
                                    s.openGate(level, true);
                                    c.getSource().m_288197_(
                                            () -> Component.m_237113_("The Pale Gate is open"), true);
                                })))
                        .then(Commands.m_82127_("seal")
                                .executes(c -> stone(c, (s, level) -> {
                                    s.sealGate(level);
                                    c.getSource().m_288197_(
                                            () -> Component.m_237113_("The Pale Gate is sealed again"
                                                    + " (what players have earned is untouched)"), true);
                                }))))
                .then(Commands.m_82127_("stone")
                        .then(Commands.m_82127_("status")
                                .executes(c -> stone(c, (s, level) -> {
                                    // Cooldown and grace are kept in ticks and shown in whole
                                    // seconds by dividing by 20, so 250 ticks left shows as 12
                                    // seconds.
                                    long cd = s.cooldownLeft();
                                    long grace = s.graceLeft();
                                    // The toll count is the number of set bits in tolls, shown
                                    // over 3, so a mask of 0b101 reads as 2/3. The state part
                                    // checks a keeper first, then cooldown, then grace, so only
                                    // the first that applies is shown.
                                    String text = "Tollstone at " + s.m_58899_().m_123344_()
                                            + ": tolls laid " + Integer.bitCount(s.tolls()) + "/3; "
                                            + (s.keeper() != null
                                            ? "its keeper is out (" + (s.isFighting()
                                            ? "fighting, " + s.participantCount() + " in the fight" : "rising") + ")"
                                            : cd > 0 ? "resting for " + (cd / 20) + " more seconds"
                                            : grace > 0 ? "answers again in " + (grace / 20) + " seconds"
                                            : "nothing owing")
                                            + "; gate " + (s.gateOpen() ? "open" : "sealed")
                                            + "; " + s.changedCount() + " blocks to put back";
                                    c.getSource().m_288197_(() -> Component.m_237113_(text), false);
                                })))
                        .then(Commands.m_82127_("ready")
                                .executes(c -> stone(c, (s, level) -> {
                                    // ready is expected to leave all three tolls laid and nothing
                                    // owing, so the next touch calls the keeper, as the message
                                    // tells the operator.
                                    s.ready();
                                    c.getSource().m_288197_(
                                            () -> Component.m_237113_("All three tolls lie on the Tollstone"
                                                    + " and it owes nothing: a hand on it calls him"), true);
                                })))
                        .then(Commands.m_82127_("clear")
                                .executes(c -> stone(c, (s, level) -> {
                                    s.clear();
                                    c.getSource().m_288197_(
                                            () -> Component.m_237113_("The Tollstone is bare and owes nothing"), true);
                                })))
                        .then(Commands.m_82127_("advance")
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 40 * 60 * 1000))
                                        .executes(c -> stone(c, (s, level) -> {
                                            // The argument allows 1 to 2,400,000 ticks (40 * 60 *
                                            // 1000), and only this Tollstone's own timers are
                                            // moved on.
                                            int ticks = IntegerArgumentType.getInteger(c, "ticks");
                                            s.advance(ticks);
                                            c.getSource().m_288197_(
                                                    () -> Component.m_237113_("For this Tollstone, " + ticks
                                                            + " ticks have gone by"), false);
                                        }))))
                        .then(Commands.m_82127_("call")
                                .executes(c -> stone(c, (s, level) -> call(c, s, level, true)))
                                .then(Commands.m_82127_("nointro").executes(c -> stone(c, (s, level) -> call(c, s, level, false)))))
                        .then(Commands.m_82127_("reset").executes(c -> stone(c, (s, level) -> {
                            // Any keeper that is still out is removed first. The entity is
                            // discarded only if the level can find it and it really is an
                            // IsvardEntity.
                            if (s.keeper() != null) {
                                Entity entity = level.m_8791_(s.keeper());
                                if (entity instanceof IsvardEntity isvard) {
                                    isvard.m_146870_();
                                }
                            }
                            // fightEnded runs even when no keeper was out, and clear runs after
                            // it, so the stone ends bare whatever state it was in.
                            s.fightEnded(level, false);
                            s.clear();
                            c.getSource().m_288197_(() -> Component.m_237113_(
                                            "The arena is as it was before anyone came: no keeper, no wards, nothing laid, nothing owing"),
                                    true);
                        }))));
    }

    /**
     * Asks the stone to call its keeper for the source's player, which can be null for a console
     * source. A false result is reported as the keeper already being out. The cinematic flag picks
     * between the full entrance and the nointro variant.
     */
    private static void call(CommandContext<CommandSourceStack> c, TollstoneBlockEntity s, ServerLevel level, boolean cinematic) {
        if (s.call(level, c.getSource().m_230896_(), cinematic)) {
            c.getSource().m_288197_(
                    () -> Component.m_237113_("The Tollstone calls its keeper" + (cinematic ? "" : " (no entrance)")), true);
        } else {
            c.getSource().m_81352_(Component.m_237113_("Its keeper is already out"));
        }
    }

    /**
     * Shared runner for every gate and stone subcommand. It resolves the site, loads the
     * Tollstone's chunk, checks the block entity type and only then runs the action, returning 1
     * after the action and 0 on any earlier failure.
     */
    private static int stone(CommandContext<CommandSourceStack> c, StoneAction action) {
        ThresholdSites.Site site = find(c);
        if (site == null) {
            return 0;
        }
        ServerLevel level = c.getSource().m_81372_();
        // The Tollstone position comes from the site's layout, so it is found even when nobody
        // stands next to it.
        BlockPos at = site.at(Threshold.TOLLSTONE);
        // Chunk coordinates are block coordinates shifted right by 4, which floors negatives
        // correctly: x -17 becomes chunk -2. The chunk is loaded first so the block entity can be
        // read even when the area is not already loaded.
        level.m_6325_(at.m_123341_() >> 4, at.m_123343_() >> 4);
        // A missing or differently typed block entity means that part of the structure is not in
        // place yet, so the command reports a failure instead of running the action.
        if (!(level.m_7702_(at) instanceof TollstoneBlockEntity stone)) {
            c.getSource().m_81352_(Component.m_237113_("There is no Tollstone at " + at.m_123344_()
                    + " (that part of the Threshold has not been generated yet: go there first)"));
            return 0;
        }
        action.accept(stone, level);
        return 1;
    }

    /**
     * Grants access to every given player when open is true and revokes it otherwise. Each player
     * is messaged whether or not their state changed, and the feedback gives the total as well as
     * how many actually changed.
     */
    private static int unlock(CommandContext<CommandSourceStack> c,
                              Collection<ServerPlayer> players, boolean open) {
        int n = 0;
        for (ServerPlayer p : players) {
            // grant and revoke return true only when they changed something, so granting a player
            // who already has access adds nothing to n.
            if (open ? ThresholdAccess.grant(p) : ThresholdAccess.revoke(p)) {
                n++;
            }
            p.m_5661_(Component.m_237115_(open
                    ? "message.melvadex.threshold.opened"
                    : "message.melvadex.threshold.closed"), false);
        }
        // n is copied because the message lambda needs an effectively final value.
        int changed = n;
        c.getSource().m_288197_(() -> Component.m_237113_((open
                ? "The Threshold knows " : "The Threshold has forgotten ")
                + players.size() + " player(s) (" + changed + " changed)"), true);
        // Returns the number of players named, not the number changed.
        return players.size();
    }

    /**
     * Builds one line with gate mode, Isvard difficulty and the world's fall count, then adds
     * every online player with their access state.
     */
    private static int status(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().m_81377_();
        StringBuilder text = new StringBuilder("Gate mode ").append(
                        MelvaDexConfig.gateMode()).append("; difficulty ")
                .append(MelvaDexConfig.isvardDifficulty())
                .append("; Isvard has fallen ").append(ThresholdAccess.timesFallen(server))
                .append(" time(s) in this world. Players:");
        // knows is checked before mayPass, so a player who is both is listed as known. A player
        // who is neither is listed as shut out.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            text.append(' ').append(p.m_36316_().getName())
                    .append(ThresholdAccess.knows(p) ? " (known)"
                            : ThresholdAccess.mayPass(p) ? " (may pass)" : " (shut out)");
        }
        c.getSource().m_288197_(() -> Component.m_237113_(text.toString()), false);
        return 1;
    }

    /**
     * Gives the calling player one stack of each listed item and reports how many kinds were
     * handed out. It fails with a syntax exception when the source is not a player.
     */
    private static int kit(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        Item[] items = {
                ModItems.THRESHOLD_CHART.get(),
                ModItems.PILGRIM_TOLL.get(),
                ModItems.FERRYMAN_TOLL.get(),
                ModItems.GARDEN_TOLL.get(),
                ModItems.VIGIL_RIME.get(),
                ModItems.WINTERS_VIGIL.get(),
                ModBlocks.ISVARD_SKULL.get().m_5456_(),
                ModItems.FERRY_LANTERN.get(),
                ModItems.ISVARD_SPAWN_EGG.get(),
                ModItems.PALE_STAG_SPAWN_EGG.get(),
                ModBlocks.TOLLSTONE.get().m_5456_(),
                ModBlocks.MIRROR_ICE.get().m_5456_(),
                ModBlocks.RIME_BRICKS.get().m_5456_(),
                ModBlocks.ICICLE.get().m_5456_(),
        };
        for (Item item : items) {
            // Vigil rime comes as 8, a block item whose max stack size is above 1 comes as 16, and
            // anything else comes as 1. The Tollstone block item is one example of 16 if it
            // stacks.
            p.m_150109_().m_150079_(new ItemStack(item, item == ModItems.VIGIL_RIME.get() ? 8
                    : item.m_41459_() > 1 && item instanceof BlockItem ? 16 : 1));
        }
        c.getSource().m_288197_(() -> Component.m_237113_("Kit threshold: " + items.length
                + " kinds of item"), true);
        // Returns the number of item kinds (14 here), not the number of items.
        return items.length;
    }

    /**
     * Returns the site containing the caller's column when there is one, otherwise the nearest
     * site found with a search reach of 100 around the caller. It reports a failure and returns
     * null when both come up empty.
     */
    @Nullable
    private static ThresholdSites.Site find(CommandContext<CommandSourceStack> c) {
        ServerLevel level = c.getSource().m_81372_();
        BlockPos near = BlockPos.m_274446_(c.getSource().m_81371_());
        // The test point keeps the caller's x and z but uses y 62, the height that build uses for
        // origins, so the caller's own height does not matter.
        ThresholdSites.Site here = ThresholdSites.at(level, new BlockPos(near.m_123341_(), 62, near.m_123343_()));
        ThresholdSites.Site site = here != null ? here
                : ThresholdSites.nearest(level, near, 100);
        if (site == null) {
            c.getSource().m_81352_(Component.m_237113_("No Frozen Threshold within reach of here"
                    + " (they stand only in deep frozen oceans)"));
        }
        return site;
    }

    /**
     * Teleports the calling player to PLACES[place] at the resolved site. It returns 0 without a
     * message when the source entity is not a server player, and 0 with find's message when there
     * is no site.
     */
    private static int travel(CommandContext<CommandSourceStack> c, int place) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer player)) {
            return 0;
        }
        ThresholdSites.Site site = find(c);
        if (site == null) {
            return 0;
        }
        int[] s = SPOTS[place];
        // site.at turns the layout offset into a world position for this site's origin and
        // rotation.
        BlockPos to = site.at(s[0], s[1], s[2]);
        // The destination chunk is loaded before the teleport, using the same block >> 4 chunk
        // coordinates as stone.
        c.getSource().m_81372_().m_6325_(to.m_123341_() >> 4, to.m_123343_() >> 4);
        // The player lands at the block centre (+0.5 on x and z) facing the gate. Only "above"
        // (index 7) tilts the view 35 degrees downward, looking down on the site from seventy
        // blocks up.
        player.m_8999_(c.getSource().m_81372_(), to.m_123341_() + 0.5, to.m_123342_(),
                to.m_123343_() + 0.5, site.yawToGate(), place == 7 ? 35f : 0f);
        c.getSource().m_288197_(
                () -> Component.m_237113_("Set down at the Threshold's " + PLACES[place]
                        + " (" + to.m_123344_() + ")"), false);
        return 1;
    }

    /** The Tollstone's position in the Threshold layout, for callers outside this file. */
    public static BlockPos tollstone() {
        // This is the layout-relative position from Threshold, not a world position. Callers must
        // pass it through a Site's at to find a real block.
        return Threshold.TOLLSTONE;
    }

    /**
     * Returns the isvard literal. Every branch except summon acts on the living Isvard closest to
     * the calling player through with, and fails with a message when none is within 128 blocks.
     */
    static LiteralArgumentBuilder<CommandSourceStack> isvard() {
        return Commands.m_82127_("isvard")
                .then(
                        Commands.m_82127_("summon")
                                .executes(c -> summon(c, 0))
                                .then(Commands.m_82127_("nointro").executes(c -> summon(c, 1)))
                                .then(Commands.m_82127_("dormant").executes(c -> summon(c, 2))))
                .then(
                        Commands.m_82127_("attack")
                                .then(
                                        Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(
                                                        (c, b) ->
                                                                SharedSuggestionProvider.m_82970_(
                                                                        IsvardMoves.ALL,
                                                                        b))
                                                .executes(
                                                        c ->
                                                                with(
                                                                        c,
                                                                        i -> {
                                                                            // The word argument is checked against
                                                                            // IsvardMoves.ALL again here because suggestions
                                                                            // only help and do not stop other input.
                                                                            String id =
                                                                                    StringArgumentType
                                                                                            .getString(
                                                                                                    c,
                                                                                                    "id");
                                                                            if (!IsvardMoves.ALL
                                                                                    .contains(id)) {
                                                                                c.getSource()
                                                                                        .m_81352_(
                                                                                                Component.m_237113_(
                                                                                                        "He has no move called "
                                                                                                                + id));
                                                                                return;
                                                                            }
                                                                            // debugReady is called before the phase check and
                                                                            // before forcing the move.
                                                                            i.debugReady();
                                                                            // Each move has a minimum phase: door_opens needs 3,
                                                                            // the six named moves need 2, and every other valid
                                                                            // move needs 1. For example, forcing frostfall in
                                                                            // phase 1 lifts him to phase 2 first.
                                                                            int need =
                                                                                    id.equals("door_opens")
                                                                                            ? 3
                                                                                            :
                                                                                            List.of(
                                                                                            "stag_hunt",
                                                                                            "frostfall",
                                                                                            "aurora_sweep",
                                                                                            "icicle_rain",
                                                                                            "breaking_ice",
                                                                                        "absolute_vigil")
                                                                                            .contains(id)
                                                                                            ? 2
                                                                                            : 1;
                                                                            // The phase is only raised, never lowered, so
                                                                            // forcing a phase-1 move during phase 3 leaves him
                                                                            // in phase 3.
                                                                            if (i.getPhase() < need) {
                                                                                i.debugPhase(need, false);
                                                                            }
                                                                            // The brain is told to use the chosen move, once the
                                                                            // phase allows it.
                                                                            i.brain().force(id);
                                                                        }))))
                .then(
                        Commands.m_82127_("phase")
                                .then(
                                        Commands.m_82129_(
                                                        "phase",
                                                        IntegerArgumentType.integer(1, 3))
                                                .executes(
                                                        c ->
                                                                with(
                                                                        c,
                                                                        i ->
                                                                                i.debugPhase(
                                                                                        IntegerArgumentType
                                                                                                .getInteger(
                                                                                                        c,
                                                                                                        "phase"),
                                                                                        false)))
                                                .then(
                                                        Commands.m_82127_("shown")
                                                                .executes(
                                                                        c ->
                                                                                with(
                                                                                        c,
                                                                                        i ->
                                                                                                i.debugPhase(
                                                                                                        IntegerArgumentType
                                                                                                                .getInteger(
                                                                                                                        c,
                                                                                                                        "phase"),
                                                                                                        true))))))
                .then(
                        Commands.m_82127_("cinematic")
                                .then(
                                        Commands.m_82129_("which", StringArgumentType.word())
                                                .suggests(
                                                        (c, b) ->
                                                                SharedSuggestionProvider.m_82970_(
                                                                        List.of("intro", "transform", "final", "death"),
                                                                        b))
                                                .executes(
                                                        c ->
                                                                with(
                                                                        c,
                                                                        i ->
                                                                                i.debugCinematic(
                                                                                        c.getSource()
                                                                                                .m_81372_(),
                                                                                        StringArgumentType
                                                                                                .getString(
                                                                                                        c,
                                                                                                        "which"))))))
                .then(
                        Commands.m_82127_("health")
                                .then(
                                        Commands.m_82129_(
                                                        "percent",
                                                        FloatArgumentType.floatArg(
                                                                1, 100))
                                                .executes(
                                                        c ->
                                                                with(
                                                                        c,
                                                                        i ->
                                                                                i.m_21153_(
                                                                                        i.m_21233_()
                                                                                                * FloatArgumentType
                                                                                                .getFloat(
                                                                                                        c,
                                                                                                        "percent")
                                                                                                / 100)))))
                .then(Commands.m_82127_("stagger").executes(c -> with(c, IsvardEntity::debugStagger)))
                .then(
                        Commands.m_82127_("follow")
                                .then(
                                        Commands.m_82127_("overhead")
                                                .executes(c -> with(c, i -> i.followOverride = Boolean.TRUE)))
                                .then(
                                        Commands.m_82127_("feint")
                                                .executes(c -> with(c, i -> i.followOverride = Boolean.FALSE)))
                                .then(
                                        Commands.m_82127_("random")
                                                .executes(c -> with(c, i -> i.followOverride = null))))
                .then(Commands.m_82127_("enrage").executes(c -> with(c, IsvardEntity::debugEnrage)))
                .then(
                        Commands.m_82127_("passive")
                                .executes(
                                        c ->
                                                with(
                                                        c,
                                                        i -> {
                                                            // Toggles rather than sets, so running the command
                                                            // twice returns him to his earlier passive state.
                                                            // The message reads the state after the toggle.
                                                            i.brain().setPassive(!i.brain().isPassive());
                                                            c.getSource()
                                                                    .m_288197_(
                                                                            () ->
                                                                                    Component.m_237113_(
                                                                                            "Isvard passive: "
                                                                                                    + i
                                                                                                    .brain()
                                                                                                    .isPassive()),
                                                                            false);
                                                        })))
                .then(Commands.m_82127_("reset").executes(c -> with(c, IsvardEntity::debugReset)))
                .then(
                        Commands.m_82127_("kill")
                                .executes(
                                        c ->
                                                with(
                                                        c,
                                                        i ->
                                                                i.debugKill(
                                                                        c.getSource().m_230896_()))));
    }

    /**
     * Spawns a new Isvard in front of the calling player. how 0 puts him 14 blocks ahead with the
     * entrance, 1 puts him 10 blocks ahead ready without it, and 2 puts him 10 blocks ahead
     * dormant.
     */
    private static int summon(CommandContext<CommandSourceStack> c, int how)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // The Isvard is created in the player's own level, not the source's level.
        ServerLevel level = p.m_284548_();
        IsvardEntity isvard = ModEntities.ISVARD.get().m_20615_(level);
        // A null from the entity type's create method ends the command with 0 and no message.
        if (isvard == null) {
            return 0;
        }
        // The offset follows the player's yaw with zero pitch, so it stays level. A player facing
        // due south at yaw 0 gets a spot 14 or 10 blocks along +z.
        Vec3 at = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(how == 0 ? 14 : 10));
        // Ground is searched from 4 blocks above the target point so that a spot a little below
        // raised ground still lands on top of it.
        double y = TeleportUtil.groundBelow(level, at.f_82479_, at.f_82480_ + 4, at.f_82481_);
        // He is turned to face from his spawn point toward the player, with zero pitch.
        isvard.m_7678_(at.f_82479_, y, at.f_82481_, Hits.yawTo(at, p.m_20182_()), 0);
        // He is added to the level before riseHere is called, so the rise acts on an entity
        // already in the world.
        level.m_7967_(isvard);
        // how == 2 leaves him dormant until a player walks up
        if (how == 0) {
            isvard.riseHere(p, true);
        } else if (how == 1) {
            isvard.riseHere(p, false);
        }
        c.getSource().m_288197_(() -> Component.m_237113_("Isvard "
                + (how == 0 ? "is called" : how == 1 ? "stands ready" : "keeps his watch; walk up to him")), true);
        return 1;
    }

    /**
     * Finds the living Isvard nearest the calling player and runs the action on it, returning 1.
     * It returns 0 with a hint naming both ways to bring him out when there is none.
     */
    private static int with(CommandContext<CommandSourceStack> c, Consumer<IsvardEntity> action)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        IsvardEntity best = null;
        // The search area is the player's bounding box grown by 128 blocks on every side, a box
        // rather than a sphere, so a corner candidate can be farther than 128 blocks away. Only
        // entities for which the alive check passes are considered.
        for (IsvardEntity i : p.m_284548_()
                .m_6443_(IsvardEntity.class, p.m_20191_().m_82400_(128), e -> e.m_6084_())) {
            // Squared distances are compared because squaring keeps the same order. Strict
            // less-than keeps the first of two equally close candidates.
            if (best == null || i.m_20280_(p) < best.m_20280_(p)) {
                best = i;
            }
        }
        if (best == null) {
            c.getSource().m_81352_(Component.m_237113_("No Isvard within 128 blocks"
                    + " (/melvadex isvard summon, or the Tollstone: /melvadex threshold stone call)"));
            return 0;
        }
        action.accept(best);
        return 1;
    }

    /**
     * Work done on a Tollstone block entity found by stone, with the level it sits in.
     */
    @FunctionalInterface
    private interface StoneAction {
        void accept(TollstoneBlockEntity stone, ServerLevel level);
    }
}
