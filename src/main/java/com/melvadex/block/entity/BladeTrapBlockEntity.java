package com.melvadex.block.entity;

import com.melvadex.block.BladeTrapBlock;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The pendulum header block's logic: its blade swings and hurts what it meets. */
public class BladeTrapBlockEntity extends BlockEntity {

    /**
     * Held within 2..8 by both configure and load, so any value set elsewhere must keep to that
     * range.
     */
    private int length = 4;     // blade length in blocks
    private int period = 64;    // ticks per full swing
    private int phase;          // staggers neighbouring traps so they don't move in lockstep
    /**
     * Never set by configure; only a loaded tag changes it, and the loaded value is used as is.
     */
    private float swing = 58f;  // max angle from straight down, degrees

    private boolean watched;          // is anyone close enough to care (refreshed every second)
    private double lastAngle;         // for edge-triggered clacks

    public BladeTrapBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BLADE_TRAP.get(), pos, state);
    }

    /**
     * Period is floored at 20 ticks. Phase is taken as given, since it is only added to the world
     * time.
     */
    public void configure(int length, int period, int phase) {
        this.length = Mth.m_14045_(length, 2, 8);
        this.period = Math.max(20, period);
        this.phase = phase;
        m_6596_();
    }

    public int length() {
        return this.length;
    }

    /** Swing angle (radians) at a given time. */
    public double angle(double time) {
        // Example at the defaults (58°, period 64): time+phase 16 gives sin 1, about 1.01 rad.
        // Time+phase 0 and 32 give 0, straight down. Time+phase 48 gives the full swing the other
        // way.
        return Math.toRadians(this.swing) * Math.sin((time + this.phase) * 2.0 * Math.PI / this.period);
    }

    /** Where the blade tip is at a given angle. */
    public Vec3 bladeAt(double angle) {
        // The blade swings in the plane of the block's AXIS. The tip hangs length blocks from the
        // pivot: at angle 0 it is straight below, and at 90° with length 4 it would be 4 blocks
        // out to the side.
        Direction.Axis axis = this.m_58900_().m_61143_(BladeTrapBlock.AXIS);
        double s = Math.sin(angle) * this.length;
        Vec3 pivot = Vec3.m_82539_(this.f_58858_).m_82520_(0.0, 0.5, 0.0);
        return pivot.m_82520_(axis == Direction.Axis.X ? s : 0.0, -Math.cos(angle) * this.length, axis == Direction.Axis.Z ? s : 0.0);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BladeTrapBlockEntity trap) {
        long time = level.m_46467_();
        // The watch point is at blade depth, not at the block. Between refreshes the old answer
        // stands, so a trap keeps running for up to 19 ticks after everyone leaves.
        if (time % 20L == 0L) {
            trap.watched = level.m_45914_(pos.m_123341_() + 0.5, pos.m_123342_() - trap.length, pos.m_123343_() + 0.5, 32.0);
        }
        // lastAngle is not updated while resting, so the first tick after waking compares against
        // the angle from before the rest.
        if (!trap.watched) return;  // no audience: the trap rests

        double angle = trap.angle(time);
        // The sign flips twice per period, every 32 ticks at period 64. An angle of exactly 0
        // counts as the negative side.
        if ((angle > 0) != (trap.lastAngle > 0)) { // crosses straight-down: the clack
            level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() - trap.length, pos.m_123343_() + 0.5,
                    ModSounds.CRYPT_BLADE.get(), SoundSource.BLOCKS, 0.9f, 0.9f + level.f_46441_.m_188501_() * 0.2f);
        }
        // Per-tick change in angle. Only its sign is used, to choose the push direction.
        double speed = angle - trap.lastAngle;
        trap.lastAngle = angle;

        // sweep check: is anyone standing in the blade's path?
        Vec3 tip = trap.bladeAt(angle);
        Direction.Axis axis = state.m_61143_(BladeTrapBlock.AXIS);
        // The half-extents are 0.75 along the swing axis and 0.3 across it, so the box is 1.5 ×
        // 1.4 × 0.6 blocks centred on the tip.
        AABB sweep = new AABB(tip, tip).m_82377_(axis == Direction.Axis.X ? 0.75 : 0.3, 0.7, axis == Direction.Axis.X ? 0.3 : 0.75);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, sweep)) {
            // monsters and creative or spectating players are left alone
            if (entity instanceof Enemy) continue;
            if (entity instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            // Knockback follows only when the hit is accepted, so a target that refuses the damage
            // is not pushed either.
            if (entity.m_6469_(level.m_269111_().m_269264_(), 7f)) {
                // Where the swing is momentarily still, signum gives 0 and only the 0.25 upward
                // lift is applied.
                double push = Math.signum(speed) * 0.7;
                entity.m_5997_(axis == Direction.Axis.X ? push : 0.0, 0.25, axis == Direction.Axis.X ? 0.0 : push);
                entity.f_19864_ = true; // force the knockback to the client so it reads
            }
        }
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Grown by length + 1.5 on every side, 9.5 at length 8, so the blade still renders when
        // the block itself is off screen.
        return new AABB(this.f_58858_).m_82400_(this.length + 1.5);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Length", this.length);
        tag.m_128405_("Period", this.period);
        tag.m_128405_("Phase", this.phase);
        tag.m_128350_("Swing", this.swing);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Length gates the whole group. Without it, all four fields keep their current values.
        // Period is re-floored to 20 here as well.
        if (tag.m_128441_("Length")) {
            this.length = Mth.m_14045_(tag.m_128451_("Length"), 2, 8);
            this.period = Math.max(20, tag.m_128451_("Period"));
            this.phase = tag.m_128451_("Phase");
            this.swing = tag.m_128457_("Swing");
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The client gets the same fields as the save, so it can compute the same angle from the
        // world time.
        return this.m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
