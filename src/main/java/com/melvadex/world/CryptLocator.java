package com.melvadex.world;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.CryptGateBlock;
import com.melvadex.block.IllusoryWallBlock;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Finder;
import com.melvadex.world.structure.AureliaPiece;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Finds the Petal Crypt and converts crypt-relative module coordinates into world positions.
 * <p>
 * The crypt is an ordinary worldgen structure; its catacomb shaft piece provides the frame all
 * crypt-relative coordinates are measured in.
 */
public final class CryptLocator {

    /**
     * Registry key of the crypt structure. Both nearest and at resolve it first and return null if
     * it is not registered.
     */
    public static final ResourceKey<Structure> KEY =
            ResourceKey.m_135785_(Registries.f_256944_, MelvaDexMod.id("petal_crypt"));

    /**
     * Crypt-relative coordinates and facings of the crypt's landmarks ({@code y = -1} means the
     * top floor).
     */
    public enum Spot {
        /**
         * Positions are in the shaft frame before rotation. Yaw is a plan facing that Crypt.yaw
         * turns by the frame's rotation. Only ENTRANCE and STAIR_HEAD use the top-floor height.
         */
        ENTRANCE(0, -1, 13, 180f),
        STAIR_HEAD(0, -1, 3, 90f),
        VESTIBULE(0, 29, -9, 180f),
        GALLERY(0, 29, -21, 180f),
        SIDE_CRYPT(-6, 29, -30, 90f),
        HIDDEN_CELL(6, 29, -40, -90f),
        BALCONY(0, 29, -50, 180f),
        NAVE(0, 19, -55, 180f),
        SHRINE(-14, 19, -63, 90f),
        BLADES(13, 19, -57, -90f),
        OSSUARY(35, 19, -57, -90f),
        PILGRIM(46, 19, -58, -90f),
        PIT(41, 7, -72, 180f),
        SEXTON_STAIR(-8, 29, -13, 90f),
        WALK(-41, 5, -20, 180f),
        ANTECHAMBER(-39, 5, -63, 90f),
        FOG(-45, 5, -63, 90f),
        BOSS(-52, 5, -63, 90f);

        public final int x;
        public final int y;
        public final int z;
        public final float yaw;

        Spot(int x, int y, int z, float yaw) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
        }
    }

    /**
     * The crypt's frame + landmarks. "Crypt-relative" coordinates are offsets in the catacomb
     * shaft's frame, with the top (stair-head) as the floor to stand on.
     */
    public record Crypt(StructureStart start, AureliaPiece frame, int top) {

        /** A crypt coordinate's world position; {@code y = -1} means "on the floor". */
        public BlockPos at(int x, int y, int z) {
            // Any negative y, not only -1, is replaced by top. For example, at(0, -1, 3) becomes
            // frame.toWorld(0, top, 3).
            return frame.toWorld(x, y < 0 ? top : y, z);
        }

        public BlockPos at(Spot spot) {
            return at(spot.x, spot.y, spot.z);
        }

        /**
         * A plan yaw turned by the frame's rotation: 0°/90°/180°/270°.
         */
        public float yaw(float planYaw) {
            // The sum is not wrapped into 0–360. A plan yaw of 180 in a counterclockwise frame
            // gives 450, the same heading as 90.
            return planYaw + (switch (frame.rotation()) {
                case NONE -> 0f;
                case CLOCKWISE_90 -> 90f;
                case CLOCKWISE_180 -> 180f;
                case COUNTERCLOCKWISE_90 -> 270f;
            });
        }

        /** The whole crypt's bounding box. */
        public BoundingBox box() {
            return start.m_73601_();
        }

        /** The first piece carrying a module, for nodes whose coordinates live in their params. */
        @Nullable
        public AureliaPiece piece(String module) {
            // Returns the first match in the start's piece order, or null when no piece has that
            // module.
            for (StructurePiece p : start.m_73602_()) {
                if (p instanceof AureliaPiece ap && ap.module().equals(module)) {
                    return ap;
                }
            }
            return null;
        }
    }

    private CryptLocator() {
    }

    /**
     * The nearest valid crypt start, or null if none is found (or outside Aurelia).
     */
    @Nullable
    public static Crypt nearest(ServerLevel level, BlockPos from) {
        Optional<Holder.Reference<Structure>> holder = level.m_9598_().m_175515_(Registries.f_256944_)
                .m_203636_(KEY);
        // Outside Aurelia no search runs, even when the structure is registered.
        if (holder.isEmpty() || level.m_46472_() != ModDimensions.AURELIA) {
            return null;
        }
        // Candidates are tried in the order Finder returns them. The first one with a valid start
        // and a shaft piece wins.
        for (Finder.Place place : Finder.nearest(AtlasHolder.get(), "petal_crypt",
                from.m_123341_(), from.m_123343_(), 3, 60_000.0D)) {
            // Shifting by 4 turns block coordinates into chunk coordinates and floors for
            // negatives, so x = -20 gives chunk -2. Fetching the chunk at this status can load it.
            StructureStart start = level.m_46819_(place.x() >> 4, place.z() >> 4,
                    ChunkStatus.f_62315_).m_213652_(holder.get().m_203334_());
            // A missing start, an invalid start and a start without a shaft are all skipped alike.
            Crypt crypt = start != null && start.m_73603_() ? of(start) : null;
            if (crypt != null) {
                return crypt;
            }
        }
        return null;
    }

    /** The crypt containing {@code pos}, if it is inside one. */
    @Nullable
    public static Crypt at(ServerLevel level, BlockPos pos) {
        Structure crypt = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(KEY);
        if (crypt == null) {
            return null;
        }
        // Only starts referenced from the chunk holding pos are considered, then only those whose
        // box contains pos.
        for (StructureStart start : level.m_215010_()
                .m_220477_(new ChunkPos(pos), s -> s == crypt)) {
            if (start.m_73603_() && start.m_73601_().m_71051_(pos)) {
                Crypt c = of(start);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    @Nullable
    private static Crypt of(StructureStart start) {
        // Unlike Crypt.piece, this loop does not stop at a match, so with several shafts the last
        // one becomes the frame.
        AureliaPiece shaft = null;
        for (StructurePiece p : start.m_73602_()) {
            if (p instanceof AureliaPiece ap && ap.module().equals("catacomb_shaft")) {
                shaft = ap;
            }
        }
        return shaft == null ? null : new Crypt(start, shaft, shaft.params().m_128451_("Top"));
    }

    /**
     * Opens the gate blocks of the given type around their fixed crypt position: by the shrine
     * for {@code BARRED_GATE}, otherwise by the sexton's stair. Returns how many opened.
     */
    public static int openGates(ServerLevel level, Crypt crypt, Block gate) {
        int[] where = gate == ModBlocks.BARRED_GATE.get()
                ? new int[]{-20, 19, -63}   // the gate in front of the shrine
                : new int[]{-6, 29, -13};   // in front of the sexton's stair
        int opened = 0;
        // The box spans x ± 1, y to y + 2 and z ± 2 around the spot, giving 3 × 3 × 5 = 45
        // positions. betweenClosed takes the min and max of both corners, so a rotated frame still
        // yields the same box. Only blocks that are this gate and actually open are counted.
        for (BlockPos p : BlockPos.m_121940_(crypt.at(where[0] - 1, where[1], where[2] - 2),
                crypt.at(where[0] + 1, where[1] + 2, where[2] + 2))) {
            if (level.m_8055_(p).m_60713_(gate) && CryptGateBlock.open(level, p)) {
                opened++;
            }
        }
        return opened;
    }

    /**
     * Dispels the crypt's illusory walls by the hidden cell and by the shrine. Returns how many
     * dissolved.
     */
    public static int dispelWalls(ServerLevel level, Crypt crypt) {
        int n = 0;
        // Wall spots by the hidden cell and by the shrine. Every position of each 45-block box
        // goes to dispel whatever it holds, and the count relies on dispel's result.
        for (int[] w : new int[][]{{3, 29, -40}, {-12, 19, -63}}) {
            for (BlockPos p : BlockPos.m_121940_(crypt.at(w[0] - 1, w[1], w[2] - 2),
                    crypt.at(w[0] + 1, w[1] + 2, w[2] + 2))) {
                if (IllusoryWallBlock.dispel(level, p, null)) {
                    n++;
                }
            }
        }
        return n;
    }
}
