package com.melvadex.block.entity;

import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The vent's own clock: each vent fires on a fixed period, offset by its position, with a warning
 * ring before the flame column rises.
 */
public class FlameVentBlockEntity extends BlockEntity {

    private static final int PERIOD = 90;   // ticks between bursts
    private static final int WARN = 26;     // ticks of telegraph before the column lights: 1.3 s
    private static final int BURST = 18;    // how long a column stands

    private boolean playerNear;

    public FlameVentBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLAME_VENT.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FlameVentBlockEntity vent) {
        if (!(level instanceof ServerLevel server)) return;
        long time = level.m_46467_();

        // Scan for players only every 20 ticks; with nobody near, the vent stays idle.
        if (time % 20L == 0L) {
            // Nearest player within 28 blocks, refreshed every 20 ticks. In between, the last
            // answer stands.
            vent.playerNear = server.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 28.0, false) != null;
        }
        if (!vent.playerNear) return;

        // Spreads vents over the cycle. Example: x=1, z=2 gives 7+26 = 33. floorMod keeps negative
        // coordinates in range: x=-1, z=0 gives 83.
        int offset = Math.floorMod(pos.m_123341_() * 7 + pos.m_123343_() * 13, PERIOD);
        // Always 0..89.
        int phase = Math.floorMod(time + offset, PERIOD);
        Vec3 top = Vec3.m_82539_(pos.m_7494_());

        // The warning fires at phase 46 (90-18-26) and the burst at 72. The column stands for
        // phases 72..89.
        if (phase == PERIOD - BURST - WARN) {
            // a ring marks where the column is about to stand
            Vfx.telegraphCircle(server, top.m_82520_(0, -0.97, 0).m_82520_(0, 1.0, 0), 0.9f).color(0xFFFF6A2A).color2(0xFF801010).duration(WARN).send();
            server.m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.BLOCKS, 0.5f, 0.6f);
        }
        if (phase == PERIOD - BURST) {
            Vfx.pillar(server, top, 0.55f, 3.6f).style(1).duration(BURST).send();
            Vfx.burst(server, top, 14, 0.16f, 0.3f, 9, 2).color(0xFFFF7A2E).send();
            server.m_5594_(null, pos, ModSounds.BLOCK_FLAME_VENT.get(), SoundSource.BLOCKS, 0.9f, 1.0f);
        }

        // While the column stands: burn everything inside it every 4 ticks.
        if (phase >= PERIOD - BURST && phase % 4 == 0) {
            // One block above the vent, stretched 2.5 up and 0.1 out on each side: 1.2 wide and
            // 3.5 tall.
            AABB column = new AABB(pos.m_7494_()).m_82363_(0, 2.5, 0).m_82377_(0.1, 0.0, 0.1);
            for (LivingEntity e : server.m_45976_(LivingEntity.class, column)) {
                if (e.m_6469_(server.m_269111_().m_269387_(), 4.0f)) {
                    e.m_20254_(3);
                }
            }
        }
    }
}
