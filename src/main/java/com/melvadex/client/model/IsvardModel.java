/*
 * Supplies the geometry, animation and texture resources for IsvardEntity, using the crowned
 * texture when isCrowned() is true, and layers procedural rotations over the keyframed pose each
 * frame. setCustomAnimations lets the parent apply the animation file first. It then adds
 * head-look, antler twitch and cloth sway through add, and reads bone offsets back through delta.
 * Sway driven by motion comes from a per-entity Sim whose spring state carries over between
 * frames, so hanging parts follow the entity's movement and turning with a lag.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.isvard.IsvardEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class IsvardModel extends GeoModel<IsvardEntity> {
    private static final ResourceLocation MODEL = MelvaDexMod.id("geo/isvard.geo.json");
    private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/isvard.animation.json");
    private static final ResourceLocation VIGIL = MelvaDexMod.id("textures/entity/isvard.png");
    private static final ResourceLocation CROWNED = MelvaDexMod.id("textures/entity/isvard_crowned.png");

    @Override
    public ResourceLocation getModelResource(IsvardEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(IsvardEntity animatable) {
        return animatable.isCrowned() ? CROWNED : VIGIL;
    }

    @Override
    public ResourceLocation getAnimationResource(IsvardEntity animatable) {
        return ANIMATIONS;
    }

    /**
     * Spring state for one entity: fwd, side and up are the smoothed sway positions and the V
     * fields their velocities. lastTime starts as NaN so the first frame sees a dt of zero, which
     * means no turn and no spring step; lastYaw holds the previous frame's body yaw.
     */
    private static final class Sim {
        float fwd;
        float side;
        float up;

        float fwdV;
        float sideV;
        float upV;
        float lastTime = Float.NaN;
        float lastYaw;
    }

    /**
     * Weak keys, so these entries do not by themselves keep an entity reachable.
     */
    private final java.util.Map<IsvardEntity, Sim> sims = new java.util.WeakHashMap<>();

    @Override
    public void setCustomAnimations(IsvardEntity e, long id, AnimationState<IsvardEntity> state) {
        // Must run first: the parent applies the keyframed animation, and delta later measures how
        // far that pose has moved bones from their initial snapshot.
        super.setCustomAnimations(e, id, state);
        float pt = state.getPartialTick();
        float time = e.f_19797_ + pt;
        boolean crown = e.isCrowned();

        // free weights the head tracking and is zero when m_21224_() or isDormant() is true, so
        // the head then keeps its animated pose; the 0.001 threshold skips the additions when the
        // weight is negligible.
        float free = (e.m_21224_() || e.isDormant()) ? 0f : e.trackWeight(pt);
        EntityModelData md = state.getData(DataTickets.ENTITY_MODEL_DATA);
        if (md != null && free > 0.001f) {
            // Yaw and pitch are held to ±50 and ±30 degrees, converted to radians and scaled by
            // free, and the yaw is split 0.5, 0.3 and 0.12 across head, neck and chest. Example:
            // netHeadYaw 40 with free 1 is 0.698 rad, so the head gets 0.349, the neck 0.209 and
            // the chest 0.084.
            float ny = Mth.m_14036_(Mth.m_14177_(md.netHeadYaw()), -50f, 50f) * 0.017453292f * free;
            float np = Mth.m_14036_(md.headPitch(), -30f, 30f) * 0.017453292f * free;
            add("head", np * 0.55f, ny * 0.5f, 0f);
            add("neck", np * 0.2f, ny * 0.3f, 0f);
            add("chest", 0f, ny * 0.12f, 0f);
        }

        // One small oscillation drives all four antler bones: the first pair tilts in opposite Z
        // directions, and the second pair moves 1.4 times as far on X.
        float twitch = 0.012f * Mth.m_14031_(time * 0.07f);
        add("antler_r", twitch, 0f, -twitch * 0.6f);
        add("antler_l", twitch, 0f, twitch * 0.6f);
        add("antler_r2", twitch * 1.4f, 0f, 0f);
        add("antler_l2", twitch * 1.4f, 0f, 0f);

        Sim s = sims.computeIfAbsent(e, k -> new Sim());
        // dt is the time since the previous frame in ticks, held to 0..3 so that a long pause or a
        // step back in time cannot feed a huge or negative step into the springs.
        float dt = Float.isNaN(s.lastTime) ? 0f : Mth.m_14036_(time - s.lastTime, 0f, 3f);
        s.lastTime = time;
        float yaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
        float turn = 0f;
        if (dt > 0.001f) {
            // The yaw change is divided by dt to give a turn rate in degrees per tick, held to
            // ±30; on a frame with no elapsed time it stays zero, which avoids dividing by zero.
            float d = Mth.m_14177_(yaw - s.lastYaw);
            turn = Mth.m_14036_(d / dt, -30f, 30f);
        }
        s.lastYaw = yaw;
        float ry = yaw * 0.017453292f;
        // Position differences are resolved against the body yaw: fwd is the part along the facing
        // direction and side the part across it, each held to ±0.9.
        double dx = e.m_20185_() - e.f_19854_;
        double dy = e.m_20186_() - e.f_19855_;
        double dz = e.m_20189_() - e.f_19856_;
        float fwd = Mth.m_14036_((float) (-Mth.m_14031_(ry) * dx + Mth.m_14089_(ry) * dz), -0.9f, 0.9f);
        float side = Mth.m_14036_((float) (-Mth.m_14089_(ry) * dx - Mth.m_14031_(ry) * dz), -0.9f, 0.9f);

        // Reads the pose left by the parent animation and by the chest yaw added above, converted
        // back to degrees. Torso lean adds to the forward target, and torso yaw plus the turn rate
        // add to the side target.
        float torsoPitch = -(delta("torso", 0) + delta("chest", 0)) * 57.295776f;
        float torsoYawD = (delta("torso", 1) + delta("chest", 1) + delta("pelvis", 1))
                * 57.295776f;
        fwd += torsoPitch * 0.002f;
        side += turn * 0.006f + torsoYawD * 0.0005f;
        // Vertical motion becomes the up spring's target directly, held to ±0.8.
        float upAccel = Mth.m_14036_((float) dy, -0.8f, 0.8f);
        // damped springs toward the motion targets, in substeps of at most half a tick
        int steps = Math.max(1, Mth.m_14167_(dt / 0.5f));
        for (int i = 0; i < steps && dt > 0f; i++) {
            float h = dt / steps;
            // Each substep adds 0.30 times the gap to the target to the velocity, damps the
            // velocity by 0.86 to the power h, then moves the position. The damping factors of all
            // substeps multiply to 0.86 to the power dt, so the damping per tick does not depend
            // on the substep count.
            s.fwdV += (fwd - s.fwd) * 0.30f * h;
            s.fwdV *= (float) Math.pow(0.86f, h);
            s.sideV += (side - s.side) * 0.30f * h;
            s.sideV *= (float) Math.pow(0.86f, h);
            s.upV += (upAccel - s.up) * 0.30f * h;
            s.upV *= (float) Math.pow(0.86f, h);
            s.fwd += s.fwdV * h;
            s.side += s.sideV * h;
            s.up += s.upV * h;
        }

        for (int i = 0; i < HANGING.length; i++) {
            String name = (String) HANGING[i][0];
            float gain = (float) HANGING[i][1];
            float decay = (float) HANGING[i][2];
            float lim = (float) HANGING[i][3];
            // Cloak and shred bones are back pieces: vertical motion lifts them more, they get an
            // extra lift when crowned, and torso pitch pulls them back. Crowned bones idle three
            // times as hard, and shreds idle 1.7 times harder again.
            boolean back = name.startsWith("cloak") || name.startsWith("shred");
            float stir = (crown ? 3.0f : 1.0f) * (name.startsWith("shred") ? 1.7f : 1.0f);
            float idle = Mth.m_14031_(time * (crown ? 0.33f : 0.11f) + i * 1.7f) * stir * decay;
            float lift = s.up * (back ? -90f : -40f) * decay;
            if (crown && back) lift += 6f * decay;
            // drive is in degrees, bounded below by the row's forward limit and above by 80.
            // Example for an uncrowned cloak_1 (gain 90, looseness 0.5, limit 5) with s.up 0:
            // s.fwd 0.2 gives 9 degrees, while s.fwd -0.2 gives -9, which is held at -5.
            float drive = s.fwd * gain * decay + lift;
            float out = Mth.m_14036_(drive, -lim, 80f) + idle;
            if (back) out -= Mth.m_14036_(torsoPitch, -20f, 60f) * 0.3f;
            float roll = Mth.m_14036_(-s.side * gain * decay, -50f, 50f)
                    + Mth.m_14089_(time * 0.09f + i) * stir * 0.6f * decay;
            // out is negated on X and roll applied on Z, both converted to radians.
            add(name, -out * 0.017453292f, 0f, roll * 0.017453292f);
        }
        // These sways depend only on time, with no spring input; crowned amplitudes are larger:
        // 2.2 against 0.7 degrees for the cape and robe, and 9 against 4 for the staff rags.
        float capeAmp = (crown ? 2.2f : 0.7f) * 0.017453292f;
        add("cape_r2", 0f, 0f, capeAmp * Mth.m_14031_(time * 0.13f));
        add("cape_l2", 0f, 0f, -capeAmp * Mth.m_14031_(time * 0.13f + 1.3f));
        add("robe_f2", -capeAmp * 0.8f * (0.5f + 0.5f * Mth.m_14031_(time * 0.1f)), 0f, 0f);
        add("robe_b2", capeAmp * (0.5f + 0.5f * Mth.m_14031_(time * 0.1f + 2f)), 0f, 0f);
        float rag = (crown ? 9.0f : 4.0f) * 0.017453292f;
        add("staff_rag1", rag * (0.6f + 0.4f * Mth.m_14031_(time * 0.19f)),
                rag * 0.5f * Mth.m_14031_(time * 0.13f), 0f);
        add("staff_rag2", rag * 1.2f * Mth.m_14031_(time * 0.23f + 1.0f),
                rag * 0.6f * Mth.m_14031_(time * 0.17f + 0.6f), 0f);
        add("staff_rag3", 0f, rag * Mth.m_14031_(time * 0.21f + 2.0f), 0f);
        add("staff_charm", rag * 0.8f * Mth.m_14031_(time * 0.15f),
                rag * 0.8f * Mth.m_14089_(time * 0.12f), 0f);
    }

    /**
     * Returns the bone's current rotation minus its initial snapshot on axis 0 (X), 1 (Y) or any
     * other value (Z), or 0 when the model has no such bone.
     */
    private float delta(String bone, int axis) {
        software.bernie.geckolib.cache.object.GeoBone b = this.getBone(bone).orElse(null);
        if (b == null) return 0f;
        return axis == 0 ? b.getRotX() - b.getInitialSnapshot().getRotX()
                : axis == 1 ? b.getRotY() - b.getInitialSnapshot().getRotY()
                        : b.getRotZ() - b.getInitialSnapshot().getRotZ();
    }

    /**
     * Delegates to AdditiveBones; a bone name the model lacks is skipped without error.
     */
    private void add(String bone, float x, float y, float z) {
        this.getBone(bone).ifPresent(b -> AdditiveBones.add(b, x, y, z));
    }

    // bone, gain, looseness, forward limit in degrees
    private static final Object[][] HANGING = {
            {"cloak_1", 90f, 0.50f, 5f},
            {"cloak_2", 90f, 0.90f, 10f},
            {"cloak_3l", 80f, 1.30f, 16f},
            {"cloak_3r", 70f, 1.50f, 16f},
            {"shred_1", 110f, 1.60f, 30f},
            {"shred_2", 110f, 1.60f, 30f},
            {"shred_3", 120f, 1.80f, 30f},
            {"shred_4", 120f, 1.80f, 30f},
            {"shred_5", 120f, 1.60f, 30f},
            {"charm_1", 70f, 1.0f, 30f},
            {"charm_2", 80f, 1.2f, 30f},
            {"charm_3", 70f, 1.0f, 30f},
            {"charm_4", 60f, 0.9f, 30f}
    };
}
