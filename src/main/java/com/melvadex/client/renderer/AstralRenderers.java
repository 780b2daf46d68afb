/*
 * Holds two plain entity renderers. ThrownSaber draws no mesh: each frame it computes a spinning
 * direction, records one or two blade segments with SaberFx and adds a centre glow. Debris draws a
 * glow and then a tumbling, scaled block model.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.vfx.SaberFx;
import com.melvadex.client.vfx.VfxTextures;
import com.melvadex.entity.astrarch.DebrisEntity;
import com.melvadex.entity.astrarch.ThrownSaberEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Renderers for the thrown saber and for falling debris.
 */
public final class AstralRenderers {
    private AstralRenderers() {}

    public static final class ThrownSaber extends EntityRenderer<ThrownSaberEntity> {
        public ThrownSaber(EntityRendererProvider.Context context) { super(context); }

        @Override
        public void m_7392_(ThrownSaberEntity entity, float entityYaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
            Vec3 c = entity.m_20318_(partialTick);
            // The angle advances 0.78 per tick. For example, tick 10 with partialTick 0 gives 7.8.
            // The y component uses half that angle scaled by 0.12, giving a slight wobble.
            float a = (entity.f_19797_ + partialTick) * 0.78F;
            Vec3 dir = new Vec3(Mth.m_14089_(a), 0.12 * Mth.m_14031_(a * 0.5F), Mth.m_14031_(a));

            /* Record the spinning blade segment for the saber effect; a double
             * saber gets a second blade pointing the opposite way. */
            SaberFx.record(entity.m_19879_(), 0, c.m_82549_(dir.m_82490_(0.3)), c.m_82549_(dir.m_82490_(1.75)),
                    1.0F, 0xFF2A30, 0xC00818);
            // Slot 1 mirrors slot 0 by subtracting the direction, so the two blades point opposite
            // ways from the centre.
            if (entity.isDouble()) {
                SaberFx.record(entity.m_19879_(), 1, c.m_82546_(dir.m_82490_(0.3)), c.m_82546_(dir.m_82490_(1.75)),
                        1.0F, 0xFF2A30, 0xC00818);
            }

            /* A red glow at the saber's center. */
            GlowSprite.draw(poseStack, buffers, this.f_114476_, VfxTextures.GLOW,
                    0.0F, 0.5F, 0.0F, 0xFF4040, 0.5F);
        }

        @Override public ResourceLocation m_5478_(ThrownSaberEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }

    public static final class Debris extends EntityRenderer<DebrisEntity> {
        public Debris(EntityRendererProvider.Context context) {
            super(context);
            this.f_114477_ = 0.5F;
        }

        @Override
        public void m_7392_(DebrisEntity entity, float entityYaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
            float t = entity.f_19797_ + partialTick;

            poseStack.m_85836_();
            poseStack.m_85837_(0.0, 0.45, 0.0);

            // The glow is drawn before the rotations, so it only rises by 0.45 and does not tumble
            // with the block.
            GlowSprite.draw(poseStack, buffers, this.f_114476_, VfxTextures.GLOW,
                    0.0F, 1.1F, 0.0F, 0x9A4CFF, 0.45F);

            // Adding id × 40 offsets each piece's starting angle, so pieces spawned on the same
            // tick do not turn in step.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(t * 6.0F + entity.m_19879_() * 40));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(t * 4.0F));
            poseStack.m_85841_(0.85F, 0.85F, 0.85F);
            // Applied after the scale, this shift centres the unit block on the rotation pivot.
            poseStack.m_85837_(-0.5, -0.5, -0.5);
            Minecraft.m_91087_().m_91289_().m_110912_(entity.block(), poseStack, buffers,
                    packedLight, OverlayTexture.f_118083_);
            // The pop comes before the super call, so the base renderer receives the stack without
            // the debris transforms.
            poseStack.m_85849_();

            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        }

        @Override public ResourceLocation m_5478_(DebrisEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }
}
