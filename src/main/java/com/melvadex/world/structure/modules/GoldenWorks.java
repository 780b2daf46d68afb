package com.melvadex.world.structure.modules;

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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Four golden-ground modules: an apiary, a hollow-tree lodge, a sentinel fort and a great mill. */
public final class GoldenWorks {
    private GoldenWorks() {}

    public static void register() {
        add("apiary", new Apiary(), 11, 8);
        add("hollow_lodge", new HollowLodge(), 12, 8);
        add("sentinel_fort", new SentinelFort(), 15, 10);
        add("great_mill", new GreatMill(), 22, 12);
    }

    /**
     * The module and a one-piece layout share the name; r and slope pass straight to
     * Layouts.single.
     */
    private static void add(String name, Modules.Module m, int r, int slope) {
        Modules.register(name, m);
        Layouts.register(name, Layouts.single(name, r, slope, false, 0));
    }

    private static BlockState log(BlockState axed, Direction.Axis axis) {
        // Sets the axis only when the state has the pillar axis property; any other state comes
        // back unchanged, so callers may pass any post or bark state.
        return axed.m_61138_(RotatedPillarBlock.f_55923_) ? axed.m_61124_(RotatedPillarBlock.f_55923_, axis) : axed;
    }

    /** Scatter flowers over open grass inside a footprint. */
    private static void flowerBed(Canvas c, int x1, int z1, int x2, int z2, double density) {
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++)
            if (c.chance(x, 401, z, density) && c.get(x, 0, z).m_60713_(Blocks.f_50440_)
                    && c.get(x, 1, z).m_60795_()) c.set(x, 1, z, FolkKit.flower(c, x, z));
    }

    /** Village apiary: a cottage with skeps in one of three layouts, over a flowering yard. */
    public static class Apiary implements Modules.Module {
        @Override public int[] bounds(net.minecraft.nbt.CompoundTag t) {
            return new int[]{-13, -12, -13, 13, 14, 13};
        }

        @Override public void build(Canvas c, net.minecraft.nbt.CompoundTag t) {
            FolkKit.Style s = FolkKit.of(RuinKit.biome(c));
            int v = Variants.pick(c, 3);
            // Rolls below 0.65 give state 0; state 0 lights the lamp and uses 0.12 for the yard
            // instead of 0.45.
            int state = Variants.roll(c, 2) < 0.65 ? 0 : 1;
            BlockState skep = ModBlocks.SKEP.get().m_49966_()
                    .m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH);

            // the keeper's cottage
            Steads.cottage(c, s, -9, -9, -3, -3, true, Direction.SOUTH, 3, state, 0.4, state == 0,
                    null, "hearth_home");

            if (v == 0) {
                // a bench of skeps under a lean-to
                for (int x = 1; x <= 9; x++) {
                    c.set(x, 1, -6, FolkKit.slab(s.slab, true));
                    // Odd x gives five skeps, at 1, 3, 5, 7 and 9.
                    if (x % 2 == 1) c.set(x, 2, -6, skep);             // the hives, facing out
                }
                for (int x = 0; x <= 10; x += 5) {                      // fence posts
                    // Posts at x 0, 5 and 10: two high at the front, three at the back under the
                    // higher roof edge.
                    c.fill(x, 1, -5, x, 2, -5, s.fence.m_49966_());
                    c.fill(x, 1, -7, x, 3, -7, s.fence.m_49966_());
                }
                // lean-to roof over the bench
                for (int x = -1; x <= 11; x++) {
                    c.set(x, 4, -8, FolkKit.stairs(s.roofStairs, Direction.SOUTH, false));
                    c.set(x, 4, -7, FolkKit.slab(s.roofSlab, false));
                    c.set(x, 3, -6, FolkKit.slab(s.roofSlab, true));
                    c.set(x, 3, -5, FolkKit.stairs(s.roofStairs, Direction.NORTH, false));
                }
            } else if (v == 1) {
                // a stone wall with skeps set into it, capped with slabs
                Palette stone = RuinKit.stone(0.5);
                for (int x = 0; x <= 10; x++) {
                    c.foundation(x, -7, 0, 8, stone);
                    c.fill(x, 1, -7, x, 3, -7, stone);
                    c.set(x, 4, -7, RuinKit.slab(false));
                    if (x % 2 == 1) { c.set(x, 2, -7, Canvas.AIR); c.set(x, 2, -7, skep); }
                }
            } else {
                // skeps on scattered stones
                for (int[] p : new int[][]{{2,-6},{5,-3},{8,-7},{3,1},{7,2},{10,-2}}) {
                    c.set(p[0], 1, p[1], RuinKit.ruinstone()); c.set(p[0], 2, p[1], skep);
                }
            }

            // flowers and yard
            flowerBed(c, -1, -9, 11, 6, 0.4);
            FolkKit.yard(c, s, -11, -11, 12, 8, 1, state == 0 ? 0.12 : 0.45, 0, 8);
            c.barrel(-1, 1, -8, Mats.loot("hearth_honey"));
            c.set(-1, 2, -8, Blocks.f_50719_.m_49966_());
            c.set(-2, 1, -1, Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
            c.lore(-2, 2, -1, Direction.SOUTH, "apiary_1", ModBlocks.LETTER.get());
            c.set(6, 3, -5, ModBlocks.WIND_CHIMES.get().m_49966_());
            FolkKit.lampPost(c, s, 0, 1, 6, 3, state == 0);
        }
    }

    /** A lodge inside a hollow tree: a tapered trunk with a chamber and loft, a railed gallery near the
     *  top, and either a leafy crown or a dead top; one variant is a fallen, hollowed log instead. */
    public static class HollowLodge implements Modules.Module {
        @Override public int[] bounds(net.minecraft.nbt.CompoundTag t) {
            return new int[]{-14, -12, -14, 14, 34, 14};
        }

        @Override public void build(Canvas c, net.minecraft.nbt.CompoundTag t) {
            String biome = RuinKit.biome(c);
            boolean dark = biome.equals("gloamwood");
            FolkKit.Style s = FolkKit.of(biome);
            BlockState wood = dark ? Blocks.f_50004_.m_49966_() : ModBlocks.EVERWOOD_LOG.get().m_49966_();
            BlockState bark = dark ? Blocks.f_50043_.m_49966_() : ModBlocks.EVERWOOD_WOOD.get().m_49966_();
            BlockState leaves = (dark ? Blocks.f_50055_ : ModBlocks.GOLDEN_LEAVES.get()).m_49966_()
                    .m_61124_(BlockStateProperties.f_61447_, true);
            int v = Variants.pick(c, 3);
            if (v == 2) { fallen(c, s, wood, bark); return; }
            // For rolls in [0, 1) the cast truncates, so h is 15 to 18, and with it walk and the
            // crown move.
            int h = 15 + (int) (Variants.roll(c, 2) * 4);
            boolean deadTop = v == 1;

            // THE TREE — radius tapers up the trunk, with the heartwood shell emptied to a chamber.
            for (int y = 0; y <= h; y++) {
                // Base flare and top taper: at y 0 the radius is 3.6 + 3 * 0.55 = 5.25, at y 2 it
                // is 4.15, from y 3 it holds at 3.6, and over the last rows it drops by 0.25 a row
                // to 2.6 at y = h.
                double r = 3.6 + (y < 3 ? (3 - y) * 0.55 : 0) - (y > h - 4 ? (y - (h - 4)) * 0.25 : 0);
                for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
                    // The jitter is keyed on y / 3, so three rows share one bump and the bark
                    // swells in bands; it spans +-0.25, so the widest cell (5.25 + 0.25) stays
                    // inside the -6..6 loop.
                    double d = Math.sqrt(x * x + z * z) + (c.rand(x, y / 3, z) - 0.5) * 0.5;
                    if (d > r || !c.columnInChunk(x, z)) continue;
                    if (y == 0) c.foundation(x, z, -1, 12, Palette.of(bark));
                    // The chamber uses the unjittered distance so its wall is even inside; rows 0
                    // and h - 2 up stay solid as floor and cap.
                    boolean inside = Math.sqrt(x * x + z * z) < 2.5 && y > 0 && y < h - 2;
                    // Thins only the top three rows, y h - 2 to h; those rows are never inside, so
                    // nothing hollow is lost.
                    if (deadTop && y > h - 3 && c.chance(x, y, z, 0.45)) continue;    // snag it down
                    c.set(x, y, z, inside ? Canvas.AIR : (d > r - 1.1 ? bark : wood));
                }
            }
            // roots splaying out from the base
            for (int i = 0; i < 6; i++) {
                double a = i * Math.PI / 3 + Variants.roll(c, 10 + i) * 0.6;
                for (int k = 4; k <= 7; k++) {
                    int rx = (int) Math.round(Math.cos(a) * k), rz = (int) Math.round(Math.sin(a) * k);
                    int g = FolkKit.ground(c, rx, rz);
                    // Even roots place k 4 and 5, odd roots k 4 to 6, so k 7 is never set; the
                    // cell nearest the trunk sits one above the ground, the rest at ground height,
                    // and a column with no ground gets nothing.
                    if (g != Integer.MIN_VALUE && k < 6 + (i % 2))
                        c.set(rx, g + (k < 5 ? 1 : 0), rz, log(bark, Math.abs(Math.cos(a)) > Math.abs(Math.sin(a))
                                ? Direction.Axis.X : Direction.Axis.Z));
                }
            }

            // the ground-floor chamber, door to the south
            c.disc(0, 0, 0, 2.5, Palette.of(s.floor));
            c.clear(0, 1, 3, 0, 2, 5);
            c.set(0, 3, 3, log(wood, Direction.Axis.X));          // shaped lintel above the door
            FolkKit.door(c, 0, 1, 3, s.door, Direction.NORTH, false);
            c.set(0, 0, 4, s.floor);                               // threshold
            c.set(0, 3, 4, FolkKit.lantern(s, true));
            c.set(-2, 1, 0, Blocks.f_50683_.m_49966_().m_61124_(BlockStateProperties.f_61443_, false));
            c.set(1, 1, -1, FolkKit.stairs(s.stairs, Direction.NORTH, false));
            c.barrel(2, 1, 0, Mats.loot("hearth_home"));
            c.set(-1, 1, -2, FolkKit.slab(s.slab, true));
            c.lore(-1, 2, -2, Direction.SOUTH, "lodge_1", ModBlocks.LETTER.get());

            // the loft floor at y 5 with the bed; the ladder runs up to the gallery
            c.disc(0, 5, 0, 2.5, Palette.of(FolkKit.slab(s.slab, true)));
            FolkKit.ladder(c, 0, -2, 1, h - 5, Direction.SOUTH);
            FolkKit.bed(c, 1, 6, 0, Direction.EAST, Blocks.f_50026_);
            c.set(-2, 6, 0, Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
            // At y 7 the shell cell at distance 3 is the outermost, since the next cell at 4 is
            // past 3.6 + 0.25, and the cell at 2 is chamber; clearing one cell opens the window.
            c.set(0, 7, 3, Canvas.AIR); c.set(3, 7, 0, Canvas.AIR);   // windows biting into the trunk

            // the railed gallery ring near the top of the trunk, with the cache
            int walk = h - 5;
            c.disc(0, walk - 1, 0, 2.5, Palette.of(FolkKit.slab(s.slab, true)));
            // This cell is the ladder's column at (0, -2) in the gallery floor, replacing the
            // floor slab just laid there.
            c.set(0, walk - 1, -2, Blocks.f_50155_.m_49966_()
                    .m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH));
            for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
                double d = Math.sqrt(x * x + z * z);
                // The ring starts at 3.3, inside the 3.6 trunk, so it bites into the bark; the
                // rail stands only past 4.6.
                if (d > 3.3 && d <= 5.6) {
                    c.set(x, walk - 1, z, FolkKit.slab(s.slab, true));
                    if (d > 4.6) c.set(x, walk, z, s.fence.m_49966_());
                }
            }
            // openings through the gallery
            c.clear(0, walk, 2, 0, walk + 1, 4);
            c.clear(0, walk, -4, 0, walk + 1, -3);
            c.chest(2, walk, 0, Direction.WEST, Mats.loot("hearth_cache"));
            c.set(-4, walk, 0, FolkKit.lantern(s, false));

            // leafy crown, or bare boughs for a dead top
            if (!deadTop) {
                for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) for (int y = -3; y <= 7; y++) {
                    // Squashing y by 2.2 makes the crown flat: before noise it reaches 9.2 across
                    // but about 6.2 up and down. Columns within 4 and at y < 1 are left out so the
                    // trunk top stays open.
                    double d = Math.sqrt(x * x + z * z + y * y * 2.2) + c.noise(x, y + 40, z, 3.0) * 2.4;
                    if (d < 9.2 && !(Math.sqrt(x * x + z * z) < 4 && y < 1))
                        FolkKit.soft(c, x, h + 2 + y, z, leaves);
                }
                for (int i = 0; i < 5; i++) {                      // a few boughs reaching through
                    double a = i * Math.PI * 0.4 + 0.3;
                    for (int k = 2; k <= 6; k++)
                        c.set((int) Math.round(Math.cos(a) * k), h - 1 + k / 2,
                                (int) Math.round(Math.sin(a) * k), wood);
                }
            } else {
                for (int i = 0; i < 4; i++) {                      // bare boughs
                    double a = i * Math.PI * 0.5 + 0.7;
                    for (int k = 3; k <= 6; k++)
                        c.set((int) Math.round(Math.cos(a) * k), h - 4 + k / 2,
                                (int) Math.round(Math.sin(a) * k), bark);
                }
            }

            // woodpile, a small fenced frame and a fire ring
            FolkKit.woodpile(c, 5, 3, 6, 3, 1, Direction.Axis.X);
            int g = FolkKit.ground(c, -6, 5);
            if (g != Integer.MIN_VALUE) {
                c.fill(-6, g + 1, 5, -6, g + 2, 5, s.fence.m_49966_());
                c.fill(-4, g + 1, 5, -4, g + 2, 5, s.fence.m_49966_());
                c.set(-5, g + 2, 5, s.fence.m_49966_());
                c.set(-5, g + 1, 5, Blocks.f_50106_.m_49966_());
            }
            FolkKit.fireRing(c, 4, 1, 7, false);
        }

        // Fallen variant: a hollowed log lying along x, its broken end ragged.
        private static void fallen(Canvas c, FolkKit.Style s, BlockState wood, BlockState bark) {
            // the log, lying along x
            for (int x = -11; x <= 9; x++) for (int y = 0; y <= 6; y++) for (int z = -4; z <= 4; z++) {
                // Jitter is keyed on x / 3, so the log's girth changes in three-block lengths; it
                // spans +-0.2.
                double r = Math.sqrt((y - 3) * (y - 3) + z * z) + (c.rand(x / 3, y, z) - 0.5) * 0.4;
                if (r > 3.7 || !c.columnInChunk(x, z)) continue;
                if (y == 0) c.foundation(x, z, -1, 10, Palette.of(log(bark, Direction.Axis.X)));
                // Hollowing needs x -9 to 8, so the end discs at x -11, -10 and 9 stay solid; the
                // doorway below is cut through the x 9 end.
                boolean inside = r < 2.5 && x > -10 && x < 9 && y > 0;
                c.set(x, y, z, inside ? Canvas.AIR
                        : log(r > 2.9 ? bark : wood, Direction.Axis.X));
            }
            // a floor through the hollow and the doorway sawn into it.
            for (int x = -9; x <= 8; x++) for (int z = -2; z <= 2; z++) c.set(x, 0, z, s.floor);
            c.clear(9, 1, -1, 9, 3, 1);
            // the broken end at x = -12
            for (int z = -5; z <= 5; z++) for (int y = 0; y <= 8; y++) {
                double r = Math.sqrt((y - 3) * (y - 3) + z * z);
                if (r < 5.5 && c.chance(-12, y, z, 0.8))
                    c.set(-12, y, z, r < 3 ? bark : Blocks.f_152549_.m_49966_());
            }
            // At y 4 and |z| 3 the distance is about 3.16, inside the bark shell, while |z| 4 is
            // past 3.7 and |z| 2 is hollow, so one cell opens each window.
            c.set(-2, 4, 3, Canvas.AIR); c.set(3, 4, -3, Canvas.AIR);   // windows punched in the side
            FolkKit.bed(c, -8, 1, 1, Direction.WEST, Blocks.f_50026_);
            c.set(-6, 1, -2, Blocks.f_50683_.m_49966_().m_61124_(BlockStateProperties.f_61443_, false));
            c.set(-4, 1, 2, FolkKit.slab(s.slab, true));
            c.lore(-4, 2, 2, Direction.NORTH, "lodge_1", ModBlocks.LETTER.get());
            c.barrel(-9, 1, -1, Mats.loot("hearth_home"));
            c.chest(0, 1, -2, Direction.SOUTH, Mats.loot("hearth_cache"));
            c.set(4, 5, 0, FolkKit.lantern(s, true)); c.set(7, 5, 0, FolkKit.lantern(s, true));
            FolkKit.woodpile(c, 11, -3, 11, -1, 1, Direction.Axis.Z);
            FolkKit.fireRing(c, 12, 1, 3, false);
        }
    }

    /** A walled fort: palisade or stone walls with a south gate, a barracks cottage, a corner watchtower,
     *  tents and stores; one variant lies in ruins, and in some biomes sentinels still hold it. */
    public static class SentinelFort implements Modules.Module {
        @Override public int[] bounds(net.minecraft.nbt.CompoundTag t) {
            // z reaches 19 on the south so the approach path, which runs to r + 6 = 18, and the
            // notice board at r + 1 lie inside.
            return new int[]{-17, -14, -17, 17, 26, 19};
        }

        @Override public void build(Canvas c, net.minecraft.nbt.CompoundTag t) {
            String biome = RuinKit.biome(c);
            FolkKit.Style s = FolkKit.of(biome);
            int v = Variants.pick(c, 3);
            boolean stone = v == 1, fallen = v == 2;
            // A fallen fort is never held, so it never gets sentinels.
            boolean held = !fallen && (biome.equals("everbloom_glade") || biome.equals("aureate_meadows")
                    || biome.startsWith("crimson"));
            Palette wall = stone ? RuinKit.stone(0.4) : Palette.of(log(Blocks.f_50000_.m_49966_(), Direction.Axis.Y));
            int r = 12, wallH = stone ? 5 : 4;

            // THE WALLS — palisade or laid stone around four sides with a gate on the south side;
            // the fallen fort stands ragged.
            for (int x = -r + 1; x <= r - 1; x++) for (int z = -r + 1; z <= r - 1; z++)
                if (c.columnInChunk(x, z) && c.chance(x, 411, z, 0.55))
                    c.set(x, 0, z, FolkKit.earth());             // a worn earthen yard inside
            for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
                boolean edge = Math.abs(x) == r || Math.abs(z) == r;
                if (!edge || !c.columnInChunk(x, z)) continue;
                c.foundation(x, z, 0, 12, wall);
                // The gate is three wide (x -1..1) and opens rows 1 to 3; the wall above it, at y
                // 4 and up, is kept, and the beam laid later covers y 4.
                boolean gate = z == r && Math.abs(x) <= 1;
                int stands = fallen ? RuinKit.standing(c, x, z, wallH, 0.7) : wallH;
                for (int y = 1; y <= stands; y++) {
                    if (gate && y <= 3) c.set(x, y, z, Canvas.AIR);
                    else c.set(x, y, z, wall);
                }
                // Caps only go on wall that stands to full height, and never over the gate.
                if (stands == wallH && !gate) {
                    // Java's % can return a negative remainder for negative sums, but a zero
                    // remainder still means divisible, so the cap pattern stays regular on all
                    // four sides.
                    if (stone) { if ((x + z) % 2 == 0) c.set(x, wallH + 1, z, RuinKit.slab(false)); }
                    else if ((x + z) % 3 == 0) c.set(x, wallH + 1, z, log(Blocks.f_50000_.m_49966_(), Direction.Axis.Y));
                }
            }
            // gate frame on the south wall: two posts under a beam, with a notice board beside it.
            c.fill(-2, 4, r, 2, 4, r, s.beam(Direction.Axis.X));
            c.fill(-2, 1, r, -2, 4, r, stone ? Palette.of(RuinKit.bricks()) : Palette.of(s.post));
            c.fill(2, 1, r, 2, 4, r, stone ? Palette.of(RuinKit.bricks()) : Palette.of(s.post));
            c.lore(3, 2, r + 1, Direction.SOUTH, "fort_1", ModBlocks.NOTICE_BOARD.get());
            c.set(3, 1, r + 1, s.fence.m_49966_());
            // the approach path from the gate south.
            FolkKit.tread(c, -1, r + 1, 1, r + 6, FolkKit.earth(), 0.8);

            // the barracks cottage along the north wall
            int state = fallen ? 2 : (held ? 0 : 1);
            Steads.cottage(c, s, -5, -r + 2, 5, -r + 9, true, Direction.SOUTH, 5, state, 0.5, held,
                    null, "hearth_home");

            // the watchtower in the south-west corner, stone or timber posts; climbable if it stands.
            int tx = -r + 3, tz = r - 3, th = 11;
            for (int x = tx - 2; x <= tx + 2; x++) for (int z = tz - 2; z <= tz + 2; z++) {
                boolean edge = Math.abs(x - tx) == 2 || Math.abs(z - tz) == 2;
                boolean corner = Math.abs(x - tx) == 2 && Math.abs(z - tz) == 2;
                if (!c.columnInChunk(x, z)) continue;
                c.foundation(x, z, 0, 12, wall);
                int stands = fallen ? RuinKit.standing(c, x, z, th, 0.6) : th;
                if (stone) { if (edge) c.fill(x, 1, z, x, stands, z, wall); }
                else if (corner) c.fill(x, 1, z, x, stands, z, Palette.of(s.post));
                // A fallen tower keeps its ragged posts or walls but gets no deck, rail or roof.
                if (fallen) continue;
                c.set(x, th - 3, z, FolkKit.slab(s.slab, true));   // the gallery deck
                if (edge && !stone) c.set(x, th - 2, z, s.fence.m_49966_());
                c.set(x, th + 1, z, edge ? Palette.of(FolkKit.slab(s.roofSlab, false)) : Palette.of(s.roof));
            }
            if (!fallen) {
                // The door is on the tower's north face, toward the yard.
                c.clear(tx, 1, tz - 2, tx, 2, tz - 2);         // the tower door
                FolkKit.ladder(c, tx + 1, tz + 1, 1, th - 2, Direction.NORTH);
                // This replaces the deck slab where the ladder column meets the gallery deck at th
                // - 3.
                c.set(tx + 1, th - 3, tz + 1, Blocks.f_50155_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61374_, Direction.NORTH));
                c.set(tx, th + 2, tz, RuinKit.brazier());                          // the beacon
                c.set(tx - 1, th - 2, tz - 1, Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
            }

            // TWO TENTS in the yard, guarded gear and a watch-fire between them.
            FolkKit.tent(c, 5, 1, 2, false, 3, held ? Blocks.f_50108_ : Blocks.f_50102_, fallen);
            FolkKit.tent(c, 8, 1, 2, false, 3, held ? Blocks.f_50108_ : Blocks.f_50102_, !held);
            FolkKit.fireRing(c, 2, 1, 4, held);
            FolkKit.stores(c, r - 3, -r + 2, r - 2, -r + 4, 1, 0.8);
            c.chest(r - 2, 1, -r + 5, Direction.WEST, Mats.loot("hearth_guard"));
            FolkKit.lampPost(c, s, -3, 1, r - 2, 3, held);
            FolkKit.lampPost(c, s, 3, 1, r - 2, 3, held);
            // A held fort always gets two sentinels, one of them outside the gate at r + 3; a
            // third comes on rolls below 0.5.
            if (held) {
                c.spawn(-1, 1, r - 3, ModEntities.VERMILION_SENTINEL.get(), null);
                c.spawn(1, 1, r + 3, ModEntities.VERMILION_SENTINEL.get(), null);
                if (Variants.roll(c, 4) < 0.5) c.spawn(0, 1, -1, ModEntities.VERMILION_SENTINEL.get(), null);
            }
        }
    }

    /** A great mill: a tapering round brick tower with sails, a miller's cottage, a granary, an orchard
     *  and a barrel buried in the yard; one variant has broken sails. */
    public static class GreatMill implements Modules.Module {
        @Override public int[] bounds(net.minecraft.nbt.CompoundTag t) {
            return new int[]{-24, -14, -24, 24, 40, 24};
        }

        @Override public void build(Canvas c, net.minecraft.nbt.CompoundTag t) {
            FolkKit.Style s = FolkKit.of(RuinKit.biome(c));
            int v = Variants.pick(c, 3);
            boolean broken = v == 1;
            int state = Variants.roll(c, 2) < 0.6 ? 0 : 1;
            Palette stone = Mats.oldBricks(0.3);

            // the tower: old brick in three stages that narrow as it rises
            int h = 20;
            double[] radius = {5.5, 4.7, 3.9};
            for (int y = 0; y <= h; y++) {
                // Stages: y 0 to 6 at 5.5, 7 to 13 at 4.7, 14 to 20 at 3.9.
                int stage = y <= 6 ? 0 : (y <= 13 ? 1 : 2);
                double R = radius[stage];
                for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    if (d > radius[0] || !c.columnInChunk(x, z)) continue;
                    if (y == 0) c.foundation(x, z, -1, 14, stone);
                    if (d > R) {
                        // The check above already drops d > 5.5, so nothing in stage 0 passes d >
                        // R; rows 7 and 14 are stages 1 and 2, and the && keeps radius[stage - 1]
                        // from ever indexing -1.
                        if ((y == 7 || y == 14) && d <= radius[stage - 1])      // floor cornice as it tapers
                            c.set(x, y, z, RuinKit.slab(ModBlocks.AURELITE_BRICK_SLAB.get(), false));
                        continue;
                    }
                    // The wall is the outer 1.15 of each stage; rows 6, 13 and h are the top row
                    // of each stage, and rows 0, 7 and 14 are the floors.
                    boolean wall = d > R - 1.15, floor = y == 0 || y == 7 || y == 14;
                    if (wall) c.set(x, y, z, (y == 6 || y == 13 || y == h)
                            ? Palette.of(Mats.chiseled()) : stone);
                    else if (floor) c.set(x, y, z, y == 0 ? Palette.of(RuinKit.paving())
                            : Palette.of(s.floor));
                    else c.set(x, y, z, Canvas.AIR);
                }
            }
            // door to the south, windows up each storey either side.
            c.clear(0, 1, 4, 0, 2, 6);
            FolkKit.door(c, 0, 1, 5, s.door, Direction.NORTH, state == 1);
            c.set(0, 3, 5, Mats.chiseled());
            c.set(0, 0, 6, RuinKit.paving());                      // the threshold stone
            // One window per storey at y 3, 10 and 17; each search walks in from x = +-5 and
            // glazes the first solid cell, so it lands on the outer wall whatever the stage radius
            // (x = +-5 at y 3, x = +-3 at y 17).
            for (int y = 3; y <= 17; y += 7)
                for (int x = -1; x <= 1; x += 2) for (int k = 5; k >= 2; k--)
                    if (c.isSolid(x * k, y, 0)) { c.set(x * k, y, 0, s.pane); break; }
            FolkKit.ladder(c, 0, -2, 1, 14, Direction.SOUTH);      // up through every storey

            // ground-floor stores
            FolkKit.stores(c, -3, -1, -2, 2, 1, 0.85);
            FolkKit.stores(c, 2, -1, 3, 1, 1, 0.7);
            c.barrel(3, 1, 2, Mats.loot("hearth_home"));
            c.set(-3, 3, 2, FolkKit.lantern(s, true));
            // the second storey: a raised 2x2 block beside an upright shaft.
            for (int x = -1; x <= 0; x++) for (int z = 0; z <= 1; z++) {
                c.set(x, 8, z, Blocks.f_50470_.m_49966_());
                c.set(x, 9, z, (x == 0 && z == 1) ? Blocks.f_50332_.m_49966_()
                        : Blocks.f_50405_.m_49966_());
            }
            c.fill(1, 8, 0, 1, 12, 0, log(Blocks.f_50005_.m_49966_(), Direction.Axis.Y));
            c.set(2, 8, -1, FolkKit.slab(s.slab, true));
            c.lore(2, 9, -1, Direction.SOUTH, "mill_1", ModBlocks.LETTER.get());

            // the top storey: a lantern, scattered stores, beams and a chest.
            c.set(-2, 11, 2, FolkKit.lantern(s, true));
            for (int x = -1; x <= 1; x++) for (int z = 0; z <= 1; z++)
                if (c.chance(x, 421, z, 0.6)) c.set(x, 15, z, Blocks.f_50335_.m_49966_());
            c.fill(-1, 18, 0, 1, 18, 0, log(Blocks.f_50005_.m_49966_(), Direction.Axis.X));   // a great tie beam
            c.fill(0, 16, -1, 0, 19, -1, log(Blocks.f_50005_.m_49966_(), Direction.Axis.Y));
            c.chest(2, 15, -1, Direction.WEST, Mats.loot("hearth_hall"));

            // the domed roof, with slab eaves
            for (int x = -5; x <= 5; x++) for (int z = -5; z <= 6; z++) {
                double rr = Math.sqrt(x * x + z * z * 0.8);
                if (rr > 5) continue;
                // The roof peaks at h + 1 + 3 = 24 over the centre and falls to h + 1 = 21 at rr =
                // 5.
                int top = h + 1 + (int) Math.round(3.2 * Math.cos(rr / 5 * Math.PI / 2));
                c.set(x, top, z, s.roof);
                if (rr > 3.6 || (broken && c.noise(x, 9, z, 3.0) > 0.8)) c.set(x, top,
                        z, rr > 4.3 ? FolkKit.slab(s.roofSlab, false) : s.roof);
                // Only where the outer roof sits above h is a second course laid under it, so the
                // eaves are not left one block thick.
                if (top - 1 > h && rr > 3.0) c.set(x, top - 1, z, s.roof);   // a second course under the outer roof
            }

            // the sails: an axle out to the south, four arms with fence lattice and cloth;
            // broken sails have two arms cut short.
            int hy = h + 1, hz = 4;
            c.fill(0, hy, 1, 0, hy, hz + 1, log(Blocks.f_50005_.m_49966_(), Direction.Axis.Z));
            int[][] arms = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};
            for (int a = 0; a < 4; a++) {
                // Broken sails cut arm 1 (east) to 4 and arm 2 (down) to 5; whole arms run 12 from
                // the hub at y 21, so the lower arm ends at y 9.
                int[] arm = arms[a]; int len = (broken && (a == 1 || a == 2)) ? 3 + a : 12;
                for (int k = 1; k <= len; k++) {
                    c.set(arm[0] * k, hy + arm[1] * k, hz + 1, log(s.post,
                            arm[1] != 0 ? Direction.Axis.Y : Direction.Axis.X));
                    if (k < 3) continue;
                    // From k 3 out, each arm carries a two-cell lattice to one side: vertical arms
                    // step along -x for up and +x for down, horizontal arms along +y for east and
                    // -y for west, giving the sails a pinwheel turn.
                    int sx = arm[0] * k + (arm[1] != 0 ? -arm[1] : 0);
                    int sy = hy + arm[1] * k + (arm[0] != 0 ? arm[0] : 0);
                    int sx2 = arm[0] * k + (arm[1] != 0 ? -2 * arm[1] : 0);
                    int sy2 = hy + arm[1] * k + (arm[0] != 0 ? 2 * arm[0] : 0);
                    // Cloth only on a whole mill in state 0; elsewhere the lattice stays bare
                    // fence, and the outer strip leaves every third k as fence.
                    boolean cloth = state == 0 && !broken && c.noise(sx, sy, 77, 3.0) < 0.62;
                    c.set(sx, sy, hz + 1, cloth ? Blocks.f_50041_.m_49966_() : s.fence.m_49966_());
                    c.set(sx2, sy2, hz + 1, cloth && k % 3 != 0 ? Blocks.f_50041_.m_49966_() : s.fence.m_49966_());
                }
            }
            if (broken) for (int k = 0; k < 7; k++) {   // a fallen arm lying on the ground
                // The arm runs x 6 to 12 at z 9, 9, 9, 10, 10, 10, 11, with a fence beside every
                // other block.
                int g = FolkKit.ground(c, 6 + k, 9 + k / 3);
                if (g != Integer.MIN_VALUE) { c.set(6 + k, g + 1, 9 + k / 3, log(s.post, Direction.Axis.X));
                    if (k % 2 == 0) FolkKit.soft(c, 6 + k, g + 1, 10 + k / 3, s.fence.m_49966_()); }
            }

            // the miller's cottage to the west
            Steads.cottage(c, s, -20, -4, -12, 4, false, Direction.EAST, 4, state, 0.4, state == 0,
                    "mill_2", "hearth_home");
            // the granary to the east, raised on staddles
            granary(c, s, 12, -6, 18, 0, state);
            // the orchard to the south
            for (int[] at : new int[][]{{-16, 12}, {-10, 14}, {-4, 16}, {2, 17}})
                FolkKit.orchardTree(c, at[0], 1, at[1], state == 1 && c.chance(at[0], 423, at[1], 0.4));
            // a barrel buried under a marker block
            c.set(1, 0, 12, Blocks.f_50546_.m_49966_());
            c.barrel(1, -1, 12, Mats.loot("riddle_mill"));
            c.set(1, 1, 12, Blocks.f_50405_.m_49966_()); c.set(2, 1, 12, Blocks.f_50405_.m_49966_());
            c.set(1, 1, 13, Blocks.f_50405_.m_49966_()); c.set(2, 1, 13, Blocks.f_50405_.m_49966_());
            // paths: south from the tower door, and from the cottage to the tower.
            FolkKit.tread(c, -1, 7, 1, 20, FolkKit.earth(), 0.7);
            FolkKit.tread(c, -11, -1, -6, 1, FolkKit.earth(), 0.7);
            FolkKit.cart(c, s, 7, 3, Direction.SOUTH, state == 1);
            FolkKit.rick(c, 9, 1, 9);
            FolkKit.lampPost(c, s, -3, 1, 8, 3, state == 0);
            c.shrine(4, 1, 8, Direction.SOUTH, "Shrine of the Millrace");
            c.set(4, 0, 8, RuinKit.paving());
        }

        private static void granary(Canvas c, FolkKit.Style s, int x1, int z1, int x2, int z2, int state) {
            // x2 must exceed x1 and z2 - z1 must be at least 2, or a step of zero never moves the
            // loop; the z step truncates, so an odd span misses z2. Here 12..18 by 6 and -6..0 by
            // 3 give six staddles.
            for (int x = x1; x <= x2; x += (x2 - x1)) for (int z = z1; z <= z2; z += (z2 - z1) / 2) {
                c.foundation(x, z, 0, 10, RuinKit.stone(0.3));
                c.set(x, 1, z, RuinKit.bricks()); c.set(x, 2, z, RuinKit.slab(true));   // staddle
            }
            c.fill(x1, 3, z1, x2, 3, z2, s.floor);
            for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
                boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
                if (edge) c.fill(x, 4, z, x, 6, z, Palette.of(ModBlocks.WEATHERED_PLANKS.get().m_49966_()));
                else if (c.chance(x, 425, z, 0.5)) c.set(x, 4, z, Blocks.f_50335_.m_49966_());
            }
            // The door opens on the west wall at mid z, over the post and beside the ladder at x1
            // - 1.
            c.clear(x1, 4, (z1 + z2) / 2, x1, 5, (z1 + z2) / 2);
            FolkKit.gable(c, s, x1, z1, x2, z2, 6, false, state == 1 ? 0.4 : 0.0);
            c.fill(x1, 1, (z1 + z2) / 2, x1, 2, (z1 + z2) / 2, s.post);   // a post under the door, the ladder beside it
            FolkKit.ladder(c, x1 - 1, (z1 + z2) / 2, 1, 3, Direction.WEST);
            c.barrel(x2 - 1, 4, z2 - 1, Mats.loot("hearth_home"));
        }
    }
}
