/*
 * Builds a buried crypt from placement modules. Each module reports a box from bounds and writes
 * blocks into a Canvas in build. Entry raises a mausoleum and cuts a stair tunnel down to a first
 * room. Corridor lays straight passages with optional floor traps. Ossuary and KeeperChamber build
 * the furnished rooms. The shared helpers walls, floor and room supply the stone palettes and the
 * carved-box shape. Later writes overwrite earlier ones, so every build depends on the order of
 * its calls.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Buried catacomb rooms linked by stair tunnels, with guardian spawn. */
public final class Crypt {
    private Crypt() {}

    /**
     * Mossy patches are checked first, so they override the brick bands: noise at scale 3.5 above
     * 0.72 with a roll under 0.6. Otherwise every y that is a multiple of 5 gets bricks, and
     * floorMod puts y=-5 and y=-10 on the band too. The remaining blocks split by roll: under 0.80
     * gloam, under 0.92 GLOAMSTONE, and cracked above that.
     */
    static Palette walls() {
        return (c, x, y, z) -> {
            double r = c.rand(x, y, z);
            if (c.noise(x, y, z, 3.5) > 0.72 && r < 0.6) return Mats.mossy();
            if (Math.floorMod(y, 5) == 0) return Mats.bricks();
            return r < 0.80 ? Mats.gloam()
                 : r < 0.92 ? ModBlocks.GLOAMSTONE.get().m_49966_()
                 : Mats.cracked();
        };
    }

    static Palette floor() {
        return (c, x, y, z) -> c.rand(x, y, z) < 0.8 ? Mats.gloam() : Mats.polished();
    }

    /** Surface mausoleum with a descending tunnel to the first catacomb room. */
    public static final class Entry implements Modules.Module {
        /**
         * These extents hold the whole build: the catacomb room's shell reaches x=21 and y=-13,
         * and the capstone sits at y=11.
         */
        @Override public int[] bounds(CompoundTag params) { return new int[]{-6, -17, -6, 21, 11, 6}; }

        @Override public void build(Canvas c, CompoundTag params) {
            Palette w = Mats.oldBricks(0.45);
            // mausoleum foundation, floor and walls
            for (int x = -5; x <= 5; x++)
                for (int z = -5; z <= 5; z++)
                    c.foundation(x, z, -1, 8, w);
            c.fill(-5, 0, -5, 5, 0, 5, Mats.floor());
            c.walls(-4, 1, -4, 4, 6, 4, w);
            c.clear(-3, 1, -3, 3, 7, 3);
            // stepped roof narrowing toward the capstone
            for (int y = 7; y <= 10; y++) {
                // Each layer pulls the ring in by one block: ±4 at y=7, ±3 at y=8, ±2 at y=9 and
                // ±1 at y=10, which leaves the y=11 capstone at the centre.
                int inset = y - 7;
                c.walls(-4 + inset, y, -4 + inset, 4 - inset, y, 4 - inset, Palette.of(Mats.gloam()));
            }
            c.set(0, 11, 0, Mats.chiseled());
            // corner pillars topped with lanterns
            for (int[] p : new int[][]{{-4, -4}, {4, -4}, {-4, 4}, {4, 4}}) {
                c.fill(p[0], 1, p[1], p[0], 8, p[1], Mats.pillar());
                c.set(p[0], 9, p[1], Mats.lantern(false));
            }
            // entry door opening west
            c.clear(-4, 1, -1, -4, 3, 1);
            c.set(-5, 1, -2, Mats.wall());
            c.set(-5, 1, 2, Mats.wall());
            c.set(-5, 2, -2, Mats.lantern(false));
            c.set(-5, 2, 2, Mats.lantern(false));
            c.lore(-2, 1, 3, Direction.NORTH, "crypt");

            // descending tunnel heading east
            for (int s = 0; s <= 12; s++) {
                // Each step moves one block east and one block down, so step 12 ends at (12,-12),
                // the floor level of the room built below. The shell spans z -2..2 from y-1 to
                // y+4, and the cleared passage is 3 wide and 4 tall.
                int x = s, y = -s;
                c.fill(x, y - 1, -2, x, y + 4, 2, Crypt.walls());
                c.clear(x, y, -1, x, y + 3, 1);
                if (s > 0) for (int z = -1; z <= 1; z++)
                    c.set(x, y, z, Mats.stairs(Direction.WEST, false));
                if (s % 4 == 2) c.set(x, y + 3, 0, Mats.lantern(true));
            }
            // open the mausoleum floor above the tunnel's top step
            c.set(0, 0, -1, Mats.air());
            c.set(0, 0, 0, Mats.air());
            c.set(0, 0, 1, Mats.air());
            // into the first catacomb room
            room(c, 12, -12, -4, 20, -12, 4, 5);
            // the room's wall covers the tunnel's last two steps: lay them again
            for (int s = 11; s <= 12; s++) {
                // The room's shell spans x 11..21 and y -13..-6. It buries step 11, and the room's
                // clear erases the stair at (12,-12). Each step gets its headroom cleared again
                // before its stair is reset at y=-s.
                c.clear(s, -s + 1, -1, s, -s + 3, 1);
                for (int z = -1; z <= 1; z++) c.set(s, -s, z, Mats.stairs(Direction.WEST, false));
            }
            c.set(16, -11, -4, Mats.lantern(false));
            c.set(16, -11, 4, Mats.lantern(false));
            c.set(16, -12, 0, Mats.chiseled());
        }
    }

    /** Generic sealed room carved between two corners; floor at y. */
    static void room(Canvas c, int x1, int y, int z1, int x2, int yUnused, int z2, int height) {
        // The order of these calls matters. The shell reaches one block past each corner and one
        // block above the ceiling. The floor palette then replaces the shell's inner bottom layer,
        // and the clear leaves height+1 layers of air. For y=0 and height 5, that gives air at y
        // 0..5 under a ceiling at y=6.
        c.fill(x1 - 1, y - 1, z1 - 1, x2 + 1, y + height + 1, z2 + 1, walls());
        c.fill(x1, y - 1, z1, x2, y - 1, z2, floor());
        c.clear(x1, y, z1, x2, y + height, z2);
    }

    /** Straight 5-wide corridor of params Len, with optional trap vein. */
    public static final class Corridor implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) {
            int len = params.m_128451_("Len");
            return new int[]{-1, -2, -3, len + 1, 6, 3};
        }

        @Override public void build(Canvas c, CompoundTag params) {
            int len = params.m_128451_("Len");
            String trap = params.m_128461_("Trap");
            c.fill(0, -1, -2, len, 5, 2, Crypt.walls());
            c.fill(0, -1, -1, len, -1, 1, Crypt.floor());
            c.clear(0, 0, -1, len, 3, 1);
            for (int x = 0; x <= len; x++) {
                if (x % 4 == 0) {
                    c.set(x, 3, -1, Mats.stairs(Direction.SOUTH, true));
                    c.set(x, 3, 1, Mats.stairs(Direction.NORTH, true));
                    c.fill(x, 0, -2, x, 3, -2, Mats.pillar());
                    c.fill(x, 0, 2, x, 3, 2, Mats.pillar());
                }
                if (x % 8 == 6) c.set(x, 3, 0, Mats.lantern(true));
                // frost glyph vein across the floor
                if ("frost".equals(trap) && x > 1 && x < len - 1 && x % 3 == 0) {
                    int z = ((x / 3) % 3) - 1;
                    c.set(x, -1, z, ModBlocks.FROST_GLYPH.get().m_49966_());
                    c.set(x, -1, -z, ModBlocks.FROST_GLYPH.get().m_49966_());
                }
                // Flame rows fall on x=4, 7, 10 and so on. They never share a column with frost,
                // because x%3 differs, and each row covers the full three-block floor.
                if ("flame".equals(trap) && x > 1 && x < len - 1 && x % 3 == 1) {
                    for (int z = -1; z <= 1; z++)
                        c.set(x, -1, z, ModBlocks.FLAME_VENT.get().m_49966_());
                }
            }
        }
    }

    /** Rectangular chamber with sarcophagi rows, loot, skeletons and a sealed alcove. */
    public static final class Ossuary implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[]{-7, -2, -6, 7, 8, 11}; }

        @Override public void build(Canvas c, CompoundTag params) {
            room(c, -5, 0, -4, 5, 0, 4, 5);
            BlockState lid = Mats.polished();
            // Six sarcophagi sit at x=-3, 0 and 3 on the rows z=±2. Each is two blocks long, with
            // a chiseled block at x and the polished lid at x+1, both under slabs.
            for (int x = -3; x <= 3; x += 3) {
                for (int z : new int[]{-2, 2}) {
                    c.fill(x, 0, z, x, 0, z, Mats.chiseled());
                    c.set(x, 1, z, Mats.slab(false));
                    c.set(x + 1, 0, z, lid);
                    c.set(x + 1, 1, z, Mats.slab(false));
                }
            }
            // These blocks are set into the side walls at y=2 on every other z. The z=0 pair is
            // removed again when the east and west doors are cleared below.
            for (int z = -4; z <= 4; z += 2) {
                c.set(-6, 2, z, Blocks.f_50453_.m_49966_());
                c.set(6, 2, z, Blocks.f_50453_.m_49966_());
            }
            c.set(0, 4, 0, Mats.lantern(true));
            c.chest(-4, 0, 3, Direction.EAST, Mats.loot("crypt"));
            c.spawn(3, 0, -3, ModEntities.CHOIR_SKELETON.get(), null);
            c.spawn(-3, 0, -3, ModEntities.CHOIR_SKELETON.get(), null);
            // doors east and west
            c.clear(-6, 0, -1, -6, 3, 1);
            c.clear(6, 0, -1, 6, 3, 1);
            // north doorway, and a cracked wall sealing the south alcove
            c.clear(-1, 0, -5, 1, 3, -5);
            // This fills the 3x3 opening in the z=5 wall and keeps the shell block at y=3 above
            // it. The alcove interior starts directly behind it at z=6.
            c.fill(-1, 0, 5, 1, 2, 5, ModBlocks.CRACKED_WALL.get().m_49966_());
            // hidden alcove behind the cracked wall
            c.fill(-3, -1, 6, 3, 4, 10, Crypt.walls());
            c.clear(-2, 0, 6, 2, 3, 9);
            c.fill(-2, -1, 6, 2, -1, 9, Palette.of(Mats.polished()));
            c.set(0, 0, 9, Mats.chiseled());
            c.set(0, 1, 9, ModBlocks.STARLIGHT_TEAR.get().m_49966_());
            c.set(-2, 0, 8, Blocks.f_50074_.m_49966_());
            c.set(2, 2, 7, Mats.lantern(false));
        }
    }

    /** Domed round chamber: guardian, dais with aurelite and rose. */
    public static final class KeeperChamber implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[]{-9, -2, -9, 9, 12, 9}; }

        @Override public void build(Canvas c, CompoundTag params) {
            // open domed keeper vault
            c.cylinder(0, 0, -1, 6, 8.5, Crypt.walls(), false);
            c.disc(0, -1, 0, 7.4, Crypt.floor());
            c.cylinder(0, 0, 0, 6, 7.4, Palette.of(Mats.air()), false);
            c.dome(0, 6, 0, 8.5, 2.0, Crypt.walls());
            for (int y = 7; y <= 12; y++) {
                // The dome interior is carved as shrinking discs of air. At y=7, r is about 7.31.
                // At y=12 the term is 54.76-46.8, so r is about 2.82. Math.max only keeps the root
                // defined, since the term stays positive for y up to 12.
                double r = Math.sqrt(Math.max(0, 7.4 * 7.4 - (y - 6) * (y - 6) * 1.3));
                c.disc(0, y, 0, r, Palette.of(Mats.air()));
            }
            // ring of pillars with lanterns
            for (int k = 0; k < 6; k++) {
                // The six pillars sit 60 degrees apart on radius 5.5. Math.round rounds halves
                // upward, so k=0 lands at (6,0) but k=3 at (-5,0), and k=1 lands at (3,5).
                double a = k * Math.PI / 3;
                int x = (int) Math.round(Math.cos(a) * 5.5);
                int z = (int) Math.round(Math.sin(a) * 5.5);
                c.fill(x, 0, z, x, 6, z, Mats.pillar());
                c.set(x, 4, z, Mats.lantern(false));
            }
            // the dais
            c.fill(-1, 0, -2, 1, 0, 2, Palette.of(Mats.chiseled()));
            c.fill(-1, 1, -2, 1, 1, 2, Palette.of(Mats.slab(false)));
            c.set(0, 1, 0, ModBlocks.GILDED_AURELITE.get().m_49966_());
            c.set(0, 2, 0, ModBlocks.CRIMSON_ROSE.get().m_49966_());
            // doorway to the south
            c.clear(-1, 0, 7, 1, 3, 9);
            // chest and starlight tear flanking the dais
            c.chest(-4, 0, -3, Direction.EAST, Mats.loot("crypt"));
            c.set(4, 0, -3, ModBlocks.STARLIGHT_TEAR.get().m_49966_());
            c.lore(0, 0, -6, Direction.SOUTH, "crypt");
            // The keeper spawns at z=3, just south of the dais (which ends at z=2) and before the
            // south doorway at z 7..9.
            c.spawn(0, 0, 3, ModEntities.CRYPT_KEEPER.get(), null);
        }
    }
}
