/*
 * Renders ScarletHuntressEntity with a texture chosen by phase and flag 1024, and each frame
 * rebuilds bone visibility from entity flags before layering procedural motion over the keyframed
 * pose. That motion is head tracking and tremor, a stride-linked torso roll, a bow oscillation,
 * and a three-axis damped spring fed by position differences, turn rate and the torso, chest and
 * pelvis angles. Spring state persists per entity in sims. The HANGING table maps it onto cloth
 * bones, and a final pass caps how far cloak, scarf and hood bones rotate on X.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.huntress.ScarletHuntressEntity;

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

public class HuntressModel extends GeoModel<ScarletHuntressEntity> {
    private static final ResourceLocation MODEL = MelvaDexMod.id("geo/scarlet_huntress.geo.json");
    private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/scarlet_huntress.animation.json");
    private static final ResourceLocation HUNT = MelvaDexMod.id("textures/entity/scarlet_huntress.png");
    private static final ResourceLocation BLEEDING = MelvaDexMod.id("textures/entity/scarlet_huntress_bleeding.png");

    // bone name, swing gain, looseness, forward limit (deg)
    private static final Object[][] HANGING = {
            {"cloak_1", 120f, 0.6f, 2f}, {"cloak_2", 110f, 1f, 3f}, {"cloak_3r", 90f, 1.4f, 3f}, {"cloak_3l", 80f, 1.6f, 3f}, {"scarf_1", 150f, 1f, 3f}, {"scarf_2", 120f, 1.6f, 4f}, {"hood_tail", 70f, 1f, 4f}, {"skirt_f", 90f, 0.9f, 40f}, {"tasset_r", 50f, 0.6f, 20f}, {"tasset_l", 50f, 0.6f, 20f}, {"horn", 70f, 1f, 30f}, {"trophy", 90f, 1.2f, 30f}, {"thread_r1", 140f, 1.2f, 40f}, {"thread_r2", 110f, 1.8f, 40f}, {"thread_l1", 140f, 1.2f, 40f}, {"thread_l2", 110f, 1.8f, 40f}
    };

    // Per-entity damped spring state driving the hanging parts
    private static final class Sim {
        float fwd, side, up, fwdV, sideV, upV;
        float lastTime = Float.NaN, lastYaw;
    }

    private final Map<ScarletHuntressEntity, Sim> sims = new WeakHashMap<>();

    @Override
    public ResourceLocation getModelResource(ScarletHuntressEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ScarletHuntressEntity animatable) {
        // Phase 2 or above with flag 1024 clear gives BLEEDING, so phase 3 with the flag clear is
        // BLEEDING, while phase 1 is always HUNT.
        return animatable.getPhase() >= 2 && !animatable.hasFlag(1024) ? BLEEDING : HUNT;
    }

    @Override
    public ResourceLocation getAnimationResource(ScarletHuntressEntity animatable) {
        return ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(ScarletHuntressEntity e, long instanceId, AnimationState<ScarletHuntressEntity> state) {
        super.setCustomAnimations(e, instanceId, state);
        float pt = state.getPartialTick();
        float time = e.f_19797_ + pt;
        boolean pale = e.getPhase() >= 2;

        // Every registered bone is unhidden first, so hides from earlier frames do not stick; the
        // three hide calls below then decide visibility afresh each frame.
        for (CoreGeoBone bone : getAnimationProcessor().getRegisteredBones()) {
            bone.setHidden(false);
            bone.setChildrenHidden(false);
        }
        boolean drawn = e.hasFlag(16) && !e.isDormant();
        hide("blade", !drawn);
        hide("sheath_hilt", drawn);
        // The arrow shows only with flag 32 set and the blade not drawn.
        hide("arrow", !e.hasFlag(32) || drawn);

        // Only m_21224_() forces free to 0 here; isDormant does not.
        float free = e.m_21224_() ? 0f : e.trackWeight(pt);

        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        if (data != null && free > 0.001f) {
            float hy = Mth.m_14036_(Mth.m_14177_(data.netHeadYaw()), -60f, 60f) * 0.017453292f * free;
            float hp = Mth.m_14036_(data.headPitch(), -35f, 35f) * 0.017453292f * free;
            add("head", hp * 0.60f, hy * 0.55f, 0f);
            add("neck", hp * 0.20f, hy * 0.30f, 0f);
            add("chest", 0f, hy * 0.10f, 0f);
        }

        if (free > 0.001f) {
            // This is the head roll tremor: from phase 2 on, two oscillations are multiplied at a
            // larger amplitude for an irregular shake, and otherwise it is one small oscillation.
            float tr = pale ? 0.07f * Mth.m_14031_(time * 0.31f) * Mth.m_14031_(time * 0.07f)
                    : 0.03f * Mth.m_14031_(time * 0.11f);
            add("head", 0f, 0f, tr * free);
            // delta measures each leg's X angle against its rest snapshot, so their difference
            // rolls the torso with the stride.
            float strideS = delta("right_leg", 0) - delta("left_leg", 0);
            add("torso", 0f, 0f, strideS * 0.03f * free);
        }

        // Flag 64 flexes the upper and lower bow limbs in opposite directions.
        if (e.hasFlag(64)) {
            float draw = 0.012f * Mth.m_14031_(time * 2.4f);
            add("bow_u1", -draw, 0f, 0f);
            add("bow_l1", draw, 0f, 0f);
        }

        Sim sim = sims.computeIfAbsent(e, k -> new Sim());
        float dt = Float.isNaN(sim.lastTime) ? 0f : Mth.m_14036_(time - sim.lastTime, 0f, 3f);
        sim.lastTime = time;
        float yaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
        float yawRate = dt > 1e-3f ? Mth.m_14036_(Mth.m_14177_(yaw - sim.lastYaw) / dt, -30f, 30f) : 0f;
        sim.lastYaw = yaw;
        float r = yaw * 0.017453292f;
        double mx = e.m_20185_() - e.f_19854_;
        double my = e.m_20186_() - e.f_19855_;
        double mz = e.m_20189_() - e.f_19856_;
        float fwd = Mth.m_14036_((float) (-Mth.m_14031_(r) * mx + Mth.m_14089_(r) * mz), -0.9f, 0.9f);
        float side = Mth.m_14036_((float) (-Mth.m_14089_(r) * mx - Mth.m_14031_(r) * mz), -0.9f, 0.9f);
        // Trunk angles away from rest, converted to degrees, feed the spring targets. Example:
        // torso plus chest X of -0.2 rad gives drawn2 ≈ 11.5, adding 0.023 to tf.
        float drawn2 = -(delta("torso", 0) + delta("chest", 0)) * 57.295776f;
        float shoulders = (delta("torso", 1) + delta("chest", 1) + delta("pelvis", 1)) * 57.295776f;
        float tf = fwd + drawn2 * 0.002f;
        float ts = side + yawRate * 0.006f + shoulders * 0.0005f;
        // The up target comes from the my difference with bounds ±0.8.
        float tu = Mth.m_14036_((float) my, -0.8f, 0.8f);
        float k = 0.34f, drag = 0.84f;
        // sub-step the spring so large frame gaps stay stable
        float steps = Math.max(1, Mth.m_14167_(dt / 0.5f));
        // Each axis gains spring pull times k*h in velocity, is damped by drag^h, then moves its
        // position; the loop is skipped when dt is 0, which includes an entity's first frame.
        for (int i = 0; i < steps && dt > 0f; i++) {
            float h = dt / steps;
            sim.fwdV = (sim.fwdV + (tf - sim.fwd) * k * h) * (float) Math.pow(drag, h);
            sim.sideV = (sim.sideV + (ts - sim.side) * k * h) * (float) Math.pow(drag, h);
            sim.upV = (sim.upV + (tu - sim.up) * k * h) * (float) Math.pow(drag, h);
            sim.fwd += sim.fwdV * h;
            sim.side += sim.sideV * h;
            sim.up += sim.upV * h;
        }

        for (int i = 0; i < HANGING.length; i++) {
            String name = (String) HANGING[i][0];
            float gain = (float) HANGING[i][1];
            float loose = (float) HANGING[i][2];
            float forward = (float) HANGING[i][3];
            // Cloak, scarf and hood rows count as heavy: they lift more with vertical motion, lean
            // with drawn2, and are capped in the loop after this one.
            boolean heavy = name.startsWith("cloak") || name.startsWith("scarf") || name.startsWith("hood");
            // Flutter strength rises 2.4 times from phase 2 on and a further 1.6 times for thread
            // and scarf rows, so a pale scarf reaches 3.84.
            float strength = (pale ? 2.4f : 1f) * (name.startsWith("thread") || name.startsWith("scarf") ? 1.6f : 1f);
            float flutter = Mth.m_14031_(time * (pale ? 0.42f : 0.14f) + i * 1.7f) * strength * loose;
            float lift = sim.up * (heavy ? -90f : -40f) * loose;
            // The fourth column is the negative bound on rx. Example: cloak_2 with sim.fwd 0.1 and
            // sim.up 0 gives 0.1*110*1 = 11 degrees, inside -3..85; rx is negated when added.
            float rx = Mth.m_14036_(sim.fwd * gain * loose + lift, -forward, 85f) + flutter
                    - (heavy ? Mth.m_14036_(drawn2, -20f, 60f) * 0.3f : 0f);
            float rz = Mth.m_14036_(-sim.side * gain * loose, -50f, 50f)
                    + Mth.m_14089_(time * 0.09f + i) * strength * 0.6f * loose;
            add(name, -rx * 0.017453292f, 0f, rz * 0.017453292f);
        }

        // keep back-hanging cloth from swinging forward past its limit
        for (Object[] row : HANGING) {
            String name = (String) row[0];
            if (!(name.startsWith("cloak") || name.startsWith("scarf") || name.startsWith("hood"))) continue;
            float most = (float) row[3] * 0.017453292f;
            getBone(name).ifPresent(bone -> {
                float limit = bone.getInitialSnapshot().getRotX() + most;
                if (bone.getRotX() > limit) {
                    bone.setRotX(limit);
                    AdditiveBones.release(bone);
                }
            });
        }
    }

    private float delta(String bone, int axis) {
        GeoBone b = getBone(bone).orElse(null);
        // A missing bone reads as 0; axis 0 is X, 1 is Y and any other value Z.
        if (b == null) return 0f;
        return axis == 0 ? b.getRotX() - b.getInitialSnapshot().getRotX()
                : axis == 1 ? b.getRotY() - b.getInitialSnapshot().getRotY()
                : b.getRotZ() - b.getInitialSnapshot().getRotZ();
    }

    private void add(String bone, float x, float y, float z) {
        getBone(bone).ifPresent(b -> AdditiveBones.add(b, x, y, z));
    }

    private void hide(String bone, boolean hidden) {
        getBone(bone).ifPresent(b -> b.setHidden(hidden));
    }
}
