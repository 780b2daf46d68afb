/*
 * Drives the GeckoLib model for TideboundColossusEntity, switching to the broken texture from
 * phase 2 onward. After the base pose, setCustomAnimations hides the shell bones when needed and
 * turns the head and neck toward the look target. It then shifts arms, chest and head against the
 * leg and pelvis motion. Finally it steps one per-entity two-axis spring and uses it to swing
 * every bone in HANGING. The spring state lives in a weak map, because one model instance is
 * shared by every entity.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.colossus.TideboundColossusEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class ColossusModel extends GeoModel<TideboundColossusEntity> {

    private static final ResourceLocation MODEL =
            MelvaDexMod.id("geo/tidebound_colossus.geo.json");
    private static final ResourceLocation ANIMATIONS =
            MelvaDexMod.id("animations/tidebound_colossus.animation.json");
    private static final ResourceLocation WHOLE =
            MelvaDexMod.id("textures/entity/tidebound_colossus.png");
    private static final ResourceLocation BROKEN =
            MelvaDexMod.id("textures/entity/tidebound_colossus_broken.png");

    // bone, swing gain, looseness
    private static final Object[][] HANGING = {
        {"kelp_r1", 150f, 1.0f}, {"kelp_r2", 90f, 1.5f},
        {"kelp_l1", 150f, 1.0f}, {"kelp_l2", 90f, 1.5f},
        {"kelp_b1", 170f, 1.0f}, {"kelp_b2", 100f, 1.5f},
        {"barbel_r", 120f, 1.2f}, {"barbel_l", 120f, 1.2f},
        {"tabard_f", 130f, 0.9f}, {"tabard_b", 150f, 0.9f},
        {"chain_r", 110f, 0.8f}, {"chain_l", 110f, 0.8f},
        {"chain_1", 80f, 0.7f}, {"chain_2", 60f, 1.2f},
    };

    /**
     * fwd and side are the spring offsets, and fwdV and sideV their velocities. lastYaw holds the
     * previous frame's smoothed yaw in degrees.
     */
    private static final class Sim {
        float fwd, side, fwdV, sideV;
        float lastTime = Float.NaN;
        float lastYaw;
    }

    // per-entity spring state — the model instance is shared by every
    // entity it renders, so the sim can't live in plain fields
    private final Map<TideboundColossusEntity, Sim> sims = new WeakHashMap<>();

    @Override
    public ResourceLocation getModelResource(TideboundColossusEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TideboundColossusEntity animatable) {
        return animatable.getPhase() >= 2 ? BROKEN : WHOLE;
    }

    @Override
    public ResourceLocation getAnimationResource(TideboundColossusEntity animatable) {
        return ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(TideboundColossusEntity entity, long id,
            AnimationState<TideboundColossusEntity> state) {
        super.setCustomAnimations(entity, id, state);
        float pt = state.getPartialTick();
        float time = entity.f_19797_ + pt;
        // State 3 keeps both shells visible even in phase 2 and later.
        boolean wound = entity.getState() == 3;

        hide("shell_1", entity.getPhase() >= 2 && !wound);
        hide("shell_2", entity.getPhase() >= 2 && !wound);

        // tw is 0 when entity.m_21224_() returns true, which turns off both the gaze and the gait
        // inertia below.
        float tw = entity.m_21224_() ? 0f : entity.trackWeight(pt);
        EntityModelData d = state.getData(DataTickets.ENTITY_MODEL_DATA);
        if (d != null && tw > 0.001f) {
            float yaw = Mth.m_14036_(Mth.m_14177_(d.netHeadYaw()), -50f, 50f) * 0.017453292f * tw;
            float pitch = Mth.m_14036_(d.headPitch(), -30f, 30f) * 0.017453292f * tw;
            add("head", pitch * 0.65f, yaw * 0.6f, 0f);
            add("neck", pitch * 0.2f, yaw * 0.25f, 0f);
        }

        // gait inertia: mass shifts the other way to the step
        float legR = delta("right_leg", 0);
        float legL = delta("left_leg", 0);
        float sway = delta("pelvis", 1);
        if (tw > 0.001f) {
            // Radian offsets scaled by tw. With legR 0.5, legL 0 and tw 1, the left arm gets
            // -0.16.
            add("left_arm", -legR * 0.32f * tw + legL * 0.08f * tw, 0f, 0f);
            add("right_arm", -legL * 0.14f * tw, 0f, 0f);
            add("chest", 0f, -sway * 0.55f * tw, 0f);
            add("head", 0f, sway * 0.3f * tw, 0f);
        }

        // spring-damper kelp, sim stepped to game time (paused = frozen)
        Sim sm = sims.computeIfAbsent(entity, e -> new Sim());
        float dt = Float.isNaN(sm.lastTime) ? 0f : Mth.m_14036_(time - sm.lastTime, 0f, 3f);
        sm.lastTime = time;
        float yawDeg = Mth.m_14189_(pt, entity.f_20884_, entity.f_20883_); // smoothed body yaw, degrees
        // Yaw change per tick in degrees. It is 0 when no time has passed, including the first
        // frame.
        float turn = dt > 0.001f ? Mth.m_14036_(Mth.m_14177_(yawDeg - sm.lastYaw) / dt, -20f, 20f) : 0f;
        sm.lastYaw = yawDeg;
        float rad = yawDeg * 0.017453292f;

        double mx = entity.m_20185_() - entity.f_19854_;
        double mz = entity.m_20189_() - entity.f_19856_;
        float vF = (float) (-Mth.m_14031_(rad) * mx + Mth.m_14089_(rad) * mz);
        float vS = (float) (-Mth.m_14089_(rad) * mx - Mth.m_14031_(rad) * mz);
        // Forward bend of torso and chest, in degrees, which adds a small push to the forward
        // target.
        float knee = -(delta("torso", 0) + delta("chest", 0)) * 57.295776f;
        // For vF 0.1, knee 0 and a settled spring, fwd reaches 0.1, so kelp_r1 swings 0.1 * 150 *
        // 1 = 15 degrees.
        float tF = vF + knee * 0.0016f, tS = vS + turn * 0.004f;
        float kp = 0.28f, damp = 0.86f;
        // steps is at least 1 and grows with dt / 0.5. Each pass integrates a slice h = dt /
        // steps, so a long frame is taken in smaller spring steps, and the loop is skipped when dt
        // is 0.
        float steps = Math.max(1, Mth.m_14167_(dt / 0.5f));
        for (int i = 0; i < steps && dt > 0f; i++) {
            float h = dt / steps;
            // Damping uses damp^h, so a run of slices damps about as much as one step over the
            // whole dt.
            sm.fwdV = (sm.fwdV + (tF - sm.fwd) * kp * h) * (float) Math.pow(damp, h);
            sm.sideV = (sm.sideV + (tS - sm.side) * kp * h) * (float) Math.pow(damp, h);
            sm.fwd += sm.fwdV * h;
            sm.side += sm.sideV * h;
        }
        for (int i = 0; i < HANGING.length; i++) {
            String bone = (String) HANGING[i][0];
            float gain = (Float) HANGING[i][1];
            float loose = (Float) HANGING[i][2];
            // Per-bone idle wobble, phased by the row index and scaled by looseness.
            float lag = Mth.m_14031_(time * 0.09f + i * 1.7f) * 1.6f * loose;
            float rx = Mth.m_14036_(sm.fwd * gain * loose, -55f, 70f) + lag;
            float rz = Mth.m_14036_(-sm.side * gain * loose, -50f, 50f)
                    + Mth.m_14089_(time * 0.07f + i) * 1.2f * loose;
            // cap the forward swing of the front tabard and the barbels
            if (bone.equals("tabard_f") || bone.startsWith("barbel")) rx = Math.min(rx, 35f);
            set(bone, rx, 0f, rz);
        }
    }

    /**
     * Same as rot in AstrarchModel: radians away from rest, or 0 for a missing bone.
     */
    private float delta(String bone, int axis) {
        var b = getBone(bone).orElse(null);
        if (b == null) return 0f;
        return (axis == 0 ? b.getRotX() - b.getInitialSnapshot().getRotX()
                : axis == 1 ? b.getRotY() - b.getInitialSnapshot().getRotY()
                        : b.getRotZ() - b.getInitialSnapshot().getRotZ());
    }

    /**
     * Degrees in. The rotation is written from rest each frame, with X and Y negated.
     */
    private void set(String bone, float rx, float ry, float rz) {
        getBone(bone).ifPresent(b -> {
            b.setRotX(b.getInitialSnapshot().getRotX() - rx * 0.017453292f);
            b.setRotY(b.getInitialSnapshot().getRotY() - ry * 0.017453292f);
            b.setRotZ(b.getInitialSnapshot().getRotZ() + rz * 0.017453292f);
        });
    }

    /**
     * Unlike set, this takes radians and passes them to AdditiveBones.add unchanged, with no sign
     * flips.
     */
    private void add(String bone, float rx, float ry, float rz) {
        getBone(bone).ifPresent(b -> AdditiveBones.add(b, rx, ry, rz));
    }

    private void hide(String bone, boolean on) {
        getBone(bone).ifPresent(b -> b.setHidden(on));
    }
}
