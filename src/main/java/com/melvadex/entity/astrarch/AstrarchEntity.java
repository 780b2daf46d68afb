/*
 * Runs the Astrarch boss and its reduced forms as one server-driven mob, with a few synched values
 * that the client reads to animate it. Each server tick scans for foes and then splits. When
 * kind() is not ASTRARCH, only timers, target watching and the brain tick. Otherwise it updates
 * the bar, party scaling and participants, and dispatches on DATA_STATE to the intro,
 * transformation, stagger or fight branch; the fight branch handles enrage, phase thresholds,
 * stance, leash and hazards, then ticks AstrarchBrain, whose moves call back through
 * onMoveStarted, onMoveEnded and the public helpers. Incoming damage passes m_6469_, which
 * filters, deflects or dodges, then caps and floors it and drains stance. The client only eases
 * blade glow and head tracking from the flag bits and picks GeckoLib loops from pose, phase and
 * ground speed.
 */
package com.melvadex.entity.astrarch;

import com.melvadex.MelvaDexMod;
import com.melvadex.config.MelvaDexConfig;
import com.melvadex.entity.astrarch.moves.AstrarchMoves;
import com.melvadex.entity.boss.BossActor;
import com.melvadex.entity.combat.Foes;
import com.melvadex.entity.combat.SeamlessController;
import com.melvadex.fight.fx.AstrarchFx;
import com.melvadex.network.BossStatePacket;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.CinematicPacket;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.GroundSpeedTracker;
import com.melvadex.util.ModAdvancements;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Astrarch boss, and the base of its reduced forms (see {@link Kind}).
 *
 * Runs an intro cinematic, fights in three phases with a transformation
 * between each, can be staggered by draining its stance, and plays a long
 * death sequence before dropping its rewards.
 */
public class AstrarchEntity extends Monster implements GeoEntity, BossActor {

    // #################################################################### DATA ####
    // Current phase, 1 to 3.
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(AstrarchEntity.class, EntityDataSerializers.f_135028_);
    // One of the STATE_* values.
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(AstrarchEntity.class, EntityDataSerializers.f_135028_);
    // One of the POSE_* values, read by the action controller's held loop.
    private static final EntityDataAccessor<Integer> DATA_POSE =
            SynchedEntityData.m_135353_(AstrarchEntity.class, EntityDataSerializers.f_135028_);
    // Bit field: the low three bits are the lit blades, the rest are the flags below.
    private static final EntityDataAccessor<Integer> DATA_FLAGS =
            SynchedEntityData.m_135353_(AstrarchEntity.class, EntityDataSerializers.f_135028_);

    /** Standing guard. The default held pose. */
    public static final int POSE_GUARD = 0;
    /**
     * Held poses that actionController maps to the "deflect" and "channel" loops; nothing in this
     * class sets them, so they arrive through the public setPoseState.
     */
    public static final int POSE_DEFLECT = 1;
    public static final int POSE_CHANNEL = 2;
    /** On one knee: stagger and exhaustion. */
    public static final int POSE_KNEEL = 3;
    /** The intro descent. */
    public static final int POSE_DESCEND = 4;
    /** The floating hold of the death sequence. */
    public static final int POSE_DEAD = 5;

    /**
     * Values of DATA_STATE. The synched default is STATE_FIGHT, so an entity that never calls
     * beginEncounter fights at once; setState resets stateTicks, which the intro and
     * transformation timelines count from 1.
     */
    public static final int STATE_INTRO = 0;
    public static final int STATE_FIGHT = 1;
    public static final int STATE_TRANSFORM = 2;
    public static final int STATE_STAGGER = 3;

    /**
     * The blade bits fill the low three bits of DATA_FLAGS: blade slot i is bit 1 << i in the
     * client easing loop, and setBlades swaps them under mask 7. E.g. phase three lights BLADE_A |
     * BLADE_C = 5, so slots 0 and 2 glow and slot 1 fades out.
     */
    public static final int BLADE_A = 1;
    public static final int BLADE_B = 2;
    public static final int BLADE_C = 4;
    public static final int SABER_AWAY = 8;
    /** Not shown and not hittable. */
    public static final int HIDDEN = 16;
    /** In hitstop. Clients slow its action animation almost to a halt. */
    public static final int HITSTOP = 32;
    /** A move or sequence owns the body; head tracking fades out on the client. */
    public static final int BUSY = 64;

    /** Fraction of max health at which it transforms. */
    public static final float PHASE2_AT = 0.66f;
    /**
     * These two fractions are also the health floors applied in m_6469_. The fight tick compares
     * against 0.661 and 0.331, just above them, so health clamped to a floor still starts the
     * transformation: with 900 max health the floor is 594 and the check passes below 594.9.
     */
    public static final float PHASE3_AT = 0.33f;

    // ### the intro ###
    /** Tick the first pillar wakes. Then one every {@code INTRO_PILLAR_STEP}. */
    public static final int INTRO_PILLARS = 20;
    /**
     * Pillar i wakes at INTRO_PILLARS + i × INTRO_PILLAR_STEP and beams 12 ticks later, e.g. ticks
     * 20, 44, 68, 92 and 116 for the first five pillars.
     */
    public static final int INTRO_PILLAR_STEP = 24;
    /** The orb forms. */
    public static final int INTRO_CONVERGE = 140;
    /** The rift opens above. */
    public static final int INTRO_RIFT = 200;
    /** It becomes visible and the descent starts. */
    public static final int INTRO_APPEAR = 240;
    /** It is on the ground. */
    public static final int INTRO_TOUCHDOWN = 360;
    /**
     * Last intro tick, 95 after touchdown; the state hands over to the fight once stateTicks
     * reaches it. Also the length of the darkness effect and vignette given to nearby players at
     * the start.
     */
    public static final int INTRO_END = 455;
    /** Spawn height above the arena centre. */
    public static final double INTRO_HEIGHT = 13.0;

    /** Ticks the death sequence runs before removal. */
    public static final int DEATH_TICKS = 210;

    /**
     * Default stagger length; beginStagger raises it to at least 110 when a special move is
     * broken, and exhaust replaces it with its own value.
     */
    private static final int STAGGER_TICKS = 70;
    /**
     * Compared with fightTicks, which only counts ticks in the fight branch, so time spent in the
     * intro, transformations, staggers and hitstop does not bring enrage closer.
     */
    private static final int ENRAGE_TICKS = 20 * 60 * 9; // nine minutes

    /**
     * Upper limit on how far the body yaw chases the head yaw per tick in the body control below;
     * a full 180° turn takes about 12 ticks.
     */
    private static final float BODY_TURN = 16f; // deg/tick

    /**
     * A fixed id lets scaleForPlayers remove the previous party modifier before adding the new
     * one, and lets m_7378_ find it again after loading.
     */
    private static final UUID HEALTH_SCALE_ID = UUID.fromString("0b6c1f0a-7d2e-4c8b-9a51-5e3f1d2c7a90");


    // ################################################################# CONSTANTS ##

    private static final ResourceLocation LOOT = MelvaDexMod.id("entities/astrarch");

    /** Movement layer. */
    public static final String LEGS_CONTROLLER = "legs";
    /** Action layer: held poses and triggered one-shots. */
    public static final String ACTION_CONTROLLER = "action";

    // ##################################################################### FIELDS ##

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Stays null until the first brain() call; read it through brain() rather than the field.
     */
    private AstrarchBrain brain;

    /**
     * Shown to players as they start tracking this entity; the cinematic intro hides it until 55
     * ticks after touchdown, and the boss tick sets its progress from health every tick.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.m_237115_("boss.melvadex.astrarch.phase1"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_6);

    /**
     * Ticked on both sides in m_8119_; the legs controller reads it to choose between idle and
     * moving clips and to pace the stride.
     */
    private final GroundSpeedTracker groundSpeed = new GroundSpeedTracker();

    /**
     * stateTicks counts ticks since the last setState and is pre-incremented in the boss tick, so
     * the first tick of a state sees 1. transformTo holds the phase a running transformation leads
     * into.
     */
    private int stateTicks;
    private int transformTo;
    /** How long the current stagger holds. */
    private int staggerLength = STAGGER_TICKS;

    /**
     * Drained by hits and loseStance; once stanceRegenDelay has run out it regains one point per
     * fight tick. At zero or below, the fight tick starts a stagger. Refilled after a stagger and
     * on each phase change.
     */
    private float stance;
    private int stanceRegenDelay;

    /**
     * fightTicks is saved and drives enrage. The two used flags make the forced starfall and
     * singularity moves happen once per fight; they are saved too, so a reload doesn't repeat
     * them.
     */
    private int fightTicks;
    private boolean enraged;
    private boolean starfallUsed;
    private boolean singularityUsed;

    /**
     * facingLock blocks turnToward while positive; hitstop freezes most of the boss tick while
     * positive. Both keep the larger of the running and requested value and count down once per
     * server tick.
     */
    private int facingLock;
    private int hitstop;

    /** Where it idles around when strolling. */
    @Nullable private Vec3 post;
    /**
     * strollTo is the current walk goal, null while pausing; strollWait counts the pause,
     * strollLeft limits a walk to 160 ticks, and strollYaw is where it looks while paused.
     */
    @Nullable private Vec3 strollTo;
    private int strollWait;
    private int strollLeft;
    private float strollYaw;
    /** Ticks the current target has been out of sight. */
    private int unseenTicks;
    /**
     * Entity id of the target whose unseen time is being counted; a change of target resets the
     * count.
     */
    private int watchedId = -1;

    /**
     * Set to 8 by a successful melee reflex; while positive, incoming hits are refused in both
     * hurt paths.
     */
    private int dodgeFrames;
    /** Guard raised: frontal hits are deflected. */
    private boolean guarding;

    /**
     * Party size the health modifier was last built for, from 1 to 5. It also scales maxStance by
     * half a stance bar per extra player.
     */
    private int scaledFor = 1;
    /** Damage multiplier from the party's average armour. */
    private float gearScale = 1f;

    /**
     * levitating exempts it from the leash and turns gravity off through setLevitating. headAim,
     * while set, stops the fight tick from pointing the head at the target. onMoveEnded clears
     * both.
     */
    private boolean levitating;
    private boolean headAim;
    /** Carried between ticks so steering eases instead of snapping. */
    private Vec3 steerVel = Vec3.f_82478_;

    /**
     * Null until setArena, or until arenaOrVirtual builds a virtual one. The arena itself is not
     * saved; only savedCenter and savedYaw are.
     */
    @Nullable private AstrarchArena arena;
    /** Arena centre kept for saving and for rebuilding a virtual arena. */
    @Nullable private Vec3 savedCenter;
    private float savedYaw;

    /**
     * Captured in m_6667_ and used for the loot context and, when no participant is near, to
     * credit a killing player.
     */
    @Nullable private DamageSource deathSource;

    /** Everyone who took part in the fight. Used for the loot. */
    private final Set<UUID> participants = new HashSet<>();
    /** Projectiles to send back on the next server tick. */
    private final List<Projectile> turned = new ArrayList<>();
    /** Ongoing effects ticked each fight tick until they ask to be removed. */
    private final List<Hazard> hazards = new ArrayList<>();

    // ### client-side smoothing ###
    private final float[] bladeLit = new float[3];
    /**
     * Client-only glow per blade slot plus the previous tick's values, so bladeLit(slot,
     * partialTick) can interpolate between frames.
     */
    private final float[] bladeLitO = new float[3];
    /** 1 while it tracks its target with the head, 0 while an action owns it. */
    private float trackWeight = 1f, trackWeightO = 1f;

    /**
     * A hazard is ticked in the fight branch after leash and ambient effects and before the brain.
     * Transformations and death clear the list, so no hazard outlives the phase or the body.
     */
    public interface Hazard {
        /** @return {@code true} to remove. */
        boolean tick(AstrarchEntity self, ServerLevel level);
    }

    // ################################################ REDUCED FORMS FOR THE BOSSES ##

    /** The full knight, or one of its reduced forms. */
    public enum Kind { ASTRARCH, ECHO, DUELIST, ASTRONOMER, BLADEMASTER }

    /**
     * Subclasses return another Kind; isEcho, fightsBySight, reflexScale, keepRange and maxStance
     * all branch on it.
     */
    public Kind kind() { return Kind.ASTRARCH; }
    public boolean isEcho() { return kind() != Kind.ASTRARCH; }

    /** Whether it loses its target once the target stays out of sight. */
    public boolean fightsBySight() { return kind() != Kind.ASTRARCH && kind() != Kind.ECHO; }

    /**
     * Idle wandering: pause, glance around, then walk to a nearby point on
     * solid floor around its post.
     */
    public void stroll() {
        // Takes a new post when none exists, when it is more than 2.5 blocks above or below the
        // post, or more than 24 blocks from it (squared distance against 576). The first pause
        // then lasts 20 to 119 ticks.
        if (post == null || Math.abs(m_20186_() - post.f_82480_) > 2.5 || m_20182_().m_82557_(post) > 24d * 24d) {
            // New post, or it ended up somewhere far from the old one.
            post = m_20182_();
            strollTo = null;
            strollYaw = m_146908_();
            strollWait = 20 + f_19796_.m_188503_(100);
        }

        // Paused: stand still, glance around now and then, and pick a goal once the wait runs out.
        if (strollTo == null) {
            steer(Vec3.f_82478_, 0);

            // Now and then look somewhere else.
            if (f_19797_ % 50 == 0 && f_19796_.m_188503_(3) == 0) strollYaw = m_146908_() + (f_19796_.m_188501_() - 0.5f) * 150f;
            // Turns at most 2.5° per tick toward a point 4 blocks out along strollYaw, so a glance
            // of up to 75° either side plays out over many ticks.
            turnToward(m_20182_().m_82549_(Vec3.m_82498_(0, strollYaw).m_82490_(4)), 2.5f);

            // Keeps pausing until the countdown reaches zero; only then is a goal chosen.
            if (--strollWait > 0) return;
            // Head back to the post, or, when near it, to a random point around it.
            Vec3 goal = post;
            // Within 6 blocks of the post (36 squared) it picks a random point 1.8 to 4.8 blocks
            // around it; farther away it heads straight back to the post.
            if (m_20182_().m_82557_(post) < 36) {
                double a = f_19796_.m_188500_() * Math.PI * 2, r = 1.8 + f_19796_.m_188500_() * 3;
                goal = post.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
            }
            // A goal with a gap or step on the way is rejected and retried after 15 ticks; an
            // accepted goal gets 160 ticks to be reached.
            if (walkable(goal)) {
                strollTo = goal;
                strollLeft = 160;
            } else {
                strollWait = 15;
            }
            return;
        }

        // Horizontal offset to the goal. dir is its unit vector, or zero when already on the spot,
        // which avoids dividing by a near-zero length.
        var to = strollTo.m_82546_(m_20182_()).m_82542_(1, 0, 1);
        double d = to.m_82553_();
        var dir = d < 1e-4 ? Vec3.f_82478_ : to.m_82490_(1 / d);
        // Ends the walk on arrival within 0.4 blocks, when the 160-tick budget runs out, on a
        // horizontal collision, or when there is no floor 0.8 blocks ahead. It then pauses for 50
        // to 169 ticks and looks where it already faces.
        if (d < .4 || --strollLeft <= 0 || f_19862_ || !floorUnder(m_20182_().m_82549_(dir.m_82490_(.8)))) {
            strollTo = null;
            strollWait = 50 + f_19796_.m_188503_(120);
            strollYaw = m_146908_();
            steer(Vec3.f_82478_, 0);
            return;
        }
        turnToward(strollTo, 7);
        // Walks at 0.044 blocks per tick through steer, which eases toward that speed rather than
        // jumping to it.
        steer(dir, STROLL_SPEED);
    }

    private static final double STROLL_SPEED = .022 * 2;

    /** Is there floor all the way to the goal, step by step. */
    private boolean walkable(Vec3 goal) {
        var from = m_20182_();
        var way = goal.m_82546_(from).m_82542_(1, 0, 1);
        // Samples the horizontal path at most 0.6 blocks apart and at least once, the last sample
        // on the goal itself. E.g. a 4-block goal gives n = 7 samples about 0.57 blocks apart.
        int n = Math.max(1, (int) Math.ceil(way.m_82553_() / .6));
        for (int i = 1; i <= n; i++) {
            if (!floorUnder(from.m_82549_(way.m_82490_(i / (double) n)))) return false;
        }
        return true;
    }

    private boolean floorUnder(Vec3 at) {
        // Checks the column at the sample's x and z, but at its own feet height plus 0.2: the
        // block below must have a collision shape, the feet and head blocks must have none, and
        // the feet block must hold no fluid. Any change in floor height therefore counts as no
        // floor.
        var feet = BlockPos.m_274561_(at.f_82479_, m_20186_() + .2, at.f_82481_);
        var level = m_9236_();
        return !level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_()).m_83281_()
                && level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
                && level.m_6425_(feet).m_76178_();
    }

    /**
     * Used only by the reduced-form tick. Dead targets and creative or spectator players are
     * dropped for every kind; the sight timer below applies only when fightsBySight holds.
     */
    private void watchTarget() {
        var foe = m_5448_();
        if (foe == null) return;
        if (foe.m_19879_() != watchedId) { watchedId = foe.m_19879_(); unseenTicks = 0; }
        boolean valid = foe.m_6084_() && !(foe instanceof Player p && (p.m_7500_() || p.m_5833_()));
        if (valid && fightsBySight()) {
            // Staying out of sight long enough drops the target. Being hit by
            // the target recently counts as seeing it.
            boolean stung = m_21188_() == foe && f_19797_ - m_21213_() < 100;
            // The count resets when it can see the target, or when the target was its last
            // attacker within the last 100 ticks; otherwise it grows by one.
            unseenTicks = (stung || m_142582_(foe)) ? 0 : unseenTicks + 1;
            // The allowance is 60 ticks when the target is more than 3 blocks above or below, 160
            // otherwise; past it the target is cleared.
            valid = unseenTicks <= (Math.abs(foe.m_20186_() - m_20186_()) > 3 ? 60 : 160);
        }
        if (!valid) m_6710_(null);
    }

    /** How strongly it reacts to incoming hits with reflexes. Zero means never. */
    public float reflexScale() {
        // The hurt path only tests this for being above zero: at zero, hurtPlain skips both the
        // guard and the reflexes, so ECHO and ASTRONOMER take every hit.
        return switch (kind()) {
            case ASTRARCH -> 1.0f;
            case BLADEMASTER -> 0.8f;
            case DUELIST -> 0.5f;
            case ASTRONOMER, ECHO -> 0.0f;
        };
    }

    /** How far off it tries to keep its target. Zero is up close. */
    public double keepRange() {
        return kind() == Kind.ASTRONOMER ? 10 : 0;
    }

    /**
     * Sets the phase and lights its blades without the stance refill, bar title or arena callback
     * that enterPhase performs.
     */
    protected void setForm(int phase) {
        f_19804_.m_135381_(DATA_PHASE, phase);
        setBlades(formBlades());
    }

    // #################################################################### SETUP ####

    public AstrarchEntity(EntityType<? extends Monster> type, Level level) {
        // maxStance runs here before the synched data exists, so getPhaseSafe reports phase 1;
        // with scaledFor at 1 the ASTRARCH kind starts with 80 × 1.4 = 112 stance.
        super(type, level);
        m_21530_();
        f_21364_ = 0;
        m_274367_(1.1f);
        stance = maxStance();
    }

    /**
     * The first value, 900, is the max-health base that the party modifier multiplies and from
     * which the hit cap and phase floors are taken when fighting alone.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 900.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 6.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_PHASE, 1);
        f_19804_.m_135372_(DATA_STATE, STATE_FIGHT);
        f_19804_.m_135372_(DATA_POSE, POSE_GUARD);
        f_19804_.m_135372_(DATA_FLAGS, BLADE_A);
    }

    /**
     * Filled each server tick by scan and on damage by note; isFoe and foes() read it.
     */
    private final Foes foes = new Foes(this);

    @Override
    public boolean isFoe(LivingEntity e) { return foes.has(e); }

    /** Known foes within reach of the arena. */
    public List<LivingEntity> foes() {
        // Searches within the arena radius plus 8 blocks, the same reach used by the scan and by
        // combatants.
        var a = arenaOrVirtual();
        return foes.near(a.center(), a.radius() + 8.0);
    }

    /** Heavier forms have more stance. */
    private float maxStance() {
        // Base by phase (80, 100, 90) times the kind's weight times 1 + 0.5 per extra party
        // member. E.g. ASTRARCH in phase 2 with three players: 100 × 1.4 × 2 = 280.
        var w = switch (kind()) {
            case ASTRARCH, BLADEMASTER -> 1.4f;
            default -> 1f;
        };
        return (getPhaseSafe() == 1 ? 80f : getPhaseSafe() == 2 ? 100f : 90f) * w * (1 + .5f * (scaledFor - 1));
    }

    // The constructor calls maxStance() before the synched data exists.
    private int getPhaseSafe() { return f_19804_ == null ? 1 : getPhase(); }

    /**
     * Clamped because stance goes below zero on the breaking hit and maxStance can shrink when the
     * party does.
     */
    public float stanceFraction() {
        return Mth.m_14036_(stance / maxStance(), 0f, 1f);
    }

    public void setHeadAim(boolean on) {
        this.headAim = on;
    }

    // ##################################################################### ARENA ###

    @Nullable
    public AstrarchArena arena() {
        return arena;
    }

    /**
     * Also records the centre and front yaw, which are saved and let arenaOrVirtual rebuild a
     * virtual arena after loading.
     */
    public void setArena(AstrarchArena arena) {
        this.arena = arena;
        savedCenter = arena.center();
        savedYaw = arena.frontYaw();
    }

    /** The real arena, or a virtual one around the saved centre or its position. */
    public AstrarchArena arenaOrVirtual() {
        // The virtual arena is cached in the same field, so later calls reuse it until setArena
        // replaces it.
        if (arena == null) {
            arena = AstrarchArena.Virtual.at(savedCenter != null ? savedCenter : m_20182_(), savedYaw);
        }
        return arena;
    }

    public Vec3 arenaCenter() {
        return arenaOrVirtual().center();
    }

    /** Living, non-creative, non-spectator players in and around the arena. */
    public List<ServerPlayer> combatants() {
        // Every living player in this level within the arena radius plus 8 blocks of the centre,
        // excluding creative and spectator players. Empty on the client. Feeds messages, scaling,
        // participants and the transformation darkness.
        List<ServerPlayer> out = new ArrayList<>();
        if (m_9236_() instanceof ServerLevel server) {
            var a = arenaOrVirtual();
            double r = a.radius() + 8;
            for (ServerPlayer p : server.m_6907_()) {
                if (p.m_6084_() && !p.m_5833_() && !p.m_7500_() && p.m_20238_(a.center()) <= r * r) out.add(p);
            }
        }
        return out;
    }

    // ##################################################################### BRAIN ###

    /** Lazy: registerGoals runs from the superclass constructor, before any field is set. */
    public AstrarchBrain brain() {
        if (brain == null) brain = new AstrarchBrain(this);
        return brain;
    }

    // ##################################################################### SYNC ####

    public int getPhase() { return f_19804_.m_135370_(DATA_PHASE); }
    public int getState() { return f_19804_.m_135370_(DATA_STATE); }
    public int getPoseState() { return f_19804_.m_135370_(DATA_POSE); }
    public void setPoseState(int pose) { f_19804_.m_135381_(DATA_POSE, pose); }
    public int getFlags() { return f_19804_.m_135370_(DATA_FLAGS); }
    public boolean hasFlag(int f) { return (getFlags() & f) != 0; }
    /**
     * Rewrites the whole bit field, so setting one flag keeps the blade bits and the other flags
     * as they were.
     */
    public void setFlag(int f, boolean on) {
        int v = getFlags();
        f_19804_.m_135381_(DATA_FLAGS, on ? v | f : v & ~f);
    }
    /** Replaces the three blade bits without touching the other flags. */
    public void setBlades(int mask) { f_19804_.m_135381_(DATA_FLAGS, (getFlags() & ~7) | mask); }

    /** Which blades the current phase has lit. */
    public int formBlades() {
        // Phase 1 lights A, phase 2 lights A and B, and any other value lights A and C.
        return switch (getPhase()) {
            case 1 -> BLADE_A;
            case 2 -> BLADE_A | BLADE_B;
            default -> BLADE_A | BLADE_C;
        };
    }

    /**
     * Resetting stateTicks here is what restarts the intro, transformation and stagger timers from
     * the beginning.
     */
    private void setState(int state) {
        f_19804_.m_135381_(DATA_STATE, state);
        stateTicks = 0;
    }

    /**
     * f_20919_ counts up in the death sequence, so this turns false from the first death tick.
     */
    public boolean inCombat() { return getState() == STATE_FIGHT && f_20919_ <= 0; }
    public boolean isStaggered() { return getState() == STATE_STAGGER; }
    public boolean isEnraged() { return enraged; }
    public boolean isHidden() { return hasFlag(HIDDEN); }

    public float getGroundSpeed(float partialTick) { return groundSpeed.get(partialTick); }

    public float bladeLit(int slot, float partialTick) {
        return Mth.m_14179_(partialTick, bladeLitO[slot], bladeLit[slot]);
    }
    public float trackWeight(float partialTick) { return Mth.m_14179_(partialTick, trackWeightO, trackWeight); }

    /** Faster with each phase, and faster still when enraged. */
    public float getTempo() {
        // E.g. phase 3 and enraged: 1.14 + 0.2 = 1.34.
        return (getPhase() == 1 ? 1.0f : getPhase() == 2 ? 1.06f : 1.14f) + (enraged ? .2f : 0);
    }

    /** Scales a tick count by the current tempo. */
    public int scaleTicks(int ticks) {
        // Divides, so higher tempo means fewer ticks: 40 ticks at tempo 1.34 gives round(29.85) =
        // 30. Never below 1.
        return Math.max(1, Math.round(ticks / getTempo()));
    }

    @Override
    public float damageScale() {
        // E.g. phase 3, enraged, with gearScale at its 1.4 ceiling: 1.2 × 1.3 × 1.4 ≈ 2.18.
        return (getPhase() == 1 ? 1f : getPhase() == 2 ? 1.1f : 1.2f) * (enraged ? 1.3f : 1f) * gearScale;
    }

    @Override
    public boolean isAlly(LivingEntity other) { return other == this || other instanceof AstrarchEntity; }

    // ##################################################################### MOVES ###

    public void playAction(String name) {
        // Names listed in AstrarchMoves.SHARED_ANIMS get the phase appended, so one move plays
        // "name1", "name2" or "name3"; other names trigger as given.
        String full = AstrarchMoves.SHARED_ANIMS.contains(name) ? name + getPhase() : name;
        triggerAnim(ACTION_CONTROLLER, full);
    }

    /**
     * Marks the body busy, drops any eased steering so the move starts from rest, and triggers the
     * move's animation when it names one.
     */
    void onMoveStarted(AstrarchMove move) {
        setFlag(BUSY, true);
        steerVel = Vec3.f_82478_;
        String anim = move.animation();
        if (anim != null) playAction(anim);
        if (MelvaDexConfig.showAttackNames()) {
            // Tag 0x100 marks the special moves.
            boolean special = (move.tags() & 0x100) != 0;
            // Special moves show in bold dark red, others in grey italic, on the action bar of
            // each combatant.
            Component text = Component.m_237115_(move.nameKey())
                    .m_130944_(special ? new ChatFormatting[]{ChatFormatting.DARK_RED, ChatFormatting.BOLD}
                            : new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.ITALIC});
            for (ServerPlayer p : combatants()) p.m_5661_(text, true);
        }
    }

    /**
     * Undoes everything a move may have switched on: guard, levitation and gravity, head aim,
     * pose, saber and hidden flags.
     */
    void onMoveEnded() {
        setFlag(BUSY, false);
        guarding = false;
        levitating = false;
        headAim = false;
        m_20242_(false);
        // The pose returns to guard only in the fight state, so a move ending while kneeling in a
        // stagger leaves the kneel in place.
        if (getPoseState() != POSE_GUARD && getState() == STATE_FIGHT) setPoseState(POSE_GUARD);
        if (hasFlag(SABER_AWAY) || hasFlag(HIDDEN)) {
            setFlag(SABER_AWAY, false);
            setFlag(HIDDEN, false);
        }
    }

    public void setGuarding(boolean guarding) {
        this.guarding = guarding;
    }

    /** Kneels, spent, for the given number of ticks. */
    public void exhaust(int ticks) {
        // Reuses the stagger state with a custom length; the stagger branch of the boss tick later
        // refills stance, restores the guard pose and returns to the fight. Unlike beginStagger
        // there is no 110-tick minimum and no impact effects.
        brain().clear();
        staggerLength = ticks;
        setState(STATE_STAGGER);
        setPoseState(POSE_KNEEL);
        setFlag(BUSY, true);
        for (ServerPlayer p : combatants()) {
            p.m_5661_(Component.m_237115_("message.melvadex.astrarch.spent").m_130940_(ChatFormatting.GOLD), true);
        }
    }

    public void setLevitating(boolean levitating) {
        this.levitating = levitating;
        m_20242_(levitating);
    }

    public void addHazard(Hazard hazard) {
        hazards.add(hazard);
    }

    /**
     * The boss tick freezes while hitstop counts down; the reduced forms only count it down and
     * keep acting. Either way the flag clears when it reaches zero.
     */
    public void hitstop(int ticks) {
        hitstop = Math.max(hitstop, ticks);
        setFlag(HITSTOP, true);
    }

    public void lockFacing(int ticks) {
        facingLock = Math.max(facingLock, ticks);
    }

    /**
     * Degrees from atan2(dz, dx) minus 90, giving 0 for a point toward +z in the entity yaw
     * convention. E.g. a point toward +x gives 0 − 90 = −90.
     */
    public static float yawTo(Vec3 from, Vec3 to) {
        Vec3 d = to.m_82546_(from);
        return (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90f;
    }

    /**
     * Steps yaw and body yaw toward the point by at most maxTurn degrees; while facing is locked
     * it does nothing.
     */
    public void turnToward(Vec3 pos, float maxTurn) {
        if (facingLock > 0) return;
        float yaw = Mth.m_14148_(m_146908_(), yawTo(m_20182_(), pos), maxTurn);
        m_146922_(yaw);
        f_20883_ = yaw;
    }

    /**
     * Snaps yaw, body yaw and head yaw at once and ignores facingLock.
     */
    public void faceNow(Vec3 pos) {
        float yaw = yawTo(m_20182_(), pos);
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    /** Eases the horizontal velocity toward {@code dir * speed}. Only on the ground. */
    public void steer(Vec3 dir, double speed) {
        if (!m_20096_()) return;
        // Moves the carried velocity 40% of the way to the wanted one per call; from rest toward
        // 0.044 it gives 0.0176, then 0.0282, then 0.0345. Vertical velocity is left alone, and
        // airborne calls neither steer nor update steerVel.
        steerVel = steerVel.m_165921_(dir.m_82490_(speed), 0.4);
        m_20334_(steerVel.f_82479_, m_20184_().f_82480_, steerVel.f_82481_);
        if (f_19862_ && speed > 0.05) m_21569_().m_24901_();
    }

    public void sound(SoundEvent sound, float volume, float pitch) {
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * Stance regen waits 80 ticks here against 90 after a hit. A break to zero is only acted on by
     * the next fight tick.
     */
    public void loseStance(float amount) {
        stance -= amount;
        stanceRegenDelay = 80;
    }

    /** Teleports to safe footing near the target, kept inside the arena. */
    public boolean riftStepTo(Vec3 target) {
        // Returns false without moving on the client or when no footing is found within 4 blocks
        // of the clamped target.
        if (!(m_9236_() instanceof ServerLevel server)) return false;
        var a = arenaOrVirtual();
        Vec3 off = target.m_82546_(a.center()).m_82542_(1, 0, 1);
        // Clamps horizontally to 2 blocks inside the radius, keeping the target's height: with
        // radius 20, a target 25 blocks out moves to 18 blocks out on the same bearing.
        if (off.m_82553_() > a.radius() - 2.0) {
            off = off.m_82541_().m_82490_(a.radius() - 2.0);
            target = new Vec3(a.center().f_82479_ + off.f_82479_, target.f_82480_, a.center().f_82481_ + off.f_82481_);
        }
        Vec3 safe = TeleportUtil.findFooting(server, m_6095_(), target, 4);
        if (safe == null) return false;
        Vec3 from = m_20182_();
        riftFlash(server, from);
        m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
        riftFlash(server, safe);
        sound(ModSounds.ASTRARCH_RIFT_STEP.get(), 1.5f, 1f);
        return true;
    }

    /**
     * Played at both ends of a teleport, oriented by the current yaw.
     */
    public void riftFlash(ServerLevel server, Vec3 at) {
        Vfx.rift(server, at.m_82520_(0, 1.6, 0), 1.25f, 0, m_146908_()).p(3, 3).p(4, 5).duration(10).send();
        Vfx.burst(server, at.m_82520_(0, 1.4, 0), 36, .3f, .5f, 0, 4).color(-7717633).send();
        Vfx.flash(server, at.m_82520_(0, 1.5, 0), 2.4f).style(8).duration(9).send();
        AstrarchFx.riftTear(server, at, m_146908_());
    }

    // ####################################################################### AI ####

    protected void m_8099_() {
        // Runs during the superclass constructor, so brain() creates the brain here. The sight
        // flag given to the player target goal is fightsBySight(), so only the kinds that lose
        // targets out of sight also need sight to pick one.
        f_21345_.m_25352_(0, new FloatGoal(this));
        AstrarchMoves.registerAll(this, brain());
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, fightsBySight()));
    }

    // ################################################################# INTROS ######

    /**
     * Starts the fight at the arena centre, either directly or through the
     * intro cinematic.
     */
    public void beginEncounter(boolean cinematic) {
        // Both paths first face a point 4 blocks out along the arena's front yaw. Without the
        // cinematic it stands on the centre, lights blade A, starts the fight and gives the brain
        // a 30-tick delay.
        var a = arenaOrVirtual();
        var center = a.center();
        faceNow(center.m_82549_(Vec3.m_82498_(0, a.frontYaw()).m_82490_(4)));
        if (!cinematic) {
            m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, m_146908_(), 0);
            setBlades(BLADE_A);
            setState(STATE_FIGHT);
            a.onFightBegins(this);
            brain().delay(30);
            return;
        }
        // The cinematic starts INTRO_HEIGHT above the centre without gravity. Writing HIDDEN as
        // the whole flag field also clears the blade bits, so the client fades every blade out.
        m_7678_(center.f_82479_, center.f_82480_ + INTRO_HEIGHT, center.f_82481_, m_146908_(), 0);
        m_20242_(true);
        f_19804_.m_135381_(DATA_FLAGS, HIDDEN);
        setPoseState(POSE_DESCEND);
        bossEvent.m_8321_(false);
        setState(STATE_INTRO);
        if (m_9236_() instanceof ServerLevel server) {
            var pkt = new CinematicPacket("astrarch_intro",
                    center.f_82479_, center.f_82480_, center.f_82481_, a.frontYaw(), m_19879_());
            // Players within 72 blocks of the centre get the cinematic packet, vignette and effect
            // for the whole intro, a wider reach than combatants uses.
            for (var p : server.m_6907_()) if (p.m_20238_(center) < 72 * 72) {
                CWNetwork.sendTo(p, pkt);
                ScreenFx.vignette(p, 0x0A0612, INTRO_END, .55f);
                p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, INTRO_END, 4, false, false, false));
            }
            sound(ModSounds.ASTRARCH_OMEN.get(), 3, 1);
        }
    }

    /**
     * t is stateTicks starting at 1 and each event fires on one exact tick. Hitstop returns before
     * stateTicks is incremented, so it pauses this timeline rather than skipping events.
     */
    private void tickIntro(ServerLevel server, int t) {
        var a = arenaOrVirtual();
        var c = a.center();
        var pillars = a.pillars();
        var above = c.m_82520_(0, 5.5, 0);
        var core = c.m_82520_(0, 14.6, 0);

        // ### the pillars wake one by one and beam into the orb ###
        m_20256_(Vec3.f_82478_);
        for (int i = 0; i < pillars.size(); i++) {
            int at = INTRO_PILLARS + i * INTRO_PILLAR_STEP;
            var p = pillars.get(i);
            // Colours repeat every five pillars for any pillar count.
            int color = AstrarchArena.PILLAR_COLORS[i % 5];
            if (t == at) {
                a.onPillarWake(this, i);
                var base = new Vec3(p.f_82479_, c.f_82480_, p.f_82481_);
                Vfx.spiral(server, base, 1.5f, 9.5f, 0).color(color).duration(40).send();
                Vfx.ring(server, base.m_82520_(0, .06, 0), 0.4f, 4.5f, .8f)
                        .color(color).color2(color).duration(18).send();
                Vfx.flash(server, p, 3.2f).color(color).color2(color).duration(26).send();
                AstrarchFx.pillarWake(server, base, color, 40);
                server.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, ModSounds.ASTRARCH_PILLAR_WAKE.get(), SoundSource.HOSTILE, 3, .75f + .12f * i);
            }
            if (t == at + 12) {
                // The beam to the orb, one per pillar.
                Vfx.beam(server, p, above, 1.1f).color(color).color2(color).duration(368 - t).send();
                Vfx.burst(server, above, 30, .3f, .4f, 1, 0).color(color).send();
                server.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, ModSounds.ASTRARCH_PILLAR_BEAM.get(), SoundSource.HOSTILE, 3, .9f + .06f * i);
                ScreenFx.shake(server, c, .5f + .15f * i, 14, 48);
            }
        }

        // ### 140: the orb forms; 200: the rift opens; 240: it appears ###
        if (t == INTRO_CONVERGE) {
            // Ends at tick 246, shortly after the body appears and the second orb takes over.
            Vfx.orb(server, above, .5f, 3.2f).p(2, 60).duration(246 - t).send();
            AstrarchFx.tearWide(server, c, 13, INTRO_END - t + 100);
            ScreenFx.distort(server, above, 64, 0.8f, 30);
            ScreenFx.shake(server, c, 1.6f, 60, 48);
        }
        // Between convergence and touchdown: a ground burst every 3 ticks and a lightning strike
        // every 16.
        if (t > INTRO_CONVERGE && t < INTRO_TOUCHDOWN) {
            if (t % 3 == 0) Vfx.burst(server, c.m_82520_(0, .2, 0), 5, .05f, 9, 11, 2).color(-7702384).send();
            if (t % 16 == 0) {
                // Lightning strikes around the rim.
                float ang = f_19796_.m_188501_() * (float) Math.PI * 2;
                // Strikes land on a circle 2 blocks inside the rim at a random angle; the particle
                // bolt starts 30 blocks above with random sideways jitter.
                var at = c.m_82520_(Mth.m_14089_(ang) * (a.radius() - 2), 0, Mth.m_14031_(ang) * (a.radius() - 2));
                Vfx.bolt(server, at.m_82520_(f_19796_.m_188583_() * 3, 30, f_19796_.m_188583_() * 3), at, .45f).send();
                AstrarchFx.bolt(server, at.m_82520_(0, 30, 0), at, 2.0f, 2, 1.2f, 8, true);
                Vfx.flash(server, at.m_82520_(0, .5, 0), 2.6f).style(8).duration(8).send();
                server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.ASTRARCH_LIGHTNING_STRIKE.get(), SoundSource.HOSTILE, 2.5f, .8f + f_19796_.m_188501_() * .4f);
            }
        }

        if (t == INTRO_RIFT) {
            Vfx.rift(server, core, 7.5f, 90, 0).p(3, 36).p(4, 10).duration(380 - t).send();
            ScreenFx.distort(server, core, 64, 1.4f, 40);
            ScreenFx.shake(server, c, 2.2f, 40, 48);
            sound(ModSounds.ASTRARCH_RIFT_OPEN.get(), 4, 1);
        }
        if (t == INTRO_APPEAR) {
            setFlag(HIDDEN, false);
            Vfx.orb(server, above, 3.2f, .9f).p(2, INTRO_TOUCHDOWN - t).duration(368 - t).send();
            Vfx.aura(server, this, 2.2f).style(8).duration(INTRO_TOUCHDOWN - t).send();
        }
        if (t >= INTRO_APPEAR && t < INTRO_TOUCHDOWN) {
            // Even descent from the spawn height to the floor.
            double step = INTRO_HEIGHT / (INTRO_TOUCHDOWN - INTRO_APPEAR);
            m_20334_(0, -step, 0);
            if (t % 2 == 0) Vfx.burst(server, m_20182_().m_82520_(0, 1.6, 0), 4, .22f, 3.2f, 0, 4)
                    .color(t % 4 == 0 ? -7717633 : -53192).send();
        }
        if (t == INTRO_TOUCHDOWN) {
            m_20242_(false);
            m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
            setPoseState(POSE_GUARD);
            triggerAnim(ACTION_CONTROLLER, "intro_land");
        }
        if (t == INTRO_TOUCHDOWN + 8) {
            Vfx.shockwave(server, c, .5f, 17, 3.0f).style(8).duration(24).send();
            AstrarchFx.land(server, c);
            Vfx.burst(server, c.m_82520_(0, .3, 0), 80, .5f, 1.0f, 1, 2).color(-53192).send();
            Vfx.burst(server, c.m_82520_(0, .2, 0), 40, .3f, 4.0f, 8, 1).color(-14015440).send();
            Vfx.flash(server, core, 10).style(8).duration(16).send();
            ScreenFx.shake(server, c, 3.4f, 26, 56);
            ScreenFx.distort(server, c.m_82520_(0, 1, 0), 64, 1.6f, 26);
            ScreenFx.flashNear(server, c, 56, 15257855, 10, .5f);
            sound(ModSounds.ASTRARCH_SLAM.get(), 3, .7f);
            sound(ModSounds.ASTRARCH_RIFT_CLOSE.get(), 3.5f, 1);
        }

        // 55 ticks after touchdown it lights blade A, shows the boss bar and titles players within
        // 72 blocks.
        if (t == INTRO_TOUCHDOWN + 55) {
            setBlades(BLADE_A);
            sound(ModSounds.ASTRARCH_IGNITE.get(), 2.5f, 1);
            bossEvent.m_8321_(true);
            for (var p : server.m_6907_()) if (p.m_20238_(c) < 72 * 72) {
                ScreenFx.title(p, 0, Component.m_237115_("boss.melvadex.astrarch"), Component.m_237115_("boss.melvadex.astrarch.epithet1"), 110);
            }
        }

        // Hands over to the fight and calls the same arena hook as the direct start, with a
        // shorter 16-tick brain delay.
        if (t >= INTRO_END) {
            setState(STATE_FIGHT);
            a.onFightBegins(this);
            brain().delay(16);
        }
    }

    // ################################################################ SIGNATURES ###

    private void beginTransformation(int target) {
        brain().clear();
        hazards.clear();
        transformTo = target;
        setState(STATE_TRANSFORM);
        setPoseState(POSE_GUARD);
        setFlag(BUSY, true);
        m_20256_(Vec3.f_82478_);
        triggerAnim(ACTION_CONTROLLER, target == 2 ? "transform2" : "transform3");

        if (m_9236_() instanceof ServerLevel server) {
            var pkt = new CinematicPacket(
                    target == 2 ? "astrarch_transform" : "astrarch_final",
                    m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_19879_());
            for (var p : combatants()) {
                CWNetwork.sendTo(p, pkt);
                // Darkness for the length of the transformation.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                        target == 2 ? 143 : 73, 4, false, false, false));
            }
            sound(ModSounds.ASTRARCH_ROAR.get(), 3, target == 2 ? 1 : 1.2f);
        }
    }

    private void tickTransformation(ServerLevel server, int t) {
        // Keeps only vertical motion, so it stays in place for the whole transformation.
        m_20334_(0, m_20184_().f_82480_, 0);
        var c = m_20182_();
        var above = c.m_82520_(0, 1.8, 0);

        // ### into phase two ###
        if (transformTo == 2) {
            // The new phase starts partway in, at tick 67 here and 19 for phase three; until then
            // getPhase still reports the old phase.
            if (t == 23) { // the rift opens above the head
                AstrarchFx.tearWide(server, c, 6.0f, 120);
                Vfx.rift(server, c.m_82520_(0, 9, 0), 3.0f, 90, 0).p(3, 20).p(4, 8).duration(67 - t + 14).send();
                ScreenFx.shake(server, c, 1.2f, 12, 40);
            }
            if (t > 23 && t < 67 && t % 2 == 0) {
                Vfx.burst(server, above, 6, .3f, 5.0f - t * .05f, 0, 4)
                        .color(t % 4 == 0 ? -7717633 : -53192).send();
                if (t % 10 == 0) {
                    // Light drawing down into the body.
                    Vfx.bolt(server, c.m_82520_(0, 9, 0), above, .3f).duration(8).send();
                    AstrarchFx.bolt(server, c.m_82520_(0, 9, 0), above, 2.0f, 2, .8f, 8, false);
                }
            }
            if (t == 67) {
                // enterPhase sets phase 2 before the effects, so the refilled stance is the
                // phase-two value; the shove then pushes players within 9 blocks.
                enterPhase(server, 2);
                Vfx.dome(server, above, .5f, 9).style(8).duration(18).send();
                Vfx.shockwave(server, c, .5f, 18, 3.4f).style(8).duration(28).send();
                Vfx.pillar(server, c, 2.2f, 34).style(8).duration(60).send();
                Vfx.burst(server, above, 150, .6f, .6f, 1, 0).color(-53192).send();
                Vfx.burst(server, above, 60, .3f, 1, 8, 0).color(-15201772).send();
                AstrarchFx.nova(server, above, 1.0f);
                ScreenFx.shake(server, c, 3.2f, 30, 56);
                ScreenFx.distort(server, above, 64, 1.8f, 30);
                ScreenFx.aberration(server, above, 56, 1.4f, 30);
                ScreenFx.flashNear(server, c, 56, 16724040, 14, .6f);
                sound(ModSounds.ASTRARCH_PUSH.get(), 3, .8f);
                shove(server, c, 9, .8);
            }
            if (t == 87) {
                // The second blade lights 20 ticks after the phase change.
                setBlades(BLADE_A | BLADE_B);
                sound(ModSounds.ASTRARCH_IGNITE.get(), 2.5f, .8f);
                Vfx.flash(server, above.m_82549_(forwardVec().m_82490_(1.2)), 3).style(8).duration(10).send();
            }
            // Swing sounds at ticks 100, 105 and 110; pitch is 0.8 on the multiples of 10 and 0.95
            // at 105.
            if (t > 95 && t < 115 && t % 5 == 0)
                sound(ModSounds.ASTRARCH_SWING.get(), 1.6f, .8f + (t % 10) * .03f);
            if (t == 123) { // the slam
                Vfx.shockwave(server, c, .4f, 10, 2.0f).style(8).duration(16).send();
                AstrarchFx.tearWide(server, c, 8, 100);
                ScreenFx.shake(server, c, 2.0f, 14, 40);
                sound(ModSounds.ASTRARCH_SLAM.get(), 2.4f, .9f);
                for (var p : combatants()) ScreenFx.title(p, 0,
                        Component.m_237115_("boss.melvadex.astrarch"),
                        Component.m_237115_("boss.melvadex.astrarch.epithet2"), 80);
            }
            // Ends at 143; the return keeps the phase-three timeline below from running.
            if (t >= 143) endTransformation();
            return;
        }

        // ### into phase three ###
        if (t == 19) {
            enterPhase(server, 3);
            setBlades(BLADE_A | BLADE_C);
            Vfx.flash(server, above.m_82549_(forwardVec().m_82490_(1)), 4).style(8).duration(12).send();
            Vfx.burst(server, above, 70, .5f, .4f, 1, 0).color(-53192).send();
            ScreenFx.aberration(server, above, 56, 1.6f, 20);
            sound(ModSounds.ASTRARCH_CLASH.get(), 2.5f, .6f);
            sound(ModSounds.ASTRARCH_IGNITE.get(), 2.5f, 1.25f);
        }
        if (t == 35) {
            Vfx.spiral(server, c, 2.2f, 5.0f, 0).color(-7717633).duration(24).send();
            sound(ModSounds.ASTRARCH_RIFT_OPEN.get(), 3.5f, 1.2f);
        }
        if (t == 55) { // the slam
            Vfx.shockwave(server, c, .4f, 14, 2.6f).style(8).duration(20).send();
            AstrarchFx.tearWide(server, c, 10, 140);
            AstrarchFx.nova(server, above, .8f);
            Vfx.burst(server, above, 90, .5f, .6f, 1, 2).color(-7717633).send();
            ScreenFx.shake(server, c, 2.8f, 20, 48);
            ScreenFx.distort(server, above, 64, 1.5f, 24);
            sound(ModSounds.ASTRARCH_SLAM.get(), 2.6f, .8f);
            shove(server, c, 7, .7);
            for (var p : combatants()) ScreenFx.title(p, 4,
                    Component.m_237115_("boss.melvadex.astrarch.phase3"),
                    Component.m_237115_("boss.melvadex.astrarch.epithet3"), 80);
        }

        if (t >= 73) {
            endTransformation();
        }
    }

    /**
     * The phase is written before maxStance is read, so stance refills to the new phase's value.
     */
    private void enterPhase(ServerLevel server, int phase) {
        f_19804_.m_135381_(DATA_PHASE, phase);
        stance = maxStance();
        bossEvent.m_6456_(Component.m_237115_("boss.melvadex.astrarch.phase" + phase));
        arenaOrVirtual().onPhase(this, phase);
    }

    /**
     * Pose is already guard from beginTransformation; only the state, busy flag and brain delay
     * need restoring.
     */
    private void endTransformation() {
        setState(STATE_FIGHT);
        setFlag(BUSY, false);
        brain().delay(14);
    }

    /** Pushes non-spectator players within the radius away from the point. */
    private void shove(ServerLevel server, Vec3 c, double radius, double power) {
        // Goes over every player in the level, not just combatants, excluding only spectators;
        // within the radius each is pushed outward horizontally.
        for (var p : server.m_6907_()) {
            var d = p.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            if (d.m_82553_() < radius && !p.m_5833_()) {
                // A player standing on the point itself is pushed toward +z instead of along a
                // zero vector; every push has horizontal length power and 0.35 upward.
                var push = (d.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : d.m_82541_()).m_82490_(power);
                p.m_5997_(push.f_82479_, .35, push.f_82481_);
                p.f_19864_ = true;
            }
        }
    }

    private Vec3 forwardVec() {
        return Vec3.m_82498_(0, m_146908_());
    }

    // ################################################################ STAGGER ######

    private void beginStagger(int ticks) {
        // Breaking it out of a special move keeps it down longer.
        boolean channelling = brain().current() != null && (brain().current().tags() & 0x100) != 0;
        // Clearing the brain ends the broken move; a special move makes the stagger last at least
        // 110 ticks and shows the "channel broken" message instead of "stance broken".
        brain().clear();
        staggerLength = channelling ? Math.max(ticks, 110) : ticks;
        setState(STATE_STAGGER);
        setPoseState(POSE_KNEEL);
        setFlag(BUSY, true);
        if (m_9236_() instanceof ServerLevel server) {
            var c = m_20182_().m_82520_(0, 1.6, 0);
            Vfx.flash(server, c, 3.4f).style(3).duration(14).send();
            Vfx.burst(server, c, 60, .45f, .5f, 1, 0).color(-9846).send();
            Vfx.ring(server, m_20182_(), .5f, 7, 1).style(3).duration(18).send();
            AstrarchFx.stagger(server, c);
            ScreenFx.impactFrame(server, c, 32, 16773576, 2);
            sound(ModSounds.ASTRARCH_CLASH.get(), 2.4f, .6f);
            for (var p : combatants()) p.m_5661_(
                    Component.m_237115_(channelling ? "message.melvadex.astrarch.channel_broken" : "message.melvadex.astrarch.stance_broken")
                            .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    // #################################################################### TICK #####

    @Override
    public void m_8119_() {
        // On the client, each blade's glow moves at most 0.16 per tick toward its flag bit, about
        // 7 ticks from dark to lit, and head tracking at most 0.14 toward 1 while fighting and not
        // busy, otherwise toward 0.
        super.m_8119_();
        groundSpeed.tick(this);
        if (m_9236_().f_46443_) {
            int flags = getFlags();
            for (int i = 0; i < 3; i++) {
                bladeLitO[i] = bladeLit[i];
                float target = (flags & (1 << i)) != 0 ? 1f : 0f;
                bladeLit[i] += Mth.m_14036_(target - bladeLit[i], -.16f, .16f);
            }
            trackWeightO = trackWeight;
            float target = (flags & BUSY) == 0 && getState() == STATE_FIGHT ? 1f : 0f;
            trackWeight += Mth.m_14036_(target - trackWeight, -.14f, .14f);
        }
    }

    @Override
    protected void m_8024_() {
        // Server only. The foe scan runs for every kind before the reduced forms split off.
        super.m_8024_();
        if (!(m_9236_() instanceof ServerLevel server)) return;
        foes.scan(arenaOrVirtual().radius() + 8.0, this::isAlly);

        // Reduced forms: no boss bar, states or phases, just the brain.
        if (isEcho()) {
            // Reduced forms count hitstop, facing lock and dodge frames down here but keep acting;
            // for them hitstop only slows the animation.
            if (hitstop > 0 && --hitstop == 0) setFlag(HITSTOP, false);
            if (facingLock > 0) facingLock--;
            if (dodgeFrames > 0) dodgeFrames--;
            if (!turned.isEmpty()) sendBack();
            watchTarget();
            LivingEntity foe = m_5448_();
            if (foe != null && foe.m_6084_()) m_21563_().m_24960_(foe, 40f, 40f);
            if (m_6084_()) brain().tick(server);
            return;
        }

        // Bar progress every tick, the state packet every 5 ticks and party scaling every 40;
        // participants are collected every tick, even during the intro and hitstop.
        bossEvent.m_142711_(m_21223_() / m_21233_());
        if (f_19797_ % 5 == 0) syncBossState();
        if (f_19797_ % 40 == 0) scaleForPlayers();
        for (ServerPlayer p : combatants()) participants.add(p.m_20148_());
        if (!turned.isEmpty()) sendBack();

        // Hitstop stops horizontal motion, lets it fall but not rise, and returns before
        // stateTicks, timers and the brain advance.
        if (hitstop > 0) {
            if (--hitstop == 0) setFlag(HITSTOP, false);
            m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
            return;
        }

        int ticks = ++stateTicks;
        if (facingLock > 0) facingLock--;
        if (dodgeFrames > 0) dodgeFrames--;

        switch (getState()) {
            case STATE_INTRO:
                tickIntro(server, ticks);
                return;
            case STATE_TRANSFORM:
                tickTransformation(server, ticks);
                return;
            // Kneels in place with a small particle puff every 4 ticks. At the end stance is
            // refilled before returning to the fight, so it does not break again at once.
            case STATE_STAGGER:
                m_20334_(0, m_20184_().f_82480_, 0);
                if (ticks % 4 == 0) {
                    Vfx.burst(server, m_20182_().m_82520_(0, 1.2, 0), 3, .04f, .7f, 7, 0).color(-9846).send();
                }
                if (ticks >= staggerLength) {
                    stance = maxStance();
                    setPoseState(POSE_GUARD);
                    setFlag(BUSY, false);
                    setState(STATE_FIGHT);
                    brain().delay(10);
                }
                return;
            default:
                break;
        }

        fightTicks++;
        // Enrage is one-way; it is not saved, but FightTicks is, so a reloaded boss past the limit
        // enrages again on its next fight tick.
        if (!enraged && fightTicks > ENRAGE_TICKS) {
            enraged = true;
            for (var p : combatants()) {
                ScreenFx.title(p, 4, Component.m_237115_("boss.melvadex.astrarch.enraged"),
                        Component.m_237115_("boss.melvadex.astrarch.enraged.sub"), 70);
            }
        }

        float hp = m_21223_() / m_21233_();
        // Phase changes and forced moves wait until a special move is over.
        boolean inUlt = brain().current() != null && (brain().current().tags() & 0x100) != 0;
        if (!inUlt) {
            // The 0.661 and 0.331 checks sit just above the floors m_6469_ clamps health to, so a
            // hit stopped at the floor still starts the transformation here.
            if (getPhase() == 1 && hp <= 0.661f) {
                beginTransformation(2);
                return;
            }
            if (getPhase() == 2 && hp <= 0.331f) {
                beginTransformation(3);
                return;
            }
            // Starfall is forced once in phase 2 at half health and singularity once in phase 3 at
            // 15%, each only when the brain is idle; otherwise they are retried on later ticks.
            if (getPhase() == 2 && !starfallUsed && hp <= 0.5f && !brain().isBusy()) {
                starfallUsed = true;
                brain().force("starfall");
            }
            if (getPhase() == 3 && !singularityUsed && hp <= 0.15f && !brain().isBusy()) {
                singularityUsed = true;
                brain().force("singularity");
            }
        }

        // After the delay it regains one point per tick, so refilling a 112-point bar from zero
        // takes 112 ticks.
        if (stanceRegenDelay > 0) stanceRegenDelay--;
        else stance = Math.min(maxStance(), stance + 1f);
        // The alive check keeps a killing blow from starting a stagger.
        if (stance <= 0 && m_6084_()) {
            beginStagger(STAGGER_TICKS);
            return;
        }

        LivingEntity target = m_5448_();
        // The head follows the target unless a move has taken over aiming with headAim.
        if (target != null && target.m_6084_() && !headAim) m_21563_().m_24960_(target, 40f, 40f);

        // Leash runs first, so a teleport back interrupts the current move before hazards and the
        // brain tick.
        leash(server);
        ambient(server);
        hazards.removeIf(h -> h.tick(this, server));
        brain().tick(server);

        // In phase 3, a sky rift every 200 ticks that lasts 214, so consecutive rifts overlap by
        // 14 ticks and the sky stays covered.
        if (getPhase() >= 3 && f_19797_ % 200 == 1) {
            Vfx.rift(server, arenaCenter().m_82520_(0, 17, 0), 9, 90, 0).p(3, 20).p(4, 10)
                    .duration(214).range(96.0).send();
        }
    }

    /** Teleports back to the centre when it leaves the arena, unless levitating. */
    private void leash(ServerLevel server) {
        var a = arenaOrVirtual();
        var c = a.center();
        double dx = m_20185_() - c.f_82479_;
        double dz = m_20189_() - c.f_82481_;
        // Out of bounds beyond radius + 2.5 horizontally, or more than 6 below or 24 above the
        // centre. E.g. radius 20 trips the leash past 22.5 blocks out.
        boolean outside = dx * dx + dz * dz > (a.radius() + 2.5) * (a.radius() + 2.5);
        if ((outside || m_20186_() < c.f_82480_ - 6.0 || m_20186_() > c.f_82480_ + 24.0) && !levitating) {
            brain().interrupt();
            riftFlash(server, m_20182_());
            m_6021_(c.f_82479_, c.f_82480_ + 0.1, c.f_82481_);
            riftFlash(server, c);
        }
    }

    private void ambient(ServerLevel server) {
        // Hidden bodies get no ambient effects; phase 2 adds sparks, phase 3 more sparks and a
        // small bolt every 25 ticks.
        if (isHidden()) return;
        var p = m_20182_();
        if (getPhase() >= 2 && f_19797_ % 3 == 0) {
            Vfx.burst(server, p.m_82520_(0, 1.5, 0), getPhase() >= 3 ? 3 : 2, .05f, 1.1f, 2, 2)
                    .color(getPhase() >= 3 ? -7717633 : -53192).range(64.0).send();
        }
        if (getPhase() >= 3 && f_19797_ % 25 == 0) {
            var at = p.m_82520_(f_19796_.m_188583_() * 1.4, .2, f_19796_.m_188583_() * 1.4);
            Vfx.bolt(server, p.m_82520_(0, 2, 0), at, .12f).duration(6).range(64.0).send();
        }
    }

    private void syncBossState() {
        // Sent only while the bar is visible, and only to the bar's players. In the flags, 4 marks
        // a stagger and 2 enrage; 0x10 is set on every packet from here.
        if (!bossEvent.m_8323_()) return;
        int style = switch (getPhase()) {
            case 1 -> 4;
            case 2 -> 2;
            default -> 1;
        };
        int flags = (isStaggered() ? 4 : 0) | (enraged ? 2 : 0) | 0x10;
        var packet = new BossStatePacket(bossEvent.m_18860_(), style, getPhase(), stanceFraction(), flags, m_19879_());
        for (ServerPlayer p : bossEvent.m_8324_()) CWNetwork.sendTo(p, packet);
    }

    /** Scales damage by the party's gear and max health by the party's size. */
    private void scaleForPlayers() {
        List<ServerPlayer> party = combatants();
        float armour = 0;
        for (ServerPlayer p : party) {
            // Per player: armour value plus half of attribute f_22285_. An average of 16 leaves
            // gearScale at 1, each 28 above raises it by 1, clamped to 0.85..1.4; an average of 30
            // gives 1.5, clamped to 1.4.
            armour += p.m_21230_() + (float) p.m_21133_(Attributes.f_22285_) * .5f;
        }
        if (!party.isEmpty()) {
            gearScale = Mth.m_14036_(1f + (armour / party.size() - 16f) / 28f, .85f, 1.4f);
        }
        // Party size clamped to 1..5, so an empty party counts as one; health is rebuilt only when
        // this changes.
        int n = Mth.m_14045_(party.size(), 1, 5);
        if (n == scaledFor) return;
        float fraction = m_21223_() / m_21233_();
        AttributeInstance attr = m_21051_(Attributes.f_22276_);
        if (attr == null) return;
        // Each extra player adds 70% of base max health: three players give 900 × (1 + 1.4) =
        // 2160.
        attr.m_22120_(HEALTH_SCALE_ID);
        if (n > 1) {
            attr.m_22125_(new AttributeModifier(HEALTH_SCALE_ID, "Astrarch party scaling", 0.7 * (n - 1),
                    AttributeModifier.Operation.MULTIPLY_BASE));
        }
        scaledFor = n;
        // Keeps the same fraction of health: at 50%, going from one player to three takes health
        // from 450 to 1080.
        m_21153_(m_21233_() * fraction);
    }

    @Override
    protected void m_6153_() {
        // Runs each death tick in place of the normal handling; f_20919_ drives a 210-tick
        // sequence whose rewards come on tick 209, one tick before removal.
        f_20919_++;
        if (!(m_9236_() instanceof ServerLevel server)) return;
        var c = m_20182_();
        var above = c.m_82520_(0, 1.8, 0);

        if (f_20919_ == 1) {
            // The first tick cancels everything, makes the body visible, empties the bar and sends
            // the death cinematic to players within 64 blocks.
            brain().clear();
            hazards.clear();
            m_20256_(Vec3.f_82478_);
            m_20242_(false);
            setFlag(HIDDEN, false);
            setFlag(SABER_AWAY, false);
            setFlag(BUSY, true);
            setPoseState(POSE_GUARD);
            bossEvent.m_142711_(0);
            triggerAnim(ACTION_CONTROLLER, "death_fall");
            sound(ModSounds.ASTRARCH_DEATH.get(), 3, 1);
            var pkt = new CinematicPacket("astrarch_death",
                    c.f_82479_, c.f_82480_, c.f_82481_, m_146908_(), m_19879_());
            for (var p : server.m_6907_()) if (p.m_20280_(this) < 64 * 64)
                CWNetwork.sendTo(p, pkt);
            ScreenFx.impactFrame(server, above, 48, 0xffffff, 2);
            ScreenFx.shake(server, c, 2, 20, 48);
        }
        if (f_20919_ == 15) {
            setBlades(0);
            sound(ModSounds.ASTRARCH_EXTINGUISH.get(), 2, 1);
        }
        if (f_20919_ == 27) {
            AstrarchFx.tear(server, c, 5, 120);
            ScreenFx.shake(server, c, 1, 8, 32);
        }
        // The rift opens above and lightning falls until the body is gone.
        if (f_20919_ == 47) {
            Vfx.rift(server, c.m_82520_(0, 12, 0), 6, 90, 0).p(3, 30).p(4, 12).duration(188 - f_20919_).send();
            sound(ModSounds.ASTRARCH_RIFT_OPEN.get(), 3, .8f);
            say(server, "message.melvadex.astrarch.last1");
        }
        if (f_20919_ == 55) {
            setPoseState(POSE_DEAD);
            m_20242_(true);
        }
        // Floats up at 0.05 per tick for 114 ticks, about 5.7 blocks, with bolts striking it every
        // 9 ticks.
        if (f_20919_ > 55 && f_20919_ < 170) {
            m_20334_(0, .05, 0);
            if (f_20919_ % 2 == 0) Vfx.burst(server, above, 5, .25f, 4, 0, 4).color(f_20919_ % 4 == 0 ? -7717633 : -9846).send();
            if (f_20919_ % 9 == 0) {
                Vfx.bolt(server, c.m_82520_(f_19796_.m_188583_() * 4, 11, f_19796_.m_188583_() * 4), above, .3f).duration(7).send();
                server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.ASTRARCH_LIGHTNING_STRIKE.get(), SoundSource.HOSTILE, 1.6f, 1.3f);
            }
        }
        if (f_20919_ == 118) say(server, "message.melvadex.astrarch.last2");
        if (f_20919_ == 170) {
            m_20256_(Vec3.f_82478_);
            Vfx.orb(server, above, 2.6f, .1f).p(2, 16).duration(18).send();
            Vfx.burst(server, above, 120, .5f, 6, 0, 4).color(-7717633).send();
            AstrarchFx.deathGather(server, above);
            ScreenFx.distort(server, above, 64, 2, 22);
            sound(ModSounds.ASTRARCH_RIFT_CLOSE.get(), 3.5f, .8f);
        }
        // The body vanishes in a flash.
        if (f_20919_ == 188) {
            setFlag(HIDDEN, true);
            Vfx.flash(server, above, 12).style(3).duration(30).send();
            // Subtracting the height above the arena centre puts the shockwave, like the pillar,
            // at arena floor level under the floated body.
            Vfx.shockwave(server, c.m_82492_(0, c.f_82480_ - arenaCenter().f_82480_, 0), .5f, 22, 3).style(3).duration(34).send();
            Vfx.pillar(server, new Vec3(c.f_82479_, arenaCenter().f_82480_, c.f_82481_), 2.4f, 44).style(3).duration(90).send();
            Vfx.burst(server, above, 220, .6f, .8f, 7, 0).color(-3548929).send();
            AstrarchFx.death(server, above);
            ScreenFx.shake(server, c, 3, 24, 56);
            ScreenFx.flashNear(server, c, 64, 16774368, 26, .85f);
        }
        if (f_20919_ == DEATH_TICKS - 1) {
            // The party is gathered at this tick, so players who left or moved away during the
            // sequence are not rewarded.
            var party = partyForLoot(server);
            for (var p : party) {
                ScreenFx.title(p, 3,
                        Component.m_237115_("title.melvadex.astrarch.victory"),
                        Component.m_237115_("title.melvadex.astrarch.victory.sub"), 170);
            }
            dropRewards(server, party);
            arenaOrVirtual().onDefeated(this, party);
        }
        // The check avoids removing an entity that is already removed.
        if (f_20919_ >= DEATH_TICKS && !m_213877_()) m_142687_(Entity.RemovalReason.KILLED);
    }

    private void say(ServerLevel server, String key) {
        var line = Component.m_237115_(key).m_130944_(ChatFormatting.ITALIC, ChatFormatting.LIGHT_PURPLE);
        for (var p : server.m_6907_()) if (p.m_20280_(this) < 64 * 64) p.m_5661_(line, true);
    }

    /** Participants still nearby, or else the killer if it was a player. */
    private List<ServerPlayer> partyForLoot(ServerLevel server) {
        // Participants are looked up by id among online players and kept only if in this level
        // within 96 blocks. The killer fallback applies only when none qualify.
        var out = new ArrayList<ServerPlayer>();
        for (var id : participants) {
            var p = server.m_7654_().m_6846_().m_11259_(id);
            if (p != null && p.m_9236_() == server && p.m_20280_(this) < 96 * 96) out.add(p);
        }
        if (out.isEmpty() && deathSource != null && deathSource.m_7639_() instanceof ServerPlayer killer) out.add(killer);
        return out;
    }

    private void dropRewards(ServerLevel server, List<ServerPlayer> party) {
        // One roll of the table per player, or one unowned roll with no party.
        var table = server.m_7654_().m_278653_().m_278676_(LOOT);
        var at = arenaCenter().m_82520_(0, 1.2, 0);
        if (party.isEmpty()) dropFor(server, table, null, at);
        for (var p : party) {
            ModAdvancements.award(p, "astrarch");
            dropFor(server, table, p, at);
            // Each party member gets the advancement, an owned roll and a 900 xp orb drop at the
            // arena centre; the unowned roll gives neither.
            ExperienceOrb.m_147082_(server, at, 900);
        }
    }

    private void dropFor(ServerLevel server, LootTable table, @Nullable ServerPlayer p, Vec3 at) {
        // Entity loot context with this entity, the drop point as origin, and the death source or
        // a generic fallback; with a player, that player is added with their luck.
        var params = new LootParams.Builder(server)
                .m_287286_(LootContextParams.f_81455_, this)
                .m_287286_(LootContextParams.f_81460_, at)
                .m_287286_(LootContextParams.f_81457_, deathSource != null ? deathSource : m_269291_().m_269264_());
        if (p != null) params.m_287286_(LootContextParams.f_81456_, p)
                .m_287239_(p.m_36336_());
        for (ItemStack stack : table.m_287195_(params.m_287235_(LootContextParamSets.f_81415_))) {
            var item = new ItemEntity(server, at.f_82479_, at.f_82480_, at.f_82481_, stack);
            // Each stack pops upward at 0.35 with a small random sideways speed, and an owned roll
            // tags the item with the player's id.
            item.m_20334_((f_19796_.m_188500_() - .5) * .3, .35, (f_19796_.m_188500_() - .5) * .3);
            item.m_146915_(true);
            item.m_149678_();
            if (p != null) item.m_266426_(p.m_20148_());
            server.m_7967_(item);
        }
    }

    // #################################################################### COMBAT ###

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Refused on the client. Sources in that damage tag go straight to the base handling and
        // skip every rule below, including the cap and phase floors.
        if (m_9236_().f_46443_) return false;
        if (source.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(source, amount);

        // An eligible attacker is recorded as a foe even when the hit is then refused.
        if (Foes.eligible(this, source.m_7639_(), this::isAlly))
            foes.note((LivingEntity) source.m_7639_());

        int state = getState();
        // No damage during the intro, a transformation, death, while hidden, or during dodge
        // frames.
        if (state == STATE_INTRO || state == STATE_TRANSFORM || f_20919_ > 0 || isHidden() || dodgeFrames > 0)
            return false;

        var attacker = source.m_7639_() instanceof LivingEntity l ? l : null;

        // Players hitting it from outside the arena do nothing.
        var a = arenaOrVirtual();
        // Players farther than radius + 6 blocks from the centre do no damage.
        if (attacker instanceof Player
                && attacker.m_20238_(a.center()) > (a.radius() + 6D) * (a.radius() + 6D))
            return false;

        var directEntity = source.m_7640_();
        boolean ranged = directEntity instanceof Projectile;
        // Hit direction comes from the source position, else the attacker's position; with
        // neither, guard and reflexes are skipped.
        Vec3 fromPos = source.m_7270_() != null ? source.m_7270_()
                : attacker != null ? attacker.m_20182_() : null;
        // Front means within 100° either side of its facing, a 200° arc.
        boolean inFront = fromPos != null
                && Math.abs(Mth.m_14177_(yawTo(m_20182_(), fromPos) - m_146908_())) < 100;

        if (state == STATE_FIGHT && fromPos != null) {
            if (guarding && inFront) {
                deflect(directEntity, attacker, ranged);
                return false;
            }
            if (brain().tryReflex(attacker, ranged, inFront)) {
                // A ranged reflex sends the projectile back next tick; a melee reflex gives 8
                // dodge frames.
                if (ranged) turnBack((Projectile) directEntity);
                else dodgeFrames = 8;
                return false;
            }
        }

        // No single hit takes more than 12% of max health.
        float capped = Math.min(amount, m_21233_() * .12f);
        // E.g. solo at 900 max health, a 200-point hit is capped to 108, or 145.8 while staggered.
        if (state == STATE_STAGGER) capped *= 1.35f;
        // Health does not drop past the next phase threshold before the transformation.
        float floor = getPhase() == 1 ? m_21233_() * PHASE2_AT : getPhase() == 2 ? m_21233_() * PHASE3_AT : 0;
        float before = m_21223_();
        boolean accepted = super.m_6469_(source, capped);
        if (accepted) {
            if (floor > 0 && m_21223_() < floor) m_21153_(floor);
            // The brain gets the health actually lost, after the base reductions and the floor,
            // not the raw amount.
            brain().onHurtBy(attacker, before - m_21223_(), ranged);
            if (state == STATE_FIGHT) {
                // Falling crits and hits during a move's recovery break more stance; ranged less.
                boolean crit = attacker instanceof Player p && p.f_19789_ > 0 && !p.m_20096_();
                AstrarchMove m = brain().current();
                // Uses the capped amount before reductions. E.g. a 20-point falling crit during a
                // move's recovery: 20 × 1.5 × 1.5 = 45 stance.
                float poise = capped * (crit ? 1.5f : 1f) * (ranged ? .5f : 1f)
                        * (m != null && m.recovering() ? 1.5f : 1f);
                stance -= poise;
                stanceRegenDelay = 90;
            }
        }
        return accepted;
    }

    /** Hurt handling for the reduced forms: reflexes and guard, without the boss rules. */
    protected boolean hurtPlain(DamageSource source, float amount) {
        var attacker = source.m_7639_() instanceof LivingEntity l ? l : null;
        Vec3 from = source.m_7270_();
        // Guard and reflexes apply only with reflexScale above zero, a source position, while
        // alive and outside the bypass tag. No cap, floor, arena check or stance here, and the
        // guard is checked before dodge frames.
        if (reflexScale() > 0 && from != null && m_6084_() && !source.m_269533_(DamageTypeTags.f_268738_)) {
            boolean inFront = Math.abs(Mth.m_14177_(yawTo(m_20182_(), from) - m_146908_())) < 100;
            boolean ranged = source.m_7640_() instanceof Projectile;
            if (guarding && inFront) {
                deflect(source.m_7640_(), attacker, ranged);
                return false;
            }
            if (dodgeFrames > 0) return false;
            if (brain().tryReflex(attacker, ranged, inFront)) {
                if (ranged) turnBack((Projectile) source.m_7640_());
                else dodgeFrames = 8;
                return false;
            }
        }
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) {
            brain().onHurtBy(source.m_7639_() instanceof LivingEntity l1 ? l1 : null, amount,
                    source.m_7640_() instanceof Projectile);
        }
        return hurt;
    }

    /** Blocks a frontal hit: projectiles are sent back, melee attackers pushed away. */
    private void deflect(@Nullable Entity direct, @Nullable LivingEntity attacker, boolean projectile) {
        // Melee attackers get a 0.7 horizontal and 0.15 upward push and the brain is told to
        // riposte; projectiles go to the queue that the next server tick sends back.
        if (!(m_9236_() instanceof ServerLevel server)) return;
        var clash = m_20182_().m_82520_(0, 1.9, 0).m_82549_(forwardVec().m_82490_(1.1));
        Vfx.burst(server, clash, 30, .45f, .2f, 1, 0).color(-7992).send();
        Vfx.flash(server, clash, 2).style(8).duration(7).send();
        sound(ModSounds.ASTRARCH_CLASH.get(), 1.8f, 1 + f_19796_.m_188501_() * .2f);
        if (projectile) {
            turnBack((Projectile) direct);
        } else if (attacker != null) {
            var push = attacker.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(.7);
            attacker.m_5997_(push.f_82479_, .15, push.f_82481_);
            attacker.f_19864_ = true;
            ScreenFx.shake(server, clash, 1.2f, 8, 8);
            brain().riposte();
        }
    }

    private void turnBack(@Nullable Projectile projectile) {
        // Only living projectiles are queued; sendBack drains the queue on the next server tick.
        if (projectile != null && projectile.m_6084_()) turned.add(projectile);
    }

    /** Sends turned projectiles back at their owners, or straight ahead. */
    private void sendBack() {
        for (Projectile p : turned) {
            if (!p.m_6084_()) continue;
            Entity owner = p.m_19749_();
            // Aims from the projectile at the owner's eye position, or along its own facing when
            // there is no other owner.
            Vec3 dir = owner != null && owner != this
                    ? owner.m_146892_().m_82546_(p.m_20182_()).m_82541_()
                    : forwardVec();
            // Takes ownership and launches the projectile at 1.8 per tick from 1.2 blocks in front
            // at chest height. The list is cleared afterwards, dead entries included.
            p.m_5602_(this);
            p.m_6034_(m_20185_() + dir.f_82479_ * 1.2, m_20186_() + 1.9, m_20189_() + dir.f_82481_ * 1.2);
            p.m_20256_(dir.m_82490_(1.8));
            p.f_19812_ = true;
            p.f_19864_ = true;
        }
        turned.clear();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Stores the source before the base death handling runs, for the loot context and the
        // killer fallback.
        deathSource = source;
        super.m_6667_(source);
    }

    // The boss drops its loot from the death sequence; only the reduced forms use the normal drops.
    @Override
    protected void m_6668_(DamageSource source) {
        if (isEcho()) super.m_6668_(source);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Removes every player from the bar and sends a packet with zero values and flag 1 to
        // every player in the level.
        bossEvent.m_7706_();
        if (m_9236_() instanceof ServerLevel server) {
            var gone = new BossStatePacket(bossEvent.m_18860_(), 0, 0, 0f, 1, m_19879_());
            for (ServerPlayer p : server.m_6907_()) CWNetwork.sendTo(p, gone);
        }
        super.m_142687_(reason);
    }

    // #################################################################### DEBUG ####

    public void debugBreakStance() {
        // Goes through beginStagger as if stance had broken, and only in the fight state.
        if (getState() == STATE_FIGHT) {
            stance = 0;
            beginStagger(STAGGER_TICKS);
        }
    }

    public void debugEnrage() {
        // Enrage follows on the next fight tick, since the check is fightTicks > ENRAGE_TICKS.
        fightTicks = ENRAGE_TICKS;
    }

    /**
     * Only in the fight state. Phase 1 restores full health; 2 keeps phase 1 at its threshold so
     * the tick plays transformation 2; 3 moves to phase 2 if needed, then drops to the phase-three
     * threshold so transformation 3 plays.
     */
    public void debugPhase(int phase) {
        if (getState() != STATE_FIGHT) return;
        if (phase <= 1) {
            f_19804_.m_135381_(DATA_PHASE, 1);
            setBlades(BLADE_A);
            m_21153_(m_21233_());
            bossEvent.m_6456_(Component.m_237115_("boss.melvadex.astrarch.phase1"));
        } else if (phase == 2) {
            // Drops health to the threshold so the transformation plays.
            f_19804_.m_135381_(DATA_PHASE, 1);
            m_21153_(m_21233_() * PHASE2_AT);
        } else {
            if (getPhase() == 1) {
                f_19804_.m_135381_(DATA_PHASE, 2);
                setBlades(BLADE_A | BLADE_B);
            }
            m_21153_(m_21233_() * PHASE3_AT);
        }
    }

    // ################################################################## OVERRIDES ##

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Players join the bar when they start tracking this entity and leave it when they stop.
        bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossEvent.m_6539_(player);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    public boolean m_142079_() {
        return false;
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /** Only beneficial effects apply. */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return effect.m_19544_().m_19486_() && super.m_7301_(effect);
    }

    // ############################################################# BODY CONTROL ####

    protected BodyRotationControl m_7560_() {
        // The body follows the yaw at a fixed turn rate.
        return new BodyRotationControl(this) {
            public void m_8121_() {
                AstrarchEntity.this.f_20883_ = Mth.m_14148_(AstrarchEntity.this.f_20883_,
                        AstrarchEntity.this.m_146908_(), BODY_TURN);
            }
        };
    }

    // ################################################################ ANIMATION ####

    private static final Map<String, RawAnimation> LOOPS = new HashMap<>();

    static {
        // Each name in AstrarchAnims.LOOPS maps to the looping clip "animation.astrarch.<name>".
        for (String name : AstrarchAnims.LOOPS) {
            LOOPS.put(name, RawAnimation.begin().thenLoop("animation.astrarch." + name));
        }
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Legs blend over 5 ticks, actions over 3. One-shots are registered as triggerable so
        // triggerAnim and playAction can start them by name.
        controllers.add(new SeamlessController<>(this, LEGS_CONTROLLER, 5, this::legsController));
        AnimationController<AstrarchEntity> action = new SeamlessController<>(this, ACTION_CONTROLLER, 3, this::actionController);
        for (String name : AstrarchAnims.ONE_SHOTS) {
            action.triggerableAnim(name, RawAnimation.begin().thenPlay("animation.astrarch." + name));
        }
        // Hitstop nearly freezes the action layer; otherwise it runs at the fight's tempo.
        action.setAnimationSpeedHandler(e -> e.hasFlag(HITSTOP) ? 0.03 : (double) e.getTempo());
        controllers.add(action);
    }

    private PlayState legsController(AnimationState<AstrarchEntity> state) {
        float speed = getGroundSpeed(state.getPartialTick());
        // Airborne with more than 0.04 vertical movement per tick uses the air loop, but only in
        // the guard pose.
        if (!m_20096_() && Math.abs(m_20186_() - f_19855_) > 0.04 && getPoseState() == POSE_GUARD) {
            state.setControllerSpeed(1f);
            return state.setAndContinue(LOOPS.get("legs_air"));
        }
        // Below 0.012 it idles, with its own idle loop in phase 3.
        if (speed < 0.012f) {
            state.setControllerSpeed(1f);
            return state.setAndContinue(LOOPS.get(getPhase() >= 3 ? "legs_idle3" : "legs_idle"));
        }
        // Pick the clip from the movement direction relative to the body.
        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        // Travel direction relative to the body: within 55° is forward, beyond 125° is back, and
        // between is a strafe by sign, e.g. +90° picks strafe_r.
        float rel = Mth.m_14177_((float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90f - f_20883_);
        String clip;
        float travel;
        float cycle;
        if (Math.abs(rel) < 55f) {
            boolean run = speed > 0.2f;
            clip = run ? "run" : "walk";
            travel = run ? 1.3542f : 0.8802f;
            cycle = run ? 12f : 20f;
        } else if (Math.abs(rel) > 125f) {
            clip = "back";
            travel = 0.6771f;
            cycle = 20f;
        } else {
            clip = rel > 0 ? "strafe_r" : "strafe_l";
            travel = 0.5688f;
            cycle = 18f;
        }
        // Match the clip's stride to the actual ground speed.
        state.setControllerSpeed(Mth.m_14036_(speed * cycle / travel, 0.4f, 2.4f));
        return state.setAndContinue(LOOPS.get(clip));
    }

    private PlayState actionController(AnimationState<AstrarchEntity> state) {
        // Pose picks the held loop; guard uses guard1 to guard3 by phase, clamped.
        String loop = switch (getPoseState()) {
            case POSE_DEFLECT -> "deflect";
            case POSE_CHANNEL -> "channel";
            case POSE_KNEEL -> "kneel";
            case POSE_DESCEND -> "descend";
            case POSE_DEAD -> "dead_float";
            default -> "guard" + Mth.m_14045_(getPhase(), 1, 3);
        };
        return state.setAndContinue(LOOPS.get(loop));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ##################################################################### SAVE ####

    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves phase, the one-shot flags, fight ticks, post and arena centre. State, stance and
        // timers are not saved, so a loaded boss starts in the default fight state.
        super.m_7380_(tag);
        tag.m_128405_("Phase", getPhase());
        tag.m_128379_("Starfall", starfallUsed);
        tag.m_128379_("Singularity", singularityUsed);
        tag.m_128405_("FightTicks", fightTicks);
        if (post != null) {
            tag.m_128347_("PostX", post.f_82479_);
            tag.m_128347_("PostY", post.f_82480_);
            tag.m_128347_("PostZ", post.f_82481_);
        }
        if (savedCenter != null) {
            tag.m_128347_("ArenaX", savedCenter.f_82479_);
            tag.m_128347_("ArenaY", savedCenter.f_82480_);
            tag.m_128347_("ArenaZ", savedCenter.f_82481_);
            tag.m_128350_("ArenaYaw", savedYaw);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The saved health modifier comes back with the attributes; match the party size to it.
        AttributeInstance health = m_21051_(Attributes.f_22276_);
        AttributeModifier scale = health == null ? null : health.m_22111_(HEALTH_SCALE_ID);
        // Rebuilds the party size from the modifier amount: 1.4 / 0.7 = 2 gives 3. Without a
        // modifier it stays 1.
        if (scale != null) scaledFor = 1 + (int) Math.round(scale.m_22218_() / 0.7);
        // Clamped to 1..3, so a missing tag, read as 0, loads as phase 1.
        int phase = Mth.m_14045_(tag.m_128451_("Phase"), 1, 3);
        f_19804_.m_135381_(DATA_PHASE, phase);
        setBlades(formBlades());
        bossEvent.m_6456_(Component.m_237115_("boss.melvadex.astrarch.phase" + phase));
        starfallUsed = tag.m_128471_("Starfall");
        if (tag.m_128441_("PostX")) {
            post = new Vec3(tag.m_128459_("PostX"), tag.m_128459_("PostY"), tag.m_128459_("PostZ"));
            strollYaw = m_146908_();
        }
        singularityUsed = tag.m_128471_("Singularity");
        fightTicks = tag.m_128451_("FightTicks");
        // Without ArenaX, savedCenter stays null and arenaOrVirtual centres a virtual arena on the
        // current position.
        if (tag.m_128441_("ArenaX")) {
            savedCenter = new Vec3(tag.m_128459_("ArenaX"), tag.m_128459_("ArenaY"), tag.m_128459_("ArenaZ"));
            savedYaw = tag.m_128457_("ArenaYaw");
        }
    }
}
