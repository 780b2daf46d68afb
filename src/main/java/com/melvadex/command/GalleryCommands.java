package com.melvadex.command;

import com.melvadex.world.ModDimensions;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.Density;
import com.melvadex.world.gen.atlas.Spreads;
import com.melvadex.world.gen.atlas.Zone;
import com.melvadex.world.gen.maps.MapKit;
import com.melvadex.world.structure.AureliaPiece;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Variants;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * The commands for seeing the structures of Aurelia: read the atlas, place one at your
 * position, or build every chosen layout in a row going east so they can be walked past and
 * compared, each on its own ground with its name on a sign.
 */
public final class GalleryCommands {
    private GalleryCommands() {}

    /** Where the gallery last built each structure: centre x, y, z and half-width, with the
     *  matching names in {@link #LAST_NAMES}. */
    public static final List<double[]> LAST_AT = new CopyOnWriteArrayList<>();
    /**
     * This list is index-aligned with LAST_AT: entry i names the structure at LAST_AT entry i.
     */
    public static final List<String> LAST_NAMES = new CopyOnWriteArrayList<>();

    static LiteralArgumentBuilder<CommandSourceStack> structure() {
        return Commands.m_82127_("structure")
            .then(Commands.m_82127_("list").executes(GalleryCommands::list))
            .then(Commands.m_82127_("place")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                    .suggests((c, b) -> SharedSuggestionProvider.m_82970_(names(), b))
                    .executes(c -> place(c, 0, 0, 0L))
                    .then(Commands.m_82129_("layout", IntegerArgumentType.integer(0, 9))
                        .executes(c -> place(c, IntegerArgumentType.getInteger(c, "layout"), 0, 0L))
                        .then(Commands.m_82129_("turn", IntegerArgumentType.integer(0, 3))
                            .executes(c -> place(c, IntegerArgumentType.getInteger(c, "layout"),
                                IntegerArgumentType.getInteger(c, "turn"), 0L))
                            .then(Commands.m_82129_("seed", LongArgumentType.longArg())
                                .executes(c -> place(c, IntegerArgumentType.getInteger(c, "layout"),
                                    IntegerArgumentType.getInteger(c, "turn"),
                                    LongArgumentType.getLong(c, "seed"))))))))
            .then(Commands.m_82127_("gallery")
                // filter: "all", "new", or words joined by '+' that a name must contain.
                // layout: the variant to line up.
                .executes(c -> gallery(c, "", 0))
                .then(Commands.m_82129_("filter", StringArgumentType.word())
                    .executes(c -> gallery(c, StringArgumentType.getString(c, "filter"), 0))
                    .then(Commands.m_82129_("layout", IntegerArgumentType.integer(0, 9))
                        .executes(c -> gallery(c, StringArgumentType.getString(c, "filter"),
                            IntegerArgumentType.getInteger(c, "layout"))))))
            // A report and a map of how full the land is within a radius.
            .then(Commands.m_82127_("density")
                .executes(c -> density(c, 2000))
                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(500, 10000))
                    .executes(c -> density(c, IntegerArgumentType.getInteger(c, "radius")))));
    }

    /** Every name: the atlas's structures that have a layout, then the extras. */
    public static List<String> names() {
        List<String> out = new ArrayList<>();
        for (Spreads.Def d : AtlasHolder.get().spreads.defs()) {
            // Atlas entries without a layout are left out, and the extras follow after them.
            if (Layouts.get(d.name()) != null) out.add(d.name());
        }
        for (String extra : Layouts.extras()) out.add(extra);
        return out;
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        Atlas atlas = AtlasHolder.get();
        StringBuilder s = new StringBuilder("Structures of Aurelia (grade, name, a candidate"
            + " every N blocks, biomes):");
        for (Spreads.Def d : atlas.spreads.defs()) {
            StringBuilder zones = new StringBuilder();
            for (Zone z : Zone.values()) {
                if (d.allows(z)) zones.append(zones.length() > 0 ? ", " : "").append(z.id);
            }
            // Spacing is held in chunks, so it is multiplied by 16 to show blocks; a spacing of 32
            // shows as 512.
            s.append(String.format(Locale.ROOT, "%n  %d  %s  (%d)  %s",
                d.grade(), d.name(), d.spacing() * 16, zones));
        }
        for (String extra : Layouts.extras()) {
            // Extras have no atlas entry, so they are always listed with grade 3.
            s.append("\n  3  ").append(extra).append("  (one in a world)");
        }
        String text = s.toString();
        c.getSource().m_288197_(() -> Component.m_237113_(text), false);
        return 1;
    }

    private static int place(CommandContext<CommandSourceStack> c, int layout, int turn,
                             long seed) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        String name = StringArgumentType.getString(c, "name");
        ServerLevel level = c.getSource().m_81372_();
        BlockPos at = player.m_20183_();
        // Rest it on the ground under your feet, not in mid-air.
        BlockPos ground = new BlockPos(at.m_123341_(),
            level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, at.m_123341_(), at.m_123343_()) - 1,
            at.m_123343_());
        // The turn argument is limited to 0..3, which keeps the index within the four rotations.
        BoundingBox box = build(level, name, ground, Rotation.values()[turn],
            seed != 0L ? seed : level.m_7328_() ^ ground.m_121878_(), layout);
        if (box == null) {
            c.getSource().m_81352_(Component.m_237113_("No structure is called " + name));
            return 0;
        }
        c.getSource().m_288197_(() -> Component.m_237113_("Built " + name
            + (layout > 0 ? " (layout " + layout + ")" : "") + " at " + ground.m_123341_()
            + ", " + ground.m_123342_() + ", " + ground.m_123343_() + ": " + box.m_71056_() + " x "
            + box.m_71057_() + " x " + box.m_71058_()), true);
        return 1;
    }

    /**
     * Plant one structure at a ground position.  Returns the bounding box, or null if no
     * structure answers that name.
     */
    public static BoundingBox build(ServerLevel level, String name, BlockPos origin,
                                     Rotation rotation,
                                     long seed, int layout) {
        Layouts.Layout plan = Layouts.get(name);
        if (plan == null) return null;
        Layouts.Terrain terrain = (x, z) ->
            level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        BlockPos at = origin;
        if (plan.choosesSite()) {
            // A structure that picks its own site near the origin is moved there; without one
            // it stays at the origin.
            BlockPos site = plan.site(origin.m_123341_(), origin.m_123343_(), terrain);
            at = site != null ? site : origin;
        }
        // Variants.forced is shared static state that the plan reads while it builds. It is set
        // just before the build and reset to 0 in the finally, so a build that throws cannot leave
        // later generation forced to this layout.
        Variants.forced = layout;
        try {
            plan.build(builder, at, rotation, seed, terrain);
            List<StructurePiece> pieces = builder.m_192780_().f_192741_();
            // This starts as a copy of the first piece's box and grows to cover each later piece.
            BoundingBox all = null;
            for (StructurePiece piece : pieces) {
                BoundingBox b = piece.m_73547_();
                all = all == null
                    ? new BoundingBox(b.m_162395_(), b.m_162396_(), b.m_162398_(), b.m_162399_(),
                        b.m_162400_(), b.m_162401_())
                    : all.m_162386_(b);
                if (piece instanceof AureliaPiece own) {
                    // Shifting by 4 gives chunk coordinates and rounds toward negative infinity.
                    // Block -1 is in chunk -1, and block 17 is in chunk 1.
                    for (int cx = b.m_162395_() >> 4; cx <= b.m_162399_() >> 4; cx++) {
                        for (int cz = b.m_162398_() >> 4; cz <= b.m_162401_() >> 4; cz++) {
                            level.m_6325_(cx, cz);
                            // The whole chunk, full height: a room that spills past its own box
                            // is still built.  Nothing is clipped.
                            own.buildInto(level, new BoundingBox(cx << 4, level.m_141937_(),
                                cz << 4, (cx << 4) + 15, level.m_151558_() - 1,
                                (cz << 4) + 15), null);
                        }
                    }
                }
            }
            // When no pieces are produced, a one-block box at the site is still returned, because
            // null is reserved for an unknown name.
            if (all == null) return new BoundingBox(at);
            // A second pass joins walls, bars, fences and stairs to neighbours that were
            // placed after them.
            for (BlockPos p : BlockPos.m_121976_(all.m_162395_(), Math.max(level.m_141937_(),
                    all.m_162396_()), all.m_162398_(), all.m_162399_(), Math.min(level.m_151558_() - 1,
                    all.m_162400_()), all.m_162401_())) {
                BlockState state = level.m_8055_(p);
                Block block = state.m_60734_();
                // Only these four kinds, whose shape depends on neighbours, are recomputed; every
                // other block is left exactly as placed.
                if (!(block instanceof WallBlock)
                        && !(block instanceof IronBarsBlock)
                        && !(block instanceof FenceBlock)
                        && !(block instanceof StairBlock)) continue;
                BlockState joined =
                    Block.m_49931_(state, level, p);
                // A block is written only when its recomputed state differs, which keeps untouched
                // blocks as they are.
                if (joined != state) level.m_7731_(p, joined, 2);
            }
            return all;
        } finally {
            Variants.forced = 0;
        }
    }

    /**
     * Build a row of structures going east, each on a flat pad of its own ground with a sign.
     * {@code filter} picks which to include by name ("new" = those without an atlas entry or
     * with a high salt, "all" = everything, otherwise names containing a word, words joined by
     * '+'); {@code layout} is the variant to line them up in.
     */
    private static int gallery(CommandContext<CommandSourceStack> c, String filter, int layout)
            throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        ServerLevel level = c.getSource().m_81372_();
        Atlas atlas = AtlasHolder.get();
        // Anchor to where you stand: the pads are laid at the block under your feet.
        int y = player.m_146904_() - 1;
        int z = player.m_146907_();
        int x = player.m_146903_() + 8; // first pad a little to the east
        int built = 0;
        StringBuilder where = new StringBuilder();
        // Both lists are emptied before building, so they describe this run only; a filter that
        // matches nothing leaves them empty.
        LAST_AT.clear();
        LAST_NAMES.clear();
        for (String name : names()) {
            Spreads.Def def = atlas.spreads.def(name);
            // "new" means the name has no atlas entry, or its salt is 20000 or more.
            boolean fresh = def == null || def.salt() >= 20_000;
            boolean wanted = filter.isEmpty() || filter.equals("all")
                || (filter.equals("new") && fresh);
            // The words are OR'd, each matched as a substring of the name. An empty filter splits
            // to one empty word, which is skipped. "all" and "new" also pass through here, so
            // names containing those words match too.
            for (String part : filter.split("[+]")) {
                wanted |= !part.isEmpty() && name.contains(part);
            }
            if (!wanted) continue;
            Layouts.Layout plan = Layouts.get(name);
            // The half-width is the larger of the layout's radius and the atlas footprint, plus 6
            // blocks of margin. A footprint of 20 gives r=26, which makes a 53-block pad.
            int r = Math.max(plan.footprintRadius(), def != null ? def.footprint() : 0) + 6;
            int cx = x + r;
            boolean wet = def != null && def.water() != 0;
            level(level, cx, y, z, r, wet);
            BlockPos origin = new BlockPos(cx, y, z);
            // The seed depends only on the structure's place in the row and the layout, and is
            // never 0. The third built with layout 1 gets 1000 + 2*77 + 1 = 1155.
            build(level, name, origin, Rotation.NONE, 1000 + built * 77L + layout, layout);
            // Its name on the ground beside it.
            BlockPos sign = new BlockPos(cx, y + 1, z + r - 1);
            level.m_7731_(sign, Blocks.f_50095_.m_49966_(), 3);
            if (level.m_7702_(sign) instanceof SignBlockEntity be) {
                var text = new SignText()
                    .m_276913_(1, Component.m_237113_(name))
                    .m_276913_(2, Component.m_237113_(layout > 0 ? "layout " + layout : ""));
                be.m_276956_(text, true);
                be.m_276956_(text, false);
            }
            where.append(String.format(Locale.ROOT,
                "%n  %s at %d %d %d (half-width %d)", name, cx, y + 1, z, r));
            // This records the block centre and the pad surface, one above y. It must be added
            // together with the name so the two lists stay index-aligned.
            LAST_AT.add(new double[] {cx + .5, y + 1.0, z + .5, r});
            LAST_NAMES.add(name);
            // The pads are spaced so that each one is 2r+1 wide with a 5-block gap before the
            // next. For example, x=108 and r=26 give cx=134 and a pad over 108..160; the next x is
            // 166, leaving 161..165 empty.
            x += r * 2 + 6;
            built++;
        }
        int n = built;
        String text = where.toString();
        c.getSource().m_288197_(() -> Component.m_237113_(
            "Gallery of " + n + " structures, going east:" + text), true);
        return built;
    }

    /** A pad of grass over dirt with the air above it cleared; for a structure with water, the
     *  eastern half is water four blocks deep. */
    private static void level(ServerLevel level, int cx, int y, int cz, int r, boolean wet) {
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                level.m_6325_(x >> 4, z >> 4);
                // The test is strict, so the centre column stays land and only the r columns east
                // of it become water.
                boolean pool = wet && x > cx; // half the pad is water
                // Clear the 70 blocks above the pad.
                for (int yy = y + 70; yy > y; yy--) {
                    BlockPos p = new BlockPos(x, yy, z);
                    if (!level.m_8055_(p).m_60795_()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
                // Seven layers run from y down to y-6. A pool puts water in the top four, y to
                // y-3, and dirt below; dry ground is grass on top and dirt under it.
                for (int d = 0; d <= 6; d++) {
                    BlockState s = pool && d < 4 ? Blocks.f_49990_.m_49966_()
                        : d == 0 ? Blocks.f_50440_.m_49966_() : Blocks.f_50493_.m_49966_();
                    level.m_7731_(new BlockPos(x, y - d, z), s, 2);
                }
            }
        }
    }

    /**
     * Measure how full the land is within a radius, write the report (density.md) and a map
     * (density.png) to a folder of their own, and show the report.
     */
    private static int density(CommandContext<CommandSourceStack> c, int radius) {
        Atlas atlas = AtlasHolder.get();
        // Centred on the source when it is in Aurelia, otherwise on 0, 0.
        boolean there = c.getSource().m_81372_().m_46472_() == ModDimensions.AURELIA;
        // The cast truncates toward zero, so a position of -0.5 centres on 0, not -1.
        int cx = there ? (int) c.getSource().m_81371_().f_82479_ : 0;
        int cz = there ? (int) c.getSource().m_81371_().f_82481_ : 0;
        // The sample step is at least 16 blocks and grows with the radius. A radius of 2000 gives
        // 20, and 500 gives 16. The map uses half of that step, but never less than 8, so 2000
        // gives 10.
        int step = Math.max(16, radius / 100);
        String text = Density.report(
            Density.measure(
                atlas, String.valueOf(atlas.seed), cx, cz, radius, step, null,
                "abandoned_church"), radius, step);
        File dir = WorldgenCommands.folder("density_" + cx + "_" + cz);
        try {
            // If the folder cannot be made, the write below throws and the failure is reported.
            dir.mkdirs();
            Files.writeString(new File(dir, "density.md").toPath(), text,
                StandardCharsets.UTF_8);
            MapKit.save(
                Density.map(atlas, cx, cz, radius,
                    Math.max(8, step / 2)), new File(dir, "density.png"));
        } catch (IOException e) {
            c.getSource().m_81352_(Component.m_237113_("Could not write the density map: " + e));
            return 0;
        }
        c.getSource().m_288197_(() -> Component.m_237113_(
            "How full the land is within " + radius + " blocks of " + cx + ", " + cz
            + " (written to " + dir + "):\n" + text), false);
        return 1;
    }
}
