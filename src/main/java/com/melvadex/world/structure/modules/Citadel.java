package com.melvadex.world.structure.modules;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.FogGateBlock;
import com.melvadex.block.OathAnchorBlock;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;

/** The Citadel quadrant: walls, gatehouse, causeway, courtyard, chapel, barracks and keep. */
public final class Citadel {
    private Citadel() {
    }

    /** Water surface level and the walkway level just above it. */
    static final int WATER = 7, WALK = 8;

    /** Weathered bricks: a gloam course every seventh layer, moss near the water, scattered cracks. */
    static Palette stone() {
        return (cv, x, y, z) -> {
            double r = cv.rand(x, y, z);
            // The course falls on every y that is a multiple of 7, including 0 and the water line
            // at 7; 10% of its blocks are cracked instead.
            if (Math.floorMod(y, 7) == 0) return r < 0.10 ? Mats.cracked() : Mats.gloam();
            // With WATER = 7, wet covers y ≤ 10. Moss needs both high noise and r < 0.75, and it
            // is checked before the crack roll, so in a mossy patch a low r still gives moss.
            boolean wet = y <= WATER + 3;
            if (wet && cv.noise(x, y, z, 3.0) > 0.45 && r < 0.75) return Mats.mossy();
            if (r < 0.09) return Mats.cracked();
            return Mats.bricks();
        };
    }

    static Palette roof() {
        // About 85% of roof blocks are the gloam mix; the rest are the gloamstone block's default
        // state.
        return (cv, x, y, z) -> cv.rand(x, y, z) < 0.85 ? Mats.gloam() : ModBlocks.GLOAMSTONE.get().m_49966_();
    }

    /** Column from below the water up to the given top. */
    static void pier(Canvas c, int x, int z, int top) {
        // Every foundation in this quadrant starts at WATER - 13 = -6, so columns reach well below
        // the lake bed.
        c.fill(x, WATER - 13, z, x, top, z, stone());
    }

    /** Round tower with a conical cap, optionally hollow with a floor at water level. */
    static void tower(Canvas c, int cx, int cz, double r, int top, boolean hollow) {
        c.cylinder(cx, cz, WATER - 13, top, r, stone(), false);
        if (hollow) {
            // The hollow runs from WALK to top - 1, which leaves the top layer solid as a roof.
            // The floor disc sits at WATER, one below the walkway.
            c.cylinder(cx, cz, WALK, top - 1, r - 1.6, Palette.of(Mats.air()), false);
            c.disc(cx, WATER, cz, r - 1.6, Palette.of(Mats.gloam()));
        }
        // conical cap narrowing ring by ring
        for (int y = top + 1; y <= top + (int) (r * 1.6); y++) {
            // Radius shrinks linearly from r + 0.6 toward zero over r * 1.6 layers. For r = 6 the
            // cap is 9 layers, and rr steps down by 0.6875 from 5.91 to 0.41.
            double rr = r + 0.6 - (y - top) * (r + 0.6) / (r * 1.6);
            // Rings under 0.4 are skipped. The inner radius rr - 1.2 makes a shell about 1.2
            // blocks thick, clamped at 0 near the tip.
            if (rr > 0.4) c.ring(cx, y, cz, Math.max(0, rr - 1.2), rr, roof());
        }
        // The finial goes one layer above the highest possible ring.
        c.set(cx, top + (int) (r * 1.6) + 1, cz, Mats.chiseled());
    }

    /** Outer curtain wall with merlons, two breaches and four corner towers. */
    public static final class Walls implements Modules.Module {
        static final int R = 36;

        @Override
        public int[] bounds(CompoundTag params) {
            // The bounds cover towers of radius up to 6.5 centred on ±36, and the tall tower's
            // finial at y = 46 + 10 + 1 = 57.
            return new int[]{-44, -8, -44, 44, WALK + 52, 44};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            int top = WALK + 12;
            for (int i = -R; i <= R; i++) {
                // The wall is three blocks thick: t = 0..2 steps inward from ±R. Corner columns
                // are written by more than one side.
                for (int t = 0; t < 3; t++) {
                    for (int[] s : new int[][]{{i, -R + t}, {i, R - t}, {-R + t, i}, {R - t, i}}) {
                        // two breached stretches on opposite walls, left at a ragged lower height
                        boolean breach = (s[1] < -32 && Math.abs(s[0] - 10) < 5)
                                || (s[1] > 32 && Math.abs(s[0] + 14) < 4);
                        // Only the z = ±R walls can breach: the north one at x 6..14 and the south
                        // one at x -17..-11. Breach columns stop at WALK + 0..3, varied per column
                        // but the same on every build.
                        int h = breach ? WALK + (int) (c.rand(s[0], 1, s[1]) * 4) : top;
                        c.fill(s[0], WATER - 13, s[1], s[0], h, s[1], stone());
                    }
                }
                // Java's % gives 0 for negative even numbers too, so merlons run the full side on
                // the outermost layer.
                if (i % 2 == 0) {  // merlons
                    c.set(i, top + 1, -R, stone());
                    c.set(i, top + 1, R, stone());
                    c.set(-R, top + 1, i, stone());
                    c.set(R, top + 1, i, stone());
                }
            }
            // four hollow corner towers; the (-R, -R) one is taller, with a ladder to its roof
            tower(c, -R, R, 6, top + 10, true);
            tower(c, R, -R, 6, top + 10, true);
            tower(c, R, R, 6, top + 10, true);
            // This tower's top is top + 26 = 46, which puts the roof platform and belfry well
            // above the other three.
            tower(c, -R, -R, 6.5, top + 26, true);
            // ladder up the inside of the tall tower
            for (int y = 8; y <= top + 25; y++)
                c.set(-36, y, -R + 3, Blocks.f_50155_.m_49966_()
                        .m_61124_(LadderBlock.f_54337_, Direction.NORTH));
            // roof platform
            c.disc(-R, top + 25, -R, 4.6, Palette.of(Mats.gloam()));
            // The platform disc was laid after the ladder and covers this spot, so the ladder
            // block is set again to keep the climb open through the floor.
            c.set(-R, top + 25, -R + 3, Blocks.f_50155_.m_49966_()
                    .m_61124_(LadderBlock.f_54337_, Direction.NORTH));
            // belfry: open ring wall with four windows, a bell, a lantern
            c.clear(-R - 4, top + 26, -R - 4, -R + 4, top + 29, -R + 4);
            // The box cleared just before this removes the tower's solid top layer and lower cap
            // rings inside ±4, so the belfry has open space under the rest of the cap.
            c.cylinder(-R, -R, top + 26, top + 29, 5.2, stone(), true);
            // Each horizontal direction's unit x/z step times 5 lands on the ring, giving a
            // two-high window at each of the four cardinal points.
            for (Direction d : Direction.Plane.HORIZONTAL)
                c.clear(-R + d.m_122429_() * 5, top + 27, -R + d.m_122431_() * 5,
                        -R + d.m_122429_() * 5, top + 28, -R + d.m_122431_() * 5);
            // This block goes in first, one layer above the bell, so the ceiling-attached bell has
            // something to hang from.
            c.set(-R, top + 29, -R, Blocks.f_50745_.m_49966_());
            c.set(-R, top + 28, -R, Blocks.f_50680_.m_49966_()
                    .m_61124_(BellBlock.f_49680_, BellAttachType.CEILING));
            c.set(-R + 2, top + 26, -R, ModBlocks.STARLIGHT_TEAR.get().m_49966_());
            c.set(-R - 2, top + 26, -R, Mats.lantern(false));
            // doorways from the courtyard into each tower
            c.clear(-R + 4, WALK, -R + 4, -R + 5, WALK + 2, -R + 5);
            // Each doorway is cut 4–5 blocks diagonally in from the tower centre, the same offset
            // as the tall tower's. That is 5.7–7.1 blocks out, through a shell whose hollow ends
            // at radius 4.4.
            for (int[] t : new int[][]{{-R, R}, {R, -R}, {R, R}})
                c.clear(t[0] - Integer.signum(t[0]) * 5, WALK, t[1] - Integer.signum(t[1]) * 5,
                        t[0] - Integer.signum(t[0]) * 4, WALK + 2, t[1] - Integer.signum(t[1]) * 4);
        }
    }

    /** Gatehouse: an arched passage between two towers. */
    public static final class Gatehouse implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // The towers at z = ±7 with radius 4.6 reach about ±11.6. Their caps end at WALK + 20
            // + 7, and the finial at WALK + 36.
            return new int[]{-8, -8, -12, 8, WALK + 36, 12};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            tower(c, 0, -7, 4.6, WALK + 20, false);
            tower(c, 0, 7, 4.6, WALK + 20, false);
            // The arch is filled solid first, and the passage is then cut out of it.
            c.fill(-3, WATER - 13, -3, 3, WALK + 16, 3, stone());       // arch body
            c.clear(-3, WALK, -2, 3, WALK + 5, 2);                      // passage under the arch
            c.fill(-3, WALK - 1, -2, 3, WALK - 1, 2, Palette.of(Mats.polished()));
            for (int z = -2; z <= 2; z++) {                             // portcullis (raised)
                // The two portcullis rows take the top of the six-high passage (WALK..WALK+5),
                // which leaves WALK..WALK+3 open.
                c.set(3, WALK + 5, z, Blocks.f_50183_.m_49966_());
                c.set(3, WALK + 4, z, Blocks.f_50183_.m_49966_());
            }
            c.set(-3, WALK + 5, 0, Mats.chiseled());
            c.set(4, WALK + 3, -3, Mats.lantern(false));
            c.set(4, WALK + 3, 3, Mats.lantern(false));
            // x = 4 is just outside the arch's east face at x = 3, so these face east away from
            // it.
            c.set(4, WALK + 9, -1, Blocks.f_50389_.m_49966_()
                    .m_61124_(WallBannerBlock.f_57916_, Direction.EAST));
            c.set(4, WALK + 9, 1, Blocks.f_50389_.m_49966_()
                    .m_61124_(WallBannerBlock.f_57916_, Direction.EAST));
        }
    }

    /** Causeway: a walled walkway on piers with two gaps, ending in a landing with a shrine and a
     *  lore marker. */
    public static final class Causeway implements Modules.Module {
        static final int LEN = 74;

        @Override
        public int[] bounds(CompoundTag params) {
            return new int[]{0, -8, -5, LEN + 4, WALK + 10, 5};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            for (int x = 0; x <= LEN; x++) {
                // two three-block gaps break the causeway
                boolean gap = (x >= 22 && x <= 24) || (x >= 46 && x <= 48);
                // Gap columns get no deck. In 60% of them a rubble block drops to y = 6; its z
                // offset is cast toward zero, so any value between -1 and 1 lands on z = 0.
                if (!gap) {
                    c.fill(x, WALK - 1, -2, x, WALK - 1, 2,
                            (cv, px, py, pz) -> cv.rand(px, py, pz) < 0.85 ? Mats.polished() : Mats.cracked());
                    // A wall block on even x and air on odd x gives a crenellated rail at z = ±2.
                    c.set(x, WALK, -2, x % 2 == 0 ? Mats.wall() : Mats.air());
                    c.set(x, WALK, 2, x % 2 == 0 ? Mats.wall() : Mats.air());
                    c.clear(x, WALK, -1, x, WALK + 5, 1);
                } else if (c.chance(x, 0, 0, 0.6))
                    c.set(x, WATER - 1, (int) ((c.rand(x, 1, 0) - 0.5) * 4), Mats.cracked()); // rubble in the water
                // Pier tops reach WATER = 7, the deck level, so they replace the deck's edge
                // blocks at x = 4, 12, 20 and so on.
                if (x % 8 == 4 && !gap) { pier(c, x, -2, WATER); pier(c, x, 2, WATER); }
                if (x % 10 == 5 && !gap) {
                    c.set(x, WALK + 1, -2, Mats.wall());
                    c.set(x, WALK + 2, -2, Mats.lantern(false));
                }
            }
            // far end: foundation under the landing
            for (int x = LEN - 10; x <= LEN + 3; x++) {
                c.foundation(x, -2, WATER - 1, WALK + 8, stone());
                c.foundation(x, 0, WATER - 1, WALK + 8, stone());
                c.foundation(x, 2, WATER - 1, WALK + 8, stone());
            }
            // landing with a shrine and a lore marker
            c.fill(LEN - 2, WATER, -4, LEN + 3, WATER, 4, Palette.of(Mats.polished()));
            // The landing at y = 7 sits level with the deck and gets seven layers of headroom.
            c.clear(LEN - 2, WATER + 1, -4, LEN + 3, WATER + 7, 4);
            // The shrine and lore marker both face west, back toward the causeway.
            c.shrine(LEN, WATER + 1, 3, Direction.WEST, "Shrine of the Drowned Road");
            c.lore(LEN, WATER + 1, -3, Direction.WEST, "citadel");
        }
    }

    /** Courtyard: two crossing walkways on piers over the water, a plinth, and scattered growth. */
    public static final class Courtyard implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // ±33 stays inside the curtain wall, whose inner face is at ±34.
            return new int[]{-33, -8, -33, 33, WALK + 12, 33};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            // two walkways on piers
            for (int x = -2; x <= 33; x++) {
                for (int z = -1; z <= 1; z++) c.set(x, WALK - 1, z, Mats.floor());
                // Piers here top out at 6, one below the deck, so unlike the causeway's they don't
                // replace deck blocks.
                if (x % 6 == 0) { pier(c, x, -1, WATER - 1); pier(c, x, 1, WATER - 1); }
            }
            for (int z = -19; z <= 19; z++) {
                for (int x = 9; x <= 11; x++) c.set(x, WALK - 1, z, Mats.floor());
                // -18 % 6 is 0 in Java, so piers fall at z = -18..18 in steps of 6.
                if (z % 6 == 0) pier(c, 10, z, WATER - 1);
            }
            // stone plinth with a gilded post beside it
            c.fill(20, 0, 12, 22, 8, 14, Palette.of(Mats.polished()));
            c.fill(20, 9, 12, 22, 10, 13, Palette.of(Mats.polished()));
            c.set(21, 11, 12, Mats.chiseled());
            c.set(19, 9, 13, Mats.wall());
            c.set(19, 10, 13, Mats.wall());
            c.set(19, 11, 13, ModBlocks.GILDED_AURELITE.get().m_49966_());
            // scattered moss patches with mire bells, and plants elsewhere
            for (int i = 0; i < 70; i++) {
                // Offsets truncate toward zero, so positions land roughly within ±30.
                int x = (int) ((c.rand(i, 3, 1) - 0.5) * 60), z = (int) ((c.rand(i, 3, 2) - 0.5) * 60);
                // This leaves a one-block margin beside both walkways: z ±1 and x 9..11.
                if (Math.abs(z) <= 2 || (x >= 8 && x <= 12)) continue; // keep the two walkways clear
                // Every fifth placement writes unconditionally. The plant branch only fills air,
                // so it never replaces existing blocks.
                if (i % 5 == 0) {
                    c.set(x, WALK - 1, z, Mats.mossy());
                    c.set(x, WALK, z, ModBlocks.MIRE_BELL.get().m_49966_());
                } else if (c.get(x, WALK, z).m_60795_())
                    c.set(x, WALK, z, Blocks.f_50196_.m_49966_());
            }
        }
    }

    /** Chapel: a walled nave with a pitched roof, glass windows, a shrine and a lore marker. */
    public static final class Chapel implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[]{-8, -8, -6, 8, WALK + 14, 6};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            c.fill(-7, WATER - 13, -5, 7, WALK - 1, 5, stone());         // walkway foundation
            c.fill(-6, WALK - 1, -4, 6, WALK - 1, 4, Mats.floor());
            c.walls(-7, WALK, -5, 7, WALK + 8, 5, stone());
            c.clear(-6, WALK, -4, 6, WALK + 8, 4);
            for (int y = WALK + 9; y <= WALK + 14; y++) {                // sloped shell roof
                // Each layer steps both slopes one block inward. At WALK + 14 (inset 5) they meet
                // on z = 0 as the ridge, and the x = ±7 gables fill the space between them.
                int inset = y - WALK - 9;
                c.fill(-7, y, -5 + inset, 7, y, -5 + inset, roof());
                c.fill(-7, y, 5 - inset, 7, y, 5 - inset, roof());
                c.fill(-7, y, -4 + inset, -7, y, 4 - inset, stone());
                c.fill(7, y, -4 + inset, 7, y, 4 - inset, stone());
            }
            // crimson glass windows in both long walls
            for (int x = -4; x <= 4; x += 4) {
                // Windows go at x = -4, 0 and 4, five blocks tall, in both long walls.
                c.fill(x, WALK + 2, -5, x, WALK + 6, -5, Palette.of(ModBlocks.CRIMSON_GLASS_PANE.get().m_49966_()));
                c.fill(x, WALK + 2, 5, x, WALK + 6, 5, Palette.of(ModBlocks.CRIMSON_GLASS_PANE.get().m_49966_()));
            }
            // west doorway, raised altar with the shrine, lanterns and a lore marker
            c.clear(-7, WALK, -1, -7, WALK + 3, 1);
            c.fill(4, WALK, -2, 6, WALK, 2, Palette.of(Mats.polished()));
            c.shrine(5, WALK + 1, 0, Direction.WEST, "Shrine of the Sunken Chapel");
            c.set(5, WALK + 4, -3, Mats.lantern(true));
            c.set(5, WALK + 4, 3, Mats.lantern(true));
            c.lore(-4, WALK, 3, Direction.NORTH, "citadel");
        }
    }

    /** Barracks: a long hall with a patchy roof, a row of stacked blocks, chests and a supply barrel. */
    public static final class Barracks implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[]{-10, -8, -6, 10, WALK + 10, 6};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            c.fill(-9, WATER - 13, -5, 9, WALK - 1, 5, stone());
            c.fill(-8, WALK - 1, -4, 8, WALK - 1, 4, Mats.floor());
            c.walls(-9, WALK, -5, 9, WALK + 6, 5, stone());
            c.clear(-8, WALK, -4, 8, WALK + 6, 4);
            // Noise above 0.42 decides which full-width strips get a roof, one layer above the
            // wall top at WALK + 6.
            for (int x = -9; x <= 9; x++)                                // partial gloam ceiling
                if (c.noise(x, 0, 0, 4.0) > 0.42) c.fill(x, WALK + 7, -5, x, WALK + 7, 5, roof());
            // doorway in the south wall
            c.clear(-1, WALK, 5, 1, WALK + 3, 5);
            // stacked pairs along the north wall
            for (int x = -7; x <= 7; x += 2) {
                c.set(x, WALK, -4, Blocks.f_50483_.m_49966_());
                c.set(x, WALK + 1, -4, Blocks.f_50483_.m_49966_());
            }
            c.chest(-7, WALK, 3, Direction.EAST, Mats.loot("citadel"));
            c.chest(7, WALK, 3, Direction.WEST, Mats.loot("citadel"));
            c.barrel(0, WALK, -3, Mats.loot("cinder_camp_supplies"));
        }
    }

    /** Keep: a walled hall on a plinth with colonnades, the Tidebound Colossus, an upper floor and a
     *  stepped spire. */
    public static final class Keep implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // The spire reaches top + 10 = WALK + 36.
            return new int[]{-14, -8, -14, 14, WALK + 38, 14};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            int top = WALK + 26;
            c.fill(-13, WATER - 13, -13, 13, WALK - 1, 13, stone());      // plinth over the lake
            c.walls(-13, WALK, -13, 13, top, 13, stone());
            c.clear(-12, WALK, -12, 12, top - 1, 12);
            // A multiple of 4 gives remainder 0 even when negative, so every fourth diagonal is
            // polished.
            c.fill(-12, WALK - 1, -12, 12, WALK - 1, 12,
                    (cv, x, y, z) -> (x + z) % 4 == 0 ? Mats.polished() : Mats.gloam());
            // two colonnades flanking the nave
            for (int x = -9; x <= 9; x += 6)
                for (int z : new int[]{-7, 7}) {
                    c.fill(x, WALK, z, x, WALK + 11, z, Mats.pillar());
                    c.set(x, WALK + 12, z, Mats.chiseled());
                    // Each lantern hangs on the pillar's nave-facing side.
                    c.set(x, WALK + 6, z + (z < 0 ? 1 : -1), Mats.lantern(false));
                }
            c.fill(-12, WALK + 12, -12, 12, WALK + 12, 12, stone());      // nave ceiling
            // raised dais against the west wall
            c.fill(-12, WALK, -4, -10, WALK, 4, Palette.of(Mats.polished()));
            c.fill(-12, WALK + 1, -1, -12, WALK + 3, 1, Palette.of(Mats.chiseled()));
            c.set(-11, WALK + 1, 0, Mats.stairs(Direction.EAST, false));
            // treasure and key chests on the dais
            c.chest(-11, WALK + 1, -3, Direction.EAST, Mats.loot("citadel_treasure"));
            c.chest(-11, WALK + 1, 3, Direction.EAST, MelvaDexMod.id("chests/citadel_key"));
            // fog gate sealing the east doorway
            BlockState fog = ModBlocks.FOG_GATE.get().m_49966_()
                    .m_61124_(FogGateBlock.AXIS, Direction.Axis.Z);
            // The opening is three wide and four tall. The gate's axis is Z because the opening
            // runs along z.
            c.clear(13, WALK, -1, 13, WALK + 3, 1);
            c.fill(13, WALK, -1, 13, WALK + 3, 1, Palette.of(fog));
            // square spiral stair in the north-east corner up to the upper floor
            for (int s = 0; s < WALK + 18; s++) {
                int y = WALK + s, k = s % 12;
                // k cycles through 12 steps around the 4x4 square x 8..11, z -11..-8, rising one
                // block per step. It reaches y = WALK + 25, just under the roof layer.
                int x = k < 3 ? 8 + k : k < 6 ? 11 : k < 9 ? 11 - (k - 6) : 8;
                int z = k < 3 ? -11 : k < 6 ? -11 + (k - 3) : k < 9 ? -8 : -8 - (k - 9);
                c.set(x, y, z, Mats.bricks());
                // Headroom cuts through the nave ceiling laid earlier. The upper floor, laid after
                // this loop, is reopened later over exactly this 4x4 square.
                c.clear(x, y + 1, z, x, y + 3, z);
            }
            // upper floor
            c.fill(-12, WALK + 13, -12, 12, WALK + 13, 12, Palette.of(Mats.gloam()));
            // the Colossus, turned to face the east doorway
            CompoundTag facingDoor = new CompoundTag();
            ListTag rotation = new ListTag();
            // The rotation list holds yaw then pitch. A yaw of -90 faces +x, toward the fog gate
            // at x = 13.
            rotation.add(FloatTag.m_128566_(-90.0F));
            rotation.add(FloatTag.m_128566_(0.0F));
            facingDoor.m_128365_("Rotation", rotation);
            c.spawn(-1, WALK, 0, ModEntities.TIDEBOUND_COLOSSUS.get(), facingDoor);
            c.set(-9, WALK, 0, ModBlocks.OATH_ANCHOR.get().m_49966_()
                    .m_61124_(OathAnchorBlock.f_54117_, Direction.EAST));
            // stairwell opening in the upper floor, and wall sections along its edges
            c.clear(8, WALK + 13, -11, 11, WALK + 13, -8);
            for (int x = -10; x <= 6; x += 4) {
                c.fill(x, WALK + 14, -11, x + 2, WALK + 17, -11, Palette.of(Blocks.f_50078_.m_49966_()));
                c.fill(x, WALK + 14, 11, x + 2, WALK + 17, 11, Palette.of(Blocks.f_50078_.m_49966_()));
            }
            c.set(0, WALK + 14, 0, Blocks.f_50624_.m_49966_());
            c.chest(-10, WALK + 14, 0, Direction.EAST, Mats.loot("citadel"));
            c.set(0, WALK + 19, 0, Mats.lantern(true));
            // crimson glass windows on the upper floor
            for (int y = WALK + 15; y <= WALK + 18; y++) {
                for (int z = -6; z <= 6; z += 6) {
                    c.set(-13, y, z, ModBlocks.CRIMSON_GLASS_PANE.get().m_49966_());
                    c.set(13, y, z, ModBlocks.CRIMSON_GLASS_PANE.get().m_49966_());
                }
            }
            // stepped spire above the roofline
            for (int y = top + 1; y <= top + 10; y++) {
                // Integer division steps the inset 1, 2, 3, 5, 6, 7, 9, 10, 11, 13. At top + 10
                // the inset of 13 leaves a single column at 0,0.
                int inset = (y - top) * 13 / 10;
                c.walls(-13 + inset, y, -13 + inset, 13 - inset, y, 13 - inset, roof());
            }
            // cracked floor patch over a short stair down the plinth's south side
            c.fill(-12, WALK - 1, 5, -10, WALK - 1, 7, Palette.of(ModBlocks.CRACKED_WALL.get().m_49966_()));
            // Five steps descend one block per z, from z = 6 to z = 10 at y = 2, beside the hidden
            // room that starts at z = 11. Each step has three blocks of headroom cut above it.
            for (int s = 0; s < 5; s++) {
                c.clear(-11, WALK - 1 - s, 6 + s, -11, WALK + 1 - s, 6 + s);
                c.set(-11, WALK - 2 - s, 6 + s, Mats.stairs(Direction.NORTH, false));
            }
            // small hidden room inside the plinth with loot
            c.fill(-13, WATER - 7, 11, -5, WATER - 1, 13, stone());
            c.clear(-12, WATER - 6, 11, -6, WATER - 3, 12);
            c.set(-6, WATER - 6, 11, ModBlocks.STARLIGHT_TEAR.get().m_49966_());
            c.chest(-8, WATER - 6, 12, Direction.NORTH, Mats.loot("citadel_treasure"));
            c.set(-10, WATER - 4, 11, Mats.lantern(false));
        }
    }
}
