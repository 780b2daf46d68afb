// Stand-in for Minecraft 1.20.1's net.minecraft.world.BossEvent: only what MelvaDex calls.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

/** A boss bar: name, progress, colour and style. */
public abstract class BossEvent {
    private final UUID id;
    protected Component f_18840_;
    protected float f_146638_ = 1.0F;
    protected BossBarColor f_18842_;
    protected BossBarOverlay f_18843_;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.f_18840_ = name;
        this.f_18842_ = color;
        this.f_18843_ = overlay;
    }

    /** getId. */
    public UUID m_18860_() {
        return id;
    }

    /** getName. */
    public Component m_18861_() {
        return f_18840_;
    }

    /** setName. */
    public void m_6456_(Component name) {
        this.f_18840_ = name;
    }

    /** getProgress, 0..1. */
    public float m_142717_() {
        return f_146638_;
    }

    /** setProgress. */
    public void m_142711_(float progress) {
        this.f_146638_ = progress;
    }

    /**
     * These colours carry no serialized name or chat formatting in this stub, unlike the game's
     * enum, where each colour has both.
     */
    public enum BossBarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    public enum BossBarOverlay {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20
    }
}
