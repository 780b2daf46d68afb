package com.melvadex.entity.npc;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.entity.NpcAnchorBlockEntity;
import com.melvadex.config.MelvaDexConfig;
import com.melvadex.entity.combat.SeamlessController;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModSounds;
import com.melvadex.story.Barks;
import com.melvadex.story.Conversations;
import com.melvadex.story.StoryContent;
import com.melvadex.vfx.Vfx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A story NPC. Driven entirely by server state + synced data:
 * <ul>
 *   <li>a placed NPC stays at its spot and looks at the nearest player;</li>
 *   <li>an unplaced NPC arrives, stays a while, then leaves again once its
 *       player, anchor or audience is gone.</li>
 * </ul>
 *
 * <p>Gestures and stances reach the client only as ids, and every definition
 * is resolved from {@link StoryContent} on each side.</p>
 */
public class NpcEntity extends PathfinderMob implements GeoEntity {

    public static final int PHASE_ARRIVING = 0;
    public static final int PHASE_HERE = 1;
    public static final int PHASE_LEAVING = 2;

    /** Ticks to play each phase's animation. */
    public static final int ARRIVE_TICKS = 24;
    public static final int LEAVE_TICKS = 26;

    private static final EntityDataAccessor<String> NPC =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    /** Display name key, resolved server-side from the definition's alias or name. */
    private static final EntityDataAccessor<String> SHOWN_NAME =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MOOD =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> STYLE =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> TALKING =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> HEIGHT =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135029_);
    /** Active stance id or "" — saved with the entity, so a reload keeps it. */
    private static final EntityDataAccessor<String> STANCE =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    /** One-shot gesture id + a sequence counter: only a change to the sequence
     *  re-triggers, so a late-loading client never plays a stale gesture. */
    private static final EntityDataAccessor<String> GESTURE =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> GESTURE_SEQ =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);
    /** Ground speed (blocks per tick) at which the walk clip plays at normal rate. */
    private static final EntityDataAccessor<Float> WALK =
            SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135029_);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    private String place = "";
    @Nullable
    private BlockPos anchor;
    @Nullable
    private Vec3 home;
    private float homeYaw;
    private boolean placed;
    @Nullable
    private UUID visiting;

    private int phaseTicks;
    private int alone;

    private int nextFidget = 120;
    private int nextStroll = 400;
    private int strolling;
    private int nextHum = 600;
    private int unclaimed;
    /** Ticks of calm before the rest stance is taken. */
    private int restIn;
    private boolean noticed;
    /** Cached: whether home is the spot just in front of its seat anchor. */
    @Nullable
    private Boolean beforeChair;
    /** Players currently held in conversation with this NPC (server side). */
    private final Set<UUID> talkers = new HashSet<>();

    /** Last gesture sequence we saw — the first value seen is pre-existing,
     *  not a new gesture. */
    private int seenGesture = -1;
    /** Client-side ticks since the phase last changed. */
    private int phaseAge;

    @Nullable
    private String legsStance;
    @Nullable
    private String bodyStance;
    /** Tick of the last stance change — a longer blend right after it. */
    private int legsStanceAt = -1000;
    private int bodyStanceAt = -1000;
    /**
     * Blend length in ticks for 20 ticks after a stance change. Otherwise legs blend over 5 and
     * body over 6.
     */
    private static final int REST_BLEND = 16;

    public NpcEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        m_21530_();
        m_274367_(1.0F);
        f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 16.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(NPC, "");
        f_19804_.m_135372_(SHOWN_NAME, "");
        // PHASE is not saved, so a loaded entity starts in PHASE_HERE and does not replay its
        // arrival.
        f_19804_.m_135372_(PHASE, PHASE_HERE);
        f_19804_.m_135372_(MOOD, 0);
        f_19804_.m_135372_(STYLE, 0);
        f_19804_.m_135372_(TALKING, false);
        f_19804_.m_135372_(WIDTH, 0.6f);
        f_19804_.m_135372_(HEIGHT, 1.8f);
        f_19804_.m_135372_(STANCE, "");
        f_19804_.m_135372_(GESTURE, "");
        f_19804_.m_135372_(GESTURE_SEQ, 0);
        f_19804_.m_135372_(WALK, 0.03f);
    }

    @Override
    protected void m_8099_() {
        // No goals at all: this entity moves nowhere until someone tells it to.
    }

    public void setNpc(String npcId) {
        f_19804_.m_135381_(NPC, npcId);
        StoryContent.NpcDef def = StoryContent.npc(npcId);
        if (def != null) {
            f_19804_.m_135381_(WIDTH, def.width());
            f_19804_.m_135381_(HEIGHT, def.height());
            f_19804_.m_135381_(STYLE, def.style());
            // Walk speed is kept at 0.005 or more because the animation rate divides ground speed
            // by it.
            f_19804_.m_135381_(WALK, Math.max(0.005f, def.walk()));
            f_19804_.m_135381_(SHOWN_NAME, def.alias().isEmpty() ? def.name() : def.alias());
        }
        m_6210_();
    }

    public String npcId() {
        return f_19804_.m_135370_(NPC);
    }

    public int phase() {
        return f_19804_.m_135370_(PHASE);
    }

    public int mood() {
        return f_19804_.m_135370_(MOOD);
    }

    public int style() {
        return f_19804_.m_135370_(STYLE);
    }

    public boolean isTalking() {
        return f_19804_.m_135370_(TALKING);
    }

    /** Current rest stance id, or "" — held poses are synced here, not
     *  fired as triggers. */
    public String stance() {
        return f_19804_.m_135370_(STANCE);
    }

    public void setStance(String stance) {
        f_19804_.m_135381_(STANCE, stance);
    }

    public String place() {
        return place;
    }

    @Nullable
    public BlockPos anchor() {
        return anchor;
    }

    public boolean isPlaced() {
        return placed;
    }

    /** 0→1 across the current phase. */
    public float phaseProgress(float partialTick) {
        // Any phase but leaving uses ARRIVE_TICKS: phaseAge 12 plus partial tick 0.5, over 24,
        // gives about 0.52. phaseAge counts only on the client.
        int length = phase() == PHASE_LEAVING ? LEAVE_TICKS : ARRIVE_TICKS;
        return Mth.m_14036_((phaseAge + partialTick) / length, 0f, 1f);
    }

    // ---- lifecycle ---------------------------------------------------------

    /** Settle a freshly-spawned entity at its spot. */
    public void settle(Vec3 home, float yaw, String place, @Nullable BlockPos anchor) {
        this.home = home;
        this.homeYaw = yaw;
        this.place = place;
        this.anchor = anchor == null ? null : anchor.m_7949_();
        m_7678_(home.f_82479_, home.f_82480_, home.f_82481_, yaw, 0f);
        f_20883_ = yaw;
        f_20884_ = yaw;
        f_20885_ = yaw;
        f_20886_ = yaw;
    }

    public void setPlaced(boolean placed) {
        this.placed = placed;
    }

    public void setVisiting(UUID player) {
        this.visiting = player;
    }

    /** Play the summoning effect and begin visibly appearing. */
    public void arrive() {
        f_19804_.m_135381_(PHASE, PHASE_ARRIVING);
        phaseTicks = 0;
        if (m_9236_() instanceof ServerLevel server) {
            server.m_6263_(null, m_20185_(), m_20186_() + 1, m_20189_(),
                    ModSounds.NPC_APPEAR.get(),
                    SoundSource.NEUTRAL, 0.7f, 1.0f);
            if (style() == 1) {
                Vfx.burst(server, m_20182_().m_82520_(0, 1, 0), 22, 0.04f, 0.8f, 12, 5)
                        .color(-6232).send();
            }
        }
    }

    /** Begin turning away and dissolving. */
    public void leave() {
        // A second call while leaving or after removal does nothing, so the sound, burst and
        // conversation endings happen once.
        if (phase() == PHASE_LEAVING || m_213877_()) {
            return;
        }
        // leaving ends any conversation held with it
        for (UUID id : new HashSet<>(talkers)) {
            // Iterates a copy so talkers can change while conversations are ended.
            ServerPlayer player = m_20194_() == null ? null
                    : m_20194_().m_6846_().m_11259_(id);
            if (player != null) {
                Conversations.end(player, true);
            }
        }
        f_19804_.m_135381_(PHASE, PHASE_LEAVING);
        phaseTicks = 0;
        m_21573_().m_26573_();
        if (m_9236_() instanceof ServerLevel server) {
            server.m_6263_(null, m_20185_(), m_20186_() + 1, m_20189_(),
                    ModSounds.NPC_FADE.get(),
                    SoundSource.NEUTRAL, 0.6f, 1.0f);
            if (style() == 1) {
                Vfx.burst(server, m_20182_().m_82520_(0, 1, 0), 18, 0.03f, 0.9f, 12, 2)
                        .color(-6232).send();
            }
        }
    }

    // ---- conversation ------------------------------------------------------

    public void beginTalk(ServerPlayer player) {
        talkers.add(player.m_20148_());
        f_19804_.m_135381_(TALKING, true);
        m_21573_().m_26573_();
        strolling = 0;
        if (!stance().isEmpty()) setStance(""); // get up to talk
        restIn = 160; // and wait a while before resting again
    }

    public void endTalk(ServerPlayer player) {
        talkers.remove(player.m_20148_());
        // TALKING stays true while any other player is still talking. Mood and the fidget timer
        // reset only when the last one leaves.
        f_19804_.m_135381_(TALKING, !talkers.isEmpty());
        if (talkers.isEmpty()) {
            f_19804_.m_135381_(MOOD, 0);
            nextFidget = 80 + f_19796_.m_188503_(80);
        }
    }

    /** Apply a node's expression: its mood and its own gesture, if any. */
    public void speak(String gesture, int mood) {
        f_19804_.m_135381_(MOOD, mood);
        if (!gesture.isEmpty()) {
            gesture(gesture);
        } else if (f_19796_.m_188501_() < 0.55f) {
            // a line with no gesture of its own sometimes gets one from its vocab
            StoryContent.NpcDef def = StoryContent.npc(npcId());
            // A line without its own gesture gets one 55% of the time, picked evenly from the
            // definition's list. An empty list gives none.
            if (def != null && !def.gestures().isEmpty()) {
                gesture(def.gestures().get(f_19796_.m_188503_(def.gestures().size())));
            }
        }
    }

    public void gesture(String id) {
        // With a stance active the id is prefixed: stance "sit" and gesture "wave" send
        // "sit_wave". bodyState plays it only if the animation file defines that name.
        String stance = stance();
        // inside a stance a gesture plays as that stance's variant of it
        f_19804_.m_135381_(GESTURE, stance.isEmpty() ? id : stance + "_" + id);
        // Bumping the sequence is what makes clients play the gesture. Writing GESTURE alone would
        // not re-trigger a repeated id.
        f_19804_.m_135381_(GESTURE_SEQ, f_19804_.m_135370_(GESTURE_SEQ) + 1);
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (hand == InteractionHand.MAIN_HAND && phase() == PHASE_HERE) {
            if (player instanceof ServerPlayer serverPlayer) {
                Conversations.start(serverPlayer, this);
            }
            // CONSUME is returned on both sides, but only the server starts the conversation.
            // Outside PHASE_HERE, or with the off hand, the click passes.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    // ---- ticking -----------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            phaseAge++;
        }
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (WIDTH.equals(key) || HEIGHT.equals(key)) {
            m_6210_();
        }
        if (PHASE.equals(key)) {
            // phaseAge restarts whenever a new phase value arrives, so progress starts at 0 for
            // each phase.
            phaseAge = 0;
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }
        phaseTicks++;
        int phase = phase();

        // an unresolvable npc must not linger: remove it
        if (npcId().isEmpty() || StoryContent.npc(npcId()) == null) {
            // An NPC without a resolvable definition is removed only after its first two ticks.
            if (f_19797_ > 2) {
                m_146870_();
            }
            return;
        }

        // ---- arrive/leave choreography ----
        if (phase == PHASE_ARRIVING) {
            // When ARRIVE_TICKS have passed, each non-spectating player within 10 blocks (100
            // squared) hears the arrival line. A visit speaks only to its visitor.
            if (phaseTicks >= ARRIVE_TICKS) {
                f_19804_.m_135381_(PHASE, PHASE_HERE);
                // the arrival line, spoken once on appearing
                for (ServerPlayer near : server.m_6907_()) {
                    if (!near.m_5833_() && near.m_20280_(this) < 100
                            && (visiting == null || visiting.equals(near.m_20148_()))) {
                        Barks.say(this, near, "appear");
                    }
                }
            }
        } else if (phase == PHASE_LEAVING) {
            // Returns early, so no turning, resting or idle life runs while it fades. It is
            // removed after LEAVE_TICKS.
            if (phaseTicks >= LEAVE_TICKS) {
                m_146870_();
            }
            return;
        }

        // ---- being a presence ----
        if (home == null) {
            // With no home from settle() or a save, the first server tick takes the current
            // position and facing as home.
            home = m_20182_();
            homeYaw = m_146908_();
        }
        ServerPlayer talker = Conversations.talker(this);
        Player nearest = talker != null ? talker
                : server.m_5788_(m_20185_(), m_20186_(), m_20189_(), 7, p -> !p.m_5833_());
        if (nearest != null) {
            // Head tracking carries small turns; the body only turns past a
            // wider angle. A stance holds its home facing.
            m_21563_().m_24950_(nearest.m_20185_(), nearest.m_20188_(), nearest.m_20189_(), 12f, 30f);
            if (!stance().isEmpty()) {
                // A stance keeps its home facing instead of the player, turning at most 4° a tick
                // until within 1°.
                float dy = Mth.m_14177_(homeYaw - f_20883_);
                if (Math.abs(dy) > 1) {
                    f_20883_ += Mth.m_14036_(dy, -4f, 4f);
                    m_146922_(f_20883_);
                }
            } else if (talker != null || strolling <= 0) {
                // 57.2957763671875 is 180/π, turning the radian angle into degrees. The -90 shifts
                // it onto the same yaw scale as f_20883_.
                float target = (float) (Mth.m_14136_(nearest.m_20189_() - m_20189_(), nearest.m_20185_() - m_20185_()) * 57.2957763671875) - 90f;
                float dy = Mth.m_14177_(target - f_20883_);
                // The body only turns while the player is more than this many degrees off: 12 in
                // conversation, 50 otherwise. At 6° a tick, a player 90° off is brought within 50°
                // in about 7 ticks, after which only the head follows.
                float limit = talker != null ? 12f : 50f;
                if (Math.abs(dy) > limit) {
                    f_20883_ += Mth.m_14036_(dy, -6f, 6f);
                    m_146922_(f_20883_);
                }
            }
        } else if (strolling <= 0 && m_21573_().m_26571_()) {
            // unobserved: square up to its post
            float dy = Mth.m_14177_(homeYaw - f_20883_);
            if (Math.abs(dy) > 1) {
                f_20883_ += Mth.m_14036_(dy, -4f, 4f);
                m_146922_(f_20883_);
            }
        }
        // rest: an NpcDef may name a stance for quiet moments, taken only
        // when standing at home in front of its seat
        StoryContent.NpcDef restDef = StoryContent.npc(npcId());
        if (restDef != null && !restDef.rest().isEmpty()
                && (phase == PHASE_HERE || phase == PHASE_ARRIVING)) {
            // A rest starts only with nobody within 7.5 blocks, but once resting only someone
            // within 5.5 breaks it. A player standing between the two radii neither ends a rest
            // nor lets one start.
            boolean resting = !stance().isEmpty();
            // company nearby ends a rest and holds off the next one
            boolean audience = talker != null
                    || server.m_5788_(m_20185_(), m_20186_(), m_20189_(),
                            resting ? 5.5 : 7.5, p -> !p.m_5833_()) != null;
            // Company resets the countdown to 120, so a rest needs 120 unwatched ticks after the
            // last company, plus the other conditions below.
            if (audience) {
                restIn = 120;
                if (resting) {
                    setStance("");
                }
            } else if (!resting) {
                // calm and unwatched at its post: take the rest stance
                if (--restIn <= 0 && strolling <= 0 && m_21573_().m_26571_()
                        && Math.abs(Mth.m_14177_(homeYaw - f_20883_)) < 2
                        && beforeItsChair(server)) {
                    // Besides the countdown, a rest needs no stroll in progress, no active path, a
                    // body within 2° of its home facing, and a home exactly in front of its seat.
                    setStance(restDef.rest());
                    nextFidget = 60 + f_19796_.m_188503_(120);
                }
            }
            // it noticed being watched — a head-turn beat, rate-limited
            if (resting && f_19797_ % 10 == 4) {
                Player seen = server.m_5788_(m_20185_(), m_20186_(), m_20189_(), 15,
                        p -> !p.m_5833_() && m_142582_(p));
                // Only the change from unseen to seen plays look_up. noticed then stays true until
                // a check finds nobody in view within 15 blocks, and checks run every 10 ticks.
                if (seen != null && !noticed) {
                    gesture("look_up");
                    nextFidget = Math.max(nextFidget, 100);
                }
                noticed = seen != null;
            }
        }

        // idle life while nobody is talking to it
        if (talker == null && restDef != null && phase == PHASE_HERE) {
            if (--nextFidget <= 0 && strolling <= 0) {
                // Fidgets come every 140 to 339 ticks, never mid-stroll. The timer is rescheduled
                // even when the definition lists no fidgets.
                nextFidget = 140 + f_19796_.m_188503_(200);
                if (!restDef.fidgets().isEmpty()) {
                    gesture(restDef.fidgets().get(f_19796_.m_188503_(restDef.fidgets().size())));
                }
            }
            // Strolling needs a bound above 0.5 blocks.
            if (restDef.stroll() > 0.5f) {
                stroll(server, restDef.stroll(), nearest);
            }
            // now and then a quiet hum, only with someone near
            if (restDef.hum() != null && --nextHum <= 0) {
                // A hum is tried every 1400 to 3199 ticks. The timer resets even with nobody near,
                // so that slot is skipped rather than delayed.
                nextHum = 1400 + f_19796_.m_188503_(1800);
                SoundEvent hum = ForgeRegistries.SOUND_EVENTS.getValue(restDef.hum());
                if (hum != null && nearest != null) {
                    server.m_6263_(null, m_20185_(), m_20186_() + 1.4, m_20189_(), hum,
                            SoundSource.NEUTRAL, 0.5f, 1.0f);
                    gesture("hum");
                }
            }
            // now and then, noticing a player near them
            if (f_19797_ % 20 == 7) {
                // Every 20 ticks, each non-spectating player within 6 blocks (36 squared) and in
                // line of sight is passed to a "near" line.
                for (ServerPlayer near : server.m_6907_()) {
                    if (!near.m_5833_() && near.m_20280_(this) < 36
                            && m_142582_(near)) {
                        Barks.say(this, near, "near");
                    }
                }
            }
        }

        // leash: it never wanders off its post
        if (f_19797_ % 40 == 11 && talker == null && home != null) {
            // The leash radius is the stroll bound plus 2.5 blocks, compared squared: a bound of 3
            // allows 5.5 blocks, 30.25 squared. It is checked every 40 ticks and never during a
            // conversation.
            double reach = (restDef == null ? 0 : restDef.stroll()) + 2.5;
            if (m_20182_().m_82557_(home) > reach * reach || m_5830_()) {
                m_21573_().m_26573_();
                strolling = 0;
                m_7678_(home.f_82479_, home.f_82480_, home.f_82481_, homeYaw, 0f);
            }
        }

        // it never runs out of air and never keeps burning
        m_20301_(m_6062_());
        m_20095_();

        // ---- orphan check: an unplaced NPC leaves once its player, its
        // anchor or its audience is gone. Placed ones stay.
        if (f_19797_ % 20 == 3 && !placed && phase == PHASE_HERE) {
            // Runs every 20 ticks, only while here and not placed. The remainders 3, 4, 7 and 11
            // used by the periodic checks keep them on different ticks.
            if (visiting != null) {
                ServerPlayer guest = server.m_7654_().m_6846_().m_11259_(visiting);
                boolean gone = guest == null || guest.m_9236_() != server
                        || guest.m_20280_(this) > 900; // 30 blocks isn't "here"
                // alone counts consecutive checks with the guest offline, in another level, or
                // beyond 30 blocks. It resets to 0 when the guest is back.
                alone = gone ? alone + 1 : 0;
                // and a visit doesn't last forever either
                if (alone >= 4 || f_19797_ > 20 * 60 * 12) {
                    // Leaves after 4 such checks in a row, or once past 20 * 60 * 12 = 14400
                    // ticks, twelve minutes at 20 ticks a second.
                    leave();
                }
            } else if (anchor != null) {
                boolean claimed = server.m_7702_(anchor) instanceof NpcAnchorBlockEntity be
                        && be.claims(this);
                // unclaimed counts consecutive checks where the anchor holds no
                // NpcAnchorBlockEntity claiming this NPC. 5 in a row end the visit.
                unclaimed = claimed ? 0 : unclaimed + 1;
                if (unclaimed >= 5) {
                    leave(); // its anchor no longer claims it
                }
            } else if (server.m_45930_(this, 48) == null && ++alone >= 10) {
                // Leaves once 10 checks have found no player within 48 blocks.
                leave();
            }
        }
    }

    /** Whether its home is the spot just in front of its seat anchor.
     *  Cached after the first check. */
    private boolean beforeItsChair(ServerLevel level) {
        if (beforeChair == null) {
            boolean ok = false;
            if (anchor != null && home != null) {
                BlockState at = level.m_8055_(anchor);
                if (at.m_60713_(ModBlocks.RESIDENT_SEAT.get())) {
                    BlockPos front = anchor.m_121945_(at.m_61143_(HorizontalDirectionalBlock.f_54117_));
                    // Home must sit at the centre of the block in front of the seat, at its floor
                    // height, within 0.05 on each axis. A front block at (10, 64, -3) needs home
                    // near (10.5, 64.0, -2.5).
                    ok = Math.abs(home.f_82479_ - (front.m_123341_() + 0.5)) < 0.05
                            && Math.abs(home.f_82481_ - (front.m_123343_() + 0.5)) < 0.05
                            && Math.abs(home.f_82480_ - front.m_123342_()) < 0.05;
                }
            }
            // The result, true or false, is kept for as long as this instance lives. It is not
            // saved, so a reload checks again.
            beforeChair = ok;
        }
        return beforeChair;
    }

    /** Quiet wandering inside a small bound around home: walk out to a free
     *  spot with solid floor, stay a while, then walk back. */
    private void stroll(ServerLevel level, float bound, @Nullable Player nearest) {
        // While strolling is above 0, each call counts it down. Reaching 0 walks it home.
        if (strolling > 0) {
            // mid-walk: when the time is up, head back home
            if (--strolling == 0 && home != null) {
                m_21573_().m_26519_(home.f_82479_, home.f_82480_, home.f_82481_, 0.55);
            }
            return;
        }
        if (--nextStroll > 0 || home == null || !m_21573_().m_26571_()) {
            return;
        }
        // The next attempt is scheduled before the proximity check. A player within 3.5 blocks
        // (12.25 squared) therefore costs a whole 500 to 1199 tick wait, not a retry next tick.
        nextStroll = 500 + f_19796_.m_188503_(700);
        // not while a player stands close by
        if (nearest != null && nearest.m_20280_(this) < 12.25) {
            return;
        }
        for (int i = 0; i < 8; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            // Target distance runs from 1.5 blocks out to the bound, so a bound of 4 gives 1.5 to
            // 4 blocks. With a bound between 0.5 and 1.5 the range runs from 1.5 down to the
            // bound.
            double reach = 1.5 + f_19796_.m_188500_() * (bound - 1.5);
            BlockPos pos = BlockPos.m_274561_(home.f_82479_ + Math.cos(angle) * reach, home.f_82480_ + 0.2, home.f_82481_ + Math.sin(angle) * reach);
            // A candidate needs a floor with a sturdy top face, empty collision at feet and head,
            // and no fluid at the feet. Otherwise the next of 8 random tries is used.
            if (!level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)
                    || !level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                    || !level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                    || !level.m_6425_(pos).m_76178_()) {
                continue;
            }
            if (m_21573_().m_26519_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.55)) {
                // It stays out 160 to 319 ticks, then stroll() sends it home at the same 0.55
                // speed.
                strolling = 160 + f_19796_.m_188503_(160);
            }
            // The first valid candidate ends the search even if no path to it is found. strolling
            // then stays 0 until the next attempt.
            return;
        }
    }

    // ---- immortal ----------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // damage that bypasses invulnerability still lands, so it can be removed
        if (!source.m_269533_(DamageTypeTags.f_268738_) && MelvaDexConfig.NPC_INVULNERABLE.get()) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    /** A player's hit is shrugged off with a flinch and a line. */
    @Override
    public boolean m_7313_(Entity attacker) {
        if (!MelvaDexConfig.NPC_INVULNERABLE.get()) {
            return false;
        }
        if (attacker instanceof ServerPlayer player && phase() == PHASE_HERE) {
            gesture("flinch");
            Barks.say(this, player, "hurt");
        }
        return true;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return (MelvaDexConfig.NPC_INVULNERABLE.get()
                && !source.m_269533_(DamageTypeTags.f_268738_))
                || super.m_6673_(source);
    }

    // ---- nothing else should be able to reach it ---------------------------

    /** Unpushable. */
    @Override
    public boolean m_6094_() {
        return false;
    }

    /** It pushes nothing either. */
    @Override
    protected void m_7324_(Entity entity) {
    }

    /** No velocity pushes. */
    @Override
    public void m_5997_(double x, double y, double z) {
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    /** Unleashable. */
    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    /** Does not ride anything. */
    @Override
    public boolean m_7998_(Entity vehicle, boolean force) {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    /** Never removed for being far away. */
    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public void m_6043_() {
    }

    /** No fall damage. */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    /** Fire immune. */
    @Override
    public boolean m_5825_() {
        return true;
    }

    /** No effects take hold. */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return false;
    }

    @Override
    public boolean m_5801_() {
        return false;
    }

    @Override
    public boolean m_5789_() {
        return true;
    }

    @Override
    public boolean m_142066_() {
        return false;
    }

    @Override
    public boolean m_6052_() {
        return false;
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return null; // silent
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    @Override
    protected SoundEvent m_5592_() {
        return null;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // no footfalls
    }

    @Override
    public boolean m_20151_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        // only placed NPCs are kept
        return placed && super.m_142391_();
    }

    // ---- size & identity ---------------------------------------------------

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20395_(f_19804_.m_135370_(WIDTH), f_19804_.m_135370_(HEIGHT));
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) {
        // Eye height is 90% of the hitbox height, so 1.8 gives 1.62.
        return size.f_20378_ * 0.9f;
    }

    /** Named by its definition's alias or name, used as a translation key. */
    @Override
    protected Component m_5677_() {
        String shown = f_19804_.m_135370_(SHOWN_NAME);
        return shown.isEmpty() ? super.m_5677_() : Component.m_237115_(shown);
    }

    // ---- persistence -------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Npc", npcId());
        tag.m_128379_("Placed", placed);
        tag.m_128359_("Place", place);
        tag.m_128359_("Stance", stance());
        if (home != null) {
            tag.m_128347_("HomeX", home.f_82479_);
            tag.m_128347_("HomeY", home.f_82480_);
            tag.m_128347_("HomeZ", home.f_82481_);
            tag.m_128350_("HomeYaw", homeYaw);
        }
        if (anchor != null) {
            tag.m_128365_("Anchor", NbtUtils.m_129224_(anchor));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without "Placed" loads as placed.
        placed = !tag.m_128441_("Placed") || tag.m_128471_("Placed");
        if (tag.m_128441_("Npc")) {
            setNpc(tag.m_128461_("Npc"));
        }
        place = tag.m_128461_("Place");
        setStance(tag.m_128461_("Stance"));
        if (tag.m_128441_("HomeX")) {
            home = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));
            homeYaw = tag.m_128457_("HomeYaw");
        }
        if (tag.m_128441_("Anchor")) {
            anchor = NbtUtils.m_129239_(tag.m_128469_("Anchor"));
        }
    }

    // ---- animation ---------------------------------------------------------

    private String anim(String name) {
        // For npc id "ada" and name "walk" this gives "animation.npc_ada.walk".
        return "animation.npc_" + this.npcId() + "." + name;
    }

    /** Does this NPC's animation file define this animation? Checked against
     *  GeckoLib's own baked animations. */
    private boolean has(String name) {
        // With no baked file for this id, every lookup fails and all three controllers stop.
        BakedAnimations baked =
                GeckoLibCache.getBakedAnimations()
                        .get(MelvaDexMod.id("animations/npc_" + this.npcId() + ".animation.json"));
        return baked != null && baked.getAnimation(anim(name)) != null;
    }

    public float groundSpeed() {
        // Horizontal distance moved since the previous tick, in blocks per tick. Vertical movement
        // is ignored.
        return (float) Math.hypot(m_20185_() - f_19854_, m_20189_() - f_19856_);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new SeamlessController<>(this, "legs", 5, this::legsState));
        controllers.add(new SeamlessController<>(this, "body", 6, this::bodyState));
        controllers.add(new AnimationController<>(this, "face", 0, this::faceState));
    }

    private PlayState legsState(AnimationState<NpcEntity> state) {
        // right after a stance change, blend over REST_BLEND ticks;
        // otherwise a short blend
        String stance = stance();
        if (!stance.equals(legsStance)) {
            // legsStance is null only on the first frame, so a stance already present gets the
            // short blend. Only a later change is blended over REST_BLEND; -1000 puts the first
            // change far in the past.
            legsStanceAt = legsStance == null ? -1000 : f_19797_;
            legsStance = stance;
        }
        // Within 20 ticks of a stance change the blend is 16 ticks, otherwise 5.
        state.getController().transitionLength(
                f_19797_ - legsStanceAt <= 20 ? REST_BLEND : 5);
        // standing still in a stance: the stance's own leg loop
        if (!stance.isEmpty() && has(stance + "_legs") && groundSpeed() <= 0.012f) {
            state.setControllerSpeed(1f);
            return state.setAndContinue(RawAnimation
                    .begin().thenLoop(anim(stance + "_legs")));
        }
        // 0.012 blocks a tick separates standing from walking, the same threshold bodyState uses.
        float speed = groundSpeed();
        if (speed > 0.012f && has("walk")) {
            // Playback rate is ground speed over the synced walk speed, clamped to 0.4 to 2: 0.045
            // / 0.03 = 1.5.
            state.setControllerSpeed(Mth.m_14036_(speed / this.f_19804_.m_135370_(WALK), 0.4f, 2f));
            return state.setAndContinue(RawAnimation.begin().thenLoop(anim("walk")));
        }
        state.setControllerSpeed(1f);
        return has("stand")
                ? state.setAndContinue(RawAnimation.begin().thenLoop(anim("stand")))
                : PlayState.STOP;
    }

    private PlayState bodyState(AnimationState<NpcEntity> state) {
        AnimationController<NpcEntity> controller = state.getController();

        // A new gesture arriving over the wire: play it once, unless it is
        // the value already there when this client first saw the entity.
        int seq = f_19804_.m_135370_(GESTURE_SEQ);
        // The sequence, not the gesture id, decides whether to play, so the same gesture sent
        // twice still bumps the sequence and plays twice.
        if (seq != seenGesture) {
            // The first sequence this client reads was set before it was watching, so it is only
            // recorded. seenGesture starts at -1, while the synced counter starts at 0 and counts
            // up.
            boolean stale = seenGesture == -1;
            seenGesture = seq;
            String gesture = f_19804_.m_135370_(GESTURE);
            if (!stale && !gesture.isEmpty() && has(gesture)) {
                controller.triggerableAnim(gesture,
                        RawAnimation.begin().thenPlay(anim(gesture)));
                controller.tryTriggerAnimation(gesture);
            }
        }

        // A held stance is its own loop rather than a one-shot.
        String stance = stance();
        if (!stance.equals(bodyStance)) {
            // a new stance: drop any triggered gesture so the new pose shows
            if (bodyStance != null && controller instanceof SeamlessController<NpcEntity> seamless) {
                // Skipped on the first frame (bodyStance null), so a stance present when the
                // client starts watching cuts nothing.
                seamless.dropTriggered();
            }
            bodyStanceAt = bodyStance == null ? -1000 : f_19797_;
            bodyStance = stance;
        }
        // a longer blend just after a stance change
        controller.transitionLength(f_19797_ - bodyStanceAt <= 20 ? REST_BLEND : 6);

        // Talking asks for "talk" or "<stance>_talk", otherwise "idle" or the stance id itself, so
        // stance "sit" while talking asks for "sit_talk". Moving with a "carry" clip overrides
        // both.
        String loop = isTalking()
                ? (stance.isEmpty() ? "talk" : stance + "_talk")
                : (stance.isEmpty() ? "idle" : stance);
        if (groundSpeed() > 0.012f && has("carry")) {
            loop = "carry";
            state.setControllerSpeed(Mth.m_14036_(groundSpeed() / this.f_19804_.m_135370_(WALK), 0.4f, 2f));
        } else {
            state.setControllerSpeed(1f);
        }
        // A clip the file lacks falls back to "idle". With no idle either, the controller stops.
        if (!has(loop)) {
            loop = "idle";
        }
        return has(loop)
                ? state.setAndContinue(RawAnimation.begin().thenLoop(anim(loop)))
                : PlayState.STOP;
    }

    private PlayState faceState(AnimationState<NpcEntity> state) {
        return has("blink")
                ? state.setAndContinue(RawAnimation.begin().thenLoop(anim("blink")))
                : PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /** The fidget gestures listed in the given NPC's definition, or none. */
    public static List<String> fidgets(String npcId) {
        StoryContent.NpcDef def = StoryContent.npc(npcId);
        return def == null ? List.of() : def.fidgets();
    }
}
