/*
 * Supplies the GeckoLib models for two construct entities. The shared base resolves the geometry,
 * texture and animation locations from a kind string. Each subclass lets the superclass apply the
 * cached clips first, then overwrites chosen bone rotations in setCustomAnimations. Construct aims
 * its eye from the head pitch and leans its tail against the body-frame motion. Sentry points its
 * yaw and pitch bones from the head data.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.astrarch.AstralConstructEntity;
import com.melvadex.entity.astrarch.MeridianSentryEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * The models of the two constructs, grouped because they share the same
 * resource boilerplate.
 */
public final class ConstructModels {

    /**
     * Resource locations are built once in the constructor, and the getters ignore the entity, so
     * every instance of a kind shares the same three files.
     */
    private abstract static class Base<T extends GeoAnimatable> extends GeoModel<T> {
        private final ResourceLocation model, texture, animations;

        Base(String kind) {
            this.model = MelvaDexMod.id("geo/" + kind + ".geo.json");
            this.texture = MelvaDexMod.id("textures/entity/" + kind + ".png");
            this.animations = MelvaDexMod.id("animations/" + kind + ".animation.json");
        }

        @Override public ResourceLocation getModelResource(T a) { return model; }
        @Override public ResourceLocation getTextureResource(T a) { return texture; }
        @Override public ResourceLocation getAnimationResource(T a) { return animations; }
    }

    /** The construct: a pitch-tracking eye and a tail that leans against
     * the body's motion. */
    public static final class Construct extends Base<AstralConstructEntity> {
        public Construct() { super("astral_construct"); }

        @Override
        public void setCustomAnimations(AstralConstructEntity e, long id,
                                        AnimationState<AstralConstructEntity> state) {
            super.setCustomAnimations(e, id, state);
            boolean alive = !e.m_21224_();
            // The eye follows the head pitch, clamped to ±50°.
            var eds = state.getData(DataTickets.ENTITY_MODEL_DATA);
            // Every axis of the eye is written on each call, so nothing builds up between frames;
            // when the mob is dead or the model data is absent, the eye snaps back to zero.
            // Example: a head pitch of 80 is held to 50 degrees, about 0.873 radians.
            float pitch = alive && eds != null
                    ? Mth.m_14036_(eds.headPitch(), -50f, 50f) * 0.017453292f : 0f;
            getBone("eye").ifPresent(b -> {
                b.setRotX(pitch);
                b.setRotY(0f);
                b.setRotZ(0f);
            });
            // The tail leans opposite the body-frame velocity; dead, it rests.
            float yaw = e.f_20883_ * 0.017453292f;
            double dx = e.m_20185_() - e.f_19854_;
            double dz = e.m_20189_() - e.f_19856_;
            // The per-tick position delta is turned into body-frame forward and side components
            // using the body yaw, without partial-tick blending.
            float fwd = (float) (-Mth.m_14031_(yaw) * dx + Mth.m_14089_(yaw) * dz);
            float side = (float) (-Mth.m_14089_(yaw) * dx - Mth.m_14031_(yaw) * dz);
            getBone("tail").ifPresent(b -> {
                // Each component is scaled by 3 and held to plus or minus 0.7 radians, then
                // negated so the tail trails the motion: a forward delta of 0.1 gives -0.3, and
                // 0.5 (scaled to 1.5) stops at -0.7.
                b.setRotX(alive ? -Mth.m_14036_(fwd * 3f, -0.7f, 0.7f) : 0f);
                b.setRotY(0f);
                b.setRotZ(alive ? -Mth.m_14036_(side * 3f, -0.7f, 0.7f) : 0f);
            });
        }
    }

    /** The sentry: the yaw bone follows the head yaw and the pitch bone the
     * head pitch. */
    public static final class Sentry extends Base<MeridianSentryEntity> {
        public Sentry() { super("meridian_sentry"); }

        @Override
        public void setCustomAnimations(MeridianSentryEntity anim, long id,
                                        AnimationState<MeridianSentryEntity> state) {
            super.setCustomAnimations(anim, id, state);
            // Returning here leaves both bones as the cached animation posed them; they are not
            // reset.
            if (anim.m_21224_()) return; // no tracking once dead
            var eds = state.getData(DataTickets.ENTITY_MODEL_DATA);
            if (eds == null) return;
            getBone("yaw").ifPresent(b -> {
                b.setRotX(0f);
                // The yaw is wrapped and then converted to radians, while the pitch below is
                // converted without any limit.
                b.setRotY(Mth.m_14177_(eds.netHeadYaw()) * 0.017453292f);
                b.setRotZ(0f);
            });
            getBone("pitch").ifPresent(b -> {
                b.setRotX(eds.headPitch() * 0.017453292f);
                b.setRotY(0f);
                b.setRotZ(0f);
            });
        }
    }

    private ConstructModels() {}
}
