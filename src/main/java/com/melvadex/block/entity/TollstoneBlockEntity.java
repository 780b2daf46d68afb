/*
 * Runs a shrine stone that gathers three tolls, calls a guardian and keeps an arena in order while
 * it fights. touch lays tolls from a player's inventory and arms a ritual time; serverTick then
 * calls call once that time passes, while fightBegan, keeperFell and fightEnded move the stone
 * through the fight. During a fight every changed block's first original state is kept in one map,
 * which fightEnded puts back before clearing. A static list of fighting stones lets fightAt and
 * fell reach them from outside, and serverTick re-adds a stone after a reload because that list is
 * not saved. Tolls, timers, gate, keeper, participants, changed blocks and site survive through
 * the save and load pair.
 */
package com.melvadex.block.entity;

import com.melvadex.block.TollstoneBlock;
import com.melvadex.config.MelvaDexConfig;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.isvard.IsvardArena;
import com.melvadex.entity.isvard.IsvardEntity;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.ThresholdZonePacket;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;
import com.melvadex.world.ThresholdSites;
import com.melvadex.world.structure.modules.Threshold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The threshold's shrine. Lay the three tolls and touch the stone to call the
 * guardian. While it fights, the blocks it changes are recorded per position
 * (the first original state kept) and put back when the fight ends; blocks
 * marked in {@link #builds} can also be swept away mid-fight.
 */
public class TollstoneBlockEntity extends BlockEntity {

    /** How far the weather is told, in blocks. */
    private static final double WEATHER_RANGE = 200.0;

    /** Ticks before a challenger may call again after a lost fight. */
    public static final int GRACE = 600;

    /** Ticks between the call and the guardian rising. */
    private static final int RITUAL_DELAY = 40;

    /** Live, fighting tollstones, found by position. */
    private static final List<TollstoneBlockEntity> FIGHTING = new ArrayList<>();

    /** Laid tolls (bit per kind) — persists. */
    private int tolls;

    /** Game time after which the stone may be called again. */
    private long cooldownUntil;

    /** Game time after which a challenger may try again. */
    private long graceUntil;

    /** Call game time if ritual is being performed, else -1. */
    private long ritualAt = -1L;

    /** Weather last told to clients, so changes re-tell once. */
    private int weatherTold = -1;

    /**
     * UUID of the spawned guardian; while set, touch refuses, weather reads 1 and the stage shows
     * 4. Set by call and cleared by fightEnded.
     */
    @Nullable private UUID keeper;
    /**
     * Player who armed the ritual; serverTick looks them up by this UUID when the ritual fires,
     * passing null if they cannot be found.
     */
    @Nullable private UUID caller;
    /**
     * True from fightBegan until fightEnded; fightAt drops any listed stone where this is false.
     */
    private boolean fighting;
    /** Whether the gate stands open. Persisted so a reload opens it. */
    private boolean gateOpen;
    /**
     * Counts consecutive 10-tick checks in which the guardian was neither alive nor dying; past
     * 12, so on the 13th miss, the fight ends as a loss.
     */
    private int lost;

    /** Players who stood in the arena during the fight. */
    private final Set<UUID> participants = new HashSet<>();
    /**
     * Per participant, how many checks in a row they were found outside the arena; holdTheFloor
     * pulls them back on the third.
     */
    private final Map<UUID, Integer> strayed = new HashMap<>();
    /**
     * Participants who died, so holdTheFloor stops pulling them back until they are seen inside
     * again.
     */
    private final Set<UUID> released = new HashSet<>();

    /** Changed blocks (original state, first time only) — what the restore puts back. */
    private final Map<BlockPos, BlockState> changed = new LinkedHashMap<>();
    /** Positions recorded as builds — removable by {@link #sweepBuilds}. */
    private final Set<BlockPos> builds = new HashSet<>();

    /**
     * Cached site; stays null until site() finds one or setSite or load supplies it.
     */
    @Nullable private ThresholdSites.Site site;
    /**
     * Game time before which site() will not search again.
     */
    private long lookAgain;
    /**
     * Whether this stone is in the fighting list, so list() adds it only once.
     */
    private boolean listed;

    public TollstoneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TOLLSTONE.get(), pos, state);
    }

    /** Where the station was found — resolved lazily, retried every 100 ticks. */
    @Nullable
    public ThresholdSites.Site site() {
        // Searches only on the server and only once the retry time has passed; a failed search at
        // time 1000 blocks the next until 1100, and a found site is kept with no further searches.
        if (site == null && f_58857_ instanceof ServerLevel server && server.m_46467_() >= lookAgain) {
            lookAgain = server.m_46467_() + 100L;
            site = ThresholdSites.at(server, f_58858_);
            if (site != null) {
                // Marks the stone changed so the next save writes the site's origin and rotation.
                m_6596_();
            }
        }
        return site;
    }

    public void setSite(ThresholdSites.Site site) {
        this.site = site;
        m_6596_();
    }

    /** The valley the guardian lives in — the real one, or a fallback beside the shrine. */
    public IsvardArena arena() {
        ThresholdSites.Site found = site();
        if (found != null) {
            return IsvardArena.of(found);
        }
        // With no site, an arena is built around a point offset 23 blocks from the stone, so a
        // stone placed outside a site still has a place to fight.
        return IsvardArena.around(Vec3.m_82539_(f_58858_.m_122013_(23)), 180);
    }

    /**
     * Maps a toll bit index to its item; 0 and 1 are named, and every other value, including 2,
     * gives the garden toll.
     */
    public static Item tollItem(int kind) {
        return switch (kind) {
            case 0 -> ModItems.PILGRIM_TOLL.get();
            case 1 -> ModItems.FERRYMAN_TOLL.get();
            default -> ModItems.GARDEN_TOLL.get();
        };
    }

    /**
     * Touch the stone: lays any tolls the player carries; with all three laid
     * and no grace left, calls the guardian after a short delay.
     */
    public void touch(ServerLevel level, ServerPlayer player) {
        long now = level.m_46467_();
        Vec3 top = Vec3.m_82539_(f_58858_).m_82520_(0, 1.05, 0);
        // Checked before any toll is taken, so nothing is spent while a guardian is out or a
        // ritual is pending.
        if (keeper != null || ritualAt >= 0) {
            say(player, Component.m_237115_("message.melvadex.tollstone.active"), ChatFormatting.AQUA);
            return;
        }
        if (now < cooldownUntil) {
            // Ticks to whole seconds rounded up: 41 ticks left gives (41 + 19) / 20 = 3, shown as
            // 0 minutes and 3 seconds.
            long left = (cooldownUntil - now + 19) / 20;
            say(player, Component.m_237110_("message.melvadex.tollstone.resting",
                    left / 60,
                    left % 60), ChatFormatting.GRAY);
            Vfx.burst(level, top, 6, 0.03f, 0.5f, 10, 2).color(0xFFDFF6FF).send();
            return;
        }
        // Lay every toll the player carries that is not laid yet.
        boolean laid = false;
        // Kinds whose bit is already set are skipped, so one kind is never taken twice and a
        // player may lay the tolls over several touches.
        for (int kind = 0; kind < 3; kind++) {
            if ((tolls & 1 << kind) != 0) {
                continue;
            }
            Item toll = tollItem(kind);
            int held = -1;
            // Finds only the first inventory slot holding this toll; exactly one item of it is
            // taken per kind.
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                if (player.m_150109_().m_8020_(i).m_150930_(toll)) {
                    held = i;
                    break;
                }
            }
            if (held < 0) {
                continue;
            }
            // When this check passes nothing is removed from the inventory, yet the kind is still
            // marked laid below.
            if (!player.m_7500_()) {
                player.m_150109_().m_8020_(held).m_41774_(1);
            }
            tolls |= 1 << kind;
            laid = true;
            // Spreads the three effects across the top: kind 0 at -0.30, kind 1 at 0, kind 2 at
            // +0.30.
            Vec3 at = top.m_82520_((kind - 1) * 0.30, 0, 0);
            Vfx.burst(level, at, 14, 0.12f, 0.2f, 0, 2).color(kind == 2 ? 0xFF5CFFB0 : 0xFF8FE9F2).send();
            Vfx.burst(level, at, 2, 0.02f, 0.15f, 20, 2).send();
            Vfx.ring(level, top.m_82520_(0, 0.05, 0), 0.3f, 1.6f + kind * 0.5f, 0.25f)
                    .color(0xFF8FE9F2).color2(0xFF1B3A5C).duration(14).send();
            level.m_5594_(null, f_58858_, ModSounds.TOLLSTONE_LAY.get(), SoundSource.BLOCKS,
                    1.4f, 0.8f + kind * 0.15f);
        }
        if (laid) {
            m_6596_();
            ModAdvancements.award(player, "threshold_toll");
        }
        // Number of laid kinds, 0 to 3, read from the three bits.
        int laidNow = Integer.bitCount(tolls);
        if (laidNow < 3) {
            List<Component> missing = new ArrayList<>();
            for (int kind = 0; kind < 3; kind++) {
                if ((tolls & 1 << kind) == 0) {
                    missing.add(tollItem(kind).m_41466_());
                }
            }
            // One missing toll is named directly; two or three are joined through the "two" or
            // "three" message keys, in kind order.
            Component list = missing.size() == 1 ? missing.get(0)
                    : missing.size() == 2 ? Component.m_237110_("message.melvadex.tollstone.two",
                            missing.get(0), missing.get(1))
                    : Component.m_237110_("message.melvadex.tollstone.three",
                            missing.get(0), missing.get(1), missing.get(2));
            say(player, Component.m_237110_("message.melvadex.tollstone.waits", list),
                    ChatFormatting.GRAY);
            // Refreshes the block's stage so it shows the new toll count before returning.
            show(level);
            return;
        }
        // Grace is checked only once all three tolls are laid, so tolls can still be laid during
        // grace; the wait is shown in seconds rounded up like the cooldown.
        if (now < graceUntil) {
            say(player, Component.m_237110_("message.melvadex.tollstone.grace",
                    (graceUntil - now + 19) / 20), ChatFormatting.GRAY);
            return;
        }
        // Only records the caller and the fire time (now + 40); the guardian is made later by
        // serverTick. Tolls are not spent here, only a won fight clears them.
        caller = player.m_20148_();
        ritualAt = now + RITUAL_DELAY;
        m_6596_();
        show(level);
        say(player, Component.m_237115_("message.melvadex.tollstone.called"), ChatFormatting.AQUA);
        level.m_5594_(null, f_58858_, ModSounds.TOLLSTONE_CALL.get(),
                SoundSource.BLOCKS, 2.4f, 1.0f);
        Vfx.pillar(level, top, 0.9f, 30).color(0xFF8FE9F2).color2(0xFF5CFFB0).duration(70).range(160).send();
        Vfx.spiral(level, top, 1.6f, 5, 3).color(0xFFDFF6FF).duration(60).send();
        ScreenFx.shake(level, top, 0.6f, 40, 32);
    }

    private static void say(ServerPlayer player, Component text, ChatFormatting color) {
        player.m_5661_(text.m_6881_().m_130944_(color, ChatFormatting.ITALIC), true);
    }

    /**
     * Bring the guardian out at the arena's center.
     *
     * @return whether a guardian stepped out
     */
    public boolean call(ServerLevel level, @Nullable ServerPlayer by, boolean cinematic) {
        // A guardian already out stops a second one; serverTick then clears the ritual time so it
        // does not try every tick.
        if (keeper != null) {
            return false;
        }
        // The entity type may give null, in which case nothing is spawned and the ritual is
        // dropped.
        IsvardEntity isvard = ModEntities.ISVARD.get().m_20615_(level);
        if (isvard == null) {
            return false;
        }
        IsvardArena arena = arena();
        Vec3 center = arena.center();
        // Faces opposite the gate's yaw.
        isvard.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, arena.gateYaw() + 180, 0);
        isvard.m_6518_(level, level.m_6436_(f_58858_),
                MobSpawnType.EVENT, null, null);
        level.m_7967_(isvard);
        // Recording the keeper and clearing the ritual and counters here means a stale miss count
        // or participant list from an earlier fight cannot affect this one.
        keeper = isvard.m_20148_();
        ritualAt = -1L;
        lost = 0;
        participants.clear();
        strayed.clear();
        m_6596_();
        // Handed the stone's position, the arena, the caller (may be null) and whether to play the
        // cinematic rise.
        isvard.riseAt(f_58858_, arena, by, cinematic);
        show(level);
        return true;
    }

    public boolean isOut(UUID who) {
        // False when no keeper is set, since equals with null is false; who itself must not be
        // null.
        return who.equals(keeper);
    }

    @Nullable
    public UUID keeper() {
        return keeper;
    }

    public boolean isFighting() {
        return fighting;
    }

    /** Whether the gate stands open. */
    public boolean gateOpen() {
        return gateOpen;
    }

    public int tolls() {
        return tolls;
    }

    public long cooldownLeft() {
        // Zero while the stone has no level, and clamped at zero once the time has passed.
        return f_58857_ == null ? 0 : Math.max(0, cooldownUntil - f_58857_.m_46467_());
    }

    public long graceLeft() {
        return f_58857_ == null ? 0 : Math.max(0, graceUntil - f_58857_.m_46467_());
    }

    // ---- fight lifecycle (all server-side) ----

    /** Starts the fight: registers this stone and wards the doors. Idempotent. */
    public void fightBegan(ServerLevel level) {
        if (fighting) {
            return;
        }
        fighting = true;
        // Registers this stone so fightAt and fell can find it.
        list();
        // Ward every open door cell with rime, remembering what was there.
        ThresholdSites.Site spot = site();
        if (spot != null) {
            BlockState ward = ModBlocks.RIME_WARD.get().m_49966_();
            // Each door entry is read as first dx, last dx and dz; every column is warded from y 1
            // to 14 above the site.
            for (int[] bar : Threshold.DOORS) {
                for (int dx = bar[0]; dx <= bar[1]; dx++) {
                    for (int y = 1; y <= 14; y++) {
                        BlockPos cell = spot.at(dx, y, bar[2]);
                        BlockState before = level.m_8055_(cell);
                        // Only cells passing one of these two state checks are warded; putIfAbsent
                        // keeps the first original, so restore puts back the pre-fight block even
                        // if a cell is written twice.
                        if (before.m_60795_() || before.m_247087_()) {
                            changed.putIfAbsent(cell, before);
                            level.m_7731_(cell, ward, 3);
                        }
                    }
                }
                // Effects play at the middle of the bar, by integer division: a bar from -3 to 4
                // gives dx 0.
                Vec3 bar3 = Vec3.m_82512_(spot.at((bar[0] + bar[1]) / 2, 3, bar[2]));
                Vfx.flash(level, bar3, 4).color(0xFF8FE9F2).color2(0xFFDFF6FF).duration(12).send();
                level.m_5594_(null, BlockPos.m_274446_(bar3), ModSounds.RIME_WARD.get(),
                        SoundSource.BLOCKS, 1.8f, 0.8f);
            }
        }
        m_6596_();
        show(level);
    }

    /** The guardian fell — the gate stands open. */
    public void keeperFell(ServerLevel level) {
        // Only sets the flag; the blocks are turned by openGate, which serverTick calls every 200
        // ticks while the flag is set.
        gateOpen = true;
        m_6596_();
    }

    /**
     * Ends the fight: restores the ground and resets the fight state. A win spends
     * the tolls, opens the gate and starts the cooldown; a loss starts the grace.
     */
    public void fightEnded(ServerLevel level, boolean won) {
        // Restore runs first, while the changed map and site are still held; clearing the fight
        // state after it leaves nothing for the next tick to end again.
        restore(level);
        fighting = false;
        FIGHTING.remove(this);
        listed = false;
        keeper = null;
        caller = null;
        ritualAt = -1L;
        lost = 0;
        participants.clear();
        strayed.clear();
        released.clear();
        long now = level.m_46467_();
        if (won) {
            // A win spends all tolls and sets the cooldown; 1200 ticks per minute matches the
            // 20-per-second rate the messages use, so 5 minutes gives 6000 ticks.
            tolls = 0;
            gateOpen = true;
            cooldownUntil = now + MelvaDexConfig.tollstoneCooldownMinutes() * 1200L;
        } else {
            // A loss keeps the laid tolls and only sets a 600-tick grace, 30 seconds at that same
            // rate.
            graceUntil = now + GRACE;
        }
        m_6596_();
        show(level);
    }

    // ---- the gate (server-side) ----

    /** Opens the gate: turns the rime seal into veil; with {@code shown}, plays the opening effects. */
    public void openGate(ServerLevel level, boolean shown) {
        // The flag is set and saved even when no site is found, so a later call with a site can
        // still open it.
        gateOpen = true;
        m_6596_();

        ThresholdSites.Site site = site();
        if (site == null) {
            return;
        }
        BlockState became = ModBlocks.THRESHOLD_VEIL.get().m_49966_();
        int opened = 0;
        // Scans a box in site coordinates, dx -10 to 10, up 0 to 34, dz -79 to -77, which is 21 ×
        // 35 × 3 = 2205 cells; only seal blocks are turned, anything else is left as is.
        for (int dx = -10; dx <= 10; dx++) {
            for (int up = 0; up <= 34; up++) {
                for (int dz = -79; dz <= -77; dz++) {
                    BlockPos cell = site.at(dx, up, dz);
                    if (level.m_8055_(cell).m_60713_(ModBlocks.RIME_SEAL.get())) {
                        level.m_7731_(cell, became, 3);
                        opened++;
                    }
                }
            }
        }
        // Effects play only when at least one seal was turned and shown is true; the periodic call
        // from serverTick passes false.
        if (opened == 0 || !shown) {
            return;
        }

        Vec3 door = Vec3.m_82539_(site.at(0, 1, -78));
        level.m_5594_(null, BlockPos.m_274446_(door), ModSounds.GATE_OPEN.get(),
                SoundSource.BLOCKS, 4.0f, 1.0f);
        Vfx.pillar(level, door, 5, 46).color(0xFF5CFFB0).color2(0xFFB07CFF).duration(140).range(192).send();
        Vfx.shockwave(level, door.m_82520_(0, 0.1, 0), 1, 22, 3)
                .color(0xFF5CFFB0).color2(0xFF8FE9F2).duration(30).range(128).send();
        // Flame bursts at dx -9, -6, -3, 0, 3, 6 and 9, seven points along the door.
        for (int dx = -9; dx <= 9; dx += 3) {
            Vec3 flame = Vec3.m_82539_(site.at(dx, 1, -78));
            Vfx.burst(level, flame.m_82520_(0, 4.0, 0), 30, 0.3f, 5, 4, 0).color(0xFFDFF6FF).send();
            Vfx.burst(level, flame.m_82520_(0, 6.0, 0), 20, 0.2f, 6, 0, 2)
                    .color(0xFF5CFFB0).send();
        }
        ScreenFx.shake(level, door, 1.6f, 30, 72);
    }

    /** Closes the gate: turns the veil back into rime seal. */
    public void sealGate(ServerLevel level) {
        // Walks the same box as openGate and turns veil back to seal; the changed map is not
        // touched, so restore will not undo it.
        gateOpen = false;
        m_6596_();

        ThresholdSites.Site site = site();
        if (site == null) {
            return;
        }
        BlockState seal = ModBlocks.RIME_SEAL.get().m_49966_();
        for (int dx = -10; dx <= 10; dx++) {
            for (int up = 0; up <= 34; up++) {
                for (int dz = -79; dz <= -77; dz++) {
                    BlockPos cell = site.at(dx, up, dz);
                    if (level.m_8055_(cell).m_60713_(ModBlocks.THRESHOLD_VEIL.get())) {
                        level.m_7731_(cell, seal, 3);
                    }
                }
            }
        }
    }

    // ---- registry ----

    private void list() {
        // Removing first keeps the list free of duplicates even when the flag was cleared while
        // the stone was still listed.
        if (!listed) {
            FIGHTING.remove(this);
            FIGHTING.add(this);
            listed = true;
        }
    }

    /** The active fight whose arena holds this point, if any. */
    @Nullable
    public static TollstoneBlockEntity fightAt(Level level, BlockPos pos) {
        // Walks backwards so removing by index skips nothing; stones that are removed, have no
        // level or are no longer fighting are pruned as it goes, and on overlap the most recently
        // listed stone wins.
        for (int i = FIGHTING.size() - 1; i >= 0; i--) {
            TollstoneBlockEntity stone = FIGHTING.get(i);
            if (stone.m_58901_() || stone.f_58857_ == null || !stone.fighting) {
                FIGHTING.remove(i);
                stone.listed = false;
                continue;
            }
            if (stone.f_58857_ == level && stone.covers(pos)) {
                return stone;
            }
        }
        return null;
    }

    /**
     * A horizontal circle of radius 35 around the arena center, plus a height band strictly
     * between center y - 12 and center y + 52; with center y 64 that admits y 53 to 115.
     */
    public boolean covers(BlockPos pos) {
        IsvardArena arena = arena();
        double dx = (pos.m_123341_() + 0.5) - arena.center().f_82479_;
        double dz = (pos.m_123343_() + 0.5) - arena.center().f_82481_;
        double far = 35.0;
        return dx * dx + dz * dz <= far * far
                && pos.m_123342_() > arena.center().f_82480_ - 12 && pos.m_123342_() < arena.center().f_82480_ + 52;
    }

    // ---- restoration memory ----

    /** A block built during the fight — remember its original once and mark it as a build. */
    public void recordBuild(BlockPos pos, BlockState replaced) {
        BlockPos key = pos.m_7949_();
        // Only the first original of a position is kept and the stone is marked changed only on a
        // new entry; the position is marked a build either way.
        if (changed.putIfAbsent(key, replaced) == null) {
            m_6596_();
        }
        builds.add(key);
    }

    public boolean isBuild(BlockPos pos) {
        return builds.contains(pos);
    }

    /** Sweep recorded builds within {@code radius} (flat) of {@code around} back to their originals. */
    public boolean sweepBuilds(ServerLevel level, Vec3 around, double radius) {
        // Positions are collected first and removed afterwards, because removing from the set
        // while iterating it would throw.
        List<BlockPos> taken = new ArrayList<>();
        for (BlockPos pos : builds) {
            // Distance is measured flat from each block's center, so height does not matter.
            if (Hits.flat(Vec3.m_82512_(pos), around) <= radius) {
                taken.add(pos);
            }
        }
        if (taken.isEmpty()) {
            return false;
        }
        for (BlockPos pos : taken) {
            BlockState was = changed.remove(pos);
            builds.remove(pos);
            // A build with no recorded original falls back to that block's default state.
            level.m_7731_(pos, was == null ? Blocks.f_50016_.m_49966_() : was, 3);
        }
        // Reached only when at least one build was swept, so the burst, the sound and the true
        // result come only with real work.
        Vfx.burst(level, around.m_82520_(0, 0.5, 0), 40, 0.3f, (float) radius * 0.5f, 4, 0).color(0xFFDFF6FF).send();
        level.m_5594_(null, BlockPos.m_274446_(around), ModSounds.ISVARD_ICE_SHATTER.get(),
                SoundSource.HOSTILE, 1.6f, 1.1f);
        m_6596_();
        return true;
    }

    /** A participant who fell is no longer held in the arena. */
    public static void fell(ServerPlayer player) {
        // Marks the player released in every fighting stone that lists them as a participant, so
        // holdTheFloor will not pull them back.
        for (TollstoneBlockEntity stone : FIGHTING) {
            if (stone.fighting && stone.participants.contains(player.m_20148_())) {
                stone.released.add(player.m_20148_());
            }
        }
    }

    private void restore(ServerLevel level) {
        // Puts every recorded block back in the order it was first recorded, then forgets all of
        // them and every build mark.
        for (Map.Entry<BlockPos, BlockState> entry : changed.entrySet()) {
            level.m_7731_(entry.getKey(), entry.getValue(), 3);
        }
        changed.clear();
        builds.clear();

        IsvardArena arena = arena();
        if (!arena.real()) {
            return; // fallback arenas have no real site to clean up
        }
        // Clear liquid blocks left inside the arena.
        int reach = 27;
        int centerX = (int) Math.floor(arena.center().f_82479_);
        int centerZ = (int) Math.floor(arena.center().f_82481_);
        int floor = (int) Math.floor(arena.center().f_82480_);
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                if (dx * dx + dz * dz > reach * reach) {
                    continue;
                }
                for (int up = 0; up < 10; up++) {
                    probe.m_122178_(centerX + dx, floor + up, centerZ + dz);
                    BlockState fluid = level.m_8055_(probe);
                    if (!fluid.m_60819_().m_76178_()
                            && fluid.m_60734_() instanceof LiquidBlock) {
                        level.m_7731_(probe, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }

        // Let the site look over the chunks around the arena again.
        int chunkReach = 33;
        // Turns the block range center ±33 into chunk indices by shifting 4; a center x of 100
        // gives 67 >> 4 = 4 up to 133 >> 4 = 8, five chunk columns.
        for (int ox = (centerX - chunkReach) >> 4; ox <= (centerX + chunkReach) >> 4; ox++) {
            for (int oz = (centerZ - chunkReach) >> 4; oz <= (centerZ + chunkReach) >> 4; oz++) {
                ThresholdSites.lookOver(level, new ChunkPos(ox, oz));
            }
        }
    }

    // ---- tick ----

    public static void serverTick(Level world, BlockPos pos, BlockState state, TollstoneBlockEntity stone) {
        // Everything below runs only on the server; other levels return at once.
        if (!(world instanceof ServerLevel sl)) {
            return;
        }
        long now = sl.m_46467_();

        if (stone.ritualAt >= 0 && now >= stone.ritualAt && stone.keeper == null) {
            ServerPlayer by = stone.caller != null ? sl.m_7654_().m_6846_().m_11259_(stone.caller) : null;
            // A failed call clears the ritual time so it is not retried every tick.
            if (!stone.call(sl, by, true)) {
                stone.ritualAt = -1;
            }
        }

        // From here on the work runs once every 10 ticks.
        if (now % 10 != 0) {
            return;
        }

        if (stone.fighting) {
            // Re-adds a fighting stone to the static list, which is not saved, so fightAt finds it
            // again after a reload.
            stone.list();
        }

        if (stone.keeper != null) {
            Entity body = sl.m_8791_(stone.keeper);
            // A living guardian resets the miss count; the floor is held only while the fight is
            // running.
            if (body instanceof LivingEntity living && living.m_6084_()) {
                stone.lost = 0;
                if (stone.fighting) {
                    stone.holdTheFloor(sl);
                }
            } else if (body instanceof LivingEntity dead && dead.m_21224_()) {
                // In the death animation — give it its moment.
                stone.lost = 0;
            } else if (++stone.lost > 12) {
                stone.fightEnded(sl, false);
            }
        } else if (stone.fighting || !stone.changed.isEmpty()) {
            // No guardian, yet a fight or recorded blocks linger: end it and restore.
            stone.fightEnded(sl, false);
        }
        // While the gate is open, any seal cells present every 200 ticks are turned back to veil
        // without effects.
        if (stone.gateOpen && now % 200 == 0) {
            stone.openGate(sl, false);
        }
        stone.show(sl);

        // Discovery: players near a stone on a real site earn the advancement.
        if (now % 40 == 0 && stone.site() != null) {
            for (ServerPlayer player : sl.m_6907_()) {
                if (!player.m_5833_() && player.m_20238_(Vec3.m_82512_(pos)) < 40 * 40) {
                    ModAdvancements.award(player, "threshold_found");
                }
            }
        }

        // Weather — told every 40 ticks, and when it changes.
        int weather = stone.weather();
        // Sends on the 40-tick interval or when the value changed; the told value updates even
        // with nobody near.
        if ((now % 40 == 0 || weather != stone.weatherTold) && stone.site() != null) {
            stone.weatherTold = weather;
            BlockPos center = stone.site().origin();
            ThresholdZonePacket packet = new ThresholdZonePacket(center.m_123341_(), center.m_123343_(), weather);
            for (ServerPlayer player : sl.m_6907_()) {
                // The player's own height is used for the center, so only horizontal distance
                // within 200 counts.
                if (player.m_20275_(center.m_123341_() + 0.5, player.m_20186_(), center.m_123343_() + 0.5) < 200 * 200) {
                    CWNetwork.sendTo(player, packet);
                }
            }
        }
    }

    /**
     * Ritual or guardian gives 1 and takes precedence; otherwise 2 with the gate open, else 0.
     */
    private int weather() {
        if (keeper != null || ritualAt >= 0) {
            return 1;
        }
        return gateOpen ? 2 : 0;
    }

    /** Keeps participants in the arena: one who strays too long is pulled back inside; the dead are released. */
    private void holdTheFloor(ServerLevel level) {
        IsvardArena arena = arena();
        Vec3 center = arena.center();
        for (ServerPlayer player : level.m_6907_()) {
            // A dead participant is released so they are not pulled back; dead non-participants
            // are ignored.
            if (!player.m_6084_()) {
                if (participants.contains(player.m_20148_())) {
                    released.add(player.m_20148_());
                }
                continue;
            }
            if (player.m_5833_() || player.m_7500_()) {
                continue;
            }
            // Inside means within the arena with a 2.5 margin and a height strictly between center
            // y - 6 and center y + 44.
            boolean inside = arena.has(player.m_20182_(), 2.5)
                    && player.m_20186_() > center.f_82480_ - 6 && player.m_20186_() < center.f_82480_ + 44;
            if (inside) {
                // Any player found inside becomes a participant; being inside also wipes their
                // stray count and any release.
                if (participants.add(player.m_20148_())) {
                    m_6596_();
                }
                strayed.remove(player.m_20148_());
                released.remove(player.m_20148_());
                continue;
            }
            // Only participants who are not released count strays; at one check per 10 ticks, the
            // third check away comes about 20 ticks after the first.
            if (participants.contains(player.m_20148_()) && !released.contains(player.m_20148_())) {
                int count = strayed.merge(player.m_20148_(), 1, Integer::sum);
                if (count < 3) {
                    continue; // pulled back only on the third check away
                }
                strayed.remove(player.m_20148_());
                // The return point comes from arena.keep at the player's x and z at center height;
                // the player is set 0.1 above the center height, keeps their facing and loses
                // their velocity.
                Vec3 hold = arena.keep(new Vec3(player.m_20185_(), center.f_82480_, player.m_20189_()), 5);
                player.m_8127_();
                player.m_8999_(level, hold.f_82479_, center.f_82480_ + 0.1, hold.f_82481_, player.m_146908_(), player.m_146909_());
                player.m_20256_(Vec3.f_82478_);
                player.f_19864_ = true;
                Vfx.burst(level, hold.m_82520_(0, 1, 0), 30, 0.12f, 1, 3, 4)
                        .color(0xFFDFF6FF).send();
                say(player, Component.m_237115_("message.melvadex.tollstone.held"), ChatFormatting.AQUA);
            }
        }
    }

    private void show(ServerLevel level) {
        // Stone blocks without the stage property are left untouched.
        BlockState current = m_58900_();
        if (!current.m_61138_(TollstoneBlock.STAGE)) {
            return;
        }
        // Stage 4 during a ritual or fight, 5 while on cooldown, otherwise the laid toll count 0
        // to 3; the block is written only when the stage differs.
        int stage = keeper != null || ritualAt >= 0 ? 4
                : level.m_46467_() < cooldownUntil ? 5 : Integer.bitCount(tolls);
        if (current.m_61143_(TollstoneBlock.STAGE) != stage) {
            level.m_7731_(f_58858_, current.m_61124_(TollstoneBlock.STAGE, stage), 3);
        }
    }

    /** Clears cooldown and grace and lays all three tolls. */
    public void ready() {
        // Makes the stone callable at once: timers zeroed and all three bits set.
        cooldownUntil = 0;
        graceUntil = 0;
        tolls = 0b111;
        m_6596_();
    }

    /** Clears cooldown, grace and tolls. */
    public void clear() {
        cooldownUntil = 0;
        graceUntil = 0;
        tolls = 0;
        m_6596_();
    }

    /** Shortens cooldown and grace by {@code ticks}. */
    public void advance(long ticks) {
        // May push both timers below the current time; cooldownLeft and graceLeft clamp that at
        // zero.
        cooldownUntil -= ticks;
        graceUntil -= ticks;
        m_6596_();
    }

    public int participantCount() {
        return participants.size();
    }

    public int changedCount() {
        return changed.size();
    }

    // ---- lifecycle ----

    @Override
    public void m_7651_() {
        // Drops the stone from the static list before the parent logic runs, so fightAt no longer
        // returns it.
        FIGHTING.remove(this);
        listed = false;
        super.m_7651_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Stray counts, releases, the miss count, the retry time and the listed flag are not
        // saved; they start fresh after a load.
        super.m_183515_(tag);
        tag.m_128405_("Tolls", tolls);
        tag.m_128356_("CooldownUntil", cooldownUntil);
        tag.m_128356_("GraceUntil", graceUntil);
        tag.m_128356_("RitualAt", ritualAt);
        tag.m_128379_("Fighting", fighting);
        tag.m_128379_("GateOpen", gateOpen);
        if (keeper != null) {
            tag.m_128362_("Keeper", keeper);
        }
        if (caller != null) {
            tag.m_128362_("Caller", caller);
        }
        ListTag who = new ListTag();
        for (UUID uuid : participants) {
            who.add(NbtUtils.m_129226_(uuid));
        }
        tag.m_128365_("Participants", who);
        ListTag memory = new ListTag();
        // Each changed block is saved as a packed position, its original state and a build flag;
        // every build is also a changed key, so the flag is enough to rebuild both sets.
        for (Map.Entry<BlockPos, BlockState> entry : changed.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128356_("Pos", entry.getKey().m_121878_());
            one.m_128365_("Was", NbtUtils.m_129202_(entry.getValue()));
            one.m_128379_("Build", builds.contains(entry.getKey()));
            memory.add(one);
        }
        tag.m_128365_("Changed", memory);
        if (site != null) {
            tag.m_128356_("SiteOrigin", site.origin().m_121878_());
            tag.m_128405_("SiteRotation", site.rotation().ordinal());
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Masks to the three toll bits, so stray higher bits in a tag are dropped.
        tolls = tag.m_128451_("Tolls") & 0b111;
        cooldownUntil = tag.m_128454_("CooldownUntil");
        graceUntil = tag.m_128454_("GraceUntil");
        // A missing ritual time loads as -1, meaning no ritual pending.
        ritualAt = tag.m_128441_("RitualAt") ? tag.m_128454_("RitualAt") : -1L;
        fighting = tag.m_128471_("Fighting");
        gateOpen = tag.m_128471_("GateOpen");
        keeper = tag.m_128403_("Keeper") ? tag.m_128342_("Keeper") : null;
        caller = tag.m_128403_("Caller") ? tag.m_128342_("Caller") : null;
        participants.clear();
        for (Tag t : tag.m_128437_("Participants", 11)) {
            participants.add(NbtUtils.m_129233_(t));
        }
        changed.clear();
        builds.clear();
        for (Tag t : tag.m_128437_("Changed", 10)) {
            CompoundTag one = (CompoundTag) t;
            BlockPos pos = BlockPos.m_122022_(one.m_128454_("Pos"));
            changed.put(pos, NbtUtils.m_247651_(
                    BuiltInRegistries.f_256975_.m_255303_(), one.m_128469_("Was")));
            if (one.m_128471_("Build")) {
                builds.add(pos);
            }
        }
        // floorMod keeps the rotation index within the four rotations, so a stored -1 loads as
        // index 3; with no saved origin the site stays null for site() to search.
        site = tag.m_128441_("SiteOrigin") ? new ThresholdSites.Site(BlockPos.m_122022_(tag.m_128454_("SiteOrigin")),
                Rotation.values()[Math.floorMod(tag.m_128451_("SiteRotation"), 4)]) : null;
    }
}
