/*
 * Draws the Astrarch model through GeckoLib, tinting and scaling it by the entity's kind. While
 * the bones are walked, it turns each of three blade bones into a world-space hilt and tip pair
 * and hands them to SaberFx.record. m_7392_ runs first and stores the inverse root pose, the
 * interpolated origin and the partial tick in fields. renderRecursively reads those fields later
 * in the same call, so they always describe the entity most recently passed to m_7392_. preRender
 * sets the scale on every pass because the scale fields are instance state.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.model.AstrarchModel;
import com.melvadex.client.vfx.SaberFx;
import com.melvadex.entity.astrarch.AstrarchEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.RenderUtils;

public class AstrarchRenderer extends GeoEntityRenderer<AstrarchEntity> {

    /**
     * Each kind gets a base and a deep colour, both passed to SaberFx. DUELIST uses inline orange
     * values in place of these constants.
     */
    private static final int RED = 0xFF2A30;
    private static final int RED_DEEP = 0xC00818;
    private static final int VIOLET = 0xB060FF;
    private static final int VIOLET_DEEP = 0x5020C0;

    /**
     * Multiplying a bone's pose by this inverse gives that bone's transform relative to the entity
     * root. Adding the transformed point to origin then yields a world position.
     */
    private Matrix4f baseInverse = new Matrix4f();
    private Vec3 origin = Vec3.f_82478_;
    /**
     * Partial tick of the current frame, used by renderRecursively for blade brightness.
     */
    private float partial;

    public AstrarchRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new AstrarchModel());
        this.f_114477_ = 0.75F;
        // These values are overwritten by preRender before every draw.
        this.scaleWidth = 1.3F;
        this.scaleHeight = 1.3F;
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(AstrarchEntity animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    public Color getRenderColor(AstrarchEntity animatable, float partialTick, int packedLight) {
        // ECHO is drawn as a dim violet with alpha 0.78. Every other kind keeps its texture
        // colours.
        return animatable.kind() == AstrarchEntity.Kind.ECHO ? Color.ofRGBA(0.42F, 0.26F, 0.62F, 0.78F) : Color.WHITE;
    }

    @Override
    public void m_7392_(AstrarchEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // A hidden entity returns before the fields update or super runs, so nothing is drawn and
        // no saber is recorded.
        if (entity.isHidden()) return;
        // The pose matrix is copied first because JOML's invert mutates in place, which would
        // otherwise corrupt the pose stack.
        this.baseInverse = new Matrix4f(poseStack.m_85850_().m_252922_()).invert();
        this.origin = entity.m_20318_(partialTick);
        this.partial = partialTick;
        // Keep the block light at least 9 so the model never renders fully dark
        int boosted = Math.max(LightTexture.m_109883_(packedLight), 9);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource,
                LightTexture.m_109885_(boosted, LightTexture.m_109894_(packedLight)));
    }

    @Override
    public void renderRecursively(PoseStack poseStack, AstrarchEntity animatable, GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Re-render passes, such as the glow layer's, are skipped so each blade is recorded once
        // per frame.
        if (!isReRender) {
            String name = bone.getName();
            // Maps the bone name to slot 0, 1 or 2, or to -1 for every other bone.
            int slot = name.equals("blade_a") ? 0 : name.equals("blade_b") ? 1 : name.equals("blade_c") ? 2 : -1;
            if (slot >= 0) {
                // Flag 8 forces slots 0 and 1 to brightness 0, while slot 2 still follows
                // bladeLit.
                float lit = animatable.hasFlag(8) && slot < 2 ? 0F : animatable.bladeLit(slot, this.partial);
                // The bone's transform is applied on a pushed entry and popped right away. The
                // superclass recursion then receives an untouched stack and applies the bone
                // itself.
                poseStack.m_85836_();
                RenderUtils.prepMatrixForBone(poseStack, bone);
                Matrix4f m = new Matrix4f(this.baseInverse).mul(poseStack.m_85850_().m_252922_());
                poseStack.m_85849_();
                // Pivots are in model pixels, so dividing by 16 converts them to blocks.
                float px = bone.getPivotX() / 16F;
                float py = bone.getPivotY() / 16F;
                float pz = bone.getPivotZ() / 16F;
                // The blade is 22 px (1.375 blocks) along the bone's local +Y. Slot 1 points the
                // other way, toward -Y.
                float len = (slot == 1 ? -1 : 1) * 22F / 16F;
                // w = 1 so the matrix's translation applies to the point.
                var hilt = m.transform(new Vector4f(px, py, pz, 1F));
                var tip = m.transform(new Vector4f(px, py + len, pz, 1F));
                AstrarchEntity.Kind kind = animatable.kind();
                int color = kind == AstrarchEntity.Kind.ECHO ? VIOLET
                        : kind == AstrarchEntity.Kind.DUELIST ? 0xFF7A30 : RED;
                int deep = kind == AstrarchEntity.Kind.ECHO ? VIOLET_DEEP
                        : kind == AstrarchEntity.Kind.DUELIST ? 0xB03808 : RED_DEEP;
                // ASTRONOMER never records a saber, so its blade bones produce no effect.
                if (kind != AstrarchEntity.Kind.ASTRONOMER) {
                    // Entries are keyed by m_19879_ and slot, with hilt and tip converted to world
                    // space by adding origin.
                    SaberFx.record(animatable.m_19879_(), slot,
                            this.origin.m_82520_(hilt.x, hilt.y, hilt.z), this.origin.m_82520_(tip.x, tip.y, tip.z),
                            lit, color, deep);
                }
            }
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public void preRender(PoseStack poseStack, AstrarchEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // BLADEMASTER uses 1.12, ASTRONOMER and DUELIST use 1.0, and every other kind, such as
        // ECHO, uses 1.3. The scale is set before super so this pass uses it.
        float scale = switch (animatable.kind()) {
            case BLADEMASTER -> 1.12F;
            case ASTRONOMER, DUELIST -> 1.0F;
            default -> 1.3F;
        };
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
