package com.melvadex.world.structure;

import com.melvadex.registry.ModBlocks;
import com.melvadex.world.gen.AtlasHolder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraftforge.registries.RegistryObject;

/**
 * Domestic vocabulary shared by the village and farm structures: the material
 * style of each biome mood, and small builders that draw on a {@link Canvas}
 * — houses, yards, boardwalks, hearths, tables, graves, banners.
 */
public final class FolkKit {

    public static final int LIVED = 0;
    public static final int ABANDONED = 1;
    public static final int BURNED = 2;

    private FolkKit() {}

    // -----------------------------------------------------------------
    // Materials
    // -----------------------------------------------------------------

    /** Everything a builder needs to name, gathered once per structure. */
    public static final class Style {
        // structural — the frame core of the timber vernacular
        public Palette footing;          // ground course: raw stone or brick
        public Palette wall;             // infill panel
        public Palette panel;            // infill carrying a mood motif
        public BlockState post;          // the vertical frame member
        public Block beam;               // rings, lintels
        // covering
        public BlockState roof;
        public Block roofStairs, roofSlab;
        public BlockState pane;          // the window
        public Block fence;              // rails, posts
        public Block door, trapdoor;
        // dressings
        public Block stairs, slab;       // seating and benches
        public BlockState floor;
        public BlockState lamp;          // the mood's own lantern block
        // mood
        public double panelShare;        // chance an infill course carries its motif
        public double moss;              // 0..1 expected green creep
        public boolean snow;
        public boolean stilts;           // raised on corner posts

        /**
         * beam must carry the pillar axis property, or setting the axis throws.
         */
        public BlockState beam(Direction.Axis axis) {
            return beam.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis);
        }
    }

    /**
     * RegistryObject.get() fails before registration, so styles can only be built once the mod's
     * blocks are registered.
     */
    private static BlockState st(RegistryObject<? extends Block> b) {
        return b.get().m_49966_();
    }

    /** The shared timber vernacular — overridden in part for each mood. */
    private static Style timber() {
        // Every mood starts from these values and overrides only what differs; snow and stilts
        // stay false unless a mood sets them.
        Style s = new Style();
        s.footing = RuinKit.stone(0.35);
        s.wall = Palette.of(st(ModBlocks.PLASTER));
        s.panel = Palette.of(st(ModBlocks.CROSSED_PLASTER));
        s.post = st(ModBlocks.WEATHERED_BEAM);
        s.beam = ModBlocks.WEATHERED_BEAM.get();
        s.floor = st(ModBlocks.WEATHERED_PLANKS);
        s.roof = st(ModBlocks.THATCH);
        s.roofStairs = ModBlocks.THATCH_STAIRS.get();
        s.roofSlab = ModBlocks.THATCH_SLAB.get();
        s.stairs = ModBlocks.WEATHERED_STAIRS.get();
        s.slab = ModBlocks.WEATHERED_SLAB.get();
        s.fence = ModBlocks.WEATHERED_FENCE.get();
        s.door = Blocks.f_50484_;
        s.trapdoor = Blocks.f_50217_;
        s.pane = st(ModBlocks.LEADED_GLASS_PANE);
        s.lamp = Blocks.f_50681_.m_49966_();
        s.panelShare = 0.22;
        s.moss = 0.15;
        return s;
    }

    public static Style golden() {
        Style s = timber();
        s.footing = Mats.oldBricks(0.3);
        s.floor = st(ModBlocks.EVERWOOD_PLANKS);
        s.door = ModBlocks.EVERWOOD_DOOR.get();
        s.trapdoor = ModBlocks.EVERWOOD_TRAPDOOR.get();
        s.lamp = st(ModBlocks.AURELIAN_LANTERN);
        return s;
    }

    public static Style plains() {
        Style s = timber();
        s.panelShare = 0.12;
        return s;
    }

    public static Style red() {
        Style s = timber();
        s.footing = RuinKit.dark(0.4);
        s.roof = st(ModBlocks.SLATE_SHINGLES);
        s.roofStairs = ModBlocks.SLATE_SHINGLE_STAIRS.get();
        s.roofSlab = ModBlocks.SLATE_SHINGLE_SLAB.get();
        s.pane = st(ModBlocks.CRIMSON_GLASS_PANE);
        s.door = Blocks.f_50488_;
        s.trapdoor = Blocks.f_50221_;
        s.panelShare = 0.08;
        return s;
    }

    public static Style mire() {
        Style s = timber();
        s.footing = Palette.of(st(ModBlocks.WEATHERED_BEAM));
        s.wall = Palette.of(st(ModBlocks.WEATHERED_PLANKS));
        // With panelShare at 0, house() never tries a motif course, so panel only mirrors wall
        // here.
        s.panel = s.wall;
        s.panelShare = 0.0;
        s.moss = 0.5;
        return s;
    }

    public static Style frost() {
        Style s = timber();
        s.footing = Palette.weathered(st(ModBlocks.RIME_BRICKS), st(ModBlocks.CRACKED_RIME_BRICKS),
                st(ModBlocks.RIME_BRICKS), 0.4);
        s.wall = Palette.of(Blocks.f_50741_.m_49966_());
        s.panel = s.wall;
        s.panelShare = 0.0;
        s.post = Blocks.f_50005_.m_49966_();
        s.beam = Blocks.f_50005_;
        s.floor = Blocks.f_50741_.m_49966_();
        s.stairs = Blocks.f_50269_;
        s.slab = Blocks.f_50399_;
        s.fence = Blocks.f_50479_;
        s.roof = st(ModBlocks.SLATE_SHINGLES);
        s.roofStairs = ModBlocks.SLATE_SHINGLE_STAIRS.get();
        s.roofSlab = ModBlocks.SLATE_SHINGLE_SLAB.get();
        s.snow = true;
        s.moss = 0.0;
        return s;
    }

    public static Style moor() {
        Style s = timber();
        // moorland houses are built of stone
        s.wall = RuinKit.stone(0.5);
        s.panel = s.wall;
        s.panelShare = 0.0;
        s.post = st(ModBlocks.RUINSTONE);
        s.moss = 0.35;
        return s;
    }

    public static Style gloam() {
        Style s = timber();
        s.footing = RuinKit.dark(0.3);
        s.wall = Palette.of(Blocks.f_50745_.m_49966_());
        s.panel = Palette.of(st(ModBlocks.WEATHERED_PLANKS));
        s.panelShare = 0.3;
        s.floor = Blocks.f_50745_.m_49966_();
        s.roof = st(ModBlocks.SLATE_SHINGLES);
        s.roofStairs = ModBlocks.SLATE_SHINGLE_STAIRS.get();
        s.roofSlab = ModBlocks.SLATE_SHINGLE_SLAB.get();
        s.door = Blocks.f_50488_;
        s.trapdoor = Blocks.f_50221_;
        s.moss = 0.3;
        return s;
    }

    public static Style ash() {
        // Built on red(), so the slate roof, door and trapdoor carry over.
        Style s = red();
        s.wall = RuinKit.dark(0.5);
        s.panel = s.wall;
        s.panelShare = 0.0;
        s.post = st(ModBlocks.CHARRED_BEAM);
        s.beam = ModBlocks.CHARRED_BEAM.get();
        s.floor = st(ModBlocks.CHARRED_PLANKS);
        s.pane = Blocks.f_50183_.m_49966_();
        s.moss = 0.0;
        return s;
    }

    public static Style of(String biome) {
        return switch (biome) {
            case "everbloom_glade", "aureate_meadows" -> golden();
            case "crimson_verge", "crimson_sanctum" -> red();
            case "weeping_mire", "tarnmere", "starlit_river" -> mire();
            case "rimewater_highlands" -> frost();
            case "mistfall_moor" -> moor();
            case "gloamwood" -> gloam();
            case "cinderfall_barrens" -> ash();
            // Any unlisted name falls back to the plains style; a null name throws.
            default -> plains();
        };
    }

    // -----------------------------------------------------------------
    // States too fiddly to repeat at every site
    // -----------------------------------------------------------------

    public static BlockState stairs(Block block, Direction facing, boolean top) {
        // top turns the stair upside down.
        return block.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, facing)
                .m_61124_(BlockStateProperties.f_61402_, top ? Half.TOP : Half.BOTTOM);
    }

    public static BlockState slab(Block block, boolean top) {
        return RuinKit.slab(block, top);
    }

    public static BlockState lantern(Style s, boolean hanging) {
        // A lamp without the hanging property is returned unchanged, so a mood lamp need not be a
        // lantern.
        return s.lamp.m_61138_(LanternBlock.f_153459_) ? s.lamp.m_61124_(LanternBlock.f_153459_, hanging) : s.lamp;
    }

    public static BlockState candles(int count, boolean lit) {
        // count is clamped to 1..4: 0 gives one candle and 7 gives four.
        return Blocks.f_152482_.m_49966_()
                .m_61124_(CandleBlock.f_152790_, Math.max(1, Math.min(4, count)))
                .m_61124_(CandleBlock.f_152791_, lit);
    }

    public static BlockState campfire(boolean lit) {
        return Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51227_, lit);
    }

    public static BlockState vine(Direction against) {
        return Blocks.f_50191_.m_49966_().m_61124_(VineBlock.m_57883_(against), true);
    }

    public static BlockState trapdoor(Block block, Direction facing, boolean top, boolean open) {
        return block.m_49966_()
                .m_61124_(TrapDoorBlock.f_54117_, facing)
                .m_61124_(TrapDoorBlock.f_57515_, top ? Half.TOP : Half.BOTTOM)
                .m_61124_(TrapDoorBlock.f_57514_, open);
    }

    public static void soft(Canvas c, int x, int y, int z, BlockState state) {
        // Writes only inside this chunk, and only where the cell is air or replaceable, so it
        // never overwrites built blocks.
        if (!c.inChunk(x, y, z)) return;
        if (c.get(x, y, z).m_60795_() || c.get(x, y, z).m_247087_()) c.set(x, y, z, state);
    }

    /** A whole door — lower and upper half, left hinge, given facing. */
    public static void door(Canvas c, int x, int y, int z, Block door, Direction facing, boolean open) {
        BlockState lower = door.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing)
                .m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT)
                .m_61124_(DoorBlock.f_52727_, open);
        // Both halves share facing, hinge and open state so they pair as one door.
        c.set(x, y, z, lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
        c.set(x, y + 1, z, lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
    }

    /** A two-block bed, {@code head} toward the given direction. */
    public static void bed(Canvas c, int x, int y, int z, Direction head, Block bed) {
        BlockState b = bed.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, head);
        c.set(x, y, z, b.m_61124_(BedBlock.f_49440_, BedPart.FOOT));
        // The head lies one cell toward head from the foot at x, z.
        c.set(x + head.m_122429_(), y, z + head.m_122431_(), b.m_61124_(BedBlock.f_49440_, BedPart.HEAD));
    }

    // -----------------------------------------------------------------
    // Structure
    // -----------------------------------------------------------------

    /** Height of the roof rise over a given span. */
    public static int roofRise(int span) {
        // Integer division makes this one course taller than the roof gable() lays. gable() lays
        // courses for i = 0 to (span + 1) / 2, so a span of 5 tops out at wallH + 3 while this
        // returns 4, and a span of 6 also returns 4. house() clears up to wallH + rise + 1, which
        // keeps two cells of air over the ridge.
        return (span + 2 + 1) / 2;
    }

    /**
     * The timber body of a house: floor on grade (or on corner stilts), a
     * framed wall with infill, panes in some bays, a ring beam, the door and
     * the gable, and — when lived in — a lantern by the door. {@link #ABANDONED}
     * drops some wall bays and panes, holes the roof and cobwebs the inside;
     * {@link #BURNED} leaves charred walls of uneven height, fallen roof beams
     * and rubble in place of the gable.
     */
    public static void house(Canvas c, Style s, int x1, int z1, int x2, int z2, int wallH,
                             boolean ridgeX, Direction doorSide, int doorAt, int state, double wear) {
        boolean burned = state == BURNED;
        // A burned house swaps in charred posts and beams and a mixed floor, whatever the style
        // says.
        BlockState post = burned ? st(ModBlocks.CHARRED_BEAM) : s.post;
        Block beam = burned ? ModBlocks.CHARRED_BEAM.get() : s.beam;
        Palette floor = burned ? charFloor() : Palette.of(s.floor);
        // The rise is taken across the ridge: over the z span when the ridge runs along x.
        int rise = roofRise(ridgeX ? (z2 - z1 + 1) : (x2 - x1 + 1));

        // The first pass levels the footprint before anything is built. It lays footing on the
        // edge and floor inside at grade, and clears air from y = 1 to one above wallH + rise, so
        // the roof space is already empty when the gable goes up.
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            // Every pass in this method skips columns the canvas reports outside its chunk.
            if (!c.columnInChunk(x, z)) continue;
            boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
            // stilts stand only the corner posts
            if (!s.stilts || ((x == x1 || x == x2) && (z == z1 || z == z2)))
                c.foundation(x, z, -1, 18, s.stilts ? Palette.of(post) : s.footing);
            c.set(x, 0, z, edge ? s.footing : floor);
            c.clear(x, 1, z, x, wallH + rise + 1, z);
        }

        final int bay = 3;
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            boolean onX = z == z1 || z == z2;
            boolean onZ = x == x1 || x == x2;
            if (!(onX || onZ) || !c.columnInChunk(x, z)) continue;
            boolean corner = onX && onZ;
            // length runs corner to corner, one less than the number of cells on that side.
            int along = onX ? (x - x1) : (z - z1);
            int length = onX ? (x2 - x1) : (z2 - z1);
            // Posts stand at every third cell from the start corner, but never within one cell of
            // the far corner, which has its own post. With length 7, posts fall at 0, 3 and 7, not
            // at 6.
            boolean isPost = corner || (along % bay == 0 && length - along >= 2);

            // The ring beam is only laid where stands reaches wallH, so any lowered bay loses it.
            int stands = wallH;
            if (burned) {
                // Non-post cells stand one lower than the ruin profile, never below 1. Posts keep
                // at least round(wallH × (1 − 0.5 × wear × r)); for example, wallH 5, wear 1 and r
                // 0.8 give 3.
                stands = Math.max(1, RuinKit.standing(c, x, z, wallH, 0.35 + 0.6 * wear) - (isPost ? 0 : 1));
                if (isPost) stands = Math.max(stands,
                        (int) Math.round(wallH * (1 - 0.5 * wear * c.rand(x, 91, z))));
            } else if (state == ABANDONED && !isPost
                    && c.noise(x, 17, z, 5) > 1.05 - 0.35 * wear) {
                // One or two courses stay standing, for draws in [0, 1).
                stands = 1 + (int) (c.rand(x, 19, z) * 2);   // this bay has fallen in
            }

            for (int y = 1; y <= stands; y++) {
                if (y == 1) {
                    // The first course is footing on posts too, giving a stone plinth all round
                    // the house.
                    c.set(x, y, z, s.footing);                // the upstand course
                } else if (isPost) {
                    c.set(x, y, z, post);
                } else if (y == wallH) {
                    c.set(x, y, z, beam.m_49966_().m_61124_(RotatedPillarBlock.f_55923_,
                            onX ? Direction.Axis.X : Direction.Axis.Z));
                } else {
                    // The draw is keyed to the bay index and wall line, not the cell, so a whole
                    // bay shares one choice. Only the course at y = 2 is tried, and the share is
                    // scaled by 2.2: panelShare 0.22 gives 0.484 per bay, and 0.12 gives 0.264.
                    boolean panel = s.panelShare > 0 && y == 2
                            && c.rand(along / bay, 23, onX ? z : x) < s.panelShare * 2.2;
                    c.set(x, y, z, burned && c.chance(x, y, z, 0.25)
                            ? Palette.of(st(ModBlocks.CHARRED_PLANKS))
                            : (panel ? s.panel : s.wall));
                }
            }

            // a pane set midway in some bays, sometimes with a sill box outside
            if (!isPost && wallH >= 4 && along % bay == (bay == 3 ? 1 : 2)
                    && stands >= 3 && c.rand(along / bay, 29, onX ? z * 3 + 1 : x * 3 + 2) < 0.62) {
                // Panes sit one cell past a post at y = 3. wallH of at least 4 keeps them under
                // the ring beam, and stands of at least 3 means the bay still reaches that height.
                // A burned house loses every pane; an abandoned one loses 35% to 75% of them,
                // depending on wear.
                boolean gone = burned || (state == ABANDONED && c.chance(x, 31, z, 0.35 + 0.4 * wear));
                c.set(x, 3, z, gone ? Canvas.AIR : s.pane);
                // Only lived houses get a sill box. It is a closed top-half trapdoor one cell out
                // at y = 2, facing back toward the wall, with a plant set softly on it at y = 3.
                if (!gone && state == LIVED && c.chance(x, 33, z, 0.3)) {
                    // out points away from the house, off whichever wall this cell lies on.
                    Direction out = onX ? (z == z1 ? Direction.NORTH : Direction.SOUTH)
                            : (x == x1 ? Direction.WEST : Direction.EAST);
                    c.set(x + out.m_122429_(), 2, z + out.m_122431_(),
                            trapdoor(s.trapdoor, out.m_122424_(), true, false));
                    soft(c, x + out.m_122429_(), 3, z + out.m_122431_(),
                            c.chance(x, 35, z, 0.5) ? Blocks.f_50241_.m_49966_()
                                    : Blocks.f_50231_.m_49966_());
                }
            }
        }

        // the door opening and its step
        int dx = (doorSide.m_122434_() == Direction.Axis.Z) ? x1 + doorAt
                : (doorSide == Direction.WEST ? x1 : x2);
        int dz = (doorSide.m_122434_() == Direction.Axis.X) ? z1 + doorAt
                : (doorSide == Direction.NORTH ? z1 : z2);
        // A north or south door sits doorAt cells along x from x1, on z1 or z2. An east or west
        // door sits doorAt cells along z from z1. The two-high opening is cut after the walls, so
        // it always overrides them.
        c.clear(dx, 1, dz, dx, 2, dz);
        if (!burned) {
            // A lintel beam over the opening, turned along the wall. A burned house gets neither
            // lintel nor door.
            c.set(dx, 3, dz, beam.m_49966_().m_61124_(RotatedPillarBlock.f_55923_,
                    doorSide.m_122434_() == Direction.Axis.Z ? Direction.Axis.X : Direction.Axis.Z));
            // A lived house always gets a door; any other state gets one 60% of the time. It faces
            // the opposite of doorSide, and in an abandoned house it stands open half the time.
            if (state == LIVED || c.rand(dx, 37, dz) < 0.6) {
                door(c, dx, 1, dz, s.door, doorSide.m_122424_(), state == ABANDONED && c.rand(dx, 39, dz) < 0.5);
            }
        }
        // One cell outside the door, the step gets a footing and three cells of clear air, so
        // terrain never blocks the way out.
        int ox = dx + doorSide.m_122429_(), oz = dz + doorSide.m_122431_();
        if (c.columnInChunk(ox, oz)) {
            c.foundation(ox, oz, -1, 8, s.footing);
            c.set(ox, 0, oz, s.footing);
            c.clear(ox, 1, oz, ox, 3, oz);                    // a head-room step out
        }
        if (state == LIVED) {
            // The lantern hangs at y = 3 one cell to the side of the step, under an upside-down
            // stair at y = 4. The post behind that stair is set with a plain write, so it replaces
            // whatever the wall line holds at y = 4.
            Direction side = doorSide.m_122427_();
            int lx = ox + side.m_122429_(), lz = oz + side.m_122431_();
            soft(c, lx, 3, lz, lantern(s, true));
            c.set(lx - doorSide.m_122429_(), 4, lz - doorSide.m_122431_(), post);
            soft(c, lx, 4, lz, stairs(s.stairs, doorSide.m_122424_(), true));
        }

        // An abandoned roof gets holes scaled from 0.25 to 0.75 by wear; a lived roof gets none.
        if (!burned) {
            gable(c, s, x1, z1, x2, z2, wallH, ridgeX,
                    state == ABANDONED ? 0.25 + 0.5 * wear : 0.0);
        } else {
            // a fallen gable — charred tie beams still caught in the fall
            for (int k = (ridgeX ? x1 : z1) + 2; k < (ridgeX ? x2 : z2); k += 3) {
                if (c.rand(k, 41, 7) < 0.55 - 0.3 * wear) for (int j = ridgeX ? z1 : x1; j <= (ridgeX ? z2 : x2); j++) {
                    if (c.chance(k, 43, j, 0.8))
                        c.set(ridgeX ? k : j, wallH + 1, ridgeX ? j : k,
                                ModBlocks.CHARRED_BEAM.get().m_49966_().m_61124_(
                                        RotatedPillarBlock.f_55923_, ridgeX ? Direction.Axis.Z : Direction.Axis.X));
                }
            }
            // Rubble covers only the interior, one cell inside the walls.
            RuinKit.rubble(c, x1 + 1, z1 + 1, x2 - 1, z2 - 1, 1, 0.12);
        }

        // Cobwebs go one below wallH in the four inner corner cells, 70% each. Floor patches
        // appear where noise tops 0.78 − 0.2 × wear. Both use soft writes.
        if (state == ABANDONED) {
            // an empty inside: cobwebs in the corners, patches across the floor
            for (int x = x1 + 1; x < x2; x++) for (int z = z1 + 1; z < z2; z++) {
                boolean nook = (x == x1 + 1 || x == x2 - 1) && (z == z1 + 1 || z == z2 - 1);
                if (nook && c.chance(x, 45, z, 0.7)) soft(c, x, wallH - 1, z, Blocks.f_50033_.m_49966_());
                if (c.noise(x, 47, z, 3) > 0.78 - 0.2 * wear)
                    soft(c, x, 1, z, Blocks.f_152543_.m_49966_());
            }
        }

        // vines and plants creep over the walls and along the footing
        if (state != BURNED) creep(c, x1, z1, x2, z2, wallH, s.moss + (state == ABANDONED ? 0.35 + 0.3 * wear : 0));
    }

    private static Palette charFloor() {
        return (c, x, y, z) -> {
            double r = c.rand(x, 53, z);
            // A 50 / 25 / 15 / 10 split, keyed by column only, so every y in a column draws the
            // same block.
            return r < 0.5? st(ModBlocks.CHARRED_PLANKS) : r < 0.75? Blocks.f_50546_.m_49966_()
                    : r < 0.9? st(ModBlocks.ASHEN_SOIL) : Blocks.f_49994_.m_49966_();
        };
    }

    /**
     * Roof over the span, eave to ridge, with closed gable ends. {@code holes} > 0
     * breaks the slope in noise-shaped holes.
     */
    public static void gable(Canvas c, Style s, int x1, int z1, int x2, int z2, int wallH,
                             boolean ridgeX, double holes) {
        int a1 = ridgeX ? z1 : x1, a2 = ridgeX ? z2 : x2;
        // l1 and l2 lie one cell past each end wall, so the roof overhangs the gables by a block;
        // l1 + 1 and l2 - 1 are the end walls themselves.
        int l1 = (ridgeX ? x1 : z1) - 1, l2 = (ridgeX ? x2 : z2) + 1;
        // Each course climbs one block and steps one cell in from both eaves, starting one cell
        // outside the walls, and the loop stops once lo passes hi. An odd span meets in a single
        // ridge cell capped by a slab: with a1 = 0 and a2 = 4, lo = hi = 2 at i = 3. An even span
        // ends with two stairs side by side and no slab.
        for (int i = 0; a1 - 1 + i <= a2 + 1 - i; i++) {
            int lo = a1 - 1 + i;
            int hi = a2 + 1 - i;
            int y = wallH + i;
            for (int l = l1; l <= l2; l++) {
                boolean end = (l == l1 + 1) || (l == l2 - 1);
                // Holes never open in the overhang or over the end walls, so verges and gable
                // windows stay whole. With holes at 0.5 the noise must top 0.745 to open a gap.
                if (holes > 0 && l > l1 + 1 && l < l2 - 1
                        && c.noise(l, y * 2, (lo + hi) * 0.5 + i * 7, 4.5) > 1.02 - holes * 0.55)
                    continue;
                if (lo == hi) put(c, ridgeX, l, y, lo, slab(s.roofSlab, false));
                else {
                    put(c, ridgeX, l, y, lo, stairs(s.roofStairs, ridgeX ? Direction.SOUTH : Direction.EAST, false));
                    put(c, ridgeX, l, y, hi, stairs(s.roofStairs, ridgeX ? Direction.NORTH : Direction.WEST, false));
                }
                // Snow settles only on the ridge slab, never on the sloped stairs.
                if (s.snow && lo == hi && c.chance(l, y, lo, 0.85))
                    soft(c, ridgeX ? l : lo, y + 1, ridgeX ? lo : l, Blocks.f_50125_.m_49966_());
                // verges: close the gable ends as the slope narrows
                if (end && i > 0) for (int a = lo + 1; a <= hi - 1; a++) put(c, ridgeX, l, y, a, s.wall);
            }
            // gable window
            if (i == 2 && hi - lo >= 4) {
                int mid = (lo + hi) / 2;
                put(c, ridgeX, l1 + 1, y, mid, s.pane);
                put(c, ridgeX, l2 - 1, y, mid, s.pane);
            }
        }
    }

    private static void put(Canvas c, boolean ridgeX, int along, int y, int across, BlockState state) {
        c.set(ridgeX ? along : across, y, ridgeX ? across : along, state);
    }

    private static void put(Canvas c, boolean ridgeX, int along, int y, int across, Palette p) {
        c.set(ridgeX ? along : across, y, ridgeX ? across : along, p);
    }

    /** A lean-to roof rising from {@code y} away from the {@code low} side. */
    public static void leanTo(Canvas c, Style s, int x1, int z1, int x2, int z2, int y, Direction low) {
        // Stairs run along x when low is north or south. Each course steps one up and one in from
        // the low edge, so z1..z2 = 0..4 with low NORTH puts courses at y through y + 4. All the
        // stairs face the opposite of low.
        boolean alongX = low.m_122434_() == Direction.Axis.Z;
        int n = alongX ? (z2 - z1) : (x2 - x1);
        for (int i = 0; i <= n; i++) {
            int across = low == Direction.NORTH ? (z1 + i) : low == Direction.SOUTH ? (z2 - i)
                    : low == Direction.WEST ? (x1 + i) : (x2 - i);
            for (int l = alongX ? x1 : z1; l <= (alongX ? x2 : z2); l++)
                c.set(alongX ? l : across, y + i, alongX ? across : l,
                        stairs(s.roofStairs, low.m_122424_(), false));
        }
    }

    /**
     * A chimney stack of footing stone, topped by a lit campfire ringed with
     * open trapdoors when smoking, or by a wall cap when cold.
     */
    public static void chimney(Canvas c, Style s, int x, int z, int top, boolean smoking) {
        if (!c.columnInChunk(x, z)) return;
        c.foundation(x, z, 0, 14, s.footing);
        // The stack is filled to just below top, where the fire or cap sits.
        c.fill(x, 1, z, x, top - 1, z, s.footing);
        if (smoking) {
            c.set(x, top, z, campfire(true));
            for (Direction d : Direction.Plane.HORIZONTAL)
                soft(c, x + d.m_122429_(), top, z + d.m_122431_(), trapdoor(Blocks.f_50217_, d, false, true));
        } else {
            c.set(x, top, z, RuinKit.wall());
        }
    }

    /** Vines on the walls and small plants at their foot, spread by noise. */
    public static void creep(Canvas c, int x1, int z1, int x2, int z2, int wallH, double amount) {
        // Amounts of 0.02 or less add nothing.
        if (amount <= 0.02) return;
        for (int x = x1 - 1; x <= x2 + 1; x++) for (int z = z1 - 1; z <= z2 + 1; z++) {
            boolean west = x == x1 - 1, east = x == x2 + 1, north = z == z1 - 1, south = z == z2 + 1;
            int sides = (west ? 1 : 0) + (east ? 1 : 0) + (north ? 1 : 0) + (south ? 1 : 0);
            // Only the ring one cell outside the walls is used, without its four corners, where
            // two sides meet.
            if (sides != 1 || !c.columnInChunk(x, z)) continue;
            Direction against = west ? Direction.EAST : east ? Direction.WEST
                    : north ? Direction.SOUTH : Direction.NORTH;
            // Vines hang from wallH − 1 down by 1 to wallH − 1 cells, never below y = 1, and only
            // where the wall beside them is solid. The noise must top 1 − 0.75 × amount.
            if (c.noise(x, 3, z, 4) > 1.0 - amount * 0.75) {
                int reach = 1 + (int) (c.rand(x, 5, z) * (wallH - 1));
                for (int y = wallH - 1; y >= wallH - reach && y >= 1; y--)
                    if (c.isSolid(x + against.m_122429_(), y, z + against.m_122431_()))
                        soft(c, x, y, z, vine(against));
            }
            // small plants along the wall's foot
            if (c.chance(x, 7, z, amount * 0.5) && c.isSolid(x, 0, z))
                soft(c, x, 1, z, c.chance(x, 9, z, 0.5)
                        ? Blocks.f_50035_.m_49966_() : Blocks.f_50034_.m_49966_());
        }
    }

    // -----------------------------------------------------------------
    // Fixtures
    // -----------------------------------------------------------------

    /**
     * The hearth: a fire laid between two footing stones, a hood of upside-down
     * stairs over them, and a slab above.
     */
    public static void hearth(Canvas c, Style s, int x, int z, Direction back, boolean lit) {
        // back only decides which way the stones flank the fire. The hood stairs on both sides
        // face in over the fire.
        Direction side = back.m_122427_();
        // the fire, a stone to either side
        c.set(x, 0, z, s.footing);
        c.set(x, 1, z, Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51227_, lit));
        c.set(x + side.m_122429_(), 1, z + side.m_122431_(), s.footing);
        c.set(x - side.m_122429_(), 1, z - side.m_122431_(), s.footing);
        // the smoke hood
        c.set(x + side.m_122429_(), 2, z + side.m_122431_(), stairs(Blocks.f_50194_, side.m_122424_(), true));
        c.set(x - side.m_122429_(), 2, z - side.m_122431_(), stairs(Blocks.f_50194_, side, true));
        c.set(x, 3, z, slab(s.slab, false));
    }

    /** A table of upper slabs, a meal on its first cell and candles scattered on the rest. */
    public static void table(Canvas c, Style s, int x1, int z1, int x2, int z2, int y, boolean meal, boolean lit) {
        // The top is laid first. The meal goes only on the cell at x1, z1, and every other cell
        // draws once: under 0.3 it gets one to three candles, from 0.3 to 0.45 a single block,
        // otherwise nothing.
        c.fill(x1, y, z1, x2, y, z2, slab(s.slab, true));
        boolean first = true;
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            double r = c.rand(x, 61, z);
            if (meal && first) {
                // The value set runs from 2 to 5 for r in [0, 1).
                c.set(x, y + 1, z, Blocks.f_50145_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61412_, 2 + (int) (r * 4)));
            } else if (r < 0.3) c.set(x, y + 1, z, candles(1 + (int) (r * 10), lit));
            else if (r < 0.45) c.set(x, y + 1, z, Blocks.f_50276_.m_49966_());
            first = false;
        }
    }

    /** A stair used as a seat, backed toward {@code back}. */
    public static void seat(Canvas c, Style s, int x, int y, int z, Direction back) {
        c.set(x, y, z, stairs(s.stairs, back, false));
    }

    /** A trapdoor shelf against a wall, with a thing kept on it. */
    public static void shelf(Canvas c, Style s, int x, int y, int z, Direction wall) {
        c.set(x, y, z, trapdoor(s.trapdoor, wall.m_122424_(), true, false));
        c.set(x, y + 1, z, c.chance(x, 63, z, 0.5) ? Blocks.f_50276_.m_49966_() : candles(2, false));
    }

    /** Stores scattered across the area, a few stacked two high. */
    public static void stores(Canvas c, int x1, int z1, int x2, int z2, int y, double amount) {
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            if (!c.chance(x, 65, z, amount)) continue;
            double r = c.rand(x, 67, z);
            // Under 0.5 the block faces up; otherwise it is a pillar laid along x (below 0.75) or
            // upright. Draws between 0.3 and 0.42 add a second upward-facing block on top, so only
            // the first kind is ever stacked.
            c.set(x, y, z, r < 0.5 ? Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP)
                    : Blocks.f_50335_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_,
                    r < 0.75 ? Direction.Axis.X : Direction.Axis.Y));
            if (r > 0.3 && r < 0.42) c.set(x, y + 1, z,
                    Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
        }
    }

    /** Ground height in this column, searched over the village's usual range. */
    public static int ground(Canvas c, int x, int z) {
        return RuinKit.ground(c, x, z, 10, 22);
    }

    /** A well shaft with a kerb, optionally roofed; a dry well holds no water. */
    public static void well(Canvas c, Style s, int x, int z, boolean roofed, boolean dry) {
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (!c.columnInChunk(x + dx, z + dz)) continue;
            boolean mid = dx == 0 && dz == 0;
            c.foundation(x + dx, z + dz, 0, 12, s.footing);
            c.clear(x + dx, 1, z + dz, x + dx, 5, z + dz);
            if (mid) {
                // The shaft runs from a solid bottom at y = −6 up to grade. Water fills y = −5 to
                // −2 unless the well is dry, leaving the top two cells open.
                for (int y = -6; y <= 0; y++)
                    c.set(x, y, z, y == -6 ? Blocks.f_49994_.m_49966_()
                            : (dry || y > -2 ? Canvas.AIR : Canvas.WATER));
                // Lines only the four side cells from y = −6 to −1; the diagonal cells below grade
                // are left as they are.
                for (int y = -6; y <= 0; y++) for (Direction d : Direction.Plane.HORIZONTAL)
                    if (c.inChunk(x + d.m_122429_(), y, z + d.m_122431_()) && y < 0)
                        c.set(x + d.m_122429_(), y, z + d.m_122431_(), s.footing);
            } else {
                // The kerb gets slabs on the edge-middle cells and full footing on the corners.
                c.set(x + dx, 1, z + dz, (dx == 0 || dz == 0) ? Palette.of(RuinKit.slab(false)) : s.footing);
            }
        }
        if (roofed) {
            // posts
            for (int side = -1; side <= 1; side += 2) {
                // The roof posts stand on the kerb cells east and west of the shaft, at y 2 and 3.
                c.set(x + side, 2, z, s.fence.m_49966_());
                c.set(x + side, 3, z, s.fence.m_49966_());
            }
            for (int dz = -1; dz <= 1; dz++) {
                c.set(x + 1, 4, z + dz, stairs(s.roofStairs, Direction.WEST, false));
                c.set(x - 1, 4, z + dz, stairs(s.roofStairs, Direction.EAST, false));
                c.set(x, 5, z + dz, slab(s.roofSlab, false));
            }
            c.set(x, 4, z, s.beam(Direction.Axis.X));
            c.set(x, 3, z, Blocks.f_50184_.m_49966_());
            c.set(x, 2, z, dry ? Canvas.AIR : Blocks.f_50256_.m_49966_());
        }
    }

    /** A parked handcart, or a broken one with a wheel off and its load spilled. */
    public static void cart(Canvas c, Style s, int x, int z, Direction toward, boolean broken) {
        Direction side = toward.m_122427_();
        for (int k = -1; k <= 1; k++) {
            // k runs from the front of the cart (−1) to the rear (1). Each bed cell first clears
            // the 3 × 3 around it up to y = 3.
            int bx = x - toward.m_122429_() * k, bz = z - toward.m_122431_() * k;
            c.clear(bx - 1, 1, bz - 1, bx + 1, 3, bz + 1);
            // A broken cart drops its rear bed slab to the lower half.
            c.set(bx, 1, bz, slab(s.slab, !broken || k != 1));
            for (int w = -1; w <= 1; w += 2) {                                   // wheels
                int wx = bx + side.m_122429_() * w, wz = bz + side.m_122431_() * w;
                // Wheels sit only beside the middle cell, and a broken cart loses the one on the w
                // = 1 side. The front and rear cells get open trapdoors as side boards instead.
                if (k == 0) { if (!broken || w != 1)
                    c.set(wx, 1, wz, Blocks.f_50045_.m_49966_()
                            .m_61124_(RotatedPillarBlock.f_55923_, side.m_122434_())); }
                else c.set(wx, 2, wz, trapdoor(s.trapdoor, w > 0 ? side.m_122424_() : side, false, true));
            }
        }
        // the shafts
        for (int k = 2; k <= 3; k++) {
            // Shafts reach two and three cells ahead; on a whole cart the far one is a fence post.
            int sx = x + toward.m_122429_() * k, sz = z + toward.m_122431_() * k;
            c.set(sx, 1, sz, k == 3 && !broken ? s.fence.m_49966_() : slab(s.slab, false));
        }
        if (broken) {  // the lost wheel lies off to one side, the load rolled off the other
            // The lost wheel lies two cells out on the w = 1 side and one ahead; the spilled load
            // lies two cells out on the other side.
            int wx = x + side.m_122429_() * 2 + toward.m_122429_(), wz = z + side.m_122431_() * 2 + toward.m_122431_();
            c.set(wx, 1, wz, Blocks.f_50045_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y));
            c.set(x - side.m_122429_() * 2, 1, z - side.m_122431_() * 2,
                    Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, side.m_122424_()));
        } else {
            c.set(x, 2, z, Blocks.f_50335_.m_49966_()
                    .m_61124_(RotatedPillarBlock.f_55923_, toward.m_122434_()));
            c.set(x - toward.m_122429_(), 2, z - toward.m_122431_(),
                    Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
        }
    }

    /** A scarecrow watching the field. */
    public static void scarecrow(Canvas c, Style s, int x, int y, int z, Direction facing) {
        Direction side = facing.m_122427_();
        c.set(x, y, z, s.fence.m_49966_());
        c.set(x, y + 1, z, Blocks.f_50335_.m_49966_());
        c.set(x + side.m_122429_(), y + 1, z + side.m_122431_(), s.fence.m_49966_());
        c.set(x - side.m_122429_(), y + 1, z - side.m_122431_(), s.fence.m_49966_());
        c.set(x, y + 2, z, ModBlocks.SCARECROW_HEAD.get().m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, facing));
    }

    // -----------------------------------------------------------------
    // Graveyard
    // -----------------------------------------------------------------

    /**
     * One grave: the headstone, the mound before it, and — while the grave is
     * still kept — candles or a flower laid out. Unkept graves show only the
     * stone and the ground over it.
     */
    public static void grave(Canvas c, int x, int z, Direction facing, boolean kept) {
        // With no ground in range there is no grave at all. Mound cells without ground are skipped
        // one at a time.
        int g = ground(c, x, z);
        if (g == Integer.MIN_VALUE) return;
        soft(c, x, g + 1, z, ModBlocks.HEADSTONE.get().m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, facing));
        // the mound
        for (int k = 1; k <= 2; k++) {
            int mx = x + facing.m_122429_() * k, mz = z + facing.m_122431_() * k;
            int mg = ground(c, mx, mz);
            if (mg == Integer.MIN_VALUE) continue;
            c.set(mx, mg, mz, c.chance(mx, 71, mz, 0.5)
                    ? Blocks.f_50546_.m_49966_() : Blocks.f_152549_.m_49966_());
            // Offerings go only on the first mound cell, and only on kept graves: one to three lit
            // candles or a flower, half and half.
            if (kept && k == 1) soft(c, mx, mg + 1, mz,
                    c.chance(mx, 73, mz, 0.5) ? candles(1 + (int) (c.rand(mx, 75, mz) * 3), true)
                            : flower(c, mx, mz));
        }
    }

    /** A flower picked by position. */
    public static BlockState flower(Canvas c, int x, int z) {
        double r = c.rand(x, 77, z);
        // Five outcomes split 30 / 25 / 20 / 15 / 10.
        return r < 0.3 ? st(ModBlocks.GOLDEN_BLOOM)
                : r < 0.55 ? st(ModBlocks.VERMILION_LILY)
                : r < 0.75 ? Blocks.f_50120_.m_49966_()
                : r < 0.9 ? Blocks.f_50121_.m_49966_()
                : st(ModBlocks.CRIMSON_ROSE);
    }

    // -----------------------------------------------------------------
    // Fences, yards, timber
    // -----------------------------------------------------------------

    /** A ragged run of fence — dropping out wherever the noise says the boards fell. */
    public static void fence(Canvas c, Style s, int x1, int z1, int x2, int z2, int y, double gaps) {
        // Endpoints may come in either order. Noise above 1 − gaps drops a post; gaps of 0 keeps
        // them all.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                if (gaps > 0 && c.noise(x, 79, z, 3) > 1.0 - gaps) continue;
                if (c.columnInChunk(x, z)) {
                    c.foundation(x, z, y - 1, 6, Palette.of(Blocks.f_50493_.m_49966_()));
                    soft(c, x, y, z, s.fence.m_49966_());
                }
            }
    }

    /**
     * Fence along the four sides of the rectangle, each post stood on the
     * first solid block found below, with an opening around the gate.
     */
    public static void yard(Canvas c, Style s, int x1, int z1, int x2, int z2, int y,
                            double gaps, int gateX, int gateZ) {
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
            if (!edge || !c.columnInChunk(x, z)) continue;
            // leave an opening around the gate
            if (Math.abs(x - gateX) <= 1 && Math.abs(z - gateZ) <= 1) continue;
            if (gaps > 0 && c.noise(x, 81, z, 3) > 1.0 - gaps) continue;
            // stand the fence on the first solid block below, else at y
            int land = yardLand(c, x, y + 1, z, 6);
            soft(c, x, land == Integer.MIN_VALUE ? y : land + 1, z, s.fence.m_49966_());
        }
    }

    private static int yardLand(Canvas c, int x, int from, int z, int depth) {
        if (!c.columnInChunk(x, z)) return Integer.MIN_VALUE;
        for (int y = from; y >= from - depth; y--) {
            BlockState s = c.get(x, y, z);
            // Takes the first block going down that is not air, not replaceable, holds no fluid
            // and carries neither tag. It returns MIN_VALUE when the column is outside the chunk
            // or nothing qualifies within depth + 1 cells.
            if (!s.m_60795_() && !s.m_247087_() && s.m_60819_().m_76178_()
                    && !s.m_204336_(BlockTags.f_13035_)
                    && !s.m_204336_(BlockTags.f_13106_)) return y;
        }
        return Integer.MIN_VALUE;
    }

    /** A lamp-post: fence shaft with a lantern head. */
    public static void lampPost(Canvas c, Style s, int x, int y, int z, int h, boolean lit) {
        for (int k = 0; k < h; k++) c.set(x, y + k, z, s.fence.m_49966_());
        // An unlit post gets the same fixed block whatever the style.
        c.set(x, y + h, z, lit ? lantern(s, false) : Blocks.f_50183_.m_49966_());
    }

    /** A ridge tent of {@code cloth} between two end posts, optionally torn. */
    public static void tent(Canvas c, int x, int y, int z, boolean alongX, int length, Block cloth, boolean torn) {
        // The tent is three cells across: the middle carries the ridge at y + 2, and the sides
        // carry cloth at y + 1 with a soft fill below. Cells are cleared before the tear check, so
        // a torn cell is left open.
        for (int l = 0; l < length; l++) for (int a = -1; a <= 1; a++) {
            int px = alongX ? x + l : x + a, pz = alongX ? z + a : z + l;
            c.clear(px, y, pz, px, y + 2, pz);
            if (torn && c.chance(px, 83, pz, 0.3)) continue;
            if (a == 0) c.set(px, y + 2, pz, cloth.m_49966_());      // the ridge
            else {
                c.set(px, y + 1, pz, cloth.m_49966_());
                soft(c, px, y, pz, Blocks.f_50016_.m_49966_());
            }
        }
        // end posts
        int ex = alongX ? x + length : x, ez = alongX ? z : z + length;
        // End posts stand two high, one cell before the first cell and one past the last.
        c.set(alongX ? x - 1 : x, y, alongX ? z : z - 1, Blocks.f_50479_.m_49966_());
        c.set(alongX ? x - 1 : x, y + 1, alongX ? z : z - 1, Blocks.f_50479_.m_49966_());
        c.set(ex, y, ez, Blocks.f_50479_.m_49966_());
        c.set(ex, y + 1, ez, Blocks.f_50479_.m_49966_());
        // Two floor blocks on the centre line at offsets 1 and 2; the second only when length is
        // more than 2.
        c.set(alongX ? x + 1 : x, y, alongX ? z : z + 1, Blocks.f_50348_.m_49966_());
        if (length > 2) c.set(alongX ? x + 2 : x, y, alongX ? z : z + 2, Blocks.f_50348_.m_49966_());
    }

    /** A campfire with a broken ring of stones around it. */
    public static void fireRing(Canvas c, int x, int y, int z, boolean lit) {
        c.set(x, y, z, campfire(lit));
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (c.chance(x + d.m_122429_(), 85, z + d.m_122431_(), 0.6))
                soft(c, x + d.m_122429_() * 2, y, z + d.m_122431_() * 2, RuinKit.slab(false));
        // a log bench
        soft(c, x + 2, y, z + 1, Blocks.f_50000_.m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
    }

    // -----------------------------------------------------------------
    // Trees
    // -----------------------------------------------------------------

    /**
     * A standing dead tree: a slightly leaning trunk and three or four limbs
     * reaching out and up. Lean, limb angles and lengths are keyed off the
     * position so a row of them is a row of individuals; {@code wood} is used
     * throughout, turned along each limb when it has an axis.
     */
    public static void deadTree(Canvas c, int x, int y, int z, int h, BlockState wood) {
        // The trunk drifts 0.12 of a block per course along the lean angle, so h = 10 gives at
        // most one block of drift at the top.
        double lean = c.rand(x, 87, z) * Math.PI * 2;
        for (int k = 0; k < h; k++) {
            int tx = x + (int) Math.round(Math.cos(lean) * k * 0.12);
            int tz = z + (int) Math.round(Math.sin(lean) * k * 0.12);
            c.set(tx, y + k, tz, wood);
        }
        // Three or four limbs, spread evenly round the trunk after a 1.3-radian offset plus up to
        // 0.8 of jitter each.
        int limbs = 3 + (int) (c.rand(x, 89, z) * 2);
        for (int i = 0; i < limbs; i++) {
            double a = lean + 1.3 + i * (Math.PI * 2 / limbs) + c.rand(x + i, 93, z) * 0.8;
            // A limb leaves zero to three courses below the top course, h − 1. h of at least 4
            // keeps from at or above 0.
            int from = h - 1 - (i % 3) - (int) (c.rand(x, 95, z + i) * 2);
            // Limb lengths run from 3 to 5.
            int len = 3 + (int) (c.rand(x + i, 97, z - i) * 3);
            // Each limb starts from the trunk's drifted position at its own height.
            int bx = x + (int) Math.round(Math.cos(lean) * from * 0.12);
            int bz = z + (int) Math.round(Math.sin(lean) * from * 0.12);
            for (int k = 1; k <= len; k++) {
                int lx = bx + (int) Math.round(Math.cos(a) * k);
                int lz = bz + (int) Math.round(Math.sin(a) * k);
                BlockState limb = wood.m_61138_(RotatedPillarBlock.f_55923_)
                        ? wood.m_61124_(RotatedPillarBlock.f_55923_,
                        Math.abs(Math.cos(a)) > Math.abs(Math.sin(a)) ? Direction.Axis.X : Direction.Axis.Z) : wood;
                // A limb climbs one block for every two out, and its axis follows whichever of x
                // or z it runs along more.
                c.set(lx, y + from + k / 2, lz, limb);
            }
        }
    }

    /**
     * An orchard tree: a short stem and a rounded crown of golden leaves.
     * {@code bare} leaves only a sparse crown.
     */
    public static void orchardTree(Canvas c, int x, int y, int z, boolean bare) {
        for (int k = 0; k < 3; k++) c.set(x, y + k, z, ModBlocks.EVERWOOD_LOG.get().m_49966_());
        BlockState leaves = ModBlocks.GOLDEN_LEAVES.get().m_49966_()
                .m_61124_(BlockStateProperties.f_61447_, true);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int dy = 2; dy <= 4; dy++) {
            // A squashed sphere centred at y + 3. The layers at dy 2 and 4 add 1.6, so they reach
            // only dx² + dz² ≤ 3, while the middle layer reaches two out but drops corners such as
            // (2, 1). The stem's top cell at dy = 2 is skipped.
            double d = dx * dx + dz * dz + (dy - 3) * (dy - 3) * 1.6;
            if (d > 4.6 || (dx == 0 && dz == 0 && dy == 2)) continue;
            // A bare crown keeps about 30% of its leaves.
            if (bare && !c.chance(x + dx, y + dy, z + dz, 0.3)) continue;
            soft(c, x + dx, y + dy, z + dz, leaves);
        }
    }

    /** A small rick: a cross of blocks, the middle stacked higher under a thatch slab. */
    public static void rick(Canvas c, int x, int y, int z) {
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            boolean mid = dx == 0 && dz == 0;
            if (dx == 0 || dz == 0) c.set(x + dx, y, z + dz, Blocks.f_50335_.m_49966_());
            if (mid) {
                c.set(x, y + 1, z, Blocks.f_50335_.m_49966_());
                c.set(x, y + 2, z, slab(ModBlocks.THATCH_SLAB.get(), false));
            }
        }
    }

    /** A stack of logs, for the splitting yard's wall. */
    public static void woodpile(Canvas c, int x1, int z1, int x2, int z2, int y, Direction.Axis axis) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                c.set(x, y, z, Blocks.f_50000_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, axis));
                if (c.chance(x, 99, z, 0.6)) c.set(x, y + 1, z, Blocks.f_50000_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, axis));
            }
    }

    /** A ladder run, one cell wide, up a wall the builder says it climbs. */
    public static void ladder(Canvas c, int x, int z, int y1, int y2, Direction facing) {
        for (int y = y1; y <= y2; y++)
            c.set(x, y, z, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, facing));
    }

    /** Thin snow scattered over the ground of an area. */
    public static void snowOn(Canvas c, int x1, int z1, int x2, int z2, int from, double amount) {
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            if (!c.chance(x, 101, z, amount)) continue;
            // Skips columns with no ground within 16 of from, or with anything but air above the
            // ground.
            int g = RuinKit.ground(c, x, z, from, from + 16);
            if (g == Integer.MIN_VALUE || !c.get(x, g + 1, z).m_60795_()) continue;
            // snow only lies on a sturdy top face
            if (!c.get(x, g, z).m_60838_(c.level, c.world(x, g, z))) continue;
            // One or two layers.
            c.set(x, g + 1, z, Blocks.f_50125_.m_49966_()
                    .m_61124_(SnowLayerBlock.f_56581_,
                            1 + (int) (c.rand(x, 103, z) * 2)));
        }
    }

    // -----------------------------------------------------------------
    // Land and water
    // -----------------------------------------------------------------

    /** Levels a plot: a foundation below, {@code top} at grade, open air above. */
    public static void plot(Canvas c, int x1, int z1, int x2, int z2, Palette top) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                if (!c.columnInChunk(x, z)) continue;
                c.foundation(x, z, -1, 10, Palette.of(Blocks.f_50493_.m_49966_()));
                c.set(x, 0, z, top);
                c.clear(x, 1, z, x, 6, z);
            }
    }

    /**
     * Worn ground: stamps {@code p} on a share of the ground near grade in the
     * area, clearing replaceable plants above it.
     */
    public static void tread(Canvas c, int x1, int z1, int x2, int z2, Palette p, double share) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                if (!c.chance(x, 105, z, share)) continue;
                int g = ground(c, x, z);
                // Only ground within three of grade is worn.
                if (g == Integer.MIN_VALUE || Math.abs(g) > 3) continue;
                c.set(x, g, z, p);
                if (c.get(x, g + 1, z).m_247087_())
                    c.set(x, g + 1, z, Canvas.AIR);
            }
    }

    /** True if the terrain height of this column is at or under sea level. */
    public static boolean wet(Canvas c, int x, int z) {
        BlockPos p = c.world(x, 0, z);
        // Reads the atlas column at the world position, not the canvas contents.
        return AtlasHolder.get().column(p.m_123341_(), p.m_123343_()).height <= 61;
    }

    /**
     * The first direction in which the terrain lies under water, looking from
     * 4 out to {@code reach} blocks, or null if there is none.
     */
    public static Direction waterside(Canvas c, int reach) {
        // Rings are tried nearest first, k = 4, 6 and so on. A direction counts only if the point
        // three further out is wet too, so a single wet cell is not enough. Offsets are relative
        // to the canvas origin, and a reach below 4 returns null at once.
        for (int k = 4; k <= reach; k += 2) for (Direction d : Direction.Plane.HORIZONTAL) {
            if (wet(c, d.m_122429_() * k, d.m_122431_() * k)
                    && wet(c, d.m_122429_() * (k + 3), d.m_122431_() * (k + 3)))
                return d;
        }
        return null;
    }

    /** Absolute sea level expressed in local ys. */
    public static int waterLevel(Canvas c) {
        // An origin at y 70 gives −9.
        return 61 - c.origin().m_123342_();
    }

    /**
     * A boardwalk of top slabs along a straight line, with posts on both edges
     * every fourth block going down to a footing. {@code gaps} drops planks by
     * noise.
     */
    public static void boardwalk(Canvas c, Style s, int x1, int z1, int x2, int z2,
                                 int y, int halfWidth, double gaps) {
        // A run counts as along x only when z1 equals z2. Anything else is built along z, with
        // across measured from x1.
        boolean alongX = z1 == z2;
        for (int x = Math.min(x1, x2) - (alongX ? 0 : halfWidth);
             x <= Math.max(x1, x2) + (alongX ? 0 : halfWidth); x++)
            for (int z = Math.min(z1, z2) - (alongX ? halfWidth : 0);
                 z <= Math.max(z1, z2) + (alongX ? halfWidth : 0); z++) {
                if (!c.columnInChunk(x, z)) continue;
                int along = alongX ? x : z, across = alongX ? z - z1 : x - x1;
                // Posts fall every fourth block by floorMod, so the spacing holds across negative
                // coordinates. They are placed before the gap check, so gaps never remove a post.
                if (Math.abs(across) == halfWidth && Math.floorMod(along, 4) == 0) {
                    // an edge post with its footing
                    c.foundation(x, z, y - 1, 18, Palette.of(s.post));
                    c.set(x, y, z, s.post);
                    if (c.chance(x, 131, z, 0.5)) c.set(x, y + 1, z, s.fence.m_49966_());
                } else if (gaps > 0 && c.noise(x, 133, z, 3) >= 1.0 - gaps) {
                    continue;
                } else {
                    c.set(x, y, z, slab(s.slab, true));  // decking
                }
            }
    }

    /** A small boat of slabs and trapdoors, bow toward {@code bow}. */
    public static void boat(Canvas c, Style s, int x, int y, int z, Direction bow) {
        Direction side = bow.m_122427_();
        for (int k = -2; k <= 2; k++) {
            int bx = x + bow.m_122429_() * k, bz = z + bow.m_122431_() * k;
            // Hull cells run from −2 to 2 along the bow, with open trapdoors as sides for the
            // middle three only. The bow stair sits at +3 and the stern trapdoor at −3.
            c.set(bx, y, bz, slab(s.slab, false));            // the hull bottom
            if (Math.abs(k) < 2) for (int w = -1; w <= 1; w += 2) {
                c.set(bx + side.m_122429_() * w, y, bz + side.m_122431_() * w,
                        trapdoor(s.trapdoor, w > 0 ? side.m_122424_() : side, false, true));
            }
        }
        c.set(x + bow.m_122429_() * 3, y, z + bow.m_122431_() * 3, stairs(s.stairs, bow.m_122424_(), false));
        c.set(x - bow.m_122429_() * 3, y, z - bow.m_122431_() * 3, trapdoor(s.trapdoor, bow, false, true));
    }

    /** A banner on a fence pole. */
    public static void banner(Canvas c, Style s, int x, int y, int z, int h, Block banner, int rotation) {
        for (int k = 0; k < h; k++) c.set(x, y + k, z, s.fence.m_49966_());
        // floorMod keeps any rotation in 0..15: −1 becomes 15 and 17 becomes 1.
        c.set(x, y + h, z, banner.m_49966_()
                .m_61124_(BannerBlock.f_49007_, Math.floorMod(rotation, 16)));
    }

    /**
     * A barrow or midden mound: a rounded dome of {@code p} with {@code skin}
     * on top, lumped by the noise so it reads uneven, not turned on a lathe.
     */
    public static void mound(Canvas c, int cx, int cz, double radius, double height,
                             Palette p, Palette skin) {
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
            // d is the distance as a fraction of radius; cells at d ≥ 1 are left alone.
            double d = Math.sqrt(x * x + z * z) / radius;
            if (d >= 1 || !c.columnInChunk(cx + x, cz + z)) continue;
            double lump = 0.8 + 0.4 * c.noise(cx + x, 141, cz + z, 5);
            // Height falls off as cos(d·π/2) times a noise lump. Height 4 at d = 0.5 with lump 1
            // gives round(2.83) = 3. A top of 0 places nothing, and skin goes only on the top
            // cell.
            int top = (int) Math.round(height * Math.cos(d * Math.PI / 2) * lump);
            for (int y = 1; y <= top; y++)
                c.set(cx + x, y, cz + z, y == top ? skin : p);
        }
    }

    /**
     * A round hut: a circular wall on a footing course under a conical roof,
     * capped by slabs at its peak.
     */
    public static void roundHut(Canvas c, Style s, int cx, int cz, double radius, int wallH) {
        int r = (int) Math.ceil(radius) + 1;
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
            double d = Math.sqrt(x * x + z * z);
            if (!c.columnInChunk(cx + x, cz + z)) continue;
            if (d <= radius) {
                c.foundation(cx + x, cz + z, -1, 12, s.footing);
                // The shell is a ring about one block thick just inside the radius, and it stands
                // on a footing course at y = 1.
                boolean shell = d > radius - 1.05;
                c.set(cx + x, 0, cz + z, shell ? s.footing : Palette.of(s.floor));
                // Clears to wallH + ceil(radius) + 3, above the peak course at wallH +
                // floor(radius + 1).
                c.clear(cx + x, 1, cz + z, cx + x, wallH + r + 2, cz + z);
                if (shell) c.fill(cx + x, 1, cz + z, cx + x, wallH, cz + z, s.wall);
                if (shell) c.set(cx + x, 1, cz + z, s.footing);
            }
            // conical roof: one band per ring of radius
            if (d <= radius + 1.0) {
                // One course per ring of radius, starting one cell past the wall. With radius 3, d
                // = 4 sits at wallH + 1 and the centre at wallH + 5. Courses at or above (int)
                // radius become slabs, which here means the centre and the d = 1 ring.
                int up = (int) Math.floor(radius + 1.0 - d);
                c.set(cx + x, wallH + 1 + up, cz + z, up >= (int) radius
                        ? Palette.of(slab(s.roofSlab, false)) : Palette.of(s.roof));
            }
        }
    }

    /** Earth for barrow and mound — not every hill is stone. */
    public static Palette earth() {
        return (c, x, y, z) -> {
            double r = c.rand(x, 107, z);
            // A 55 / 25 / 20 split, keyed by column only.
            return r < 0.55? Blocks.f_152481_.m_49966_() : r < 0.8? Blocks.f_50546_.m_49966_()
                    : RuinKit.paving();
        };
    }
}
