/*
 * Defines a crypt skeleton mob whose constructor registers four attack moves with its combat
 * brain, and whose ambush kind (LYING, ENTOMBED, VIGIL) picks its wake radius, wake clip, wake
 * length and waiting pose. The elite bit in the shared flags switches scale, poise, attribute
 * bases and f_21364_, and is saved and read back with the entity. Each move is a nested CombatMove
 * whose onTick fires its effects at fixed tick numbers of its clip. Chorus starts only for elites
 * with other awake choristers nearby.
 */
package com.melvadex.entity.crypt;

import com.melvadex.block.TombSlabBlock;
import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/** Hollow Chorister: a crypt skeleton with a two-hit swing, a lunge, the area
 *  "dirge" wail and, for elites, a choir heal. */
public class HollowChoristerEntity extends CryptMob {

    /**
     * Ambush kinds compared against ambush() and the wake hooks' argument; any other value, such
     * as 0, falls to the last branch of each choice.
     */
    public static final int LYING = 1, ENTOMBED = 2, VIGIL = 3;
    /**
     * Same bit as the 0x10 used by isElite and setElite.
     */
    public static final int ELITE = 16;

    /**
     * Same ids, in the same order, as the four moves registered in the constructor.
     */
    public static final List<String> IDS = List.of("swing", "lunge", "dirge", "chorus");

    /**
     * Packed colour values shared by the sparks, telegraphs and shockwaves of the moves.
     */
    private static final int GRAVE = 0xFF74C858;
    private static final int GRAVE_PALE = 0xFFC0F29A;

    public HollowChoristerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 8;
        this.staggerLength = 30;
        brain().setFootwork(CombatBrain.measured(2.0, 7.0));
        brain().register(new Swing(this));
        brain().register(new Lunge(this));
        brain().register(new Dirge(this));
        brain().register(new Chorus(this));
    }

    /**
     * These base values match the non-elite numbers setElite restores: 26.0 for f_22276_ and 5.0
     * for f_22281_.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 26.0)
                .m_22268_(Attributes.f_22284_, 2.0)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22279_, 0.1)
                .m_22268_(Attributes.f_22278_, 0.35)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    public boolean isElite() { return hasFlag(0x10); }
    public void setElite(boolean elite) {
        setFlag(0x10, elite);
        AttributeInstance hp = m_21051_(Attributes.f_22276_);
        AttributeInstance dm = m_21051_(Attributes.f_22281_);
        // Bases change only when both attribute instances exist, and the m_21153_(m_21233_()) call
        // sits inside the same guard; without them only the flag, f_21364_ and, for elites,
        // m_21530_() change.
        if (hp != null && dm != null) {
            hp.m_22100_(elite ? 62.0 : 26.0);
            dm.m_22100_(elite ? 7.0 : 5.0);
            m_21153_(m_21233_());
        }
        this.f_21364_ = elite ? 24 : 8;
        if (elite) m_21530_();
    }
    @Override public String kind() { return "choir_skeleton"; }
    @Override public float modelScale() { return isElite() ? 1.05F : 0.92F; }
    /**
     * Elites get twice the poise, 22 against 11.
     */
    @Override public float maxPoise() { return isElite() ? 22F : 11F; }
    @Override public double runSpeed() { return walkSpeed() * 1.9; }

    @Override
    public boolean isAlly(LivingEntity other) {
        // Any CryptMob, other choristers included, and the crypt keeper type count as allies.
        return other instanceof CryptMob || other.m_6095_() == ModEntities.CRYPT_KEEPER.get();
    }

    @Override
    protected double wakeRadius(int ambush) {
        // LYING and any unlisted kind use 4.0; a vigil chorister wakes only within 3.2, an
        // entombed one already at 4.6.
        return ambush == VIGIL ? 3.2 : ambush == ENTOMBED ? 4.6 : 4.0;
    }

    @Override
    protected String wakeAnimation(int ambush) {
        return ambush == LYING ? "rise" : ambush == ENTOMBED ? "emerge" : "stand";
    }

    @Override
    protected int wakeLength(int ambush) {
        return ambush == LYING ? 32 : ambush == ENTOMBED ? 20 : 22;
    }

    @Override
    protected void onWake(ServerLevel level, int ambush, @Nullable LivingEntity by) {
        sound(ModSounds.CHORISTER_RISE.get(), 1.2f, 0.9f + f_19796_.m_188501_() * 0.2f);
        // an entombed chorister opens the first shut tomb slab around it
        if (ambush == ENTOMBED) {
            // Scans the 3 by 3 by 3 cube centred on the mob's block position; the break means at
            // most one slab opens, the first match in iteration order.
            for (BlockPos p : BlockPos.m_121940_(m_20183_().m_7918_(-1, -1, -1), m_20183_().m_7918_(1, 1, 1))) {
                BlockState s = level.m_8055_(p);
                // Only a lower half that TombSlabBlock.isShut reports as shut qualifies, so an
                // already open tomb is left alone.
                if (s.m_60713_(ModBlocks.TOMB_SLAB.get())
                        && !s.m_61143_(TombSlabBlock.UPPER)
                        && TombSlabBlock.isShut(level, p)) {
                    TombSlabBlock.setOpen(level, p.m_7949_(), true);
                    break;
                }
            }
        }
    }

    /** Plays the rising animation, from the floor or out of a tomb. */
    public void riseFor(boolean floor) {
        // Pose state is reset to 0 first; floor picks the 26-tick rise_floor clip, otherwise the
        // 20-tick emerge clip, the same length wakeLength gives ENTOMBED.
        setPoseState(0);
        enter(floor ? "rise_floor" : "emerge", floor ? 26 : 20);
        sound(ModSounds.CHORISTER_RISE.get(), 1.2f, 1.0f);
    }

    // ---- layered animation -----------------------------------------------

    @Override
    protected PlayState legsState(AnimationState<CombatMob> s) {
        // Speed is reset to 1 on every call so the kneel and idle loops never keep a scaled walk
        // speed from an earlier call.
        s.setControllerSpeed(1f);
        // A waiting vigil chorister kneels whatever its ground speed.
        if (getState() == 0 && ambush() == VIGIL) return s.setAndContinue(loop("legs_kneel"));
        float v = getGroundSpeed(s.getPartialTick());
        if (getState() == 0 || m_21224_() || v < 0.006f)
            return s.setAndContinue(loop("legs_idle"));
        // Playback follows ground speed: v = 0.05 gives 0.05 × 16 / 0.9375 ≈ 0.85; v = 0.01 gives
        // about 0.17, raised to 0.5; v = 0.2 gives about 3.41, capped at 2.6.
        s.setControllerSpeed(Mth.m_14036_(v * 16f / 0.9375f, 0.5f, 2.6f));
        return s.setAndContinue(loop("walk"));
    }

    @Override
    protected PlayState actionState(AnimationState<CombatMob> s) {
        if (m_21224_()) return s.setAndContinue(deathAnimation());
        // State 0 shows the ambush pose, with plain idle when there is no ambush kind, state 4 the
        // staggered loop, and every other state idle.
        String name = switch (getState()) {
            case 0 -> ambush() == LYING ? "lying" : ambush() == ENTOMBED ? "entombed"
                    : ambush() == VIGIL ? "pray" : "idle";
            case 4 -> "staggered";
            default -> "idle";
        };
        return s.setAndContinue(loop(name));
    }

    @Override protected String[] oneShots() { return ChoristerAnims.ONE_SHOTS; }
    @Override protected int deathLength() { return 32; }

    @Override public MobType m_6336_() { return MobType.f_21641_; }

    @Override
    protected SoundEvent m_7515_() {
        // No ambient sound while waiting in ambush.
        return isWaiting() ? null : ModSounds.CHORISTER_HUM.get();
    }

    @Override public int m_8100_() { return 220; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return ModSounds.CHORISTER_HURT.get(); }

    @Override
    protected SoundEvent m_5592_() { return ModSounds.CHORISTER_DEATH.get(); }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(ModSounds.CHORISTER_STEP.get(), 0.5f, 0.9f + f_19796_.m_188501_() * 0.2f);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Stored under the key Elite, which m_7378_ reads back.
        tag.m_128379_("Elite", isElite());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Only a stored Elite value that differs from the current flag triggers the change;
        // otherwise the loaded values stay as they are.
        if (tag.m_128471_("Elite") != isElite()) {
            // keep the saved health fraction across the max-health change
            float fraction = m_21223_() / m_21233_();
            // Without a saved Health key the entity keeps what setElite gave it instead of the
            // scaled fraction.
            boolean fresh = !tag.m_128441_("Health");
            setElite(tag.m_128471_("Elite"));
            // Example: with m_21223_() 31 and m_21233_() 62 the fraction is 0.5; if m_21233_()
            // reads 26 after setElite(false), m_21153_ receives 13.
            if (!fresh) m_21153_(m_21233_() * fraction);
        }
    }

    // ---- moveset ------------------------------------------------------------

    private abstract static class Move extends CombatMove<HollowChoristerEntity> {
        Move(HollowChoristerEntity mob, String id) { super(mob, id); }
        @Override public int phases() { return 7; }

        /**
         * Puts a small burst at 0.6 of the struck entity's m_20206_() above its m_20182_().
         */
        void spark(LivingEntity e) {
            Vfx.burst(level(), e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), 6, 0.1f, 0.5f, 16, 0)
                    .color(GRAVE).send();
        }
    }

    static final class Swing extends Move {
        Swing(HollowChoristerEntity mob) { super(mob, "swing"); }

        @Override public int length() { return 32; }
        @Override public int cooldown() { return 24; }
        @Override public double maxRange() { return 3.3; }
        /**
         * Tags are bit sets: 1025 is 1024 + 1, sharing bit 1 with Lunge's 5, which is 4 + 1.
         */
        @Override public int tags() { return 1025; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 16; }
        @Override public String animation() { return "swing"; }

        /**
         * Recovery starts at tick 25, four ticks after the second hit at 21.
         */
        @Override public int recoveryFrom() { return 25; }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            // Tracking is strong (12) in the windup, stops around the first swing, then resumes at
            // 6 between 15 and 18 to realign for the second swing.
            if (before(10)) track(target, 12);
            else if (between(15, 18)) track(target, 6);
            // Tick 10 commits and steps in for the first swing, landing at 13 with multiplier 0.8;
            // tick 18 repeats this for the second, which lands at 21 at 1.0 with a shove, its
            // sound pitched up to 1.15.
            if (at(10)) {
                commit(5);
                lunge(0.22);
                sound(ModSounds.CHORISTER_SWING.get(), 1f, 1.0f);
            }
            if (at(13)) hit(0.8f, false);
            if (at(18)) {
                commit(5);
                lunge(0.2);
                sound(ModSounds.CHORISTER_SWING.get(), 1f, 1.15f);
            }
            if (at(21)) hit(1.0f, true);
        }

        private void hit(float mult, boolean shove) {
            // Each entity Hits.inCone returns around the mob's m_146908_() with 62f, 3.0 and 2.6
            // is tried; shove and spark apply only where Hits.strike returns true.
            for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(), 62f, 3.0, 2.6)) {
                if (Hits.strike(mob, e, mult, false)) {
                    if (shove) Hits.shove(e, feet(), 0.45, 0.15);
                    spark(e);
                }
            }
        }
    }

    static final class Lunge extends Move {
        Lunge(HollowChoristerEntity mob) { super(mob, "lunge"); }

        @Override public int length() { return 30; }
        @Override public int cooldown() { return 110; }
        /**
         * The 3.2 to 7.5 band starts just inside Swing's 3.3 maximum.
         */
        @Override public double minRange() { return 3.2; }
        @Override public double maxRange() { return 7.5; }
        @Override public int tags() { return 5; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 22; }
        @Override public String animation() { return "lunge"; }

        @Override public int recoveryFrom() { return 21; }

        @Override
        public boolean canStart(LivingEntity target) {
            // Needs m_142582_ on the target and a vertical gap under 1.6 between the m_20186_()
            // values.
            return mob.m_142582_(target) && Math.abs(target.m_20186_() - mob.m_20186_()) < 1.6;
        }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            // Tracks at 14, more than Swing's 12, until the commit at tick 11.
            if (before(11)) track(target, 14);
            if (at(11)) {
                commit(9);
                sound(ModSounds.CHORISTER_SWING.get(), 1.2f, 0.8f);
            }
            if (between(11, 15)) {
                // The step each tick follows flat distance: d = 7.5 gives (7.5 − 1.4) / 4 ≈ 1.53,
                // capped at 0.80; d = 3.2 gives 0.45; with no target d is 4.0, giving 0.65;
                // anything under 2.0 sits at the 0.15 floor.
                double d = target == null ? 4.0 : Hits.flat(feet(), target.m_20182_());
                lunge(Mth.m_14008_((d - 1.4) / 4.0, 0.15, 0.80));
            }
            if (at(16)) {
                // The blow lands once at tick 16, centred 1.5 ahead of the mob rather than on it,
                // radius 1.8, multiplier 1.4, with strike's fourth argument true, unlike Swing.
                Vec3 c = ahead(1.5, 0, 0.0);
                for (LivingEntity e : Hits.inRadius(mob, c, 1.8, 2.6)) {
                    if (Hits.strike(mob, e, 1.4f, true)) {
                        Hits.shove(e, feet(), 0.5, 0.2);
                        spark(e);
                    }
                }
                Vfx.burst(level(), c.m_82520_(0, 0.2, 0), 10, 0.3f, 0.5f, 8, 2).color(0xFF4A4452).send();
                sound(ModSounds.CHORISTER_STEP.get(), 1.5f, 0.6f);
            }
        }
    }

    /** The wail: a wide AoE around the chorister. */
    static final class Dirge extends Move {
        /**
         * One radius shared by the telegraph circle, the hit query and the shockwave, so the
         * warning matches the area hit.
         */
        private static final float RADIUS = 4.2f;

        Dirge(HollowChoristerEntity mob) { super(mob, "dirge"); }

        @Override public int length() { return 42; }
        @Override public int cooldown() { return 240; }
        @Override public double maxRange() { return 6; }
        @Override public int tags() { return 26; }
        @Override public int weight() { return 5; }
        @Override public int recovery() { return 24; }
        @Override public String animation() { return "dirge"; }

        @Override public int recoveryFrom() { return 34; }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            if (at(10)) {
                // Shown from tick 10 with duration until(26), the tick the blast lands.
                Vfx.telegraphCircle(level(), feet().m_82520_(0, 0.07, 0), RADIUS)
                        .color(GRAVE_PALE).color2(0xFF18401E).duration(until(26)).send();
                // Elites wail at a lower pitch, 0.8 against 1.0.
                sound(ModSounds.CHORISTER_DIRGE.get(), 1.6f, mob.isElite() ? 0.8f : 1.0f);
            }
            if (at(26)) {
                for (LivingEntity e : Hits.inRadius(mob, feet(), RADIUS, 3.0)) {
                    // Both effects, 70 ticks each with amplifiers 1 and 0, apply only where
                    // Hits.magic returns true.
                    if (Hits.magic(mob, e, 0.6f)) {
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 1));
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 70, 0));
                        spark(e);
                    }
                }
                Vfx.shockwave(level(), feet().m_82520_(0, 0.1, 0), 0.4f, RADIUS, 0.8f)
                        .color(GRAVE_PALE).color2(GRAVE).duration(12).send();
            }
        }
    }

    /** Elites only: heals nearby awake choristers and grants them speed and
     *  strength. */
    static final class Chorus extends Move {
        Chorus(HollowChoristerEntity mob) { super(mob, "chorus"); }

        @Override public int length() { return 34; }
        @Override public int cooldown() { return 300; }
        @Override public double maxRange() { return 14; }
        @Override public int tags() { return 96; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 20; }
        @Override public String animation() { return "chorus"; }

        @Override public int recoveryFrom() { return 26; }

        @Override
        public boolean canStart(LivingEntity target) {
            // Needs the elite flag and at least one other awake chorister nearby; the target
            // argument is not used.
            return mob.isElite() && !choir().isEmpty();
        }

        private List<HollowChoristerEntity> choir() {
            // Searches m_20191_() expanded by m_82400_(10.0), excluding the caster itself, so an
            // elite never heals itself, and keeps only entities passing m_6084_() that are not
            // waiting.
            return mob.m_9236_().m_6443_(HollowChoristerEntity.class,
                    mob.m_20191_().m_82400_(10.0),
                    e -> e != mob && e.m_6084_() && !e.isWaiting());
        }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            if (at(6)) sound(ModSounds.CHORISTER_DIRGE.get(), 1.8f, 1.3f);
            if (at(18)) {
                // The choir is queried again at tick 18, so members that no longer pass the filter
                // are skipped and newcomers included; each gets m_5634_(8f) and two 160-tick
                // effects.
                for (HollowChoristerEntity e : choir()) {
                    e.m_5634_(8f);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 160, 0));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 160, 0));
                    Vfx.burst(level(), e.m_20182_().m_82520_(0, 1.2, 0), 12, 0.06f, 0.6f, 16, 2)
                            .color(GRAVE_PALE).send();
                }
                // The shockwave spans radius 9, slightly under the 10 used by the choir query.
                Vfx.shockwave(level(), feet().m_82520_(0, 0.1, 0), 0.4f, 9f, 0.6f)
                        .color(GRAVE_PALE).color2(GRAVE).duration(16).send();
            }
        }
    }
}
