package com.melvadex.world.structure.modules;

import com.melvadex.block.FogGateBlock;
import com.melvadex.block.ObservatoryBlocks;
import com.melvadex.block.entity.ZenithSealBlockEntity;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Observatory structure module: a walled shaft with five floors, a domed crown with the Zenith Seal
 * on top, and a separate stair tower on the +Z side.
 */
public class Observatory implements Modules.Module {

    public static final int FLOOR = 16;
    public static final int ARENA_Y = FLOOR * 5;
    /** Shaft wall radii: outer wall and inner hollow. */
    private static final double R_OUT = 14.4, R_IN = 12.4;
    /** Symbols of the three murals (orrery, archive, gallery); also the star dials' targets. */
    private static final int[] MURALS = {3, 6, 1};

    private static BlockState bricks() { return ModBlocks.STARFORGED_BRICKS.get().m_49966_(); }
    private static BlockState tiles() { return ModBlocks.STARFORGED_TILES.get().m_49966_(); }
    private static BlockState stars() { return ModBlocks.CONSTELLATION_TILE.get().m_49966_(); }
    private static BlockState inlay() { return ModBlocks.MERIDIAN_INLAY.get().m_49966_(); }
    private static BlockState rift() { return ModBlocks.RIFT_CORRUPTION.get().m_49966_(); }
    private static BlockState brass() { return ModBlocks.ORRERY_BRASS.get().m_49966_(); }
    private static BlockState glass() { return ModBlocks.ASTRAL_GLASS.get().m_49966_(); }
    private static BlockState pillar() { return ModBlocks.STARFORGED_PILLAR.get().m_49966_(); }
    private static BlockState air() { return Blocks.f_50016_.m_49966_(); }

    private static final Palette WALL = (c, x, y, z) -> {
        double n = c.noise(x, y * 0.6, z, 6);
        return n > 0.86 - Math.max(0, y) * 0.0018 ? rift() : bricks();
    };
    private static final Palette BRASS = (c, x, y, z) -> brass();
    /** Checkerboard of inlay and brass: the crown's parapet cap and the upper rib segments. */
    private static final Palette BEACON = (c, x, y, z) ->
            ((x + y + z) & 1) == 0 ? inlay() : brass();

    @Override
    public int[] bounds(CompoundTag p) {
        return new int[]{-36, -44, -36, 36, 104, 42};
    }

    @Override
    public void build(Canvas c, CompoundTag p) {
        shaft(c);
        for (int k = 0; k < 4; k++) {
            // a half-turn flight from each floor up to the next
            spiral(c, 0, 0, 8.6, 11.9, k * FLOOR, 32, 270 - (4 - k) * 210, 180, false);
        }
        hall(c);
        orrery(c, FLOOR);
        archive(c, FLOOR * 2);
        vault(c, FLOOR * 3);
        crown(c);
        gallery(c, FLOOR * 4);
        stairTower(c);
        pillars(c);
    }

    // ---- the well ---------------------------------------------------------------------------

    private void shaft(Canvas c) {
        // foundation under the shaft
        for (int x = -18; x <= 18; x++) {
            for (int z = -18; z <= 18; z++) {
                if (x * x + z * z <= 17.5 * 17.5) c.foundation(x, z, -2, 40, WALL);
            }
        }
        c.disc(0, -1, 0, 17.4, Palette.of(tiles()));
        c.ring(0, -1, 0, 15.4, 16.4, Palette.of(inlay()));

        // the shaft wall and its hollow
        c.cylinder(0, 0, -1, 79, R_OUT, WALL, false);
        c.cylinder(0, 0, 0, 78, R_IN, Palette.of(air()), false);

        // five floors, one every FLOOR blocks
        for (int k = 0; k <= 4; k++) {
            int y = FLOOR * k - 1;
            floor(c, y, k);
            c.ring(0, y, 0, R_OUT, R_OUT + 1, BRASS);   // brass band around the outside
            if (k > 0) c.ring(0, y - 1, 0, R_IN - 1, R_IN, Palette.of(inlay()));
            // glass windows and crystal-lit pillars alternate around each floor
            for (int j = 0; j < 8; j++) {
                double a = Math.toRadians(22.5 + 45 * j);
                if (j % 2 == 0) {
                    // astral glass window through the wall
                    for (double r = R_IN - 0.4; r <= R_OUT + 0.3; r += 0.5) {
                        int wx = (int) Math.round(Math.cos(a) * r), wz = (int) Math.round(Math.sin(a) * r);
                        c.fill(wx, y + 5, wz, wx, y + 10, wz, glass());
                    }
                } else {
                    int px = (int) Math.round(Math.cos(a) * 11.2), pz = (int) Math.round(Math.sin(a) * 11.2);
                    c.fill(px, y + 1, pz, px, y + 13, pz, pillar());
                    c.set(px, y + 14, pz, brass());
                    c.set(px, y + 7, pz, ModBlocks.LUMEN_CRYSTAL_BLOCK.get().m_49966_());
                }
            }
        }

        // eight dashed inlay ribs on the outer wall; the +Z one starts above the entrance
        for (int j = 0; j < 8; j++) {
            double a = Math.toRadians(45 * j);
            int lx = (int) Math.round(Math.cos(a) * R_OUT), lz = (int) Math.round(Math.sin(a) * R_OUT);
            for (int ly = 2; ly < FLOOR * 4 + 12; ly++) {
                if (ly % 4 == 3 || (j == 2 && ly < 5)) continue;
                c.set(lx, ly, lz, inlay());
            }
        }

        // four flying buttresses against the shaft wall, each on its own foundation
        for (int j = 0; j < 4; j++) {
            double a = Math.toRadians(45 + 90 * j);
            double ox = Math.cos(a), oz = Math.sin(a);
            c.line(ox * 21, -1, oz * 21, ox * (R_OUT + 0.1), 34, oz * (R_OUT + 0.1), 1.3, WALL);
            c.line(ox * 21, -1, oz * 21, ox * 21, 5, oz * 21, 1.3, WALL);
            c.set((int) Math.round(ox * 21), 7, (int) Math.round(oz * 21), ModBlocks.LUMEN_CRYSTAL_BLOCK.get().m_49966_());
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    c.foundation((int) Math.round(ox * 21) + x, (int) Math.round(oz * 21) + z, -2, 40, WALL);
                }
            }
        }
    }

    private void floor(Canvas c, int y, int k) {
        for (int x = -13; x <= 13; x++) {
            for (int z = -13; z <= 13; z++) {
                double r = Math.sqrt(x * x + z * z);
                if (r > R_IN) continue;
                BlockState s = tiles();
                if (Math.abs(r - 4.5) < 0.5 || (r > 5 && r < 12 && (x == 0 || z == 0))) {
                    s = inlay();
                } else if (r < 4.0 && c.chance(x, y, z, 0.55)) {
                    s = stars();
                } else if (c.chance(x, y, z, 0.05)) {
                    s = stars();
                } else if (k >= 3 && c.noise(x, y, z, 5) > 0.80) {
                    s = rift();
                }
                c.set(x, y, z, s);
            }
        }
    }

    // ---- the stairs ---------------------------------------------------------------------------
    // A spiral is sampled along its sweep; every sampled cell gets a tread (slab on even steps,
    // full block on odd ones), a brick underlay and four blocks of headroom. Cells are keyed per
    // turn, so a spiral sweeping past 360 degrees lays a separate tread on each turn.

    /** Square follows a square ring (stair tower), otherwise round (shaft flights). The tread
     *  rises one block every two steps. */
    private void spiral(Canvas c, int cx, int cz, double rIn, double rOut, int y0, int halfSteps,
                        double theta0, double sweep, boolean square) {
        Map<Long, int[]> cells = new LinkedHashMap<>();
        int samples = halfSteps * 8;
        for (int s = 0; s < samples; s++) {
            double u = (double) s / samples;
            int j = (int) (u * halfSteps);                 // step index: slab or full block
            long turn = (long) Math.floor(sweep * u / 360); // turn index: keeps turns apart
            double th = Math.toRadians(theta0 + sweep * u);
            double cos = Math.cos(th), sin = Math.sin(th);
            double k = square ? 1 / Math.max(Math.abs(cos), Math.abs(sin)) : 1;
            for (double r = rIn; r <= rOut + 0.01; r += 0.5) {
                int x = cx + (int) Math.round(cos * r * k), z = cz + (int) Math.round(sin * r * k);
                cells.putIfAbsent((turn << 40) | ((long) (x + 4096) << 20) | (z + 4096), new int[]{x, z, j});
            }
        }
        BlockState slab = Blocks.f_152557_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);
        BlockState full = Blocks.f_152555_.m_49966_();
        for (int[] cell : cells.values()) {
            int y = y0 + cell[2] / 2;
            c.fill(cell[0], y + 1, cell[1], cell[0], y + 4, cell[1], air());
            c.set(cell[0], y, cell[1], (cell[2] % 2 == 0 ? slab : full));
            c.set(cell[0], y - 1, cell[1], bricks());
        }
    }

    // ---- the foyer -------------------------------------------------------------------------

    private void hall(Canvas c) {
        c.clear(-1, 0, 12, 1, 3, 15);                   // +Z approach
        c.fill(-2, -1, 15, 2, -1, 20, tiles());
        c.fill(-2, 0, 15, -2, 4, 15, pillar());
        c.fill(2, 0, 15, 2, 4, 15, pillar());
        c.fill(-2, 5, 15, 2, 5, 15, brass());
        c.shrine(5, 0, 19, Direction.NORTH, "Shrine of the Starless Door");
        c.lore(-4, 0, 17, Direction.SOUTH, "observatory_door");
        // constellation panels on three walls; the +Z side holds the entrance
        for (int j = 0; j < 4; j++) {
            double a = Math.toRadians(90 * j);
            int px = (int) Math.round(Math.cos(a) * 12), pz = (int) Math.round(Math.sin(a) * 12);
            if (j == 1) continue;
            for (int t = -2; t <= 2; t++) {
                boolean alongX = Math.abs(px) < Math.abs(pz);
                c.fill(px + (alongX ? t : 0), 2, pz + (alongX ? 0 : t),
                        px + (alongX ? t : 0), 6, pz + (alongX ? 0 : t), stars());
            }
        }
        c.set(0, 0, 0, ModBlocks.LUMEN_CRYSTAL_BLOCK.get().m_49966_());
        c.set(0, 1, 0, brass());
        c.spawn(-5, 0, -4, ModEntities.ORDER_DUELIST.get(), null);
        c.spawn(5, 0, -5, ModEntities.ORDER_DUELIST.get(), null);
        c.spawn(0, 0, -7, ModEntities.MERIDIAN_SENTRY.get(), null);
    }

    // ---- the orrery -------------------------------------------------------------------------

    private void orrery(Canvas c, int y) {
        // tilted brass gimbals around a crystal and a pivot column
        c.sphere(0, y + 7, 0, 2.2, Palette.of(ModBlocks.LUMEN_CRYSTAL_BLOCK.get().m_49966_()));
        c.fill(0, y, 0, 0, y + 4, 0, pillar());
        for (int ring = 0; ring < 3; ring++) {
            double rad = 4 + ring * 1.8, tilt = Math.toRadians(20 + ring * 35), roll = Math.toRadians(ring * 50);
            for (int a = 0; a < 360; a += 4) {
                double t = Math.toRadians(a);
                double x = Math.cos(t) * rad, yy = Math.sin(t) * rad * Math.sin(tilt), z = Math.sin(t) * rad * Math.cos(tilt);
                double rx = x * Math.cos(roll) - z * Math.sin(roll), rz = x * Math.sin(roll) + z * Math.cos(roll);
                c.set((int) Math.round(rx), y + 7 + (int) Math.round(yy), (int) Math.round(rz), brass());
            }
            // one star riveted to each gimbal
            double t = Math.toRadians(70 + ring * 110);
            c.set((int) Math.round(Math.cos(t) * rad * Math.cos(roll)), y + 7 + (int) Math.round(Math.sin(t) * rad * Math.sin(tilt)),
                    (int) Math.round(Math.cos(t) * rad * Math.sin(roll)), ring == 1 ? rift() : stars());
        }
        // the first mural and the room's lore
        mural(c, -12, y + 2, 0, Direction.EAST, MURALS[0]);
        c.lore(-11, y, 2, Direction.EAST, "observatory_orrery");
        c.chest(9, y, -6, Direction.WEST, Mats.loot("observatory"));
        c.spawn(6, y, 5, ModEntities.ORDER_ASTRONOMER.get(), null);
        c.spawn(-6, y, -5, ModEntities.ORDER_ASTRONOMER.get(), null);
        c.spawn(5, y + 2, -5, ModEntities.ASTRAL_CONSTRUCT.get(), null);
    }

    // ---- the chart archive -----------------------------------------------------------------

    private void archive(Canvas c, int y) {
        // ring of shelves, open toward +X and +Z
        for (int a = 0; a < 360; a += 6) {
            if (a > 60 && a < 120 || a > 340 || a < 20) continue;
            double t = Math.toRadians(a);
            int x = (int) Math.round(Math.cos(t) * 7.0), z = (int) Math.round(Math.sin(t) * 7.0);
            c.fill(x, y, z, x, y + 2, z, Blocks.f_50078_.m_49966_());
            c.set(x, y + 3, z, a % 30 == 0 ? Mats.lantern(false) : air());
        }
        // a map table and a lectern in the middle
        c.fill(-1, y, -1, 1, y, 1, Blocks.f_50745_.m_49966_());
        c.set(0, y + 1, 0, Blocks.f_50624_.m_49966_());
        c.lore(2, y, 3, Direction.SOUTH, "observatory_archive");
        mural(c, 0, y + 2, -12, Direction.SOUTH, MURALS[1]);
        // the hidden closet off the +X face, behind a cracked wall
        closet(c, 1, y, Mats.loot("observatory_rare"), ModBlocks.CRACKED_WALL.get().m_49966_());
        c.chest(-9, y, 5, Direction.EAST, Mats.loot("observatory"));
        c.spawn(4, y, -4, ModEntities.ORDER_DUELIST.get(), null);
        c.spawn(-4, y, 3, ModEntities.ORDER_DUELIST.get(), null);
        c.spawn(0, y, 5, ModEntities.ORDER_ASTRONOMER.get(), null);
        c.spawn(0, y, -4, ModEntities.MERIDIAN_SENTRY.get(), null);
    }

    // ---- closets and the vault ---------------------------------------------------------------

    /** A closed room outside the +X or -X wall: lantern, loot chest, glass window, stepped footing. */
    private void closet(Canvas c, int sx, int y, ResourceLocation loot, BlockState door) {
        int x1 = sx > 0 ? 14 : -19, x2 = sx > 0 ? 19 : -14;
        c.fill(x1, y - 2, -4, x2, y + 6, 4, WALL);
        c.fill(x1 + 1, y, -3, x2 - 1, y + 4, 3, air());
        // constellation floor, and a stepped WALL footing beneath it
        c.fill(x1 + 1, y - 1, -3, x2 - 1, y - 1, 3, stars());
        for (int d = 1; d <= 4; d++) c.fill(x1 + (sx > 0 ? 0 : d), y - 2 - d, -4 + d,
                x2 - (sx > 0 ? d : 0), y - 2 - d, 4 - d, WALL);
        // doorway through the shaft wall, closed by the given door block
        c.fill(sx * 12, y, -1, sx * 14, y + 2, 1, air());
        c.fill(sx * 13, y, -1, sx * 13, y + 2, 1, door);
        c.set(sx * 17, y + 4, 0, Mats.lantern(true));
        // chest against the back wall, with a glass window behind it
        c.chest(sx * 18, y, 0, sx > 0 ? Direction.WEST : Direction.EAST, loot);
        c.set(sx * 19, y + 2, 0, glass());
    }

    private void vault(Canvas c, int y) {
        // the void closet on the -X face, behind a star seal
        closet(c, -1, y, Mats.loot("observatory_void"), ModBlocks.STAR_SEAL.get().m_49966_());
        // three star dials, each targeting one mural's symbol
        int[] start = {5, 2, 7};
        for (int i = 0; i < 3; i++) {
            int z = 2 - 2 * i;
            c.set(-8, y, z, brass());
            c.set(-8, y + 1, z, ModBlocks.STAR_DIAL.get().m_49966_()
                    .m_61124_(ObservatoryBlocks.FACING, Direction.EAST)
                    .m_61124_(ObservatoryBlocks.SYMBOL, start[i])
                    .m_61124_(ObservatoryBlocks.TARGET, MURALS[i]));
        }
        c.lore(-6, y, 4, Direction.EAST, "observatory_vault");
        c.set(-11, y + 4, 2, inlay());
        c.set(-11, y + 4, -2, inlay());
        c.spawn(5, y + 2, 4, ModEntities.ASTRAL_CONSTRUCT.get(), null);
        c.spawn(5, y + 2, -4, ModEntities.ASTRAL_CONSTRUCT.get(), null);
        c.spawn(2, y, 0, ModEntities.ORDER_ASTRONOMER.get(), null);
    }

    // ---- the gallery ----------------------------------------------------------------------

    private void gallery(Canvas c, int y) {
        // a hollow brass telescope tube angled up and out, ending in a glass lens
        c.line(4, y + 3, 3, -20, y + 13, -15, 2, BRASS);
        c.line(4, y + 3, 3, -20, y + 13, -15, 1, Palette.of(air()));
        c.sphere(-20, y + 13, -15, 2.3, Palette.of(glass()));
        c.fill(3, y, 2, 5, y + 1, 4, bricks());
        c.set(6, y + 4, 4, glass());
        // a raised dais with a chest on the -Z side
        c.fill(-3, y, -10, 3, y, -7, bricks());
        c.fill(-2, y + 1, -10, 2, y + 1, -8, tiles());
        c.chest(0, y + 2, -10, Direction.SOUTH, Mats.loot("observatory_rare"));
        c.set(-3, y + 1, -8, pillar());
        c.set(3, y + 1, -8, pillar());
        c.set(-3, y + 2, -8, Mats.lantern(false));
        c.set(3, y + 2, -8, Mats.lantern(false));
        mural(c, 12, y + 2, 0, Direction.WEST, MURALS[2]);
        c.lore(10, y, 3, Direction.WEST, "observatory_gallery");
        c.spawn(-4, y, -3, ModEntities.ORDER_ASTRONOMER.get(), null);
        c.spawn(4, y, -3, ModEntities.ORDER_ASTRONOMER.get(), null);
        c.spawn(0, y, -5, ModEntities.ORDER_BLADEMASTER.get(), null);
        c.spawn(6, y, 6, ModEntities.ORDER_DUELIST.get(), null);
        c.spawn(-6, y, 6, ModEntities.ORDER_DUELIST.get(), null);
    }

    private void mural(Canvas c, int x, int y, int z, Direction facing, int symbol) {
        boolean alongZ = facing.m_122434_() == Direction.Axis.X;
        for (int t = -1; t <= 1; t++) {
            for (int dy = -1; dy <= 1; dy++) {
                c.set(x + (alongZ ? 0 : t), y + dy, z + (alongZ ? t : 0), t == 0 && dy == 0
                        ? ModBlocks.STAR_MURAL.get().m_49966_()
                        .m_61124_(ObservatoryBlocks.FACING, facing)
                        .m_61124_(ObservatoryBlocks.SYMBOL, symbol)
                        : (t == 0 || dy == 0) ? brass() : stars());
            }
        }
    }

    // ---- the crown: zenith dome -------------------------------------------------------------

    private void crown(Canvas c) {
        // flared drum widening up to the crown floor
        for (int y = 66; y <= 76; y++) {
            c.ring(0, y, 0, 13.9, 14.4 + (y - 65) * 1.15, WALL);
        }
        c.disc(0, 77, 0, 27.4, WALL);
        c.disc(0, 78, 0, 27.4, WALL);
        c.cylinder(0, 0, 77, 78, R_IN, Palette.of(air()), false);
        // floor: the zodiac disc
        int y = 79;
        for (int x = -28; x <= 28; x++) {
            for (int z = -28; z <= 28; z++) {
                double r = Math.sqrt(x * x + z * z);
                if (r > 27.4) continue;
                BlockState s = tiles();
                double ang = Math.toDegrees(Math.atan2(-x, z));          // 0 at +Z
                double spoke = Math.abs(((ang - 36) % 72 + 72 + 36) % 72 - 36);
                if (r > 24.4) s = bricks();
                else if (Math.abs(r - 2.5) < 0.5 || Math.abs(r - 8.5) < 0.5 || Math.abs(r - 21.5) < 0.5) s = inlay();
                else if (r > 3.2 && r < 13.5 && spoke * Math.PI / 180 * r < 0.6) s = inlay();
                else if (r > 9 && r < 21 && c.noise(x, 0, z, 4) > 0.62) s = stars();
                else if (c.chance(x, y, z, 0.06)) s = stars();
                c.set(x, y, z, s);
            }
        }
        c.set(0, y, 0, ModBlocks.ZENITH_SEAL.get().m_49966_());
        // turn the seal's front to yaw 0
        c.blockEntity(0, y, 0, be -> {
            if (be instanceof ZenithSealBlockEntity seal)
                seal.controller().setFrontYaw(0f);
        });
        // parapet at 80-84, capped with the checkered band
        for (int wy = 80; wy <= 84; wy++) c.ring(0, wy, 0, 24.5, 26.5, WALL);
        c.ring(0, 85, 0, 24.5, 26.5, BEACON);
        // glass band through the parapet
        for (int a = 0; a < 360; a += 12) {
            if (a == 96 || a == 84) continue; // keep the stair tower's doorway open
            double t = Math.toRadians(a);
            for (double r = 24.4; r <= 26.6; r += 0.5) {
                int x = (int) Math.round(Math.cos(t) * r), z = (int) Math.round(Math.sin(t) * r);
                c.fill(x, 81, z, x, 83, z, glass());
            }
        }
        // the dome: ten ribs curving inward, two of them broken off
        for (int j = 0; j < 10; j++) {
            double a = Math.toRadians(18 + 36 * j);
            double cos = Math.cos(a), sin = Math.sin(a);
            boolean broken = (j == 2 || j == 7);
            double[][] pts = {{25.5, 5}, {24.5, 11}, {21, 16}, {16, 19.5}, {12, 21}};
            for (int i = 0; i < (broken ? 2 : pts.length - 1); i++) {
                c.line(cos * pts[i][0], 80 + pts[i][1], sin * pts[i][0],
                        cos * pts[i + 1][0], 80 + pts[i + 1][1], sin * pts[i + 1][0],
                        0.9, i >= 2 ? BEACON : WALL);
            }
            // a crystal at the top of each intact rib
            if (!broken) c.set((int) Math.round(cos * 12), 101, (int) Math.round(sin * 12),
                    ModBlocks.LUMEN_CRYSTAL_BLOCK.get().m_49966_());
        }
        // tilted outer ring around the crown
        for (int a = 0; a < 360; a += 2) {
            double t = Math.toRadians(a), roll = Math.toRadians(22);
            c.set((int) Math.round(Math.cos(t) * 32), 86 + (int) Math.round(Math.sin(t) * 32 * Math.sin(roll)),
                    (int) Math.round(Math.sin(t) * 32 * Math.cos(roll)), a % 4 == 0 ? inlay() : brass());
        }
    }

    // ---- the lenses --------------------------------------------------------------------------

    private void pillars(Canvas c) {
        for (int i = 0; i < 5; i++) {
            double yaw = Math.toRadians(36 + 72 * i);
            int px = (int) Math.round(-Math.sin(yaw) * 15), pz = (int) Math.round(Math.cos(yaw) * 15);
            int y = 80;
            c.fill(px - 1, y, pz - 1, px + 1, y + 1, pz + 1, bricks());
            c.fill(px, y + 2, pz, px, y + 7, pz, pillar());
            for (Direction d : Direction.Plane.HORIZONTAL) {
                c.fill(px + d.m_122429_(), y + 2, pz + d.m_122431_(), px + d.m_122429_(), y + 3, pz + d.m_122431_(), bricks());
                c.set(px + d.m_122429_(), y + 7, pz + d.m_122431_(), brass());
            }
            c.set(px, y + 4, pz, ModBlocks.MERIDIAN_RUNE.get().m_49966_()
                    .m_61124_(ObservatoryBlocks.COLOR, i));
            c.set(px, y + 6, pz, ModBlocks.MERIDIAN_RUNE.get().m_49966_()
                    .m_61124_(ObservatoryBlocks.COLOR, i));
            c.set(px, y + 1, pz, ModBlocks.MERIDIAN_RUNE.get().m_49966_()
                    .m_61124_(ObservatoryBlocks.COLOR, i));
            // lens on top of the pillar
            c.set(px, y + 9, pz, ModBlocks.MERIDIAN_LENS.get().m_49966_()
                    .m_61124_(ObservatoryBlocks.COLOR, i));
            // lens socket three blocks further in, toward the centre
            int sx = px - (int) Math.round(-Math.sin(yaw) * 3), sz = pz - (int) Math.round(Math.cos(yaw) * 3);
            c.set(sx, y, sz, ModBlocks.LENS_SOCKET.get().m_49966_()
                    .m_61124_(ObservatoryBlocks.COLOR, i));
        }
    }

    // ---- the stair tower: +Z side, own plot -------------------------------------------------

    private void stairTower(Canvas c) {
        // corridor from the shaft's top floor out to the tower
        int y = FLOOR * 4;
        c.fill(-3, y - 2, 13, 3, y + 5, 27, WALL);
        c.fill(-2, y, 12, 2, y + 3, 27, air());
        c.fill(-2, y - 1, 12, 2, y - 1, 27, tiles());
        c.fill(0, y - 1, 13, 0, y - 1, 27, inlay());
        for (int z = 17; z <= 24; z += 3) {
            c.fill(-3, y + 1, z, -3, y + 2, z, glass());
            c.fill(3, y + 1, z, 3, y + 2, z, glass());
        }
        c.shrine(2, y, 24, Direction.WEST, "Shrine of the Last Stair");
        c.lore(-2, y, 22, Direction.EAST, "observatory_stair");

        // the tower's own foundation
        for (int x = -6; x <= 6; x++) {
            for (int z = 26; z <= 38; z++) c.foundation(x, z, -2, 44, WALL);
        }

        // tower body, hollow from the corridor floor up
        c.fill(-5, -1, 27, 5, 84, 37, WALL);
        c.fill(-4, y, 28, 4, 88, 36, air());
        c.fill(-4, y - 1, 28, 4, y - 1, 36, tiles());
        // central column topped with a crystal
        c.fill(-1, y, 31, 1, 82, 33, pillar());
        c.fill(0, 83, 32, 0, 83, 32, ModBlocks.LUMEN_CRYSTAL_BLOCK.get().m_49966_());
        // brass bands and glass slits up the lower tower
        for (int by = 8; by < y - 8; by += 14) {
            c.fill(-5, by, 27, 5, by, 37, brass());
            c.fill(0, by + 4, 37, 0, by + 8, 37, glass());
        }
        // dashed inlay edges on the four corners
        for (int cx = -5; cx <= 5; cx += 10) {
            for (int cz = 27; cz <= 37; cz += 10) {
                for (int ly = 2; ly < 84; ly++) {
                    if (ly % 4 == 3) continue;
                    c.set(cx, ly, cz, inlay());
                }
            }
        }
        // opening from the corridor into the tower
        c.fill(-2, y, 27, 2, y + 3, 27, air());
        // two full turns up the tower on a square ring
        spiral(c, 0, 32, 2.0, 4.0, y, 32, -90, 720, true);
        // summit doorway out onto the crown, framed by pillars and a brass lintel
        c.fill(-1, 80, 24, 1, 83, 27, air());
        c.fill(-1, 79, 24, 1, 79, 27, inlay());
        c.fill(-2, 80, 25, -2, 84, 26, pillar());
        c.fill(2, 80, 25, 2, 84, 26, pillar());
        c.fill(-2, 84, 25, 2, 84, 26, brass());
        // fog gate filling the doorway
        c.fill(-1, 80, 25, 1, 83, 25, ModBlocks.FOG_GATE.get().m_49966_()
                .m_61124_(FogGateBlock.AXIS, Direction.Axis.X));
        c.fill(-1, y, 12, 1, y + 2, 14, air()); // reopen the corridor entrance through the shaft wall
    }
}
