package com.melvadex.world.structure.modules;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.BladeTrapBlock;
import com.melvadex.block.BloodstainBlock;
import com.melvadex.block.CryptBrazierBlock;
import com.melvadex.block.CryptGateBlock;
import com.melvadex.block.FallenPilgrimBlock;
import com.melvadex.block.FogGateBlock;
import com.melvadex.block.TombSlabBlock;
import com.melvadex.block.entity.BladeTrapBlockEntity;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.AureliaPiece;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The catacomb: a surface entrance and a shaft down to three underground levels,
 * assembled from a chain of modules.
 */
public final class Catacomb {
    private Catacomb() {
    }

    /** Floor levels of the three underground tiers. */
    public static final int L1 = 29;
    public static final int L2 = 19;
    public static final int L3 = 5;

    /** Centre of the keeper's chamber. */
    public static final int KX = -63, KZ = -63;

    // ---- keeper spawn post and shrine position ----
    public static final int[] KEEPER_POST = {-72, 5, -63};
    /**
     * These coordinates use the same frame as the module code; the shrine spot is the centre of
     * the shrine room, and the keeper post is nine west of the chamber centre.
     */
    public static final int[] SHRINE = {-16, 19, -63};

    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    public static Layouts.Layout layout() {
        return new Layouts.Layout() {
            @Override
            public int footprintRadius() {
                // Nine matches the entrance's yard and fence, which run from -9 to 9.
                return 9;
            }

            @Override
            public int maxSlope() {
                return 5;
            }

            @Override
            public boolean underwaterOk() {
                return false;
            }

            @Override
            public int yOffset() {
                return 0;
            }

            @Override
            public boolean choosesSite() {
                return true;
            }

            @Override
            public @Nullable BlockPos site(int x, int z, Layouts.Terrain terrain) {
                BlockPos best = null;
                int bestSlope = Integer.MAX_VALUE;
                // Candidates are the given column and four diagonals four blocks away; a later
                // candidate must have a strictly smaller spread to win, so on ties the earlier
                // one, the centre first, is kept.
                for (int[] o : new int[][]{{0, 0}, {-4, -4}, {4, -4}, {-4, 4}, {4, 4}}) {
                    int cx = x + o[0], cz = z + o[1];
                    int h = terrain.surface(cx, cz);
                    // A candidate surface must lie between 64 and 150; no candidate passing gives
                    // a null site.
                    if (h < 64 || h > 150 || nearLandmark(cx, cz)) continue;
                    int lo = h, hi = h;
                    boolean dry = true;
                    // sample two rings around the candidate; any point below sea level rules it out
                    for (int r : new int[]{5, 9}) {
                        // The && dry stops sampling as soon as one point falls below 63; the outer
                        // ring then skips too, because its loop tests dry before its first step.
                        for (int k = 0; k < 8 && dry; k++) {
                            double a = k * Math.PI / 4;
                            // Eight points 45 degrees apart, rounded to whole blocks: on the
                            // radius-5 ring the diagonal point lands at (4, 4), on the radius-9
                            // ring at (6, 6).
                            int s = terrain.surface(cx + (int) Math.round(Math.cos(a) * r), cz + (int) Math.round(Math.sin(a) * r));
                            lo = Math.min(lo, s);
                            hi = Math.max(hi, s);
                            dry = s >= 63;
                        }
                    }
                    // The spread counts the candidate's own height as well as the ring samples,
                    // and must be at most maxSlope, 5.
                    if (dry && hi - lo <= maxSlope() && (hi - lo) < bestSlope) {
                        bestSlope = hi - lo;
                        best = new BlockPos(cx, h, cz);
                    }
                }
                return best;
            }

            @Override
            public void build(StructurePiecesBuilder builder, BlockPos origin, Rotation rotation, long seed) {
                // Without a terrain sampler every column reads as the origin height, so Gate comes
                // out equal to Top and the approach path is left level.
                build(builder, origin, rotation, seed, (x, z) -> origin.m_123342_());
            }

            @Override
            public void build(StructurePiecesBuilder builder, BlockPos origin, Rotation rotation, long seed, Layouts.Terrain terrain) {
                // The plan keeps only x and z; the surface height travels as Top instead, so the
                // tiers stay at the fixed L1, L2 and L3 heights and only the entrance and the
                // shaft follow the ground.
                BlockPos plan = new BlockPos(origin.m_123341_(), 0, origin.m_123343_());
                CompoundTag top = new CompoundTag();
                top.m_128405_("Top", origin.m_123342_()); // the surface datum the entrance cuts up to
                // surface height at the gate, kept within 5 of the datum, for grading the approach path
                int[] gate = Canvas.rotate(rotation, 0, 10);
                top.m_128405_("Gate", Mth.m_14045_(terrain.surface(origin.m_123341_() + gate[0], origin.m_123343_() + gate[1]), origin.m_123342_() - 5, origin.m_123342_() + 5));
                int i = 0;
                for (String module : new String[]{"catacomb_entrance", "catacomb_shaft", "catacomb_vestibule", "catacomb_side_crypt", "catacomb_hidden_cell",
                        "catacomb_nave", "catacomb_shrine", "catacomb_ossuary", "catacomb_pit", "catacomb_antechamber", "catacomb_keeper",
                        "catacomb_walk", "catacomb_gallery", "catacomb_descent", "catacomb_sexton_stair", "catacomb_blades"}) {
                    // Each module's seed is offset by 131 times its place in this list, so
                    // reordering the list changes every later module's random dressing even if
                    // nothing else changes.
                    builder.m_142679_(AureliaPiece.of(module, plan, rotation, seed + 131L * i++, top.m_6426_()));
                }
            }
        };
    }

    private static boolean nearLandmark(int x, int z) {
        return false;
    }

    public static void register() {
        Modules.register("catacomb_entrance", new Entrance());
        Modules.register("catacomb_shaft", new Shaft());
        Modules.register("catacomb_vestibule", new Vestibule());
        Modules.register("catacomb_gallery", new Gallery());
        Modules.register("catacomb_side_crypt", new SideCrypt());
        Modules.register("catacomb_hidden_cell", new HiddenCell());
        Modules.register("catacomb_nave", new Nave());
        Modules.register("catacomb_shrine", new Shrine());
        Modules.register("catacomb_descent", new Descent());
        Modules.register("catacomb_antechamber", new Antechamber());
        Modules.register("catacomb_keeper", new KeeperChamber());
        Modules.register("catacomb_sexton_stair", new SextonStair());
        Modules.register("catacomb_walk", new Walk());
        Modules.register("catacomb_blades", new Blades());
        Modules.register("catacomb_ossuary", new Ossuary());
        Modules.register("catacomb_pit", new Pit());
    }

    // ---------- palettes ----------

    /** Wall stone: its own band at floor level, a brick course at height 3, noise patches elsewhere. */
    static Palette wall(int base) {
        return (c, x, y, z) -> {
            int h = y - base;
            double r = c.rand(x, y, z);
            // The band covers the floor level and the block under it, so a room's lowest course
            // differs from the wall above.
            if (h == 0 || h == -1) return r < 0.85 ? Blocks.f_152555_.m_49966_() : Blocks.f_152551_.m_49966_();
            double n = c.noise(x, y, z, 5);
            if (h == 3 && n < 0.74) return r < 0.22 ? Mats.cracked() : Mats.bricks();
            if (n > 0.7) return r < 0.5 ? Blocks.f_152594_.m_49966_()
                    : r < 0.78 ? Blocks.f_152551_.m_49966_() : Mats.gloam();
            if (n < 0.24 && r < 0.4) return Blocks.f_152589_.m_49966_();
            return r < 0.92 ? Mats.gloam() : ModBlocks.GLOAMSTONE.get().m_49966_();
        };
    }

    /** Floor: a base stone with noise patches. */
    static Palette floor() {
        return (c, x, y, z) -> {
            // The noise is sampled at y 0, so patches line up in x and z across every tier.
            double n = c.noise(x, 0, z, 6);
            double r = c.rand(x, y, z);
            if (n > 0.74) return r < 0.55 ? Blocks.f_152595_.m_49966_() : Blocks.f_152551_.m_49966_();
            return r < 0.14 ? Blocks.f_152555_.m_49966_() : Blocks.f_152559_.m_49966_();
        };
    }

    /** Aisle paving along the main walking lines. */
    static Palette aisle() {
        return (c, x, y, z) -> {
            double r = c.rand(x, y, z);
            return r < 0.62 ? Mats.polished() : r < 0.82 ? Mats.cracked() : Blocks.f_152559_.m_49966_();
        };
    }

    /** Ceiling stone above every room. */
    static Palette vault() {
        return (c, x, y, z) -> {
            double r = c.rand(x, y, z);
            return c.noise(x, y, z, 4) > 0.78 ? Blocks.f_152549_.m_49966_()
                    : r < 0.7 ? Mats.gloam() : r < 0.88 ? Blocks.f_152589_.m_49966_() : ModBlocks.GLOAMSTONE.get().m_49966_();
        };
    }

    // ---------- dressing helpers ----------

    static BlockState dStairs(Direction facing, boolean top) {
        return Blocks.f_152590_.m_49966_()
                .m_61124_(StairBlock.f_56841_, facing).m_61124_(StairBlock.f_56842_, top ? Half.TOP : Half.BOTTOM);
    }

    static BlockState dSlab(boolean top) {
        return Blocks.f_152591_.m_49966_().m_61124_(SlabBlock.f_56353_, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    static BlockState soulLantern(boolean hanging) {
        return Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, hanging);
    }

    static BlockState candles(int n, boolean lit) {
        return Blocks.f_152482_.m_49966_().m_61124_(CandleBlock.f_152790_, Mth.m_14045_(n, 1, 4)).m_61124_(CandleBlock.f_152791_, lit);
    }

    static BlockState skull(Direction looking) {
        // The value is split into 22.5-degree steps, and the mask wraps it into 0 to 15.
        return Blocks.f_50310_.m_49966_().m_61124_(SkullBlock.f_56314_, (int) (looking.m_122435_() / 22.5F) & 15);
    }

    static BlockState brazier(boolean lit) {
        return ModBlocks.CRYPT_BRAZIER.get().m_49966_().m_61124_(CryptBrazierBlock.LIT, lit);
    }

    static BlockState bars() {
        return Blocks.f_50183_.m_49966_();
    }

    static BlockState chain() {
        return Blocks.f_50184_.m_49966_().m_61124_(ChainBlock.f_55923_, Direction.Axis.Y);
    }

    static BlockState stain(int hint) {
        return ModBlocks.BLOODSTAIN.get().m_49966_().m_61124_(BloodstainBlock.HINT, hint);
    }

    // ---------- shared architectural idioms ----------

    /** Carve a room: wall shell, floor, vault and a hollow interior of height {@code h}. */
    static void room(Canvas c, int x1, int z1, int x2, int z2, int y, int h) {
        // Order matters: the shell fill runs first, then floor and vault overwrite it, and the
        // clear comes last. The shell extends one block past the interior on each side and from y
        // - 2 to y + h.
        c.fill(x1 - 1, y - 2, z1 - 1, x2 + 1, y + h, z2 + 1, wall(y));
        c.fill(x1, y - 1, z1, x2, y - 1, z2, floor());
        c.fill(x1, y + h, z1, x2, y + h, z2, vault());
        c.clear(x1, y, z1, x2, y + h - 1, z2);
    }

    /** Upside-down stair cornice around all four walls of a room at {@code yTop}. */
    static void cove(Canvas c, int x1, int z1, int x2, int z2, int yTop) {
        for (int x = x1; x <= x2; x++) {
            c.set(x, yTop, z1, dStairs(Direction.NORTH, true));
            c.set(x, yTop, z2, dStairs(Direction.SOUTH, true));
        }
        // The z loop skips both ends, which the x loop already set, so corners keep the north or
        // south facing.
        for (int z = z1 + 1; z < z2; z++) {
            c.set(x1, yTop, z, dStairs(Direction.WEST, true));
            c.set(x2, yTop, z, dStairs(Direction.EAST, true));
        }
    }

    /** Cut a doorway; when it is at least three wide, upside-down stairs round off the lintel corners. */
    static void doorway(Canvas c, int x1, int z1, int x2, int z2, int y, int h, boolean alongX) {
        c.clear(x1, y, z1, x2, y + h - 1, z2);
        // The lintel stairs only appear when the opening is at least three wide across the
        // passage, e.g. x -1 to 1.
        if (alongX && z2 - z1 >= 2) {
            c.fill(x1, y + h - 1, z1, x2, y + h - 1, z1, Palette.of(dStairs(Direction.NORTH, true)));
            c.fill(x1, y + h - 1, z2, x2, y + h - 1, z2, Palette.of(dStairs(Direction.SOUTH, true)));
        } else if (!alongX && x2 - x1 >= 2) {
            c.fill(x1, y + h - 1, z1, x1, y + h - 1, z2, Palette.of(dStairs(Direction.WEST, true)));
            c.fill(x2, y + h - 1, z1, x2, y + h - 1, z2, Palette.of(dStairs(Direction.EAST, true)));
        }
    }

    /** Pilaster: a pillar shaft with a chiseled capital. */
    static void pilaster(Canvas c, int x, int z, int y, int h) {
        // With h 5 the shaft fills y to y + 3 and the capital sits at y + 4.
        c.fill(x, y, z, x, y + h - 2, z, Mats.pillar());
        c.set(x, y + h - 1, z, Mats.chiseled());
    }

    /**
     * Wall niche with a back wall one block further along {@code into}.
     * kinds: 0 skull · 1 soul lantern · 2 unlit candles · 3 ornament block · 4 lit candles.
     */
    static void niche(Canvas c, int x, int y, int z, Direction into, int kind) {
        Palette w = wall(y);
        int bx = x + into.m_122429_(), bz = z + into.m_122431_();
        c.fill(bx, y, bz, bx, y + 3, bz, w); // back wall
        c.clear(x, y + 1, z, x, y + 2, z);
        Direction out = into.m_122424_();
        // Any kind other than 1 to 4 gets a skull facing out of the niche.
        switch (kind) {
            case 1 -> c.set(x, y + 1, z, soulLantern(false));
            case 2 -> c.set(x, y + 1, z, candles(2, false));
            case 3 -> c.set(x, y + 1, z, Blocks.f_271197_.m_49966_());
            case 4 -> c.set(x, y + 1, z, candles(3, true));
            default -> c.set(x, y + 1, z, skull(out));
        }
    }

    /**
     * Wall tomb: a sealed bay behind a two-part tomb slab. {@code occupant} optionally places
     * a mob of that name inside the bay.
     */
    static void tomb(Canvas c, int x, int y, int z, Direction into, @Nullable String occupant, boolean elite) {
        Palette w = wall(y);
        int px = x + into.m_122429_(), pz = z + into.m_122431_(); // the bay
        int bx = px + into.m_122429_(), bz = pz + into.m_122431_(); // behind the bay
        Direction side = into.m_122427_();
        // The bay is walled behind, on both sides along side, below and above, so only its front
        // shows the slab. An occupant spawns inside with ambush 2.
        c.fill(bx, y - 1, bz, bx, y + 2, bz, w);
        c.fill(px + side.m_122429_(), y - 1, pz + side.m_122431_(), px + side.m_122429_(), y + 2, pz + side.m_122431_(), w);
        c.fill(px - side.m_122429_(), y - 1, pz - side.m_122431_(), px - side.m_122429_(), y + 2, pz - side.m_122431_(), w);
        c.set(px, y - 1, pz, w);
        c.set(px, y + 2, pz, w);
        c.clear(px, y, pz, px, y + 1, pz);
        BlockState slab = ModBlocks.TOMB_SLAB.get().m_49966_().m_61124_(TombSlabBlock.FACING, into.m_122424_());
        c.set(x, y, z, slab.m_61124_(TombSlabBlock.UPPER, false));
        c.set(x, y + 1, z, slab.m_61124_(TombSlabBlock.UPPER, true));
        if (occupant != null) mob(c, px, y, pz, occupant, into.m_122424_(), 2, elite);
    }

    /** Three-block sarcophagus along an axis; when ajar, the lid over the last block is missing. */
    static void sarcophagus(Canvas c, int x, int y, int z, boolean alongX, boolean ajar) {
        for (int i = -1; i <= 1; i++) {
            int px = alongX ? x + i : x, pz = alongX ? z : z + i;
            c.set(px, y, pz, i == -1 ? Blocks.f_152593_.m_49966_() : Blocks.f_152555_.m_49966_());
            // Only the lid over the +1 end is left off; the -1 end takes a different base block.
            if (ajar && i == 1) continue;
            c.set(px, y + 1, pz, dSlab(false));
        }
    }

    /** A heap of bones: a skull, on a bone block when tall. */
    static void heap(Canvas c, int x, int y, int z, boolean tall) {
        if (tall) {
            c.set(x, y, z, Blocks.f_50453_.m_49966_());
            c.set(x, y + 1, z, skull(Direction.m_122407_((int) (c.rand(x, y, z) * 4))));
        } else c.set(x, y, z, skull(Direction.m_122407_((int) (c.rand(x, y, z) * 4))));
    }

    /** Chain-and-lantern drop column. */
    static void hang(Canvas c, int x, int yCeil, int z, int links, BlockState lantern) {
        // Chains fill yCeil - 1 down to yCeil - links; the lantern goes one below. With links 0
        // the lantern hangs straight from the ceiling block.
        for (int i = 1; i <= links; i++) c.set(x, yCeil - i, z, chain());
        c.set(x, yCeil - links - 1, z, lantern);
    }

    /** Vines hanging from the ceiling in noisy patches, cobwebs along the edges. */
    static void age(Canvas c, int x1, int z1, int x2, int z2, int yTop) {
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                if (!c.columnInChunk(x, z)) continue;
                boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
                // Vines take noisy patches at half chance; only air that got no vine can take a
                // cobweb, and only on the rim. The cobweb draw uses yTop + 1 so it is independent
                // of the vine draw.
                if (c.get(x, yTop, z).m_60795_() && c.noise(x, yTop, z, 4) > 0.76 && c.chance(x, yTop, z, 0.5))
                    c.set(x, yTop, z, Blocks.f_152548_.m_49966_());
                else if (edge && c.get(x, yTop, z).m_60795_() && c.chance(x, yTop + 1, z, 0.08))
                    c.set(x, yTop, z, Blocks.f_50033_.m_49966_());
            }
        }
    }

    /** Spawn a mod mob facing {@code facing}, if its type is registered; ambush and elite go into its data. */
    static void mob(Canvas c, int x, int y, int z, String name, Direction facing, int ambush, boolean elite) {
        ResourceLocation id = MelvaDexMod.id(name);
        // Nothing spawns when the spot lies outside the current chunk or no entity type is
        // registered under that name.
        if (!c.inChunk(x, y, z) || !ForgeRegistries.ENTITY_TYPES.containsKey(id)) return;
        var tag = new CompoundTag();
        var rot = new ListTag();
        rot.add(FloatTag.m_128566_(c.yaw(facing)));
        rot.add(FloatTag.m_128566_(0f));
        tag.m_128365_("Rotation", rot);
        // Ambush is written only when positive and Elite only when true, so a zero or false leaves
        // the key out.
        if (ambush > 0) tag.m_128405_("Ambush", ambush);
        if (elite) tag.m_128379_("Elite", true);
        c.spawn(x, y, z, ForgeRegistries.ENTITY_TYPES.getValue(id), tag);
    }

    // ==========================================================================
    // The modules
    // ==========================================================================

    /** The surface entrance: a roofed kiosk over the shaft inside a fenced graveyard. */
    public static final class Entrance implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            int top = p.m_128451_("Top");
            return new int[]{-10, top - 10, -10, 10, top + 9, 10};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int top = p.m_128451_("Top");
            // Without a Gate value the path is graded flat at the datum.
            int gate = p.m_128441_("Gate") ? p.m_128451_("Gate") : top;
            Palette old = Mats.oldBricks(0.55);
            // (1) the cleared yard, the graveyard ground, the fence and the graves
            for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) {
                if (!c.columnInChunk(x, z)) continue;
                BlockPos w = c.world(x, 0, z);
                int g = c.level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, w.m_123341_(), w.m_123343_());
                int ring = Math.max(Math.abs(x), Math.abs(z));
                if (ring <= 5) { // the kiosk yard: cut, found, pave
                    // The yard is cleared from the datum up to six above the higher of the ground
                    // and the datum, which leaves room for the kiosk roof at Top + 6.
                    c.clear(x, top, z, x, Math.max(g, top) + 6, z);
                    c.foundation(x, z, top - 2, 10, old);
                    c.set(x, top - 1, z, c.chance(x, 1, z, 0.3) ? Mats.cracked() : c.chance(x, 2, z, 0.4) ? Mats.mossy() : Mats.polished());
                    continue;
                }
                // Outside the yard the ground is held within five of the datum.
                g = Mth.m_14045_(g, top - 5, top + 5);
                double r = c.rand(x, 3, z);
                boolean path = Math.abs(x) <= 1 && z > 5;
                // grade the path and the gate posts from the datum to the gate height
                if ((path || (z == 9 && Math.abs(x) == 2))) {
                    // Worked number: with Top 70 and Gate 74, z 6 gives 70 + round(0.8) = 71 and z
                    // 9 gives 70 + round(3.2) = 73, so the path rises in even steps toward the
                    // gate height.
                    int want = top + Math.round((gate - top) * (z - 5) / 5f);
                    if (want != g) {
                        c.clear(x, want, z, x, Math.max(g, want) + 3, z);
                        c.foundation(x, z, want - 2, 8, old);
                        g = want;
                    }
                }
                if (path) {
                    c.set(x, g - 1, z, r < 0.5 ? Blocks.f_49994_.m_49966_() : Blocks.f_50546_.m_49966_());
                    if (ring < 9 && c.chance(x, 7, z, 0.4)) c.set(x, g, z, Mats.petals(1 + (int) (c.rand(x, 8, z) * 3), Direction.NORTH));
                } else if (r < 0.6) {
                    c.set(x, g - 1, z, r < 0.24 ? Blocks.f_50546_.m_49966_()
                            : r < 0.4 ? Blocks.f_50599_.m_49966_() : ModBlocks.ASHEN_SOIL.get().m_49966_());
                }
                if (ring == 9) { // the fence
                    boolean corner = Math.abs(x) == 9 && Math.abs(z) == 9;
                    boolean gatePost = z == 9 && Math.abs(x) == 2; // gate posts flank the path
                    // floorMod keeps the every-third spacing even for negative coordinates, so
                    // posts fall at -9, -6, -3, 0, 3, 6, 9.
                    boolean post = corner || (Math.abs(x) == 9 ? Math.floorMod(z, 3) == 0 : Math.floorMod(x, 3) == 0);
                    // Path columns get no fence, leaving a three-wide opening between the gate
                    // posts at x ±2.
                    if (path) continue;
                    if (gatePost) {
                        c.fill(x, g, z, x, g + 2, z, Mats.pillar());
                        c.set(x, g + 3, z, Mats.chiseled());
                        c.set(x, g + 4, z, soulLantern(false));
                    } else if (post) {
                        c.set(x, g, z, Mats.wall());
                        c.set(x, g + 1, z, Mats.wall());
                        if (corner) c.set(x, g + 2, z, Mats.slab(false));
                    } else if (c.noise(x, 0, z, 3) < 0.82) {
                        c.set(x, g, z, bars());
                        c.set(x, g + 1, z, bars());
                    }
                } else if (!path) { // rings 6..8: graves, with something in front of each
                    if (grave(c, x, z)) {
                        int kind = (int) (c.rand(x, 12, z) * 4);
                        switch (kind) {
                            case 0 -> c.set(x, g, z, Mats.wall()); // low headstone
                            case 1 -> {
                                c.set(x, g, z, Blocks.f_152554_.m_49966_());
                                c.set(x, g + 1, z, Blocks.f_152554_.m_49966_());
                            }
                            case 2 -> c.set(x, g, z, Mats.stairs(Direction.SOUTH, false));
                            default -> {
                                c.set(x, g, z, Mats.chiseled());
                                c.set(x, g + 1, z, Mats.wall());
                            }
                        }
                    } else if (grave(c, x, z - 1)) {
                        c.set(x, g, z, c.chance(x, 13, z, 0.6) ? Mats.slab(false) : Mats.petals(2, Direction.NORTH)); // slab or offering
                    } else if (c.chance(x, 14, z, 0.03)) {
                        c.set(x, g, z, ModBlocks.CRIMSON_ROSE.get().m_49966_());
                    }
                }
            }
            // (2) the kiosk: low wall with corner pillars, stepped roof, open on the path side
            for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
                int ring = Math.max(Math.abs(x), Math.abs(z));
                // The wall ring leaves x -1 to 1 open on the south side, in line with the
                // graveyard path.
                if (ring == 4 && !(z == 4 && Math.abs(x) <= 1)) {
                    boolean corner = Math.abs(x) == 4 && Math.abs(z) == 4;
                    if (corner) c.fill(x, top, z, x, top + 3, z, Mats.pillar());
                    else c.set(x, top, z, Mats.wall());
                }
                // Each roof stair faces the centre of its side, so the steps climb inward from top
                // + 4 to top + 6.
                Direction in = Math.abs(z) >= Math.abs(x) ? (z < 0 ? Direction.SOUTH : Direction.NORTH) : (x < 0 ? Direction.EAST : Direction.WEST);
                if (ring == 4) c.set(x, top + 4, z, Mats.stairs(in, false));
                else if (ring == 3) c.set(x, top + 5, z, Mats.stairs(in, false));
                else if (ring == 2) c.set(x, top + 6, z, Mats.slab(false));
                else c.set(x, top + 6, z, x == 0 && z == 0 ? Mats.chiseled() : c.chance(x, top, z, 0.4) ? Mats.mossy() : Mats.bricks());
            }
            c.set(0, top + 5, 0, chain()); // lantern under the roof
            c.set(0, top + 4, 0, soulLantern(true));
        }

        private static boolean grave(Canvas c, int x, int z) {
            int ring = Math.max(Math.abs(x), Math.abs(z));
            // Graves need ring 6 to 8, x mod 3 equal to 1 and z mod 3 equal to 0, stay off the
            // path strip, and pass a 72 percent draw.
            return ring >= 6 && ring <= 8 && !(Math.abs(x) <= 1 && z > 5)
                    && Math.floorMod(x, 3) == 1 && Math.floorMod(z, 3) == 0 && c.chance(x, 11, z, 0.72);
        }
    }

    /** The spiral stair from the entrance down to the first level, around a caged chain column. */
    public static final class Shaft implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-5, L1 - 3, -5, 5, p.m_128451_("Top") + 3, 5};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int top = p.m_128451_("Top");
            c.fill(-4, L1 - 2, -4, 4, top - 1, 4, wall(L1)); // the well
            c.fill(-3, L1 - 1, -3, 3, L1 - 1, 3, floor());
            c.clear(-3, L1, -3, 3, top - 1, 3);
            // landing at the top
            c.fill(-3, top - 1, 2, 3, top - 1, 3, Palette.of(Blocks.f_152555_.m_49966_()));
            c.fill(2, top, 1, 3, top, 1, Palette.of(bars()));
            // spiral stairs: four flights per turn, a landing after each
            for (int base = top; base > L1; base -= 12) {
                for (int i = 0; i < 3; i++) step(c, -3, 1 - i, -2, 1 - i, base - 1 - i, Direction.SOUTH);
                flat(c, -3, -3, -2, -2, base - 4);
                for (int i = 0; i < 3; i++) step(c, -1 + i, -3, -1 + i, -2, base - 4 - i, Direction.WEST);
                flat(c, 2, -3, 3, -2, base - 7);
                for (int i = 0; i < 3; i++) step(c, 2, -1 + i, 3, -1 + i, base - 7 - i, Direction.NORTH);
                flat(c, 2, 2, 3, 3, base - 10);
                for (int i = 0; i < 3; i++) step(c, 1 - i, 2, 1 - i, 3, base - 10 - i, Direction.EAST);
                flat(c, -3, 2, -2, 3, base - 13);
            }
            // bars caging the centre column; chain down the middle with a lantern every 12 blocks
            for (int y = L1; y <= top + 1; y++)
                for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                    if (x == 0 && z == 0) continue;
                    c.set(x, y, z, bars());
                }
            // With L1 at 29 the lanterns fall at 36, 48, 60 and so on, and none within four blocks
            // of the top.
            for (int y = L1; y <= top + 3; y++) c.set(0, y, 0, y <= top - 4 && Math.floorMod(y - L1, 12) == 7 ? soulLantern(true) : chain());
        }

        private static void step(Canvas c, int x1, int z1, int x2, int z2, int y, Direction up) {
            if (y < L1) return;
            c.fill(x1, y, z1, x2, y, z2, Palette.of(dStairs(up, false)));
        }

        private static void flat(Canvas c, int x1, int z1, int x2, int z2, int y) {
            if (y < L1) return;
            c.fill(x1, y, z1, x2, y, z2, (cv, x, yy, z) -> cv.chance(x, yy, z, 0.2) ? Blocks.f_152594_.m_49966_()
                    : Blocks.f_152589_.m_49966_());
            // sometimes a cobweb or skull in the landing's outer corner
            if (c.chance(x1, y, z1, 0.3)) c.set(x1 < 0 ? x1 : x2, y + 1, z1 < 0 ? z1 : z2,
                    c.chance(x2, y, z2, 0.5) ? Blocks.f_50033_.m_49966_() : skull(Direction.SOUTH));
        }
    }

    /** The first hall at the foot of the shaft. */
    public static final class Vestibule implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-8, L1 - 3, -21, 8, L1 + 7, -3};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L1;
            room(c, -5, -18, 5, -8, y, 6);
            // entry passage from the shaft
            c.fill(-2, y - 2, -7, 2, y + 4, -5, wall(y));
            c.fill(-1, y - 1, -7, 1, y - 1, -4, floor());
            doorway(c, -1, -7, 1, -4, y, 3, false);
            cove(c, -5, -18, 5, -8, y + 5);
            // pilasters and the aisle down the middle of the hall
            for (int z : new int[]{-16, -10}) {
                pilaster(c, -6, z, y, 5);
                pilaster(c, 6, z, y, 5);
            }
            for (int x : new int[]{-3, 3}) {
                pilaster(c, x, -19, y, 5);
                pilaster(c, x, -7, y, 5);
            }
            c.fill(0, y - 1, -18, 0, y - 1, -8, aisle());
            // chiseled square under the brazier
            for (int x = -1; x <= 1; x++) for (int z = -14; z <= -12; z++) c.set(x, y - 1, z, Mats.chiseled());
            c.set(0, y, -13, brazier(true));
            c.lore(3, y, -18, Direction.SOUTH, "crypt");
            // two sarcophagi along the east side, one ajar
            sarcophagus(c, 4, y, -15, false, false);
            sarcophagus(c, 4, y, -11, false, true);
            // corner dressing and a bloodstain
            c.set(-5, y, -18, Blocks.f_271197_.m_49966_());
            c.set(-5, y, -8, Blocks.f_271197_.m_49966_());
            c.set(5, y, -8, candles(2, false));
            c.set(2, y, -9, stain(0));
            // the west gate to the sexton stair
            c.clear(-6, y, -14, -6, y + 2, -12);
            c.fill(-6, y, -14, -6, y + 2, -12, Palette.of(ModBlocks.SEXTON_GATE.get().m_49966_()
                    .m_61124_(CryptGateBlock.FACING, Direction.EAST)));
            age(c, -5, -18, 5, -8, y + 4);
        }
    }

    /** The long gallery from the vestibule to the nave, lined with niches and wall tombs. */
    public static final class Gallery implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-7, L1 - 3, -50, 7, L1 + 7, -18};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L1;
            c.fill(-3, y - 2, -48, 3, y + 5, -20, wall(y));
            c.fill(-2, y - 1, -48, 2, y - 1, -20, floor());
            c.fill(0, y - 1, -48, 0, y - 1, -20, aisle());
            c.fill(-2, y + 5, -48, 2, y + 5, -20, vault());
            c.clear(-2, y, -48, 2, y + 4, -20);
            // doorways at both ends
            doorway(c, -1, -19, 1, -19, y, 3, false);
            doorway(c, -1, -49, 1, -49, y, 3, false);
            // cornice along both walls, pilasters every four blocks
            for (int z = -48; z <= -20; z++) {
                c.set(-2, y + 4, z, dStairs(Direction.WEST, true));
                c.set(2, y + 4, z, dStairs(Direction.EAST, true));
                if (Math.floorMod(z, 4) == 0) {
                    pilaster(c, -3, z, y, 5);
                    // No east pilaster at -40, which falls inside the illusory wall's span.
                    if (z != -40) pilaster(c, 3, z, y, 5);
                }
            }
            // niches down both walls, one tomb per side, gaps left for the side openings
            int k = 0;
            for (int z = -22; z >= -46; z -= 4, k++) {
                // k indexes both niche tables, one entry per z from -22 to -46 in steps of 4,
                // seven in all. West skips -30 for the side-crypt opening and puts a tomb at -38.
                if (z == -38) tomb(c, -3, y, z, Direction.WEST, "choir_skeleton", false);
                else if (z != -30) niche(c, -3, y, z, Direction.WEST, new int[]{0, 2, 0, 3, 0, 1, 0}[k]);
                // East puts a tomb at -26 and leaves -38 and -42 plain, beside the illusory wall
                // at z -41 to -39.
                if (z == -26) tomb(c, 3, y, z, Direction.EAST, "choir_skeleton", false);
                else if (z != -38 && z != -42) niche(c, 3, y, z, Direction.EAST, new int[]{3, 0, 0, 4, 0, 0, 2}[k]);
            }
            // opening to the side crypt, and the illusory wall in front of the hidden cell
            c.clear(-4, y, -30, -3, y + 1, -30);
            // Solid wall first, up to y + 4, then the lower three blocks are replaced, so stone
            // stays above the illusory wall.
            c.fill(3, y, -41, 3, y + 4, -39, wall(y));
            c.fill(3, y, -41, 3, y + 2, -39, Palette.of(ModBlocks.ILLUSORY_WALL.get().m_49966_()));
            hang(c, 0, y + 5, -34, 1, soulLantern(true));
            c.set(1, y, -24, stain(1));
            c.line(3.0, y + 4, -45.0, 1.4, y, -46.5, 0.6, (cv, x, yy, z) -> cv.chance(x, yy, z, 0.5)
                    ? Blocks.f_220833_.m_49966_() : ModBlocks.EVERWOOD_LOG.get().m_49966_()); // a root breaking through
            age(c, -2, -48, 2, -20, y + 3);
        }
    }

    /** A small crypt west of the gallery, with a chest and a skeleton in a hole under the floor. */
    public static final class SideCrypt implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-13, L1 - 4, -35, -3, L1 + 7, -25};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L1;
            room(c, -11, -33, -5, -27, y, 5);
            cove(c, -11, -33, -5, -27, y + 4);
            // opening to the gallery, and a small altar on the far wall
            c.clear(-4, y, -30, -3, y + 1, -30);
            c.set(-11, y, -30, Blocks.f_152593_.m_49966_());
            c.set(-11, y + 1, -30, candles(3, true));
            c.set(-11, y, -31, Blocks.f_271197_.m_49966_());
            c.set(-11, y, -29, skull(Direction.EAST));
            c.chest(-10, y, -33, Direction.SOUTH, Mats.loot("crypt"));
            // a hole in the floor with a skeleton lying in it
            c.fill(-9, y - 3, -29, -7, y - 2, -27, wall(y));
            // Only the floor block is opened; the walls around the hole are set just before at y -
            // 3 and y - 2.
            c.clear(-8, y - 1, -28, -8, y - 1, -28);
            c.set(-8, y - 2, -28, Blocks.f_50136_.m_49966_());
            c.set(-7, y, -28, dSlab(false));
            // The skeleton lies at y - 1, inside the hole and below the room's floor level.
            mob(c, -8, y - 1, -28, "choir_skeleton", Direction.EAST, 1, false);
            sarcophagus(c, -6, y, -32, true, false);
            age(c, -11, -33, -5, -27, y + 3);
        }
    }

    /** The reliquary cell behind the gallery's illusory wall. */
    public static final class HiddenCell implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{2, L1 - 3, -44, 11, L1 + 6, -36};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L1;
            room(c, 5, -42, 9, -38, y, 4);
            c.set(9, y, -40, Mats.chiseled());
            c.set(9, y + 1, -40, ModBlocks.STARLIGHT_TEAR.get().m_49966_());
            c.set(9, y, -41, candles(2, true));
            c.set(9, y, -39, candles(3, true));
            c.lore(7, y, -42, Direction.SOUTH, "crypt_count");
            c.chest(6, y, -38, Direction.NORTH, Mats.loot("crypt_reliquary"));
            // the illusory wall between the cell and the gallery
            c.fill(3, y, -41, 4, y + 2, -39, Palette.of(ModBlocks.ILLUSORY_WALL.get().m_49966_()));
        }
    }

    /** The nave of the second level, with a loft on three sides at the first level's height. */
    public static final class Nave implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-12, L2 - 3, -78, 12, L2 + 16, -48};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L2;
            // The loft deck lies at L1 - 1, so its walking level matches the first tier; the
            // columns stop at b - 2 just under the deck.
            int b = L1; // loft level
            room(c, -10, -76, 10, -50, y, 15); // 21 x 27
            cove(c, -10, -76, 10, -50, y + 14);
            c.fill(-1, y - 1, -74, 1, y - 1, -53, aisle());
            // the loft deck along three walls, with a broken balustrade on its edge
            Palette deck = (cv, x, yy, z) -> cv.chance(x, yy, z, 0.18)
                    ? Blocks.f_152594_.m_49966_() : Blocks.f_152589_.m_49966_();
            c.fill(-10, b - 1, -52, 10, b - 1, -50, deck);
            c.fill(-10, b - 1, -66, -8, b - 1, -53, deck);
            c.fill(8, b - 1, -62, 10, b - 1, -53, deck);
            // Noise under 0.8 sets a balustrade block, leaving gaps where it is higher; the ends
            // at x ±8 are set afterwards whatever the noise.
            for (int x = -7; x <= 7; x++) if (c.noise(x, b, -52, 2.5) < 0.8) c.set(x, b, -52, Mats.wall());
            for (int z = -66; z <= -53; z++) {
                if (c.noise(-8, b, z, 2.5) < 0.8) c.set(-8, b, z, Mats.wall());
                if (z >= -62 && c.noise(8, b, z, 2.5) < 0.8) c.set(8, b, z, Mats.wall());
            }
            c.set(-8, b, -52, Mats.wall());
            c.set(8, b, -52, Mats.wall());
            c.fill(-10, b, -66, -9, b, -66, Palette.of(Mats.wall()));
            // columns under the loft, and the stair down from its east arm
            for (int x = -8; x <= 8; x += 4) c.fill(x, y, -52, x, b - 2, -52, Mats.pillar());
            for (int z = -56; z >= -64; z -= 4) {
                c.fill(-8, y, z, -8, b - 2, z, Mats.pillar());
                if (z >= -60) c.fill(8, y, z, 8, b - 2, z, Mats.pillar());
            }
            for (int i = 0; i < 10; i++) {
                // The stair starts at z -63, just past the east loft arm's end at -62, at deck
                // height 28, and drops one per block north, reaching the nave floor 19 at z -72.
                int z = -63 - i, sy = b - 1 - i;
                c.fill(9, sy, z, 10, sy, z, Palette.of(dStairs(Direction.SOUTH, false)));
                // Wall fills the space under each step; the last step already stands on the floor
                // and gets none.
                if (sy > y) c.fill(9, y, z, 10, sy - 1, z, wall(y));
            }
            // sarcophagus rows flanking the aisle
            for (int z = -56; z >= -71; z -= 5) {
                // The west row is ajar at z -66, the east row at -61; rows sit at z -56, -61, -66,
                // -71.
                sarcophagus(c, -5, y, z, true, z == -66);
                sarcophagus(c, 5, y, z, true, z == -61);
            }
            // the apse: altar step, braziers and a bell under a small arch
            c.fill(-4, y, -76, 4, y, -74, Palette.of(Blocks.f_152555_.m_49966_()));
            c.fill(-4, y, -73, 4, y, -73, Palette.of(dSlab(false)));
            c.set(-3, y + 1, -75, brazier(true));
            c.set(3, y + 1, -75, brazier(true));
            c.fill(-1, y + 1, -76, -1, y + 3, -76, Mats.pillar());
            c.fill(1, y + 1, -76, 1, y + 3, -76, Mats.pillar());
            c.fill(-1, y + 4, -76, 1, y + 4, -76, Palette.of(Mats.chiseled()));
            // The bell hangs at y + 3 directly under the chiseled lintel at y + 4, which it
            // attaches to from below.
            c.set(0, y + 3, -76, Blocks.f_50680_.m_49966_().m_61124_(BellBlock.f_49680_, BellAttachType.CEILING));
            c.lore(0, y + 1, -74, Direction.SOUTH, "crypt_choir");
            // roots breaking through the ceiling on the west side
            Palette root = (cv, x, yy, z) -> cv.chance(x, yy, z, 0.3)
                    ? Blocks.f_220833_.m_49966_() : ModBlocks.EVERWOOD_LOG.get().m_49966_();
            c.line(-7.0, y + 14, -71.0, -5.0, y + 5, -69.0, 1.5, root);
            c.line(-5.0, y + 5, -69.0, -6.5, y, -67.5, 1.2, root);
            c.line(-5.0, y + 6, -69.0, -2.5, y, -70.5, 0.8, root);
            c.set(-4, y + 3, -68, ModBlocks.LUMEN_CRYSTAL_CLUSTER.get().m_49966_());
            // hanging bars and lanterns
            hang(c, 4, y + 15, -60, 3, bars());
            c.set(4, y + 10, -60, bars());
            hang(c, -3, y + 15, -58, 5, soulLantern(true));
            hang(c, 0, b + 5, -51, 1, soulLantern(true));
            // bone heaps and the crawlers among them
            heap(c, -9, y, -59, true);
            heap(c, 8, y, -74, true);
            heap(c, -2, y, -72, false);
            heap(c, 7, y, -66, false);
            mob(c, -7, y, -58, "ossuary_crawler", Direction.EAST, 1, false);
            mob(c, 6, y, -69, "ossuary_crawler", Direction.WEST, 1, false);
            mob(c, -3, y, -64, "ossuary_crawler", Direction.SOUTH, 1, false);
            // skeletons at the altar and on the west loft
            mob(c, 0, y + 1, -75, "choir_skeleton", Direction.NORTH, 3, false);
            mob(c, -9, b, -65, "choir_skeleton", Direction.NORTH, 3, false);
            c.set(9, b, -60, stain(2));
            // east doorway to the blade corridor
            doorway(c, 11, -58, 11, -56, y, 3, true);
            age(c, -10, -76, 10, -50, y + 13);
        }
    }

    /** The shrine room west of the nave, behind an illusory wall. */
    public static final class Shrine implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-22, L2 - 3, -68, -9, L2 + 7, -58};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L2;
            room(c, -19, -66, -13, -60, y, 5); // 7 x 7
            cove(c, -19, -66, -13, -60, y + 4);
            // the shrine, with petals scattered around it
            c.shrine(SHRINE[0], y, SHRINE[2], Direction.EAST, "Crypt of the Sleeping Choir");
            for (int x = -19; x <= -13; x++) for (int z = -66; z <= -60; z++) {
                // The shrine's own column is skipped so no petals are placed over it.
                if (x == SHRINE[0] && z == SHRINE[2]) continue;
                if (c.chance(x, y, z, 0.22)) c.set(x, y, z, Mats.petals(1 + (int) (c.rand(x, y + 1, z) * 3), Direction.NORTH));
            }
            c.set(-19, y, -66, ModBlocks.LUMEN_CRYSTAL_CLUSTER.get().m_49966_());
            c.set(-13, y, -60, ModBlocks.LUMEN_CRYSTAL_CLUSTER.get().m_49966_());
            c.lore(-18, y, -60, Direction.NORTH, "crypt_shrine");
            // the illusory wall on the nave side, bars above it
            c.fill(-12, y, -64, -11, y + 2, -62, Palette.of(ModBlocks.ILLUSORY_WALL.get().m_49966_()));
            c.fill(-12, y + 3, -63, -11, y + 3, -63, Palette.of(bars()));
            for (int z = -64; z <= -62; z++) c.set(-10, y, z, Mats.petals(z == -63 ? 3 : 2, Direction.EAST)); // petals in the nave mark the wall
            // barred gate on the west side, toward the descent
            c.clear(-20, y, -64, -20, y + 2, -62);
            c.fill(-20, y, -64, -20, y + 2, -62, Palette.of(ModBlocks.BARRED_GATE.get().m_49966_()
                    .m_61124_(CryptGateBlock.FACING, Direction.WEST)));
        }
    }

    /** Straight stair from the shrine down to the antechamber. */
    public static final class Descent implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-37, 2, -66, -20, L2 + 7, -60};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            Palette w = wall(5);
            for (int x = -21; x >= -35; x--) {
                // Worked levels: x -21 and -22 are both at 18, then one lower per block west, down
                // to 5 at x -35. Floor 18 leaves the walking level at 19, the shrine's floor
                // level.
                int sy = x == -21 ? 18 : x + 40; // level at the shrine gate (y 18), then descends west
                c.fill(x, sy - 2, -65, x, sy + 5, -61, w);
                c.fill(x, sy + 5, -64, x, sy + 5, -62, vault());
                c.clear(x, sy + 1, -64, x, sy + 4, -62);
                c.fill(x, sy, -64, x, sy, -62, x == -21 ? floor() : Palette.of(dStairs(Direction.EAST, false)));
            }
            // The doorway at x -36 cuts the antechamber's east shell at the foot of the stair.
            doorway(c, -36, -64, -36, -62, 5, 3, true);
            // L2 - 2 is 17, the vault height at x -28, where sy is 12; the chain is at 16 and the
            // lantern at 15.
            hang(c, -28, L2 - 2, -63, 1, soulLantern(true));
            // At x -33 sy is 7, so y 11 is the top open block of the passage there.
            c.set(-33, 11, -64, Blocks.f_50033_.m_49966_());
        }
    }

    /** The antechamber in front of the keeper's chamber, sealed from it by a fog gate. */
    public static final class Antechamber implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-51, L3 - 3, -69, -35, L3 + 8, -57};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L3;
            room(c, -45, -67, -37, -59, y, 6); // 9 x 9
            cove(c, -45, -67, -37, -59, y + 5);
            c.fill(-45, y - 1, -63, -37, y - 1, -63, aisle());
            for (int z : new int[]{-66, -60}) pilaster(c, -46, z, y, 5);
            c.set(-38, y, -66, brazier(true));
            c.lore(-44, y, -60, Direction.NORTH, "crypt_niche");
            c.set(-38, y, -60, Blocks.f_271197_.m_49966_());
            c.set(-44, y, -66, skull(Direction.EAST));
            c.set(-43, y, -64, stain(3));
            // the west passage to the keeper's chamber, closed by the fog gate
            c.fill(-49, y - 2, -65, -46, y + 5, -61, wall(y));
            c.fill(-49, y - 1, -64, -46, y - 1, -62, aisle());
            c.clear(-49, y, -64, -46, y + 3, -62);
            c.fill(-47, y, -64, -47, y + 3, -62, Palette.of(ModBlocks.FOG_GATE.get().m_49966_()
                    .m_61124_(FogGateBlock.AXIS, Direction.Axis.Z)));
            age(c, -45, -67, -37, -59, y + 4);
        }
    }

    /** The keeper's chamber: a round domed hall with a colonnade, wall tombs and braziers. */
    public static final class KeeperChamber implements Modules.Module {
        public static final double RADIUS = 13.4;
        /**
         * Offsets from the chamber centre, each about 8 out, e.g. (7, 4) is 8.06, so all six stand
         * on the aisle ring between 7.6 and 9.4.
         */
        public static final int[][] BRAZIERS = {{7, 4}, {0, 8}, {-7, 4}, {-7, -4}, {0, -8}, {7, -4}};

        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-81, L3 - 3, -81, -47, L3 + 17, -45};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L3;
            Palette w = wall(y);
            // The wall cylinder has radius 15.4 against the 13.4 open disc, leaving a two-block
            // shell in which the pillars at 13.8 and the tomb bays sit.
            c.cylinder(KX, KZ, y - 2, y + 15, 15.4, w, false);
            for (int dx = -14; dx <= 14; dx++) for (int dz = -14; dz <= 14; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > 13.4 || !c.columnInChunk(KX + dx, KZ + dz)) continue;
                // Tiles: the centre within 1.5 is chiseled, rings between 2.6 and 3.6 and between
                // 7.6 and 9.4 take the aisle paving, the rest the floor palette.
                BlockState tile = d < 1.5 ? Mats.chiseled()
                        : d > 7.6 && d < 9.4 || d > 2.6 && d < 3.6 ? aisle().pick(c, KX + dx, y - 1, KZ + dz)
                        : floor().pick(c, KX + dx, y - 1, KZ + dz);
                c.set(KX + dx, y - 1, KZ + dz, tile);
                // domed ceiling: 9 above the floor at the wall, rising to 13 at the centre
                int h = y + 9 + (int) Math.floor(4 * Math.sqrt(Math.max(0, 1 - (d / 13.4) * (d / 13.4))));
                c.clear(KX + dx, y, KZ + dz, KX + dx, h, KZ + dz);
                c.set(KX + dx, h + 1, KZ + dz, vault());
            }
            // east doorway toward the antechamber
            c.fill(KX + 13, y - 1, KZ - 1, KX + 15, y - 1, KZ + 1, aisle());
            doorway(c, KX + 13, KZ - 1, KX + 15, KZ + 1, y, 4, true);
            // colonnade ring, left open in front of the east doorway
            for (int k = 0; k < 16; k++) {
                double a = (k + 0.5) * Math.PI / 8;
                int px = KX + (int) Math.round(Math.cos(a) * 13.8), pz = KZ + (int) Math.round(Math.sin(a) * 13.8);
                if (Math.abs(pz - KZ) <= 2 && px >= KX) continue;
                c.fill(px, y, pz, px, y + 7, pz, Mats.pillar());
                c.set(px, y + 8, pz, Mats.chiseled());
            }
            // empty wall tombs on the north and south sides
            for (int dx : new int[]{-6, 0, 6}) {
                // The middle tombs sit 14 out, the side ones at (6, 12), which is about 13.42 from
                // the centre, just outside the 13.4 floor disc, so the slabs stand on the floor
                // edge and the bays go into the wall.
                int dz = dx == 0 ? 14 : 12;
                tomb(c, KX + dx, y, KZ - dz, Direction.NORTH, null, false);
                tomb(c, KX + dx, y, KZ + dz, Direction.SOUTH, null, false);
            }
            // two more on the west side
            tomb(c, KX - 12, y, KZ - 6, Direction.WEST, null, false);
            tomb(c, KX - 12, y, KZ + 6, Direction.WEST, null, false);
            // the west alcove: a reliquary chest and a candle
            c.fill(KX - 17, y - 2, KZ - 2, KX - 14, y + 4, KZ + 2, w);
            c.clear(KX - 16, y, KZ - 1, KX - 14, y + 2, KZ + 1);
            c.fill(KX - 16, y - 1, KZ - 1, KX - 14, y - 1, KZ + 1, aisle());
            c.set(KX - 16, y, KZ, Mats.chiseled());
            c.set(KX - 16, y + 1, KZ, candles(1, false));
            c.chest(KX - 16, y, KZ + 1, Direction.EAST, Mats.loot("crypt_reliquary"));
            c.set(KX - 16, y, KZ - 1, Blocks.f_271197_.m_49966_());
            // braziers and hanging bars
            for (int[] b : BRAZIERS) c.set(KX + b[0], y, KZ + b[1], brazier(true));
            // These three drops sit 6.3 to 6.4 blocks from the centre, where the dome is open to y
            // + 12, so y + 13 is the vault block they hang from.
            hang(c, -59, y + 13, -58, 4, bars());
            hang(c, -68, y + 13, -66, 5, bars());
            hang(c, -65, y + 13, -57, 3, bars());
            heap(c, -60, y, -75, true);
            heap(c, -66, y, -51, true);
            heap(c, -53, y, -56, false);
            heap(c, -73, y, -71, false);
            // the keeper at its post
            mob(c, KEEPER_POST[0], y, KEEPER_POST[2], "crypt_keeper", Direction.EAST, 0, false);
        }
    }

    /** The stair from the vestibule's west gate down to the walk on the third level. */
    public static final class SextonStair implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-40, 2, -16, -6, L3 + 31, -10};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            Palette w = wall(L3);
            for (int x = -7; x >= -39; x--) {
                // Worked levels: x -7 and -8 sit at 28, the flight runs from 28 at x -9 to 5 at x
                // -32, and x -33 to -39 sit at 4. The floor at 28 is one below L1, so the open
                // space starts at the vestibule's floor level 29.
                int sy = x >= -8 ? 28 : x >= -32 ? x + 37 : 4; // level at y 28, a flight down west, level again at y 4
                c.fill(x, sy - 2, -15, x, sy + 5, -11, w);
                c.fill(x, sy + 5, -14, x, sy + 5, -12, vault());
                c.clear(x, sy + 1, -14, x, sy + 4, -12);
                boolean flight = x <= -9 && x >= -32;
                c.fill(x, sy, -14, x, sy, -12, flight ? Palette.of(dStairs(Direction.EAST, false)) : floor());
            }
            // L3 + 17 is 22, the vault height over x -20, where sy is 17.
            hang(c, -20, L3 + 17, -13, 1, soulLantern(true));
            // At x -12 sy is 25, so y 29 is the top open block under that section's vault.
            c.set(-12, L3 + 24, -12, Blocks.f_50033_.m_49966_());
            c.set(-36, 5, -12, skull(Direction.EAST));
        }
    }

    /** The tomb-lined corridor between the antechamber and the sexton stair. */
    public static final class Walk implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{-46, L3 - 3, -59, -37, L3 + 6, -10};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L3;
            c.fill(-43, y - 2, -57, -39, y + 4, -11, wall(y));
            c.fill(-42, y - 1, -57, -40, y - 1, -12, floor());
            c.fill(-41, y - 1, -57, -41, y - 1, -12, aisle());
            c.fill(-42, y + 4, -57, -40, y + 4, -12, vault());
            c.clear(-42, y, -57, -40, y + 3, -12);
            doorway(c, -42, -58, -40, -58, y, 3, false);
            doorway(c, -39, -14, -39, -12, y, 4, true);
            // tombs alternating between the walls
            for (int z = -18; z >= -54; z -= 6) {
                boolean left = Math.floorMod(z, 12) == 6;
                if (z == -30) tomb(c, -43, y, z, Direction.WEST, "choir_skeleton", false);
                else tomb(c, left ? -43 : -39, y, z, left ? Direction.WEST : Direction.EAST, null, false);
            }
            c.set(-40, y, -37, Blocks.f_152551_.m_49966_());
            c.set(-40, y, -38, Blocks.f_152553_.m_49966_());
            c.set(-42, y, -38, Blocks.f_152553_.m_49966_());
            heap(c, -42, y, -45, false);
            mob(c, -41, y, -44, "ossuary_crawler", Direction.SOUTH, 1, false);
            mob(c, -40, y, -24, "ossuary_crawler", Direction.SOUTH, 1, false);
            hang(c, -41, y + 4, -34, 1, soulLantern(true));
            c.lore(-42, y, -13, Direction.NORTH, "crypt_sexton");
            age(c, -42, -57, -40, -12, y + 3);
        }
    }

    /** The blade corridor from the nave to the ossuary: three swinging blade traps. */
    public static final class Blades implements Modules.Module {
        public static final int[] BLADES = {17, 22, 27};

        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{11, L2 - 3, -64, 34, L2 + 9, -50};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L2;
            Palette w = wall(y);
            // Each blade gets a solid housing three wide and ten high before the corridor is cut,
            // so the slot carved later has stone around it.
            for (int x : BLADES) c.fill(x - 1, y - 1, -63, x + 1, y + 8, -51, w);
            c.fill(12, y - 2, -59, 32, y + 4, -55, w); // the corridor
            c.fill(12, y - 1, -58, 32, y - 1, -56, floor());
            c.fill(12, y + 4, -58, 32, y + 4, -56, vault());
            c.clear(12, y, -58, 32, y + 3, -56);
            doorway(c, 33, -58, 33, -56, y, 3, true); // into the ossuary
            int n = 0;
            for (int x : BLADES) {
                c.clear(x, y, -58, x, y + 6, -56);
                // The slot widens upward toward its ends: d 2 and 3 are open from y + 1, d 4 from
                // y + 2 and d 5 from y + 3, always up to the trap at y + 6, so z runs from -62 to
                // -52.
                for (int d = 2; d <= 5; d++) { // the slot the blade swings through, higher toward its ends
                    int from = d <= 3 ? y + 1 : d == 4 ? y + 2 : y + 3;
                    c.clear(x, from, -57 - d, x, y + 6, -57 - d);
                    c.clear(x, from, -57 + d, x, y + 6, -57 + d);
                }
                c.fill(x, y - 1, -58, x, y - 1, -56, Palette.of(Blocks.f_50734_.m_49966_()));
                c.set(x, y + 6, -57, ModBlocks.BLADE_TRAP.get().m_49966_().m_61124_(BladeTrapBlock.AXIS, Direction.Axis.Z));
                int phase = n * 21; // staggered swings
                // The lambda needs an effectively final value, which is why phase is a fresh local
                // each pass rather than n itself; the three traps get phases 0, 21 and 42.
                c.blockEntity(x, y + 6, -57, be -> {
                    if (be instanceof BladeTrapBlockEntity trap)
                        trap.configure(5, 64, phase);
                });
                n++;
            }
            hang(c, 13, y + 4, -57, 0, soulLantern(true));
            c.set(14, y, -56, stain(4));
            c.set(15, y, -58, skull(Direction.WEST));
            // a small cell behind a cracked wall, with a chest
            c.fill(23, y - 1, -62, 26, y + 3, -59, w);
            c.clear(24, y, -61, 25, y + 1, -60);
            c.fill(24, y, -59, 25, y + 1, -59, Palette.of(ModBlocks.CRACKED_WALL.get().m_49966_()));
            c.chest(24, y, -61, Direction.SOUTH, Mats.loot("crypt"));
            c.set(25, y, -61, skull(Direction.SOUTH));
        }
    }

    /** The ossuary: a bone-lined hall with a bone altar, wall tombs and an elite skeleton. */
    public static final class Ossuary implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{31, L2 - 3, -68, 52, L2 + 9, -46};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int y = L2;
            room(c, 34, -64, 48, -50, y, 7);
            cove(c, 34, -64, 48, -50, y + 6);
            Palette bone = (cv, x, yy, z) -> cv.chance(x, yy, z, 0.86)
                    ? ModBlocks.OSSUARY_BRICKS.get().m_49966_() : Blocks.f_50453_.m_49966_();
            c.fill(33, y, -64, 33, y + 3, -50, bone);
            c.fill(49, y, -64, 49, y + 3, -50, bone);
            c.fill(34, y, -65, 48, y + 3, -65, bone);
            c.fill(34, y, -49, 48, y + 3, -49, bone);
            // k takes 34, 41 and 48: both corners and the middle of each long wall.
            for (int k = 34; k <= 48; k += 7) { // pilasters on all four walls
                pilaster(c, k, -65, y, 6);
                pilaster(c, k, -49, y, 6);
                // k - 98 maps the same three steps 34, 41, 48 onto z -64, -57, -50 for the side
                // walls.
                pilaster(c, 33, k - 98, y, 6);
                pilaster(c, 49, k - 98, y, 6);
            }
            c.fill(34, y - 1, -57, 48, y - 1, -57, aisle());
            // The doorway comes after the bone lining and the pilasters, so it opens through both;
            // the pilaster at z -57 keeps only its upper part above the opening.
            doorway(c, 33, -58, 33, -56, y, 3, true);
            c.fill(40, y, -58, 42, y, -56, Palette.of(Blocks.f_50453_.m_49966_())); // the bone altar
            c.set(41, y + 1, -57, Blocks.f_50453_.m_49966_());
            c.set(41, y + 2, -57, candles(4, true));
            c.set(40, y + 1, -56, skull(Direction.SOUTH));
            c.set(42, y + 1, -58, candles(2, true));
            c.set(42, y + 1, -56, skull(Direction.EAST));
            c.set(48, y, -57, ModBlocks.FALLEN_PILGRIM.get().m_49966_().m_61124_(FallenPilgrimBlock.FACING, Direction.WEST));
            c.set(47, y, -55, candles(1, false));
            c.set(35, y, -63, brazier(false));
            c.set(47, y, -51, brazier(false));
            c.chest(35, y, -51, Direction.NORTH, Mats.loot("crypt"));
            tomb(c, 37, y, -65, Direction.NORTH, "choir_skeleton", false);
            tomb(c, 45, y, -49, Direction.SOUTH, "choir_skeleton", false);
            mob(c, 45, y, -57, "choir_skeleton", Direction.WEST, 3, true);
            mob(c, 37, y, -53, "ossuary_crawler", Direction.NORTH, 1, false);
            heap(c, 36, y, -54, true);
            heap(c, 46, y, -62, false);
            age(c, 34, -64, 48, -50, y + 5);
        }
    }

    /** The pit below the ossuary: a ladder down to a bone-strewn room with the reliquary and its mimic. */
    public static final class Pit implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag p) {
            return new int[]{33, 4, -84, 49, 25, -64};
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            // y is 7 here; the passage floor at y + 11 is 18, one below L2, so it meets the
            // ossuary at its floor level.
            int y = L3 + 2;
            room(c, 36, -81, 46, -71, y, 6); // 11 x 11
            // the short passage at the ossuary's floor level leading from its wall to the ladder
            c.fill(39, y + 10, -69, 43, y + 16, -65, wall(L2));
            c.fill(40, y + 11, -69, 42, y + 11, -65, floor());
            c.clear(40, y + 12, -69, 42, y + 14, -65);
            doorway(c, 40, -65, 42, -65, y + 12, 3, false);
            c.fill(40, y - 1, -70, 42, y + 10, -68, wall(y)); // the ladder well
            c.clear(41, y, -69, 41, y + 11, -69);
            // The ladder column reaches y + 11, replacing the passage floor block above it, so the
            // climb comes out in the passage.
            c.fill(41, y, -69, 41, y + 11, -69, Palette.of(Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.NORTH)));
            // Two blocks of the room's north shell at z -70 are opened so the foot of the ladder
            // leads into the room.
            c.clear(41, y, -70, 41, y + 1, -70); // the way out into the room at the bottom
            c.set(40, y + 12, -69, stain(5));
            // the pit floor: a mix of loose material and bones
            Palette muck = (cv, x, yy, z) -> {
                double r = cv.rand(x, yy, z);
                return r < 0.4 ? Blocks.f_50136_.m_49966_() : r < 0.7 ? Blocks.f_50546_.m_49966_()
                        : r < 0.85 ? Blocks.f_50453_.m_49966_() : Blocks.f_152549_.m_49966_();
            };
            c.fill(36, y - 1, -81, 46, y - 1, -71, muck);
            // scattered mounds, kept off the path from the ladder
            for (int x = 36; x <= 46; x++) for (int z = -81; z <= -72; z++) {
                // The mound test keeps x 40 to 42 clear from z -74 to the room's north edge, the
                // strip in front of the ladder's exit.
                if (c.noise(x, y, z, 3) > 0.8 && !(Math.abs(x - 41) <= 1 && z >= -74))
                    c.set(x, y, z, c.chance(x, y, z, 0.5) ? Blocks.f_50453_.m_49966_() : Blocks.f_50136_.m_49966_());
            }
            // a raised step with candles, and the mimic on it
            c.fill(40, y, -81, 42, y, -80, Palette.of(Blocks.f_152555_.m_49966_()));
            c.set(40, y + 1, -81, candles(2, true));
            c.set(42, y + 1, -81, candles(3, true));
            c.clear(41, y + 1, -80, 41, y + 2, -80);
            mob(c, 41, y + 1, -80, "reliquary_mimic", Direction.SOUTH, 1, false);
            // the real reliquary chest in the corner
            c.clear(37, y, -80, 37, y + 1, -80);
            c.chest(37, y, -80, Direction.EAST, Mats.loot("crypt_reliquary"));
            c.clear(38, y, -80, 38, y + 1, -80);
            heap(c, 45, y, -79, true);
            heap(c, 38, y, -73, false);
            // Each crawler gets two blocks cleared first, so no mound stands in its spawn spot.
            for (int[] pos : new int[][]{{44, -74}, {38, -77}, {45, -78}, {41, -76}}) {
                c.clear(pos[0], y, pos[1], pos[0], y + 1, pos[1]);
                mob(c, pos[0], y, pos[1], "ossuary_crawler", Direction.SOUTH, 1, false);
            }
            age(c, 36, -81, 46, -71, y + 5);
        }
    }
}
