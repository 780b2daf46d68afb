/*
 * Drives a boss mob through a state number that serverTick dispatches on: 0 dormant, 1 waking, 2
 * fighting, 3 changing phase, 4 staggered and 5 walking home, while the scripted death runs
 * separately in m_6153_. The room around home is scanned once per fight into three position lists
 * (braziers, tombs, fog gates), which the light, choir and room helpers all read lazily through
 * scanArena. Waking seals the gates, the phase change puts the braziers out and opens every tomb,
 * and the walk home, the end of the death script or a scanned removal restore the room. Move
 * choice is shaped by weigh and onTrouble, and damage by untouchable, adjustDamage and
 * healthFloor, so phase 1 ends at exactly half health.
 */
package com.melvadex.entity.keeper;

import com.melvadex.block.CryptBrazierBlock;
import com.melvadex.block.FogGateBlock;
import com.melvadex.block.GraveGlowBlock;
import com.melvadex.block.TombSlabBlock;
import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.combat.MiniBossBar;
import com.melvadex.entity.crypt.HollowChoristerEntity;
import com.melvadex.fight.fx.KeeperFx;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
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
 * The Crypt Keeper mini-boss. He wakes when challenged, seals the fog gates of his
 * room, raises a choir of skeletons from the tombs along the walls and enters a
 * second phase at half health. If nobody fights him he walks home, restores the
 * room and returns to his vigil.
 */
public class CryptKeeperEntity extends CombatMob {

    /**
     * Translation key for the boss bar name; with the suffixes .title, .sub, .phase2 and
     * .phase2.sub it also keys the on-screen titles.
     */
    public static final String NAME = "boss.melvadex.crypt_keeper";

    // ── flags ───────────────────────────────────────────────────────────────────────
    public static final int SWINGING = 1 << 4;
    /**
     * The named flags are single bits from 16 up to 1024, apart from the raw values 1 and 4 this
     * class passes straight to hasFlag and setFlag; moveEnded and the death override both clear
     * SWINGING and FLAILING.
     */
    public static final int FLAILING = 1 << 5;
    /** Suppresses the grave glow around him. */
    public static final int DARK = 1 << 6;
    /** Set while the bell tolls. */
    public static final int TOLLING = 1 << 7;
    /** Set from phase 2 on. */
    public static final int BROKEN = 1 << 8;
    /** Set late in the death animation; suppresses the grave glow. */
    public static final int SPENT = 1 << 9;
    /** Untouchable while set. */
    public static final int FADED = 1 << 10;

    /**
     * Fraction of max health at which tickBattle starts the phase change; healthFloor pins phase-1
     * health to this same fraction.
     */
    public static final float PHASE2_AT = 0.5f;
    /**
     * In phase 2, health at or below this fraction lets tickBattle force long_night, at most once
     * per nightCooldown.
     */
    public static final float NIGHT_AT = 0.3f;

    // ── palette (ARGB ints) ─────────────────────────────────────────────────────────
    public static final int GRAVE = 0xFF74C858;
    public static final int GRAVE_PALE = 0xFFC0F29A;
    public static final int GRAVE_DEEP = 0xFF18401E;
    public static final int DUST = 0xFF4A4452;

    /**
     * Once fightTicks exceeds this and no move is running, tickBattle sets flag 4, which adds 0.12
     * to the tempo and multiplies damageScale by 1.2; the flag is saved as Enraged.
     */
    private static final int ENRAGE_TICKS = 4800; // 4 minutes
    /**
     * Tick marks of the death script: m_6153_ acts at 47, 63 and 79, the same values as
     * DEATH_TOLL, DEATH_OUT and DEATH_FALL.
     */
    public static final int DEATH_KNEE = 31;
    public static final int DEATH_TOLL = 47;
    public static final int DEATH_OUT = 63;
    public static final int DEATH_FALL = 79;
    public static final int DEATH_GONE = 91;
    /**
     * The death script drops loot and XP and removes the entity once its counter reaches this,
     * about 5.6 seconds at 20 ticks per second.
     */
    public static final int DEATH_TICKS = 112;

    /**
     * Played and held on the action controller for as long as m_21224_() is true, overriding every
     * state loop.
     */
    private static final RawAnimation DEATH = RawAnimation.begin()
            .thenPlayAndHold("animation.crypt_keeper.death");

    /**
     * Ticked from serverTick with phase, poise fraction and a pill bitmask; removed on the first
     * death tick and on removal, and m_6452_ stops a player seeing it.
     */
    private final MiniBossBar bar = new MiniBossBar(
            Component.m_237115_(NAME), BossEvent.BossBarColor.GREEN, 2, 40);

    // ── room facts, scanned once when the fight opens ───────────────────────────────
    private final List<BlockPos> braziers = new ArrayList<>();
    /**
     * Filled only by scanArena on the server; tombs keeps just slab blocks whose UPPER property is
     * false, so a tomb is listed once.
     */
    private final List<BlockPos> tombs = new ArrayList<>();
    private final List<BlockPos> gates = new ArrayList<>();
    /**
     * Guards scanArena so the 57 by 13 by 57 block scan runs once; beginAwaken and debugReady
     * clear it to rescan each fight, and the removal override restores the room only when it is
     * set.
     */
    private boolean scanned;

    // ── bookkeeping, all server-side ────────────────────────────────────────────────
    private int lonely;            // ticks with nobody fighting him
    /**
     * Reset when waking ends and when he walks home, so the enrage clock starts fresh each fight.
     */
    private int fightTicks;       // ticks in battle, for the enrage
    private int returnTicks;      // ticks spent walking home
    private int nightCooldown;    // anti-spam for the long night
    /**
     * Never below 1, since tickBattle stores at least 1; maxPoise and choirCap both grow with each
     * combatant past the first.
     */
    private int combatantsCount = 1;
    /**
     * Counts consecutive battle ticks the target stands in brazier light and drops to 0 on the
     * first tick it does not, which is what weigh's 60-tick snuff threshold reads.
     */
    private int campTicks;        // ticks the target has stood in brazier light
    /**
     * Kept by the death override so that the drops deferred to the end of the death script use the
     * real killing source.
     */
    @Nullable private DamageSource deathSource;

    @Nullable
    public Boolean delayOverride;

    public CryptKeeperEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_21530_();
        this.m_274367_(1.1f);

        // A new keeper starts dormant (state 0) and waits for a challenger.
        setState(0);
        staggerLength = 80; // 4 seconds

        // a patient keeper: keeps his distance and closes on his terms
        brain().setFootwork(CombatBrain.measured(4.0, 99.0));
        KeeperMoves.registerAll(this);
    }

    // ── attributes ──────────────────────────────────────────────────────────────────
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 260.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22281_, 9.0)
                .m_22268_(Attributes.f_22279_, 0.085)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 40.0);
    }

    // ── CombatMob plumbing ──────────────────────────────────────────────────────────
    @Override
    protected String animPrefix() {
        return "animation.crypt_keeper.";
    }

    @Override
    protected String[] oneShots() {
        return KeeperAnims.ONE_SHOTS;
    }

    @Override
    protected int actionBlend() {
        return 3;
    }

    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch,
                        int lerpSteps, boolean teleport) {
        // While flag 1 is set (waking, phase change and death), 1 is passed in place of lerpSteps.
        super.m_6453_(x, y, z, yaw, pitch, hasFlag(1) ? 1 : lerpSteps, teleport);
    }

    @Override
    protected PlayState legsState(AnimationState<CombatMob> state) {
        float speed = getGroundSpeed(state.getPartialTick());
        // Legs idle when dormant, while m_21224_() holds, or below 0.008 ground speed; the shuffle
        // plays only in battle (state 2) with flag 1 clear, when f_20883_ and f_20884_ differ by
        // more than 1.2 after wrapping.
        if (getState() == 0 || m_21224_() || speed < 0.008f) {
            boolean shuffle = Math.abs(Mth.m_14177_(f_20883_ - f_20884_)) > 1.2f
                    && !hasFlag(1) && getState() == 2;
            state.setControllerSpeed(1f);
            return state.setAndContinue(loop(shuffle ? "shuffle" : "legs_idle"));
        }
        // The displacement since f_19854_ and f_19856_ is projected onto the heading from f_20883_
        // (degrees turned to radians by 0.017453292); a forward value below -0.01 picks the
        // backward walk.
        double dx = m_20185_() - f_19854_;
        double dz = m_20189_() - f_19856_;
        float rad = f_20883_ * 0.017453292f;
        double forward = -Mth.m_14031_(rad) * dx + Mth.m_14089_(rad) * dz;
        boolean backwards = forward < -0.01;
        float travel = backwards ? 0.9375f : 1.3542f; // distance covered per walk cycle
        // Controller speed scales ground speed by 26 over the distance per cycle, clamped to
        // 0.5–2.2: speed 0.05 walking forward gives 0.05 × 26 / 1.3542 ≈ 0.96, and backwards 0.05
        // × 26 / 0.9375 ≈ 1.39.
        state.setControllerSpeed(Mth.m_14036_(speed * 26f / travel, 0.5f, 2.2f));
        return state.setAndContinue(loop(backwards ? "walk_back" : "walk"));
    }

    @Override
    protected PlayState actionState(AnimationState<CombatMob> state) {
        if (m_21224_()) {
            return state.setAndContinue(DEATH);
        }
        // Waking, phase change, battle and the walk home all fall to the default and loop the
        // phase idle, idle2 once phase 2 has begun.
        String anim = switch (getState()) {
            case 0 -> "vigil";
            case 4 -> "staggered";
            default -> getPhase() >= 2 ? "idle2" : "idle";
        };
        return state.setAndContinue(loop(anim));
    }

    @Override
    public float getTempo() {
        // The scripted states 1 and 3 always run at tempo 1, so enrage and phase never speed up
        // waking or the phase change.
        if (getState() == 1 || getState() == 3) {
            return 1f;
        }
        // Ranges from 1.0 to 1.22: phase 2 gives 1.1, and flag 4 adds 0.12 on top.
        return (getPhase() >= 2 ? 1.1f : 1f) + (hasFlag(4) ? 0.12f : 0f);
    }

    @Override
    public float damageScale() {
        // Both multipliers stack, so an enraged phase-2 keeper scales damage by 1.12 × 1.2 =
        // 1.344.
        return (getPhase() >= 2 ? 1.12f : 1f) * (hasFlag(4) ? 1.2f : 1f);
    }

    @Override
    public float pace() {
        return getPhase() >= 2 ? 0.75f : 1.1f;
    }

    @Override
    public float turnRate() {
        return getPhase() >= 2 ? 9f : 7.5f;
    }

    @Override
    public double walkSpeed() {
        // tickReturn multiplies this by another 1.5 for the walk home.
        return super.walkSpeed() * (getPhase() >= 2 ? 1.25 : 1.0);
    }

    /** Party-measured poise: each combatant past the first adds 20. */
    @Override
    public float maxPoise() {
        // With three combatants poise is 62 + 20 × 2 = 102; a solo fight gives 62, since
        // combatantsCount never drops below 1.
        return 62f + 20f * Math.max(0, combatantsCount - 1);
    }

    @Override
    public double reachHeight() {
        return 3.0;
    }

    @Override
    public double farRange() {
        return 11.0;
    }

    @Override
    public double engageRadius() {
        return 26.0;
    }

    /** Other keepers and his choir skeletons are allies. */
    @Override
    public boolean isAlly(LivingEntity e) {
        return e.m_6095_() == m_6095_() || e.m_6095_() == ModEntities.CHOIR_SKELETON.get();
    }

    public boolean isDormant() {
        return getState() == 0;
    }

    public boolean isBroken() {
        return getPhase() >= 2;
    }

    public Vec3 heart() {
        // A point 2.5 above his feet and 0.4 along the heading built from f_20883_; the
        // phase-change flash and burst are centred here.
        return m_20182_().m_82520_(0, 2.5, 0).m_82549_(Vec3.m_82498_(0f, f_20883_).m_82490_(0.4));
    }

    /** The lantern hand: chest height, ahead of him and offset to one side. */
    public Vec3 lanternHand() {
        Vec3 f = Vec3.m_82498_(0f, f_20883_);
        return m_20182_().m_82520_(0, 1.6, 0).m_82549_(f.m_82490_(0.8))
                .m_82549_(new Vec3(-f.f_82481_, 0, f.f_82479_).m_82490_(-0.5));
    }

    // ── the room ────────────────────────────────────────────────────────────────────
    /** Find the braziers, tombs and gates around home - once per fight. */
    void scanArena() {
        // Only the first call per fight does work; on a client level it returns at once and leaves
        // the lists empty, so every helper below then sees an empty room.
        if (scanned || !(m_9236_() instanceof ServerLevel)) {
            return;
        }
        scanned = true;
        braziers.clear();
        tombs.clear();
        gates.clear();
        // Scans from 28 blocks either side horizontally and from 3 below to 9 above home, or above
        // his current block when home is null.
        BlockPos c = home != null ? home : m_20183_();
        for (BlockPos p : BlockPos.m_121940_(
                c.m_7918_(-28, -3, -28), c.m_7918_(28, 9, 28))) {
            BlockState s = m_9236_().m_8055_(p);
            if (s.m_60795_()) {
                continue;
            }
            if (s.m_60713_(ModBlocks.CRYPT_BRAZIER.get())) {
                braziers.add(p.m_7949_());
            } else if (s.m_60713_(ModBlocks.TOMB_SLAB.get())
                    && !s.m_61143_(TombSlabBlock.UPPER)) {
                tombs.add(p.m_7949_());
            } else if (s.m_60734_() instanceof FogGateBlock) {
                gates.add(p.m_7949_());
            }
        }
    }

    public boolean hasBraziers() {
        // Counts every brazier found, lit or not.
        scanArena();
        return !braziers.isEmpty();
    }

    /** True when p is within 4.5 blocks (horizontally) of a lit brazier. */
    public boolean inLight(Vec3 p) {
        // Example: a brazier at x 10, z 10 is centred at 10.5, 10.5; a target at 13.5, 12.5 gives
        // dx = -3, dz = -2 and 13 ≤ 20.25, so it counts if the brazier is lit and the heights
        // differ by under 4.
        scanArena();
        for (BlockPos b : braziers) {
            double dx = b.m_123341_() + 0.5 - p.f_82479_;
            double dz = b.m_123343_() + 0.5 - p.f_82481_;
            if (dx * dx + dz * dz <= 4.5 * 4.5
                    && Math.abs(b.m_123342_() - p.f_82480_) < 4
                    && CryptBrazierBlock.isLit(m_9236_(), b)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public BlockPos nearestLit(Vec3 near) {
        // Keeps the lit brazier with the smallest bd; returns null when no brazier was found or
        // none is lit.
        scanArena();
        BlockPos best = null;
        double d = Double.MAX_VALUE;
        for (BlockPos b : braziers) {
            double bd = Vec3.m_82539_(b).m_82557_(near);
            if (bd < d && CryptBrazierBlock.isLit(m_9236_(), b)) {
                d = bd;
                best = b;
            }
        }
        return best;
    }

    /**
     * Called with false at the phase change and with true by restoreRoom and at tick 63 of the
     * death script.
     */
    void setBraziers(ServerLevel level, boolean lit) {
        scanArena();
        for (BlockPos b : braziers) {
            CryptBrazierBlock.set(level, b, lit);
        }
    }

    /** Seals or opens the fog gates, with one sound if any of them changed. */
    private void sealGates(ServerLevel level, boolean sealed) {
        // Gates already in the wanted state are left untouched, so repeated calls make no sound.
        scanArena();
        boolean any = false;
        for (BlockPos p : gates) {
            BlockState s = level.m_8055_(p);
            if (s.m_60734_() instanceof FogGateBlock
                    && s.m_61143_(FogGateBlock.SEALED) != sealed) {
                level.m_7731_(p, s.m_61124_(FogGateBlock.SEALED, sealed), 3);
                any = true;
            }
        }
        if (any) {
            // any only turns true inside a loop over gates, so gates.get(0) exists here; sealing
            // sounds lower (pitch 0.6) than opening (1.2).
            level.m_5594_(null, gates.get(0), ModSounds.WORLD_FOG_GATE.get(),
                    SoundSource.BLOCKS, 1.6f, sealed ? 0.6f : 1.2f);
        }
    }

    /**
     * Used at tick 41 of the phase change, so every tomb stands open for the rest of the fight.
     */
    void openAllTombs(ServerLevel level) {
        scanArena();
        for (BlockPos p : tombs) {
            TombSlabBlock.setOpen(level, p, true);
        }
    }

    /** Living mobs within 48 blocks that this keeper raised. */
    List<Mob> risen() {
        // Matches the id written under RISEN by callChoir, so skeletons raised by another keeper
        // are not counted.
        return m_9236_().m_6443_(Mob.class, m_20191_().m_82400_(48),
                e -> e.m_6084_() && e.getPersistentData().m_128403_(RISEN)
                        && e.getPersistentData().m_128342_(RISEN).equals(m_20148_()));
    }

    private static final String RISEN = "RisenBy";

    int choirCap() {
        // Phase 1 allows 3 and phase 2 allows 4, plus one per extra combatant: phase 2 with three
        // players allows 6.
        return (getPhase() >= 2 ? 4 : 3) + Math.max(0, combatantsCount - 1);
    }

    /**
     * Raise up to {@code count} choir skeletons, limited by {@link #choirCap()}:
     * shut tombs open and deliver one body each; once none are left, bodies rise
     * from the floor in a ring around him.
     */
    int callChoir(ServerLevel level, int count) {
        scanArena();
        List<BlockPos> shut = new ArrayList<>();
        for (BlockPos p : tombs) {
            if (TombSlabBlock.isShut(level, p)) {
                shut.add(p);
            }
        }
        // Seeded from the entity's own random source, so the order in which tombs open varies from
        // fight to fight.
        Collections.shuffle(shut, new Random(f_19796_.m_188505_()));
        int called = 0;
        // Example: cap 3 with one skeleton already risen gives room 2, so a call for 3 raises at
        // most 2.
        int room = choirCap() - risen().size();
        // Each pass uses up one of count and one of room, including passes skipped by continue, so
        // a failed spot lowers how many can rise in this call.
        for (int i = 0; i < count && room > 0; i++, room--) {
            boolean risen = shut.isEmpty();
            Vec3 spot;
            float facing;
            if (!risen) {
                // Taking from the end of the shuffled list picks a random shut tomb, which is then
                // opened.
                BlockPos tomb = shut.remove(shut.size() - 1);
                Direction d = level.m_8055_(tomb).m_61143_(TombSlabBlock.FACING);
                TombSlabBlock.setOpen(level, tomb, true);
                // The body appears on the neighbouring block on the side given by d.m_122424_(),
                // facing along d.
                spot = Vec3.m_82539_(tomb.m_121945_(d.m_122424_()));
                facing = d.m_122435_();
            } else {
                // a ring around the keeper
                double ang = f_19796_.m_188500_() * Math.PI * 2;
                // The ring has a radius of 5.5 blocks around his position at a random angle;
                // findFooting either returns a standable spot near it or null.
                Vec3 want = m_20182_().m_82520_(Math.cos(ang) * 5.5, 0, Math.sin(ang) * 5.5);
                Vec3 foot = TeleportUtil.findFooting(level, ModEntities.CHOIR_SKELETON.get(),
                        want, 3);
                if (foot == null) {
                    continue; // no room for that body; try the next
                }
                spot = foot;
                facing = Hits.yawTo(spot, m_20182_());
                KeeperFx.hands(level, spot, 1.2f);
            }
            Mob choir = ModEntities.CHOIR_SKELETON.get().m_20615_(level);
            if (choir == null) {
                continue;
            }
            choir.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, facing, 0);
            // This tag is what risen() and dismissChoir use to find the skeletons that belong to
            // this keeper.
            choir.getPersistentData().m_128362_(RISEN, m_20148_());
            choir.m_6518_(level, level.m_6436_(choir.m_20183_()),
                    MobSpawnType.MOB_SUMMONED, null, null);
            choir.m_6710_(m_5448_()); // a member joins the fight at once
            level.m_7967_(choir);
            if (choir instanceof HollowChoristerEntity hc) {
                // Passes whether the body rose from the floor (true) or came out of a tomb
                // (false).
                hc.riseFor(risen);
            }
            Vfx.burst(level, spot.m_82520_(0, 1.0, 0), 14, 0.08f, 0.6f, 16, 2)
                    .color(GRAVE).send();
            called++;
        }
        return called;
    }

    private void dismissChoir() {
        // Each raised mob gets a bone-coloured burst and then m_146870_(); called by restoreRoom
        // and on the first death tick.
        for (Mob choir : risen()) {
            if (m_9236_() instanceof ServerLevel level) {
                Vfx.burst(level, choir.m_20182_().m_82520_(0, 1.0, 0), 16, 0.1f, 0.6f, 17, 0)
                        .color(0xFFD8CFB4).send();
            }
            choir.m_146870_();
        }
    }

    public Vec3 roomCentre() {
        // Falls back to his current position when no home is set.
        return home != null ? Vec3.m_82539_(home) : m_20182_();
    }

    public int risenCount() {
        return risen().size();
    }

    /**
     * With litOnly false this counts every brazier found, otherwise only the lit ones.
     */
    public int brazierCount(boolean litOnly) {
        scanArena();
        int n = 0;
        for (BlockPos b : braziers) {
            if (!litOnly || CryptBrazierBlock.isLit(m_9236_(), b)) {
                n++;
            }
        }
        return n;
    }

    // ── the scoring deck ────────────────────────────────────────────────────────────
    /**
     * Move weighting: no toll when the choir is nearly full, snuff favoured against
     * a target in brazier light, no grasp into light, no procession up close in sight.
     */
    @Override
    public float weigh(CombatMove<?> move, float base, LivingEntity target) {
        // d is the Hits.flat distance to the target; snuff and procession compare it against 7.
        double d = Hits.flat(m_20182_(), target.m_20182_());
        switch (move.id) {
            case "toll" -> {
                // With cap 3 and two risen, 2 ≥ 2 so no toll is chosen; tolling is only weighed
                // while at least two more slots are free.
                if (risen().size() >= choirCap() - 1) {
                    return 0f;
                }
            }
            case "snuff" -> {
                // a target sheltering in brazier light draws the snuff, more so the
                // longer it camps there
                boolean inLight = inLight(target.m_20182_());
                if (inLight) {
                    // A base of 1 becomes 2.5 while the target is in light, and 6 once it has
                    // camped there over 60 ticks; out of light and closer than 7 the snuff is
                    // ruled out.
                    base *= campTicks > 60 ? 6.0f : 2.5f;
                } else if (d < 7) {
                    return 0f;
                }
                return base;
            }
            case "grasp" -> {
                if (inLight(target.m_20182_())) {
                    return 0f;
                }
                // a standing target is an easy grasp
                Vec3 v = brain().targetVelocity();
                // A target velocity below 0.0004 on m_165925_() multiplies the weight by 1.8, so a
                // base of 1.0 becomes 1.8.
                if (v.m_165925_() < 0.0004) {
                    base *= 1.8f;
                }
                return base;
            }
            case "procession" -> {
                // Procession is ruled out only when the target is both within 7 and passes
                // m_142582_; either one alone keeps the base weight.
                if (d < 7 && m_142582_(target)) {
                    return 0f;
                }
                return base;
            }
            default -> {
            }
        }
        return base;
    }

    /**
     * Trouble answers: hidden or stuck gets procession, unreachable gets grasp (or
     * wisps in phase 2), anything else chain pull or procession.
     */
    @Override
    public boolean onTrouble(CombatBrain.Trouble t, LivingEntity target) {
        // Each case forces exactly one move, with m_188499_() on f_19796_ choosing between two
        // where two are listed; the method always returns true.
        switch (t) {
            case HIDDEN, STUCK -> brain().force("procession");
            case UNREACHABLE -> brain().force(getPhase() >= 2 && f_19796_.m_188499_()
                    ? "wisps" : "grasp");
            default -> brain().force(f_19796_.m_188499_()
                    ? "chain_pull" : "procession");
        }
        return true;
    }

    @Override
    protected void moveEnded(CombatMove<?> move, boolean interrupted) {
        // Clears every move-owned flag and manualHead whatever move ended and however it ended;
        // onStagger calls it with a null move for the same reset.
        setFlag(SWINGING, false);
        setFlag(FLAILING, false);
        setFlag(TOLLING, false);
        setFlag(DARK, false);
        setFlag(FADED, false);
        manualHead = false;
    }

    // ── server tick ─────────────────────────────────────────────────────────────────
    @Override
    protected void serverTick(ServerLevel level) {
        int state = getState();
        boolean engaged = state != 0 && state != 5;
        // Bit 8 is always set, 4 while staggered and 2 while flag 4 is set, so an enraged,
        // staggered keeper sends 14.
        int pill = 8
                | (isStaggered() ? 4 : 0)
                | (hasFlag(4) ? 2 : 0);
        // The bar only shows while engaged (states 1 to 4) and while f_20919_ is still 0, which
        // the death script raises from its first tick.
        bar.tick(this, engaged && f_20919_ == 0, getPhase(), poiseFraction(), pill);

        // the grave-glow pulses around him
        if (f_19797_ % 3 == 0 && !hasFlag(DARK) && !hasFlag(SPENT)) {
            GraveGlowBlock.pulse(level,
                    BlockPos.m_274561_(m_20185_(), m_20186_() + 2.2, m_20189_()), 12);
        }

        // State 2 and any unlisted value fall to tickBattle.
        switch (state) {
            case 0 -> tickDormant();
            case 1 -> tickAwaken(level, stateTicks);
            case 3 -> tickPhaseChange(level, stateTicks);
            case 4 -> tickStagger(level);
            case 5 -> tickReturn(level);
            default -> tickBattle(level);
        }
    }

    private void tickDormant() {
        // Horizontal motion is zeroed while vertical motion is kept, so he cannot be pushed but
        // still falls.
        m_20334_(0, m_20184_().f_82480_, 0);
        // Looks for a challenger only every fifth tick to spread the search cost.
        if (f_19797_ % 5 != 0) {
            return;
        }
        LivingEntity by = challengerWithin(13, true);
        if (by != null) {
            beginAwaken(by);
        }
    }

    /** Wake the keeper and seal the fog gates. */
    public void beginAwaken(@Nullable LivingEntity by) {
        // Only a dormant keeper on the server can wake; this is reached from tickDormant and from
        // untouchable when a dormant keeper is hit.
        if (getState() != 0 || !(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        setState(1);
        setFlag(1, true);
        if (by != null) {
            m_6710_(by);
            faceNow(by.m_20182_());
        }
        // Clearing scanned forces a fresh scan, so blocks changed since the last fight are picked
        // up before the gates seal.
        scanned = false;
        scanArena();
        sealGates(level, true);
        playAction("awaken");
        sound(ModSounds.KEEPER_AWAKEN.get(), 2.0f, 1.0f);
    }

    private void tickAwaken(ServerLevel level, int ticks) {
        m_20334_(0, m_20184_().f_82480_, 0);
        Vec3 c = m_20182_();
        // stateTicks drives a fixed script: lantern flare at 15, the first toll at 29 and battle
        // at 47, when flag 1 clears and the brain waits 10 ticks.
        if (ticks == 15) {
            sound(ModSounds.KEEPER_LANTERN.get(), 1.8f, 1.0f);
            Vfx.flash(level, lanternHand().m_82520_(0, 1.2, 0), 2.2f)
                    .color(GRAVE_PALE).color2(GRAVE).duration(14).send();
            Vfx.burst(level, lanternHand().m_82520_(0, 1.2, 0), 18, 0.1f, 0.5f, 16, 0)
                    .color(GRAVE).send();
            KeeperFx.wake(level, lanternHand().m_82520_(0, 1.2, 0));
        }
        if (ticks == 29) {
            // the first toll
            setFlag(TOLLING, true);
            sound(ModSounds.KEEPER_BELL.get(), 2.6f, 1.0f);
            sound(ModSounds.KEEPER_VOICE.get(), 1.8f, 1.0f);
            Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 0.6f, 10f, 1.2f)
                    .color(GRAVE).color2(GRAVE_DEEP).duration(18).send();
            KeeperFx.toll(level, c, 0.6f, 10f, 18);
            ScreenFx.shake(level, c, 0.9f, 14, 24);
            for (ServerPlayer p : combatants()) {
                ScreenFx.title(p, 7,
                        Component.m_237115_(NAME + ".title"),
                        Component.m_237115_(NAME + ".sub"), 80);
            }
        }
        if (ticks >= 47) {
            setFlag(TOLLING, false);
            setFlag(1, false);
            setState(2);
            fightTicks = 0;
            brain().delay(10);
        }
    }

    private void tickBattle(ServerLevel level) {
        fightTicks++;

        // party bookkeeping: with nobody fighting him for 100 ticks he walks home
        List<ServerPlayer> nearby = combatants();
        // At least 1 even with nobody near, which keeps poise and the choir cap at their solo
        // values.
        combatantsCount = Math.max(1, nearby.size());
        if (f_19797_ % 40 == 0) {
            // Every 40 ticks (two seconds) the party scaling is refreshed.
            scaleForParty(0.5);
        }
        // lonely only grows on consecutive ticks with nobody fighting; one tick of fighting resets
        // it, and at 101 he starts home.
        lonely = nobodyFighting(nearby) ? lonely + 1 : 0;
        if (lonely > 100) {
            beginReturn(level);
            return;
        }
        LivingEntity t = m_5448_();
        // No target, or a target out of light, resets the camp count.
        campTicks = t != null && inLight(t.m_20182_()) ? campTicks + 1 : 0;

        if (!hasFlag(4) && fightTicks > ENRAGE_TICKS && !brain().isBusy()) {
            setFlag(4, true);
            // Only in phase 2 does enrage play an animation and hold the brain for 31 ticks; in
            // phase 1 just the flag, sound and shockwave happen.
            if (getPhase() >= 2) {
                playAction("enrage");
                brain().delay(31);
            }
            sound(ModSounds.KEEPER_VOICE.get(), 2.4f, 0.8f);
            Vfx.shockwave(level, m_20182_().m_82520_(0, 0.1, 0), 0.8f, 9f, 1.6f)
                    .color(GRAVE).color2(GRAVE_DEEP).duration(16).send();
        }

        // phase 2 - not interrupted inside his own ultimate
        float hp = m_21223_() / m_21233_();
        CombatMove<?> running = brain().current();
        // A running move whose tags include bit 0x100 postpones the phase change until it ends.
        boolean inUlt = running != null && (running.tags() & 0x100) != 0;
        // healthFloor holds phase-1 health at exactly half, so the ratio lands on 0.5; the 0.001
        // margin lets float rounding still trigger the change.
        if (getPhase() == 1 && hp <= PHASE2_AT + 0.001f && !inUlt) {
            beginPhaseChange();
            return;
        }

        if (nightCooldown > 0) {
            nightCooldown--;
        }
        // Needs phase 2, health at or below 30 %, an expired cooldown, an idle brain and at least
        // one combatant nearby.
        if (getPhase() >= 2 && hp <= NIGHT_AT && nightCooldown <= 0
                && !brain().isBusy() && !nearby.isEmpty()) {
            nightCooldown = 900; // 45s between nights
            brain().force("long_night");
        }

        // an idle jangle of keys
        if (f_19797_ % 90 == 0 && !brain().isBusy()) {
            // Pitch varies between 0.9 and 1.1 on each jangle.
            sound(ModSounds.KEEPER_KEYS.get(), 0.8f, 0.9f + f_19796_.m_188501_() * 0.2f);
        }

        // Normal combat runs only when none of the checks above has returned early.
        tickFight(level);
    }

    /** Poise broken: effects and a message to every combatant. */
    @Override
    protected void onStagger() {
        moveEnded(null, true); // clear the move flags
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 c = m_20182_().m_82520_(0, 2.0, 0);
        sound(ModSounds.KEEPER_STAGGER.get(), 2.0f, 1.0f);
        Vfx.flash(level, c, 2.4f).color(GRAVE_PALE).color2(GRAVE).duration(12).send();
        Vfx.burst(level, c, 30, 0.4f, 0.6f, 17, 0).color(0xFFD8CFB4).send();
        Vfx.burst(level, c, 24, 0.2f, 0.6f, 16, 0).color(GRAVE).send();
        KeeperFx.stagger(level, c);
        ScreenFx.shake(level, c, 1.2f, 12, 22);
        // The message goes to the action bar of every current combatant.
        for (ServerPlayer p : combatants()) {
            p.m_5661_(Component.m_237115_("message.melvadex.keeper.staggered")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /** Starts the transition into phase 2. */
    public void beginPhaseChange() {
        // Guards against re-entry while already in state 3 or after phase 2 has begun.
        if (getPhase() >= 2 || getState() == 3) {
            return;
        }
        // The brain and hazards are cleared first so no running move or hazard carries on into the
        // transition.
        brain().clear();
        clearHazards();
        setState(3);
        setFlag(1, true);
        playAction("phase2");
        sound(ModSounds.KEEPER_HURT.get(), 2.0f, 0.7f);
    }

    private void tickPhaseChange(ServerLevel level, int ticks) {
        // stateTicks drives the script: flare at 23; phase 2, BROKEN and braziers out at 35; tombs
        // open and nearby victims shoved at 41; battle resumes at 69.
        m_20334_(0, m_20184_().f_82480_, 0);
        Vec3 c = m_20182_();
        if (ticks == 23) {
            sound(ModSounds.KEEPER_LANTERN.get(), 2f, 0.8f);
            Vfx.burst(level, c.m_82520_(0, 4.2, 0), 30, 0.25f, 5f, 16, 4)
                    .color(GRAVE).send();
        }
        if (ticks == 35) {
            setPhase(2);
            setFlag(BROKEN, true);
            sound(ModSounds.KEEPER_PHASE.get(), 2.6f, 1.0f);
            // the braziers go out
            setBraziers(level, false);
            Vfx.flash(level, heart(), 3.4f).color(GRAVE_PALE).color2(GRAVE).duration(10).send();
            Vfx.burst(level, heart(), 50, 0.6f, 0.4f, 1, 0).color(GRAVE_PALE).send();
            ScreenFx.impactFrame(level, c, 30, 0xC0F29A, 2);
            ScreenFx.shake(level, c, 1.5f, 12, 26);
        }
        if (ticks == 41) {
            sound(ModSounds.KEEPER_VOICE.get(), 2.4f, 0.75f);
            sound(ModSounds.KEEPER_BELL.get(), 2.4f, 0.8f);
            Vfx.dome(level, c.m_82520_(0, 1.8, 0), 0.5f, 8f)
                    .color(GRAVE).color2(GRAVE_DEEP).duration(16).send();
            Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 0.8f, 14f, 2f)
                    .color(GRAVE_PALE).color2(GRAVE).duration(18).send();
            Vfx.burst(level, c.m_82520_(0, 2.4, 0), 60, 0.5f, 0.8f, 16, 0).color(GRAVE).send();
            KeeperFx.broken(level, c, heart());
            ScreenFx.aberration(level, c, 30, 1.0f, 16);
            openAllTombs(level); // every tomb opens
            // Victims within 7 blocks horizontally and 3 vertically are pushed away from his
            // position.
            for (LivingEntity e : Hits.victims(this, m_20191_().m_82377_(7, 3, 7))) {
                Hits.shove(e, c, 1.1, 0.3);
            }
            for (ServerPlayer p : combatants()) {
                ScreenFx.title(p, 4,
                        Component.m_237115_(NAME + ".phase2"),
                        Component.m_237115_(NAME + ".phase2.sub"), 60);
            }
        }
        if (ticks >= 69) {
            setFlag(1, false);
            // Poise refills to the current maxPoise so phase 2 starts with a full bar.
            poise = maxPoise();
            setState(2);
            brain().delay(8);
        }
    }

    /** Restore the room: dismiss the choir, relight, optionally shut the tombs, open the gates. */
    private void restoreRoom(ServerLevel level, boolean fogback) {
        // Death calls this with fogback false, so the tombs stay open after he dies; the walk home
        // passes true and shuts them again.
        dismissChoir();
        setBraziers(level, true);
        if (fogback) {
            scanArena();
            for (BlockPos p : tombs) {
                TombSlabBlock.setOpen(level, p, false);
            }
        }
        sealGates(level, false);
    }

    private void beginReturn(ServerLevel level) {
        // Counters are zeroed so a later fight starts with no enrage time, loneliness, night
        // cooldown or camping carried over.
        resetEncounter();
        restoreRoom(level, true);
        lonely = 0;
        fightTicks = 0;
        nightCooldown = 0;
        returnTicks = 0;
        campTicks = 0;
        setState(5);
    }

    private void tickReturn(ServerLevel level) {
        returnTicks++;
        // Without a home he goes dormant at once, wherever he stands.
        if (home == null) {
            setState(0);
            return;
        }
        Vec3 c = Vec3.m_82539_(home);
        double d = Hits.flat(m_20182_(), c);
        // He walks for up to 400 ticks (20 seconds); past that, or within 0.8 blocks, he stops
        // walking.
        if (d > 0.8 && returnTicks < 400) {
            Vec3 step = brain().headingTo(home);
            turnToward(m_20182_().m_82549_(step.m_82490_(4)), 10f);
            steer(step, walkSpeed() * 1.5);
            return;
        }
        if (d > 0.8) {
            // When the walk ran out of time he is moved straight onto home.
            m_6021_(c.f_82479_, c.f_82480_, c.f_82481_);
        }
        steer(Vec3.f_82478_, 0);
        // Turns toward homeYaw by at most 6 degrees per tick and goes dormant once within 2
        // degrees.
        float yaw = Mth.m_14148_(m_146908_(), homeYaw, 6f);
        m_146922_(yaw);
        f_20883_ = yaw;
        if (Math.abs(Mth.m_14177_(yaw - homeYaw)) < 2f) {
            setState(0);
        }
    }

    // ── durability & damage ─────────────────────────────────────────────────────────
    /** Dormant he takes no damage (an attack wakes him); also immune while returning or faded. */
    @Override
    protected boolean untouchable(DamageSource src) {
        // A hit on a dormant keeper is always blocked, but it wakes him when challenger finds
        // someone behind it.
        if (getState() == 0) {
            LivingEntity by = challenger(src);
            if (by != null) {
                beginAwaken(by);
            }
            return true;
        }
        // No damage while walking home (state 5) or while FADED is set.
        return getState() == 5 || hasFlag(FADED) || super.untouchable(src);
    }

    @Override
    protected float adjustDamage(DamageSource src, float amount) {
        // Example: with max health 200 the cap is 24, so a 30-point hit deals 24, and 31.2 while
        // staggered, since the 1.3 bonus is applied after the cap.
        float cap = m_21233_() * 0.12f; // no single hit takes more than 12% of max health
        float out = Math.min(amount, cap);
        if (isStaggered()) {
            out *= 1.3f;
        }
        return out;
    }

    /** In phase 1 his health cannot drop below half. */
    @Override
    protected float healthFloor() {
        // Zero from phase 2 on, so only then can health reach nothing.
        return getPhase() == 1 ? m_21233_() * 0.5f : 0f;
    }

    /** Hit reactions: occasional, on real hits only. */
    @Override
    protected void afterHurt(DamageSource src, float amount,
                             @Nullable LivingEntity attacker) {
        // Needs battle state, an idle brain and at least 4 damage; m_188503_(3) != 0 then passes
        // for 2 of its 3 values.
        if (getState() == 2 && !brain().isBusy() && amount >= 4f
                && f_19796_.m_188503_(3) != 0) {
            playAction(getPhase() >= 2 ? "hit_react2" : "hit_react");
        }
    }

    @Override
    public void m_6667_(DamageSource src) {
        // The source is stored before super is called so the deferred drops can use it.
        deathSource = src;
        super.m_6667_(src);
        brain().clear();
        clearHazards();
        setFlag(1, true);
        setFlag(SWINGING, false);
        setFlag(FLAILING, false);
        setFlag(FADED, false);
        setFlag(DARK, false);
    }

    /**
     * Deliberately empty: m_6153_ calls the superclass version once DEATH_TICKS is reached.
     */
    @Override
    protected void m_6668_(DamageSource src) {
        // drops and XP are handled once the death animation has played out
    }

    /** The scripted death: toll, fade, fall, then drops and removal. */
    @Override
    protected void m_6153_() {
        // f_20919_ is advanced here and read as t for every step of the script.
        f_20919_++;
        // Only downward vertical motion is kept, so he can settle but never rise or slide.
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        int t = f_20919_;
        Vec3 c = m_20182_();

        if (t == 1) {
            sound(ModSounds.KEEPER_DEATH.get(), 2.6f, 1.0f);
            bar.remove();
            dismissChoir();
        }
        if (t == 47) {
            // the last toll
            setFlag(TOLLING, true);
            sound(ModSounds.KEEPER_BELL.get(), 2.8f, 1.0f);
            Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 0.5f, 12f, 1.0f)
                    .color(GRAVE_PALE).color2(GRAVE).duration(24).send();
            // Falls back to the combatants when nobody is viewing the bar.
            for (ServerPlayer p : bar.viewers().isEmpty() ? combatants() : bar.viewers()) {
                p.m_5661_(Component.m_237115_("message.melvadex.keeper.count")
                        .m_130944_(ChatFormatting.GREEN,
                                ChatFormatting.ITALIC), true);
            }
        }
        // Fires on the even ticks 48 to 62, eight small bursts in all.
        if (t > 47 && t < 63 && t % 2 == 0) {
            Vfx.burst(level, c.m_82520_((f_19796_.m_188501_() - 0.5) * 1.4,
                    1.0 + f_19796_.m_188501_() * 2.0,
                    (f_19796_.m_188501_() - 0.5) * 1.4), 4, 0.12f, 0.3f, 16, 2)
                    .color(GRAVE_PALE).send();
        }
        if (t == 63) {
            setFlag(TOLLING, false);
            setFlag(SPENT, true);
            Vfx.pillar(level, c, 1.0f, 12f).color(GRAVE_PALE).color2(GRAVE).duration(30).send();
            Vfx.spiral(level, c, 1.2f, 8f, 16).color(GRAVE).duration(40).send();
            // The braziers relight at 63; the tombs are left open.
            setBraziers(level, true);
        }
        if (t == 79) {
            // he falls
            sound(ModSounds.KEEPER_SLAM.get(), 1.2f, 0.8f);
            Vfx.burst(level, c.m_82520_(0, 0.6, 0), 40, 0.25f, 1.0f, 17, 0)
                    .color(0xFFD8CFB4).send();
            Vfx.burst(level, c.m_82520_(0, 0.4, 0), 30, 0.1f, 1.2f, 8, 1)
                    .color(DUST).send();
            KeeperFx.death(level, c);
            ScreenFx.shake(level, c, 0.8f, 8, 18);
            ScreenFx.titleNear(level, c, 48, 8,
                    Component.m_237115_("title.melvadex.miniboss_felled"),
                    Component.m_237115_(NAME + ".title"), 80);
        }
        // The m_213877_() check stops the drops from repeating; without a stored source, the
        // source from m_269264_() is used.
        if (t >= DEATH_TICKS && !m_213877_()) {
            // drops and XP only once the death animation has played out
            super.m_6668_(deathSource != null ? deathSource : m_269291_().m_269264_());
            // A fixed 130 experience is dropped as an orb.
            ExperienceOrb.m_147082_(level, c.m_82520_(0, 1.0, 0), 130);
            restoreRoom(level, false);
            Vfx.burst(level, c.m_82520_(0, 0.5, 0), 50, 0.2f, 1.0f, 11, 0)
                    .color(DUST).send();
            // This goes through the removal override below, which removes the bar again and
            // restores the room once more when its conditions hold.
            m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    public void debugKill(@Nullable Player attacker) {
        // Does nothing unless m_6084_() is true.
        if (m_6084_()) {
            m_6598_(attacker);
            m_21153_(0f);
            m_6667_(attacker != null ? m_269291_().m_269075_(attacker)
                    : m_269291_().m_287172_());
        }
    }

    public void debugStagger() {
        // Only a keeper in battle (state 2) can be staggered this way.
        if (getState() == 2) {
            beginStagger(staggerLength);
        }
    }

    public void debugPhase2() {
        // A dormant keeper is first readied; health is cut to at most half, and the change starts
        // only in battle, as beginPhaseChange returns early in phase 2.
        if (getState() == 0) {
            debugReady();
        }
        m_21153_(Math.min(m_21223_(), m_21233_() * PHASE2_AT));
        if (getState() == 2) {
            beginPhaseChange();
        }
    }

    public void debugEnrage() {
        // Sets flag 4 alone, without the sound, shockwave or enrage animation tickBattle plays.
        setFlag(4, true);
    }

    /** Wake him without the theatre - arena scanning included. */
    public void debugReady() {
        // Skips the awaken animation, sound, target and titles, going straight to battle with the
        // room scanned and gates sealed.
        if (getState() != 0 || !(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        scanned = false;
        scanArena();
        sealGates(level, true);
        setFlag(1, false);
        setState(2);
    }

    /** Place him for test setups. */
    public void debugPlace(Vec3 at, float yaw) {
        // Every stored yaw is set to the same value so he does not turn after being placed, and
        // the brain waits 4 ticks before acting.
        brain().clear();
        clearHazards();
        halt();
        m_20242_(false);
        m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
        f_20884_ = yaw;
        f_20883_ = yaw;
        f_20886_ = yaw;
        f_20885_ = yaw;
        brain().delay(4);
    }

    // ── boilerplate ─────────────────────────────────────────────────────────────────
    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource src) {
        return ModSounds.KEEPER_HURT.get();
    }

    @Override
    @Nullable
    protected SoundEvent m_5592_() {
        // No ambient sound is played.
        return null;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState s) {
        // no step sounds
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bar.stopSeenBy(player);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The bar goes first; the room is restored only when m_146965_() is true for the reason,
        // the level is a server and the room was scanned.
        bar.remove();
        if (reason.m_146965_() && m_9236_() instanceof ServerLevel level && scanned) {
            restoreRoom(level, false);
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // True for states 1 to 4; the walk home is saved as not awake.
        tag.m_128379_("Awake", getState() != 0 && getState() != 5);
        tag.m_128379_("Enraged", hasFlag(4));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Any awake state reloads as battle (2), so a keeper saved mid-wake or mid-phase-change
        // resumes fighting; BROKEN is derived from the loaded phase.
        setState(tag.m_128471_("Awake") ? 2 : 0);
        setFlag(4, tag.m_128471_("Enraged"));
        setFlag(BROKEN, getPhase() >= 2);
    }

    /**
     * Each of the remaining overrides returns false, and m_7324_ does nothing.
     */
    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity e) {
    }

    @Override
    public boolean m_6785_(double d) {
        return false;
    }

    @Override
    public boolean m_142535_(float f, float d, DamageSource s) {
        return false;
    }

    @Override
    public boolean m_7301_(MobEffectInstance e) {
        return false;
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    public boolean m_6573_(Player p) {
        return false;
    }
}
