/*
 * Drives a mini-boss through a numbered state machine: serverTick dispatches on getState() to
 * dormant (0), rising (1), phase change (3), stagger (4), withdrawal (5), and otherwise battle
 * (entered as 2), while the boss bar, quarry countdown and grave-glow pulses run around that
 * dispatch. In battle, tickBattle tracks party size, checks whether to withdraw, enrages, and
 * triggers phase two and the forced Wild Hunt, then tickStance flips between bow and blade stances
 * and perches before tickFight runs the shared combat brain. weigh and onTrouble bend the brain's
 * move choice, and moveStarted/moveEnded reset the bitmask flags that the animation controllers
 * read. A marked quarry, held by UUID, takes extra damage, and its mark ends after three of its
 * own hits; summoned hounds are found again by a UUID tag in their persistent data. Withdrawal,
 * phase change, death and removal tear down hounds, quarry and perch, and the NBT hooks carry the
 * altar and wake state across saves.
 */
package com.melvadex.entity.huntress;

import com.melvadex.block.GraveGlowBlock;
import com.melvadex.block.entity.BloodAltarBlockEntity;
import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.combat.MiniBossBar;
import com.melvadex.fight.fx.HuntressFx;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;
import com.melvadex.world.BloodMoon;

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
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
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
 * The Scarlet Huntress mini-boss: bow at range, blade up close. She marks a
 * quarry, calls blood hounds and perches on the arena's rim.
 */
public class ScarletHuntressEntity extends CombatMob implements BloodAltarBlockEntity.AltarBound {
    /**
     * Translation key used as the boss bar title; the rise and phase titles use keys built on the
     * same prefix.
     */
    public static final String NAME = "boss.melvadex.scarlet_huntress";

    /**
     * Blade drawn. This class's own flag bits start at 1 << 4, so the bare values 1 and 4 passed
     * to hasFlag/setFlag elsewhere here never collide with them.
     */
    public static final int BLADE = 1 << 4;
    /** Bow nocked. */
    public static final int NOCKED = 1 << 5;
    /** Bow at full draw. */
    public static final int DRAWN = 1 << 6;
    /**
     * While set, untouchable returns true. It is set for the first five ticks of the rise and from
     * VANISH_GONE onward in a withdrawal.
     */
    public static final int FADED = 1 << 7;
    /**
     * Cleared whenever a move ends and on death.
     */
    public static final int SWINGING = 1 << 8;
    /** Perched above the arena. */
    public static final int PERCHED = 1 << 9;
    /**
     * Raised at DEATH_OUT in the death sequence and not cleared anywhere in this class.
     */
    public static final int SPENT = 1 << 10;
    /** Calling hounds. */
    public static final int CALLING = 1 << 11;

    /** Health fraction for phase two. */
    public static final float PHASE2_AT = 0.5f;
    /** Health fraction below which the Wild Hunt can be forced. */
    public static final float HUNT_AT = 0.35f;

    /**
     * Packed ARGB colours handed to the effect builders; RED and PALE also tint the quarry mark
     * and thread.
     */
    public static final int RED = 0xFFE01828;
    public static final int DEEP = 0xFF4A0408;
    public static final int PALE = 0xFFFFB0A0;
    public static final int MIST = 0xFF6E1420;

    /** Fight length before she enrages. */
    private static final int ENRAGE_TICKS = 20 * 240;
    /** How long a quarry mark lasts; longer under a blood moon. */
    public static final int QUARRY_TICKS = 20 * 20;
    /**
     * Chosen by markQuarry when BloodMoon reports an active moon: 600 ticks instead of 400.
     */
    public static final int QUARRY_TICKS_MOON = 20 * 30;
    /**
     * Number of hits dealt by the marked quarry itself, counted in afterHurt, that cut the mark
     * early.
     */
    public static final int QUARRY_CUTS = 3;

    /**
     * Tick marks along the death sequence, compared against the counter m_6153_ advances. Each is
     * later than the one before, and DEATH_TICKS is when drops and removal happen.
     */
    public static final int DEATH_KNEE = 16;
    public static final int DEATH_UNTIE = 34;
    public static final int DEATH_OUT = 44;
    public static final int DEATH_FALL = 56;
    public static final int DEATH_GONE = 68;
    public static final int DEATH_TICKS = 78;

    /**
     * Withdrawal timing: she fades at VANISH_GONE and leaves or returns to sleep at VANISH_TICKS.
     * The rise reuses VANISH_TICKS for its reveal beat.
     */
    public static final int VANISH_GONE = 12;
    public static final int VANISH_TICKS = 24;

    /**
     * Both animations hold on their last frame, so the pose stays put while the server-side
     * sequence counter keeps running.
     */
    private static final RawAnimation DEATH =
            RawAnimation.begin().thenPlayAndHold("animation.scarlet_huntress.death");
    private static final RawAnimation VANISH =
            RawAnimation.begin().thenPlayAndHold("animation.scarlet_huntress.vanish");

    /** Pack tag on the hounds she calls — they follow her and only her. */
    private static final String PACK = "HuntBy";

    /**
     * Updated every server tick from serverTick; removed at the first death tick and on any
     * removal.
     */
    private final MiniBossBar bar = new MiniBossBar(
            Component.m_237115_(NAME), BossEvent.BossBarColor.RED, 4, 44.0);
    /**
     * The footwork lambda in the constructor uses far in bow stance and near in blade stance
     * (melee true).
     */
    private final CombatBrain.Footwork far = CombatBrain.measured(9.5, 15.0);
    private final CombatBrain.Footwork near = CombatBrain.measured(3.0, 9.0);

    /**
     * Set by riseFromAltar or restored from NBT. While null, inArena and inLeash return points
     * unchanged, perchSpot finds nothing, and perching is never forced.
     */
    @Nullable private BlockPos altar;
    /**
     * Once true, a withdrawal discards her instead of sending her home to sleep.
     */
    private boolean called;

    /**
     * Kept as a UUID and resolved on each use through quarry(), so a dead or missing entity reads
     * as no quarry.
     */
    @Nullable private UUID quarry;
    /**
     * quarryTicks counts down in tickQuarry; quarryCuts counts the quarry's own hits since it was
     * marked.
     */
    private int quarryTicks, quarryCuts;

    /**
     * True in blade stance. It selects the footwork profile, the weigh multipliers and which of
     * NOCKED/BLADE moveEnded restores.
     */
    private boolean melee;
    /**
     * Countdown to the next stance flip in tickStance; setClose reloads it.
     */
    private int stanceTicks;
    /** How long the current perch has held. */
    private int perchTicks;
    /**
     * Decremented only in tickStance while not perched, so the first forced go_up waits at least
     * 280 battle ticks.
     */
    private int perchCooldown = 280;
    /**
     * Counts consecutive battle ticks in which nobody is fighting; any fighting tick resets it to
     * zero.
     */
    private int lonely;
    /** Fight clock, drives the enrage timer. */
    private int fightTicks;
    /**
     * Ticks before the Wild Hunt can be forced again: 1000 after each forcing, 240 after the phase
     * change.
     */
    private int huntCooldown;
    /** Party size; scales poise and the hound cap. */
    private int combatantsCount = 1;
    /** Hits taken since the last perch. */
    private int struck;
    /** Live snares. */
    int snares;

    /**
     * Saved so the drops deferred to the end of the death sequence use the real source, with a
     * fallback if it is null.
     */
    @Nullable private DamageSource deathSource;
    @Nullable public Boolean delayOverride;

    /**
     * Starts dormant (state 0) and installs a footwork rule that only turns toward the target
     * while perched and otherwise delegates to near or far. The move set is registered last, after
     * the footwork rule is in place.
     */
    public ScarletHuntressEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_21530_();
        this.m_274367_(1.1f);
        setState(0);
        // Used by debugStagger as the stagger duration.
        staggerLength = 64;

        brain().setFootwork((b, lvl, tgt, dist) -> {
            if (hasFlag(PERCHED)) {
                turnToward(tgt.m_20182_(), turnRate());
                steer(Vec3.f_82478_, 0.0);
                return;
            }
            (melee ? near : far).move(b, lvl, tgt, dist);
        });
        HuntressMoves.registerAll(this);
    }

    /**
     * Six base attribute values layered over the Monster defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 220.0)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.13)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    // --- Animation wiring ---

    @Override protected String animPrefix() { return "animation.scarlet_huntress."; }
    @Override protected String[] oneShots() { return HuntressAnims.ONE_SHOTS; }
    @Override protected int actionBlend() { return 2; }
    @Override protected int legsBlend() { return 4; }

    /** While flag 1 is set, position updates snap in a single step. */
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot,
                        int steps, boolean teleport) {
        // While flag 1 is set, the step count is forced to 1, so position updates jump instead of
        // being spread over several steps. Flag 1 is held through the rise, the phase change, the
        // withdrawal and death.
        super.m_6453_(x, y, z, yRot, xRot, hasFlag(1) ? 1 : steps, teleport);
    }

    /** Picks the leg loop from her ground motion relative to her body yaw. */
    @Override
    protected PlayState legsState(AnimationState<CombatMob> state) {
        float speed = getGroundSpeed(state.getPartialTick());
        boolean fury = getPhase() >= 2;

        // Idle legs play when she is dormant, when m_21224_ holds, when ground speed is under
        // 0.012, or when she is off the ground.
        if (getState() == 0 || m_21224_() || speed < 0.012f || !m_20096_()) {
            // In battle state without flag 1, a wrapped yaw change of more than 1.5 between
            // f_20883_ and f_20884_ plays a turn-in-place shuffle instead of standing idle.
            boolean shuffle = Math.abs(Mth.m_14177_(f_20883_ - f_20884_)) > 1.5f
                    && !hasFlag(1) && getState() == 2;
            state.setControllerSpeed(1.0f);
            return state.setAndContinue(loop(shuffle ? "shuffle" : fury ? "legs_idle2" : "legs_idle"));
        }

        // Her displacement since the previous position fields, projected onto her body axes to
        // split forward motion from sideways motion.
        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        // Degrees to radians (π/180).
        float rad = f_20883_ * 0.017453292f;
        double fwd = -Mth.m_14031_(rad) * dx + Mth.m_14089_(rad) * dz;
        double right = -Mth.m_14089_(rad) * dx - Mth.m_14031_(rad) * dz;

        String name;
        float cycle, stride;
        // Sideways motion wins only when it is more than 1.2 times the forward part. For example,
        // right 0.12 and fwd 0.05 gives 0.12 > 0.06, so strafe_r plays. Backward motion below
        // -0.01 comes next, then run versus walk by speed.
        if (Math.abs(right) > Math.abs(fwd) * 1.2) {
            name = right > 0 ? "strafe_r" : "strafe_l"; stride = 14f; cycle = 1.3542f;
        } else if (fwd < -0.01) {
            name = "walk_back"; stride = 16f; cycle = 1.25f;
        } else if (speed > 0.2f) {
            name = "run"; stride = 10f; cycle = 2.1875f;
        } else {
            name = "walk"; stride = 16f; cycle = 1.5625f;
        }
        // Scales playback so each loop's stride matches her actual speed, clamped to 0.5–2.4.
        // Walking at 0.1 gives 0.1·16/1.5625 ≈ 1.02; running at 0.25 gives 0.25·10/2.1875 ≈ 1.14.
        state.setControllerSpeed(Mth.m_14036_(speed * stride / cycle, 0.5f, 2.4f));
        return state.setAndContinue(loop(name));
    }

    @Override
    protected PlayState actionState(AnimationState<CombatMob> state) {
        // The death clip overrides every state so nothing can replace it mid-sequence.
        if (m_21224_()) return state.setAndContinue(DEATH);
        return switch (getState()) {
            case 0 -> state.setAndContinue(loop("kneel"));
            case 5 -> state.setAndContinue(VANISH);
            case 4 -> state.setAndContinue(loop("staggered"));
            // While perched the perched loop wins over phase and blade idles; in phase two idle2
            // replaces both the blade and bow idles.
            default -> state.setAndContinue(loop(hasFlag(PERCHED) ? "perched"
                    : getPhase() >= 2 ? "idle2" : hasFlag(BLADE) ? "blade" : "idle"));
        };
    }

    @Override
    public float getTempo() {
        // Rise and phase change (states 1 and 3) run at fixed speed so their tick-timed effects
        // stay in sync. Otherwise tempo is 1.12 in phase two plus 0.1 with flag 4, up to 1.22.
        int s = getState();
        if (s == 1 || s == 3) return 1.0f;
        return (getPhase() >= 2 ? 1.12f : 1.0f) + (hasFlag(4) ? 0.1f : 0.0f);
    }

    /**
     * Multipliers stack: phase two with flag 4 gives 1.1 × 1.2 = 1.32.
     */
    @Override public float damageScale() {
        return (getPhase() >= 2 ? 1.1f : 1.0f) * (hasFlag(4) ? 1.2f : 1.0f);
    }
    @Override public float pace() { return getPhase() >= 2 ? 0.6f : 0.85f; }
    @Override public float turnRate() { return 16f; }
    @Override public double walkSpeed() { return super.walkSpeed() * (getPhase() >= 2 ? 1.15 : 1.0); }
    /**
     * Derived from walkSpeed, so the phase-two 1.15 boost carries into running.
     */
    @Override public double runSpeed() { return walkSpeed() * 2.1; }
    /** Poise grows with each extra combatant. */
    @Override public float maxPoise() { return 48f + 17f * Math.max(0, combatantsCount - 1); }
    @Override public double reachHeight() { return 2.6; }
    @Override public double farRange() { return 22.0; }
    @Override public double engageRadius() { return 36.0; }
    /**
     * Treats her own kind and the blood hounds as allies, whether or not the hound carries her
     * pack tag.
     */
    @Override public boolean isAlly(LivingEntity other) {
        return other.m_6095_() == m_6095_()
                || other.m_6095_() == ModEntities.BLOOD_HOUND.get();
    }

    // --- Public state ---

    public boolean isDormant() { return getState() == 0; }
    public boolean isBleeding() { return getPhase() >= 2; }
    public boolean inClose() { return melee; }
    /**
     * Sets the stance and its countdown together, so every stance change also picks how long it
     * lasts.
     */
    void setClose(boolean close, int ticks) { melee = close; stanceTicks = ticks; }
    @Nullable public BlockPos altarPos() { return altar; }

    /** Arena centre: her home, or where she stands. */
    public Vec3 arena() { return home != null ? Vec3.m_82539_(home) : m_20182_(); }

    /** Clamps a point into the arena radius, less the margin. */
    public Vec3 inArena(Vec3 p, double margin) {
        // Without an altar there is no arena, so the point passes through. Otherwise the point is
        // pulled back along the line to the centre, keeping its y. For example, centre (0,y,0), p
        // (20,y,0) and margin 0.5 give max 14 and result (14,y,0).
        if (altar == null) return p;
        Vec3 c = arena();
        double d = Hits.flat(p, c);
        double max = 14.5 - margin;
        return d <= max ? p : new Vec3(c.f_82479_ + (p.f_82479_ - c.f_82479_) / d * max, p.f_82480_,
                c.f_82481_ + (p.f_82481_ - c.f_82481_) / d * max);
    }

    /** Clamps a point to her leash around the arena. */
    public Vec3 inLeash(Vec3 p) {
        // Same radial clamp as inArena with a fixed 27-block limit and no margin.
        if (altar == null) return p;
        Vec3 c = arena();
        double d = Hits.flat(p, c);
        double max = 27.0;
        return d <= max ? p : new Vec3(c.f_82479_ + (p.f_82479_ - c.f_82479_) / d * max, p.f_82480_,
                c.f_82481_ + (p.f_82481_ - c.f_82481_) / d * max);
    }

    @Nullable private BloodAltarBlockEntity altarEntity() {
        // Looked up again on each call, so a broken or replaced altar block yields null.
        return altar != null && m_9236_().m_7702_(altar) instanceof BloodAltarBlockEntity be ? be : null;
    }

    // --- Waking ---

    @Override
    public void riseFromAltar(BlockPos altarPos, @Nullable ServerPlayer caller) {
        // The altar becomes her home and its current facing her home yaw before waking. beginRise
        // does nothing unless she is dormant, so a repeat call only rebinds the altar.
        altar = altarPos.m_7949_();
        called = true;
        home = altar;
        homeYaw = m_146908_();
        beginRise(caller);
    }

    /** Finds a raised spot on the arena's rim to perch on. */
    @Nullable
    Vec3 perchSpot(Vec3 from) {
        // base points from `from` through the centre, so the first tries aim at the rim 21 blocks
        // out on the far side. Each try jitters the angle by up to ±0.8 radians, and tries 3–5 add
        // -90°, +90°, -90°. A spot is accepted only if it is at least 3 above the centre and more
        // than 19.5 flat from it; after six failures the result is null.
        if (altar == null) return null;
        Vec3 c = arena();
        double base = Math.atan2(c.f_82481_ - from.f_82481_, c.f_82479_ - from.f_82479_);
        for (int i = 0; i < 6; i++) {
            double a = base + (f_19796_.m_188500_() - 0.5) * 1.6 + (i > 2 ? Math.PI / 2 * (i % 2 == 0 ? 1 : -1) : 0);
            Vec3 want = new Vec3(c.f_82479_ + Math.cos(a) * 21.0, c.f_82480_ + 5.0, c.f_82481_ + Math.sin(a) * 21.0);
            Vec3 at = TeleportUtil.findFooting(m_9236_(), m_6095_(), want, 2);
            if (at != null && at.f_82480_ >= c.f_82480_ + 3.0 && Hits.flat(at, c) > 19.5) return at;
        }
        return null;
    }

    // --- The quarry ---

    @Nullable public LivingEntity quarry() {
        // Null on the client, when no entity has that UUID, or when m_6084_ fails, so callers
        // cannot hold on to a dead quarry.
        if (quarry == null || !(m_9236_() instanceof ServerLevel level)) return null;
        Entity e = level.m_8791_(quarry);
        return e instanceof LivingEntity l && l.m_6084_() ? l : null;
    }

    /**
     * Null-safe on both sides: a null victim or an unset quarry both give false.
     */
    public boolean isQuarry(@Nullable LivingEntity e) { return e != null && e.m_20148_().equals(quarry); }

    /**
     * Server-side only. Sets the UUID, a fresh duration and a zero cut count, and makes the victim
     * her target before sending the mark visuals, which last as long as quarryTicks.
     */
    public void markQuarry(LivingEntity e) {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        this.quarry = e.m_20148_();
        this.quarryTicks = BloodMoon.isActive(level) ? QUARRY_TICKS_MOON : QUARRY_TICKS;
        this.quarryCuts = 0;
        m_6710_(e);

        sound(ModSounds.HUNTRESS_MARK.get(), 2.0f, 1.0f);
        Vfx.mark(level, e, quarryTicks).color(RED).color2(PALE).send();
        Vfx.thread(level, this, e, quarryTicks).color(RED).color2(DEEP).send();
        HuntressFx.mark(level, e, quarryTicks);
        Vfx.burst(level, e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), 18, 0.25f, 0.4f, 1, 0)
                .color(RED).send();
        if (e instanceof ServerPlayer p) {
            p.m_5661_(Component.m_237115_("message.melvadex.huntress.quarry")
                    .m_130940_(ChatFormatting.RED), true);
            ScreenFx.vignette(p, 0xB0102A, 40, 0.5f);
        }
    }

    /**
     * Fields are cleared before the entity check, so the mark state resets even when the quarry
     * has vanished. A cut also drains 10 poise and awards the quarry advancement to a player.
     */
    private void endQuarry(boolean cut) {
        LivingEntity e = quarry();
        quarry = null; quarryTicks = 0;
        if (!(m_9236_() instanceof ServerLevel level) || e == null) return;
        e.m_21195_(MobEffects.f_19619_);
        Vfx.clearMark(level, e);
        if (cut) {
            sound(ModSounds.HUNTRESS_THREAD_CUT.get(), 1.8f, 1.0f);
            Vfx.burst(level, e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), 14, 0.3f, 0.3f, 1, 0)
                    .color(PALE).send();
            if (e instanceof ServerPlayer p) {
                p.m_5661_(Component.m_237115_("message.melvadex.huntress.cut")
                        .m_130940_(ChatFormatting.GOLD), true);
                ModAdvancements.award(p, "quarry");
            }
            losePoise(10f);
        }
    }

    /**
     * The mark ends on a missing quarry, an expired timer, a squared distance over 4900 (70
     * blocks), or a player for whom m_7500_ or m_5833_ holds.
     */
    private void tickQuarry() {
        if (quarry == null) return;
        LivingEntity e = quarry();
        if (e == null || --quarryTicks <= 0 || e.m_20280_(this) > 4900.0
                || (e instanceof Player p && (p.m_7500_() || p.m_5833_()))) {
            endQuarry(false);
            return;
        }
        // Re-applied every 20 ticks for 30 ticks, so each application overlaps the next and the
        // effect does not lapse while the mark holds.
        if (quarryTicks % 20 == 0) {
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, true, false, false));
        }
    }

    /** The quarry takes extra damage. */
    public float bonus(LivingEntity victim) { return isQuarry(victim) ? 1.25f : 1.0f; }

    // --- Outriders ---

    List<Mob> hounds() {
        // Pack members are living mobs within the grown box whose persistent data holds her UUID
        // under PACK. Hounds outside that box are neither counted nor dismissed.
        return m_9236_().m_6443_(Mob.class, m_20191_().m_82400_(64.0),
                e -> e.m_6084_() && e.getPersistentData().m_128403_(PACK)
                && e.getPersistentData().m_128342_(PACK).equals(m_20148_()));
    }

    /** Hard cap on live hounds. */
    int houndCap() { return (getPhase() >= 2 ? 3 : 2) + Math.min(2, Math.max(0, combatantsCount - 1)); }

    /** Spawns up to {@code count} hounds around the arena, within the cap. */
    int callHounds(ServerLevel level, int count) {
        // room can be zero or negative, in which case nothing spawns. For example, phase two with
        // three combatants gives a cap of 3 + 2 = 5; with 2 live hounds and count 5, at most 3 are
        // called.
        int room = houndCap() - hounds().size();
        int called = 0;
        Vec3 c = altar != null ? arena() : m_20182_();
        for (int i = 0; i < count && room > 0; i++) {
            double a = f_19796_.m_188500_() * Math.PI * 2;
            double r = altar != null ? 12.0 : 7.0;
            // A failed footing search or failed creation still uses up one of the count
            // iterations, so fewer than count may arrive.
            Vec3 at = TeleportUtil.findFooting(level,
                    ModEntities.BLOOD_HOUND.get(),
                    c.m_82520_(Math.cos(a) * r, 0.2, Math.sin(a) * r), 3);
            if (at == null) continue;
            Mob hound = ModEntities.BLOOD_HOUND.get().m_20615_(level);
            if (hound == null) continue;
            hound.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, Hits.yawTo(at, m_20182_()), 0);
            // Tagged before being added to the level, so hounds() can count it at once.
            hound.getPersistentData().m_128362_(PACK, m_20148_());
            hound.m_6518_(level, level.m_6436_(hound.m_20183_()),
                    MobSpawnType.MOB_SUMMONED, null, null);
            // Hounds go for the quarry when one is marked, otherwise her current target.
            LivingEntity prey = quarry() != null ? quarry() : m_5448_();
            hound.m_6710_(prey);
            level.m_7967_(hound);

            Vfx.burst(level, at.m_82520_(0, 0.6, 0), 22, 0.12f, 0.7f, 8, 0).color(MIST).send();
            Vfx.burst(level, at.m_82520_(0, 0.6, 0), 8, 0.2f, 0.4f, 2, 2).color(RED).send();
            HuntressFx.hound(level, at);
            level.m_5594_(null, BlockPos.m_274446_(at), ModSounds.HOUND_RISE.get(),
                    m_5720_(), 1.4f, 0.9f + f_19796_.m_188501_() * 0.2f);
            room--;
            called++;
        }
        return called;
    }

    /**
     * Only hounds inside the hounds() box are removed; the mist effect is sent only server-side.
     */
    private void dismissHounds() {
        for (Mob m : hounds()) {
            if (m_9236_() instanceof ServerLevel level)
                Vfx.burst(level, m.m_20182_().m_82520_(0, 0.6, 0), 16, 0.1f, 0.6f, 8, 0)
                        .color(MIST).send();
            m.m_146870_();
        }
    }

    public int houndCount() { return hounds().size(); }

    // --- The brain’s choices ---

    @Override
    public float weigh(CombatMove<?> move, float score, LivingEntity target) {
        // Returns the brain's score reshaped. Perched pounce returns early: ×6 after 110 perch
        // ticks or with the target within 8, else ×1.2.
        double dist = Hits.flat(m_20182_(), target.m_20182_());
        int tags = move.tags();
        boolean knife = (tags & 1) != 0;

        if (hasFlag(PERCHED)) {
            // Perched: pounce is favoured, tag 1 and 0x24 moves are ruled out.
            if (move.id.equals("pounce")) return score * ((perchTicks > 110 || dist < 8.0) ? 6f : 1.2f);
            // While perched, moves with tag bit 1 or any bit of 0x24 get zero.
            if (knife || (tags & 0x24) != 0) return 0f;
        }

        // Stance decides which tools she favours.
        if (melee) score *= knife ? 2.2f : (tags & 4) != 0 ? 1.5f : 0.45f;
        else score *= (tags & 2) != 0 ? 1.5f : knife && dist > 3.5 ? 0.35f : 1.0f;

        // For example, a base score of 1 in bow stance with no tags for red_thread is ×1.0 for
        // stance, then ×1.6 after 160 fight ticks, giving 1.6. Returning 0 for a marked quarry, a
        // full pack or four snares stops the brain from picking that move.
        switch (move.id) {
            // Marking is favoured once the fight has run for a while.
            case "red_thread" -> {
                if (quarry != null) return 0f;
                score *= fightTicks > 20 * 8 ? 1.6f : 0.6f;
            }
            case "call_hounds" -> { if (hounds().size() >= houndCap()) return 0f; }
            case "snare" -> { if (snares >= 4) return 0f; }
            case "long_shot" -> score *= (isQuarry(target) || target.m_21023_(MobEffects.f_19597_)) ? 2.6f : 1.0f;
            case "mistwalk", "pounce" -> { if (isQuarry(target)) score *= 1.6f; }
            default -> {}
        }
        return score;
    }

    /** Picks a gap closer when the brain cannot reach the target. */
    @Override
    public boolean onTrouble(CombatBrain.Trouble trouble, LivingEntity target) {
        // Always returns true after forcing a gap closer. UNREACHABLE within 14 blocks picks
        // red_rain half the time; every other case picks mistwalk or a coin flip with pounce.
        switch (trouble) {
            case FAR -> brain().force(f_19796_.m_188499_() ? "pounce" : "mistwalk");
            case UNREACHABLE -> brain().force(Hits.flat(m_20182_(), target.m_20182_()) < 14
                    && f_19796_.m_188499_() ? "red_rain" : "mistwalk");
            default -> brain().force("mistwalk");
        }
        return true;
    }

    // --- Hooks ---

    @Override
    protected void moveStarted(CombatMove<?> move) {
        // Blade out for the moves that close the gap.
        if (move.id.equals("gralloch") || move.id.equals("pounce") || move.id.equals("mistwalk"))
            setFlag(BLADE, true);
        else if (getPhase() < 2) setFlag(BLADE, false);
    }

    /**
     * Restores the resting flags after any move, interrupted or not. Phase one bow stance keeps
     * the bow nocked; phase two or blade stance keeps the blade out. It also switches m_20242_ and
     * m_6842_ back off.
     */
    @Override
    protected void moveEnded(@Nullable CombatMove<?> move, boolean interrupted) {
        setFlag(SWINGING, false);
        setFlag(DRAWN, false);
        setFlag(FADED, false);
        setFlag(CALLING, false);
        setFlag(NOCKED, getPhase() < 2 && !melee);
        setFlag(BLADE, getPhase() >= 2 || melee);
        manualHead = false;
        m_20242_(false);
        m_6842_(false);
    }

    @Override
    protected void serverTick(ServerLevel level) {
        int state = getState();
        boolean engaged = state != 0 && state != 5;
        int flags = 8 | (isStaggered() ? 4 : 0)
                | (hasFlag(4) ? 2 : 0);
        bar.tick(this, engaged && f_20919_ == 0, getPhase(), poiseFraction(), flags);
        tickQuarry();
        // Runs moonlight every 8 ticks, and only while engaged.
        if (engaged && f_19797_ % 8 == 0) moonlight(level);

        switch (state) {
            case 0 -> tickDormant();
            case 1 -> tickRise(level, stateTicks);
            case 3 -> tickPhaseChange(level, stateTicks);
            case 4 -> tickStagger(level);
            case 5 -> tickWithdraw(level, stateTicks);
            default -> tickBattle(level);
        }
    }

    /** Pulses the grave glow above her and around the arena. */
    private void moonlight(ServerLevel level) {
        // The pulse above her runs every call; the ring pulses need an altar.
        Vec3 c = arena();
        GraveGlowBlock.pulse(level,
                BlockPos.m_274561_(m_20185_(), m_20186_() + 2.4, m_20189_()), 14);
        if (altar == null) return;
        // k steps through eight compass points, one per call, lighting two opposite points on a
        // radius-9 ring. At tick 24, k = 3, so angles 3π/4 and 7π/4 glow.
        int k = f_19797_ / 8 % 8;
        for (int i = 0; i < 2; i++) {
            double a = (k + i * 4) * Math.PI / 4;
            GraveGlowBlock.pulse(level,
                    BlockPos.m_274561_(c.f_82479_ + Math.cos(a) * 9, c.f_82480_ + 3, c.f_82481_ + Math.sin(a) * 9),
                    80);
        }
        // A red moonfall over the arena every few seconds.
        if (f_19797_ % 80 == 0)
            Vfx.moonfall(level, c, 14.5f, 26f, 0.35f).color(RED).color2(DEEP).duration(90).send();
    }

    // --- Sleep ---

    private void tickDormant() {
        // Horizontal velocity is zeroed every tick; the 10-block challenger scan runs only every
        // fifth tick.
        m_20334_(0, m_20184_().f_82480_, 0);
        if (f_19797_ % 5 != 0) return;
        LivingEntity by = challengerWithin(10.0, true);
        if (by != null) beginRise(by);
    }

    /**
     * Only from dormant and only server-side. Flag 1 stays set until tickRise hands over to
     * battle.
     */
    public void beginRise(@Nullable LivingEntity by) {
        if (getState() != 0) return;
        if (!(m_9236_() instanceof ServerLevel level)) return;
        setState(1);
        setFlag(1, true);
        setFlag(FADED, true); // hidden for the first ticks of the rise
        if (by != null) {
            m_6710_(by);
            faceNow(by.m_20182_()); // she wakes already looking
        }
        playAction("rise");

        Vec3 c = m_20182_();
        sound(ModSounds.HUNTRESS_RISE.get(), 2.4f, 1.0f);
        Vfx.burst(level, c.m_82520_(0, 1.0, 0), 50, 0.1f, 1.2f, 8, 5).color(MIST).send();
        Vfx.spiral(level, c, 1.3f, 4f, 2).color(RED).duration(VANISH_TICKS + 10).send();
    }

    /**
     * The timeline uses state ticks: unfade at 5, voice at 8, shockwave and title at 24, bow
     * nocked at 32, and battle from 42 with an 8-tick brain delay.
     */
    private void tickRise(ServerLevel level, int t) {
        m_20334_(0, m_20184_().f_82480_, 0);
        Vec3 c = m_20182_();
        if (t == 5) {
            setFlag(FADED, false);
            Vfx.burst(level, c.m_82520_(0, 1.2, 0), 30, 0.2f, 0.8f, 8, 1).color(MIST).send();
            HuntressFx.vanish(level, c, 1.4f);
        }
        if (t == 8) {
            sound(ModSounds.HUNTRESS_VOICE.get(), 1.8f, 0.9f);
            Vfx.flash(level, c.m_82520_(0, 1.9, 0).m_82549_(Vec3.m_82498_(0, m_146908_()).m_82490_(0.4)),
                    1.2f).color(PALE).color2(RED).duration(12).send();
        }
        if (t == VANISH_TICKS) {
            Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 0.5f, 9f, 0.9f).color(RED).color2(DEEP).duration(16).send();
            ScreenFx.shake(level, c, 0.7f, 10, 24);
            for (ServerPlayer p : combatants()) {
                ScreenFx.title(p, 7, Component.m_237115_("boss.melvadex.scarlet_huntress.title"),
                        Component.m_237115_("boss.melvadex.scarlet_huntress.sub"), 80);
            }
        }
        if (t == VANISH_TICKS + 8) {
            setFlag(NOCKED, true);
            sound(ModSounds.HUNTRESS_DRAW.get(), 1.2f, 1.1f);
        }
        if (t >= VANISH_TICKS + 18) {
            setFlag(1, false);
            setState(2);
            fightTicks = 0; melee = false;
            brain().delay(8);
        }
    }

    // --- The fight ---

    private void tickBattle(ServerLevel level) {
        // fightTicks counts battle ticks only and drives the red_thread weighting and the enrage.
        fightTicks++;
        List<ServerPlayer> party = combatants();
        // Floored at 1, so maxPoise and houndCap never drop below their solo values.
        combatantsCount = Math.max(1, party.size());
        if (f_19797_ % 40 == 0) scaleForParty(0.45);

        // Withdraw when nobody has fought her for a while.
        lonely = nobodyFighting(party) ? lonely + 1 : 0;
        // 120 idle ticks (6 seconds) triggers a withdrawal. The early return skips the rest of the
        // battle tick.
        if (lonely > 20 * 6) { beginWithdraw(level); return; }
        // Withdraw once the altar no longer holds her hunt.
        if (altar != null && f_19797_ % 20 == 0) {
            // An altar that is gone, or that no longer reports her UUID as out, drops the link.
            // called stays true, so the withdrawal ends with her removed.
            BloodAltarBlockEntity be = altarEntity();
            if (be == null || !be.isOut(m_20148_())) { altar = null; beginWithdraw(level); return; }
        }

        // Enrage waits for the brain to be idle and happens once, since flag 4 is then set.
        if (!hasFlag(4) && fightTicks > ENRAGE_TICKS && !brain().isBusy()) {
            setFlag(4, true);
            sound(ModSounds.HUNTRESS_PHASE.get(), 2.0f, 1.2f);
            Vfx.shockwave(level, m_20182_().m_82520_(0, 0.1, 0), 0.8f, 8f, 1.4f)
                    .color(RED).color2(DEEP).duration(14).send();
        }

        // Phase two, unless a 0x100-tagged move is running.
        float hp = m_21223_() / m_21233_();
        // A move tagged 0x100 that is running delays phase two until it finishes.
        CombatMove<?> now = brain().current();
        boolean inUlt = now != null && (now.tags() & 0x100) != 0;
        // 0.501 sits just above PHASE2_AT, the fraction healthFloor returns in phase one, so
        // health held at that floor still qualifies.
        if (getPhase() == 1 && hp <= 0.501f && !inUlt) {
            beginPhaseChange(); return;
        }

        // Wild Hunt: forced in phase two below the hunt threshold, on a cooldown.
        if (huntCooldown > 0) huntCooldown--;
        // For example, with 220 max health, 77 gives 0.35, which is at HUNT_AT. The Wild Hunt then
        // needs an idle brain, a non-empty party, no perch and an expired cooldown.
        if (getPhase() >= 2 && hp <= HUNT_AT && huntCooldown <= 0 && !brain().isBusy()
                && !party.isEmpty() && !hasFlag(PERCHED)) {
            huntCooldown = 20 * 50;
            brain().force("wild_hunt");
        }

        tickStance(level);

        // Too far from the arena: mist-step back instead of walking.
        if (home != null && !brain().isBusy() && Hits.flat(m_20182_(), arena()) > 30.0 && f_19797_ % 10 == 0) {
            // Every 10 ticks beyond 30 blocks from the arena, she looks for footing near the
            // centre with Gaussian jitter; when no footing is found she stays where she is until a
            // later try.
            Vec3 back = TeleportUtil.findFooting(level, m_6095_(),
                    arena().m_82520_(f_19796_.m_188583_() * 3, 0.5, f_19796_.m_188583_() * 3), 4);
            if (back != null) mistStep(level, back);
        }

        tickFight(level);
    }

    private void tickStance(ServerLevel level) {
        // Perched handling returns early, so stance flips and perch cooldown pause while she is
        // up.
        LivingEntity target = m_5448_();

        // While perched: come down when the perch runs out, is crowded or loses footing.
        if (hasFlag(PERCHED)) {
            perchTicks++;
            boolean crowded = target != null && target.m_20280_(this) < 25.0;
            // The perch ends past 170 ticks, with the target within 5 blocks (25 squared), off the
            // ground, or below arena height + 2.
            if (!brain().isBusy() && (perchTicks > 170 || crowded || !m_20096_()
                    || m_20186_() < arena().f_82480_ + 2)) {
                // Losing height or footing ends the perch at once. Otherwise a single exit move is
                // forced: pounce within 18 blocks, else come_down.
                if (m_20186_() < arena().f_82480_ + 2 || !m_20096_()) endPerch();
                else if (!brain().hasForced())
                    brain().force(target != null && target.m_20280_(this) < 18 * 18 ? "pounce" : "come_down");
            }
            return;
        }
        if (perchCooldown > 0) perchCooldown--;

        // The new stance lasts for a random range: blade 100–159 ticks in phase one and 150–209 in
        // phase two; bow 170–249 in phase one and 110–189 in phase two.
        if (--stanceTicks <= 0 && !brain().isBusy() && !brain().isPassive()) {
            boolean close = !melee;
            setClose(close, close ? (getPhase() >= 2 ? 150 : 100) + f_19796_.m_188503_(60)
                    : (getPhase() >= 2 ? 110 : 170) + f_19796_.m_188503_(80));
            setFlag(BLADE, getPhase() >= 2 || close);
            setFlag(NOCKED, getPhase() < 2 && !close);

            // Switching to close range from afar: lunge or mist-step in.
            if (close && target != null && Hits.flat(m_20182_(), target.m_20182_()) > 7.0
                    && !brain().isPassive())
                brain().force(f_19796_.m_188499_() ? "pounce" : "mistwalk");
        }

        // Takes the high ground while in bow stance inside the arena.
        if (!melee && altar != null && perchCooldown <= 0 && !brain().isBusy()
                && !brain().hasForced() && !brain().isPassive() && target != null
                && Hits.flat(m_20182_(), arena()) < 14.5 && stanceTicks > 80) {
            // After forcing go_up, the next one waits 600–799 ticks in phase one or 480–679 in
            // phase two. The stanceTicks > 80 check leaves bow time left for the perch.
            perchCooldown = (getPhase() >= 2 ? 20 * 24 : 20 * 30) + f_19796_.m_188503_(20 * 10);
            brain().force("go_up");
        }
    }

    /**
     * Resets struck so two fresh hits are needed to knock her off the new perch.
     */
    void beginPerch() { setFlag(PERCHED, true); perchTicks = 0; struck = 0; }
    void endPerch() { setFlag(PERCHED, false); perchTicks = 0; }

    /** Mist-blink: instant reposition. */
    void mistStep(ServerLevel level, Vec3 to) {
        // The effect at the origin is sent before the teleport, and halt() stops leftover motion
        // at the destination.
        Vec3 from = m_20182_();
        Vfx.burst(level, from.m_82520_(0, 1.3, 0), 30, 0.12f, 0.8f, 8, 0).color(MIST).send();
        m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        halt();
        Vfx.burst(level, to.m_82520_(0, 1.3, 0), 30, 0.12f, 0.8f, 8, 4).color(MIST).send();
        HuntressFx.vanish(level, from, 1.0f);
        HuntressFx.vanish(level, to, 1.0f);
        level.m_5594_(null, BlockPos.m_274446_(to), ModSounds.HUNTRESS_MIST_IN.get(),
                m_5720_(), 1.4f, 1.0f);
    }

    @Override
    protected void onStagger() {
        // Treats the stagger as the end of any move so that flags reset, and drops her from a
        // perch.
        moveEnded(null, true);
        endPerch();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        Vec3 c = m_20182_().m_82520_(0, 1.6, 0);
        sound(ModSounds.HUNTRESS_STAGGER.get(), 2.0f, 1.0f);
        Vfx.flash(level, c, 2.0f).color(PALE).color2(RED).duration(10).send();
        Vfx.burst(level, c, 26, 0.35f, 0.5f, 1, 0).color(RED).send();
        HuntressFx.stagger(level, c);
        ScreenFx.shake(level, c, 1.0f, 10, 20.0);
        for (ServerPlayer p : combatants()) {
            p.m_5661_(Component.m_237115_("message.melvadex.huntress.staggered")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /** Phase two: bow put away, blade out. */
    public void beginPhaseChange() {
        // Guarded against repeats in phase two or mid-change. It wipes brain, hazards, snares,
        // perch and quarry before entering state 3.
        if (getPhase() >= 2 || getState() == 3) return;
        brain().clear();
        clearHazards();
        snares = 0;
        endPerch();
        if (quarry != null) endQuarry(false);
        setState(3);
        setFlag(1, true);
        setFlag(NOCKED, false);
        setFlag(BLADE, true);
        playAction("phase2");
        sound(ModSounds.HUNTRESS_HURT.get(), 2.0f, 0.7f);
    }

    /**
     * setPhase(2) lands at tick 23. At 32 she shoves nearby victims. At 46 she returns to battle
     * with full poise, blade stance for 140 ticks and a 240-tick Wild Hunt cooldown.
     */
    private void tickPhaseChange(ServerLevel level, int t) {
        m_20334_(0, m_20184_().f_82480_, 0);
        Vec3 c = m_20182_();
        if (t == 17) {
            sound(ModSounds.HUNTRESS_BLADE_HIT.get(), 1.6f, 0.8f);
            Vfx.burst(level, c.m_82520_(0, 1.8, 0), 20, 0.3f, 0.3f, 2, 2).color(RED).send();
        }
        if (t == 23) {
            setPhase(2);
            sound(ModSounds.HUNTRESS_PHASE.get(), 2.6f, 1.0f);
            Vfx.moonfall(level, c, 5f, 30f, 1.0f).color(RED).color2(PALE).duration(50).send();
            Vfx.burst(level, c.m_82520_(0, 1.4, 0), 40, 0.1f, 4.0f, 2, 4).color(RED).send();
            ScreenFx.impactFrame(level, c, 30, 0xE01828, 2);
        }
        if (t == 32) {
            sound(ModSounds.HUNTRESS_VOICE.get(), 2.6f, 0.7f);
            Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 0.8f, 13f, 1.8f).color(RED).color2(DEEP).duration(18).send();
            Vfx.dome(level, c.m_82520_(0, 1.6, 0), 0.5f, 7f).color(RED).color2(DEEP).duration(14).send();
            Vfx.burst(level, c.m_82520_(0, 2.0, 0), 60, 0.5f, 0.8f, 2, 0).color(RED).send();
            HuntressFx.bleed(level, c);
            ScreenFx.shake(level, c, 1.3f, 14, 26.0);
            ScreenFx.aberration(level, c, 30, 0.9f, 14);
            for (LivingEntity e : Hits.victims(this, m_20191_().m_82377_(6, 3, 6))) Hits.shove(e, c, 1.0, 0.3);

            for (ServerPlayer p : combatants()) {
                ScreenFx.title(p, 4, Component.m_237115_("boss.melvadex.scarlet_huntress.phase2"),
                        Component.m_237115_("boss.melvadex.scarlet_huntress.phase2.sub"), 60);
            }
        }
        if (t >= 46) {
            setFlag(1, false);
            poise = maxPoise();
            setState(2);
            setClose(true, 20 * 7);
            huntCooldown = 20 * 12;
            brain().delay(6);
        }
    }

    /**
     * Tears down everything the fight built and enters state 5 with flag 1 set.
     */
    private void beginWithdraw(ServerLevel level) {
        resetEncounter();
        dismissHounds();
        snares = 0;
        if (quarry != null) endQuarry(false);
        endPerch();
        lonely = 0; fightTicks = 0;
        setState(5);
        setFlag(1, true);
        sound(ModSounds.HUNTRESS_MIST_OUT.get(), 1.8f, 0.9f);
    }

    private void tickWithdraw(ServerLevel level, int t) {
        // Vertical velocity is capped at zero, so she can fall but not rise during the fade.
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        if (t == VANISH_GONE) {
            setFlag(FADED, true);
            Vfx.burst(level, m_20182_().m_82520_(0, 1.2, 0), 46, 0.12f, 1.0f, 8, 0).color(MIST).send();
        }
        // At the end the altar hears huntEnded(false) if it still holds her. Altar-bound or called
        // huntresses are then removed; others go home, face their home yaw and sleep.
        if (t < VANISH_TICKS) return;
        BloodAltarBlockEntity be = altarEntity();
        if (be != null && be.isOut(m_20148_())) be.huntEnded(false);
        // Called from an altar: gone for good. Otherwise back to her post, asleep.
        if (called || altar != null || be != null) { m_146870_(); return; }
        if (home != null) {
            Vec3 h = Vec3.m_82539_(home);
            m_6021_(h.f_82479_, h.f_82480_, h.f_82481_);
            m_146922_(homeYaw); f_20883_ = homeYaw;
        }
        setFlag(FADED, false);
        setFlag(1, false);
        setState(0);
    }

    // --- Mechanics ---

    @Override
    protected boolean untouchable(DamageSource source) {
        // While dormant, a hit from a challenger wakes her, but the damage is ignored.
        if (getState() == 0) {
            LivingEntity by = challenger(source);
            if (by != null) beginRise(by);
            return true;
        }
        return getState() == 5 || hasFlag(FADED) || super.untouchable(source);
    }

    @Override
    protected float adjustDamage(DamageSource source, float amount) {
        // The cap applies first, then the stagger bonus. With 220 max, a 40 hit becomes 26.4, or
        // 34.32 while staggered.
        float out = Math.min(amount, m_21233_() * 0.12f); // caps a single hit at 12% of max health
        if (isStaggered()) out *= 1.3f;
        return out;
    }

    @Override protected float healthFloor() { return getPhase() == 1 ? m_21233_() * PHASE2_AT : 0f; }

    @Override
    protected void afterHurt(DamageSource source, float dealt, @Nullable LivingEntity attacker) {
        // The quarry's third hit cuts the mark (QUARRY_CUTS).
        if (attacker != null && isQuarry(attacker) && ++quarryCuts >= QUARRY_CUTS) endQuarry(true);

        // Two hits while perched end the perch.
        struck++;
        // 1000 is above the 170 perch limit, so the next tickStance starts her descent.
        if (hasFlag(PERCHED) && struck >= 2) perchTicks = 1000;

        // Pressed at bow range: step back and shoot.
        if (!melee && attacker != null && attacker.m_20280_(this) < 4.5 * 4.5
                && struck >= 2 && !brain().isBusy() && !brain().hasForced() && !brain().isPassive()
                && !hasFlag(PERCHED) && getState() == 2) {
            struck = 0;
            brain().force("backstep_shot");
        }

        // Flinch only on heavier hits.
        if (getState() == 2 && !brain().isBusy() && dealt >= 4.0f
                && f_19796_.m_188503_(3) != 0) {
            playAction(getPhase() >= 2 ? "hit_react2" : "hit_react");
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        deathSource = source;
        super.m_6667_(source);
        brain().clear();
        clearHazards();
        snares = 0;
        if (quarry != null) endQuarry(false);
        setFlag(1, true);
        setFlag(SWINGING, false);
        setFlag(FADED, false);
        setFlag(DRAWN, false);
        setFlag(NOCKED, false);
        setFlag(CALLING, false);
        setFlag(PERCHED, false);
        m_20242_(false);
        BloodAltarBlockEntity be = altarEntity();
        if (be != null && be.isOut(m_20148_())) be.huntEnded(true);
    }
    /**
     * Left empty so drops are deferred; m_6153_ calls the parent version at DEATH_TICKS.
     */
    @Override protected void m_6668_(DamageSource source) { }

    @Override
    protected void m_6153_() {
        // This class advances the counter itself, and serverTick reads it to hide the bar.
        f_20919_++;
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        if (!(m_9236_() instanceof ServerLevel level)) return;
        int t = f_20919_;
        Vec3 c = m_20182_();

        if (t == 1) {
            sound(ModSounds.HUNTRESS_DEATH.get(), 2.4f, 1.0f);
            // The bar is removed and the pack dismissed on the first death tick.
            bar.remove();
            dismissHounds();
        }
        if (t == DEATH_UNTIE) {
            sound(ModSounds.HUNTRESS_THREAD_CUT.get(), 1.8f, 0.8f);
            // Falls back to the combatants when the bar has no viewers.
            for (ServerPlayer p : bar.viewers().isEmpty() ? combatants() : bar.viewers()) {
                p.m_5661_(Component.m_237115_("message.melvadex.huntress.dawn")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC), true);
            }
        }
        // Red sparks on even ticks strictly between DEATH_UNTIE and DEATH_FALL, from tick 36 to
        // 54.
        if (t > DEATH_UNTIE && t < DEATH_FALL && t % 2 == 0) {
            Vfx.burst(level, c.m_82520_((f_19796_.m_188501_() - 0.5) * 1.2, 0.8 + f_19796_.m_188501_() * 1.6,
                    (f_19796_.m_188501_() - 0.5) * 1.2), 3, 0.1f, 0.3f, 2, 2).color(RED).send();
        }
        if (t == DEATH_OUT) {
            setFlag(SPENT, true);
            Vfx.moonfall(level, c, 3f, 24f, 0.8f).color(PALE).color2(RED).duration(40).send();
            Vfx.spiral(level, c, 1.0f, 7f, 2).color(RED).duration(40).send();
        }
        if (t == DEATH_FALL) {
            sound(ModSounds.HUNTRESS_LAND.get(), 1.0f, 0.7f);
            Vfx.burst(level, c.m_82520_(0, 0.4, 0), 24, 0.1f, 1.0f, 8, 1).color(MIST).send();
            ScreenFx.titleNear(level, c, 48, 8, Component.m_237115_("title.melvadex.miniboss_felled"),
                    Component.m_237115_("boss.melvadex.scarlet_huntress.title"), 80);
        }
        // At DEATH_TICKS the deferred drops run with the saved source, or the m_269291_ fallback,
        // then 120 experience is awarded and she is removed as KILLED.
        if (t >= DEATH_TICKS && !m_213877_()) {
            super.m_6668_(deathSource != null ? deathSource : m_269291_().m_269264_());
            ExperienceOrb.m_147082_(level, c.m_82520_(0, 1, 0), 120);
            Vfx.burst(level, c.m_82520_(0, 0.6, 0), 50, 0.15f, 1.0f, 8, 0).color(MIST).send();
            Vfx.burst(level, c.m_82520_(0, 0.6, 0), 20, 0.25f, 0.6f, 2, 2).color(RED).send();
            HuntressFx.death(level, c);
            m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // --- Admin / boss-block hooks ---

    public void debugKill(@Nullable Player by) {
        // Does nothing when m_6084_ fails. Otherwise health is zeroed before the death hook runs,
        // with a source built from the player, or a fallback when there is none.
        if (!m_6084_()) return;
        m_6598_(by);
        m_21153_(0f);
        m_6667_(by != null ? m_269291_().m_269075_(by) : m_269291_().m_287172_());
    }

    /**
     * Only from the battle state.
     */
    public void debugStagger() { if (getState() == 2) beginStagger(staggerLength); }

    /** Skip the opener — fight the bleeding huntress directly. */
    public void debugPhase2() {
        // Wakes her straight into battle if asleep, lowers health to at most half, then starts the
        // change. That start is skipped if she is already in phase two.
        if (getState() == 0) debugReady();
        m_21153_(Math.min(m_21223_(), m_21233_() * PHASE2_AT));
        if (getState() == 2) beginPhaseChange();
    }

    public void debugEnrage() { setFlag(4, true); }
    /**
     * Jumps from dormant or rising straight to battle without the rise effects.
     */
    public void debugReady() { if (getState() == 0 || getState() == 1) {
        setFlag(1, false);
        setFlag(FADED, false);
        setFlag(NOCKED, getPhase() < 2);
        setState(2);
    } }
    public void debugPlace(Vec3 at, float yaw) {
        // Clears the fight, teleports her and sets all four yaw fields so she faces the new
        // direction at once, then delays the brain by 4 ticks.
        brain().clear(); clearHazards(); snares = 0; halt(); endPerch();
        m_20242_(false);
        m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
        f_20884_ = yaw; f_20883_ = yaw; f_20886_ = yaw; f_20885_ = yaw;
        brain().delay(4);
    }
    public void debugStance(boolean close) {
        // Holds the requested stance for 600 ticks.
        setClose(close, 20 * 30);
        setFlag(BLADE, getPhase() >= 2 || close);
        setFlag(NOCKED, getPhase() < 2 && !close);
    }

    /** Number of live snares. */
    public int snareCount() { return snares; }

    @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.HUNTRESS_HURT.get(); }
    /**
     * No ambient sound, and footsteps are silenced by the empty override below.
     */
    @Override protected SoundEvent m_5592_() { return null; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) { }

    // --- Lifecycle ---

    @Override
    public void m_6452_(ServerPlayer player) { super.m_6452_(player); bar.stopSeenBy(player); }

    /**
     * The bar is removed for every reason. Hounds and quarry are torn down only when
     * reason.m_146965_() holds and the level is server-side.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        bar.remove();
        if (reason.m_146965_() && m_9236_() instanceof ServerLevel) {
            dismissHounds();
            if (quarry != null) endQuarry(false);
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // States 1–4 save as awake, and withdrawal saves as asleep.
        tag.m_128379_("Awake", getState() != 0 && getState() != 5);
        tag.m_128379_("Enraged", hasFlag(4));
        if (altar != null) tag.m_128356_("Altar", altar.m_121878_());
        tag.m_128379_("Called", called);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Any awake state reloads as plain battle, so a save taken mid-rise or mid-phase-change
        // resumes fighting.
        setState(tag.m_128471_("Awake") ? 2 : 0);
        setFlag(4, tag.m_128471_("Enraged"));
        setFlag(BLADE, getPhase() >= 2);
        setFlag(NOCKED, getPhase() < 2 && getState() == 2);
        // A saved Altar position, or the BloodAltar persistent key, also marks her as called. The
        // tag's Altar entry takes priority over the persistent key.
        called = tag.m_128471_("Called") || tag.m_128441_("Altar")
                || getPersistentData().m_128441_("BloodAltar");
        if (tag.m_128441_("Altar")) altar = BlockPos.m_122022_(tag.m_128454_("Altar"));
        else if (getPersistentData().m_128441_("BloodAltar"))
            altar = BlockPos.m_122022_(getPersistentData().m_128454_("BloodAltar"));
    }

    /**
     * Each of these returns false or does nothing, whatever the arguments.
     */
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity other) { }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    @Override public boolean m_7301_(MobEffectInstance effect) { return false; }
    @Override public boolean m_142079_() { return false; }
    @Override public boolean m_6573_(Player player) { return false; }
}
