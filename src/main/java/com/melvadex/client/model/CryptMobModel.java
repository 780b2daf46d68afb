package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.crypt.CryptMob;
import com.melvadex.entity.crypt.HollowChoristerEntity;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * The model for the crypt mobs — one class for all of them.
 *
 * <p>Two animation layers:
 * <ul>
 *   <li><b>cached layer</b> — the {@code .animation.json} clips;
 *   <li><b>additive layer</b> — live head tracking and the hanging sway.
 * </ul>
 */
public class CryptMobModel<T extends CryptMob> extends GeoModel<T> {

    /** One dangling bone: its sway gain (degrees per unit of body shove),
     * how much it can wobble (0 = rigid) and its forward swing limit. */
    public record Hanging(String bone, float gain, float loose, float forward) {}

    private final ResourceLocation model;
    private final ResourceLocation animations;
    private final ResourceLocation texture;
    private final ResourceLocation precentor;
    @Nullable private final String head;
    private final Hanging[] hanging;

    /** @param head    head bone for look tracking, or null if the model has none
     *  @param hanging the dangling bones — empty means a rigid rig */
    public CryptMobModel(String kind, @Nullable String head, Hanging... hanging) {
        this.model = MelvaDexMod.id("geo/" + kind + ".geo.json");
        this.animations = MelvaDexMod.id("animations/" + kind + ".animation.json");
        this.texture = MelvaDexMod.id("textures/entity/" + kind + ".png");
        // Resolved for every kind, although only an elite chorister ever uses it.
        this.precentor = MelvaDexMod.id("textures/entity/" + kind + "_precentor.png");
        this.head = head;
        this.hanging = hanging;
    }

    @Override public ResourceLocation getModelResource(T a) { return model; }

    @Override
    public ResourceLocation getTextureResource(T a) {
        // The elite chorister uses the precentor texture.
        if (a instanceof HollowChoristerEntity c && c.isElite()) return precentor;
        return texture;
    }

    @Override public ResourceLocation getAnimationResource(T a) { return animations; }

    @Override
    public void setCustomAnimations(T anim, long id, AnimationState<T> state) {
        // The clips run first; the head look and sway are applied on top of them.
        super.setCustomAnimations(anim, id, state);
        float frac = state.getPartialTick();
        float t = anim.f_19797_ + frac;

        // Head look, added onto the cached head pose and scaled by the
        // tracking weight; dead mobs don't track.
        float weight = anim.m_21224_() ? 0f : anim.trackWeight(frac);
        var eds = state.getData(DataTickets.ENTITY_MODEL_DATA);
        if (head != null && eds != null && weight > 0.001f) {
            // Fixed limits of 55° yaw and 30° pitch for every crypt mob.
            float yaw = Mth.m_14036_(Mth.m_14177_(eds.netHeadYaw()), -55f, 55f)
                    * 0.017453292f * weight;
            float pitch = Mth.m_14036_(eds.headPitch(), -30f, 30f)
                    * 0.017453292f * weight;
            // Both axes are scaled by 0.8: a weight of 0.5 with 50° of yaw gives about 20° of
            // turn.
            getBone(head).ifPresent(b -> AdditiveBones.add(b, pitch * 0.8f, yaw * 0.8f, 0));
        }

        // A rigid rig never touches bones.
        if (hanging.length == 0) return;
        Sim sim = sims.computeIfAbsent(anim, k -> new Sim());
        // The first frame gives dt 0. Later gaps are held to 0..3 ticks, so a long pause cannot
        // fling the dangles.
        float dt = Float.isNaN(sim.lastTime)
                ? 0f : Mth.m_14036_(t - sim.lastTime, 0f, 3f);
        sim.lastTime = t;

        // Body motion: body yaw rate, and the horizontal velocity resolved
        // into the body frame.
        float yBody = Mth.m_14189_(frac, anim.f_20884_, anim.f_20883_);
        // Degrees of body turn per tick, held to ±25. At 25 it adds 0.125 to speedSide.
        float yawVel = dt > 0.001f
                ? Mth.m_14036_(Mth.m_14177_(yBody - sim.lastYaw) / dt, -25f, 25f) : 0f;
        sim.lastYaw = yBody;
        float rad = yBody * 0.017453292f;
        double dx = anim.m_20185_() - anim.f_19854_;
        double dz = anim.m_20189_() - anim.f_19856_;
        // The horizontal movement since the last tick, projected onto the body's facing and held
        // to ±0.6.
        float speedFwd = Mth.m_14036_((float) (-Mth.m_14031_(rad) * dx
                + Mth.m_14089_(rad) * dz), -0.6f, 0.6f);
        float speedSide = Mth.m_14036_((float) (-Mth.m_14089_(rad) * dx
                - Mth.m_14031_(rad) * dz), -0.6f, 0.6f) + yawVel * 0.005f;

        // Damped spring chasing the target, integrated in sub-steps of at
        // most half a tick.
        float k = 0.3f;
        // dt 3 gives 6 sub-steps of 0.5. dt 0 gives 1 step, which the loop's dt > 0 test then
        // skips.
        int steps = Math.max(1, Mth.m_14167_(dt / 0.5f));
        for (int i = 0; i < steps && dt > 0f; i++) {
            float h = dt / steps;
            // Damping is 0.86 to the power of the step length, so a whole tick removes the same
            // share of velocity however it is split.
            sim.fwdV = (sim.fwdV + (speedFwd - sim.fwd) * k * h) * (float) Math.pow(0.86f, h);
            sim.sideV = (sim.sideV + (speedSide - sim.side) * k * h) * (float) Math.pow(0.86f, h);
            sim.fwd += sim.fwdV * h;
            sim.side += sim.sideV * h;
        }

        // A waiting mob gets no idle wobble.
        boolean frozen = anim.isWaiting();
        // The wobble stops only while isWaiting() is true.
        for (int i = 0; i < hanging.length; i++) {
            Hanging h = hanging[i];
            float wob = frozen ? 0f : 1f;
            // A dangle lags the motion; the wobble is a slow per-bone beat.
            float pX = Mth.m_14036_(sim.fwd * h.gain() * h.loose(), -h.forward(), 70f)
                    + Mth.m_14031_(t * 0.11f + i * 1.7f) * wob * h.loose();
            // The Z wobble is 0.6 × loose, against the full loose on X. A loose of 0 makes the
            // bone rigid, since it scales both the lag and the wobble.
            float pZ = Mth.m_14036_(-sim.side * h.gain() * h.loose(), -45f, 45f)
                    + Mth.m_14089_(t * 0.09f + i) * wob * 0.6f * h.loose();
            getBone(h.bone()).ifPresent(b -> {
                // Set relative to the initial snapshot every frame, so the rotations never build
                // up across frames.
                b.setRotX(b.getInitialSnapshot().getRotX() - pX * 0.017453292f);
                b.setRotZ(b.getInitialSnapshot().getRotZ() + pZ * 0.017453292f);
            });
        }
    }

    // --- the procedural-sway state ------------------------------------------

    /** Dangle state + velocity, in degrees. Weak-keyed: gone with the entity. */
    private static final class Sim {
        float fwd, side;
        float fwdV, sideV;
        float lastTime = Float.NaN;
        float lastYaw;
    }
    /**
     * Separate per model instance. An entry drops once its entity is no longer strongly
     * referenced.
     */
    private final Map<T, Sim> sims = new WeakHashMap<>();
}
