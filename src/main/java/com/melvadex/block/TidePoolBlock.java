package com.melvadex.block;

import com.melvadex.registry.ModBlocks;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin sheet of water on the floor. Living entities inside it count as soaked for a short
 * while and stop burning; the pool disappears on its scheduled tick.
 */
public class TidePoolBlock extends Block {
    public static final String SOAKED_UNTIL = "cw_soaked_until";
    private static final VoxelShape SHAPE = m_49796_(0, 0, 0, 16, 1.5, 16);
    /** Each level's refreshed pools: the game time each now lasts until, by position. */
    private static final Map<ServerLevel, Long2LongOpenHashMap> LASTING = new WeakHashMap<>();

    public TidePoolBlock(Properties properties) { super(properties); }

    /**
     * Lays a pool at pos, or refreshes the one already there, so that it expires after life ticks.
     * Returns whether a pool is there afterwards.
     */
    public static boolean lay(ServerLevel level, BlockPos pos, int life) {
        BlockState here = level.m_8055_(pos);
        if (here.m_60713_(ModBlocks.TIDE_POOL.get())) {
            // a tick already pending keeps its time: it finds the new end here and waits on
            LASTING.computeIfAbsent(level, k -> new Long2LongOpenHashMap()).put(pos.m_121878_(), level.m_46467_() + life);
            level.m_186460_(pos, here.m_60734_(), life);
            return true;
        }
        BlockState pool = ModBlocks.TIDE_POOL.get().m_49966_();
        if (here.m_60795_() && pool.m_60710_(level, pos)) {
            // the life tick goes first, so onPlace finds it and schedules no other
            level.m_186460_(pos, pool.m_60734_(), life);
            level.m_7731_(pos, pool, 2);
            return true;
        }
        return false;
    }

    /**
     * Lays pools over a disc with a ragged edge around center, trying up to two blocks above and
     * below each column. No new columns are started once 900 pools are laid. Returns the count.
     */
    public static int flood(ServerLevel level, BlockPos center, double radius, float density,
                            int life, RandomSource random) {
        int laid = 0;
        int r = (int) Math.ceil(radius);
        // Density 0..1 widens the disc from half to the full radius; the outer band is cut by grain.
        double reach = 0.5 + 0.5 * Math.min(1.0f, density);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r && laid < 900; dx++)
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                double edge = (reach - d / radius) / 0.30;
                if (edge <= 0) continue;
                if (edge < 1 && grain(center.m_123341_() + dx, center.m_123343_() + dz) > edge) continue;
                for (int dy = 2; dy >= -2; dy--) {
                    at.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (lay(level, at, life + random.m_188503_(60))) { laid++; break; }
                }
            }
        return laid;
    }

    /** Hash of a column position mapped to [0, 1]; the same column always gives the same value. */
    private static float grain(int x, int z) {
        long h = x * 341873128712L + z * 132897987541L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        h ^= h >>> 16;
        return (h & 0xFFFFL) / 65535.0f;
    }

    /** Removes every pool in the box around center. */
    public static void drain(ServerLevel level, BlockPos center, int radius, int height) {
        for (BlockPos p : BlockPos.m_121940_(
                center.m_7918_(-radius, -height, -radius), center.m_7918_(radius, height, radius)))
            if (level.m_8055_(p).m_60713_(ModBlocks.TIDE_POOL.get()))
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
    }

    public static boolean isSoaked(LivingEntity e) {
        return e.m_20069_() || e.getPersistentData().m_128454_(SOAKED_UNTIL) > e.m_9236_().m_46467_();
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        if (!level.f_46443_ && !level.m_183326_().m_183582_(pos, this))
            level.m_186460_(pos, this, 300); // pools placed without a schedule still expire
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        Long2LongOpenHashMap lasting = LASTING.get(level);
        long left = (lasting == null ? 0L : lasting.remove(pos.m_121878_())) - level.m_46467_();
        if (left > 0) {
            level.m_186460_(pos, this, (int) left);
            return;
        }
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour,
                              net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos from) {
        return dir == Direction.DOWN && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        if (!level.f_46443_) {
            living.getPersistentData().m_128356_(SOAKED_UNTIL, level.m_46467_() + 20);
            // A soaking puts out fire.
            if (living.m_6060_()) living.m_20095_();
        }
        // Players walking through the pool are slowed horizontally.
        if (living instanceof net.minecraft.world.entity.player.Player && living.m_20096_())
            living.m_20256_(living.m_20184_().m_82542_(0.92, 1, 0.92));
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (random.m_188503_(14) == 0)
            level.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123772_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 0.12, pos.m_123343_() + random.m_188500_(),
                    0, 0.01, 0);
    }

    @Override public boolean m_6104_(BlockState s, BlockState n, Direction d) { return n.m_60713_(this) || super.m_6104_(s, n, d); }
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }
}
