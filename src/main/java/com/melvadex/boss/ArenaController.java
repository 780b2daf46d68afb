/*
 * Runs one boss-arena encounter tied to an altar block entity, moving through idle, ritual and
 * fight states as the altar calls tick. Using the altar with a bloom, or a debug start, scans the
 * area for gate and reactive light blocks, seals the gates, clears hostile mobs, then counts the
 * ritual up to spawning the witch, which receives this object through setArena. During the fight
 * the witch is found again by UUID each tick, departing fighters are pulled back, and a wipe or a
 * long absence resets everything. The onPhaseTwo and onDefeated callbacks swap the light blocks
 * and end the run. A static set of running controllers backs protectedAt, and save/load carry the
 * state through the altar's NBT.
 */
package com.melvadex.boss;

import com.melvadex.block.FogGateBlock;
import com.melvadex.block.entity.LumenShrineBlockEntity;
import com.melvadex.block.entity.WitchAltarBlockEntity;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.dama.DamaEntity;
import com.melvadex.entity.dama.DamaRewards;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.CinematicPacket;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Owns one arena instance. Lives in the {@link WitchAltarBlockEntity} and
 * plays out the encounter:
 * <ul>
 *   <li><b>IDLE</b>  gates open, no witch;</li>
 *   <li><b>RITUAL</b>  the altar warms up, players inside may get the
 *       altar-ritual cutscene, and after 5 s the witch appears at the
 *       centre;</li>
 *   <li><b>FIGHT</b>  gates sealed, players inside shielded during the intro,
 *       the arena script in {@link DamaEntity} runs, and fighters who leave
 *       are teleported back in.</li>
 * </ul>
 * After a wipe, or when the witch stays missing for a while, the arena resets:
 * the witch vanishes, the lights return to normal and the gates open.
 */
public class ArenaController implements DamaEntity.ArenaHooks {
    /**
     * Plain ints so the state goes straight into NBT; tick does nothing but count for a loaded
     * value that is neither RITUAL nor FIGHT.
     */
    public static final int IDLE = 0, RITUAL = 1, FIGHT = 2;

    /**
     * tickRitual rings bells at 40 and 80 and draws the spiral at 60, all before this limit.
     */
    private static final int RITUAL_TICKS = 100;        // 5 s total warm-up
    /**
     * playersInside counts players within radius + 7, while holdFighters pulls back only past
     * radius + 7.5, leaving a half-block gap between the two zones.
     */
    private static final double ROOM = 7.0;             // margin past the radius that still counts as inside
    /**
     * Compared with a strict >, so the reset fires on the 81st consecutive tick without a fighter.
     */
    private static final int EMPTY_RESET_TICKS = 80;    // ~4 s wipe grace
    /**
     * Also compared with >, so the reset fires on the 201st consecutive tick without the witch.
     */
    private static final int MISSING_RESET_TICKS = 200; // ~10 s after the witch goes missing

    // each row: a block's normal, phase-two and defeated forms
    private static final Block[][] REACTIVE = {
            {Blocks.f_50682_, Blocks.f_50681_, ModBlocks.AURELIAN_LANTERN.get()},
            {ModBlocks.RIME_CRYSTAL_CLUSTER.get(), ModBlocks.EMBER_CRYSTAL_CLUSTER.get(), ModBlocks.LUMEN_CRYSTAL_CLUSTER.get()},
            {Blocks.f_50684_, Blocks.f_50683_, Blocks.f_50683_},
            {ModBlocks.FROST_LOTUS.get(), ModBlocks.EMBER_THISTLE.get(), ModBlocks.GOLDEN_BLOOM.get()},
    };

    /** Arenas with a ritual or fight in progress; {@link #protectedAt} checks these. */
    private static final Set<ArenaController> ACTIVE = new HashSet<>();

    /**
     * Anchors both offsets and is marked changed (m_6596_) after state edits, so its saved data
     * picks up this controller's save().
     */
    private final WitchAltarBlockEntity altar;
    /**
     * Null until configure or orient sets it; center() then falls back to the altar's own
     * position.
     */
    @Nullable private BlockPos centerOffset;   // arena centre, relative to the altar
    /**
     * Default until configure or orient sets it; load uses the same 22 when the tag has no Radius,
     * while orient picks 18.
     */
    private int radius = 22;
    /**
     * When null, onDefeated places no shrine.
     */
    @Nullable private BlockPos shrineOffset;
    private int state = IDLE;
    /**
     * Counts ticks within the current state; zeroed on entering RITUAL, on spawning the witch and
     * on reset, but not in onDefeated.
     */
    private int ticks;
    /**
     * Saved so the fight can look the witch up again by UUID after a reload.
     */
    @Nullable private UUID bossId;
    /**
     * False after startRitual or load, so tickFight re-sends setArena once it finds the witch.
     */
    private boolean attached;
    /**
     * Cleared only in onDefeated; a wipe reset leaves it true, so the next use starts a new ritual
     * without taking another bloom.
     */
    private boolean offering;   // a bloom has already been offered for this run
    /**
     * Only chooses the refusal message in onAltarUsed: once true, players without a bloom see the
     * rematch text.
     */
    private boolean defeated;
    private int emptyTicks;
    private int missingTicks;
    /**
     * Last mode passed to setLights, saved as Lights; load restores the number but does not
     * reapply the blocks.
     */
    private int lightMode;
    /**
     * Filled by scan and saved as packed longs; setSealed and setLights touch only these
     * positions, never rescanning.
     */
    private final List<BlockPos> gates = new ArrayList<>();
    private final List<BlockPos> lights = new ArrayList<>();
    /**
     * UUIDs of non-creative, non-spectator players seen inside; cleared only when a ritual starts
     * and never saved, so after a reload only players seen inside again are held.
     */
    private final Set<UUID> fighters = new HashSet<>();

    public ArenaController(WitchAltarBlockEntity altar) {
        this.altar = altar;
    }

    // --- configuration ----------------------------------------------------

    /** Set the arena centre (world position), radius and optional shrine position. */
    public void configure(BlockPos center, int radius, @Nullable BlockPos shrine) {
        // Both points are stored as offsets from the altar, e.g. altar at (100,64,100) and centre
        // at (112,64,100) give offset (12,0,0), which center() adds back.
        BlockPos origin = altar.m_58899_();
        this.centerOffset = center.m_121996_(origin);
        this.radius = radius;
        this.shrineOffset = shrine == null ? null : shrine.m_121996_(origin);
        // Marks the altar changed so the new offsets and radius get saved.
        altar.m_6596_();
    }

    public BlockPos center() {
        // A missing offset adds the zero position, giving the altar's own block.
        return altar.m_58899_().m_121955_(centerOffset == null ? BlockPos.f_121853_ : centerOffset);
    }

    public int radius() {
        return radius;
    }

    public int state() {
        return state;
    }

    public boolean isActive() {
        return state != IDLE;
    }

    /** True when a running arena covers {@code pos}, with an 8-block margin. */
    public static boolean protectedAt(ServerLevel level, BlockPos pos) {
        // Walks every running arena in every level; the level identity check skips arenas
        // elsewhere.
        for (ArenaController a : ACTIVE) {
            // The block's x and z are shifted to its middle; the margin of 8 widens the horizontal
            // circle to radius + 8, while the vertical band stays as contains defines it.
            if (a.altar.m_58904_() == level
                    && a.contains(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 8.0)) {
                return true;
            }
        }
        return false;
    }

    private boolean contains(double x, double y, double z, double margin) {
        BlockPos c = center();
        // Horizontal test is a circle around the centre block's middle, e.g. radius 22 with margin
        // 7 accepts a point 29 blocks out and rejects 29.1; the vertical band is fixed at strictly
        // between centre - 8 and centre + 30 whatever the radius.
        double dx = x - (c.m_123341_() + 0.5), dz = z - (c.m_123343_() + 0.5);
        return dx * dx + dz * dz <= (radius + margin) * (radius + margin)
                && y > c.m_123342_() - 8 && y < c.m_123342_() + 30;
    }

    // --- altar use --------------------------------------------------------

    /** Called when a player uses the altar; offering a requiem bloom begins the ritual. */
    public void onAltarUsed(ServerPlayer player, ServerLevel level, InteractionHand hand) {
        // Runs before every check, so it happens on each use, even when the altar is busy or the
        // world is peaceful.
        DamaRewards.folio(player);
        if (state != IDLE) {
            player.m_5661_(Component.m_237115_("message.melvadex.altar_busy").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // orient runs before the peaceful check, so even a refused use can fix the arena centre
        // toward this player.
        orient(player);
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            player.m_5661_(Component.m_237115_("message.melvadex.altar_peaceful").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        ItemStack held = player.m_21120_(hand);
        boolean hasBloom = held.m_150930_(ModItems.REQUIEM_BLOOM.get());
        // Without a pending offering, a survival player must hold a bloom; creative players pass
        // empty-handed.
        if (!offering && !hasBloom && !player.m_7500_()) {
            player.m_5661_(Component.m_237115_(
                            defeated ? "message.melvadex.altar_rematch" : "message.melvadex.altar_needs_bloom")
                    .m_130940_(ChatFormatting.GOLD), true);
            level.m_5594_(null, altar.m_58899_(), ModSounds.BOSS_WALTZ_BELL.get(), SoundSource.BLOCKS, 0.4f, 1.6f);
            return;
        }
        // One bloom is taken only when no offering is pending and the player is not creative, so a
        // retry after a wipe costs nothing.
        if (!offering && hasBloom && !player.m_7500_()) {
            held.m_41774_(1);
        }
        offering = true;
        // true requests the cutscene path, so the witch appears only after the 100-tick ritual.
        startRitual(level, true);
    }

    /** Without a configured centre, place one 12 blocks from the altar toward the player. */
    private void orient(ServerPlayer player) {
        // Only the first unconfigured use chooses; after that centerOffset is set and saved, so
        // later players don't move it.
        if (centerOffset == null) {
            // Picks the direction nearest to the player's offset from the altar block's middle,
            // with y zeroed; e.g. an offset of (5, 0, 2) gives the +x direction and a centre
            // offset of (12, 0, 0).
            Direction toward = Direction.m_122366_(
                    player.m_20185_() - altar.m_58899_().m_123341_() - 0.5, 0,
                    player.m_20189_() - altar.m_58899_().m_123343_() - 0.5);
            centerOffset = BlockPos.f_121853_.m_5484_(toward, 12);
            // Radius 18 is set only together with this default centre.
            radius = 18;
        }
    }

    /** Starts a fight without an offering; skips the cutscene unless {@code ritual} is set. */
    public boolean debugStart(ServerPlayer player, ServerLevel level, boolean ritual) {
        // Returns false with nothing changed while a run is active or the world is peaceful.
        if (state != IDLE || level.m_46791_() == Difficulty.PEACEFUL) return false;
        orient(player);
        offering = true;
        // With ritual false, startRitual only records fighters, and the witch is spawned here at
        // once, moving straight to FIGHT.
        startRitual(level, ritual);
        if (!ritual) spawnBoss(level);
        return true;
    }

    public boolean debugReset(ServerLevel level) {
        if (state == IDLE) return false;
        // wipe true also sends the reset message to nearby players.
        reset(level, true);
        return true;
    }

    /** The controller of the closest altar in loaded chunks within {@code chunks} of {@code at}. */
    @Nullable
    public static ArenaController nearest(ServerLevel level, Vec3 at, int chunks) {
        ArenaController best = null;
        double bestD = Double.MAX_VALUE;
        // Searches a square of (2 * chunks + 1)² chunks around the chunk holding at, e.g. 25
        // chunks for chunks = 2; chunks the getter returns as null are skipped.
        int cx = SectionPos.m_235865_(at.f_82479_);
        int cz = SectionPos.m_235865_(at.f_82481_);
        for (int x = cx - chunks; x <= cx + chunks; x++) {
            for (int z = cz - chunks; z <= cz + chunks; z++) {
                LevelChunk chunk = level.m_7726_().m_7131_(x, z);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (be instanceof WitchAltarBlockEntity altar) {
                        // Squared distance to the altar block's middle; on a tie the first altar
                        // found is kept.
                        double d = Vec3.m_82512_(be.m_58899_()).m_82557_(at);
                        if (d < bestD) {
                            bestD = d;
                            best = altar.controller();
                        }
                    }
                }
            }
        }
        return best;
    }

    // --- warm-up ----------------------------------------------------------

    private void startRitual(ServerLevel level, boolean shown) {
        // Counters and fighters start fresh, and joining ACTIVE here makes protectedAt cover the
        // arena from the first ritual tick.
        state = RITUAL;
        ticks = 0;
        emptyTicks = 0;
        missingTicks = 0;
        attached = false;
        fighters.clear();
        ACTIVE.add(this);
        // scan must fill gates and lights before setSealed reads them.
        scan(level);
        setSealed(level, true);
        clearIntruders(level);

        BlockPos altarPos = altar.m_58899_();
        Vec3 c = Vec3.m_82539_(center());
        // On this path no cutscene, shield or effect is sent, and the caller spawns the witch.
        if (!shown) {
            // instant path: just record who is fighting
            for (ServerPlayer p : playersInside(level)) {
                if (!p.m_7500_() && !p.m_5833_()) fighters.add(p.m_20148_());
            }
            altar.m_6596_();
            return;
        }

        // send the ritual cutscene to everyone inside, framed from the altar
        float yaw = Hits.yawTo(Vec3.m_82539_(altarPos), c);
        CinematicPacket packet = new CinematicPacket("altar_ritual",
                altarPos.m_123341_() + 0.5, altarPos.m_123342_(), altarPos.m_123343_() + 0.5, yaw, -1);
        for (ServerPlayer p : playersInside(level)) {
            CWNetwork.sendTo(p, packet);
            // 110 ticks outlasts the 100-tick ritual by 10, so the shield covers the witch's
            // arrival.
            shield(p, 110);
            // Creative players and spectators see the cutscene but are not held as fighters.
            if (!p.m_7500_() && !p.m_5833_()) fighters.add(p.m_20148_());
        }
        Vfx.decal(level, c.m_82520_(0, 0.06, 0), 8f, 1.2f).style(0).duration(140).send();
        Vfx.pillar(level, Vec3.m_82539_(altarPos.m_7494_()), 0.6f, 18f).style(4).duration(100).send();
        level.m_5594_(null, altarPos, ModSounds.BOSS_WALTZ_BELL.get(), SoundSource.HOSTILE, 2f, 0.8f);
        altar.m_6596_();
    }

    public void tick(ServerLevel level) {
        if (state == IDLE) return;
        // Re-adding an element already in the set changes nothing; this is what puts a controller
        // restored by load back into ACTIVE, since load and the constructor never add it.
        ACTIVE.add(this); // re-register, e.g. after being loaded from disk
        ticks++;
        if (state == RITUAL) tickRitual(level);
        else if (state == FIGHT) tickFight(level);
        // Marks the altar changed only once a second, so the saved Ticks can be up to 19 behind.
        if (ticks % 20 == 0) altar.m_6596_();
    }

    private void tickRitual(ServerLevel level) {
        Vec3 c = Vec3.m_82539_(center());
        Vec3 altarTop = Vec3.m_82539_(altar.m_58899_().m_7494_());
        if (ticks % 4 == 0) Vfx.burst(level, altarTop, 6, 0.1f, 0.5f, 5, 5).color(0xFFE3243B).send();
        if (ticks == 40 || ticks == 80) {
            level.m_5594_(null, altar.m_58899_(), ModSounds.BOSS_WALTZ_BELL.get(),
                    SoundSource.HOSTILE, 2f, ticks == 40 ? 0.9f : 1.05f);
            Vfx.ring(level, c.m_82520_(0, 0.08, 0), 1f, radius, 1.0f).style(0).duration(30).send();
        }
        if (ticks == 60) {
            Vfx.spiral(level, c, 3f, 10f, 3).style(0).duration(40).send();
        }
        // >= rather than ==, so spawning still happens if ticks has already moved past 100.
        if (ticks >= RITUAL_TICKS) spawnBoss(level);
    }

    private void spawnBoss(ServerLevel level) {
        DamaEntity witch = ModEntities.CRIMSON_WITCH.get().m_20615_(level);
        // A failed creation, or a world that has turned peaceful, drops the run quietly (wipe
        // false) and reopens the gates.
        if (witch == null || level.m_46791_() == Difficulty.PEACEFUL) {
            reset(level, false);
            return;
        }
        BlockPos center = center();
        // Looks for footing for the witch's type within 6 of the centre and falls back to the
        // centre block's bottom when none is found.
        Vec3 at = TeleportUtil.findFooting(level, witch.m_6095_(), Vec3.m_82539_(center), 6);
        if (at == null) at = Vec3.m_82539_(center);

        Vec3 altarAt = Vec3.m_82539_(altar.m_58899_());
        float yaw = Hits.yawTo(altarAt, Vec3.m_82539_(center));
        witch.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0f);
        // The same yaw goes to body and head so every facing agrees from the first tick.
        witch.m_5618_(yaw);
        witch.m_5616_(yaw);
        witch.setArena(center, radius, this);
        level.m_7967_(witch);
        // Players inside get a 197-tick shield below, 20 ticks longer than the 177 passed to
        // beginIntro.
        witch.beginIntro(177, true);

        for (ServerPlayer p : playersInside(level)) {
            shield(p, 197);
        }
        bossId = witch.m_20148_();
        // setArena was already called above, so tickFight need not reattach.
        attached = true;
        state = FIGHT;
        ticks = 0;
        // Mode 0 returns every scanned light to its normal form as the fight begins.
        setLights(level, 0);
    }

    private void tickFight(ServerLevel level) {
        // Any entity with this UUID that is not a DamaEntity counts as missing.
        DamaEntity witch = bossId == null ? null
                : level.m_8791_(bossId) instanceof DamaEntity w ? w : null;
        // Missing means absent, or not alive with a death time of zero; a dying witch with death
        // time above zero counts as present, so the missing counter doesn't run during its death.
        if (witch == null || !witch.m_6084_() && witch.f_20919_ == 0) {
            if (++missingTicks > MISSING_RESET_TICKS) reset(level, false);
            return;
        }
        missingTicks = 0;
        // True after a reload or an instant start with a lost witch: the witch is handed the arena
        // again once found.
        if (!attached) {
            witch.setArena(center(), radius, this);
            attached = true;
        }
        if (witch.f_20919_ > 0) return; // dying; nothing more to do

        // wipe check: reset once no player is left fighting
        List<ServerPlayer> inside = playersInside(level);
        boolean anyFighter = false;
        for (ServerPlayer p : inside) {
            if (!p.m_7500_() && !p.m_5833_()) {
                anyFighter = true;
                fighters.add(p.m_20148_());
            }
        }
        // The witch's own non-empty foe list also keeps the fight going when no qualifying player
        // is inside.
        anyFighter |= !witch.foes().isEmpty();
        // Any fighter zeroes the count, so only an unbroken stretch of empty ticks leads to a
        // reset.
        emptyTicks = anyFighter ? 0 : emptyTicks + 1;
        if (emptyTicks > EMPTY_RESET_TICKS) {
            reset(level, true);
            return;
        }

        holdFighters(level);
        ambience(level, witch);
    }

    /** Fighters who leave the arena are teleported back inside. */
    private void holdFighters(ServerLevel level) {
        // Runs only every 10 ticks, so a fighter can stay outside for up to 10 ticks before being
        // pulled back.
        if (ticks % 10 != 0) return;
        Vec3 c = Vec3.m_82539_(center());
        // Loops over every player in the level, not just those inside, because held fighters may
        // already have left.
        for (ServerPlayer p : level.m_6907_()) {
            if (!fighters.contains(p.m_20148_()) || !p.m_6084_() || p.m_7500_() || p.m_5833_()) continue;
            // Horizontal distance only: the centre is given the player's own height.
            double d = Math.sqrt(p.m_20275_(c.f_82479_, p.m_20186_(), c.f_82481_));
            // Pulls back only between radius + 7.5 and radius + 48, e.g. 29.5 to 70 blocks for
            // radius 22; anyone further away is left where they are.
            if (d > radius + ROOM + 0.5 && d < radius + 48) {
                Vec3 dir = new Vec3(p.m_20185_() - c.f_82479_, 0, p.m_20189_() - c.f_82481_).m_82541_();
                // Lands radius - 4 from the centre along the player's current bearing, e.g. 18
                // blocks out on the same side for radius 22.
                Vec3 back = c.m_82549_(dir.m_82490_(radius - 4));
                // If no footing is found within 8 of that point, the player isn't moved and is
                // tried again 10 ticks later.
                Vec3 safe = TeleportUtil.findFooting(level, p.m_6095_(), back, 8);
                if (safe != null) {
                    p.m_8999_(level, safe.f_82479_, safe.f_82480_, safe.f_82481_, p.m_146908_(), p.m_146909_());
                    p.m_5661_(Component.m_237115_("message.melvadex.arena_hold").m_130940_(ChatFormatting.RED), true);
                    ScreenFx.flash(p, 0x8A0A1E, 12, 0.4f);
                }
            }
        }
    }

    /** Occasional particle motes inside the arena; the colour changes from phase two on. */
    private void ambience(ServerLevel level, DamaEntity witch) {
        if (ticks % 6 != 0) return;
        Vec3 c = Vec3.m_82539_(center());
        double a = level.f_46441_.m_188500_() * Math.PI * 2;
        // The square root of a uniform value spreads points evenly over the disc's area instead of
        // bunching them near the centre; height ranges 3 to 9 above the centre.
        double r = Math.sqrt(level.f_46441_.m_188500_()) * radius;
        Vec3 at = c.m_82520_(Math.cos(a) * r, 3 + level.f_46441_.m_188500_() * 6, Math.sin(a) * r);
        if (witch.getPhase() >= 2) {
            Vfx.burst(level, at, 4, 0.04f, 2.0f, 2, 3).color(0xFFFFC66B).range(80).send();
        } else {
            Vfx.burst(level, at, 4, 0.02f, 2.0f, 3, 3).color(0xFFA6E8FF).range(80).send();
        }
    }

    // --- reset & phase callbacks ------------------------------------------

    private void reset(ServerLevel level, boolean wipe) {
        DamaEntity witch = bossId == null ? null
                : level.m_8791_(bossId) instanceof DamaEntity w ? w : null;
        // Only a living witch is removed with the burst and sound; a dying or absent one is left
        // alone.
        if (witch != null && witch.m_6084_()) {
            Vec3 p = witch.m_20182_().m_82520_(0, 1.2, 0);
            Vfx.burst(level, p, 60, 0.25f, 0.8f, 5, 5).color(0xFFE3243B).send();
            Vfx.flash(level, p, 3f).style(4).duration(16).send();
            level.m_6263_(null, witch.m_20185_(), witch.m_20186_(), witch.m_20189_(),
                    ModSounds.BOSS_TELEPORT.get(), SoundSource.HOSTILE, 1.5f, 0.8f);
            witch.m_146870_();
        }
        // Gates open and lights return to mode 0; fighters and offering keep their values, and
        // offering staying true is what makes a wiped group's retry free.
        setSealed(level, false);
        setLights(level, 0);
        state = IDLE;
        bossId = null;
        ticks = 0;
        ACTIVE.remove(this);
        if (wipe) {
            Vec3 c = Vec3.m_82539_(center());
            // The reset message reaches players within radius + 64 of the centre.
            ScreenFx.forEachNear(level, c, radius + 64, p -> p
                    .m_5661_(Component.m_237115_("message.melvadex.arena_reset").m_130940_(ChatFormatting.GRAY), false));
        }
        altar.m_6596_();
    }

    @Override
    public void onPhaseTwo(DamaEntity witch) {
        // Acts only on the server level; elsewhere the lights keep their forms.
        if (!(witch.m_9236_() instanceof ServerLevel level)) return;
        setLights(level, 1); // switch to the phase-two forms
        // Flashes every scanned light, including ones whose block no longer matches a row and so
        // was not swapped.
        for (BlockPos p : lights) {
            Vfx.flash(level, Vec3.m_82512_(p), 1.4f).style(1).duration(14).send();
        }
    }

    // --- censer support ---------------------------------------------------

    /** Row-2 blocks near the centre and floor level; empty unless exactly four are found. */
    @Override
    public List<BlockPos> censerSpots() {
        List<BlockPos> out = new ArrayList<>();
        if (!(altar.m_58904_() instanceof ServerLevel level)) return out;
        BlockPos c = center();
        for (BlockPos p : lights) {
            // For radius 22 the squared horizontal offset must be below 361, i.e. under 19 blocks,
            // and the height from the centre up to centre + 4.
            double dx = p.m_123341_() - c.m_123341_(), dz = p.m_123343_() - c.m_123343_();
            if (reactiveRow(level.m_8055_(p).m_60734_()) == 2
                    && dx * dx + dz * dz < (radius - 3) * (radius - 3)
                    && p.m_123342_() >= c.m_123342_() && p.m_123342_() <= c.m_123342_() + 4) {
                out.add(p);
            }
        }
        // Any other count, such as three or five, gives a fresh empty list.
        return out.size() == 4 ? out : new ArrayList<>();
    }

    // --- victory ----------------------------------------------------------

    @Override
    public void onDefeated(DamaEntity witch, List<ServerPlayer> participants) {
        if (!(witch.m_9236_() instanceof ServerLevel level)) return;
        // Clearing offering means the next run needs a new bloom; defeated stays true from now on.
        defeated = true;
        offering = false;
        setSealed(level, false);
        setLights(level, 2);
        for (BlockPos p : lights) {
            Vfx.flash(level, Vec3.m_82512_(p), 1.6f).style(3).duration(20).send();
        }
        if (shrineOffset != null) {
            BlockPos shrine = altar.m_58899_().m_121955_(shrineOffset);
            // The shrine is placed only where none stands yet, so a later victory neither replaces
            // it nor renames it.
            if (!level.m_8055_(shrine).m_60713_(ModBlocks.LUMEN_SHRINE.get())) {
                level.m_46597_(shrine, ModBlocks.LUMEN_SHRINE.get().m_49966_());
                // The name is set only if the block entity at that spot is a shrine entity.
                if (level.m_7702_(shrine) instanceof LumenShrineBlockEntity be) {
                    be.setShrineName("Shrine of Requiem's End");
                }
                Vfx.pillar(level, Vec3.m_82539_(shrine), 1f, 30f).style(3).duration(60).send();
            }
        }
        for (ServerPlayer p : participants) {
            // Each participant gets the flag, and it is synced to that player right away.
            PlayerDataEvents.get(p).setFlag("seraphine_defeated");
            PlayerDataEvents.sync(p);
        }
        // Unlike reset, the witch is not removed here, ticks keeps its value and the lights stay
        // in their defeated forms.
        state = IDLE;
        bossId = null;
        ACTIVE.remove(this);
        altar.m_6596_();
    }

    // --- helpers ----------------------------------------------------------

    private AABB arenaBox() {
        BlockPos c = center();
        // A box reaching radius + 4 to each side, so mobs in its corners, outside the arena
        // circle, are removed too.
        return new AABB(c).m_82377_(radius + 4, 0, radius + 4).m_82363_(0, 30, 0).m_82386_(0, -8, 0);
    }

    private List<ServerPlayer> playersInside(ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            // Alive players within radius + 7 horizontally, creative players and spectators
            // included; callers filter those out where needed.
            if (p.m_6084_() && contains(p.m_20185_(), p.m_20186_(), p.m_20189_(), ROOM)) out.add(p);
        }
        return out;
    }

    private static void shield(ServerPlayer p, int ticks) {
        // Applied at amplifier 4 for the given number of ticks, with the three boolean flags all
        // false.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks, 4, false, false, false));
    }

    /** Removes hostile mobs from the arena before the fight. */
    private void clearIntruders(ServerLevel level) {
        // Only Enemy mobs, and never the witch type, so an existing witch survives a ritual
        // restart.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, arenaBox(),
                e -> e instanceof Enemy && !(e instanceof DamaEntity))) {
            Vfx.burst(level, e.m_20182_().m_82520_(0, 1, 0), 20, 0.15f, 0.5f, 5, 5).color(0xFFE3243B).send();
            // Removed outright after a burst effect at its position.
            e.m_146870_();
        }
    }

    /**
     * Example: radius 22 gives r = 32, a disc of about 3,217 columns times 31 layers, roughly
     * 100,000 block reads in one call.
     */
    private void scan(ServerLevel level) {
        gates.clear();
        lights.clear();
        BlockPos c = center();
        int r = radius + 10;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Skips columns outside the circle of radius r around the centre.
                if (x * x + z * z > r * r) continue;
                for (int y = -6; y <= 24; y++) {
                    m.m_122178_(c.m_123341_() + x, c.m_123342_() + y, c.m_123343_() + z);
                    BlockState s = level.m_8055_(m);
                    if (s.m_60795_()) continue;
                    // m_7949_ takes a fixed copy; storing m itself would leave every entry as the
                    // same reused position.
                    if (s.m_60734_() instanceof FogGateBlock) gates.add(m.m_7949_());
                    else if (reactiveRow(s.m_60734_()) >= 0) lights.add(m.m_7949_());
                }
            }
        }
    }

    /**
     * The column within a row is ignored, so any of a row's forms maps back to that row, which
     * lets setLights move between forms in either direction.
     */
    private static int reactiveRow(Block block) {
        for (int i = 0; i < REACTIVE.length; i++) {
            for (Block b : REACTIVE[i]) {
                if (b == block) return i;
            }
        }
        return -1;
    }

    private void setSealed(ServerLevel level, boolean sealed) {
        for (BlockPos p : gates) {
            BlockState s = level.m_8055_(p);
            // Positions that no longer hold a fog gate are skipped, and gates already in the
            // wanted state aren't rewritten.
            if (s.m_60734_() instanceof FogGateBlock
                    && s.m_61143_(FogGateBlock.SEALED) != sealed) {
                // Flag 3 updates neighbours and sends the change to clients.
                level.m_7731_(p, s.m_61124_(FogGateBlock.SEALED, sealed), 3);
            }
        }
        // One sound at the first gate, played even when no gate changed.
        if (!gates.isEmpty()) {
            BlockPos g = gates.get(0);
            level.m_5594_(null, g, ModSounds.WORLD_FOG_GATE.get(), SoundSource.BLOCKS,
                    1.6f, sealed ? 0.6f : 1.2f);
        }
    }

    private void setLights(ServerLevel level, int mode) {
        lightMode = mode;
        for (BlockPos p : lights) {
            BlockState s = level.m_8055_(p);
            int row = reactiveRow(s.m_60734_());
            if (row < 0) continue;
            // The mode is clamped to 0–2 only for indexing; lightMode keeps the raw value.
            Block target = REACTIVE[row][Mth.m_14045_(mode, 0, 2)];
            // Carries the old state's matching properties into the new block and writes only when
            // the block differs.
            if (s.m_60734_() != target) level.m_7731_(p, target.m_152465_(s), 3);
        }
    }

    // --- persistence ------------------------------------------------------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Offsets are saved rather than world positions; fighters and the wipe and missing
        // counters are never saved.
        if (centerOffset != null) tag.m_128365_("Center", NbtUtils.m_129224_(centerOffset));
        if (shrineOffset != null) tag.m_128365_("Shrine", NbtUtils.m_129224_(shrineOffset));
        tag.m_128405_("Radius", radius);
        tag.m_128405_("State", state);
        tag.m_128405_("Ticks", ticks);
        tag.m_128379_("Offering", offering);
        tag.m_128379_("Defeated", defeated);
        tag.m_128405_("Lights", lightMode);
        if (bossId != null) tag.m_128362_("Boss", bossId);
        // Positions are packed into longs; load unpacks them in the same order.
        tag.m_128388_("Gates", gates.stream().mapToLong(BlockPos::m_121878_).toArray());
        tag.m_128388_("LightPos", lights.stream().mapToLong(BlockPos::m_121878_).toArray());
        return tag;
    }

    public void load(CompoundTag tag) {
        // Absent keys read back as zero or false, so an empty tag gives IDLE with no centre, no
        // boss and radius 22.
        centerOffset = tag.m_128441_("Center") ? NbtUtils.m_129239_(tag.m_128469_("Center")) : null;
        shrineOffset = tag.m_128441_("Shrine") ? NbtUtils.m_129239_(tag.m_128469_("Shrine")) : null;
        radius = tag.m_128441_("Radius") ? tag.m_128451_("Radius") : 22;
        state = tag.m_128451_("State");
        ticks = tag.m_128451_("Ticks");
        offering = tag.m_128471_("Offering");
        defeated = tag.m_128471_("Defeated");
        lightMode = tag.m_128451_("Lights");
        bossId = tag.m_128403_("Boss") ? tag.m_128342_("Boss") : null;
        // Forces tickFight to hand the witch the arena again after a reload.
        attached = false;
        gates.clear();
        for (long l : tag.m_128467_("Gates")) gates.add(BlockPos.m_122022_(l));
        lights.clear();
        for (long l : tag.m_128467_("LightPos")) lights.add(BlockPos.m_122022_(l));
    }

    public void onRemoved() {
        // Drops the controller from ACTIVE so protectedAt stops covering it; the witch and the
        // gates are left as they are.
        ACTIVE.remove(this);
    }
}
