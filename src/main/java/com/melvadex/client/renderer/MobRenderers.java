/*
 * Groups renderers for two mobs that reuse vanilla models with a custom skin, plus a shared
 * emissive layer and a humanoid model variant. tex maps a short name to the mod's entity texture
 * path, and Glow derives its texture by adding _glow to the same name, so each mob needs both
 * images. PetalWisp and StarJelly register a Glow layer in their constructors and adjust scale,
 * light or render type, while ArcherModel only chooses arm poses before the vanilla animation
 * runs.
 */
package com.melvadex.client.renderer;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.mob.PetalWispEntity;
import com.melvadex.entity.mob.StarJellyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.model.BlazeModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.GhastModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;

/** Renderers for mobs built on vanilla models with a custom skin and a _glow emissive layer. */
public final class MobRenderers {
    private MobRenderers() {}

    /**
     * For example, tex("petal_wisp") resolves to textures/entity/petal_wisp.png under the mod's
     * id.
     */
    static ResourceLocation tex(String name) {
        return MelvaDexMod.id("textures/entity/" + name + ".png");
    }

    /** Full-bright pass of the sibling _glow texture. */
    public static final class Glow<T extends Entity, M extends EntityModel<T>>
            extends EyesLayer<T, M> {
        /**
         * Built once in the constructor and returned on every frame.
         */
        private final RenderType type;

        public Glow(RenderLayerParent<T, M> parent, String name) {
            super(parent);
            this.type = RenderType.m_110488_(tex(name + "_glow"));
        }

        @Override
        public RenderType m_5708_() {
            return this.type;
        }
    }

    /** Blaze model at half size with a glow layer. */
    public static final class PetalWisp extends MobRenderer<PetalWispEntity, BlazeModel<PetalWispEntity>> {
        public PetalWisp(EntityRendererProvider.Context ctx) {
            super(ctx, new BlazeModel<>(ctx.m_174023_(ModelLayers.f_171270_)), 0.3f);
            m_115326_(new Glow<>(this, "petal_wisp"));
        }

        @Override
        public ResourceLocation m_5478_(PetalWispEntity entity) {
            return tex("petal_wisp");
        }

        @Override
        protected int m_6086_(PetalWispEntity entity, BlockPos pos) {
            // 0xC is 12, and the BlockPos argument is ignored.
            return 0xC; // fixed block light, stays lit in the dark
        }

        @Override
        protected void m_7546_(PetalWispEntity entity, PoseStack pose, float partialTick) {
            pose.m_85841_(0.5f, 0.5f, 0.5f);
        }
    }

    /** Ghast model with a translucent emissive skin and a glow layer. */
    public static final class StarJelly extends MobRenderer<StarJellyEntity, GhastModel<StarJellyEntity>> {
        public StarJelly(EntityRendererProvider.Context ctx) {
            super(ctx, new GhastModel<>(ctx.m_174023_(ModelLayers.f_171150_)), 0.4f);
            m_115326_(new Glow<>(this, "star_jelly"));
        }

        @Override
        public ResourceLocation m_5478_(StarJellyEntity entity) {
            return tex("star_jelly");
        }

        @Override
        protected void m_7546_(StarJellyEntity entity, PoseStack pose, float partialTick) {
            pose.m_85841_(1.1f, 1.1f, 1.1f);
        }

        @Override
        @Nullable
        protected RenderType m_7225_(StarJellyEntity entity, boolean body, boolean translucent, boolean glowing) {
            // Uses the same render type factory as LumenSteedRenderer, applied to the base skin,
            // with all three flags ignored.
            return RenderType.m_234338_(tex("star_jelly"));
        }
    }

    /** Humanoid model that raises the bow arm while an aggressive mob holds a bow in its main hand. */
    public static final class ArcherModel<T extends Mob> extends HumanoidModel<T> {
        public ArcherModel(ModelPart root) {
            super(root);
        }

        @Override
        public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
            // Both arm poses are reset on every call because the model keeps them between
            // entities; without this, a bow pose could stay on a mob that no longer qualifies.
            f_102816_ = HumanoidModel.ArmPose.EMPTY;
            f_102815_ = HumanoidModel.ArmPose.EMPTY;
            if (entity.m_21120_(InteractionHand.MAIN_HAND).m_150930_(Items.f_42411_) && entity.m_5912_()) {
                // The arm that gets BOW_AND_ARROW follows m_5737_(): f_102816_ for
                // HumanoidArm.RIGHT, f_102815_ otherwise.
                if (entity.m_5737_() == HumanoidArm.RIGHT) f_102816_ = HumanoidModel.ArmPose.BOW_AND_ARROW;
                else f_102815_ = HumanoidModel.ArmPose.BOW_AND_ARROW;
            }
            // Called last so the vanilla setup sees the arm poses chosen above.
            super.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        }
    }
}
