/*
 * Registers the "worldgen" command tree and implements its handlers for the Aurelia dimension.
 * map, blocks, iceblocks, section and bench sample the world and write pictures or text reports
 * into the tag's folder; biome teleports the player and place builds a structure module. map and
 * its helpers read biomes, heights and structure starts from the generator's noise without storing
 * chunks. blocks, section and bench load or generate real chunks. The atlas from AtlasHolder is
 * shared by findBiome, iceBlocks and the road layer. Each handler returns 1 on success and 0 on
 * failure.
 */
package com.melvadex.command;

import com.melvadex.world.AureliaTravel;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.AtlasTool;
import com.melvadex.world.gen.atlas.Zone;
import com.melvadex.world.gen.maps.MapKit;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Modules;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The worldgen toolbox.
 *
 * <pre>
 *   worldgen map       &lt;tag&gt; &lt;x&gt; &lt;z&gt; &lt;radius&gt; &lt;step&gt;    biome, relief, water and structure maps
 *   worldgen blocks    &lt;tag&gt; &lt;x&gt; &lt;z&gt; &lt;radius&gt;           the top block of every column
 *   worldgen section   &lt;tag&gt; &lt;biome&gt; &lt;length&gt;              a side cut through a zone
 *   worldgen place     &lt;module&gt; [seed [at]]                  build a structure module where you stand or at a block
 *   worldgen biome     &lt;zone&gt;                                 set you down in a zone
 *   worldgen iceblocks &lt;tag&gt; &lt;radius&gt;                       the block map where icy water meets other water
 *   worldgen bench     &lt;tag&gt; &lt;chunkX&gt; &lt;chunkZ&gt; &lt;side&gt;     the cost of generating a square of chunks
 * </pre>
 *
 * The maps and reports are written under {@code previews/worldgen/<tag>/} in the game directory.
 *
 * The pictures are drawn by {@link com.melvadex.world.gen.maps.MapKit}.
 */
public final class WorldgenCommands {
    /**
     * Holds only static members, so the constructor is private and never called.
     */
    private WorldgenCommands() {}

    /** Structures drawn as main (2) and as minor (1) on the structure map; the rest count as 0. */
    private static final Set<String> MAIN = Set.of("vermilion_cathedral", "observatory");
    private static final Set<String> MINI = Set.of("petal_crypt", "scarlet_coliseum", "drowned_citadel");

    /** Biomes too thin to make much sense of a circle of 256 blocks. */
    public static final Set<String> THIN = Set.of("starlit_river", "crimson_verge");

    /**
     * Each branch nests its arguments in typing order and runs its handler only when the last one
     * is given. The integer bounds reject bad values before any handler runs: map radius 64–16000
     * and step 4–64, blocks and iceblocks radius 16–512, section length 32–1024, bench side 2–64.
     * biome and section suggest every zone id. place can run at three depths: the module alone
     * (seed 0), module and seed, or module, seed and a block position.
     */
    static LiteralArgumentBuilder<CommandSourceStack> worldgen() {
        return Commands.m_82127_("worldgen")
                .then(Commands.m_82127_("map")
                        .then(Commands.m_82129_("tag", StringArgumentType.word())
                                .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(64, 16000))
                                                        .then(Commands.m_82129_("step", IntegerArgumentType.integer(4, 64))
                                                                .executes(c -> map(c,
                                                                        StringArgumentType.getString(c, "tag"),
                                                                        IntegerArgumentType.getInteger(c, "x"),
                                                                        IntegerArgumentType.getInteger(c, "z"),
                                                                        IntegerArgumentType.getInteger(c, "radius"),
                                                                        IntegerArgumentType.getInteger(c, "step")))))))))
                .then(Commands.m_82127_("blocks")
                        .then(Commands.m_82129_("tag", StringArgumentType.word())
                                .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(16, 512))
                                                        .executes(c -> blocks(c,
                                                                StringArgumentType.getString(c, "tag"),
                                                                IntegerArgumentType.getInteger(c, "x"),
                                                                IntegerArgumentType.getInteger(c, "z"),
                                                                IntegerArgumentType.getInteger(c, "radius"))))))))
                .then(Commands.m_82127_("biome")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                                        .m_82981_(java.util.Arrays.stream(Zone.values()).map(z -> z.id), b))
                                .executes(c -> toBiome(c, StringArgumentType.getString(c, "name")))))
                .then(Commands.m_82127_("section")
                        .then(Commands.m_82129_("tag", StringArgumentType.word())
                                .then(Commands.m_82129_("biome", StringArgumentType.word())
                                        .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                                                .m_82981_(java.util.Arrays.stream(Zone.values()).map(z -> z.id), b))
                                        .then(Commands.m_82129_("length", IntegerArgumentType.integer(32, 1024))
                                                .executes(c -> section(c,
                                                        StringArgumentType.getString(c, "tag"),
                                                        StringArgumentType.getString(c, "biome"),
                                                        IntegerArgumentType.getInteger(c, "length")))))))
                .then(Commands.m_82127_("place")
                        .then(Commands.m_82129_("module", StringArgumentType.word())
                                .executes(c -> place(c, StringArgumentType.getString(c, "module"), 0L))
                                .then(Commands.m_82129_("seed", LongArgumentType.longArg())
                                        .executes(c -> place(c, StringArgumentType.getString(c, "module"),
                                                LongArgumentType.getLong(c, "seed")))
                                        .then(Commands.m_82129_("at",
                                                net.minecraft.commands.arguments.coordinates.BlockPosArgument.m_118239_())
                                                .executes(c -> place(c, StringArgumentType.getString(c, "module"),
                                                        LongArgumentType.getLong(c, "seed"),
                                                        net.minecraft.commands.arguments.coordinates.BlockPosArgument
                                                                .m_264582_(c, "at")))))))
                .then(Commands.m_82127_("iceblocks")
                        .then(Commands.m_82129_("tag", StringArgumentType.word())
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(16, 512))
                                        .executes(c -> iceBlocks(c, StringArgumentType.getString(c, "tag"),
                                                IntegerArgumentType.getInteger(c, "radius"))))))
                .then(Commands.m_82127_("bench")
                        .then(Commands.m_82129_("tag", StringArgumentType.word())
                                .then(Commands.m_82129_("chunkX", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("chunkZ", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("side", IntegerArgumentType.integer(2, 64))
                                                        .executes(c -> bench(c,
                                                                StringArgumentType.getString(c, "tag"),
                                                                IntegerArgumentType.getInteger(c, "chunkX"),
                                                                IntegerArgumentType.getInteger(c, "chunkZ"),
                                                                IntegerArgumentType.getInteger(c, "side"))))))));
    }

    /** {@code previews/worldgen/<tag>/} under the game directory. */
    public static File folder(String tag) {
        // Only builds the path and does not create the folder, which is why bench and the
        // iceBlocks fallback call mkdirs before writing directly.
        return FMLPaths.GAMEDIR.get().resolve("previews").resolve("worldgen").resolve(tag).toFile();
    }

    private static ServerLevel aurelia(CommandContext<CommandSourceStack> c) {
        // Can be null when the server has no level under ModDimensions.AURELIA; each caller checks
        // and fails with 0, section through its search result.
        return c.getSource().m_81377_().m_129880_(ModDimensions.AURELIA);
    }

    // --- the map ----------------------------------------------------------------------------------

    /**
     * Maps of one square of the world, 2·radius blocks on a side, sampled every step blocks: biomes
     * with a legend, relief, water and structures, and a metrics report.
     */
    private static int map(CommandContext<CommandSourceStack> c, String tag, int cx, int cz,
                           int radius, int step) {
        ServerLevel level = aurelia(c);
        if (level == null) {
            c.getSource().m_81352_(Component.m_237113_("Aurelia is not loaded"));
            return 0;
        }
        // Three timestamps split the cost: t0 to t1 is noise sampling, t1 to t2 the structure
        // search, and the final message times everything, file writing included.
        long t0 = System.nanoTime();
        MapKit.Grid g = sample(level, cx, cz, radius, step);
        long t1 = System.nanoTime();
        // The structure search covers the same square as the grid, cx±radius by cz±radius.
        List<MapKit.Marker> markers = structures(level, cx - radius, cz - radius, cx + radius, cz + radius);
        long t2 = System.nanoTime();

        File dir = folder(tag);
        try {
            // Colours follow the grid's name order, so the legend pairs each name with its colour
            // by position.
            List<Integer> colors = new java.util.ArrayList<>();
            for (String n : g.names) {
                colors.add(MapKit.biomeColor(n));
            }
            String title = "seed " + level.m_7328_() + "  " + (radius * 2) + " blocks";
            MapKit.save(MapKit.withLegend(MapKit.biomeMap(g), g.names, colors, title),
                    new File(dir, "biomes.png"));
            MapKit.save(MapKit.relief(g, level.m_5736_() + 1), new File(dir, "relief.png"));
            MapKit.save(MapKit.water(g, level.m_5736_() + 1), new File(dir, "water.png"));
            // The road layer is drawn from the shared atlas over the same grid.
            MapKit.save(MapKit.structures(g, markers, AtlasTool.roads(AtlasHolder.get(), g)), new File(dir, "structures.png"));

            // The metrics use the same THIN set that findBiome uses to treat zones as thin.
            MapKit.Metrics m = MapKit.measure(g, 256, THIN);
            StringBuilder s = new StringBuilder()
                    .append("Aurelia, seed ").append(level.m_7328_())
                    .append(", a square of ").append(radius * 2).append(" blocks round ").append(cx).append(", ").append(cz)
                    .append(", sampled every ").append(step).append(" blocks\n")
                    .append("sampled in ").append((t1 - t0) / 1_000_000).append(" ms, structures searched in ")
                    .append((t2 - t1) / 1_000_000).append(" ms\n\n")
                    .append(MapKit.report(m, 200)).append('\n')
                    .append(MapKit.structureReport(markers, 5000, 3000, true));
            // The text is written after all four pictures; an IOException from any save or from
            // this write stops the run and returns 0, leaving earlier files in place.
            Files.writeString(new File(dir, "metrics.txt").toPath(), s.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            c.getSource().m_81352_(Component.m_237113_("Could not write the maps: " + e));
            return 0;
        }
        c.getSource().m_288197_(() -> Component.m_237113_("Maps of "
                + (radius * 2) + " blocks written to previews/worldgen/" + tag + " ("
                + markers.size() + " structures; " + (System.nanoTime() - t0) / 1_000_000 + " ms)"), true);
        return 1;
    }

    /** The map of a square: every step blocks, the biome and the heights, as the generator's noise gives them. */
    public static MapKit.Grid sample(ServerLevel level, int cx, int cz, int radius, int step) {
        var gen = level.m_7726_().m_8481_();
        var rs = level.m_7726_().m_214994_();
        var source = gen.m_62218_();
        // Integer division: radius 1000 with step 16 gives n = 125 columns a side (15 625 samples)
        // from cx−1000 to cx−1000+124·16. A remainder of 2·radius that is not a whole step is
        // dropped.
        int n = radius * 2 / step;
        MapKit.Grid g = new MapKit.Grid(cx - radius, cz - radius, step, n, n);
        int top = level.m_151558_() - 1;
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // The arrays are row-major with index j·n+i, j running along z and i along x;
                // biome, height and floor share this layout.
                int x = g.x0 + i * step, z = g.z0 + j * step;
                // Biomes are read at a fixed block height of 100, converted to quarter positions,
                // so only changes across x and z show.
                Holder<Biome> b = source.m_203407_(
                        QuartPos.m_175400_(x), QuartPos.m_175400_(100), QuartPos.m_175400_(z), rs.m_224579_());
                // Stores the path of the biome's key, or "unknown" when the holder has no key, as
                // an index into the grid's name table.
                g.biome[j * n + i] = g.index(b.m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("unknown"));

                // The column comes from the generator's noise, so no chunk is loaded or saved.
                NoiseColumn column = gen.m_214184_(x, z, level, rs);
                // surface: above the first block that is not air; floor: above the first one with no fluid
                int surface = level.m_141937_(), floor = surface;
                for (int y = top; y >= level.m_141937_(); y--) {
                    BlockState s = column.m_183556_(y);
                    if (!s.m_60795_()) {
                        // Set only at the topmost non-air block. Example: water from y 62 down to
                        // 50 on stone at 49 gives surface 63, then the stone stops the loop with
                        // floor 50. On dry land both take the same value in one step.
                        if (surface == level.m_141937_()) surface = y + 1;
                        if (s.m_60819_().m_76178_()) {
                            floor = y + 1;
                            break;
                        }
                    }
                }
                g.height[j * n + i] = surface;
                g.floor[j * n + i] = floor;
            }
        }
        return g;
    }

    /**
     * Every structure of this mod's sets (bar the frozen threshold) that starts in a chunk of the square:
     * its name and its generation point.
     */
    public static List<MapKit.Marker> structures(ServerLevel level, int x1, int z1, int x2, int z2) {
        // Holds at most one marker per chunk per structure set, in set order and then z-then-x
        // chunk order.
        List<MapKit.Marker> out = new java.util.ArrayList<>();
        var gen = level.m_7726_().m_8481_();
        var rs = level.m_7726_().m_214994_();
        var sss = level.m_7726_().m_255415_();
        var sets = level.m_9598_().m_175515_(Registries.f_256998_);
        var registry = level.m_9598_().m_175515_(Registries.f_256944_);
        for (StructureSet set : sets) {
            // A set counts as this mod's if any entry is a "melvadex" structure other than
            // frozen_threshold. Once it counts, all of its entries are tried, whatever their
            // namespace.
            boolean ours = false;
            for (StructureSet.StructureSelectionEntry e : set.f_210003_()) {
                ResourceLocation id = registry.m_7981_(e.f_210026_().m_203334_());
                ours |= id != null && id.m_135827_().equals("melvadex") &&
                        !id.m_135815_().equals("frozen_threshold");
            }
            if (!ours) continue;
            var placement = set.f_210004_();
            // Shifting by 4 floors negative values: x1 = −100 gives chunk −7 and x2 = 100 gives
            // chunk 6, so every chunk touching the square is tried.
            for (int cz = z1 >> 4; cz <= (z2 >> 4); cz++) {
                for (int cx = x1 >> 4; cx <= (x2 >> 4); cx++) {
                    // The placement test runs first, so generation is attempted only in chunks the
                    // set's placement allows.
                    if (!placement.m_255071_(sss, cx, cz)) continue;
                    // Entries are tried in listed order. The first that yields a generation stub
                    // gives the chunk's marker, and the break stops the rest.
                    for (var e : set.f_210003_()) {
                        Structure structure = e.f_210026_().m_203334_();
                        var stub = structure.m_262864_(new Structure.GenerationContext(
                                level.m_9598_(), gen, gen.m_62218_(), rs, level.m_215082_(),
                                level.m_7328_(), new ChunkPos(cx, cz), level, structure.m_226559_()::m_203333_));
                        if (stub.isPresent()) {
                            String name = registry.m_7981_(structure).m_135815_();
                            BlockPos at = stub.get().f_226669_();
                            // Only x and z of the generation point are kept. Importance is 2 for
                            // MAIN, 1 for MINI and 0 otherwise.
                            out.add(new MapKit.Marker(name, at.m_123341_(), at.m_123343_(),
                                    MAIN.contains(name) ? 2 : MINI.contains(name) ? 1 : 0));
                            break;
                        }
                    }
                }
            }
        }
        return out;
    }

    // --- ice and water, block by block ------------------------------------------------------------

    /**
     * The top block of every column of a square, as a picture and sorted into water, ice, snow and
     * land, with the longest dead-straight edge between two kinds and how many edges run straight for
     * 16 blocks or more.
     */
    private static int blocks(CommandContext<CommandSourceStack> c, String tag, int cx, int cz, int radius) {
        ServerLevel level = aurelia(c);
        if (level == null) return 0;
        long t0 = System.nanoTime();
        // The grid and both pictures are 2·radius a side at one block per pixel: radius 512 means
        // 1024×1024, or 1 048 576 columns read from real chunks.
        int size = radius * 2;
        BufferedImage top = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        BufferedImage kind = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        MapKit.Grid g = new MapKit.Grid(cx - radius, cz - radius, 1, size, size);
        // The grid's biome table is reused for four kinds, so measure finds edges between water,
        // ice, snow and land rather than biomes.
        int water = g.index("water"), ice = g.index("ice"), snow = g.index("snow"), land = g.index("land");
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Heights for the whole square let each column compare itself with its northern neighbour.
        // That row is always filled first, because z runs in the outer loop.
        int[] heights = new int[size * size];
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                int wx = g.x0 + x, wz = g.z0 + z;
                net.minecraft.world.level.chunk.ChunkAccess chunk =
                        level.m_6522_(wx >> 4, wz >> 4, ChunkStatus.f_62326_, true);
                int y = chunk.m_5885_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, wx & 15, wz & 15);
                BlockState state = chunk.m_8055_(p.m_122178_(wx, y, wz));
                heights[z * size + x] = y;
                int kindId;
                // Tests run in order: any block holding a fluid counts as water, whatever the
                // fluid. Four listed blocks count as ice, three as snow, and everything else as
                // land.
                if (!state.m_60819_().m_76178_()) kindId = water;
                else if (state.m_60713_(Blocks.f_50126_) || state.m_60713_(Blocks.f_50354_)
                        || state.m_60713_(Blocks.f_50568_) || state.m_60713_(Blocks.f_50449_)) kindId = ice;
                else if (state.m_60713_(Blocks.f_50125_) || state.m_60713_(Blocks.f_50127_)
                        || state.m_60713_(Blocks.f_152499_)) kindId = snow;
                else kindId = land;
                g.biome[z * size + x] = kindId;
                net.minecraft.world.level.material.MapColor colour = state.m_284242_(level, p);
                // A block whose map colour is the no-colour entry is drawn as 0, black.
                int base = colour == net.minecraft.world.level.material.MapColor.f_283808_ ? 0 : colour.f_283871_;
                // lit from the north: brighter where the column rises above its northern neighbour
                float shade = y > (z > 0 ? heights[(z - 1) * size + x] : y) ? 1f
                        : y < (z > 0 ? heights[(z - 1) * size + x] : y) ? 0.72f : 0.86f;
                top.setRGB(x, z, MapKit.scale(base, shade));
                // The kind picture uses one fixed colour per kind.
                kind.setRGB(x, z, kindId == water ? 0x2E5E9E : kindId == ice ? 0x9EE6FF
                        : kindId == snow ? 0xFFFFFF : 0x4A4A44);
            }
        }
        File dir = folder(tag);
        try {
            MapKit.save(top, new File(dir, "blocks.png"));
            MapKit.save(kind, new File(dir, "ice_snow_water.png"));
            // Edge metrics use 16 and an empty thin set; only longestStraight and straightOver go
            // into the report.
            MapKit.Metrics m = MapKit.measure(g, 16, Set.of());
            String text = "Aurelia, seed " + level.m_7328_() + ": the top block of every column of a square of "
                    + size + " blocks round " + cx + ", " + cz + " (real chunks)\n"
                    + "longest dead-straight edge between two of water, ice, snow and land: "
                    + m.longestStraight + " blocks; edges straight for 16 blocks or more: " + m.straightOver + "\n";
            Files.writeString(new File(dir, "blocks.txt").toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            c.getSource().m_81352_(Component.m_237113_("Could not write the block map: " + e));
            return 0;
        }
        c.getSource().m_288197_(() -> Component.m_237113_("Block map of " + size
                + " blocks written to previews/worldgen/" + tag + " (" + (System.nanoTime() - t0) / 1_000_000 + " ms)"), true);
        return 1;
    }

    /** The block map round the nearest place where water of the icy zone meets water of another. */
    private static int iceBlocks(CommandContext<CommandSourceStack> c, String tag, int radius) {
        ServerLevel level = aurelia(c);
        if (level == null) return 0;
        Atlas atlas = AtlasHolder.get();
        // The candidate water must lie in this zone; its partner must lie in any other.
        Zone cold = Zone.RIMEWATER_HIGHLANDS;
        // The nearest cold water next to water of another zone, searched on the atlas every 16 blocks
        // within reach of the origin.
        long best = -1;
        int bx = 0, bz = 0;
        int reach = 9000, step = 16;
        // A 16-block lattice over ±9000 gives 1126 points a side, about 1.27 million atlas
        // lookups, plus up to four more for each candidate nearer than the best so far.
        for (int z = -reach; z <= reach; z += step) {
            for (int x = -reach; x <= reach; x += step) {
                Atlas.Column col = atlas.column(x, z);
                // A point qualifies only in the cold zone with atlas height 61 or less; the
                // partner must meet the same height test.
                if (col.zone != cold || col.height > 61) continue;
                long d = (long) x * x + (long) z * z;
                // Only strictly nearer points are checked, so on a tie the first found in scan
                // order is kept (z outer, both from −9000).
                if (best < 0 || d < best) {
                    // The four neighbours lie 32 blocks east, west, south and north; the first in
                    // another zone wins.
                    for (int[] o : new int[][]{{32, 0}, {-32, 0}, {0, 32}, {0, -32}}) {
                        Atlas.Column other = atlas.column(x + o[0], z + o[1]);
                        if (other.zone != cold && other.height <= 61) {
                            best = d;
                            // The chosen point is halfway to the partner: a cold point at 480,
                            // −160 with a partner 32 east gives 496, −160.
                            bx = x + o[0] / 2;
                            bz = z + o[1] / 2;
                            break;
                        }
                    }
                }
            }
        }
        if (best < 0) {
            // Nothing found: note it in the tag's folder.
            try {
                File d = folder(tag);
                // The folder is created here because this note is written directly rather than
                // through the map writer.
                d.mkdirs();
                Files.writeString(new File(d, "blocks.txt").toPath(), "no place within "
                        + reach + " blocks of the arrival where water of the icy biome meets water of another\n", StandardCharsets.UTF_8);
            } catch (IOException ignored) {
            }
            // The chat error is sent whether or not the note could be written.
            c.getSource().m_81352_(Component.m_237113_("No place within " + reach
                    + " blocks where icy water meets other water"));
            return 0;
        }
        // Reuses blocks centred on the meeting point, so the output lands in the same tag folder
        // under the same file names.
        return blocks(c, tag, bx, bz, radius);
    }

    // --- the cost of forming ----------------------------------------------------------------------

    /**
     * Generate a square of chunks to full and report what it cost: wall-clock, chunks a second, the
     * slowest single chunk, and the heap in use.
     */
    private static int bench(CommandContext<CommandSourceStack> c, String tag, int cx0, int cz0, int side) {
        ServerLevel level = aurelia(c);
        if (level == null) return 0;
        // Counts the chunks the source already reports before timing starts, so the report can
        // show how many of the square were already there.
        int loaded = 0;
        for (int z = 0; z < side; z++) {
            for (int x = 0; x < side; x++) {
                if (level.m_7726_().m_5563_(cx0 + x, cz0 + z)) loaded++;
            }
        }
        long t0 = System.nanoTime();
        long worst = 0;
        for (int z = 0; z < side; z++) {
            for (int x = 0; x < side; x++) {
                // Each chunk is timed on its own so the slowest one can be reported beside the
                // total.
                long t = System.nanoTime();
                level.m_6522_(cx0 + x, cz0 + z, ChunkStatus.f_62326_, true);
                worst = Math.max(worst, System.nanoTime() - t);
            }
        }
        long total = System.nanoTime() - t0;
        int chunks = side * side;
        Runtime rt = Runtime.getRuntime();
        // Example: side 8 is 64 chunks; 3.2 s in total gives 50.0 ms a chunk and 20.0 chunks a
        // second. Heap in use is total minus free memory, in MB.
        String text = String.format(java.util.Locale.ROOT,
                "Aurelia, seed %d: %d chunks (a square of %d from chunk %d, %d; %d of them were already loaded) generated to full in %.1f s: %.1f ms a chunk, %.1f chunks a second; the slowest single chunk %.0f ms; heap in use %d MB of %d MB%n",
                level.m_7328_(), chunks, side, cx0, cz0, loaded, total / 1e9,
                total / 1e6 / chunks, chunks / (total / 1e9), worst / 1e6,
                (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024), rt.maxMemory() / (1024 * 1024));
        try {
            File dir = folder(tag);
            dir.mkdirs();
            Files.writeString(new File(dir, "bench.txt").toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            c.getSource().m_81352_(Component.m_237113_("Could not write the bench: " + e));
        }
        // trim drops the line break that %n put at the end.
        c.getSource().m_288197_(() -> Component.m_237113_(text.trim()), true);
        return 1;
    }

    /**
     * A side cut along x through the zone found nearest the origin, from y 0 up to 232, read from the
     * real chunks: air light above the surface and pale below it, fluids blue or lava-red, solid blocks
     * in their map colour darkened a little, grey where there is none. Also counts how hollow the
     * ground under the surface is.
     */
    private static int section(CommandContext<CommandSourceStack> c, String tag, String biome, int length) {
        ServerLevel level = aurelia(c);
        Zone want = null;
        for (Zone z : Zone.values()) {
            // No break, so if two zones shared an id the later one would be used.
            if (z.id.equals(biome)) want = z;
        }
        // The search starts from the world origin, not the player. A missing level and an unknown
        // zone both end in the same error.
        int[] stand = level == null || want == null ? null : findBiome(want, 0, 0);
        if (stand == null) {
            c.getSource().m_81352_(Component.m_237113_("No " + biome + " to cut through"));
            return 0;
        }
        // The cut is centred on the found x at a fixed z: length 256 with x 1000 runs from 872 to
        // 1127.
        int x0 = stand[0] - length / 2, z = stand[1];
        // Three pixels a block: y 0 to 231 gives 696 pixel rows, and length 1024 gives 3072
        // columns.
        int top = 232, scale = 3;
        BufferedImage img = new BufferedImage(length * scale, top * scale, BufferedImage.TYPE_INT_RGB);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int caveAir = 0, soilUnder = 0;
        for (int i = 0; i < length; i++) {
            int x = x0 + i;
            net.minecraft.world.level.chunk.ChunkAccess chunk =
                    level.m_6522_(x >> 4, z >> 4, ChunkStatus.f_62326_, true);
            // Every y is judged against this MOTION_BLOCKING_NO_LEAVES height, as above or
            // at-and-below the surface.
            int surface = chunk.m_5885_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15);
            for (int y = 0; y < top; y++) {
                BlockState s = chunk.m_8055_(p.m_122178_(x, y, z));
                int colour;
                if (s.m_60795_()) {
                    colour = y > surface ? 0xCFE2F2 : 0xF2E6B0;
                    // Air at or below the surface is tallied as hollow ground.
                    caveAir += y <= surface ? 1 : 0;
                } else if (!s.m_60819_().m_76178_()) {
                    // Fluids with the lava tag are orange and other fluids blue; neither counts
                    // toward the hollow share.
                    colour = s.m_60819_().m_205070_(net.minecraft.tags.FluidTags.f_13132_) ? 0xE8601A : 0x3B6FD0;
                } else {
                    net.minecraft.world.level.material.MapColor mc = s.m_284242_(level, p);
                    colour = mc == net.minecraft.world.level.material.MapColor.f_283808_ ? 0x808080
                            : MapKit.scale(mc.f_283871_, 0.8f);
                    // Solid blocks at or below the surface are the other side of the hollow ratio.
                    soilUnder += y <= surface ? 1 : 0;
                }
                for (int dx = 0; dx < scale; dx++) {
                    for (int dy = 0; dy < scale; dy++) {
                        // Rows are flipped so height grows upward: y 0 fills pixel rows 693–695
                        // and y 231 fills rows 0–2.
                        img.setRGB(i * scale + dx, (top - 1 - y) * scale + dy, colour);
                    }
                }
            }
        }
        File dir = folder(tag);
        try {
            MapKit.save(img, new File(dir, "section_" + biome + ".png"));
            Files.writeString(new File(dir, "section_" + biome + ".txt").toPath(),
                    "Aurelia, seed " + level.m_7328_() + ": " + biome + " cut from " + x0 + " to " + (x0 + length)
                            + " at z " + z + " (real chunks). Under the surface: " + caveAir
                            + " blocks of air to " + soilUnder + " of rock and soil ("
                            + String.format(java.util.Locale.ROOT, "%.1f", 100.0 * caveAir / Math.max(1, caveAir + soilUnder)) + "% hollow)\n",
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            c.getSource().m_81352_(Component.m_237113_("Could not write the section: " + e));
            return 0;
        }
        int fx = x0, fz = z;
        c.getSource().m_288197_(() -> Component.m_237113_("Section through " + biome + " from "
                + fx + " at z " + fz + " written to previews/worldgen/" + tag), true);
        return 1;
    }

    static int toBiome(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        ServerLevel level = aurelia(c);
        Zone want = null;
        // No break, so a duplicated id resolves to the last zone carrying it.
        for (Zone z : Zone.values()) {
            if (z.id.equals(name)) {
                want = z;
            }
        }
        if (level == null || want == null) {
            c.getSource().m_81352_(Component.m_237113_("No biome of Aurelia is called " + name));
            return 0;
        }
        // The search starts from the player only when the player is already in Aurelia; otherwise
        // it starts at 0, 0, and the reported distance is measured from there.
        int ox = player.m_9236_() == level ? player.m_146903_() : 0;
        int oz = player.m_9236_() == level ? player.m_146907_() : 0;
        int[] at = findBiome(want, ox, oz);
        if (at == null) {
            c.getSource().m_81352_(Component.m_237113_("No " + name + " within 14000 blocks"));
            return 0;
        }

        int x = at[0];
        int z = at[1];
        // Loads the target chunk first, so the heightmap read next comes from a real chunk.
        level.m_6325_(x >> 4, z >> 4);
        // safeStand gets the block centre and the MOTION_BLOCKING height there, and its result is
        // where the player lands.
        Vec3 stand = AureliaTravel.safeStand(level, x + 0.5, level.m_6924_(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5);
        int y = (int) Math.floor(stand.f_82480_);
        // Moves the player into Aurelia keeping yaw and pitch; the y shown in chat is the landing
        // height rounded down.
        player.m_8999_(level, stand.f_82479_, stand.f_82480_, stand.f_82481_, player.m_146908_(), player.m_146909_());
        c.getSource().m_288197_(() -> Component.m_237113_("Set down in " + name + " at "
                + x + ", " + y + ", " + z + " (" + (int) Math.hypot(x - ox, z - oz) + " blocks away)"), false);
        return 1;
    }

    /**
     * The first place, on rings spreading 64 blocks at a time round (ox, oz), that the atlas puts in
     * the zone: for a thin zone anywhere in it, for a broad one only well in from its border (and from
     * the third ring out). Null if none is found within 220 rings.
     */
    public static int[] findBiome(Zone want, int ox, int oz) {
        // Reads only the atlas, so searching never touches chunks.
        Atlas atlas = AtlasHolder.get();
        boolean thin = THIN.contains(want.id);
        // Broad zones start at ring 3, 192 blocks out. The last ring, 220, reaches 14 080 blocks.
        for (int ring = thin ? 0 : 3; ring <= 220; ring++) {
            int r = ring * 64;
            // Ring k has 8k points and ring 0 just the origin, so points stay about 50 blocks
            // apart along any ring (2π·64k/8k ≈ 50.3). Ring 3, for example, has 24 points 15°
            // apart.
            for (int k = 0; k < Math.max(1, ring * 8); k++) {
                double angle = 2 * Math.PI * k / Math.max(1, ring * 8);
                int x = ox + (int) Math.round(Math.cos(angle) * r);
                int z = oz + (int) Math.round(Math.sin(angle) * r);
                Atlas.Column col = atlas.column(x, z);
                // A thin zone only has to be there; a broad one must be well in from its border.
                if (col.zone == want && (thin || col.border > 160)) {
                    return new int[]{x, z};
                }
            }
        }
        return null;
    }

    // --- piece by piece ---------------------------------------------------------------------------

    private static int place(CommandContext<CommandSourceStack> c, String name, long seed)
            throws CommandSyntaxException {
        // Builds at the block the executing player stands in.
        return place(c, name, seed, c.getSource().m_81375_().m_20183_());
    }

    /**
     * Build one module at {@code origin}. The seed is the given one, or for 0 the world seed mixed
     * with the origin block.
     */
    private static int place(CommandContext<CommandSourceStack> c, String name, long seed, BlockPos origin) {
        // Builds in the source's own level, which need not be Aurelia.
        ServerLevel level = c.getSource().m_81372_();
        Modules.Module module = Modules.get(name);
        if (module == null) {
            c.getSource().m_81352_(Component.m_237113_("No structure module is called " + name));
            return 0;
        }

        // The same empty params go to bounds and to every build call, so all of them see the same
        // values.
        CompoundTag params = new CompoundTag();
        // Bounds are relative to origin: [0], [1], [2] are the minimum x, y, z and [3], [4], [5]
        // the maximum, as the loops and the joining pass read them.
        int[] bounds = module.bounds(params);
        // Seed 0 means derived: the world seed XORed with the origin's packed long, so the same
        // spot rebuilds the same way. Any other seed is used as given.
        long use = seed != 0 ? seed : level.m_7328_() ^ origin.m_121878_();
        // Build the module once for every chunk its bounds overlap, each time clipped to that chunk.
        for (int cx = (origin.m_123341_() + bounds[0]) >> 4; cx <= (origin.m_123341_() + bounds[3]) >> 4; cx++) {
            for (int cz = (origin.m_123343_() + bounds[2]) >> 4; cz <= (origin.m_123343_() + bounds[5]) >> 4; cz++) {
                // The chunk is loaded before the module draws into it.
                level.m_6325_(cx, cz);
                // The clip box spans the chunk's whole height, so only x and z are cut at chunk
                // edges.
                BoundingBox chunkBounds = new BoundingBox(cx << 4, level.m_141937_(), cz << 4,
                        (cx << 4) + 15, level.m_151558_() - 1, (cz << 4) + 15);
                // Each call gets the same origin, rotation, seed and params; only the clip box
                // changes.
                module.build(new Canvas(level, chunkBounds, origin, Rotation.NONE, use), params);
            }
        }
        // Once everything is in, join walls, bars, fences and stairs to their neighbours.
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(bounds[0], bounds[1], bounds[2]),
                origin.m_7918_(bounds[3], bounds[4], bounds[5]))) {
            BlockState s = level.m_8055_(p);
            Block b = s.m_60734_();
            if (b instanceof net.minecraft.world.level.block.WallBlock || b instanceof IronBarsBlock
                    || b instanceof net.minecraft.world.level.block.FenceBlock
                    || b instanceof net.minecraft.world.level.block.StairBlock) {
                BlockState f = Block.m_49931_(s, level, p);
                // The state is compared by reference, and a block is written only when the
                // recomputed state differs.
                if (f != s) {
                    level.m_7731_(p, f, 2);
                }
            }
        }

        c.getSource().m_288197_(() -> Component.m_237113_("Built " + name + " at "
                + origin.m_123341_() + ", " + origin.m_123342_() + ", " + origin.m_123343_()), true);
        return 1;
    }

}
