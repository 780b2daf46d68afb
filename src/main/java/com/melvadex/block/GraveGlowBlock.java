/*
 * An invisible light block with no outline, held in place by a per-level map from packed position
 * to expiry game time. pulse places the block or refreshes an existing one. Each scheduled tick
 * either waits again until the stored time has passed, or drops the entry and turns the block to
 * air. onPlace schedules a fallback tick when the block was placed without one. If no expiry was
 * stored, that first tick clears the block.
 */
package com.melvadex.block;

import com.melvadex.registry.ModBlocks;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 墓灯 —— 不可见的临时光源方块：由 pulse 放置，到时自行变回空气。
 */
public class GraveGlowBlock extends Block {
    public GraveGlowBlock(BlockBehaviour.Properties p) { super(p); }

    /** 每个世界各自记一份灯的熄灭时刻（按方块坐标的 long 值索引）。 */
    private static final Map<ServerLevel, Long2LongOpenHashMap> LASTING = new WeakHashMap<>();

    /** 在 pos 放一盏亮 ticks 的墓灯；pos 既非空气也非墓灯时什么都不做并返回 false。 */
    public static boolean pulse(ServerLevel level, BlockPos pos, int ticks) {
        // A position holding any other block is left alone, so a pulse never overwrites a real
        // block.
        BlockState here = level.m_8055_(pos);
        Block glow = ModBlocks.GRAVE_GLOW.get();
        boolean glowing = here.m_60713_(glow);
        if (!glowing && !here.m_60795_()) return false;
        // 已亮则只刷新熄灭时刻，由现有的计划 tick 接着检查
        LASTING.computeIfAbsent(level, k -> new Long2LongOpenHashMap())
                .put(pos.m_121878_(), level.m_46467_() + ticks);
        // Only a fresh placement schedules a tick; a refresh relies on the tick that is already
        // pending.
        if (!glowing) {
            // Flag 2 sends the change to clients without updating the neighbours.
            level.m_7731_(pos, glow.m_49966_(), 2);
            level.m_186460_(pos, glow, ticks);
        }
        return true;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // 兜底：没有计划 tick 时（如指令/结构放置），20 tick 后检查是否该熄灭
        if (!level.f_46443_ && !level.m_183326_().m_183582_(pos, this))
            level.m_186460_(pos, this, 20);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource r) {
        var lasting = LASTING.get(level);
        // A missing level map or position reads as 0, so left comes out negative and the block is
        // cleared.
        long until = lasting == null ? 0L : lasting.get(pos.m_121878_());
        long left = until - level.m_46467_();
        if (left > 0) {
            // 尚未到期：再排一次计划 tick（单次最多 200 tick）
            level.m_186460_(pos, this, (int) Math.min(left, 200));
            return;
        }
        // The entry is removed before the block goes, so the map does not keep expired positions.
        if (lasting != null) lasting.remove(pos.m_121878_());
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter w, BlockPos p, CollisionContext c) { return Shapes.m_83040_(); }

    @Override
    public boolean m_7420_(BlockState s, BlockGetter w, BlockPos p) { return true; }

    @Override
    public float m_7749_(BlockState s, BlockGetter w, BlockPos p) { return 1.0F; }
}
