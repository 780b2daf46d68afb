package com.melvadex.item.skill;

import com.melvadex.item.PerihelionItem;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ASTRAL ARCH — the astral saber. Gravity is the theme.
 *
 *  • PASSIVE  cosmic slash     — rhythmic strikes build a charge; the third one lands heavier
 *  • seize the astral          — a target in sight is gripped and held aloft through an invisible gravity hand,
 *                                then slammed down, crushing everything nearby; empty, a shockwave strikes foes around
 *  • lunge                     — ground-hugging rush with damage
 *  • PASSIVE  parry            — using the blade turns frontal blows aside
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SaberSkills {

    private SaberSkills() {}

    private static final int VIOLET = 0xFF9A4CFF;
    /** Set while the twin passive strikes the foes around the victim, so those hits don't re-enter the passive. */
    private static boolean carrying;

    // --- Gravity-hand hold ----------------------------------------------------------------------------

    public static boolean gravitySeize(final ServerPlayer p, final ItemStack stack) {
        final ServerLevel level = p.m_284548_();
        final Vec3 eye = p.m_146892_();
        final Vec3 look = p.m_20154_();

        LivingEntity found = null;
        // Starting at 0.93 means only targets within about 22 degrees of the crosshair qualify.
        // Among those, the most centred one wins, not the nearest.
        double best = 0.93;
        // The box reaches 18 blocks along each axis. The distance check below trims its corners to
        // a true 18-block reach.
        for (LivingEntity e : BladeSkills.targets(p, p.m_20191_().m_82400_(18))) {
            final Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            final double dot = to.m_82541_().m_82526_(look);
            if (to.m_82553_() < 18 && dot > best && p.m_142582_(e)) {
                best = dot;
                found = e;
            }
        }

        // The grab sound plays whether or not anything was found, and both outcomes return true.
        level.m_5594_(null, p.m_20183_(), ModSounds.ASTRARCH_GRAB.get(), SoundSource.PLAYERS, 1.2F, 1.1F);

        if (found == null) {
            // No target: a shockwave around the player strikes everything nearby.
            final Vec3 c = p.m_20182_();
            Vfx.shockwave(level, c, 0.5F, 7.0F, 2.2F).style(8).color(VIOLET).duration(14).send();
            Vfx.dome(level, c.m_82520_(0, 1, 0), 0.5F, 6.0F).color(VIOLET).color2(VIOLET).duration(10).send();
            for (LivingEntity e : BladeSkills.targets(p, new AABB(c, c).m_82377_(6, 3, 6))) {
                BladeSkills.strike(p, e, 0.6F, 0, 1.5);
            }
            level.m_5594_(null, p.m_20183_(), ModSounds.ASTRARCH_PUSH.get(),
                    SoundSource.PLAYERS, 1.2F, 1.2F);
            ScreenFx.shake(level, c, 1.2F, 10, 12);
            return true;
        }

        // The gravity hand: the held target is pulled toward a point three blocks above where it stood.
        final LivingEntity t = found;
        // Fixed at seize time, so the hold point follows neither the target nor the player.
        final Vec3 hold = t.m_20182_().m_82520_(0, 3, 0);
        Vfx.ring(level, t.m_20182_().m_82520_(0, 0.08, 0), 3.0F, 0.6F, 0.5F).color(VIOLET).color2(VIOLET).duration(10).send();

        // All three steps start from the same tick: the pull runs at ages 0 to 22, the downward
        // drive is set at 24 and the impact lands at 27. Each step rechecks that the target is
        // alive, so a target that dies midway ends the sequence with no crash.
        SkillScheduler.every(22, tick -> {
            if (!t.m_6084_()) return true;
            // Velocity is 35% of the remaining offset each tick. A target 3 blocks below the point
            // rises at 1.05 blocks per tick and eases in as it nears.
            t.m_20256_(hold.m_82546_(t.m_20182_()).m_82490_(0.35));
            // Marks the entity so the replaced velocity reaches clients.
            t.f_19864_ = true;
            // Held at zero so time spent aloft builds up no fall distance.
            t.f_19789_ = 0.0F;
            // Every third tick (ages 0, 3 … 21, eight arcs) a bolt links the player's hand to the
            // target.
            if (tick % 3 == 0) {
                final Vec3 hand = p.m_20182_().m_82520_(0, p.m_20206_() * 0.7, 0)
                        .m_82549_(p.m_20154_().m_82490_(0.6));
                Vfx.lightning(level, hand, t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0), 0.2F)
                        .color(VIOLET).color2(0xFFFF3038).duration(4).send();
            }
            return false;
        });
        // The pull, then the crash.
        SkillScheduler.later(24, () -> {
            if (!t.m_6084_()) return;
            // Set rather than added, so whatever momentum the hold left is replaced by a straight
            // downward drive.
            t.m_20334_(0, -2.2, 0);
            t.f_19864_ = true;
        });
        SkillScheduler.later(27, () -> {
            if (!t.m_6084_()) return;
            final Vec3 g = t.m_20182_();
            // The held target takes the heavy hit, and the loop skips it so it is not struck
            // twice.
            BladeSkills.strike(p, t, 1.8F, 0, 0.3);
            for (LivingEntity e : BladeSkills.targets(p, new AABB(g, g).m_82377_(3, 2, 3))) {
                if (e != t) BladeSkills.strike(p, e, 0.6F, 0, 0.8);
            }
            Vfx.shockwave(level, g, 0.4F, 4.5F, 1.6F).style(8).duration(14).send();
            Vfx.cracks(level, g.m_82520_(0, 0.05, 0), 4.0F).duration(70).send();
            level.m_5594_(null, t.m_20183_(), ModSounds.ASTRARCH_SLAM.get(), SoundSource.PLAYERS, 1.4F, 1.0F);
            ScreenFx.shake(level, g, 1.6F, 10, 14);
        });
        return true;
    }

    // --- Ground lunge ---------------------------------------------------------------------------------

    public static void lunge(final ServerPlayer p, final ItemStack stack) {
        final ServerLevel level = p.m_284548_();
        final Vec3 dir = p.m_20154_().m_82542_(1, 0, 1);
        // Looking nearly straight up or down leaves almost no horizontal component. In that case
        // the direction comes from yaw alone, so the rush still goes forward.
        final Vec3 d = dir.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0, p.m_146908_()) : dir.m_82541_();
        // Entity ids already struck during this lunge. Each foe is hit at most once, even though
        // the sweep repeats every tick.
        final Set<Integer> hit = new HashSet<>();
        level.m_5594_(null, p.m_20183_(), ModSounds.ASTRARCH_DASH.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
        Vfx.trail(level, p, 1.2F, 8).style(8).duration(14).send();

        // Runs at ages 0 to 5: six ticks at 1.5 blocks per tick, about 9 blocks in all.
        SkillScheduler.every(5, tick -> {
            p.m_20334_(d.f_82479_ * 1.5, 0.02, d.f_82481_ * 1.5);
            p.f_19864_ = true;
            p.f_19789_ = 0.0F;
            for (LivingEntity e : BladeSkills.targets(p, p.m_20191_().m_82377_(1.4, 0.4, 1.4))) {
                if (hit.add(e.m_19879_())) BladeSkills.strike(p, e, 1.3F, 0, 0.6);
            }
            return false;
        });
        // One tick after the rush ends, horizontal speed drops to 20% while vertical speed is
        // kept.
        SkillScheduler.later(6, () -> p.m_20334_(d.f_82479_ * 0.2, p.m_20184_().f_82480_, d.f_82481_ * 0.2));
        // Costs one durability per use. The break callback assumes the stack is in the main hand.
        stack.m_41622_(1, p, x -> x.m_21190_(InteractionHand.MAIN_HAND));
    }

    // --- PASSIVE: cosmic slash ------------------------------------------------------------------------

    public static void passive(final LivingHurtEvent event, final ServerPlayer attacker, final ItemStack stack) {
        // Hits dealt by the twin wake below land here too. They return before touching the combo,
        // so they neither advance it nor chain further.
        if (carrying) return;
        final ServerLevel level = attacker.m_284548_();
        final LivingEntity victim = event.getEntity();
        final CompoundTag tag = stack.m_41784_();
        final long now = level.m_46467_();
        // Hits less than 30 ticks apart chain together. A stack with no HitAt reads as 0, so its
        // first hit starts at 1. For example, hits at ticks 100, 110 and 120 give 1, 2 and 3.
        final int combo = now - tag.m_128454_("HitAt") < 30 ? tag.m_128451_("Combo") + 1 : 1;
        tag.m_128356_("HitAt", now);
        // The third hit stores 0, so the next chained hit counts as 1 again rather than 4.
        tag.m_128405_("Combo", combo >= 3 ? 0 : combo);

        final Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
        Vfx.burst(level, at, 12, 0.3F, 0.3F, 1, 0).color(0xFFFF3038).send();
        Vfx.flash(level, at, 1.0F).style(8).duration(6).send();
        // Pitch rises 0.08 per step: 1.08, 1.16, 1.24.
        level.m_5594_(null, victim.m_20183_(), ModSounds.ASTRARCH_HIT.get(), SoundSource.PLAYERS, 0.9F, 1.0F + combo * 0.08F);

        // Twin hurricane already tears the space around every victim — the charged third hit stays an arch-form thing
        final boolean twin = PerihelionItem.isTwin(stack);
        // The twin form still cycles the combo but never gets the ×1.5 third hit.
        if (combo >= 3 && !twin) {
            event.setAmount(event.getAmount() * 1.5F);
            Vfx.slash(level, at, attacker.m_146908_(), 0.0F, 70.0F, 2.6F, 170.0F, 1.0F).style(8).duration(10).send();
            Vfx.cracks(level, victim.m_20182_().m_82520_(0, 0.05, 0), 2.4F).duration(50).send();
            ScreenFx.shake(level, at, 0.9F, 6, 8);
        }
        // Twin hurricane: the blade's own spinning wake lashes the cluster around the struck foe —
        // the recursion guard keeps that wake from chaining hits on itself
        if (twin) {
            // The flag is static and shared by every player. The finally block clears it even if a
            // strike throws; otherwise the passive would stay switched off.
            carrying = true;
            try {
                // Reaches 2.6 blocks sideways and 0.6 up and down beyond the victim's box. The
                // victim itself is excluded because it is already being hit.
                for (LivingEntity e : BladeSkills.targets(attacker,
                        victim.m_20191_().m_82377_(2.6, 0.6, 2.6))) {
                    if (e != victim) BladeSkills.strike(attacker, e, 0.5F, 0, 0.3);
                }
            } finally {
                carrying = false;
            }
        }
    }

    // --- PASSIVE: arch block — parry the blow with the blade ------------------------------------------

    /**
     * Using the Perihelion parries the incoming attack as long as it comes from in front —
     * the blade turns the blow aside, takes the hit itself, and projectiles are slapped back toward
     * their sender. Damage without a source position, or in the excluded damage type tags, still gets through.
     */
    @SubscribeEvent
    public static void onAttack(final LivingAttackEvent event) {
        if (!(event.getEntity() instanceof final ServerPlayer p)) return;
        // Applies only while the item is actively in use and that item is the Perihelion, in
        // whichever hand holds it.
        if (!p.m_6117_() || !(p.m_21211_().m_41720_() instanceof PerihelionItem)) return;
        final DamageSource source = event.getSource();
        final Vec3 from = source.m_7270_();
        if (from == null || source.m_269533_(DamageTypeTags.f_276146_)
                || source.m_269533_(DamageTypeTags.f_268415_)) return;
        // Horizontal only, so a height difference never decides whether a blow is frontal.
        final Vec3 to = from.m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
        // Judged against the body's yaw, not the pitched look. A dot below 0.1 means more than
        // about 84 degrees off-centre, so nearly the whole front half parries. A source straight
        // overhead has no horizontal direction and gets through.
        if (to.m_82556_() < 1.0E-4
                || to.m_82541_().m_82526_(Vec3.m_82498_(0, p.m_146908_())) < 0.1) return;

        // Cancelling drops the whole attack, so the player takes no damage from it.
        event.setCanceled(true);
        final ServerLevel level = p.m_284548_();
        final Vec3 clash = p.m_20182_().m_82520_(0, p.m_20206_() * 0.7, 0).m_82549_(p.m_20154_().m_82490_(0.8));
        Vfx.burst(level, clash, 22, 0.4F, 0.2F, 1, 0).color(0xFFFFE0C8).send();
        Vfx.flash(level, clash, 1.5F).style(8).duration(6).send();
        level.m_5594_(null, p.m_20183_(), ModSounds.ASTRARCH_CLASH.get(), SoundSource.PLAYERS,
                1.2F, 1.0F + p.m_217043_().m_188501_() * 0.2F);
        // The parry costs one durability on the item in use, and the break callback names the hand
        // actually in use.
        p.m_21211_().m_41622_(1, p, x -> x.m_21190_(p.m_7655_()));

        // Parried shot streaks back toward its sender, now owned by the player
        if (source.m_7640_() instanceof final Projectile shot) {
            // The owner is read now, before ownership passes to the player below.
            final Entity owner = shot.m_19749_();
            // Redirected a tick later, outside the event still handling this hit. A shot that is
            // gone by then is left alone.
            SkillScheduler.later(1, () -> {
                if (!shot.m_6084_()) return;
                // With no known sender, or a sender that is the player, the shot flies along the
                // player's look.
                final Vec3 dir = owner != null && owner != p
                        ? owner.m_146892_().m_82546_(shot.m_20182_()).m_82541_()
                        : p.m_20154_();
                shot.m_5602_(p);
                // Starts 0.6 blocks out from the blade along the horizontal direction, at blade
                // height.
                shot.m_6034_(clash.f_82479_ + dir.f_82479_ * 0.6, clash.f_82480_, clash.f_82481_ + dir.f_82481_ * 0.6);
                shot.m_20256_(dir.m_82490_(1.8));
                shot.f_19812_ = true;
                shot.f_19864_ = true;
            });
        }
    }
}
