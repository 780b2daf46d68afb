/*
 * Picks one of two geometry and texture pairs for DamaEntity by isEmber, and each frame layers
 * procedural rotations over the keyframed pose. Head tracking comes first, then a damped two-axis
 * spring fed by position differences and turn rate, whose state persists per entity in sims. The
 * spring then drives either the HANGING table bones and the train or, for the ember form, the
 * wings, antennae, hair and petals. All rotations go through add or turn.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.dama.DamaEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class DamaModel extends GeoModel<DamaEntity> {
    private static final ResourceLocation MODEL_1 = MelvaDexMod.id("geo/dama_cinerea.geo.json");
    private static final ResourceLocation MODEL_2 = MelvaDexMod.id("geo/ember_witch.geo.json");
    private static final ResourceLocation TEXTURE_1 = MelvaDexMod.id("textures/entity/dama_cinerea.png");
    private static final ResourceLocation TEXTURE_2 = MelvaDexMod.id("textures/entity/ember_witch.png");
    private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/dama.animation.json");

    // bone name, backward swing (deg), sideways swing (deg), looseness
    private static final Object[][] HANGING = {
            {"veil_2", 70f, 50f, 0.6f}, {"veil_3", 90f, 70f, 1.0f}, {"veil_r", 50f, 40f, 0.5f}, {"veil_l", 50f, 40f, 0.5f}, {"lock_r", 40f, 40f, 0.4f}, {"lock_l", 40f, 40f, 0.4f}, {"lock_r2", 60f, 60f, 0.7f}, {"lock_l2", 60f, 60f, 0.7f}, {"sash_r", 80f, 60f, 0.9f}, {"sash_l", 80f, 60f, 0.9f}, {"comb_drop_r", 50f, 70f, 0.6f}, {"comb_drop_l", 50f, 70f, 0.6f}, {"ear_r", 40f, 60f, 0.5f}, {"ear_l", 40f, 60f, 0.5f}
    };

    // Per-entity damped spring state driving the hanging parts
    private static final class Sim {
        float fwd, side, fwdV, sideV;
        /**
         * NaN marks an entity seen for the first time, so its first frame measures no elapsed time
         * and runs no spring step.
         */
        float lastTime = Float.NaN, lastYaw;
    }

    /**
     * Weak keys let an entity's spring state go once nothing else references the entity.
     */
    private final Map<DamaEntity, Sim> sims = new WeakHashMap<>();

    @Override
    public ResourceLocation getModelResource(DamaEntity animatable) {
        return animatable.isEmber() ? MODEL_2 : MODEL_1;
    }

    @Override
    public ResourceLocation getTextureResource(DamaEntity animatable) {
        return animatable.isEmber() ? TEXTURE_2 : TEXTURE_1;
    }

    @Override
    public ResourceLocation getAnimationResource(DamaEntity animatable) {
        return ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(DamaEntity e, long instanceId, AnimationState<DamaEntity> state) {
        super.setCustomAnimations(e, instanceId, state);
        float pt = state.getPartialTick();
        float time = e.f_19797_ + pt;
        boolean ember = e.isEmber();
        // When dormant, head tracking is skipped, both spring targets become zero so parts settle
        // back, and the flutter, breath, hair and petal terms are zeroed.
        boolean dormant = e.m_21224_() || e.isDormant() || e.inChrysalis() || e.isHidden();
        float free = dormant ? 0f : e.trackWeight(pt);

        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        // free scales head tracking and skips it at or below 0.001; the look angles, in degrees,
        // become radians and are shared across head, neck and chest.
        if (data != null && free > 0.001f) {
            float hy = Mth.m_14036_(Mth.m_14177_(data.netHeadYaw()), -55f, 55f) * 0.017453292f * free;
            float hp = Mth.m_14036_(data.headPitch(), -30f, 30f) * 0.017453292f * free;
            add("head", hp * 0.55f, hy * 0.55f, 0f);
            add("neck", hp * 0.2f, hy * 0.3f, 0f);
            add("chest", 0f, hy * 0.1f, 0f);
        }

        Sim sim = sims.computeIfAbsent(e, k -> new Sim());
        float dt = Float.isNaN(sim.lastTime) ? 0f : Mth.m_14036_(time - sim.lastTime, 0f, 3f);
        sim.lastTime = time;
        float yaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
        // Turn rate is yaw change per unit of dt, left at 0 when dt is tiny. Example: 6 degrees
        // over dt 2 gives 3, which adds 0.036 to the side target.
        float yawRate = dt > 1e-3f ? Mth.m_14036_(Mth.m_14177_(yaw - sim.lastYaw) / dt, -30f, 30f) : 0f;
        sim.lastYaw = yaw;
        float r = yaw * 0.017453292f;
        double mx = e.m_20185_() - e.f_19854_;
        double mz = e.m_20189_() - e.f_19856_;
        float fwd = Mth.m_14036_((float) (-Mth.m_14031_(r) * mx + Mth.m_14089_(r) * mz), -0.9f, 0.9f);
        float side = Mth.m_14036_((float) (-Mth.m_14089_(r) * mx - Mth.m_14031_(r) * mz), -0.9f, 0.9f);
        float tf = dormant ? 0f : fwd;
        // The turn-rate term swings parts sideways even when the entity turns without moving.
        float ts = dormant ? 0f : side + yawRate * 0.012f;
        float k = 0.30f, drag = 0.86f;
        // sub-step the spring so large frame gaps stay stable
        float steps = Math.max(1, Mth.m_14167_(dt / 0.5f));
        // Skipped when dt is 0. Each sub-step adds the spring pull (target minus position) times k
        // and h to the velocity, damps it by drag^h so total damping over dt stays drag^dt, then
        // moves the position. From rest with target 0.5 and h 0.5: fwdV ≈ 0.5*0.30*0.5*0.93 ≈
        // 0.070, so fwd ≈ 0.035.
        for (int i = 0; i < steps && dt > 0f; i++) {
            float h = dt / steps;
            sim.fwdV = (sim.fwdV + (tf - sim.fwd) * k * h) * (float) Math.pow(drag, h);
            sim.sideV = (sim.sideV + (ts - sim.side) * k * h) * (float) Math.pow(drag, h);
            sim.fwd += sim.fwdV * h;
            sim.side += sim.sideV * h;
        }

        if (!ember) {
            for (int i = 0; i < HANGING.length; i++) {
                // Values are cast from Object, so every HANGING number must be a float literal; an
                // int or double there throws ClassCastException.
                String name = (String) HANGING[i][0];
                float back = (float) HANGING[i][1];
                float side1 = (float) HANGING[i][2];
                float weight = (float) HANGING[i][3];
                // The phase offset i*1.9 keeps the parts from fluttering in step, and looseness
                // scales the amplitude.
                float flutter = dormant ? 0f : Mth.m_14031_(time * 0.09f + i * 1.9f) * 1.2f * weight;
                // Example: veil_3 with sim.fwd 0.2 gives 18 degrees before the -12..60 bounds,
                // plus flutter.
                float rx = Mth.m_14036_(sim.fwd * back, -12f, 60f) + flutter;
                float rz = Mth.m_14036_(-sim.side * side1, -40f, 40f);
                turn(name, rx * 0.017453292f, 0f, rz * 0.017453292f);
            }
            float train = Mth.m_14036_(sim.side * 70f, -55f, 55f) * 0.017453292f;
            turn("train_1", 0f, -train * 0.5f, 0f);
            turn("train_2", 0f, -train * 0.7f, 0f);
            turn("train_3", 0f, -train * 0.8f, 0f);
            return;
        }

        // Ember form: lag from the forward spring and latD from the side spring are degree
        // offsets, turned into radians, that most parts below scale.
        float lag = Mth.m_14036_(sim.fwd * 55f, -30f, 40f) * 0.017453292f;
        float latD = Mth.m_14036_(sim.side * 40f, -28f, 28f) * 0.017453292f;
        float breath = dormant ? 0f : Mth.m_14031_(time * 0.11f) * 1.6f * 0.017453292f;
        // sg mirrors only the wing yaw between the r and l bones; antennae and locks get
        // unmirrored values.
        for (int s = 0; s < 2; s++) {
            String sm = s == 0 ? "r" : "l";
            float sg = s == 0 ? 1f : -1f;
            turn("wing_u" + sm + "_2", 0f, sg * (lag * 0.7f + breath), 0f);
            turn("wing_u" + sm + "_3", 0f, sg * (lag + breath * 1.6f), 0f);
            turn("wing_l" + sm + "_2", 0f, sg * (lag * 0.9f + breath * 1.3f), 0f);
            turn("antenna_" + sm + "_1", -lag * 0.4f, 0f, latD * 0.4f);
            turn("antenna_" + sm + "_2", -lag * 0.6f + Mth.m_14031_(time * 0.17f + s) * 0.03f, 0f, latD * 0.6f);
            turn("lock_" + sm, lag * 0.5f, 0f, -latD * 0.8f);
            turn("lock_" + sm + "2", lag * 0.7f, 0f, -latD);
        }
        turn("skirt", lag * 0.9f, 0f, -latD * 0.9f);
        turn("calyx_1", lag * 0.3f, 0f, -latD * 0.3f);
        turn("calyx_2", lag * 0.4f, 0f, -latD * 0.4f);
        turn("calyx_3", lag * 0.5f, 0f, -latD * 0.5f);
        turn("veil_2", lag * 0.8f + Mth.m_14031_(time * 0.13f) * 0.04f, 0f, -latD * 0.7f);
        for (int h = 0; h < 5; h++) {
            float wigL = dormant ? 0f : Mth.m_14031_(time * (0.42f + 0.05f * h) + h * 2.1f) * 0.09f + Mth.m_14031_(time * 0.93f + h) * 0.04f;
            turn("hair_" + (h + 1), -lag * 0.6f + wigL, 0f, -latD * 0.5f + wigL * 0.6f);
        }
        for (int p = 0; p < 6; p++) {
            float bl = dormant ? 0f : Mth.m_14031_(time * 0.15f + p * 1.3f) * 0.03f;
            turn("petal_" + (p + 1) + "_2", bl, 0f, 0f);
            turn("petal_" + (p + 1) + "_3", bl * 1.6f, 0f, 0f);
        }
    }

    private void add(String bone, float x, float y, float z) {
        // Bones missing from the loaded geometry are skipped silently, so a renamed bone just
        // stops moving.
        GeoBone b = getBone(bone).orElse(null);
        if (b != null) AdditiveBones.add(b, x, y, z);
    }

    // Same as add, with x and y flipped to match the model's bone orientation
    private void turn(String bone, float x, float y, float z) {
        add(bone, -x, -y, z);
    }
}
