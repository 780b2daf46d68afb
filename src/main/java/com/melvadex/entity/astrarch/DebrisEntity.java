package com.melvadex.entity.astrarch;

import com.melvadex.entity.boss.BossCombat;
import com.melvadex.fight.fx.AstrarchFx;
import com.melvadex.registry.ModEntities;
import com.melvadex.vfx.Vfx;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * a block chunk that hovers beside its astrarch owner until launched, then flies in a straight line
 * and bursts on contact with terrain or a target. it crumbles when the owner is gone or after 260 ticks.
 */
public class DebrisEntity extends Entity {

    /**
     * The block is synced so clients render the chunk with it.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK =
            SynchedEntityData.m_135353_(DebrisEntity.class, EntityDataSerializers.f_135034_);

    /**
     * Owner, slot and flight state are never saved. A reloaded chunk has no owner and crumbles on
     * its first server tick.
     */
    @Nullable
    private AstrarchEntity owner;
    private int slot;
    private boolean launched;
    /** point the next launch flies toward. */
    @Nullable
    private Vec3 aim;
    private Vec3 velocity = Vec3.f_82478_;
    private int flown;

    public DebrisEntity(EntityType<? extends DebrisEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public DebrisEntity(Level level, AstrarchEntity owner, Vec3 spawn, int slot, BlockState block) {
        this(ModEntities.DEBRIS.get(), level);
        this.owner = owner;
        this.slot = slot;
        m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        /* air and blocks holding fluid fall back to the default block state */
        this.f_19804_.m_135381_(DATA_BLOCK, block.m_60795_()
                || !block.m_60819_().m_76178_() ? Blocks.f_152550_.m_49966_() : block);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_BLOCK, Blocks.f_152550_.m_49966_());
    }

    public BlockState block() {
        return this.f_19804_.m_135370_(DATA_BLOCK);
    }

    public boolean isLaunched() {
        return launched;
    }

    /** set the point the next launch flies toward. */
    public void aimAt(Vec3 point) {
        this.aim = point;
    }

    /** fly straight toward the aim point (straight down without one) at 1.5 blocks per tick. */
    public void launch() {
        Vec3 target = this.aim != null ? this.aim : m_20182_().m_82520_(0, -1, 0);
        // At 1.5 blocks per tick and a 41-step cap, a launched chunk travels at most 61.5 blocks.
        this.velocity = target.m_82546_(m_20182_()).m_82541_().m_82490_(1.5);
        this.launched = true;
    }

    /** the chunk breaks apart in place — dust, no damage. */
    public void crumble() {
        if (m_9236_() instanceof ServerLevel lvl) {
            lvl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, block()),
                    m_20185_(), m_20186_() + 0.4, m_20189_(), 20, 0.3, 0.3, 0.3, 0.1);
        }
        m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel lvl)) return;
        // The 260-tick limit counts from spawn, so time spent hovering shortens the flight
        // allowed.
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > 260) {
            crumble();
            return;
        }
        if (!this.launched) {
            /* hover: a slot beside the owner, following its facing and bobbing a little */
            float ang = (this.owner.m_146908_() + 110.0f + 35 * this.slot) * ((float) Math.PI / 180f);
            Vec3 want = this.owner.m_20182_()
                    .m_82520_(-Mth.m_14031_(ang) * 2.7,
                            2.7 + 0.5 * (this.slot % 2) + 0.2 * Math.sin(this.f_19797_ * 0.15 + this.slot),
                            Mth.m_14089_(ang) * 2.7);
            // Moves 16% of the remaining gap each tick, so the chunk eases into its slot instead
            // of snapping.
            Vec3 p = m_20182_().m_165921_(want, 0.16);
            this.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
        } else {
            /* launched: straight line until it hits terrain or a target, or after 40 ticks of flight */
            Vec3 from = m_20182_();
            Vec3 to = from.m_82549_(this.velocity);
            // Only block colliders count, and fluids are ignored.
            boolean wall = lvl.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, this)).m_6662_() != HitResult.Type.MISS;
            boolean body = !BossCombat.victims(owner, new AABB(from, to).m_82400_(0.7), v -> true).isEmpty();
            // The chunk moves the full step even on contact, so the impact happens at the step's
            // end point.
            this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            // Short-circuiting means flown only advances on ticks with no contact.
            if (wall || body || ++this.flown > 40) {
                /* impact — visuals + area damage under the impact point */
                BossCombat.hitRadius(this.owner, new Vec3(to.f_82479_, to.f_82480_ - 0.8, to.f_82481_),
                        1.9, 3.0, 0.8f, BossCombat.Element.PHYSICAL, 0.6);
                lvl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, block()),
                        to.f_82479_, to.f_82480_, to.f_82481_, 36, 0.5, 0.4, 0.5, 0.2);
                Vfx.ring(lvl, new Vec3(to.f_82479_, to.f_82480_ - 0.7, to.f_82481_), 0.3f, 2.6f, 0.6f)
                        .style(8).duration(10).send();
                Vfx.flash(lvl, to, 1.4f).style(8).duration(6).send();
                AstrarchFx.debrisImpact(lvl, new Vec3(to.f_82479_, to.f_82480_ - 0.7, to.f_82481_));
                lvl.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_,
                        SoundEvents.f_144108_, SoundSource.HOSTILE, 1.6f, 0.7f);
                m_146870_();
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
