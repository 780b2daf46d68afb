/*
 * Registers five star-themed structure modules and builds each into a Canvas at coordinates
 * relative to the module origin. register passes each module through add, which stores the module
 * and a single-piece layout under the same name with its radius and slope. Each build draws a
 * variant index from the canvas, and some builds mirror the canvas. Blocks are then written
 * through Canvas, FolkKit and RuinKit helpers. Write order matters because later calls overwrite
 * earlier ones, so volumes are cleared to air before furnishings go in.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.block.hearth.OfferingBowlBlock;
import com.melvadex.registry.ModBlocks;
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
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.RegistryObject;

public final class Astral {
    /**
     * Private, so the class is only a holder for static members.
     */
    private Astral() {}

    public static void register() {
        // The last two arguments are the radius and slope handed to the layout; fallen_lens gets
        // the largest pair, to go with its bounds of ±25.
        add("stargazer_camp",   new Camp(),          11, 10);
        add("astronomers_outpost", new Outpost(),    11, 10);
        add("meteor_shrine",    new MeteorShrine(),  6,  4);
        add("chart_stones",     new ChartStones(),   6,  4);
        add("fallen_lens",      new FallenLens(),    23, 12);
    }

    /**
     * The module and its layout share one name, so the layout's name must match the module
     * registered just before it.
     */
    private static void add(String name, Modules.Module module, int radius, int slope) {
        Modules.register(name, module);
        Layouts.register(name, Layouts.single(name, radius, slope, false, 0));
    }

    /**
     * Resolves the registry object to its block and returns that block's state from m_49966_; the
     * registry entry must already be populated when a build runs.
     */
    private static BlockState st(RegistryObject<? extends Block> b) { return b.get().m_49966_(); }

    /** Pale celestial stone, star-tiles rare. */
    private static Palette starStone() {
        // The palette gives a fixed choice per position, because the salt depends on y and the
        // coordinates alone seed the roll: stacked blocks in one column get different rolls, and
        // rolls under 0.25 give tiles.
        return (c, x, y, z) -> c.rand(x, y * 5 + 901, z) < 0.25
                ? st(ModBlocks.STARFORGED_TILES) : st(ModBlocks.STARFORGED_BRICKS);
    }

    /**
     * Builds a base column with a brass post, and a brass-and-glass tube that steps one block in
     * +x per level; the extra block at x - 1 sits beside the post.
     */
    private static void telescope(Canvas c, int x, int y, int z) {
        c.set(x, y, z, Blocks.f_50479_.m_49966_());
        c.set(x, y + 1, z, st(ModBlocks.ORRERY_BRASS));
        c.set(x + 1, y + 2, z, st(ModBlocks.ORRERY_BRASS));
        c.set(x + 2, y + 3, z, st(ModBlocks.ASTRAL_GLASS));
        c.set(x - 1, y + 1, z, Blocks.f_50183_.m_49966_());
    }

    // =======================================================================

    /** Stargazer camp: tents around a telescope, a writing slab and a lamp post. */
    public static class Camp implements Modules.Module {
        /**
         * The six values span ±13 horizontally and -12 to 14 vertically around the origin.
         */
        @Override public int[] bounds(CompoundTag params) { return new int[]{-13, -12, -13, 13, 14, 13}; }
        @Override public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.plains();
            // v takes the values 0, 1 and 2 and selects small differences; v == 2 mirrors the
            // whole canvas before anything is placed.
            int v = Variants.pick(c, 3);
            c.flip(v == 2);

            // central star-circle plinth with telescope
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    double d = Math.hypot(x, z);
                    // Only columns within radius 5.2 that lie in the current chunk are written, so
                    // each chunk builds its own share of the circle.
                    if (d > 5.2 || !c.columnInChunk(x, z)) continue;
                    // The outer band (d > 4.2) is plain brick, and the interior gets constellation
                    // tiles where (x + z) is a multiple of 5. Java's remainder keeps the sign, so
                    // -5 % 5 == 0 counts, and stripes such as (2,3), (0,0) and (-1,-4) form.
                    c.set(x, 0, z, d > 4.2
                            ? Palette.of(st(ModBlocks.STARFORGED_BRICKS))
                            : ((x + z) % 5 == 0 ? Palette.of(st(ModBlocks.CONSTELLATION_TILE)) : starStone()));
                    // Clears six blocks above each plinth column so terrain cannot bury the
                    // telescope and furniture.
                    c.clear(x, 1, z, x, 6, z);
                }
            }
            // Set at y = 1, so the telescope base rests on the plinth surface at y = 0.
            telescope(c, 0, 1, 0);
            c.set(-1, 1, 1, FolkKit.stairs(s.stairs, Direction.NORTH, false));
            // Variant 1 leaves this spot empty; the other two place a block whose f_56314_
            // property is set to 14.
            if (v != 1) c.set(-1, 2, 1, Blocks.f_50310_.m_49966_().m_61124_(
                    SkullBlock.f_56314_, 14));
            c.fill(2, 1, -3, 3, 1, -3, FolkKit.slab(s.slab, true));
            c.lore(2, 2, -3, Direction.SOUTH, "star_1", ModBlocks.LETTER.get());
            c.set(3, 2, -3, FolkKit.candles(3, v == 0));
            // tents
            FolkKit.plot(c, -11, -3, -7, 2, FolkKit.earth());
            FolkKit.tent(c, -9, 1, -2, false, 4, Blocks.f_50105_, v == 1);
            FolkKit.plot(c, 7, 2, 11, 6, FolkKit.earth());
            // The second tent's last flag comes from a position-seeded chance, so it does not
            // follow v.
            FolkKit.tent(c, 8, 1, 4, true, 3, Blocks.f_50102_, c.chance(8, 903, 4, 0.5));
            FolkKit.fireRing(c, -3, 1, 7, false);
            c.barrel(4, 1, 7, Mats.loot("hearth_star"));
            c.set(5, 1, 7, Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));

            FolkKit.lampPost(c, s, -4, 1, -5, 3, v == 0);
            // Each of the three spots gets a blossom one block above ground; the Integer.MIN_VALUE
            // sentinel from FolkKit.ground means no ground was found, and that spot is skipped.
            for (int[] at : new int[][]{{6, -6}, {-7, 6}, {8, -2}}) {
                int g = FolkKit.ground(c, at[0], at[1]);
                if (g != Integer.MIN_VALUE) FolkKit.soft(c, at[0], g + 1, at[1], st(ModBlocks.STAR_BLOSSOM));
            }
        }
    }

    // =======================================================================

    /** Astronomers' outpost: a round tower with a domed roof and an orrery inside. */
    public static class Outpost implements Modules.Module {
        /**
         * Taller than the camp (18 up) to hold the tower and its dome.
         */
        @Override public int[] bounds(CompoundTag params) { return new int[]{-13, -12, -13, 13, 18, 13}; }
        @Override public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.plains();
            int v = Variants.pick(c, 3);
            c.flip(v == 2);
            Palette stone = starStone();

            // tower walls
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    double d = Math.hypot(x, z);
                    // Tower columns reach radius 4.7; the chunk check keeps each chunk writing
                    // only its own columns.
                    if (d > 4.7 || !c.columnInChunk(x, z)) continue;
                    c.foundation(x, z, -1, 14, stone);
                    // The ring 3.6 < d ≤ 4.7 is the wall shell and the rest is tiled floor. For
                    // example, (4,0) has d = 4 and is wall, while (3,0) is floor.
                    boolean shell = d > 3.6;
                    c.set(x, 0, z, shell ? stone : Palette.of(st(ModBlocks.STARFORGED_TILES)));
                    // Clearing y 1..12 first makes the walls and furniture that follow replace
                    // open air rather than terrain.
                    c.clear(x, 1, z, x, 12, z);
                    if (shell) {
                        c.fill(x, 1, z, x, 4, z, stone);
                        // Overwrites the top wall block at y = 4 so the band runs around the
                        // tower.
                        c.set(x, 4, z, st(ModBlocks.ORRERY_BRASS));   // brass band
                    }
                }
            }
            // domed patina roof, left open along x = 0 on the door side
            for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) for (int y = 0; y <= 5; y++) {
                // Points with 3.7 < d ≤ 4.8 form a hollow half-sphere, lifted by 5 so it starts at
                // the wall top. The x == 0, z ≥ 0 strip is skipped, so the lens at (0,5,3) sits in
                // that gap.
                double d = Math.sqrt(x * x + z * z + y * y);
                if (d > 4.8 || d <= 3.7 || (x == 0 && z >= 0)) continue;
                // Variant 1 knocks holes in the dome wherever the noise exceeds 0.72.
                if (v == 1 && c.noise(x, y + 20, z, 3.0) > 0.72) continue;
                c.set(x, 5 + y, z, RuinKit.patina());
            }
            // door and window
            c.clear(0, 1, 4, 0, 2, 5);
            FolkKit.door(c, 0, 1, 4, s.door, Direction.NORTH, v == 1);
            c.set(-2, 3, 3, Canvas.AIR);
            c.set(-2, 3, 3, st(ModBlocks.ASTRAL_GLASS));
            // orrery in the middle, writing table beside it
            c.set(0, 1, 0, st(ModBlocks.STARFORGED_PILLAR));
            c.set(0, 2, 0, st(ModBlocks.ORRERY_BRASS));
            c.set(0, 3, 1, st(ModBlocks.ORRERY_BRASS));
            c.set(0, 4, 2, st(ModBlocks.ORRERY_BRASS));
            c.set(0, 5, 3, st(ModBlocks.ASTRAL_GLASS));   // the lens
            c.fill(-3, 1, -1, -3, 1, 0, FolkKit.slab(s.slab, true));
            c.lore(-3, 2, -1, Direction.EAST, "star_2", ModBlocks.LETTER.get());
            c.set(-3, 2, 0, FolkKit.candles(2, v == 0));
            c.set(-2, 1, 0, FolkKit.stairs(s.stairs, Direction.EAST, false));
            FolkKit.bed(c, 2, 1, -2, Direction.NORTH, Blocks.f_50025_);
            c.fill(1, 1, -3, 1, 2, -3, Blocks.f_50078_.m_49966_());
            c.chest(3, 1, 0, Direction.WEST, Mats.loot("hearth_star"));
            c.set(2, 4, 1, FolkKit.lantern(s, true));

            FolkKit.stores(c, -2, -7, 2, -6, 1, 0.7);
            // courtyard eave
            for (int x = -3; x <= 3; x++) {
                // Two rows of slabs at y = 3 roof the courtyard strip at z = -6 and z = -7, and
                // the fences at x = ±3 below hold up its ends.
                c.set(x, 3, -6, FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), false));
                c.set(x, 3, -7, FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), false));
            }
            c.fill(-3, 1, -7, -3, 2, -7, s.fence.m_49966_());
            c.fill(3, 1, -7, 3, 2, -7, s.fence.m_49966_());

            // brass sundial
            int g = FolkKit.ground(c, 8, 4);
            // The sundial is built only when ground is found at (8,4).
            if (g != Integer.MIN_VALUE) {
                c.set(8, g + 1, 4, st(ModBlocks.STARFORGED_PILLAR));
                // Brass goes where the x offset is zero, at heights g+3 and g+5; the other four
                // offsets take the second block and form arms at g+2 and g+4, with the crystal
                // between them at g+4.
                for (int[] o : new int[][]{{-1,2},{1,2},{0,3},{-1,4},{1,4},{0,5}}) {
                    c.set(8 + o[0], g + o[1], 4, o[0] == 0 ? st(ModBlocks.ORRERY_BRASS)
                            : Blocks.f_50183_.m_49966_());
                }
                c.set(8, g + 4, 4, st(ModBlocks.LUMEN_CRYSTAL_BLOCK));
            }
            FolkKit.tread(c, -1, 6, 1, 11, Palette.of(st(ModBlocks.STARFORGED_TILES)), 0.5);
        }
    }

    // =======================================================================

    /** Where stars fell to earth: a meteor crater and a shrine made of the meteorite. */
    public static class MeteorShrine implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[]{-8, -10, -8, 8, 8, 8}; }
        @Override public void build(Canvas c, CompoundTag params) {
            // Two variants here; v == 1 doubles the crystal deposit, and this module never mirrors
            // the canvas.
            int v = Variants.pick(c, 2);
            // crater
            for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
                double d = Math.hypot(x, z);
                int g = FolkKit.ground(c, x, z);
                // Columns with no ground or farther than 5 from the centre are skipped; unlike the
                // camp there is no chunk check, so each column relies on the ground lookup.
                if (d > 5.0 || g == Integer.MIN_VALUE) continue;
                // The depth follows a quarter cosine: d = 0 gives round(2.6) = 3, d = 4 gives
                // round(0.80) = 1 and d = 5 gives 0, so the bowl shallows to the rim.
                int depth = (int) Math.round(2.6 * Math.cos(d / 5.0 * Math.PI / 2));
                // Clears from two above ground down to one above the new floor, which is then set
                // at g - depth.
                for (int y = g + 2; y > g - depth; y--) c.set(x, y, z, Canvas.AIR);
                double r = c.rand(x, 911, z);
                // The rim band (d > 4) splits its roll at 0.5 between two blocks; the inside uses
                // thresholds 0.5 and 0.8, giving three blocks with gloamstone for the highest
                // rolls.
                c.set(x, g - depth, z, d > 4.0
                        ? (r < 0.5 ? Blocks.f_50546_.m_49966_() : Blocks.f_49994_.m_49966_())
                        : (r < 0.5 ? Blocks.f_50730_.m_49966_()
                        : (r < 0.8 ? Blocks.f_50137_.m_49966_() : st(ModBlocks.GLOAMSTONE))));
            }
            // luminous deposit at the crater centre; the second variant doubles it
            int g = FolkKit.ground(c, 0, 0);
            // The crystal is only placed if ground is found at the centre column.
            if (g != Integer.MIN_VALUE) {
                c.set(0, g + 1, 0, st(ModBlocks.LUMEN_CRYSTAL_BLOCK));
                c.set(0, g + 2, 0, st(ModBlocks.LUMEN_CRYSTAL_CLUSTER));
                if (v == 1) {
                    c.set(1, g + 1, 0, st(ModBlocks.LUMEN_CRYSTAL_BLOCK));
                    c.set(1, g + 2, 0, st(ModBlocks.LUMEN_CRYSTAL_CLUSTER));
                }
            }
            // rim shrine of meteoric stone
            int rg = FolkKit.ground(c, 0, -6);
            // The shrine sits just past the crater rim at z = -6 and -7, and is skipped if no
            // ground is found there.
            if (rg != Integer.MIN_VALUE) {
                Palette stone = starStone();
                c.fill(-1, rg + 1, -7, 1, rg + 3, -7, stone);
                c.set(0, rg + 4, -7, st(ModBlocks.STARFORGED_PILLAR));
                c.set(-1, rg + 1, -6, st(ModBlocks.STARFORGED_BRICKS));
                c.set(1, rg + 1, -6, st(ModBlocks.STARFORGED_BRICKS));
                c.set(-1, rg + 2, -6, FolkKit.candles(2, true));
                c.set(1, rg + 2, -6, FolkKit.candles(3, true));
                // Whether the bowl is filled comes from a variant roll, true when the roll is
                // below 0.6.
                c.set(0, rg + 1, -6, st(ModBlocks.OFFERING_BOWL)
                        .m_61124_(OfferingBowlBlock.FILLED,
                                Variants.roll(c, 2) < 0.6));
                c.set(0, rg + 2, -7, st(ModBlocks.CONSTELLATION_TILE));
            }
            Wayside.note(c, 3, -6, "meteor_1");
        }
    }

    // =======================================================================

    /** Chart stones: standing stones in an arc, each banded with star-tiles. */
    public static class ChartStones implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[]{-8, -8, -8, 8, 9, 8}; }
        @Override public void build(Canvas c, CompoundTag params) {
            int v = Variants.pick(c, 2);
            // Variant 0 places five stones and variant 1 places seven.
            int n = v == 0 ? 5 : 7;
            for (int i = 0; i < n; i++) {
                // The stones spread over angles 0.15π to 0.85π. For five stones, i = 0 gives x =
                // round(5.35) = 5 and z = -round(2.27) = -2, and i = 2 gives (0,-5), so the arc
                // bulges toward -z.
                double a = Math.PI * (0.15 + 0.7 * i / (n - 1.0));
                int x = (int) Math.round(Math.cos(a) * 6.0);
                int z = -(int) Math.round(Math.sin(a) * 5.0);
                int g = FolkKit.ground(c, x, z);
                if (g == Integer.MIN_VALUE) continue;
                boolean down = c.chance(x, 921, z, 0.2);
                // A fallen stone is one block tall. Standing stones get 3 plus the truncated roll
                // times 2, so a roll in [0,1) gives 3 or 4.
                int h = down ? 1 : 3 + (int) (c.rand(x, 923, z) * 2);
                for (int y = 1; y <= h; y++) {
                    // Levels 2 and 3 carry the constellation band, so a one-block stump shows only
                    // brick.
                    c.set(x, g + y, z, y >= 2 && y <= 3 ? st(ModBlocks.CONSTELLATION_TILE)
                            : st(ModBlocks.STARFORGED_BRICKS));
                }
                // The missing tile lies one block toward +z, on that column's own ground.
                if (down) {
                    // fallen stone: its star-tile lies beside the stump
                    int fg = FolkKit.ground(c, x, z + 1);
                    if (fg != Integer.MIN_VALUE) FolkKit.soft(c, x, fg + 1, z + 1,
                            st(ModBlocks.CONSTELLATION_TILE));
                }
            }
            // tablet recording which stone marks which star
            int g = FolkKit.ground(c, 0, 2);
            if (g != Integer.MIN_VALUE) {
                // Replaces the ground block under the tablet's column, and the lore tablet goes
                // one block east of it.
                c.set(0, g, 2, RuinKit.runic());
                c.lore(1, g + 1, 2, Direction.NORTH, "chart_1", ModBlocks.LORE_TABLET.get());
            }
        }
    }

    // =======================================================================

    /** The fallen lens: a crashed observatory — a vast broken brass-and-glass ring
     *  half-buried in a shallow meteor scar. */
    public static class FallenLens implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[]{-25, -16, -25, 25, 30, 25}; }
        @Override public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.plains();
            int v = Variants.pick(c, 3);   // 1 = steeper tilt, 2 = more shattered glass
            // The mirroring uses its own roll, so it is independent of v.
            c.flip(Variants.roll(c, 2) < 0.5);
            Palette stone = starStone();
            double radius = 15;

            // the scar: a shallow bowl
            for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) {
                double d = Math.hypot(x, z);
                // Columns are limited to radius 15 and the current chunk.
                if (d > radius || !c.columnInChunk(x, z)) continue;
                // At the centre with a noise of 0.5 the depth is 7 × 1 × 1.0 = 7; at d = 15 the
                // cosine is zero, so the bowl meets the surface.
                int depth = (int) Math.round(7 * Math.cos(d / radius * Math.PI / 2)
                        * (0.85 + 0.3 * c.noise(x, 931, z, 5)));
                // Clears from y = 3 down to one above the floor, so the scar is open above ground
                // level too.
                for (int y = 3; y > -depth; y--) c.set(x, y, z, Canvas.AIR);
                double r = c.rand(x, 933, z);
                c.set(x, -depth, z, r < 0.4 ? st(ModBlocks.GLOAMSTONE)
                        : (r < 0.7 ? Blocks.f_50730_.m_49966_()
                        : (r < 0.9 ? st(ModBlocks.STARFORGED_TILES) : RuinKit.glowmoss())));
                // A gloamstone layer under each floor block keeps the bowl from exposing whatever
                // lies beneath.
                c.set(x, -depth - 1, z, st(ModBlocks.GLOAMSTONE));
            }

            // the ring, tipped into the scar
            double tilt = Math.toRadians(v == 1 ? 50 : 34);
            // The ring is a circle of radius 11 in a plane tipped about the x axis; each plane
            // point (px, py) maps to y = -3 - py·sin(tilt), z = py·cos(tilt).
            double R = 11;
            // One-degree steps move about 0.19 blocks along the circle, so the rounded positions
            // leave no gaps. At tilt 34°, py = 11 lands at y = -9, z = 9, and py = -11 lands at y
            // = 3, z = -9.
            for (int i = 0; i < 360; i++) {
                double a = Math.toRadians(i);
                double px = Math.cos(a) * R, py = Math.sin(a) * R;
                int x = (int) Math.round(px);
                int y = (int) Math.round(-3 - py * Math.sin(tilt));
                int z = (int) Math.round(py * Math.cos(tilt));
                c.set(x, y, z, st(ModBlocks.ORRERY_BRASS));
                c.set(x, y + 1, z, st(ModBlocks.ORRERY_BRASS));
            }
            // lens glass inside the ring, shattered more on one half
            for (int u = -10; u <= 10; u++) for (int w = -10; w <= 10; w++) {
                // Glass fills the disc to radius 9.8, inside the brass band, using the same tilt
                // mapping as the ring.
                if (Math.hypot(u, w) > R - 1.2) continue;
                // The w > 0 half has the lower threshold, so the half tipped down into the scar
                // breaks more; variant 2 adds a second noise test that breaks still more.
                boolean broken = c.noise(u, 935, w, 4) > (w > 0 ? 0.42 : 0.72)
                        || (v == 2 && c.noise(u, 937, w, 6) > 0.5);
                if (broken) continue;
                int x = u, py = w;
                c.set(x, (int) Math.round(-3 - py * Math.sin(tilt)),
                        (int) Math.round(py * Math.cos(tilt)), st(ModBlocks.ASTRAL_GLASS));
            }
            // support beams hanging down from under the ring
            for (int side = -1; side <= 1; side += 2) {
                // Each beam hangs under plane point (±6, -7): z = round(-7·cos 34°) = -6, and top
                // = round(-3 + 7·sin 34°) - 1 = 0, one block below that point.
                int x = side * 6, z = (int) Math.round(-7 * Math.cos(tilt));
                int top = (int) Math.round(-3 + 7 * Math.sin(tilt)) - 1;
                // The beam grows down while the cell is not solid or is brass, and stops at the
                // first other solid block or above y = -9.
                for (int y = top; y > -9 && (!c.isSolid(x, y, z)
                        || c.get(x, y, z).m_60713_(ModBlocks.ORRERY_BRASS.get())); y--) {
                    c.set(x, y, z, st(ModBlocks.WEATHERED_BEAM));
                }
            }

            // scattered wreckage and crystal splinters
            for (int i = 0; i < 14; i++) {
                // With rolls in [0,1), x spans -8..7 and z spans 3..11, so the debris lands on the
                // southern half of the scar.
                int x = -8 + (int) (Variants.roll(c, 20 + i) * 16);
                int z = 3 + (int) (Variants.roll(c, 40 + i) * 9);
                int g = RuinKit.ground(c, x, z, 2, 14);
                if (g == Integer.MIN_VALUE || !c.get(x, g + 1, z).m_60795_()) continue;
                // Every third piece (i = 0, 3, …, 12) is a crystal cluster, giving five clusters
                // and nine glass blocks.
                c.set(x, g + 1, z, (i % 3 == 0) ? st(ModBlocks.LUMEN_CRYSTAL_CLUSTER) : st(ModBlocks.ASTRAL_GLASS));
            }

            // ---------------------------------------------------------------
            // a stepped corridor leading down from the scar's southern lip

            for (int k = 0; k <= 12; k++) {
                int z = 15 - k;
                // Each pair of rows drops one block: k = 0 and 1 stay at 0, k = 12 reaches -6.
                int y = -Math.min(6, k / 2);   // half-buried, easing down the bank
                for (int x = -1; x <= 1; x++) {
                    // Even rows are full bricks and odd rows are slabs, so each half-step lowers
                    // the walk by half a block.
                    c.set(x, y, z, k % 2 == 0
                            ? Palette.of(st(ModBlocks.STARFORGED_BRICKS))
                            : Palette.of(FolkKit.slab(Blocks.f_50411_, false)));
                    c.clear(x, y + 1, z, x, y + 3, z);
                    c.set(x, y - 1, z, st(ModBlocks.GLOAMSTONE));
                }
            }

            // the buried hall east of the ring; walls and air are only placed from x = 11 on
            for (int x = 9; x <= 17; x++) for (int z = -3; z <= 3; z++) for (int y = -7; y <= -2; y++) {
                // The shell is the east end, the z = ±3 sides, the floor at -7 and the ceiling at
                // -2; cells at x ≥ 11 off the shell become air, giving an interior of x 11..16, z
                // -2..2, y -6..-3.
                boolean shell = x == 17 || Math.abs(z) == 3 || y == -7 || y == -2;
                if (x >= 11) c.set(x, y, z, shell ? stone : Palette.of(Canvas.AIR));
            }
            // Cuts a two-high passage from x = 9 to 11 along z = 0.
            c.clear(9, -6, 0, 11, -5, 0);   // the opening
            c.set(10, -4, 0, st(ModBlocks.STARFORGED_PILLAR));
            c.set(11, -4, -1, st(ModBlocks.STARFORGED_PILLAR));
            c.set(11, -4, 1, st(ModBlocks.STARFORGED_PILLAR));
            c.chest(16, -6, 0, Direction.WEST, Mats.loot("hearth_hall"));   // the waiting cache
            c.lore(15, -6, -2, Direction.SOUTH, "lens_1", ModBlocks.LORE_TABLET.get());
            // writing slab with a letter and candles
            c.fill(13, -6, 2, 14, -6, 2, FolkKit.slab(s.slab, true));
            c.lore(13, -5, 2, Direction.NORTH, "lens_2", ModBlocks.LETTER.get());
            c.set(14, -5, 2, FolkKit.candles(3, true));
            c.fill(16, -6, -2, 16, -5, -2, Blocks.f_50078_.m_49966_());
            c.set(13, -3, 0, st(ModBlocks.LUMEN_CRYSTAL_BLOCK));   // lights the hall

            // a weathered beam gate north of the scar
            for (int side = -1; side <= 1; side += 2) {
                // Two posts at x = ±4 run nine blocks high at z = -17, and the x-axis beam at y =
                // 10 spans their tops.
                c.fill(side * 4, 1, -17, side * 4, 9, -17, st(ModBlocks.WEATHERED_BEAM));
            }
            c.fill(-4, 10, -17, 4, 10, -17, s.beam(Direction.Axis.X));
            c.fill(0, 7, -17, 0, 9, -17, Blocks.f_50184_.m_49966_());
            // fallen beams before the gate
            c.fill(-5, 1, -19, -5, 1, -18, st(ModBlocks.WEATHERED_BEAM));
            c.fill(5, 1, -19, 5, 1, -18, st(ModBlocks.WEATHERED_BEAM));

            // a lone tent beside the scar
            FolkKit.plot(c, 17, 8, 22, 13, starStone());
            FolkKit.tent(c, 19, 1, 9, false, 4, Blocks.f_50105_, v == 2);

            // a shrine on a star-tile base
            c.set(-18, 0, 6, st(ModBlocks.STARFORGED_TILES));
            c.shrine(-18, 1, 6, Direction.EAST, "Shrine of the Fallen Lens");
            FolkKit.lampPost(c, s, 3, 1, 17, 3, true);
        }
    }
}
