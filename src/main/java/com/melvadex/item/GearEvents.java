/*
 * Forge handlers for gear effects that live outside any one item's own callbacks. On each
 * server-side hurt event, a held SkillSwordItem passive reacts to direct hits first. Next, two
 * ward effects scale damage. Then, if the victim is a player, STARLESS and REGALIA set bonuses
 * (four pieces, or two of each) cut certain damage types and strike back, and a full AURELIAN set
 * triggers a ward when a hit would drop health below 30%. Each cut multiplies the event's amount
 * in turn, so later checks see the reduced value. The tick handler runs every fifth tick to send
 * set visuals and reset a counter for REGALIA.
 */
package com.melvadex.item;

import com.melvadex.entity.boss.BossActor;
import com.melvadex.registry.ModEffects;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GearEvents {
    /**
     * Persistent-data key holding the game time from which the AURELIAN ward may fire again.
     */
    private static final String WARD_COOLDOWN = "melvadex_lumen_ward";
    private static final int WARD_COOLDOWN_TICKS = 1200;

    private GearEvents() {
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) {
            return;
        }
        DamageSource source = event.getSource();

        // Both source entities must be the same player, which leaves out hits delivered by a
        // different entity such as a projectile.
        if (source.m_7639_() instanceof ServerPlayer attacker && source.m_7640_() == attacker) {
            ItemStack stack = attacker.m_21205_();
            if (stack.m_41720_() instanceof SkillSwordItem sword && sword.passive() != null) {
                sword.passive().onHit(event, attacker, stack);
            }
        }

        // A source with both tags is cut by both wards: 0.6 × 0.6 = 0.36 of the damage remains.
        if (source.m_269533_(DamageTypeTags.f_268745_) && victim.m_21023_(ModEffects.EMBERWARD.get())) {
            event.setAmount(event.getAmount() * 0.6F);
        }
        if (source.m_269533_(DamageTypeTags.f_268419_) && victim.m_21023_(ModEffects.RIMEWARD.get())) {
            event.setAmount(event.getAmount() * 0.6F);
        }

        if (!(victim instanceof ServerPlayer player)) {
            return;
        }
        int starless = AureliaArmorItem.pieces(player, ModArmorMaterials.STARLESS);
        int regalia = AureliaArmorItem.pieces(player, ModArmorMaterials.REGALIA);
        // Two pieces of each set grant both set bonuses at reduced strength
        boolean syzygy = starless >= 2 && regalia >= 2;

        // The four-piece set takes precedence over the paired bonus: 10 damage of the listed types
        // becomes 5.5 with four STARLESS pieces but 7.5 when only paired.
        if (starless == 4 || syzygy) {
            if (source.m_269533_(DamageTypeTags.f_268725_) || source.m_269533_(DamageTypeTags.f_268731_)) {
                event.setAmount(event.getAmount() * (starless == 4 ? 0.55F : 0.75F));
            }
            // Bosses are never pushed; the roll succeeds 25% of the time with the full set and 12%
            // when paired.
            if (source.m_7640_() instanceof LivingEntity attacker && attacker != player && !(attacker instanceof BossActor)
                    && player.m_217043_().m_188501_() < (starless == 4 ? 0.25F : 0.12F)) {
                // The push follows the horizontal line from player to attacker; if they are within
                // 0.01 blocks horizontally, the squared length falls below 1.0E-4 and a fixed +Z
                // direction is used so a near-zero vector is not normalised.
                Vec3 push = attacker.m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0);
                push = (push.m_82556_() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : push.m_82541_()).m_82490_(1.1);
                attacker.m_5997_(push.f_82479_, 0.35, push.f_82481_);
                attacker.f_19864_ = true;
                Vfx.shockwave(player.m_9236_(), player.m_20182_(), 0.4F, 3.5F, 1.4F).style(8).duration(10).send();
                player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.ASTRARCH_PUSH.get(), SoundSource.PLAYERS, 0.6F, 1.5F);
            }
        }

        // Same precedence as STARLESS; since syzygy opens both blocks, a paired player gets both
        // 0.75 cuts and both kinds of retaliation.
        if (regalia == 4 || syzygy) {
            if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268419_)) {
                event.setAmount(event.getAmount() * (regalia == 4 ? 0.5F : 0.75F));
            }
            if (source.m_7640_() instanceof LivingEntity attacker && attacker != player) {
                // The full set uses amplifier 1 and a value of 2 for m_20254_; paired uses 0 and
                // 1.
                attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, regalia == 4 ? 1 : 0));
                attacker.m_20254_(regalia == 4 ? 2 : 1);
                Vfx.burst(player.m_9236_(), attacker.m_20182_().m_82520_(0.0, attacker.m_20206_() * 0.6, 0.0), 10, 0.15F, 0.3F, 9, 0)
                        .color(-34258).send();
            }
        }

        // Tests health after this hit, using the amount already cut by the steps above: at 20 max
        // health the threshold is 6, so 10 health taking 5 leaves 5 and triggers the ward.
        if (AureliaArmorItem.wearsFullSet(player, ModArmorMaterials.AURELIAN)
                && player.m_21223_() - event.getAmount() < player.m_21233_() * 0.3F) {
            long now = player.m_9236_().m_46467_();
            long ready = player.getPersistentData().m_128454_(WARD_COOLDOWN);
            if (now >= ready) {
                // The next ready time is written before any effect, so further hits before it is
                // reached, including in the same tick, fail the check above.
                player.getPersistentData().m_128356_(WARD_COOLDOWN, now + WARD_COOLDOWN_TICKS);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 160, 2));
                Vfx.dome(player.m_9236_(), player.m_20182_().m_82520_(0.0, 1.0, 0.0), 0.5F, 1.8F).style(3).duration(20).send();
                Vfx.burst(player.m_9236_(), player.m_20182_().m_82520_(0.0, 1.0, 0.0), 30, 0.1F, 0.6F, 12, 5)
                        .color(-9846).send();
                ScreenFx.flash(player, 16773576, 12, 0.35F);
                player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.ITEM_WARD_CHIME.get(), SoundSource.PLAYERS, 1.0F, 1.4F);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server, and only when the tick counter is a multiple of 5.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || event.player.f_19797_ % 5 != 0) {
            return;
        }
        // Also requires a multiple of 10, so STARLESS particles run at half the rate of the check
        // below.
        if (event.player.f_19797_ % 10 == 0 && AureliaArmorItem.wearsFullSet(event.player, ModArmorMaterials.STARLESS)) {
            Vfx.burst(event.player.m_9236_(), event.player.m_20182_().m_82520_(0.0, 1.0, 0.0), 2, 0.03F, 0.7F, 0, 0)
                    .color(-7717633).range(32.0).send();
        }
        // With a full REGALIA set, this counter is reset to zero within five ticks of rising above
        // it.
        if (event.player.m_146888_() > 0 && AureliaArmorItem.wearsFullSet(event.player, ModArmorMaterials.REGALIA)) {
            event.player.m_146917_(0);
        }
    }
}
