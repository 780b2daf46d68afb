package com.melvadex.fight.beacon;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A floating censer planted by an {@link Owner}. It rises, then works while standing:
 * it soothes positions within its reach while its reserve lasts, and gutters when the
 * reserve is spent before lighting again.
 *
 * <p>Players break it with a number of hits; each hit and the break are reported to the
 * owner. A broken censer relights on its own once its respawn time has passed
 * ({@link #restore}). The censer is discarded when its owner is gone.
 */
public class CounterBeacon extends Entity implements GeoEntity {

    /** Modes, synced through the entity data. */
    public static final int WARM = 0;
    public static final int COLD = 1;
    public static final int RISING = 0;
    public static final int WORKING = 1;
    public static final int GUTTERING = 2;
    public static final int BROKEN = 3;
    /** Ticks spent rising before the censer starts working. */
    public static final int RISE_TICKS = 40;

    /**
     * Mode and state are separate synced values. A change of state on the server also drives the
     * client's looping animation.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(CounterBeacon.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(CounterBeacon.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_HITS =
            SynchedEntityData.m_135353_(CounterBeacon.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_MAX_HITS =
            SynchedEntityData.m_135353_(CounterBeacon.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(CounterBeacon.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HOVER =
            SynchedEntityData.m_135353_(CounterBeacon.class, EntityDataSerializers.f_135029_);

    /**
     * Plays the rise once, then settles into the idle loop. BREAK holds its last frame until the
     * censer relights.
     */
    private static final RawAnimation RISE = RawAnimation.begin()
            .thenPlay("animation.requiem_censer.rise")
            .thenLoop("animation.requiem_censer.idle");
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.requiem_censer.idle");
    private static final RawAnimation GUTTER = RawAnimation.begin().thenLoop("animation.requiem_censer.gutter");
    private static final RawAnimation BREAK = RawAnimation.begin().thenPlayAndHold("animation.requiem_censer.break");
    private static final RawAnimation HIT = RawAnimation.begin().thenPlay("animation.requiem_censer.hit");

    /** What the censer reports back to whatever planted it. */
    public interface Owner {
        /**
         * Called once per break, from either shatter or the final hit. `by` is null when the
         * breaker is not a ServerPlayer.
         */
        void onBeaconBroken(CounterBeacon beacon, @Nullable ServerPlayer by);
        /** A hit it survived. */
        default void onBeaconStruck(CounterBeacon beacon, @Nullable ServerPlayer by) {}
        /**
         * Polled on every server tick. False discards the censer at once.
         */
        boolean beaconOwnerAlive();
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable private Owner owner;
    @Nullable private Vec3 floor;
    private int stateTicks;
    private int reserve;            // drained while the censer is used, refilled otherwise
    private int reserveMax = 240;
    private int gutterTicks = 400;
    private int respawnTicks = 900;
    private int hitCooldown;
    /** Set each tick by callers who used the censer; drains the reserve. */
    private boolean used;
    /** Client-only: ticks since this censer last took a hit — the impact shiver
     *  unfolds from here. Incremented on the client, reset when hits drop. */
    public int sinceHit = 100;
    /**
     * -1 means no hit count seen yet, so the first client tick never counts as a hit.
     */
    private int lastHits = -1;

    public CounterBeacon(EntityType<? extends CounterBeacon> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * The body sits `hover` above the floor. Hits start at the maximum, the state stays at its
     * default of RISING, and the reserve is filled to reserveMax as it stands now.
     */
    public static CounterBeacon spawn(ServerLevel level, EntityType<? extends CounterBeacon> type,
                                      Vec3 floor, double hover, Owner owner, int mode, int hits, float radius) {
        CounterBeacon b = new CounterBeacon(type, level);
        b.m_7678_(floor.f_82479_, floor.f_82480_ + hover, floor.f_82481_, 0, 0);
        b.floor = floor;
        b.owner = owner;
        b.f_19804_.m_135381_(DATA_MODE, mode);
        b.f_19804_.m_135381_(DATA_MAX_HITS, hits);
        b.f_19804_.m_135381_(DATA_HITS, hits);
        b.f_19804_.m_135381_(DATA_RADIUS, radius);
        b.f_19804_.m_135381_(DATA_HOVER, (float) hover);
        b.reserve = b.reserveMax;
        // Added only after the owner is set. A censer without an owner is discarded on its first
        // server tick.
        level.m_7967_(b);
        return b;
    }

    /**
     * The reserve is clamped down but never raised. New gutter and respawn times also apply to a
     * countdown already under way, since both are compared against stateTicks.
     */
    public void setTimes(int reserveTicks, int gutterTicks, int respawnTicks) {
        this.reserveMax = reserveTicks;
        this.reserve = Math.min(reserve, reserveTicks);
        this.gutterTicks = gutterTicks;
        this.respawnTicks = respawnTicks;
    }

    /**
     * Defaults for every synced value. spawn overwrites all of them except the state, which starts
     * at 0 (RISING).
     */
    @Override protected void m_8097_() {
        f_19804_.m_135372_(DATA_MODE, 0);
        f_19804_.m_135372_(DATA_STATE, 0);
        f_19804_.m_135372_(DATA_HITS, 5);
        f_19804_.m_135372_(DATA_MAX_HITS, 5);
        f_19804_.m_135372_(DATA_RADIUS, 5.5f);
        f_19804_.m_135372_(DATA_HOVER, 3.0f);
    }

    public int mode() { return f_19804_.m_135370_(DATA_MODE); }

    /** Switch the censer's mode. It relights in the new mode (rise again) with full
     *  hits and reserve. */
    public void setMode(int mode) {
        f_19804_.m_135381_(DATA_MODE, mode);
        f_19804_.m_135381_(DATA_HITS, maxHits());
        this.reserve = reserveMax;
        setState(RISING);
    }
    public int state() { return f_19804_.m_135370_(DATA_STATE); }
    private void setState(int s) { f_19804_.m_135381_(DATA_STATE, s); stateTicks = 0; }
    public int hits() { return f_19804_.m_135370_(DATA_HITS); }
    public int maxHits() { return f_19804_.m_135370_(DATA_MAX_HITS); }
    /**
     * Current hits are clamped down to the new maximum, never raised.
     */
    public void setMaxHits(int hits) {
        f_19804_.m_135381_(DATA_MAX_HITS, hits);
        f_19804_.m_135381_(DATA_HITS, Math.min(hits(), hits));
    }
    public float radius() { return f_19804_.m_135370_(DATA_RADIUS); }
    public float hover() { return f_19804_.m_135370_(DATA_HOVER); }
    public int stateTicks() { return stateTicks; }

    public boolean standing() {
        int s = state(); return s == WORKING || s == GUTTERING;
    }

    public Vec3 foot() {
        // With no recorded floor, the foot is taken as 3 below the body, which matches the default
        // hover.
        return floor != null ? floor : new Vec3(m_20185_(), m_20186_() - 3.0, m_20189_());
    }

    /** True if pos is within this censer's radius and height band. */
    public boolean reaches(Vec3 pos) {
        Vec3 f = foot();
        double dx = pos.f_82479_ - f.f_82479_; double dz = pos.f_82481_ - f.f_82481_;
        double r = radius();
        // An upright cylinder around the foot, from 2.5 below it to 6 above, both ends excluded.
        // With radius 5.5, an offset of 4 east and 4 south gives 32 > 30.25, so that point is out.
        return dx * dx + dz * dz <= r * r && pos.f_82480_ > f.f_82480_ - 2.5 && pos.f_82480_ < f.f_82480_ + 6.0;
    }

    /** True if a working censer reaches this position. */
    public boolean soothes(Vec3 pos) { return state() == WORKING && reaches(pos); }

    public void markUsed() { this.used = true; }
    public void dismiss() { this.m_146870_(); }
    /** Re-light the censer with full hits and reserve. */
    public void restore() {
        f_19804_.m_135381_(DATA_HITS, maxHits());
        this.reserve = reserveMax;
        setState(RISING);
    }

    /** Break it now, also while it is still rising. */
    public void shatter(@Nullable ServerPlayer by) {
        // Does nothing once already broken, so the owner is never told twice.
        if (standing() || state() == RISING) {
            f_19804_.m_135381_(DATA_HITS, 0);
            setState(BROKEN);
            if (this.owner != null) this.owner.onBeaconBroken(this, by);
        }
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            sinceHit++;
            int h = hits();
            // Only a drop in hits restarts the shiver. Relighting raises hits and does not.
            if (lastHits >= 0 && h < lastHits) sinceHit = 0;
            lastHits = h;
            return;
        }
        // Runs before any timer, so no timers advance once the owner is gone.
        if (owner == null || !owner.beaconOwnerAlive()) { this.m_146870_(); return; }
        stateTicks++;
        if (hitCooldown > 0) hitCooldown--;
        switch (state()) {
            case RISING -> {
                if (stateTicks >= RISE_TICKS) setState(WORKING);
            }
            case WORKING -> {
                // The reserve drains while the censer is used and refills slowly
                // otherwise; when spent, the censer gutters before it lights again.
                if (used) {
                    // Used every tick, the default reserve of 240 gutters after 240 ticks.
                    // Refilling one point every second tick takes 480 ticks from empty.
                    if (--reserve <= 0) setState(GUTTERING);
                } else if (reserve < reserveMax && stateTicks % 2 == 0) {
                    reserve++;
                }
            }
            case GUTTERING -> {
                if (stateTicks >= gutterTicks) { reserve = reserveMax; setState(WORKING); }
            }
            default -> {
                // Only BROKEN reaches here. The censer relights after respawnTicks (900 by
                // default).
                if (stateTicks >= respawnTicks) restore();
            }
        }
        // Cleared every tick, so callers must call markUsed on each tick they use the censer.
        used = false;
    }

    /** 0..1 — how much of its reserve the censer holds. */
    public float reserveFraction() {
        // A non-positive maximum yields 0 rather than dividing by zero. For example, 60 of 240
        // gives 0.25.
        return reserveMax <= 0 ? 0 : (float) reserve / (float) reserveMax;
    }

    /**
     * Both follow standing(), so a rising or broken censer answers false.
     */
    @Override public boolean m_6087_() { return standing(); }
    @Override public boolean m_6097_() { return standing(); }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Rising or broken censers, client calls and non-positive damage are all ignored.
        if (m_9236_().f_46443_ || !standing() || amount <= 0) return false;
        if (source.m_7639_() instanceof Player player) {
            // hitCooldown blocks player hits for 5 ticks after an accepted one. Five default hits
            // need at least five separate strikes.
            if (hitCooldown > 0) return false; // one strike per swing
            hitCooldown = 5;
            ServerPlayer by = player instanceof ServerPlayer sp ? sp : null;
            int left = hits() - 1;
            // Hits are floored at 0, and reaching 0 breaks the censer.
            f_19804_.m_135381_(DATA_HITS, Math.max(0, left));
            if (left <= 0) {
                setState(BROKEN);
                if (owner != null) owner.onBeaconBroken(this, by);
            } else {
                // The names must match the controller and trigger registered below. The break
                // itself has no trigger; it is shown through the BROKEN state.
                triggerAnim("main", "hit");
                if (owner != null) owner.onBeaconStruck(this, by);
            }
            return true;
        }
        return false;
    }

    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_5825_() { return true; }
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The state picks the looping animation. "hit" plays on top of it only when triggered.
        controllers.add(new AnimationController<>(this, "main", 4, state -> switch (state()) {
            case RISING -> state.setAndContinue(RISE);
            case GUTTERING -> state.setAndContinue(GUTTER);
            case BROKEN -> state.setAndContinue(BREAK);
            default -> state.setAndContinue(IDLE);
        }).triggerableAnim("hit", HIT));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
