/*
 * Builds the "boss" command subtree, which the messages call /melvadex boss, for testing La Dama
 * Cinerea. Most subcommands find the witch nearest the calling player through nearest and run one
 * debug call on her through with. Others summon her, drive the altar through ArenaController, hand
 * out items, teleport to the cathedral arena, or write config values. The static LATER queue is
 * filled by gallery and drained by onServerTick at the end of each server tick, so sprite previews
 * appear spread over time. Handlers return 1 on success and 0 when no witch is near or a check
 * fails, except items, which returns its stack count.
 */
package com.melvadex.command;

import com.melvadex.boss.ArenaController;
import com.melvadex.config.DamaDifficulty;
import com.melvadex.entity.dama.DamaAnims;
import com.melvadex.entity.dama.DamaEntity;
import com.melvadex.entity.dama.DamaRewards;
import com.melvadex.entity.dama.EmberAnims;
import com.melvadex.fight.FightVfx;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.util.TeleportUtil;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.BossSites;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registering on the Forge bus is what delivers server ticks to onServerTick; without it nothing
 * queued in LATER would ever run.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DamaCommands {
    /**
     * The class has only static members and is never instantiated.
     */
    private DamaCommands() {}

    /**
     * Returns the unattached builder for a parent command to add. Every executor asks the source
     * for its player, so each branch expects a player to run it, and errors from that lookup
     * surface as the declared CommandSyntaxException.
     */
    static LiteralArgumentBuilder<CommandSourceStack> boss() {
        // The health branch sets health to max × percent / 100, so 40 on a witch with 300 max
        // health gives 120. Its floor of 1 means this command can't bring her to zero. The phase2
        // and chrysalis branches below make the same call, debugPhase(2, true).
        return Commands.m_82127_("boss")
                .then(Commands.m_82127_("summon").executes(c -> summon(c, true))
                        .then(Commands.m_82127_("nointro").executes(c -> summon(c, false))))
                .then(Commands.m_82127_("attack")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((c, b) -> {
                                    // Suggestions come from the nearest witch's brain ids. With no
                                    // witch in range an empty list is offered, so completion still
                                    // works.
                                    DamaEntity w = nearest(c.getSource().m_81375_());
                                    return SharedSuggestionProvider.m_82970_(
                                            w == null ? List.of() : w.brain().ids(), b);
                                })
                                .executes(c -> with(c, w -> {
                                    // A dormant witch is readied before the attack is forced, as
                                    // the passive toggle also does.
                                    if (w.isDormant()) w.debugReady();
                                    // The typed id is passed on as written, so a word not among
                                    // the suggestions still reaches force.
                                    w.brain().force(StringArgumentType.getString(c, "id"));
                                }))))
                .then(Commands.m_82127_("health")
                        .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(1, 100))
                                .executes(c -> with(c, w -> w.m_21153_(
                                        w.m_21233_() * FloatArgumentType.getFloat(c, "percent") / 100)))))
                .then(Commands.m_82127_("phase")
                        .then(Commands.m_82129_("phase", IntegerArgumentType.integer(1, 3))
                                .executes(c -> with(c, w -> w.debugPhase(IntegerArgumentType.getInteger(c, "phase"), false)))
                                .then(Commands.m_82127_("shown")
                                        .executes(c -> with(c, w -> w.debugPhase(
                                                IntegerArgumentType.getInteger(c, "phase"), true))))))
                .then(Commands.m_82127_("phase2").executes(c -> with(c, w -> w.debugPhase(2, true))))
                .then(Commands.m_82127_("chrysalis").executes(c -> with(c, w -> w.debugPhase(2, true))))
                .then(Commands.m_82127_("breakshell").executes(c -> with(c, DamaEntity::debugBreakShell)))
                .then(Commands.m_82127_("waltz").executes(c -> with(c, w -> {
                    // Raises the phase to at least 2 without the shown transition, so phase 1
                    // becomes 2 while phase 3 stays 3. Only after that is the waltz started.
                    w.debugPhase(Math.max(2, w.getPhase()), false);
                    w.debugWaltz();
                })))
                .then(Commands.m_82127_("lastmeasure").executes(c -> with(c, w -> {
                    // Steps through phase 2 quietly first, then enters phase 3 with its transition
                    // shown.
                    w.debugPhase(2, false);
                    w.debugPhase(3, true);
                })))
                .then(Commands.m_82127_("passive").executes(c -> with(c, w -> {
                    if (w.isDormant()) w.debugReady();
                    // Flips the current flag, so running the command twice restores the starting
                    // state.
                    w.brain().setPassive(!w.brain().isPassive());
                    // The message reads the flag after the flip, so it reports the new value.
                    c.getSource().m_288197_(() -> Component.m_237113_(
                            "La Dama Cinerea passive: " + w.brain().isPassive()), false);
                })))
                .then(Commands.m_82127_("gauge")
                        .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0, 100))
                                .executes(c -> {
                                    // Without a player argument the gauge of the caller is set.
                                    ServerPlayer p = c.getSource().m_81375_();
                                    return with(c, w -> w.debugGauge(p, FloatArgumentType.getFloat(c, "value")));
                                })
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(c -> {
                                            // With a player argument the gauge of that player is
                                            // set instead, still on the witch nearest the caller.
                                            ServerPlayer p = EntityArgument.m_91474_(c, "player");
                                            return with(c, w -> w.debugGauge(p,
                                                    FloatArgumentType.getFloat(c, "value")));
                                        }))))
                .then(Commands.m_82127_("ritual").executes(c -> ritual(c, true))
                        .then(Commands.m_82127_("skip").executes(c -> ritual(c, false))))
                .then(Commands.m_82127_("cinematic")
                        .then(Commands.m_82129_("which", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(TELLINGS, b))
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().m_81375_();
                                    String which = StringArgumentType.getString(c, "which");
                                    // An unknown name returns 0 before any witch lookup and prints
                                    // no error.
                                    return TELLINGS.contains(which)
                                            ? with(c, w -> w.debugCinematic(p.m_284548_(), which)) : 0;
                                })))
                .then(Commands.m_82127_("rebuke").executes(c -> with(c, DamaEntity::debugRebuke)))
                .then(Commands.m_82127_("censers")
                        .then(Commands.m_82127_("raise").executes(c -> with(c, w -> w.debugCensers(true))))
                        .then(Commands.m_82127_("break").executes(c -> with(c, w -> w.debugCensers(false)))))
                .then(Commands.m_82127_("moths").executes(c -> with(c, w -> {
                    // A false result from debugMoths means she is not in the chrysalis, and the
                    // caller is told how to get there.
                    if (!w.debugMoths()) c.getSource().m_81352_(Component.m_237113_(
                            "She is not in the chrysalis (use /melvadex boss chrysalis first)"));
                })))
                .then(Commands.m_82127_("anim")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((c, b) -> {
                                    DamaEntity w = nearest(c.getSource().m_81375_());
                                    // The list offered depends on her current form. When no witch
                                    // is in range, the DamaAnims list is offered.
                                    return SharedSuggestionProvider.m_82967_(
                                            w != null && w.isEmber() ? EmberAnims.ONE_SHOTS : DamaAnims.ONE_SHOTS, b);
                                })
                                .executes(c -> with(c, w -> {
                                    // A null result means the current form has no such animation.
                                    // Any other string is echoed back to the caller.
                                    String marks = w.debugAnim(StringArgumentType.getString(c, "name"));
                                    if (marks == null) c.getSource().m_81352_(Component.m_237113_(
                                            "She has no such animation in this form "
                                            + "(use /melvadex boss phase 1 or 2 first)"));
                                    else c.getSource().m_288197_(() -> Component.m_237113_(marks), false);
                                }))))
                .then(Commands.m_82127_("dummy").executes(c -> dummy(c, 1))
                        .then(Commands.m_82129_("form", IntegerArgumentType.integer(1, 2))
                                .executes(c -> dummy(c, IntegerArgumentType.getInteger(c, "form")))))
                .then(Commands.m_82127_("gallery").executes(DamaCommands::gallery))
                .then(Commands.m_82127_("items").executes(DamaCommands::items))
                .then(Commands.m_82127_("arena").executes(DamaCommands::arena))
                .then(Commands.m_82127_("difficulty")
                        .then(Commands.m_82127_("normal")
                                .executes(c -> difficulty(c, DamaDifficulty.NORMAL)))
                        .then(Commands.m_82127_("hard")
                                .executes(c -> difficulty(c, DamaDifficulty.HARD)))
                        .then(Commands.m_82127_("legendary")
                                .executes(c -> difficulty(c, DamaDifficulty.LEGENDARY))))
                .then(Commands.m_82127_("cinematics")
                        .then(Commands.m_82127_("on")
                                .executes(c -> cinematics(c, true)))
                        .then(Commands.m_82127_("off")
                                .executes(c -> cinematics(c, false))))
                .then(Commands.m_82127_("reset").executes(DamaCommands::reset))
                .then(Commands.m_82127_("kill").executes(c -> {
                    // The caller is passed along so debugKill knows which player ends the fight.
                    ServerPlayer p = c.getSource().m_81375_();
                    return with(c, w -> w.debugKill(p));
                }))
                .then(Commands.m_82127_("status").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    // Health and the caller's gauge are rounded to whole numbers and the shell to
                    // two decimals. A health of 120.4 out of 300 shows as "health 120/300".
                    return with(c, w -> c.getSource().m_288197_(() -> Component.m_237113_(
                            "La Dama Cinerea: phase %d, state %d, act %d, health %.0f/%.0f, shell %.2f, floor patches %d, your gauge %.0f, blows cut %d, difficulty %s"
                                    .formatted(w.getPhase(), w.getState(), w.act(), w.m_21223_(), w.m_21233_(),
                                            w.shellLeft(), w.zoneCount(), w.gaugeOf(p), w.cappedBlows(), w.difficulty())),
                            false));
                }));
    }

    /**
     * Serves both as the suggestion list and as the check that rejects other names before a witch
     * is looked up.
     */
    private static final java.util.List<String> TELLINGS =
            java.util.List.of("intro", "transform", "death");

    /**
     * Spawns a new witch 10 blocks in front of the player, turned toward them, with an arena of
     * radius 22 around her spawn point.
     */
    private static int summon(CommandContext<CommandSourceStack> c, boolean intro) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        // A peaceful world refuses with the altar's own message and spawns nothing.
        if (level.m_46791_() == net.minecraft.world.Difficulty.PEACEFUL) {
            c.getSource().m_81352_(Component.m_237115_("message.melvadex.altar_peaceful"));
            return 0;
        }
        // Creating the entity can yield null, and then nothing is spawned and 0 is returned.
        DamaEntity witch = ModEntities.CRIMSON_WITCH.get().m_20615_(level);
        if (witch == null) return 0;
        // A pitch of 0 makes the direction horizontal, so the point is 10 blocks ahead at
        // eye-independent body height, whatever the player is looking at vertically.
        Vec3 at = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(10));
        // The ground search starts 4 blocks above that point, so she lands on top of a rise up to
        // that height instead of inside it.
        double y = TeleportUtil.groundBelow(level, at.f_82479_, at.f_82480_ + 4, at.f_82481_);
        float yaw = com.melvadex.entity.combat.Hits.yawTo(at, p.m_20182_());
        // Position, body yaw and head yaw all get the same angle, so she spawns already facing the
        // player.
        witch.m_7678_(at.f_82479_, y, at.f_82481_, yaw, 0);
        witch.m_5616_(yaw);
        witch.m_5618_(yaw);
        // The arena centre is her own feet block, so the fight area moves with wherever she was
        // summoned.
        witch.setArena(BlockPos.m_274561_(at.f_82479_, y, at.f_82481_), 22, null);
        level.m_7967_(witch);
        // With the intro no player is passed; the nointro form hands over the caller.
        witch.beginEncounter(intro, intro ? null : p);
        c.getSource().m_288197_(() -> Component.m_237113_("La Dama Cinerea summoned"), true);
        return 1;
    }

    /**
     * Needs an altar within five chunks. Played chooses between running the ritual's scene and
     * skipping it.
     */
    private static int ritual(CommandContext<CommandSourceStack> c, boolean played) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ArenaController arena = ArenaController.nearest(p.m_284548_(), p.m_20182_(), 5);
        if (arena == null) {
            c.getSource().m_81352_(Component.m_237113_("No Altar of the Fair Witch within five chunks "
                    + "(use /melvadex boss arena, or /melvadex boss summon to fight her where you stand)"));
            return 0;
        }
        // A false start covers both a busy altar and a peaceful world, and the message names both
        // causes.
        if (!arena.debugStart(p, p.m_284548_(), played)) {
            c.getSource().m_81352_(Component.m_237113_(
                    "The altar is busy, or the world is at peace (use /melvadex boss reset first)"));
            return 0;
        }
        return 1;
    }

    /**
     * Tries the nearby altar first. If there is none, or it declines, the nearest witch is reset
     * instead, which reports an error when no witch is in range either.
     */
    private static int reset(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ArenaController arena = ArenaController.nearest(p.m_284548_(), p.m_20182_(), 5);
        if (arena != null && arena.debugReset(p.m_284548_())) return 1;
        return with(c, DamaEntity::debugReset);
    }

    /**
     * Summons without the intro and then looks the witch up by distance. Another witch already
     * within 10 blocks of the player would be the one made passive, not the new one.
     */
    private static int dummy(CommandContext<CommandSourceStack> c, int form) throws CommandSyntaxException {
        if (summon(c, false) == 0) return 0;
        return with(c, w -> {
            w.debugReady();
            w.brain().setPassive(true);
            w.brain().clear();
            // Form 2 moves her to phase 2 without showing the transition; form 1 keeps her as
            // summoned.
            if (form == 2) w.debugPhase(2, false);
        });
    }

    /**
     * The tick is an absolute server tick count, compared with the current count in onServerTick.
     */
    private record Due(int tick, Runnable action) {}

    // Actions waiting for a later server tick.
    private static final List<Due> LATER = new ArrayList<>();

    /**
     * Runs only at the end phase and returns at once while the queue is empty.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || LATER.isEmpty()) return;
        int now = event.getServer().m_129921_();
        for (Iterator<Due> it = LATER.iterator(); it.hasNext();) {
            Due d = it.next();
            // Due entries run in the order they were queued. Each is removed before it runs, so it
            // runs once even if it throws.
            if (d.tick <= now) {
                it.remove();
                d.action.run();
            }
        }
    }

    /**
     * Lays every sprite sheet out in rows of five, 9 blocks in front of the player, showing one
     * every 14 ticks.
     */
    private static int gallery(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        Vec3 forward = Vec3.m_82498_(0, p.m_146908_());
        // Turning the horizontal forward vector by a quarter turn gives the sideways axis for the
        // row.
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        // The 0.1 lift sets the displays just above the ground.
        Vec3 base = p.m_20182_().m_82549_(forward.m_82490_(9)).m_82520_(0, 0.1, 0);
        Sprites[] sheets = Sprites.values();
        for (int i = 0; i < sheets.length; i++) {
            Sprites sheet = sheets[i];
            // The sideways offset is (i % 5 − 2) × 4 blocks, giving −8, −4, 0, 4 and 8. The sixth
            // sheet starts back at −8 on the same spot as the first.
            Vec3 at = base.m_82549_(right.m_82490_((i % 5 - 2) * 4.0));
            int index = i;
            // Sheet i is due at the current tick + 2 + 14 × i, so the third sheet (i = 2) shows 30
            // ticks from now.
            LATER.add(new Due(level.m_7654_().m_129921_() + 2 + i * 14, () -> {
                // Sheets with mode 1 are drawn at base height; every other sheet is drawn 2 blocks
                // higher.
                boolean flat = sheet.mode == 1;
                // Each display lasts at least 40 ticks, or the sheet's own length if longer.
                FightVfx.sprite(level, at.m_82520_(0, flat ? 0 : 2, 0), sheet, 1)
                        .duration(Math.max(40, sheet.ticks())).send();
                // The name and size go to the action bar, so each new sheet replaces the last
                // label.
                p.m_5661_(Component.m_237113_((index + 1) + " / " + sheets.length
                        + "  " + sheet.name().toLowerCase(java.util.Locale.ROOT)
                        + "  (" + sheet.frames + " frames, " + sheet.w + "x" + sheet.h + ")"), true);
            }));
        }
        c.getSource().m_288197_(() -> Component.m_237113_(
                sheets.length + " sheets, one every 14 ticks"), false);
        return 1;
    }

    /**
     * Gives one of each boss reward plus the spawn egg, with four of the bloom.
     */
    private static int items(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ItemStack[] all = {
                new ItemStack(ModItems.REQUIEM_BLOOM.get(), 4),
                new ItemStack(ModItems.RIMEFIRE_CORE.get()),
                new ItemStack(ModItems.LENS_OF_EMBERS.get()),
                new ItemStack(ModItems.ASHEN_PEINETA.get()),
                new ItemStack(ModItems.MUSIC_DISC_UNFINISHED_WALTZ.get()),
                DamaRewards.folioStack(),
                new ItemStack(ModItems.CRIMSON_WITCH_SPAWN_EGG.get()),
        };
        for (ItemStack stack : all) {
            // A stack that doesn't fit in the inventory is dropped at the player instead of being
            // lost.
            if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
        }
        return all.length;
    }

    /**
     * Teleports the player into the Aurelia dimension in front of the nearest Vermilion
     * Cathedral's garden.
     */
    private static int arena(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel aurelia = c.getSource().m_81377_().m_129880_(ModDimensions.AURELIA);
        if (aurelia == null) return 0;
        // Outside Aurelia the search starts from 0, 0 instead of the player's position.
        double fromX = p.m_9236_() == aurelia ? p.m_20185_() : 0;
        double fromZ = p.m_9236_() == aurelia ? p.m_20189_() : 0;
        // Only cathedral sites within 60000 blocks of the start point are considered.
        BossSites.Site site = AtlasHolder.get().sites.nearest(fromX, fromZ,
                BossSites.Kind.CATHEDRAL, 60000);
        if (site == null) {
            c.getSource().m_81352_(Component.m_237113_("No Vermilion Cathedral found"));
            return 0;
        }
        // The garden's middle lies 52 blocks north of the site's stored z. The player lands 20
        // blocks south of that middle, at height 131, facing yaw 180.
        int x = site.x(), z = site.z() - 52;
        // Shifting by 4 turns block coordinates into chunk coordinates, rounding down for
        // negatives. Landing z −33 gives chunk −3, the chunk that is loaded before the teleport.
        aurelia.m_6325_(x >> 4, (z + 20) >> 4);
        // Adding 0.5 puts the player at the centre of the landing block.
        p.m_8999_(aurelia, x + 0.5, 131, z + 20.5, 180, 0);
        c.getSource().m_288197_(() -> Component.m_237113_(
                "The Garden of Requiem, its middle at " + x + ", 131, " + z
                        + " (the altar is on the dais ahead of you)"), false);
        return 1;
    }

    /**
     * Writes the difficulty to config. A fight already running keeps the difficulty it started
     * with.
     */
    private static int difficulty(CommandContext<CommandSourceStack> c, DamaDifficulty d) {
        com.melvadex.config.MelvaDexConfig.DAMA_DIFFICULTY.set(d);
        c.getSource().m_288197_(() -> Component.m_237113_(
                "La Dama Cinerea's difficulty: " + d + " (a fight already going keeps the one it began with)"), true);
        return 1;
    }

    /**
     * Writes the cinematics switch to config and tells the source's operators too.
     */
    private static int cinematics(CommandContext<CommandSourceStack> c, boolean on) {
        com.melvadex.config.MelvaDexConfig.DAMA_CINEMATICS.set(on);
        c.getSource().m_288197_(() -> Component.m_237113_(
                "La Dama Cinerea's cinematics: " + (on ? "on" : "off")), true);
        return 1;
    }

    /**
     * The box is the player's block grown 64 blocks along each axis, so the search covers a cube,
     * not a sphere. The witch with the smallest squared distance is chosen.
     */
    private static DamaEntity nearest(ServerPlayer p) {
        return p.m_284548_().m_45976_(DamaEntity.class, new AABB(p.m_20183_()).m_82400_(64)).stream()
                .min(Comparator.comparingDouble(w -> w.m_20280_(p))).orElse(null);
    }

    /**
     * Returns 1 whenever a witch is found, even if the action then reports its own failure, as
     * moths and anim do.
     */
    private static int with(CommandContext<CommandSourceStack> c, Consumer<DamaEntity> action)
            throws CommandSyntaxException {
        DamaEntity witch = nearest(c.getSource().m_81375_());
        if (witch == null) {
            c.getSource().m_81352_(Component.m_237113_("No La Dama Cinerea within 64 blocks"));
            return 0;
        }
        action.accept(witch);
        return 1;
    }
}
