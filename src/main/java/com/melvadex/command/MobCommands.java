/*
 * Builds the Brigadier "mob" command tree that spawns, drives, inspects and removes common enemies
 * around the player who runs it. mob() wires literals and arguments to private handlers, and each
 * handler returns a count that becomes the command's result. Most handlers gather targets through
 * near(), which needs a player source and lists living CommonMob entities nearest first; then they
 * act on all of them or on only the first. Spawning goes through place(), which resolves a kind
 * word with type() and lays mobs out in centred rows ahead of the player.
 */
package com.melvadex.command;

import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.common.CommonMob;
import com.melvadex.entity.common.Squad;
import com.melvadex.registry.ModEntities;
import com.melvadex.util.TeleportUtil;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The {@code mob} subcommands, a workbench for common enemies. */
final class MobCommands {
    /**
     * Only static members are used, so no instance is made.
     */
    private MobCommands() {}

    /**
     * Feeds the kind suggestions, the "Kinds:" error text and the order in which mixed spawns
     * blocks; every entry needs a case in type(), or place() returns an empty list for it.
     */
    private static final List<String> KINDS = List.of("sentinel", "lurker", "weaver", "wraith");
    /**
     * Used only for suggestions; attack accepts any word and checks it against the chosen mob's
     * own move ids.
     */
    private static final List<String> MOVES = List.of("basic", "special", "cut", "thrust", "maul", "spit",
            "jab", "thread", "bolt", "smoulder");

    /** A forEach action over one CommonMob. */
    private interface Each {
        /**
         * Called once per gathered mob by forEach, with the command context so the action can read
         * the sender.
         */
        void run(CommandContext<CommandSourceStack> ctx, CommonMob mob);
    }

    /**
     * Argument bounds cap summon at 1 to 60 mobs (default 1) and mixed at 1 to 15 per kind
     * (default 2); alert, calm and stagger share the each() shape with an optional kind filter.
     */
    static LiteralArgumentBuilder<CommandSourceStack> mob() {
        return Commands.m_82127_("mob")
                .then(Commands.m_82127_("summon")
                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(KINDS, b))
                                .executes(ctx -> summon(ctx, StringArgumentType.getString(ctx, "kind"), 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 60))
                                        .executes(ctx -> summon(ctx, StringArgumentType.getString(ctx, "kind"),
                                                IntegerArgumentType.getInteger(ctx, "count"))))))
                .then(Commands.m_82127_("mixed").executes(ctx -> mixed(ctx, 2))
                        .then(Commands.m_82129_("each", IntegerArgumentType.integer(1, 15))
                                .executes(ctx -> mixed(ctx, IntegerArgumentType.getInteger(ctx, "each")))))
                .then(Commands.m_82127_("attack")
                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(KINDS, b))
                                .then(Commands.m_82129_("move", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(MOVES, b))
                                        .executes(MobCommands::attack))))
                .then(each("alert", (ctx, m) -> m.debugAlert(ctx.getSource().m_230896_())))
                .then(each("calm", (ctx, m) -> m.debugCalm()))
                .then(each("stagger", (ctx, m) -> m.debugStagger()))
                .then(Commands.m_82127_("passive").executes(ctx -> {
                    // If any mob is not passive, every mob is made passive; only when all are
                    // already passive do they all switch back, so mixed groups converge on passive
                    // first. With no mobs nothing is set and 0 is reported.
                    List<CommonMob> mobs = near(ctx, null, 64);
                    boolean on = mobs.stream().anyMatch(m -> !m.brain().isPassive());
                    mobs.forEach(m -> m.brain().setPassive(on));
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            mobs.size() + " common enemies passive: " + on), false);
                    return mobs.size();
                }))
                .then(Commands.m_82127_("patrol")
                        .then(Commands.m_82127_("on").executes(ctx -> patrol(ctx, true)))
                        .then(Commands.m_82127_("off").executes(ctx -> patrol(ctx, false))))
                .then(Commands.m_82127_("kill").executes(ctx -> kill(ctx, null))
                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(KINDS, b))
                                .executes(ctx -> kill(ctx, StringArgumentType.getString(ctx, "kind")))))
                .then(Commands.m_82127_("clear").executes(ctx -> {
                    // Uses the wider 96-block radius, the same one stats uses, rather than the 64
                    // of the other handlers.
                    List<CommonMob> mobs = near(ctx, null, 96);
                    mobs.forEach(Entity::m_146870_);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "Removed " + mobs.size() + " common enemies"), false);
                    return mobs.size();
                }))
                .then(Commands.m_82127_("stats").executes(MobCommands::stats));
    }

    /**
     * Without a kind the action runs on every common enemy in range; with one, only that kind is
     * gathered.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> each(String name, Each action) {
        return Commands.m_82127_(name)
                .executes(ctx -> forEach(ctx, null, action))
                .then(Commands.m_82129_("kind", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(KINDS, b))
                        .executes(ctx -> forEach(ctx, StringArgumentType.getString(ctx, "kind"), action)));
    }

    /**
     * The count of mobs acted on is both the feedback text and the command result, so an empty
     * search reports and returns 0.
     */
    private static int forEach(CommandContext<CommandSourceStack> ctx, @Nullable String kind, Each action)
            throws CommandSyntaxException {
        List<CommonMob> mobs = near(ctx, kind, 64);
        for (CommonMob m : mobs) action.run(ctx, m);
        ctx.getSource().m_288197_(() -> Component.m_237113_(mobs.size() + " common enemies"), false);
        return mobs.size();
    }

    /**
     * Maps the four KINDS words to registered entity types; any other word gives null, which
     * summon turns into the kind list and place into an empty result.
     */
    @Nullable
    static EntityType<? extends CommonMob> type(String kind) {
        return switch (kind) {
            case "sentinel" -> ModEntities.VERMILION_SENTINEL.get();
            case "lurker" -> ModEntities.BOG_LURKER.get();
            case "weaver" -> ModEntities.FROST_WEAVER.get();
            case "wraith" -> ModEntities.EMBER_WRAITH.get();
            default -> null;
        };
    }

    /** Common enemies near the sender, nearest first, optionally of one kind. */
    private static List<CommonMob> near(CommandContext<CommandSourceStack> ctx, @Nullable String kind,
            double radius) throws CommandSyntaxException {
        // Needs a player as the source; otherwise the declared CommandSyntaxException is thrown
        // and the command fails.
        ServerPlayer p = ctx.getSource().m_81375_();
        EntityType<?> type = kind == null ? null : type(kind);
        // The search region is an axis-aligned box rather than a sphere, so mobs near its corners
        // can lie farther than radius; dead entities are filtered out.
        List<CommonMob> out = new ArrayList<>(p.m_284548_().m_6443_(CommonMob.class,
                new AABB(p.m_20183_()).m_82400_(radius),
                e -> e.m_6084_() && (type == null || e.m_6095_() == type)));
        // Ascending squared distance, so get(0) in attack, patrol and kill is the nearest match.
        out.sort(Comparator.comparingDouble(m -> m.m_20280_(p)));
        return out;
    }

    /** Places mobs in rows in front of the player, each facing the player. */
    static List<CommonMob> place(ServerPlayer p, String kind, int count, double from, double spacing) {
        List<CommonMob> out = new ArrayList<>();
        EntityType<? extends CommonMob> type = type(kind);
        if (type == null) return out;
        ServerLevel level = p.m_284548_();
        // Built from yaw alone with zero pitch, so rows stay horizontal however the player looks;
        // right is fwd turned a quarter turn in the horizontal plane.
        Vec3 fwd = Vec3.m_82498_(0, p.m_146908_());
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        // Rows are about as wide as the square root of twice the count: 10 mobs give ceil(sqrt 20)
        // = 5 per row in 2 rows, and 1 mob gives 2, leaving one row.
        int perRow = Math.max(1, (int) Math.ceil(Math.sqrt(count * 2.0)));
        for (int i = 0; i < count; i++) {
            int row = i / perRow;
            int col = i % perRow;
            // The last row may be short, and its columns are centred on it: 7 mobs with 4 per row
            // leave 3 in row 1 at offsets -1, 0 and 1 times spacing.
            int inRow = Math.min(perRow, count - row * perRow);
            Vec3 at = p.m_20182_().m_82549_(fwd.m_82490_(from + row * spacing))
                    .m_82549_(right.m_82490_((col - (inRow - 1) / 2.0) * spacing));
            // The ground search starts 5 blocks above the slot, so a mob is not placed below a
            // small rise in front of the player.
            double y = TeleportUtil.groundBelow(level, at.f_82479_, at.f_82480_ + 5, at.f_82481_);
            CommonMob mob = (CommonMob) type.m_20615_(level);
            // A type that yields no entity is skipped, so the returned list can be shorter than
            // count; callers report its size, not count.
            if (mob == null) continue;
            // The mob faces the player's position from its own slot; the same facing and the
            // grounded position go to debugPlace once the mob is in the level.
            mob.m_7678_(at.f_82479_, y, at.f_82481_, Hits.yawTo(at, p.m_20182_()), 0);
            mob.m_21530_();
            level.m_7967_(mob);
            mob.debugPlace(new Vec3(at.f_82479_, y, at.f_82481_), Hits.yawTo(at, p.m_20182_()));
            out.add(mob);
        }
        return out;
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, String kind, int count)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        if (type(kind) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Kinds: " + String.join(", ", KINDS)));
            return 0;
        }
        // A lone mob stands 9 blocks out and a group starts at 11; sentinels and wraiths stand 2.6
        // apart, other kinds 3.2.
        int n = place(p, kind, count, count == 1 ? 9 : 11,
                kind.equals("sentinel") || kind.equals("wraith") ? 2.6 : 3.2).size();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                n + " x " + kind + " at their posts (you are seen in survival, not in creative)"), true);
        return n;
    }

    private static int mixed(CommandContext<CommandSourceStack> ctx, int each) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        int n = 0;
        double from = 10;
        for (String kind : KINDS) {
            n += place(p, kind, each, from, 3).size();
            // Repeats place()'s row count with spacing 3 and moves the next kind's block 3.5 per
            // row further out: each = 2 gives 2 per row in 1 row, so blocks start at 10, 13.5, 17
            // and 20.5.
            from += 3.5 * Math.max(1, (int) Math.ceil(each / Math.max(1.0, Math.ceil(Math.sqrt(each * 2.0)))));
        }
        // Copied into an effectively final local so the feedback lambda can capture it.
        int total = n;
        ctx.getSource().m_288197_(() -> Component.m_237113_(total + " common enemies, " + each + " of each kind"), true);
        return n;
    }

    private static int attack(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        String kind = StringArgumentType.getString(ctx, "kind");
        String move = StringArgumentType.getString(ctx, "move");
        List<CommonMob> mobs = near(ctx, kind, 64);
        if (mobs.isEmpty()) {
            ctx.getSource().m_81352_(Component.m_237113_("No " + kind + " within 64 blocks"));
            return 0;
        }
        CommonMob mob = mobs.get(0);
        // "basic"/"special" map to whatever that kind calls them.
        List<String> ids = mob.brain().ids();
        // "basic" takes the first id and "special" the second; any other word is used as given and
        // must be one of the mob's ids.
        String id = move.equals("basic") ? ids.get(0) : move.equals("special") ? ids.get(1) : move;
        if (!ids.contains(id)) {
            ctx.getSource().m_81352_(Component.m_237113_("A " + kind + " knows: " + String.join(", ", ids)));
            return 0;
        }
        // An unaware mob is first made to notice the sender before the move is forced.
        if (mob.isUnaware()) mob.notice(p, true);
        mob.brain().force(id);
        ctx.getSource().m_288197_(() -> Component.m_237113_(kind + ": " + id), false);
        return 1;
    }

    private static int patrol(CommandContext<CommandSourceStack> ctx, boolean on) throws CommandSyntaxException {
        // Only the nearest sentinel is switched; others in range keep their setting.
        List<CommonMob> mobs = near(ctx, "sentinel", 64);
        if (mobs.isEmpty()) {
            ctx.getSource().m_81352_(Component.m_237113_("No sentinel within 64 blocks"));
            return 0;
        }
        mobs.get(0).debugPatrol(on);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "The nearest Sentinel " + (on ? "walks a beat" : "stands its post")), false);
        return 1;
    }

    private static int kill(CommandContext<CommandSourceStack> ctx, @Nullable String kind)
            throws CommandSyntaxException {
        List<CommonMob> mobs = near(ctx, kind, 64);
        if (mobs.isEmpty()) {
            ctx.getSource().m_81352_(Component.m_237113_("None within 64 blocks"));
            return 0;
        }
        CommonMob mob = mobs.get(0);
        // Deals 10000 damage from a source built with the sender as the attacking player, to the
        // nearest match only; nothing is sent back on success.
        mob.m_6469_(mob.m_269291_().m_269075_(ctx.getSource().m_81375_()), 10000);
        return 1;
    }

    private static int stats(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        List<CommonMob> mobs = near(ctx, null, 96);
        int ease = 0, wary = 0, fight = 0, home = 0, front = 0;
        for (CommonMob m : mobs) {
            // State ids: 0 and 6 at ease, 7 wary, 5 going home, the rest fighting.
            switch (m.getState()) {
                case 0, 6 -> ease++;
                case 7 -> wary++;
                case 5 -> home++;
                default -> fight++;
            }
            // Counted apart from the state switch, so a mob in any state can add to the front
            // tally.
            if (m.holdsFront()) front++;
        }
        // Locale.ROOT keeps the decimal point a dot whatever the server's default locale is.
        String text = mobs.size() + " within 96 blocks: " + ease + " at ease, " + wary + " wary, "
                + fight + " fighting (" + front + " in front), " + home + " going home; "
                + Squad.squads() + " squads; server "
                + String.format(Locale.ROOT, "%.1f",
                        ctx.getSource().m_81377_().m_129903_()) + " ms a tick";
        ctx.getSource().m_288197_(() -> Component.m_237113_(text), false);
        return mobs.size();
    }
}
