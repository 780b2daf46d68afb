/*
 * Registers seven high-country structure modules and draws each one into a Canvas when its build
 * method is called. register() pairs every module with a one-piece layout under the same name
 * through add(). Each module class reports a fixed six-number box from bounds() and places blocks,
 * containers, lore, shrines and spawns in build(). frozen(), iceSpire() and sled() are shared
 * drawing helpers used by several modules. Most choices come from Variants.pick/roll or the
 * canvas's rand/chance, keyed by a position and a fixed salt number.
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.RegistryObject;

/**
 * High-country modules: a frozen camp, an ice tower, wayside finds, a
 * minster, a shepherd's fold and a barrow.
 */
public final class HighCountry {

    private HighCountry() {}

    /**
     * Each line registers the module and its layout under one name; the two numbers are the radius
     * and slope passed to Layouts.single, e.g. kingsbarrow's radius 25 equals its bounds'
     * horizontal half-width.
     */
    public static void register() {
        add("frozen_expedition", new Expedition(), 12, 10);
        add("icebound_tower", new IceTower(), 8, 10);
        add("frozen_traveller", new Traveller(), 4, 4);
        add("cairn", new Cairn(), 4, 5);
        add("rime_minster", new Minster(), 21, 12);
        add("shepherd_fold", new Fold(), 13, 10);
        add("kingsbarrow", new Barrow(), 25, 12);
    }

    /**
     * The module is registered before its layout; the false and 0 passed to Layouts.single are the
     * same for all seven modules.
     */
    private static void add(String name, Modules.Module module, int radius, int slope) {
        Modules.register(name, module);
        Layouts.register(name, Layouts.single(name, radius, slope, false, 0));
    }

    /**
     * Resolves the registry entry and takes its state from the no-argument call;
     * RegistryObject.get() throws if the entry is not yet registered, so this may only run once
     * registries are filled.
     */
    private static BlockState st(RegistryObject<? extends Block> b) {
        return b.get().m_49966_();
    }

    /** A frozen figure: two stacked blocks topped by a skull turned at random. */
    static void frozen(Canvas c, int x, int y, int z) {
        // The caller supplies y as the height of the lowest block, e.g. ground + 1; the figure
        // fills y, y + 1 and y + 2.
        c.set(x, y, z, Blocks.f_50354_.m_49966_());
        c.set(x, y + 1, z, Blocks.f_50126_.m_49966_());
        // The rotation roll uses salt 701 and is scaled by 16 and truncated, so a roll of 0.3
        // gives step 4 of the skull's sixteen rotation steps.
        c.set(x, y + 2, z, Blocks.f_50310_.m_49966_()
                .m_61124_(SkullBlock.f_56314_, (int) (c.rand(x, 701, z) * 16)));
    }

    /** An ice spire on the ground; tall ones get short buttresses on some sides. */
    static void iceSpire(Canvas c, int x, int z, int h) {
        // The spire ignores any caller height and stands on this column's own ground; a missing
        // ground (MIN_VALUE) draws nothing.
        int g = FolkKit.ground(c, x, z);
        if (g == Integer.MIN_VALUE) {
            return;
        }
        for (int y = 1; y <= h; y++) {
            // The top two layers take one block, layers above h/2 a second and the rest a third;
            // for h = 6, y 5–6 are the top, y 4 the middle and y 1–3 the base.
            FolkKit.soft(c, x, g + y, z, y > h - 2 ? Blocks.f_50126_.m_49966_()
                    : y > h / 2 ? Blocks.f_50354_.m_49966_() : Blocks.f_50568_.m_49966_());
        }
        // Only spires taller than 5 get buttresses: each of the four horizontal neighbours, with
        // its own ground, is rolled at 0.6 (salt 703) and rises h/3 blocks, e.g. 8 for h = 26.
        if (h > 5) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                int sg = FolkKit.ground(c, x + d.m_122429_(), z + d.m_122431_());
                if (sg != Integer.MIN_VALUE && c.chance(x + d.m_122429_(), 703, z + d.m_122431_(), 0.6)) {
                    for (int y = 1; y <= h / 3; y++) {
                        FolkKit.soft(c, x + d.m_122429_(), sg + y, z + d.m_122431_(), Blocks.f_50354_.m_49966_());
                    }
                }
            }
        }
    }

    /** One sledge: a four-block slab deck with cargo and a stair at its front end. */
    private static void sled(Canvas c, int x, int y, int z, boolean alongX, String loot) {
        // The deck runs four cells from (x, z) along +X or +Z; cell 1 holds a barrel with the
        // named loot table, or a plain block when loot is null; cell 2 holds cargo; cells 0 and 3
        // stay bare.
        for (int k = 0; k < 4; k++) {
            int px = alongX ? x + k : x, pz = alongX ? z : z + k;
            c.set(px, y, pz, FolkKit.slab(Blocks.f_50399_, false));
            if (k == 1) {
                if (loot != null) {
                    c.barrel(px, y + 1, pz, Mats.loot(loot));
                } else {
                    c.set(px, y + 1, pz, Blocks.f_50618_.m_49966_());
                }
            } else if (k == 2) {
                c.set(px, y + 1, pz, Blocks.f_50041_.m_49966_());
            }
        }
        // The stair sits one cell before cell 0, on the −X or −Z side, so a sledge covers five
        // cells in all.
        c.set(alongX ? x - 1 : x, y, alongX ? z : z - 1,
                FolkKit.stairs(Blocks.f_50269_, alongX ? Direction.WEST : Direction.NORTH, false));
    }

    // ---- camps and towers ----

    /**
     * The Frozen Expedition — a dead camp in the snow: three tents, an unlit
     * fire, frozen figures, sledges and a last letter.
     */
    public static class Expedition implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // The box is given as three lows then three highs: −14..14 on both horizontal axes and
            // −12..14 vertically.
            return new int[] {-14, -12, -14, 14, 14, 14};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.frost();
            // The variant is compared below against 0, 1 and 2.
            int v = Variants.pick(c, 3);
            // Flip is set by roll salt 2 before anything is drawn.
            c.flip(Variants.roll(c, 2) < 0.5);
            FolkKit.fireRing(c, 0, 1, 0, false); // unlit
            // The first tent's last argument is true only in variant 2; the third tent's is rolled
            // at 0.5 with salt 711.
            FolkKit.tent(c, -7, 1, -3, false, 4, Blocks.f_50041_, v == 2);
            FolkKit.tent(c, 5, 1, -6, true, 3, Blocks.f_50041_, false);
            FolkKit.tent(c, 6, 1, 4, true, 3, Blocks.f_50097_, c.chance(6, 711, 4, 0.5));
            frozen(c, 2, 1, 1);
            frozen(c, -1, 1, 2);
            // Variants 1 and 2 get a third figure.
            if (v != 0) {
                frozen(c, -5, 1, 6);
            }
            c.set(1, 1, -1, Blocks.f_50256_.m_49966_());
            sled(c, -4, 1, 7, true, "hearth_cold");
            sled(c, -10, 1, 6, true, null);
            if (v == 1) { // a second party's sledges
                sled(c, 3, 1, 9, true, "hearth_poor");
                sled(c, 9, 1, 9, true, null);
            }
            FolkKit.banner(c, s, -2, 1, -6, 4, Blocks.f_50417_, 4);
            c.set(-3, 1, -1, FolkKit.slab(Blocks.f_50399_, true));
            c.lore(-3, 2, -1, Direction.SOUTH, "exped_1", ModBlocks.LETTER.get());
            // These four cells are set at y = 2, one above the camp's ground level of 1.
            for (int[] at : new int[][] {{-4, -2}, {3, -3}, {4, 1}, {-2, 5}}) {
                c.set(at[0], 2, at[1], Blocks.f_50033_.m_49966_());
            }
            c.spawn(2, 1, -4, ModEntities.FROST_WEAVER.get(), null);
            // A second weaver is spawned when roll salt 3 falls below 0.4.
            if (Variants.roll(c, 3) < 0.4) {
                c.spawn(-6, 1, 3, ModEntities.FROST_WEAVER.get(), null);
            }
            // Spire x is −11 + roll × 22 and z is −11 + roll × 6, placing them toward the north;
            // height is 2 + roll × 4, so rolls of 0.5 give (0, −8) and height 4, and with rolls
            // under 1 no spire tops 5 or gets buttresses.
            for (int i = 0; i < 5; i++) {
                iceSpire(c, -11 + (int) (Variants.roll(c, 10 + i) * 22), -11 + (int) (Variants.roll(c, 30 + i) * 6),
                        2 + (int) (Variants.roll(c, 50 + i) * 4));
            }
            FolkKit.snowOn(c, -13, -13, 13, 13, 8, 0.8);
        }
    }

    /**
     * The Ice Tower — a hollow tower of rime bricks with a slab floor every
     * sixth layer, a ladder, battlements and an ice crag against its west
     * wall; one variant is broken off short.
     */
    public static class IceTower implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-10, -12, -10, 10, 30, 10};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.frost();
            int v = Variants.pick(c, 3);
            // Walls mix intact and cracked rime bricks at the 0.5 weight given to
            // Palette.weathered.
            Palette wall = Palette.weathered(st(ModBlocks.RIME_BRICKS),
                    st(ModBlocks.CRACKED_RIME_BRICKS), st(ModBlocks.RIME_BRICKS), 0.5);
            int h = v == 2 ? 13 : 17; // variant 2 is broken off short
            // The tower's 7 × 7 footprint runs −3..3 on both axes; columns that columnInChunk
            // rejects are skipped whole.
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    if (!c.columnInChunk(x, z)) {
                        continue;
                    }
                    boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                    c.foundation(x, z, -1, 14, wall);
                    c.set(x, 0, z, wall);
                    for (int y = 1; y <= h; y++) {
                        // Broken towers take each column's standing height from RuinKit.standing
                        // with a 0.4 weight, and wall cells above it are set to air, which carves
                        // the ragged top; intact towers keep the full h.
                        int stands = v == 2 ? RuinKit.standing(c, x, z, h, 0.4) : h;
                        if (edge) {
                            c.set(x, y, z, y <= stands ? wall : Palette.of(Canvas.AIR));
                        } else { // interior: a slab floor every sixth layer, and a roof on intact towers
                            // Interior slabs fall at y = 6 and 12; intact towers also get a roof
                            // slab at y = h = 17, while broken ones (h = 13) have no roof.
                            c.set(x, y, z, y % 6 == 0 || (v != 2 && y == h) ? Palette.of(FolkKit.slab(Blocks.f_50399_, true))
                                    : Palette.of(Canvas.AIR));
                        }
                    }
                    // Java's % gives −1 for odd negative sums, so the test still picks even sums:
                    // (−3, −1) sums to −4 and gets a merlon, (−3, 0) sums to −3 and does not.
                    if (edge && v != 2 && (x + z) % 2 == 0) {
                        c.set(x, h + 1, z, wall); // battlement
                    }
                }
            }
            // These two blocks replace the wall at x = 0 on the z = 3 side, at heights 1 and 2.
            c.fill(0, 1, 3, 0, 2, 3, Blocks.f_50568_.m_49966_());
            // y starts at 4 and steps by 6 while below h − 2, so openings are cut at heights 8 and
            // 14 in the x = 3 and z = −3 walls for both tower heights.
            for (int y = 4; y < h - 2; y += 6) { // slit windows
                c.set(3, y + 4, 0, Canvas.AIR);
                c.set(0, y + 4, -3, Canvas.AIR);
            }
            // an ice crag banked against the west wall
            for (int z = -4; z <= 4; z++) {
                // The crag column's height scales h by 0.45 + 0.5 × noise (salt 721); with noise
                // 0.5 and h = 17 that is 17 × 0.7 = 11.9, truncated to 11, and its top two layers
                // use a different block.
                int reach = (int) (h * (0.45 + 0.5 * c.noise(-4, 721, z, 3.0)));
                for (int y = 1; y <= reach; y++) {
                    FolkKit.soft(c, -4, y, z, y > reach - 2 ? Blocks.f_50126_.m_49966_() : Blocks.f_50354_.m_49966_());
                }
                // Half the crag columns (salt 723) get an outer layer at x = −5 rising half as
                // high.
                if (c.chance(-5, 723, z, 0.5)) {
                    for (int y = 1; y <= reach / 2; y++) {
                        FolkKit.soft(c, -5, y, z, Blocks.f_50354_.m_49966_());
                    }
                }
            }
            // a stepped ice ramp up the outside of the east wall
            for (int k = 0; k <= 6; k++) {
                for (int y = 1; y <= k; y++) {
                    c.set(4, y, 3 - k, y == k ? Blocks.f_50354_.m_49966_() : Blocks.f_50568_.m_49966_());
                }
            }
            // openings in the east wall at the top of the ramp, a ladder inside
            c.clear(3, 7, -3, 3, 8, -3);
            c.clear(3, 7, -2, 3, 8, -2);
            FolkKit.ladder(c, -2, 2, 1, h - 1, Direction.NORTH);
            // These two states are set after the ladder and the slab floors, so they replace
            // whatever those left at heights 6 and 12 of the ladder column.
            c.set(-2, 6, 2, Blocks.f_50155_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH));
            c.set(-2, 12, 2, Blocks.f_50155_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH));
            // The bed, slab and letter rest on the first slab floor at y = 6.
            FolkKit.bed(c, 1, 7, 1, Direction.SOUTH, Blocks.f_50017_);
            c.set(-1, 7, -2, FolkKit.slab(Blocks.f_50399_, true));
            c.lore(-1, 8, -2, Direction.SOUTH, "icetower_1", ModBlocks.LETTER.get());
            c.barrel(2, 1, -2, Mats.loot("hearth_cold"));
            c.set(1, 2, 1, Blocks.f_50033_.m_49966_());
            c.set(-1, 1, -1, Blocks.f_50033_.m_49966_());
            c.spawn(0, 1, 0, ModEntities.FROST_WEAVER.get(), null);
            if (v != 2) { // intact towers: a cache up high and a fire on the roof
                // The chest at y = 13 rests on the second slab floor at y = 12.
                c.chest(1, 13, 1, Direction.WEST, Mats.loot("hearth_cache"));
                c.set(-2, h, 2, Blocks.f_50155_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH));
                c.set(0, h + 1, 0, FolkKit.campfire(false));
            }
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    // For each ring cell at distance 4, the solid test looks at the tower's edge
                    // cell one step inward at height h; for (4, 2) that is (3, h, 2) and for (2,
                    // 4) it is (1, h, 3). A spire is only rolled beside wall that stands to the
                    // full height, and its height is 1 + rand × 3.
                    if (Math.max(Math.abs(x), Math.abs(z)) == 4 && c.chance(x, 725, z, 0.3)
                            && c.isSolid(x > 0 ? x - 1 : x < 0 ? x + 1 : x, h,
                            z > 3 ? z - 1 : z < -3 ? z + 1 : z)) {
                        iceSpire(c, x, z, 1 + (int) (c.rand(x, 727, z) * 3));
                    }
                }
            }
            // The snow pass reaches up to h + 3, above the battlements and rooftop fire.
            FolkKit.snowOn(c, -9, -9, 9, 9, h + 3, 0.75);
        }
    }

    // ---- wayside finds ----

    /** The Frozen Traveller — a lone frozen figure with its barrel of goods. */
    public static class Traveller implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-6, -8, -6, 6, 10, 6};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            int v = Variants.pick(c, 3);
            // Without ground at the centre nothing at all is placed.
            int g = FolkKit.ground(c, 0, 0);
            if (g == Integer.MIN_VALUE) {
                return;
            }
            frozen(c, 0, g + 1, 0);
            // In variant 1 a second figure stands one cell east on its own ground; variant 2 gets
            // an unlit fire ring two cells south.
            if (v == 1) {
                int g2 = FolkKit.ground(c, 1, 0);
                if (g2 != Integer.MIN_VALUE) {
                    frozen(c, 1, g2 + 1, 0); // they went down together
                }
            } else if (v == 2) {
                int fg = FolkKit.ground(c, 0, 2);
                if (fg != Integer.MIN_VALUE) {
                    FolkKit.fireRing(c, 0, fg + 1, 2, false); // a cold fire
                }
            }
            // Each item checks its own column's ground and is skipped if none is found.
            int pg = FolkKit.ground(c, -1, 1);
            if (pg != Integer.MIN_VALUE) {
                c.barrel(-1, pg + 1, 1, Mats.loot("hearth_poor"));
            }
            int sg = FolkKit.ground(c, -1, -1);
            if (sg != Integer.MIN_VALUE) {
                c.fill(-1, sg + 1, -1, -1, sg + 2, -1, Blocks.f_50479_.m_49966_());
            }
            Wayside.note(c, 2, 1, "frozen_1");
            // These spires are 3 and 2 high, so neither gets buttresses.
            iceSpire(c, -3, -2, 3);
            iceSpire(c, 3, -3, 2);
            FolkKit.snowOn(c, -5, -5, 5, 5, 6, 0.8);
        }
    }

    /** The Cairn — one or three stone piles with a note, sometimes a candle. */
    public static class Cairn implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-7, -8, -7, 7, 10, 7};
        }

        private static void pile(Canvas c, int x, int z, int h) {
            int g = FolkKit.ground(c, x, z);
            if (g == Integer.MIN_VALUE) {
                return;
            }
            for (int y = 1; y <= h; y++) {
                // The salt y × 5 + 731 rolls each layer separately, e.g. 736 at y = 1; r under 0.4
                // gives one block, under 0.7 ruinstone, otherwise a third block, and the top layer
                // is always a slab.
                double r = c.rand(x, y * 5 + 731, z);
                c.set(x, g + y, z, y == h ? RuinKit.slab(false)
                        : r < 0.4 ? Blocks.f_50652_.m_49966_()
                        : r < 0.7 ? RuinKit.ruinstone() : Blocks.f_50079_.m_49966_());
            }
            for (int dx = -1; dx <= 1; dx++) { // loose stones around the base
                for (int dz = -1; dz <= 1; dz++) {
                    int sg = FolkKit.ground(c, x + dx, z + dz);
                    // Only piles of 3 or more get loose stones, and never in the centre cell: edge
                    // neighbours are rolled at 0.9, corners at 0.55.
                    if ((dx != 0 || dz != 0) && sg != Integer.MIN_VALUE && h >= 3) {
                        boolean side = dx == 0 || dz == 0;
                        if (c.chance(x + dx, 733, z + dz, side ? 0.9 : 0.55)) {
                            // Edge neighbours get a full block on a further 0.6 roll, otherwise a
                            // slab; corners always get a slab, and edges of piles 4 or more high
                            // may get a second slab above.
                            FolkKit.soft(c, x + dx, sg + 1, z + dz,
                                    side && c.chance(x + dx, 735, z + dz, 0.6)
                                    ? Blocks.f_50652_.m_49966_() : RuinKit.slab(false));
                            if (side && h >= 4 && c.chance(x + dx, 737, z + dz, 0.5)) {
                                FolkKit.soft(c, x + dx, sg + 2, z + dz, RuinKit.slab(false));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            int v = Variants.pick(c, 3);
            if (v == 0) {
                // The single pile is 4 + roll × 2 high, so a roll of 0.6 gives 5; in variant 1 the
                // pile of height 2 has no loose stones.
                pile(c, 0, 0, 4 + (int) (Variants.roll(c, 2) * 2));
            } else if (v == 1) {
                pile(c, -4, 1, 2);
                pile(c, 0, 0, 3);
                pile(c, 4, -1, 4);
            } else {
                pile(c, 0, 0, 3); // with a banner beside it
                int g = FolkKit.ground(c, 1, 1);
                if (g != Integer.MIN_VALUE) {
                    FolkKit.banner(c, FolkKit.moor(), 1, g + 1, 1, 3, Blocks.f_50414_, 2);
                }
            }
            int g = FolkKit.ground(c, 0, 2);
            // The candle appears on a 0.6 roll (salt 3), and roll salt 4 chooses its boolean
            // argument.
            if (g != Integer.MIN_VALUE && Variants.roll(c, 3) < 0.6) {
                FolkKit.soft(c, 0, g + 1, 2, FolkKit.candles(1, Variants.roll(c, 4) < 0.5));
            }
            Wayside.note(c, -2, 2, "cairn_1");
        }
    }

    // ---- chapels ----

    /**
     * The Rime Minster — a ruined chapel with two towers, ringed by ice
     * spires, with a shrine before its front.
     */
    public static class Minster implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-22, -16, -22, 22, 50, 22};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            int v = Variants.pick(c, 3);
            c.flip(v == 2);
            // The chapel's walls and roof-hole amount come from the look registered under this
            // name.
            Chapels.Look k = Chapels.look("rimewater_highlands");
            // Decay runs from 0.3 up, e.g. 0.5 for a roll of 0.5, and is shared by the nave,
            // furnishings and towers.
            double decay = 0.3 + 0.4 * Variants.roll(c, 2);
            int z1 = -16, z2 = 10;
            // z1 is the back and z2 the front; the parts are drawn in this order, so later calls
            // draw over earlier ones.
            Chapels.vestry(c, k, z1 + 2, z1 + 6, "minster_1");
            Chapels.nave(c, k, z1, z2, decay);
            Chapels.roof(c, k, z1, z2, k.holes * 0.6);
            Chapels.front(c, k, z2, true);
            Chapels.furnish(c, k, z1, z2, decay);
            // The first tower is drawn through a canvas offset by −8 in x, and the second, 3
            // blocks shorter, through one offset by +8.
            int tall = Chapels.ridge() + 9;
            Chapels.tower(c.at(-8, 0, 0), k, z2 - 4, tall, decay);
            if (v == 1) {
                // the second tower has fallen to a stump overgrown with ice
                for (int x = 6; x <= 10; x++) {
                    for (int z = z2 - 4; z <= z2; z++) {
                        boolean edge = x == 6 || x == 10 || z == z2 - 4 || z == z2;
                        if (c.columnInChunk(x, z)) {
                            c.foundation(x, z, 0, 14, k.wall);
                            if (edge) {
                                c.fill(x, 1, z, x, RuinKit.standing(c, x, z, 9, 0.5), z, k.wall);
                            }
                        }
                    }
                }
                // The 26-high centre spire qualifies for 8-high buttresses.
                iceSpire(c, 8, z2 - 2, 26);
                iceSpire(c, 7, z2 - 1, 17);
                iceSpire(c, 9, z2 - 3, 13);
            } else {
                Chapels.tower(c.at(8, 0, 0), k, z2 - 4, tall - 3, decay);
            }
            Chapels.rime(c, z1, z2);
            // a ring of ice spires
            for (int i = 0; i < 22; i++) {
                // Spires lie on an ellipse with z radius r from 15 and x radius 0.75 r, shifted 3
                // north; those with |x| ≤ 6 in front of z2 are skipped to keep the front clear.
                // For i = 5 and r = 15, x = round(1.6) = 2 and z = round(14.85) − 3 = 12, so it is
                // skipped.
                double a = i * Math.PI * 2 / 22;
                double r = 15 + 5 * Variants.roll(c, 60 + i);
                int x = (int) Math.round(Math.cos(a) * r * 0.75);
                int z = (int) Math.round(Math.sin(a) * r) - 3;
                if (Math.abs(x) > 6 || z <= z2) {
                    // Every fourth spire may grow up to 16 extra blocks, the others up to 8.
                    iceSpire(c, x, z, 4 + (int) (Variants.roll(c, 90 + i) * (i % 4 == 0 ? 16 : 8)));
                }
            }
            // an ice pillar on the roof ridge
            for (int y = 1; y <= 9; y++) {
                // The pillar rises 9 blocks above the ridge at z = −4: four base layers, three
                // middle and two top.
                c.set(0, Chapels.ridge() + y, -4,
                        y > 7 ? Blocks.f_50126_.m_49966_() : y > 4 ? Blocks.f_50354_.m_49966_() : Blocks.f_50568_.m_49966_());
            }
            c.chest(-2, 2, z1 + 1, Direction.SOUTH, Mats.loot("hearth_hall"));
            // the shrine on its plinth before the front
            c.set(4, 0, z2 + 6, st(ModBlocks.CHISELED_RIME_BRICKS));
            c.shrine(4, 1, z2 + 6, Direction.WEST, "Shrine of the Rime Minster");
            FolkKit.tread(c, -1, z2 + 1, 1, z2 + 9, (canvas, x, y, z) -> st(ModBlocks.RIME_BRICKS), 0.7);
            FolkKit.snowOn(c, -20, -20, 20, 20, Chapels.ridge() + 30, 0.7);
        }
    }

    // ---- steadings ----

    /** The Shepherd's Fold — a cottage beside a round stone sheep pen. */
    public static class Fold implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-15, -12, -15, 15, 14, 15};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.moor();
            int v = Variants.pick(c, 3);
            c.flip(v == 2);
            // kept decides the cottage's state, whether the pen walls stand whole, the cauldron,
            // the sheep and the lamp.
            boolean kept = Variants.roll(c, 2) < 0.5;
            Steads.cottage(c, s, -11, -5, -4, 1, true, Direction.EAST, 3, kept ? 0 : 1, 0.4, kept, "fold_1", "hearth_home");
            // the pen: a low round stone wall, open on its west side
            Palette stone = RuinKit.stone(0.6);
            for (int x = -7; x <= 7; x++) {
                for (int z = -7; z <= 7; z++) {
                    double d = Math.hypot(x, z);
                    // The pen is centred at (5, 3); x and z are offsets from that centre and wx,
                    // wz the canvas cells.
                    int wx = 5 + x, wz = 3 + z;
                    // The wall is the ring 5.6 < d ≤ 6.7, left open where x < −4 and |z| ≤ 1; at
                    // (−6, 0), d = 6 falls in the gap, while (−6, 2), d ≈ 6.32, is walled, so the
                    // west gate is three cells wide.
                    if (d > 5.6 && d <= 6.7 && (x >= -4 || Math.abs(z) > 1) && c.columnInChunk(wx, wz)) {
                        c.foundation(wx, wz, 0, 10, stone);
                        // Kept pens have two-high walls; otherwise each column stands as
                        // RuinKit.standing gives with a 0.6 weight, and columns with 0 keep only
                        // their foundation.
                        int stands = kept ? 2 : RuinKit.standing(c, wx, wz, 2, 0.6);
                        if (stands > 0) {
                            c.fill(wx, 1, wz, wx, stands, wz, stone);
                        }
                    } else if (d <= 5.6 && c.chance(wx, 741, wz, 0.3) && c.columnInChunk(wx, wz)) {
                        c.set(wx, 0, wz, Blocks.f_50546_.m_49966_()); // worn pen floor
                    }
                }
            }
            // Both blocks sit inside the pen, three cells east of its centre.
            c.set(8, 1, 5, Blocks.f_50335_.m_49966_());
            c.set(8, 1, 6, Blocks.f_50335_.m_49966_());
            // A kept fold gets a layered cauldron at level 3, otherwise a different block.
            c.set(3, 1, 0, kept ? Blocks.f_152476_.m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3)
                    : Blocks.f_50256_.m_49966_());
            if (kept) { // sheep in the pen
                c.spawn(5, 1, 3, EntityType.f_20520_, null);
                c.spawn(6, 1, 5, EntityType.f_20520_, null);
                if (v == 0) {
                    c.spawn(3, 1, 5, EntityType.f_20520_, null);
                }
            }
            FolkKit.woodpile(c, -3, -5, -3, -3, 1, Direction.Axis.Z);
            FolkKit.lampPost(c, s, -2, 1, 3, 3, kept);
            if (v == 1) {
                FolkKit.grave(c, -9, 6, Direction.SOUTH, true); // the shepherd's plot
            }
        }
    }

    // ---- barrows ----

    /**
     * The Kingsbarrow — a turf mound over stone chambers: a long entrance
     * chamber, a central chamber with two side crypts, and a sealed back
     * chamber holding the cache; standing stones ring the top and low stones
     * its foot, with a shrine outside the entrance.
     */
    public static class Barrow implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-25, -14, -25, 25, 26, 25};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            int v = Variants.pick(c, 3);
            Palette stone = RuinKit.stone(0.7);
            Palette earth = Palette.of(Blocks.f_50493_.m_49966_());
            // The turf roll uses only x and z (salt 751), so it is the same for every y in a
            // column: 85% one block, otherwise the other.
            Palette turf = (canvas, x, y, z) -> canvas.rand(x, 751, z) < 0.85 ? Blocks.f_50440_.m_49966_()
                    : Blocks.f_152544_.m_49966_();
            // The mound is built first, so the chamber loop below carves into it.
            FolkKit.mound(c, 0, 0, 17.0, 9.0, earth, turf);
            // the rooms, as (minX, minZ, maxX, maxZ, height)
            int[][] rooms = {
                {-1, 2, 1, 17, 3}, // the long chamber, north -> south
                {-3, -3, 3, 3, 5}, // the central chamber
                {-7, -1, -4, 1, 3}, // west crypt
                {4, -1, 7, 1, 3}, // east crypt
                {-1, -7, 1, -4, 3}, // the back chamber, into the north of the mound
            };
            for (int[] room : rooms) {
                // Each room is walled as a shell one cell wider than its interior, from floor y =
                // 0 to height + 1.
                for (int x = room[0] - 1; x <= room[2] + 1; x++) {
                    for (int z = room[1] - 1; z <= room[3] + 1; z++) {
                        if (!c.columnInChunk(x, z)) {
                            continue;
                        }
                        boolean in = x >= room[0] && x <= room[2] && z >= room[1] && z <= room[3];
                        for (int y = 0; y <= room[4] + 1; y++) {
                            if (in && y >= 1 && y <= room[4]) {
                                c.set(x, y, z, Canvas.AIR);
                            } else if (!c.get(x, y, z).m_60795_() || y == 0) {
                                boolean cut = false; // another room owns this block
                                // A cell inside any room's hollow is left alone, whatever the loop
                                // order: the long chamber's north wall at z = 1, y 1..3 lies
                                // inside the central chamber, so the two rooms connect, as do the
                                // crypts and the back chamber at z = −3.
                                for (int[] o : rooms) {
                                    cut |= x >= o[0] && x <= o[2] && z >= o[1] && z <= o[3]
                                            && y >= 1 && y <= o[4];
                                }
                                if (!cut) {
                                    c.set(x, y, z, y == 0 ? RuinKit.floor() : stone);
                                }
                            }
                        }
                    }
                }
            }
            // a stepped cap over the central chamber
            c.fill(-2, 6, -2, 2, 6, 2, stone);
            c.clear(-1, 6, -1, 1, 6, 1);
            c.fill(-1, 7, -1, 1, 7, 1, stone);
            c.set(0, 7, 0, RuinKit.chiseled());
            // a ceremonial gate at the long chamber's south end
            c.fill(-2, 1, 17, -2, 3, 17, RuinKit.pillar(Direction.Axis.Y));
            c.fill(2, 1, 17, 2, 3, 17, RuinKit.pillar(Direction.Axis.Y));
            c.fill(-2, 4, 17, 2, 4, 17, RuinKit.chiseled());
            // Clearing z 16..20 opens the long chamber's south shell at z = 18 and tunnels through
            // the mound to the path that starts at z = 18.
            c.clear(-1, 1, 16, 1, 3, 20); // and the way out, southward
            FolkKit.tread(c, -1, 18, 1, 24, FolkKit.earth(), 0.7);
            // the shrine outside the entrance
            c.set(4, 0, 20, RuinKit.paving());
            c.shrine(4, 1, 20, Direction.WEST, "Shrine of the Kingsbarrow");
            // the crypts: a slab bier with a skull on each side
            for (int side = -1; side <= 1; side += 2) {
                c.fill(side * 6, 1, -1, side * 6, 1, 1, RuinKit.slab(false)); // bier slabs
                // Rotations 4 and 12 are opposite quarter turns on the sixteen-step scale, so the
                // skulls on the two biers face opposite ways.
                c.set(side * 6, 2, 0, Blocks.f_50310_.m_49966_().m_61124_(SkullBlock.f_56314_, side > 0 ? 4 : 12));
                c.set(side * 6, 2, 1, Blocks.f_50453_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
                c.set(side * 5, 1, -1, Blocks.f_271197_.m_49966_());
            }
            // This wall fills the gap that the cut rule left between the central and back
            // chambers.
            c.fill(-1, 1, -3, 1, 3, -3, ModBlocks.CRACKED_WALL.get().m_49966_()); // the sealed doorway to the back chamber
            // the cache and the lore
            c.chest(0, 1, -6, Direction.SOUTH, Mats.loot("hearth_hall"));
            c.set(-1, 1, -6, Blocks.f_271197_.m_49966_());
            c.set(1, 1, -6, RuinKit.gilded());
            c.lore(2, 1, -2, Direction.WEST, "barrow_1", ModBlocks.LORE_TABLET.get());
            c.lore(1, 1, 10, Direction.WEST, "barrow_2", ModBlocks.LETTER.get());
            // glowmoss for light below
            c.set(-2, 1, 2, RuinKit.glowmoss());
            c.set(2, 1, 2, RuinKit.glowmoss());
            c.set(0, 1, 12, RuinKit.glowmoss());
            // This glowmoss is set in the long chamber's floor layer at y = 0.
            c.set(-1, 0, 6, RuinKit.glowmoss());
            // standing stones ringing the top of the mound; some fallen in variant 2
            int crown = v == 0 ? 8 : 6;
            for (int i = 0; i < crown; i++) {
                double a = i * Math.PI * 2 / crown + 0.4;
                int x = (int) Math.round(Math.cos(a) * 6), z = (int) Math.round(Math.sin(a) * 6);
                int g = FolkKit.ground(c, x, z);
                if (g == Integer.MIN_VALUE) {
                    continue;
                }
                // Stone height is 5 + rand × 4, so 5 to 8 with rolls under 1.
                int tall = 5 + (int) (c.rand(x, 753, z) * 4);
                // In variant 2 stones with i % 3 == 0, such as i = 0 and 3 of six, are one block
                // high.
                boolean down = v == 2 && i % 3 == 0;
                for (int y = 1; y <= (down ? 1 : tall); y++) {
                    c.set(x, g + y, z, y == tall ? RuinKit.ruinstone()
                            : c.rand(x, y, z) < 0.3 ? RuinKit.mossy() : RuinKit.ruinstone());
                }
            }
            int og = FolkKit.ground(c, 0, 0);
            if (og != Integer.MIN_VALUE) { // the offering-table
                c.set(0, og + 1, 0, RuinKit.slab(false));
                // The bowl takes the slab's height from the centre column's ground, not from its
                // own column.
                c.set(1, og + 1, 0, st(ModBlocks.OFFERING_BOWL)
                        .m_61124_(OfferingBowlBlock.FILLED, Variants.roll(c, 2) < 0.5));
            }
            // low stones at the foot of the mound
            for (int i = 0; i < 20; i++) {
                double a = i * Math.PI * 2 / 20;
                int x = (int) Math.round(Math.cos(a) * 18), z = (int) Math.round(Math.sin(a) * 18);
                // Only i = 5, at (0, 18), falls in this south gap, so at most nineteen foot stones
                // are placed.
                if (Math.abs(x) <= 2 && z > 0) {
                    continue; // the approach stays clear
                }
                int g = FolkKit.ground(c, x, z);
                if (g != Integer.MIN_VALUE && c.chance(x, 755, z, 0.8)) {
                    // Each foot stone is placed on a 0.8 roll and stands 1 + rand × 2.4 high, so a
                    // roll of 0.9 gives 3.16, truncated to 3.
                    int tall = 1 + (int) (c.rand(x, 757, z) * 2.4);
                    for (int y = 1; y <= tall; y++) {
                        FolkKit.soft(c, x, g + y, z, RuinKit.ruinstone());
                    }
                }
            }
        }
    }
}
