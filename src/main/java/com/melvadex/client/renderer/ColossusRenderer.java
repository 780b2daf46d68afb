/*
 * Draws the colossus through GeckoLib and uses the bone walk to track world positions of key
 * points that drive client-side effects. During the walk, renderRecursively calls note, which
 * publishes anchor head and grip, fists, feet and core to Anchors, stamped with world time. After
 * the superclass draw, afterDrawn reads the foot anchors back to detect footfalls, each of which
 * plays a sound, sprays particles and shakes the screen. afterDrawn also starts a swing ribbon and
 * emits steam. m_7392_ must set baseInverse, origin and now before super so that note sees this
 * frame's values.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.fx.ScreenEffects;
import com.melvadex.client.model.ColossusModel;
import com.melvadex.client.vfx.VfxManager;
import com.melvadex.client.vfx.WaterEffects;
import com.melvadex.entity.colossus.TideboundColossusEntity;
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.RenderUtils;

public class ColossusRenderer extends GeoEntityRenderer<TideboundColossusEntity> {

    /**
     * Droplet colour for footfall splashes.
     */
    private static final int TIDE = 0x3CE0DC;
    /**
     * Per-entity footfall and ribbon state. Weak keys let an entry disappear once the entity is no
     * longer referenced elsewhere.
     */
    private final Map<TideboundColossusEntity, Feet> feet = new WeakHashMap<>();
    private Matrix4f baseInverse = new Matrix4f();
    private Vec3 origin = Vec3.f_82478_;
    /**
     * World time captured each frame. It stamps anchors and rate-limits steam and footsteps.
     */
    private long now;

    public ColossusRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ColossusModel());
        this.f_114477_ = 1.6F;
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(TideboundColossusEntity animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override
    protected float getDeathMaxRotation(TideboundColossusEntity animatable) {
        // Returning 0 turns off the death rotation, so the model does not tip over when it dies.
        return 0F;
    }

    @Override
    public Color getRenderColor(TideboundColossusEntity animatable, float partialTick, int packedLight) {
        // The warm tint needs both flag 64 and m_6084_. Flag 64 also gates steam in afterDrawn.
        return animatable.hasFlag(64) && animatable.m_6084_()
                ? Color.ofRGB(255, 226, 196) : Color.WHITE;
    }

    @Override
    public int getPackedOverlay(TideboundColossusEntity animatable, float u, float partialTick) {
        float v;
        // Example: f_20919_ = 61 at partial 0 gives (61-44)/34 = 0.5, so v = 0.25. Below 44 v
        // stays 0, and it peaks at 0.5 from 78. In the second branch, f_20916_ = 10 gives 0.55,
        // fading to 0 as the counter drops.
        if (animatable.f_20919_ > 0) v = 0.5F * Mth.m_14036_((animatable.f_20919_ + partialTick - 44F) / 34F, 0F, 1F);
        else if (animatable.f_20916_ > 0) v = 0.55F * Mth.m_14036_((animatable.f_20916_ - partialTick) / 10F, 0F, 1F);
        else v = 0F;
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(v), OverlayTexture.m_118096_(false));
    }

    @Override
    public void m_7392_(TideboundColossusEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The copy is inverted, not the live pose matrix, because JOML's invert mutates in place.
        this.baseInverse = new Matrix4f(poseStack.m_85850_().m_252922_()).invert();
        this.origin = entity.m_20318_(partialTick);
        this.now = entity.m_9236_().m_46467_();
        // Keep the block light at least 7 so the model never renders fully dark
        int boosted = Math.max(LightTexture.m_109883_(packedLight), 7);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource,
                LightTexture.m_109885_(boosted, LightTexture.m_109894_(packedLight)));
        // Runs after super so the foot anchors written during this frame's bone walk are already
        // present.
        afterDrawn(entity);
    }

    @Override
    public void renderRecursively(PoseStack poseStack, TideboundColossusEntity animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Skipping re-renders keeps each anchor written once per frame.
        if (!isReRender) {
            switch (bone.getName()) {
                case "anchor" -> {
                    // Offsets are in model pixels from the pivot: the head is 42 px and the grip
                    // 14 px along -Z.
                    note(poseStack, animatable, bone, "anchor_head", 0F, 0F, -42F);
                    note(poseStack, animatable, bone, "anchor_grip", 0F, 0F, -14F);
                }
                case "left_hand" -> note(poseStack, animatable, bone, "left_fist", 0F, -6F, 0F);
                case "right_hand" -> note(poseStack, animatable, bone, "right_fist", 0F, -6F, 0F);
                case "left_foot" -> note(poseStack, animatable, bone, "left_foot", 0F, -4F, -3F);
                case "right_foot" -> note(poseStack, animatable, bone, "right_foot", 0F, -4F, -3F);
                case "core" -> note(poseStack, animatable, bone, "core", 0F, 0F, -1F);
                default -> {
                }
            }
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /** Records the world position of a point offset from the bone pivot as a named anchor. */
    private void note(PoseStack poseStack, TideboundColossusEntity e, GeoBone bone, String name, float dx, float dy, float dz) {
        poseStack.m_85836_();
        RenderUtils.prepMatrixForBone(poseStack, bone);
        Matrix4f m = new Matrix4f(this.baseInverse).mul(poseStack.m_85850_().m_252922_());
        poseStack.m_85849_();
        // Pivot plus offset is divided by 16 to get blocks. For example, dz = -42 gives -2.625. w
        // = 1 lets the matrix translation apply.
        var p = m.transform(new Vector4f((bone.getPivotX() + dx) / 16F, (bone.getPivotY() + dy) / 16F, (bone.getPivotZ() + dz) / 16F, 1F));
        Anchors.put(e.m_19879_(), name, this.origin.m_82520_(p.x, p.y, p.z), this.now);
    }

    private void afterDrawn(TideboundColossusEntity e) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level or while paused, the method returns before state is created, so no effect
        // runs.
        if (mc.f_91073_ == null || mc.m_91104_()) return;
        Feet state = this.feet.computeIfAbsent(e, k -> new Feet());

        boolean swinging = e.hasFlag(16) && e.m_6084_();
        // A ribbon is added only on the false-to-true change of swinging, giving one ribbon per
        // swing.
        if (swinging && !state.ribbon) {
            VfxManager.add(new WaterEffects.SwingRibbon(e));
        }
        state.ribbon = swinging;

        // The ribbon bookkeeping above still runs when state is 0 or m_21224_ is true; only steam
        // and footfalls stop.
        if (e.getState() == 0 || e.m_21224_()) return;

        // Steam is emitted at most once per 2 ticks of world time. It rises 1.0 to 5.2 blocks and
        // spreads up to ±1.2 blocks horizontally.
        if (e.hasFlag(64) && this.now - state.lastSteam >= 2) {
            state.lastSteam = this.now;
            double rise = 1.0 + e.m_217043_().m_188501_() * 4.2;
            mc.f_91073_.m_7106_(ParticleTypes.f_123796_,
                    e.m_20185_() + (e.m_217043_().m_188501_() - 0.5) * 2.4, e.m_20186_() + rise,
                    e.m_20189_() + (e.m_217043_().m_188501_() - 0.5) * 2.4,
                    0, 0.06 + e.m_217043_().m_188501_() * 0.05, 0);
        }

        // A footfall is a foot rising above the lift threshold and then dropping back near the ground
        String[] names = {"left_foot", "right_foot"};
        for (int i = 0; i < 2; i++) {
            // A null anchor skips that foot for this frame.
            Vec3 foot = Anchors.get(e.m_19879_(), names[i], this.now, 2L);
            if (foot == null) continue;
            // Hysteresis: rising above 0.34 arms the foot, and dropping below 0.14 fires the
            // footfall. Heights in between change nothing. Example: heights 0.4, 0.2, 0.1 give one
            // footfall, at 0.1.
            double h = foot.f_82480_ - e.m_20186_();
            if (h > 0.34) state.lifted[i] = true;
            else if (h < 0.14 && state.lifted[i]) {
                state.lifted[i] = false;
                // lastStep is shared by both feet, allowing at most one footfall per 3 ticks. A
                // suppressed step still clears lifted.
                if (this.now - state.lastStep >= 3) {
                    state.lastStep = this.now;
                    footfall(mc, e, foot);
                }
            }
        }
    }

    private void footfall(Minecraft mc, TideboundColossusEntity e, Vec3 at) {
        // Pitch varies from 0.85 to 1.10.
        float pitch = 0.85F + e.m_217043_().m_188501_() * 0.25F;
        mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.COLOSSUS_STEP.get(),
                SoundSource.HOSTILE, 1.6F, pitch, false);
        // Twelve droplets sit in a ring of radius 0.6, one every 30 degrees, moving outward at
        // 0.16. They spawn at the entity's height plus 0.15, not at the foot's height.
        for (int i = 0; i < 12; i++) {
            float ang = 6.2831855F * i / 12F;
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.DROPLET, TIDE, 1F),
                    at.f_82479_ + net.minecraft.util.Mth.m_14089_(ang) * 0.6, e.m_20186_() + 0.15,
                    at.f_82481_ + net.minecraft.util.Mth.m_14031_(ang) * 0.6,
                    net.minecraft.util.Mth.m_14089_(ang) * 0.16, 0.22 + e.m_217043_().m_188501_() * 0.10,
                    net.minecraft.util.Mth.m_14031_(ang) * 0.16);
        }
        // Four slow foam particles are scattered within ±0.6 blocks of the foot.
        for (int i = 0; i < 4; i++) {
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.FOAM, 0xEEFFFF, 1F),
                    at.f_82479_ + (e.m_217043_().m_188501_() - 0.5) * 1.2, e.m_20186_() + 0.1,
                    at.f_82481_ + (e.m_217043_().m_188501_() - 0.5) * 1.2, 0, 0.01, 0);
        }
        if (mc.f_91074_ != null) {
            double dist = mc.f_91074_.m_20182_().m_82554_(at);
            // Shake falls to 0 at 22 blocks or more. Example: dist 11 gives 0.5^1.3 ≈ 0.406, times
            // 0.75 ≈ 0.305.
            ScreenEffects.addShake((float) (0.75 * Math.pow(net.minecraft.util.Mth.m_14008_(1.0 - dist / 22.0, 0, 1), 1.3)), 6);
        }
    }

    /**
     * lifted is indexed 0 for the left foot and 1 for the right, matching names in afterDrawn.
     * lastStep and lastSteam are world-time stamps that start at 0.
     */
    private static final class Feet {
        final boolean[] lifted = new boolean[2];
        boolean ribbon;
        long lastStep;
        long lastSteam;
    }
}
