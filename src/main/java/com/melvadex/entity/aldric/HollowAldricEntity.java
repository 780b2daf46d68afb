/*
 * Runs a two-phase miniboss as a tick-driven state machine: state 0 dormant, 1 awakening, 2
 * fighting, 3 changing phase, 4 staggered and 5 walking home, with serverTick sending each server
 * tick to the handler for the current state. Damage passes through untouchable, adjustDamage and
 * healthFloor. adjustDamage leaves its verdict in lastBlocked and lastSplit, and afterHurt and the
 * hurt sound act on it for the same hit. The combat brain scores moves through weigh and
 * onTrouble, and the moveStarted and moveEnded hooks lower the guard around each move. The
 * awakening, phase change and death are scripted to exact tick counts, so moving one beat means
 * keeping the others in order.
 */
package com.melvadex.entity.aldric;

import com.melvadex.block.EmberScarBlock;
import com.melvadex.block.PlantedCrestBlock;
import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.combat.MiniBossBar;
import com.melvadex.fight.fx.AldricFx;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Hollow Aldric, the knight-captain miniboss. He stands dormant until challenged, guards with his
 * shield in phase one, plants his crest and kindles in phase two, and walks back home when nobody
 * is left fighting him.
 */
public class HollowAldricEntity extends CombatMob {

    /**
     * Translation key for the bar; the title cards append .title, .sub, .phase2 and .phase2.sub to
     * it.
     */
    public static final String NAME = "boss.melvadex.knight_captain";

    /* Synced flag bits. */
    public static final int SWINGING = 1 << 4;
    /**
     * Each is a separate bit from 1 << 4 upward, distinct from the plain values 1 and 4 passed to
     * setFlag elsewhere.
     */
    public static final int GUARDING = 1 << 5;
    public static final int BROKEN = 1 << 6;
    public static final int KINDLING = 1 << 7;
    public static final int SHIELDLESS = 1 << 8;
    public static final int SPENT = 1 << 9;
    public static final int TURNED = 1 << 10;

    /** Health fraction at which phase two begins. */
    public static final float PHASE2_AT = 0.5f;
    /** Health fraction below which phase two may call Last Vigil. */
    public static final float VIGIL_AT = 0.35f;

    /**
     * ARGB colours with a full-alpha top byte, used for the particle, flash and shockwave effects.
     */
    public static final int EMBER = 0xFFFF7A2E;
    public static final int EMBER_DEEP = 0xFFA01C12;
    public static final int EMBER_PALE = 0xFFFFE2A0;
    public static final int ASH = 0xFF3A3236;

    /** Fight ticks after which he enrages. */
    private static final int ENRAGE_TICKS = 4800;

    /* Beats of the death sequence, in death ticks. */
    public static final int DEATH_KNEE = 19;
    /**
     * The beats must stay in the order KNEE < OUT < CRUMBLE < GONE < DEATH_TICKS, because m_6153_
     * fires each effect on its exact tick and runs ember bursts between KNEE and OUT.
     */
    public static final int DEATH_OUT = 37;
    public static final int DEATH_CRUMBLE = 53;
    public static final int DEATH_GONE = 69;
    /** The body is removed and the loot dropped at this death tick. */
    public static final int DEATH_TICKS = 96;

    /**
     * Played and held on its last frame, so the body keeps its final pose until removal at
     * DEATH_TICKS.
     */
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.hollow_aldric.death");

    /**
     * Ticked every server tick with the awake state, phase and poise, and removed both on the
     * first death tick and on entity removal.
     */
    private final MiniBossBar bar = new MiniBossBar(
            Component.m_237115_(NAME),
            BossEvent.BossBarColor.RED, 4, 48.0);
    /**
     * Consecutive battle ticks with nobody fighting; once it passes 100 he starts walking home.
     */
    private int lonely;
    /** Fight time, the enrage clock. Not saved. */
    private int fightTicks;
    /**
     * Ticks since the walk home began; it gates the challenger check (after 20 ticks) and the
     * 300-tick walking limit before he teleports.
     */
    private int returnTicks;
    /** Ticks before the guard may come back up. */
    private int guardDown;
    /** While above zero, a shield-disabling blow cannot split the guard again. */
    private int braced;
    /** Blocks taken in a row; three of them earn a riposte. */
    private int blockedRun;
    /**
     * Reset to 50 on each close block. When it reaches zero the run is cleared, so the three
     * blocks that earn a riposte must each land within 50 ticks of the one before.
     */
    private int blockedFor;
    /**
     * Ticks left on the TURNED flag; turnBlow sets it to 8 and serverTick counts it down in every
     * state.
     */
    private int turnedFor;
    /**
     * Ticks before Last Vigil can be forced again; it is set to 1000 each time.
     */
    private int vigilCooldown;
    /**
     * Player count from the latest battle tick, never below 1; maxPoise is built from it.
     */
    private int combatantsCount = 1;
    /** Poise held when the guard split, restored once the stagger ends. NaN otherwise. */
    private float poiseKept = Float.NaN;
    /** Outcome of the last adjustDamage, carried over to afterHurt and the hurt sound. */
    private boolean lastBlocked;
    /**
     * Set when a shield-disabling blow lands on the guard; afterHurt then takes the split path
     * instead of the block path.
     */
    private boolean lastSplit;
    /** The planted crest, or null. */
    @Nullable
    private BlockPos crest;
    @Nullable
    public Boolean delayOverride;
    @Nullable
    private DamageSource deathSource;
    /** Smoothed client-side movement in the body frame, for picking the legs animation. */
    private float forwardSpeed;
    /**
     * Both speeds move 40% of the way toward each new sample, so a single odd tick cannot flip the
     * chosen leg clip.
     */
    private float sideSpeed;

    /**
     * Starts dormant with a 70-tick stagger length, which serverTick and beginReturn restore, and
     * leaves move registration to AldricMoves.
     */
    public HollowAldricEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_21530_();
        this.m_274367_(1.1f);
        this.setState(0);
        this.staggerLength = 70;
        // A big slow knight keeps a measured range.
        this.brain().setFootwork(CombatBrain.measured(3.5, 8.5));
        AldricMoves.registerAll(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 280.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22281_, 9.0)
                .m_22268_(Attributes.f_22279_, 0.1)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 40.0);
    }

    // --- Rendering ----------------------------------------------------------------

    @Override
    protected String animPrefix() {
        // Same prefix as the DEATH clip id.
        return "animation.hollow_aldric.";
    }

    @Override
    protected String[] oneShots() {
        return AldricAnims.ONE_SHOTS;
    }

    @Override
    protected int actionBlend() {
        // The leg blend (5) is longer than the action blend (3).
        return 3;
    }

    @Override
    protected int legsBlend() {
        return 5;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Track client-side movement in the BODY frame so the legs animation can pick
        // the strafes and walk_back instead of walking forward.
        if (m_9236_().f_46443_) {
            double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
            // Body yaw in degrees times pi/180, giving radians for the rotation below.
            float rad = f_20883_ * 0.017453292f;
            // Rotates the world-space step into the body frame; legsState compares the two results
            // to choose between strafes, walk_back and forward clips.
            float sdx = (float) (-Mth.m_14031_(rad) * dx + Mth.m_14089_(rad) * dz);
            float sdz = (float) (-Mth.m_14089_(rad) * dx - Mth.m_14031_(rad) * dz);
            forwardSpeed += (sdx - forwardSpeed) * 0.4f;
            sideSpeed += (sdz - sideSpeed) * 0.4f;
        }
    }

    /** While flag 1 is set, position updates land in a single step. */
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // Flag 1 is held through the awakening, the phase change and death, so during those
        // sequences every update uses a single step.
        super.m_6453_(x, y, z, yRot, xRot, hasFlag(1) ? 1 : steps, teleport);
    }

    @Override
    protected PlayState legsState(AnimationState<CombatMob> state) {
        boolean brace = getPhase() >= 2;
        float spd = getGroundSpeed(state.getPartialTick());
        // Dormant, dead (the same check that selects DEATH in actionState) or below 0.01 ground
        // speed all use the standing clips.
        if (getState() == 0 || m_21224_() || spd < 0.01f) {
            // Standing still: shuffle while the body is still turning toward its facing.
            boolean turning = Math.abs(Mth.m_14177_(this.f_20883_ - this.f_20884_)) > 1.5f
                    && !hasFlag(1) && getState() == 2;
            // The shuffle plays at 1.4x. Turning only counts in state 2 outside flag-1 sequences,
            // when the two yaw fields differ by more than 1.5.
            state.setControllerSpeed(turning ? 1.4f : 1.0f);
            return state.setAndContinue(loop(turning ? "shuffle" : (brace ? "legs_idle2" : "legs_idle")));
        }
        // Pick the clip from the body-frame movement and scale its speed to the stride.
        String name;
        float clipLen, stride;
        // Sideways motion wins only when it beats forward motion by 20%. Side 0.1 against forward
        // 0.05 gives 0.1 > 0.06, so strafe_r plays; side 0.1 against forward 0.09 gives 0.1 <
        // 0.108, so the forward checks decide.
        if (Math.abs(sideSpeed) > Math.abs(forwardSpeed) * 1.2f) {
            name = sideSpeed > 0 ? "strafe_r" : "strafe_l"; clipLen = 1.25f; stride = 18f;
        } else if (forwardSpeed < 0) {
            // Any negative forward speed is caught before the run check, so a fast retreat still
            // plays walk_back.
            name = "walk_back"; clipLen = 1.25f; stride = 18f;
        } else if (spd > 0.15f) {
            name = "run"; clipLen = 2.0833f; stride = 11f;
        } else {
            name = "walk"; clipLen = 1.7708f; stride = 18f;
        }
        // Rate = speed × stride / clip length. Walking at 0.1 gives 0.1 × 18 / 1.7708 ≈ 1.02, and
        // running at 0.2 gives 0.2 × 11 / 2.0833 ≈ 1.06.
        float desired = spd * stride / clipLen;
        // Clamped so very slow or very fast movement stays between 0.5x and 1.9x playback.
        state.setControllerSpeed(Mth.m_14036_(desired, 0.5f, 1.9f));
        return state.setAndContinue(loop(name));
    }

    @Override
    protected software.bernie.geckolib.core.object.PlayState actionState(AnimationState<CombatMob> s) {
        // Death overrides every state.
        if (m_21224_()) return s.setAndContinue(DEATH);
        // State 4 shows guard_broken when the stagger came from a split guard. Every state other
        // than 0 and 4 uses the phase and guard idles.
        String anim = switch (getState()) {
            case 0 -> "vigil";
            case 4 -> hasFlag(BROKEN) ? "guard_broken" : "staggered";
            default -> getPhase() >= 2 ? "idle2" : (hasFlag(GUARDING) ? "guard" : "idle");
        };
        return s.setAndContinue(loop(anim));
    }

    @Override
    public float getTempo() {
        // The awakening and phase-change scripts are counted in ticks, so they always run at tempo
        // 1.
        int st = getState();
        if (st == 1 || st == 3) return 1f;
        // Otherwise phase two adds 0.12 and enrage (flag 4) another 0.12; with both the tempo is
        // 1.24.
        return (getPhase() >= 2 ? 1.12f : 1f) + (hasFlag(4) ? 0.12f : 0f);
    }

    @Override
    public float damageScale() {
        // The two factors multiply: enraged in phase two gives 1.15 × 1.2 = 1.38.
        return (getPhase() >= 2 ? 1.15f : 1f) * (hasFlag(4) ? 1.2f : 1f);
    }

    @Override
    public float pace() {
        return getPhase() >= 2 ? 0.7f : 1f;
    }

    @Override
    public float turnRate() {
        return getPhase() >= 2 ? 13f : 11f;
    }

    @Override
    public double walkSpeed() {
        return super.walkSpeed() * (getPhase() >= 2 ? 1.12 : 1.0);
    }

    @Override
    public double runSpeed() {
        // A fixed base, unlike walkSpeed, which scales super.walkSpeed(): 0.21, or 0.231 in phase
        // two.
        return 0.21 * (getPhase() >= 2 ? 1.1 : 1.0);
    }

    /** Poise grows with every extra combatant. */
    @Override
    public float maxPoise() {
        // Each extra player adds 20, so one player gives 64 and three players give 64 + 2 × 20 =
        // 104. combatantsCount is only refreshed on battle ticks.
        return 64f + 20f * Math.max(0, combatantsCount - 1);
    }

    @Override
    public double reachHeight() {
        return 2.6;
    }

    @Override
    public double farRange() {
        return 14.0;
    }

    @Override
    public double engageRadius() {
        return 30.0;
    }

    public boolean isDormant() {
        return getState() == 0;
    }

    public boolean isKindled() {
        return getPhase() >= 2;
    }

    /** Chest point, slightly forward of the body. */
    public Vec3 heart() {
        // 2.2 above the position, then 0.35 along the body facing.
        return m_20182_().m_82520_(0, 2.2, 0).m_82549_(Vec3.m_82498_(0f, f_20883_).m_82490_(0.35));
    }

    @Nullable
    public BlockPos crestPos() {
        // Null as soon as the crest block is gone from the stored position, even though the field
        // still holds it.
        return PlantedCrestBlock.isAt(m_9236_(), crest) ? crest : null;
    }

    @Override
    public float weigh(CombatMove<?> move, float score, LivingEntity target) {
        int tags = move.tags();
        // Horizontal distance; the circling test only runs inside 6 blocks.
        double dist = Hits.flat(m_20182_(), target.m_20182_());
        Vec3 to = target.m_20182_().m_82546_(m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (dist < 6.0 && to.m_82556_() > 0.01) {
            // A target circling close favours tag-0x10 moves and disfavours the lance.
            Vec3 v = brain().targetVelocity();
            Vec3 n = to.m_82541_();
            // The target's speed across the line to him, a 2D cross product with the unit
            // direction. Moving straight in or out gives 0; moving sideways at 0.2 gives 0.2,
            // which clears the 0.12 threshold.
            double around = Math.abs(v.f_82479_ * -n.f_82481_ + v.f_82481_ * n.f_82479_);
            if (around > 0.12) {
                // Tag 0x10 moves get ×1.8, lance gets ×0.3, and all other moves keep their score.
                score *= (tags & 0x10) != 0 ? 1.8f : move.id.equals("lance") ? 0.3f : 1f;
            }
        }
        // In phase one, censure is ruled out while the target is grounded, not shooting and
        // m_142582_ holds. It becomes available again as soon as any of these fails.
        if (move.id.equals("censure") && getPhase() == 1 && !brain().targetAirborne() && !brain().targetShooting()
                && m_142582_(target)) {
            return 0f;
        }
        // Withdraw is ruled out once he stands more than 22 blocks from home.
        if (move.id.equals("withdraw") && home != null && Hits.flat(m_20182_(), Vec3.m_82539_(home)) > 22.0) {
            return 0f;
        }
        return score;
    }

    @Override
    public boolean onTrouble(CombatBrain.Trouble trouble, LivingEntity target) {
        if (trouble == CombatBrain.Trouble.HIDDEN) {
            brain().force("censure");
            return true;
        }
        if (trouble == CombatBrain.Trouble.UNREACHABLE) {
            // Each kind of trouble maps to a pair of moves, and m_188499_ picks between them.
            brain().force(f_19796_.m_188499_() ? "censure" : "ember_arc");
            return true;
        }
        if (trouble == CombatBrain.Trouble.FAR) {
            brain().force(f_19796_.m_188499_() ? "gatebreaker" : "ember_arc");
            return true;
        }

        // Any other trouble lands here. Every branch forces a move and returns true.
        brain().force(f_19796_.m_188499_() ? "gatebreaker" : "censure");
        return true;
    }

    // --- The brain's hooks --------------------------------------------------------------

    @Override
    protected void moveStarted(CombatMove<?> move) {
        // The guard drops as a move starts; tickGuard only raises it again when the brain is idle.
        setFlag(GUARDING, false);
    }

    /** After a move the guard stays down for a few ticks. */
    @Override
    protected void moveEnded(CombatMove<?> move, boolean interrupted) {
        setFlag(SWINGING, false);
        setFlag(KINDLING, false);
        this.manualHead = false;
        // Max keeps a longer lockout that is already running, so the 70 ticks from splitGuard are
        // not cut down to 8.
        guardDown = Math.max(guardDown, 8);
    }

    @Override
    protected void serverTick(ServerLevel level) {
        int st = getState();
        // Dormant and returning count as not awake, both here for the bar and in the saved Awake
        // flag.
        boolean awake = st != 0 && st != 5;
        // Bar bits: 8 always, 4 while staggered, 2 while enraged. An enraged stagger sends 8 | 4 |
        // 2 = 14.
        int bits = 8
            | (isStaggered() ? 4 : 0)
            | (hasFlag(4) ? 2 : 0);
        // The bar is also hidden once the death counter f_20919_ starts.
        bar.tick(this, awake && f_20919_ == 0, getPhase(), poiseFraction(), bits);

        // TURNED clears 8 ticks after a block, whatever the state.
        if (turnedFor > 0 && --turnedFor == 0) setFlag(TURNED, false);

        if (this.m_6060_()) this.m_20095_();
        switch (st) {
            case 0 -> tickDormant();
            case 1 -> tickAwaken(level, stateTicks);
            case 3 -> tickPhaseChange(level, stateTicks);
            case 4 -> {
                tickStagger(level);
                // Out of the stagger: the split guard mends and the kept poise comes back.
                if (getState() != 4) {
                    setFlag(BROKEN, false);
                    staggerLength = 70;
                    // NaN means the stagger was not a split, so poise is left as the stagger set
                    // it. After a split the kept poise comes back, capped at the current maxPoise,
                    // which drops if players have left.
                    if (!Float.isNaN(poiseKept)) {
                        poise = Math.min(poiseKept, maxPoise());
                        poiseKept = Float.NaN;
                    }
                }
            }
            case 5 -> tickReturn(level);
            // State 2, the fight, is the default branch.
            default -> tickBattle(level);
        }
    }

    // --- Awakening ------------------------------------------------------------------------

    /** Dormant: stand still until someone challenges him. */
    private void tickDormant() {
        m_20334_(0, m_20184_().f_82480_, 0);
        // Scans for a challenger only every fifth tick.
        if (f_19797_ % 5 != 0) return;
        LivingEntity c = challengerWithin(11.0, true);
        if (c != null) beginAwaken(c);
    }

    public void beginAwaken(@Nullable LivingEntity by) {
        // Works only from dormant, so further hits during the wake-up do not restart it.
        if (getState() != 0) return;
        setState(1);
        // Flag 1 stays set until tickAwaken hands over at tick 43.
        setFlag(1, true);
        if (by != null) {
            m_6710_(by);
            faceNow(by.m_20182_());
        }
        this.playAction("awaken");
        sound(ModSounds.ALDRIC_AWAKEN.get(), 1.8f, 1.0f);
    }

    /** Standing up: kindle for a moment, strike once, then the title card. */
    private void tickAwaken(ServerLevel level, int t) {
        m_20334_(0, m_20184_().f_82480_, 0);
        Vec3 p = m_20182_();
        // Awakening beats: kindle at 10, scrape at 21, the strike and title cards at 30, and the
        // fight from 43.
        if (t == 10) {
            setFlag(KINDLING, true);
            Vfx.flash(level, heart(), 1.4f).color(EMBER_PALE).color2(EMBER).duration(12).send();
            Vfx.burst(level, heart(), 14, 0.12f, 0.5f, 2, 0).color(EMBER).send();
        }
        if (t == 21) {
            sound(ModSounds.ALDRIC_SCRAPE.get(), 1.4f, 1.0f);
            Vfx.burst(level, p.m_82549_(Vec3.m_82498_(0, f_20883_).m_82490_(0.7)).m_82520_(0, 0.2, 0),
                16, 0.3f, 0.3f, 1, 2).color(EMBER_PALE).send();
        }
        if (t == 30) {
            sound(ModSounds.ALDRIC_BLOCK.get(), 2.2f, 0.8f);
            sound(ModSounds.ALDRIC_VOICE.get(), 1.8f, 1.0f);
            Vec3 chest = p.m_82549_(Vec3.m_82498_(0, f_20883_).m_82490_(0.9)).m_82520_(0, 1.95, 0);
            Vfx.flash(level, chest, 1.6f).color(EMBER_PALE).color2(EMBER).duration(8).send();
            Vfx.burst(level, chest, 26, 0.5f, 0.3f, 1, 0).color(EMBER_PALE).send();
            Vfx.shockwave(level, p.m_82520_(0, 0.1, 0), 0.6f, 8f, 1.2f).color(EMBER).color2(EMBER_DEEP).duration(14).send();
            AldricFx.clash(level, chest, 1.6f);
            ScreenFx.shake(level, p, 0.9f, 12, 22);
            for (ServerPlayer sp : combatants())
                ScreenFx.title(sp, 7, Component.m_237115_(NAME + ".title"), Component.m_237115_(NAME + ".sub"), 80);
        }
        // fightTicks starts from zero here, so the enrage clock counts only battle time, and the
        // brain waits 10 ticks before its first move.
        if (t >= 43) {
            setFlag(KINDLING, false);
            setFlag(1, false);
            setState(2);
            fightTicks = 0;
            brain().delay(10);
        }
    }

    // --- The fight -----------------------------------------------------------------------

    private void tickBattle(ServerLevel level) {
        fightTicks++;
        List<ServerPlayer> players = combatants();
        // Never below 1, so maxPoise stays at its base of 64 even when no players are in range.
        combatantsCount = Math.max(1, players.size());
        // Party scaling runs every 40 ticks.
        if (f_19797_ % 40 == 0) scaleForParty(0.5);

        // Any tick with a fighter resets the count, so he only leaves after 101 unbroken lonely
        // ticks.
        lonely = nobodyFighting(players) ? lonely + 1 : 0;
        if (lonely > 100) {
            beginReturn(level);
            return;
        }

        // Enrage once the fight has run long.
        if (!hasFlag(4) && fightTicks > ENRAGE_TICKS && !brain().isBusy()) {
            // Fires once, and only when the brain is idle, after 4800 battle ticks (four minutes
            // at 20 ticks a second).
            setFlag(4, true);
            // Only phase two plays the enrage clip and pauses the brain; in phase one he just
            // roars.
            if (getPhase() >= 2) {
                this.playAction("enrage");
                brain().delay(33);
            }
            roar(level, 1.0f);
        }

        float hp = m_21223_() / m_21233_();
        CombatMove<?> now = brain().current();
        // While a move tagged 0x100 runs, the phase change waits for it to end.
        boolean inUlt = now != null && (now.tags() & 0x100) != 0;
        // 0.501 rather than PHASE2_AT: healthFloor pins phase-one health at half, and the margin
        // still triggers if the float ratio lands just above 0.5.
        if (getPhase() == 1 && hp <= 0.501f && !inUlt) {
            beginPhaseChange();
            return;
        }

        if (vigilCooldown > 0) vigilCooldown--;
        // Last Vigil needs phase two, health at or below 35%, an idle brain and at least one
        // combatant. The 1000-tick cooldown spaces out repeats.
        if (getPhase() >= 2 && hp <= VIGIL_AT && vigilCooldown <= 0 && !brain().isBusy() && !players.isEmpty()) {
            vigilCooldown = 1000;
            brain().force("last_vigil");
        }

        tickGuard();
        if (f_19797_ % 70 == 0 && !brain().isBusy()) {
            sound(ModSounds.ALDRIC_EMBER.get(), 0.9f, 0.9f + f_19796_.m_188501_() * 0.2f);
        }
        tickFight(level);
    }

    /** Phase one: the guard is up whenever he is idle and his target is within ten blocks. */
    private void tickGuard() {
        if (guardDown > 0) guardDown--;
        if (braced > 0) braced--;
        // The pre-decrement clears the run exactly on the tick the window closes.
        if (blockedFor > 0 && --blockedFor == 0) blockedRun = 0;

        LivingEntity t = m_5448_();
        // m_20280_ is compared with 100, matching the ten-block range in the method comment. In
        // phase two the guard is always down.
        boolean guard = getPhase() == 1 && !brain().isBusy() && guardDown <= 0
                && t != null && t.m_6084_() && m_20280_(t) < 100.0;
        if (guard != hasFlag(GUARDING)) setFlag(GUARDING, guard);
    }

    void roar(ServerLevel level, float mult) {
        Vec3 p = m_20182_();
        sound(ModSounds.ALDRIC_VOICE.get(), 2.2f, 0.85f + f_19796_.m_188501_() * 0.1f);
        Vfx.shockwave(level, p.m_82520_(0, 0.1, 0), 0.8f, 9f * mult, 1.6f).color(EMBER).color2(EMBER_DEEP).duration(16).send();
        Vfx.burst(level, p.m_82520_(0, 2.9, 0), 24, 0.35f, 0.4f, 2, 0).color(EMBER).send();
        AldricFx.roar(level, p, mult);
        ScreenFx.shake(level, p, 1.0f * mult, 20, 24);
        ScreenFx.distort(level, p.m_82520_(0, 2, 0), 28, 0.8f * mult, 18);
    }

    /* ================= Shield ================= */

    /** Whether the blow comes from within 80 degrees of his body facing. */
    private boolean frontal(DamageSource source) {
        Vec3 from = source.m_7270_();
        if (from == null) return false;
        // Within 80 degrees on either side, a 160-degree front arc. A source with no position is
        // never frontal, so it is never blocked.
        return Math.abs(Mth.m_14177_(Hits.yawTo(m_20182_(), from) - f_20883_)) < 80f;
    }

    /** The shield face, for block effects. */
    private Vec3 crestFace() {
        return m_20182_().m_82549_(Vec3.m_82498_(0, f_20883_).m_82490_(0.95)).m_82520_(0, 1.9, 0);
    }

    private void turnBlow(ServerLevel level, boolean heavy) {
        Vec3 at = crestFace();
        sound(ModSounds.ALDRIC_BLOCK.get(), heavy ? 1.8f : 1.3f, 0.95f + f_19796_.m_188501_() * 0.2f);
        Vfx.burst(level, at, heavy ? 22 : 12, 0.45f, 0.25f, 1, 0).color(EMBER_PALE).send();
        Vfx.flash(level, at, heavy ? 1.3f : 0.9f).color(EMBER_PALE).color2(EMBER).duration(6).send();
        AldricFx.clash(level, at, heavy ? 1.4f : 1.0f);
        // TURNED stays visible for 8 ticks; serverTick counts turnedFor down.
        setFlag(TURNED, true);
        turnedFor = 8;
    }

    /** The guard splits: a short stagger, and no new split while braced. */
    private void splitGuard(ServerLevel level) {
        // The brace lasts 360 ticks. guardDown is 70 while the stagger is 50, so the guard stays
        // down for about 20 ticks after he recovers.
        braced = 360;
        guardDown = 70;
        blockedRun = 0;
        // Kept before beginStagger, so serverTick can restore it when the stagger ends.
        poiseKept = poise;
        setFlag(GUARDING, false);
        setFlag(BROKEN, true);
        // 50 instead of staggerLength: a split stagger is shorter than a full one.
        beginStagger(50);
        this.playAction("guard_break");
    }

    @Override
    protected boolean untouchable(DamageSource source) {
        if (getState() == 0) {
            // Hitting him while dormant wakes him but does no harm.
            LivingEntity by = challenger(source);
            if (by != null) beginAwaken(by);
            return true;
        }
        // Walking home (state 5) is untouchable as well; all other cases go to CombatMob.
        return getState() == 5 || super.untouchable(source);
    }

    @Override
    protected float adjustDamage(DamageSource source, float amount) {
        // Both verdicts are reset on every call, so afterHurt and the hurt sound never read a
        // previous blow's result.
        lastBlocked = false;
        lastSplit = false;
        // Any source tagged f_268745_ deals nothing.
        if (source.m_269533_(DamageTypeTags.f_268745_)) return 0f;
        // Each blow is capped at 12% of m_21233_. If that returns 280, the cap is 33.6, so a
        // 50-point hit becomes 33.6.
        float out = Math.min(amount, m_21233_() * 0.12f);
        // A block needs the guard up, state 2, a frontal source and no f_276146_ tag.
        if (hasFlag(GUARDING) && getState() == 2 && frontal(source) && !source.m_269533_(DamageTypeTags.f_276146_)) {
            // Projectiles glance off the shield.
            if (source.m_7640_() instanceof Projectile) {
                if (m_9236_() instanceof ServerLevel level) turnBlow(level, false);
                return 0f;
            }
            // A shield-disabling weapon splits the guard unless he is still braced.
            LivingEntity attacker = source.m_7639_() instanceof LivingEntity l ? l : null;
            // braced <= 0 means no split in the last 360 ticks.
            if (attacker != null && braced <= 0
                    && attacker.m_21205_().canDisableShield(ItemStack.f_41583_, this, attacker)) {
                // A split takes half the capped damage: 20 becomes 10.
                lastSplit = true;
                return out * 0.5f;
            }
            lastBlocked = true;
            // A plain block takes a fifth: 20 becomes 4.
            return out * 0.2f;
        }
        // An unblocked blow during a stagger gets 30% more after the cap: 20 becomes 26, and a
        // capped 33.6 becomes about 43.7.
        if (isStaggered()) out *= 1.3f;
        return out;
    }

    /** Phase one cannot take him below half health. */
    @Override
    protected float healthFloor() { return getPhase() == 1 ? m_21233_() * 0.5f : 0f; }

    @Override
    protected void afterHurt(DamageSource source, float dealt, @Nullable LivingEntity attacker) {
        // Block and split effects need the server level, so other calls stop here.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // A split returns before the block branch, so it never counts toward a riposte.
        if (lastSplit) {
            splitGuard(level);
            return;
        }
        if (lastBlocked) {
            turnBlow(level, false);
            if (!brain().isBusy()) this.playAction("block");
            // Three blocked blows in a row from close by and he ripostes.
            if (attacker != null && attacker.m_20280_(this) < 36.0) {
                blockedRun++;
                blockedFor = 50;
                // On the third block the run resets and the riposte is forced, but only while idle
                // in the fight. Otherwise the count is kept and the next close block tries again.
                if (blockedRun >= 3 && !brain().isBusy() && getState() == 2) {
                    blockedRun = 0;
                    // Switches target to the blocking attacker when it is a valid victim and not
                    // already his target.
                    if (attacker != m_5448_() && Hits.isVictim(this, attacker)) m_6710_(attacker);
                    brain().force("riposte");
                }
            }
            return;
        }
        // Unblocked hits of 4 or more play a hit reaction when idle in the fight, unless
        // m_188503_(3) returns 0.
        if (getState() == 2 && !brain().isBusy() && dealt >= 4f && f_19796_.m_188503_(3) != 0) {
            this.playAction(getPhase() >= 2 ? "hit_react2" : "hit_react");
        }
    }

    // --- Stagger and the guard splitting ----------------------------------------------------------

    @Override
    protected void onStagger() {
        setFlag(SWINGING, false);
        setFlag(KINDLING, false);
        setFlag(GUARDING, false);
        this.manualHead = false;

        // The flags are cleared on both sides; the effects only run on the server.
        if (!(m_9236_() instanceof ServerLevel level)) return;
        Vec3 chest = m_20182_().m_82520_(0, 1.8, 0);
        // splitGuard sets BROKEN just before beginStagger, so a split gets the shield-break
        // effects and message instead of the full stagger ones.
        if (hasFlag(BROKEN)) {
            sound(ModSounds.ALDRIC_GUARD_BREAK.get(), 2.0f, 1.0f);
            Vfx.burst(level, crestFace(), 40, 0.6f, 0.3f, 1, 0).color(EMBER_PALE).send();
            Vfx.flash(level, crestFace(), 2.0f).color(EMBER_PALE).color2(EMBER).duration(8).send();
            AldricFx.clash(level, crestFace(), 2.0f);
            ScreenFx.shake(level, chest, 1.0f, 8, 16);
            for (ServerPlayer sp : combatants()) sp.m_5661_(Component.m_237115_("message.melvadex.aldric.guard_split").m_130940_(ChatFormatting.GOLD), true);
            return;
        }
        sound(ModSounds.ALDRIC_STAGGER.get(), 2.0f, 1.0f);
        Vfx.flash(level, chest, 2.6f).color(EMBER_PALE).color2(EMBER).duration(12).send();
        Vfx.burst(level, chest, 40, 0.4f, 0.6f, 2, 0).color(EMBER).send();
        Vfx.burst(level, chest, 24, 0.5f, 0.4f, 1, 0).color(EMBER_PALE).send();
        AldricFx.stagger(level, chest);
        ScreenFx.shake(level, chest, 1.3f, 12, 22);
        ScreenFx.impactFrame(level, chest, 28, 0xFFE2A0, 2);
        for (ServerPlayer sp : combatants()) sp.m_5661_(Component.m_237115_("message.melvadex.aldric.staggered").m_130940_(ChatFormatting.GOLD), true);
    }

    // --- Phase two ---------------------------------------------------------------------

    public void beginPhaseChange() {
        // Ignored in phase two or while the change is already running, so repeated low-health
        // ticks or debug calls cannot restart it.
        if (getPhase() >= 2 || getState() == 3) return;
        // Cancels the running move and any hazards first, so nothing lands during the scripted
        // change.
        brain().clear();
        clearHazards();
        setState(3);
        setFlag(1, true);
        setFlag(GUARDING, false);
        setFlag(BROKEN, false);
        this.playAction("phase2");
        sound(ModSounds.ALDRIC_HURT.get(), 2.0f, 0.75f);
    }

    /**
     * The phase change: he kindles, plants his crest in front of him, lights the ember field
     * around it and roars, shoving everyone near away.
     */
    private void tickPhaseChange(ServerLevel level, int t) {
        m_20334_(0, m_20184_().f_82480_, 0);
        Vec3 p = m_20182_();
        Vec3 fwd = Vec3.m_82498_(0, f_20883_);
        Vec3 front = p.m_82549_(fwd.m_82490_(1.0));

        // Beats: ash at 21, kindle at 34, crest and phase at 43, embers climbing from 44 to 54,
        // pillar at 50, roar and shove at 56, fight again from 73.
        if (t == 21) {
            sound(ModSounds.ALDRIC_STAGGER.get(), 1.4f, 0.8f);
            Vfx.burst(level, heart(), 20, 0.1f, 0.6f, 8, 2).color(ASH).send();
        }
        if (t == 34) {
            setFlag(KINDLING, true);
            sound(ModSounds.ALDRIC_VOICE.get(), 1.8f, 0.8f);
        }
        if (t == 43) { // the crest is planted
            // The phase only switches here, so healthFloor keeps the half-health floor of phase
            // one until the crest is planted.
            setPhase(2);
            setFlag(SHIELDLESS, true);
            // Planted one block ahead along the body facing, 0.2 above his feet. The returned
            // position is what clearField later takes away.
            this.crest = PlantedCrestBlock.plant(
                level, BlockPos.m_274561_(front.f_82479_, p.f_82480_ + 0.2, front.f_82481_), Direction.m_122364_(f_20883_));
            sound(ModSounds.ALDRIC_SHATTER.get(), 2.4f, 1.0f);
            Vfx.flash(level, front.m_82520_(0, 0.8, 0), 3.2f).color(EMBER_PALE).color2(EMBER).duration(10).send();
            Vfx.burst(level, front.m_82520_(0, 0.6, 0), 60, 0.6f, 0.4f, 1, 0).color(EMBER_PALE).send();
            AldricFx.kindle(level, p, front);
            EmberScarBlock.disc(level, front, 4.0, 0.5f, true, 160);
            ScreenFx.shake(level, p, 1.6f, 12, 26);
            ScreenFx.impactFrame(level, p, 30, 0xFFE2A0, 2);
        }
        // Embers climb the planted crest.
        if (t > 43 && t < 56 && t % 2 == 0) {
            // Height rises by 0.16 per tick: at t 44 the burst sits 0.46 up, and at t 54 it sits
            // 2.06 up.
            double r = (t - 43) * 0.16;
            Vfx.burst(level, front.m_82520_(0, 0.3 + r, 0), 6, 0.12f, 0.2f, 9, 2).color(EMBER).send();
        }
        if (t == 50) {
            sound(ModSounds.ALDRIC_IGNITE.get(), 2.4f, 1.0f);
            Vfx.pillar(level, front, 0.7f, 5.0f).color(EMBER_PALE).color2(EMBER).duration(18).send();
        }
        if (t == 56) { // roar and push everyone back
            roar(level, 1.4f);
            Vfx.dome(level, p.m_82520_(0, 1.5, 0), 0.5f, 7.0f).color(EMBER).color2(EMBER_DEEP).duration(14).send();
            Vfx.burst(level, p.m_82520_(0, 2, 0), 50, 0.5f, 0.8f, 9, 0).color(EMBER).send();
            ScreenFx.aberration(level, p, 30, 1.0f, 16);
            // Shoves every victim inside his bounding box grown by 7 sideways and 3 vertically.
            for (LivingEntity e : Hits.victims(this, m_20191_().m_82377_(7.0, 3.0, 7.0))) Hits.shove(e, p, 1.2, 0.3);
            for (ServerPlayer sp : combatants())
                ScreenFx.title(sp, 4, Component.m_237115_(NAME + ".phase2"), Component.m_237115_(NAME + ".phase2.sub"), 60);
        }

        if (t >= 73) {
            setFlag(KINDLING, false);
            setFlag(1, false);
            // Poise refills to maximum as phase two begins.
            poise = maxPoise();
            setState(2);
            brain().delay(6);
        }
    }

    // --- Standing down ----------------------------------------------------------------------

    /** Removes the planted crest and drains the ember field. */
    private void clearField(ServerLevel level) {
        PlantedCrestBlock.take(level, this.crest);
        this.crest = null;
        // Drains around home, or around his own block position if he has no home.
        BlockPos f = home != null ? home : m_20183_();
        EmberScarBlock.drain(level, f, 36, 8);
    }

    private void beginReturn(ServerLevel level) {
        // Clears every fight counter, including the enrage clock and the Last Vigil cooldown, so a
        // new challenge starts fresh.
        resetEncounter();
        clearField(level);
        lonely = 0;
        fightTicks = 0;
        vigilCooldown = 0;
        guardDown = 0;
        braced = 0;
        blockedRun = 0;
        returnTicks = 0;
        poiseKept = Float.NaN;
        staggerLength = 70;
        // In state 5 he is untouchable until he is home or challenged again.
        setState(5);
    }

    private void tickReturn(ServerLevel level) {
        returnTicks++;
        // With no home he goes dormant where he stands.
        if (home == null) {
            setState(0);
            return;
        }
        Vec3 homePos = Vec3.m_82539_(home);
        double d = Hits.flat(m_20182_(), homePos);

        // A challenger on the way home brings him back into the fight.
        if (returnTicks > 20 && f_19797_ % 10 == 0) {
            // After the first 20 ticks, checks every 10 ticks for a challenger within 11 blocks.
            // Finding one skips the awakening and goes straight back to the fight.
            LivingEntity back = challengerWithin(11.0, true);
            if (back != null) {
                m_6710_(back);
                setState(2);
                brain().delay(10);
                sound(ModSounds.ALDRIC_VOICE.get(), 1.6f, 1.0f);
                return;
            }
        }

        // Walks at 1.3x walk speed for up to 300 ticks while more than 0.8 blocks away.
        if (d > 0.8 && returnTicks < 300) {
            Vec3 dir = brain().headingTo(home);
            turnToward(m_20182_().m_82549_(dir.m_82490_(4.0)), 12f);
            steer(dir, walkSpeed() * 1.3);
            return;
        }
        // Home could not be reached by walking in time: teleport there.
        if (d > 0.8) {
            Vfx.burst(level, m_20182_().m_82520_(0, 1.5, 0), 40, 0.3f, 0.8f, 2, 0).color(EMBER).send();
            // Teleports only after the 300-tick walk has failed; ember bursts mark both ends.
            m_6021_(homePos.f_82479_, homePos.f_82480_, homePos.f_82481_);
            Vfx.burst(level, homePos.m_82520_(0, 1.5, 0), 40, 0.3f, 0.8f, 2, 4).color(EMBER).send();
        }

        // At home he stops and turns toward homeYaw by up to 8 degrees a tick, going dormant
        // within 2 degrees. Starting 20 degrees off, he needs 3 ticks.
        steer(Vec3.f_82478_, 0.0);
        float yaw = Mth.m_14148_(m_146908_(), homeYaw, 8f);
        m_146922_(yaw);
        this.f_20883_ = yaw;
        if (Math.abs(Mth.m_14177_(yaw - homeYaw)) < 2f) setState(0);
    }

    // --- Death ------------------------------------------------------------------------------

    @Override
    public void m_6667_(DamageSource source) {
        // Kept for the loot drop at DEATH_TICKS, because m_6668_ is left empty.
        deathSource = source;
        super.m_6667_(source);
        brain().clear();
        clearHazards();
        setFlag(1, true);
        setFlag(SWINGING, false);
        setFlag(GUARDING, false);
        // KINDLING stays on from the fall until DEATH_OUT turns it off and sets SPENT.
        setFlag(KINDLING, true);
    }

    /** Loot drops at the end of the death sequence instead. */
    @Override
    protected void m_6668_(DamageSource source) {}

    protected void m_6153_() {
        // The counter advances by one per call, and every beat below reads it.
        f_20919_++;
        // Only downward motion is kept; an upward value becomes 0.
        m_20334_(0, Math.min(0.0, m_20184_().f_82480_), 0);
        if (!(m_9236_() instanceof ServerLevel level)) return;
        int t = f_20919_;
        Vec3 p = m_20182_();
        Vec3 blade = p.m_82549_(Vec3.m_82498_(0, f_20883_).m_82490_(0.6));
        // First tick: death sound, and the bar is removed.
        if (t == 1) {
            sound(ModSounds.ALDRIC_DEATH.get(), 2.6f, 1.0f);
            bar.remove();
        }
        if (t == DEATH_KNEE) {
            sound(ModSounds.ALDRIC_LAND.get(), 1.4f, 0.8f);
            ScreenFx.shake(level, p, 0.9f, 10, 20);
            AldricFx.death(level, p, 0);
        }
        // Every third tick from 21 to 36, small ember bursts appear at random spots around the
        // body.
        if (t > DEATH_KNEE && t < DEATH_OUT && t % 3 == 0) {
            Vec3 at = p.m_82520_((f_19796_.m_188501_() - 0.5) * 1.2, 0.8 + f_19796_.m_188501_() * 1.6,
                    (f_19796_.m_188501_() - 0.5) * 1.2);
            Vfx.burst(level, at, 5, 0.1f, 0.2f, 2, 2).color(EMBER).send();
        }
        if (t == DEATH_OUT) {
            setFlag(KINDLING, false);
            setFlag(SPENT, true);
            sound(ModSounds.ALDRIC_EMBER.get(), 1.6f, 0.55f);
            Vfx.flash(level, p.m_82520_(0, 1.5, 0), 2.2f).color(EMBER_PALE).color2(EMBER).duration(8).send();
            Vfx.burst(level, p.m_82520_(0, 1.6, 0), 30, 0.08f, 0.7f, 8, 2).color(ASH).send();
        }
        if (t == DEATH_CRUMBLE) {
            sound(ModSounds.ALDRIC_STAGGER.get(), 1.8f, 0.7f);
            Vfx.burst(level, p.m_82520_(0, 0.9, 0), 40, 0.25f, 0.8f, 11, 0).color(ASH).send();
            ScreenFx.shake(level, p, 0.8f, 8, 18);
        }
        if (t == DEATH_GONE) {
            Vfx.burst(level, p.m_82520_(0, 0.8, 0), 90, 0.3f, 1.1f, 11, 0).color(ASH).send();
            Vfx.burst(level, p.m_82520_(0, 0.6, 0), 40, 0.12f, 1.0f, 8, 2).color(ASH).send();
            Vfx.burst(level, p.m_82520_(0, 1.0, 0), 30, 0.2f, 0.9f, 2, 2).color(EMBER).send();
            AldricFx.death(level, p, 1);
            ScreenFx.titleNear(level, p, 48.0, 8, Component.m_237115_("title.melvadex.miniboss_felled"),
                    Component.m_237115_(NAME + ".title"), 80);
        }
        // At DEATH_TICKS the loot, 140 experience, the field cleanup and removal with KILLED all
        // happen together.
        if (t >= DEATH_TICKS && !m_213877_()) {
            Vfx.pillar(level, blade, 0.5f, 6.0f).color(EMBER_PALE).color2(EMBER).duration(24).send();
            Vfx.burst(level, blade.m_82520_(0, 1.0, 0), 50, 0.2f, 0.4f, 2, 2).color(EMBER_PALE).send();
            Vfx.spiral(level, blade, 0.8f, 4.0f, 2).color(EMBER).duration(30).send();
            sound(ModSounds.ALDRIC_IGNITE.get(), 1.2f, 1.5f);
            // Calls the parent drop directly with the stored source, or with m_269264_ if none was
            // kept.
            super.m_6668_(deathSource != null ? deathSource : m_269291_().m_269264_());
            ExperienceOrb.m_147082_(level, p.m_82520_(0, 1.0, 0), 140);
            clearField(level);
            m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // --- Debug handles ----------------------------------------------------------------------

    public void debugKill(@Nullable Player by) {
        // Only acts while alive. It sets health to 0 and takes the normal death path, so the full
        // death sequence plays.
        if (m_6084_()) {
            m_6598_(by);
            m_21153_(0f);
            m_6667_(by != null ? m_269291_().m_269075_(by) : m_269291_().m_287172_());
        }
    }

    public void debugStagger() {
        if (getState() == 2) beginStagger(staggerLength);
    }

    public void debugGuardBreak() {
        if (getState() == 2 && getPhase() == 1 && m_9236_() instanceof ServerLevel level) splitGuard(level);
    }

    public void debugPhase2() {
        // A dormant boss is made ready first, so the phase change has a fight to start from.
        if (getState() == 0) debugReady();
        // Health drops to half unless it is already lower.
        m_21153_(Math.min(m_21223_(), m_21233_() * 0.5f));
        // Only from state 2; during an awakening, stagger or walk home nothing more happens.
        if (getState() == 2) beginPhaseChange();
    }

    public void debugEnrage() {
        // Sets enrage without the roar, the clip or the fight-time check.
        setFlag(4, true);
    }

    public void debugReady() {
        if (getState() == 0) {
            // Skips the awakening entirely: no title card, and fightTicks is not reset.
            setFlag(1, false);
            setState(2);
        }
    }

    public void debugPlace(Vec3 at, float yaw) {
        brain().clear();
        clearHazards();
        halt();
        m_20242_(false);
        m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0f);
        // The body facing and the other yaw fields all get the same value.
        f_20884_ = yaw;
        f_20883_ = yaw;
        f_20886_ = yaw;
        f_20885_ = yaw;
        brain().delay(4);
    }

    public boolean isGuarding() {
        return hasFlag(GUARDING);
    }

    // --- Sounds, saving and vanilla overrides ---------------------------------------------------

    /** No hurt sound for a blocked or split blow; the shield makes its own. */
    protected SoundEvent m_7975_(DamageSource source) {
        // adjustDamage sets lastBlocked and lastSplit earlier in the same hit.
        return !lastBlocked && !lastSplit ? ModSounds.ALDRIC_HURT.get() : null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    protected void m_7355_(BlockPos pos, BlockState state) {}

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        // Also removes the player from the bar.
        bar.stopSeenBy(player);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The bar goes for every removal reason, but the field is only cleared when
        // reason.m_146965_() holds.
        bar.remove();
        if (reason.m_146965_() && m_9236_() instanceof ServerLevel level) clearField(level);
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the awake state and enrage are saved, not fight time, phase-change progress or
        // stagger.
        tag.m_128379_("Awake", getState() != 0 && getState() != 5);
        tag.m_128379_("Enraged", hasFlag(4));
        if (crest != null) tag.m_128365_("Crest", NbtUtils.m_129224_(crest));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Awake states reload as the fight (2), so an awakening, phase change or stagger resumes
        // as plain battle. A boss that was walking home reloads dormant where it stands.
        setState(tag.m_128471_("Awake") ? 2 : 0);
        setFlag(4, tag.m_128471_("Enraged"));
        // Taken from getPhase after the parent load instead of being saved.
        setFlag(SHIELDLESS, getPhase() >= 2);
        crest = tag.m_128441_("Crest") ? NbtUtils.m_129239_(tag.m_128469_("Crest")) : null;
    }

    public boolean m_6051_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    protected void m_7324_(Entity other) {}

    public boolean m_6785_(double distance) {
        return false;
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return false;
    }

    public boolean m_142079_() {
        return false;
    }

    public boolean m_6573_(Player player) {
        return false;
    }
}
