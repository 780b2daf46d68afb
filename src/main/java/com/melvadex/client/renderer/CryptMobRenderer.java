/*
 * Renders the crypt mobs through GeckoLib with a shared CryptMobModel, and three factory methods
 * supply each figure's model name, second model argument and shadow size. Every instance adds an
 * auto-glowing layer and picks its render type from the texture alone. It also skips the death
 * rotation and multiplies GeckoLib's scale by the entity's own modelScale. The inherited f_114477_
 * is zeroed on frames where the mob reports isWaiting.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.model.CryptMobModel;
import com.melvadex.entity.crypt.CryptMob;
import com.melvadex.entity.crypt.HollowChoristerEntity;
import com.melvadex.entity.crypt.OssuaryCrawlerEntity;
import com.melvadex.entity.crypt.ReliquaryMimicEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** One renderer for the three Crypt figures; only the model + shadow size differ. */
public class CryptMobRenderer<T extends CryptMob> extends GeoEntityRenderer<T> {
    /**
     * The configured value, kept so m_7392_ can restore f_114477_ after a waiting frame set it to
     * zero.
     */
    private final float shadow;

    public CryptMobRenderer(EntityRendererProvider.Context ctx, CryptMobModel<T> model, float shadow) {
        super(ctx, model);
        this.shadow = shadow;
        // Seeds the inherited field so it holds the configured value before the first frame;
        // m_7392_ rewrites it every frame anyway.
        this.f_114477_ = shadow;
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    public static CryptMobRenderer<HollowChoristerEntity> chorister(EntityRendererProvider.Context ctx) {
        // The chorister passes eight Hanging entries named after robe, stole and censer bones;
        // their numbers go to CryptMobModel unchanged.
        return new CryptMobRenderer<>(ctx, new CryptMobModel<HollowChoristerEntity>(
            "choir_skeleton", "head",
                new CryptMobModel.Hanging("robe_f", 120, 0.90f, 34),
                new CryptMobModel.Hanging("robe_b", 120, 0.90f, 8),
                new CryptMobModel.Hanging("robe_r", 70, 0.70f, 20),
                new CryptMobModel.Hanging("robe_l", 70, 0.70f, 20),
                new CryptMobModel.Hanging("lappets", 80, 1.00f, 6),
                new CryptMobModel.Hanging("stole", 70, 0.80f, 30),
                new CryptMobModel.Hanging("censer_chain", 90, 1.00f, 40),
                new CryptMobModel.Hanging("censer", 70, 1.40f, 40)),
                0.40f);
    }

    public static CryptMobRenderer<OssuaryCrawlerEntity> crawler(EntityRendererProvider.Context ctx) {
        return new CryptMobRenderer<>(ctx, new CryptMobModel<>("ossuary_crawler", "head"), 0.50f);
    }

    public static CryptMobRenderer<ReliquaryMimicEntity> mimic(EntityRendererProvider.Context ctx) {
        // The mimic passes null where the other two pass "head".
        return new CryptMobRenderer<>(ctx, new CryptMobModel<>("reliquary_mimic", null), 0.60f);
    }

    @Override
    public RenderType getRenderType(T a, ResourceLocation tex, @Nullable MultiBufferSource src, float t) {
        return RenderType.m_110458_(tex);
    }

    @Override
    protected float getDeathMaxRotation(T a) {
        return 0F; // no death roll
    }

    @Override
    public void m_7392_(T e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        // No shadow while the mob is waiting.
        this.f_114477_ = e.isWaiting() ? 0F : shadow;
        // Set before delegating so the super call sees this frame's value; without the reset a mob
        // that stopped waiting would keep zero.
        super.m_7392_(e, yaw, pt, pose, buf, light);
    }

    @Override
    public void scaleModelForRender(float wScale, float hScale, PoseStack pose, T a, BakedGeoModel model,
                                    boolean reRender, float t, int light, int ov) {
        // Both axes are multiplied by modelScale, e.g. incoming scales of 1 with modelScale 1.5
        // give 1.5 for width and height.
        float x = a.modelScale();
        super.scaleModelForRender(wScale * x, hScale * x, pose, a, model, reRender, t, light, ov);
    }
}
