/*
 * Builds the coliseum, huntress and altar branches of the /melvadex command as Brigadier builders,
 * each leaf finding its target through shared helpers before acting. Ring commands look up or
 * raise the Ring in the Aurelia level through ColiseumLocator, and travel moves the player to an
 * offset from its altar. Huntress commands either spawn her through summon or hand the nearest
 * living one to a callback through with. Altar commands reach a BloodAltarBlockEntity through
 * altarEntity, which falls back on ring. Executors return 1 when the command went through and 0
 * otherwise, and the only shared state is the static spot-name list.
 */
package com.melvadex.command;

import com.melvadex.block.entity.BloodAltarBlockEntity;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.huntress.HuntressMoves;
import com.melvadex.entity.huntress.ScarletHuntressEntity;
import com.melvadex.registry.ModEntities;
import com.melvadex.util.TeleportUtil;
import com.melvadex.world.BloodMoon;
import com.melvadex.world.ColiseumLocator;
import com.melvadex.world.ModDimensions;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Debug and travel commands for the Ring of the Red Hunt, the Scarlet Huntress and the Blood Altar. */
final class HuntCommands {

    /**
     * Lower-case names of every Spot constant, offered as suggestions for the tp argument; travel
     * upper-cases the typed word again, and both sides use Locale.ROOT so the round trip cannot be
     * thrown off by a locale-specific case mapping.
     */
    private static final List<String> SPOTS = Arrays.stream(ColiseumLocator.Spot.values())
            .map(s -> s.name().toLowerCase(Locale.ROOT)).toList();

    /**
     * Holds only static builders and helpers, so it is never instantiated.
     */
    private HuntCommands() {}

    /** {@code /melvadex coliseum ...} */
    static LiteralArgumentBuilder<CommandSourceStack> coliseum() {
        return Commands.m_82127_("coliseum")
                // Prints where the Ring's altar stands.
                .then(Commands.m_82127_("locate")
                        .executes(c -> {
                            // A null here means ring has already told the source why, so this
                            // branch fails without a message of its own.
                            BlockPos altar = ring(c);
                            if (altar != null) {
                                c.getSource().m_288197_(() -> Component.m_237113_("The Ring of the Red Hunt: its altar is at "
                                        + altar.m_123341_() + ", " + altar.m_123342_() + ", " + altar.m_123343_()
                                        + " in Aurelia (/melvadex coliseum tp)"), false);
                                return 1;
                            }
                            return 0;
                        }))
                // Raises the Ring in Aurelia, once per world.
                .then(Commands.m_82127_("build")
                        .executes(c -> {
                            // The level lookup can yield null, and the command then fails without
                            // a message.
                            ServerLevel aurelia = aurelia(c);
                            if (aurelia == null) {
                                return 0;
                            }
                            // Refuses to raise a second Ring once ColiseumLocator finds an altar
                            // in this level.
                            if (ColiseumLocator.altar(aurelia) != null) {
                                c.getSource().m_81352_(Component.m_237113_("This world already has its Ring (/melvadex coliseum tp)"));
                                return 0;
                            }
                            // raise reports failure as null, which is turned into an error message
                            // rather than a success.
                            BlockPos altar = ColiseumLocator.raise(aurelia);
                            if (altar == null) {
                                c.getSource().m_81352_(Component.m_237113_("The Ring could not be raised here"));
                                return 0;
                            }
                            c.getSource().m_288197_(() -> Component.m_237113_("The Ring of the Red Hunt is raised: its altar is at "
                                    + altar.m_123341_() + ", " + altar.m_123342_() + ", " + altar.m_123343_()
                                    + " in Aurelia (/melvadex coliseum tp)"), true);
                            return 1;
                        }))
                // Teleports to the Ring's gate...
                .then(Commands.m_82127_("tp")
                        .executes(c -> travel(c, "gate"))
                        // ...or to a named spot in it.
                        .then(Commands.m_82129_("spot", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(SPOTS, b))
                                .executes(c -> travel(c, StringArgumentType.getString(c, "spot")))));
    }

    /** {@code /melvadex huntress ...} */
    static LiteralArgumentBuilder<CommandSourceStack> huntress() {
        return Commands.m_82127_("huntress")
                // Spawns her in front of the player: kneeling by default, ready to fight with "awake".
                .then(Commands.m_82127_("summon")
                        .executes(c -> summon(c, false))
                        .then(Commands.m_82127_("awake").executes(c -> summon(c, true))))
                .then(Commands.m_82127_("attack").then(Commands.m_82129_("id", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(HuntressMoves.ALL, b))
                        .executes(ctx -> with(ctx, h -> {
                            // The readying happens before the phase check, so even a refused Wild
                            // Hunt leaves her readied.
                            h.debugReady();
                            String id = StringArgumentType.getString(ctx, "id");
                            // The Wild Hunt is only available in her second form.
                            if (id.equals("wild_hunt") && !h.isBleeding()) {
                                ctx.getSource().m_81352_(Component.m_237113_("The Wild Hunt belongs to her second form: /melvadex huntress phase2 first"));
                                return;
                            }
                            // The id is any single word: HuntressMoves.ALL feeds only the
                            // suggestions and is not checked here, so the brain receives whatever
                            // was typed.
                            h.brain().force(id);
                        }))))
                // Starts her rise.
                .then(Commands.m_82127_("rise").executes(ctx -> with(ctx, h ->
                        h.beginRise(ctx.getSource().m_230896_()))))
                // Moves her to her second form.
                .then(Commands.m_82127_("phase2").executes(ctx -> with(ctx, ScarletHuntressEntity::debugPhase2)))
                // Sets her health to a percentage (1-100) of her maximum.
                .then(Commands.m_82127_("health").then(Commands.m_82129_("percent",
                                FloatArgumentType.floatArg(1.0f, 100.0f))
                        .executes(ctx -> with(ctx, h -> h.m_21153_(h.m_21233_()
                                * FloatArgumentType.getFloat(ctx, "percent") / 100.0f)))))
                // Staggers her.
                .then(Commands.m_82127_("stagger").executes(ctx -> with(ctx, ScarletHuntressEntity::debugStagger)))
                // Forces her move delay on or off, or leaves it to chance again with "random".
                .then(Commands.m_82127_("delay")
                        .then(Commands.m_82127_("on").executes(ctx -> with(ctx, h -> h.delayOverride = true)))
                        .then(Commands.m_82127_("off").executes(ctx -> with(ctx, h -> h.delayOverride = false)))
                        .then(Commands.m_82127_("random").executes(ctx -> with(ctx, h -> h.delayOverride = null))))
                // Forces her bow or knife stance.
                .then(Commands.m_82127_("stance")
                        .then(Commands.m_82127_("bow").executes(ctx -> with(ctx, h -> h.debugStance(false))))
                        .then(Commands.m_82127_("knife").executes(ctx -> with(ctx, h -> h.debugStance(true)))))
                // Marks the player as her quarry.
                .then(Commands.m_82127_("mark").executes(ctx -> with(ctx, h -> {
                    ServerPlayer player = ctx.getSource().m_230896_();
                    if (player != null) {
                        h.debugReady();
                        h.markQuarry(player);
                    }
                })))
                // Enrages her.
                .then(Commands.m_82127_("enrage").executes(ctx -> with(ctx, ScarletHuntressEntity::debugEnrage)))
                // Toggles her passivity.
                .then(Commands.m_82127_("passive").executes(ctx -> with(ctx, h -> {
                    // Flips the current flag, then reads it back for the reply, so the message
                    // shows the state after the toggle.
                    h.brain().setPassive(!h.brain().isPassive());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "Scarlet Huntress passive: " + h.brain().isPassive()), false);
                })))
                // Kills her.
                .then(Commands.m_82127_("kill").executes(ctx -> with(ctx, h -> h.debugKill(ctx.getSource().m_230896_()))));
    }

    /** How far ahead of the player she is spawned. */
    private static final double SUMMON_DISTANCE = 13.0;
    /**
     * An awake summon places her 9 blocks ahead instead of 13.
     */
    private static final double SUMMON_AWAKE_DISTANCE = 9.0;

    /** Spawns her on the ground in front of the player, facing them. */
    private static int summon(CommandContext<CommandSourceStack> ctx, boolean awake) throws CommandSyntaxException {
        // Requires a player source; the declared CommandSyntaxException is how a non-player caller
        // ends the command.
        ServerPlayer commander = ctx.getSource().m_81375_();
        ServerLevel level = commander.m_284548_();
        // Entity creation can return null, in which case nothing is spawned and the command
        // returns 0.
        ScarletHuntressEntity huntress = ModEntities.SCARLET_HUNTRESS.get().m_20615_(level);
        if (huntress == null) {
            return 0;
        }

        // Uses the player's facing with the pitch forced to 0, so the offset stays level: an awake
        // summon lands 9 blocks straight ahead at eye-free body height, a kneeling one 13 blocks.
        Vec3 spot = commander.m_20182_().m_82549_(
                Vec3.m_82498_(0, commander.m_146908_())
                        .m_82490_(awake ? SUMMON_AWAKE_DISTANCE : SUMMON_DISTANCE));
        // The ground search starts four blocks above the computed point, and only the height it
        // returns replaces the spot's y.
        double ground = TeleportUtil.groundBelow(level, spot.f_82479_, spot.f_82480_ + 4, spot.f_82481_);
        // Her yaw is computed from the unadjusted spot toward the player's position, so she faces
        // the summoner; pitch is 0.
        huntress.m_7678_(spot.f_82479_, ground, spot.f_82481_, Hits.yawTo(spot, commander.m_20182_()), 0);
        level.m_7967_(huntress);

        // She is readied only after being added to the level; without the flag she is left in her
        // default kneeling state.
        if (awake) {
            huntress.debugReady();
        }

        ctx.getSource().m_288197_(() -> Component.m_237113_("The Scarlet Huntress "
                + (awake ? "stands ready" : "kneels; walk up to her")), true);
        return 1;
    }

    private static int with(CommandContext<CommandSourceStack> ctx, Consumer<ScarletHuntressEntity> action)
            throws CommandSyntaxException {
        // Like summon, this requires a player source and fails the command otherwise.
        ServerPlayer player = ctx.getSource().m_81375_();
        // Searches a box grown 96 blocks on every side of the player for living Huntresses and
        // picks the one with the smallest squared distance.
        ScarletHuntressEntity nearest = player.m_284548_().m_6443_(ScarletHuntressEntity.class,
                    player.m_20191_().m_82400_(96),
                    e -> e.m_6084_())
                .stream()
                .min(Comparator.comparingDouble(h -> h.m_20280_(player)))
                .orElse(null);
        // An empty search is the only failure this helper reports itself.
        if (nearest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No Scarlet Huntress within 96 blocks (/melvadex huntress summon, or the altar)"));
            return 0;
        }
        // Returns 1 once the action has run, even when the action itself chose to do nothing, as
        // mark does without a player.
        action.accept(nearest);
        return 1;
    }

    /** {@code /melvadex altar ...}: inspects and drives the Blood Altar without waiting for the Blood Moon. */
    static LiteralArgumentBuilder<CommandSourceStack> altar() {
        return Commands.m_82127_("altar")
                // Reports the altar's position, its cooldown or rest, and the Blood Moon.
                .then(Commands.m_82127_("status").executes(c -> {
                    // altarEntity has already sent any error when it returns null.
                    BloodAltarBlockEntity altar = altarEntity(c);
                    if (altar == null) {
                        return 0;
                    }
                    ServerLevel level = aurelia(c);
                    // Integer division splits the ticks: for 1500 ticks, 1500 / 1000 gives 1 h and
                    // (500 * 60) / 1000 gives 30 min.
                    long cd = altar.cooldownLeft();
                    // The states are checked in order: a Huntress out wins over any cooldown, and
                    // the grace rest is shown only when no cooldown remains.
                    long grace = altar.graceLeft();
                    // The cooldown is also shown in game time: 1000 ticks to the hour.
                    String owed = altar.huntress() != null ? "the Huntress is out"
                            : cd > 0 ? "spent for " + cd + " more ticks"
                                    + " (" + cd / 1000 + " h " + (cd % 1000) * 60 / 1000 + " min of the garden's time)"
                                    : grace > 0 ? "resting " + grace + " more ticks"
                                    : "nothing owing";
                    // The Blood Moon part is reported from the Aurelia level, whichever altar was
                    // found.
                    String text = "Blood Altar at " + altar.m_58899_().m_123344_()
                            + ": " + owed
                            + "; Blood Moon "
                            + (BloodMoon.isActive(level) ? "up (" + BloodMoon.ticksLeft(level) + " ticks left at most)" : "not up");
                    c.getSource().m_288197_(() -> Component.m_237113_(text), false);
                    return 1;
                }))
                // Clears what the altar owes.
                .then(Commands.m_82127_("reset").executes(c -> {
                    BloodAltarBlockEntity altar = altarEntity(c);
                    if (altar == null) {
                        return 0;
                    }
                    // Clears the altar's debt so the next Blood Moon can call her again.
                    altar.reset();
                    c.getSource().m_288197_(() -> Component.m_237113_("The altar owes nothing: it will answer under the next Blood Moon"), false);
                    return 1;
                }))
                // Moves the altar's own clock forward by the given ticks.
                .then(Commands.m_82127_("advance")
                        .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 240000)).executes(c -> {
                            BloodAltarBlockEntity altar = altarEntity(c);
                            if (altar == null) {
                                return 0;
                            }
                            // The argument type already limits the value to 1..240000, so advance
                            // never gets zero or a negative count.
                            int ticks = IntegerArgumentType.getInteger(c, "ticks");
                            altar.advance(ticks);
                            c.getSource().m_288197_(() -> Component.m_237113_("For this altar, " + ticks
                                    + " ticks have gone by"), false);
                            return 1;
                        })))
                // Calls her from the altar regardless of the moon.
                .then(Commands.m_82127_("summon").executes(c -> {
                    BloodAltarBlockEntity altar = altarEntity(c);
                    if (altar == null) {
                        return 0;
                    }
                    // The altar's summon reports false when she is already out, which becomes both
                    // the error message and the 0 result.
                    boolean called = altar.summon(aurelia(c), c.getSource().m_230896_());
                    if (called) {
                        c.getSource().m_288197_(() -> Component.m_237113_("The altar calls her, moon or no moon"), true);
                    } else {
                        c.getSource().m_81352_(Component.m_237113_("She is already out of this altar"));
                    }
                    // The result follows the summon outcome so scripts see 0 when nothing was
                    // called.
                    return called ? 1 : 0;
                }));
    }

    /**
     * Returns null when the server has no Aurelia level loaded; callers check for that before use.
     */
    private static ServerLevel aurelia(CommandContext<CommandSourceStack> c) {
        return c.getSource().m_81377_().m_129880_(ModDimensions.AURELIA);
    }

    /** The Ring's altar position in Aurelia, or null after telling the source where the Ring should stand. */
    @Nullable
    private static BlockPos ring(CommandContext<CommandSourceStack> c) {
        ServerLevel aurelia = aurelia(c);
        // Short-circuits when Aurelia is missing, so both a missing level and a missing Ring
        // produce the same error path.
        BlockPos altar = aurelia == null ? null : ColiseumLocator.altar(aurelia);
        if (altar == null) {
            // Only the x and z of the expected centre are reported, since the message is about
            // where the Ring should stand.
            BlockPos center = ColiseumLocator.center();
            c.getSource().m_81352_(
                    Component.m_237113_("No Ring of the Red Hunt stands at "
                                    + center.m_123341_() + ", " + center.m_123343_() + " in Aurelia (the nearest to the arrival): that ground was generated before it existed. "
                                    + "/melvadex coliseum build raises it there"));
        }
        return altar;
    }

    /** The altar within 16 blocks of the player if there is one, otherwise the Ring's own altar. */
    @Nullable
    private static BloodAltarBlockEntity altarEntity(CommandContext<CommandSourceStack> c) {
        // This lookup allows a non-player source; without a player the nearby scan is skipped and
        // only the Ring's altar is tried.
        ServerPlayer player = c.getSource().m_230896_();
        if (player != null) {
            BlockPos at = player.m_20183_();
            // Walks a 33 by 13 by 33 box around the player and returns the first altar in
            // iteration order, which is not necessarily the closest one.
            for (BlockPos pos : BlockPos.m_121940_(
                    at.m_7918_(-16, -6, -16), at.m_7918_(16, 6, 16))) {
                if (player.m_9236_().m_7702_(pos) instanceof BloodAltarBlockEntity close) {
                    return close;
                }
            }
        }
        // When the scan finds nothing, ring reports its own error if the Ring is absent.
        BlockPos altar = ring(c);
        // Aurelia cannot be null here, because ring only returns a position after finding the
        // level.
        if (altar != null && aurelia(c).m_7702_(altar) instanceof BloodAltarBlockEntity where) {
            return where;
        }
        // A Ring without its block entity gets its own message; when altar is null, ring has
        // already spoken.
        if (altar != null) {
            c.getSource().m_81352_(Component.m_237113_("The Ring is there but its altar is gone"));
        }
        return null;
    }

    private static int travel(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        ColiseumLocator.Spot spot;
        try {
            // valueOf throws IllegalArgumentException for any name that is not a Spot constant,
            // which is turned into the error below.
            spot = ColiseumLocator.Spot.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException notASpot) {
            c.getSource().m_81352_(Component.m_237113_("No such place in the Ring: " + name));
            return 0;
        }

        // Spot offsets are relative to the altar, so travelling needs the Ring to exist first.
        BlockPos altar = ring(c);
        if (altar == null) {
            return 0;
        }

        ServerPlayer player = c.getSource().m_81375_();
        ServerLevel aurelia = aurelia(c);

        // Each spot stores x, y and z offsets from the altar position.
        BlockPos at = altar.m_7918_(spot.x, spot.y, spot.z);
        // The ABOVE spot keeps its raw height so the player arrives in the air over the Ring.
        if (spot != ColiseumLocator.Spot.ABOVE) {
            // Every spot but the one above the Ring is moved onto solid footing.
            at = ColiseumLocator.footing(aurelia, at);
        }
        // Adding 0.5 to x and z centres the player on the block, and the ABOVE spot tilts the view
        // 50 degrees downward while every other spot looks level.
        player.m_8999_(aurelia, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                spot.yaw, spot == ColiseumLocator.Spot.ABOVE ? 50.0F : 0.0F);
        return 1;
    }

}
