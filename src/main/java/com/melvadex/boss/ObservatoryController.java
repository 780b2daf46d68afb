/*
 * Runs a boss arena around one seal block. It stays idle until the seal is used with five filled
 * lenses (or by a player who passes the second check), then spawns the boss, seals the fog gates,
 * clears hostile mobs and records fighters. In FIGHT, tick looks the boss up by UUID and resets
 * the arena if the boss stays unfindable or the ring stays empty for too long; every tenth tick it
 * pulls stray fighters back. The boss calls back through the arena interface to light lens
 * pillars, scar the floor at each phase and report defeat. scan must fill gates and lenses before
 * setSealed and light can act, and a static set of running controllers lets protectedAt answer for
 * any position.
 */
package com.melvadex.boss;

import com.melvadex.block.FogGateBlock;
import com.melvadex.block.ObservatoryBlocks;
import com.melvadex.block.entity.ZenithSealBlockEntity;
import com.melvadex.entity.astrarch.AstrarchArena;
import com.melvadex.entity.astrarch.AstrarchEntity;
import com.melvadex.entity.astrarch.DebrisEntity;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One controller per built observatory, owned by the Zenith Seal block entity.
 * With a server level at hand it seals the fog gates during a fight, lights
 * the lenses, scars the floor, keeps fighters inside the ring, and resets the
 * arena when the boss goes missing or the arena stands empty.
 */
public class ObservatoryController implements AstrarchArena {

    /**
     * These two values are the only states; state is saved as a plain int under "State".
     */
    public static final int IDLE = 0;
    public static final int FIGHT = 1;

    /** Arena radius around the seal. */
    public static final int RADIUS = 23;

    /** Ticks the arena may stand empty before a running fight resets. */
    private static final int EMPTY_RESET_TICKS = 80;
    /** Ticks without a (findable) boss before the arena resets. */
    private static final int MISSING_RESET_TICKS = 200;

    /** Controllers with a running fight; protectedAt iterates this. */
    private static final Set<ObservatoryController> ACTIVE = new HashSet<>();

    /**
     * The owning block entity; its position is the arena origin, and its m_6596_ is called after
     * begin, scar, reset and defeat so the new state gets saved.
     */
    private final ZenithSealBlockEntity seal;

    private int state = IDLE;
    /**
     * Counts FIGHT ticks since begin; it only paces hold.
     */
    private int ticks;
    /**
     * Boss spawn facing; also fed to the layout formula for lens slots that were not found.
     */
    private float frontYaw;
    /**
     * Null whenever no fight runs; tick fetches the entity by this UUID on every call instead of
     * keeping a reference.
     */
    @Nullable
    private UUID bossId;
    /**
     * Only onDefeated sets this true; load restores it.
     */
    private boolean defeated;
    /**
     * Consecutive ticks with no eligible player inside and no boss foes.
     */
    private int emptyTicks;
    /**
     * Consecutive ticks the boss was unfindable or dead without a death animation.
     */
    private int missingTicks;

    /**
     * Rebuilt from scratch by every scan.
     */
    private final List<BlockPos> gates = new ArrayList<>();
    /**
     * Indexed by the lens block's COLOR value; scan only fills the slots it finds, and a null slot
     * makes light do nothing.
     */
    private final BlockPos[] lenses = new BlockPos[5];
    /** Original blocks replaced by scars, so mending can restore them. */
    private final Map<BlockPos, BlockState> scars = new HashMap<>();

    /**
     * UUIDs of eligible players seen inside during the fight; only these are pulled back by hold.
     * It is cleared in begin, not in reset.
     */
    private final Set<UUID> fighters = new HashSet<>();

    public ObservatoryController(ZenithSealBlockEntity seal) {
        this.seal = seal;
    }

    public void setFrontYaw(float yaw) { this.frontYaw = yaw; }

    public int state() { return state; }

    public boolean wasDefeated() { return defeated; }

    @Override
    public Vec3 center() {
        // Centre of the seal block horizontally, one block above it; a seal at (10, 64, -3) gives
        // (10.5, 65.0, -2.5).
        BlockPos p = seal.m_58899_();
        return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 1.0, p.m_123343_() + 0.5);
    }

    @Override
    public int radius() { return RADIUS; }

    @Override
    public float frontYaw() { return frontYaw; }

    @Override
    public List<Vec3> pillars() {
        // Found lenses override the formula slots.
        List<Vec3> formula = AstrarchArena.layout(center(), frontYaw);
        List<Vec3> out = new ArrayList<>(5);
        // Slot i matches lens colour i and PILLAR_COLORS[i]; formula.get(i) needs layout to return
        // at least five points.
        for (int i = 0; i < 5; i++) {
            out.add(lenses[i] != null ? Vec3.m_82512_(lenses[i]) : formula.get(i));
        }
        return out;
    }

    @Override
    public void onPillarWake(AstrarchEntity boss, int index) {
        // Only on a server level; a lens that was never found stays dark.
        if (boss.m_9236_() instanceof ServerLevel level) {
            light(level, index, true);
        }
    }

    @Override
    public void onPhase(AstrarchEntity boss, int phase) {
        // Phase 2 draws 5 lines of 14 steps, any other phase 9 lines of 20; the seed phase * 977
        // (e.g. 2931 for phase 3) fixes each phase's pattern for this seal.
        if (boss.m_9236_() instanceof ServerLevel level) {
            // Scar the floor with rift corruption.
            scar(level, phase == 2 ? 5 : 9, phase == 2 ? 14 : 20, phase * 977L);
            for (int i = 0; i < 5; i++) {
                if (lenses[i] != null) {
                    Vec3 top = Vec3.m_82512_(lenses[i]);
                    // Each found lens flashes and sends a bolt to 1.5 above the centre, which is
                    // 2.5 above the seal block.
                    Vfx.flash(level, top, 3.0F).color(AstrarchArena.PILLAR_COLORS[i])
                            .color2(AstrarchArena.PILLAR_COLORS[i]).duration(20).send();
                    Vfx.bolt(level, top, center().m_82520_(0, 1.5, 0), 0.25F)
                            .color(AstrarchArena.PILLAR_COLORS[i])
                            .color2(AstrarchArena.PILLAR_COLORS[i]).duration(10).send();
                }
            }
        }
    }

    @Override
    public void onDefeated(AstrarchEntity boss, List<ServerPlayer> party) {
        // Client-side calls return before any state changes.
        if (!(boss.m_9236_() instanceof ServerLevel level)) return;
        defeated = true;
        state = IDLE;
        bossId = null;
        // Leaving ACTIVE first means protectedAt stops covering this ring as the gates open and
        // the floor is restored.
        ACTIVE.remove(this);
        setSealed(level, false);
        mend(level);
        for (ServerPlayer p : party) {
            // The flag goes to each party member in the list the boss passes.
            PlayerDataEvents.get(p).setFlag("aphelion_defeated");
        }
        seal.m_6596_();
    }

    // --- activation ----------------------------------------------------

    /** Server-side entry from the block entity: validate, maybe begin. */
    public void onSealUsed(ServerPlayer player, ServerLevel level) {
        // A running fight refuses new activations, with a grey notice.
        if (state != IDLE) {
            player.m_5661_(Component.m_237115_(
                    "message.melvadex.seal_busy").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        int set = ZenithSealBlockEntity.countFilled(level, seal.m_58899_(), 25);
        // The count is shown in the message so the player sees how many lenses are set.
        if (set < 5 && !player.m_7500_()) {
            player.m_5661_(Component.m_237110_(
                    "message.melvadex.seal_needs", set).m_130940_(ChatFormatting.GOLD), true);
            level.m_5594_(null, seal.m_58899_(), ModSounds.ASTRARCH_DEFLECT.get(),
                    SoundSource.BLOCKS, 0.6F, 0.6F);
            return;
        }
        begin(level, true);
    }

    /** Begin the ritual: spawn Astrarch, seal, watch. */
    public void begin(ServerLevel level, boolean cinematic) {
        // Repeats the guard so direct callers cannot start a second fight.
        if (state != IDLE) return;
        // Must come before setSealed and light, which act only on what scan found.
        scan(level);
        AstrarchEntity boss = ModEntities.ASTRARCH.get().m_20615_(level);
        // If no entity is created, nothing has changed yet and the state stays IDLE.
        if (boss == null) return;
        state = FIGHT;
        ticks = 0;
        emptyTicks = 0;
        missingTicks = 0;
        fighters.clear();
        ACTIVE.add(this);
        setSealed(level, true);
        // Clear hostile mobs from the arena.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box(),
                e -> e instanceof Enemy)) {
            e.m_146870_();
        }
        // A cinematic start leaves all pillars dark for onPillarWake to light one by one;
        // otherwise all five light at once.
        for (int i = 0; i < 5; i++) light(level, i, !cinematic);

        Vec3 c = center();
        boss.m_7678_(c.f_82479_, c.f_82480_, c.f_82481_, frontYaw, 0.0F);
        boss.setArena(this);
        level.m_7967_(boss);
        boss.beginEncounter(cinematic);
        bossId = boss.m_20148_();
        // Seeds fighters from players within RADIUS + 3, skipping those excluded by the two flag
        // checks.
        for (ServerPlayer p : inside(level)) {
            if (!p.m_7500_() && !p.m_5833_()) fighters.add(p.m_20148_());
        }
        seal.m_6596_();
    }

    // --- tick ----------------------------------------------------------

    public void tick(ServerLevel level) {
        if (state != FIGHT) return;
        ticks++;
        // A null bossId or an entity of another type both count as no boss.
        AstrarchEntity boss = bossId != null
                && level.m_8791_(bossId) instanceof AstrarchEntity a ? a : null;
        // A boss counts as missing if it is not found, or it is not alive and f_20919_ is 0. The
        // 201st consecutive such tick resets the arena without the chat notice.
        if (boss == null || (!boss.m_6084_() && boss.f_20919_ == 0)) {
            if (++missingTicks > MISSING_RESET_TICKS) reset(level, false);
            return;
        }
        missingTicks = 0;
        // The boss may hold another arena reference, for example after a load that restores state
        // but not gates or lenses, so rescan and relink.
        if (boss.arena() != this) { // re-link the boss to this arena
            scan(level);
            boss.setArena(this);
            ACTIVE.add(this);
        }
        // While f_20919_ is positive, the empty check and hold are both skipped.
        if (boss.f_20919_ > 0) return; // boss is dying; leave it be

        // The ring counts as occupied if an eligible player is within RADIUS + 3 or the boss still
        // reports foes.
        boolean anyone = false;
        for (ServerPlayer p : inside(level)) {
            if (p.m_7500_() || p.m_5833_()) continue;
            anyone = true;
            fighters.add(p.m_20148_());
        }
        anyone |= !boss.foes().isEmpty();
        // The 81st consecutive empty tick resets the arena and tells nearby players.
        emptyTicks = anyone ? 0 : emptyTicks + 1;
        if (emptyTicks > EMPTY_RESET_TICKS) {
            reset(level, true);
            return;
        }

        // Since begin sets ticks to 0, hold runs on ticks 10, 20, 30 and so on.
        if (ticks % 10 == 0) hold(level);
    }

    /**
     * Teleports fighters who left the ring, but are still within range,
     * back inside it.
     */
    private void hold(ServerLevel level) {
        Vec3 c = center();
        // Scans every player in the level, not only those inside, since strays are by definition
        // outside.
        for (ServerPlayer p : level.m_6907_()) {
            if (!fighters.contains(p.m_20148_()) || !p.m_6084_()
                    || p.m_7500_() || p.m_5833_()) continue;
            // Horizontal distance only: the player's own Y is used for the centre, so height does
            // not count.
            double d = Math.sqrt(p.m_20275_(c.f_82479_, p.m_20186_(), c.f_82481_));
            // A player is out beyond 27.5 blocks horizontally, or more than 3 below or 28 above
            // the centre.
            boolean out = d > RADIUS + 4.5 || p.m_20186_() < c.f_82480_ - 3 || p.m_20186_() > c.f_82480_ + 28;
            // Players 113 or more blocks away are let go; at d = 30 a player is pulled back, at d
            // = 120 they are not.
            if (!out || d >= 113.0) continue;
            Vec3 dir = new Vec3(p.m_20185_() - c.f_82479_, 0, p.m_20189_() - c.f_82481_);
            // A player straight above the centre has a zero direction, so +Z is used to avoid
            // normalising zero.
            dir = dir.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : dir.m_82541_();
            // The target lies along the player's bearing at min(d, 18) blocks: a player at d = 30
            // lands 18 out, while one out only by height at d = 10 keeps 10.
            Vec3 safe = TeleportUtil.findFooting(level, p.m_6095_(),
                    c.m_82549_(dir.m_82490_(Math.min(d, RADIUS - 5.0))), 6);
            // If no footing is found, the player stays put and is tried again ten ticks later.
            if (safe != null) {
                p.m_8999_(level, safe.f_82479_, safe.f_82480_, safe.f_82481_, p.m_146908_(), p.m_146909_());
                p.f_19789_ = 0;
                p.m_5661_(Component.m_237115_(
                        "message.melvadex.arena_hold").m_130940_(ChatFormatting.RED), true);
                ScreenFx.flash(p, 0x5A1ED0, 12, 0.4F);
            }
        }
    }

    private void reset(ServerLevel level, boolean wipe) {
        // Removes every boss and debris entity in the fight volume; bosses that are not echoes get
        // a rift flash first.
        for (Entity e : level.m_6443_(Entity.class, box(),
                e -> e instanceof AstrarchEntity || e instanceof DebrisEntity)) {
            if (e instanceof AstrarchEntity a && !a.isEcho()) {
                a.riftFlash(level, a.m_20182_());
            }
            e.m_146870_();
        }
        // Also removes the tracked boss by UUID, which catches one that wandered outside the box.
        if (bossId != null && level.m_8791_(bossId) != null) {
            level.m_8791_(bossId).m_146870_();
        }
        // Rescans so setSealed and light have positions even if gates was empty, as after a load.
        scan(level);
        setSealed(level, false);
        mend(level);
        for (int i = 0; i < 5; i++) light(level, i, false);
        state = IDLE;
        bossId = null;
        ACTIVE.remove(this);
        // Only the empty-arena reset sends the notice, to players within 103 blocks.
        if (wipe) {
            ScreenFx.forEachNear(level, center(), 103.0, p -> p.m_5661_(
                    Component.m_237115_("message.melvadex.seal_reset").m_130940_(ChatFormatting.GRAY), false));
        }
        seal.m_6596_();
    }

    // --- arena mechanics -----------------------------------------------

    /** The volume the fight owns, used for clearing entities. */
    private AABB box() {
        Vec3 c = center();
        // Horizontal half-width is RADIUS + 5 = 28; vertically the box runs from 4 below the
        // centre to 30 above it.
        return new AABB(c, c).m_82377_(RADIUS + 5.0, 0, RADIUS + 5.0)
                .m_82363_(0, 34, 0).m_82386_(0, -4, 0);
    }

    /** True if a position is inside the ring of any active observatory. */
    public static boolean protectedAt(ServerLevel level, BlockPos pos) {
        // True if any running controller in the same level has the block centre within RADIUS + 6
        // = 29 horizontally and inside its height band.
        for (ObservatoryController other : ACTIVE) {
            // The level identity check keeps controllers in other levels from matching.
            if (other.seal.m_58904_() == level
                    && other.contains(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 6)) {
                return true;
            }
        }
        return false;
    }

    private boolean contains(double x, double y, double z, double margin) {
        Vec3 c = center();
        double dx = x - c.f_82479_;
        double dz = z - c.f_82481_;
        double limit = RADIUS + margin;
        // A vertical cylinder of radius RADIUS + margin, open at both ends of y. With margin 6 the
        // limit is 29, and dx = dz = 20 gives 800 <= 841, so the point is inside.
        return dx * dx + dz * dz <= limit * limit && y > c.f_82480_ - 6 && y < c.f_82480_ + 34;
    }

    private List<ServerPlayer> inside(ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            // With margin 3 the radius is 26; this includes players of any mode, so callers apply
            // the flag checks themselves.
            if (p.m_6084_() && contains(p.m_20185_(), p.m_20186_(), p.m_20189_(), 3)) out.add(p);
        }
        return out;
    }

    // --- hull scan + dressing --------------------------------------------

    /** Re-find every fog gate and lens around the seal. */
    private void scan(ServerLevel level) {
        // Only gates is cleared; lens slots keep earlier positions unless a lens of the same
        // colour is found again.
        gates.clear();
        BlockPos c = seal.m_58899_();
        int r = RADIUS + 8;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // r = 31 covers 63 by 63 columns, each 19 blocks tall (y -2 to 16), which is 75,411 block
        // reads per scan.
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                for (int y = -2; y <= 16; y++) {
                    BlockState s = level.m_8055_(m.m_122178_(c.m_123341_() + x, c.m_123342_() + y, c.m_123343_() + z));
                    if (s.m_60734_() instanceof FogGateBlock) {
                        // The mutable cursor is copied with m_7949_; storing m itself would leave
                        // every entry on the last visited position.
                        gates.add(m.m_7949_());
                    } else if (s.m_60713_(ModBlocks.MERIDIAN_LENS.get())) {
                        // The COLOR value is used directly as the array index, so it must lie
                        // between 0 and 4.
                        lenses[s.m_61143_(ObservatoryBlocks.COLOR)] = m.m_7949_();
                    }
                }
            }
        }
    }

    private void setSealed(ServerLevel level, boolean sealed) {
        for (BlockPos p : gates) {
            BlockState s = level.m_8055_(p);
            // Only blocks that are still fog gates and differ in SEALED are written, so repeat
            // calls change nothing.
            if (s.m_60734_() instanceof FogGateBlock
                    && s.m_61143_(FogGateBlock.SEALED) != sealed) {
                level.m_7731_(p, s.m_61124_(FogGateBlock.SEALED, sealed), 3);
            }
        }
        // A single sound plays at the first gate, pitched lower when sealing.
        if (!gates.isEmpty()) {
            level.m_5594_(null, gates.get(0), ModSounds.WORLD_FOG_GATE.get(),
                    SoundSource.BLOCKS, 1.6F, sealed ? 0.6F : 1.2F);
        }
    }

    private void light(ServerLevel level, int index, boolean lit) {
        BlockPos lens = lenses[index];
        if (lens == null) return;
        // The pillar is the rune stack under the lens.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Covers the lens layer and 14 layers below in a 3 by 3 footprint, 135 positions,
        // switching lens and rune blocks that differ in LIT.
        for (int dy = 0; dy >= -14; dy--) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockState s = level.m_8055_(m.m_122178_(
                            lens.m_123341_() + dx, lens.m_123342_() + dy, lens.m_123343_() + dz));
                    if ((s.m_60713_(ModBlocks.MERIDIAN_LENS.get()) || s.m_60713_(ModBlocks.MERIDIAN_RUNE.get()))
                            && s.m_61143_(ObservatoryBlocks.LIT) != lit) {
                        level.m_7731_(m, s.m_61124_(ObservatoryBlocks.LIT, lit), 3);
                    }
                }
            }
        }
    }

    /**
     * Replace floor tiles with rift corruption along deterministic rough
     * lines radiating from the seal, remembering every original block.
     */
    private void scar(ServerLevel level, int lines, int length, long seed) {
        // Mixing the seal's packed position into the seed gives each seal its own pattern while
        // one phase always repeats at the same seal.
        RandomSource r = RandomSource.m_216335_(seal.m_58899_().m_121878_() ^ seed);
        BlockPos c = seal.m_58899_();
        BlockState rift = ModBlocks.RIFT_CORRUPTION.get().m_49966_();
        for (int i = 0; i < lines; i++) {
            // Lines start evenly spaced by 2π / lines, each jittered by up to 0.5 rad.
            float ang = 6.2831855F * i / lines + r.m_188501_() * 0.5F;
            double x = 0.5;
            double z = 0.5;
            for (int step = 0; step < length; step++) {
                // Each step turns by up to ±0.3 rad and moves one block length.
                ang += (r.m_188501_() - 0.5F) * 0.6F;
                x += Mth.m_14089_(ang);
                z += Mth.m_14031_(ang);
                if (step < 2) continue; // leave a clean inner ring
                // Scars lie on the seal's own layer.
                BlockPos p = c.m_7918_(Mth.m_14107_(x), 0, Mth.m_14107_(z));
                BlockState old = level.m_8055_(p);
                // Only the two tile kinds are replaced. putIfAbsent keeps the first original when
                // lines overlap or a later phase passes again, so mend never restores rift as the
                // original.
                if (old.m_60713_(ModBlocks.STARFORGED_TILES.get()) || old.m_60713_(ModBlocks.CONSTELLATION_TILE.get())) {
                    scars.putIfAbsent(p, old);
                    level.m_7731_(p, rift, 3);
                }
            }
        }
        seal.m_6596_();
    }

    private void mend(ServerLevel level) {
        for (Map.Entry<BlockPos, BlockState> e : scars.entrySet()) {
            // Only positions still holding rift are restored, so blocks changed since then are
            // kept; the memory is cleared either way.
            if (level.m_8055_(e.getKey()).m_60713_(ModBlocks.RIFT_CORRUPTION.get())) {
                level.m_7731_(e.getKey(), e.getValue(), 3);
            }
        }
        scars.clear();
    }

    // --- persistence ---------------------------------------------------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("State", state);
        tag.m_128350_("Front", frontYaw);
        tag.m_128379_("Defeated", defeated);
        // "Boss" is left out when no fight is tracked, and load then reads it as null.
        if (bossId != null) tag.m_128362_("Boss", bossId);
        ListTag scars = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : this.scars.entrySet()) {
            CompoundTag s = new CompoundTag();
            s.m_128365_("Pos", NbtUtils.m_129224_(e.getKey()));
            s.m_128365_("Was", NbtUtils.m_129202_(e.getValue()));
            scars.add(s);
        }
        tag.m_128365_("Scars", scars);
        return tag;
    }

    public void load(CompoundTag tag, @Nullable HolderGetter<Block> blocks) {
        state = tag.m_128451_("State");
        frontYaw = tag.m_128457_("Front");
        defeated = tag.m_128471_("Defeated");
        bossId = tag.m_128403_("Boss") ? tag.m_128342_("Boss") : null;
        scars.clear();
        // Without a block lookup the saved scars are dropped, since the map was already cleared.
        if (blocks != null) {
            // Type 10 selects compound entries.
            for (Tag t : tag.m_128437_("Scars", 10)) {
                CompoundTag s = (CompoundTag) t;
                scars.put(NbtUtils.m_129239_(s.m_128469_("Pos")),
                        NbtUtils.m_247651_(blocks, s.m_128469_("Was")));
            }
        }
        // A restored fight rejoins ACTIVE at once, so protectedAt covers it before the first tick;
        // gates and lenses are not saved and come back only through scan.
        if (state == FIGHT) ACTIVE.add(this);
    }

    /** Called when the block entity is removed. */
    public void onRemoved() {
        // Only stops protectedAt from covering this ring; gates, lenses and scars are left as they
        // are.
        ACTIVE.remove(this);
    }
}
