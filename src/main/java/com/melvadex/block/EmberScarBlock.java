package com.melvadex.block;

import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.registry.ModBlocks;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Ember Scar — a thin layer of ash left behind by fire.
 *
 *  Each scar may be burning (LIT): scheduled ticks step a lit scar down to
 *  unlit ash and later remove it, so the scar IS its life timer. Lit scars
 *  hurt and ignite living things standing in them.
 *
 *  Placement is VERTICAL COLUMNS: each probe searches a few blocks up and
 *  down for sturdy ground to settle on. */
public class EmberScarBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

    /** Thin, flush ash shell, one pixel high. */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 1, 16);

    /** Each level's refreshed scars: the game time each now lasts until, by position. */
    private static final Map<ServerLevel, Long2LongOpenHashMap> LASTING = new WeakHashMap<>();

    public EmberScarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT);
    }

    /* --- placement ------------------------------------------------------- */

    /**
     * Lay one scar at pos, refreshing rather than stacking: an existing scar is
     * relit if asked and gets its tick rescheduled. A new scar needs air at pos
     * and sturdy ground below. Returns whether one now stands there.
     */
    public static boolean lay(ServerLevel level, BlockPos pos, boolean lit, int life) {
        BlockState current = level.m_8055_(pos);
        Block ash = ModBlocks.EMBER_SCAR.get();
        if (current.m_60713_(ash)) {
            if (lit && !current.m_61143_(LIT)) {
                level.m_7731_(pos, current.m_61124_(LIT, true), 2);
            }
            // a tick already pending keeps its time: it finds the new end here and waits on
            LASTING.computeIfAbsent(level, k -> new Long2LongOpenHashMap()).put(pos.m_121878_(), level.m_46467_() + life);
            level.m_186460_(pos, ash, life);
            return true;
        }
        BlockState shell = ash.m_49966_().m_61124_(LIT, lit);
        if (current.m_60795_() && shell.m_60710_(level, pos)) {
            // the life tick goes first, so onPlace finds it and schedules no other
            level.m_186460_(pos, ash, life);
            level.m_7731_(pos, shell, 2);
            return true;
        }
        return false;
    }

    /** The downward probe: from two blocks above a point to two below, settle on
     *  the first spot that will have us. Returns whether a scar now stands in the
     *  column. */
    private static boolean column(ServerLevel level, int x, int y, int z, boolean lit, int life) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = 2; dy >= -2; dy--) {
            cursor.m_122178_(x, y + dy, z);
            if (lay(level, cursor, lit, life)) return true;
        }
        return false;
    }

    /**
     * A stroke of fire along the aim ray, kept at the starting height: steps half
     * a block at a time and probes each newly crossed column once, with a little
     * random extra life per column.
     */
    public static void line(ServerLevel level, Vec3 from, Vec3 dir, double length, boolean lit, int life) {
        long last = Long.MIN_VALUE;
        for (double d = 0; d <= length; d += 0.5) {
            BlockPos cell = BlockPos.m_274561_(
                    from.f_82479_ + dir.f_82479_ * d, from.f_82480_ + 0.2, from.f_82481_ + dir.f_82481_ * d);
            long key = BlockPos.m_121882_(cell.m_123341_(), 0, cell.m_123343_());
            if (key == last) continue;
            last = key;
            column(level, cell.m_123341_(), cell.m_123342_(), cell.m_123343_(), lit,
                    life + level.f_46441_.m_188503_(30));
        }
    }

    /**
     * A disc of scars at one height. The stamp is NOISY, not round: ash is
     * densest toward the center, thins outward, and the rim erodes into islands
     * instead of drawing a perfect circle. No new row is started once 400 scars
     * have been laid.
     */
    public static void disc(ServerLevel level, Vec3 center, double radius, float density, boolean lit, int life) {
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.m_274561_(center.f_82479_, center.f_82480_ + 0.2, center.f_82481_);
        int laid = 0;
        for (int dx = -r; dx <= r && laid < 400; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz) / radius;
                if (d > 1) continue;
                // deterministic ground-grain hash: the same cell always makes
                // the same decision
                if (grain(c.m_123341_() + dx, c.m_123343_() + dz) > density * (1.15 - d * 0.6)) continue;
                if (column(level, c.m_123341_() + dx, c.m_123342_(), c.m_123343_() + dz, lit,
                        life + level.f_46441_.m_188503_(40)))
                    laid++;
            }
        }
    }

    /** Stable 16-bit grain in [0, 1] for a ground cell (integer hash). */
    private static float grain(int x, int z) {
        long h = x * 73428767L + z * 912931L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        h ^= h >>> 16;
        return (h & 0xFFFF) / 65535f;
    }

    /** Remove scars in a box around center. */
    public static void drain(ServerLevel level, BlockPos center, int radius, int height) {
        BlockPos from = center.m_7918_(-radius, -height, -radius);
        BlockPos to = center.m_7918_(radius, height, radius);
        Block ash = ModBlocks.EMBER_SCAR.get();
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            if (level.m_8055_(pos).m_60713_(ash))
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    /* --- lifecycle ------------------------------------------------------- */

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        if (!level.f_46443_ && !level.m_183326_().m_183582_(pos, this))
            level.m_186460_(pos, this, 200);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        Long2LongOpenHashMap lasting = LASTING.get(level);
        long left = (lasting == null ? 0L : lasting.remove(pos.m_121878_())) - level.m_46467_();
        if (left > 0) {
            level.m_186460_(pos, this, (int) left);
            return;
        }
        if (state.m_61143_(LIT)) {
            // the fire goes out: unlit ash remains a little longer
            level.m_7731_(pos, state.m_61124_(LIT, false), 2);
            level.m_186460_(pos, this, 60 + random.m_188503_(40));
        } else {
            // the ash fades away
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState,
                                  LevelAccessor level, BlockPos pos, BlockPos facingPos) {
        return facing == Direction.DOWN && !state.m_60710_(level, pos)
                ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.f_46443_ || !state.m_61143_(LIT)) return;
        // once a second per entity, staggered by entity id
        if (entity instanceof LivingEntity living
                && !(living instanceof HollowAldricEntity)
                && !living.m_5825_()
                && (level.m_46467_() + living.m_19879_()) % 20 == 0) {
            if (living.m_6469_(level.m_269111_().m_269047_(), 2f))
                living.m_20254_(2);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.m_61143_(LIT)) {
            if (random.m_188503_(30) == 0)
                level.m_7106_(ParticleTypes.f_123762_,
                        pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.1,
                        pos.m_123343_() + random.m_188500_(), 0, 0.02, 0);
            return;
        }
        if (random.m_188503_(3) == 0)
            level.m_7106_(ParticleTypes.f_175834_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.12,
                    pos.m_123343_() + random.m_188500_(), 0, 0.01 + random.m_188500_() * 0.02, 0);
        if (random.m_188503_(9) == 0)
            level.m_7106_(ParticleTypes.f_123756_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.15,
                    pos.m_123343_() + random.m_188500_(), 0, 0, 0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
