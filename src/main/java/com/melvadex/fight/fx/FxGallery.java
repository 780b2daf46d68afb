/*
 * Builds fixed, ordered lists of effects for five bosses when the class loads, then lets a player
 * replay them in sequence through the gallery command. The command turns each effect into a queued
 * action stamped with an absolute server tick. The effects are spaced by the running sum of the
 * per-effect delays. The end-of-tick handler drains the actions whose tick has come and runs them.
 * Each action builds its stage at that moment from the player's current position and facing and
 * the nearest boss of the right kind. The boss map is filled once in the static block, while the
 * queue is shared by the command, which appends, and the tick handler, which removes. Separately,
 * sample plays one test pattern per particle kind.
 */
package com.melvadex.fight.fx;

import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.entity.astrarch.AstrarchArena;
import com.melvadex.entity.astrarch.AstrarchEntity;
import com.melvadex.entity.colossus.TideboundColossusEntity;
import com.melvadex.entity.huntress.ScarletHuntressEntity;
import com.melvadex.entity.keeper.CryptKeeperEntity;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.vfx.VfxKind;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays each boss's effects one after another in front of the player.
 * <p>
 * {@code /gallery} plays every boss; {@code /gallery <name>} one of them.
 * The status line names each effect as it fires.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FxGallery {

    /** One staged effect: its label, the ticks until the next one, and what it plays. */
    private record Entry(String name, int ticks, Show show) {}

    /**
     * Each lambda receives a Stage that is built when the effect fires, not when the command ran,
     * so the effect follows wherever the player has moved or turned in between.
     */
    @FunctionalInterface
    private interface Show { void play(Stage stage); }

    /** Where an effect is played: the spot ahead of the player, its facing, and the boss (or player) nearby. */
    private record Stage(
        ServerLevel level, ServerPlayer player, Vec3 at, Vec3 fwd, Vec3 right,
        float yaw, Entity body
    ) {
        /** A point {@code h} blocks above centre. */
        Vec3 up(double h) { return at.add(0, h, 0); }
        /** A point {@code r} along {@link #right}. */
        Vec3 side(double r) { return at.add(right.scale(r)); }
        /** A point at horizontal range {@code r} behind centre. */
        Vec3 back(double r) { return at.subtract(fwd.scale(r)); }
    }

    /**
     * The title heads the status line, the type picks which nearby entity becomes the stage's
     * body, and the entries are kept in play order.
     */
    private record Boss(String title, Class<? extends Mob> type, List<Entry> entries) {}

    /**
     * The insertion-ordered map makes "all" play colossus, aldric, keeper, huntress, then
     * aphelion, and keeps the name list in suggestions and failure messages in that same order.
     */
    private static final Map<String, Boss> BOSSES = new LinkedHashMap<>();

    static {
        // Arguments after the class come in triples of label, delay and action. The cast to Show
        // is needed because a lambda passed as a plain Object varargs element has no target type.
        // The delay is the wait before the next entry, not before this one: the first blow fires
        // at the start tick T, and the second at T + 40.
        add("colossus", "Tidebound Colossus", TideboundColossusEntity.class,
            "a blow on the floor",      40, (Show) stage -> ColossusFx.impact(stage.level(), stage.at(), 3.0F),
            "a blow landing",           25, (Show) stage -> ColossusFx.hit(stage.level(), stage.up(1.2), false),
            "a heavy blow landing",     30, (Show) stage -> ColossusFx.hit(stage.level(), stage.up(1.2), true),
            "the water thrown out",     35, (Show) stage -> ColossusFx.ring(stage.level(), stage.at(), 0.5F, 6.0F, 16),
            "his sweep (on him)",       35, (Show) stage -> ColossusFx.sweep(stage.level(), stage.body(), 7.4F, 12, 0),
            "his spin (on him)",        40, (Show) stage -> ColossusFx.spin(stage.level(), stage.body(), 7.4F, 16, 0),
            "a breaker wave",           50, (Show) stage -> ColossusFx.wave(stage.level(), stage.back(5.0), stage.yaw(), 0.5F, 40),
            "a whirlpool",              90, (Show) stage -> ColossusFx.whirl(stage.level(), stage.at(), 4.0F, 80),
            "a geyser",                 60, (Show) stage -> ColossusFx.geyser(stage.level(), stage.at(), 1.0F, 13),
            "his charge (on him)",      40, (Show) stage -> ColossusFx.charge(stage.level(), stage.body(), 30),
            "the cannon's end",         30, (Show) stage -> ColossusFx.beamEnd(stage.level(), stage.up(1.0)),
            "the lash's end",           30, (Show) stage -> ColossusFx.lashTip(stage.level(), stage.up(0.6), stage.player().position()),
            "the bow wave (on him)",    30, (Show) stage -> ColossusFx.bowWave(stage.level(), stage.body()),
            "a roar",                   45, (Show) stage -> ColossusFx.roar(stage.level(), stage.at(), 1.0F),
            "the Deluge rising",        70, (Show) stage -> ColossusFx.collapseRise(
                stage.level(), stage.at(), 10.0F,
                List.of(stage.side(5), stage.side(-5)), 2.0F, 60),
            "the Deluge falling",       60, (Show) stage -> ColossusFx.collapseFall(stage.level(), stage.at(), 10.0F),
            "staggered (on him)",       40, (Show) stage -> ColossusFx.stagger(stage.level(), stage.body()),
            "the second phase (on him)",60, (Show) stage -> ColossusFx.phase(
                stage.level(), stage.body(),
                stage.body().position().add(0, 3, 0).subtract(stage.fwd().scale(1.5))),
            "the heart going out (on him)", 50, (Show) stage -> ColossusFx.heartOut(stage.level(), stage.body(), 40),
            "his fall (on him)",        80, (Show) stage -> ColossusFx.death(stage.level(), stage.body())
        );

        // Several labels here have no "(on him)" because these effects take a position such as
        // stage.at() or stage.up(...), not stage.body(), so they do not depend on a boss being
        // nearby.
        add("aldric", "Hollow Aldric", HollowAldricEntity.class,
            "blades meeting",           25, (Show) stage -> AldricFx.clash(stage.level(), stage.up(1.3), 1.0F),
            "a blow landing",           25, (Show) stage -> AldricFx.hit(stage.level(), stage.up(1.2), false),
            "a heavy blow landing",     30, (Show) stage -> AldricFx.hit(stage.level(), stage.up(1.2), true),
            "a slam",                   50, (Show) stage -> AldricFx.slam(stage.level(), stage.at(), 3.0F, false),
            "a slam, kindled",          60, (Show) stage -> AldricFx.slam(stage.level(), stage.at(), 3.0F, true),
            "the fire thrown out",      35, (Show) stage -> AldricFx.ring(stage.level(), stage.at(), 0.5F, 6.0F, 16),
            "the fire gathered in",     40, (Show) stage -> AldricFx.gather(stage.level(), stage.up(1.5), 30),
            "a cinder burst",           45, (Show) stage -> AldricFx.cinderBurst(stage.level(), stage.at(), 4.0F),
            "a pyre",                   70, (Show) stage -> AldricFx.pyre(stage.level(), stage.at(), 2.5F, 20),
            "a cinder arc",             40, (Show) stage -> AldricFx.cinderArc(stage.level(), stage.back(4.0).add(0, 1, 0), stage.fwd(), 0.6F, 30),
            "his lance (on him)",       40, (Show) stage -> AldricFx.lance(stage.level(), stage.body(), 30),
            "the Last Vigil planted",   70, (Show) stage -> AldricFx.vigilPlant(stage.level(), stage.at(), 8.0F, 60),
            "the Last Vigil",           60, (Show) stage -> AldricFx.vigilErupt(stage.level(), stage.at(), 8.0F),
            "a roar",                   45, (Show) stage -> AldricFx.roar(stage.level(), stage.at(), 1.0F),
            "staggered",                35, (Show) stage -> AldricFx.stagger(stage.level(), stage.up(1.5)),
            "kindled",                  60, (Show) stage -> AldricFx.kindle(stage.level(), stage.at(), stage.at().add(stage.fwd().scale(2.0))),
            "on his knees",             60, (Show) stage -> AldricFx.death(stage.level(), stage.at(), 0),
            "his end",                  70, (Show) stage -> AldricFx.death(stage.level(), stage.at(), 1)
        );

        // The thrown chain runs from 0.4 blocks below the player's eyes to one block above the
        // stage centre. The wall chains instead span from 4 blocks to the player's left to 4
        // blocks to the right.
        add("keeper", "Crypt Keeper", CryptKeeperEntity.class,
            "a blow landing",           25, (Show) stage -> KeeperFx.hit(stage.level(), stage.up(1.2), false),
            "a heavy blow landing",     30, (Show) stage -> KeeperFx.hit(stage.level(), stage.up(1.2), true),
            "a slam",                   50, (Show) stage -> KeeperFx.slam(stage.level(), stage.at(), 3.0F),
            "the Gravedigger's heave",  50, (Show) stage -> KeeperFx.heave(stage.level(), stage.back(3.0), stage.fwd()),
            "hands out of the floor",   50, (Show) stage -> KeeperFx.hands(stage.level(), stage.at(), 3.0F),
            "a wisp going out",         35, (Show) stage -> KeeperFx.wispBurst(stage.level(), stage.up(1.2), 1.0F),
            "the lantern flaring",      35, (Show) stage -> KeeperFx.lantern(stage.level(), stage.up(1.6), 1.2F),
            "into the dark (on him)",   45, (Show) stage -> KeeperFx.fade(stage.level(), stage.body()),
            "the toll",                 40, (Show) stage -> KeeperFx.toll(stage.level(), stage.at(), 0.5F, 10.0F, 20),
            "his chain thrown",         40, (Show) stage -> KeeperFx.chain(stage.level(), stage.player().getEyePosition().subtract(0, 0.4, 0), stage.up(1.0), 30, false),
            "the Litany's chains on a wall", 70, (Show) stage -> KeeperFx.chain(stage.level(), stage.side(-4), stage.side(4), 60, true),
            "the chain's end",          30, (Show) stage -> KeeperFx.chainEnd(stage.level(), stage.at()),
            "the Long Night planted",   70, (Show) stage -> KeeperFx.nightPlant(stage.level(), stage.at(), 9.5F, 60),
            "the Long Night",           60, (Show) stage -> KeeperFx.nightFall(stage.level(), stage.at(), 9.5F),
            "waking",                   45, (Show) stage -> KeeperFx.wake(stage.level(), stage.up(2.0)),
            "staggered",                35, (Show) stage -> KeeperFx.stagger(stage.level(), stage.up(1.5)),
            "the lantern broken",       70, (Show) stage -> KeeperFx.broken(stage.level(), stage.at(), stage.up(1.5)),
            "his end",                  70, (Show) stage -> KeeperFx.death(stage.level(), stage.at())
        );

        // Only the glint entry uses stage.body(), so it is the only one that lands on a real
        // Huntress when one is within range, and on the player otherwise.
        add("huntress", "Scarlet Huntress", ScarletHuntressEntity.class,
            "a blow landing",           25, (Show) stage -> HuntressFx.hit(stage.level(), stage.up(1.2), false),
            "a heavy blow landing",     30, (Show) stage -> HuntressFx.hit(stage.level(), stage.up(1.2), true),
            // eight short trails side by side across the stage
            "an arrow in flight",       30, (Show) stage -> {
                // Each trail is 1.5 blocks long and starts where the previous one ended. Index 0
                // runs from side -6 to -4.5 and index 7 from 4.5 to 6, so the eight together cover
                // 12 blocks across, 1.5 blocks up.
                for (int index = 0; index < 8; index++)
                    HuntressFx.arrowTrail(stage.level(),
                        stage.side(-6 + 1.5 * index).add(0, 1.5, 0),
                        stage.side(-4.5 + 1.5 * index).add(0, 1.5, 0), 0);
            },
            "an arrow striking",        25, (Show) stage -> HuntressFx.arrowHit(stage.level(), stage.up(1.2), false),
            "the Hart-Piercer striking",30, (Show) stage -> HuntressFx.arrowHit(stage.level(), stage.up(1.2), true),
            "arrows coming down",       35, (Show) stage -> HuntressFx.rainLand(stage.level(), stage.at(), 3.0F, false),
            "arrows coming down, the moon bleeding",
                                        60, (Show) stage -> HuntressFx.rainLand(stage.level(), stage.at(), 3.0F, true),
            "a snare's glint",          25, (Show) stage -> HuntressFx.snareGlint(stage.level(), stage.at()),
            "a snare sprung",           40, (Show) stage -> HuntressFx.snareSprung(stage.level(), stage.at()),
            "into the mist",            40, (Show) stage -> HuntressFx.vanish(stage.level(), stage.at(), 1.0F),
            "the mist gathering where she will step out",
                                        35, (Show) stage -> HuntressFx.gather(stage.level(), stage.at(), 25),
            "the Quarry's mark (on you)",70, (Show) stage -> HuntressFx.mark(stage.level(), stage.player(), 60),
            "the arrowhead's glint (on her)",
                                        40, (Show) stage -> HuntressFx.glint(stage.level(), stage.body(),
                                                stage.body().position().add(0, 1.5, 0), 30),
            "a hound out of the mist",  40, (Show) stage -> HuntressFx.hound(stage.level(), stage.at()),
            "her pounce",               40, (Show) stage -> HuntressFx.pounce(stage.level(), stage.at(), 2.4F),
            "the Wild Hunt's moon",     90, (Show) stage -> HuntressFx.huntMoon(stage.level(), stage.at(), 15.0F, 80),
            "the moon bleeding",        60, (Show) stage -> HuntressFx.bleed(stage.level(), stage.at()),
            "staggered",                35, (Show) stage -> HuntressFx.stagger(stage.level(), stage.up(1.4)),
            "her end",                  60, (Show) stage -> HuntressFx.death(stage.level(), stage.at())
        );

        // The command key here is "aphelion" while the body is looked up by the AstrarchEntity
        // class; the key is only a name and need not match the class.
        add("aphelion", "Lord Aphelion", AstrarchEntity.class,
            "a blow on the floor",      40, (Show) stage -> AstrarchFx.groundImpact(stage.level(), stage.at(), 3.0F),
            "the floor torn wide",      60, (Show) stage -> AstrarchFx.tearWide(stage.level(), stage.at(), 10.0F, 60),
            "coming down",              60, (Show) stage -> AstrarchFx.land(stage.level(), stage.at()),
            "the rift opened",          35, (Show) stage -> AstrarchFx.riftTear(stage.level(), stage.at(), stage.yaw()),
            "the rift's glint where he will come out",
                                        30, (Show) stage -> AstrarchFx.riftGlint(stage.level(), stage.at(), 20),
            "held (on you)",            50, (Show) stage -> AstrarchFx.hold(stage.level(), stage.player(), 40),
            "dark lightning",           30, (Show) stage -> AstrarchFx.bolt(stage.level(), stage.up(14.0), stage.at(), 2.0F, 3, 1.2F, 10, true),
            "a rock torn up (round you)",
                                        45, (Show) stage -> AstrarchFx.debrisLift(stage.level(), stage.player(), stage.at(), 30),
            "a rock let go",            25, (Show) stage -> AstrarchFx.debrisLaunch(stage.level(), stage.up(1.5)),
            "a rock striking",          35, (Show) stage -> AstrarchFx.debrisImpact(stage.level(), stage.at()),
            "gathering himself in",     25, (Show) stage -> AstrarchFx.gather(stage.level(), stage.up(1.5), 5.0F),
            "the Repulse",              40, (Show) stage -> AstrarchFx.repulse(stage.level(), stage.at(), 8.5F, 14),
            "lightning gathering",      20, (Show) stage -> AstrarchFx.charge(stage.level(), stage.up(2.5)),
            "the Storm Lance's crackle",25, (Show) stage -> AstrarchFx.lanceCrackle(stage.level(), stage.player().getEyePosition(), stage.up(1.0)),
            "the pillars answering",    70, (Show) stage -> AstrarchFx.pillarRunes(
                    stage.level(),
                    List.of(stage.side(-6), stage.side(-3), stage.at(), stage.side(3), stage.side(6)),
                    AstrarchArena.PILLAR_COLORS, 60),
            "a pillar waking",          50, (Show) stage -> AstrarchFx.pillarWake(stage.level(), stage.side(4),
                    AstrarchArena.PILLAR_COLORS[0], 40),
            "one of the Order stepping out",
                                        45, (Show) stage -> AstrarchFx.summon(stage.level(), stage.at()),
            "a bolt of the Tempest",    50, (Show) stage -> AstrarchFx.tempestStrike(stage.level(), stage.at()),
            "the Event Horizon",        30, (Show) stage -> AstrarchFx.pull(stage.level(), stage.up(1.6)),
            "a star landing",           45, (Show) stage -> AstrarchFx.starLand(stage.level(), stage.at()),
            "the Great Star",           80, (Show) stage -> AstrarchFx.greatStar(stage.level(), stage.at(), 15.0F),
            "the Singularity's floor",  60, (Show) stage -> AstrarchFx.singularityPlunge(stage.level(), stage.at(), 60),
            "the Singularity",          70, (Show) stage -> AstrarchFx.singularity(stage.level(), stage.up(4.0), 15.0F, 60),
            "a bolt of the Singularity",25, (Show) stage -> AstrarchFx.singularityBolt(stage.level(), stage.up(4.0), stage.at(), 7, 15.0F),
            "the Singularity collapsing", 45, (Show) stage -> AstrarchFx.collapse(stage.level(), stage.up(4.0)),
            "the change in him",        50, (Show) stage -> AstrarchFx.nova(stage.level(), stage.up(1.8), 1.0F),
            "staggered",                35, (Show) stage -> AstrarchFx.stagger(stage.level(), stage.up(1.6)),
            "his end, the light drawn in",
                                        40, (Show) stage -> AstrarchFx.deathGather(stage.level(), stage.up(1.8)),
            "his end",                  60, (Show) stage -> AstrarchFx.death(stage.level(), stage.up(1.8)),
            "a Meridian Sentry's beam landing", 25, (Show) stage -> AstrarchFx.sentryHit(stage.level(), stage.up(1.0)),
            "an Astral Construct's star landing", 40, (Show) stage -> AstrarchFx.constructBlast(stage.level(), stage.at(), 2.5F)
        );
    }

    /**
     * The class holds only static state and helpers and is never instantiated.
     */
    private FxGallery() {}

    /**
     * With no argument the command plays every boss. The single-word argument is lowercased with
     * the root locale, so "Colossus" still matches the key "colossus", and tab completion offers
     * the same list the failure message prints.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> command() {
        return Commands.literal("gallery")
            .executes(context -> play(context, "all"))
            .then(Commands.argument("boss", StringArgumentType.word())
                .suggests((context, builder) ->
                    SharedSuggestionProvider.suggest(names(), builder))
                .executes(context -> play(context,
                    StringArgumentType.getString(context, "boss").toLowerCase(Locale.ROOT))));
    }

    /**
     * Returns a new list each call, with the map keys in insertion order and "all" appended last,
     * so adding "all" never touches the map itself.
     */
    private static List<String> names() {
        List<String> out = new ArrayList<>(BOSSES.keySet());
        out.add("all");
        return out;
    }

    /**
     * Returns how many effects were queued, or 0 for an unknown name. Resolving the player first
     * means a source that is not a player fails before anything is queued.
     */
    private static int play(CommandContext<CommandSourceStack> context, String which)
        throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // "all" copies every key, a known name gives just that key, and anything else gives an
        // empty list, which is then reported as a failure.
        List<String> keys = "all".equals(which)
            ? List.copyOf(BOSSES.keySet())
            : BOSSES.containsKey(which) ? List.of(which) : List.of();
        if (keys.isEmpty()) {
            context.getSource().sendFailure(
                Component.literal("No such boss: " + which
                    + " (" + String.join(", ", names()) + ")"));
            return 0;
        }
        // The first effect is stamped two ticks past the current server tick. Because the tick
        // handler fires due entries whose tick is at or before now, it plays on the second
        // end-of-tick after the command.
        long when = player.serverLevel().getServer().getTickCount() + 2;
        int count = 0;
        for (String key : keys) {
            Boss boss = BOSSES.get(key);
            for (int index = 0; index < boss.entries().size(); index++) {
                Entry entry = boss.entries().get(index);
                // The status line reads, for example, "Tidebound Colossus  3 / 20  a heavy blow
                // landing", counting from 1 within that boss only.
                String line = boss.title() + "  " + (index + 1) + " / "
                    + boss.entries().size() + "  " + entry.name();
                // The closure captures the player, boss and entry, and calls stage() only when
                // run. If the player has been removed by then, the effect and its status line are
                // skipped, but the entry has still left the queue.
                LATER.add(new Due(when, () -> {
                    if (player.isRemoved()) return;
                    entry.show().play(stage(player, boss.type()));
                    player.displayClientMessage(Component.literal(line), true);
                }));
                // The delay is added after every entry, the last one included, so the final value
                // of when lies past the last effect by that entry's delay.
                when += entry.ticks();
                count++;
            }
        }
        // Copies to final locals so the message supplier lambda can capture them.
        final int n = count;
        // Dividing by 20 ticks per second truncates. For the colossus alone the delays sum to 940;
        // adding the 2-tick lead gives 942, reported as 47 seconds. Each call schedules from its
        // own start, so two quick calls interleave their effects.
        final long seconds = (when - player.serverLevel().getServer().getTickCount()) / 20L;
        context.getSource().sendSuccess(
            () -> Component.literal(n + " effects, about " + seconds + " seconds"), false);
        return n;
    }

    /**
     * Stages 9 blocks ahead of the player, with the nearest living boss of
     * {@code type} within 48 blocks as the body, or the player if there is none.
     */
    private static Stage stage(ServerPlayer player, Class<? extends Mob> type) {
        // Pitch is forced to zero, so fwd is horizontal. Yaw 0 gives fwd (0, 0, 1) and right (-1,
        // 0, 0), which is fwd turned a quarter turn about the vertical axis.
        float yaw = player.getYRot();
        Vec3 fwd = Vec3.directionFromRotation(0.0F, yaw);
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        // The centre sits 9 blocks ahead at the height of the player's feet, so up(h) measures
        // from the floor the player stands on.
        Vec3 at = player.position().add(fwd.scale(9.0));
        // The search box is the player's box grown 48 blocks on each side, a cube rather than a
        // sphere. The nearest live match by squared distance wins. The map to Entity widens the
        // Optional's type so that the player can be its fallback.
        Entity body = player.serverLevel().getEntitiesOfClass(type,
                player.getBoundingBox().inflate(48.0), Entity::isAlive).stream()
            .min(Comparator.comparingDouble(player::distanceToSqr))
            .map(Entity.class::cast).orElse(player);
        return new Stage(player.serverLevel(), player, at, fwd, right, yaw, body);
    }

    /**
     * The tick is an absolute server tick count, compared against getTickCount() in onTick.
     */
    private record Due(long tick, Runnable run) {}

    /**
     * Holds every pending action from every command call, in the order they were queued. An entry
     * stays here until a server tick at or after its stamp.
     */
    private static final List<Due> LATER = new ArrayList<>();

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each server tick checks the queue once, and an empty
        // queue returns at once.
        if (event.phase != TickEvent.Phase.END || LATER.isEmpty()) return;
        // A single snapshot of the tick count is used for the whole pass, so every entry stamped
        // at or before it fires this pass.
        long now = event.getServer().getTickCount();
        List<Due> due = new ArrayList<>();
        // The predicate both selects and collects: due.add always returns true, so an entry is
        // removed exactly when its tick has come. Entries due on the same tick keep their queue
        // order in due.
        LATER.removeIf(queued -> queued.tick() <= now && due.add(queued));
        // The actions run only after removeIf has finished, so the queue is no longer being
        // iterated while effects play.
        for (Due queued : due) queued.run().run();
    }

    /**
     * The varargs must be exact triples of String, boxed Integer and Show. Any other length or
     * order fails with an index or cast error during class loading. A repeated key would replace
     * the earlier boss but keep its original position in the map.
     */
    private static void add(String key, String title, Class<? extends Mob> type, Object... named) {
        List<Entry> entries = new ArrayList<>();
        for (int index = 0; index < named.length; index += 3)
            entries.add(new Entry((String) named[index], (Integer) named[index + 1],
                (Show) named[index + 2]));
        BOSSES.put(key, new Boss(title, type, entries));
    }

    /**
     * Plays a sample of {@code kind}'s particle pattern at {@code at}.
     * Returns false for a kind with no sample.
     */
    public static boolean sample(
        VfxKind kind, ServerLevel level, ServerPlayer player, Vec3 at
    ) {
        // Each handled kind builds one pattern through Px at or above at, lasting 60 ticks where a
        // duration is set, and sends it.
        switch (kind) {
            // A single splash card placed directly at the point.
            case PX_CARD -> Px.card(level, at, Sprites.TIDE_SPLASH, 0.8F, 2, Float.NaN)
                .duration(60).send();
            // The motes rise from one block above the point.
            case PX_EMIT -> Px.motes(
                level, at.add(0.0, 1.0, 0.0), Sprites.EMBER_SPARK, 40, 1, 1.0F, 0.4F, 0.03F
            ).p(6, 24.0F).duration(60).send();
            // The bolt drops from 16 blocks above the point down to the point itself.
            case PX_BOLT -> Px.bolt(level, at.add(0.0, 16.0, 0.0), at, 2.0F, 3, 1.2F, 2)
                .color(0xFFFFFFFF).color2(0xFF9A4CFF).duration(60).send();
            // The rune ring is centred one block above the point.
            case PX_RING -> Px.ring(level, at.add(0.0, 1.0, 0.0), Sprites.TK_RUNES, 2.0F, 2.0F, 8)
                .p(4, 6.0F).variant(32).duration(60).send();
            // The links run 4 blocks along the x axis, from (-2, 1) to (+2, 1.5) relative to the
            // point, so their rise does not depend on the player's facing.
            case PX_LINKS -> Px.links(
                level, at.add(-2.0, 1.0, 0.0), at.add(2.0, 1.5, 0.0), Sprites.GRAVE_LINK, 1, 60
            ).send();
            // smeared on the nearest melee boss, or on the player if none is near
            case PX_SMEAR -> {
                // Only the three kinds named in the filter count, found within 32 blocks of the
                // player's box; the result is null when none is there.
                Mob target = level.getEntitiesOfClass(Mob.class,
                        player.getBoundingBox().inflate(32.0), e ->
                            e instanceof HollowAldricEntity || e instanceof ScarletHuntressEntity
                                || e instanceof CryptKeeperEntity)
                    .stream().min(Comparator.comparingDouble(player::distanceToSqr))
                    .orElse(null);
                // A Crypt Keeper gets 9 and 20 with the grave sprite, and a Huntress gets 5 and 16
                // with the blood sprite. An Aldric, or no boss at all with the player as target,
                // gets 5 and 16 with the oath sprite.
                boolean spade = target instanceof CryptKeeperEntity;
                Px.smear(level, target != null ? target : player,
                        spade ? 9 : 5, spade ? 20 : 16,
                        target instanceof ScarletHuntressEntity ? Sprites.BLOOD_SMEAR
                            : spade ? Sprites.GRAVE_SMEAR : Sprites.OATH_SMEAR, 8, 40).send();
            }
            // Any kind not listed above plays nothing, which the caller learns from the false
            // result.
            default -> { return false; }
        }
        return true;
    }
}
