package com.melvadex.client.renderer;

import com.melvadex.MelvaDexMod;
import com.melvadex.item.AureliaArmorItem;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Geo armor renderer for an armor set, with extra bones that follow body
 * parts other than their slot's default ones.
 */
public class ArmorSetRenderer extends GeoArmorRenderer<AureliaArmorItem> {

    /* Extra bones: chest pieces hanging over the legs, and a leggings part
     * following the body. */
    @Nullable
    private GeoBone chestRightLeg;
    @Nullable
    private GeoBone chestLeftLeg;
    @Nullable
    private GeoBone legsBody;

    /** The model the extras above were resolved from: bones are re-queried only
     * when it changes (the cache hands the same baked model over and over). */
    @Nullable
    private BakedGeoModel extrasOf;

    public ArmorSetRenderer(String set) {
        // Each renderer owns its own Model, built for one set.
        super(new Model(set));
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    protected void grabRelevantBones(BakedGeoModel bakedModel) {
        super.grabRelevantBones(bakedModel);

        // This is a reference comparison. Bones missing from the model are stored as null, and
        // follow() skips them.
        if (this.extrasOf != bakedModel) {
            this.extrasOf = bakedModel;
            this.chestRightLeg = this.model.getBone("chestRightLeg").orElse(null);
            this.chestLeftLeg = this.model.getBone("chestLeftLeg").orElse(null);
            this.legsBody = this.model.getBone("legsBody").orElse(null);
        }
    }

    // ModelPart positions/rotations are Y-down body-model units while bones are
    // Y-up, so each pose is converted before it is applied.
    @Override
    protected void applyBaseTransformations(HumanoidModel<?> baseModel) {
        // Super runs first so the standard bones are posed before the extras copy the same parts.
        super.applyBaseTransformations(baseModel);

        // The leg pieces are shifted 2 units outward per side and given a base height of 12 before
        // the part's y is subtracted.
        follow(this.chestRightLeg, baseModel.f_102813_, 2.0f, 12.0f);
        follow(this.chestLeftLeg, baseModel.f_102814_, -2.0f, 12.0f);
        follow(this.legsBody, baseModel.f_102810_, 0.0f, 0.0f);
    }

    /** Copy a body part's rotation and position onto an extra bone, with a
     * fixed offset in model units. */
    private static void follow(@Nullable GeoBone bone, ModelPart part, float dx, float dy) {
        if (bone != null) {
            RenderUtils.matchModelPartRot(part, bone);
            // Y is negated to flip Y-down into Y-up. Example: part y 2 with dy 12 gives bone y 10.
            bone.updatePosition(part.f_104200_ + dx, dy - part.f_104201_, part.f_104202_);
        }
    }

    @Override
    protected void applyBoneVisibilityBySlot(EquipmentSlot currentSlot) {
        super.applyBoneVisibilityBySlot(currentSlot);

        // All three extras hide with the body part's visibility flag, not with the part they
        // follow, and each shows only in its own slot.
        setBoneVisible(this.chestRightLeg, currentSlot == EquipmentSlot.CHEST && this.f_102810_.f_104207_);
        setBoneVisible(this.chestLeftLeg, currentSlot == EquipmentSlot.CHEST && this.f_102810_.f_104207_);
        setBoneVisible(this.legsBody, currentSlot == EquipmentSlot.LEGS && this.f_102810_.f_104207_);
    }

    @Override
    protected void setAllBonesVisible(boolean visible) {
        // Keeps the extras in step whenever all bones are toggled together.
        super.setAllBonesVisible(visible);

        setBoneVisible(this.chestRightLeg, visible);
        setBoneVisible(this.chestLeftLeg, visible);
        setBoneVisible(this.legsBody, visible);
    }

    /** Per-set model: the set name decides which files to load. */
    static final class Model extends GeoModel<AureliaArmorItem> {
        private final ResourceLocation model;
        private final ResourceLocation texture;
        private final ResourceLocation animations;

        /**
         * Paths come straight from the set name. Example: set "x" loads geo/armor/x.geo.json,
         * textures/armor/x.png and animations/armor/x.animation.json.
         */
        Model(String set) {
            this.model = MelvaDexMod.id("geo/armor/" + set + ".geo.json");
            this.texture = MelvaDexMod.id("textures/armor/" + set + ".png");
            this.animations = MelvaDexMod.id("animations/armor/" + set + ".animation.json");
        }

        @Override
        public ResourceLocation getModelResource(AureliaArmorItem animatable) {
            return this.model;
        }

        @Override
        public ResourceLocation getTextureResource(AureliaArmorItem animatable) {
            return this.texture;
        }

        @Override
        public ResourceLocation getAnimationResource(AureliaArmorItem animatable) {
            return this.animations;
        }
    }
}
