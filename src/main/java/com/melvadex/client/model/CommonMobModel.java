package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.renderer.CommonMobRenderer;
import com.melvadex.entity.common.CommonMob;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * The model for the common mobs.
 *
 * <p>Three animation layers:
 *
 * <ul>
 *   <li><b>cached</b> — the {@code .animation.json} clips;
 *   <li><b>head look</b> — additive head tracking, weighted by the mob's
 *       {@code trackWeight};
 *   <li><b>procedural</b> — hanging bones sway off the damped body motion.
 * </ul>
 */
public class CommonMobModel<T extends CommonMob> extends GeoModel<T> {

    /** One dangling bone: sway gain (degrees per unit of body shove),
     * wobble amount, the forward swing limit and an axis sign for mirrored
     * bones. */
    public record Hanging(String bone, float gain, float loose, float forward, float sign) {
        /**
         * Defaults sign to 1, the unmirrored orientation; pass -1 to flip both sway axes.
         */
        public Hanging(String bone, float gain, float loose, float forward) {
            this(bone, gain, loose, forward, 1f);
        }
    }

    private final ResourceLocation model;
    private final ResourceLocation animations;
    private final ResourceLocation texture;
    @Nullable private final String head;
    private final float headYaw;
    private final float headPitch;
    @Nullable private final String jolt;
    private final Hanging[] hanging;

    /**
     * @param head      head bone for look tracking, or null if the model has none
     * @param jolt      optional bone that recoils when the mob is hurt,
     *                   driven by {@code hurtTime}; null if none
     */
    public CommonMobModel(String kind, @Nullable String head, float headYaw, float headPitch,
                          @Nullable String jolt, Hanging... hanging) {
        this.model = MelvaDexMod.id("geo/" + kind + ".geo.json");
        this.animations = MelvaDexMod.id("animations/" + kind + ".animation.json");
        this.texture = MelvaDexMod.id("textures/entity/" + kind + ".png");
        this.head = head;
        this.headYaw = headYaw;
        this.headPitch = headPitch;
        this.jolt = jolt;
        this.hanging = hanging;
    }

    @Override public ResourceLocation getModelResource(T a) { return model; }
    @Override public ResourceLocation getTextureResource(T a) { return texture; }
    @Override public ResourceLocation getAnimationResource(T a) { return animations; }

    /** Subclass hook for extra procedural bone animation — only applied on
     * the near LOD tier. Default: nothing. */
    protected void extras(T anim, float frac, float t) {}

    @Override
    public void setCustomAnimations(T anim, long id, AnimationState<T> state) {
        // The cached clips run first, so the head look and recoil below are added on top of the
        // pose they set.
        super.setCustomAnimations(anim, id, state);
        // The procedural layer runs only on the nearest LOD tier.
        boolean near = CommonMobRenderer.lod() == 0;
        float frac = state.getPartialTick();
        // Time in ticks including the partial tick, so the sway and wobble stay smooth between
        // ticks.
        float t = anim.f_19797_ + frac;

        if (near) {
        // Head look, scaled by the tracking weight; dead mobs don't track.
        float weight = anim.m_21224_() ? 0f : anim.trackWeight(frac);
        var eds = state.getData(DataTickets.ENTITY_MODEL_DATA);
        if (head != null && eds != null && weight > 0.001f) {
            // headYaw and headPitch are this model's limits in degrees. The result is in radians
            // and scaled by weight, so a weight of 0.5 halves the turn.
            float yaw = Mth.m_14036_(Mth.m_14177_(eds.netHeadYaw()), -headYaw, headYaw)
                    * 0.017453292f * weight;
            float pitch = Mth.m_14036_(eds.headPitch(), -headPitch, headPitch)
                    * 0.017453292f * weight;
            getBone(head).ifPresent(b -> AdditiveBones.add(b,
                    pitch * 0.8f, yaw * 0.85f, 0));
        }

        // Hurt recoil: hurtTime counts down from 10, applied as an additive
        // rotation on the jolt bone. null = off.
        if (jolt != null && anim.f_20916_ > 0 && !anim.m_21224_()) {
            // Share of the recoil left: hurtTime 10 at frac 0 gives 1, and hurtTime 5 gives 0.5.
            float flinch = Mth.m_14036_(
                    ((float) anim.f_20916_ - frac) / 10f, 0f, 1f);
            // Squared so the kick fades fast: 1 gives 0.3 rad and 0.5 gives 0.075 rad.
            float kick = flinch * flinch * 0.3f;
            // The roll part flips sign on the parity of m_19879_(), so mobs split between the two
            // lean directions.
            getBone(jolt).ifPresent(b -> AdditiveBones.add(b,
                    -kick, 0f, kick * 0.4f
                            * ((anim.m_19879_() & 1) == 0 ? 1f : -1f)));
        }

        extras(anim, frac, t);
        }

        // A rigid rig (hanging empty) never touches bones.
        if (hanging.length == 0) return;
        // Past the near tier the hanging bones are reset to their initial
        // snapshot rotation instead of being simulated.
        if (!near) {
            // Resets only X and Z, the two axes the simulation writes, so a bone does not stay at
            // its last swayed pose.
            for (Hanging h : hanging) {
                getBone(h.bone()).ifPresent(b -> {
                    b.setRotX(b.getInitialSnapshot().getRotX());
                    b.setRotZ(b.getInitialSnapshot().getRotZ());
                });
            }
            return;
        }
        // One state per entity per model instance. While far, the sim is not advanced; the 3-tick
        // cap on dt bounds the jump when the mob comes near again.
        Sim sim = sims.computeIfAbsent(anim, k -> new Sim());
        // On the first frame lastTime is NaN, so dt is 0 and nothing integrates until a baseline
        // time exists. Larger gaps and backward steps are held to 0..3 ticks.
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
        // The horizontal movement since the last tick, projected onto the body's facing. Each
        // speed is held to ±0.6 blocks per tick.
        float speedFwd = Mth.m_14036_((float) (-Mth.m_14031_(rad) * dx
                + Mth.m_14089_(rad) * dz), -0.6f, 0.6f);
        float speedSide = Mth.m_14036_((float) (-Mth.m_14089_(rad) * dx
                - Mth.m_14031_(rad) * dz), -0.6f, 0.6f)
                + yawVel * 0.005f; // a turn flings the dangles sideways

        // Damped spring chasing the target, integrated in sub-steps of at
        // most half a tick.
        float k = 0.3f;
        // dt 3 gives 6 sub-steps of 0.5. dt 0 still gives 1 step, but the loop's dt > 0 test skips
        // it.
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

        // Dead mobs get no idle wobble.
        boolean frozen = anim.m_21224_();

        for (int i = 0; i < hanging.length; i++) {
            Hanging h = hanging[i];
            // Dead mobs still lag the motion; only the wobble term goes to zero.
            float wob = frozen ? 0f : 1f;
            // Lag opposes motion; the wobble is a slow per-bone beat. sign
            // mirrors the axes for mirrored bones.
            float pX = (Mth.m_14036_(sim.fwd * h.gain() * h.loose(),
                    -h.forward(), 70f)
                    + Mth.m_14031_(t * 0.11f + i * 1.7f) * wob * h.loose() * 1.6f) * h.sign();
            // The wobble periods are about 57 ticks on X and 70 on Z, and each bone gets its own
            // phase offset. The lag is held to -forward..70 degrees on X and ±45 on Z before the
            // wobble is added.
            float pZ = (Mth.m_14036_(-sim.side * h.gain() * h.loose(), -45f, 45f)
                    + Mth.m_14089_(t * 0.09f + i) * wob * h.loose()) * h.sign();
            getBone(h.bone()).ifPresent(b -> {
                // Set relative to the initial snapshot every frame, so the rotations never build
                // up across frames.
                b.setRotX(b.getInitialSnapshot().getRotX() - pX * 0.017453292f);
                b.setRotZ(b.getInitialSnapshot().getRotZ() + pZ * 0.017453292f);
            });
        }
    }

    // --- the procedural state -----------------------------------------------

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
