package com.melvadex.entity;

import com.melvadex.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Off-screen shake emitter.
 *
 * <p>Invisible, never collides — its only job is to sit at a world
 * position with a magnitude / radius / duration / fade configuration.
 * {@link #shakeAmountAt} computes how much of the shake a viewer at a
 * given eye position feels.
 *
 * <p>The settings ({@link #DATA_MAGNITUDE}, {@link #DATA_RADIUS},
 * {@link #DATA_DURATION}, {@link #DATA_FADE}) are synced entity data so
 * clients can read them straight off the entity.
 */
public class CameraShakeEntity extends Entity {

    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(CameraShakeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_MAGNITUDE = SynchedEntityData.m_135353_(CameraShakeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_DURATION = SynchedEntityData.m_135353_(CameraShakeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FADE = SynchedEntityData.m_135353_(CameraShakeEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Counted separately on each side and never synced or written to a tag, so the client's fade
     * uses its own count.
     */
    private int age;

    public CameraShakeEntity(EntityType<? extends CameraShakeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_6842_(true);
        this.m_20242_(true);
    }

    /**
     * Spawn a fresh emitter at {@code pos}. The caller controls
     * magnitude / radius / duration / fade. Does nothing on the client.
     */
    public static void shake(Level level, Vec3 pos, float magnitude, float radius, int durationTicks, int fadeTicks) {
        if (level.f_46443_) return; // client never spawns
        CameraShakeEntity e = new CameraShakeEntity(ModEntities.CAMERA_SHAKE.get(), level);
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        e.f_19804_.m_135381_(DATA_MAGNITUDE, magnitude);
        e.f_19804_.m_135381_(DATA_RADIUS, radius);
        e.f_19804_.m_135381_(DATA_DURATION, durationTicks);
        e.f_19804_.m_135381_(DATA_FADE, fadeTicks);
        level.m_7967_(e);
    }

    /**
     * Returns the shake amount this emitter contributes to an observer at
     * {@code eye}. At or beyond the radius the amount is zero; inside it
     * falls off quadratically from origin to edge — close shakes hit
     * harder than far shakes.
     */
    public float shakeAmountAt(Vec3 eye, float partialTick) {
        float mag = this.f_19804_.m_135370_(DATA_MAGNITUDE);
        float rad = this.f_19804_.m_135370_(DATA_RADIUS);
        if (mag <= 0.0f || rad <= 0.0f) return 0.0f;
        int duration = this.f_19804_.m_135370_(DATA_DURATION);
        int fade = this.f_19804_.m_135370_(DATA_FADE);
        // partialTick moves the envelope between ticks, so the fade changes every frame rather
        // than in steps.
        float liveAge = this.age + partialTick;
        // Time-fade envelope: full magnitude until duration, then a
        // smooth quadratic falloff for `fade` more ticks. After that
        // the entity is dead (removed in tick).
        float timeFactor;
        if (liveAge <= duration) {
            timeFactor = 1.0f;
        } else if (fade > 0) {
            // Example: duration 20, fade 10, liveAge 25 gives t = 0.5 and timeFactor 0.25.
            float t = 1.0f - (liveAge - duration) / (float) fade;
            timeFactor = t <= 0.0f ? 0.0f : t * t;
        } else {
            // With no fade ticks, the shake cuts off the moment duration is passed.
            timeFactor = 0.0f;
        }
        if (timeFactor <= 0.0f) return 0.0f;
        double dist = eye.m_82554_(this.m_20182_());
        if (dist >= rad) return 0.0f;
        // Example: rad 10, dist 5 gives 0.5, squared to 0.25. With mag 2 at full time that returns
        // 0.5.
        float distFactor = 1.0f - (float) (dist / rad);
        distFactor = distFactor * distFactor;
        return mag * timeFactor * distFactor;
    }

    @Override
    public void m_8119_() {
        // Counted before the client return so the client's age advances too.
        this.age++;
        if (this.m_9236_().f_46443_) return;
        int duration = this.f_19804_.m_135370_(DATA_DURATION);
        int fade = this.f_19804_.m_135370_(DATA_FADE);
        // Strict ">" keeps the entity through age duration+fade, where timeFactor is already 0.
        // With duration 20 and fade 10 it goes at age 31.
        if (age > duration + fade) this.m_146870_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RADIUS, 0.0f);
        this.f_19804_.m_135372_(DATA_MAGNITUDE, 0.0f);
        this.f_19804_.m_135372_(DATA_DURATION, 0);
        this.f_19804_.m_135372_(DATA_FADE, 0);
    }

    /**
     * Neither tag method stores anything: settings and age live only in the running entity.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
