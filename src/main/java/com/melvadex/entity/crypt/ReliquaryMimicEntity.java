/*
 * Builds a crypt mob disguised as a chest. Its wake radius is 0, so the interaction hook wakes it
 * by calling wake(player), snapping at the player and shaking the screen. While waiting,
 * serverTick snaps its yaw to a right angle and counts down creakIn to play occasional creaks near
 * players. Once awake, the brain holds three moves that share a private base fixing phases at 7:
 * Chomp, Tongue (which lists a chain to "chomp") and Slam. Slam keeps a per-use down flag, reset
 * in onStart, so its landing hit fires once per leap.
 */
package com.melvadex.entity.crypt;

import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Reliquary Mimic — sits closed and looks like a chest until a player tries to
 * open it, then snaps at them and fights with a bite, a tongue pull and a
 * leaping slam.
 */
public class ReliquaryMimicEntity extends CryptMob {

    public static final int CHEST = 1;

    /**
     * Ids match the constructor names of the three moves; "chomp" is also the target of Tongue's
     * chain.
     */
    public static final List<String> IDS = List.of("chomp", "tongue", "slam");

    /**
     * Opaque color shared by the reveal burst and the slam's shockwave and burst.
     */
    private static final int DUST = 0xFF4A4452;

    /** Ticks until the next idle creak while disguised. */
    private int creakIn = 120;

    /**
     * A stagger length of 50 and heavy footwork with argument 2.2 make it much slower to recover
     * than the crawler. The moves are registered after the footwork is set.
     */
    public ReliquaryMimicEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 30;
        this.staggerLength = 50;
        m_21530_();
        brain().setFootwork(CombatBrain.heavy(2.2));
        brain().register(new Chomp(this));
        brain().register(new Tongue(this));
        brain().register(new Slam(this));
    }

    /**
     * Overrides six attributes on the base Monster builder, including 70 and two values of 8.0.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.095)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override public String kind() { return "reliquary_mimic"; }
    /**
     * A poise cap of 30 and a turn rate of 12 make it hard to stagger and slow to turn.
     */
    @Override public float maxPoise() { return 30; }
    @Override public float turnRate() { return 12; }

    @Override public boolean isAlly(LivingEntity other) {
        return other instanceof CryptMob || other.m_6095_() == ModEntities.CRYPT_KEEPER.get();
    }

    // ── wakeup ──────────────────────────────────────────────────────────────

    @Override protected double wakeRadius(int mode) { return 0; }  // never wakes by proximity
    /**
     * A 20-tick reveal animation plays when the disguise breaks.
     */
    @Override protected String wakeAnimation(int mode) { return "reveal"; }
    @Override protected int wakeLength(int mode) { return 20; }

    @Override
    protected float unawareBonus() { return 1.5f; }

    /**
     * The advancement goes only to a ServerPlayer waker; a null or non-player waker still gets the
     * sound and dust burst.
     */
    @Override
    protected void onWake(ServerLevel level, int mode, @Nullable LivingEntity by) {
        sound(ModSounds.MIMIC_REVEAL.get(), 1.6f, 1.0f);
        Vfx.burst(level, m_20182_().m_82520_(0, 0.6, 0), 12, 0.2f, 0.5f, 8, 0).color(DUST).send();

        if (by instanceof ServerPlayer p) ModAdvancements.award(p, "mimic");
    }

    // ── interaction ─────────────────────────────────────────────────────────

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Once awake, the normal interaction handling applies; the ambush below runs only while
        // waiting.
        if (!isWaiting()) return super.m_6071_(player, hand);
        // The wake, damage and effects run only when the level's f_46443_ flag and the player's
        // m_5833_ are both false. The return value is built from the same flag either way.
        if (!m_9236_().f_46443_ && !player.m_5833_()) {
            wake(player);
            if (!player.m_7500_()) {
                // Deals 9 damage with a source tied to this mob and shoves the player away from
                // the mimic's position. Both are skipped when m_7500_ is true, but the snap sound
                // and shake still play.
                player.m_6469_(m_269291_().m_269333_(this), 9f);
                Hits.shove(player, m_20182_(), 0.5, 0.2);
            }
            sound(ModSounds.MIMIC_SNAP.get(), 1.6f, 1.0f);
            ScreenFx.shake(m_9236_(), m_20182_(), 0.8f, 8, 8);
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    // Never despawns.
    @Override public boolean m_6785_(double dist) { return false; }

    @Override
    protected void serverTick(ServerLevel level) {
        // Runs the base tick first; the disguise handling only adds facing and creak logic on top.
        super.serverTick(level);
        if (isWaiting()) {
            // Snap facing to the nearest right angle so it sits like a placed chest.
            float yaw = Math.round(m_146908_() / 90) * 90;
            // The snapped yaw is written to both of the other fields as well, so all three agree.
            // For example, 134 gives 134/90, which rounds to 1 and yields 90, while 136 yields
            // 180.
            m_146922_(yaw);
            f_20883_ = yaw;
            f_20885_ = yaw;

            // When the count runs out, the timer is rerolled to 160 plus a random int drawn with
            // bound 240, whether or not a player is near. The first creak check comes after the
            // initial 120.
            if (--creakIn <= 0) {
                creakIn = 160 + f_19796_.m_188503_(240);
                // Only creak when a player is within 9 blocks.
                if (level.m_45930_(this, 9) != null)
                    sound(ModSounds.MIMIC_CREAK.get(), 0.5f, 0.9f + f_19796_.m_188501_() * 0.2f);
            }
        }
    }

    // ── animation ───────────────────────────────────────────────────────────

    @Override protected String[] oneShots() { return MimicAnims.ONE_SHOTS; }

    @Override
    protected PlayState legsState(AnimationState<CombatMob> state) {
        // Resets the speed first, so the tucked and idle loops don't keep the walk scaling.
        state.setControllerSpeed(1);
        if (getState() == 0 || m_21224_()) return state.setAndContinue(loop("legs_tucked"));

        float speed = getGroundSpeed(state.getPartialTick());
        if (speed < 0.008f) return state.setAndContinue(loop("legs_idle"));
        // The threshold is 0.008 and the factor is speed*12/0.6498, so a speed of 0.05 gives about
        // 0.92, with 0.6 and 2.4 as the other two arguments.
        state.setControllerSpeed(Mth.m_14036_(speed * 12f / 0.6498f, 0.6f, 2.4f));
        return state.setAndContinue(loop("walk"));
    }

    @Override
    protected PlayState actionState(AnimationState<CombatMob> state) {
        // Death takes priority; state 0 shows the closed chest pose and state 4 the staggered
        // loop.
        if (m_21224_()) return state.setAndContinue(deathAnimation());
        return state.setAndContinue(loop(getState() == 0 ? "closed"
                : getState() == 4 ? "staggered" : "idle"));
    }

    @Override protected int deathLength() { return 36; }

    // ── physics / sound ─────────────────────────────────────────────────────

    @Override protected SoundEvent m_7975_(DamageSource s) { return ModSounds.MIMIC_HURT.get(); }
    @Override protected SoundEvent m_5592_() { return ModSounds.MIMIC_DEATH.get(); }
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Reuses the crawler's skitter sound at volume 0.5 with a fixed low pitch of 0.6.
        m_5496_(ModSounds.CRAWLER_SKITTER.get(), 0.5f, 0.6f);
    }

    @Override public boolean m_6573_(Player player) { return false; }

    /**
     * A shared private base, so all three moves report 7 phases; each subclass supplies its
     * timings and behavior.
     */
    private static abstract class Move extends CombatMove<ReliquaryMimicEntity> {
        Move(ReliquaryMimicEntity mob, String id) { super(mob, id); }
        @Override public int phases() { return 7; }
    }

    /** Chomp — the default bite, with a short lunge. */
    static final class Chomp extends Move {

        Chomp(ReliquaryMimicEntity mob) { super(mob, "chomp"); }

        /**
         * A 22-tick bite with a 34-tick cooldown, reach up to 3.6 blocks and recovery from tick
         * 16, making it the frequent default.
         */
        @Override public int length() { return 22; }
        @Override public int cooldown() { return 34; }
        @Override public double maxRange() { return 3.6; }
        @Override public int tags() { return 1025; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 20; }

        @Override public String animation() { return "chomp"; }
        @Override public int recoveryFrom() { return 16; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracks until the tick-9 commit, so the lunge and bite follow the last facing.
            if (before(9)) track(target, 14f);

            if (at(9)) { commit(6); lunge(0.55); }

            // The bite area is centered on ahead(1.3, 0, 0) with radius arguments 1.7 and 2.4,
            // reaching past the lunge point.
            if (at(12)) {
                // Set by any strike that returns true. It lowers the snap pitch from 1.2 to 0.9
                // and adds a 3-tick hitstop and a shake only on a hit.
                boolean bit = false;
                for (LivingEntity e : Hits.inRadius(mob, ahead(1.3, 0, 0), 1.7, 2.4)) {
                    if (Hits.strike(mob, e, 1.5f, true)) {
                        Hits.shove(e, feet(), 0.4, 0.2);
                        bit = true;
                    }
                }
                sound(ModSounds.MIMIC_SNAP.get(), 1.4f, bit ? 0.9f : 1.2f);
                if (bit) {
                    mob.hitstop(3);
                    ScreenFx.shake(level(), feet(), 0.7f, 6, 10);
                }
            }
        }
    }

    /**
     * Tongue — a telegraphed line grab that pulls whatever it hits toward its
     * mouth; can chain into Chomp.
     */
    static final class Tongue extends Move {

        /**
         * One chain to "chomp" with arguments 21, 4.5 and 0.9f; 21 equals this move's recoveryFrom
         * value.
         */
        private static final Chain[] CHAINS = {new Chain("chomp", 21, 4.5, 0.9f)};

        Tongue(ReliquaryMimicEntity mob) { super(mob, "tongue"); }

        /**
         * 26 ticks long with a 120-tick cooldown, usable only between 3 and 7 blocks, so it
         * reaches targets beyond Chomp's range.
         */
        @Override public int length() { return 26; }
        @Override public int cooldown() { return 120; }
        @Override public double minRange() { return 3.0; }
        @Override public double maxRange() { return 7.0; }
        @Override public int tags() { return 522; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 24; }

        @Override public String animation() { return "tongue"; }
        @Override public int recoveryFrom() { return 21; }
        @Override public Chain[] chains() { return CHAINS; }
        /**
         * Needs only the m_142582_ check against the target; unlike Slam it has no m_20096_
         * requirement.
         */
        @Override public boolean canStart(LivingEntity target) { return mob.m_142582_(target); }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(8)) track(target, 16f);

            // The line warning appears at tick 3 and lasts until tick 10, when the grab resolves.
            // Its length is 6.5, slightly more than the 6.2-block hit line.
            if (at(3)) Vfx.telegraphLine(level(), feet().m_82520_(0, 0.07, 0), mob.m_146908_(), 6.5f, 1.2f)
                    .color(0xFFB4526A).color2(0xFF471426).duration(until(10)).attach(mob).send();

            if (at(8)) {
                // The commit at 8 comes after tracking ends, so the grab line keeps that facing
                // for the rest of the move.
                commit(11);
                sound(ModSounds.MIMIC_REVEAL.get(), 1.0f, 1.6f);
            }

            if (at(10)) {
                // The hit line runs from ahead(0.4, 0, 0.9) to ahead(6.6, 0, 0.9), with width
                // arguments 0.9 and 2.4.
                Vec3 from = ahead(0.4, 0, 0.9);
                Vec3 to = ahead(6.6, 0, 0.9);
                for (LivingEntity e : Hits.inLine(mob, from, to, 0.9, 2.4)) {
                    // Only entities for which Hits.magic returns true are pulled, toward
                    // ahead(1.4, 0, 0) with strength 1.25, which lands them in Chomp's bite area.
                    if (Hits.magic(mob, e, 0.6f)) Hits.pull(e, ahead(1.4, 0, 0), 1.25);
                }
            }
        }
    }

    /**
     * Slam — a leap toward the target that lands with an area hit and a
     * shockwave.
     */
    static final class Slam extends Move {

        /**
         * Marks that the landing hit has fired for this leap.
         */
        private boolean down;

        Slam(ReliquaryMimicEntity mob) { super(mob, "slam"); }

        /**
         * The longest and rarest move: 28 ticks, a 150-tick cooldown and hyper armor. It is usable
         * from 2.5 to 8 blocks.
         */
        @Override public int length() { return 28; }
        @Override public int cooldown() { return 150; }
        @Override public double minRange() { return 2.5; }
        @Override public double maxRange() { return 8.0; }
        @Override public int tags() { return 29; }
        @Override public int weight() { return 6; }
        @Override public int recovery() { return 28; }

        @Override public String animation() { return "slam"; }
        @Override public int recoveryFrom() { return 22; }
        @Override public boolean hyperArmor() { return true; }

        /**
         * Requires only m_20096_; the target is not checked here.
         */
        @Override public boolean canStart(LivingEntity target) { return mob.m_20096_(); }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            // Reset per use, or a previous slam's flag would suppress this landing.
            down = false;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(8)) track(target, 16f);

            // Launch at tick 8; the landing telegraph lasts until 17.
            if (at(8)) {
                // Commits 13 ticks and aims at lead(target, 8), or at ahead(3, 0, 0) with no
                // target.
                commit(13);
                Vec3 aim = target != null ? lead(target, 8) : ahead(3.0, 0, 0);
                Vec3 to = aim.m_82546_(feet()).m_82542_(1, 0, 1);
                double dist = to.m_82553_();
                Vec3 heading = dist < 1.0e-3 ? forward() : to.m_82490_(1 / dist);
                // Horizontal speed is dist/9 with arguments 0.2 and 0.85, so an aim 6 blocks away
                // gives about 0.67. The vertical launch is a fixed 0.52.
                double speed = Mth.m_14008_(dist / 9.0, 0.2, 0.85);
                mob.m_20334_(heading.f_82479_ * speed, 0.52, heading.f_82481_ * speed);
                mob.f_19812_ = true;

                // Mark where it is going to land.
                Vfx.telegraphCircle(level(), CryptMob.floorUnder(mob, aim).m_82520_(0, 0.07, 0), 2.6f)
                        .color(0xFFB4526A).color2(0xFF471426).duration(until(17)).send();
                sound(ModSounds.MIMIC_CREAK.get(), 1.4f, 1.4f);
            }

            // Waits at least 3 ticks past mob.scaleTicks(8), so the m_20096_ check can't fire
            // right at launch. It then resolves on m_20096_ or, failing that, at
            // mob.scaleTicks(17) + 6.
            if (!down && tick > mob.scaleTicks(8) + 3 && (mob.m_20096_() || (tick >= mob.scaleTicks(17) + 6))) {
                // Set before the hit loop, so later ticks can't repeat the landing.
                down = true;
                Vec3 c = feet();
                // Hits every entity within radius 2.6 of the landing point, matching the 2.6
                // telegraph circle, and shoves only those struck.
                for (LivingEntity e : Hits.inRadius(mob, c, 2.6, 2.2)) {
                    if (Hits.strike(mob, e, 1.2f, true)) Hits.shove(e, c, 0.8, 0.35);
                }
                // The shockwave, the 14-particle dust burst, the shake and the low snap all play
                // on landing, whether or not anything was hit.
                Vfx.shockwave(level(), c.m_82520_(0, 0.1, 0), 0.4f, 2.8f, 0.9f)
                        .color(0xFFD8CFB4).color2(DUST).duration(10).send();
                Vfx.burst(level(), c.m_82520_(0, 0.2, 0), 14, 0.4f, 0.5f, 8, 2).color(DUST).send();
                ScreenFx.shake(level(), c, 1.0f, 8, 14);
                sound(ModSounds.MIMIC_SNAP.get(), 1.6f, 0.7f);
            }
        }
    }
}
