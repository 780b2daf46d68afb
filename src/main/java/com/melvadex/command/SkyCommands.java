/*
 * Builds the sky command tree and the handlers its nodes run. Time commands rewrite the day time
 * of every level on the server, freeze and resume flip a game rule, and the event and status
 * commands read and change show state that WorldEvents keeps for the Aurelia level. The client
 * branches wrap an action name, an argument string and a float into a SkyControlPacket, which goes
 * either to the calling player or to each player in Aurelia. Handlers return 0 when they cannot
 * act, such as when Aurelia is absent, the caller is not a player or the event id is unknown.
 */
package com.melvadex.command;

import com.melvadex.network.CWNetwork;
import com.melvadex.network.SkyControlPacket;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.WorldEvents;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

/**
 * The {@code sky} command tree. Presets and {@code time} set the time of day in
 * every level, {@code freeze}/{@code resume} toggle the daylight cycle, events
 * switch Aurelia's sky shows on and off, and the remaining branches send sky
 * control packets to the calling player's client or to every player in Aurelia.
 */
public final class SkyCommands {

    /** Named time-of-day presets, paired by index with {@link #PRESET_TIMES}. */
    private static final String[] PRESETS = {
            "pre_dawn", "dawn", "morning", "noon", "golden_hour", "dusk", "twilight", "midnight"};
    /**
     * Tick offsets within a 24000-tick day, all inside the 0..23999 range that sky time accepts.
     * The loop in sky() indexes this array by PRESETS.length, so a shorter array would throw while
     * the tree is built. For example, index 3 pairs "noon" with 6000.
     */
    private static final int[] PRESET_TIMES = {22350, 23250, 1500, 6000, 11450, 12780, 13350, 18000};

    /**
     * Only feeds tab suggestions for the id argument. show() checks the typed id through
     * WorldEvents.index, not through this list.
     */
    private static final List<String> EVENTS = List.of("blood_moon", "aurora", "shooting_stars", "cinderfall");

    /** Layer names offered as suggestions for {@code sky layer}. */
    public static final List<String> LAYERS = List.of("dome", "stars", "nebulae", "planets", "islands",
            "sun", "moon", "clouds", "aurora", "meteors", "cinders", "haze", "grade");

    private SkyCommands() {
    }

    /**
     * Package-private; it returns the finished builder without registering it anywhere.
     */
    static LiteralArgumentBuilder<CommandSourceStack> sky() {
        LiteralArgumentBuilder<CommandSourceStack> preset = Commands.m_82127_("preset");
        for (int i = 0; i < PRESETS.length; i++) {
            // Copied into per-iteration locals because the lambda below must capture effectively
            // final values, and i keeps changing.
            int time = PRESET_TIMES[i];
            String name = PRESETS[i];
            // Each preset becomes its own fixed child node, so completion offers the names and no
            // string parsing is needed.
            preset.then(Commands.m_82127_(name).executes(c -> setTime(c, time, name)));
        }

        // Under event, leaving out seconds passes 0 ticks, which show() treats as lasting until
        // cleared. Seconds are turned into ticks at 20 per second, so 30 becomes 600, and the 3600
        // cap gives 72000. For the client branches the float carries on/off state as 1 or 0, with
        // -1 for shaders auto and for the bare debug toggle. The quality tier and moon mood are
        // lowercased before sending, but they are not checked against their suggestion lists.
        return Commands.m_82127_("sky")
                .then(Commands.m_82127_("time")
                        .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0, 23999))
                                .executes(c -> setTime(c, IntegerArgumentType.getInteger(c, "ticks"), null))))
                .then(preset)
                // Freeze/resume switches the daylight cycle game rule off and on.
                .then(Commands.m_82127_("freeze").executes(c -> daylight(c, false)))
                .then(Commands.m_82127_("resume").executes(c -> daylight(c, true)))
                .then(Commands.m_82127_("event")
                        .then(Commands.m_82127_("clear").executes(c -> {
                            ServerLevel aurelia = aurelia(c);
                            // Fails with no feedback message when the Aurelia level is not
                            // available.
                            if (aurelia == null) return 0;
                            WorldEvents.clearShows(aurelia);
                            c.getSource().m_288197_(() -> Component.m_237113_("Sky shows cleared"), true);
                            return 1;
                        }))
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(EVENTS, b))
                                .then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0, 1))
                                        .executes(c -> show(c, 0))
                                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                                                .executes(c -> show(c, IntegerArgumentType.getInteger(c, "seconds") * 20))))))
                .then(Commands.m_82127_("status").executes(SkyCommands::status))
                // --- A player's own client ---
                .then(Commands.m_82127_("layer")
                        .then(Commands.m_82127_("all")
                                .then(Commands.m_82127_("on").executes(c -> client(c, "layer", "all", 1f)))
                                .then(Commands.m_82127_("off").executes(c -> client(c, "layer", "all", 0f))))
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(LAYERS, b))
                                .then(Commands.m_82127_("on").executes(c -> client(c, "layer",
                                        StringArgumentType.getString(c, "name"), 1f)))
                                .then(Commands.m_82127_("off").executes(c -> client(c, "layer",
                                        StringArgumentType.getString(c, "name"), 0f)))))
                .then(Commands.m_82127_("quality")
                        .then(Commands.m_82129_("tier", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                        List.of("high", "medium", "low", "vanilla_like", "config"), b))
                                .executes(c -> client(c, "quality",
                                        StringArgumentType.getString(c, "tier").toLowerCase(Locale.ROOT), 0f))))
                .then(Commands.m_82127_("shaders")
                        .then(Commands.m_82127_("on").executes(c -> client(c, "shaders", "on", 1f)))
                        .then(Commands.m_82127_("off").executes(c -> client(c, "shaders", "off", 0f)))
                        .then(Commands.m_82127_("auto").executes(c -> client(c, "shaders", "auto", -1f))))
                .then(Commands.m_82127_("debug")
                        .executes(c -> client(c, "debug", "toggle", -1f))
                        .then(Commands.m_82127_("on").executes(c -> client(c, "debug", "on", 1f)))
                        .then(Commands.m_82127_("off").executes(c -> client(c, "debug", "off", 0f))))
                .then(Commands.m_82127_("reload").executes(c -> client(c, "reload", "", 0f)))
                .then(Commands.m_82127_("meteor").executes(SkyCommands::meteor))
                .then(Commands.m_82127_("moon")
                        .then(Commands.m_82129_("mood", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(List.of("grin", "blink", "giggle"), b))
                                .executes(c -> everyone(c, "moon",
                                        StringArgumentType.getString(c, "mood").toLowerCase(Locale.ROOT), 0f))));
    }

    /**
     * Can return null, so every caller checks for null before using the level.
     */
    private static ServerLevel aurelia(CommandContext<CommandSourceStack> c) {
        return c.getSource().m_81377_().m_129880_(ModDimensions.AURELIA);
    }

    private static int setTime(CommandContext<CommandSourceStack> c, int ticks, String name) {
        for (ServerLevel level : c.getSource().m_81377_().m_129785_()) {
            // Keeps the whole days already passed and replaces only the time within the day. For
            // example, 50000 / 24000 = 2 gives 48000, plus 6000 makes 54000. The clock can move
            // backward: at 54000, asking for 1500 yields 49500.
            level.m_8615_(level.m_46468_() / 24000L * 24000L + ticks);
        }
        c.getSource().m_288197_(() -> Component.m_237113_(
                "Time of day set to " + ticks + (name == null ? "" : " (" + name + ")")), true);
        // The command result is the tick value itself, so sky time 0 reports a result of 0.
        return ticks;
    }

    private static int daylight(CommandContext<CommandSourceStack> c, boolean run) {
        // Changes the daylight game rule on the server-wide rules. The server is passed along with
        // the new value.
        c.getSource().m_81377_().m_129900_().m_46170_(GameRules.f_46140_)
                .m_46246_(run, c.getSource().m_81377_());
        c.getSource().m_288197_(() -> Component.m_237113_(
                run ? "The sky moves again" : "The sky stands still (the daylight cycle is off)"), true);
        return 1;
    }

    private static int show(CommandContext<CommandSourceStack> c, int ticks) {
        ServerLevel aurelia = aurelia(c);
        String id = StringArgumentType.getString(c, "id").toLowerCase(Locale.ROOT);
        int event = WorldEvents.index(id);
        // A missing Aurelia level and an unknown id produce the same error message.
        if (aurelia == null || event < 0) {
            c.getSource().m_81352_(Component.m_237113_(
                    "No such sky event: " + id + " (blood_moon, aurora, shooting_stars, cinderfall)"));
            return 0;
        }
        // show() is only reached from nodes below intensity, so the argument is always present and
        // lies within 0..1.
        float intensity = FloatArgumentType.getFloat(c, "intensity");
        WorldEvents.show(aurelia, event, intensity, ticks);
        c.getSource().m_288197_(() -> Component.m_237113_("Sky show: " + id + " at " + intensity
                + (intensity <= 0 ? " (off)" : ticks > 0 ? " for " + (ticks / 20) + " s" : " until cleared")
                + " (the look only)"), true);
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> c) {
        ServerLevel aurelia = aurelia(c);
        if (aurelia == null) return 0;
        // Splits Aurelia's day time into time within the day and day count. For example, 50000
        // reports "time of day 2000, day 2".
        StringBuilder text = new StringBuilder("Aurelia: time of day ").append(aurelia.m_46468_() % 24000L)
                .append(", day ").append(aurelia.m_46468_() / 24000L)
                .append(aurelia.m_46469_().m_46207_(GameRules.f_46140_) ? "" : " (standing still)")
                .append("; event ").append(WorldEvents.current(aurelia).isEmpty() ? "none"
                        : WorldEvents.current(aurelia) + " (" + WorldEvents.data(aurelia).remaining() + " ticks left at most)");
        // Lists only the shows whose intensity is above zero.
        for (int i = 0; i < WorldEvents.IDS.length; i++) {
            if (WorldEvents.shown(aurelia, i) > 0f) {
                text.append("; show ").append(WorldEvents.IDS[i]).append(' ').append(WorldEvents.shown(aurelia, i));
            }
        }
        // The false flag keeps this report to the caller, while the sky-changing handlers pass
        // true.
        c.getSource().m_288197_(() -> Component.m_237113_(text.toString()), false);
        return 1;
    }

    // --- Client actions, routed to one player ---

    private static int client(CommandContext<CommandSourceStack> c, String action, String arg, float value) {
        // Console and command-block sources have no ServerPlayer entity, so they are refused. The
        // pattern binds player for the send below.
        if (!(c.getSource().m_81373_() instanceof ServerPlayer player)) {
            c.getSource().m_81352_(Component.m_237113_("Only a player has a sky to switch"));
            return 0;
        }
        CWNetwork.sendTo(player, new SkyControlPacket(action, arg, value));
        return 1;
    }

    /**
     * One packet instance is built and sent to each player currently in Aurelia. Players in other
     * levels get nothing, and with nobody present the handler still returns 1.
     */
    private static int everyone(CommandContext<CommandSourceStack> c, String action, String arg, float value) {
        ServerLevel aurelia = aurelia(c);
        if (aurelia == null) return 0;
        SkyControlPacket packet = new SkyControlPacket(action, arg, value);
        for (ServerPlayer p : aurelia.m_6907_()) {
            CWNetwork.sendTo(p, packet);
        }
        return 1;
    }

    /** Sends a meteor with a random value to every player in Aurelia. */
    private static int meteor(CommandContext<CommandSourceStack> c) {
        ServerLevel aurelia = aurelia(c);
        if (aurelia == null) return 0;
        // The random int lies in 0..1048575. That range is below 2^24, so it stays exact when
        // widened to the float value parameter.
        return everyone(c, "meteor", "", aurelia.f_46441_.m_188503_(1 << 20));
    }
}
