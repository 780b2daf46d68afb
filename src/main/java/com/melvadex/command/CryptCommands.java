/*
 * Builds two command trees: one applies debug actions to the Crypt Keeper nearest the calling
 * player, and the other finds a Petal Crypt in the Aurelia level so the player can report its
 * position, teleport to it, take the key, open gates or remove false walls. Keeper actions all
 * pass through with(), which finds the target or reports an error. Crypt actions that need a crypt
 * go through find(), which resolves Aurelia and then a crypt and reports its own errors. Executors
 * return 1 once the action has run and 0 after reporting a failure, and the class keeps no state
 * beyond the constant suggestion list.
 */
package com.melvadex.command;

import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.keeper.CryptKeeperEntity;
import com.melvadex.entity.keeper.KeeperMoves;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.util.TeleportUtil;
import com.melvadex.world.CryptLocator;
import com.melvadex.world.ModDimensions;
import com.mojang.brigadier.arguments.FloatArgumentType;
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

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The {@code keeper} debug tree for the Crypt Keeper and the {@code crypt} tree for locating, visiting and
 * opening Petal Crypts in Aurelia.
 */
final class CryptCommands {

    /**
     * Lower-cased Spot names offered as suggestions for "crypt tp"; travel() upper-cases the typed
     * word again, so "entrance" maps back to ENTRANCE.
     */
    private static final List<String> SPOTS = Arrays.stream(CryptLocator.Spot.values())
            .map(s -> s.name().toLowerCase(Locale.ROOT)).toList();

    /**
     * Never instantiated; only the static tree builders are used.
     */
    private CryptCommands() {}

    /**
     * Every subcommand except summon acts on whichever keeper with() finds, so these debug
     * commands need a player as the source and a living keeper within 80 blocks.
     */
    static LiteralArgumentBuilder<CommandSourceStack> keeper() {
        return Commands.m_82127_("keeper")
                .then(Commands.m_82127_("summon")
                        .executes(c -> summon(c, false))
                        .then(Commands.m_82127_("awake").executes(c -> summon(c, true))))
                .then(Commands.m_82127_("attack")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(KeeperMoves.IDS, b))
                                .executes(c -> with(c, k -> {
                                    // debugReady() runs before the forced move, the same call
                                    // summon uses to make a keeper stand ready.
                                    k.debugReady();
                                    // The id is taken as typed; suggestions come from
                                    // KeeperMoves.IDS, but the word is not checked against that
                                    // list here.
                                    k.brain().force(StringArgumentType.getString(c, "id"));
                                }))))
                .then(Commands.m_82127_("wake").executes(c -> with(c,
                        k -> k.beginAwaken(c.getSource().m_230896_()))))
                .then(Commands.m_82127_("phase2").executes(c -> with(c, CryptKeeperEntity::debugPhase2)))
                .then(Commands.m_82127_("health").then(Commands.m_82129_("percent", FloatArgumentType.floatArg(1, 100))
                        .executes(c -> with(c, k -> k.m_21153_(k.m_21233_() * FloatArgumentType.getFloat(c, "percent") / 100F)))))
                .then(Commands.m_82127_("stagger").executes(c -> with(c, CryptKeeperEntity::debugStagger)))
                .then(Commands.m_82127_("delay")
                        .then(Commands.m_82127_("on").executes(c -> with(c, k -> k.delayOverride = Boolean.TRUE)))
                        .then(Commands.m_82127_("off").executes(c -> with(c, k -> k.delayOverride = Boolean.FALSE)))
                        .then(Commands.m_82127_("random").executes(c -> with(c, k -> k.delayOverride = null))))
                .then(Commands.m_82127_("enrage").executes(c -> with(c, CryptKeeperEntity::debugEnrage)))
                .then(Commands.m_82127_("passive").executes(c -> with(c, k -> {
                    // Toggles rather than sets, so running the command twice returns the keeper to
                    // its first state.
                    k.brain().setPassive(!k.brain().isPassive());
                    // The reply reads the flag after the toggle, so it shows the new state.
                    c.getSource().m_288197_(
                            () -> Component.m_237113_("Crypt Keeper passive: " + k.brain().isPassive()), false);
                })))
                .then(Commands.m_82127_("kill").executes(c -> with(c,
                        k -> k.debugKill(c.getSource().m_230896_()))));
    }

    /**
     * Every subcommand except key goes through find(), so those work from any level as long as
     * Aurelia exists and a crypt can be found.
     */
    static LiteralArgumentBuilder<CommandSourceStack> crypt() {
        return Commands.m_82127_("crypt")
                .then(Commands.m_82127_("locate").executes(CryptCommands::locate))
                .then(Commands.m_82127_("tp")
                        .executes(c -> travel(c, "entrance"))
                        .then(Commands.m_82129_("spot", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(SPOTS, b))
                                .executes(c -> travel(c, StringArgumentType.getString(c, "spot")))))
                .then(Commands.m_82127_("key").executes(c -> {
                    // Gives the key to the player who runs the command; a source that is not a
                    // player makes this throw.
                    ServerPlayer p = c.getSource().m_81375_();
                    p.m_150109_().m_150079_(new ItemStack(ModItems.SEXTON_KEY.get()));
                    c.getSource().m_288197_(
                            () -> Component.m_237113_("The Sexton's Key is yours: it opens the iron gate in the vestibule"), false);
                    // Counts as success whatever the inventory call does with the stack.
                    return 1;
                }))
                .then(Commands.m_82127_("gate").executes(c -> open(c, false)))
                .then(Commands.m_82127_("shortcut").executes(c -> open(c, true)))
                .then(Commands.m_82127_("walls").executes(c -> {
                    // find() has already sent the error message, so a null result just ends with
                    // 0.
                    CryptLocator.Crypt crypt = find(c);
                    if (crypt == null) return 0;
                    // n is the count returned by dispelWalls; zero is reported as no false wall
                    // being left.
                    int n = CryptLocator.dispelWalls(aurelia(c), crypt);
                    c.getSource().m_288197_(() -> Component.m_237113_(n > 0
                            ? "Two walls of this crypt were never there, and now are not"
                            : "There is no false wall left standing in this crypt"), false);
                    // Returns 1 even when nothing was removed, because that is reported as a
                    // normal state, not an error.
                    return 1;
                }));
    }

    /**
     * With awake the keeper is spawned 8 blocks ahead and made ready at once; without it, 12
     * blocks ahead and left waiting for the player to approach.
     */
    private static int summon(CommandContext<CommandSourceStack> c, boolean awake)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        CryptKeeperEntity k = ModEntities.CRYPT_KEEPER.get().m_20615_(level);
        // A null from the entity type's factory ends the command with 0 and no message.
        if (k == null) return 0;
        // The point ahead comes from a direction vector built from pitch 0 and the player's yaw,
        // so looking up or down does not tilt it; it is scaled to 8 or 12 blocks.
        Vec3 at = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(awake ? 8 : 12));
        // The ground search starts 4 blocks above that point, so a spot inside a small rise still
        // finds a surface.
        double y = TeleportUtil.groundBelow(level, at.f_82479_, at.f_82480_ + 4, at.f_82481_);
        // The yaw from the spawn point to the player makes the keeper face whoever summoned it.
        k.m_7678_(at.f_82479_, y, at.f_82481_, Hits.yawTo(at, p.m_20182_()), 0);
        level.m_7967_(k);
        // Readied only after it is added to the level, matching the order used by the attack
        // subcommand.
        if (awake) k.debugReady();
        c.getSource().m_288197_(() -> Component.m_237113_(
                "The Crypt Keeper " + (awake ? "stands ready" : "keeps his count; walk up to him")), true);
        return 1;
    }

    /**
     * Finds keepers in a box grown by 80 around the player's block that pass the m_6084_ filter,
     * takes the one with the least m_20280_ distance, and passes it to the action; with none found
     * it reports an error and returns 0.
     */
    private static int with(CommandContext<CommandSourceStack> c,
                            Consumer<CryptKeeperEntity> action) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        CryptKeeperEntity k = p.m_284548_().m_6443_(CryptKeeperEntity.class,
                        new AABB(p.m_20183_()).m_82400_(80), CryptKeeperEntity::m_6084_).stream()
                .min(Comparator.comparingDouble(w -> w.m_20280_(p))).orElse(null);
        if (k == null) {
            c.getSource().m_81352_(Component.m_237113_("No Crypt Keeper within 80 blocks"));
            return 0;
        }
        action.accept(k);
        return 1;
    }

    /**
     * Can be null when the server has no Aurelia level; find() checks for this, but later callers
     * use it only after find() has succeeded.
     */
    private static ServerLevel aurelia(CommandContext<CommandSourceStack> c) {
        return c.getSource().m_81377_().m_129880_(ModDimensions.AURELIA);
    }

    /**
     * Where the player stands, the crypt they are in; otherwise the nearest of the new kind.
     */
    @Nullable
    private static CryptLocator.Crypt find(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = aurelia(c);
        if (level == null) {
            c.getSource().m_81352_(Component.m_237113_("Aurelia does not exist in this world"));
            return null;
        }
        // A player outside Aurelia searches from the fixed point (0, 97, 0) instead of their own
        // position.
        boolean there = p.m_9236_() == level;
        BlockPos from = there ? p.m_20183_() : new BlockPos(0, 97, 0);
        // The crypt that contains the player comes first, so a player standing inside one acts on
        // that crypt even when another entrance is nearer.
        CryptLocator.Crypt crypt = there ? CryptLocator.at(level, from) : null;
        if (crypt == null) crypt = CryptLocator.nearest(level, from);
        if (crypt == null) {
            c.getSource().m_81352_(Component.m_237113_(
                    "No Petal Crypt of the new kind within about 3000 blocks"));
        }
        return crypt;
    }

    /**
     * The distance is shown only when the player is in Aurelia; -1 marks the other case and swaps
     * the distance text for " in Aurelia".
     */
    private static int locate(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        CryptLocator.Crypt crypt = find(c);
        if (crypt == null) return 0;
        ServerPlayer p = c.getSource().m_81375_();
        BlockPos gate = crypt.at(CryptLocator.Spot.ENTRANCE);
        // Square root of the squared block distance, cut down to an int: 900 becomes 30 blocks
        // away.
        int far = p.m_9236_() == aurelia(c)
                ? (int) Math.sqrt(p.m_20183_().m_123331_(gate)) : -1;
        // Clicking the green coordinates only places "/melvadex crypt tp entrance" in the chat
        // box; the player still has to press Enter.
        Component where = ComponentUtils.m_130748_(Component.m_237113_(
                        gate.m_123341_() + ", " + gate.m_123342_() + ", " + gate.m_123343_()))
                .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/melvadex crypt tp entrance"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("Click, then Enter, to go there"))));
        c.getSource().m_288197_(() -> Component.m_237113_(
                        "The nearest Petal Crypt has its graveyard gate at ").m_7220_(where)
                .m_7220_(Component.m_237113_(far < 0 ? " in Aurelia" : " (" + far + " blocks away)")), false);
        return 1;
    }

    /**
     * The spot name is checked before any crypt search, so a typo costs no locator work and gives
     * its own error.
     */
    private static int travel(CommandContext<CommandSourceStack> c, String name)
            throws CommandSyntaxException {
        CryptLocator.Spot spot;
        try {
            // valueOf throws IllegalArgumentException for any unknown name, which is caught below
            // and turned into a 0 result.
            spot = CryptLocator.Spot.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            c.getSource().m_81352_(Component.m_237113_("No such place in the crypt: " + name));
            return 0;
        }
        CryptLocator.Crypt crypt = find(c);
        if (crypt == null) return 0;
        ServerPlayer p = c.getSource().m_81375_();
        // The player is moved to a standing place near the spot rather than the exact block, which
        // could be inside a wall.
        BlockPos at = footing(aurelia(c), crypt.at(spot));
        // The + 0.5 puts the player at the block centre, and the spot's own yaw goes through
        // crypt.yaw() so the player faces the crypt's intended direction.
        p.m_8999_(aurelia(c), at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                crypt.yaw(spot.yaw), 0);
        return 1;
    }

    /**
     * A standing place near a given spot: solid ground below, two free blocks above, searched at the spot itself
     * and then alternately one layer up and one down, out to eight layers. Falls back to the spot itself.
     */
    private static BlockPos footing(ServerLevel level, BlockPos at) {
        // Seventeen tries give offsets 0, +1, -1, +2, -2 and so on out to +8 and -8: for i = 3 the
        // offset is (4 / 2) * 1 = +2, for i = 4 it is (5 / 2) * -1 = -2.
        for (int i = 0; i <= 16; i++) {
            BlockPos p = at.m_6630_(((i + 1) / 2) * (i % 2 == 0 ? -1 : 1));
            if (!level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()
                    && level.m_8055_(p).m_60812_(level, p).m_83281_()
                    && level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()) {
                return p;
            }
        }
        // When no layer fits, the spot itself is returned, so teleporting still goes ahead.
        return at;
    }

    /**
     * The shortcut opens BARRED_GATE blocks and the normal form opens SEXTON_GATE blocks; a count
     * of zero from openGates is reported as already open.
     */
    private static int open(CommandContext<CommandSourceStack> c, boolean shortcut)
            throws CommandSyntaxException {
        CryptLocator.Crypt crypt = find(c);
        if (crypt == null) return 0;
        int n = CryptLocator.openGates(aurelia(c), crypt,
                shortcut ? ModBlocks.BARRED_GATE.get() : ModBlocks.SEXTON_GATE.get());
        String what = shortcut ? "The bar is lifted: the shrine opens on the Keeper's stair"
                : "The Sexton's gate stands open";
        c.getSource().m_288197_(() -> Component.m_237113_(n > 0
                ? what : (shortcut ? "That bar is already lifted" : "That gate is already open")), false);
        // Returns 1 even when nothing was opened, since an already open gate is not treated as a
        // failure.
        return 1;
    }
}
