/*
 * A stepped-on trap driven by the STAGE property and scheduled ticks. A non-creative player on an
 * armed glyph sets stage 1, shows a warning circle and schedules a tick DELAY ticks later. That
 * tick erupts, sets stage 2 and schedules one more tick REARM ticks later. The last tick returns
 * to stage 0. Steps only count in stage 0, so a glyph that is waiting or cooling down ignores
 * them.
 */
package com.melvadex.block;

import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 霜之箓 —— 地面刻痕陷阱：非创造模式的玩家踏上后显出预警圈，
 * 延迟片刻后喷发冰霜，伤害、减速并冻结上方的生物，随后冷却一段时间再重新布防。
 */
public class FrostGlyphBlock extends Block {
    /** 0 待触发  1 已触发、等待喷发  2 喷发后冷却中。 */
    public static final IntegerProperty STAGE = IntegerProperty.m_61631_("stage", 0, 2);

    private static final int DELAY = 14; // 踏入到喷发的 tick 数
    private static final int REARM = 60; // 喷发到重新布防的 tick 数

    public FrostGlyphBlock(BlockBehaviour.Properties p) {
        super(p);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(STAGE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(STAGE);
    }

    /** 只有非创造模式的玩家踏入才会触发。 */
    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        // The check on the side, the stage and the player keeps mobs and creative players from
        // setting it off, and keeps a second step from setting it again.
        if (!level.f_46443_ && state.m_61143_(STAGE) == 0
                && entity instanceof Player p && !p.m_7500_()) {
            // Flag 3 sends the change to clients and also updates the neighbours.
            level.m_7731_(pos, state.m_61124_(STAGE, 1), 3);
            level.m_186460_(pos, this, DELAY);
            // The circle lasts exactly DELAY ticks, so it fades as the eruption fires.
            Vfx.telegraphCircle(level, Vec3.m_82539_(pos.m_7494_()).m_82520_(0, 0.03, 0), 1.8f)
                    .color(0xFF7FD8FF).color2(0xFF1C4A90).duration(DELAY).send();
            level.m_5594_(null, pos, ModSounds.BLOCK_FROST_GLYPH.get(), SoundSource.BLOCKS, 1f, 1f);
        }
        // The parent step logic still runs for every entity, whether or not the trap fired.
        super.m_141947_(level, pos, state, entity);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource r) {
        // A scheduled tick that finds stage 0 does nothing. A full cycle from step to rearm takes
        // 14 + 60 = 74 ticks.
        int s = state.m_61143_(STAGE);
        if (s == 1) {
            erupt(level, pos, Vec3.m_82539_(pos.m_7494_()));
            level.m_7731_(pos, state.m_61124_(STAGE, 2), 3);
            level.m_186460_(pos, this, REARM);
        } else if (s == 2) {
            level.m_7731_(pos, state.m_61124_(STAGE, 0), 3);
        }
    }

    /** 喷发：特效 + 音效，并对上方一格范围内的生物造成伤害、缓慢和冻结。 */
    private static void erupt(ServerLevel level, BlockPos pos, Vec3 c) {
        Vfx.burst(level, c, 26, 0.3f, 0.4f, 4, 2).color(0xFFA6E8FF).send();
        Vfx.ring(level, c, 0.3f, 2.4f, 0.6f).style(0).duration(14).send();
        Vfx.flash(level, c.m_82520_(0, 0.6, 0), 1.6f).style(0).duration(10).send();
        level.m_5594_(null, pos, ModSounds.BOSS_SPIKE_ERUPT.get(), SoundSource.BLOCKS, 0.9f, 1.2f);
        // The search box is the block above, grown 1.3 horizontally and 1.0 vertically, for a
        // region 3.6 by 3 by 3.6 that includes the glyph's own block.
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                new AABB(pos.m_7494_()).m_82377_(1.3, 1.0, 1.3))) {
            // The slow and the freezing are applied only when the 5-point hit is accepted, so
            // entities that ignore the damage are not chilled.
            if (e.m_6469_(level.m_269111_().m_269109_(), 5.0f)) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
                // 冻结值累加，但不超过完全冻结所需值 + 120
                e.m_146917_(Math.min(e.m_146891_() + 80, e.m_146888_() + 120));
            }
        }
    }
}
