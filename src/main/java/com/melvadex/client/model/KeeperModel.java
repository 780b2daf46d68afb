/*
 * Supplies resources for CryptKeeperEntity, choosing the spent texture when flag 512 is set and
 * otherwise the broken one from phase 2 on, and poses the model procedurally each frame.
 * setCustomAnimations first makes every bone visible and hides parts by state. It then pulses the
 * fire bones, adds head-look, cradle, bank, bell and jaw motion, and drives hanging parts from a
 * per-entity Sim spring. Most hanging bones are overwritten through set relative to their initial
 * snapshot, while the bell and the head and neck bones are offset through add on top of the
 * keyframed pose.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.keeper.CryptKeeperEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class KeeperModel extends GeoModel<CryptKeeperEntity> {
    private static final ResourceLocation MODEL = MelvaDexMod.id("geo/crypt_keeper.geo.json");
    private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/crypt_keeper.animation.json");
    private static final ResourceLocation ROUND = MelvaDexMod.id("textures/entity/crypt_keeper.png");
    private static final ResourceLocation BROKEN = MelvaDexMod.id("textures/entity/crypt_keeper_broken.png");
    private static final ResourceLocation SPENT = MelvaDexMod.id("textures/entity/crypt_keeper_spent.png");

    @Override
    public ResourceLocation getModelResource(CryptKeeperEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(CryptKeeperEntity animatable) {
        // Flag 512 is checked before phase, so a spent keeper shows SPENT whatever its phase.
        if (animatable.hasFlag(512)) return SPENT;
        return animatable.getPhase() >= 2 ? BROKEN : ROUND;
    }

    @Override
    public ResourceLocation getAnimationResource(CryptKeeperEntity animatable) {
        return ANIMATIONS;
    }

    // bone, gain, looseness, forward limit in degrees
    private static final Object[][] HANGING = {
            {"skirt_f1", 110f, 0.80f, 30f},
            {"skirt_f2", 80f, 1.30f, 30f},
            {"skirt_b1", 120f, 0.70f, 8f},
            {"skirt_b2", 110f, 1.10f, 14f},
            {"skirt_b3", 50f, 1.20f, 6f},
            {"skirt_r", 60f, 0.70f, 20f},
            {"skirt_l", 60f, 0.70f, 20f},
            {"hood_tail", 70f, 1.00f, 10f},
            {"keys", 90f, 1.00f, 30f},
            {"chain_1", 90f, 0.80f, 40f},
            {"chain_2", 60f, 1.20f, 40f},
            {"chain_3", 50f, 1.50f, 40f},
            {"bell", 60f, 0.90f, 30f},
            {"cloak_1", 80f, 0.60f, 6f},
            {"cloak_2", 70f, 1.10f, 12f}
    };

    /**
     * Fire bones are shown only while broken and not spent; each one's index sets the phase of its
     * pulse.
     */
    private static final String[] FIRES = {"chest_fire", "crown_fire", "spade_fire"};

    /**
     * The same spring state as the sway uses, without a vertical axis; a lastTime of NaN makes the
     * first frame's dt zero.
     */
    private static final class Sim {
        float fwd;
        float side;
        float fwdV;
        float sideV;
        float lastTime = Float.NaN;
        float lastYaw;
    }

    /**
     * Weak keys, so these entries do not by themselves keep an entity reachable.
     */
    private final java.util.Map<CryptKeeperEntity, Sim> sims = new java.util.WeakHashMap<>();

    @Override
    public void setCustomAnimations(CryptKeeperEntity e, long id, AnimationState<CryptKeeperEntity> state) {
        super.setCustomAnimations(e, id, state);
        float pt = state.getPartialTick();
        float time = e.f_19797_ + pt;
        boolean broken = e.getPhase() >= 2;
        boolean spent = e.hasFlag(512);
        boolean prone = e.hasFlag(32);
        // A hidden flag set by hide stays on the bone, so every registered bone is made visible
        // again first; without this, a part hidden in one state would stay hidden after that state
        // ends.
        for (software.bernie.geckolib.core.animatable.model.CoreGeoBone b : this.getAnimationProcessor().getRegisteredBones()) {
            b.setHidden(false);
            b.setChildrenHidden(false);
        }
        // The lantern hides when broken or prone, chain_1 only when prone, and the hood tail, the
        // last back skirt and the second cloak once broken.
        hide("lantern", broken || prone);
        hide("chain_1", prone);
        hide("hood_tail", broken);
        hide("skirt_b3", broken);
        hide("cloak_2", broken);
        for (int i = 0; i < FIRES.length; i++) {
            hide(FIRES[i], !broken || spent);
            if (!broken || spent) continue;
            // Scale pulses around 1 from two m_14031_ terms of different rates and phases, and the
            // height moves 1.8 times as far; e.g. g of 1.1 gives X and Z scale 1.1 and Y scale
            // 1.18.
            final float g = 1f + 0.12f * Mth.m_14031_(time * 0.8f + i * 2f) + 0.07f * Mth.m_14031_(time * 2.1f + i);
            // The index is copied into fi because a lambda can capture only effectively final
            // locals.
            final int fi = i;
            this.getBone(FIRES[fi]).ifPresent(b -> {
                b.setScaleX(g);
                b.setScaleY(1f + (g - 1f) * 1.8f);
                b.setScaleZ(g);
            });
        }

        // free is zero when m_21224_() is true; it also gates and fades the cradle and bank below.
        float free = e.m_21224_() ? 0f : e.trackWeight(pt);
        EntityModelData md = state.getData(DataTickets.ENTITY_MODEL_DATA);
        if (md != null && free > 0.001f) {
            float ny = Mth.m_14036_(Mth.m_14177_(md.netHeadYaw()), -50f, 50f) * 0.017453292f * free;
            float np = Mth.m_14036_(md.headPitch(), -30f, 30f) * 0.017453292f * free;
            add("head", np * 0.6f, ny * 0.6f, 0f);
            add("neck", np * 0.2f, ny * 0.3f, 0f);
        }
        if (free > 0.001f) {
            // The chest yaws against half of the pelvis yaw from the animation, and the torso
            // rolls by 0.04 of the difference between the legs' X rotations.
            float cradle = -delta("pelvis", 1) * 0.5f;
            add("chest", 0f, cradle * free, 0f);
            float bank = delta("right_leg", 0) - delta("left_leg", 0);
            add("torso", 0f, 0f, bank * 0.04f * free);
        }
        // Flag 128 rings the bell and works the jaw fast; otherwise a keeper that is broken but
        // not spent moves its jaw slowly.
        if (e.hasFlag(128)) {
            float ring = 0.35f * Mth.m_14031_(time * 2.6f);
            add("bell", 0f, 0f, ring);
            add("jaw", 0.10f + 0.06f * Mth.m_14031_(time * 3.1f), 0f, 0f);
        } else if (broken && !spent) {
            add("jaw", 0.05f * Mth.m_14031_(time * 0.9f), 0f, 0f);
        }

        Sim s = sims.computeIfAbsent(e, k -> new Sim());
        // dt is in ticks, held to 0..3; the first frame and frames with no elapsed time produce no
        // turn and no spring step.
        float dt = Float.isNaN(s.lastTime) ? 0f : Mth.m_14036_(time - s.lastTime, 0f, 3f);
        s.lastTime = time;
        float yaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
        float turn = 0f;
        if (dt > 0.001f) {
            float d = Mth.m_14177_(yaw - s.lastYaw);
            // Turn rate in degrees per tick, held to ±25.
            turn = Mth.m_14036_(d / dt, -25f, 25f);
        }
        s.lastYaw = yaw;
        float ry = yaw * 0.017453292f;
        double dx = e.m_20185_() - e.f_19854_;
        double dz = e.m_20189_() - e.f_19856_;
        // Position differences resolved along and across the body yaw, then each held to ±0.6.
        float fwd = (float) (-Mth.m_14031_(ry) * dx + Mth.m_14089_(ry) * dz);
        float side = (float) (-Mth.m_14089_(ry) * dx - Mth.m_14031_(ry) * dz);
        fwd = Mth.m_14036_(fwd, -0.6f, 0.6f);
        side = Mth.m_14036_(side, -0.6f, 0.6f);
        // Torso lean from the animation adds to the forward target, and torso yaw and turning add
        // to the side target, with smaller side gains than the turn alone would suggest: 0.005 and
        // 0.0004.
        float torsoPitch = -(delta("torso", 0) + delta("chest", 0)) * 57.295776f;
        float torsoYawD = (delta("torso", 1) + delta("chest", 1) + delta("pelvis", 1))
                * 57.295776f;
        fwd += torsoPitch * 0.002f;
        side += turn * 0.005f + torsoYawD * 0.0004f;
        // damped springs toward the motion targets, in substeps of at most half a tick
        int steps = Math.max(1, Mth.m_14167_(dt / 0.5f));
        for (int i = 0; i < steps && dt > 0f; i++) {
            float h = dt / steps;
            // Same spring as the sway: the pull is 0.30 times the gap, and the damping comes to
            // 0.86 per tick whatever the number of substeps.
            s.fwdV += (fwd - s.fwd) * 0.30f * h;
            s.fwdV *= (float) Math.pow(0.86f, h);
            s.sideV += (side - s.side) * 0.30f * h;
            s.sideV *= (float) Math.pow(0.86f, h);
            s.fwd += s.fwdV * h;
            s.side += s.sideV * h;
        }
        for (int i = 0; i < HANGING.length; i++) {
            String name = (String) HANGING[i][0];
            float gain = (float) HANGING[i][1];
            float decay = (float) HANGING[i][2];
            float lim = (float) HANGING[i][3];
            // Cloak, skirt and hood bones are loose: when broken, their flap amplitude rises from
            // 0.8 to 2.6 and its rate from 0.1 to 0.5; keys, chains and the bell keep 1.2 at the
            // slow rate.
            boolean loose = name.startsWith("cloak") || name.startsWith("skirt") || name.startsWith("hood");
            float amp = loose ? (broken ? 2.6f : 0.8f) : 1.2f;
            float flap = Mth.m_14031_(time * (broken && loose ? 0.5f : 0.1f) + i * 1.7f) * amp * decay;
            // Example for skirt_b1 (gain 120, looseness 0.7, limit 8): s.fwd 0.1 gives 8.4
            // degrees, while s.fwd -0.1 gives -8.4, which is held at -8.
            float out = Mth.m_14036_(s.fwd * gain * decay, -lim, 70f) + flap;
            // Only cloak bones are pulled back by torso lean, by 0.3 of the pitch held to -20..60.
            if (name.startsWith("cloak")) out -= Mth.m_14036_(torsoPitch, -20f, 60f) * 0.3f;
            float roll = Mth.m_14036_(-s.side * gain * decay, -45f, 45f)
                    + Mth.m_14089_(time * 0.08f + i) * amp * 0.6f * decay;
            // The bell keeps its keyframed and ringing rotation because this rotation is added to
            // it, while set replaces the other bones' rotation outright, so any keyframes on them
            // are discarded each frame.
            if (name.equals("bell")) {
                add(name, -out * 0.017453292f, 0f, roll * 0.017453292f);
            } else {
                set(name, out, 0f, roll);
            }
        }
    }

    /**
     * Returns the bone's current rotation minus its initial snapshot on axis 0 (X), 1 (Y) or any
     * other value (Z), or 0 when the bone is absent.
     */
    private float delta(String bone, int axis) {
        software.bernie.geckolib.cache.object.GeoBone b = this.getBone(bone).orElse(null);
        if (b == null) return 0f;
        return axis == 0 ? b.getRotX() - b.getInitialSnapshot().getRotX()
                : axis == 1 ? b.getRotY() - b.getInitialSnapshot().getRotY()
                        : b.getRotZ() - b.getInitialSnapshot().getRotZ();
    }

    /**
     * Takes degrees and writes the rotation as the initial snapshot plus the offset. X and Y are
     * negated but Z is not, which matches the -out and +roll signs that the bell gets through add.
     */
    private void set(String bone, float xDeg, float yDeg, float zDeg) {
        this.getBone(bone).ifPresent(b -> {
            b.setRotX(b.getInitialSnapshot().getRotX() - xDeg * 0.017453292f);
            b.setRotY(b.getInitialSnapshot().getRotY() - yDeg * 0.017453292f);
            b.setRotZ(b.getInitialSnapshot().getRotZ() + zDeg * 0.017453292f);
        });
    }

    private void add(String bone, float x, float y, float z) {
        this.getBone(bone).ifPresent(b -> com.melvadex.client.model.AdditiveBones.add(b, x, y, z));
    }

    /**
     * Sets only this bone's own hidden state; a missing bone is ignored.
     */
    private void hide(String bone, boolean off) {
        this.getBone(bone).ifPresent(b -> b.setHidden(off));
    }

    /**
     * True unless flag 1024 is set on the given combat mob.
     */
    public static boolean visible(com.melvadex.entity.combat.CombatMob e) {
        return !e.hasFlag(1024);
    }
}
