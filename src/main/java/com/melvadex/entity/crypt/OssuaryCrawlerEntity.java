/*
 * Builds a crypt mob that waits as a bone heap, wakes through the CryptMob wake hooks into an
 * "assemble" animation, and then fights through its CombatBrain. The constructor gives the brain
 * measured footwork and registers Flurry and Pounce. Each move exposes its range, cooldown, weight
 * and recovery values to the brain. Each move's onTick runs on every tick of its timeline and uses
 * before, at and between to tie actions to set ticks. Animation choice reads getState(): 0 selects
 * the heap loops, 4 the staggered loop, and anything else idle or scuttle.
 */
package com.melvadex.entity.crypt;

import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Ossuary Crawler — a small crypt mob that lies as a heap of bones until
 * something comes close, then assembles itself and attacks with a rake flurry
 * or a pounce.
 */
public class OssuaryCrawlerEntity extends CryptMob {

    public static final int HEAP = 1;

    /**
     * Move ids, spelled as the names passed to the Flurry and Pounce constructors.
     */
    public static final List<String> IDS = List.of("flurry", "pounce");

    /**
     * Sets a stagger length of 14 and gives the brain measured footwork with arguments 1.2 and
     * 3.2, then registers both moves so the brain holds them before it first runs.
     */
    public OssuaryCrawlerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
        this.staggerLength = 14;
        brain().setFootwork(CombatBrain.measured(1.2, 3.2));
        brain().register(new Flurry(this));
        brain().register(new Pounce(this));
    }

    /**
     * Starts from the base Monster attribute builder and overrides four attributes with 14, 4,
     * 0.13 and 20.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.13)
                .m_22268_(Attributes.f_22277_, 20.0);
    }

    @Override public String kind() { return "ossuary_crawler"; }
    /**
     * A poise cap of 4 is low next to the mimic's 30, so this mob staggers from far less poise
     * damage.
     */
    @Override public float maxPoise() { return 4; }
    @Override public float pace() { return 0.6f; }
    @Override public float turnRate() { return 22; }

    @Override public double reachHeight() { return 2.0; }

    /**
     * Any CryptMob counts as an ally, including this class and the mimic, as does any entity whose
     * type is the crypt keeper's registered type.
     */
    @Override public boolean isAlly(LivingEntity other) {
        return other instanceof CryptMob || other.m_6095_() == ModEntities.CRYPT_KEEPER.get();
    }

    // ── wakeup ──────────────────────────────────────────────────────────────

    @Override
    protected double wakeRadius(int mode) { return 4.2; }

    /**
     * The wake hooks ignore mode and return constants: a 4.2-block radius, the assemble animation
     * and a 14-tick wake, the same length as the stagger.
     */
    @Override
    protected String wakeAnimation(int mode) { return "assemble"; }

    @Override
    protected int wakeLength(int mode) { return 14; }

    /**
     * The pitch is 0.9 plus 0.3 times a per-call random value, so repeated wakes don't sound
     * identical. The 8-particle burst starts at the position offset by (0, 0.3, 0) and uses the
     * opaque bone color.
     */
    @Override
    protected void onWake(ServerLevel level, int mode, @Nullable LivingEntity by) {
        sound(ModSounds.CRAWLER_ASSEMBLE.get(), 1.2f, 0.9f + f_19796_.m_188501_() * 0.3f);
        Vfx.burst(level, m_20182_().m_82520_(0, 0.3, 0), 8, 0.12f, 0.5f, 17, 2)
                .color(0xFFD8CFB4).send();
    }

    // ── animation ───────────────────────────────────────────────────────────

    @Override protected String[] oneShots() { return CrawlerAnims.ONE_SHOTS; }

    @Override
    protected PlayState legsState(AnimationState<CombatMob> state) {
        // Resets the controller speed on every call, so the heap and idle loops don't keep a
        // scaled scuttle speed from an earlier frame.
        state.setControllerSpeed(1);
        if (getState() == 0 || m_21224_()) return state.setAndContinue(loop("legs_heap"));

        float speed = getGroundSpeed(state.getPartialTick());
        // Ground speed is sampled at the render partial tick. Below 0.01 the legs idle. Otherwise
        // the cadence factor is speed*8/1.0168, so a speed of 0.2 gives about 1.57, with 0.6 and
        // 2.6 passed as the other two arguments.
        if (speed < 0.01f) return state.setAndContinue(loop("legs_idle"));
        // Scuttle cadence scales with ground speed so the legs don't visibly skate.
        state.setControllerSpeed(Mth.m_14036_(speed * 8f / 1.0168f, 0.6f, 2.6f));
        return state.setAndContinue(loop("scuttle"));
    }

    @Override
    protected PlayState actionState(AnimationState<CombatMob> state) {
        // The death animation takes priority over every state. Otherwise state 0 keeps the heap
        // pose, state 4 the staggered loop, and all other states the idle loop.
        if (m_21224_()) return state.setAndContinue(deathAnimation());
        return state.setAndContinue(loop(getState() == 0 ? "heap"
                : getState() == 4 ? "staggered" : "idle"));
    }

    /**
     * A 24-tick death, shorter than the mimic's 36.
     */
    @Override protected int deathLength() { return 24; }

    // ── physics ─────────────────────────────────────────────────────────────

    @Override protected float m_6431_(Pose pose, EntityDimensions size) { return 0.4f; }
    @Override public MobType m_6336_() { return MobType.f_21641_; }

    // ── sound ───────────────────────────────────────────────────────────────

    @Override protected SoundEvent m_7515_() { return isWaiting() ? null : ModSounds.CRAWLER_HISS.get(); }
    @Override protected SoundEvent m_7975_(DamageSource s) { return ModSounds.CRAWLER_HURT.get(); }
    @Override protected SoundEvent m_5592_() { return ModSounds.CRAWLER_DEATH.get(); }
    /**
     * The step sound is quieter than the wake sound, at volume 0.35, and uses the same
     * 0.9-plus-random pitch spread.
     */
    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(ModSounds.CRAWLER_SKITTER.get(), 0.35f, 0.9f + f_19796_.m_188501_() * 0.3f);
    }

    @Override public boolean m_142535_(float fall, float mult, DamageSource source) { return false; }

    /**
     * Flurry — a close-range attack: two light rakes, then a short committed
     * lunge into a harder third rake that shoves.
     */
    static final class Flurry extends CombatMove<OssuaryCrawlerEntity> {

        /**
         * The id passed here must match the "flurry" entry in IDS.
         */
        Flurry(OssuaryCrawlerEntity mob) { super(mob, "flurry"); }

        /**
         * Timeline: 24 ticks long, with recovery from tick 20 lasting 14 ticks and a 22-tick
         * cooldown. It can only be used within 2.6 blocks, so Pounce covers longer gaps.
         */
        @Override public int phases() { return 7; }
        @Override public int length() { return 24; }
        @Override public int cooldown() { return 22; }
        @Override public double maxRange() { return 2.6; }
        @Override public int tags() { return 1025; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 14; }

        @Override public String animation() { return "flurry"; }
        @Override public int recoveryFrom() { return 20; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Turns toward the target at rate 14 until tick 15. Tracking stops when the lunge
            // commits, so the last rake goes where it was aimed.
            if (before(15)) track(target, 14f);

            // Two single-tick checks give two light rakes at multiplier 0.5 without shove, four
            // ticks apart.
            if (at(8) || at(12)) rake(0.5f, false);

            // The commit and the 0.3 lunge come two ticks before the heavy rake at 17, so the mob
            // has moved forward by the time that rake lands.
            if (at(15)) { commit(5); lunge(0.3); }
            if (at(17)) rake(0.9f, true);
        }

        /**
         * Swings at every entity that Hits.inCone returns from the feet along the current yaw,
         * with angle argument 58 and reach arguments 2.4 and 2.2. The shove is applied only when
         * Hits.strike returns true, and only for the heavy rake.
         */
        private void rake(float mult, boolean shove) {
            sound(ModSounds.CRAWLER_SKITTER.get(), 0.8f, 1.5f);
            for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(), 58, 2.4, 2.2)) {
                if (Hits.strike(mob, e, mult, false) && shove)
                    Hits.shove(e, feet(), 0.3, 0.1);
            }
        }
    }

    /**
     * Pounce — the gap-closer. A committed leap toward the target that strikes
     * and shoves whatever it lands on.
     */
    static final class Pounce extends CombatMove<OssuaryCrawlerEntity> {

        /**
         * Records whether this pounce has already connected. It gates both the strike window and
         * the speed cut.
         */
        private boolean landed;

        Pounce(OssuaryCrawlerEntity mob) { super(mob, "pounce"); }

        /**
         * Timeline: 22 ticks long with recovery from tick 19. The 90-tick cooldown and the 3 to
         * 8.5 block band make it a rarer gap-closer that starts just past Flurry's reach.
         */
        @Override public int phases() { return 7; }
        @Override public int length() { return 22; }
        @Override public int cooldown() { return 90; }
        @Override public double minRange() { return 3.0; }
        @Override public double maxRange() { return 8.5; }
        @Override public int tags() { return 13; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 18; }

        @Override public String animation() { return "pounce"; }
        @Override public int recoveryFrom() { return 19; }

        /**
         * Both checks must pass before the leap may start: the mob's own m_20096_ and m_142582_
         * against the target.
         */
        @Override public boolean canStart(LivingEntity target) { return mob.m_20096_() && mob.m_142582_(target); }

        /**
         * Without this reset, a landed flag left over from the previous pounce would suppress
         * every hit of the next one.
         */
        @Override protected void onStart(@Nullable LivingEntity target) { landed = false; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracking stops at the launch tick, so the leap direction is fixed when it is set.
            if (before(9)) track(target, 20f);

            if (at(9)) {
                commit(9);
                // Set the launch velocity directly: horizontal speed scales with
                // distance to the aim point, lift rises with the target's height.
                Vec3 aim = target != null ? lead(target, 6) : ahead(4, 0, 0);
                // With the aim 5.4 blocks away, dist/5.4 gives a speed of 1.0. At 2 blocks the raw
                // 0.37 is below the 0.4 argument, and beyond 7.56 blocks the 1.4 argument is the
                // limit.
                Vec3 to = aim.m_82546_(feet()).m_82542_(1, 0, 1);
                double dist = to.m_82553_();
                // Below 0.001 blocks, forward() is used instead of dividing by a near-zero length.
                Vec3 heading = dist < 1.0e-3 ? forward() : to.m_82490_(1 / dist);
                double speed = Mth.m_14008_(dist / 5.4, 0.4, 1.4);
                // The base lift is 0.3, plus 0.09 per block the target stands higher, with
                // arguments 0 and 0.3. A target 2 blocks up adds 0.18, for a total of 0.48. A
                // lower or null target adds nothing.
                double up = 0.3 + (target != null ? Mth.m_14008_((target.m_20186_() - mob.m_20186_()) * 0.09, 0, 0.3) : 0);
                this.mob.m_20334_(heading.f_82479_ * speed, up, heading.f_82481_ * speed);
                this.mob.f_19812_ = true;
                sound(ModSounds.CRAWLER_POUNCE.get(), 1, 0.9f + mob.m_217043_().m_188501_() * 0.3f);
            }

            // The contact window is ticks 10 to 20, starting one tick after the launch. Every
            // entity in the radius on the first tick that connects is struck. After that, landed
            // skips the whole block.
            if (!landed && between(10, 20)) {
                for (LivingEntity e : Hits.inRadius(mob, feet(), 1.25, 1.8)) {
                    if (Hits.strike(mob, e, 1.25f, false)) {
                        Hits.shove(e, feet(), 0.45, 0.15);
                        landed = true;
                    }
                }
                // Bleed off horizontal speed once it has hit something.
                if (landed) {
                    // This runs only on the contact tick, because landed blocks later passes. It
                    // keeps the vertical velocity and cuts horizontal speed to a fifth, for
                    // example 1.0 to 0.2.
                    Vec3 v = this.mob.m_20184_();
                    this.mob.m_20334_(v.f_82479_ * 0.2, v.f_82480_, v.f_82481_ * 0.2);
                }
            }
        }
    }
}
