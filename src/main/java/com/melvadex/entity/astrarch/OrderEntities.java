/*
 * Holds three entity variants that differ only in stats, experience and set-up calls; each
 * createAttributes goes through base(), which fixes speed 0.3, knockback resistance 0.5 and follow
 * range 32 and takes health, damage and armor per variant. The Blademaster then raises knockback
 * resistance to 1.0 and keeps a boss bar: its progress follows the health fraction every AI step,
 * players join when they start tracking it within 40 blocks and leave when tracking stops, and
 * every 10 ticks on the server a BossStatePacket goes to each player on the bar.
 */
package com.melvadex.entity.astrarch;

import com.melvadex.network.BossStatePacket;
import com.melvadex.network.CWNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Three thin {@link AstrarchEchoEntity} variants. Each only sets its kind, attributes and
 * experience reward; the Blademaster also carries a boss bar.
 */
public final class OrderEntities {

    private OrderEntities() {}

    /**
     * Stats per variant: Duelist 70 health, 6 damage, 6 armor; Astronomer 50, 5, 2; Blademaster
     * 320, 8, 10.
     */
    private static AttributeSupplier.Builder base(double health, double damage, double armor) {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, health)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, damage)
                .m_22268_(Attributes.f_22284_, armor)
                .m_22268_(Attributes.f_22278_, 0.5)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    public static class Duelist extends AstrarchEchoEntity {

        public Duelist(EntityType<? extends Monster> type, Level level) {
            super(type, level);
            this.f_21364_ = 12;
        }

        public static AttributeSupplier.Builder createAttributes() { return base(70.0, 6.0, 6.0); }

        @Override public AstrarchEntity.Kind kind() { return AstrarchEntity.Kind.DUELIST; }
    }

    public static class Astronomer extends AstrarchEchoEntity {

        public Astronomer(EntityType<? extends Monster> type, Level level) {
            super(type, level);
            this.f_21364_ = 12;
            setBlades(0);
        }

        public static AttributeSupplier.Builder createAttributes() { return base(50.0, 5.0, 2.0); }

        @Override public AstrarchEntity.Kind kind() { return AstrarchEntity.Kind.ASTRONOMER; }
    }

    /** The heaviest of the three; persistent and shown with its own boss bar. */
    public static class Blademaster extends AstrarchEchoEntity {

        private final ServerBossEvent bar = new ServerBossEvent(
                Component.m_237115_("boss.melvadex.blademaster"),
                BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);

        public Blademaster(EntityType<? extends Monster> type, Level level) {
            super(type, level);
            // Experience reward, far above the 12 given by the other two variants.
            this.f_21364_ = 80;
            m_21530_();
            setForm(2);
        }

        public static AttributeSupplier.Builder createAttributes() {
            // Adding knockback resistance again replaces the 0.5 set in base() with 1.0.
            return base(320.0, 8.0, 10.0).m_22268_(Attributes.f_22278_, 1.0);
        }

        @Override public AstrarchEntity.Kind kind() { return AstrarchEntity.Kind.BLADEMASTER; }

        @Override
        protected void m_8024_() {
            super.m_8024_();
            // Health fraction, e.g. 160 of 320 gives 0.5; updated every step, ahead of the
            // throttle below.
            bar.m_142711_(m_21223_() / m_21233_());
            // Sends at most once every 10 ticks, and only when in a server level.
            if (f_19797_ % 10 != 0 || !(m_9236_() instanceof ServerLevel)) return;
            // The packet carries the bar's UUID and this entity's id, tying the client bar to the
            // entity.
            BossStatePacket pkt = new BossStatePacket(bar.m_18860_(), 3, 1, 0.0F, 0, m_19879_());
            for (ServerPlayer p : bar.m_8324_()) CWNetwork.sendTo(p, pkt);
        }

        @Override
        public void m_6457_(ServerPlayer player) {
            // 1600 is 40 squared, so a player who starts tracking from farther than 40 blocks gets
            // no bar until tracking starts again within that distance.
            if (player.m_20280_(this) < 1600.0) bar.m_6543_(player);
        }

        @Override public void m_6452_(ServerPlayer player) { bar.m_6539_(player); }

        @Override
        public void m_142687_(Entity.RemovalReason reason) {
            // Empties the bar before removal so no player keeps a bar for an entity that is gone.
            bar.m_7706_();
            super.m_142687_(reason);
        }
    }
}
