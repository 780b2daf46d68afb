package com.melvadex.block.entity;

import com.melvadex.block.BloodAltarBlock;
import com.melvadex.entity.combat.Hits;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;
import com.melvadex.world.BloodMoon;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The altar's whole memory: when it last howled, how long until it may howl again, and whether its
 *  Scarlet Huntress is out there right now. Persists, because the cooldown rides the world clock. */
public class BloodAltarBlockEntity extends BlockEntity {

    /** A full in-game day (20 minutes) between summonings. */
    public static final int COOLDOWN = 24_000;
    /** Half a minute after a hunt ends without a kill before the ring can be worked again. */
    public static final int GRACE = 600;
    /**
     * Key in the Huntress's persistent data that holds this altar's packed position.
     */
    public static final String BOUND = "BloodAltar";

    /**
     * -1 means never summoned. Load restores it when the tag lacks the key.
     */
    private long lastSummon = -1;
    private long cooldownUntil;
    private long graceUntil;
    @Nullable
    private UUID huntress;   // the one at large, if any
    /**
     * Counts consecutive 10-tick checks. It is not saved, so it restarts at 0 after a reload.
     */
    private int lost;        // how many liveness checks the Huntress has been missing from

    public BloodAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BLOOD_ALTAR.get(), pos, state);
    }

    /** The ring was touched: answer it — call, refusal, or counsel of patience. */
    public void touch(ServerLevel level, ServerPlayer player) {
        long now = level.m_46467_();
        Vec3 top = Vec3.m_82539_(this.f_58858_).m_82520_(0.0, 0.95, 0.0);

        // Order matters: an active hunt wins, then the cooldown, then the grace. A player on
        // cooldown sees the cooldown message even when no blood moon is up.
        if (this.huntress != null) {
            say(player, Component.m_237115_("message.melvadex.altar.active"), ChatFormatting.DARK_RED);
            return;
        }
        if (now < this.cooldownUntil) {
            long left = this.cooldownUntil - now;
            // One in-game hour is 1000 ticks. Example: 5250 ticks left reads as 5 hours and 15
            // minutes.
            say(player, Component.m_237110_("message.melvadex.altar.cooldown",
                    left / 1000, (left % 1000) * 60 / 1000), ChatFormatting.GRAY);
            Vfx.burst(level, top, 6, 0.03f, 0.5f, 8, 2).color(0xFF2A1418).send();
            level.m_5594_(null, this.f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.4f, 0.6f);
            return;
        }
        if (now < this.graceUntil) {
            say(player, Component.m_237110_("message.melvadex.altar.grace",
                    (this.graceUntil - now + 19) / 20), ChatFormatting.GRAY);
            return;
        }
        if (!BloodMoon.isActive(level)) {
            say(player, Component.m_237115_("message.melvadex.altar.dormant"), ChatFormatting.GRAY);
            Vfx.burst(level, top, 4, 0.02f, 0.4f, 8, 2).color(0xFF3A3840).send();
            level.m_5594_(null, this.f_58858_, SoundEvents.f_12446_, SoundSource.BLOCKS, 0.7f, 0.5f);
            return;
        }
        summon(level, player);
    }

    private static void say(ServerPlayer player, Component text, ChatFormatting color) {
        player.m_5661_(text.m_6881_().m_130944_(color, ChatFormatting.ITALIC), true);
    }

    /** Conjure the Huntress. True when a body actually answered the call. */
    public boolean summon(ServerLevel level, @Nullable ServerPlayer caller) {
        if (this.huntress != null) return false; // never two

        Mob raised = ModEntities.SCARLET_HUNTRESS.get().m_20615_(level);
        // Creating the entity may yield nothing. No state is changed before this point, so a
        // failed call leaves the altar untouched.
        if (raised == null) return false;

        Vec3 center = Vec3.m_82539_(this.f_58858_);
        // Horizontal direction from the caller through the altar. With no caller, or a caller
        // standing right on it, the length falls under 0.1 and -Z is used.
        Vec3 away = caller == null ? Vec3.f_82478_ : center.m_82546_(caller.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        away = away.m_82556_() < 0.01 ? new Vec3(0, 0, -1) : away.m_82541_();
        // Appear 3.2 blocks from the altar, on the side away from the caller.
        Vec3 at = center.m_82549_(away.m_82490_(3.2));
        // The ground is searched downward from 3 blocks above the chosen spot, so a raised floor
        // still finds footing.
        double y = TeleportUtil.groundBelow(level, at.f_82479_, at.f_82480_ + 3.0, at.f_82481_);
        raised.m_7678_(at.f_82479_, y, at.f_82481_, Hits.yawTo(at, caller == null ? center : caller.m_20182_()), 0f);
        raised.getPersistentData().m_128356_(BOUND, this.f_58858_.m_121878_());
        raised.m_21530_();
        raised.m_6518_(level, level.m_6436_(this.f_58858_), MobSpawnType.EVENT, null, null);
        level.m_7967_(raised);

        // The hunt state is recorded before the face changes and before the rise hook runs, so
        // both already see an active hunt.
        this.huntress = raised.m_20148_();
        // The cooldown is measured from this moment, not from the kill. Summoned at 10000 and
        // killed at 15000, the altar is free at 34000.
        this.lastSummon = level.m_46467_();
        if (caller != null) ModAdvancements.award(caller, "altar");
        this.lost = 0;
        m_6596_();
        show(level, BloodAltarBlock.AltarState.ACTIVE);

        // Bound entities handle their own rise; otherwise the caller becomes the target.
        if (raised instanceof AltarBound bound) bound.riseFromAltar(this.f_58858_, caller);
        else if (caller != null) raised.m_6710_(caller);

        Vfx.pillar(level, center.m_82520_(0, 0.9, 0), 1.3f, 42).style(6).duration(56).range(200).send();
        Vfx.shockwave(level, center.m_82520_(0, 0.12, 0), 0.6f, 15, 1.4f).style(6).duration(22).send();
        Vfx.burst(level, center.m_82520_(0, 1.2, 0), 60, 0.3f, 0.8f, 2, 2).color(0xFFE0182E).send();
        ScreenFx.flashNear(level, center, 48, 0xFFB0102A, 16, 0.45f);
        ScreenFx.shake(level, center, 1.0f, 14, 32);
        level.m_5594_(null, this.f_58858_, ModSounds.ALTAR_SUMMON.get(), SoundSource.BLOCKS, 2.0f, 0.5f);
        return true;
    }

    // ---- lifecycle -------------------------------------------------------------------------------

    /** Ends the hunt: a kill starts the full cooldown from the summoning, anything else only the grace. */
    public void huntEnded(boolean killed) {
        // With no level, nothing is cleared, and the Huntress stays recorded as out.
        if (this.f_58857_ == null) return;
        // max keeps any later cooldown already set. Grace instead counts from now.
        if (killed) this.cooldownUntil = Math.max(this.cooldownUntil, this.lastSummon + COOLDOWN);
        else this.graceUntil = this.f_58857_.m_46467_() + GRACE;
        this.huntress = null;
        this.lost = 0;
        m_6596_();
        if (this.f_58857_ instanceof ServerLevel server) show(server, want(server));
    }

    public boolean isOut(UUID who) {
        // The null check is on the stored side; who itself must not be null.
        return who.equals(this.huntress);
    }

    @Nullable
    public UUID huntress() {
        return this.huntress;
    }

    public long cooldownLeft() {
        return this.f_58857_ == null ? 0 : Math.max(0, this.cooldownUntil - this.f_58857_.m_46467_());
    }

    public long graceLeft() {
        return this.f_58857_ == null ? 0 : Math.max(0, this.graceUntil - this.f_58857_.m_46467_());
    }

    /** Forget the cooldown and the grace. */
    public void reset() {
        this.cooldownUntil = 0;
        this.graceUntil = 0;
        m_6596_();
    }

    /** Slide the clocks back by the given number of ticks. */
    public void advance(long ticks) {
        // Moves every deadline earlier, as if that many ticks had passed. lastSummon may drop
        // below -1.
        this.lastSummon -= ticks;
        this.cooldownUntil -= ticks;
        this.graceUntil -= ticks;
        m_6596_();
    }

    // ---- the ring's face -------------------------------------------------------------------------

    private BloodAltarBlock.AltarState want(ServerLevel level) {
        long now = level.m_46467_();
        if (this.huntress != null) return BloodAltarBlock.AltarState.ACTIVE;
        // Priority: active, then cooldown, then awakened or dormant.
        if (now < this.cooldownUntil) return BloodAltarBlock.AltarState.COOLDOWN;
        // Only a world that could actually summon gets to look awakened.
        return BloodMoon.isActive(level) && now >= this.graceUntil
                ? BloodAltarBlock.AltarState.AWAKENED : BloodAltarBlock.AltarState.DORMANT;
    }

    private void show(ServerLevel level, BloodAltarBlock.AltarState want) {
        BlockState state = this.m_58900_();
        // Writes only when the property exists and differs, so the 10-tick refresh causes no block
        // updates in a steady state. The awaken sound plays only on the change.
        if (state.m_61138_(BloodAltarBlock.STATE) && state.m_61143_(BloodAltarBlock.STATE) != want) {
            level.m_7731_(this.f_58858_, state.m_61124_(BloodAltarBlock.STATE, want), 3);
            if (want == BloodAltarBlock.AltarState.AWAKENED) {
                level.m_5594_(null, this.f_58858_, SoundEvents.f_12376_, SoundSource.BLOCKS, 0.8f, 0.6f);
            }
        }
    }

    /** Occasionally: keep the face honest, and notice when the Huntress has simply gone (despawned,
     *  died outside our sight, or was never truly loaded). */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BloodAltarBlockEntity altar) {
        // The whole check runs once every 10 ticks.
        if (!(level instanceof ServerLevel server) || level.m_46467_() % 10L != 0L) return;

        if (altar.huntress != null) {
            // The lookup finds only entities loaded in this level.
            Entity body = server.m_8791_(altar.huntress);
            if (body instanceof LivingEntity living && living.m_6084_()) {
                altar.lost = 0;
            } else if (body instanceof LivingEntity dead) {
                altar.huntEnded(dead.m_21224_());
            } else if (++altar.lost > 12) { // about six seconds without the entity being loaded
                altar.huntEnded(false);
            }
        }
        // Refreshed every check, so a blood moon starting or a cooldown running out shows without
        // anyone touching the altar.
        altar.show(server, altar.want(server));

        // Players within 22 blocks of the altar earn the "ring" advancement.
        if (level.m_46467_() % 40L == 0L) {
            for (ServerPlayer p : server.m_6907_()) {
                // Squared distances are compared: 22² = 484.
                if (!p.m_5833_() && p.m_20238_(Vec3.m_82512_(pos)) < 22 * 22) {
                    ModAdvancements.award(p, "ring");
                }
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128356_("LastSummon", this.lastSummon);
        tag.m_128356_("CooldownUntil", this.cooldownUntil);
        tag.m_128356_("GraceUntil", this.graceUntil);
        // Saved so that a hunt survives a reload. The liveness check then ends it if she is gone.
        if (this.huntress != null) tag.m_128362_("Huntress", this.huntress);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.lastSummon = tag.m_128441_("LastSummon") ? tag.m_128454_("LastSummon") : -1;
        this.cooldownUntil = tag.m_128454_("CooldownUntil");
        this.graceUntil = tag.m_128454_("GraceUntil");
        this.huntress = tag.m_128403_("Huntress") ? tag.m_128342_("Huntress") : null;
    }

    /** Entities summoned by the ring implement this to handle their own rise. */
    public interface AltarBound {
        void riseFromAltar(BlockPos altarPos, @Nullable ServerPlayer caller);
    }
}
