/*
 * Registers the operator-only "melvadex" command tree when Forge fires the command registration
 * event, and implements the handlers its branches call. Each handler reads its Brigadier arguments
 * from the context, resolves the executing player, and then does one thing: spawns sample effects,
 * shows a title or screen effect, starts or ends an Aurelia world event, summons or drives a boss,
 * hands out items, rewrites progress flags, teleports into Aurelia, or sends a cinematic packet.
 * The boss branches share one pattern: a summon method places the entity on the ground ahead of
 * the player, and a with-helper finds the nearest matching entity in an 80-block box and applies a
 * consumer to it, failing with an error message when there is none. Several subtrees are built by
 * other command classes and attached unchanged. Handlers return 1 on success and 0 on failure; the
 * kit handler returns its item count instead.
 */
package com.melvadex.command;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.ObservatoryBlocks;
import com.melvadex.block.entity.ZenithSealBlockEntity;
import com.melvadex.entity.aldric.AldricMoves;
import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.entity.astrarch.AstrarchArena;
import com.melvadex.entity.astrarch.AstrarchEntity;
import com.melvadex.entity.astrarch.moves.AstrarchMoves;
import com.melvadex.entity.colossus.ColossusMoves;
import com.melvadex.entity.colossus.TideboundColossusEntity;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.dama.DamaEntity;
import com.melvadex.fight.FightVfx;
import com.melvadex.fight.fx.FxGallery;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.CinematicPacket;
import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;
import com.melvadex.vfx.VfxKind;
import com.melvadex.world.AureliaTravel;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.WorldEvents;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.BossSites;
import com.melvadex.world.gen.atlas.Zone;
import com.melvadex.world.structure.Canvas;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Operator diagnostics for forcing combat states, effects and travel by hand.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CWCommands {
    /**
     * Only static members exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private CWCommands() {
    }

    /**
     * Forge calls this through the subscriber annotation on the game event bus; the whole tree is
     * built in a single register call, so every branch hangs under the one root node.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The dispatcher comes from the event, and the root registered on it owns every literal
        // and argument node built below.
        var d = event.getDispatcher();
        // The requires predicate sits on the root only, and Brigadier checks it before any child
        // runs, so no subcommand repeats the level-2 check.
        d.register(Commands.m_82127_("melvadex").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("vfx")
                        // a spread of sample effects around the player
                        .then(Commands.m_82127_("showcase").executes(CWCommands::vfxShowcase))
                        .then(FxGallery.command())
                        // spawn any effect by kind, second argument picks the style
                        .then(Commands.m_82129_("kind", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82981_(
                                        Arrays.stream(VfxKind.values()).map(k -> k.name().toLowerCase(Locale.ROOT)), b))
                                .executes(c -> vfxOne(c, 0))
                                .then(Commands.m_82129_("style", IntegerArgumentType.integer(0, 7))
                                        .executes(c -> vfxOne(c,
                                                IntegerArgumentType.getInteger(c, "style"))))))
                // preview the title card styles
                .then(Commands.m_82127_("title")
                        .then(Commands.m_82129_("style", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                        List.of("boss", "area", "shrine", "victory", "phase",
                                                "discovery", "event"), b))
                                .executes(CWCommands::title)))
                .then(Commands.m_82127_("shake")
                        .then(Commands.m_82129_("intensity", FloatArgumentType.floatArg(0, 10))
                                .executes(c -> {
                                    // The shake is centred on the player's own position, so it is
                                    // felt where the command was typed; only the intensity comes
                                    // from the argument, and the two trailing values are fixed.
                                    ServerPlayer p = c.getSource().m_81375_();
                                    ScreenFx.shake(p.m_9236_(), p.m_20182_(),
                                            FloatArgumentType.getFloat(c, "intensity"), 30, 16);
                                    return 1;
                                })))
                // Screen warp plus aberration, aimed eight blocks along the player's gaze.
                .then(Commands.m_82127_("warp")
                        .then(Commands.m_82129_("strength", FloatArgumentType.floatArg(0, 4))
                                .executes(c -> {
                                    // The warp point is computed once and shared, so both effects
                                    // line up on the same spot.
                                    ServerPlayer p = c.getSource().m_81375_();
                                    float strength = FloatArgumentType.getFloat(c, "strength");
                                    Vec3 at = p.m_146892_().m_82549_(p.m_20154_().m_82490_(8));
                                    // Distortion and aberration get identical position, radius,
                                    // strength and duration arguments, so the two effects start
                                    // and end together.
                                    ScreenFx.distort(p.m_9236_(), at, 32, strength, 30);
                                    ScreenFx.aberration(p.m_9236_(), at, 32, strength, 30);
                                    return 1;
                                })))
                // Start an Aurelia world event instantly; "clear" ends whatever is running.
                .then(Commands.m_82127_("event")
                        .then(Commands.m_82127_("clear").executes(c -> {
                            // The level lookup yields null when the Aurelia dimension is not
                            // available; clear then does nothing but still reports success.
                            ServerLevel aurelia = c.getSource().m_81377_().m_129880_(ModDimensions.AURELIA);
                            if (aurelia != null) WorldEvents.end(aurelia);
                            return 1;
                        }))
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                        List.of("blood_moon", "aurora",
                                                "starfall", "ember_rain"), b))
                                .executes(c -> {
                                    // Unlike clear, starting an event with no Aurelia level fails
                                    // the command with 0.
                                    ServerLevel aurelia = c.getSource().m_81377_().m_129880_(ModDimensions.AURELIA);
                                    if (aurelia == null) return 0;
                                    String id = StringArgumentType.getString(c, "id");
                                    // The duration uses the same units as the seconds branch,
                                    // which multiplies seconds by 20, so ember_rain runs 4,800 /
                                    // 20 = 240 seconds and every other id runs 11,000 / 20 = 550
                                    // seconds.
                                    WorldEvents.start(aurelia, id, id.equals("ember_rain") ? 4_800 : 11_000);
                                    // Starfall also drops a star onto the caller, but only when
                                    // the source is a player who is already standing in Aurelia;
                                    // from the console or from another dimension only the event
                                    // itself starts.
                                    if (id.equals("starfall")
                                            && c.getSource().m_81373_() instanceof ServerPlayer p
                                            && p.m_9236_() == aurelia) WorldEvents.dropStar(aurelia, p);
                                    return 1;
                                })
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                                        .executes(c -> {
                                            ServerLevel aurelia = c.getSource().m_81377_().m_129880_(ModDimensions.AURELIA);
                                            // index returns a negative value for an unknown id,
                                            // which fails the command with 0; on a match, the
                                            // canonical string from IDS at that index is passed
                                            // on, not the typed one.
                                            if (aurelia == null || WorldEvents.index(StringArgumentType.getString(c, "id")) < 0) return 0;
                                            // The seconds argument is capped at 3600, so the
                                            // longest forced event is 3600 × 20 = 72,000; for
                                            // example, 90 seconds becomes 1,800.
                                            WorldEvents.start(aurelia,
                                                    WorldEvents.IDS[WorldEvents.index(StringArgumentType.getString(c, "id"))],
                                                    IntegerArgumentType.getInteger(c, "seconds") * 20);
                                            return 1;
                                        }))))
                .then(SkyCommands.sky())
                .then(ThresholdCommands.threshold())
                .then(WorldgenCommands.worldgen())
                .then(GalleryCommands.structure())
                .then(StoryCommands.story())
                .then(DamaCommands.boss())
                // Lord Aphelion: summon, force moves and phases, and run the Zenith Seal ritual
                .then(Commands.m_82127_("astrarch")
                        .then(Commands.m_82127_("summon")
                                .executes(c -> summonAstrarch(c, true))
                                .then(Commands.m_82127_("nointro").executes(c -> summonAstrarch(c, false))))
                        .then(Commands.m_82127_("attack")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(AstrarchMoves.IDS, b))
                                        .executes(c -> withAstrarch(c, a -> a.brain().force(
                                                StringArgumentType.getString(c, "id"))))))
                        .then(Commands.m_82127_("phase")
                                .then(Commands.m_82129_("n", IntegerArgumentType.integer(1, 3))
                                        .executes(c -> withAstrarch(c, a -> a.debugPhase(
                                                IntegerArgumentType.getInteger(c, "n"))))))
                        .then(Commands.m_82127_("health")
                                .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(1, 100))
                                        .executes(c -> withAstrarch(c, a -> a.m_21153_(
                                                a.m_21233_() * FloatArgumentType.getFloat(c, "percent") / 100)))))
                        .then(Commands.m_82127_("stagger")
                                .executes(c -> withAstrarch(c, AstrarchEntity::debugBreakStance)))
                        .then(Commands.m_82127_("enrage")
                                .executes(c -> withAstrarch(c, AstrarchEntity::debugEnrage)))
                        .then(Commands.m_82127_("passive")
                        .executes(c -> withAstrarch(c, a -> {
                            // The brain is read twice, once to flip the flag and once more inside
                            // the message supplier, so the feedback shows the new state after the
                            // toggle.
                            a.brain().setPassive(!a.brain().isPassive());
                            c.getSource().m_288197_(() -> Component.m_237113_(
                                    "Lord Aphelion passive: " + a.brain().isPassive()), false);
                        })))
                        .then(Commands.m_82127_("lenses")
                                // hand out one of each of the five lenses
                                .executes(c -> {
                                    // The loop asks ObservatoryBlocks.lens for indices 0 through 4
                                    // and adds one single-item stack per index to the inventory.
                                    ServerPlayer p = c.getSource().m_81375_();
                                    for (int i = 0; i < 5; i++) p.m_150109_().m_150079_(
                                            new ItemStack(ObservatoryBlocks.lens(i)));
                                    return 1;
                                }))
                        .then(Commands.m_82127_("ritual")
                                // finds the Zenith Seal near the player, fills it and begins the ritual
                                .executes(c -> ritual(c, true))
                                .then(Commands.m_82127_("nointro").executes(c -> ritual(c, false))))
                        .then(Commands.m_82127_("kill").executes(c -> withAstrarch(c, a -> {
                            // Health is set to zero before the follow-up call, which receives a
                            // damage source built from the entity's own damage sources, so that
                            // call already sees a zero-health boss.
                            a.m_21153_(0);
                            a.m_6667_(a.m_269291_().m_287172_());
                        }))))
                .then(Commands.m_82127_("kit")
                        // hand out the item set; the named kits also put armor into free slots
                        .then(Commands.m_82129_("which", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                        List.of("aphelion", "witch", "all"), b))
                                .executes(CWCommands::kit)))
                .then(Commands.m_82127_("progress")
                        // mark the chain up to a point by hand, so a later encounter can be
                        // reached and tuned without replaying the whole road to it
                        .then(Commands.m_82129_("stage", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                        List.of("witch", "aphelion", "reset"), b))
                                .executes(CWCommands::progress)))
                .then(Commands.m_82127_("aldric")
                        .then(Commands.m_82127_("summon")
                                .executes(c -> summonAldric(c, false))
                                .then(Commands.m_82127_("awake").executes(c -> summonAldric(c, true))))
                        .then(Commands.m_82127_("attack")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(AldricMoves.IDS, b))
                                        .executes(c -> withAldric(c, k -> {
                                            // Before forcing the move, the Aldric attack branch
                                            // first calls debugReady; the Astrarch attack branch
                                            // forces its move with no such step.
                                            k.debugReady();
                                            k.brain().force(StringArgumentType.getString(c, "id"));
                                        }))))
                        .then(Commands.m_82127_("wake").executes(c -> withAldric(c,
                                k -> k.beginAwaken(c.getSource().m_230896_()))))
                        .then(Commands.m_82127_("phase2").executes(c -> withAldric(c, HollowAldricEntity::debugPhase2)))
                        .then(Commands.m_82127_("health")
                                .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(1, 100))
                                        .executes(c -> withAldric(c, k -> k.m_21153_(
                                                k.m_21233_() * FloatArgumentType.getFloat(c, "percent") / 100)))))
                        .then(Commands.m_82127_("stagger")
                                .executes(c -> withAldric(c, HollowAldricEntity::debugStagger)))
                        .then(Commands.m_82127_("guardbreak")
                                .executes(c -> withAldric(c, HollowAldricEntity::debugGuardBreak)))
                        .then(Commands.m_82127_("delay")
                                .then(Commands.m_82127_("on").executes(
                                        c -> withAldric(c, k -> k.delayOverride = true)))
                                .then(Commands.m_82127_("off").executes(
                                        c -> withAldric(c, k -> k.delayOverride = false)))
                                .then(Commands.m_82127_("random").executes(
                                        c -> withAldric(c, k -> k.delayOverride = null))))
                        .then(Commands.m_82127_("enrage")
                                .executes(c -> withAldric(c, HollowAldricEntity::debugEnrage)))
                        .then(Commands.m_82127_("passive")
                                .executes(c -> withAldric(c, k -> {
                                    // Same toggle-then-report order as the Aphelion branch, so the
                                    // message shows the value after the flip.
                                    k.brain().setPassive(!k.brain().isPassive());
                                    c.getSource().m_288197_(() -> Component.m_237113_(
                                            "Aldric passive: " + k.brain().isPassive()), false);
                                })))
                        .then(Commands.m_82127_("kill").executes(c -> withAldric(c,
                                k -> k.debugKill(c.getSource().m_230896_())))))
                .then(Commands.m_82127_("colossus")
                        .then(Commands.m_82127_("summon")
                                .executes(c -> summonColossus(c, false))
                                .then(Commands.m_82127_("awake").executes(c -> summonColossus(c, true))))
                        .then(Commands.m_82127_("attack")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(ColossusMoves.IDS, b))
                                        .executes(c -> withColossus(c, k -> {
                                            // As with Aldric, the Colossus is readied before the
                                            // named move is forced on its brain.
                                            k.debugReady();
                                            k.brain().force(StringArgumentType.getString(c, "id"));
                                        }))))
                        .then(Commands.m_82127_("wake").executes(c -> withColossus(c,
                                k -> k.beginAwaken(c.getSource().m_230896_()))))
                        .then(Commands.m_82127_("phase2").executes(c -> withColossus(c, TideboundColossusEntity::debugPhase2)))
                        .then(Commands.m_82127_("health")
                                .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(1, 100))
                                        .executes(c -> withColossus(c, k -> k.m_21153_(
                                                k.m_21233_() * FloatArgumentType.getFloat(c, "percent") / 100)))))
                        .then(Commands.m_82127_("stagger")
                                .executes(c -> withColossus(c, TideboundColossusEntity::debugStagger)))
                        .then(Commands.m_82127_("enrage")
                                .executes(c -> withColossus(c, TideboundColossusEntity::debugEnrage)))
                        .then(Commands.m_82127_("passive")
                                .executes(c -> withColossus(c, k -> {
                                    // Toggle first, then read the flag back for the message, as in
                                    // the other passive branches.
                                    k.brain().setPassive(!k.brain().isPassive());
                                    c.getSource().m_288197_(() -> Component.m_237113_(
                                            "Colossus passive: " + k.brain().isPassive()), false);
                                })))
                        .then(Commands.m_82127_("kill").executes(c -> withColossus(c,
                                k -> k.debugKill(c.getSource().m_230896_())))))
                .then(CryptCommands.keeper())
                .then(HuntCommands.coliseum())
                .then(HuntCommands.altar())
                .then(HuntCommands.huntress())
                .then(ThresholdCommands.isvard())
                .then(CryptCommands.crypt())
                .then(MobCommands.mob())
                .then(StructureCommands.locate())
                .then(SpawnCommands.spawns())
                // teleport straight to an Aurelia biome for testing
                .then(Commands.m_82127_("biome")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82981_(
                                        Arrays.stream(Zone.values()).map(z -> z.id), b))
                                .executes(c -> WorldgenCommands.toBiome(c, StringArgumentType.getString(c, "name")))))
                .then(StructureCommands.go())
                // jump straight to a named place in Aurelia; site names resolve through the atlas
                // from any dimension
                .then(Commands.m_82127_("tp")
                        .then(Commands.m_82129_("place", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                        List.of("arrival", "citadel", "cathedral", "observatory",
                                                "observatory_arena", "coliseum", "crypt", "musterhold"), b))
                                .executes(CWCommands::travel)))
                // Replay a cinematic onto yourself, anchored on the nearest matching boss within
                // 48 blocks, or eight blocks ahead when there is none.
                .then(Commands.m_82127_("cinematic")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                        List.of("dama_intro", "dama_transform", "dama_death",
                                                "altar_ritual", "astrarch_intro", "astrarch_transform",
                                                "astrarch_final", "astrarch_death"), b))
                                .executes(CWCommands::cinematic))));
    }

    /** Spawns a spread of sample effects around the player. */
    private static int vfxShowcase(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Every placement below is built from base, fwd and right, so the whole layout turns with
        // the direction the player faces.
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        Vec3 base = p.m_20182_();
        float yaw = p.m_146908_();
        // With pitch fixed at 0, the vector comes from yaw alone and is a horizontal unit vector.
        Vec3 fwd = Vec3.m_82498_(0, yaw);
        // Right is forward rotated a quarter turn in the horizontal plane, (−z, 0, x); facing yaw
        // 0, fwd is (0, 0, 1) and right is (−1, 0, 0).
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);

        // A row of "area of effect" pieces nine blocks ahead
        Vec3 front = base.m_82549_(fwd.m_82490_(9));
        // All four area pieces anchor on front, nine blocks ahead; the two pillars sit six blocks
        // to either side of it with different styles and sizes.
        Vfx.shockwave(level, front, 0.5f, 7f, 2.5f).style(0).duration(40).send();
        Vfx.decal(level, front, 4f, 1.5f).style(0).duration(100).send();
        Vfx.pillar(level, front.m_82549_(right.m_82490_(-6)), 1.2f, 14f).style(3).duration(90).send();
        Vfx.pillar(level, front.m_82549_(right.m_82490_(6)), 1f, 12f).style(1).duration(90).send();

        // Telegraphs to the side of it
        Vfx.telegraphCircle(level, base.m_82549_(right.m_82490_(5)).m_82549_(fwd.m_82490_(3)), 2.5f)
                .color(0xFFFF5A3A).color2(0xFF801010).duration(60).send();
        // The line telegraph starts four blocks to the left of the player and runs along the
        // player's yaw; the cone starts two blocks ahead on the same yaw.
        Vfx.telegraphLine(level, base.m_82549_(right.m_82490_(-4)), yaw, 12, 2.5f)
                .color(0xFF6EC8FF).color2(0xFF204080).duration(60).send();
        Vfx.telegraphCone(level, base.m_82549_(fwd.m_82490_(2)), yaw, 25, 6f)
                .color(0xFFFF4A6A).color2(0xFF600018).duration(60).send();

        // Beams
        Vfx.beam(level, front.m_82549_(right.m_82490_(-6)).m_82520_(0, 3, 0),
                        front.m_82549_(right.m_82490_(6)).m_82520_(0, 3, 0), 0.7f)
                .style(0).duration(80).send();
        // The beam spans the two pillar positions three blocks up, and the flash sits one block
        // above that height at the centre.
        Vfx.flash(level, front.m_82520_(0, 4, 0), 3f).style(3).duration(30).send();

        // Close-range
        Vfx.slash(level, base.m_82549_(fwd.m_82490_(4)).m_82520_(0, 1.4, 0), yaw, 0, 0, 3.2f, 170, 1f)
                .style(1).duration(16).send();
        // Both slashes share the point four blocks ahead and differ by 0.2 blocks of height, their
        // angle and size arguments, and their style and duration.
        Vfx.slash(level, base.m_82549_(fwd.m_82490_(4)).m_82520_(0, 1.6, 0), yaw, 0, 70, 2.8f, 150, 0.8f)
                .style(0).duration(18).send();
        Vfx.dome(level, front.m_82549_(right.m_82490_(3)).m_82520_(0, 1, 0), 0.5f, 3.5f).style(2).duration(80).p(2, 0.6f).send();
        // The lightning runs from twelve blocks above front straight down to front itself.
        Vfx.lightning(level, front.m_82520_(0, 12, 0), front, 0.35f).style(2).duration(14).send();
        Vfx.spiral(level, front.m_82549_(right.m_82490_(-3)), 1.4f, 4f, 12).style(3).duration(60).send();

        // Around the player
        Vfx.aura(level, p, 1.6f).style(0).duration(100).send();

        // A burst of each particle family 0 to 12 in a ring
        int[] particles = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // Thirteen entries give bursts at angle i × 2π / 13 on a circle of radius 5 at 1.5 blocks
        // up; i = 0 lands at offset (5, 1.5, 0), and since the array is 0 to 12, each burst's
        // family equals its index.
        for (int i = 0; i < particles.length; i++) {
            float a = (float) (Math.PI * 2 * i / particles.length);
            Vec3 at = base.m_82520_(Math.cos(a) * 5, 1.5, Math.sin(a) * 5);
            Vfx.burst(level, at, 24, 0.12f, 0.4f, particles[i], 0).color(0xFFFFFFFF).send();
        }
        // The message goes only to the command source, after every effect has been sent.
        c.getSource().m_288197_(() -> Component.m_237113_("VFX showcase spawned"), false);
        return 1;
    }

    /** Spawns one effect of the named kind six blocks ahead of the player, in the given style. */
    private static int vfxOne(CommandContext<CommandSourceStack> c, int style)
            throws CommandSyntaxException {
        // Only the player's horizontal facing is used below, so looking up or down does not move
        // where the effect lands.
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        // Suggestions are offered in lower case, so the typed word is upper-cased to match the
        // enum constant names before the lookup.
        String kindName = StringArgumentType.getString(c, "kind").toUpperCase(Locale.ROOT);
        final VfxKind kind;
        try {
            // valueOf throws IllegalArgumentException for a name with no constant; the catch turns
            // that into an error message and a 0 result.
            kind = VfxKind.valueOf(kindName);
        } catch (IllegalArgumentException e) {
            c.getSource().m_81352_(Component.m_237113_("Unknown effect " + kindName));
            return 0;
        }
        // The anchor is six blocks ahead at foot height along the horizontal facing; most cases
        // below offset from it, while the line, cone, slash, crescent and attached kinds start
        // from the player instead.
        Vec3 at = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(6));
        // FxGallery.sample sends some kinds itself and returns true for them, in which case the
        // switch below never runs for that kind.
        if (FxGallery.sample(kind, level, p, at)) return 1;
        // A switch expression over an enum with no default must cover every constant, so adding a
        // VfxKind constant will not compile until it gets a case here.
        Vfx.Builder b = switch (kind) {
            case RING -> Vfx.ring(level, at, 0.5f, 6f, 1f);
            case SHOCKWAVE -> Vfx.shockwave(level, at, 0.5f, 8f, 2.5f);
            case DECAL -> Vfx.decal(level, at, 3.5f, 2f);
            case TELEGRAPH_CIRCLE -> Vfx.telegraphCircle(level, at, 3f);
            // Line and cone telegraphs start at the player's feet and point along the yaw, not at
            // the anchor.
            case TELEGRAPH_LINE -> Vfx.telegraphLine(level, p.m_20182_(), p.m_146908_(), 12, 2.5f);
            case TELEGRAPH_CONE -> Vfx.telegraphCone(level, p.m_20182_(), p.m_146908_(), 30, 8f);
            case PILLAR -> Vfx.pillar(level, at, 1.2f, 14f);
            case BEAM -> Vfx.beam(level, p.m_146892_(), at.m_82520_(0, 1, 0), 0.6f);
            // Attached and follow kinds such as this beam, the trail and the aura take the player
            // entity itself, so they move with the player.
            case ATTACHED_BEAM -> Vfx.attachedBeam(level, p, 20f, 0.6f);
            case FLASH -> Vfx.flash(level, at.m_82520_(0, 2, 0), 3f);
            case SLASH -> Vfx.slash(level, p.m_20182_().m_82520_(0, 1.4, 0), p.m_146908_(), 0, 25, 3f, 160f, 1f);
            case DOME -> Vfx.dome(level, at, 0.5f, 4f);
            case LIGHTNING -> Vfx.lightning(level, at.m_82520_(0, 12, 0), at, 0.35f);
            case BURST -> Vfx.burst(level, at.m_82520_(0, 1.5, 0), 40, 0.15f, 0.5f, 0, 0);
            case TRAIL -> Vfx.trail(level, p, 0.6f, 14);
            case SPIRAL -> Vfx.spiral(level, at, 1.5f, 4f, 12);
            case AURA -> Vfx.aura(level, p, 1.8f);
            case RIFT -> Vfx.rift(level, at.m_82520_(0, 8, 0), 5, 90, 0);
            case ORB -> Vfx.orb(level, at.m_82520_(0, 3, 0), 0.5f, 2.5f);
            case CRACKS -> Vfx.cracks(level, at, 7f);
            case BOLT -> Vfx.bolt(level, at.m_82520_(0, 20, 0), at, 0.4f);
            case SWEEP -> Vfx.sweep(level, at.m_82520_(0, 0.45, 0), 14, 0, 2);
            case STAR -> Vfx.star(level, at.m_82520_(6, 24, 6), at, 1.3f);
            case CRESCENT -> Vfx.crescent(level, p.m_20182_().m_82520_(0, 1, 0), p.m_146908_(), 0.9f, 3f);
            case WAVE -> Vfx.wave(level, p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(3)),
                    p.m_146908_(), 0.55f, 5f, 2.6f);
            case WHIRLPOOL -> Vfx.whirlpool(level, at.m_82520_(0, 0.07, 0), 6.5f);
            case GEYSER -> Vfx.geyser(level, at, 2f, 7f, 15);
            case SPLASH -> Vfx.splash(level, at, 4f);
            case FLOOD -> Vfx.flood(level, at, 12f, 1.2f);
            case LASH -> Vfx.lash(level, p.m_146892_().m_82549_(Vec3.m_82498_(0, p.m_146908_())),
                    at.m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(8)).m_82520_(0, 1, 0), 0.55f);
            case CINDER_ARC -> Vfx.cinderArc(level, p.m_20182_()
                    .m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(2)).m_82520_(0, 1.2, 0),
                    Vec3.m_82498_(0, p.m_146908_()), 0.9f, 3.2f);
            case PYRE -> Vfx.pyre(level, at, 2f, 6f, 16);
            case SIGIL -> Vfx.sigil(level, at.m_82520_(0, 0.06, 0), 10, p.m_146908_(), 27, 4f, 60);
            case WISP -> Vfx.wisp(level, p.m_146892_(), at.m_82520_(0, 1.2, 0), 50, 0.5f);
            case GRASP -> Vfx.grasp(level, at, 2.4f);
            case CHAIN -> Vfx.chain(level, p.m_146892_().m_82549_(Vec3.m_82498_(0, p.m_146908_())),
                    at.m_82520_(0, 1, 0), 60, false);
            case FLAIL -> Vfx.flail(level, p, 6f, p.m_146908_(), 360f, 40, true);
            case NIGHT -> Vfx.night(level, at, 12f, 30);
            case ARROW -> Vfx.arrow(level, p.m_146892_(), at.m_82520_(0, 1, 0), 1);
            case THREAD -> Vfx.thread(level, p, p, 60);
            // MARK and MARK_CLEAR build the same effect here.
            case MARK, MARK_CLEAR -> Vfx.mark(level, p, 60);
            case SNARE -> Vfx.snare(level, at, 1.1f, false);
            case MOONFALL -> Vfx.moonfall(level, at, 10f, 24f, 1f);
            case HUNT_RIDE -> Vfx.huntRide(level, at.m_82520_(-12, 0.1, 0), at.m_82520_(12, 0.1, 0), 3f, 18);
            case MISSILE -> Vfx.missile(level, p.m_146892_(), at.m_82520_(0, 1, 0), 30, 0.3f, 0, 0);
            case PATCH -> Vfx.patch(level, at, 2.2f, 1, 60);
            case ICE_LANCE -> Vfx.lance(level, p.m_146892_(), at.m_82520_(0, 1, 0), 0);
            case ICE_SPIKES -> Vfx.iceSpikes(level, at, 3f, 2.6f, 14, 60);
            case ICICLE -> Vfx.icicle(level, at, 14f, 30, 1.2f);
            case AURORA_BEAM -> Vfx.auroraBeam(level, p, 24f, 4.6f, Float.NaN, 60);
            case BLIZZARD -> Vfx.blizzard(level, at, 9f, 7f, 60);
            case ABSOLUTE -> Vfx.absolute(level, at, 16f, 44, List.of(
                    at.m_82520_(7, 0, 0), at.m_82520_(-3.5, 0, 6), at.m_82520_(-3.5, 0, -6)));
            case AURORA_FALL -> Vfx.auroraFall(level, at, 0, 0f, 30, 20f);
            // These FightVfx calls yield a value assignable to the builder, so the shared style
            // and duration step at the end applies to them as well.
            case PX_SPRITE -> FightVfx.sprite(level, at.m_82520_(0, 1.5, 0), Sprites.FROST_BURST, 1.5f);
            case PX_ZONE -> FightVfx.zone(level, at, Sprites.RIME_FLOOR, 3.5f, 9999, 120);
            case PX_ZONE_CLEAR -> FightVfx.zoneClear(level, at, -1, 8f);
            case PX_TELEGRAPH -> FightVfx.circle(level, at, 4f, 40, false);
            case PX_WAVE -> FightVfx.wave(level, at, 0.8f, 0.5f, 30, false);
            // these kinds are always handled by FxGallery.sample above
            case PX_CARD, PX_EMIT, PX_BOLT, PX_RING, PX_SMEAR, PX_LINKS ->
                    throw new IllegalStateException("sent above");
        };
        // The style comes from the optional argument, or 0 when it was left out, and every kind
        // gets duration 60 except SLASH, which gets 16; for example, "vfx slash 3" sends style 3
        // for 16.
        b.style(style).duration(kind == VfxKind.SLASH ? 16 : 60).send();
        return 1;
    }

    /** Shows a sample title card for the given style. */
    private static int title(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        // The title always goes to the executing player only, not to everyone nearby.
        ServerPlayer p = c.getSource().m_81375_();
        String style = StringArgumentType.getString(c, "style");
        // Each style word maps to a fixed index and a sample heading and subtitle: boss 0, area 1,
        // shrine 2, victory 3, discovery 5, event 6.
        switch (style) {
            case "boss" -> ScreenFx.title(p, 0, Component.m_237115_("boss.melvadex.dama"),
                    Component.m_237115_("boss.melvadex.dama.epithet1"), 100);
            case "area" -> ScreenFx.title(p, 1, Component.m_237115_("biome.melvadex.vermilion_petalfields"),
                    Component.m_237115_("area.melvadex.aurelia"), 90);
            case "shrine" -> ScreenFx.title(p, 2, Component.m_237115_("title.melvadex.shrine_kindled"),
                    Component.m_237113_("Shrine of the Fallen Gate"), 80);
            case "victory" -> ScreenFx.title(p, 3, Component.m_237115_("title.melvadex.victory"),
                    Component.m_237115_("title.melvadex.victory.sub"), 120);
            // The "3 / 12" subtitle is literal sample text, not a count read from any player data.
            case "discovery" -> ScreenFx.title(p, 5, Component.m_237115_("title.melvadex.tear_found"),
                    Component.m_237113_("3 / 12"), 70);
            case "event" -> ScreenFx.title(p, 6, Component.m_237115_("event.melvadex.blood_moon"),
                    Component.m_237115_("event.melvadex.blood_moon.sub"), 100);
            // Any other word, including the suggested "phase", falls here and shows index 4.
            default -> ScreenFx.title(p, 4, Component.m_237115_("boss.melvadex.dama.phase3"),
                    Component.m_237115_("boss.melvadex.dama.phase3.sub"), 80);
        }
        return 1;
    }

    /** Spawns Lord Aphelion twenty blocks ahead of the player (twelve without the intro), lowered onto the ground. */
    private static int summonAstrarch(CommandContext<CommandSourceStack> c, boolean intro)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        // The entity type's create call can return null; the command then fails with 0 and spawns
        // nothing.
        AstrarchEntity boss = ModEntities.ASTRARCH.get().m_20615_(level);
        if (boss == null) return 0;
        // Distance is taken along the horizontal facing: 20 blocks with the intro and 12 without.
        Vec3 at = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_())
                .m_82490_(intro ? 20 : 12));
        // The ground search starts four blocks above the target point, so ground that rises up to
        // that much is still found.
        double y = TeleportUtil.groundBelow(level, at.f_82479_, at.f_82480_ + 4, at.f_82481_);
        Vec3 center = new Vec3(at.f_82479_, y, at.f_82481_);
        // The facing is computed from the grounded centre toward the player, so the boss looks at
        // whoever summoned it.
        float front = AstrarchEntity.yawTo(center, p.m_20182_());
        boss.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, front, 0f);
        // The arena is built from the same centre and facing as the spawn before the entity is
        // added; beginEncounter runs only after the entity is in the level.
        boss.setArena(AstrarchArena.Virtual.at(center, front));
        level.m_7967_(boss);
        boss.beginEncounter(intro);
        // This message passes true, unlike the effect commands, which pass false.
        c.getSource().m_288197_(() -> Component.m_237113_("Lord Aphelion summoned"), true);
        return 1;
    }

    /** Finds a Zenith Seal within 40 blocks of the player and forces the ritual. */
    private static int ritual(CommandContext<CommandSourceStack> c, boolean intro)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        // One mutable position is reused for every probe, so the scan allocates nothing per block.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The scan covers 81 × 81 × 13 = 85,293 positions with x outermost, and it takes the first
        // seal in that order, not the nearest one.
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) {
                for (int y = -6; y <= 6; y++) {
                    m.m_122178_(p.m_146903_() + x, p.m_146904_() + y, p.m_146907_() + z);
                    if (level.m_7702_(m) instanceof ZenithSealBlockEntity seal) {
                        // pre-fill the seal so the ritual can start at once
                        ZenithSealBlockEntity.fillAll(level, m, 30);
                        // The seal's controller starts the ritual only after the fill, and the
                        // intro flag is passed straight through.
                        seal.controller().begin(level, intro);
                        c.getSource().m_288197_(
                                () -> Component.m_237113_("The Zenith Seal breaks"), true);
                        return 1;
                    }
                }
            }
        }
        // A 0 result and the error message are reached only when no block entity in the box is a
        // ZenithSealBlockEntity.
        c.getSource().m_81352_(Component.m_237113_(
                "No Zenith Seal within 40 blocks (try /melvadex tp observatory_arena)"));
        return 0;
    }

    /**
     * Registry path names are resolved against the mod's namespace at use time; the list holds 14
     * names, including rift_shard, which is handed out as a stack of 16.
     */
    private static final String[] KIT_APHELION = {
            "perihelion", "starless_hood", "starless_mantle", "starless_greaves",
            "starless_treads", "starless_astrolabe", "starless_mask", "collapsed_star",
            "rift_shard", "lens_of_embers", "lens_of_tides", "lens_of_verdure", "lens_of_the_void",
            "lens_of_dawn"};
    /**
     * Thirteen names make up the Witch kit, resolved the same way as the Aphelion list.
     */
    private static final String[] KIT_WITCH = {
            "requiem", "lumen_blade", "rimefang", "emberbrand", "aldrics_oath", "mirror_catalyst",
            "regalia_crown", "regalia_gown", "regalia_greaves", "regalia_slippers", "lumen_flask",
            "shrine_bell", "lumen_horn"};

    /**
     * Any word other than aphelion or witch, "all" included, takes the full-registry branch below.
     */
    private static int kit(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        String which = StringArgumentType.getString(c, "which");
        List<Item> items = new ArrayList<>();
        if (which.equals("aphelion") || which.equals("witch")) {
            for (String name : which.equals("aphelion") ? KIT_APHELION : KIT_WITCH) {
                // A name resolves through the Forge item registry; a null result or the one
                // excluded item is skipped without an error.
                var item = ForgeRegistries.ITEMS.getValue(MelvaDexMod.id(name));
                if (item != null && item != Items.f_41852_) items.add(item);
            }
        } else {
            // Straight from the registry, so an item added to the mod can never be missed here
            ModItems.ITEMS.getEntries().forEach(e -> items.add(e.get()));
        }
        // Wearing is switched off only for the exact word "all"; any other word enables it, even
        // one that fell through to the full-registry branch.
        boolean wear = !which.equals("all");
        for (var item : items) {
            // Rift shards come as a stack of 16, while every other item comes as a single item.
            ItemStack stack = new ItemStack(item, item == ModItems.RIFT_SHARD.get() ? 16 : 1);
            // Armor straight onto the body when its slot is free
            if (wear && item instanceof ArmorItem a
                    && p.m_6844_(a.m_40402_()).m_41619_()) {
                p.m_8061_(a.m_40402_(), stack);
            } else if (wear && item == ModItems.STARLESS_ASTROLABE.get()
                    && p.m_21206_().m_41619_()) {
                p.m_8061_(EquipmentSlot.OFFHAND, stack);
            } else {
                p.m_150109_().m_150079_(stack);
            }
        }
        int n = items.size();
        c.getSource().m_288197_(() -> Component.m_237113_("Kit " + which + ": " + n + " items"), true);
        // The result is the number of items resolved, so an aphelion kit with all 14 names found
        // returns 14, and a kit where nothing resolves returns 0.
        return n;
    }

    /** Moves a player along the chain by flipping the flags the quest line would have set. */
    private static int progress(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        // The flags are written to the executing player's own data only.
        ServerPlayer p = c.getSource().m_81375_();
        String stage = StringArgumentType.getString(c, "stage");
        AureliaPlayerData data =
                PlayerDataEvents.get(p);
        // witch sets seraphine_defeated and clears aphelion_defeated; aphelion sets both; reset or
        // any other word clears both.
        switch (stage) {
            case "witch" -> { data.setFlag("seraphine_defeated"); data.clearFlag("aphelion_defeated"); }
            case "aphelion" -> { data.setFlag("seraphine_defeated"); data.setFlag("aphelion_defeated"); }
            default -> { data.clearFlag("seraphine_defeated"); data.clearFlag("aphelion_defeated"); }
        }
        // The message reads both flags back after the switch, so it reports the state actually
        // stored.
        c.getSource().m_288197_(() -> Component.m_237113_("Progress: La Dama Cinerea "
                + (data.flag("seraphine_defeated") ? "fallen" : "unbeaten") + ", Lord Aphelion "
                + (data.flag("aphelion_defeated") ? "fallen" : "unbeaten")), true);
        return 1;
    }

    /** Teleports the player into Aurelia: to the yard at Musterhold, or to the nearest named site
     *  found in the atlas, falling back to the arrival point when there is none. */
    private static int travel(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // Every destination is in Aurelia; with that level missing, the command fails with 0
        // before anything moves.
        ServerLevel aurelia = c.getSource().m_81377_().m_129880_(ModDimensions.AURELIA);
        if (aurelia == null) return 0;
        String place = StringArgumentType.getString(c, "place");
        // Musterhold: land in the yard thirty blocks off the hub anchor, turned with the hub.
        if (place.equals("musterhold") || place.equals("castle")) {
            Atlas.Hub hub = AtlasHolder.get().hub();
            // The yard offset (0, −30) is turned by the hub's rotation; turn indexes
            // Rotation.values() directly, and the same turn times 90 becomes the landing yaw, so
            // turn 1 faces yaw 90.
            int[] in = Canvas.rotate(Rotation.values()[hub.turn()], 0, -30);
            // The safe-stand search starts one block above the hub level at the centre of the
            // rotated block.
            Vec3 yard = AureliaTravel.safeStand(aurelia, hub.x() + in[0] + 0.5, hub.level() + 1,
                    hub.z() + in[1] + 0.5);
            p.m_8999_(aurelia, yard.f_82479_, yard.f_82480_, yard.f_82481_, hub.turn() * 90f, 0f);
            // The report gives the hub anchor and its rounded distance from the arrival, not the
            // yard point actually landed on.
            c.getSource().m_288197_(() -> Component.m_237113_("Set down in the yard of Musterhold ("
                    + hub.x() + ", " + hub.level() + ", " + hub.z()
                    + "), " + Math.round(hub.distance()) + " blocks from the arrival"), false);
            return 1;
        }
        // "arrival" and any unmatched word leave kind null, which skips the site search and lands
        // at the arrival point.
        BossSites.Kind kind = switch (place) {
            case "citadel" -> BossSites.Kind.CITADEL;
            case "cathedral" -> BossSites.Kind.CATHEDRAL;
            case "observatory", "observatory_arena" -> BossSites.Kind.OBSERVATORY;
            case "coliseum" -> BossSites.Kind.COLISEUM;
            case "crypt" -> BossSites.Kind.CRYPT;
            default -> null;
        };
        // Search from where the player stands, or from the origin when not already in the realm.
        double fromX = p.m_9236_() == aurelia ? p.m_20185_() : 0;
        double fromZ = p.m_9236_() == aurelia ? p.m_20189_() : 0;
        // The search passes 60,000 as its limit; a null site, like a null kind, means the arrival
        // point.
        BossSites.Site site = kind == null ? null : AtlasHolder.get().sites.nearest(fromX, fromZ, kind, 60_000);
        double[] at;
        if (site == null) {
            Vec3 arrival = AureliaTravel.arrivalPoint(aurelia);
            // The fourth slot carries the landing yaw, so every branch can hand position and
            // heading along in one array.
            at = new double[] {arrival.f_82479_, arrival.f_82480_, arrival.f_82481_, 180};
        } else {
            // Load the site's chunks before setting the player down.
            aurelia.m_6325_(site.x() >> 4, site.z() >> 4);
            aurelia.m_6325_(site.x() >> 4, (site.z() + 30) >> 4);
            at = switch (place) {
                // Each named site lands at a fixed offset and height of its own, while coliseum
                // and crypt take the default, which reads the heightmap 30 blocks along z from the
                // site.
                case "citadel" -> new double[] {site.x() + 49.5, 70, site.z() + 0.5, 90};
                case "cathedral" -> new double[] {site.x() + 0.5, 132, site.z() + 80.5, 180};
                case "observatory" -> new double[] {site.x() + 0.5, 121, site.z() + 24.5, 180};
                case "observatory_arena" -> new double[] {site.x() + 0.5, 201, site.z() + 29.5, 180};
                default -> new double[] {site.x() + 0.5, aurelia.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING, site.x(), site.z() + 30),
                        site.z() + 30.5, 180};
            };
        }
        // Settle onto a safe standing spot near the chosen point.
        Vec3 stand = AureliaTravel.safeStand(aurelia, at[0], at[1], at[2]);
        at = new double[] {stand.f_82479_, stand.f_82480_, stand.f_82481_, at[3]};
        p.m_8999_(aurelia, at[0], at[1], at[2], (float) at[3], 0f);
        // at is reassigned above, so the lambda cannot capture it; this final copy is what the
        // message supplier reads.
        double[] to = at;
        c.getSource().m_288197_(() -> Component.m_237113_(
                "Set down at " + place + " (" + (int) to[0] + ", " + (int) to[1] + ", " + (int) to[2] + ")"), false);
        return 1;
    }

    /** Summons Hollow Aldric ahead of the player; "awake" readies him for combat at once. */
    private static int summonAldric(CommandContext<CommandSourceStack> c, boolean awake)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        // As with the other summons, a null from create fails the command with 0.
        HollowAldricEntity k = ModEntities.KNIGHT_CAPTAIN.get().m_20615_(level);
        if (k == null) return 0;
        // The awake variant spawns nearer, 9 blocks ahead instead of 14.
        Vec3 at = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(awake ? 9 : 14));
        double y = TeleportUtil.groundBelow(level, at.f_82479_, at.f_82480_ + 4, at.f_82481_);
        // The yaw is computed from the un-grounded target point toward the player, and only y is
        // replaced by the ground height.
        k.m_7678_(at.f_82479_, y, at.f_82481_, Hits.yawTo(at, p.m_20182_()), 0f);
        level.m_7967_(k);
        // debugReady is called only after the entity is added to the level; without it the knight
        // is left as spawned, which the message describes as keeping his vigil.
        if (awake) k.debugReady();
        c.getSource().m_288197_(() -> Component.m_237113_("Hollow Aldric "
                + (awake ? "stands ready" : "keeps his vigil; walk up to him")), true);
        return 1;
    }

    /** Runs an action on the nearest living Aldric within 80 blocks. */
    private static int withAldric(CommandContext<CommandSourceStack> c, Consumer<HollowAldricEntity> action)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // The box is the player's block grown by 80 on every side, 161 blocks across, so "within
        // 80" is a cube whose corners reach farther than 80.
        HollowAldricEntity k = p.m_284548_().m_6443_(HollowAldricEntity.class,
                        new AABB(p.m_20183_()).m_82400_(80), e -> e.m_6084_())
                .stream().min(Comparator.comparingDouble(w -> w.m_20280_(p)))
                .orElse(null);
        if (k == null) {
            c.getSource().m_81352_(Component.m_237113_("No Hollow Aldric within 80 blocks"));
            return 0;
        }
        // The action runs on the chosen entity only after the lookup succeeded, so consumers never
        // receive null.
        action.accept(k);
        return 1;
    }

    /** Summons the Tidebound Colossus ahead of the player; "awake" readies it for combat at once. */
    private static int summonColossus(CommandContext<CommandSourceStack> c, boolean awake)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel level = p.m_284548_();
        TideboundColossusEntity k = ModEntities.TIDEBOUND_COLOSSUS.get().m_20615_(level);
        if (k == null) return 0;
        // The awake variant spawns the Colossus 10 blocks ahead instead of 16.
        Vec3 at = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(awake ? 10 : 16));
        double y = TeleportUtil.groundBelow(level, at.f_82479_, at.f_82480_ + 4, at.f_82481_);
        // Facing is taken from the un-grounded target toward the player, as in the Aldric summon.
        k.m_7678_(at.f_82479_, y, at.f_82481_, Hits.yawTo(at, p.m_20182_()), 0f);
        level.m_7967_(k);
        // As with Aldric, readying happens only after the spawn, and only when awake was asked
        // for.
        if (awake) k.debugReady();
        c.getSource().m_288197_(() -> Component.m_237113_("The Tidebound Colossus "
                + (awake ? "stands ready" : "kneels, dormant; walk up to it")), true);
        return 1;
    }

    /** Runs an action on the nearest living Colossus within 80 blocks. */
    private static int withColossus(CommandContext<CommandSourceStack> c, Consumer<TideboundColossusEntity> action)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // Same 161-block box and squared-distance ranking as the Aldric lookup, restricted to
        // living Colossi.
        TideboundColossusEntity k = p.m_284548_().m_6443_(TideboundColossusEntity.class,
                        new AABB(p.m_20183_()).m_82400_(80), e -> e.m_6084_())
                .stream().min(Comparator.comparingDouble(w -> w.m_20280_(p)))
                .orElse(null);
        if (k == null) {
            c.getSource().m_81352_(Component.m_237113_("No Tidebound Colossus within 80 blocks"));
            return 0;
        }
        action.accept(k);
        return 1;
    }

    /** Runs an action on the nearest real Lord Aphelion within 80 blocks (never an echo). */
    private static int withAstrarch(CommandContext<CommandSourceStack> c, Consumer<AstrarchEntity> action)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        AstrarchEntity boss = p.m_284548_()
                .m_6443_(AstrarchEntity.class, new AABB(p.m_20183_()).m_82400_(80),
                        e -> !e.isEcho())
                .stream().min(Comparator.comparingDouble(w -> w.m_20280_(p)))
                .orElse(null);
        if (boss == null) {
            c.getSource().m_81352_(Component.m_237113_("No Lord Aphelion within 80 blocks"));
            return 0;
        }
        // The consumer can touch both the entity and its brain, since the lookup guarantees a real
        // Lord Aphelion.
        action.accept(boss);
        return 1;
    }

    /** Sends a cinematic to the player, anchored on the nearest matching boss or eight blocks ahead. */
    private static int cinematic(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        String id = StringArgumentType.getString(c, "id");
        // Ids that start with "astrarch" look for a non-echo Lord Aphelion; every other id,
        // including altar_ritual, looks for a DamaEntity.
        boolean astral = id.startsWith("astrarch");
        // The search box is the player's block grown by 48 on every side, and the nearest match by
        // squared distance becomes the subject.
        Mob subject = p.m_284548_()
                .m_6443_(Mob.class, new AABB(p.m_20183_()).m_82400_(48),
                        e -> astral ? e instanceof AstrarchEntity a && !a.isEcho()
                                : e instanceof DamaEntity)
                .stream().min(Comparator.comparingDouble(w -> w.m_20280_(p))).orElse(null);
        // With no subject, the anchor is eight blocks ahead along the horizontal facing, at foot
        // height.
        Vec3 anchor = subject != null ? subject.m_20182_()
                : p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(8));
        // Yaw from the anchor toward the player
        Vec3 toPlayer = p.m_20182_().m_82546_(anchor);
        // atan2(−dx, dz) turns the offset into a yaw; a player 8 blocks along +z of the anchor
        // gives atan2(0, 8) = 0, and one 8 blocks along +x gives −90.
        float yaw = (float) Math.toDegrees(Math.atan2(-toPlayer.f_82479_, toPlayer.f_82481_));
        // The packet goes only to the executing player, so other players do not see the replay.
        CWNetwork.sendTo(p,
                new CinematicPacket(id, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        yaw, subject == null ? -1 : subject.m_19879_()));
        return 1;
    }
}
