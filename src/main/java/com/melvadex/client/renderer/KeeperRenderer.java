/*
 * Draws the Crypt Keeper through GeckoLib and, during the same frame, turns selected bone
 * positions into world-space points that its client effects read back. m_7392_ stores the inverse
 * root pose, the interpolated position and a tick stamp in fields; the base render then walks the
 * bones through renderRecursively, whose note calls publish each point to Anchors. afterDrawn then
 * reads those points to start spade trails, emit soul particles and detect footsteps, keeping
 * per-entity edge and throttle state in a weak map. The GraveFire layer adds a flickering fire
 * pass while broken, and flag 512 greys the body and stops most effects.
 */
package com.melvadex.client.renderer;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.fx.ScreenEffects;
import com.melvadex.client.model.KeeperModel;
import com.melvadex.client.vfx.GraveEffects;
import com.melvadex.client.vfx.VfxManager;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.entity.combat.Anchors;
import com.melvadex.entity.keeper.CryptKeeperEntity;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtils;

/** Renders the Crypt Keeper and records world-space bone anchors used for trails, footsteps and particles. */
public class KeeperRenderer extends GeoEntityRenderer<CryptKeeperEntity> {

    /** Particle and trail tints. */
    private static final int GRAVE = 0x74C858, PALE = 0xC0F29A;

    /**
     * Per-entity state for afterDrawn; entries are created lazily with computeIfAbsent and are
     * never removed here, so cleanup relies on the weak keys.
     */
    private final Map<CryptKeeperEntity, Marks> marks = new WeakHashMap<>();
    /**
     * Inverse of the pose matrix at the entity root, refreshed in m_7392_ before the base render
     * so every note call in that frame maps bone matrices into root-relative space.
     */
    private Matrix4f baseInverse = new Matrix4f();
    /**
     * Interpolated entity position for the current frame; note adds root-relative offsets to it to
     * get world coordinates.
     */
    private Vec3 origin = Vec3.f_82478_;
    /**
     * Tick stamp read from the entity's level at the start of each render; it time-stamps anchors
     * and throttles particles and footsteps.
     */
    private long now;

    /** Per-entity client state; weak keys drop it together with the entity. */
    private static final class Marks {
        /**
         * Per-foot landing latch, where index 0 is left_foot and 1 is right_foot, matching the
         * feet array in afterDrawn.
         */
        final boolean[] lifted = new boolean[2];
        /**
         * Whether the keeper was swinging on the previous frame, so a trail is added only when a
         * swing starts.
         */
        boolean trail;
        /**
         * Values of now at the last footstep and the last particle burst; because they start at 0,
         * the first check passes at once.
         */
        long lastStep, lastLeak;
    }

    public KeeperRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new KeeperModel());
        this.f_114477_ = 0.7f;
        // The layers run in this order after the main model pass, and both draw the same baked
        // model again.
        addRenderLayer(new AutoGlowingGeoLayer<>(this)); // emissive pass
        addRenderLayer(new GraveFire(this));
    }

    /** Flickering fire overlay drawn over the model while the keeper is broken. */
    private static final class GraveFire extends GeoRenderLayer<CryptKeeperEntity> {
        private static final ResourceLocation FIRE = MelvaDexMod.id("textures/entity/crypt_keeper_fire.png");

        GraveFire(GeoRenderer<CryptKeeperEntity> r) { super(r); }

        @Override
        public void render(PoseStack pose, CryptKeeperEntity e, BakedGeoModel model, RenderType rt,
                           MultiBufferSource bs, VertexConsumer buffer, float pt, int light, int overlay) {
            // Fire is drawn only while broken and without flag 512, the same flag that greys the
            // body in getRenderColor.
            if (!e.isBroken() || e.hasFlag(512)) return;
            float time = e.f_19797_ + pt;
            // Brightness k starts at 1 under flag 128, or 0.82 otherwise, and adds 0.12 and 0.06
            // times m_14031_ of the time at two different rates so the two terms drift out of
            // step; k is passed as red, green and blue to tint the fire pass.
            float k = (e.hasFlag(128) ? 1f : 0.82f)
                    + 0.12f * Mth.m_14031_(time * 0.9f) + 0.06f * Mth.m_14031_(time * 2.3f);
            RenderType fire = RenderType.m_110488_(FIRE);
            getRenderer().reRender(model, pose, bs, e, fire,
                    bs.m_6299_(fire), pt, 15728640, OverlayTexture.f_118083_, k, k, k, 1f);
        }
    }

    @Override public RenderType getRenderType(CryptKeeperEntity animatable, ResourceLocation texture,
                                              @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override protected float getDeathMaxRotation(CryptKeeperEntity animatable) { return 0; } // no death tip-over

    @Override public int getPackedOverlay(CryptKeeperEntity animatable, float u, float partialTick) {
        // The overlay amount is non-zero only when f_20919_ is not positive and f_20916_ is
        // positive; it is half of (f_20916_ - partialTick) / 10 bounded to 0..1, so f_20916_ = 6
        // at partialTick 0.5 gives 0.5 * 0.55 = 0.275.
        float hurt = animatable.f_20919_ <= 0 && animatable.f_20916_ > 0
                ? 0.5f * Mth.m_14036_((animatable.f_20916_ - partialTick) / 10f, 0f, 1f) : 0f;
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(hurt), OverlayTexture.m_118096_(false));
    }

    @Override public Color getRenderColor(CryptKeeperEntity animatable, float partialTick, int packedLight) {
        return animatable.hasFlag(512)
                ? Color.ofRGB(0x96, 0x92, 0x96) // greyed-out body
                : Color.WHITE;
    }

    @Override public void m_7392_(CryptKeeperEntity entity, float entityYaw, float partialTick,
                                  PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        now = entity.m_9236_().m_46467_();
        // While hidden, no bones are drawn, so no anchors are written and afterDrawn is skipped
        // for this frame.
        if (!KeeperModel.visible(entity)) {
            // Hidden: only emit smoke around the entity's position.
            Minecraft mc = Minecraft.m_91087_();
            // Smoke needs a live client level and m_91104_() false, then spawns with chance 0.3
            // times the particle density per frame, at a random height up to 2.5 above m_20186_().
            if (mc.f_91073_ != null && !mc.m_91104_() && entity.m_217043_().m_188501_() < 0.3f * VfxParticles.density())
                mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.SMOKE, 0x2A2630, 0.8f),
                        entity.m_20208_(0.6), entity.m_20186_() + entity.m_217043_().m_188500_() * 2.5,
                        entity.m_20262_(0.6), 0, 0.02, 0);
            return;
        }
        // Must be set before super.m_7392_, because renderRecursively calls note during that call
        // and note reads baseInverse, origin and now.
        baseInverse = new Matrix4f(poseStack.m_85850_().m_252922_()).invert();
        origin = entity.m_20318_(partialTick); // interpolated position; anchors are stored relative to it
        // Minimum block light so the model never renders fully black.
        int block = Math.max(LightTexture.m_109883_(packedLight), entity.hasFlag(64) ? 3
                : entity.isBroken() ? 9 : 7);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, LightTexture.m_109885_(block, LightTexture.m_109894_(packedLight)));
        // Runs after the base render so the anchors read here are the ones just written this
        // frame.
        afterDrawn(entity);
    }

    @Override public void renderRecursively(PoseStack poseStack, CryptKeeperEntity animatable, GeoBone bone,
            RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Re-render passes, such as GraveFire's reRender call, walk the bones again; skipping them
        // means each anchor is written once per frame, from the main pass.
        if (!isReRender) {
            // Record named anchor points on specific bones: spade line for the trail, feet for footsteps,
            // hand, lantern, heart and crown for particle emitters.
            switch (bone.getName()) {
                // Offsets are in model units before the divide by 16 in note, so the tip lies 46 /
                // 16 = 2.875 along the bone's negative z from its pivot and the base 30 / 16 =
                // 1.875.
                case "spade" -> { note(poseStack, animatable, bone, "spade_tip", 0, 0, -46); note(poseStack, animatable, bone, "spade_base", 0, 0, -30); }
                case "left_foot" -> note(poseStack, animatable, bone, "left_foot", 0, -2, -1.5f);
                case "right_foot" -> note(poseStack, animatable, bone, "right_foot", 0, -2, -1.5f);
                case "left_hand" -> note(poseStack, animatable, bone, "left_hand", 0, -4, 0);
                case "lantern" -> note(poseStack, animatable, bone, "lantern", 0, -4, 0);
                case "bell" -> note(poseStack, animatable, bone, "heart", 0, -5, 0);
                case "head" -> note(poseStack, animatable, bone, "crown", 0, 8, -2); // point above the head bone
                default -> {}
            }
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Pushes the pose, applies the bone's own transform, then left-multiplies by baseInverse to
     * get a bone-to-root matrix; popping straight away leaves the pose unchanged for the real
     * render.
     */
    private void note(PoseStack pose, CryptKeeperEntity e, GeoBone bone, String name, float dx, float dy, float dz) {
        pose.m_85836_();
        RenderUtils.prepMatrixForBone(pose, bone);
        Matrix4f m = new Matrix4f(baseInverse).mul(pose.m_85850_().m_252922_()); // bone-space → entity-origin-relative
        pose.m_85849_();
        // The pivot plus offset is scaled by 1/16 and transformed as a point with w = 1, giving an
        // offset from the root that is added to origin and stored under the entity id with the
        // current tick.
        Vector4f p = m.transform(new Vector4f((bone.getPivotX() + dx) / 16f, (bone.getPivotY() + dy) / 16f, (bone.getPivotZ() + dz) / 16f, 1));
        Anchors.put(e.m_19879_(), name, origin.m_82520_(p.x, p.y, p.z), now);
    }

    private void afterDrawn(CryptKeeperEntity e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91104_()) return;
        Marks mk = marks.computeIfAbsent(e, x -> new Marks());

        // Start a spade trail when a swing begins.
        boolean swinging = e.hasFlag(16) && e.m_6084_();
        if (swinging && !mk.trail) VfxManager.add(new GraveEffects.Trail(e, "spade_tip", "spade_base", 16,
                e.isBroken() ? GRAVE : 0xB8B4C0, e.isBroken() ? 0x18401E : 0x3A3840, e.isBroken()));
        // Stored every frame, including when the swing ends, so the next swing starts a new trail.
        mk.trail = swinging;

        // The trail state above still updates under flag 512, but particles and footsteps stop
        // here.
        if (e.hasFlag(512)) return;

        // Ambient particles every 2 ticks.
        if (now - mk.lastLeak >= 2) { mk.lastLeak = now; leak(mc, e); }

        // Footsteps: a foot that rose above 0.14 and then drops below 0.06 has landed; at most one step every 4 ticks.
        if (e.m_21224_() || e.getState() == 0) return;
        String[] feet = {"left_foot", "right_foot"};
        for (int i = 0; i < 2; i++) {
            // Anchors.get is called with now and 2; a null result skips that foot for this frame.
            Vec3 f = Anchors.get(e.m_19879_(), feet[i], now, 2);
            if (f == null) continue;
            // Lift is the foot anchor's height above m_20186_(); with two thresholds, a foot
            // between them neither arms nor lands, so a lift of 0.2 arms the latch, 0.1 does
            // nothing and 0.04 lands.
            double lift = f.f_82480_ - e.m_20186_();
            if (lift > 0.14) mk.lifted[i] = true;
            else if (lift < 0.06 && mk.lifted[i]) {
                // The latch is cleared on landing even when the 4-tick throttle or m_20096_()
                // suppresses the sound, so each landing is used up once.
                mk.lifted[i] = false;
                if (now - mk.lastStep >= 4 && e.m_20096_()) {
                    mk.lastStep = now;
                    // Pitch is 0.9 plus 0.2 times a random float, which varies repeated steps.
                    mc.f_91073_.m_7785_(f.f_82479_, f.f_82480_, f.f_82481_, ModSounds.KEEPER_STEP.get(), SoundSource.HOSTILE, 1f, 0.9f + e.m_217043_().m_188501_() * 0.2f, false);
                    if (mc.f_91074_ != null) { // screen shake fading with distance to the foot
                        double d = mc.f_91074_.m_20182_().m_82554_(f);
                        // The term 1 - d / 10 is 1 at the foot and reaches 0 at 10 blocks before
                        // bounding, so at d = 5 the strength is 0.16 * 0.5^1.3 ≈ 0.065, passed
                        // with a second argument of 4.
                        ScreenEffects.addShake((float) (0.16 * Math.pow(Mth.m_14008_(1 - d / 10.0, 0, 1), 1.3)), 4);
                    }
                }
            }
        }
    }

    /** Soul particles from the lantern, or, once broken, from the heart, crown and spade. */
    private void leak(Minecraft mc, CryptKeeperEntity e) {
        RandomSource r = e.m_217043_();
        // Each emitter below rolls its own random value against a base chance multiplied by this
        // density.
        float den = VfxParticles.density();
        boolean dark = e.hasFlag(64);
        if (!e.isBroken()) {
            Vec3 l = Anchors.get(e.m_19879_(), "lantern", now, 2);
            // An unbroken keeper emits only from the lantern, and not under flag 64 or flag 32.
            if (l != null && !dark && !e.hasFlag(32) && r.m_188501_() < 0.45f * den)
                mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.SOUL, GRAVE, 0.8f), l.f_82479_, l.f_82480_, l.f_82481_,
                        (r.m_188500_() - 0.5) * 0.02, 0.02 + r.m_188500_() * 0.03, (r.m_188500_() - 0.5) * 0.02);
            return;
        }
        // The heart anchor comes from the bell bone; its particles are jittered within ±0.2 on
        // each axis and turn PALE under flag 128.
        Vec3 mouth = Anchors.get(e.m_19879_(), "heart", now, 2);
        if (mouth != null && r.m_188501_() < 0.8f * den)
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.SOUL, e.hasFlag(128) ? PALE : GRAVE, 1f),
                    mouth.f_82479_ + (r.m_188500_() - 0.5) * 0.4, mouth.f_82480_ + (r.m_188500_() - 0.5) * 0.4, mouth.f_82481_ + (r.m_188500_() - 0.5) * 0.4,
                    0, 0.03 + r.m_188500_() * 0.04, 0);
        Vec3 head = Anchors.get(e.m_19879_(), "crown", now, 2);
        if (head != null && r.m_188501_() < 0.5f * den)
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.SOUL, GRAVE, 0.9f), head.f_82479_, head.f_82480_, head.f_82481_, 0, 0.04, 0);
        Vec3 tip = Anchors.get(e.m_19879_(), "spade_tip", now, 2), base = Anchors.get(e.m_19879_(), "spade_base", now, 2);
        if (tip != null && base != null && r.m_188501_() < 0.6f * den) { // random point along the spade
            Vec3 seg = base.m_165921_(tip, r.m_188500_());
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.SOUL, GRAVE, 0.7f), seg.f_82479_, seg.f_82480_, seg.f_82481_, 0, 0.02, 0);
        }
    }
}
