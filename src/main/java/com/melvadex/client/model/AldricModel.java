/*
 * Supplies GeckoLib with the model, animation and texture for the Hollow Aldric, and layers
 * procedural motion on top of the played animation each frame. The texture and hidden parts follow
 * the entity's phase, flags and a death counter. The look, pauldron and torso offsets go through
 * AdditiveBones so they ride on the animated pose. The hanging parts are driven by a per-entity
 * damped spring and are written absolutely against each bone's initial snapshot. The order of
 * steps matters: delta reads rotations after the base animation and after the earlier offsets in
 * the same call.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.aldric.HollowAldricEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class AldricModel extends GeoModel<HollowAldricEntity> {
    private static final ResourceLocation MODEL = MelvaDexMod.id("geo/hollow_aldric.geo.json");
    private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/hollow_aldric.animation.json");
    private static final ResourceLocation VIGIL = MelvaDexMod.id("textures/entity/hollow_aldric.png");
    private static final ResourceLocation KINDLED = MelvaDexMod.id("textures/entity/hollow_aldric_kindled.png");
    private static final ResourceLocation SPENT = MelvaDexMod.id("textures/entity/hollow_aldric_spent.png");

    // bone, swing gain, looseness, lower limit of the x swing (deg).
    private static final Object[][] HANGING = {
        {"cloak_1", 120f, 0.7f, 8f},
        {"cloak_2", 110f, 1.1f, 14f},
        {"cloak_3r", 90f, 1.5f, 20f},
        {"cloak_3l", 95f, 1.6f, 20f},
        {"tabard_f1", 110f, 0.9f, 30f},
        {"tabard_f2", 80f, 1.4f, 30f},
        {"tasset_r", 60f, 0.6f, 25f},
        {"tasset_l", 60f, 0.6f, 25f},
        {"plume_1", 50f, 0.6f, 20f},
        {"plume_2", 70f, 1.0f, 25f},
        {"plume_3", 80f, 1.5f, 30f},
        {"scabbard", 70f, 0.9f, 12f},
        {"chain_1", 90f, 0.9f, 30f},
        {"chain_2", 70f, 1.4f, 30f},
    };

    /**
     * One spring per entity. Weak keys let a discarded entity drop its state.
     */
    private final Map<HollowAldricEntity, Sim> sims = new WeakHashMap<>();

    /**
     * Spring displacement and velocity on two axes. lastTime NaN marks the first frame, whose dt
     * is taken as 0.
     */
    private static final class Sim {
        float fwd;
        float side;
        float fwdV;
        float sideV;
        float lastTime = Float.NaN;
        float lastYaw;
    }

    @Override
    public ResourceLocation getModelResource(HollowAldricEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HollowAldricEntity animatable) {
        // Flag 512 wins over phase. Otherwise phase 2 or above picks the kindled texture.
        return animatable.hasFlag(512) ? SPENT : animatable.getPhase() >= 2 ? KINDLED : VIGIL;
    }

    @Override
    public ResourceLocation getAnimationResource(HollowAldricEntity animatable) {
        return ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(HollowAldricEntity e, long instanceId, AnimationState<HollowAldricEntity> state) {
        // The base animation is applied first, so every offset below composes onto, or reads, the
        // animated pose.
        super.setCustomAnimations(e, instanceId, state);
        float pt = state.getPartialTick();
        float time = e.f_19797_ + pt;
        boolean kindled = e.getPhase() >= 2;
        boolean spent = e.hasFlag(512);
        // Once f_20919_ reaches 69, the code hides everything except the sword and returns before
        // any procedural motion.
        boolean gone = e.f_20919_ >= 69;

        // Late in the death: everything vanishes except the sword.
        for (CoreGeoBone bone : getAnimationProcessor().getRegisteredBones()) {
            // Children are un-hidden each frame so the per-bone hide calls below decide visibility
            // bone by bone.
            boolean keep = !gone || bone.getName().equals("sword");
            bone.setHidden(!keep);
            bone.setChildrenHidden(false);
        }

        hide("shield", gone || e.hasFlag(256));
        hide("flame", gone || !kindled || spent);
        // The lower cloak tails are hidden once kindled.
        hide("cloak_3r", gone || kindled);
        hide("cloak_3l", gone || kindled);
        if (kindled && !spent) {
            float lick = 1f + 0.14f * Mth.m_14031_(time * 0.9f) + 0.08f * Mth.m_14031_(time * 2.3f + 1.0f);
            getBone("flame").ifPresent(b -> {
                b.setScaleX(lick);
                // Y stretches the flicker 1.6 times as far as X. Example: lick 1.1 gives a Y scale
                // of 1.16.
                b.setScaleY(1f + (lick - 1f) * 1.6f);
                b.setScaleZ(1f + 0.03f * Mth.m_14031_(time * 1.7f));
            });
        }
        // Returning here also skips the spring update, so lastTime stays at its value from before
        // this point.
        if (gone) {
            return;
        }

        // Weight of the procedural look and lean; none while dying.
        float free = e.m_21224_() ? 0f : e.trackWeight(pt);

        // --- Look: head and neck follow the view ---
        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        if (data != null && free > 0.001f) {
            // Yaw is limited to ±55 degrees and pitch to ±35, converted to radians (π/180), and
            // scaled by free. The head takes 70% of the pitch and 65% of the yaw, the neck a
            // smaller share.
            float yaw = Mth.m_14036_(Mth.m_14177_(data.netHeadYaw()), -55f, 55f) * 0.017453292f * free;
            float pitch = Mth.m_14036_(data.headPitch(), -35f, 35f) * 0.017453292f * free;
            add("head", pitch * 0.70f, yaw * 0.65f, 0f);
            add("neck", pitch * 0.20f, yaw * 0.25f, 0f);
        }

        // --- Pauldrons follow part of the arms' swing ---
        float armFwdR = delta("right_arm", 0);
        float armSideR = delta("right_arm", 2);
        add("right_pauldron", Mth.m_14036_(armFwdR, -1.2f, 1.2f) * 0.35f, 0f, Mth.m_14036_(armSideR, -1f, 1f) * 0.3f);
        float armFwdL = delta("left_arm", 0);
        float armSideL = delta("left_arm", 2);
        add("left_pauldron", Mth.m_14036_(armFwdL, -1.2f, 1.2f) * 0.35f, 0f, Mth.m_14036_(armSideL, -1f, 1f) * 0.3f);

        // --- Chest and head counter-turn against the hips; the torso sways with the stride ---
        if (free > 0.001f) {
            float hips = delta("pelvis", 1);
            add("chest", 0f, -hips * 0.5f * free, 0f);
            add("head", 0f, hips * 0.25f * free, 0f);
            // The difference between the leg swings rolls the torso by 3% of it, scaled by free.
            float step = delta("right_leg", 0) - delta("left_leg", 0);
            add("torso", 0f, 0f, step * 0.03f * free);
        }

        // --- Hanging parts: a damped spring on forward and sideways motion ---
        Sim sim = sims.computeIfAbsent(e, k -> new Sim());
        // The first frame gives dt 0, so the spring does not move on a meaningless time jump.
        float dt = Float.isNaN(sim.lastTime) ? 0f : Mth.m_14036_(time - sim.lastTime, 0f, 3f);
        sim.lastTime = time;
        float bodyYaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
        // Turn rate is the yaw change per unit of dt, limited to ±25, and is 0 when dt is near
        // zero.
        float turn = dt > 0.001f
                ? Mth.m_14036_(Mth.m_14177_(bodyYaw - sim.lastYaw) / dt, -25f, 25f) : 0f;
        sim.lastYaw = bodyYaw;
        float rad = bodyYaw * 0.017453292f;
        double vx = e.m_20185_() - e.f_19854_;
        double vz = e.m_20189_() - e.f_19856_;
        double vy = e.m_20186_() - e.f_19855_;
        float fwd = Mth.m_14036_((float) (-Mth.m_14031_(rad) * vx + Mth.m_14089_(rad) * vz), -0.7f, 0.7f);
        float right = Mth.m_14036_((float) (-Mth.m_14089_(rad) * vx - Mth.m_14031_(rad) * vz), -0.7f, 0.7f);
        // The trunk's own bend and twist push the hanging parts too.
        float bow = -(delta("torso", 0) + delta("chest", 0)) * 57.295776f;
        float twist = (delta("torso", 1) + delta("chest", 1) + delta("pelvis", 1)) * 57.295776f;
        // Upward motion lowers targetF, and forward bowing of the trunk raises it.
        float targetF = fwd + bow * 0.002f - (float) Mth.m_14008_(vy, 0.0, 0.5) * 0.6f;
        float targetS = right + turn * 0.005f + twist * 0.0004f;
        // dt is split into substeps. Example: dt 3 gives 6 steps with h 0.5; Math.max guarantees
        // at least one step.
        int steps = Math.max(1, Mth.m_14167_(dt / 0.5f));
        for (int i = 0; i < steps && dt > 0f; i++) {
            float h = dt / steps;
            // Stiffness is 0.30 per unit time. Damping uses 0.84^h, so the total damping over dt
            // does not depend on the step count: two steps of 0.5 multiply by 0.84 in all.
            sim.fwdV += (targetF - sim.fwd) * 0.30f * h;
            sim.fwdV *= (float) Math.pow(0.84f, h);
            sim.fwd += sim.fwdV * h;
            sim.sideV += (targetS - sim.side) * 0.30f * h;
            sim.sideV *= (float) Math.pow(0.84f, h);
            sim.side += sim.sideV * h;
        }
        for (int i = 0; i < HANGING.length; i++) {
            String name = (String) HANGING[i][0];
            float gain = (Float) HANGING[i][1];
            float loose = (Float) HANGING[i][2];
            float forward = (Float) HANGING[i][3];
            // Cloth stirs on its own, much harder once kindled.
            boolean cloth = name.startsWith("cloak") || name.startsWith("plume") || name.startsWith("tabard");
            float stir = cloth ? (kindled ? 3.2f : 0.9f) : 0.4f;
            float flutter = Mth.m_14031_(time * (kindled && cloth ? 0.55f : 0.11f) + i * 1.7f) * stir * loose;
            // Degrees, limited between −forward and 75. Example: cloak_1 with fwd 0.2 gives 0.2 ×
            // 120 × 0.7 = 16.8 before flutter.
            float x = Mth.m_14036_(sim.fwd * gain * loose, -forward, 75f) + flutter;
            float z = Mth.m_14036_(-sim.side * gain * loose, -45f, 45f)
                    + Mth.m_14089_(time * 0.09f + i) * stir * 0.6f * loose;
            set(name, x, 0f, z);
        }
    }

    /**
     * Rotation relative to the bone's initial snapshot: axis 0 is X, 1 is Y, and anything else is
     * Z. Returns 0 when the bone is absent.
     */
    private float delta(String name, int axis) {
        GeoBone b = getBone(name).orElse(null);
        if (b == null) {
            return 0f;
        }
        return axis == 0 ? b.getRotX() - b.getInitialSnapshot().getRotX()
                : axis == 1 ? b.getRotY() - b.getInitialSnapshot().getRotY()
                : b.getRotZ() - b.getInitialSnapshot().getRotZ();
    }

    /**
     * Overwrites the rotation relative to the initial snapshot, so any animated rotation on these
     * bones is replaced. X and Y are negated, Z is not.
     */
    private void set(String name, float xDeg, float yDeg, float zDeg) {
        getBone(name).ifPresent(b -> {
            b.setRotX(b.getInitialSnapshot().getRotX() - xDeg * 0.017453292f);
            b.setRotY(b.getInitialSnapshot().getRotY() - yDeg * 0.017453292f);
            b.setRotZ(b.getInitialSnapshot().getRotZ() + zDeg * 0.017453292f);
        });
    }

    /**
     * Goes through AdditiveBones so the offset composes with the animated rotation instead of
     * replacing it.
     */
    private void add(String name, float x, float y, float z) {
        getBone(name).ifPresent(b -> AdditiveBones.add(b, x, y, z));
    }

    private void hide(String name, boolean hidden) {
        getBone(name).ifPresent(b -> b.setHidden(hidden));
    }
}
