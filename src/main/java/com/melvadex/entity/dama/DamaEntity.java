/*
 * Runs a two-form boss fight on the server and the matching animation clocks on the client.
 * serverTick advances the bars and hazard zones on every tick, then dispatches on the state:
 * dormant, intro, fight or withdraw, and, while in ACT, on the act code for encase, chrysalis,
 * emerge, await or last measure. Fight and act ticks call tickField, which feeds a per-player
 * temperature gauge, zone damage and the four censers, and tracks the party size that scales shell
 * strength, censer hits and spell counts. Health thresholds of 0.5 and 0.2, held in place by
 * healthFloor, hand control to the scripted acts, which return to FIGHT when they finish. Incoming
 * damage passes through untouchable, then adjustDamage (waking, shell wear, element multipliers
 * and a damage cap that can queue a rebuke). Death runs a timed sequence in m_6153_ that releases
 * loot and rewards at tick 115. Arena hooks are optional: without them she wakes by herself,
 * withdraws when left alone, and survives a reload as a dormant boss.
 */
package com.melvadex.entity.dama;

import com.melvadex.config.MelvaDexConfig;
import com.melvadex.config.DamaDifficulty;
import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.combat.MiniBossBar;
import com.melvadex.fight.DamageCap;
import com.melvadex.fight.FightDamage;
import com.melvadex.fight.FightVfx;
import com.melvadex.fight.ShieldPhase;
import com.melvadex.fight.beacon.CounterBeacon;
import com.melvadex.fight.gauge.TemperatureGauge;
import com.melvadex.fight.prop.FightProp;
import com.melvadex.fight.prop.PropLook;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.fight.zone.HazardZones;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.CinematicPacket;
import com.melvadex.registry.ModEffects;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/** Dama, a two-form boss: a frost duelist who shelters in a chrysalis at half health and emerges as an ember
 *  form, with a last measure at one fifth. One state machine drives the fight; censers placed around the arena
 *  counter the temperature gauge the fight builds on the players. */
public class DamaEntity extends CombatMob implements CounterBeacon.Owner {
    /**
     * Translation key for her first-form name; the ".name2", ".epithet1", ".epithet2" and
     * ".phase3" suffixes used for the ember bar and the titles are appended to it.
     */
    public static final String NAME = "boss.melvadex.dama";

    // ---------------------------------------------------------------------- states
    private static final int DORMANT = 0;
    private static final int INTRO = 1;
    /**
     * serverTick sends FIGHT, and any state value its switch does not list, to tickBattle; ACT
     * picks its tick method from the separate act field.
     */
    private static final int FIGHT = 2;
    private static final int ACT = 3;            // a scripted transition, run by act
    /**
     * tickWithdraw hides her at tick 8 and returns her home as DORMANT at tick 26.
     */
    private static final int WITHDRAW = 5;

    /**
     * If the state is ACT while act holds ACT_NONE, serverTick puts her straight back into FIGHT.
     * The await and last-measure endings, and beginWithdraw, reset act to this value.
     */
    private static final int ACT_NONE = 0;
    private static final int ACT_ENCASE = 1;    // she blinks to the centre and encases herself
    private static final int ACT_CHRYSALIS = 2; // the shell holds until it is worn down
    private static final int ACT_EMERGE = 3;    // the shatter and the ember form
    private static final int ACT_AWAIT = 4;     // the ember form waits for the party to come near
    private static final int ACT_LAST = 5;      // the last measure, into phase 3

    /** Ticks she stays hidden between the blink to the centre and the encasing. */
    private static final int ENCASE_HIDDEN = 8;
    /** Ticks between Unfinished Waltzes once she is in the ember form. */
    private static final int WALTZ_EVERY = 1500;

    // ---------------------------------------------------------------------- flags
    /** Held in place through a scripted beat; the client snaps her position instead of interpolating. */
    private static final int PINNED = 1;
    /** Out of sight — untouchable and drawn as gone. */
    public static final int HIDDEN = 1 << 4;
    /** Inside the ice shell. */
    public static final int CHRYSALIS = 1 << 5;
    /** Holding a cast (the cast_hold idle). */
    public static final int CASTING = 1 << 6;
    /** Spinning through the Unfinished Waltz — untouchable. */
    public static final int WALTZ = 1 << 7;
    /** The death sequence is done with her body. */
    public static final int SPENT = 1 << 8;
    /** Hard difficulty, stamped at engage. */
    public static final int HARD = 1 << 9;
    /** Legendary difficulty, stamped at engage. */
    public static final int LEGENDARY = 1 << 10;
    /** Guarding — untouchable. */
    public static final int GUARD = 1 << 11;
    /** After emerging, waiting for the party; a hit ends the wait. */
    public static final int AWAITING = 1 << 12;

    // ---------------------------------------------------------------------- tuning
    /** Health fraction that starts the chrysalis. */
    public static final float FORM2_AT = 0.5f;
    /** Health fraction that starts the last measure. */
    public static final float LAST_AT = 0.2f;
    /** Gauge added by a light / heavy blow. */
    public static final float LIGHT = 6.0f;
    /**
     * smite multiplies this by the difficulty's gauge factor, by 0.5 on a miss and by 0.6 under
     * the matching ward. For example, a missed heavy blow on a warded player at factor 1 adds 14 ×
     * 0.5 × 0.6 = 4.2.
     */
    public static final float HEAVY = 14.0f;

    /**
     * Passed as the reach of every censer raiseCensers spawns; bySomeCenser asks each standing
     * censer whether a point lies within it.
     */
    public static final float CENSER_REACH = 5.5f;

    /**
     * Both the zone kind and the gauge kind. Elsewhere the code compares these kinds, and a
     * censer's mode, against the literal 1, so HEAT_ZONE must stay 1 and COLD_ZONE something else.
     */
    public static final int COLD_ZONE = 0;
    public static final int HEAT_ZONE = 1;

    // ---------------------------------------------------------------------- scripted clocks
    public static final int APPEAR = 20;        // the intro: she becomes visible
    /**
     * tickWaking times its later beats as offsets from WAKE: the first line at 35, the title at
     * 57, the censers at 125 and the fight at 155. 22 + 155 = 177 matches INTRO_TICKS.
     */
    public static final int WAKE = 22;          // the intro animation starts
    public static final int INTRO_TICKS = 177;
    /**
     * tickEmerge shatters the shell at tick 34 and starts the await 55 ticks later, at tick 89.
     */
    public static final int SHATTER_AT = 34;    // the emergence: the shell shatters
    public static final int EMERGE_TICKS = 97;
    /**
     * m_6153_ removes her when its counter reaches 185. The ash, with loot and rewards, comes at
     * 115. The frost form's death jumps the counter to 185 − 71 = 114, so its next tick is 115.
     */
    public static final int DEATH_TICKS = 185;

    /**
     * Played and held only when she dies in the ember form; actionState shows the dormant loop for
     * a frost-form death.
     */
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.dama.death");

    /**
     * Starts at 1 (a full shell). tickChrysalis writes the shield fraction when it drifts more
     * than 0.01 from the synced value. beginEmergence writes 0, and cleanUp writes 1 again so the
     * next shell starts full.
     */
    private static final EntityDataAccessor<Float> DATA_SHIELD =
            SynchedEntityData.m_135353_(DamaEntity.class, EntityDataSerializers.f_135029_);
    /** The whip word: style in bits 0-3, length in ticks in bits 4-11, a sequence number from bit 12. */
    private static final EntityDataAccessor<Integer> DATA_WHIP = SynchedEntityData.m_135353_(DamaEntity.class, EntityDataSerializers.f_135028_);

    // ---------------------------------------------------------------------- the fight attempt
    private final MiniBossBar barDama = new MiniBossBar(Component.m_237115_(NAME), BossEvent.BossBarColor.BLUE, 0, 72);
    /**
     * serverTick shows exactly one of the two bars: barDama while shown and not ember, barEmber
     * while shown and ember.
     */
    private final MiniBossBar barEmber =
            new MiniBossBar(Component.m_237115_(NAME + ".name2"), BossEvent.BossBarColor.RED, 1, 72);
    /**
     * The frost form's footwork. The constructor's lambda picks between this and pressing on every
     * call, so a form change needs no re-registration.
     */
    private final CombatBrain.Footwork poised = CombatBrain.measured(7.5, 30);
    /** The ember form's footwork — she stands closer. */
    private final CombatBrain.Footwork pressing = CombatBrain.measured(6.0, 30);

    /**
     * A single gauge covers every combatant. Its kind starts COLD_ZONE at engage and flips to
     * HEAT_ZONE at the shatter. takeDifficulty fills its rules, and tickField ticks it per player.
     */
    final TemperatureGauge gauge = new TemperatureGauge();
    final HazardZones zones = new HazardZones(40);
    /**
     * Reset at engage and again at the shatter, so each form is capped on its own. adjustDamage
     * passes every counted blow through it.
     */
    private final DamageCap cap = new DamageCap();
    /**
     * Begun when the shell closes in tickEncase, worn by strikeShell, ticked in tickChrysalis, and
     * ended at the emergence and in cleanUp.
     */
    private final ShieldPhase shield = new ShieldPhase();
    /**
     * At most four censers, since raiseCensers dismisses the old set first. Dead ones are dropped
     * every 20 ticks in tickField and all are dismissed by cleanUp.
     */
    private final List<CounterBeacon> censers = new ArrayList<>();
    /**
     * Null means no arena: tickDormant wakes her by herself, the lonely counter can make her
     * withdraw, and m_7380_ saves her so a reload keeps her.
     */
    @Nullable
    private ArenaHooks hooks;

    /** The arena floor's radius; set through setArena or restored from save. */
    private double arenaRadius = 18;
    /**
     * Set by beginEncounter. Only the transform cinematic checks it (through tellsStories); the
     * intro and death cinematics check the config alone.
     */
    private boolean cinematic;

    /**
     * Meaningful only while the state is ACT; serverTick reads it to choose the act's tick method.
     */
    private int act = ACT_NONE;
    /**
     * Counts tickBattle ticks only; engage and withdraw reset it, and fightTicks() exposes it.
     */
    private int fightTicks;
    /**
     * Consecutive ticks with nobody fighting. With no hooks, more than 120 (six seconds) starts a
     * withdraw, both in battle and in the chrysalis.
     */
    private int lonely;
    /**
     * Counts fight ticks in forms 2 and 3. Past WALTZ_EVERY, on a free tick, the waltz is forced
     * and the clock restarts; the emergence, the last measure and debugWaltz also zero it.
     */
    private int waltzClock;
    private boolean waltzDue;
    /**
     * Armed by adjustDamage when the damage cap trips, and consumed by tickBattle at the next tick
     * without an ultimate running or her hidden.
     */
    private boolean rebukeDue;
    /**
     * Set to 180 after each rebuke; adjustDamage arms no new rebuke until it reaches 0.
     */
    private int rebukeCooldown;
    /**
     * 20 when any move starts and 40 after a flinch. afterHurt plays a flinch only at 0.
     */
    private int flinchCooldown;
    /**
     * Limits the zone sound to one every 12 ticks, however many zones are laid.
     */
    private int zoneSound;
    /** Combatants on the floor, at least one. */
    private int partySize = 1;

    /**
     * Set by strikeShell when a blow wears the shell out, and by debugBreakShell. tickChrysalis
     * begins the emergence on it.
     */
    private boolean shieldBroken;
    /**
     * Rotation index for the chrysalis casts. Taken modulo 3, it gives volley, then corolla, then
     * lotuses.
     */
    private int chrysalisCast;
    /**
     * Countdown to the next chrysalis cast: 80 ticks for the first, then 130 × the difficulty's
     * pace.
     */
    private int chrysalisCastIn;
    /** Moths summoned while she is in the chrysalis. */
    private final List<FightProp> moths = new ArrayList<>();
    /**
     * Countdown to the next moth: 20 ticks when the shell closes, then 60 between moths. It only
     * runs while fewer than three moths live.
     */
    private int mothIn;

    /**
     * Set by m_7378_ and consumed on the first serverTick after a load, which decides whether she
     * stays.
     */
    private boolean fromDisk;
    /** Whether a reload keeps her (saved as DamaDormant). */
    private boolean keepDormant;
    /** The blow that killed her; loot is released with it once the death sequence reaches the ash. */
    @Nullable
    private DamageSource deathSource;

    /**
     * The credit list m_6667_ builds at death. The ash tick hands it to the rewards and the hooks,
     * then empties it so nothing is given twice.
     */
    private List<ServerPlayer> felledBy = List.of();

    /**
     * Server-side copies of the whip: whipProgress times itself from whipStart and whipTicks, not
     * from the synced word.
     */
    private int whipSeq, whipStyle, whipStart, whipTicks;

    /** The form the client last sized her for. */
    private int clientPhase = -1;

    // ---------------------------------------------------------------------- client animation clocks, advanced in m_8119_
    public int chrysalisAge, chrysalisAgeO, burstAge = 100, whipAge;
    /**
     * The last whip word the client saw. Any change, including a bare sequence bump, restarts
     * whipAge, so two identical whips in a row still replay.
     */
    private int whipSeen;

    // ---------------------------------------------------------------------- construction

    public DamaEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        f_21364_ = 0;
        m_21530_();
        m_274367_(1.1f);
        // A new entity starts dormant. Engaging goes through beginEncounter, which refuses any
        // other state.
        setState(DORMANT);
        // The lambda looks at the form on each call, so the ember form's closer stance takes over
        // the moment the phase changes.
        brain().setFootwork((brain, lvl, target, dist) ->
                (isEmber() ? pressing : poised).move(brain, lvl, target, dist));
        // Both forms' moves are registered up front.
        DamaMoves.registerAll(this);
        EmberMoves.registerAll(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 720)
                .m_22268_(Attributes.f_22284_, 6)
                .m_22268_(Attributes.f_22281_, 9)
                .m_22268_(Attributes.f_22279_, 0.13)
                .m_22268_(Attributes.f_22278_, 1)
                .m_22268_(Attributes.f_22277_, 64);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The whip word starts at 0, which reads as style 0 (no whip) with length 0.
        f_19804_.m_135372_(DATA_SHIELD, 1f);
        f_19804_.m_135372_(DATA_WHIP, 0);
    }

    // ---------------------------------------------------------------------- CombatMob hooks

    @Override protected String animPrefix() { return "animation.dama."; }

    /**
     * Frost clips first, then ember clips, in one array, so the animation layer knows every
     * one-shot of both forms.
     */
    @Override protected String[] oneShots() {
        String[] both = new String[DamaAnims.ONE_SHOTS.length + EmberAnims.ONE_SHOTS.length];
        System.arraycopy(DamaAnims.ONE_SHOTS, 0, both, 0, DamaAnims.ONE_SHOTS.length);
        System.arraycopy(EmberAnims.ONE_SHOTS, 0, both, DamaAnims.ONE_SHOTS.length, EmberAnims.ONE_SHOTS.length);
        return both;
    }

    @Override protected int actionBlend() { return 3; }

    /** While pinned by a scripted beat the client snaps to her position in one step. */
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean tp) {
        super.m_6453_(x, y, z, yRot, xRot, hasFlag(PINNED) ? 1 : steps, tp);
    }

    /** The legs layer: clips picked from actual travel against her body yaw. */
    @Override
    protected PlayState legsState(AnimationState<CombatMob> event) {
        float speed = getGroundSpeed(event.getPartialTick());
        // She counts as still while dormant, while m_21224_ holds, or below 0.012 of ground speed;
        // the same 0.012 bound keeps the playback speed below from dropping near 0.
        boolean still = getState() == DORMANT || m_21224_() || speed < 0.012f;
        // The tick's travel is projected onto her body's facing (degrees times 0.017453292 gives
        // radians), giving a forward and a sideways part.
        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        float rad = f_20883_ * 0.017453292f;
        double fwd = -Mth.m_14031_(rad) * dx + Mth.m_14089_(rad) * dz;
        double side = -Mth.m_14089_(rad) * dx - Mth.m_14031_(rad) * dz;
        // Sideways wins only when clearly larger. For example, side 0.05 against forward 0.04
        // gives 0.05 > 0.048, so it counts as strafing; against 0.045 it does not (0.05 < 0.054).
        boolean strafing = Math.abs(side) > Math.abs(fwd) * 1.2;

        if (isEmber()) {
            event.setControllerSpeed(1.0f);
            // The ember form hovers and drifts at fixed speed, with no ground-speed matching.
            return event.setAndContinue(loop(still ? "hover" : strafing ? (side > 0 ? "drift_r" : "drift_l")
                    : fwd < -0.01 ? "drift_back" : "drift"));
        }
        if (still) {
            event.setControllerSpeed(1.0f);
            return event.setAndContinue(loop("legs_idle"));
        }
        // playback speed follows ground speed: each clip's travel per cycle against its cycle length in ticks
        String name;
        float len, sync;
        if (strafing)     { name = side > 0 ? "strafe_r" : "strafe_l"; len = 0.8333f; sync = 26; }
        else if (fwd < -0.01) { name = "walk_back";   len = 0.7292f; sync = 30; }
        else              { name = "walk";        len = 0.9375f; sync = 30; }
        // For example, a walk at speed 0.05 plays at 0.05 × 30 / 0.9375 = 1.6. At the slowest
        // non-still speed, 0.012, it plays at 0.384, which the clamp raises to 0.4.
        event.setControllerSpeed(Mth.m_14036_(speed * sync / len, 0.4f, 2.4f));
        return event.setAndContinue(loop(name));
    }

    @Override
    protected PlayState actionState(AnimationState<CombatMob> event) {
        // The first matching case wins. Death comes before the shell, the shell before the waltz,
        // and the waltz before hidden, so a flag set underneath never shows while a higher one
        // holds.
        boolean ember = isEmber();
        if (m_21224_()) return event.setAndContinue(ember ? DEATH : loop("dormant"));
        if (hasFlag(CHRYSALIS)) return event.setAndContinue(loop("chrysalis"));
        if (hasFlag(WALTZ)) return event.setAndContinue(loop("waltz_spin"));
        if (hasFlag(HIDDEN)) return event.setAndContinue(loop(ember ? "veiled" : "gone"));
        if (getState() == DORMANT) return event.setAndContinue(loop("dormant"));
        return event.setAndContinue(loop(ember ? "idle2" : hasFlag(CASTING) ? "cast_hold" : "idle"));
    }

    // ---------------------------------------------------------------------- the public surface

    public boolean isEmber() { return getPhase() >= 2; }
    public boolean isHidden() { return hasFlag(HIDDEN); }
    public boolean inChrysalis() { return hasFlag(CHRYSALIS); }
    /** The shell's remaining strength, synced to the client. */
    public float shieldFraction() { return f_19804_.m_135370_(DATA_SHIELD); }
    public boolean isDormant() { return getState() == DORMANT; }
    /**
     * WITHDRAW and DORMANT are the only states outside combat.
     */
    public boolean inCombat() { return getState() == FIGHT || getState() == ACT || getState() == INTRO; }

    /** The ember form is larger. */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Scaled by 1.15 and 1.2 in the ember form. The server calls m_6210_ after each setPhase,
        // and the client does the same when it sees the form change in m_8119_.
        EntityDimensions base = super.m_6972_(pose);
        return isEmber() ? base.m_20390_(1.15f, 1.2f) : base;
    }

    public DamaDifficulty difficulty() {
        // LEGENDARY is checked first; takeDifficulty sets at most one of the two flags.
        return hasFlag(LEGENDARY) ? DamaDifficulty.LEGENDARY
                : hasFlag(HARD) ? DamaDifficulty.HARD : DamaDifficulty.NORMAL;
    }

    /** Read the configured difficulty once, at engage, onto the flags and the gauge rules. */
    private void takeDifficulty() {
        // Read only at engage and by debugReady, so a config change mid-fight takes effect at the
        // next engage. For example, a gauge factor of 1.5 makes onHazard 0.3 × 1.5 = 0.45.
        DamaDifficulty d = MelvaDexConfig.damaDifficulty();
        setFlag(HARD, d == DamaDifficulty.HARD);
        setFlag(LEGENDARY, d == DamaDifficulty.LEGENDARY);
        gauge.rules.fullDamage = d.fullDamage;
        gauge.rules.onHazard = 0.3f * d.gauge;
        gauge.rules.soothe = 0.35f;
    }

    /** Faster on harder difficulties and in phase 3; scripted states keep normal time. */
    @Override public float getTempo() {
        // Scripted states run on fixed tick counts, so a tempo other than 1 there would desync
        // their beats from the cinematics.
        int state = getState();
        if (state == ACT || state == INTRO || state == DORMANT) return 1f;
        // For example, a difficulty tempo of 1.2 becomes 1.2 × 1.12 = 1.344 in phase 3.
        return difficulty().tempo * (getPhase() >= 3 ? 1.12f : 1f);
    }
    @Override public float damageScale() { return difficulty().damage * (getPhase() >= 3 ? 1.1f : 1f); }
    /**
     * Phase 2 takes 0.8 of the difficulty's pace and phase 3 half of it. tickChrysalis reads the
     * difficulty's pace directly, not this.
     */
    @Override public float pace() {
        int phase = getPhase();
        return difficulty().pace * (phase >= 3 ? 0.5f : phase == 2 ? 0.8f : 1f);
    }

    @Override public float turnRate() { return isEmber() ? 14 : 9; }

    /**
     * runSpeed is derived from this, so it gets the same 1.5× or 1.75× per phase.
     */
    @Override public double walkSpeed() {
        int phase = getPhase();
        return super.walkSpeed() * (phase >= 3 ? 1.75 : phase == 2 ? 1.5 : 1.0);
    }
    @Override public double runSpeed() { return walkSpeed() * 1.4; }
    /** Poise so large she is never broken. */
    @Override public float maxPoise() { return 1E07f; }
    @Override public double reachHeight() { return 4.0; }
    @Override public double farRange() { return 22.0; }
    /**
     * Six blocks past the floor radius; onFloor allows seven.
     */
    @Override public double engageRadius() { return arenaRadius + 6; }
    /** Others of her kind are allies. */
    @Override public boolean isAlly(LivingEntity other) { return other.m_6095_() == m_6095_(); }

    /** Live, non-creative, non-spectator players on her floor. */
    @Override public List<ServerPlayer> combatants() {
        // A fresh list on every call, so another can remove from it without touching anything
        // shared. Off the server it is empty.
        List<ServerPlayer> out = new ArrayList<>();
        if (!(m_9236_() instanceof ServerLevel level)) return out;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_6084_() && !player.m_5833_() && !player.m_7500_() && onFloor(player)) out.add(player);
        }
        return out;
    }

    // ---------------------------------------------------------------------- the arena

    /** Set by the arena's builder: her home, yaw, floor radius and hooks. */
    public void setArena(BlockPos center, int floorRadius, @Nullable ArenaHooks hooks) {
        // homeYaw is her facing at the moment the arena is set. raiseCensers turns its square by
        // it, beginEmergence faces along it, and tickWithdraw restores it.
        this.home = center.m_7949_();
        this.homeYaw = m_146908_();
        this.arenaRadius = floorRadius;
        this.hooks = hooks;
    }

    /**
     * Before any home is set the centre moves with her; beginEncounter and debugReady fix home at
     * her spot if it is still null.
     */
    public Vec3 center() { return home != null ? Vec3.m_82539_(home) : m_20182_(); }
    public double radius() { return arenaRadius; }

    /** On the arena floor: within a flat distance of the centre and inside a height band around it. */
    public boolean onFloor(Entity entity) {
        // For example, with radius 18 and centre height 64, a player 24 blocks out at height 70 is
        // on the floor; at 26 blocks out, or at height 58 or 90, they are not.
        Vec3 center = center();
        return Hits.flat(entity.m_20182_(), center) <= arenaRadius + 7
                && entity.m_20186_() > center.f_82480_ - 6 && entity.m_20186_() < center.f_82480_ + 26;
    }

    /**
     * Only the flat offset is clamped; the height of the point is kept. For example, radius 18 and
     * margin 5 give a limit of 13, so a point 20 blocks east of the centre comes back to 13 east.
     * The limit never drops below 1.
     */
    public Vec3 keep(Vec3 where, double margin) {
        Vec3 center = center();
        Vec3 out = new Vec3(where.f_82479_ - center.f_82479_, 0, where.f_82481_ - center.f_82481_);
        double limit = Math.max(1, arenaRadius - margin);
        if (out.m_82556_() > limit * limit) out = out.m_82541_().m_82490_(limit);
        return new Vec3(center.f_82479_ + out.f_82479_, where.f_82480_, center.f_82481_ + out.f_82481_);
    }

    /** Seat a point on the ground below it; if that ground is far from the centre's height, use the centre's. */
    public Vec3 floorAt(Vec3 world) {
        // The search starts three blocks above the higher of the point and the centre, so a point
        // below the floor still finds the floor. A result more than six from the centre's height
        // (a pit or a roof) falls back to the centre's height.
        Vec3 center = center();
        double y = TeleportUtil.groundBelow(m_9236_(), world.f_82479_, Math.max(world.f_82480_, center.f_82480_) + 3, world.f_82481_);
        if (Math.abs(y - center.f_82480_) > 6) y = center.f_82480_;
        return new Vec3(world.f_82479_, y, world.f_82481_);
    }

    /** Clear height above a seat: just under the first solid block from +2 up to {@code room}, at least 1.5;
     *  {@code room} itself when the column is clear. */
    public double headroom(Vec3 seat, double room) {
        // For example, a block at dy 4 gives 3.4; one at dy 2 gives max(1.5, 1.4) = 1.5. Only
        // whole steps from 2 up to room are checked.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = 2; dy <= (int) room; dy++) {
            cursor.m_122169_(seat.f_82479_, seat.f_82480_ + dy, seat.f_82481_);
            BlockState state = m_9236_().m_8055_(cursor);
            if (!state.m_60795_() && !state.m_60812_(m_9236_(), cursor).m_83281_()) return Math.max(1.5, dy - 0.6);
        }
        return room;
    }

    @Override protected boolean inFight(LivingEntity target) { return onFloor(target); }

    /**
     * Unlike combatants, this takes every player in the level within the radius of the centre,
     * spectators and creative players included, so watchers also get lines, titles and cinematics.
     */
    private List<ServerPlayer> audience(ServerLevel level, double radius) {
        List<ServerPlayer> out = new ArrayList<>();
        Vec3 center = center();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20238_(center) < radius * radius) out.add(player);
        }
        return out;
    }

    /** Her line on the action bar of everyone near, tinted by form. */
    void say(ServerLevel level, String key) {
        // Shown on the action bar of everyone within 72 blocks of the centre, gold in the ember
        // form and aqua in the frost form.
        Component line = Component.m_237115_(key)
                .m_130944_(ChatFormatting.ITALIC, isEmber() ? ChatFormatting.GOLD : ChatFormatting.AQUA);
        for (ServerPlayer player : audience(level, 72)) player.m_5661_(line, true);
    }

    /** A hidden protective effect for players watching a cinematic. */
    private static MobEffectInstance held(int ticks) {
        // Amplifier 4, not ambient, with no particles and no icon, so the player sees no trace of
        // it.
        return new MobEffectInstance(MobEffects.f_19606_, ticks, 4, false, false, false);
    }

    private boolean tellsStories() {
        // Both the per-encounter flag and the config must be on.
        return cinematic && MelvaDexConfig.damaCinematics();
    }

    // ---------------------------------------------------------------------- combat helpers for her moves

    /** Strike, then add gauge to a player on the floor — half when the blow does not land. */
    public boolean smite(LivingEntity victim, float mult, boolean heavy) {
        // The gauge rises even when the blow misses, at half, but only for a player on the floor
        // and only outside DORMANT. For example, a landed light blow at gauge factor 1.2 with no
        // ward adds 6 × 1.2 = 7.2.
        boolean hit = Hits.strike(this, victim, mult, heavy);
        if (victim instanceof ServerPlayer player && onFloor(player) && getState() != DORMANT) {
            gauge.add(player, (heavy ? HEAVY : LIGHT) * difficulty().gauge * (hit ? 1f : 0.5f) * ward(player));
        }
        return hit;
    }

    public void chill(LivingEntity victim, float amount) {
        // Unlike smite, this has no dormant check.
        if (victim instanceof ServerPlayer player && onFloor(player)) {
            gauge.add(player, amount * difficulty().gauge * ward(player));
        }
    }

    /** The ward matching the current gauge kind cuts the gauge a player takes. */
    private float ward(ServerPlayer player) {
        // The heat kind asks for Emberward and the cold kind for Rimeward; the wrong ward gives no
        // cut. For example, 10 gauge under the matching ward becomes 6.
        boolean heat = gauge.kind() == HEAT_ZONE;
        return player.m_21023_((heat ? ModEffects.EMBERWARD : ModEffects.RIMEWARD).get()) ? 0.6f : 1f;
    }

    /** Lay a floor hazard of the current form, unless one already covers the spot or it is off the floor. */
    public void layZone(Vec3 floor, float radius, int life) {
        // Nothing is laid off the server, when zones.covered reports the spot taken, or beyond the
        // floor radius plus 1.5. The 0.02 lift keeps the zone just above the ground.
        if (!(m_9236_() instanceof ServerLevel level) || zones.covered(floor, 0.7f) || !onFloorPoint(floor)) return;
        boolean ember = isEmber();
        zones.add(level, floor.m_82520_(0, 0.02, 0), radius, life, ember ? HEAT_ZONE : COLD_ZONE,
                ember ? Sprites.CINDER_FLOOR : Sprites.RIME_FLOOR);
        // One zone sound per 12 ticks at most, with the pitch varied between 0.9 and 1.1.
        if (zoneSound <= 0) {
            zoneSound = 12;
            level.m_6263_(null, floor.f_82479_, floor.f_82480_, floor.f_82481_,
                    (ember ? ModSounds.DAMA_CINDERMIRE : ModSounds.DAMA_RIMEGLASS).get(),
                    SoundSource.HOSTILE, 1f, 0.9f + f_19796_.m_188501_() * 0.2f);
        }
    }

    private boolean onFloorPoint(Vec3 point) {
        // Flat distance only, with no height band, and a tighter bound than onFloor (radius + 1.5
        // against radius + 7).
        return Hits.flat(point, center()) <= arenaRadius + 1.5;
    }

    public void soundAt(Vec3 at, SoundEvent sound, float volume, float pitch) {
        m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.HOSTILE, volume, pitch);
    }

    /** {@code each} for every player past the first, counting at most four extra. */
    public int perExtra(int each) {
        // For example, with each = 2: 1 player gives 0, 3 give 4, and 7 give 8, since the extra
        // count is clamped to 4.
        return each * Mth.m_14045_(partySize - 1, 0, 4);
    }

    public int partySize() { return partySize; }

    /** A random combatant, other than {@code not} when there is a choice. */
    @Nullable
    public LivingEntity another(@Nullable LivingEntity not) {
        // With nobody on the floor it returns not itself, which may be null. With one player it
        // returns that player even if it is not.
        List<ServerPlayer> party = combatants();
        if (party.isEmpty()) return not;
        // Removal only happens when a choice remains, so a lone combatant is never excluded.
        if (party.size() > 1 && not != null) party.remove(not);
        return party.get(f_19796_.m_188503_(party.size()));
    }

    public boolean bySomeCenser(Vec3 pos) {
        // A censer counts only while alive and standing; the reach test is the censer's own.
        for (CounterBeacon censer : censers) {
            if (censer.m_6084_() && censer.standing() && censer.reaches(pos)) return true;
        }
        return false;
    }

    /**
     * Returns the field itself, not a copy; debugCensers copies it before shattering.
     */
    public List<CounterBeacon> censers() { return censers; }

    // ---------------------------------------------------------------------- the whip

    public void startWhip(int style, int ticks) {
        // The sequence wraps through 0 to 7. For example, style 2 over 20 ticks with sequence 3
        // packs to 2 | 320 | 12288 = 12610. The length is the tempo-scaled tick count, at least 2.
        whipSeq = whipSeq + 1 & 7;
        whipStyle = style;
        whipStart = f_19797_;
        whipTicks = Math.max(2, scaleTicks(ticks));
        f_19804_.m_135381_(DATA_WHIP, style | whipTicks << 4 | whipSeq << 12);
    }

    /**
     * Keeps the sequence bits and zeroes style and length. The word still changes, so the client's
     * whipAge restarts, and style 0 reads as no whip.
     */
    public void endWhip() {
        whipStyle = 0;
        f_19804_.m_135381_(DATA_WHIP, whipSeq << 12);
    }

    /**
     * Reads the synced word, so it works on both sides; whipProgress uses the server-side fields
     * instead.
     */
    public int whipStyle() { return f_19804_.m_135370_(DATA_WHIP) & 0xF; }

    public int whipLength() { return f_19804_.m_135370_(DATA_WHIP) >> 4 & 0xFF; }

    /**
     * For example, a whip started at tick 100 over 20 ticks reads 0.5 at tick 110 and 1 from tick
     * 120 on.
     */
    public float whipProgress() {
        return whipStyle == 0 ? 0f : Mth.m_14036_((float) (f_19797_ - whipStart) / whipTicks, 0f, 1f);
    }

    /**
     * Reach in blocks by whip style; style 0 and any unlisted style fall to 5.
     */
    public static float whipReach(int style) {
        return switch (style) {
            case 1 -> 7.5f;
            case 2, 3 -> 8.5f;
            case 4 -> 8.0f;
            case 5 -> 12.5f;
            case 6 -> 6.0f;
            default -> 5.0f;
        };
    }

    /**
     * Right is forward turned a quarter turn in the flat plane. The hand sits 0.7 to her right,
     * 0.45 ahead and 3.1 above her feet.
     */
    public Vec3 whipHand() {
        Vec3 forward = Vec3.m_82498_(0f, m_146908_());
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        return m_20182_().m_82549_(right.m_82490_(0.7)).m_82549_(forward.m_82490_(0.45)).m_82520_(0, 3.1, 0);
    }

    // ---------------------------------------------------------------------- move choice

    /** Favour area moves against a player sheltering by a censer, and her blinks against distance. */
    @Override
    public float weigh(CombatMove<?> move, float weight, LivingEntity target) {
        double dist = Hits.flat(m_20182_(), target.m_20182_());
        boolean hugging = bySomeCenser(target.m_20182_());
        switch (move.id) {
            case "still_rain", "the_marked_hour", "three_lotuses", "ashfall", "three_tongued_scourge" -> weight *= hugging ? 2.2f : 1f;
            case "pyre_roses" -> weight *= hugging ? 2.2f : 1f;
            case "black_sun", "corolla_of_six" -> weight *= hugging ? 1.6f : 1f;
            case "rimestep" -> weight *= dist > 12 ? 1.8f : brain().targetBehind() ? 2.0f : 0.8f;
            case "cinder_veil" -> weight *= dist > 11 ? 2.0f : brain().targetShooting() ? 1.8f : 0.8f;
            case "long_reach" -> weight *= brain().targetFleeing() || brain().targetShooting() ? 1.7f : 1f;
            case "hush" -> weight *= partySize > 1 ? 1.5f : 1f;
            default -> { }
        }
        return weight;
    }

    /** When the brain is in trouble she answers with a ranged move or a blink, by form. */
    @Override
    public boolean onTrouble(CombatBrain.Trouble kind, LivingEntity target) {
        // The unreachable case gets the ranged answer and any other trouble a blink. The method
        // always reports the trouble handled.
        if (isEmber()) { brain().force(kind == CombatBrain.Trouble.UNREACHABLE ? "mourning_cloak" : "cinder_veil"); }
        else brain().force(kind == CombatBrain.Trouble.UNREACHABLE ? "counted_lances" : "rimestep");
        return true;
    }

    @Override
    protected void moveStarted(CombatMove<?> move) {
        // Stops her from flinching in the first 20 ticks of any move.
        flinchCooldown = 20;
    }

    @Override
    protected void moveEnded(@Nullable CombatMove<?> move, boolean interrupted) {
        // Every per-move flag, the whip and the head control are cleared however the move ended,
        // so an interrupted veil, guard or waltz cannot leave her hidden or untouchable. The
        // scripted beginnings and death call this with null as a plain reset.
        setFlag(CASTING, false);
        setFlag(HIDDEN, false);
        setFlag(GUARD, false);
        setFlag(WALTZ, false);
        endWhip();
        manualHead = false;
        m_20242_(false);
        m_6842_(false);
        // Only a frost-form move that finished on its own in FIGHT, with nothing forced next, can
        // flourish, with a 65% chance, and then the brain waits 39 ticks.
        if (move != null && !interrupted && !isEmber() && getState() == FIGHT && !brain().hasForced()
                && (move.id.equals("corolla_of_six") || move.id.equals("the_marked_hour")
                || move.id.equals("hush") || move.id.equals("opening_courtesy"))
                && f_19796_.m_188501_() < 0.65f) {
            // after some frost-form moves she may flourish
            playAction("flourish");
            brain().delay(39);
        }
    }

    // ---------------------------------------------------------------------- tick

    @Override
    public void m_8119_() {
        // The rest runs only on the client side of the level check; the server has returned by
        // now.
        super.m_8119_();
        if (!m_9236_().f_46443_) return;
        int form = getPhase();
        if (form != clientPhase) {       // the form changes her size: refresh it on the client
            clientPhase = form;
            m_6210_();
        }
        // The previous tick's shell age is saved before the update.
        chrysalisAgeO = chrysalisAge;
        if (hasFlag(CHRYSALIS)) {
            chrysalisAge++;
            // While shelled, burstAge is held at 0. On the first tick out, chrysalisAge is still
            // above 0, so burstAge resets and then steps to 1, counting up to a cap of 100. Its
            // starting value of 100 means no burst plays at spawn.
            burstAge = 0;
        } else {
            if (chrysalisAge > 0) burstAge = 0;
            chrysalisAge = 0;
            burstAge = Math.min(100, burstAge + 1);
        }
        // Any change to the word, style, length or sequence alike, restarts whipAge; otherwise it
        // counts up each tick.
        int whip = f_19804_.m_135370_(DATA_WHIP);
        if (whip != whipSeen) {
            whipSeen = whip;
            whipAge = 0;
        } else whipAge++;
    }

    @Override
    protected void serverTick(ServerLevel level) {
        // The first tick after a load removes her unless she was saved dormant without an arena.
        if (fromDisk) {
            fromDisk = false;
            if (!keepDormant) {   // only a dormant boss without an arena survives a reload
                m_146870_();
                return;
            }
        }
        int state = getState();
        // Bars stay hidden while dormant, while withdrawing, and through the first 79 ticks of the
        // intro (WAKE 22 + 57, the title beat), and they hide for good once the death counter
        // f_20919_ is nonzero.
        boolean shown = state != DORMANT && state != WITHDRAW && (state != INTRO || stateTicks >= 79) && f_20919_ == 0;
        boolean shelled = hasFlag(CHRYSALIS);
        int flags = 0x40 | (shelled ? 0x80 : 0);
        // The frost bar shows the shell's strength while shelled and 0 otherwise.
        barDama.tick(this, shown && !isEmber(), getPhase(), shelled ? shield.fraction() : 0f, flags);
        barEmber.tick(this, shown && isEmber(), getPhase(), 0f, flags);
        // The zones and the cooldowns tick in every state, dormant and withdrawing included.
        zones.tick(level);
        if (zoneSound > 0) zoneSound--;
        if (flinchCooldown > 0) flinchCooldown--;
        if (rebukeCooldown > 0) rebukeCooldown--;
        switch (state) {
            case DORMANT -> tickDormant(level);
            case INTRO -> tickWaking(level, stateTicks);
            case ACT -> {
                switch (act) {
                    case ACT_ENCASE -> tickEncase(level, stateTicks);
                    case ACT_CHRYSALIS -> tickChrysalis(level, stateTicks);
                    case ACT_EMERGE -> tickEmerge(level, stateTicks);
                    case ACT_AWAIT -> tickAwait(level, stateTicks);
                    case ACT_LAST -> tickLastMeasure(level, stateTicks);
                    default -> setState(FIGHT);
                }
            }
            case WITHDRAW -> tickWithdraw(level, stateTicks);
            default -> tickBattle(level);
        }
    }

    /** Without arena hooks she wakes by herself for a player she sees, or a foe, within ten blocks. */
    private void tickDormant(ServerLevel level) {
        m_20334_(0, m_20184_().f_82480_, 0);
        // Checked every fifth tick and only with no arena hooks. Players are tried before other
        // foes, and the first match in list order engages.
        if (f_19797_ % 5 != 0 || hooks != null) return;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_6084_() && !player.m_7500_() && !player.m_5833_() && player.m_20280_(this) < 100
                    && m_142582_(player)) {
                beginEncounter(false, player);
                return;
            }
        }
        for (LivingEntity foe : foes()) {
            if (foe.m_20280_(this) < 100) {
                beginEncounter(false, foe);
                return;
            }
        }
    }

    // ---------------------------------------------------------------------- engage / intro

    public void beginIntro(int ignored, boolean cinematic) {
        // The int is unused; an intro started this way has no waker and faces the nearest watcher.
        beginEncounter(cinematic, null);
    }

    public void beginEncounter(boolean cinematic, @Nullable LivingEntity by) {
        // Only a dormant boss on the server can engage, so repeated calls from hits or the intro
        // do nothing once she is up. On peaceful she stays dormant.
        if (getState() != DORMANT || !(m_9236_() instanceof ServerLevel level)) return;
        if (level.m_46791_() == Difficulty.PEACEFUL) return;
        if (home == null) { home = m_20183_(); homeYaw = m_146908_(); }
        takeDifficulty();
        // The frost gauge kind and sounds are set on every engage, because a withdraw from the
        // ember form leaves the gauge on heat.
        gauge.setKind(COLD_ZONE);
        gauge.rules.warnSound = ModSounds.DAMA_GAUGE_WARN_COLD;
        gauge.rules.fullSound = ModSounds.DAMA_GAUGE_FULL_COLD;
        cap.reset();
        this.cinematic = cinematic;
        fightTicks = 0;
        lonely = 0;
        waltzClock = 0;
        waltzDue = false;
        rebukeDue = false;
        setPhase(1);
        // Watchers within 48 of the centre: the nearest non-spectator among them is faced, and all
        // of them get the intro cinematic and the protective effect.
        List<ServerPlayer> near = audience(level, 48);
        LivingEntity face = by;
        if (face == null) {   // face the nearest watcher
            double best = Double.MAX_VALUE;
            for (ServerPlayer player : near) {
                if (!player.m_5833_() && player.m_20280_(this) < best) {
                    best = player.m_20280_(this);
                    face = player;
                }
            }
        }
        if (face != null) {
            faceNow(face.m_20182_());
            // A creative or spectator waker is faced but not targeted; any non-player waker is
            // targeted.
            if (face instanceof Player player) {
                if (!player.m_7500_() && !player.m_5833_()) m_6710_(face);
            } else m_6710_(face);
        }
        // Without a cinematic she goes straight to FIGHT, raises the censers through fightBegins,
        // and opens with opening_courtesy after a 35-tick delay.
        if (!cinematic) {
            setState(FIGHT);
            fightBegins(level);
            playAction("aggro");
            sound(ModSounds.DAMA_FAN_OPEN.get(), 2f, 1f);
            sound(ModSounds.DAMA_VOICE.get(), 2.2f, 1f);
            Vfx.shockwave(level, m_20182_().m_82520_(0, 0.1, 0), 0.6f, 10f, 1.2f).color(0xFFC8F1FF)
                    .color2(0xFF3C8DBF).duration(18).send();
            for (ServerPlayer player : combatants()) {
                ScreenFx.title(player, 0, Component.m_237115_(NAME), Component.m_237115_(NAME + ".epithet1"), 90);
            }
            brain().delay(35);
            brain().force("opening_courtesy");
            return;
        }
        // The cinematic path holds her pinned and hidden in INTRO; tickWaking unhides her at
        // APPEAR.
        setState(INTRO);
        setFlag(PINNED, true);
        setFlag(HIDDEN, true);
        if (MelvaDexConfig.damaCinematics()) {
            CinematicPacket packet = new CinematicPacket("dama_intro", m_20185_(), m_20186_(), m_20189_(),
                    m_146908_(), m_19879_());
            for (ServerPlayer player : near) CWNetwork.sendTo(player, packet);
        }
        // Given even when the config turns cinematics off; 197 ticks is the 177-tick intro plus
        // 20.
        for (ServerPlayer player : near) player.m_7292_(held(197));
        sound(ModSounds.DAMA_INTRO_WAKE.get(), 3f, 1f);
    }

    private void fightBegins(ServerLevel level) {
        setFlag(PINNED, false);
        setFlag(HIDDEN, false);
        // The cinematic intro already raised censers at its beat 125, so the empty check keeps a
        // second set from replacing them.
        if (censers.isEmpty()) raiseCensers(level);
    }

    private void tickWaking(ServerLevel level, int t) {
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        Vec3 c = m_20182_();
        Vec3 mid = c.m_82520_(0, 1.8, 0);
        // Snow wisps every third tick until she appears.
        if (t < APPEAR && t % 3 == 0) {
            FightVfx.sprite(level, c.m_82520_((f_19796_.m_188501_() - 0.5) * 1.6, 0.4 + f_19796_.m_188501_() * 3,
                    (f_19796_.m_188501_() - 0.5) * 1.6), Sprites.SNOW_SWIRL, 1.6f + f_19796_.m_188501_()).send();
            Vfx.burst(level, mid, 8, 0.12f, 4f, 21, 4).color(0xFFC8F1FF).send();
        }
        if (t == APPEAR) {
            setFlag(HIDDEN, false);
            FightVfx.sprite(level, mid, Sprites.FROST_BURST, 3.2f).send();
            Vfx.burst(level, mid, 40, 0.2f, 0.8f, 21, 0).color(0xFFC8F1FF).send();
        }
        if (t == WAKE) playAction("intro");
        int k = t - WAKE;
        if (k == 35) {
            sound(ModSounds.DAMA_VOICE.get(), 2.4f, 0.9f);
            say(level, "message.melvadex.dama.intro1");
        }
        if (k == 57) {
            sound(ModSounds.DAMA_FAN_OPEN.get(), 2.4f, 1f);
            sound(ModSounds.DAMA_INTRO_TITLE.get(), 3f, 1f);
            FightVfx.sprite(level, c.m_82520_(0, 0.08, 0), Sprites.SIGIL_COLD, 5f).send();
            Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 0.5f, 9f, 0.8f).color(0xFFC8F1FF).color2(0xFF3C8DBF)
                    .duration(20).send();
            for (ServerPlayer player : audience(level, 72)) {
                ScreenFx.title(player, 0, Component.m_237115_(NAME), Component.m_237115_(NAME + ".epithet1"), 110);
            }
        }
        if (k == 125) {
            sound(ModSounds.DAMA_FAN_SHUT.get(), 2.6f, 0.9f);
            // The wave count covers the floor. For example, radius 18 gives ceil(20) + 2 = 22.
            FightVfx.wave(level, c, 0.8f, 0.9f, (int) Math.ceil(arenaRadius / 0.9) + 2, false).send();
            ScreenFx.shake(level, c, 0.7f, 10, 48);
            raiseCensers(level);
            say(level, "message.melvadex.dama.intro2");
        }
        // Offset 155 is tick 177, where FIGHT begins with the opening move forced after an 8-tick
        // delay.
        if (k >= 155) {
            setState(FIGHT);
            fightBegins(level);
            brain().delay(8);
            brain().force("opening_courtesy");
        }
    }

    // ---------------------------------------------------------------------- censers (CounterBeacon.Owner)

    /** Four censers: on the arena's own spots when it offers four, else in a square around the centre. */
    private void raiseCensers(ServerLevel level) {
        // Any earlier set is dismissed first, so no more than four stand.
        dismissCensers();
        Vec3 c = center();
        List<Vec3> spots = new ArrayList<>();
        if (hooks != null) {
            for (BlockPos pos : hooks.censerSpots()) {
                spots.add(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5));
            }
        }
        // The arena's spots are used only when it offers at least four; fewer are thrown away for
        // the square.
        boolean braziers = spots.size() >= 4;
        if (!braziers) {
            spots.clear();
            // For example, radius 18 places the censers 9.9 blocks out and radius 8 places them at
            // the minimum of 6. The square sits at 45°, 135°, 225° and 315° from homeYaw.
            double r = Math.max(6, arenaRadius * 0.55);
            for (int i = 0; i < 4; i++) {
                double a = homeYaw * 0.017453292f + Math.PI / 4 + i * Math.PI / 2;
                spots.add(floorAt(new Vec3(c.f_82479_ + Math.cos(a) * r, c.f_82480_, c.f_82481_ + Math.sin(a) * r)));
            }
        }
        // Hits to break each censer: 5, plus 2 per extra player. For example, a party of three
        // needs 9.
        int hits = 5 + perExtra(2);
        DamaDifficulty d = difficulty();
        for (int i = 0; i < Math.min(4, spots.size()); i++) {
            Vec3 top = spots.get(i);
            // A brazier censer stands at the centre's height and hovers up to its brazier top plus
            // 0.35; a ground censer hovers at 1.9.
            Vec3 foot = braziers ? new Vec3(top.f_82479_, c.f_82480_, top.f_82481_) : top;
            double hover = braziers ? top.f_82480_ - foot.f_82480_ + 0.35 : 1.9;
            CounterBeacon beacon = CounterBeacon.spawn(level, ModEntities.COUNTER_BEACON.get(), foot, hover,
                    this, isEmber() ? 1 : 0, hits, CENSER_REACH);
            // The last argument turns the difficulty's censer seconds into ticks.
            beacon.setTimes(240, 400, 20 * d.censerSeconds);
            censers.add(beacon);
        }
        level.m_6263_(null, c.f_82479_, c.f_82480_ + 2, c.f_82481_, ModSounds.CENSER_RISE.get(),
                SoundSource.HOSTILE, 2.4f, 1f);
    }

    private void dismissCensers() {
        // Only living censers are dismissed, but the list is emptied in every case.
        for (CounterBeacon beacon : censers) {
            if (beacon.m_6084_()) beacon.dismiss();
        }
        censers.clear();
    }

    /** A broken censer clears the nearby floor hazards and draws down the gauge of players close to it. */
    @Override
    public void onBeaconBroken(CounterBeacon beacon, @Nullable ServerPlayer by) {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        Vec3 foot = beacon.foot();
        Vec3 at = beacon.m_20182_();
        boolean cold = beacon.mode() == 1;   // in the ember form the censers are cold
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.CENSER_BREAK.get(),
                SoundSource.HOSTILE, 2.2f, 1f);
        FightVfx.sprite(level, at, Sprites.CENSER_BREAK, 3f).send();
        Vfx.shockwave(level, foot.m_82520_(0, 0.1, 0), 0.5f, 10f, 1f).color(cold ? 0xFFC8F1FF : 0xFFFFB347)
                .color2(cold ? 0xFF3C8DBF : 0xFFB3201C).duration(16).send();
        Vfx.burst(level, at, 40, 0.3f, 0.6f, cold ? 21 : 2, 0).color(cold ? 0xFFC8F1FF : 0xFFFFB347).send();
        // Zones within 10 of the censer's foot are cleared.
        zones.clearNear(level, foot, 10);
        if (by != null) ModAdvancements.award(by, "dama_censer");
        for (ServerPlayer player : combatants()) {
            if (Hits.flat(player.m_20182_(), foot) <= 10) {
                // Every combatant within 10 flat blocks of the foot loses 70 gauge and gets the
                // matching line on the action bar.
                gauge.add(player, -70f);
                player.m_5661_(Component.m_237115_(cold ? "message.melvadex.dama.censer_cold"
                        : "message.melvadex.dama.censer_warm")
                        .m_130940_(cold ? ChatFormatting.AQUA : ChatFormatting.GOLD), true);
            }
        }
    }

    @Override
    public void onBeaconStruck(CounterBeacon beacon, @Nullable ServerPlayer by) {
        // A struck censer only plays a sound, pitched between 0.9 and 1.1.
        Vec3 at = beacon.m_20182_();
        m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.CENSER_HIT.get(),
                SoundSource.HOSTILE, 1.6f, 0.9f + f_19796_.m_188501_() * 0.2f);
    }

    @Override
    public boolean beaconOwnerAlive() {
        // Censers see her as gone once she is dormant, removed or dead.
        return m_6084_() && !m_213877_() && getState() != DORMANT;
    }

    // ---------------------------------------------------------------------- the field: gauges, zones and censers per combatant

    private List<ServerPlayer> tickField(ServerLevel level, float pace) {
        // partySize is refreshed here on every field tick, never below 1, so perExtra and the
        // party checks use the latest count.
        List<ServerPlayer> party = combatants();
        partySize = Math.max(1, party.size());
        for (ServerPlayer player : party) {
            // Every combatant seen on any field tick is recorded; m_6667_ credits from this set.
            participants.add(player.m_20148_());
            HazardZones.Zone under = zones.at(player, 14);
            boolean sooth = false;
            // The loop does not stop at the first match, so every censer that soothes the player
            // is marked used.
            for (CounterBeacon censer : censers) {
                if (censer.m_6084_() && censer.soothes(player.m_20182_())) {
                    sooth = true;
                    censer.markUsed();
                }
            }
            // A player the gauge does not yet track is shown the current zones before the gauge
            // starts on them.
            if (!gauge.tracks(player)) zones.showTo(level, player);
            // For example, in the chrysalis (pace 3) at gauge factor 1, a warded player ticks at 3
            // × 1 × 0.6 = 1.8.
            gauge.tick(player, pace * difficulty().gauge * ward(player), under != null, sooth);
            // a vignette while the gauge is past its warning mark, stronger when full
            if (f_19797_ % 20 == 0 && gauge.get(player) >= gauge.rules.warnAt) {
                boolean hot = gauge.isFull(player);
                ScreenFx.vignette(player, gauge.kind() == 1 ? 0xFFFF5A1E : 0xFF7FD0F0, 24, hot ? 0.6f : 0.3f);
            }
            // Standing in a zone costs 1.5 of heat or cold damage once a second, by the zone's
            // kind.
            if (under != null && f_19797_ % 20 == 0) {
                player.f_19802_ = 0;
                player.m_6469_(under.kind() == 1 ? FightDamage.heat(level) : FightDamage.cold(level), 1.5f);
            }
        }
        // Once a second, gauges of players who left the floor are released and dead censers
        // dropped.
        if (f_19797_ % 20 == 0) {
            for (ServerPlayer player : level.m_6907_()) {   // release gauges of players who left the floor
                if (gauge.tracks(player) && !party.contains(player)) gauge.release(player);
            }
            censers.removeIf(beacon -> !beacon.m_6084_());
        }
        return party;
    }

    /** Gauge pace by phase. */
    private float gaugePace() {
        // For example, phase 2 runs the gauge 1.4 times as fast and phase 3 twice as fast.
        int phase = getPhase();
        return phase >= 3 ? 2.0f : (phase == 2 ? 1.4f : 1.0f);
    }

    private void tickBattle(ServerLevel level) {
        fightTicks++;
        List<ServerPlayer> party = tickField(level, gaugePace());
        if (f_19797_ % 40 == 0) scaleForParty(0.2);

        // ticks with nobody fighting; without arena hooks she withdraws after six seconds of it
        lonely = nobodyFighting(party) && !brain().isPassive() ? lonely + 1 : 0;

        // 20 × 6 = 120 ticks, six seconds.
        if (hooks == null && lonely > 20 * 6) { beginWithdraw(level); return; }

        // the phase changes wait for an ultimate in progress to finish
        float hpFrac = m_21223_() / m_21233_();
        CombatMove<?> alive = brain().current();
        // Bit 0x100 in the move's tags marks an ultimate; while one runs, no phase change or
        // rebuke starts.
        boolean ultAlive = alive != null && (alive.tags() & 0x100) != 0;
        int form = getPhase();
        // The 0.001 slack lets the health floor trigger the change. For example, at 720 max health
        // the floor holds her at 360, and 360 / 720 = 0.5 ≤ 0.501.
        if (form == 1 && hpFrac <= FORM2_AT + 0.001f && !ultAlive) {
            beginChrysalis(level);
            return;
        }
        if (form == 2 && hpFrac <= LAST_AT + 0.001f && !ultAlive) {
            beginLastMeasure(level);
            return;
        }
        // The waltz is forced only on a free tick with someone on the floor.
        boolean free = !brain().isBusy() && !brain().hasForced() && !brain().isPassive() && !party.isEmpty();
        if (form >= 2) {
            waltzClock++;
            if ((waltzClock > WALTZ_EVERY || waltzDue) && free) {
                waltzClock = 0;
                waltzDue = false;
                brain().force("unfinished_waltz");
            }
        }
        // the damage cap tripped: answer with a rebuke
        if (rebukeDue && !ultAlive && !hasFlag(HIDDEN)) {
            rebukeDue = false;
            rebukeCooldown = 180;
            // The brain is cleared first, so the rebuke cuts off whatever move was running.
            brain().clear();
            brain().force(isEmber() ? "rebuke2" : "rebuke");
        }
        // idle at the arena's edge: blink back inside
        if (!brain().isBusy() && Hits.flat(m_20182_(), center()) > arenaRadius - 0.5 && f_19797_ % 10 == 0) {
            Vec3 seat = TeleportUtil.findFooting(level, m_6095_(),
                    keep(m_20182_(), 5).m_82520_(0, 0.5, 0), 4);
            if (seat != null) blink(level, seat);
        }
        tickFight(level);
    }

    /** A vanish and a reappearance at {@code seat}, in the current form's colours. */
    void blink(ServerLevel level, Vec3 seat) {
        // The vanish plays at her old spot before the move, and the burst and sound at the seat
        // after it.
        Vec3 mid = m_20182_().m_82520_(0, 1.8, 0);
        boolean ember = isEmber();
        FightVfx.sprite(level, mid, ember ? Sprites.EMBER_SWIRL : Sprites.RIMESTEP, 3f).send();
        m_6021_(seat.f_82479_, seat.f_82480_, seat.f_82481_);
        halt();
        FightVfx.sprite(level, seat.m_82520_(0, 1.8, 0), ember ? Sprites.FIRE_BURST : Sprites.FROST_BURST, 3f).send();
        level.m_6263_(null, seat.f_82479_, seat.f_82480_, seat.f_82481_,
                ember ? ModSounds.DAMA_VEIL_IN.get() : ModSounds.DAMA_RIMESTEP_IN.get(), SoundSource.HOSTILE, 1.6f, 1f);
    }

    // ---------------------------------------------------------------------- the chrysalis

    public void beginChrysalis(ServerLevel level) {
        // Only from phase 1 and only outside an act, so tickBattle and debugPhase cannot start it
        // twice.
        if (getPhase() != 1 || getState() == ACT) return;
        brain().clear();
        clearHazards();
        moveEnded(null, true);
        act = ACT_ENCASE;
        setState(ACT);
        setFlag(PINNED, true);
        // A rebuke queued before the threshold is dropped so it cannot fire after the shell.
        rebukeDue = false;
        playAction("rimestep_out");
        sound(ModSounds.DAMA_HURT.get(), 2.4f, 0.8f);
        sound(ModSounds.DAMA_RIMESTEP_OUT.get(), 2f, 0.9f);
    }

    /**
     * Timeline: vanish and move at tick 13; reappear at 21 (13 + ENCASE_HIDDEN); frost bursts
     * every fourth tick after that; the shell closes at k 43, tick 64.
     */
    private void tickEncase(ServerLevel level, int t) {
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        tickField(level, 1f);
        tickHazards(level);
        Vec3 c = center();
        if (t == 13) {   // vanish, and move to the centre
            setFlag(HIDDEN, true);
            FightVfx.sprite(level, m_20182_().m_82520_(0, 1.8, 0), Sprites.RIMESTEP, 3f).send();
            Vec3 to = TeleportUtil.findFooting(level, m_6095_(), c.m_82520_(0, 0.5, 0), 4);
            // With no footing at the centre she lands on the centre point itself.
            if (to == null) to = c;
            m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            halt();
        }
        int k = t - 13 - ENCASE_HIDDEN;
        if (k == 0) {
            setFlag(HIDDEN, false);
            // She faces her target, or a random combatant when she has none.
            LivingEntity face = m_5448_() != null ? m_5448_() : another(null);
            if (face != null) faceNow(face.m_20182_());
            playAction("encase");
            sound(ModSounds.DAMA_ENCASE.get(), 3f, 1f);
            say(level, "message.melvadex.dama.encase");
            FightVfx.sprite(level, m_20182_().m_82520_(0, 1.8, 0), Sprites.FROST_BURST, 3f).send();
        }
        if (k > 0 && k < 43 && k % 4 == 0) {
            Vfx.burst(level, m_20182_().m_82520_(0, 2.2, 0), 10, 0.14f, 5f, 21, 4).color(0xFFC8F1FF).send();
        }
        if (k == 43) {   // the shell closes and pushes back anyone close
            setFlag(CHRYSALIS, true);
            // For example, a party of three gives 120 + 120 = 240 strength.
            float strength = 120f + perExtra(60);
            shield.begin(strength, 120, 1500);
            shieldBroken = false;
            f_19804_.m_135381_(DATA_SHIELD, 1f);
            act = ACT_CHRYSALIS;
            // stateTicks is reset so tickChrysalis starts counting from 0.
            stateTicks = 0;
            chrysalisCast = 0;
            chrysalisCastIn = 80;
            mothIn = 20;
            Vec3 p = m_20182_();
            Vfx.shockwave(level, p.m_82520_(0, 0.1, 0), 0.5f, 8f, 1.6f).color(0xFFC8F1FF).color2(0xFF3C8DBF)
                    .duration(16).send();
            ScreenFx.shake(level, p, 1f, 12, 48);
            // Everything within 4 is pushed out as the shell closes.
            for (LivingEntity e : Hits.inRadius(this, p, 4, 4)) Hits.shove(e, p, 1, 0.3);
            for (ServerPlayer player : combatants()) {
                player.m_5661_(Component.m_237115_("message.melvadex.dama.chrysalis_hint")
                        .m_130940_(ChatFormatting.GOLD), false);
            }
        }
    }

    /** Inside the shell she summons moths and casts in a rotation until the shell is worn out or broken. */
    private void tickChrysalis(ServerLevel level, int t) {
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        // The gauge runs at pace 3 inside the shell.
        List<ServerPlayer> party = tickField(level, 3f);
        tickHazards(level);
        if (f_19797_ % 40 == 0) scaleForParty(0.2);
        // Unlike tickBattle, this count ignores whether the brain is passive.
        if (hooks == null) {
            lonely = nobodyFighting(party) ? lonely + 1 : 0;
            if (lonely > 120) {
                beginWithdraw(level);
                return;
            }
        }
        moths.removeIf(moth -> !moth.m_6084_());
        // At most three moths at once, one per 60 ticks, and only with someone on the floor.
        if (moths.size() < 3 && --mothIn <= 0 && !party.isEmpty()) {
            mothIn = 60;
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            // For example, radius 18 places moths 6 to 14 blocks out and radius 10 places them 6
            // to 8 out.
            double offset = 6 + f_19796_.m_188500_() * Math.max(2, arenaRadius - 10);
            Vec3 c = center();
            moths.add(DamaSpells.moth(this, floorAt(new Vec3(c.f_82479_ + Math.cos(angle) * offset, c.f_82480_,
                    c.f_82481_ + Math.sin(angle) * offset)).m_82520_(0, 1.4, 0)));
        }
        if (!party.isEmpty() && --chrysalisCastIn <= 0) {
            DamaDifficulty d = difficulty();
            // For example, a difficulty pace of 0.8 gives round(104) = 104 ticks between casts.
            chrysalisCastIn = Math.round(130f * d.pace);
            LivingEntity target = another(null);
            if (target != null) {
                // The cast rotates volley, corolla, lotuses, advancing only when a target exists.
                switch (chrysalisCast++ % 3) {
                    case 0 -> DamaSpells.volley(this, 8, 7);
                    case 1 -> {
                        DamaSpells.corolla(this, floorAt(target.m_20182_()), 6, 5.0, 24, f_19796_.m_188501_() * 60f);
                        LivingEntity second = another(target);
                        // The second corolla lands on another player, or 5 blocks ahead of the
                        // target's facing when there is no other. It fires 16 ticks later, kept 2
                        // blocks inside the edge.
                        Vec3 where = second != null && second != target ? floorAt(second.m_20182_())
                                : floorAt(target.m_20182_().m_82549_(Vec3.m_82498_(0f, target.m_146908_()).m_82490_(5)));
                        addHazard(DamaSpells.after(16, () -> DamaSpells.corolla(this, keep(where, 2), 6, 5.0, 24, 30f)));
                    }
                    default -> DamaSpells.scatterLotuses(this, 5 + perExtra(2));
                }
            }
        }
        if (t % 30 == 0) {
            Vfx.burst(level, m_20182_().m_82520_(0, 2.4, 0), 6, 0.05f, 2.6f, 21, 5).color(0xFFC8F1FF).send();
        }
        boolean out = shield.tick();
        float f = shield.fraction();
        float shown = f_19804_.m_135370_(DATA_SHIELD);
        if (Math.abs(f - shown) > 0.01f) {
            // a crack each time the shell passes a third
            if ((int) (shown * 3f - 0.001f) != (int) (f * 3f - 0.001f) && f > 0f) {
                sound(ModSounds.DAMA_CHRYSALIS_CRACK.get(), 2.4f, 1f);
                ScreenFx.shake(level, m_20182_(), 0.6f, 8, 32);
            }
            f_19804_.m_135381_(DATA_SHIELD, f);
        }
        // Wearing out and breaking both lead to the emergence.
        if (out || shieldBroken) beginEmergence(level);
    }

    /** Fire damage, a burning arrow, a fireball, or a wielder with fire aspect or the Emberbrand. */
    private boolean carriesFire(DamageSource source) {
        if (FightDamage.isFire(source)) return true;
        Entity direct = source.m_7640_();
        if (direct instanceof AbstractArrow arrow && arrow.m_6060_()) return true;
        if (direct instanceof Fireball) return true;
        return direct instanceof LivingEntity living
                && (EnchantmentHelper.m_44914_(living) > 0
                || living.m_21205_().m_150930_(ModItems.EMBERBRAND.get()));
    }

    /** Cold damage, or a wielder of the Rimefang. */
    private boolean carriesFrost(DamageSource source) {
        if (FightDamage.isCold(source)) return true;
        return source.m_7640_() instanceof LivingEntity living
                && living.m_21205_().m_150930_(ModItems.RIMEFANG.get());
    }

    /** A blow on the shell: fire wears it hard, anything else barely; a Borrowed Ember is spent for extra wear. */
    private void strikeShell(DamageSource source, float amount) {
        if (!(m_9236_() instanceof ServerLevel level) || !shield.active()) return;
        boolean fire = carriesFire(source);
        // For example, a fire blow of 20 wears 30 and any other blow of 20 wears 5.
        float wear = fire ? amount * 1.5f : amount * 0.25f;
        boolean borrowed = false;
        // the effects show on the side of the shell facing the striker
        Vec3 crack = m_20182_().m_82520_(0, 2.4, 0);
        if (source.m_7639_() instanceof ServerPlayer player) {
            // A Borrowed Ember is spent on the blow, adding 30 wear and awarding the advancement.
            if (player.m_21023_(ModEffects.BORROWED_EMBER.get())) {
                player.m_21195_(ModEffects.BORROWED_EMBER.get());
                wear += 30;
                borrowed = true;
                ModAdvancements.award(player, "dama_ember");
            } else if (!fire) {
                player.m_5661_(Component.m_237115_("message.melvadex.dama.chrysalis_weak")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            // The direction is flattened to the ground plane, and skipped when the player stands
            // almost on top of her.
            Vec3 dir = player.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            if (dir.m_82556_() > 0.01) crack = crack.m_82549_(dir.m_82541_().m_82490_(1.3));
        }
        if (!borrowed && !fire) {
            sound(ModSounds.DAMA_CHRYSALIS_HIT.get(), 1.6f, 0.9f + f_19796_.m_188501_() * 0.2f);
            FightVfx.sprite(level, crack, Sprites.SHARD_HIT, 1.4f).send();
        } else {
            sound(ModSounds.DAMA_CHRYSALIS_EMBER.get(), borrowed ? 2.4f : 1.8f, borrowed ? 1f : 1.15f);
            FightVfx.sprite(level, crack, Sprites.FIRE_BURST, borrowed ? 2.4f : 1.4f).send();
            if (borrowed) ScreenFx.shake(level, crack, 0.7f, 8, 24);
        }
        // Breaking here only sets the flag; the emergence starts from tickChrysalis.
        if (shield.wear(wear)) shieldBroken = true;
    }

    // ---------------------------------------------------------------------- the emergence

    private void beginEmergence(ServerLevel level) {
        // The synced shell drops to 0 at once so the client shows it gone.
        shield.end();
        f_19804_.m_135381_(DATA_SHIELD, 0f);
        act = ACT_EMERGE;
        stateTicks = 0;
        clearHazards();
        clearProps(level);
        zones.clearAll(level, center());
        // She turns to face along homeYaw, the way the arena was set.
        faceNow(m_20182_().m_82549_(Vec3.m_82498_(0f, homeYaw).m_82490_(4)));
        sound(ModSounds.DAMA_CHRYSALIS_CRACK.get(), 3f, 0.8f);
        List<ServerPlayer> near = audience(level, 64);
        // Only this cinematic needs both the encounter flag and the config.
        if (tellsStories()) {
            CinematicPacket packet = new CinematicPacket("dama_transform", m_20185_(), m_20186_(), m_20189_(),
                    m_146908_(), m_19879_());
            for (ServerPlayer player : near) CWNetwork.sendTo(player, packet);
        }
        for (ServerPlayer player : near) player.m_7292_(held(127));
    }

    private void tickEmerge(ServerLevel level, int t) {
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        Vec3 c = m_20182_();
        Vec3 mid = c.m_82520_(0, 2.6, 0);
        // At tick 3 every gauge is zeroed and anyone inside the ring is moved out to it. For
        // example, radius 18 gives a ring of 12 and radius 12 a ring of 9.
        if (t == 3) {   // clear every gauge and move anyone close out to a ring around her
            List<ServerPlayer> party = combatants();
            double ring = Math.min(12, arenaRadius - 3);
            for (int i = 0; i < party.size(); i++) {
                ServerPlayer player = party.get(i);
                gauge.set(player, 0f);
                Vec3 d = player.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                // A player standing on her gets a direction from her yaw plus 70° per list index,
                // so several such players spread out.
                d = d.m_82556_() < 0.01 ? Vec3.m_82498_(0f, m_146908_() + i * 70f) : d.m_82541_();
                Vec3 spot = TeleportUtil.findFooting(level, player.m_6095_(),
                        c.m_82549_(d.m_82490_(ring)).m_82520_(0, 0.5, 0), 5);
                // Only players more than 1.5 inside the ring move, and only when footing is found.
                if (spot != null && Hits.flat(player.m_20182_(), c) < ring - 1.5) {
                    player.m_8999_(level, spot.f_82479_, spot.f_82480_, spot.f_82481_, Hits.yawTo(spot, c), 0f);
                }
            }
        }
        if (t < SHATTER_AT && t % 3 == 0) {
            Vfx.burst(level, mid, 6, 0.2f, 1.6f, 2, 0).color(0xFFFFB347).send();
            if (t % 9 == 0) {
                FightVfx.sprite(level, mid.m_82520_((f_19796_.m_188501_() - 0.5) * 2.4, (f_19796_.m_188501_() - 0.5) * 3,
                        (f_19796_.m_188501_() - 0.5) * 2.4), Sprites.EMBER_HIT, 1.6f).send();
                sound(ModSounds.DAMA_CHRYSALIS_EMBER.get(), 1.8f, 0.8f + t * 0.02f);
            }
        }
        // The shatter: phase 2, heat gauge, a fresh damage cap, living censers switched to mode 1
        // and restored, a new set only if none stand, and the arena's onPhaseTwo.
        if (t == SHATTER_AT) {
            setFlag(CHRYSALIS, false);
            setPhase(2);
            m_6210_();
            gauge.setKind(HEAT_ZONE);
            gauge.rules.warnSound = ModSounds.DAMA_GAUGE_WARN_HEAT;
            gauge.rules.fullSound = ModSounds.DAMA_GAUGE_FULL_HEAT;
            cap.reset();
            for (CounterBeacon censer : censers) {
                if (censer.m_6084_()) {
                    censer.setMode(1);
                    censer.restore();
                }
            }
            if (censers.isEmpty()) raiseCensers(level);
            playAction("emerge");
            sound(ModSounds.DAMA_CHRYSALIS_SHATTER.get(), 3.4f, 1f);
            sound(ModSounds.DAMA_EMERGE.get(), 3.2f, 1f);
            FightVfx.sprite(level, mid, Sprites.CHRYSALIS_SHATTER, 2.2f).range(96).send();
            Vfx.burst(level, mid, 90, 0.6f, 1f, 4, 0).color(0xFFC8F1FF).send();
            Vfx.burst(level, mid, 70, 0.45f, 1f, 2, 0).color(0xFFFFB347).send();
            FightVfx.wave(level, c, 0.8f, 1.1f, (int) Math.ceil(arenaRadius / 1.1) + 2, true).send();
            ScreenFx.impactFrame(level, mid, 56, 0xFFE2B0, 2);
            ScreenFx.shake(level, c, 1.8f, 18, 56);
            if (hooks != null) hooks.onPhaseTwo(this);
        }
        int k = t - SHATTER_AT;
        if (k == 27) {
            sound(ModSounds.DAMA_WINGS_OPEN.get(), 3f, 1f);
            FightVfx.sprite(level, c.m_82520_(0, 4.2, 0), Sprites.WINGS_FLARE, 1.1f).range(96).send();
            Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 0.6f, 14f, 1.2f).color(0xFFFFB347).color2(0xFFB3201C)
                    .duration(18).send();
            ScreenFx.shake(level, c, 1f, 10, 48);
            say(level, "message.melvadex.dama.emerge");
            for (ServerPlayer player : audience(level, 72)) {
                ScreenFx.title(player, 0, Component.m_237115_(NAME + ".name2"),
                        Component.m_237115_(NAME + ".epithet2"), 110);
            }
        }
        if (k > 0 && k % 5 == 0) {
            Vfx.burst(level, mid, 5, 0.1f, 2.4f, 2, 2).color(0xFFFFB347).send();
        }
        // At k 55 (tick 89) she is released from the pin and waits for the party.
        if (k >= 55) {
            act = ACT_AWAIT;
            stateTicks = 0;
            setFlag(AWAITING, true);
            setFlag(PINNED, false);
            waltzClock = 0;
        }
    }

    /** She waits, turning to her target, until someone comes within nine blocks, a hit lands, or eight seconds pass. */
    private void tickAwait(ServerLevel level, int t) {
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        // The field still runs, with a pace of 0 for the gauge.
        List<ServerPlayer> party = tickField(level, 0f);
        // 160 ticks is eight seconds.
        boolean come = t > 160;
        for (ServerPlayer player : party) {
            if (player.m_20280_(this) < 81) {
                come = true;
                m_6710_(player);
            }
        }
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_()) turnToward(target.m_20182_(), 6f);
        // adjustDamage clears AWAITING on a hit, so a hit also ends the wait.
        if (come || !hasFlag(AWAITING)) {
            setFlag(AWAITING, false);
            act = ACT_NONE;
            setState(FIGHT);
            brain().delay(6);
        }
    }

    // ---------------------------------------------------------------------- the last measure

    private void beginLastMeasure(ServerLevel level) {
        // The brain is cleared and moveEnded resets the flags before the act starts.
        brain().clear();
        moveEnded(null, true);
        act = ACT_LAST;
        setState(ACT);
        setFlag(PINNED, true);
        playAction("last_measure");
        sound(ModSounds.DAMA_LAST_MEASURE.get(), 3.2f, 1f);
    }

    private void tickLastMeasure(ServerLevel level, int t) {
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        tickField(level, 0f);
        tickHazards(level);
        Vec3 c = m_20182_();
        if (t == 11) say(level, "message.melvadex.dama.last1");
        // Phase 3 starts at tick 25 with a push of everything within 6.
        if (t == 25) {
            setPhase(3);
            FightVfx.sprite(level, c.m_82520_(0, 4.2, 0), Sprites.WINGS_FLARE, 1.25f).range(96).send();
            Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 0.6f, 16f, 1.6f).color(0xFFFFB347).color2(0xFFB3201C)
                    .duration(18).send();
            ScreenFx.impactFrame(level, c, 48, 0xFFB347, 2);
            ScreenFx.shake(level, c, 1.4f, 14, 48);
            for (LivingEntity e : Hits.inRadius(this, c, 6, 4)) Hits.shove(e, c, 1.2, 0.35);
            say(level, "message.melvadex.dama.last2");
            for (ServerPlayer player : audience(level, 72)) {
                ScreenFx.title(player, 4, Component.m_237115_(NAME + ".phase3"),
                        Component.m_237115_(NAME + ".phase3.sub"), 80);
            }
        }
        // At tick 47 the fight resumes and the waltz is forced as her first move.
        if (t >= 47) {
            setFlag(PINNED, false);
            act = ACT_NONE;
            setState(FIGHT);
            waltzClock = 0;
            brain().force("unfinished_waltz");
        }
    }

    // ---------------------------------------------------------------------- withdrawal

    private void beginWithdraw(ServerLevel level) {
        // The fight is torn down before the state changes, so censers, zones, gauges, props and
        // the shell never outlive the encounter.
        resetEncounter();
        moveEnded(null, true);
        cleanUp(level);
        act = ACT_NONE;
        lonely = 0;
        fightTicks = 0;
        setState(WITHDRAW);
        setFlag(PINNED, true);
        sound((isEmber() ? ModSounds.DAMA_VEIL_OUT : ModSounds.DAMA_RIMESTEP_OUT).get(), 2f, 0.8f);
        FightVfx.sprite(level, m_20182_().m_82520_(0, 1.8, 0), Sprites.RIMESTEP, 3f).send();
    }

    /** She vanishes, then returns home in her first form, dormant. */
    private void tickWithdraw(ServerLevel level, int t) {
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        // Hidden at tick 8; at 26 she is back home, in phase 1 and dormant.
        if (t == 8) setFlag(HIDDEN, true);
        if (t < 26) return;
        setPhase(1);
        m_6210_();
        if (home != null) {
            Vec3 h = Vec3.m_82539_(home);
            m_6021_(h.f_82479_, h.f_82480_, h.f_82481_);
            m_146922_(homeYaw);
            f_20883_ = homeYaw;
        }
        setFlag(HIDDEN, false);
        setFlag(PINNED, false);
        setState(DORMANT);
    }

    /** Remove everything the fight left: censers, zones, gauges, hazards, props, the shell and borrowed embers. */
    private void cleanUp(ServerLevel level) {
        dismissCensers();
        zones.clearAll(level, center());
        gauge.clear(level);
        clearHazards();
        clearProps(level);
        shield.end();
        // The synced shell goes back to full so the next chrysalis starts from a whole shell.
        f_19804_.m_135381_(DATA_SHIELD, 1f);
        for (ServerPlayer player : level.m_6907_()) {
            // Borrowed Embers are taken from players within 96 of the centre, so none carry into
            // another attempt.
            if (player.m_21023_(ModEffects.BORROWED_EMBER.get()) && player.m_20238_(center()) < 96 * 96) {
                player.m_21195_(ModEffects.BORROWED_EMBER.get());
            }
        }
    }

    private void clearProps(ServerLevel level) {
        Vec3 c = center();
        double r = arenaRadius + 24;
        // Searched within the floor radius plus 24 sideways and 48 up and down; only her own props
        // are removed.
        for (FightProp prop : level.m_45976_(FightProp.class, new AABB(c, c).m_82377_(r, 48, r))) {
            if (prop.owner() == this) prop.m_146870_();
        }
        moths.clear();
    }

    // ---------------------------------------------------------------------- damage

    @Override
    protected boolean untouchable(DamageSource source) {
        int state = getState();
        // f_20919_ is the death counter that m_6153_ advances, so a dying boss takes no more
        // damage.
        if (f_20919_ > 0 || state == INTRO || state == WITHDRAW) return true;
        if (hasFlag(HIDDEN) || hasFlag(WALTZ) || hasFlag(GUARD)) return true;
        // in a scripted act she can only be struck in the chrysalis (the shell takes it) or while awaiting
        return state == ACT && act != ACT_CHRYSALIS && act != ACT_AWAIT;
    }

    @Override
    protected float adjustDamage(DamageSource source, float amount) {
        // Any blow while dormant wakes her with the attacker as target, and deals nothing.
        if (getState() == DORMANT) {
            // a hit wakes her but does no damage
            if (source.m_7639_() instanceof LivingEntity attacker) beginEncounter(false, attacker);
            return 0;
        }
        if (getState() == ACT && act == ACT_CHRYSALIS) { strikeShell(source, amount); return 0; }
        if (hasFlag(AWAITING)) setFlag(AWAITING, false);   // a hit ends the wait
        boolean ember = isEmber();
        // The ember form is immune to fire-typed damage, takes 1.33× from frost carriers and 0.75×
        // from other fire carriers, such as burning arrows, fireballs or fire wielders whose
        // damage is not fire-typed. For example, a Rimefang blow of 30 becomes 39.9.
        if (ember) {
            if (FightDamage.isFire(source)) return 0;             // immune to her own element
            if (carriesFrost(source)) amount *= 1.33f;
            else if (carriesFire(source)) amount *= 0.75f;
        } else {
            if (FightDamage.isCold(source)) return 0;
            if (carriesFire(source)) amount *= 1.25f;
            else if (carriesFrost(source)) amount *= 0.75f;
        }
        // The cap works from her max health and the per-form limit in the config.
        float dealt = cap.cut(amount, m_21233_(), MelvaDexConfig.damaCap(ember));
        // A rebuke is armed only in FIGHT, with rebukes enabled and the cooldown spent.
        if (cap.tripped() && MelvaDexConfig.damaRebuke() && rebukeCooldown <= 0 && getState() == FIGHT) {
            rebukeDue = true;                                     // answered with a rebuke at the next chance
        }
        return dealt;
    }

    /** Health cannot fall below the next phase's threshold until that phase begins. */
    @Override
    protected float healthFloor() {
        int form = getPhase();
        // For example, at 720 max health she cannot fall below 360 in phase 1 or below 144 in
        // phase 2, which holds her at each threshold until tickBattle starts the next phase.
        return form == 1 ? m_21233_() * 0.5f : form == 2 ? m_21233_() * 0.2f : 0f;
    }

    @Override
    protected void afterHurt(DamageSource source, float dealt, @Nullable LivingEntity attacker) {
        // A flinch needs FIGHT, an idle brain, a spent cooldown and more than 1 damage dealt.
        if (getState() == FIGHT && !brain().isBusy() && flinchCooldown <= 0 && dealt > 1) {
            flinchCooldown = 20 * 2;
            playAction(isEmber() ? "hit2" : "hit");
        }
    }

    public int cappedBlows() { return cap.trips(); }

    // ---------------------------------------------------------------------- death

    /** Credit the participants still near, plus the killer. */
    @Override
    public void m_6667_(DamageSource source) {
        // The null check means only the first death call builds the credit list.
        if (m_9236_() instanceof ServerLevel level && !m_213877_() && deathSource == null) {
            deathSource = source;
            brain().clear();
            moveEnded(null, true);
            List<ServerPlayer> credited = new ArrayList<>();
            for (UUID id : participants) {
                // Participants are looked up by UUID; each must be online, not a spectator, in
                // this level and within 96 of the centre.
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
                if (player != null && !player.m_5833_() && player.m_9236_() == level
                        && player.m_20238_(center()) < 96 * 96) credited.add(player);
            }
            // The killer is credited even if never seen on the floor.
            if (source.m_7639_() instanceof ServerPlayer killer && !credited.contains(killer)
                    && !killer.m_5833_()) credited.add(killer);
            felledBy = credited;
        }
        super.m_6667_(source);
    }

    @Override protected void m_6668_(DamageSource source) { }   // loot drops later, from the death sequence

    private void releaseLoot() {
        // Loot uses the source saved at death, at the ash tick.
        if (deathSource != null) super.m_6668_(deathSource);
    }

    /** The death sequence: in the ember form she speaks, a last moth rises and she turns to ash; the frost form
     *  skips to the ash. Loot, experience and rewards come at the ash. */
    @Override
    protected void m_6153_() {
        // m_6153_ advances the death counter itself, once per call.
        f_20919_++;
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        if (!(m_9236_() instanceof ServerLevel level)) return;
        int time = f_20919_;
        Vec3 spot = m_20182_();
        Vec3 center = spot.m_82520_(0, 2.4, 0);
        boolean ember = isEmber();

        if (time == 1) {
            barDama.remove();
            barEmber.remove();
            cleanUp(level);
            // The frost form gets no scene: the counter jumps to 114 and the next call reaches the
            // ash at 115.
            if (!ember) {   // no death scene for the frost form: the next tick reaches the ash
                setFlag(SPENT, true);
                FightVfx.sprite(level, center, Sprites.FROST_BURST, 4f).send();
                sound(ModSounds.DAMA_RIMESTEP_OUT.get(), 2.4f, 0.7f);
                f_20919_ = DEATH_TICKS - 71;
                return;
            }
            sound(ModSounds.DAMA_DEATH.get(), 3.4f, 1f);
            if (MelvaDexConfig.damaCinematics()) {
                CinematicPacket packet = new CinematicPacket("dama_death", spot.f_82479_, spot.f_82480_, spot.f_82481_,
                        m_146908_(), m_19879_());
                for (ServerPlayer viewer : audience(level, 72)) CWNetwork.sendTo(viewer, packet);
            }
            // Viewers are protected for the whole 185-tick sequence.
            for (ServerPlayer viewer : audience(level, 72)) viewer.m_7292_(held(DEATH_TICKS));
            ScreenFx.impactFrame(level, center, 56, 0xFFFFFF, 2);
            ScreenFx.shake(level, spot, 1.6f, 16, 56);
            FightVfx.sprite(level, center, Sprites.FIRE_BURST, 4f).send();
        }

        // The ember scene: embers every fourth tick, the first line at 35, the last moth at 47,
        // the second line at 79, the ash sound at 87 and ash puffs every other tick after that.
        if (ember && time < 115) {
            if (time % 4 == 0) {
                Vfx.burst(level, spot.m_82520_((f_19796_.m_188501_() - 0.5) * 3, 0.6 + f_19796_.m_188501_() * 2.6,
                        (f_19796_.m_188501_() - 0.5) * 3), 3, 0.05f, 0.4f, 2, 2).color(0xFFFFB347).send();
            }
            if (time == 35) {
                say(level, "message.melvadex.dama.death1");
                Vfx.shockwave(level, spot.m_82520_(0, 0.1, 0), 0.4f, 8, 0.5f)
                        .color(0xFFB3201C).color2(0xFF3A3A42).duration(30).send();
            }
            if (time == 47) {
                DamaSpells.lastMoth(this, spot);
                sound(ModSounds.DAMA_ALDRIC.get(), 2.6f, 1f);
            }
            if (time == 79) say(level, "message.melvadex.dama.death2");
            if (time == 87) sound(ModSounds.DAMA_ASH.get(), 3f, 1f);
            if (time > 87 && time % 2 == 0) {
                Vfx.burst(level, spot.m_82520_(0, 1.2, 0), 8, 0.12f, 1.4f, 11, 2).color(0xFF6B6B76).send();
            }
        }
        // Tick 115: loot, 700 experience, rewards, the arena's onDefeated and the titles for every
        // credited player.
        if (time == 115) {
            setFlag(SPENT, true);
            if (ember) {
                Vfx.burst(level, spot.m_82520_(0, 1.0, 0), 120, 0.35f, 1.6f, 11, 0).color(0xFFA9A9B3).send();
                Vfx.burst(level, spot.m_82520_(0, 1.4, 0), 40, 0.1f, 2f, 2, 2).color(0xFFFFB347).send();
                for (int i = 0; i < 9; i++) {
                    FightVfx.sprite(level, spot.m_82520_((f_19796_.m_188501_() - 0.5) * 5, 0.6 + f_19796_.m_188501_() * 3, (f_19796_.m_188501_() - 0.5) * 5), Sprites.MOTH_TAKE, 1.4f).send();
                }
            }
            releaseLoot();
            ExperienceOrb.m_147082_(level, spot.m_82520_(0, 1, 0), 700);
            DamaRewards.give(level, this, felledBy);
            if (hooks != null) hooks.onDefeated(this, felledBy);
            for (ServerPlayer player : felledBy) {
                ScreenFx.title(player, 3, Component.m_237115_("title.melvadex.dama.felled"),
                        Component.m_237115_("title.melvadex.dama.felled.sub"), 160);
            }
            felledBy = List.of();
        }
        // She is removed at 185, unless she is already gone.
        if (time >= DEATH_TICKS && !m_213877_()) m_142687_(Entity.RemovalReason.KILLED);
    }

    // ---------------------------------------------------------------------- debug hooks

    public void debugKill(@Nullable Player admin) {
        if (!m_6084_()) return;
        // An admin who kills her is recorded as a participant so they are credited.
        if (admin instanceof ServerPlayer killer) participants.add(killer.m_20148_());
        m_6598_(admin);
        m_21153_(0);
        // The source comes from the admin when there is one; otherwise a source without an
        // attacker is used.
        m_6667_(admin != null ? m_269291_().m_269075_(admin) : m_269291_().m_287172_());
    }

    /** Ready her for combat without the intro. */
    public void debugReady() {
        // Works only from DORMANT or INTRO. Unlike beginEncounter it does not reset the cap, the
        // gauge kind or the phase.
        if (getState() != DORMANT && getState() != INTRO) return;
        if (home == null) { home = m_20183_(); homeYaw = m_146908_(); }
        takeDifficulty();
        gauge.rules.warnSound = ModSounds.DAMA_GAUGE_WARN_COLD;
        gauge.rules.fullSound = ModSounds.DAMA_GAUGE_FULL_COLD;
        setState(FIGHT);
        if (m_9236_() instanceof ServerLevel level) fightBegins(level);
    }

    /** Jump to a phase; with {@code shatter}, play the chrysalis or the last measure instead of switching at once. */
    public void debugPhase(int phase, boolean shatter) {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        debugReady();
        if (getState() != FIGHT) return;

        // Health is only ever lowered, to the threshold. Without shatter, phase 3 from phase 1
        // passes through both blocks in one call (1 to 2 to 3); with shatter, phase 3 switches
        // straight to 2 and then plays the last measure.
        if (phase >= 2 && getPhase() == 1) {
            m_21153_(Math.min(m_21223_(), m_21233_() * FORM2_AT));
            if (shatter && phase == 2) {
                beginChrysalis(level);
                return;
            }
            brain().clear();
            setPhase(2);
            m_6210_();
            zones.clearAll(level, center());
            gauge.setKind(HEAT_ZONE);
            gauge.rules.warnSound = ModSounds.DAMA_GAUGE_WARN_HEAT;
            gauge.rules.fullSound = ModSounds.DAMA_GAUGE_FULL_HEAT;
            for (CounterBeacon censer : censers) {
                if (censer.m_6084_()) {
                    censer.setMode(1);
                    censer.restore();
                }
            }
            if (hooks != null) hooks.onPhaseTwo(this);
        }
        if (phase >= 3 && getPhase() == 2) {
            m_21153_(Math.min(m_21223_(), m_21233_() * LAST_AT));
            if (shatter) {
                beginLastMeasure(level);
                return;
            }
            setPhase(3);
        }
        // Going back to phase 1 restores full health, the cold gauge and cold censers.
        if (phase == 1 && getPhase() != 1) {
            brain().clear();
            setPhase(1);
            m_6210_();
            m_21153_(m_21233_());
            zones.clearAll(level, center());
            gauge.setKind(COLD_ZONE);
            for (CounterBeacon censer : censers) {
                if (censer.m_6084_()) {
                    censer.setMode(0);
                    censer.restore();
                }
            }
        }
    }

    /** Break the chrysalis shell on its next tick. */
    public void debugBreakShell() {
        // The shell breaks on the chrysalis's next tick, not at once.
        if (act == ACT_CHRYSALIS && getState() == ACT) shieldBroken = true;
    }

    /** Withdraw her from the fight as if the party had left. */
    public void debugReset() {
        if (!m_6084_() || getState() == DORMANT || getState() == WITHDRAW || !(m_9236_() instanceof ServerLevel level)) return;
        beginWithdraw(level);
    }

    /** Move her to a point, facing a yaw. */
    public void debugPlace(Vec3 landing, float arenaYaw) {
        brain().clear();
        clearHazards();
        halt();
        m_20242_(false);
        m_7678_(landing.f_82479_, landing.f_82480_, landing.f_82481_, arenaYaw, 0);
        f_20884_ = arenaYaw;
        f_20883_ = arenaYaw;
        f_20886_ = arenaYaw;
        f_20885_ = arenaYaw;
        brain().delay(4);
    }

    /** Send one of her cinematics to everyone near. */
    public void debugCinematic(ServerLevel level, String phase) {
        CinematicPacket packet = new CinematicPacket("dama_" + phase, m_20185_(), m_20186_(), m_20189_(),
                m_146908_(), m_19879_());
        for (ServerPlayer viewer : audience(level, 72)) CWNetwork.sendTo(viewer, packet);
    }

    public void debugGauge(ServerPlayer player, float percent) {
        gauge.set(player, percent);
    }

    public float gaugeOf(Player player) {
        return gauge.get(player);
    }

    public int zoneCount() {
        return zones.count();
    }

    public int fightTicks() {
        return fightTicks;
    }

    public int act() {
        return act;
    }

    public float shellLeft() {
        return shield.active() ? shield.fraction() : 0;
    }

    /** Raise the censers anew, or shatter the standing ones. */
    public void debugCensers(boolean raise) {
        if (!(m_9236_() instanceof ServerLevel level) || isDormant()) return;
        if (raise) raiseCensers(level);
        else for (CounterBeacon beacon : new ArrayList<>(censers)) {
            if (beacon.m_6084_()) beacon.shatter(null);
        }
    }

    /** Summon three moths around the centre while she is in the chrysalis; false outside it. */
    public boolean debugMoths() {
        // Three moths 5 to 10 blocks from the centre, without the cap of three that tickChrysalis
        // keeps.
        if (act != ACT_CHRYSALIS || getState() != ACT) return false;
        Vec3 center = center();
        for (int i = 0; i < 3; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            double offset = 5 + f_19796_.m_188500_() * 5;
            moths.add(DamaSpells.moth(this, floorAt(new Vec3(center.f_82479_ + Math.cos(angle) * offset, center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * offset)).m_82520_(0, 1.4, 0)));
        }
        return true;
    }

    /** Force her rebuke now. */
    public void debugRebuke() {
        // Skips the cooldown and the cap trip and clears any running move.
        if (getState() != FIGHT) return;
        brain().clear();
        brain().force(isEmber() ? "rebuke2" : "rebuke");
    }

    /** Play one named one-shot of the current form and return its tick marks, read by reflection from
     *  DamaAnims or EmberAnims; each mark flashes a star and a line when its tick comes. */
    @Nullable
    public String debugAnim(String name) {
        boolean ashenOne = Arrays.asList(EmberAnims.ONE_SHOTS).contains(name);
        boolean steelOne = Arrays.asList(DamaAnims.ONE_SHOTS).contains(name);
        // The name must be in the current form's list; a clip of the other form returns null.
        if (!(m_9236_() instanceof ServerLevel level) || !(steelOne || ashenOne) || ashenOne != isEmber()) return null;
        if (isDormant()) debugReady();
        if (getState() != FIGHT) return null;

        // The brain is left passive, so she stays still after the test.
        brain().setPassive(true);
        brain().clear();
        playAction(name);
        // For example, the name "spin" matches public int fields "SPIN_HIT" and "SPIN_LEN": "hit"
        // becomes a timed mark and "len" sets the delay.
        String key = name.toUpperCase(Locale.ROOT) + "_";
        StringBuilder marks = new StringBuilder(name).append(':');
        int len = 20;
        // Only public fields are seen; an unreadable one is skipped.
        for (Field field : (ashenOne ? EmberAnims.class : DamaAnims.class).getFields()) {
            if (!field.getName().startsWith(key) || field.getType() != int.class) continue;
            String label = field.getName().substring(key.length()).toLowerCase(Locale.ROOT);
            int tick;
            try { tick = field.getInt(null); } catch (IllegalAccessException e) { continue; }
            marks.append(' ').append(label).append('=').append(tick);
            if (label.equals("len")) { len = tick; continue; }
            addHazard(DamaSpells.after(tick, () -> {
                FightVfx.sprite(level, m_20182_().m_82520_(0, m_20206_() + 0.7, 0),
                        Sprites.IMPACT_STAR, 1.8f).send();
                for (ServerPlayer p : audience(level, 32)) {
                    p.m_5661_(Component.m_237113_(name + ": " + label + " (tick " + tick + ")")
                            .m_130940_(ChatFormatting.YELLOW), true);
                }
            }));
        }
        // The brain waits the clip's length plus 10, or 30 when no length field exists.
        brain().delay(len + 10);
        return marks.toString();
    }

    /** Force the Unfinished Waltz in the ember form. */
    public void debugWaltz() {
        // Only in the ember form and in FIGHT.
        if (!isEmber() || getState() != FIGHT) return;
        waltzClock = 0;
        brain().force("unfinished_waltz");
    }

    // ---------------------------------------------------------------------- sounds

    @Override protected SoundEvent m_7975_(DamageSource source) {
        // The hurt sound depends on the form.
        return (isEmber() ? ModSounds.DAMA_HURT2 : ModSounds.DAMA_HURT).get();
    }

    @Override protected SoundEvent m_5592_() {
        return null;
    }

    @Override protected void m_7355_(BlockPos pos, BlockState state) { }

    // ---------------------------------------------------------------------- bars, persistence, vanilla behaviour

    @Override
    public void m_6452_(ServerPlayer player) {
        // Both bars stop showing to the player; only one of them was visible.
        super.m_6452_(player);
        barDama.stopSeenBy(player);
        barEmber.stopSeenBy(player);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Both bars go away and, on the server, cleanUp runs before removal, so a removed boss
        // leaves no censers, zones or gauges behind.
        barDama.remove();
        barEmber.remove();
        if (m_9236_() instanceof ServerLevel level) cleanUp(level);
        super.m_142687_(reason);
    }

    /** Culling box, wider for the ember form. */
    @Override
    public AABB m_6921_() {
        return m_20191_().m_82377_(isEmber() ? 6.5 : 2, 2.5, isEmber() ? 6.5 : 2);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // True only when dormant without hooks; m_7378_ reads it back as keepDormant.
        tag.m_128379_("DamaDormant", getState() == DORMANT && hooks == null);
        tag.m_128347_("DamaRadius", arenaRadius);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The first serverTick after a load acts on this flag.
        fromDisk = tag.m_128403_("UUID");
        keepDormant = tag.m_128471_("DamaDormant");
        if (tag.m_128441_("DamaRadius")) arenaRadius = tag.m_128459_("DamaRadius");
        // Whatever state was saved, she loads in phase 1 and dormant.
        setPhase(1);
        setState(DORMANT);
    }

    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity entity) { }
    @Override public boolean m_6785_(double d) { return false; }
    @Override public boolean m_142535_(float distance, float mult, DamageSource source) { return false; }
    @Override public boolean m_7301_(MobEffectInstance effect) { return false; }
    @Override public boolean m_142079_() { return false; }
    @Override public boolean m_6573_(Player player) { return false; }
    @Override public boolean m_7998_(Entity vehicle, boolean force) { return false; }
    @Override public boolean m_6072_() { return false; }
    @Override public boolean m_6063_() { return false; }
    @Override public boolean m_203441_(FluidState fluid) { return false; }

    @Override
    public boolean m_6673_(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268581_)
                || source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268613_)
                || super.m_6673_(source);
    }

    /** Her props of one look around the arena. */
    public int propCount(PropLook look) {
        // Counts her props of one look in the same box clearProps searches.
        int n = 0;
        Vec3 c = center();
        double r = arenaRadius + 24;
        for (FightProp prop : m_9236_().m_45976_(FightProp.class, new AABB(c, c).m_82377_(r, 48, r))) {
            if (prop.owner() == this && prop.look() == look) n++;
        }
        return n;
    }

    /** Callbacks from her to the arena that placed her. */
    public interface ArenaHooks {
        /**
         * Called at the shatter and by debugPhase when jumping to phase 2.
         */
        void onPhaseTwo(DamaEntity dama);

        /**
         * Called at the ash with the credited players.
         */
        void onDefeated(DamaEntity dama, List<ServerPlayer> felledBy);

        /**
         * Read on each raiseCensers; fewer than four spots are ignored in favour of the square.
         */
        List<BlockPos> censerSpots();
    }
}
