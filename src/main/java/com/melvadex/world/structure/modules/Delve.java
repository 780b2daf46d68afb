/*
 * Builds an underground dungeon in five themes on a Canvas: register() pairs each Theme with a
 * Dungeon module and a single-piece layout, both keyed by the theme's name. Dungeon.build works
 * through fixed coordinates in a set order: room and passage shells, the theme's entrance, a
 * stairway down to BASE_Y, doorways, per-room dressing, the passage trap and the secret wall. It
 * then adds the vault gate, the lever, chests, guards and a surface shrine. Each step overwrites
 * whatever earlier steps put in its cells, so later placements win where they overlap. Themes
 * supply only palettes, light and the pieces placed at the coordinates build hands them, and
 * BASE_Y is the walking level both sides share.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.block.BladeTrapBlock;
import com.melvadex.block.CryptGateBlock;
import com.melvadex.block.RuinLeverBlock;
import com.melvadex.block.entity.BladeTrapBlockEntity;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;
import com.melvadex.world.structure.RuinKit;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.RailShape;

/**
 * Underground dungeon module in five themes sharing one room layout: an entrance stair down to a
 * hall, a barred vault, a guard hall, a lever room, a side cache behind a secret wall and a trapped
 * passage between the hall and the guard hall.
 *
 * Themes: Catacomb | Cistern | Frost hollow | Crimson pit | Collapsed mine. Each supplies its own
 * wall/floor/ceiling palettes, light, traps, dressing and guards.
 */
public final class Delve {
    /**
     * Walking level shared by build and every theme: floors are laid at BASE_Y - 1, interiors are
     * cleared upward from BASE_Y, and the stairway's final slice (k = 14, y = -14) lands exactly
     * on it.
     */
    private static final int BASE_Y = -14;

    private Delve() {
    }

    public static void register() {
        // Both registrations below use the string from the theme's name(), so a module and its
        // layout share one key.
        Theme[] themes = {new Catacomb(), new Cistern(), new FrostHollow(), new CrimsonPit(), new Mine()};
        for (Theme t : themes) {
            Modules.register(t.name(), new Dungeon(t));
            Layouts.register(t.name(), Layouts.single(t.name(), 8, 10, false, 0));
        }
    }

    // ---------- themes ----------

    interface Theme {
        String name();

        Palette wall();

        Palette floor();

        /** Ceiling palette; defaults to the wall palette. */
        default Palette ceiling() {
            return wall();
        }

        BlockState light();

        void entrance(Canvas c);

        /** Hazard gauntlet spanning floor (x1..x2) on plane z, y = BASE_Y. */
        void trap(Canvas c, int x1, int x2, int z);

        /**
         * Places the hidden wall piece whose lower cell is (x, BASE_Y, z); build passes (-6, -25),
         * a cell of the wall row x = -6 that separates the hall from the cache spur.
         */
        void secret(Canvas c, int x, int z);

        /** Theme dressing for a named room interior. */
        void dress(Canvas c, String room, int x1, int z1, int x2, int z2);

        /** Guard for the given spawn slot, or null for none. */
        EntityType<?> guard(int i);

        /**
         * Label passed to Canvas.shrine for the surface marker placed at the end of build.
         */
        String shrine();

        /** Whether this theme's rooms hold water. */
        default boolean flooded() {
            return false;
        }
    }

    // ---------- shared shell ----------

    private static double roll(Canvas c, int i) {
        // Feeds fixed pseudo-coordinates derived from the slot number into c.rand, so each guard
        // slot gets its own draw: slot 1 reads (7, 7001, 11) and slot 2 reads (12, 7002, 22).
        // build compares the result against a spawn probability.
        return c.rand(i * 5 + 2, 7000 + i, i * 11);
    }

    /** A room: wall shell, floor, ceiling and a 5-high cleared interior. */
    private static void room(Canvas c, Theme t, int x1, int z1, int x2, int z2) {
        // Order matters: the solid shell is filled first, the floor and ceiling layers overwrite
        // its bottom and top rows, and the clear then hollows the five rows BASE_Y..BASE_Y + 4.
        // Because the shell extends one block past the interior, a room built later overwrites any
        // wall row it shares with an earlier one; doorways are cut afterwards in build.
        c.fill(x1 - 1, BASE_Y - 2, z1 - 1, x2 + 1, BASE_Y + 5, z2 + 1, t.wall());
        c.fill(x1, BASE_Y - 1, z1, x2, BASE_Y - 1, z2, t.floor());
        c.fill(x1, BASE_Y + 5, z1, x2, BASE_Y + 5, z2, t.ceiling());
        c.clear(x1, BASE_Y, z1, x2, BASE_Y + 4, z2);
    }

    /** A low passage: wall shell, floor and a 3-high cleared interior. */
    private static void passage(Canvas c, Theme t, int x1, int z1, int x2, int z2) {
        // The shell's top row at BASE_Y + 3 doubles as the ceiling, so unlike room there is no
        // separate ceiling fill; its end walls run into the adjoining room walls, which build
        // opens afterwards with single-row clears.
        c.fill(x1 - 1, BASE_Y - 2, z1 - 1, x2 + 1, BASE_Y + 3, z2 + 1, t.wall());
        c.fill(x1, BASE_Y - 1, z1, x2, BASE_Y - 1, z2, t.floor());
        c.clear(x1, BASE_Y, z1, x2, BASE_Y + 2, z2);
    }

    private static void spawn(Canvas c, int x, int z, EntityType<?> type) {
        // A null guard type leaves the slot empty, which is how themes opt out of slot 3.
        if (type != null) c.spawn(x, BASE_Y, z, type, null);
    }

    // ---------- the delve ----------

    public static class Dungeon implements Modules.Module {
        private final Theme theme;

        Dungeon(Theme theme) {
            this.theme = theme;
        }

        @Override
        public int[] bounds(CompoundTag params) {
            // Returns the same six values whatever the params, starting with BASE_Y; build ignores
            // its params too, so a delve's shape depends only on its theme and on what the Canvas
            // calls return.
            return new int[] {BASE_Y, -20, -43, 32, 12, 9};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            Theme t = theme;
            // Y of the floor layer, used for the vault's floor inlay.
            int stone = BASE_Y - 1;

            // ===== the rooms =====
            room(c, t, -5, -30, 5, -19);     // A: hall
            // The vault's shell spans z -41..-31, so it overwrites the hall's north wall row z =
            // -31; that shared row later receives the barred gate at x -1..1.
            room(c, t, -4, -40, 4, -32);     // B: vault
            room(c, t, 21, -31, 29, -19);    // C: guard hall
            room(c, t, 22, -13, 28, -8);     // D: lever room
            // The spur's east wall row x = -6 is also the hall's west wall, the only wall between
            // them; secret() fills part of it at z = -25, the spur's middle row.
            room(c, t, -11, -27, -7, -23);   // E: cache spur

            // ===== corridors (each carries its own palette shell + clearance) =====
            passage(c, t, 7, -26, 19, -24);  // A→C over the hazard gauntlet
            // Its shell reaches z = -18 and z = -14, the guard hall's south wall and the lever
            // room's north wall; both are opened further down.
            passage(c, t, 24, -17, 26, -15); // C→D

            // ===== entrance =====
            t.entrance(c);

            // ===== stairway from the entrance down to the hall =====
            for (int k = 0; k <= 14; k++) {
                // Each slice drops one block and moves one block north: slice k sits at y = -k, z
                // = -3 - k, so k = 14 gives y = -14 (BASE_Y) at z = -17, just outside the hall's
                // south wall at z = -18.
                int yk = -k;
                int zk = -3 - k;
                // A 5-wide solid slab from two below to four above the step is laid first, and
                // then a 3-wide, 4-high gap is cleared, so each slice brings its own walls and
                // headroom whatever lies around it.
                c.fill(-2, yk - 2, zk, 2, yk + 4, zk, t.wall());
                c.clear(-1, yk, zk, 1, yk + 3, zk);
                // The final slice at BASE_Y gets no stair block; its floor comes from the flat
                // floor fill that follows the loop.
                if (k < 14) {
                    c.fill(-1, yk - 1, zk, 1, yk - 1, zk, Palette.of(RuinKit.stairs(Direction.SOUTH, false)));
                }
            }
            // Lays the floor at z -18..-17 and clears headroom through the hall's south wall,
            // joining the foot of the stair to the hall.
            c.fill(-1, BASE_Y - 1, -18, 1, BASE_Y - 1, -17, t.floor());                 // stair foot into the hall
            c.clear(-1, BASE_Y, -18, 1, BASE_Y + 2, -17);
            // Each of these four clears removes one 3-wide, 3-high row of wall where a room shell
            // meets a passage shell: x = 6 and x = 20 for the east–west passage, z = -18 and z =
            // -14 for the north–south one.
            c.clear(6, BASE_Y, -26, 6, BASE_Y + 2, -24);                                // hall → passage
            c.clear(20, BASE_Y, -26, 20, BASE_Y + 2, -24);                              // passage → guard hall
            c.clear(24, BASE_Y, -18, 26, BASE_Y + 2, -18);                              // guard hall → passage
            c.clear(24, BASE_Y, -14, 26, BASE_Y + 2, -14);                              // passage → lever room

            // ===== theme dressing per room =====
            t.dress(c, "hall", -5, -30, 5, -19);
            // Dressing runs after all carving but before the gate, lever, chests and spawns, so
            // those later placements overwrite any dressing in their cells; the Crimson Pit's
            // north-wall glass at (0, BASE_Y + 1, -31), for instance, is replaced by the barred
            // gate.
            t.dress(c, "guard", 21, -31, 29, -19);
            t.dress(c, "vault", -4, -40, 4, -32);
            t.dress(c, "lever", 22, -13, 28, -8);
            t.dress(c, "cache", -11, -27, -7, -23);

            // ===== hazard gauntlet in the A→C passage =====
            t.trap(c, 8, 18, -25);

            // ===== secret wall between the hall and the cache =====
            t.secret(c, -6, -25);

            // ===== the barred gate into the vault =====
            c.fill(-1, BASE_Y, -31, 1, BASE_Y + 2, -31, Palette.of(ModBlocks.BARRED_GATE.get().m_49966_()
                    .m_61124_(CryptGateBlock.FACING, Direction.NORTH)));

            // ===== the lever in the lever room =====
            c.fill(24, BASE_Y, -9, 26, BASE_Y, -9, t.floor());
            // The floor row just laid at BASE_Y along z = -9 forms a base one block high, so the
            // lever stands on it at BASE_Y + 1, facing north.
            c.set(25, BASE_Y + 1, -9, ModBlocks.RUIN_LEVER.get().m_49966_()
                    .m_61124_(RuinLeverBlock.FACING, Direction.NORTH));
            // Lights flank the lever base at x = 23 and x = 27, one block beyond each end of it.
            c.set(23, BASE_Y, -9, t.light());
            c.set(27, BASE_Y, -9, t.light());

            // ===== vault: gilded floor, altar chest, side chests + dressing =====
            c.fill(-2, stone, -38, 2, stone, -34, Palette.of(RuinKit.gilded()));
            // Re-laying theme floor over the inner 3×3 leaves a one-block gilded border of 16
            // cells, the 5×5 fill minus its 9 inner cells.
            c.fill(-1, stone, -37, 1, stone, -35, t.floor());
            // Block under the vault chest, so the main chest sits one level higher against the
            // north wall at z = -39.
            c.set(0, BASE_Y, -39, RuinKit.chiseled());
            c.chest(0, BASE_Y + 1, -39, Direction.SOUTH, Mats.loot("dungeon_vault"));
            // Two plain chests flank the altar at x = ±3; all three chests face south toward the
            // gate.
            c.chest(-3, BASE_Y, -39, Direction.SOUTH, Mats.loot("dungeon_chest"));
            c.chest(3, BASE_Y, -39, Direction.SOUTH, Mats.loot("dungeon_chest"));
            c.set(-3, BASE_Y, -33, t.light());
            c.set(3, BASE_Y, -33, t.light());
            // The lore key is built from the theme name, e.g. delve_hollow_catacomb.
            c.lore(2, BASE_Y, -39, Direction.SOUTH, "delve_" + t.name());

            // ===== side loot + markers =====
            c.chest(28, BASE_Y, -30, Direction.WEST, Mats.loot("dungeon_chest"));
            // Faces east toward the secret wall at x = -6 that closes off the spur from the hall.
            c.chest(-10, BASE_Y, -25, Direction.EAST, Mats.loot("dungeon_secret"));
            c.set(-10, BASE_Y, -27, t.light());

            // ===== guards =====
            spawn(c, 23, -22, t.guard(0));
            spawn(c, 27, -27, t.guard(1));
            // Slots 0 and 1 always request a guard; slot 2 spawns when its draw is below 0.7 and
            // slot 3 when below 0.6, and spawn() still skips any slot the theme maps to null.
            if (roll(c, 1) < 0.7) spawn(c, 25, -24, t.guard(2));
            // Slot 3 stands in the hall at (-3, -27); four of the five themes return null for it,
            // so only the catacomb can place a guard there.
            if (roll(c, 2) < 0.6) spawn(c, -3, -27, t.guard(3));

            // ===== shrine marker on the surface =====
            int my2 = RuinKit.ground(c, 6, 6, 6, 12);
            // A result of Integer.MIN_VALUE skips the shrine; any other value puts the marker one
            // block above it at x = 6, z = 6.
            if (my2 != Integer.MIN_VALUE) c.shrine(6, my2 + 1, 6, Direction.SOUTH, t.shrine());
        }
    }

    // ===== Theme: HOLLOW CATACOMB — gloamstone halls, blade-saw galleries, bone walls =====
    static class Catacomb implements Theme {
        @Override
        public String name() {
            return "hollow_catacomb";
        }

        @Override
        public Palette wall() {
            // trap also uses this palette for the reliquary naves, so the gallery walls match the
            // rooms.
            return RuinKit.dark(0.5);
        }

        @Override
        public Palette floor() {
            // Per-block draw: below 0.7 gives gloam tiles and the rest paving, about seven cells
            // in ten being tiles.
            return (c, x, y, z) -> c.rand(x, y, z) < 0.7 ? RuinKit.gloamTiles() : RuinKit.paving();
        }

        @Override
        public BlockState light() {
            return Blocks.f_50682_.m_49966_();
        }

        @Override
        public String shrine() {
            return "Shrine of the Hollow Stair";
        }

        @Override
        public EntityType<?> guard(int i) {
            // Slot 2 gets the crawler and every other slot, 3 included, a skeleton, so this is the
            // one theme that can fill all four slots.
            return i == 2 ? ModEntities.OSSUARY_CRAWLER.get() : ModEntities.CHOIR_SKELETON.get();
        }

        @Override
        public void entrance(Canvas c) {
            Palette wall = RuinKit.dark(0.5);
            for (int x = -3; x <= 3; x++) {
                for (int z = -6; z <= 2; z++) {
                    c.foundation(x, z, 0, 10, wall);
                    // The footprint is 7 by 9 (x -3..3, z -6..2); rim cells get walls up to y = 4,
                    // while interior floor is laid only where z > -3, so the cells over the
                    // stair's top slices (z -3 and below) stay open.
                    boolean edge = Math.abs(x) == 3 || z == -6 || z == 2;
                    if (edge) c.fill(x, 1, z, x, 4, z, wall);
                    else if (z > -3) c.set(x, 0, z, RuinKit.floor());
                    // Roof at y = 5: slabs along the rim, full wall blocks over the interior.
                    c.set(x, 5, z, edge
                            ? Palette.of(RuinKit.slab(ModBlocks.GLOAMSTONE_BRICK_SLAB.get(), false)) : wall);
                }
            }
            // Opens the south face at z = 2 on the same x -1..1 span as the stair.
            c.clear(-1, 1, 2, 1, 3, 2);                       // lintel door
            c.set(-2, 1, 1, Blocks.f_50682_.m_49966_());
            // Sits in the wall directly above the cleared doorway.
            c.set(0, 4, 2, RuinKit.chiseled());
        }

        @Override
        public void trap(Canvas c, int x1, int x2, int z) {
            // Counts the traps placed so far; each trap's third configure value is n * 23.
            int n = 0;
            // Traps sit every five blocks from x1 + 2 while at least two blocks remain before x2;
            // for the passage call (8, 18) that gives x = 10 and x = 15.
            for (int x = x1 + 2; x <= x2 - 2; x += 5) {
                // A solid block 3 wide, 13 deep (z - 6..z + 6) and 10 high replaces that stretch
                // of the passage and reaches well past its shell; the clears below carve the
                // walkable space back out of it.
                c.fill(x - 1, BASE_Y - 1, z - 6, x + 1, BASE_Y + 8, z + 6, wall());   // reliquary nave
                c.clear(x - 1, BASE_Y, z - 1, x + 1, BASE_Y + 2, z + 1);             // aisles
                c.clear(x, BASE_Y, z - 1, x, BASE_Y + 6, z + 1);                     // axis hall
                // For d = 2..5 the column at z ± d is cleared from y up to BASE_Y + 6, with y
                // stepping BASE_Y + 1, + 1, + 2, + 3, so the side openings form stepped bays that
                // rise away from the aisle.
                for (int d = 2; d <= 5; d++) {                                        // rising gallery
                    int y = BASE_Y + (d <= 3 ? 1 : d == 4 ? 2 : 3);
                    c.clear(x, y, z - d, x, BASE_Y + 6, z - d);
                    c.clear(x, y, z + d, x, BASE_Y + 6, z + d);
                }
                // Only the centre strip under the blade gets this block; the cells at x ± 1 keep
                // the nave fill as their floor.
                c.fill(x, BASE_Y - 1, z - 1, x, BASE_Y - 1, z + 1, Palette.of(Blocks.f_50734_.m_49966_()));
                // The blade hangs at BASE_Y + 6, the top of the cleared axis hall, aligned on the
                // Z axis across the passage.
                c.set(x, BASE_Y + 6, z, ModBlocks.BLADE_TRAP.get().m_49966_()
                        .m_61124_(BladeTrapBlock.AXIS, Direction.Axis.Z));
                // Copied into a local so the lambda can capture it, since n changes every
                // iteration.
                int ph = n * 23;
                c.blockEntity(x, BASE_Y + 6, z, be -> {
                    // Configuration happens in the block entity callback and only when the entity
                    // there is a BladeTrapBlockEntity; otherwise the trap is left unconfigured.
                    if (be instanceof BladeTrapBlockEntity bt) bt.configure(5, 64, ph);
                });
                n++;
            }
        }

        @Override
        public void secret(Canvas c, int x, int z) {
            // Two blocks high, BASE_Y and BASE_Y + 1, inside the wall row; the cistern, frost and
            // crimson themes use the same shape with other blocks.
            c.fill(x, BASE_Y, z, x, BASE_Y + 1, z, Palette.of(ModBlocks.ILLUSORY_WALL.get().m_49966_()));
        }

        @Override
        public void dress(Canvas c, String room, int x1, int z1, int x2, int z2) {
            BlockState bones = ModBlocks.OSSUARY_BRICKS.get().m_49966_();
            // Bone ribs go into the hall's west wall (x1 - 1) and into both side walls of the
            // guard hall, every third z from z1 + 1, at BASE_Y + 1..+ 2.
            if (room.equals("hall") || room.equals("guard")) {
                for (int z = z1 + 1; z <= z2 - 1; z += 3) {
                    // |z + 25| <= 2 means z -27..-23, the cache spur's span; in the hall (z1 =
                    // -30) the loop visits -29, -26, -23 and -20, so only -29 and -20 get ribs.
                    if (room.equals("hall") && Math.abs(z + 25) <= 2) continue;   // keep the secret wall clear
                    c.fill(x1 - 1, BASE_Y + 1, z, x1 - 1, BASE_Y + 2, z, Palette.of(bones));
                    if (!room.equals("hall")) {
                        c.fill(x2 + 1, BASE_Y + 1, z, x2 + 1, BASE_Y + 2, z, Palette.of(bones));
                    }
                }
                c.set(x1 + 1, BASE_Y, z1 + 1, light());
                c.set(x2 - 1, BASE_Y, z2 - 1, light());
            }
            if (room.equals("guard")) {
                // In the guard hall (x 21..29) this lays slab rows at x = 23 and x = 26, each
                // three cells long from z1 + 4 to z1 + 6.
                for (int x = x1 + 2; x <= x2 - 2; x += 3) {
                    c.fill(x, BASE_Y, z1 + 4, x, BASE_Y, z1 + 6,
                            Palette.of(RuinKit.slab(ModBlocks.GLOAMSTONE_BRICK_SLAB.get(), false)));
                }
                // Spawned here directly, outside the guard slots, so no roll decides it.
                c.spawn(x2 - 1, BASE_Y, z2 - 1, ModEntities.RELIQUARY_MIMIC.get(), null);
            }
            if (room.equals("vault")) {
                // Bone columns fill the vault's side walls at BASE_Y + 1..+ 3, trimmed two blocks
                // in from each end (z -38..-34).
                c.fill(x1 - 1, BASE_Y + 1, z1 + 2, x1 - 1, BASE_Y + 3, z2 - 2, Palette.of(bones));
                c.fill(x2 + 1, BASE_Y + 1, z1 + 2, x2 + 1, BASE_Y + 3, z2 - 2, Palette.of(bones));
            }
        }
    }

    // ===== Theme: DROWNED CISTERN — a ruined water tower over flooded halls =====
    static class Cistern implements Theme {
        @Override
        public String name() {
            return "drowned_cistern";
        }

        @Override
        public Palette wall() {
            // Every wall cell at BASE_Y + 3 is viridian, giving one continuous band through rooms
            // and passages; other heights defer to the stone palette.
            return (c, x, y, z) -> y - BASE_Y == 3 ? RuinKit.viridian() : RuinKit.stone(0.85).pick(c, x, y, z);
        }

        @Override
        public Palette floor() {
            return (c, x, y, z) -> c.rand(x, y, z) < 0.6 ? RuinKit.viridian() : RuinKit.paving();
        }

        @Override
        public BlockState light() {
            return RuinKit.lamp();
        }

        @Override
        public String shrine() {
            return "Shrine of the Old Cistern";
        }

        @Override
        public boolean flooded() {
            return true;
        }

        @Override
        public EntityType<?> guard(int i) {
            // Slot 3 stays empty; slots 0..2 share one guard type.
            return i == 3 ? null : ModEntities.BOG_LURKER.get();
        }

        @Override
        public void entrance(Canvas c) {
            Palette wall = RuinKit.stone(0.8);
            for (int x = -5; x <= 5; x++) {
                for (int z = -7; z <= 3; z++) {
                    // Distance from the tower centre (0, -2): cells beyond 5.3 are skipped, those
                    // beyond 4.2 form the ring wall, and the inner disk gets floor only where z >
                    // -3, leaving the stair opening clear.
                    double d = Math.sqrt(x * x + (z + 2) * (z + 2));
                    if (d > 5.3) continue;                          // the tower's footprint
                    c.foundation(x, z, 0, 10, wall);
                    if (d > 4.2) {                  // wall ring
                        // Ring height per column comes from RuinKit.standing; where it returns 0
                        // or less, only the foundation is placed.
                        int h = RuinKit.standing(c, x, z, 4, 0.6);
                        for (int y = 1; y <= h; y++) c.set(x, y, z, wall);
                    } else if (z > -3) {
                        c.set(x, 0, z, RuinKit.floor());
                    }
                }
            }
            // Clears x -1..1, y 1..3 at z 2..3 through the ring's south edge.
            c.clear(-1, 1, 2, 1, 3, 3);            // entry arch
            c.set(-3, 1, 0, RuinKit.lamp());
            c.set(3, 1, 0, Blocks.f_50256_.m_49966_());
        }

        @Override
        public void trap(Canvas c, int x1, int x2, int z) {
            // With x1 = 8 this gives a = 10 and b = 15, so the culvert covers x 9..16, well short
            // of the passage's east end at 19.
            int a = x1 + 2;
            int b = x1 + 7;
            // Solid block 5 wide from BASE_Y - 5 to BASE_Y + 3; the steps below carve the channel
            // and mouths back out of it.
            c.fill(a - 1, BASE_Y - 5, z - 2, b + 1, BASE_Y + 3, z + 2, wall());        // culvert
            c.clear(a, BASE_Y - 3, z - 1, b, BASE_Y - 1, z + 1);             // submerged channel
            c.clear(a - 1, BASE_Y, z - 1, a, BASE_Y + 2, z + 1);             // entry mouth
            c.clear(b, BASE_Y, z - 1, b + 1, BASE_Y + 2, z + 1);             // exit mouth
            // Water fills the channel rows BASE_Y - 3..BASE_Y - 1 at x a..b, directly below both
            // mouths, so each mouth opens onto the water.
            c.fill(a, BASE_Y - 3, z - 1, b, BASE_Y - 1, z + 1, Palette.of(Canvas.WATER));
            // Re-walls x a + 1..b - 1 (11..14) at walking height, so crossing from mouth to mouth
            // means going through the water below.
            c.fill(a + 1, BASE_Y, z - 1, b - 1, BASE_Y + 2, z + 1, wall());          // no dry way across
            // Lamps sit in the culvert's top row at BASE_Y + 3, one above each mouth.
            c.set(a - 1, BASE_Y + 3, z, RuinKit.lamp());
            c.set(b + 1, BASE_Y + 3, z, RuinKit.lamp());
        }

        @Override
        public void secret(Canvas c, int x, int z) {
            c.fill(x, BASE_Y, z, x, BASE_Y + 1, z, Palette.of(ModBlocks.CRACKED_WALL.get().m_49966_()));
        }

        @Override
        public void dress(Canvas c, String room, int x1, int z1, int x2, int z2) {
            if (room.equals("hall")) {
                // The hall floor drops one level: theme floor at BASE_Y - 2 and water at the usual
                // floor height BASE_Y - 1.
                c.fill(x1, BASE_Y - 2, z1, x2, BASE_Y - 2, z2, floor());           // basin floor
                c.fill(x1, BASE_Y - 1, z1, x2, BASE_Y - 1, z2, Palette.of(Canvas.WATER));
                // Dry decks are laid back over the water: x -1..1 lines up with the stair foot and
                // z -26..-24 with the east doorway into the passage, so both routes stay dry.
                c.fill(-1, BASE_Y - 1, z1, 1, BASE_Y - 1, z2, floor());           // N–S deck
                c.fill(x1, BASE_Y - 1, -26, x2, BASE_Y - 1, -24, floor());       // W–E deck
                // Pillars at x = -3 and 3 and at z = z1 + 2, then every 7 while ≤ z2 - 2; in the
                // hall that is z -28 and -21, four pillars rising from the water up to the
                // ceiling.
                for (int x = -3; x <= 3; x += 6) {
                    for (int z = z1 + 2; z <= z2 - 2; z += 7) {
                        c.fill(x, BASE_Y - 1, z, x, BASE_Y + 4, z, Palette.of(RuinKit.pillar(Direction.Axis.Y)));
                    }
                }
                c.set(x1, BASE_Y - 1, z2, RuinKit.glowmoss());
                c.set(x2, BASE_Y - 1, z1, RuinKit.glowmoss());
                c.set(-1, BASE_Y + 4, -25, RuinKit.lamp());
            }
            if (room.equals("guard")) {
                // The first four rows from the north wall (z1..z1 + 3) become a pool one block
                // deep over a floor at BASE_Y - 2.
                c.fill(x1, BASE_Y - 1, z1, x2, BASE_Y - 1, z1 + 3, Palette.of(Canvas.WATER));  // the quiet pool
                c.fill(x1, BASE_Y - 2, z1, x2, BASE_Y - 2, z1 + 3, floor());
                c.set(x1, BASE_Y, z2, RuinKit.lamp());
                c.set(x2, BASE_Y, z2, RuinKit.lamp());
            }
            if (room.equals("cache")) {
                c.set(x1, BASE_Y, z2, RuinKit.glowmoss());
            }
            if (room.equals("vault")) {
                // Replaces the vault ceiling row that room laid.
                c.fill(x1, BASE_Y + 5, z1, x2, BASE_Y + 5, z2, Palette.of(RuinKit.patina()));
            }
        }
    }

    // ===== Theme: FROST HOLLOW — icy caverns with hanging icicles =====
    static class FrostHollow implements Theme {
        @Override
        public String name() {
            return "frost_hollow";
        }

        @Override
        public Palette wall() {
            return (c, x, y, z) -> {
                // Noise at scale 4.0 is split into four bands: above 0.66, above 0.4, above 0.25,
                // and aurelite for the rest.
                double n = c.noise(x, y, z, 4.0);
                Block b = n > 0.66 ? Blocks.f_50568_ : n > 0.4 ? Blocks.f_50354_
                        : n > 0.25 ? Blocks.f_50127_ : ModBlocks.AURELITE.get();
                return b.m_49966_();
            };
        }

        @Override
        public Palette floor() {
            // Two blocks split 55% and 45% by per-block draw.
            return (c, x, y, z) -> (c.rand(x, y, z) < 0.55 ? Blocks.f_50354_ : Blocks.f_50127_).m_49966_();
        }

        @Override
        public BlockState light() {
            return ModBlocks.RIME_CRYSTAL_CLUSTER.get().m_49966_()
                    .m_61124_(AmethystClusterBlock.f_152006_, Direction.UP);
        }

        @Override
        public String shrine() {
            return "Shrine of the Frozen Hollow";
        }

        @Override
        public EntityType<?> guard(int i) {
            // As in the cistern, slot 3 is empty and slots 0..2 share one guard type.
            return i == 3 ? null : ModEntities.FROST_WEAVER.get();
        }

        @Override
        public void entrance(Canvas c) {
            for (int x = -5; x <= 5; x++) {
                for (int z = -8; z <= 2; z++) {
                    double ex = x, ez = z + 3;
                    // Elliptical distance from (0, -3), with x weighted by 1.1 so the mound is a
                    // little narrower east–west.
                    double d = Math.sqrt(ex * ex * 1.1 + ez * ez);
                    // Height falls 0.9 per unit of distance, plus 1.5 times the noise: at the
                    // centre with noise 0.5 this is round(5.95) = 6, while at x = ±5 on z = -3 (d
                    // ≈ 5.24) it is round(0.48 + 1.5n). A result of 0 or less leaves only the
                    // foundation.
                    int h = (int) Math.round(5.2 - d * 0.9 + 1.5 * c.noise(x, 3.0, z, 3.0));
                    c.foundation(x, z, 0, 10, wall());
                    for (int y = 1; y <= h; y++) c.set(x, y, z, wall());
                }
            }
            // Tunnels x -1..1, y 1..3 through the mound from z = -6 to the footprint's south edge
            // at z = 2.
            c.clear(-1, 1, -6, 1, 3, 2);           // collapse mouth
            // Also clears y = 0 at z = -3, the cell above the stair's first slice.
            c.clear(-1, 0, -3, 1, 3, -3);
            c.set(-2, 1, 2, light());
            c.set(2, 1, 1, light());
        }

        @Override
        public void trap(Canvas c, int x1, int x2, int z) {
            for (int x = x1; x <= x2; x++) {
                // row cycles through -1, 0, 1 as x rises, so one glyph steps diagonally across the
                // three floor rows; x = 8, 9, 10 give rows +1, -1, 0.
                int row = Math.floorMod(x, 3) - 1;
                c.set(x, BASE_Y - 1, z + row, ModBlocks.FROST_GLYPH.get().m_49966_());
                // On multiples of 4 a second glyph mirrors the first: x = 8 and 12 fill both outer
                // rows, while x = 16 has row 0 and sets the centre cell twice.
                if (x % 4 == 0) c.set(x, BASE_Y - 1, z - row, ModBlocks.FROST_GLYPH.get().m_49966_());
            }
            c.set(x1 - 1, BASE_Y, z - 1, light());
            c.set(x2 + 1, BASE_Y, z + 1, light());
        }

        @Override
        public void secret(Canvas c, int x, int z) {
            c.fill(x, BASE_Y, z, x, BASE_Y + 1, z, Palette.of(Blocks.f_50126_.m_49966_()));
        }

        @Override
        public void dress(Canvas c, String room, int x1, int z1, int x2, int z2) {
            for (int x = x1; x <= x2; x++) {
                for (int z = z1; z <= z2; z++) {
                    boolean side = x == x1 || x == x2 || z == z1 || z == z2;
                    // Only perimeter cells, each on a 0.3 chance, and only where the state at
                    // walking height passes the check; the corner lights and the chests are placed
                    // only after this loop.
                    if (side && c.chance(x, 3, z, 0.3) && c.get(x, BASE_Y, z).m_60795_()) {
                        // icicles hanging from the ceiling
                        int h = 1 + (int) (c.rand(x, 4, z) * 3);
                        c.fill(x, BASE_Y + 5 - h, z, x, BASE_Y + 4, z, Palette.of(Blocks.f_50354_.m_49966_()));
                    }
                }
            }
            c.set(x1, BASE_Y, z1, light());
            c.set(x2, BASE_Y, z2, light());
            if (room.equals("guard")) {
                // A 3 by 2 pad at walking height, x1 + 3..x1 + 5 by z1 + 5..z1 + 6, with a light
                // on top of its middle cell at z1 + 6.
                c.fill(x1 + 3, BASE_Y, z1 + 5, x1 + 5, BASE_Y, z1 + 6, Palette.of(Blocks.f_50568_.m_49966_()));
                c.set(x1 + 4, BASE_Y + 1, z1 + 6, light());
            }
        }
    }

    // ===== Theme: CRIMSON PIT — old brick halls with flame vents and crimson glass =====
    static class CrimsonPit implements Theme {
        @Override
        public String name() {
            return "crimson_pit";
        }

        @Override
        public Palette wall() {
            return Mats.oldBricks(0.4);
        }

        @Override
        public Palette floor() {
            // Checkerboard by the parity of x + z; for negative sums Java's % yields 0 or -1, so
            // the == 0 test still picks exactly the even cells.
            return (c, x, y, z) -> (x + z) % 2 == 0 ? Mats.polished() : RuinKit.gloamTiles();
        }

        @Override
        public BlockState light() {
            // Lantern with its boolean property forced to false.
            return ModBlocks.AURELIAN_LANTERN.get().m_49966_().m_61124_(LanternBlock.f_153459_, false);
        }

        @Override
        public String shrine() {
            return "Shrine of the Red Pit";
        }

        @Override
        public EntityType<?> guard(int i) {
            return i == 3 ? null : ModEntities.VERMILION_SENTINEL.get();
        }

        @Override
        public void entrance(Canvas c) {
            Palette wall = Mats.oldBricks(0.5);
            for (int x = -5; x <= 5; x++) {
                for (int z = -4; z <= 5; z++) {
                    // Footprint x -5..5, z -4..5, with a rim on every side; the 3-wide gap in the
                    // south rim (z = 5, |x| <= 1) is treated as interior so it stays open.
                    boolean edge = Math.abs(x) == 5 || z == 5 || z == -4;
                    c.foundation(x, z, 0, 10, wall);
                    // Interior and gap cells get floor only where z > -3, with a 0.12 chance of a
                    // rose on top; the cells further north over the stair stay open.
                    if (!edge || z == 5 && Math.abs(x) <= 1) {
                        if (z > -3) {
                            c.set(x, 0, z, Mats.floor());
                            if (c.chance(x, 6, z, 0.12)) c.set(x, 1, z, ModBlocks.CRIMSON_ROSE.get().m_49966_());
                        }
                    } else {
                        // Rim wall height per column comes from RuinKit.standing; nothing is
                        // placed above the foundation where it returns 0 or less.
                        int h = RuinKit.standing(c, x, z, 3, 0.7);
                        for (int y = 1; y <= h; y++) c.set(x, y, z, wall);
                    }
                }
            }
            // The north rim at z = -4 is rebuilt solid over x -2..2 up to y = 4 before the door
            // slot is cut, so the doorway always has a full lintel above it.
            c.fill(-2, 1, -4, 2, 4, -4, wall);            // lintel block
            c.clear(-1, 1, -4, 1, 3, -4);                 // door slot
            c.set(0, 4, -4, Mats.chiseled());
            c.set(-4, 1, 4, RuinKit.brazier());
            c.set(4, 1, 4, RuinKit.brazier());
        }

        @Override
        public void trap(Canvas c, int x1, int x2, int z) {
            // Vents cover all three floor rows at every second x from x1 + 1; for (8, 18) that is
            // x = 9, 11, 13, 15, 17, fifteen vents in all.
            for (int x = x1 + 1; x <= x2 - 1; x += 2) {                     // flame vents
                for (int dz = -1; dz <= 1; dz++) {
                    c.set(x, BASE_Y - 1, z + dz, ModBlocks.FLAME_VENT.get().m_49966_());
                }
            }
            // Glass at x = 8, 12, 16 sits in the passage's side walls, two rows from the centre
            // line, at BASE_Y + 1.
            for (int x = x1; x <= x2; x += 4) {                                     // glass windows in the side walls
                c.set(x, BASE_Y + 1, z - 2, ModBlocks.CRIMSON_GLASS.get().m_49966_());
                c.set(x, BASE_Y + 1, z + 2, ModBlocks.CRIMSON_GLASS.get().m_49966_());
            }
        }

        @Override
        public void secret(Canvas c, int x, int z) {
            c.fill(x, BASE_Y, z, x, BASE_Y + 1, z, Palette.of(ModBlocks.CRACKED_WALL.get().m_49966_()));
        }

        @Override
        public void dress(Canvas c, String room, int x1, int z1, int x2, int z2) {
            // Two-high glass in each room's north wall (z1 - 1) at every fourth x from x1 + 1.
            for (int x = x1 + 1; x <= x2 - 1; x += 4) {
                c.fill(x, BASE_Y + 1, z1 - 1, x, BASE_Y + 2, z1 - 1, Palette.of(ModBlocks.CRIMSON_GLASS.get().m_49966_()));
            }
            c.set(x1, BASE_Y, z1, light());
            c.set(x2, BASE_Y, z2, light());
            // Same pillar grid as the cistern hall (x = ±3, z = -28 and -21), but standing on the
            // floor from BASE_Y.
            if (room.equals("hall")) {
                for (int x = -3; x <= 3; x += 6) {
                    for (int z = z1 + 2; z <= z2 - 2; z += 7) {
                        c.fill(x, BASE_Y, z, x, BASE_Y + 4, z, Palette.of(Mats.pillar()));
                    }
                }
            }
            if (room.equals("guard")) {
                // The plinth replaces floor over x1 + 3..x1 + 5 by z1 + 4..z1 + 8; in the guard
                // hall that is x 24..26, z -27..-23, with the brazier on its centre cell (25,
                // -25).
                c.fill(x1 + 3, BASE_Y - 1, z1 + 4, x1 + 5, BASE_Y - 1, z1 + 8, Palette.of(Mats.gilded()));  // gilded plinth
                c.set(x1 + 4, BASE_Y, z1 + 6, RuinKit.brazier());
            }
        }
    }

    // ===== Theme: COLLAPSED MINE — timbered adits and ore veins =====
    static class Mine implements Theme {
        @Override
        public String name() {
            return "collapsed_mine";
        }

        @Override
        public Palette wall() {
            return (c, x, y, z) -> {
                double n = c.noise(x, y, z, 3.0);
                // timber posts on a 4-block grid
                if (Math.floorMod(x, 4) == 0 && Math.floorMod(z, 4) == 0) {
                    return ModBlocks.EVERWOOD_LOG.get().m_49966_();
                }
                // Noise at scale 3.0 picks gilded aurelite above 0.8, ruinstone above 0.55, a
                // third block below 0.12, otherwise aurelite.
                return n > 0.8 ? ModBlocks.GILDED_AURELITE.get().m_49966_()
                        : n > 0.55 ? RuinKit.ruinstone()
                        : n < 0.12 ? Blocks.f_49994_.m_49966_()
                        : ModBlocks.AURELITE.get().m_49966_();
            };
        }

        @Override
        public Palette floor() {
            return (c, x, y, z) -> {
                // One draw per block: below 0.45, below 0.75, and the remaining quarter each pick
                // a different block.
                double r = c.rand(x, y, z);
                return r < 0.45 ? Blocks.f_50546_.m_49966_()
                        : r < 0.75 ? Blocks.f_49994_.m_49966_()
                        : ModBlocks.EVERWOOD_PLANKS.get().m_49966_();
            };
        }

        @Override
        public Palette ceiling() {
            // timber beams along the 4-block grid lines
            return (c, x, y, z) -> {
                // Beams follow every grid line, not only the post crossings, so the ceiling shows
                // a 4-block lattice.
                boolean timber = Math.floorMod(x, 4) == 0 || Math.floorMod(z, 4) == 0;
                // A log on an x grid line lies along Z, any other along X; at crossings the x test
                // wins, so those logs lie along Z.
                return timber
                    ? ModBlocks.EVERWOOD_LOG.get().m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Math.floorMod(x, 4) == 0 ? Direction.Axis.Z : Direction.Axis.X)
                    : ModBlocks.AURELITE.get().m_49966_();
            };
        }

        @Override
        public BlockState light() {
            return Blocks.f_50681_.m_49966_();
        }

        @Override
        public String shrine() {
            return "Shrine of the Pithead";
        }

        @Override
        public EntityType<?> guard(int i) {
            // Slot 1 gets the crawler, slot 3 is empty and slots 0 and 2 get skeletons.
            return i == 1 ? ModEntities.OSSUARY_CRAWLER.get() : i == 3 ? null : ModEntities.CHOIR_SKELETON.get();
        }

        @Override
        public void entrance(Canvas c) {
            BlockState post = ModBlocks.EVERWOOD_LOG.get().m_49966_();
            // x takes -3 and 3 and z takes -6 and 1, so four posts stand at the frame's corners,
            // each with a foundation and a shaft up to y = 4.
            for (int x = -3; x <= 3; x += 6) {
                for (int z = -6; z <= 1; z += 7) {
                    c.foundation(x, z, 0, 10, Palette.of(post));
                    c.fill(x, 1, z, x, 4, z, Palette.of(post));
                }
            }
            for (int x = -3; x <= 3; x++) {
                for (int z = -6; z <= 1; z++) {
                    // Roof slabs at y = 5 across the frame, each cell skipped on a 0.22 chance to
                    // leave gaps.
                    if (!c.chance(x, 5, z, 0.22)) c.set(x, 5, z, ModBlocks.EVERWOOD_SLAB.get().m_49966_());
                }
            }
            // Cross beam along X at z = -2 between the post lines; the next two lines put a block
            // under it at y = 3 and a lantern with its boolean property true at y = 2.
            c.fill(-3, 4, -2, 3, 4, -2, Palette.of(post.m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X)));
            c.set(0, 3, -2, Blocks.f_50184_.m_49966_());
            c.set(0, 2, -2, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
            // the spoil heap, over solid fill
            for (int x = 5; x <= 9; x++) {
                for (int z = -3; z <= 1; z++) {
                    int g = RuinKit.ground(c, x, z, 6, 12);
                    // Heap centred on (7, -1) and kept within distance 2.6: two blocks high under
                    // 1.2, one block beyond that. (7, -1) gets 2, (9, -1) at d = 2 gets 1 and (9,
                    // 1) at d ≈ 2.83 gets none; cells where no ground is found are skipped.
                    double d = Math.sqrt((x - 7) * (x - 7) + (z + 1) * (z + 1));
                    if (g != Integer.MIN_VALUE && d < 2.6) {
                        int h = d < 1.2 ? 2 : 1;
                        c.fill(x, g + 1, z, x, g + h, z, Palette.of(Blocks.f_49994_.m_49966_()));
                    }
                }
            }
            c.barrel(-2, 1, 0, Mats.loot("camp_supplies"));
        }

        @Override
        public void trap(Canvas c, int x1, int x2, int z) {
            // Rail at walking height along the centre line z across the whole gauntlet span.
            for (int x = x1; x <= x2; x++) {                                        // rail down the middle
                c.set(x, BASE_Y, z, Blocks.f_50156_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61403_, RailShape.EAST_WEST));
            }
            // Vents pair up staggered: for x = 9, 12, 15 one goes at (x, z - 1) and one at (x + 1,
            // z + 1), so with z = -25 the first pair is (9, -26) and (10, -24).
            for (int x = x1 + 1; x <= x2 - 1; x += 3) {                            // flame vents either side of the rail
                c.set(x, BASE_Y - 1, z - 1, ModBlocks.FLAME_VENT.get().m_49966_());
                c.set(x + 1, BASE_Y - 1, z + 1, ModBlocks.FLAME_VENT.get().m_49966_());
            }
        }

        @Override
        public void secret(Canvas c, int x, int z) {
            // Besides the two-high plug in the wall, a third block goes one cell east at BASE_Y,
            // inside the hall (x1 = -5) in front of the plug.
            c.fill(x, BASE_Y, z, x, BASE_Y + 1, z, Palette.of(Blocks.f_49994_.m_49966_()));
            c.set(x + 1, BASE_Y, z, Blocks.f_49994_.m_49966_());
        }

        @Override
        public void dress(Canvas c, String room, int x1, int z1, int x2, int z2) {
            // Fence posts fill each interior corner of the room from BASE_Y to BASE_Y + 4; the
            // lights below sit one cell in along x from two of them.
            for (int[] p : new int[][] {{x1, z1}, {x2, z1}, {x1, z2}, {x2, z2}}) {
                c.fill(p[0], BASE_Y, p[1], p[0], BASE_Y + 4, p[1], Palette.of(ModBlocks.EVERWOOD_FENCE.get().m_49966_()));
            }
            c.set(x1 + 1, BASE_Y, z1, light());
            c.set(x2 - 1, BASE_Y, z2, light());
            if (room.equals("guard")) {
                // A 2×2×2 crystal block at x1 + 2..x1 + 3 by z1 + 2..z1 + 3, at walking height and
                // one above.
                c.fill(x1 + 2, BASE_Y, z1 + 2, x1 + 3, BASE_Y + 1, z1 + 3, Palette.of(ModBlocks.LUMEN_CRYSTAL_BLOCK.get().m_49966_()));
                // Barrel and a second block side by side one cell in from the room's north-east
                // corner.
                c.barrel(x2 - 1, BASE_Y, z1 + 1, Mats.loot("camp_supplies"));
                c.set(x2 - 2, BASE_Y, z1 + 1, Blocks.f_50033_.m_49966_());
            }
            if (room.equals("hall")) {
                // A two-block row one cell in from the south-west corner, plus a block at ceiling
                // height near the north-east corner.
                c.fill(x1 + 1, BASE_Y, z2 - 1, x1 + 2, BASE_Y, z2 - 1, Palette.of(Blocks.f_49994_.m_49966_()));
                c.set(x2 - 1, BASE_Y + 4, z1 + 1, Blocks.f_50033_.m_49966_());
            }
        }
    }
}
