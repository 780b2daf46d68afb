/*
 * Moves a saber along a sideways-bowed path recomputed each server tick from tickCount over
 * flight: the first half eases out from start to far, the second speeds from far toward a point
 * 1.9 above the owner's current position, with the bow flipped so the return swings the other way.
 * Nearby victims are found through BossCombat.victims, and each id goes into that half's set
 * before BossCombat.strike, so an entity is struck at most once per half even when strike returns
 * false. The double-bladed flag is synched entity data so clients can read it; owner and path are
 * set only by the full constructor and are not saved, so a saber built from the type alone is
 * discarded on its first server tick.
 */
package com.melvadex.entity.astrarch;

import com.melvadex.entity.boss.BossCombat;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A thrown saber. It arcs out to a far point and back to its owner over its flight time,
 * hitting each target at most once on the way out and once on the way back, and is removed
 * when the flight ends or the owner is gone. The movement runs on the server only.
 */
public class ThrownSaberEntity extends Entity {

    private static final EntityDataAccessor<Boolean> DATA_DOUBLE =
            SynchedEntityData.m_135353_(ThrownSaberEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Only set by the full constructor; when null the saber removes itself.
     */
    @Nullable private AstrarchEntity owner;
    private Vec3 start = Vec3.f_82478_, far = Vec3.f_82478_;
    private int flight = 30;
    /**
     * Entity ids already hit on the outward half.
     */
    private final Set<Integer> hitOut = new HashSet<>();
    /**
     * Entity ids already hit on the return half.
     */
    private final Set<Integer> hitBack = new HashSet<>();

    public ThrownSaberEntity(EntityType<? extends ThrownSaberEntity> type, Level level) {
        super(type, level);
        // Block collision is switched off; position is set directly each tick.
        this.f_19794_ = true;
    }

    public ThrownSaberEntity(Level level, AstrarchEntity owner, Vec3 from, Vec3 far,
                             int flightTicks, boolean doubleBladed) {
        this(ModEntities.THROWN_SABER.get(), level);
        this.owner = owner;
        this.start = from;
        this.far = far;
        // Flight is at least 10 ticks, so a request of 4 becomes 10.
        this.flight = Math.max(10, flightTicks);
        m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        // Set after the this(...) call, whose base constructor has already defined the entry.
        f_19804_.m_135381_(DATA_DOUBLE, doubleBladed);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_DOUBLE, false);
    }

    public boolean isDouble() { return f_19804_.m_135370_(DATA_DOUBLE); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel server)) return;
        // With flight 30 the saber moves through tick 30, where it reaches home, and is removed on
        // tick 31.
        if (owner == null || !owner.m_6084_() || f_19797_ > flight) { m_146870_(); return; }

        float u = (float) f_19797_ / flight;
        // Recomputed each tick, so the return follows the owner as it moves.
        Vec3 home = owner.m_20182_().m_82520_(0, 1.9, 0);
        // Horizontal unit vector perpendicular to the throw; a purely vertical throw gives a zero
        // cross product and so no bow.
        Vec3 side = far.m_82546_(start).m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 pos;
        if (u < 0.5F) {
            float k = u / 0.5F;
            float e = 1 - (1 - k) * (1 - k); // out: fast start, settling at the far point
            // Example with flight 30 at tick 9: u is 0.3, k is 0.6, e is 0.84, and the bow offset
            // is sin(0.6π) × 2.2 ≈ 2.09.
            pos = start.m_165921_(far, e).m_82549_(side.m_82490_(Math.sin(Math.PI * k) * 2.2));
        } else {
            float k = (u - 0.5F) / 0.5F;
            // Quadratic ease-in toward home; at k = 0 it starts exactly at far with no offset, so
            // the path is continuous at the halfway point.
            pos = far.m_165921_(home, k * k).m_82549_(side.m_82490_(-Math.sin(Math.PI * k) * 2.2));
        }
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        Set<Integer> hit = u < 0.5F ? hitOut : hitBack;
        // Hit box half-size is 2.2 horizontally for the double blade, 1.7 otherwise, and 1.6
        // vertically in both cases.
        double reach = isDouble() ? 2.2 : 1.7;
        for (LivingEntity e : BossCombat.victims(owner, new AABB(pos, pos).m_82377_(reach, 1.6, reach),
                v -> !hit.contains(v.m_19879_()))) {
            // Recorded before striking, so a failed strike is not retried on the same half.
            hit.add(e.m_19879_());
            // Impact effects and sound play only when strike reports success.
            if (BossCombat.strike(owner, e, 1.0F, BossCombat.Element.PLASMA, 0.4)) {
                Vec3 at = e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0);
                Vfx.burst(server, at, 16, 0.3F, 0.3F, 1, 0).color(-53192).send();
                Vfx.flash(server, at, 1.3F).style(8).duration(7).send();
                server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.ASTRARCH_HIT.get(), SoundSource.HOSTILE, 1.4F, 1.0F);
            }
        }
        if (f_19797_ % 4 == 0) // swing sound while in flight
            server.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, ModSounds.ASTRARCH_SWING.get(), SoundSource.HOSTILE, 1.2F, 1.3F);
    }

    /** Never written to the save. */
    @Override
    public boolean m_142391_() { return false; }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawn packet, so clients create the entity on their side.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
