/*
 * Registers seven structure modules and builds each one by writing blocks onto a Canvas at
 * coordinates relative to the module's origin. Each build first draws a variant index and random
 * rolls from Variants, then lays out its parts in a fixed order, because later writes replace
 * earlier ones at the same position. Per-position choices come from the canvas's rand, chance and
 * noise calls, and each feature passes its own constant to them. The shared helpers spear, remains
 * and ash place ground-level details by looking up FolkKit.ground for each column and skipping a
 * column when it reports Integer.MIN_VALUE.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.block.hearth.OfferingBowlBlock;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.FolkKit;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;
import com.melvadex.world.structure.RuinKit;
import com.melvadex.world.structure.Variants;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.RegistryObject;

/**
 * Structure modules of the Red Country: seven compositions and the
 * small helpers they share.
 */
public final class RedCountry {

    private RedCountry() {}

    /**
     * Each entry gives a name, a fresh module, a layout radius and a layout slope. Radius and
     * slope only shape the layout. The module's own bounds method sets the extents it builds
     * within, so the two are kept separately, for example radius 16 against bounds of ±19 on x for
     * the manor.
     */
    public static void register() {
        add("burned_manor", new Manor(), 16, 10);
        add("siege_camp", new SiegeCamp(), 17, 10);
        add("petal_farmstead", new Farmstead(), 15, 10);
        add("spear_field", new SpearField(), 6, 3);
        add("brazier_ring", new BrazierRing(), 6, 3);
        add("rosery", new Rosery(), 25, 12);
        add("red_muster", new Muster(), 27, 12);
    }

    /**
     * The module and its layout are registered under the same name. Every module here uses a
     * single-piece layout with the same trailing false and 0.
     */
    private static void add(String name, Modules.Module module,
                            int radius, int slope) {
        Modules.register(name, module);
        Layouts.register(name,
                Layouts.single(name, radius, slope, false, 0));
    }

    /**
     * Calls get() on the registry object, so it is only usable once the block exists in the
     * registry. Every call in this class happens inside a build or register step.
     */
    private static BlockState st(RegistryObject<? extends Block> b) {
        return b.get().m_49966_();
    }

    /**
     * Sets the given axis through RotatedPillarBlock's axis property only when the check on that
     * property passes. Any other state is returned unchanged, so callers can pass style blocks
     * that may or may not be pillars.
     */
    private static BlockState log(BlockState wood, Direction.Axis axis) {
        return wood.m_61138_(RotatedPillarBlock.f_55923_)
                ? wood.m_61124_(RotatedPillarBlock.f_55923_, axis) : wood;
    }

    // ---- shared helpers ----

    static void spear(Canvas c, int x, int z, boolean broken) {
        // Draws a shaft straight up from the ground. A broken spear is one block. A whole spear is
        // 2 or 3 blocks plus a cap block. For example, rand 0.7 gives 2 + (int) 1.4 = 3, so shaft
        // blocks go at g+1 to g+3 and the cap at g+4.
        int g = FolkKit.ground(c, x, z);
        // Integer.MIN_VALUE from FolkKit.ground means no usable ground in this column, so nothing
        // is placed.
        if (g == Integer.MIN_VALUE) {
            return;
        }
        // The ternary binds before the addition, so a broken spear is exactly 1 and does not get
        // the random extra height.
        int h = broken ? 1 : 2 + (int) (c.rand(x, 501, z) * 2);
        for (int y = 1; y <= h; y++) {
            FolkKit.soft(c, x, g + y, z, Blocks.f_50479_.m_49966_());
        }
        if (!broken) {
            FolkKit.soft(c, x, g + h + 1, z, Blocks.f_50183_.m_49966_());
        }
    }

    /**
     * Places a rotated block on the ground at (x, z), then may add a block lying along X one
     * column east and a rose one column south. Each neighbour uses its own ground height, so the
     * pieces follow uneven terrain instead of floating at the centre column's level.
     */
    static void remains(Canvas c, int x, int z, boolean tended) {
        int g = FolkKit.ground(c, x, z);
        if (g == Integer.MIN_VALUE) {
            return;
        }
        // The value set is (int)(rand * 16), which is 0 to 15 while rand stays below 1. For
        // example, rand 0.5 gives 8.
        FolkKit.soft(c, x, g + 1, z, Blocks.f_50310_.m_49966_()
                .m_61124_(SkullBlock.f_56314_, (int) (c.rand(x, 503, z) * 16)));
        int bg = FolkKit.ground(c, x + 1, z);
        // The ground check comes first, so a column without ground never consumes the 60% roll's
        // result.
        if (bg != Integer.MIN_VALUE && c.chance(x, 505, z, 0.6)) {
            FolkKit.soft(c, x + 1, bg + 1, z,
                    Blocks.f_50453_.m_49966_()
                            .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
        }
        int fg = FolkKit.ground(c, x, z + 1);
        // The south neighbour's ground is looked up even for untended remains. Only tended remains
        // use it.
        if (tended && fg != Integer.MIN_VALUE) {
            FolkKit.soft(c, x, fg + 1, z + 1, st(ModBlocks.CRIMSON_ROSE));
        }
    }

    /**
     * Turns patches of low, open ground into ashen soil; {@code share}
     * sets roughly how much of the area is covered.
     */
    static void ash(Canvas c, int x1, int z1, int x2, int z2, double share) {
        // Noise at scale 4.0 is compared with 1 - share, so a share of 0.45 marks cells whose
        // noise exceeds 0.55. Marked cells turn into patches rather than single scattered blocks.
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                if (c.noise(x, 507, z, 4.0) > 1.0 - share) {
                    int g = FolkKit.ground(c, x, z);
                    // Only ground within two blocks of the origin level changes, and only where
                    // the space above is not solid. The ground block itself is replaced, so raised
                    // or sunken terrain and covered spots keep their surface.
                    if (g != Integer.MIN_VALUE && Math.abs(g) <= 2
                            && !c.isSolid(x, g + 1, z)) {
                        c.set(x, g, z, st(ModBlocks.ASHEN_SOIL));
                    }
                }
            }
        }
    }

    // ---- Burned Manor ----

    public static class Manor implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // Fixed extents that do not depend on params. They cover the boundary wall ring at x
            // ±17 and z ±16, the cellar dug to y -4, and the chimneys and tower above.
            return new int[]{-19, -14, -18, 19, 24, 18};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            // The order is: style, variant, mirroring and wear are drawn first, then ash, the
            // house or ruin, chimneys, the optional tower, the furnishings, the cellar, the
            // boundary wall and the yard details. Cellar and table writes come after the house, so
            // they replace whatever the house put at those spots.
            FolkKit.Style s = FolkKit.red();
            int v = Variants.pick(c, 3);
            // Mirroring depends on its own roll, separate from the variant, so any variant can
            // appear flipped.
            c.flip(Variants.roll(c, 2) < 0.5);
            // For rolls below 1, wear runs from 0.35 to 0.85. The wing gets 0.8 times that, so it
            // is always a little less worn than the main range.
            double wear = 0.35 + 0.5 * Variants.roll(c, 3);

            // The ash area sits just inside the boundary wall ring and covers roughly 45% of it.
            ash(c, -17, -16, 17, 16, 0.45);
            // Variants 0 and 1 get two standing houses. Any other index gets the burned shell
            // below.
            if (v < 2) {
                // Main range and a wing.
                FolkKit.house(c, s, -6, -5, 12, 5, 6, true,
                        Direction.SOUTH, 9, 2, wear);
                FolkKit.house(c, s, -14, -9, -6, 8, 5, false,
                        Direction.EAST, 12, 2, wear * 0.8);
            } else {
                // Burned-out variant: footing, a charred floor and
                // broken wall stubs.
                for (int x = -6; x <= 12; x++) {
                    // The footprint is x -6 to 12 and z -5 to 5, the same outline the main house
                    // uses, so the chimneys placed afterwards land on its edge in every variant.
                    for (int z = -5; z <= 5; z++) {
                        // Perimeter cells keep footing at floor level and may carry a stub.
                        // Interior cells get charred planks and stay open to the sky.
                        boolean edge = x == -6 || x == 12 || z == -5 || z == 5;
                        if (c.columnInChunk(x, z)) {
                            c.foundation(x, z, -1, 12, s.footing);
                            c.set(x, 0, z, edge ? s.footing
                                    : Palette.of(st(ModBlocks.CHARRED_PLANKS)));
                            // Clearing y 1 to 10 removes anything standing there before the stubs
                            // are added.
                            c.clear(x, 1, z, x, 10, z);
                            // About 70% of perimeter columns get a stub 1 or 2 blocks tall, since
                            // the top is 1 + (int)(rand * 2).
                            if (edge && c.chance(x, 511, z, 0.7)) {
                                c.fill(x, 1, z, x, 1 + (int) (c.rand(x, 513, z) * 2),
                                        z, s.footing);
                            }
                        }
                    }
                }
                // Rubble is scattered one block inside the shell's outline.
                RuinKit.rubble(c, -5, -4, 11, 4, 1, 0.2);
            }
            // Both chimneys stand on the main range's outline, at z -5 and x 12, so they are drawn
            // in every variant.
            FolkKit.chimney(c, s, 3, -5, 13, false);
            FolkKit.chimney(c, s, 12, 0, 11, false);
            // Only variant 1 has the tower. Its disc has radius 2.4 around (15, 0). Cells farther
            // than 1.3 from the centre form the wall and rise to a height from RuinKit.standing.
            // Cells nearer the centre get only a foundation, for example (15, 1) at distance 1. A
            // cell such as (17, 0) at distance 2 gets wall.
            if (v == 1) {
                // Stump of a round tower east of the house.
                for (int x = 13; x <= 17; x++) {
                    for (int z = -2; z <= 2; z++) {
                        double d = Math.hypot(x - 15, z);
                        if (d <= 2.4 && c.columnInChunk(x, z)) {
                            c.foundation(x, z, 0, 12, s.footing);
                            if (d > 1.3) {
                                c.fill(x, 1, z, x, RuinKit.standing(c, x, z,
                                        9, 0.6), z, s.footing);
                            }
                        }
                    }
                }
            }
            // A table with skulls and candles, benches on both sides.
            c.fill(1, 1, 0, 6, 1, 0, FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), true));
            // Each table cell has a 60% chance of holding an object at y 2: half of those get a
            // single block, the rest a group of 1 to 3 candles. Benches appear only at even x (2,
            // 4 and 6), one on each side at z -1 and z 1, facing away from the table.
            for (int x = 1; x <= 6; x++) {
                if (c.chance(x, 515, 0, 0.6)) {
                    c.set(x, 2, 0, c.chance(x, 517, 0, 0.5) ? Blocks.f_50276_.m_49966_()
                            : FolkKit.candles(1 + (int) (c.rand(x, 519, 0) * 3), false));
                }
                if (x % 2 == 0) {
                    c.set(x, 1, -1, FolkKit.stairs(ModBlocks.WEATHERED_STAIRS.get(),
                            Direction.NORTH, false));
                    c.set(x, 1, 1, FolkKit.stairs(ModBlocks.WEATHERED_STAIRS.get(),
                            Direction.SOUTH, false));
                }
            }
            // The letter sits on the table at x 3, between the benches.
            c.lore(3, 2, 0, Direction.SOUTH, "manor_1", ModBlocks.LETTER.get());
            // The cellar below the floor.
            for (int x = 7; x <= 10; x++) {
                for (int z = -3; z <= 0; z++) {
                    for (int y = -4; y <= -1; y++) {
                        boolean shell = x == 7 || x == 10 || z == -3 || z == 0
                                || y == -4;
                        c.set(x, y, z, shell ? s.footing : Palette.of(Canvas.AIR));
                    }
                }
            }
            // The trapdoor replaces a floor block directly above the cellar's air, and the ladder
            // below it runs down the same column at x 8.
            c.set(8, 0, -2, FolkKit.trapdoor(Blocks.f_50221_, Direction.NORTH, true, false));
            FolkKit.ladder(c, 8, -2, -3, -1, Direction.SOUTH);
            // The chest and the block beside it stand on the cellar's floor layer at y -3, inside
            // the air space.
            c.chest(9, -3, -1, Direction.WEST, Mats.loot("hearth_cache"));
            c.set(9, -3, -2, Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
            // Broken boundary wall, open at the south entrance.
            for (int x = -17; x <= 17; x++) {
                for (int z = -16; z <= 16; z++) {
                    boolean edge = Math.abs(x) == 17 || Math.abs(z) == 16;
                    if (edge && !(z == 16 && Math.abs(x - 3) <= 1)
                            && c.noise(x, 521, z, 4.0) < 0.62) {
                        int g = FolkKit.ground(c, x, z);
                        if (g != Integer.MIN_VALUE) {
                            FolkKit.soft(c, x, g + 1, z, st(ModBlocks.GLOAMSTONE_BRICK_WALL));
                        }
                    }
                }
            }
            // Both dead trees stand outside the house footprint, one south-west and one east of
            // the house.
            FolkKit.deadTree(c, -11, 1, 13, 6, st(ModBlocks.CHARRED_BEAM));
            FolkKit.deadTree(c, 13, 1, 11, 5, st(ModBlocks.CHARRED_BEAM));
            FolkKit.soft(c, 4, 1, 9, st(ModBlocks.CRIMSON_ROSE));
            // The path strip is x 2 to 4 and z 6 to 16, reaching the gap left in the boundary
            // wall.
            FolkKit.tread(c, 2, 6, 4, 16, FolkKit.earth(), 0.6);
        }
    }

    // ---- The Siege Camp ----

    public static class SiegeCamp implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // The bounds reach ±19 on x and z, enough for the palisade ring, whose outer radius is
            // 17.2.
            return new int[]{-19, -12, -19, 19, 18, 19};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            // The style and the sentinel spawns both depend on the biome name read from the
            // canvas. Sentinels appear only when the name starts with "crimson".
            String biome = RuinKit.biome(c);
            FolkKit.Style s = FolkKit.of(biome);
            int v = Variants.pick(c, 3);
            boolean red = biome.startsWith("crimson");
            // The palisade: a ring of driven stakes, a gap to the south.
            for (int x = -17; x <= 17; x++) {
                for (int z = -17; z <= 17; z++) {
                    double d = Math.hypot(x, z);
                    if (d < 16.2 || d > 17.2 || (z > 8 && Math.abs(x) < 3)
                            || !c.columnInChunk(x, z)) {
                        continue;
                    }
                    // Noise below 0.55 keeps a stake, giving runs of palisade with breaks. Each
                    // stake is 2 or 3 upright blocks above its own ground.
                    if (c.noise(x, 531, z, 6.0) < 0.55) {
                        int g = FolkKit.ground(c, x, z);
                        if (g != Integer.MIN_VALUE) {
                            int h = 2 + (int) (c.rand(x, 533, z) * 2);
                            for (int y = 1; y <= h; y++) {
                                FolkKit.soft(c, x, g + y, z,
                                        log(Blocks.f_50000_.m_49966_(), Direction.Axis.Y));
                            }
                        }
                    }
                }
            }
            FolkKit.tread(c, -9, -9, 9, 9, FolkKit.earth(), 0.45);
            // Four tents in a staggered row.
            for (int i = 0; i < 4; i++) {
                // The tents sit at x -12, -6, 0 and 6. Their z alternates between -10 and -8,
                // which makes the stagger. Tent i == 1 uses a different block.
                int tx = -12 + i * 6;
                int tz = -10 + (i % 2) * 2;
                FolkKit.plot(c, tx - 1, tz, tx + 1, tz + 3, FolkKit.earth());
                FolkKit.tent(c, tx, 1, tz, false, 3,
                        i == 1 ? Blocks.f_50108_ : Blocks.f_50102_,
                        c.chance(tx, 535, tz, 0.5));
            }
            // A canopy on four posts over a table.
            FolkKit.plot(c, 7, -2, 13, 4, FolkKit.earth());
            // Posts stand at the four corners (8, -1), (12, -1), (8, 3) and (12, 3), each 3 high.
            for (int x = 8; x <= 12; x += 4) {
                for (int z = -1; z <= 3; z += 4) {
                    c.fill(x, 1, z, x, 3, z, Blocks.f_50479_.m_49966_());
                }
            }
            for (int x = 7; x <= 13; x++) {
                for (int z = -2; z <= 4; z++) {
                    // Ring is the square distance from (10, 1). The height 4 + (3 - ring) / 2 uses
                    // integer division, so rings 0 and 1 sit at y 5 and rings 2 and 3 at y 4, a
                    // low peak. About 12% of cells are left as holes.
                    int ring = Math.max(Math.abs(x - 10), Math.abs(z - 1));
                    if (!c.chance(x, 537, z, 0.12)) {
                        c.set(x, 4 + (3 - ring) / 2, z, Blocks.f_50108_.m_49966_());
                    }
                }
            }
            // The table is a two-block slab run at x 9 to 10 under the canopy, holding the letter
            // and candles. The chest stands beside it.
            c.fill(9, 1, 1, 10, 1, 1, FolkKit.slab(s.slab, true));
            c.lore(9, 2, 1, Direction.SOUTH, "siege_1", ModBlocks.LETTER.get());
            c.set(10, 2, 1, FolkKit.candles(2, false));
            c.chest(11, 1, 2, Direction.WEST, Mats.loot("hearth_guard"));
            FolkKit.banner(c, s, 6, 1, 5, 3, Blocks.f_50428_, 6);
            FolkKit.fireRing(c, 0, 1, -2, false);
            FolkKit.fireRing(c, -8, 1, 2, false);

            // The siege engine: a ram in one variant, otherwise a
            // timber frame, fallen in one of those.
            FolkKit.plot(c, -6, 6, 2, 12, FolkKit.earth());
            // Variant 2 is the ram: a beam along x at y 2 and z 9 from x -5 to 1. Blocks stand at
            // each side only where x % 3 == 0, which is x -3 and 0. Over the middle three-wide
            // span (x -4 to 0) there is a ridge at y 4 and stairs on both sides at y 3. A block at
            // (2, 2, 9) caps the head.
            if (v == 2) {
                for (int x = -5; x <= 1; x++) {
                    c.set(x, 2, 9, log(Blocks.f_50000_.m_49966_(), Direction.Axis.X));
                    if (x % 3 == 0) {
                        c.set(x, 1, 8, log(Blocks.f_50045_.m_49966_(), Direction.Axis.Z));
                        c.set(x, 1, 10, log(Blocks.f_50045_.m_49966_(), Direction.Axis.Z));
                    }
                    if (x > -5 && x < 1) {
                        c.set(x, 4, 9, Blocks.f_50106_.m_49966_());
                        c.set(x, 3, 8, FolkKit.stairs(s.stairs, Direction.SOUTH, false));
                        c.set(x, 3, 10, FolkKit.stairs(s.stairs, Direction.NORTH, false));
                    }
                }
                c.set(2, 2, 9, Blocks.f_50075_.m_49966_());
            } else {
                // The other variants build an A-frame at z 7 and z 11. Each side has a base beam
                // from x -6 to 2 and two diagonal post runs that rise one block per step and meet
                // at (-2, 5). A beam along z joins the two apexes.
                boolean down = v == 1;
                for (int side = -1; side <= 1; side += 2) {
                    int z = 9 + side * 2;
                    c.fill(-6, 1, z, 2, 1, z, s.beam(Direction.Axis.X));
                    for (int k = 0; k <= 4; k++) {
                        c.set(-6 + k, 1 + k, z, log(s.post, Direction.Axis.Y));
                        c.set(2 - k, 1 + k, z, log(s.post, Direction.Axis.Y));
                    }
                }
                c.fill(-2, 5, 7, -2, 5, 11, s.beam(Direction.Axis.Z));
                if (down) {
                    // In variant 1 the arm lies flat on the ground along z 13, from x -6 to 2,
                    // instead of standing.
                    for (int k = 0; k <= 8; k++) {
                        int g = FolkKit.ground(c, -6 + k, 13);
                        if (g != Integer.MIN_VALUE) {
                            c.set(-6 + k, g + 1, 13, s.beam(Direction.Axis.X));
                        }
                    }
                } else {
                    // The slanted arm across the standing frame.
                    for (int k = -4; k <= 7; k++) {
                        // With k from -4 to 7 the arm runs from x -6 to 5, at height 5 +
                        // round(0.6k). For example, k = -4 gives y 3 and k = 7 gives y 9, a rising
                        // slant.
                        c.set(-2 + k, 5 + (int) Math.round(k * 0.6), 9,
                                s.beam(Direction.Axis.X));
                    }
                    c.set(-6, 2, 9, Blocks.f_50652_.m_49966_());
                    c.set(-6, 1, 9, Blocks.f_50079_.m_49966_());
                }
                // These scattered blocks at x 2 to 3 and z 11 to 12 are placed in both frame
                // variants, standing or fallen.
                c.set(2, 1, 12, Blocks.f_50652_.m_49966_());
                c.set(3, 1, 12, Blocks.f_50079_.m_49966_());
                c.set(2, 2, 12, RuinKit.slab(false));
                c.set(3, 1, 11, Blocks.f_50652_.m_49966_());
            }

            // The beaten and the fallen.
            remains(c, -3, 3, false);
            remains(c, 5, -6, true);
            // Seven spears land from rolls at x -14 to 13 and z -4 to 11. Spears i = 0, 3 and 6
            // are broken.
            for (int i = 0; i < 7; i++) {
                spear(c, -14 + (int) (Variants.roll(c, 20 + i) * 28),
                        -4 + (int) (Variants.roll(c, 40 + i) * 16), i % 3 == 0);
            }
            if (red) {
                c.spawn(0, 1, 13, ModEntities.VERMILION_SENTINEL.get(), null);
                // The second sentinel depends on its own roll and appears only about half the
                // time.
                if (Variants.roll(c, 4) < 0.5) {
                    c.spawn(-10, 1, -3, ModEntities.VERMILION_SENTINEL.get(), null);
                }
            }
        }
    }

    // ---- A Petal Farmstead ----

    public static class Farmstead implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // Fixed extents of ±17 around the origin, covering the yard, which runs out to x ±14
            // and z 15.
            return new int[]{-17, -12, -17, 17, 16, 17};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            // Mirroring is tied to variant 2 here, not drawn separately. The state, 0 or 1, is
            // drawn on its own. It switches several parts together: the cottage flag, the shed
            // roof value, the flower chance, the yard value, the cart flag and the lamp flag.
            FolkKit.Style s = FolkKit.plains();
            int v = Variants.pick(c, 3);
            c.flip(v == 2);
            int state = Variants.roll(c, 2) < 0.5 ? 0 : 1;
            Steads.cottage(c, s, -13, -12, -5, -5, true, Direction.SOUTH, 4,
                    state, 0.4, state == 0, "farm_1", "hearth_home");
            // An open shed on fence posts.
            for (int x = 3; x <= 11; x += 4) {
                c.fill(x, 1, -11, x, 3, -11, s.fence.m_49966_());
                c.fill(x, 1, -7, x, 3, -7, s.fence.m_49966_());
            }
            FolkKit.gable(c, s, 3, -11, 11, -7, 3, true, state == 1 ? 0.4 : 0.0);
            // Down the shed's centre line at z -9, x 4, 6, 8 and 10 each get a post with a block
            // on top.
            for (int x = 4; x <= 10; x += 2) {
                c.set(x, 1, -9, s.fence.m_49966_());
                c.set(x, 2, -9, Blocks.f_50350_.m_49966_());
            }
            c.barrel(11, 1, -9, Mats.loot("hearth_home"));
            // Flower rows, with bare earth between some of them.
            for (int x = -12; x <= 12; x++) {
                for (int z = 0; z <= 13; z++) {
                    if (!c.columnInChunk(x, z)) {
                        continue;
                    }
                    // Rows are laid by z mod 3. Rows with z % 3 == 0 (0, 3, 6, 9, 12) are planted.
                    // Rows with z % 3 == 1 may be stripped to earth. The rest are left alone. Both
                    // changes happen only where the block at y 0 is Blocks.f_50440_.
                    if (z % 3 == 0) {
                        if (c.chance(x, 541, z, state == 0 ? 0.85 : 0.5)
                                && c.get(x, 0, z).m_60713_(Blocks.f_50440_)) {
                            // In variant 1 the columns east of x 4 get lilies instead of roses.
                            c.set(x, 1, z, v == 1 && x > 4
                                    ? st(ModBlocks.VERMILION_LILY) : st(ModBlocks.CRIMSON_ROSE));
                        }
                    } else if (z % 3 == 1 && c.chance(x, 543, z, 0.6)
                            && c.get(x, 0, z).m_60713_(Blocks.f_50440_)) {
                        // This replaces the surface block itself, not the block above, so about
                        // 60% of these rows become bare strips between the flower rows.
                        c.set(x, 0, z, FolkKit.earth());
                    }
                }
            }
            // The yard, a cart, the well and a lamp post.
            FolkKit.yard(c, s, -14, -2, 14, 15, 1, state == 0 ? 0.15 : 0.5,
                    0, -2);
            FolkKit.cart(c, s, -1, -8, Direction.EAST, state == 1);
            FolkKit.well(c, s, 0, -3, true, false);
            FolkKit.lampPost(c, s, -3, 1, -4, 3, state == 0);
        }
    }

    // ---- The Spear Field ----

    public static class SpearField implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // A small box of ±8 on x and z is enough for every spear pattern, which keeps within x
            // -6 to 6 and z -5 to 5.
            return new int[]{-8, -8, -8, 8, 9, 8};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.red();
            int v = Variants.pick(c, 3);
            // Variant 0 is a wavy line of 13 spears along x, at z = round(1.5 * sin(0.5x)). That
            // stays between -1 and 1: at x 3 the product is about 1.496, which rounds to 1. About
            // 30% of these spears are broken.
            if (v == 0) {
                for (int x = -6; x <= 6; x++) {
                    spear(c, x, (int) Math.round(Math.sin(x * 0.5) * 1.5),
                            c.chance(x, 551, 0, 0.3));
                }
            } else if (v == 1) {
                // Variant 1 places 12 spears on a circle of radius 4 at 30-degree steps. For
                // example, i = 1 lands at (round(3.46), round(2)) = (3, 2). Spears i = 0, 4 and 8
                // are broken.
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6;
                    spear(c, (int) Math.round(Math.cos(a) * 4),
                            (int) Math.round(Math.sin(a) * 4), i % 4 == 0);
                }
            } else {
                // Variant 2 scatters 14 spears over x -6 to 6 and z -5 to 5 from rolls. Every
                // third one, starting with i = 0, is broken.
                for (int i = 0; i < 14; i++) {
                    spear(c, -6 + (int) (Variants.roll(c, 10 + i) * 13),
                            -5 + (int) (Variants.roll(c, 30 + i) * 11), i % 3 == 0);
                }
            }
            // The banner goes in the centre of the ring for variant 1. Otherwise it goes at z -3,
            // off the wavy line, which never leaves z -1 to 1. It is placed on that column's own
            // ground.
            int g = FolkKit.ground(c, 0, v == 1 ? 0 : -3);
            if (g != Integer.MIN_VALUE) {
                FolkKit.banner(c, s, 0, g + 1, v == 1 ? 0 : -3, 3, Blocks.f_50428_, 8);
            }
            remains(c, -2, 2, true);
            remains(c, 3, 3, false);
            remains(c, 4, -2, false);
            ash(c, -7, -7, 7, 7, 0.4);
            Wayside.note(c, 1, -1, "spear_1");
        }
    }

    // ---- The Brazier Ring ----

    public static class BrazierRing implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // The box reaches down to y -10, below the pit's floor at y -3.
            return new int[]{-8, -10, -8, 8, 8, 8};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            // The pit variant is chosen with a two-way pick. The other branch puts an offering on
            // a block at the centre instead.
            boolean pit = Variants.pick(c, 2) == 1;
            Palette dark = RuinKit.dark(0.5);
            // The plot decides each block through the lambda it is given, which gets the canvas as
            // cv. About 60% of blocks become ashen soil and the rest gloam tiles.
            FolkKit.plot(c, -5, -5, 5, 5, (cv, x, y, z) ->
                    cv.rand(x, 561, z) < 0.6 ? st(ModBlocks.ASHEN_SOIL) : RuinKit.gloamTiles());
            // Six pillars in a ring, most topped by a brazier.
            for (int i = 0; i < 6; i++) {
                // The six pillars sit 60 degrees apart, offset by 0.5 radians, on radius 4. For
                // example, i = 0 gives (round(3.51), round(1.92)) = (4, 2). About 85% of them
                // carry a brazier and the rest a wall block.
                double a = Math.PI * i / 3 + 0.5;
                int x = (int) Math.round(Math.cos(a) * 4);
                int z = (int) Math.round(Math.sin(a) * 4);
                c.set(x, 1, z, dark);
                c.set(x, 2, z, c.chance(x, 563, z, 0.85) ? RuinKit.brazier()
                        : st(ModBlocks.GLOAMSTONE_BRICK_WALL));
            }
            if (pit) {
                // A sunken pit in the middle.
                for (int x = -2; x <= 2; x++) {
                    for (int z = -2; z <= 2; z++) {
                        int ring = Math.max(Math.abs(x), Math.abs(z));
                        c.set(x, 0, z, ring == 2 ? dark : Palette.of(Canvas.AIR));
                        if (ring < 2) {
                            c.set(x, -1, z, ring == 1 ? dark : Palette.of(Canvas.AIR));
                            c.set(x, -2, z, ring == 1 ? Palette.of(st(ModBlocks.ASHEN_SOIL))
                                    : Palette.of(Blocks.f_50450_.m_49966_()));
                            c.set(x, -3, z, dark);
                        }
                    }
                }
                // These two blocks replace ring cells of the y -1 layer, so they sit in the pit's
                // inner wall.
                c.set(1, -1, 1, Blocks.f_50453_.m_49966_());
                c.set(-1, -1, 0, Blocks.f_50310_.m_49966_());
            } else {
                c.set(0, 1, 0, Blocks.f_50730_.m_49966_());
                // The bowl is filled when a separate roll is below 0.6.
                c.set(0, 2, 0, st(ModBlocks.OFFERING_BOWL).m_61124_(
                        OfferingBowlBlock.FILLED, Boolean.valueOf(Variants.roll(c, 2) < 0.6)));
            }
            c.lore(3, 1, -4, Direction.SOUTH, "brazier_1", ModBlocks.LETTER.get());
        }
    }

    // ---- The Rosery ----

    public static class Rosery implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // The bounds reach 36 blocks up, taller than the dovecote's roof and finial, which top
            // out at y 29.
            return new int[]{-25, -14, -25, 25, 36, 25};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.plains();
            int v = Variants.pick(c, 3);
            c.flip(Variants.roll(c, 2) < 0.5);
            // In variant 0 wild is 0.25; otherwise it is 0.6. It scales how often the beds get
            // extra plants.
            Palette stone = RuinKit.stone(0.45);
            double wild = v == 0 ? 0.25 : 0.6;
            // The low boundary wall, with a gateway on the south side.
            for (int x = -22; x <= 22; x++) {
                for (int z = -22; z <= 22; z++) {
                    boolean edge = Math.abs(x) == 22 || Math.abs(z) == 22;
                    if (!edge || !c.columnInChunk(x, z) || (z == 22 && Math.abs(x) <= 1)) {
                        continue;
                    }
                    c.foundation(x, z, 0, 12, stone);
                    int h = RuinKit.standing(c, x, z, 3, v == 2 ? 0.6 : 0.2);
                    c.fill(x, 1, z, x, h, z, stone);
                    if (h == 3 && (x + z) % 4 == 0) {
                        c.set(x, 4, z, RuinKit.wall());
                    }
                }
            }
            // The gate pillars at x ±2 replace the wall columns next to the gap, and the arch
            // spans between them at height 4.
            c.fill(-2, 1, 22, -2, 4, 22, RuinKit.pillar(Direction.Axis.Y));
            c.fill(2, 1, 22, 2, 4, 22, RuinKit.pillar(Direction.Axis.Y));
            RuinKit.archX(c, -2, 2, 22, 4, 2, stone);
            // The garden in three terraces, planted with roses.
            for (int x = -20; x <= 20; x++) {
                for (int z = -20; z <= 20; z++) {
                    if (!c.columnInChunk(x, z)) {
                        continue;
                    }
                    // Levels rise toward -z: z > 8 is level 0, -4 < z <= 8 is level 1 and z <= -4
                    // is level 2. Each column is filled up to its level, with one block type for
                    // the top layer and another below it.
                    int level = z > 8 ? 0 : z > -4 ? 1 : 2;
                    for (int y = 1; y <= level; y++) {
                        c.set(x, y, z, y == level
                                ? Palette.of(Blocks.f_50440_.m_49966_())
                                : Palette.of(Blocks.f_50493_.m_49966_()));
                    }
                    // Terrace edges, broken by the central path.
                    boolean walk = Math.abs(x) <= 1;
                    // The edge rows z 8 and z -4 sit on the higher side of each step. They get
                    // stone at the terrace level, plus a wall block or air above, chosen by a 50%
                    // roll.
                    if ((z == 8 || z == -4) && !walk) {
                        c.set(x, level, z, stone);
                        c.set(x, level + 1, z, c.chance(x, 571, z, 0.5)
                                ? RuinKit.wall() : RuinKit.air());
                    }
                    if (walk) {
                        // On the central path, edge rows get stairs and other cells get paving. At
                        // z 8 (level 1) the stair is at y 1 with stone at y 0. At z -4 (level 2)
                        // the stair is at y 2 with stone at y 1. The clamp keeps level 0 from
                        // reaching below y 0.
                        c.set(x, level, z, z == 8 || z == -4
                                ? Palette.of(RuinKit.stairs(Direction.NORTH, false))
                                : Palette.of(RuinKit.paving()));
                        if (z == 8 || z == -4) {
                            c.set(x, level - 1 < 0 ? 0 : level - 1, z, stone);
                        }
                    } else if (z > -8 || Math.abs(x) > 8) {
                        // Beds everywhere except under the glasshouse.
                        int row = Math.floorMod(z, 3);
                        // A small cut in the top terrace.
                        boolean cut = level == 2 && x >= 10 && x <= 13 && z >= -14 && z <= -11;
                        // The cut, at x 10 to 13 and z -14 to -11, replaces the terrace surface
                        // itself. The block set just after the loop and the letter placed beside
                        // it belong to it.
                        if (cut) {
                            c.set(x, level, z, Blocks.f_50546_.m_49966_());
                        } else if (row == 0 && c.chance(x, 573, z, 0.8)) {
                            c.set(x, level + 1, z, c.chance(x, 575, z, wild * 0.4)
                                    ? Blocks.f_50035_.m_49966_() : st(ModBlocks.CRIMSON_ROSE));
                        } else if (c.chance(x, 577, z, wild * 0.5)) {
                            c.set(x, level + 1, z, c.chance(x, 579, z, 0.5)
                                    ? Blocks.f_50034_.m_49966_() : st(ModBlocks.CRIMSON_PETALS));
                        }
                    }
                }
            }
            c.set(12, 3, -12, Blocks.f_50036_.m_49966_());
            c.lore(14, 3, -11, Direction.WEST, "rosery_2", ModBlocks.LETTER.get());
            // The glasshouse on the top terrace.
            int gy = 2;
            for (int x = -7; x <= 7; x++) {
                for (int z = -19; z <= -9; z++) {
                    boolean edge = Math.abs(x) == 7 || z == -19 || z == -9;
                    // Posts are the four corners, the long sides at every third z (-18, -15, -12
                    // and -9) and the end walls at x with floorMod 1 (-5, -2, 1, 4 and 7).
                    boolean post = edge && ((Math.abs(x) == 7 && Math.floorMod(z, 3) == 0)
                            || ((z == -19 || z == -9) && Math.floorMod(x, 3) == 1)
                            || (Math.abs(x) == 7 && (z == -19 || z == -9)));
                    if (!c.columnInChunk(x, z)) {
                        continue;
                    }
                    // Dwarf-wall footing, plinth, glass between posts.
                    c.set(x, gy, z, edge ? stone : Palette.of(RuinKit.paving()));
                    // Clearing to gy+12 removes terrace plantings and walls inside the footprint
                    // before the walls and roof go in.
                    c.clear(x, gy + 1, z, x, gy + 12, z);
                    if (edge) {
                        c.set(x, gy + 1, z, stone);
                        for (int y = gy + 2; y <= gy + 5; y++) {
                            // In variant 2, glass is missing wherever noise exceeds 0.7. Posts are
                            // always kept.
                            boolean gone = v == 2 && c.noise(x, y, z, 3.0) > 0.7;
                            c.set(x, y, z, post ? st(ModBlocks.WEATHERED_BEAM)
                                    : gone ? Canvas.AIR : st(ModBlocks.LEADED_GLASS_PANE));
                        }
                        c.set(x, gy + 6, z, s.beam(
                                Math.abs(x) == 7 ? Direction.Axis.Z : Direction.Axis.X));
                    }
                    // The roof: glass rising toward the ridge, a beam
                    // along the middle.
                    int up = Math.min(z + 19, -9 - z);
                    // In variant 2, roof cells are also skipped where noise exceeds 0.72.
                    if (up >= 0 && (v != 2 || !(c.noise(x, 9, z, 3.5) > 0.72))) {
                        c.set(x, gy + 6 + Math.min(up, 5), z,
                                up >= 5 ? s.beam(Direction.Axis.X)
                                        : Blocks.f_50058_.m_49966_());
                    }
                }
            }
            // Doorway in the south end, with a lintel.
            c.clear(0, gy + 1, -9, 0, gy + 3, -9);
            c.set(0, gy + 4, -9, s.beam(Direction.Axis.X));
            // A small pool in the middle.
            for (int x = -1; x <= 1; x++) {
                for (int z = -15; z <= -13; z++) {
                    c.set(x, gy + 1, z, x == 0 && z == -14
                            ? Canvas.WATER : RuinKit.slab(false));
                }
            }
            c.set(0, gy, -14, RuinKit.bricks());
            // Plants line the north end at z -18, at x -5, -3, 3 and 5. They skip the two cells
            // next to the centre line.
            for (int x = -5; x <= 5; x += 2) {
                if (x == -1 || x == 1) {
                    continue;
                }
                c.set(x, gy + 1, -18, c.chance(x, 581, 0, 0.5)
                        ? Blocks.f_50237_.m_49966_() : Blocks.f_50231_.m_49966_());
            }
            // A table with a note and candles, and a chest.
            c.fill(4, gy + 1, -11, 5, gy + 1, -11, FolkKit.slab(s.slab, true));
            c.lore(4, gy + 2, -11, Direction.SOUTH, "rosery_1", ModBlocks.LETTER.get());
            c.set(5, gy + 2, -11, FolkKit.candles(2, true));
            c.chest(-5, gy + 1, -11, Direction.EAST, Mats.loot("hearth_hall"));
            // A lantern hung over the pool.
            c.set(0, gy + 9, -14, Blocks.f_50184_.m_49966_());
            c.set(0, gy + 8, -14, FolkKit.lantern(s, true));
            // The dovecote is centred at (-15, -15), outside the glasshouse's x range of -7 to 7,
            // with a tower height of 22.
            dovecote(c, s, stone, -15, -15, 22);
            c.set(4, 0, 18, RuinKit.paving());
            c.shrine(4, 1, 18, Direction.WEST, "Shrine of the Rosery");
            FolkKit.lampPost(c, s, -2, 1, 14, 3, true);
            FolkKit.lampPost(c, s, 2, 2, 2, 3, true);
            FolkKit.tread(c, -1, 23, 1, 25, FolkKit.earth(), 0.8);
        }

        /** A round tower with a stepped conical roof: nesting holes
         *  near the top on four faces, floors every seven blocks and
         *  a ladder inside to a chest on an upper floor. */
        private static void dovecote(Canvas c, FolkKit.Style s, Palette stone, int cx, int cz, int h) {
            // Cells of the 9-by-9 square within distance 3.6 form the tower. Those beyond 2.5 are
            // shell, and the core is air with slab floors wherever y % 7 == 0 below the top (7, 14
            // and 21 for h 22). The shell has a chiseled band at the same heights.
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    double d = Math.hypot(x, z);
                    if (d > 3.6 || !c.columnInChunk(cx + x, cz + z)) {
                        continue;
                    }
                    c.foundation(cx + x, cz + z, 0, 14, stone);
                    boolean shell = d > 2.5;
                    for (int y = 1; y <= h; y++) {
                        if (shell) {
                            // Nesting holes need y above h - 6, an even y and a position on one of
                            // the two axes. For h 22 that means y 18, 20 and 22 at cells such as
                            // (0, 3).
                            boolean hole = y > h - 6 && (y % 2 == 0)
                                    && (x == 0 || z == 0);
                            c.set(cx + x, y, cz + z, hole ? Palette.of(Canvas.AIR)
                                    : (y % 7 == 0 ? Palette.of(RuinKit.chiseled()) : stone));
                        } else {
                            c.set(cx + x, y, cz + z,
                                    (y % 7 == 0 && y < h) ? Palette.of(FolkKit.slab(s.slab, true))
                                            : Palette.of(Canvas.AIR));
                        }
                    }
                }
            }
            // Doorway, ladder, chest, and the roof rings stepping in
            // from the wall to a finial.
            c.clear(cx, 3, cz + 3, cx, 4, cz + 3);
            FolkKit.ladder(c, cx, cz - 2, 3, h - 2, Direction.SOUTH);
            // The chest sits at h - 6, which is y 16 for the Rosery's tower, two above the floor
            // at 14.
            c.chest(cx + 1, h - 6, cz, Direction.WEST, Mats.loot("hearth_cache"));
            // Five roof rings step inward and upward, with radii 4.6, 3.5, 2.4, 1.3 and 0.2, each
            // a band 1.2 wide. The first band takes cells up to distance 4.6, beyond the wall's
            // 3.6, so it overhangs. The last band holds only the centre cell.
            for (int i = 0; i <= 4; i++) {
                double r = 4.6 - i * 1.1;
                for (int x = -5; x <= 5; x++) {
                    for (int z = -5; z <= 5; z++) {
                        double d = Math.hypot(x, z);
                        if (d <= r && d > r - 1.2) {
                            c.set(cx + x, h + 1 + i, cz + z, st(ModBlocks.SLATE_SHINGLES));
                        }
                    }
                }
            }
            c.set(cx, h + 5, cz, st(ModBlocks.SLATE_SHINGLES));
            c.set(cx, h + 6, cz, RuinKit.wall());
            c.set(cx, h + 7, cz, Blocks.f_50681_.m_49966_());
        }
    }

    // ---- The Red Muster ----

    public static class Muster implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // The box extends to z 28 so the gate-side features fit: the notice board at r + 1, a
            // spawn at r + 3 and the path out to r + 5.
            return new int[]{-27, -14, -27, 27, 40, 28};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.red();
            int v = Variants.pick(c, 3);
            c.flip(Variants.roll(c, 2) < 0.5);
            Palette wall = RuinKit.dark(0.4);
            // R is the curtain's half-width from the origin, and wallH is the curtain's height.
            // The corner towers, the wall-walk stairs and the banners all take their positions
            // from these two values.
            int r = 22;
            int wallH = 7;
            for (int x = -r + 1; x <= r - 1; x++) {
                for (int z = -r + 1; z <= r - 1; z++) {
                    if (!c.columnInChunk(x, z)) {
                        continue;
                    }
                    // One rand value picks the floor for each cell: below 0.5 gives gloam tiles,
                    // 0.5 to 0.8 gives paving, and the rest ashen soil, roughly 50/30/20.
                    double n = c.rand(x, 591, z);
                    c.set(x, 0, z, n < 0.5 ? RuinKit.gloamTiles()
                            : n < 0.8 ? RuinKit.paving() : st(ModBlocks.ASHEN_SOIL));
                }
            }
            // The curtain, gate gap toward +z; in one variant the
            // north-west stretch has partly fallen.
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    // Ring is the square distance from the origin, and only rings r - 1 and r
                    // pass, so the curtain is two blocks thick. It is drawn after the floor,
                    // replacing the floor's outer ring.
                    int ring = Math.max(Math.abs(x), Math.abs(z));
                    if (ring < r - 1 || !c.columnInChunk(x, z)) {
                        continue;
                    }
                    // The gate is x -1 to 1 through both rings on the +z side. Those columns are
                    // air up to y 4 and wall above.
                    boolean gate = z >= r - 1 && Math.abs(x) <= 1;
                    c.foundation(x, z, 0, 14, wall);
                    // In variant 2, only the stretch with x and z both below -6 gets reduced
                    // heights from RuinKit.standing. Every other column stands the full 7.
                    int stands = v == 2 && x < -6 && z < -6
                            ? RuinKit.standing(c, x, z, wallH, 0.6) : wallH;
                    for (int y = 1; y <= stands; y++) {
                        if (gate && y <= 4) {
                            c.set(x, y, z, Canvas.AIR);
                        } else {
                            c.set(x, y, z, wall);
                        }
                    }
                    // Crenels go only on the outer ring of full-height columns, alternating by the
                    // parity of x + z.
                    if (stands == wallH && ring == r && (x + z) % 2 == 0) {
                        c.set(x, wallH + 1, z, wall);
                    }
                }
            }
            // The arch over the gate.
            c.set(-1, 5, r, FolkKit.stairs(ModBlocks.GLOAMSTONE_BRICK_STAIRS.get(), Direction.WEST, true));
            c.set(1, 5, r, FolkKit.stairs(ModBlocks.GLOAMSTONE_BRICK_STAIRS.get(), Direction.EAST, true));
            c.fill(-1, 5, r - 1, 1, 5, r - 1, wall);
            // The four corner towers, each with a brazier on top.
            for (int sx = -1; sx <= 1; sx += 2) {
                for (int sz = -1; sz <= 1; sz += 2) {
                    // The towers are centred on the four corners (±22, ±22), each 11 high, four
                    // above the curtain. They are built after the curtain, so they replace it
                    // where they overlap.
                    cornerTower(c, s, wall, sx * r, sz * r, wallH + 4);
                }
            }
            // Stairs up to the wall walk inside the south curtain.
            for (int k = 0; k < wallH; k++) {
                // Seven steps climb east along z 20, just inside the inner ring, from (4, 1) to
                // (10, 7), which reaches the wall top. Each step is filled solid underneath.
                c.set(4 + k, 1 + k, r - 2, FolkKit.stairs(ModBlocks.GLOAMSTONE_BRICK_STAIRS.get(), Direction.EAST, false));
                for (int y = 1; y <= k; y++) {
                    c.set(4 + k, y, r - 2, wall);
                }
            }
            // Banners over the gate, a notice board outside, and the
            // barracks along the west side.
            FolkKit.banner(c, s, -3, wallH + 1, r, 2, Blocks.f_50428_, 8);
            FolkKit.banner(c, s, 3, wallH + 1, r, 2, Blocks.f_50428_, 8);
            // The notice board stands outside the gate at (3, 2, 23), on a fence post placed below
            // it.
            c.lore(3, 2, r + 1, Direction.SOUTH, "fort_1", ModBlocks.NOTICE_BOARD.get());
            c.set(3, 1, r + 1, s.fence.m_49966_());
            FolkKit.tread(c, -1, r + 1, 1, r + 5, FolkKit.earth(), 0.8);
            FolkKit.house(c, s, -19, -14, -10, 8, 5, false, Direction.EAST, 11, 1, 0.25);
            // Seven beds at z -12, -9, ..., 6, all along x -17 inside the barracks.
            for (int z = -12; z <= 6; z += 3) {
                FolkKit.bed(c, -17, 1, z, Direction.WEST, Blocks.f_50028_);
            }
            FolkKit.stores(c, -12, -13, -11, -11, 1, 0.8);
            c.chest(-12, 1, 7, Direction.WEST, Mats.loot("hearth_guard"));
            c.set(-14, 4, -3, FolkKit.lantern(s, true));

            // The armoury, against the east wall.
            armoury(c, s, wall, 10, -14, 19, 4);
            // A stepped pile of logs in the yard.
            for (int x = -3; x <= 3; x++) {
                for (int z = -6; z <= 0; z++) {
                    // Ring is the square distance from the pile's centre at (0, -3), and the
                    // height is 3 - ring: 3 at the centre, 2, then 1, and nothing on ring 3. The
                    // axis flips with the parity of y + ring, so each layer lies crosswise to the
                    // one below.
                    int ring = Math.max(Math.abs(x), Math.abs(z + 3));
                    for (int y = 1; y <= 3 - ring; y++) {
                        c.set(x, y, z, log(Blocks.f_50000_.m_49966_(),
                                ((y + ring) % 2 == 0) ? Direction.Axis.X : Direction.Axis.Z));
                    }
                }
            }
            // This block sits on the centre column, which is 3 high.
            c.set(0, 4, -3, Blocks.f_50335_.m_49966_());
            c.lore(0, 1, 3, Direction.SOUTH, "muster_1", ModBlocks.NOTICE_BOARD.get());
            FolkKit.lampPost(c, s, -4, 1, 6, 3, true);
            FolkKit.lampPost(c, s, 4, 1, 6, 3, true);
            // The beacon tower near the north wall.
            beacon(c, s, wall, 0, -r + 5, 26);
            c.set(-6, 0, 12, RuinKit.paving());
            c.shrine(-6, 1, 12, Direction.EAST, "Shrine of the Red Muster");
            // Sentinels at the gate and in the yard.
            c.spawn(-2, 1, r - 4, ModEntities.VERMILION_SENTINEL.get(), null);
            c.spawn(2, 1, r + 3, ModEntities.VERMILION_SENTINEL.get(), null);
            c.spawn(0, 1, 6, ModEntities.VERMILION_SENTINEL.get(), null);
            if (v != 1) {
                c.spawn(6, 1, -8, ModEntities.VERMILION_SENTINEL.get(), null);
            }
        }

        /** A hollow seven-square tower centred on a corner of the
         *  curtain, crenellated, with a brazier on top. */
        private static void cornerTower(Canvas c, FolkKit.Style s, Palette wall,
                                        int cx, int cz, int h) {
            // The tower is a 7-by-7 square centred on the corner point. Edge columns are solid up
            // to h. Interior columns are air except at y == h, which forms the roof. Crenels go on
            // edge cells where x + z is even, which includes all four corners.
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    if (!c.columnInChunk(cx + x, cz + z)) {
                        continue;
                    }
                    boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                    c.foundation(cx + x, cz + z, 0, 14, wall);
                    for (int y = 1; y <= h; y++) {
                        c.set(cx + x, y, cz + z, !edge && y != h
                                ? Palette.of(Canvas.AIR) : wall);
                    }
                    if (edge && (x + z) % 2 == 0) {
                        c.set(cx + x, h + 1, cz + z, wall);
                    }
                }
            }
            // The brazier sits on the roof's centre, one above h.
            c.set(cx, h + 1, cz, RuinKit.brazier());
            // Doorways in the two inward faces, loops in the two
            // outward faces.
            int ix = cx > 0 ? -3 : 3;
            int iz = cz > 0 ? -3 : 3;
            c.clear(cx + ix, 1, cz, cx + ix, 2, cz);
            c.clear(cx, 1, cz + iz, cx, 2, cz + iz);
            c.set(cx - ix, 5, cz, Canvas.AIR);
            c.set(cx, 5, cz - iz, Canvas.AIR);
        }

        /** Walled and roofed, doorway west, with a strongroom behind
         *  a dividing wall at the north end. */
        private static void armoury(Canvas c, FolkKit.Style s, Palette wall,
                                    int x1, int z1, int x2, int z2) {
            // Walls are the outline plus an internal row at z1 + 5, which separates the strongroom
            // (z1 + 1 to z1 + 4) from the main hall. Every cell gets a foundation, a floor of
            // tiles, a clear space up to y 9 and a roof at y 6.
            for (int x = x1; x <= x2; x++) {
                for (int z = z1; z <= z2; z++) {
                    if (!c.columnInChunk(x, z)) {
                        continue;
                    }
                    boolean edge = x == x1 || x == x2 || z == z1 || z == z2
                            || z == z1 + 5;
                    c.foundation(x, z, -1, 14, wall);
                    c.set(x, 0, z, RuinKit.gloamTiles());
                    c.clear(x, 1, z, x, 9, z);
                    if (edge) {
                        c.fill(x, 1, z, x, 5, z, wall);
                    }
                    c.set(x, 6, z, wall);
                }
            }
            // Integer division gives mx 14 for x 10 to 19. The strongroom door, chests, tablet and
            // work bay are all placed relative to it.
            int mx = (x1 + x2) / 2;
            // The west door in, and the strongroom door in the
            // dividing wall.
            c.clear(x1, 1, z2 - 4, x1, 2, z2 - 4);
            // The door block is written two high into the dividing wall, replacing the wall blocks
            // there.
            c.fill(mx, 1, z1 + 5, mx, 2, z1 + 5, st(ModBlocks.STRONGROOM_DOOR));
            // Strongroom: two chests and a tablet.
            c.chest(mx, 1, z1 + 1, Direction.SOUTH, Mats.loot("guard_strongroom"));
            c.chest(mx + 2, 1, z1 + 1, Direction.SOUTH, Mats.loot("hearth_hall"));
            c.lore(mx - 2, 1, z1 + 1, Direction.SOUTH, "strongroom_1", ModBlocks.LORE_TABLET.get());
            c.set(mx - 3, 3, z1 + 3, FolkKit.lantern(s, true));
            // A rack runs along x2 - 1 at every second z from z1 + 7 to z2 - 2, which is z -7, -5,
            // -3, -1 and 1 for this armoury. Each spot gets a fence with a block on top.
            for (int z = z1 + 7; z <= z2 - 2; z += 2) {
                c.set(x2 - 1, 1, z, s.fence.m_49966_());
                c.set(x2 - 1, 2, z, Blocks.f_50183_.m_49966_());
            }
            // Work bay near the south wall.
            c.set(mx, 1, z2 - 2, Blocks.f_50322_.m_49966_());
            c.set(mx + 1, 1, z2 - 2, Blocks.f_50623_.m_49966_());
            c.barrel(x1 + 1, 1, z1 + 7, Mats.loot("hearth_guard"));
            c.set(mx, 5, z1 + 9, FolkKit.lantern(s, true));
            // Crenellations along the north and south walls.
            for (int x = x1; x <= x2; x++) {
                // Parity is taken against z2 and the same x positions are used for both walls.
                // Here z2 is 4 and z1 is -14, both even, so both walls get crenels at even x.
                if ((x + z2) % 2 == 0) {
                    c.set(x, 7, z2, wall);
                    c.set(x, 7, z1, wall);
                }
            }
        }

        /** A tall square tower with floors every eight blocks, an
         *  open top storey, a ladder inside and a fire platform. */
        private static void beacon(Canvas c, FolkKit.Style s, Palette wall,
                                   int cx, int cz, int h) {
            // The tower is a 7-by-7 square. Edge walls are solid except in the top four levels,
            // where only the corner columns remain, leaving an open storey. Edge blocks at y % 8
            // == 0 are tiles, and interior floors are slabs at y 8, 16 and 24 and at h - 4.
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    if (!c.columnInChunk(cx + x, cz + z)) {
                        continue;
                    }
                    boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                    boolean corner = Math.abs(x) == 3 && Math.abs(z) == 3;
                    c.foundation(cx + x, cz + z, 0, 14, wall);
                    for (int y = 1; y <= h; y++) {
                        boolean open = y > h - 4 && !corner;
                        c.set(cx + x, y, cz + z, edge
                                ? (open ? Palette.of(Canvas.AIR)
                                : (y % 8 == 0 ? Palette.of(RuinKit.gloamTiles()) : wall))
                                : (y % 8 == 0 || y == h - 4) ? Palette.of(FolkKit.slab(s.slab, true))
                                : Palette.of(Canvas.AIR));
                    }
                    // Above the top, a solid platform covers the interior and slabs edge the rim.
                    c.set(cx + x, h + 1, cz + z, edge
                            ? Palette.of(FolkKit.slab(ModBlocks.GLOAMSTONE_BRICK_SLAB.get(), false))
                            : wall);
                }
            }
            // The door is cut into the south face, and the ladder runs up the north-east corner of
            // the interior from y 1 to h - 3.
            c.clear(cx, 1, cz + 3, cx, 2, cz + 3);
            FolkKit.ladder(c, cx + 2, cz - 2, 1, h - 3, Direction.SOUTH);
            // The fire sits on the floor at h - 4: one block at h - 3 and another above it. It is
            // ringed by one block in each of the four horizontal directions at h - 3.
            c.set(cx, h - 3, cz, Blocks.f_50134_.m_49966_());
            c.set(cx, h - 2, cz, Blocks.f_50083_.m_49966_());
            for (Direction d : Direction.Plane.HORIZONTAL) {
                c.set(cx + d.m_122429_(), h - 3, cz + d.m_122431_(), Blocks.f_50183_.m_49966_());
            }
            c.chest(cx - 2, h - 3, cz + 2, Direction.EAST, Mats.loot("hearth_hall"));
        }
    }
}
