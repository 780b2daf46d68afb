/*
 * Runs a dormant-until-challenged mini-boss as a server-side state machine: serverTick reads the
 * state number and hands off to the dormant (0), awakening (1), battle (2), phase change (3),
 * stagger (4) and return (5) handlers, most of them timed by stateTicks or their own counters.
 * Battle ticks track party size, loneliness, enrage and the health thresholds that start the phase
 * change and force tidal_collapse, while weigh and onTrouble steer the CombatBrain's move choice.
 * A seized victim rides the colossus at its fist, tracked by UUID and let go through release. Tide
 * pools are flooded on awakening, at the phase change and in phase 2, and drained by steam, the
 * return and the end of the death sequence, which also defers loot to its last tick.
 */
package com.melvadex.entity.colossus;

import com.melvadex.block.TidePoolBlock;
import com.melvadex.entity.combat.Anchors;
import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.combat.MiniBossBar;
import com.melvadex.fight.fx.ColossusFx;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/**
 * The Tidebound Colossus mini-boss. It stays dormant until challenged, fights
 * in two phases, can seize and throw a victim, and floods the ground around
 * it with tide pools that it drains again when it returns home or dies.
 */
public class TideboundColossusEntity extends CombatMob {

    public static final String NAME = "boss.melvadex.tidebound_colossus";

    /**
     * Bits 16 through 128 of the entity flags; flags 1 and 4 are also set in this class by raw
     * value, so starting at bit 4 keeps these four from overlapping them.
     */
    public static final int SWINGING = 1 << 4;
    public static final int CORE_BRIGHT = 1 << 5;
    public static final int PARCHED = 1 << 6;
    public static final int HOLDING = 1 << 7;

    /**
     * POSE_IDLE serves both as state 0, the dormant state serverTick sends to tickDormant, and as
     * pose 0 for setPoseState, so it appears with either meaning below.
     */
    public static final int POSE_IDLE = 0;
    public static final int POSE_HOLD = 1;

    public static final float PHASE2_AT = 0.50f;
    /**
     * Compared against the health ratio in tickBattle; with a maximum of 400, tidal_collapse
     * becomes possible at 120 health or less.
     */
    public static final float COLLAPSE_AT = 0.30f;

    public static final int TIDE = 0xFF3CE0DC;
    public static final int TIDE_DEEP = 0xFF0A5A66;
    public static final int FOAM = 0xFFE8FFFF;

    /**
     * 7200 battle ticks (20 × 60 × 6) before tickBattle sets flag 4 and roars; fightTicks is reset
     * when the awakening ends and when the return begins, so a new fight counts from 0 again.
     */
    private static final int ENRAGE_TICKS = 20 * 60 * 6;
    /**
     * Length of the death sequence in m_6153_: loot, experience, the home drain and removal run
     * once the tick counter reaches 124.
     */
    private static final int DEATH_TICKS = 124;

    private static final RawAnimation DEATH =
            RawAnimation.begin().thenPlayAndHold("animation.tidebound_colossus.death");

    private final MiniBossBar bar =
            new MiniBossBar(Component.m_237115_(NAME), BossEvent.BossBarColor.BLUE, 0, 48);

    /**
     * Consecutive battle ticks on which nobodyFighting is true; past 100 the colossus starts
     * returning home.
     */
    private int lonely;
    private int fightTicks;
    /**
     * parchedFor counts down the 120-tick PARCHED window set by steam, parchedCooldown the 320
     * ticks before steam can parch again; serverTick decrements both in every state.
     */
    private int parchedFor;
    private int parchedCooldown;
    /**
     * Ticks until tidal_collapse can be forced again; set to 1100 when forced and only counted
     * down on battle ticks.
     */
    private int collapseCooldown;
    /**
     * Ticks spent in state 5; after 20 a challenger can interrupt the walk, and from 400 the walk
     * gives way to a teleport.
     */
    private int returnTicks;
    /** Set while this entity dismounts its victim itself. */
    private boolean releasing;
    /** The entity currently held in the fist, if any. */
    @Nullable
    private UUID held;
    /**
     * Damage taken since the current seize, summed in afterHurt; tickHeld drops the victim once it
     * reaches 10 plus 0.02 of m_21233_.
     */
    private float heldDamage;
    /**
     * Source passed to m_6667_, kept for the deferred drop at the end of m_6153_; when it is null
     * a source from m_269291_ is used there instead.
     */
    @Nullable
    private DamageSource deathSource;

    /**
     * Starts in state 0 with heavy footwork and the colossus move set registered on its brain, so
     * the first serverTick runs tickDormant.
     */
    public TideboundColossusEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_21530_();
        this.m_274367_(1.6F);
        this.setState(POSE_IDLE);
        brain().setFootwork(CombatBrain.heavy(4.4));
        ColossusMoves.registerAll(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 400.0)
                .m_22268_(Attributes.f_22284_, 12.0)
                .m_22268_(Attributes.f_22281_, 11.0)
                .m_22268_(Attributes.f_22279_, 0.105)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 40.0);
    }

    @Override
    protected String animPrefix() {
        return "animation.tidebound_colossus.";
    }

    @Override
    protected String[] oneShots() {
        return ColossusAnims.ONE_SHOTS;
    }

    @Override
    protected int actionBlend() {
        return 4;
    }

    @Override
    protected PlayState legsState(AnimationState<CombatMob> state) {
        boolean phase2 = getPhase() >= 2;
        float swing = getGroundSpeed(state.getPartialTick());
        // Walk cycle speed follows ground speed, clamped.
        if (getState() != POSE_IDLE && !m_21224_() && !(swing < 0.012f)) {
            // Controller speed is swing × 36 / 2.7083 clamped to 0.45–2.0: swing 0.1 gives about
            // 1.33, while swing 0.02 (about 0.27) is raised to 0.45.
            state.setControllerSpeed(
                    Mth.m_14036_(swing * 36f / 2.7083f, 0.45f, 2.0f));
            return state.setAndContinue(loop("walk"));
        }
        // Shuffle needs a wrapped gap above 1.2 between f_20883_ and f_20884_, flag 1 clear and
        // battle state 2; it then plays at 1.3 speed, otherwise the phase picks which idle legs
        // loop runs.
        boolean turning = Math.abs(Mth.m_14177_(f_20883_ - f_20884_)) > 1.2F
                && !hasFlag(1) && getState() == 2;
        state.setControllerSpeed(turning ? 1.3f : 1.0f);
        return state.setAndContinue(loop(turning ? "shuffle" : phase2 ? "legs_idle2" : "legs_idle"));
    }

    @Override
    protected PlayState actionState(AnimationState<CombatMob> state) {
        // While m_21224_ holds, the held death animation takes precedence over every pose.
        if (m_21224_()) return state.setAndContinue(DEATH);
        // State 0 shows dormant and state 4 staggered; every other state shows grab_hold when the
        // pose is POSE_HOLD, else the idle loop for the current phase.
        String pose = switch (getState()) {
            case POSE_IDLE -> "dormant";
            case 4 -> "staggered";
            default -> getPoseState() == POSE_HOLD ? "grab_hold"
                    : (getPhase() >= 2 ? "idle2" : "idle");
        };
        return state.setAndContinue(loop(pose));
    }

    @Override
    public float getTempo() {
        int s = getState();
        // Awakening and the phase change always play at normal speed.
        if (s == 1 || s == 3) {
            return 1.0f;
        }
        // The two boosts are added, not multiplied: phase 2 with flag 4 gives 1.18 + 0.15 = 1.33.
        float base = (getPhase() >= 2 ? 1.18f : 1.0f) + (hasFlag(4) ? 0.15f : 0.0f);
        return base;
    }

    @Override
    public float damageScale() {
        // Here the two factors multiply: phase 2 with flag 4 gives 1.15 × 1.25 = 1.4375.
        return (getPhase() >= 2 ? 1.15f : 1.0f) * (hasFlag(4) ? 1.25f : 1.0f);
    }

    @Override
    public float pace() {
        // Phase 2 lowers pace to 0.6, raises turnRate from 5.5 to 8 and walks at 1.3 times the
        // inherited speed.
        return getPhase() >= 2 ? 0.6f : 1.0f;
    }

    @Override
    public float turnRate() {
        return getPhase() >= 2 ? 8.0f : 5.5f;
    }

    @Override
    public double walkSpeed() {
        return super.walkSpeed() * (getPhase() >= 2 ? 1.3 : 1.0);
    }

    /** Grows with every combatant beyond the first. */
    @Override
    public float maxPoise() {
        // combatantsCount is refreshed each battle tick and never drops below 1, so one fighter
        // gives 84 and three give 84 + 28 × 2 = 140.
        return 84 + 28 * Math.max(0, combatantsCount - 1);
    }

    /**
     * Defaults to 1 so maxPoise is 84 before the first battle tick sets it from the party.
     */
    private int combatantsCount = 1;

    @Override
    public double reachHeight() {
        return 4.5;
    }

    @Override
    public double farRange() {
        return 18.0;
    }

    @Override
    public double engageRadius() {
        return 30.0;
    }

    /** Whether the target stands in tide-pool water. */
    @Override
    public boolean isSoaked(LivingEntity target) {
        return TidePoolBlock.isSoaked(target);
    }

    /** The glowing core, in front of the chest. */
    public Vec3 core() {
        // Lifted 3.55 and pushed 0.8 along the facing from f_20883_; conduct draws its bolts from
        // this point and tickHeld bursts one block above it.
        return m_20182_()
                .m_82520_(0, 3.55, 0)
                .m_82549_(Vec3.m_82498_(0, f_20883_).m_82490_(0.8));
    }

    public boolean isDormant() {
        return getState() == POSE_IDLE;
    }

    // ── per-entity reads ─────────────────────────────────────────────────

    @Override
    public float weigh(CombatMove<?> move, float score, LivingEntity target) {
        // Factors multiply on the incoming score: a move with tag bit 0x80 against a soaked target
        // while PARCHED ends at 1.5 × 0.4 = 0.6 of its score.
        int tags = move.tags();
        if (brain().targetSoaked() && (tags & 0x80) != 0) {
            score *= 1.5f;
        }
        // maelstrom is cut to 35% unless the brain reports the target behind or hugging.
        if (move.id.equals("maelstrom") && !brain().targetBehind() && !brain().targetHugging()) {
            score *= 0.35f;
        }
        if (hasFlag(PARCHED) && (tags & 0x80) != 0) {
            score *= 0.4f;
        }
        return score;
    }

    @Override
    public boolean onTrouble(CombatBrain.Trouble trouble, LivingEntity target) {
        // Each trouble forces a named move and the method always returns true; the UNREACHABLE and
        // FAR cases choose between two moves with f_19796_.m_188499_().
        switch (trouble) {
            case HIDDEN -> brain().force("geysers");
            case UNREACHABLE -> brain().force(f_19796_.m_188499_() ? "tide_lash" : "geysers");
            case FAR -> brain().force(f_19796_.m_188499_() ? "riptide" : "tide_lash");
            default -> brain().force("riptide");
        }
        return true;
    }

    // ── the tick ──────────────────────────────────────────────────────────

    @Override
    protected void moveEnded(CombatMove<?> move, boolean interrupted) {
        // Clears what a move may leave behind, swing and core flags, manual head control and the
        // hold pose, however the move ended; only an interrupted move also lets the victim go, so
        // a completed move leaves held untouched.
        setFlag(SWINGING, false);
        setFlag(CORE_BRIGHT, false);
        manualHead = false;
        if (getPoseState() == POSE_HOLD) {
            setPoseState(POSE_IDLE);
        }
        if (interrupted) {
            release(false);
        }
    }

    @Override
    protected void serverTick(ServerLevel level) {
        int state = getState();
        // Engaged excludes dormant and returning; the bar is also hidden once f_20919_ rises above
        // 0, which m_6153_ increments during the death sequence.
        boolean engaged = state != POSE_IDLE && state != 5;
        // Bar flags: 8 always, plus 4 while staggered and 2 under flag 4, so a staggered enraged
        // colossus sends 14.
        int flags = 8
                | (isStaggered() ? 4 : 0)
                | (hasFlag(4) ? 2 : 0);
        bar.tick(this, engaged && f_20919_ == 0, getPhase(), poiseFraction(), flags);

        // The pre-decrement clears PARCHED on the tick the window reaches 0 and does nothing when
        // it is already 0.
        if (parchedFor > 0 && --parchedFor == 0) {
            setFlag(PARCHED, false);
        }
        if (parchedCooldown > 0) {
            parchedCooldown--;
        }
        // Burning in battle steams it; otherwise the fire is simply put out.
        if (m_6060_()) {
            if (state == 2) {
                steam(level);
            } else {
                m_20095_();
            }
        }

        // State 4 also runs tickHeld before tickStagger; the default branch covers battle state 2
        // and any value not listed.
        switch (state) {
            case POSE_IDLE -> tickDormant(level);
            case 1 -> tickAwaken(level, stateTicks);
            case 3 -> tickPhaseChange(level, stateTicks);
            case 4 -> {
                tickHeld(level);
                tickStagger(level);
            }
            case 5 -> tickReturn(level);
            default -> tickBattle(level);
        }
    }

    private void tickDormant(ServerLevel level) {
        // Rewrites m_20184_ with x and z at 0 and its y kept, so it can still fall; the challenger
        // scan runs on every tenth tick within 13 blocks.
        m_20334_(0, m_20184_().f_82480_, 0);
        if (f_19797_ % 10 != 0) return;
        LivingEntity by = challengerWithin(13, true);
        if (by != null) beginAwaken(by);
    }

    public void beginAwaken(@Nullable LivingEntity by) {
        // Acts only from state 0, so repeated calls from untouchable, tickDormant or debugPhase2
        // start the sequence once; a null challenger wakes it without setting a target.
        if (getState() != POSE_IDLE) return;
        setState(1);
        setFlag(1, true);
        if (by != null) m_6710_(by);
        playAction("awaken");
        sound(ModSounds.COLOSSUS_AWAKEN.get(), 2.2F, 1.0F);
    }

    private void tickAwaken(ServerLevel level, int t) {
        m_20334_(0, m_20184_().f_82480_, 0);
        Vec3 c = m_20182_();

        // Timeline on stateTicks: core lights at 16, impact at 34, roar, titles and a radius-7
        // flood at 58, and from 92 it enters battle with fightTicks reset and a 14-tick brain
        // delay.
        if (t == 16) {
            setFlag(CORE_BRIGHT, true);
            Vfx.burst(level, c.m_82520_(0, 2.4, 0), 40, 0.12f, 1.4f, 13, 3).color(TIDE).send();
            ScreenFx.shake(level, c, 0.5f, 20, 24);
        }
        if (t == 34) {
            sound(ModSounds.COLOSSUS_CHAIN.get(), 2.0F, 0.8F);
            ScreenFx.shake(level, c, 0.9f, 16, 26);
            Vfx.splash(level, c, 3.5f).color(TIDE).send();
            ColossusFx.impact(level, c, 3.5f);
        }
        if (t == 58) {
            roar(level, 1.7f);
            for (ServerPlayer p : combatants()) {
                ScreenFx.title(p, 7, Component.m_237115_(NAME),
                        Component.m_237115_(NAME + ".sub"), 90);
            }
            TidePoolBlock.flood(level, m_20183_(), 7, 0.45f, 400, f_19796_);
        }
        if (t >= 92) {
            setFlag(CORE_BRIGHT, false);
            setFlag(1, false);
            setState(2);
            fightTicks = 0;
            brain().delay(14);
        }
    }

    /**
     * strength multiplies the shockwave's fourth argument, the shake and the distort amounts: 1.7
     * on awakening gives 12 × 1.7 = 20.4 for the shockwave.
     */
    void roar(ServerLevel level, float strength) {
        Vec3 c = m_20182_();
        sound(ModSounds.COLOSSUS_ROAR.get(), 2.6F, 0.95F + f_19796_.m_188501_() * 0.1F);
        Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 1f, 12 * strength, 2.2f)
                .color(TIDE).color2(TIDE_DEEP).duration(22).send();
        Vfx.burst(level, c.m_82520_(0, 4.2, 0).m_82549_(Vec3.m_82498_(0, f_20883_).m_82490_(1.4)),
                40, 0.5f, 0.4f, 13, 0).color(FOAM).send();
        ColossusFx.roar(level, c, strength);
        ScreenFx.shake(level, c, 1.4f * strength, 34, 30);
        ScreenFx.distort(level, c.m_82520_(0, 4, 0), 40, 1.2f * strength, 26);
    }

    private void tickBattle(ServerLevel level) {
        fightTicks++;
        List<ServerPlayer> party = combatants();
        // Stored for maxPoise; an empty party still counts as 1.
        combatantsCount = Math.max(1, party.size());

        // Keyed on the entity's tick count f_19797_, not fightTicks, so it runs on every fortieth
        // tick whenever battle ticks happen.
        if (f_19797_ % 40 == 0) scaleForParty(0.6);

        // Any tick with someone fighting resets lonely to 0, so only 101 consecutive lonely ticks
        // start the return.
        lonely = nobodyFighting(party) ? lonely + 1 : 0;
        if (lonely > 100) {
            beginReturn(level);
            return;
        }
        // Enrage switches on once; beginReturn leaves flag 4 set, and the save in m_7380_ keeps it
        // across reloads.
        if (!hasFlag(4) && fightTicks > ENRAGE_TICKS) {
            setFlag(4, true);
            roar(level, 1.2f);
        }

        // Phase 2 starts at half health, but never in the middle of an ultimate move.
        float hp = m_21223_() / m_21233_();
        CombatMove<?> now = brain().current();
        boolean inUlt = now != null && (now.tags() & 0x100) != 0;
        // 0.501 leaves slack just above one half, and healthFloor returns half the maximum in
        // phase 1; the change also waits while the current move carries tag bit 0x100.
        if (getPhase() == 1 && hp <= 0.501f && !inUlt) {
            beginPhaseChange(level);
            return;
        }

        if (collapseCooldown > 0) collapseCooldown--;
        // From phase 2 at 30% health or less, tidal_collapse is forced at most once per 1100
        // battle ticks, and only when the brain is idle and the party is not empty.
        if (getPhase() >= 2 && hp <= COLLAPSE_AT
                && collapseCooldown <= 0 && !brain().isBusy() && !party.isEmpty()) {
            collapseCooldown = 1100;
            brain().force("tidal_collapse");
        }

        // The early returns above mean these three run only on ticks that did not start a return
        // or a phase change.
        tickHeld(level);
        ambient(level);
        tickFight(level);
    }

    private void ambient(ServerLevel level) {
        if (f_19797_ % 90 == 0 && !brain().isBusy()) {
            sound(ModSounds.COLOSSUS_GROWL.get(), 1.2F, 0.9F + f_19796_.m_188501_() * 0.2F);
        }
        // In phase 2 it keeps flooding the ground at its feet.
        if (getPhase() >= 2 && f_19797_ % 30 == 0) {
            // Radius 3.5 every 30 ticks, smaller than the awakening's 7 and the phase change's 15.
            TidePoolBlock.flood(level, m_20183_(), 3.5, 0.3f, 200, f_19796_);
        }
    }

    /**
     * Fire puts itself out; off cooldown it also becomes parched for a while,
     * loses poise and drains the nearby pools.
     */
    private void steam(ServerLevel level) {
        m_20095_();
        if (parchedCooldown > 0) return;
        // The fire goes out on every call, cooldown or not; a parching call sets 320 ticks of
        // cooldown and 120 of PARCHED, during which adjustDamage lands a 40-capped hit as 50.
        parchedCooldown = 320;
        parchedFor = 120;
        setFlag(PARCHED, true);
        losePoise(12f);
        Vec3 c = m_20182_().m_82520_(0, 3, 0);
        Vfx.burst(level, c, 50, 0.22f, 1.4f, 10, 2).color(0xFFF2F6F8).send();
        Vfx.flash(level, c, 2.6f).color(0xFFF2F6F8).color2(0xFFB0C4CC).duration(10).send();
        level.m_5594_(null, m_20183_(), SoundEvents.f_11937_,
                m_5720_(), 2.0F, 0.6F);
        // Drains pools within radius 6 of the feet, far smaller than the radius-34 drain around
        // home.
        TidePoolBlock.drain(level, m_20183_(), 6, 3);
        for (ServerPlayer p : combatants()) {
            p.m_5661_(Component.m_237115_("message.melvadex.colossus.parched")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Lightning hit: it arcs to every soaked entity nearby and staggers the
     * colossus if it is fighting.
     */
    private void conduct(ServerLevel level) {
        Vec3 c = core();
        // Only victims in a 16 × 4 × 16 inflation of its box that TidePoolBlock reports soaked
        // take the 0.55 magic hit; the stagger needs state 2, so lightning during awakening or the
        // phase change only flashes.
        for (LivingEntity e : Hits.victims(this, m_20191_().m_82377_(16, 4, 16))) {
            if (!TidePoolBlock.isSoaked(e)) continue;
            Vfx.bolt(level, c, e.m_20182_().m_82520_(0, 1.0, 0), 0.25f)
                    .color(FOAM).color2(TIDE).duration(9).send();
            Hits.magic(this, e, 0.55f);
        }
        Vfx.flash(level, c, 3f).color(FOAM).color2(TIDE).duration(8).send();
        m_20095_();
        if (getState() == 2) beginStagger(60);
    }

    // ── stagger / exposure ───────────────────────────────────────────────

    @Override
    protected void onStagger() {
        // Resets the same move leftovers as moveEnded and always releases the victim first; only
        // the effects and messages need a ServerLevel.
        release(false);
        setFlag(SWINGING, false);
        setFlag(CORE_BRIGHT, false);
        manualHead = false;
        setPoseState(POSE_IDLE);
        if (!(m_9236_() instanceof ServerLevel level)) return;
        Vec3 c = m_20182_().m_82520_(0, 2.6, 0);
        sound(ModSounds.COLOSSUS_STAGGER.get(), 2.2F, 1.0F);
        Vfx.flash(level, c, 3.6f).style(3).duration(14).send();
        Vfx.burst(level, c, 60, 0.45f, 0.8f, 13, 0).color(FOAM).send();
        Vfx.splash(level, m_20182_(), 4).color(TIDE).send();
        ColossusFx.stagger(level, this);
        ScreenFx.shake(level, c, 1.6f, 14, 28);
        ScreenFx.impactFrame(level, c, 32, 0xDFFFFA, 2);
        for (ServerPlayer p : combatants()) {
            p.m_5661_(Component.m_237115_("message.melvadex.colossus.staggered")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    // ── phase ────────────────────────────────────────────────────────────

    public void beginPhaseChange(ServerLevel level) {
        // Guarded against phase 2 and a change already running, so tickBattle and debugPhase2
        // cannot restart it; brain, victim and hazards are cleared before state 3 begins.
        if (getPhase() >= 2 || getState() == 3) return;
        brain().clear();
        release(false);
        clearHazards();
        setState(3);
        setFlag(1, true);
        setFlag(CORE_BRIGHT, true);
        playAction("phase2");
        sound(ModSounds.COLOSSUS_HURT.get(), 2.4F, 0.7F);
        // Letterboxing turned on here is turned off at tick 114 of tickPhaseChange.
        for (ServerPlayer p : combatants()) ScreenFx.letterbox(p, true, 10);
    }

    private void tickPhaseChange(ServerLevel level, int t) {
        m_20334_(0, m_20184_().f_82480_, 0);
        Vec3 c = m_20182_();
        // back sits 3.6 up and 1.2 behind along the facing, the point where the cracks and the
        // phase burst appear.
        Vec3 back = c.m_82520_(0, 3.6, 0).m_82546_(Vec3.m_82498_(0, f_20883_).m_82490_(1.2));

        // Cracks at 30 and 42, the second lower in pitch; sparks follow every third tick from 33
        // to 60, and the phase itself switches at 61.
        if (t == 30 || t == 42) {
            sound(ModSounds.COLOSSUS_CRACK.get(), 2.2F, t == 30 ? 1.0F : 0.85F);
            Vfx.flash(level, back, 2.2f).color(FOAM).color2(TIDE).duration(8).send();
            Vfx.burst(level, back, 24, 0.35f, 0.5f, 1, 0).color(TIDE).send();
            ScreenFx.shake(level, c, 1.0f, 10, 28);
        }
        if (t > 30 && t < 61 && t % 3 == 0) {
            Vec3 at = c.m_82520_((f_19796_.m_188501_() - 0.5) * 2.4, 2.2 + f_19796_.m_188501_() * 2.6,
                    (f_19796_.m_188501_() - 0.5) * 2.4);
            Vfx.flash(level, at, 0.9f).color(FOAM).color2(TIDE).duration(6).send();
        }
        if (t == 61) {
            // The phase switches mid-sequence, so reads such as damageScale and turnRate change
            // here while state 3 still pins getTempo at 1.
            setPhase(2);
            sound(ModSounds.COLOSSUS_CRACK.get(), 2.6F, 0.6F);
            Vfx.flash(level, back, 5f).color(FOAM).color2(TIDE).duration(14).send();
            Vfx.burst(level, back, 70, 0.6f, 0.8f, 4, 0).color(0xFF9A9A70).send();
            Vfx.burst(level, back, 50, 0.5f, 0.8f, 13, 0).color(FOAM).send();
            ColossusFx.phase(level, this, back);
            ScreenFx.impactFrame(level, c, 40, 0xDFFFFA, 2);
            ScreenFx.aberration(level, c, 40, 1.4f, 24);
        }
        if (t == 66) {
            roar(level, 1.5f);
            for (ServerPlayer p : combatants()) {
                ScreenFx.title(p, 4, Component.m_237115_(NAME + ".phase2"),
                        Component.m_237115_(NAME + ".phase2.sub"), 70);
            }
        }
        if (t == 74) {
            // The arena floods and everything nearby is pushed back.
            Vfx.flood(level, c, 18f, 1.3f).color(TIDE).color2(TIDE_DEEP).duration(70).send();
            sound(ModSounds.COLOSSUS_WAVE.get(), 2.6F, 0.7F);
            // Everyone in an 18 × 5 × 18 box is shoved and has m_20095_ called, then a radius-15
            // flood is laid around the feet.
            for (LivingEntity e : Hits.victims(this, m_20191_().m_82377_(18, 5, 18))) {
                Hits.shove(e, c, 1.5, 0.35);
                e.m_20095_();
            }
            TidePoolBlock.flood(level, m_20183_(), 15, 0.85f, 700, f_19796_);
        }
        if (t == 114) {
            for (ServerPlayer p : combatants()) ScreenFx.letterbox(p, false, 14);
        }
        // Poise is refilled to maxPoise for the current party before battle resumes with an 8-tick
        // delay.
        if (t >= 128) {
            setFlag(CORE_BRIGHT, false);
            setFlag(1, false);
            poise = maxPoise();
            setState(2);
            brain().delay(8);
        }
    }

    // ── return ───────────────────────────────────────────────────────────

    private void beginReturn(ServerLevel level) {
        // Resets the fight counters but not flag 4, the phase or parchedCooldown; the radius-34
        // drain around home runs only when home is set.
        resetEncounter();
        release(false);
        lonely = 0;
        fightTicks = 0;
        collapseCooldown = 0;
        parchedFor = 0;
        returnTicks = 0;
        setPoseState(POSE_IDLE);
        setState(5);
        if (home != null) TidePoolBlock.drain(level, home, 34, 6);
    }

    /**
     * Walks back home, teleporting there if the walk takes too long, then
     * turns to its home yaw and goes dormant. A challenger on the way wakes it
     * again.
     */
    private void tickReturn(ServerLevel level) {
        returnTicks++;
        // Without a home it goes dormant where it stands.
        if (home == null) {
            setState(POSE_IDLE);
            return;
        }
        Vec3 h = Vec3.m_82539_(home);
        double d = Hits.flat(m_20182_(), h);

        // The scan waits 20 ticks, then runs every tenth game tick within 12 blocks, one less than
        // the dormant radius; a challenger sends it straight to state 2 without an awakening.
        if (returnTicks > 20 && f_19797_ % 10 == 0) {
            LivingEntity back = challengerWithin(12, true);
            if (back != null) {
                m_6710_(back);
                setState(2);
                brain().delay(10);
                roar(level, 0.9f);
                return;
            }
        }

        // Walks while more than 1.2 blocks away for under 400 ticks; past that a still-distant
        // colossus teleports home with a splash at each end.
        if (d > 1.2 && returnTicks < 400) {
            turnToward(h, 8f);
            steer(brain().around(Vec3.m_82498_(0, m_146908_())), walkSpeed());
            return;
        }
        if (d > 1.2) {
            Vfx.splash(level, m_20182_(), 4).color(TIDE).send();
            m_6021_(h.f_82479_, h.f_82480_, h.f_82481_);
            Vfx.splash(level, h, 4).color(TIDE).send();
        }
        steer(Vec3.f_82478_, 0);
        // It then stands still and turns at most 6 degrees a tick toward homeYaw, going dormant
        // within 2 degrees; a 90-degree gap takes 15 ticks.
        float yaw = Mth.m_14148_(m_146908_(), homeYaw, 6f);
        m_146922_(yaw);
        f_20883_ = yaw;
        if (Math.abs(Mth.m_14177_(yaw - homeYaw)) < 2f) setState(POSE_IDLE);
    }

    // ── grab / throw ─────────────────────────────────────────────────────

    public boolean isHolding(Entity e) {
        // Compares UUIDs only, so the held entity need not be resolved.
        return held != null && held.equals(e.m_20148_());
    }

    /** True while this entity is dismounting its victim itself. */
    public boolean isReleasing() {
        return releasing;
    }

    @Nullable
    public LivingEntity heldVictim() {
        // Resolves held through the server level on each call and returns null unless it is a
        // LivingEntity, m_6084_ holds and its m_20202_ is this colossus; on any other level it is
        // always null.
        if (held == null || !(m_9236_() instanceof ServerLevel level)) return null;
        return level.m_8791_(held) instanceof LivingEntity l && l.m_6084_()
                && l.m_20202_() == this ? l : null;
    }

    boolean seize(LivingEntity victim) {
        // Fails when m_20159_ is already true for the victim or m_7998_ refuses; heldDamage starts
        // from 0 on each seize.
        if (victim.m_20159_() || !victim.m_7998_(this, true)) return false;
        held = victim.m_20148_();
        heldDamage = 0;
        setFlag(HOLDING, true);
        if (victim instanceof ServerPlayer p) {
            p.m_5661_(Component.m_237115_("message.melvadex.colossus.seized")
                    .m_130940_(ChatFormatting.RED), true);
        }
        return true;
    }

    /** Lets go of the held entity, setting it down in front; returns it, or null. */
    @Nullable
    LivingEntity release(boolean thrown) {
        // held and HOLDING are cleared even when heldVictim returns null; releasing brackets only
        // the m_8127_ call.
        LivingEntity victim = heldVictim();
        held = null;
        setFlag(HOLDING, false);
        if (victim != null) {
            releasing = true;
            victim.m_8127_();
            releasing = false;
            // Thrown victims land 2.6 ahead at 0.1 above the colossus's feet, set-down ones 2.0
            // ahead and 1.0 up; f_19789_ is zeroed as tickHeld does.
            Vec3 f = Vec3.m_82498_(0, f_20883_);
            Vec3 at = m_20182_().m_82549_(f.m_82490_(thrown ? 2.6 : 2.0));
            victim.m_6021_(at.f_82479_, m_20186_() + (thrown ? 0.1 : 1.0), at.f_82481_);
            victim.f_19789_ = 0;
        }
        return victim;
    }

    /** Keeps the held victim safe from fall damage and drops it once enough damage is taken. */
    private void tickHeld(ServerLevel level) {
        if (held == null) return;
        LivingEntity victim = heldVictim();
        // A victim that can no longer be resolved clears the hold silently, with no poise loss.
        if (victim == null) {
            held = null;
            setFlag(HOLDING, false);
            return;
        }
        victim.f_19789_ = 0;
        // With 400 maximum health the limit is 10 + 8 = 18; once reached it drops the victim,
        // interrupts the move, loses 18 poise and waits 30 ticks.
        if (heldDamage >= 10 + m_21233_() * 0.02f) {
            release(false);
            brain().interrupt();
            losePoise(18f);
            playAction("hit_react");
            brain().delay(30);
            sound(ModSounds.COLOSSUS_HURT.get(), 1.8F, 1.1F);
            Vfx.burst(level, core().m_82520_(0, 1, 0), 30, 0.4f, 0.6f, 13, 0).color(FOAM).send();
        }
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction callback) {
        // Looks up the left_fist anchor for this entity id at m_46467_, passing 3; a null result
        // falls back to the estimate below.
        Vec3 fist = Anchors.get(m_19879_(), "left_fist", m_9236_().m_46467_(), 3);
        if (fist == null) {
            // No animated anchor available: estimate the fist in front of the chest.
            Vec3 f = Vec3.m_82498_(0, f_20883_);
            // Estimate: 1.5 forward along the facing, 0.7 along the negated perpendicular (-z, 0,
            // x), and 4.4 up.
            fist = m_20182_().m_82549_(f.m_82490_(1.5))
                    .m_82549_(new Vec3(-f.f_82481_, 0, f.f_82479_).m_82490_(-0.7)).m_82520_(0, 4.4, 0);
        }
        // Lowered by half of m_20206_ so the passenger's middle, not its feet, sits at the fist.
        callback.m_20372_(passenger, fist.f_82479_, fist.f_82480_ - passenger.m_20206_() * 0.5, fist.f_82481_);
    }

    public boolean shouldRiderSit() {
        return false; // they hang there, they don't sit
    }

    protected boolean m_7310_(Entity passenger) {
        // Accepts a passenger only while m_20197_ is empty and m_6084_ holds.
        return m_20197_().isEmpty() && m_6084_();
    }

    // ── damage ───────────────────────────────────────────────────────────

    @Override
    protected boolean untouchable(DamageSource source) {
        if (getState() == POSE_IDLE) {
            // An attack while dormant wakes it but never hurts it.
            LivingEntity by = challenger(source);
            if (by != null) beginAwaken(by);
            return true;
        }
        // State 5 is untouchable too, so damage on the walk home neither hurts nor wakes it; other
        // states defer to the superclass.
        return getState() == 5 || super.untouchable(source);
    }

    @Override
    protected float adjustDamage(DamageSource source, float amount) {
        // Damage with f_268745_, the tag that makes afterHurt call steam, is capped at 1 before
        // any other scaling.
        if (source.m_269533_(DamageTypeTags.f_268745_)) return Math.min(amount, 1);
        // A single hit takes at most a tenth of its health.
        float out = Math.min(amount, m_21233_() * 0.10f);
        // Multipliers stack after the cap: at 400 maximum a 60 hit becomes 40, then 50 while
        // PARCHED and 65 if also staggered.
        if (hasFlag(PARCHED)) out *= 1.25f;
        if (isStaggered()) out *= 1.3f;
        return out;
    }

    @Override
    protected float healthFloor() {
        // 200 at 400 maximum in phase 1, 0 from phase 2 on.
        return getPhase() == 1 ? m_21233_() * 0.5f : 0f;
    }

    @Override
    protected void afterHurt(DamageSource source, float dealt, @Nullable LivingEntity attacker) {
        // dealt counts toward heldDamage only while something is held; f_268725_ hits call conduct
        // in any state, f_268745_ hits call steam only in battle state 2.
        if (held != null) heldDamage += dealt;
        if (source.m_269533_(DamageTypeTags.f_268725_) && m_9236_() instanceof ServerLevel level) {
            conduct(level);
        }
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_9236_() instanceof ServerLevel level
                && getState() == 2) {
            steam(level);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Stored before super so m_6153_ can hand it to the deferred drop; afterwards brain,
        // hazards and victim are cleared and flag 1 and CORE_BRIGHT stay set for the death
        // sequence.
        deathSource = source;
        super.m_6667_(source);
        brain().clear();
        clearHazards();
        release(false);
        setFlag(1, true);
        setFlag(SWINGING, false);
        setFlag(CORE_BRIGHT, true);
    }

    @Override
    protected void m_6668_(DamageSource source) {
        // Drops happen at the end of the death sequence instead.
    }

    @Override
    protected void m_6153_() {
        // f_20919_ is advanced on each call and drives the timeline; horizontal motion is zeroed
        // and vertical motion kept only when downward.
        f_20919_++;
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        if (!(m_9236_() instanceof ServerLevel level)) return;
        int t = f_20919_;
        Vec3 c = m_20182_();

        // Timeline: sound and bar removal at 1, slam at 44, cracks every 4 ticks from 48 to 72
        // with flash size 1.2 + 0.05 per tick past 44 (2.6 at 72), finale burst at 76, wave and
        // title at 102, drops at 124.
        if (t == 1) {
            sound(ModSounds.COLOSSUS_DEATH.get(), 3.0F, 1.0F);
            bar.remove();
        }

        if (t == 44) {
            sound(ModSounds.COLOSSUS_SLAM.get(), 1.8F, 0.7F);
            ScreenFx.shake(level, c, 1.4f, 14, 30);
            Vfx.splash(level, c, 4.5f).color(TIDE).send();
            ColossusFx.impact(level, c, 4.5f);
            ColossusFx.heartOut(level, this, 32);
        }
        if (t > 44 && t < 76 && t % 4 == 0) {
            Vec3 at = c.m_82520_((f_19796_.m_188501_() - 0.5) * 2.8, 1 + f_19796_.m_188501_() * 3.2,
                    (f_19796_.m_188501_() - 0.5) * 2.8);
            Vfx.flash(level, at, 1.2f + (t - 44) * 0.05f).color(FOAM).color2(TIDE).duration(7).send();
            Vfx.burst(level, at, 8, 0.3f, 0.3f, 1, 0).color(TIDE).send();
            sound(ModSounds.COLOSSUS_CRACK.get(), 1.4F, 0.9F + (t - 44) * 0.02F);
        }
        if (t == 76) {
            Vfx.flash(level, c.m_82520_(0, 3, 0), 7f).color(FOAM).color2(TIDE)
                    .duration(16).send();
            Vfx.pillar(level, c, 1.6f, 14).color(FOAM).color2(TIDE)
                    .duration(34).send();
            Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 1f, 16, 2.6f)
                    .color(TIDE).color2(TIDE_DEEP).duration(22).send();
            ColossusFx.death(level, this);
            ScreenFx.impactFrame(level, c, 40, 0xDFFFFA, 3);
            ScreenFx.distort(level, c.m_82520_(0, 3, 0), 48, 2.0f, 30);
            ScreenFx.shake(level, c, 2.0f, 20, 36);
        }
        if (t == 102) {
            sound(ModSounds.COLOSSUS_WAVE.get(), 2.6F, 0.6F);
            Vfx.flood(level, c, 14f, 1.0f).color(TIDE).color2(TIDE_DEEP).duration(60).send();
            Vfx.splash(level, c.m_82549_(Vec3.m_82498_(0, f_20883_).m_82490_(2.5)), 6f)
                    .color(TIDE).send();
            ColossusFx.impact(level, c.m_82549_(Vec3.m_82498_(0, f_20883_).m_82490_(2.5)), 6f);
            ScreenFx.shake(level, c, 1.8f, 18, 34);
            ScreenFx.titleNear(level, c, 48, 8, Component.m_237115_("title.melvadex.miniboss_felled"),
                    Component.m_237115_(NAME), 90);
        }
        // Checks m_213877_ before running; the superclass m_6668_ gets the stored source or one
        // from m_269291_, then 220 experience, the home drain and removal with KILLED.
        if (t >= DEATH_TICKS && !m_213877_()) {
            Vfx.burst(level, c.m_82520_(0, 1.2, 0), 90, 0.35f, 2.4f, 13, 2).color(TIDE).send();
            Vfx.burst(level, c.m_82520_(0, 0.6, 0), 40, 0.12f, 2.6f, 10, 1).color(FOAM).send();
            super.m_6668_(deathSource != null ? deathSource : m_269291_().m_269264_());
            ExperienceOrb.m_147082_(level, c.m_82520_(0, 1, 0), 220);
            // The pools around its home go when it does.
            if (home != null) TidePoolBlock.drain(level, home, 34, 6);
            m_142687_(RemovalReason.KILLED);
        }
    }

    // ── debug ────────────────────────────────────────────────────────────

    public void debugKill(@Nullable Player by) {
        // Only on a living colossus: health goes to 0 and m_6667_ runs directly, so deathSource
        // holds a player source when a player is given.
        if (m_6084_()) {
            m_6598_(by);
            m_21153_(0);
            m_6667_(by != null ? m_269291_().m_269075_(by) : m_269291_().m_287172_());
        }
    }

    public void debugStagger() {
        // Uses the inherited staggerLength and, like conduct, works only in battle state 2.
        if (getState() == 2) beginStagger(staggerLength);
    }

    public void debugPhase2() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        if (getState() == POSE_IDLE) beginAwaken(null);
        // Health is lowered to at most half, never raised.
        m_21153_(Math.min(m_21223_(), m_21233_() * 0.5f));
        if (getState() == 2) beginPhaseChange(level);
    }

    public void debugEnrage() {
        // Sets flag 4 directly, without the roar tickBattle plays.
        setFlag(4, true);
    }

    /**
     * Clears brain, victim and hazards and halts before moving, then sets all four yaw fields to
     * the same value.
     */
    public void debugPlace(Vec3 at, float yaw) {
        brain().clear();
        release(false);
        clearHazards();
        halt();
        m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
        f_20884_ = yaw;
        f_20883_ = yaw;
        f_20886_ = yaw;
        f_20885_ = yaw;
        brain().delay(4);
    }

    public void debugReady() {
        // Skips the awakening sequence: no roar, no flood, and fightTicks left unchanged.
        if (getState() == POSE_IDLE) {
            setFlag(1, false);
            setState(2);
        }
    }

    // ── sound ────────────────────────────────────────────────────────────

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.COLOSSUS_HURT.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return null;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    // ── boss bar ─────────────────────────────────────────────────────────

    @Override
    public void m_6452_(ServerPlayer player) {
        // After the superclass handling, the player is also removed from this mini-boss bar.
        super.m_6452_(player);
        bar.stopSeenBy(player);
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // The bar is removed on any removal, not only after the death sequence already removed it
        // at tick 1.
        bar.remove();
        if (!m_9236_().f_46443_) {
            // Let go of any held victim before removal.
            releasing = true;
            m_20153_();
            releasing = false;
        }
        super.m_142687_(reason);
    }

    // ── persistence ──────────────────────────────────────────────────────

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Awake is written false for both dormant and returning, so a colossus saved on its way
        // home reloads dormant where it stands.
        tag.m_128379_("Awake", getState() != POSE_IDLE && getState() != 5);
        tag.m_128379_("Enraged", hasFlag(4));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Any awake state, including awakening, phase change and stagger, reloads straight into
        // battle state 2; only Awake and Enraged are written by this class.
        setState(tag.m_128471_("Awake") ? 2 : POSE_IDLE);
        setFlag(4, tag.m_128471_("Enraged"));
    }

    // ── overrides ────────────────────────────────────────────────────────

    @Override
    public boolean m_6051_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected boolean m_8028_() {
        return true;
    }

    @Override
    protected void m_7324_(Entity other) {
    } // it does not get pushed about

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return false;
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }
}
