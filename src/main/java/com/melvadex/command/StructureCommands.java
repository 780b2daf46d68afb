/*
 * Adds "locate" and "goto" command branches for the structures of Aurelia, both using the shared
 * atlas from AtlasHolder through Finder. Each checks the name with Finder.tier, picks a search
 * origin with from() and asks Finder.nearest for up to the requested number of places within
 * REACH. locate lists the results as clickable entries that suggest the matching goto command;
 * goto takes the chosen entry, works out a standing point and moves the player into Aurelia. Both
 * use the same origin and ordering, so the numbers shown by locate are the ones goto expects.
 */
package com.melvadex.command;

import com.melvadex.world.AureliaTravel;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.Finder;
import com.melvadex.world.gen.atlas.Spreads;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Locating the structures of Aurelia and going to them.
 */
public final class StructureCommands {

    /** How far the finder searches, in blocks. */
    private static final double REACH = 120_000;

    private StructureCommands() {}

    /**
     * Without a count the three nearest are listed; an explicit count may be 1 to 40.
     */
    static LiteralArgumentBuilder<CommandSourceStack> locate() {
        return Commands.m_82127_("locate")
                .then(Commands.m_82129_("structure", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider
                                .m_82970_(Finder.names(AtlasHolder.get()), b))
                        .executes(c -> locate(c, StringArgumentType.getString(c, "structure"), 3))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 40))
                                .executes(c -> locate(c, StringArgumentType.getString(c, "structure"),
                                        IntegerArgumentType.getInteger(c, "count")))));
    }

    /**
     * Without a number the nearest is used; "which" is 1-based and may be 1 to 40.
     */
    static LiteralArgumentBuilder<CommandSourceStack> go() {
        return Commands.m_82127_("goto")
                .then(Commands.m_82129_("structure", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider
                                .m_82970_(Finder.names(AtlasHolder.get()), b))
                        .executes(c -> go(c, StringArgumentType.getString(c, "structure"), 1))
                        .then(Commands.m_82129_("which", IntegerArgumentType.integer(1, 40))
                                .executes(c -> go(c, StringArgumentType.getString(c, "structure"),
                                        IntegerArgumentType.getInteger(c, "which")))));
    }

    /** Where to search from: the source's position in Aurelia, otherwise the arrival at 0, 0. */
    private static double[] from(CommandSourceStack source) {
        // Outside Aurelia the search starts from 0, 0 whatever the source's position; inside, it
        // uses the source's x and z.
        boolean there = source.m_81372_().m_46472_() == ModDimensions.AURELIA;
        return new double[] {
                there ? source.m_81371_().f_82479_ : 0,
                there ? source.m_81371_().f_82481_ : 0 };
    }

    private static int locate(CommandContext<CommandSourceStack> c, String name, int count) {
        var atlas = AtlasHolder.get();
        // A negative tier means the name is not a structure the atlas knows.
        if (Finder.tier(atlas, name) < 0) {
            c.getSource().m_81352_(Component.m_237113_("No structure of Aurelia is called " + name));
            return 0;
        }
        double[] from = from(c.getSource());
        List<Finder.Place> found = Finder.nearest(atlas, name, from[0], from[1], count, REACH);
        if (found.isEmpty()) {
            c.getSource().m_81352_(Component.m_237113_(
                    "No " + name + " within " + (int) REACH + " blocks"));
            return 0;
        }
        // Each entry's coordinates suggest the goto command when clicked.
        boolean there = c.getSource().m_81372_().m_46472_() == ModDimensions.AURELIA;
        var line = Component.m_237113_("Nearest " + name
                + (there ? "" : " (from the arrival; you are not in Aurelia)") + ":");
        // Entries are numbered from 1, and that number is put into the suggested goto command so
        // clicking an entry picks the same place.
        for (int i = 0; i < found.size(); i++) {
            Finder.Place p = found.get(i);
            int which = i + 1;
            line.m_7220_(Component.m_237113_("\n  " + which + ". "))
                    .m_7220_(Component.m_237113_("[" + p.x() + ", "
                                    + (p.level() >= 0 ? String.valueOf(p.level()) : "~") + ", " + p.z() + "]")
                            .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN)
                                    .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                            "/melvadex goto " + name + " " + which))
                                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                            Component.m_237113_("Click to go there")))))
                    .m_7220_(Component.m_237113_("  " + (int) p.distance() + " blocks "
                            + heading(p.x() - from[0], p.z() - from[1])));
        }
        c.getSource().m_288197_(() -> line, false);
        // The number of places found becomes the command's result.
        return found.size();
    }

    /** Compass direction of an offset. */
    private static String heading(double dx, double dz) {
        String[] names = { "south", "south-west", "west", "north-west",
                "north", "north-east", "east", "south-east" };
        // atan2(-dx, dz) is 0 for due south (+z) and 90 for west (-x); dividing by 45, rounding
        // and folding with floorMod picks one of the eight names. For dx 10, dz 10 the angle is
        // -45, which gives -1 and then 7, "south-east".
        double a = Math.toDegrees(Math.atan2(-dx, dz)); // 0 = south, 90 = west
        return names[Math.floorMod((int) Math.round(a / 45.0), 8)];
    }

    private static int go(CommandContext<CommandSourceStack> c, String name, int which)
            throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        // A missing Aurelia level is reported the same way as an unknown name.
        ServerLevel aurelia = c.getSource().m_81377_().m_129880_(ModDimensions.AURELIA);
        var atlas = AtlasHolder.get();
        if (aurelia == null || Finder.tier(atlas, name) < 0) {
            c.getSource().m_81352_(Component.m_237113_("No structure of Aurelia is called " + name));
            return 0;
        }
        double[] from = from(c.getSource());
        // Exactly "which" results are asked for, so getting fewer means fewer than that many exist
        // within REACH.
        List<Finder.Place> found = Finder.nearest(atlas, name, from[0], from[1], which, REACH);
        if (found.size() < which) {
            c.getSource().m_81352_(Component.m_237113_("There are only " + found.size()
                    + " " + name + " within " + (int) REACH + " blocks"));
            return 0;
        }
        Finder.Place p = found.get(which - 1);
        double[] at = standingPoint(aurelia, atlas, p);
        // The player is turned to the yaw chosen by standingPoint, with level pitch.
        player.m_8999_(aurelia, at[0], at[1], at[2], (float) at[3], 0);
        c.getSource().m_288197_(() -> Component.m_237113_(
                "Set down by the " + name + " at " + p.x() + ", " + p.z()
                        + " (" + (int) p.distance() + " blocks away)"), false);
        return 1;
    }

    /**
     * A place to stand beside a structure, facing it, as x, y, z and yaw. Three
     * structures have hand-picked spots; the rest are backed off south by their
     * footprint and stood on the surface.
     */
    public static double[] standingPoint(ServerLevel aurelia, Atlas atlas,
                                         Finder.Place p) {
        int x = p.x(), z = p.z();
        // x >> 4 is the chunk coordinate, floor division by 16, so x = -17 gives chunk -2; the
        // chunk holding the structure's origin is requested before anything is read there.
        aurelia.m_6325_(x >> 4, z >> 4);
        double[] at = switch (p.name()) {
            // South of the cathedral, facing it.
            case "vermilion_cathedral" ->
                    new double[] { x + 0.5, 132, z + 80.5, 180 };
            // East of the citadel, facing it.
            case "drowned_citadel" ->
                    new double[] { x + 49.5, 70, z + 0.5, 90 };
            // South of the observatory, facing it.
            case "observatory" ->
                    new double[] { x + 0.5, 121, z + 24.5, 180 };
            default -> {
                // Backed off by the footprint, facing the structure.
                Spreads.Def def = atlas.spreads.def(p.name());
                // The stand is moved south by the footprint plus 8, or by 30 when the atlas has no
                // spread definition; a footprint of 22 puts the player 30 blocks south.
                int back = (def == null ? 30 : def.footprint() + 8);
                // The chunk at the standing spot is requested too, so the heightmap is read from
                // generated terrain.
                aurelia.m_6325_(x >> 4, (z + back) >> 4);
                int tx = x, tz = z + back;
                // Standing south of the structure, a yaw of 180 faces it to the north.
                yield new double[] { tx + 0.5,
                        aurelia.m_6924_(Heightmap.Types.MOTION_BLOCKING, tx, tz),
                        tz + 0.5, 180 };
            }
        };
        // safeStand may adjust the position; the yaw from the chosen case is kept.
        Vec3 s = AureliaTravel.safeStand(aurelia, at[0], at[1], at[2]);
        return new double[] { s.f_82479_, s.f_82480_, s.f_82481_, at[3] };
    }
}
