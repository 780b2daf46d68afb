/*
 * Draws the Hollow Aldric each frame and feeds its effects from the pose it was just drawn in. The
 * render entry point captures the inverse base matrix, the interpolated position and the world
 * tick. It then raises block light to a floor and hands off to the Geo renderer. During that draw,
 * named bones write world-space points into Anchors. Once drawing ends, afterDrawn reads those
 * points back for the current tick to start blade trails, emit throttled particles and detect
 * footfalls, keeping per-entity memory in a weak map.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.fx.ScreenEffects;
import com.melvadex.client.model.AldricModel;
import com.melvadex.client.vfx.FireEffects;
import com.melvadex.client.vfx.VfxManager;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.entity.combat.Anchors;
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

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Renders the Hollow Aldric and records named bone positions into
 * {@link Anchors} every frame. After drawing it runs the effect pass: the
 * blade trail, ambient particles and footfalls.
 */
public class AldricRenderer extends GeoEntityRenderer<HollowAldricEntity> {
    /**
     * Packed RGB tints passed to the particle options. EMBER is the usual colour and PALE is used
     * for flaring hearts and footfall sparks.
     */
    private static final int EMBER = 0xFF7A2E;
    private static final int PALE = 0xFFE2A0;

    /** Render-thread only, keyed by the entity object. */
    private final Map<HollowAldricEntity, Marks> marks = new WeakHashMap<>();

    /** Inverse model base captured at render start: converts each bone's
     * accumulated pose transform into root model space (pivot at origin). */
    private Matrix4f baseInverse = new Matrix4f();
    /**
     * Interpolated entity position for the frame being drawn. note adds each bone offset to it, so
     * it must be set before super.m_7392_ runs.
     */
    private Vec3 origin = Vec3.f_82478_;
    /**
     * World tick of the current frame. It stamps every anchor and is compared against the Marks
     * timestamps to throttle effects.
     */
    private long now;

    /** Per-entity state for the after-draw effects. */
    private static final class Marks {
        /**
         * One flag per foot, indexed like the feet array in afterDrawn (0 left, 1 right). It is
         * set once the foot rises and cleared when it lands.
         */
        final boolean[] lifted = new boolean[2];
        /**
         * Whether the entity was swinging on the previous frame. A trail starts only when this
         * goes from false to true.
         */
        boolean trail;
        long lastStep;
        long lastLeak;
    }

    public AldricRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new AldricModel());

        this.f_114477_ = 0.85f;
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(HollowAldricEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {

        return RenderType.m_110458_(texture);
    }

    @Override
    protected float getDeathMaxRotation(HollowAldricEntity animatable) {
        // The body does not topple on death.
        return 0.0F;
    }

    // Hurt flash: a white overlay fading with the hurt timer while alive.
    @Override
    public int getPackedOverlay(HollowAldricEntity animatable, float u, float partialTick) {
        var value = 0.0F;

        // The flash applies only when f_20919_ is not positive, f_20916_ is positive and flag 1024
        // is clear.
        if (animatable.f_20919_ <= 0 && animatable.f_20916_ > 0
                && !animatable.hasFlag(1024)) {

            // The timer is mapped onto 0..1 over 10 ticks and then halved. For example, f_20916_ =
            // 5 with partialTick 0.5 gives (4.5 / 10) = 0.45, so the value is 0.225. The flash
            // tops out at 0.5.
            value = 0.5F * Mth.m_14036_(
                    (animatable.f_20916_ - partialTick) / 10.0F,
                    0.0F, 1.0F);
        }

        return OverlayTexture.m_118093_(
                OverlayTexture.m_118088_(value),
                OverlayTexture.m_118096_(false));
    }

    @Override
    public Color getRenderColor(HollowAldricEntity animatable, float partialTick, int packedLight) {
        // Greyed-out tint while flag 512 is set.
        if (animatable.hasFlag(512))
            return Color.ofRGB(150, 140, 146);

        return Color.WHITE;
    }

    @Override
    public void m_7392_(HollowAldricEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        // These three values are set before super renders the bones, because renderRecursively and
        // note read them during that call.
        this.baseInverse = new Matrix4f(poseStack.m_85850_().m_252922_()).invert();
        this.origin = entity.m_20318_(partialTick);
        this.now = entity.m_9236_().m_46467_();

        // Block light never drops below a floor; a kindled body gets a higher one.
        int block = LightTexture.m_109883_(packedLight);
        // Only the block channel is raised; sky light passes through unchanged. For example, block
        // light 3 on an unkindled body becomes max(3, 6) = 6.
        int floor = entity.isKindled() ? 9 : 6;

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource,
                LightTexture.m_109885_(Math.max(block, floor), LightTexture.m_109894_(packedLight)));

        // This runs after super, so the anchors it reads were recorded during this same frame.
        afterDrawn(entity);
    }

    // Records anchor points for the named bones before each is drawn.
    @Override
    public void renderRecursively(PoseStack poseStack, HollowAldricEntity animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Re-render passes such as the glow layer walk the bones again. Skipping them records each
        // anchor only once per frame.
        if (!isReRender) {
            switch (bone.getName()) {
                case "sword" -> {
                    // Tip and base of the blade; blade flames spawn between them.
                    note(poseStack, animatable, bone, "blade_tip", 0, 0, -30);
                    note(poseStack, animatable, bone, "blade_base", 0, 0, -4);
                }
                case "shield" -> note(poseStack, animatable, bone, "crest", 4, 1, 0);
                case "left_foot" -> note(poseStack, animatable, bone, "left_foot", 0, -3, -1.5f);
                case "right_foot" -> note(poseStack, animatable, bone, "right_foot", 0, -3, -1.5f);
                case "ember" -> note(poseStack, animatable, bone, "heart", 0, 0, -1);
                case "vent" -> note(poseStack, animatable, bone, "vent", 0, 0, 1);
                case "cloak_2" -> note(poseStack, animatable, bone, "hem", 0, -10, 0);
            }
        }

        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    // Fold a model-space offset from the bones pivot into world space.
    private void note(PoseStack poseStack, HollowAldricEntity e, GeoBone bone, String name, float dx, float dy, float dz) {
        // Push and pop bracket the bone transform so that super.renderRecursively still receives
        // the untouched stack.
        poseStack.m_85836_();
        RenderUtils.prepMatrixForBone(poseStack, bone);
        // Multiplying by the inverse captured at render start leaves only the transform the bones
        // added on top of the base pose.
        Matrix4f m = new Matrix4f(this.baseInverse).mul(poseStack.m_85850_().m_252922_());
        poseStack.m_85849_();

        // Pivots and offsets are in model pixels, and dividing by 16 gives blocks. For example, a
        // pivot y of 24 with dy = -3 gives 21 / 16 = 1.3125.
        Vector4f p = m.transform(new Vector4f((bone.getPivotX() + dx) / 16f, (bone.getPivotY() + dy) / 16f,
                (bone.getPivotZ() + dz) / 16f, 1f));

        // Each anchor is stored under the entity id and name, stamped with the current tick.
        Anchors.put(e.m_19879_(), name, this.origin.m_82520_(p.x, p.y, p.z), this.now);
    }

    // ---- DYNAMIC FX ---------------------------------------

    private void afterDrawn(HollowAldricEntity e) {
        Minecraft mc = Minecraft.m_91087_();

        // Nothing is spawned when there is no level or when m_91104_ returns true.
        if (mc.f_91073_ == null || mc.m_91104_()) return;

        // A WeakHashMap entry is dropped once its entity object is no longer reachable, so no
        // explicit removal is needed.
        Marks state = this.marks.computeIfAbsent(e, k -> new Marks());
        boolean swinging = e.hasFlag(16) && e.m_6084_();

        // Start one trail at the beginning of each swing.
        if (swinging && !state.trail)
            VfxManager.add(new FireEffects.BladeTrail(e));

        // This is updated before the early returns below, so edge detection stays correct even on
        // frames that skip the other effects.
        state.trail = swinging;

        if (e.getState() == 0 || e.hasFlag(512))
            return;

        // Leaks are throttled by world tick rather than by frame, so they fire at most once every
        // 2 ticks however fast frames render.
        if (now - state.lastLeak >= 2) {
            state.lastLeak = now;
            leak(mc, e);
        }

        // When m_21224_ is true, leaks still run above but footfalls stop.
        if (e.m_21224_()) return;

        String[] feet = {"left_foot", "right_foot"};

        for (int i = 0; i < 2; i++) {
            // If the anchor lookup returns null for this tick, that foot is skipped for the frame.
            Vec3 foot = Anchors.get(e.m_19879_(), feet[i], this.now, 2);

            if (foot == null) continue;

            double rise = foot.f_82480_ - e.m_20186_();

            // The gap between 0.16 and 0.07 gives hysteresis, so a foot hovering near one
            // threshold cannot retrigger. For example, 0.2 marks the foot lifted, 0.1 changes
            // nothing, and 0.05 lands it.
            if (rise > 0.16) {
                state.lifted[i] = true;
            } else if (rise < 0.07 && state.lifted[i]) {
                // The lifted flag clears even when the throttle or the m_20096_ check suppresses
                // the step, so a missed landing is not replayed later.
                state.lifted[i] = false;

                // At most one footfall every 3 ticks.
                if (now - state.lastStep >= 3 && e.m_20096_()) {
                    state.lastStep = this.now;
                    footfall(mc, e, foot);
                }
            }
        }
    }

    /**
     * Ambient particles from the heart, and while kindled also from the blade,
     * the cloak hem and the vent.
     */
    private void leak(Minecraft mc, HollowAldricEntity e) {
        // The entity's own RandomSource is used, and every spawn roll is scaled by the density
        // setting.
        RandomSource r = e.m_217043_();
        float density = VfxParticles.density();
        boolean kindled = e.isKindled();
        boolean flaring = e.hasFlag(128);
        Vec3 heart = Anchors.get(e.m_19879_(), "heart", this.now, 2);

        // A flaring heart always passes this gate, while a merely kindled one passes half the
        // time. That chance is then multiplied by density; with density 1 and no flare, a heart
        // ember appears on half of the leak calls.
        if (heart != null && (flaring || (kindled && r.m_188501_() < 0.5f))) {
            if (r.m_188501_() < density) {
                mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.EMBER, flaring ? PALE : EMBER, 1f),
                        heart.f_82479_, heart.f_82480_, heart.f_82481_,
                        (r.m_188500_() - 0.5) * 0.05, 0.03 + r.m_188500_() * 0.05, (r.m_188500_() - 0.5) * 0.05);
            }
        }

        // The blade, hem and vent emitters below run only while kindled.
        if (!kindled) return;

        Vec3 tip = Anchors.get(e.m_19879_(), "blade_tip", this.now, 2);
        Vec3 base = Anchors.get(e.m_19879_(), "blade_base", this.now, 2);

        if (tip != null && base != null && r.m_188501_() < 0.8f * density) {
            // A random fraction between 0 and 1 picks a point along the blade from base to tip.
            Vec3 at = base.m_165921_(tip, r.m_188500_());

            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.FLAME, EMBER, 0.8f),
                    at.f_82479_, at.f_82480_, at.f_82481_, 0, 0.02 + r.m_188500_() * 0.03, 0);
        }

        Vec3 hem = Anchors.get(e.m_19879_(), "hem", this.now, 2);

        if (hem != null && r.m_188501_() < 0.7f * density) {
            // The spawn is scattered up to ±0.4 blocks horizontally and 0 to 0.4 blocks above the
            // hem anchor.
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.CINDER, EMBER, 1f),
                    hem.f_82479_ + (r.m_188500_() - 0.5) * 0.8, hem.f_82480_ + r.m_188500_() * 0.4,
                    hem.f_82481_ + (r.m_188500_() - 0.5) * 0.8,
                    (r.m_188500_() - 0.5) * 0.03, 0.02 + r.m_188500_() * 0.04, (r.m_188500_() - 0.5) * 0.03);
        }

        Vec3 vent = Anchors.get(e.m_19879_(), "vent", this.now, 2);

        if (vent != null && r.m_188501_() < 0.35f * density) {
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.SMOKE, 0x2A2226, 0.6f),
                    vent.f_82479_, vent.f_82480_, vent.f_82481_, 0, 0.04, 0);
        }
    }

    /** One footstep: a thud, sparks when kindled, and a screen shake. */
    private void footfall(Minecraft mc, HollowAldricEntity e, Vec3 at) {
        // Pitch varies randomly between 0.9 and 1.1 on each step.
        float pitch = 0.9f + e.m_217043_().m_188501_() * 0.2f;

        mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.ALDRIC_STEP.get(),
                SoundSource.HOSTILE, 1.1f, pitch, false);

        if (e.isKindled()) {
            for (int i = 0; i < 3; i++) {
                // Sparks use the foot's x and z but sit 0.1 above the entity's y, not at the
                // anchor's height.
                mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.SPARK, PALE, 1f),
                        at.f_82479_, e.m_20186_() + 0.1, at.f_82481_,
                        (e.m_217043_().m_188500_() - 0.5) * 0.2, 0.12 + e.m_217043_().m_188500_() * 0.1,
                        (e.m_217043_().m_188500_() - 0.5) * 0.2);
            }
        }

        if (mc.f_91074_ != null) {
            double d = mc.f_91074_.m_20182_().m_82554_(at);
            // Amplitude is 0.22 × (1 − d/12)^1.3. For example, d = 6 gives 0.5^1.3 ≈ 0.406, so amp
            // ≈ 0.089; d = 0 gives the full 0.22.
            float amp = (float) (0.22 * Math.pow(Mth.m_14008_(1.0 - d / 12.0, 0.0, 1.0), 1.3));

            // The shake fades out with distance, reaching zero at 12 blocks.
            ScreenEffects.addShake(amp, 4);
        }
    }
}
