/*
 * A wall that vanishes when attacked, right-clicked or hit by a projectile; all three entry points
 * call dispel on the server. dispel does a breadth-first search over the six neighbours of blocks
 * that are exactly the same block as the start, up to MAX_WALL of them. It removes each one with a
 * small burst, then plays one flash and one sound at the start. If the trigger came from a player,
 * it also sends them a status message and an advancement. The ambient tick sometimes lets a mote
 * drift out of a side that faces air.
 */
package com.melvadex.block;

import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;
import com.melvadex.vfx.Vfx;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 幻壁 —— 被攻击、右键或被抛射物击中时消散。
 * 每次消散与它【直接或间接相连】的一整块同类幻壁，单次数量有上限（MAX_WALL），
 * 幻壁很大时需要从不同位置分别触发才能全部清除。
 */
public class IllusoryWallBlock extends Block {
    /**
     * This is the most blocks one dispel can remove; a larger wall keeps the rest until it is
     * triggered again.
     */
    private static final int MAX_WALL = 64;

    public IllusoryWallBlock(BlockBehaviour.Properties p) { super(p); }

    @Override
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {
        if (level instanceof ServerLevel sl) dispel(sl, pos, player);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level instanceof ServerLevel sl) dispel(sl, pos, player);
        // The result depends on the side: the client reports success, and the server reports a
        // consumed click.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_5581_(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        // A projectile counts as the player's only when its owner is a player. Any other owner
        // passes null, so no message or advancement follows.
        if (level instanceof ServerLevel sl)
            dispel(sl, hit.m_82425_(), projectile.m_19749_() instanceof Player pl ? pl : null);
    }

    /** 从 start 出发，展开与之相连的【同类】幻壁（上限 MAX_WALL），全部消散。 */
    public static boolean dispel(ServerLevel level, BlockPos start, @Nullable Player by) {
        BlockState first = level.m_8055_(start);
        // It returns false when the start is no longer a wall, for example if an earlier dispel
        // already removed it.
        if (!(first.m_60734_() instanceof IllusoryWallBlock)) return false;
        // The fill matches this exact block, so a different block of the same class stops the
        // spread.
        Block wall = first.m_60734_();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // An immutable copy is queued, so the positions stored in seen cannot change.
        queue.add(start.m_7949_());
        // The search stops as soon as seen reaches the cap. Example: an 8 by 8 by 2 wall of 128
        // blocks loses 64, and the unvisited entries left in the queue are dropped.
        while (!queue.isEmpty() && seen.size() < MAX_WALL) {
            BlockPos p = queue.poll();
            // Positions that are not walls, or were reached again through another neighbour, are
            // skipped before being counted.
            if (!level.m_8055_(p).m_60713_(wall) || !seen.add(p)) continue;
            // All six directions are queued, including up and down, so stacked walls dispel
            // together.
            for (Direction d : Direction.values()) queue.add(p.m_121945_(d));
        }
        for (BlockPos p : seen) {
            level.m_7471_(p, false);
            Vfx.burst(level, Vec3.m_82512_(p), 8, 0.05f, 0.5f, 12, 0).color(0xFFE8E0C8).send();
        }
        Vfx.flash(level, Vec3.m_82512_(start), 2.0f).color(0xFFE8E0C8).color2(0xFF8A7A5A).duration(14).send();
        level.m_5594_(null, start, ModSounds.CRYPT_ILLUSION.get(), SoundSource.BLOCKS, 1.2f, 1.0f);
        // A null or client-only player gets no message and no advancement, but the wall still
        // dispels.
        if (by instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237115_("message.melvadex.illusory_wall")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
            ModAdvancements.award(sp, "illusory_wall");
        }
        return true;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        // About one ambient tick in seventy goes on past this check.
        if (rng.m_188503_(70) != 0) return;
        Direction d = Direction.Plane.HORIZONTAL.m_235690_(rng);
        // A particle spawns only when the chosen horizontal neighbour is air, so faces buried in
        // other blocks never emit.
        if (level.m_8055_(pos.m_121945_(d)).m_60795_()) {
            // The mote starts 0.55 out from the centre on that side, spread randomly along the
            // face and in height. It drifts slowly outward and slightly upward.
            level.m_7106_(ModParticles.opts(ModParticles.MOTE),
                    pos.m_123341_() + 0.5 + d.m_122429_() * 0.55 + (d.m_122429_() == 0 ? rng.m_188500_() - 0.5 : 0),
                    pos.m_123342_() + rng.m_188500_(),
                    pos.m_123343_() + 0.5 + d.m_122431_() * 0.55 + (d.m_122431_() == 0 ? rng.m_188500_() - 0.5 : 0),
                    d.m_122429_() * 0.01, 0.005, d.m_122431_() * 0.01);
        }
    }
}
