package com.melvadex.world;

import com.melvadex.MelvaDexMod;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.BossSites;
import com.melvadex.world.structure.AureliaPiece;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Modules;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Where the blood altar in Aurelia is.
 *
 * Finds the scarlet coliseum, and builds it on the spot if it is missing.
 */
public final class ColiseumLocator {
    /** Key of the scarlet coliseum structure. */
    public static final ResourceKey<Structure> KEY = ResourceKey.m_135785_(Registries.f_256944_,
            MelvaDexMod.id("scarlet_coliseum"));

    private ColiseumLocator() {
    }

    /** Offsets and facings of places around the coliseum. */
    public enum Spot {
        ALTAR(3, 0, 3, 135.0F),
        GATE(0, 0, 21, 180.0F),
        STANDS(0, 5, 21, 180.0F),
        OUTSIDE(0, 0, 44, 180.0F),
        ABOVE(0, 34, 26, 180.0F);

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

    /** The coliseum site the atlas has nearest the origin, or the default position. */
    public static BlockPos center() {
        // Only sites within 60,000 blocks of the origin count. The y of the result is always 0, so
        // callers must find the height.
        final BossSites.Site site = AtlasHolder.get().sites.nearest(0.0, 0.0, BossSites.Kind.COLISEUM, 60_000.0);
        return site == null ? ModDimensions.COLISEUM : new BlockPos(site.x(), 0, site.z());
    }

    /** The coliseum's blood altar, or null if there is none. */
    @Nullable
    public static BlockPos altar(ServerLevel aurelia) {
        // The piece the generator put down, if there is one.
        final Structure ring = aurelia.m_9598_().m_175515_(Registries.f_256944_).m_6246_(KEY);
        final BlockPos c = center();
        // The structure can be missing from the registry. Then only the column search below is
        // tried.
        final StructureStart start = ring == null ? null
                : aurelia.m_46819_(c.m_123341_() >> 4, c.m_123343_() >> 4, ChunkStatus.f_62315_)
                        .m_213652_(ring);
        if (start != null && start.m_73603_()) {
            for (final StructurePiece p : start.m_73602_()) {
                if (p instanceof AureliaPiece piece && piece.module().equals("scarlet_coliseum")) {
                    // The altar sits one block above the coliseum piece's origin.
                    return piece.origin().m_7494_();
                }
            }
        }
        // Otherwise search the column at the center for the altar block.
        final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(c.m_123341_(), aurelia.m_151558_() - 1, c.m_123343_());
        aurelia.m_46865_(p);
        while (p.m_123342_() > aurelia.m_141937_()) {
            // Immutable copy, since p keeps moving. The highest altar in the column is returned.
            if (aurelia.m_8055_(p).m_60713_(ModBlocks.BLOOD_ALTAR.get())) return p.m_7949_();
            p.m_122184_(0, -1, 0);
        }
        return null;
    }

    /**
     * Build the coliseum here and now, on the ground as it stands.
     *
     * Returns the new altar, or null if one already existed or the coliseum
     * could not be placed.
     */
    @Nullable
    public static BlockPos raise(ServerLevel aurelia) {
        // Returns null when an altar already exists, so this cannot be used to look one up.
        if (altar(aurelia) != null) return null;
        final Layouts.Layout layout = Layouts.get("scarlet_coliseum");
        final Modules.Module module = Modules.get("scarlet_coliseum");
        if (layout == null || module == null) return null;

        final BlockPos c = center();
        // Offsets from the site: b[0], b[1], b[2] are the minimum x, y, z and b[3], b[4], b[5] the
        // maximum.
        final int[] b = module.bounds(new CompoundTag());
        // Load every chunk the module covers.
        for (int cx = (c.m_123341_() + b[0]) >> 4; cx <= (c.m_123341_() + b[3]) >> 4; cx++) {
            for (int cz = (c.m_123343_() + b[2]) >> 4; cz <= (c.m_123343_() + b[5]) >> 4; cz++) {
                aurelia.m_6325_(cx, cz);
            }
        }

        final BlockPos site = layout.site(c.m_123341_(), c.m_123343_(), (x, z) -> {
            final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x,
                    aurelia.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
            // Read down past tagged blocks and replaceable blocks to the ground.
            while (p.m_123342_() > aurelia.m_141937_() && (aurelia.m_8055_(p).m_204336_(BlockTags.f_13106_)
                    || aurelia.m_8055_(p).m_247087_())) {
                p.m_122184_(0, -1, 0);
            }
            return p.m_123342_();
        });
        // Without a site, nothing is built and the ground is left as it was.
        if (site == null) return null;

        // Shape the ground around the site to the site's height.
        ease(aurelia, site);

        // Depends only on the world seed, so each chunk's build below gets the same seed.
        final long seed = aurelia.m_7328_() ^ 0x52494E47L;
        for (int cx = (c.m_123341_() + b[0]) >> 4; cx <= (c.m_123341_() + b[3]) >> 4; cx++) {
            for (int cz = (c.m_123343_() + b[2]) >> 4; cz <= (c.m_123343_() + b[5]) >> 4; cz++) {
                final BoundingBox chunk = new BoundingBox(cx << 4, aurelia.m_141937_(), cz << 4,
                        (cx << 4) + 15, aurelia.m_151558_() - 1, (cz << 4) + 15);
                // Each call is limited to one chunk's box. All calls share the same site, rotation
                // and seed.
                module.build(new Canvas(aurelia, chunk, site, Rotation.NONE, seed), new CompoundTag());
            }
        }
        // Connect walls, bars and fences to their neighbours.
        for (final BlockPos p : BlockPos.m_121940_(site.m_7918_(b[0], b[1], b[2]), site.m_7918_(b[3], b[4], b[5]))) {
            final BlockState s = aurelia.m_8055_(p);
            final Block block = s.m_60734_();
            if (block instanceof WallBlock || block instanceof IronBarsBlock || block instanceof FenceBlock) {
                final BlockState joined = Block.m_49931_(s, aurelia, p);
                if (joined != s) aurelia.m_7731_(p, joined, 2);
            }
        }
        // Looked up again: null if the module placed no altar.
        return altar(aurelia);
    }

    /**
     * Blend the ground within 58 blocks of the site toward the site's height:
     * level with it within 30 blocks, easing back to the natural ground
     * beyond. Blocks above the new height are cleared, blocks below it filled.
     */
    private static void ease(ServerLevel level, BlockPos site) {
        final int reach = 58;
        final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                final double r = Math.sqrt(dx * dx + dz * dz);
                if (r > reach) continue;
                // Full weight within 30 blocks, falling smoothly to none at the edge.
                final double t = r <= 30 ? 1.0 : 1.0 - (r - 30) / 28.0;
                // Smoothstep. At r = 44, t = 0.5 and w = 0.5. With ground at 70 and the site at
                // 80, the target is 75.
                final double w = t * t * (3.0 - 2.0 * t);
                final int x = site.m_123341_() + dx;
                final int z = site.m_123343_() + dz;
                final int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                p.m_122178_(x, top, z);
                // Look down through soft cover to the real ground.
                int g = top;
                while (g > level.m_141937_() + 1 && soft(level.m_8055_(p))) {
                    p.m_122184_(0, -1, 0);
                    g--;
                }
                final int want = (int) Math.round(g + (site.m_123342_() - g) * w);
                if (want == g) continue;
                // Clear everything above the new height, then fill up to it.
                for (int y = top; y > Math.min(g, want); y--) {
                    p.m_122178_(x, y, z);
                    final BlockState s = level.m_8055_(p);
                    // Air and fluids are left in place. Only other blocks are removed.
                    if (s.m_60795_() || !s.m_60819_().m_76178_()) continue;
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
                for (int y = g + 1; y <= want; y++) {
                    p.m_122178_(x, y, z);
                    // The top three blocks get one block type and everything deeper gets the
                    // other. The top one is then replaced just below.
                    level.m_7731_(p, (y > want - 3 ? Blocks.f_50493_ : ModBlocks.AURELITE.get()).m_49966_(),
                            2);
                }
                p.m_122178_(x, want, z);
                // Also set when the ground is lowered, so the new top always gets a surface block.
                final boolean wet = !level.m_6425_(p.m_7494_()).m_76178_() || want < 62;
                level.m_7731_(p, (wet ? Blocks.f_49994_ : Blocks.f_50440_).m_49966_(), 2);
            }
        }
    }

    /** Material the ground is read through rather than treated as the surface. */
    private static boolean soft(BlockState s) {
        // Any block holding fluid counts as soft, as well as air, replaceable and either tag.
        return s.m_60795_() || s.m_247087_() || !s.m_60819_().m_76178_()
                || s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_);
    }

    /**
     * The nearest spot within twelve blocks up or down of {@code at} with
     * something solid below and room for two blocks above, or {@code at} if
     * none is found.
     */
    public static BlockPos footing(ServerLevel level, BlockPos at) {
        for (int i = 0; i <= 24; i++) {
            // Offsets go 0, +1, -1, +2, -2, up to +12 and -12. Higher is tried first at each
            // distance.
            final BlockPos p = at.m_6630_((i + 1) / 2 * (i % 2 == 0 ? -1 : 1));
            // Any collision shape below counts, not only a full block.
            if (!level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()
                    && level.m_8055_(p).m_60812_(level, p).m_83281_()
                    && level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()) {
                return p;
            }
        }
        return at;
    }
}
