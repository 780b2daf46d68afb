/*
 * Registers seven Dark Country structure modules and draws each one's blocks onto a Canvas from
 * deterministic random picks. register() pairs each module builder with a single-module layout of
 * the same name, radius and slope. Each module's bounds() returns a fixed six-int box, and build()
 * sets blocks in coordinates relative to the module origin. The builders share the private helpers
 * st and stack and call into FolkKit, RuinKit and Variants. Every builder picks a variant with
 * Variants.pick(c, 3), and five of them mirror the canvas with c.flip before drawing anything.
 */
package com.melvadex.world.structure.modules;

import static com.melvadex.world.structure.Canvas.AIR;
import static com.melvadex.world.structure.Mats.loot;

import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.FolkKit;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;
import com.melvadex.world.structure.RuinKit;
import com.melvadex.world.structure.Variants;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.RegistryObject;

/**
 * Structure modules of the Dark Country.
 */
public final class DarkCountry {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private DarkCountry() {}

    /**
     * Each line registers a name, a builder, a layout radius and a slope through add. The name is
     * the key for both the module and its layout.
     */
    public static void register() {
        add("charcoal_camp", new CharcoalCamp(), 12, 10);
        add("gloam_manor", new GloamManor(), 24, 12);
        add("battlefield", new Battlefield(), 19, 10);
        add("victory_gate", new VictoryGate(), 20, 12);
        add("ash_village", new AshVillage(), 19, 10);
        add("foundry", new Foundry(), 24, 12);
        add("giant_bones", new GiantBones(), 8, 5);
    }

    /**
     * Registers the builder first and then a layout from Layouts.single under the same name, so
     * the two registries share one key for each structure.
     */
    private static void add(String name, Modules.Module mod, int radius, int slope) {
        Modules.register(name, mod);
        Layouts.register(name, Layouts.single(name, radius, slope, false, 0));
    }

    /**
     * Resolves the registry object with get() at the moment it is called, so a block is looked up
     * only when a builder runs, not when this class loads.
     */
    private static BlockState st(RegistryObject<? extends Block> b) { return b.get().m_49966_(); }

    /**
     * Sets the RotatedPillarBlock property f_55923_ to the given axis only when the m_61138_ check
     * passes on the state. Any other state is returned unchanged instead of having a property
     * forced onto it.
     */
    private static BlockState log(BlockState wood, Direction.Axis axis) {
        return wood.m_61138_(RotatedPillarBlock.f_55923_) ? wood.m_61124_(RotatedPillarBlock.f_55923_, axis) : wood;
    }

    /** A 3×3 masonry stack with a hollow flue, optionally smoking at the top. */
    private static void stack(Canvas c, Palette stone, int x, int z, int top, boolean smoking) {
        // Covers a 3×3 footprint centred on (x, z). Columns outside the current chunk are skipped
        // whole, foundation included.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (!c.columnInChunk(x + dx, z + dz)) continue;
            // Only the centre column is the flue.
            boolean flue = dx == 0 && dz == 0;
            c.foundation(x + dx, z + dz, 0, 14, stone);
            for (int y = 1; y <= top; y++) {
                // The flue is air above y = 2, so the shaft starts over two solid layers. Every
                // seventh layer uses gloam tiles as a band, for example y = 7 and 14 when top is
                // 19. Inside the flue, air takes precedence over the band.
                Palette m = flue && y > 2 ? Palette.of(AIR) : y % 7 == 0 ? Palette.of(RuinKit.gloamTiles()) : stone;
                c.set(x + dx, y, z + dz, m);
            }
        }
        // Writes two blocks inside the open flue at top − 3 and top − 2, the upper one with two
        // boolean properties set to true. Both land in the air shaft only when top − 3 > 2.
        if (smoking) {
            c.set(x, top - 3, z, Blocks.f_50335_.m_49966_());
            c.set(x, top - 2, z, Blocks.f_50683_.m_49966_()
                    .m_61124_(BlockStateProperties.f_61443_, true).m_61124_(BlockStateProperties.f_61450_, true));
        }
    }

    /**
     * Draws a camp of dome kilns, a cottage, woodpiles, a fire ring, a cart and a lamp post on
     * trodden earth.
     */
    public static class CharcoalCamp implements Modules.Module {
        @Override public int[] bounds(CompoundTag p) { return new int[]{-14, -12, -14, 14, 16, 14}; }

        /**
         * Builds a dome of radius 3.3 around (cx, cz). Each column's height follows a cosine of
         * its distance d. For d = 0 or 1 the height is 3, for d = 2 it is round(2.05) = 2, for d =
         * 3 it is round(0.63) = 1, and for (3, 1), with d ≈ 3.16, it is round(0.37) = 0, so that
         * column stays empty even though d < 3.3.
         */
        private static void kiln(Canvas c, int cx, int cz, boolean lit, double moss) {
            for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
                double d = Math.hypot(x, z);
                if (d > 3.3) continue;
                int top = (int) Math.round(3.4 * Math.cos(d / 3.4 * Math.PI / 2));
                for (int y = 1; y <= top; y++) {
                    // The core is the centre and its four orthogonal neighbours (d = 1); the
                    // diagonals at d ≈ 1.41 are excluded. The core stops below top, so the outer
                    // layer always caps it.
                    boolean core = d < 1.2 && y < top;
                    // r is keyed by world position, so the same kiln gets the same block mix each
                    // time it is built. The moss threshold is checked first, then 0.6, and any
                    // remaining r gets the fourth block.
                    double r = c.rand(cx + x, y, cz + z);
                    c.set(cx + x, y, cz + z, core ? Blocks.f_50353_.m_49966_()
                            : r < moss ? Blocks.f_152544_.m_49966_()
                            : r < 0.6 ? Blocks.f_50546_.m_49966_()
                            : Blocks.f_220843_.m_49966_());
                }
            }
            // Overwrites the cap at y = 3 over the centre, which is the dome top there. A lit kiln
            // gets a state with two boolean properties set to true, and an unlit one gets a plain
            // block.
            c.set(cx, 3, cz, lit ? Blocks.f_50683_.m_49966_().m_61124_(BlockStateProperties.f_61443_, true)
                    .m_61124_(BlockStateProperties.f_61450_, true) : Blocks.f_50546_.m_49966_());
            // Replaces the core block just under the cap, choosing the block by the same lit flag.
            c.set(cx, 2, cz, lit ? Blocks.f_50335_.m_49966_() : Blocks.f_50353_.m_49966_());
            // Clears the cell directly above the cap.
            c.set(cx, 4, cz, AIR);
        }

        @Override public void build(Canvas c, CompoundTag p) {
            FolkKit.Style s = FolkKit.gloam();
            int v = Variants.pick(c, 3);
            // Flips before any block is set, so it applies to everything drawn below.
            c.flip(Variants.roll(c, 2) < 0.5);
            FolkKit.tread(c, -9, -9, 9, 9, FolkKit.earth(), 0.4);
            // The first kiln is lit unless v is 1. In variant 1 both kilns also take far higher
            // moss thresholds (0.4 and 0.5 against 0.05 and 0.15). Only variant 2 adds a third,
            // unlit kiln.
            kiln(c, -6, -4, v != 1, v == 1 ? 0.4 : 0.05);
            kiln(c, 3, -6, false, v == 1 ? 0.5 : 0.15);
            if (v == 2) kiln(c, 9, 2, false, 0.2);

            // Variant 1 passes 1 instead of 0 in one cottage argument; the rest of the call is the
            // same for all variants.
            Steads.cottage(c, s, -10, 4, -4, 9, true, Direction.EAST, 3, v == 1 ? 1 : 0, 0.5, false, "charcoal_1", "hearth_home");

            FolkKit.woodpile(c, 1, 3, 4, 3, 1, Direction.Axis.X);
            FolkKit.woodpile(c, 1, 5, 5, 5, 1, Direction.Axis.X);
            FolkKit.woodpile(c, 6, -1, 6, 1, 1, Direction.Axis.Z);
            // Places four single blocks at y = 1 at fixed spots around the camp.
            for (int[] at : new int[][]{{-1, 0}, {0, -2}, {7, 7}, {-2, 10}})
                c.set(at[0], 1, at[1], Blocks.f_50009_.m_49966_());
            FolkKit.fireRing(c, 0, 1, 8, false);
            c.barrel(3, 1, 8, loot("hearth_forge"));
            FolkKit.cart(c, s, 8, -8, Direction.WEST, v == 1);
            // The lamp post's last flag is false only in variant 1.
            FolkKit.lampPost(c, s, -3, 1, 2, 3, v != 1);
        }
    }

    /**
     * Draws two joined houses, a towered chapel, chimney stacks, a furnished hall and upper floor,
     * a cellar with a hidden chamber, and a walled yard with a well, graves and a shrine.
     */
    public static class GloamManor implements Modules.Module {
        @Override public int[] bounds(CompoundTag p) { return new int[]{-25, -16, -25, 25, 34, 25}; }

        @Override public void build(Canvas c, CompoundTag p) {
            FolkKit.Style s = FolkKit.gloam();
            int v = Variants.pick(c, 3);
            c.flip(Variants.roll(c, 2) < 0.5);
            Palette dark = RuinKit.dark(0.35);

            // The Dark House.
            FolkKit.house(c, s, -11, -6, 7, 6, 8, true, Direction.SOUTH, 9, 1, 0.12);
            // The manor.
            FolkKit.house(c, s, 7, -10, 16, 8, 8, false, Direction.WEST, 9, 1, v == 1 ? 0.8 : 0.15);
            // x = 7 is an edge coordinate in both house calls, so clearing this 1×2 column at z =
            // −1 opens a passage between them.
            c.clear(7, 1, -1, 7, 2, -1);
            // Upper floors.
            c.fill(-10, 5, -5, 6, 5, 5, FolkKit.slab(s.slab, true));
            c.fill(8, 5, -9, 15, 5, 7, FolkKit.slab(s.slab, true));
            // Upper windows with candles along the long walls.
            for (int x = -9; x <= 5; x += 3) for (int z = -6; z <= 6; z += 12) {
                c.set(x, 7, z, s.pane); c.set(x, 6, z, s.wall);
                c.set(x, 6, z + (z < 0 ? 1 : -1), FolkKit.candles(1 + (int) (c.rand(x, 801, z) * 3), true));
            }
            // Puts panes on the manor's far wall x = 16 at z = −8, −5, −2, 1 and 4, with candles
            // one block inside at x = 15.
            for (int z = -8; z <= 6; z += 3) { c.set(16, 7, z, s.pane); c.set(15, 6, z, FolkKit.candles(2, true)); }

            // The chapel: walled on three sides, open towards the house.
            int px = -2;
            // Covers a 5×5 footprint, x from −4 to 0 and z from 7 to 11. Only the sides and the
            // back row z = 11 count as edge, so the z = 7 row facing the house at z = 6 stays
            // open.
            for (int x = px - 2; x <= px + 2; x++) for (int z = 7; z <= 11; z++) {
                if (!c.columnInChunk(x, z)) continue;
                boolean edge = Math.abs(x - px) == 2 || z == 11;
                c.foundation(x, z, -1, 14, dark);
                c.set(x, 0, z, RuinKit.gloamTiles());
                // Clears each column up to y = 22 before the walls go in, so terrain or house
                // blocks there do not remain inside the chapel.
                c.clear(x, 1, z, x, 22, z);
                // Walls rise to 16 in variant 2 and to 13 otherwise. top below repeats this value
                // and must stay in step with it, because the roof starts at top.
                if (edge) c.fill(x, 1, z, x, v == 2 ? 16 : 13, z, dark);
                // The floor slabs at y = 5 and 9 are set after the wall fill, so they also replace
                // the wall block at those heights on edge columns.
                c.set(x, 5, z, FolkKit.slab(s.slab, true));
                c.set(x, 9, z, FolkKit.slab(s.slab, true));
            }
            int top = v == 2 ? 16 : 13;
            // Doorways through the end wall and into the house.
            c.clear(px, 1, 11, px, 3, 11);
            c.set(px, 4, 11, FolkKit.stairs(ModBlocks.GLOAMSTONE_BRICK_STAIRS.get(), Direction.NORTH, true));
            // Clears through z = 6 and 7, which joins the chapel's open side to the house wall it
            // faces.
            c.clear(px, 1, 6, px, 2, 7);
            c.set(px, 7, 11, s.pane);
            c.set(px, 11, 11, s.pane);
            c.set(px, 10, 10, FolkKit.candles(3, true));
            // Stepped pyramid roof.
            for (int i = 0; i <= 2; i++) {
                // Each pass draws a ring at Chebyshev radius r = 3, 2, 1 around (px, 9), at y =
                // top, top + 2 and top + 4. The r = 3 ring overhangs the radius-2 chapel by one
                // block. From the second ring on, a roof block is set one level below each stair
                // to carry it.
                int r = 3 - i;
                for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != r) continue;
                    // Side cells, where |x| = r but |z| ≠ r, face east or west toward the centre.
                    // All other cells, corners included, face south or north by the sign of z.
                    Direction face = Math.abs(x) == r && Math.abs(z) != r
                            ? (x < 0 ? Direction.EAST : Direction.WEST) : (z < 0 ? Direction.SOUTH : Direction.NORTH);
                    if (i > 0) c.set(px + x, top + i * 2 - 1, 9 + z, s.roof);
                    c.set(px + x, top + i * 2, 9 + z, FolkKit.stairs(s.roofStairs, face, false));
                }
            }
            // The r = 1 ring leaves its centre empty, so this column at top + 5 and top + 6
            // finishes the point, with one more block at top + 7.
            c.fill(px, top + 5, 9, px, top + 6, 9, s.roof);
            c.set(px, top + 7, 9, Blocks.f_50183_.m_49966_());

            // Chimney stacks.
            DarkCountry.stack(c, dark, -8, -8, 19, false);
            DarkCountry.stack(c, dark, 12, -12, 21, false);

            // The hall: hearth and a long table with seats.
            FolkKit.hearth(c, s, -8, -5, Direction.NORTH, false);
            c.fill(-6, 1, 0, 1, 1, 0, FolkKit.slab(s.slab, true));
            for (int x = -6; x <= 1; x++) {
                // Java's % keeps the sign, so for the x values −6 to 1, x % 3 is 0 at −6, −3 and
                // 0, and 1 only at x = 1. The negative remainders −1 and −2 fall to the third
                // branch, whose integer property takes floor(rand × 5), giving 0 to 4.
                c.set(x, 2, 0, x % 3 == 0 ? FolkKit.candles(3, true)
                        : x % 3 == 1 ? Blocks.f_50276_.m_49966_()
                        : Blocks.f_50145_.m_49966_().m_61124_(BlockStateProperties.f_61412_, (int) (c.rand(x, 803, 0) * 5)));
                // Seats go on both sides of the table at x = −6, −4, −2 and 0. Odd negative x
                // gives −1 here and is skipped.
                if (x % 2 == 0) {
                    c.set(x, 1, -1, FolkKit.stairs(s.stairs, Direction.NORTH, false));
                    c.set(x, 1, 1, FolkKit.stairs(s.stairs, Direction.SOUTH, false));
                }
            }
            // Stair to the upper floor.
            for (int k = 0; k < 4; k++) {
                // The steps climb from (5, 1, −4) to (5, 4, −1). The upper floor at y = 5 is
                // cleared above each step and beside it at x = 4, and then also at (5, 5, 0), so
                // the stair comes up through an open gap.
                c.set(5, 1 + k, -4 + k, FolkKit.stairs(s.stairs, Direction.SOUTH, false));
                c.set(5, 5, -4 + k, AIR);
                c.set(4, 5, -4 + k, AIR);
            }
            c.set(5, 5, 0, AIR);
            // The block at y = 4 is set above the lantern at y = 3.
            c.set(-4, 4, 3, Blocks.f_50184_.m_49966_());
            c.set(-4, 3, 3, FolkKit.lantern(s, true));
            // Puts three beds on the upper floor, at x = −9, −5 and −1.
            for (int x = -9; x <= -1; x += 4) FolkKit.bed(c, x, 6, -4, Direction.NORTH, Blocks.f_50024_);
            c.chest(-10, 6, 4, Direction.EAST, loot("hearth_home"));
            // z % 3 is 0 only at −6, −3 and 0 in this range. The other eight z values get a
            // two-high column at x = 8 on the upper floor.
            for (int z = -8; z <= 2; z++) if (z % 3 != 0) c.fill(8, 6, z, 8, 7, z, Blocks.f_50078_.m_49966_());
            // A letter on the upper-floor desk.
            c.fill(12, 6, 4, 13, 6, 4, FolkKit.slab(s.slab, true));
            c.lore(12, 7, 4, Direction.NORTH, "gloam_1", ModBlocks.LETTER.get());
            c.set(13, 7, 4, FolkKit.candles(2, true));
            c.set(12, 6, 5, FolkKit.stairs(s.stairs, Direction.SOUTH, false));
            FolkKit.ladder(c, 14, -8, 1, 5, Direction.SOUTH); // to the upper floor
            FolkKit.hearth(c, s, 12, -9, Direction.NORTH, false);
            FolkKit.stores(c, 8, 4, 10, 7, 1, 0.8);

            // The cellar under a trapdoor.
            c.set(14, 0, 5, FolkKit.trapdoor(s.trapdoor, Direction.NORTH, true, false));
            // The cellar is a dark shell spanning x 9 to 15, z 0 to 7 and y −5 to −1, with air
            // inside.
            for (int x = 9; x <= 15; x++) for (int z = 0; z <= 7; z++) for (int y = -5; y <= -1; y++) {
                boolean shell = x == 9 || x == 15 || z == 0 || z == 7 || y == -5 || y == -1;
                Palette m = shell ? dark : Palette.of(AIR);
                // Without this skip the shell's roof would fill the cell under the trapdoor and
                // block the way down.
                if (x == 14 && z == 5 && y == -1) continue; // trapdoor hole
                c.set(x, y, z, m);
            }
            FolkKit.ladder(c, 14, 5, -4, -1, Direction.WEST);
            // Places two stacked blocks facing east at x = 10, at z = 1, 3 and 5.
            for (int z = 1; z <= 6; z += 2) {
                c.set(10, -4, z, Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.EAST));
                c.set(10, -3, z, Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.EAST));
            }
            c.set(12, -2, 3, FolkKit.lantern(s, true));
            // A hidden chamber behind a cracked wall.
            c.fill(12, -4, 0, 12, -3, 0, ModBlocks.CRACKED_WALL.get().m_49966_());
            // The chamber's shell has no z = −1 face, so its interior at x = 12, y −4 to −3 opens
            // straight onto the cracked wall in the cellar.
            for (int x = 11; x <= 13; x++) for (int z = -4; z <= -1; z++) for (int y = -5; y <= -2; y++) {
                boolean shell = x == 11 || x == 13 || z == -4 || y == -5 || y == -2;
                c.set(x, y, z, shell ? dark : Palette.of(AIR));
            }
            c.chest(12, -4, -3, Direction.SOUTH, loot("hearth_hall"));
            c.lore(12, -4, -2, Direction.EAST, "gloam_2", ModBlocks.LETTER.get());

            // ---- boundary wall + grounds ----
            for (int x = -21; x <= 21; x++) for (int z = -19; z <= 21; z++) {
                boolean edge = Math.abs(x) == 21 || z == -19 || z == 21;
                if (edge && !(z == 21 && Math.abs(x - px) <= 1) && c.noise(x, 805.0, z, 5.0) < 0.75 && c.columnInChunk(x, z)) {
                    c.foundation(x, z, 0, 10, dark);
                    c.fill(x, 1, z, x, 2, z, dark);
                    if ((x + z) % 3 == 0) c.set(x, 3, z, st(ModBlocks.GLOAMSTONE_BRICK_WALL));
                } else if (!edge && c.noise(x, 807.0, z, 4.0) > 0.72 && c.get(x, 0, z).m_60713_(Blocks.f_50440_)
                        && c.get(x, 1, z).m_60795_() && (Math.abs(x) > 17 || z > 13 || z < -12)) {
                    c.set(x, 1, z, Blocks.f_50055_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true));
                }
            }
            // An old well.
            for (int x = -16; x <= -12; x++) for (int z = 12; z <= 16; z++) {
                // The well is 5×5 around (−14, 14). Cells at Chebyshev distance 2 form the slab
                // rim, and the inner 3×3 gets its own block at y = 1 with a 50/50 floor mix
                // beneath.
                boolean rim = Math.max(Math.abs(x + 14), Math.abs(z - 14)) == 2;
                c.set(x, 1, z, rim ? st(ModBlocks.GLOAMSTONE_BRICK_SLAB) : Blocks.f_50016_.m_49966_());
                if (!rim) c.set(x, 0, z, c.chance(x, 809, z, 0.5) ? Blocks.f_152544_.m_49966_() : RuinKit.gloamTiles());
            }
            // Put in last, this two-high post overwrites the well's centre cell at y = 1.
            c.fill(-14, 1, 14, -14, 2, 14, st(ModBlocks.GLOAMSTONE_BRICK_WALL));

            // A dead tree and the family graves.
            FolkKit.deadTree(c, 14, 1, 15, 7, st(ModBlocks.WEATHERED_BEAM));
            FolkKit.grave(c, 12, 12, Direction.SOUTH, true);
            FolkKit.grave(c, 16, 12, Direction.SOUTH, false);
            // The path runs from z = 12 through the gate gap at z = 21 and out to z = 24.
            FolkKit.tread(c, px - 1, 12, px + 1, 24, FolkKit.earth(), 0.7);
            FolkKit.lampPost(c, s, px + 3, 1, 20, 3, true);
            c.set(px - 4, 0, 19, RuinKit.paving());
            c.shrine(px - 4, 1, 19, Direction.EAST, "Shrine of the Dark House");
        }
    }

    /**
     * Draws a field of craters, ash, spears, remains, banners, a grave row with a tablet, plots, a
     * cart and a tent cache. It is never flipped.
     */
    public static class Battlefield implements Modules.Module {
        @Override public int[] bounds(CompoundTag p) { return new int[]{-21, -12, -21, 21, 14, 21}; }

        @Override public void build(Canvas c, CompoundTag p) {
            FolkKit.Style s = FolkKit.plains();
            int v = Variants.pick(c, 3);

            // Shell craters.
            for (int i = 0; i < 4; i++) {
                // Crater centres are −13 + floor(roll × 26) and −13 + floor(roll × 16). Each
                // crater takes rolls from its own salts (10 + i and 20 + i), so roll 0.5 puts it
                // at x = 0 and z = −5.
                int cx = -13 + (int) (Variants.roll(c, 10 + i) * 26);
                int cz = -13 + (int) (Variants.roll(c, 20 + i) * 16);
                for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
                    double d = Math.hypot(x, z);
                    if (d < 3.2 && c.columnInChunk(cx + x, cz + z)) {
                        // The depth is 2 at d = 0, round(1.41) = 1 at d = 1, round(0.89) = 1 at d
                        // = 2 and round(0.16) = 0 at d = 3.
                        int depth = (int) Math.round(1.6 * Math.cos(d / 3.2 * Math.PI / 2));
                        // For depth 2 this clears y = 0 and −1 and sets the floor at y = −2. For
                        // depth 0 the loop does nothing and the floor block replaces the surface
                        // at y = 0.
                        for (int y = 0; y > -depth; y--) c.set(cx + x, y, cz + z, AIR);
                        c.set(cx + x, -depth, cz + z, c.chance(cx + x, 811, cz + z, 0.5)
                                ? Blocks.f_50546_.m_49966_() : st(ModBlocks.ASHEN_SOIL));
                        c.set(cx + x, 1, cz + z, AIR);
                    }
                }
            }
            // Ash over the field.
            RedCountry.ash(c, -19, -19, 19, 19, 0.3);
            // Spears: a wavy line, a ring, or scattered.
            for (int i = 0; i < 26; i++) {
                int x, z;
                // Variant 0 lays x from −13 to 12 along a sine of amplitude 2, and odd i shift 9
                // further in z to make a second row. For example, i = 4 gives z = −6 + 2 = −4, and
                // i = 5 gives z = −6 + 2 + 9 = 5.
                if (v == 0) { x = -13 + i; z = -6 + (int) Math.round(Math.sin(i * 0.4) * 2) + (i % 2) * 9; }
                else if (v == 1) {
                    // Variant 1 spaces the 26 spears evenly around (0, −4), with the radius
                    // cycling through 5, 6 and 7 by i % 3.
                    double a = i * Math.PI * 2 / 26;
                    x = (int) Math.round(Math.cos(a) * (5 + i % 3)); z = -4 + (int) Math.round(Math.sin(a) * (5 + i % 3));
                } else {
                    // Variant 2 scatters them from rolls, and the added i / 4 (0 to 6) slowly
                    // shifts later spears in z.
                    x = -15 + (int) (Variants.roll(c, 40 + i) * 30); z = -15 + (int) (Variants.roll(c, 80 + i) * 22) + i / 4;
                }
                // Every third spear gets the true flag. Every fifth gets remains diagonally beside
                // it, and every tenth gets remains with the flag set.
                RedCountry.spear(c, x, z, i % 3 == 0);
                if (i % 5 == 0) RedCountry.remains(c, x + 1, z + 1, i % 10 == 0);
            }
            // Cloth banners over the dead.
            for (int i = 0; i < 3; i++) {
                // Banners stand at x = −10, 0 and 10. In variant 1 they share z = −4, the ring's
                // centre line; otherwise they step through z = −8, −5 and −2.
                int bx = -10 + i * 10, bz = v == 1 ? -4 : -8 + i * 3;
                int g = FolkKit.ground(c, bx, bz);
                // A column where ground returns Integer.MIN_VALUE gets no banner. The middle
                // banner uses a different block and each banner's last argument is 4 + 3i.
                if (g != Integer.MIN_VALUE) FolkKit.banner(c, s, bx, g + 1, bz, 3,
                        i == 1 ? Blocks.f_50414_ : Blocks.f_50428_, 4 + i * 3);
            }
            // A row of graves with headstones.
            for (int x = -6; x <= 6; x++) {
                // The middle row z = 14 always gets the first block. The rows on either side take
                // it with chance 0.6, keyed by position, and otherwise another block.
                for (int z = 13; z <= 15; z++) if (c.columnInChunk(x, z))
                    c.set(x, 1, z, z == 14 ? Blocks.f_50546_.m_49966_()
                            : c.chance(x, 813, z, 0.6) ? Blocks.f_50546_.m_49966_() : Blocks.f_152549_.m_49966_());
            }
            // Places seven headstones facing south, at even x from −6 to 6, just in front of the
            // grave row.
            for (int x = -6; x <= 6; x += 2) c.set(x, 1, 12, st(ModBlocks.HEADSTONE).m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH));
            // Memorial tablet and offerings.
            c.lore(8, 1, 13, Direction.WEST, "battle_1", ModBlocks.LORE_TABLET.get());
            FolkKit.soft(c, 0, 2, 14, st(ModBlocks.CRIMSON_ROSE));
            FolkKit.soft(c, -3, 2, 14, FolkKit.candles(2, true));

            // Plots and a cart.
            FolkKit.plot(c, 10, 5, 16, 8, FolkKit.earth());
            FolkKit.cart(c, s, 13, 6, Direction.WEST, true);
            FolkKit.plot(c, -15, 6, -13, 10, FolkKit.earth());
            // A supply cache by the corner tent.
            FolkKit.tent(c, -14, 1, 7, false, 3, Blocks.f_50102_, true);
            c.barrel(-12, 1, 9, loot("hearth_guard"));
        }
    }

    /**
     * Draws a solid gate mass with a hidden attic room, a central arch, side passages, pillared
     * faces, paved approaches and a shrine.
     */
    public static class VictoryGate implements Modules.Module {
        @Override public int[] bounds(CompoundTag p) { return new int[]{-22, -14, -22, 22, 36, 22}; }

        @Override public void build(Canvas c, CompoundTag p) {
            FolkKit.Style s = FolkKit.plains();
            int v = Variants.pick(c, 3);
            c.flip(Variants.roll(c, 2) < 0.5);
            Palette stone = RuinKit.stone(0.35);
            // w and dp are the half-width and half-depth of the mass. attic and top set where the
            // attic band and the roof line sit.
            final int w = 10, dp = 4, attic = 17, top = 23;

            // Solid mass with an attic room inside.
            for (int x = -w; x <= w; x++) for (int z = -dp; z <= dp; z++) {
                if (!c.columnInChunk(x, z)) continue;
                c.foundation(x, z, 0, 14, stone);
                boolean edge = Math.abs(x) == w || Math.abs(z) == dp;
                // In variant 2, columns with x > 3 stop at a height from RuinKit.standing, but
                // never below attic − 2 = 15. All other columns reach top.
                int stands = v == 2 && x > 3 ? Math.max(attic - 2, RuinKit.standing(c, x, z, top, 0.3)) : top;
                for (int y = 1; y <= stands; y++) {
                    // The room fills non-edge columns from y = 18 to 22. Chiselled bands run at y
                    // = 16 and 23, and gilded blocks at y = 15.
                    boolean room = y > attic && y < top && !edge;
                    boolean band = y == attic - 1 || y == top;
                    c.set(x, y, z, room ? Palette.of(AIR)
                            : band ? Palette.of(RuinKit.chiseled())
                            : y == attic - 2 ? Palette.of(RuinKit.gilded()) : stone);
                }
                // Only full-height edge columns with an even x + z get a block at top + 1. Java's
                // % gives −1 for odd negative sums, so those are skipped as well.
                if (stands == top && edge && (x + z) % 2 == 0) c.set(x, top + 1, z, RuinKit.wall());
            }
            // The central arch and the side passages.
            for (int z = -dp; z <= dp; z++) {
                // Cuts the passage 7 wide and 10 high through the full depth, then calls archX.
                // The rise loop clears further for a curved crown: 3 at x = 0 and ±1, 2 at ±2 and
                // 1 at ±3, so the opening reaches y = 13 at the middle.
                c.clear(-3, 1, z, 3, 10, z);
                RuinKit.archX(c, -4, 4, z, 10, 4, stone);
                for (int x = -3; x <= 3; x++) {
                    int rise = (int) Math.round(3 * (1 - Math.pow(Math.abs(x) / 3.6, 2)));
                    c.clear(x, 10, z, x, 10 + rise, z);
                }
                for (int side = -1; side <= 1; side += 2) {
                    boolean down = v == 1 && side > 0;
                    // Each side passage spans x = ±6 to ±8 and y = 1 to 5, with its head stepped
                    // at y = 6 by two stairs on the outer columns and air between them.
                    c.clear(side * 8, 1, z, side * 6, 5, z);
                    c.set(side * 7, 6, z, AIR);
                    c.set(side * 6, 6, z, RuinKit.stairs(side > 0 ? Direction.WEST : Direction.EAST, true));
                    c.set(side * 8, 6, z, RuinKit.stairs(side > 0 ? Direction.EAST : Direction.WEST, true));
                    // In variant 1 only the positive-x passage is filled with rubble.
                    if (down) RuinKit.rubble(c, side * 6, z, side * 8, z, 1, 0.7);
                }
            }
            // Pillars along both faces.
            for (int face = -1; face <= 1; face += 2) {
                // Pillars stand one block outside each face, at z = ±5, on their own foundations.
                // Each has a brick base at y = 1, a shaft up to attic − 3 = 14 and a chiselled top
                // at 15.
                int z = face * (dp + 1);
                for (int x : new int[]{-10, -5, 5, 10}) if (c.columnInChunk(x, z)) {
                    c.foundation(x, z, 0, 14, stone);
                    c.set(x, 1, z, RuinKit.bricks());
                    c.fill(x, 2, z, x, attic - 3, z, RuinKit.pillar(Direction.Axis.Y));
                    c.set(x, attic - 2, z, RuinKit.chiseled());
                }
                for (int x = -w; x <= w; x++) {                 // lintel + attic cornice
                    c.set(x, attic - 1, z, RuinKit.stairs(face < 0 ? Direction.SOUTH : Direction.NORTH, true));
                    c.set(x, top, z, RuinKit.stairs(face < 0 ? Direction.SOUTH : Direction.NORTH, true));
                    // Relief pairs at y = 19 and 20 go into the face walls themselves (z = ±4) at
                    // |x| = 1, 2, 3, 5, 6 and 7, twelve per face.
                    if (Math.abs(x) <= 7 && Math.abs(x) % 4 != 0) {
                        c.set(x, attic + 2, face * dp, RuinKit.relief());
                        c.set(x, attic + 3, face * dp, RuinKit.relief());
                    }
                }
            }
            // Ladder up through the mass.
            FolkKit.ladder(c, -9, -1, 1, top, Direction.SOUTH);
            // The attic: lanterns, a chest and a letter.
            for (int x = -6; x <= 8; x += 7) { c.set(x, attic + 3, 0, Blocks.f_50184_.m_49966_()); c.set(x, attic + 2, 0, FolkKit.lantern(s, true)); }
            c.chest(7, attic + 1, 2, Direction.NORTH, loot("hearth_hall"));
            c.fill(2, attic + 1, -3, 3, attic + 1, -3, FolkKit.slab(s.slab, true));
            c.lore(2, attic + 2, -3, Direction.SOUTH, "gate_1", ModBlocks.LETTER.get());
            c.set(3, attic + 2, -3, FolkKit.candles(2, false));
            c.lore(0, 1, dp + 2, Direction.SOUTH, "gate_2", ModBlocks.LORE_TABLET.get());
            // Slits in the attic walls.
            for (int x = -8; x <= 8; x += 4) { c.set(x, attic + 2, dp, AIR); c.set(x, attic + 2, -dp, AIR); }
            // Lantern under the arch.
            c.set(0, 12, 0, Blocks.f_50184_.m_49966_());
            c.set(0, 11, 0, FolkKit.lantern(s, true));

            // Paved approaches, the passage floor and the shrine.
            FolkKit.tread(c, -2, -20, 2, -dp - 1, Palette.of(RuinKit.paving()), 0.7);
            FolkKit.tread(c, -2, dp + 1, 2, 20, Palette.of(RuinKit.paving()), 0.7);
            // Repaves the passage floor under the whole arch, which the foundations left as stone.
            for (int x = -3; x <= 3; x++) for (int z = -dp; z <= dp; z++) c.set(x, 0, z, RuinKit.floor());
            c.set(6, 0, dp + 6, RuinKit.paving());
            c.shrine(6, 1, dp + 6, Direction.WEST, "Shrine of the Gate of Returns");
            FolkKit.banner(c, s, -4, top + 1, 0, 3, Blocks.f_50428_, 0);
            FolkKit.banner(c, s, 4, top + 1, 0, 3, Blocks.f_50428_, 0);
        }
    }

    /**
     * Draws a burned village of up to four houses, a furnished first house, ash drifts, a choked
     * well, dead trees and a spawned entity.
     */
    public static class AshVillage implements Modules.Module {
        @Override public int[] bounds(CompoundTag p) { return new int[]{-21, -12, -21, 21, 16, 21}; }

        @Override public void build(Canvas c, CompoundTag p) {
            FolkKit.Style s = FolkKit.ash();
            // Weathered timber, plaster walls and thatch.
            s.wall = Palette.of(st(ModBlocks.PLASTER));
            s.post = st(ModBlocks.WEATHERED_BEAM);
            s.beam = ModBlocks.WEATHERED_BEAM.get();
            s.floor = st(ModBlocks.WEATHERED_PLANKS);
            s.roof = st(ModBlocks.THATCH);
            s.roofStairs = ModBlocks.THATCH_STAIRS.get();
            s.roofSlab = ModBlocks.THATCH_SLAB.get();
            int v = Variants.pick(c, 3);
            // Here the flip depends on the variant itself and not on a separate roll.
            c.flip(v == 2);

            // Each entry is {minX, minZ, maxX, maxZ}; outside() reads them as inclusive bounds.
            int[][] houses = {{-15, -12, -8, -6}, {4, -14, 12, -8}, {-13, 4, -6, 11}, {6, 3, 14, 9}};
            for (int i = 0; i < houses.length; i++) {
                int[] h = houses[i];
                // In variant 1 house 3 is not built, but outside() still counts its rectangle, so
                // no ash is heaped on its empty plot.
                if (i == 3 && v == 1) continue; // missing in this variant
                // The boolean is true when the x span is larger than the z span. That is true for
                // houses 0, 1 and 3 (7 over 6 and 8 over 6) and false for house 2 (7 and 7).
                // Even-numbered houses face south.
                FolkKit.house(c, s, h[0], h[1], h[2], h[3], 4, h[2] - h[0] > h[3] - h[1],
                        i % 2 == 0 ? Direction.SOUTH : Direction.NORTH, 3, 1, 0.2);
            }
            // The first house: a loft opening with a ladder, a table with a
            // letter, and two heads on the seats.
            int[] h = houses[0];
            // Java division truncates toward zero, so house 0 gives mx = −23 / 2 = −11 and mz =
            // −18 / 2 = −9.
            int mx = (h[0] + h[2]) / 2, mz = (h[1] + h[3]) / 2;
            // Opens a 2×5 shaft from y = 5 to 9 beside the centre, and the ladder at mx + 2 rises
            // into it.
            for (int y = 5; y <= 9; y++) { c.set(mx + 1, y, mz, AIR); c.set(mx + 2, y, mz, AIR); }
            FolkKit.ladder(c, mx + 2, mz - 1, 1, 6, Direction.SOUTH);
            c.fill(mx - 1, 1, mz + 1, mx, 1, mz + 1, FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), true));
            c.set(mx - 1, 2, mz + 1, Blocks.f_50145_.m_49966_().m_61124_(BlockStateProperties.f_61412_, 1));
            c.lore(mx, 2, mz + 1, Direction.NORTH, "ash_1", ModBlocks.LETTER.get());
            c.set(mx - 1, 1, mz, FolkKit.stairs(ModBlocks.WEATHERED_STAIRS.get(), Direction.NORTH, false));
            c.set(mx, 1, mz, FolkKit.stairs(ModBlocks.WEATHERED_STAIRS.get(), Direction.NORTH, false));
            // Sets the SkullBlock property f_56314_ to 8 on one seat and 7 on the other.
            c.set(mx - 1, 2, mz, Blocks.f_50310_.m_49966_().m_61124_(SkullBlock.f_56314_, 8));
            c.set(mx, 2, mz, Blocks.f_50310_.m_49966_().m_61124_(SkullBlock.f_56314_, 7));
            c.chest(h[0] + 1, 1, h[1] + 1, Direction.SOUTH, loot("hearth_home"));
            c.set(mx - 2, 3, mz - 1, FolkKit.lantern(s, true));

            // Ash drifts outside the houses, thinning towards the edge.
            for (int x = -20; x <= 20; x++) for (int z = -20; z <= 20; z++) {
                if (!c.columnInChunk(x, z)) continue;
                // edge is 1 within radius 14 and falls linearly to 0 at radius 20. With noise 0.5
                // and x ≥ 0, the depth is round(1.2 + 1.7) = 3 at the centre and round(2.9 × 0.5)
                // = 1 at radius 17. West of x = 0, 0.6 is added before scaling.
                double edge = 1 - Math.max(0, (Math.hypot(x, z) - 14) / 6);
                int depth = (int) Math.round((1.2 + 3.4 * c.noise(x, 831.0, z, 7.0) + (x < 0 ? 0.6 : 0.0)) * Math.max(0, edge));
                for (int y = 0; y <= depth; y++) {
                    // Layer y = 0 runs even when depth is 0. So the two surface kinds are turned
                    // to ashen soil across the whole 41×41 square, under houses too.
                    if (y == 0) {
                        if (c.get(x, 0, z).m_60713_(Blocks.f_50440_) || c.get(x, 0, z).m_60713_(Blocks.f_50493_))
                            c.set(x, 0, z, st(ModBlocks.ASHEN_SOIL));
                    } else if (c.get(x, y, z).m_60795_() && outside(x, z, houses)) {
                        c.set(x, y, z, st(ModBlocks.ASHEN_SOIL));
                    }
                }
            }
            FolkKit.well(c, s, 0, 0, false, true);
            // Runs after the well is built and overwrites its centre column from y = −5 to 0.
            for (int y = -5; y <= 0; y++) c.set(0, y, 0, st(ModBlocks.ASHEN_SOIL)); // well choked with ash
            FolkKit.deadTree(c, -3, 3, -3, 5, st(ModBlocks.CHARRED_BEAM));
            FolkKit.deadTree(c, 15, 3, -2, 6, st(ModBlocks.CHARRED_BEAM));

            c.spawn(1, 5, 4, ModEntities.EMBER_WRAITH.get(), null);
        }

        /**
         * Returns false as soon as (x, z) lies in any rectangle, inclusive on all four sides. It
         * returns true for an empty array.
         */
        private static boolean outside(int x, int z, int[][] houses) {
            for (int[] h : houses) if (x >= h[0] && x <= h[2] && z >= h[1] && z <= h[3]) return false;
            return true;
        }
    }

    /**
     * Draws a foundry shed with three furnace bays and chimney stacks, fittings, a loft, slag
     * mounds, a rail spur, a cart, a shrine and two spawned entities.
     */
    public static class Foundry implements Modules.Module {
        @Override public int[] bounds(CompoundTag p) { return new int[]{-25, -14, -25, 25, 40, 25}; }

        @Override public void build(Canvas c, CompoundTag p) {
            FolkKit.Style s = FolkKit.ash();
            int v = Variants.pick(c, 3);
            c.flip(Variants.roll(c, 2) < 0.5);
            Palette dark = RuinKit.dark(0.45);

            // The shed, with three furnace bays along its back wall.
            for (int x = -12; x <= 12; x++) for (int z = -6; z <= 6; z++) {
                if (!c.columnInChunk(x, z)) continue;
                boolean edge = Math.abs(x) == 12 || Math.abs(z) == 6;
                c.foundation(x, z, -1, 14, dark);
                c.set(x, 0, z, c.rand(x, 841, z) < 0.7 ? RuinKit.gloamTiles() : st(ModBlocks.ASHEN_SOIL));
                c.clear(x, 1, z, x, 18, z);
                if (edge) for (int y = 1; y <= 8; y++) {
                    // floorMod keeps negative x in the same pattern. Windows fall at x = −10, −6,
                    // −2, 2, 6 and 10 on the long walls, y 4 to 6; plain % would give −2 at x = −2
                    // and miss it.
                    boolean window = y >= 4 && y <= 6 && Math.abs(z) == 6 && Math.floorMod(x, 4) == 2;
                    c.set(x, y, z, window ? Palette.of(Blocks.f_50183_.m_49966_()) : dark);
                }
            }
            // Opens a 3-wide, 4-high door in the front wall, and the beam at y = 5 spans it.
            c.clear(-1, 1, 6, 1, 4, 6);
            c.fill(-2, 5, 6, 2, 5, 6, s.beam(Direction.Axis.X));
            FolkKit.gable(c, s, -12, -6, 12, 6, 8, true, v == 2 ? 0.7 : 0.15);
            int[] bays = {-8, 0, 8}, tops = {22, 28, 20};
            for (int i = 0; i < 3; i++) {
                int bx = bays[i];
                // One bay is dead: bay 0 in variant 1 and bay 2 otherwise. So with v = 0 the bays
                // at x = −8 and 0 are live and the one at x = 8 is not.
                boolean live = i != (v == 1 ? 0 : 2);
                // Sets a row of three facing blocks, then replaces its centre with a block chosen
                // by live, and repeats this at y = 2 inside the dark fill.
                c.fill(bx - 1, 1, -5, bx + 1, 1, -5, Blocks.f_50620_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH));
                c.set(bx, 1, -5, live ? Blocks.f_50450_.m_49966_() : Blocks.f_50730_.m_49966_());
                c.set(bx, 1, -4, Blocks.f_50183_.m_49966_());
                c.fill(bx - 1, 2, -5, bx + 1, 3, -5, dark);
                c.set(bx, 2, -5, live ? Blocks.f_50450_.m_49966_() : Blocks.f_50730_.m_49966_());
                c.set(bx, 2, -4, Blocks.f_50332_.m_49966_());
                // In variant 1 the dead bay 0 gets only a 7-high, non-smoking stack and a rubble
                // strip from z = −22 to −10. The other bays get stacks of height tops[i] that
                // smoke when live.
                if (i == 0 && v == 1) {
                    stack(c, dark, bx, -8, 7, false); RuinKit.rubble(c, bx - 2, -22, bx + 2, -10, 1, 0.55);
                } else stack(c, dark, bx, -8, tops[i], live);
            }
            // Floor fittings and water cauldrons.
            for (int x = -6; x <= 6; x += 4) { c.set(x, 1, 1, Blocks.f_50405_.m_49966_()); c.set(x + 1, 1, 1, Blocks.f_50405_.m_49966_()); }
            c.set(-9, 1, 3, Blocks.f_50322_.m_49966_());
            c.set(9, 1, 3, Blocks.f_50324_.m_49966_());
            c.set(10, 1, 1, Blocks.f_50623_.m_49966_());
            // Each of the three cauldrons has its LayeredCauldronBlock property f_153514_ set to
            // 3.
            for (int x = -3; x <= -1; x++) c.set(x, 1, 4, Blocks.f_152476_.m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3));
            // Overhead beam with a hanging block.
            c.fill(-11, 8, 0, 11, 8, 0, s.beam(Direction.Axis.X));
            // The two-high column hangs from the beam at y = 8 and holds one block at y = 5.
            c.fill(3, 6, 0, 3, 7, 0, Blocks.f_50184_.m_49966_());
            c.set(3, 5, 0, Blocks.f_50075_.m_49966_());
            c.set(-5, 7, 0, FolkKit.lantern(s, true));
            c.set(7, 7, 0, FolkKit.lantern(s, true));
            // Loft with a ladder, a letter and a chest.
            c.fill(8, 5, -5, 11, 5, 5, FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), true));
            FolkKit.ladder(c, 8, 4, 1, 5, Direction.WEST);
            c.fill(10, 6, -3, 11, 6, -3, FolkKit.slab(ModBlocks.WEATHERED_SLAB.get(), true));
            c.lore(10, 7, -3, Direction.SOUTH, "foundry_1", ModBlocks.LETTER.get());
            c.chest(11, 6, 3, Direction.WEST, loot("hearth_hall"));
            c.barrel(-11, 1, 4, loot("hearth_forge"));
            c.barrel(-11, 1, 2, loot("hearth_forge"));

            // Slag mounds around the shed.
            Palette slag = (can, x, y, z) -> {
                // Adding y × 3 to the salt makes stacked cells differ. r is split at 0.45, 0.75
                // and 0.9 into four blocks.
                double r = can.rand(x, y * 3 + 843, z);
                return r < 0.45 ? Blocks.f_50730_.m_49966_()
                        : r < 0.75 ? Blocks.f_50137_.m_49966_()
                        : r < 0.9 ? Blocks.f_49994_.m_49966_() : Blocks.f_50450_.m_49966_();
            };
            FolkKit.mound(c, -16, 14, 7, 5, slag, slag);
            FolkKit.mound(c, 15, 16, 6, 4, slag, slag);
            FolkKit.mound(c, 19, -14, 5, 3, slag, slag);
            // A rail spur out of the door.
            for (int z = 7; z <= 18; z++) {
                c.set(0, 0, z, Blocks.f_49994_.m_49966_());
                c.set(0, 1, z, Blocks.f_50156_.m_49966_());
            }
            FolkKit.cart(c, s, 6, 12, Direction.SOUTH, true);
            c.set(-4, 0, 12, RuinKit.paving());
            c.shrine(-4, 1, 12, Direction.SOUTH, "Shrine of the Foundry");

            c.spawn(4, 1, 2, ModEntities.EMBER_WRAITH.get(), null);
            c.spawn(-8, 1, 14, ModEntities.EMBER_WRAITH.get(), null);
        }
    }

    /**
     * Draws a half-buried skeleton of ribs, a spine and a skull, plus a wayside note.
     */
    public static class GiantBones implements Modules.Module {
        @Override public int[] bounds(CompoundTag p) { return new int[]{-10, -10, -12, 10, 12, 14}; }

        @Override public void build(Canvas c, CompoundTag p) {
            int v = Variants.pick(c, 3);
            int sunk = (int) (Variants.roll(c, 2) * 2); // 0 or 1 blocks into the ground
            BlockState bone = Blocks.f_50453_.m_49966_();
            // The first four entries make a vertical run at reach 4, heights 0 to 3. The last
            // three curve inward at heights 4 and 5 and are laid along X.
            int[][] rib = {{4, 0}, {4, 1}, {4, 2}, {4, 3}, {3, 4}, {2, 5}, {1, 5}}; // {reach, height}

            // A row of ribs along a spine.
            if (v != 1) for (int i = 0; i < (v == 0 ? 6 : 4); i++) {
                int z = -8 + i * 3;
                int g = FolkKit.ground(c, 0, z);
                if (g == Integer.MIN_VALUE) continue;
                for (int side = -1; side <= 1; side += 2) {
                    // Each side of each rib is dropped with chance 0.15, keyed on position so it
                    // is the same each time.
                    if (c.chance(side, 851, z, 0.15)) continue; // a missing rib
                    // A broken rib keeps only its four vertical entries.
                    int broke = c.chance(side, 853, z, 0.3) ? 4 : rib.length;
                    for (int k = 0; k < broke; k++) {
                        // With sunk = 1 the height-0 entry lands on y = g and fails the y > g
                        // check, so no bone replaces the ground block.
                        int y = g + 1 + rib[k][1] - sunk;
                        if (y > g) c.set(side * rib[k][0], y, z,
                                bone.m_61124_(RotatedPillarBlock.f_55923_, k < 4 ? Direction.Axis.Y : Direction.Axis.X));
                    }
                }
                // The spine sits at g + 6 − sunk, the same level as the height-5 rib tops. It runs
                // three blocks from z, so it bridges the gap to the next rib.
                if (6 - sunk > 0) for (int dz = 0; dz < 3; dz++)
                    c.set(0, g + 6 - sunk, z + dz, bone.m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
            }

            // The skull.
            int sz = v == 1 ? 0 : 11;
            int g = FolkKit.ground(c, 0, sz);
            if (g != Integer.MIN_VALUE) {
                for (int x = -2; x <= 2; x++) for (int y = 1; y <= 4; y++) for (int z = -2; z <= 2; z++) {
                    // The 5×5×4 box keeps only its shell, minus two eye holes on the z = 2 face at
                    // y = 3 and an open jaw on the bottom layer where z > 0 and |x| < 2.
                    boolean shell = Math.abs(x) == 2 || y == 4 || z == -2 || z == 2 || y == 1;
                    boolean eye = z == 2 && y == 3 && Math.abs(x) == 1;
                    boolean jaw = y == 1 && z > 0 && Math.abs(x) < 2;
                    // This reduces to |x| = 2, y = 4 and |z| = 2, which removes the four top
                    // corners.
                    boolean corner = Math.abs(x) == 2 && (y == 4 || Math.abs(z) == 2) && y == 4 && Math.abs(z) == 2;
                    // With sunk = 1 the y = 1 layer maps to ground level and is dropped.
                    if (shell && !eye && !jaw && !corner && g + y - sunk > g)
                        c.set(x, g + y - sunk, sz + z, bone);
                }
            }
            // The note sits four blocks past the skull's centre in z, at x = 3.
            Wayside.note(c, 3, sz + 4, "bones_1");
        }
    }
}
