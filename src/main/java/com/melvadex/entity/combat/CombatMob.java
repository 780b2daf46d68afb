package com.melvadex.entity.combat;

import com.melvadex.config.MelvaDexConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/**
 * The combat framework's entity: a monster with a phase, a poise bar, a
 * brain that runs a moveset, and two animation layers (legs and action).
 *
 * <h2>Poise</h2>
 * <p>Every hit of damage taken while fighting knocks poise off. Poise
 * regenerates once nothing has hurt the mob for a while. When it runs out the
 * brain is wiped and the mob is <em>staggered</em> for a set time before it
 * recovers with full poise.</p>
 *
 * <p>Moves can opt out of interruption ({@code hyperArmor}): the hit is taken
 * and the move carries on, unless it is already recovering. When
 * {@link MelvaDexConfig#showAttackNames()} is on, every move's name is
 * shown to the combatants, moves tagged {@code 0x100} in bold red.</p>
 */
public abstract class CombatMob extends Monster implements GeoEntity {

    public static final int STATE_DORMANT = 0;
    public static final int STATE_INTRO = 1;
    public static final int STATE_FIGHT = 2;
    public static final int STATE_TRANSITION = 3;
    public static final int STATE_STAGGER = 4;
    public static final int STATE_RETURN = 5;

    /* ---------------------------------------------------------- core data */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(CombatMob.class, EntityDataSerializers.f_135028_);
    /**
     * State, pose and flags are synced to clients, but this class does not save them. After a
     * reload they start from the defaults given below.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(CombatMob.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_POSE =
            SynchedEntityData.m_135353_(CombatMob.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FLAGS =
            SynchedEntityData.m_135353_(CombatMob.class, EntityDataSerializers.f_135028_);

    /**
     * This fixed id lets the party modifier be found again and replaced, including after a reload.
     */
    private static final UUID PARTY_HEALTH = UUID.fromString("5b0c1d6e-3f0a-4c53-9a7e-1d2f8c6a41b7");

    /* Bits of the synced flags value. */
    public static final int BUSY = 1;
    /**
     * The flags are separate bits, so several can be set at once.
     */
    public static final int HITSTOP = 2;
    public static final int ENRAGED = 4;

    public static final String LEGS = "legs";
    public static final String ACTION = "action";

    private final software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache cache =
            software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);

    private final CombatBrain brain = new CombatBrain(this);
    private final List<Hazard> hazards = new ArrayList<>();
    /** Added while {@link #hazards} is being ticked; merged afterwards so
     *  the live list is never mutated mid-iteration. */
    private final List<Hazard> arriving = new ArrayList<>();
    private boolean tickingHazards;
    /** A wipe landed mid-tick: anything added this tick dies with the rest. */
    private boolean clearHazardsAfter;

    private final java.util.Map<String, RawAnimation> loops = new java.util.HashMap<>();

    /** UUIDs of every player who took part in the current fight. */
    protected final java.util.Set<UUID> participants = new java.util.HashSet<>();

    /** Foes noticed by this mob. */
    protected final Foes foes = new Foes(this);

    protected int stateTicks;

    /* ------------------------------------------------------ internals */
    private int hitstop;
    /** While > 0 the body does not turn — a move owns the facing. */
    private int facingLock;
    private Vec3 steerVel = Vec3.f_82478_;

    /** Where it first ticked on the server; the fight is centred here. */
    protected @Nullable BlockPos home;
    protected float homeYaw;

    protected float poise = Float.NaN;
    protected int poiseRegenDelay;
    protected int staggerLength = 80;

    private int scaledFor = 1;

    /** True while a move is actively aiming the head; the look control
     * stands down so the two don't tug. */
    public boolean manualHead;

    private float speed, speedO;
    /** Eased weight: 1 while fighting and not mid-move, 0 otherwise. */
    private float trackWeight = 1f, trackWeightO = 1f;

    protected CombatMob(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.m_274367_(1.1f);
        this.f_21365_ = new LookControl(this) {
            @Override public void m_8128_() {
                if (!manualHead) super.m_8128_();
            }
        };
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, 1);
        this.f_19804_.m_135372_(DATA_STATE, STATE_FIGHT);
        this.f_19804_.m_135372_(DATA_POSE, 0);
        this.f_19804_.m_135372_(DATA_FLAGS, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /* --------------------------------------------------------- tuning */

    public float maxPoise() { return 40f; }

    /**
     * Scales move timings (see {@link #scaleTicks(int)}) and the action
     * layer's animation speed.
     */
    public float getTempo() { return 1f; }

    public float damageScale() { return 1f; }

    public boolean isAlly(net.minecraft.world.entity.LivingEntity other) {
        // Any mob of the same entity type counts as an ally.
        return other.m_6095_() == this.m_6095_();
    }

    public float pace() { return 1f; }

    public float turnRate() { return 10f; }

    /** Walk speed comes from the mob's movement speed attribute; running is twice that. */
    public double walkSpeed() { return this.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_); }

    public double runSpeed() { return walkSpeed() * 2.0; }

    /** Distance beyond which a target counts as far away. */
    public double farRange() { return 24.0; }

    /** Vertical reach used by moves. */
    public double reachHeight() { return 3.0; }

    /** Radius around home within which players count as combatants. */
    public double engageRadius() { return 32.0; }

    /** Whether the target is in water. */
    public boolean isSoaked(net.minecraft.world.entity.LivingEntity target) { return target.m_20069_(); }

    /** Lets a subclass adjust a move's selection score. */
    public float weigh(CombatMove<?> move, float score, net.minecraft.world.entity.LivingEntity target) { return score; }

    /** Whether a move may be picked again right after itself. */
    public boolean mayRepeat(CombatMove<?> move) { return false; }

    /** Hook for trouble reported by the brain; return true if handled. */
    public boolean onTrouble(CombatBrain.Trouble kind, net.minecraft.world.entity.LivingEntity target) { return false; }

    public CombatBrain brain() { return brain; }

    public int getPoseState() { return this.f_19804_.m_135370_(DATA_POSE); }

    public int getPhase() { return this.f_19804_.m_135370_(DATA_PHASE); }

    protected void setPhase(int phase) { this.f_19804_.m_135381_(DATA_PHASE, phase); }

    public int getState() { return this.f_19804_.m_135370_(DATA_STATE); }

    /**
     * This resets stateTicks even when the state is unchanged.
     */
    protected void setState(int state) {
        this.f_19804_.m_135381_(DATA_STATE, state);
        this.stateTicks = 0;
    }

    public void setPoseState(int pose) { this.f_19804_.m_135381_(DATA_POSE, pose); }

    public int getFlags() { return this.f_19804_.m_135370_(DATA_FLAGS); }

    public boolean hasFlag(int flag) { return (getFlags() & flag) != 0; }

    public void setFlag(int flag, boolean on) {
        int flags = getFlags();
        // This reads and writes the whole flag value, changing only the given bit.
        this.f_19804_.m_135381_(DATA_FLAGS, on ? flags | flag : flags & ~flag);
    }

    public boolean isStaggered() { return getState() == STATE_STAGGER; }

    /** 1.0 fresh, 0.0 about to break — for rigs that show it. */
    public float poiseFraction() {
        // Poise can go below zero after a big hit, so the fraction is clamped.
        return Float.isNaN(poise) ? 1f : Mth.m_14036_(poise / maxPoise(), 0f, 1f);
    }

    /* ------------------------------------------------------- timing API */

    /** Converts a move's design-time ticks to this mob's pace. */
    public int scaleTicks(int ticks) { return Math.max(1, Math.round(ticks / getTempo())); }

    public float getGroundSpeed(float partialTick) { return Mth.m_14179_(partialTick, speedO, speed); }

    /** Interpolated {@link #trackWeight} for rendering. */
    public float trackWeight(float partialTick) { return Mth.m_14179_(partialTick, trackWeightO, trackWeight); }

    /* ------------------------------------------------------- combatants */

    public boolean isFoe(net.minecraft.world.entity.LivingEntity e) { return foes.has(e); }

    /** Noticed foes near home that are part of the fight. */
    public List<net.minecraft.world.entity.LivingEntity> foes() {
        // Before home is set, distances are taken from the mob itself. Foes get 8 blocks more than
        // players.
        Vec3 c = home != null ? Vec3.m_82539_(home) : m_20182_();
        java.util.List<net.minecraft.world.entity.LivingEntity> out = foes.near(c, engageRadius() + 8.0);
        out.removeIf(e -> !inFight(e));
        return out;
    }

    /** @return whether a noticed foe counts as part of the fight. */
    protected boolean inFight(net.minecraft.world.entity.LivingEntity e) { return true; }

    /**
     * Who hit this, if it is someone the fight is about: a survival player,
     * or an eligible foe (which is noted).
     */
    protected @Nullable net.minecraft.world.entity.LivingEntity challenger(DamageSource source) {
        Entity e = source.m_7639_();
        if (e instanceof Player p) {
            // A creative or spectator player is never a challenger, and isn't noted as a foe
            // either.
            return p.m_7500_() || p.m_5833_() ? null : p;
        }
        if (Foes.eligible(this, e, this::isAlly)) {
            foes.note((net.minecraft.world.entity.LivingEntity) e);
            return (net.minecraft.world.entity.LivingEntity) e;
        }
        return null;
    }

    /**
     * The first combatant, then foe, within range (and in sight if asked).
     */
    protected @Nullable net.minecraft.world.entity.LivingEntity challengerWithin(double range, boolean sight) {
        for (net.minecraft.server.level.ServerPlayer p : combatants()) {
            // The check is strict: an entity exactly at range is skipped. Any player in range is
            // returned before any foe.
            if (p.m_20280_(this) >= range * range) continue;
            if (sight && !this.m_142582_(p)) continue;
            return p;
        }
        for (net.minecraft.world.entity.LivingEntity f : foes()) {
            if (f.m_20280_(this) >= range * range) continue;
            if (sight && !this.m_142582_(f)) continue;
            return f;
        }
        return null;
    }

    /** True when neither players nor foes are fighting. Costs an area scan. */
    protected boolean nobodyFighting(java.util.List<net.minecraft.server.level.ServerPlayer> party) {
        // The party is checked first, so the foe scan runs only when it is empty.
        return party.isEmpty() && foes().isEmpty();
    }

    /** Living survival players within the engage radius of home. */
    public List<net.minecraft.server.level.ServerPlayer> combatants() {
        List<net.minecraft.server.level.ServerPlayer> out = new ArrayList<>();
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel server) {
            Vec3 c = home != null ? Vec3.m_82539_(home) : m_20182_();
            double r = engageRadius();
            for (net.minecraft.server.level.ServerPlayer p : server.m_6907_()) {
                // On the client the list is always empty.
                if (p.m_6084_() && !p.m_5833_() && !p.m_7500_()
                        && p.m_20238_(c) <= r * r) out.add(p);
            }
        }
        return out;
    }

    /* --------------------------------------------------------- actions */

    public void playAction(String name) {
        this.triggerAnim(ACTION, name);
    }

    void onMoveStarted(CombatMove<?> move) {
        setFlag(BUSY, true);
        // Each move starts steering from rest, not with the previous move's heading.
        steerVel = Vec3.f_82478_;
        String anim = move.animation();
        if (anim != null) playAction(anim);
        if (MelvaDexConfig.showAttackNames()) {
            // Moves tagged 0x100 are shown in bold red, the rest in grey italics.
            net.minecraft.network.chat.Component text = net.minecraft.network.chat.Component.m_237113_(move.id)
                    .m_130944_((move.tags() & 0x100) != 0
                            ? new net.minecraft.ChatFormatting[]{net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD}
                            : new net.minecraft.ChatFormatting[]{net.minecraft.ChatFormatting.GRAY, net.minecraft.ChatFormatting.ITALIC});
            for (net.minecraft.server.level.ServerPlayer p : combatants()) {
                p.m_5661_(text, true);
            }
        }
        moveStarted(move);
    }

    void onMoveEnded(CombatMove<?> move, boolean interrupted) {
        setFlag(BUSY, false);
        // A move may have switched gravity off; give it back.
        this.m_20242_(false);
        moveEnded(move, interrupted);
    }

    /** Hooks for subclasses when a move starts or ends. */
    protected void moveStarted(CombatMove<?> move) {}
    protected void moveEnded(CombatMove<?> move, boolean interrupted) {}

    /* ------------------------------------------------- hit feel */

    public void hitstop(int ticks) {
        // Overlapping calls extend the hitstop but never shorten it.
        this.hitstop = Math.max(this.hitstop, ticks);
        setFlag(HITSTOP, true);
    }

    /**
     * Like hitstop, a lock only ever grows to the longest request.
     */
    public void lockFacing(int ticks) { this.facingLock = Math.max(this.facingLock, ticks); }

    /** Turns toward a point, capped — a slow weight, not a snap. */
    public void turnToward(Vec3 pos, float maxTurn) {
        // A facing lock blocks this slow turn. faceNow ignores the lock.
        if (facingLock > 0) return;
        float yaw = Mth.m_14148_(this.m_146908_(), Hits.yawTo(this.m_20182_(), pos), maxTurn);
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
    }

    /** Snaps body and head to face a point. */
    public void faceNow(Vec3 pos) {
        // This ignores facingLock and sets the head too.
        float yaw = Hits.yawTo(this.m_20182_(), pos);
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** Steer along a direction this tick, only on the ground. The heading carries over. */
    public void steer(Vec3 dir, double speed) {
        if (!this.m_20096_()) return;
        // Each tick steerVel moves 35% of the way toward the requested velocity. From rest at
        // speed 0.3 it gives 0.105, then 0.173, so turns and starts are eased. Airborne calls
        // change neither the velocity nor steerVel.
        steerVel = steerVel.m_165921_(dir.m_82490_(speed), 0.35);
        this.m_20334_(steerVel.f_82479_, this.m_20184_().f_82480_, steerVel.f_82481_);
    }

    protected void halt() {
        steerVel = Vec3.f_82478_;
        // Horizontal motion and steering stop, and any upward motion is cut. A fall is kept.
        this.m_20334_(0.0, Math.min(0.0, this.m_20184_().f_82480_), 0.0);
    }

    /** Aims the head independently of the body; the look control stands
     * down while {@link #manualHead} is set. */
    public void aimHead(float yaw, float pitch) {
        manualHead = true;
        this.f_20885_ = yaw;
        this.m_146926_(pitch);
    }

    public void sound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound,
                net.minecraft.sounds.SoundSource.HOSTILE, volume, pitch);
    }

    /* ----------------------------------------------------- hazards / poise */

    public void addHazard(Hazard hazard) {
        (tickingHazards ? arriving : hazards).add(hazard);
    }

    /** Removes every hazard, including ones added during the current tick. */
    protected void clearHazards() {
        // Arrivals can be dropped at once, but the live list is only flagged while it is being
        // iterated.
        arriving.clear();
        if (tickingHazards) clearHazardsAfter = true;
        else hazards.clear();
    }

    /**
     * The flag sends any hazard added by a ticking hazard into arriving, because adding to the
     * list that removeIf is walking would break the iteration. The finally block clears the flag
     * even if a hazard throws, so later adds are not stranded in arriving.
     */
    protected void tickHazards(ServerLevel level) {
        tickingHazards = true;
        try {
            hazards.removeIf(h -> h.tick(this, level));
        } finally {
            tickingHazards = false;
        }
        // A wipe requested mid-tick is applied only here, once iteration is over. It drops the
        // survivors and everything that arrived this tick. New arrivals otherwise join the list
        // here and first tick on the next call.
        if (clearHazardsAfter) {
            clearHazardsAfter = false;
            hazards.clear();
            arriving.clear();
        } else if (!arriving.isEmpty()) {
            hazards.addAll(arriving);
            arriving.clear();
        }
    }

    /** Knocks poise off directly and delays its regeneration. */
    public void losePoise(float amount) {
        this.poise -= amount;
        // This does not stagger by itself. The poise check in tickFight acts on the next unfrozen
        // tick.
        this.poiseRegenDelay = 80;
    }

    /* ------------------------------------------------------------- tick */

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Smoothed horizontal ground speed, tracked on both sides.
        speedO = speed;
        double dx = this.m_20185_() - this.f_19854_, dz = this.m_20189_() - this.f_19856_;
        // The ground speed eases 40% toward the measured step each tick. Moving 0.5 a tick from
        // rest reads 0.2, 0.32, 0.392 and so on.
        speed += ((float) Math.sqrt(dx * dx + dz * dz) - speed) * 0.4f;
        if (this.m_9236_().f_46443_) {
            trackWeightO = trackWeight;
            // Eases toward full weight while fighting and not mid-move.
            boolean tracking = !hasFlag(BUSY) && getState() == STATE_FIGHT;
            // The weight changes by at most 0.12 a tick, so 0 to 1 takes nine ticks. It only
            // updates on the client.
            trackWeight += Mth.m_14036_(
                    (tracking ? 1f : 0f) - trackWeight, -0.12f, 0.12f);
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        // Poise starts as NaN and is filled on the first server tick. Until then poiseFraction
        // reports 1.
        if (Float.isNaN(poise)) poise = maxPoise();
        // Home is taken once, from the first server tick's position, and afterwards only a save
        // can replace it.
        if (home == null) {
            home = this.m_20183_();
            homeYaw = this.m_146908_();
        }
        foes.scan(16.0, this::isAlly);
        if (hitstop > 0) {
            // Frozen: no brain, no regen. Falling still continues, so it settles.
            if (--hitstop == 0) setFlag(HITSTOP, false);
            // Upward and sideways motion is zeroed and a fall is kept. Returning here also stops
            // stateTicks and facingLock, so stagger lengths and facing locks count only unfrozen
            // ticks.
            this.m_20334_(0.0, Math.min(0.0, this.m_20184_().f_82480_), 0.0);
            return;
        }
        stateTicks++;
        if (facingLock > 0) facingLock--;
        serverTick(server);
    }

    /** Dispatch for the server-side mob, run every tick outside hitstop. */
    protected abstract void serverTick(ServerLevel server);

    /** The standard fight loop: poise, stagger trigger, head, brain. */
    protected void tickFight(ServerLevel level) {
        // Remember everyone who took part in the fight.
        for (net.minecraft.server.level.ServerPlayer p : combatants()) {
            // The set keeps each UUID once, and this class clears it only in resetEncounter.
            participants.add(p.m_20148_());
        }

        if (poiseRegenDelay > 0) poiseRegenDelay--;
        else poise = Math.min(maxPoise(), poise + maxPoise() / 160f);
        if (poise <= 0 && this.m_6084_()) {
            // Interruptible moves stagger; armoured ones brace and absorb.
            CombatMove<?> m = brain.current();
            // With hyper armour the stagger waits. Poise is set to 1 so the check passes, but the
            // next hit can empty it again, and the stagger fires as soon as the move is recovering
            // or has ended.
            if (m == null || !m.hyperArmor() || m.recovering()) {
                beginStagger(staggerLength);
                // Returning here skips the head, the hazards and the brain on the tick the stagger
                // begins.
                return;
            }
            // Braced: keep a sliver of poise.
            poise = 1f;
        }

        LivingEntity target = this.m_5448_();
        // Under manualHead the move aims the head itself, so this look-at is skipped.
        if (target != null && target.m_6084_() && !manualHead) {
            this.m_21563_().m_24960_(target, 30f, 30f);
        }
        tickHazards(level);
        brain.tick(level);
    }

    protected void beginStagger(int length) {
        brain.clear();
        // The length passed in is kept and reused for later poise breaks, which stagger for
        // staggerLength.
        this.staggerLength = length;
        setState(STATE_STAGGER);
        setFlag(BUSY, true);
        onStagger();
    }

    /** Hook called when a stagger begins. */
    protected void onStagger() {}

    protected void tickStagger(ServerLevel level) {
        // Only horizontal motion is cancelled, so a staggered mob still falls.
        this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
        tickHazards(level);
        // The stagger ends on the staggerLength-th unfrozen tick after it began. Poise refills
        // here, not when the stagger starts.
        if (stateTicks >= staggerLength) {
            poise = maxPoise();
            setFlag(BUSY, false);
            setState(STATE_FIGHT);
            brain.delay(12); // let the "get up" read
        }
    }

    /* -------------------------------------------------------- party scaling */

    /** Scales max health with party size, preserving current health fraction. */
    protected void scaleForParty(double perExtraPlayer) {
        // The party size is clamped to 1..5. With perExtraPlayer 0.5 and three combatants the
        // modifier adds 1.0 × base, doubling max health. Health keeps its fraction, so half of 200
        // becomes half of 400.
        int n = Mth.m_14045_(combatants().size(), 1, 5);
        // If the party size has not changed, nothing is recalculated.
        if (n == scaledFor) return;
        AttributeInstance attr = this.m_21051_(Attributes.f_22276_);
        if (attr == null) return;
        float fraction = this.m_21223_() / this.m_21233_();
        // The old party modifier is always removed first, so one UUID is never present twice, and
        // a solo party ends with no modifier at all.
        attr.m_22120_(PARTY_HEALTH);
        if (n > 1) {
            attr.m_22125_(new AttributeModifier(PARTY_HEALTH, "Party scaling",
                    perExtraPlayer * (n - 1), AttributeModifier.Operation.MULTIPLY_BASE));
        }
        scaledFor = n;
        this.m_21153_(this.m_21233_() * fraction);
    }

    /** Fight over (death or all players gone): wipe clean for the next run. */
    protected void resetEncounter() {
        brain.forget();
        clearHazards();
        participants.clear();
        foes.clear();
        this.m_6710_(null);
        // The party modifier is removed before health is refilled, so health fills the unscaled
        // max.
        AttributeInstance attr = this.m_21051_(Attributes.f_22276_);
        if (attr != null) attr.m_22120_(PARTY_HEALTH);
        scaledFor = 1;
        this.m_21153_(this.m_21233_());
        poise = maxPoise();
        hitstop = 0;
        facingLock = 0;
        steerVel = Vec3.f_82478_;
        // The flags are written as one value so BUSY, HITSTOP and ENRAGED all clear together.
        this.f_19804_.m_135381_(DATA_FLAGS, 0);
        setPhase(1);
        this.m_20095_();
        this.m_21219_();
    }

    /* ----------------------------------------------------------- poise in */

    /**
     * True while a hit must not land at all: during the intro, phase
     * transitions and while dying.
     */
    protected boolean untouchable(DamageSource source) {
        int state = getState();
        return state == STATE_INTRO || state == STATE_TRANSITION
                || this.f_20919_ > 0;
    }

    /** Hook to change incoming damage before it is applied. */
    protected float adjustDamage(DamageSource source, float amount) { return amount; }

    /** A hit never takes health below this (0 = no floor). */
    protected float healthFloor() { return 0f; }

    /** Called after a hit has landed. */
    protected void afterHurt(DamageSource source, float dealt, @Nullable LivingEntity attacker) {}

    /* ----------------------------------------------------- connecting */

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) return false;

        // Damage with this tag skips all the combat rules below.
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        // Note an eligible attacker as a foe, even if the hit is then ignored.
        if (Foes.eligible(this, source.m_7639_(), this::isAlly)) {
            foes.note((net.minecraft.world.entity.LivingEntity) source.m_7639_());
        }

        if (untouchable(source)) return false;

        // Players outside the arena cannot hurt it.
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity l ? l : null;
        // The check applies only to players and only once home is set. The allowed distance is
        // engageRadius + 6, so 38 blocks with the defaults, compared squared.
        if (home != null && attacker instanceof Player) {
            double r = engageRadius() + 6.0;
            if (attacker.m_20238_(Vec3.m_82539_(home)) > r * r) return false;
        }

        // The projectile check is read from the direct source, while the attacker is the causing
        // entity.
        boolean projectile = source.m_7640_() instanceof net.minecraft.world.entity.projectile.Projectile;

        amount = adjustDamage(source, amount);
        if (amount <= 0) return false;

        float floor = healthFloor();
        float before = this.m_21223_();
        // A false result here means no poise is lost and no hooks run.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) {
            // Health is lifted back to the floor after the hit has applied. Dealt is measured
            // afterwards, so it excludes what the floor gave back: at 50 health with a floor of
            // 20, a 40 hit leaves 20 and dealt is 30.
            if (floor > 0 && this.m_21223_() < floor) this.m_21153_(floor);
            float dealt = before - this.m_21223_();
            brain.onHurtBy(attacker, dealt, projectile);
            // Poise only drops while fighting; crits and hits during recovery
            // cost more, projectiles less.
            if (getState() == STATE_FIGHT) {
                boolean crit = attacker instanceof Player p && p.f_19789_ > 0 && !p.m_20096_();
                CombatMove<?> m = brain.current();
                // Poise loss uses the adjusted amount, not the health actually lost, so armour and
                // the health floor never soften it. A melee crit of 10 during a move's recovery
                // costs 10 × 1.5 × 1.5 = 22.5 poise, and a plain projectile hit of 10 costs 5.
                poise -= amount * (crit ? 1.5f : 1f) * (projectile ? 0.5f : 1f)
                        * (m != null && m.recovering() ? 1.5f : 1f);
                // A landed hit holds off regeneration for 90 ticks, longer than the 80 of
                // losePoise.
                poiseRegenDelay = 90;
            }
            afterHurt(source, dealt, attacker);
        }
        return hurt;
    }

    /* --------------------------------------------------------- persistence */

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The phase is always written, and home and its yaw only once set.
        tag.m_128405_("CombatPhase", getPhase());
        if (home != null) {
            tag.m_128365_("CombatHome", net.minecraft.nbt.NbtUtils.m_129224_(home));
            tag.m_128350_("CombatHomeYaw", homeYaw);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The saved party modifier comes back with the attributes: rescale at the next check.
        AttributeInstance health = this.m_21051_(Attributes.f_22276_);
        // A saved modifier forces scaledFor to 0, which no clamped party size equals, so the next
        // scaleForParty rebuilds the modifier from the current party.
        if (health != null && health.m_22111_(PARTY_HEALTH) != null) scaledFor = 0;
        // A saved phase is clamped to 1..3.
        if (tag.m_128441_("CombatPhase")) setPhase(Mth.m_14045_(tag.m_128451_("CombatPhase"), 1, 3));
        if (tag.m_128441_("CombatHome")) {
            home = net.minecraft.nbt.NbtUtils.m_129239_(tag.m_128469_("CombatHome"));
            homeYaw = tag.m_128457_("CombatHomeYaw");
        }
    }

    /* --------------------------------------------------------- facing */

    @Override
    protected BodyRotationControl m_7560_() {
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                // Eases the body toward the entity's yaw, at most 20 degrees a tick.
                CombatMob.this.f_20883_ = Mth.m_14148_(
                        CombatMob.this.f_20883_, CombatMob.this.m_146908_(), 20f);
            }
        };
    }

    /* ---------------------------------------------------------- animation */

    protected abstract String animPrefix();
    protected abstract String[] oneShots();
    protected abstract PlayState legsState(AnimationState<CombatMob> state);
    protected abstract PlayState actionState(AnimationState<CombatMob> state);

    /**
     * A looping clip, built once per name and cached.
     */
    protected RawAnimation loop(String name) {
        // The prefix is read once per name, so a cached clip keeps the prefix it was built with.
        return loops.computeIfAbsent(name,
                n -> RawAnimation.begin().thenLoop(animPrefix() + n));
    }

    /** Blend ticks for each animation layer. */
    protected int legsBlend() { return 6; }
    protected abstract int actionBlend();

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new SeamlessController<>(this, LEGS, legsBlend(), this::legsState));

        AnimationController<CombatMob> action = new SeamlessController<>(this, ACTION, actionBlend(), this::actionState);
        // Each one-shot is registered under its own name, and playAction can only trigger names
        // listed here.
        for (String name : oneShots()) {
            action.triggerableAnim(name, RawAnimation.begin().thenPlay(animPrefix() + name));
        }
        // During hitstop the action layer nearly freezes; otherwise it runs at the mob's tempo.
        action.setAnimationSpeedHandler(e -> e.hasFlag(HITSTOP) ? 0.03 : (double) e.getTempo());
        controllers.add(action);
    }

    @Override
    public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
