package com.melvadex.fight.gauge;

import com.melvadex.fight.FightDamage;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.GaugePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * A per-player gauge climbing toward freezing (COLD) or boiling (HEAT). It rises with time
 * and while a hazard is active, and falls while the player is soothed. Near the top it warns;
 * at full, it deals damage once a second.
 *
 * State is kept per player UUID, so several players can be tracked at once.
 */
public final class TemperatureGauge {

    public static final int COLD = 0;
    public static final int HEAT = 1;

    public static final float FULL = 100f;

    /** Flag bits, shared with the client overlay through {@link GaugePacket}. */
    public static final int F_FULL = 1;
    public static final int F_SOOTHED = 2;
    public static final int F_HAZARD = 4;
    public static final int F_WARN = 8;

    /** How it climbs and when it hurts. */
    public static final class Rules {
        public float passive = 0.025f;      // per tick, scaled by the pace
        public float onHazard = 0.30f;      // added per tick while a hazard is active
        public float soothe = 0.35f;        // removed per tick while soothed
        public float fullDamage = 1.5f;     // dealt once a second while full
        public float warnAt = 75f;
        public @Nullable Supplier<SoundEvent> warnSound;
        public @Nullable Supplier<SoundEvent> fullSound;
    }

    public final Rules rules = new Rules();
    private final Map<UUID, State> states = new HashMap<>();
    private int kind = COLD;

    private static final class State {
        float value;
        int fullTicks;
        /**
         * -1 can never equal a clamped value, so the first tick always sends.
         */
        float sent = -1f;
        /**
         * Flags are never negative, so -1 also forces the first send.
         */
        int flagsSent = -1;
        boolean warned;
    }

    public int kind() {
        return kind;
    }

    /** Switch between cold and heat; every tracked gauge starts over from empty. */
    public void setKind(int kind) {
        this.kind = kind;
        for (State s : states.values()) {
            s.value = 0f;
            s.fullTicks = 0;
            s.warned = false;
            // sent goes back to -1 so the next tick resends under the new kind. flagsSent is kept,
            // but |0 - (-1)| = 1 already passes the 0.75 test.
            s.sent = -1f;
        }
    }

    public float get(Player player) {
        State s = states.get(player.m_20148_());
        return s == null ? 0f : s.value;
    }

    public boolean isFull(Player player) {
        return get(player) >= FULL;
    }

    public void add(Player player, float amount) {
        State s = states.computeIfAbsent(player.m_20148_(), id -> new State());
        // Only the value changes here. Warning and full-state bookkeeping catch up on the next
        // tick.
        s.value = Mth.m_14036_(s.value + amount, 0f, FULL);
    }

    public void set(Player player, float value) {
        State s = states.computeIfAbsent(player.m_20148_(), id -> new State());
        s.value = Mth.m_14036_(value, 0f, FULL);
    }

    /**
     * Advance one tick. {@code pace} scales the passive climb; {@code hazard} and
     * {@code soothed} tell whether this player is currently exposed or relieved.
     */
    public void tick(ServerPlayer player, float pace, boolean hazard, boolean soothed) {
        State s = states.computeIfAbsent(player.m_20148_(), id -> new State());
        float before = s.value;

        // Example at pace 1 with a hazard and no soothing: 0.025 + 0.30 = 0.325 per tick, so empty
        // to FULL takes about 308 ticks. The passive climb alone takes 4000.
        float delta = rules.passive * pace
                + (hazard ? rules.onHazard : 0f)
                - (soothed ? rules.soothe : 0f);
        s.value = Mth.m_14036_(s.value + delta, 0f, FULL);

        ServerLevel level = player.m_284548_();

        // The warning sound, once, on the way up.
        if (s.value >= rules.warnAt && before < rules.warnAt && !s.warned) {
            s.warned = true;
            if (rules.warnSound != null) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        rules.warnSound.get(), SoundSource.HOSTILE, 0.9f, 1.0f);
            }
        } else if (s.value < rules.warnAt - 15f) {
            s.warned = false; // re-arm the warning once the gauge has dropped well below it
        }

        boolean full = s.value >= FULL;
        if (full) {
            // fullTicks is 0 only on the first tick at full, so this sound plays once per stay at
            // full.
            if (s.fullTicks == 0 && rules.fullSound != null) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        rules.fullSound.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
            }
            s.fullTicks++;
            // The first hit lands on the 20th consecutive full tick, then every 20 ticks. Dropping
            // below full resets the count.
            if (s.fullTicks % 20 == 0 && player.m_6084_()) {
                // Clear the invulnerability window so the periodic damage always lands.
                player.f_19802_ = 0;
                player.m_6469_(kind == COLD ? FightDamage.cold(level) : FightDamage.heat(level),
                        rules.fullDamage);
            }
        } else {
            s.fullTicks = 0;
        }

        // These bits are the F_ constants above, which the client overlay reads.
        int flags = (full ? F_FULL : 0)
                | (soothed ? F_SOOTHED : 0)
                | (hazard ? F_HAZARD : 0)
                | (s.value >= rules.warnAt ? F_WARN : 0);
        // Only resync when the flags change, the value moved noticeably, or it just emptied.
        if (flags != s.flagsSent || Math.abs(s.value - s.sent) >= 0.75f || s.value == 0f && s.sent != 0f) {
            s.sent = s.value;
            s.flagsSent = flags;
            // The value goes out as a fraction of FULL, e.g. 75 is sent as 0.75.
            CWNetwork.sendTo(player, new GaugePacket(kind, s.value / FULL, flags));
        }
    }

    /** Stop tracking and clear the player's overlay. */
    public void release(ServerPlayer player) {
        // The hide packet goes only to a player who was actually tracked.
        if (states.remove(player.m_20148_()) != null) {
            CWNetwork.sendTo(player, GaugePacket.hide());
        }
    }

    public boolean tracks(Player player) {
        return states.containsKey(player.m_20148_());
    }

    public void clear(ServerLevel level) {
        // Players the server no longer finds get no packet but are still dropped below.
        for (UUID id : states.keySet()) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
            if (p != null) {
                CWNetwork.sendTo(p, GaugePacket.hide());
            }
        }
        // This runs after the loop, so the map is never changed while it is being iterated.
        states.clear();
    }
}
