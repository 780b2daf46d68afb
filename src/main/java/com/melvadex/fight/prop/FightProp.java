package com.melvadex.fight.prop;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A generic entity that encounters spawn. What it LOOKS like is data; what it DOES is a
 * {@link Script} run on the server with the prop's age in ticks.
 *
 * Only the look id, scale, state, aux value, owner id and hittability cross the wire, as
 * synched entity data; the script itself stays on the server and is not saved.
 */
public class FightProp extends Entity {

    /**
     * Only these six fields reach the client. Script, age and fxTick do not.
     */
    private static final EntityDataAccessor<Integer> DATA_LOOK =
            SynchedEntityData.m_135353_(FightProp.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(FightProp.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(FightProp.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_AUX =
            SynchedEntityData.m_135353_(FightProp.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(FightProp.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_HITTABLE =
            SynchedEntityData.m_135353_(FightProp.class, EntityDataSerializers.f_135035_);

    /** Runs once per tick, server side. Age is ticks since {@link #spawn}. */
    @FunctionalInterface
    public interface Script {
        void tick(FightProp prop, int age);

        /**
         * Only called when the prop is hittable. Return true to let the hit count, false to
         * make it a wall.
         */
        default boolean onHurt(FightProp prop, DamageSource source, float amount) {
            return false;
        }
    }

    /**
     * The script is not saved. A server-side prop without one removes itself on its next tick.
     */
    private @Nullable Script script;
    private int age;
    /**
     * Both come from the synched state, so client and server count them the same way.
     */
    private int stateAge;
    private int lastState;

    public int fxTick = -1;

    public FightProp(EntityType<? extends FightProp> type, Level level) {
        super(type, level);
        this.f_19794_ = true;       // moved only by its script
        this.f_19811_ = true;
        m_20242_(true);
    }

    /** Create a prop already wired to run {@code script}. Server side only. */
    public static FightProp spawn(ServerLevel level, EntityType<? extends FightProp> type,
            Vec3 pos, PropLook look, float scale, @Nullable Entity owner, Script script) {
        FightProp prop = new FightProp(type, level);
        prop.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0f, 0f);
        // Everything is set before the level call, so the prop never ticks without its script.
        prop.f_19804_.m_135381_(DATA_LOOK, look.ordinal());
        prop.f_19804_.m_135381_(DATA_SCALE, scale);
        // -1 means no owner. owner() treats any negative id as none.
        prop.f_19804_.m_135381_(DATA_OWNER, owner == null ? -1 : owner.m_19879_());
        prop.script = script;
        level.m_7967_(prop);
        return prop;
    }

    @Override
    protected void m_8097_() {
        // Defaults: look 0 (ICE_SHARD), scale 1, state 0, aux 0, no owner, not hittable.
        f_19804_.m_135372_(DATA_LOOK, 0);
        f_19804_.m_135372_(DATA_SCALE, 1f);
        f_19804_.m_135372_(DATA_STATE, 0);
        f_19804_.m_135372_(DATA_AUX, 0f);
        f_19804_.m_135372_(DATA_OWNER, -1);
        f_19804_.m_135372_(DATA_HITTABLE, false);
    }

    // ---- synched state, read by the client and driven by the script

    public PropLook look() {
        // Unknown ids fall back to ICE_SHARD instead of throwing.
        return PropLook.byId(f_19804_.m_135370_(DATA_LOOK));
    }

    public float scale() {
        return f_19804_.m_135370_(DATA_SCALE);
    }

    public void setScale(float scale) {
        f_19804_.m_135381_(DATA_SCALE, scale);
    }

    public int state() {
        return f_19804_.m_135370_(DATA_STATE);
    }

    public void setState(int state) {
        f_19804_.m_135381_(DATA_STATE, state);
    }

    public float aux() {
        return f_19804_.m_135370_(DATA_AUX);
    }

    public void setAux(float aux) {
        f_19804_.m_135381_(DATA_AUX, aux);
    }

    public @Nullable Entity owner() {
        int id = f_19804_.m_135370_(DATA_OWNER);
        return id < 0 ? null : m_9236_().m_6815_(id);
    }

    public void setHittable(boolean hittable) {
        f_19804_.m_135381_(DATA_HITTABLE, hittable);
    }

    /** Ticks since spawn. */
    public int age() {
        return age;
    }

    /** Ticks since the last state change — the state machine's clock. */
    public int stateAge() {
        return stateAge;
    }

    // ---- motion

    /** Move by a velocity for this tick and face along it. */
    public void fly(Vec3 velocity) {
        m_20256_(velocity);
        m_6034_(m_20185_() + velocity.f_82479_, m_20186_() + velocity.f_82480_, m_20189_() + velocity.f_82481_);
        // Below a squared length of 1e-6 (under 0.001 per tick), the previous facing is kept.
        if (velocity.m_82556_() > 1.0E-6) {
            // radians to degrees
            m_146922_((float) (Mth.m_14136_(velocity.f_82479_, velocity.f_82481_) * 57.2957763671875));
            m_146926_((float) (Mth.m_14136_(velocity.f_82480_, velocity.m_165924_()) * 57.2957763671875));
        }
    }

    /** Face a direction without moving. */
    public void point(Vec3 dir) {
        if (dir.m_82556_() > 1.0E-6) {
            m_146922_((float) (Mth.m_14136_(dir.f_82479_, dir.f_82481_) * 57.2957763671875));
            m_146926_((float) (Mth.m_14136_(dir.f_82480_, dir.m_165924_()) * 57.2957763671875));
        }
    }

    /** The direction the prop faces, as set by {@link #fly} or {@link #point}. */
    public Vec3 heading() {
        float yaw = m_146908_() * (float) (Math.PI / 180f);
        float pitch = m_146909_() * (float) (Math.PI / 180f);
        float xz = Mth.m_14089_(pitch);
        // This is the inverse of fly and point. Yaw 0 with pitch 0 gives (0, 0, 1).
        return new Vec3(Mth.m_14031_(yaw) * xz, Mth.m_14031_(pitch), Mth.m_14089_(yaw) * xz);
    }

    // ---- the tick

    @Override
    public void m_8119_() {
        super.m_8119_();

        // This runs before the side split, so stateAge advances on the client too. A state set by
        // the script shows up on the next tick with stateAge 0.
        int state = state();
        if (state != lastState) {
            lastState = state;
            stateAge = 0;
        } else {
            stateAge++;
        }

        // On the client only age advances. The script never runs there.
        if (m_9236_().f_46443_) {
            age++;
            return;
        }
        if (script == null) {
            // The script is not saved, so a prop without one can do nothing: remove it.
            m_146870_();
            return;
        }
        // The script sees age before the increment, so its first call gets age 0.
        script.tick(this, age);
        age++;
    }

    @Override
    public boolean m_6087_() {
        return f_19804_.m_135370_(DATA_HITTABLE) && m_6084_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Hits count only on the server, with a script, while hittable. The default onHurt still
        // refuses them.
        if (m_9236_().f_46443_ || script == null || !f_19804_.m_135370_(DATA_HITTABLE)) {
            return false;
        }
        return script.onHurt(this, source, amount);
    }

    @Override
    public boolean m_6097_() {
        return f_19804_.m_135370_(DATA_HITTABLE);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distanceSqr) {
        // The argument is a squared distance, so the limit is 128 squared, i.e. 16384.
        return distanceSqr < 128.0 * 128.0;
    }

    /**
     * Nothing is saved or loaded, so a reloaded prop comes back without a script and removes
     * itself.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
