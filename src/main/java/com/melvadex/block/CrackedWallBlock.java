package com.melvadex.block;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A cracked false wall sealing a hidden room. It is weak enough to mine, and a blow or a shot
 * against it brings down the whole connected patch of cracked wall (up to {@code MAX_WALL}) at once.
 */
public class CrackedWallBlock extends Block {

    private static final int MAX_WALL = 32;

    public CrackedWallBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {
        if (level instanceof ServerLevel server) crumble(server, pos);
    }

    @Override
    public void m_5581_(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        if (level instanceof ServerLevel server) crumble(server, hit.m_82425_());
    }

    /** Brings down the cracked wall connected to {@code start}; false when there is none there. */
    public static boolean crumble(ServerLevel level, BlockPos start) {
        BlockState first = level.m_8055_(start);
        if (!(first.m_60734_() instanceof CrackedWallBlock)) return false;
        Block wall = first.m_60734_();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start.m_7949_());
        while (!queue.isEmpty() && seen.size() < MAX_WALL) {
            BlockPos p = queue.poll();
            if (!level.m_8055_(p).m_60713_(wall) || !seen.add(p)) continue;
            for (Direction d : Direction.values()) queue.add(p.m_121945_(d));
        }
        for (BlockPos p : seen) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, first),
                    p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 10, 0.3, 0.3, 0.3, 0.05);
            level.m_7471_(p, false);
        }
        level.m_5594_(null, start, SoundEvents.f_11978_, SoundSource.BLOCKS, 1.2F, 0.7F);
        return true;
    }
}
