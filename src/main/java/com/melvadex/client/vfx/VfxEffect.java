package com.melvadex.client.vfx;

import com.melvadex.network.VfxPacket;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * 서버 {@link VfxPacket} 의 값으로 만들어지는 클라이언트 측 효과.
 * {@link #tick} 은 클라이언트 틱마다, {@link #render} 는 프레임마다 호출된다.
 */
public abstract class VfxEffect {
    protected double x, y, z;
    protected final int duration;
    protected final int color, color2, style, entityId;
    protected int age;

    protected VfxEffect(VfxPacket p) {
        this.x = p.x();
        this.y = p.y();
        this.z = p.z();
        // The minimum of 1 keeps progress from dividing by zero and gives every effect at least
        // one tick.
        this.duration = Math.max(1, p.duration());
        this.color = p.color() & 0xFFFFFF;
        // A color2 of 0 falls back to color, so pure black cannot be chosen as the second color.
        this.color2 = (p.color2() == 0 ? p.color() : p.color2()) & 0xFFFFFF;
        this.style = p.variant();
        this.entityId = p.entityId();
    }

    /** 틱당 한 번 호출된다. 수명이 다해 제거할 때 true 를 반환. */
    public boolean tick(ClientLevel level) {
        // age rises before the check, so a duration of 1 removes the effect on its first tick.
        return ++age >= duration;
    }

    /** 프레임당 한 번 호출된다. */
    public abstract void render(VfxContext ctx);

    protected float progress(float partial) {
        // age 5, partial 0.5 and duration 20 give 0.275.
        return Mth.m_14036_((age + partial) / duration, 0f, 1f);
    }

    protected Vec3 pos() {
        return new Vec3(x, y, z);
    }

    @Nullable
    protected Entity attached(ClientLevel level) {
        // A negative id means no entity and skips the level lookup.
        return entityId >= 0 ? level.m_6815_(entityId) : null;
    }

    /** 기본 컬링 거리. */
    public double cullDistance() {
        return 160.0;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
