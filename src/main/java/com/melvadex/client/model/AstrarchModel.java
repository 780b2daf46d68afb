/*
 * Drives the GeckoLib model for AstrarchEntity: it picks the model, animation and texture
 * resources, then lays procedural motion over the keyframed pose each frame. handleAnimations
 * first calls super.handleAnimations, so that the rot reads measure the pose it produced. It then
 * toggles bone visibility, turns the head toward the look target and leans the torso. Next it
 * steps per-entity cloak, hood and tabard springs, makes armor bones copy part of their limb's
 * rotation, and spins the halo rings. Spring state is kept per entity in the weak map, because one
 * model instance serves every entity.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.astrarch.AstrarchEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class AstrarchModel extends GeoModel<AstrarchEntity> {

    private static final ResourceLocation MODEL = MelvaDexMod.id("geo/astrarch.geo.json");
    private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/astrarch.animation.json");
    private static final ResourceLocation[] TEXTURES = {
            MelvaDexMod.id("textures/entity/astrarch_p1.png"),
            MelvaDexMod.id("textures/entity/astrarch_p2.png"),
            MelvaDexMod.id("textures/entity/astrarch_p3.png")
    };
    private static final ResourceLocation DUELIST = MelvaDexMod.id("textures/entity/order_duelist.png");
    private static final ResourceLocation ASTRONOMER = MelvaDexMod.id("textures/entity/order_astronomer.png");
    private static final ResourceLocation BLADEMASTER = MelvaDexMod.id("textures/entity/order_blademaster.png");

    /**
     * The three cloak strips. Bone names are built as "cloak_" + strip + segment 1..4, for example
     * "cloak_m2".
     */
    private static final String[] STRIPS = {"l", "m", "r"};
    /**
     * Per-segment tables indexed by segment j, where 0 is the top and 3 the bottom. SHARE_X and
     * SHARE_Z set how much of the forward billow and the sideways drift each segment takes.
     */
    private static final float[] SHARE_X = {0.34f, 0.30f, 0.22f, 0.18f};
    private static final float[] SHARE_Z = {0.30f, 0.30f, 0.25f, 0.20f};
    /**
     * STIFF is the spring pull and KEEP is the share of velocity kept per tick. Lower segments
     * pull more weakly and keep more speed, so they trail behind the top.
     */
    private static final float[] STIFF = {0.30f, 0.20f, 0.15f, 0.12f};
    private static final float[] KEEP = {0.62f, 0.68f, 0.74f, 0.78f};

    /**
     * Degrees of torso lean per unit of forward movement per tick, and the base fan angle between
     * strips.
     */
    private static final float A_TORSO = 38f;
    private static final float A_SPLAY = 2.0f;

    // Per-entity cloth state, keyed weakly so it goes away once the entity
    // is unloaded. The model instance is shared by every entity it renders,
    // so simulation state can't live in plain fields.
    private final Map<AstrarchEntity, Sim> sims = new WeakHashMap<>();

    /**
     * x and z hold each strip segment's bend in degrees, indexed [strip][segment], and vx and vz
     * hold their velocities. lastTime starts as NaN so the first frame steps nothing.
     */
    private static final class Sim {
        final float[][] x = new float[3][4], vx = new float[3][4];
        final float[][] z = new float[3][4], vz = new float[3][4];
        float hood, hoodV, front, frontV, back, backV;
        float lastTime = Float.NaN;
        float lastSpin;
    }

    @Override
    public ResourceLocation getModelResource(AstrarchEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AstrarchEntity animatable) {
        // Only the Astrarch itself uses a phase texture, indexed by phase minus one. ECHO has no
        // case, so it reaches default and gets the first phase texture.
        return switch (animatable.kind()) {
            case ASTRARCH -> TEXTURES[Mth.m_14045_(animatable.getPhase(), 1, 3) - 1];
            case DUELIST -> DUELIST;
            case ASTRONOMER -> ASTRONOMER;
            case BLADEMASTER -> BLADEMASTER;
            default -> TEXTURES[0];
        };
    }

    @Override
    public ResourceLocation getAnimationResource(AstrarchEntity animatable) {
        return ANIMATIONS;
    }

    @Override
    public void handleAnimations(AstrarchEntity entity, long id, AnimationState<AstrarchEntity> state) {
        super.handleAnimations(entity, id, state);
        float pt = state.getPartialTick();
        // Ticks plus partial tick. This serves as both the spring clock and the input to the wave
        // sines, so motion stays smooth between ticks.
        float time = entity.f_19797_ + pt;
        int phase = entity.getPhase();

        // ---- body-frame velocity -> lean & flap inputs --------------------
        visibility(entity, phase);
        // Interpolated body yaw, converted to radians.
        float yaw = Mth.m_14179_(pt, entity.f_20884_, entity.f_20883_) * 0.017453292f;
        // Displacement since the previous tick, in blocks per tick.
        double mx = entity.m_20185_() - entity.f_19854_;
        double my = entity.m_20186_() - entity.f_19855_;
        double mz = entity.m_20189_() - entity.f_19856_;
        // Projects the horizontal displacement onto the body's facing. With yaw 0 and mz 0.1, vFwd
        // is 0.1 and vSide is -mx, which is 0.
        float vFwd = (float) (-Mth.m_14031_(yaw) * mx + Mth.m_14089_(yaw) * mz);
        float vSide = (float) (-Mth.m_14089_(yaw) * mx - Mth.m_14031_(yaw) * mz);
        float turn = Mth.m_14177_(entity.f_20883_ - entity.f_20884_);

        // ---- cloth state ---------------------------------------------------
        Sim sm = sims.computeIfAbsent(entity, ent -> new Sim());
        // On the first frame lastTime is NaN, so dt is 0 and spring() hands the velocity back
        // untouched.
        float dt = Float.isNaN(sm.lastTime) ? 0f : Mth.m_14036_(time - sm.lastTime, 0f, 2f);
        sm.lastTime = time;

        // flick inertia: spins & twirls slap the fabric outward for a beat
        float spin = rot(this, "root", 1) * 57.295776f;
        if (dt > 0.001f) {
            // The root's animated Y rate is added to turn, so a keyframed twirl flings the cloth
            // the way a real body turn does. The dt guard prevents dividing by a near-zero step.
            turn += Mth.m_14036_(Mth.m_14177_(sm.lastSpin - spin) / dt, -60f, 60f);
        }
        sm.lastSpin = spin;

        // how far the animation already bends and rolls the upper body, in degrees
        float bow = -(rot(this, "pelvis", 0) + rot(this, "torso", 0) + rot(this, "chest", 0)) * 57.295776f;
        float roll = (rot(this, "torso", 2) + rot(this, "chest", 2)) * 57.295776f;
        gaze(state.getData(DataTickets.ENTITY_MODEL_DATA), entity.trackWeight(pt));

        // A track weight of 1 gives 1, and 0 gives 0.4. For example, a weight of 0.5 gives 1 - 0.6
        // * 0.5 = 0.7.
        float brace = 1f - 0.6f * (1f - entity.trackWeight(pt));     // lean softens while tracking fades
        add("torso", -Mth.m_14036_(vFwd * A_TORSO, -6f, 14f) * brace, 0f,
                -Mth.m_14036_(vSide * 30f, -8f, 8f) * brace);
        cloth(sm, dt, time, vFwd, vSide, (float) my, turn, bow, roll);

        // ---- armor follows the limbs it sits on ----------------------------
        follow("pauldron_right", "right_arm", 0.35f);
        follow("pauldron_left", "left_arm", 0.35f);
        follow("tasset_right", "right_leg", 0.50f);
        follow("tasset_left", "left_leg", 0.50f);

        // ---- halo rings ----------------------------------------------------
        float halo = phase == 1 ? 1f : 2.4f;
        getBone("halo_outer").ifPresent(b -> b.setRotZ(b.getInitialSnapshot().getRotZ()
                + time * 0.021f * halo));
        getBone("halo_inner").ifPresent(b -> b.setRotZ(b.getInitialSnapshot().getRotZ()
                - time * 0.034f * halo));
        // The whole halo bobs on a sine with amplitude 0.6.
        getBone("halo").ifPresent(b -> b.setPosY(Mth.m_14031_(time * 0.06f) * 0.6f));
    }

    private void visibility(AstrarchEntity entity, int phase) {
        AstrarchEntity.Kind k = entity.kind();
        // the Order variants, as opposed to the Astrarch and its echo
        boolean versionWindow = k != AstrarchEntity.Kind.ASTRARCH && k != AstrarchEntity.Kind.ECHO;
        // saber_r is hidden when flag 8 is set or for the Astronomer.
        hide("saber_r", entity.hasFlag(8)
                || k == AstrarchEntity.Kind.ASTRONOMER);
        hide("halo_inner", versionWindow && k != AstrarchEntity.Kind.ASTRONOMER);
        // hilt_ext shows only in phase 2 and saber_l only in phase 3. From phase 3 onward, each
        // strip's third segment is hidden.
        hide("hilt_ext", phase != 2);
        hide("saber_l", phase != 3);
        for (String s : STRIPS) hide("cloak_" + s + "3", phase >= 3);
        hide("halo_outer_b", phase >= 3 || versionWindow);
        hide("halo_outer", versionWindow);
    }

    /**
     * Turns head, neck and chest toward the look target, scaled by the
     * entity's track weight; with no data or no weight the neck is reset.
     */
    private void gaze(EntityModelData d, float w) {
        // The neck is written absolutely from its rest pose, not added, so it has to be reset here
        // or it would hold its last angle.
        if (d == null || w <= 0.001f) {
            setRad("neck", 0f, 0f); // undo any previous frame's lean
            return;
        }
        // Converts to radians and scales by the weight. The head takes 70% of the pitch and 60% of
        // the yaw, and the chest takes a smaller share.
        float yaw = Mth.m_14036_(Mth.m_14177_(d.netHeadYaw()), -60f, 60f) * 0.017453292f * w;
        float pitch = Mth.m_14036_(d.headPitch(), -35f, 35f) * 0.017453292f * w;
        addRad("head", pitch * 0.7f, yaw * 0.6f);
        setRad("neck", pitch * 0.1f, yaw * 0.15f);
        addRad("chest", pitch * 0.2f, yaw * 0.25f);
    }

    private void cloth(Sim s, float dt, float t, float vF, float vSide, float vY,
                       float turn, float bow, float roll) {
        // A forward bow becomes negative at 55% strength, and a backward bow flips to positive. A
        // bow of 20 gives -11, and a bow of -10 gives 10.
        float leanAbs = bow >= 0f ? -0.55f * bow : -bow;
        // forward billow from travel, falling and turning; sideways drift
        // from strafing, turning and the body's roll
        float fwd = Mth.m_14036_(vF * 150f, -10f, 70f) + Mth.m_14036_(-vY * 110f, -6f, 80f)
                + Math.min(60f, Math.abs(turn) * 0.9f);
        float drift = Mth.m_14036_(-vSide * 140f, -40f, 40f) + Mth.m_14036_(turn * 0.8f, -45f, 45f)
                - roll * 0.6f;
        // Only a forward bow drapes. That drape feeds every segment below the top at 18%.
        float drape = Math.max(0f, bow);
        for (int f = 0; f < 3; f++) {
            // Strip 0 gets a negative spread, strip 1 none, and strip 2 a positive one. With fwd
            // 20 the spread is ±(2 + 1.8) = ±3.8.
            float spread = (f - 1) * (A_SPLAY + fwd * 0.09f); // outer strips fan out as the billow grows
            float cap = 0f; // cumulative bend down the strip stays within limits
            for (int j = 0; j < 4; j++) {
                float wind = 2.4f * Mth.m_14031_(t * 0.07f + f * 1.30f + j * 0.80f)
                        + 1.1f * Mth.m_14031_(t * 0.19f + j * 1.70f + f);
                // Only the top segment takes the lean. The rest take the drape.
                float swellX = fwd * SHARE_X[j] + wind + (j == 0 ? leanAbs : drape * 0.18f);
                float swellZ = drift * SHARE_Z[j] + spread
                        + 1.4f * Mth.m_14031_(t * 0.05f + f * 2.00f + j);
                // Position is integrated with dt capped at 1, the same cap spring() applies.
                s.vx[f][j] = spring(s.x[f][j], s.vx[f][j], swellX, STIFF[j], KEEP[j], dt);
                s.x[f][j] += s.vx[f][j] * Math.min(dt, 1f);
                s.vz[f][j] = spring(s.z[f][j], s.vz[f][j], swellZ, STIFF[j], KEEP[j], dt);
                s.z[f][j] += s.vz[f][j] * Math.min(dt, 1f);
                // cap sums the angles of the segments above. After a segment at 60, the next one's
                // bounds become -85 and 40.
                float ang = Mth.m_14036_(s.x[f][j], -25f - cap, 100f - cap);
                cap += ang;
                set("cloak_" + STRIPS[f] + (j + 1), ang, 0f, s.z[f][j]);
            }
        }
        // hood tail swings on its own spring
        s.hoodV = spring(s.hood, s.hoodV, leanAbs * 0.6f + fwd * 0.4f, 0.30f, 0.60f, dt);
        s.hood += s.hoodV * Math.min(dt, 1f);
        set("hood_tail", Mth.m_14036_(s.hood, -20f, 70f), 0f, drift * 0.2f);
        // tabard panels are pushed by the legs and by forward travel
        float kneeF = Math.max(rot(this, "right_leg", 0), rot(this, "left_leg", 0)) * 57.295776f;
        float kneeB = -Math.min(rot(this, "right_leg", 0), rot(this, "left_leg", 0)) * 57.295776f;
        s.frontV = spring(s.front, s.frontV, -Math.max(0f, kneeF) * 0.55f
                + Mth.m_14036_(vF * 120f, -45f, 6f), 0.30f, 0.60f, dt);
        s.front += s.frontV * Math.min(dt, 1f);
        s.backV = spring(s.back, s.backV, Math.max(0f, kneeB) * 0.5f + fwd * 0.5f, 0.30f, 0.60f, dt);
        s.back += s.backV * Math.min(dt, 1f);
        set("tabard_front", s.front, 0f, drift * 0.15f);
        set("tabard_back", s.back, 0f, drift * 0.20f);
    }

    /**
     * Velocity is pulled toward the target by (target - x) * stiff * dt, then scaled by keep^dt,
     * with dt capped at 1. For x 0, v 0, target 10, stiff 0.30, keep 0.62 and dt 1, the result is
     * 3 * 0.62 = 1.86.
     */
    private static float spring(float x, float v, float target, float stiff, float keep, float dt) {
        if (dt <= 0f) return v;
        return (v + (target - x) * stiff * Math.min(dt, 1f)) * (float) Math.pow(keep, Math.min(dt, 1f));
    }

    /**
     * Returns a bone's rotation away from rest in radians on axis 0, 1 or 2. A missing bone gives
     * 0.
     */
    private static float rot(GeoModel<?> m, String name, int axis) {
        var b = m.getBone(name).orElse(null);
        if (b == null) return 0f;
        return (axis == 0 ? b.getRotX() - b.getInitialSnapshot().getRotX()
                : axis == 1 ? b.getRotY() - b.getInitialSnapshot().getRotY()
                        : b.getRotZ() - b.getInitialSnapshot().getRotZ());
    }

    /**
     * Takes degrees and writes rest + angle, so each frame replaces the previous value. X and Y
     * are negated and Z is kept, giving the same sign convention as add.
     */
    private void set(String name, float ax, float ay, float az) {
        getBone(name).ifPresent(b -> {
            b.setRotX(b.getInitialSnapshot().getRotX() - ax * 0.017453292f);
            b.setRotY(b.getInitialSnapshot().getRotY() - ay * 0.017453292f);
            b.setRotZ(b.getInitialSnapshot().getRotZ() + az * 0.017453292f);
        });
    }

    /**
     * Uses the same degree and sign convention as set, but hands the result to AdditiveBones.add
     * instead of overwriting.
     */
    private void add(String name, float ax, float ay, float az) {
        getBone(name).ifPresent(b -> AdditiveBones.add(b,
                -ax * 0.017453292f, -ay * 0.017453292f, az * 0.017453292f));
    }

    private void addRad(String name, float px, float py) {
        getBone(name).ifPresent(b -> AdditiveBones.add(b, px, py, 0f));
    }

    /**
     * Radian form of set that also resets Z to rest.
     */
    private void setRad(String name, float px, float py) {
        getBone(name).ifPresent(b -> {
            b.setRotX(b.getInitialSnapshot().getRotX() + px);
            b.setRotY(b.getInitialSnapshot().getRotY() + py);
            b.setRotZ(b.getInitialSnapshot().getRotZ());
        });
    }

    /**
     * Copies only the X and Z offsets. The child's Y is left as animated, and nothing happens if
     * the source bone is missing.
     */
    private void follow(String child, String source, float frac) {
        GeoBone src = getBone(source).orElse(null);
        if (src == null) return;
        getBone(child).ifPresent(b -> {
            b.setRotX(b.getInitialSnapshot().getRotX() + (src.getRotX() - src.getInitialSnapshot().getRotX()) * frac);
            b.setRotZ(b.getInitialSnapshot().getRotZ() + (src.getRotZ() - src.getInitialSnapshot().getRotZ()) * frac);
        });
    }

    private void hide(String bone, boolean on) {
        getBone(bone).ifPresent(b -> b.setHidden(on));
    }
}
