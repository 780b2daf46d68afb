/*
 * Lantern with a right-click pulse and a passive glow while held. On the server, use applies an
 * effect to every living entity within a 9-block horizontal circle reaching 4 blocks up and down.
 * Of those, it hurts and debuffs the ones of one mob type that BladeSkills.canHit allows, sparing
 * waiting CryptMobs. It then marks up to 24 IllusoryWallBlocks near the player, sends visuals and
 * a sound, and starts a 500-tick cooldown. While in either hand it pulses GraveGlowBlock every
 * fourth tick.
 */
package com.melvadex.item;

import com.melvadex.block.GraveGlowBlock;
import com.melvadex.block.IllusoryWallBlock;
import com.melvadex.entity.crypt.CryptMob;
import com.melvadex.entity.keeper.CryptKeeperEntity;
import com.melvadex.item.skill.BladeSkills;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class KeepersLanternItem extends LoreItem {
    private static final int COOLDOWN = 500;
    private static final float RADIUS = 9.0F;

    public KeepersLanternItem(Properties properties) {
        super(properties, false);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer p)) {
            // On the client, use passes with no effect; all work happens on the server.
            return InteractionResultHolder.m_19090_(stack);
        }
        Vec3 c = p.m_20182_();
        // The query box extends RADIUS on x and z beyond the bounding box, so its corners hold
        // entities outside the circle; the check below removes them.
        for (LivingEntity e : server.m_6443_(LivingEntity.class, p.m_20191_().m_82377_((double) RADIUS, 4.0, (double) RADIUS),
                e1 -> e1 != p && e1.m_6084_())) {
            // Compares squared horizontal distance: an entity 6 blocks east and 7 north gives 36 +
            // 49 = 85, which exceeds 81, so it is skipped even though both offsets fit in the box.
            if (e.m_20182_().m_82546_(c).m_82542_(1.0, 0.0, 1.0).m_82556_() > (double) (RADIUS * RADIUS)) {
                continue;
            }
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 160, 0, false, false));
            // Waiting CryptMobs still get the first effect but are spared the damage and debuffs.
            if (e instanceof CryptMob waiting && waiting.isWaiting()) {
                continue;
            }
            if (e.m_6336_() == MobType.f_21641_ && BladeSkills.canHit(p, e)) {
                // CryptKeeperEntity takes 4 damage and others 7; the damage source is built with
                // the player passed twice.
                e.m_6469_(p.m_269291_().m_269104_(p, p), e instanceof CryptKeeperEntity ? 4.0F : 7.0F);
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
                Vfx.burst(server, e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.6, 0.0), 10, 0.1F, 0.6F, 16, 0).color(-9123752).send();
            }
        }
        int walls = 0;
        BlockPos at = p.m_20183_();
        // Scans the 17 × 7 × 17 box from (-8, -2, -8) to (8, 4, 8) around the player's block;
        // walls caps the bursts at 24, so a dense cluster sends at most 24.
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-8, -2, -8), at.m_7918_(8, 4, 8))) {
            if (walls < 24 && server.m_8055_(pos).m_60734_() instanceof IllusoryWallBlock) {
                walls++;
                Vfx.burst(server, Vec3.m_82512_(pos), 6, 0.04F, 0.5F, 16, 0).color(-4132198).send();
            }
        }
        Vfx.shockwave(server, c.m_82520_(0.0, 0.1, 0.0), 0.5F, RADIUS, 0.8F).color(-4132198).color2(-9123752).duration(18).send();
        Vfx.flash(server, c.m_82520_(0.0, 1.4, 0.0), 2.2F).color(-4132198).duration(8).send();
        server.m_5594_(null, p.m_20183_(), ModSounds.ITEM_KEEPERS_LANTERN.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
        // The cooldown is keyed by this item, so every KeepersLanternItem stack the player has
        // waits 500 ticks.
        p.m_36335_().m_41524_(this, COOLDOWN);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof LivingEntity living)) {
            return;
        }
        // Acts every fourth tick, only for the stack in a hand, and not while m_5833_ returns
        // true.
        if (entity.f_19797_ % 4 != 0 || (living.m_21205_() != stack && living.m_21206_() != stack) || living.m_5833_()) {
            return;
        }
        // Fall back to the feet position when nothing glows at eye height
        if (!GraveGlowBlock.pulse(server, BlockPos.m_274446_(living.m_146892_()), 14)) {
            GraveGlowBlock.pulse(server, living.m_20183_(), 14);
        }
    }
}
