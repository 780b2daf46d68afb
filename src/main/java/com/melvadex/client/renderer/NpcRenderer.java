/*
 * Renders NPCs through GeckoLib, building the model, texture, animation and glowmask paths from
 * the entity's id and caching them per id. The Model adds a head look and a spring-driven sway of
 * "hang_" bones on top of the played animation, and keeps the spring state per entity between
 * frames. The main render skips NPCs without an id or a baked model and sets the shadow and light
 * for each frame. GeckoLib then draws the body with an alpha fade taken from the entity's phase.
 * The Glow layer re-renders the model full-bright with the glowmask, but only where that texture
 * exists.
 */
package com.melvadex.client.renderer;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.model.AdditiveBones;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.registry.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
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
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class NpcRenderer extends GeoEntityRenderer<NpcEntity> {
    // Every asset path is derived from "npc_<id>".
    private static final class Files {
        /**
         * Built once per id and shared by every NPC with that id; the glow location is always
         * built but is only used once the resource is found.
         */
        final ResourceLocation model, texture, animations, glow;
        /**
         * Null until the glow layer first looks the mask up, then the cached answer, so the lookup
         * runs once per id instead of every frame.
         */
        Boolean hasGlow;

        Files(String id) {
            model = MelvaDexMod.id("geo/npc_" + id + ".geo.json");
            texture = MelvaDexMod.id("textures/entity/npc_" + id + ".png");
            animations = MelvaDexMod.id("animations/npc_" + id + ".animation.json");
            glow = MelvaDexMod.id("textures/entity/npc_" + id + "_glowmask.png");
        }
    }

    /**
     * Static, so the cached paths and glow flags are shared by all renderer instances and outlive
     * any single NPC.
     */
    private static final Map<String, Files> FILES = new HashMap<>();

    private static Files files(NpcEntity e) {
        return FILES.computeIfAbsent(e.npcId(), Files::new);
    }

    /**
     * Per-entity spring state: fwd/side displacement, their velocities, and the time and body yaw
     * of the previous frame. A NaN lastTime marks a state that has not seen a frame yet.
     */
    private static final class Sway {
        float fwd, side, fwdV, sideV;
        float lastTime = Float.NaN, lastYaw;
    }

    private static final class Model extends GeoModel<NpcEntity> {
        /**
         * Weak keys let an entity's sway state go once nothing else references the entity, so
         * despawned NPCs do not pile up here.
         */
        private final Map<NpcEntity, Sway> sways = new WeakHashMap<>();

        @Override
        public ResourceLocation getModelResource(NpcEntity e) {
            return files(e).model;
        }

        @Override
        public ResourceLocation getTextureResource(NpcEntity e) {
            return files(e).texture;
        }

        @Override
        public ResourceLocation getAnimationResource(NpcEntity e) {
            return files(e).animations;
        }

        // Head look and trailing clothes, layered additively on top of the played animation.
        @Override
        public void setCustomAnimations(NpcEntity e, long instanceId, AnimationState<NpcEntity> state) {
            super.setCustomAnimations(e, instanceId, state);
            float pt = state.getPartialTick();
            float time = e.f_19797_ + pt;

            EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
            if (data != null) {
                // Bounds of 60 degrees for yaw and 30 for pitch, then 0.017453292 (π/180) turns
                // degrees into radians.
                float yaw = Mth.m_14036_(Mth.m_14177_(data.netHeadYaw()), -60.0F, 60.0F) * 0.017453292F;
                float pitch = Mth.m_14036_(data.headPitch(), -30.0F, 30.0F) * 0.017453292F;
                // The look is split across head, neck and chest.
                add("head", pitch * 0.60F, yaw * 0.55F, 0.0F);
                // With the head line, the shares sum to 0.80 of the pitch and 0.92 of the yaw; a
                // 40-degree yaw turns the head 22, the neck 10 and the chest 4.8 degrees.
                add("neck", pitch * 0.20F, yaw * 0.25F, 0.0F);
                add("chest", 0.0F, yaw * 0.12F, 0.0F);
            }

            // Trailing clothes: a damped spring driven by the motion in the body's frame
            // (forward and lateral components), with the body's turn rate adding a lateral push.
            // Integrated in sub-steps of at most half a tick.
            Sway s = sways.computeIfAbsent(e, k -> new Sway());
            // On the first frame dt is 0, which skips the integration loop; gaps are bounded at 3
            // ticks so a pause or lag spike cannot kick the spring.
            float dt = Float.isNaN(s.lastTime) ? 0.0F : Mth.m_14036_(time - s.lastTime, 0.0F, 3.0F);
            s.lastTime = time;
            float bodyYaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
            // Turn rate in degrees per tick, computed only when dt exceeds 1e-3 so that two frames
            // with the same time never divide by almost zero; bounded at ±30.
            float turn = dt > 1.0e-3F ? Mth.m_14036_(Mth.m_14177_(bodyYaw - s.lastYaw) / dt, -30.0F, 30.0F) : 0.0F;
            s.lastYaw = bodyYaw;
            float rad = bodyYaw * 0.017453292F;
            // Position change since the previous-tick fields, projected below onto the body's
            // forward and right axes using its yaw.
            double vx = e.m_20185_() - e.f_19854_, vz = e.m_20189_() - e.f_19856_;
            float fwd = Mth.m_14036_((float) (-Mth.m_14031_(rad) * vx + Mth.m_14089_(rad) * vz), -0.6F, 0.6F);
            // The turn adds turn·0.006 to the lateral target, which is at most 0.18 at the
            // 30-degrees-per-tick bound.
            float right = Mth.m_14036_((float) (-Mth.m_14089_(rad) * vx - Mth.m_14031_(rad) * vz), -0.6F, 0.6F)
                    + turn * 0.006F;
            // At least one step, so h never divides by zero; for example, dt 1.3 gives 3 steps of
            // about 0.433 each.
            float steps = Math.max(1, Mth.m_14167_(dt / 0.5F));
            for (int i = 0; i < steps && dt > 0; i++) {
                float h = dt / steps;
                // Velocity gains 0.30·h times the gap to the target and then decays by 0.86^h.
                // Because powers multiply, a whole tick always damps by 0.86 however it is split
                // into steps.
                s.fwdV = (s.fwdV + (fwd - s.fwd) * 0.30F * h) * (float) Math.pow(0.86F, h);
                s.sideV = (s.sideV + (right - s.side) * 0.30F * h) * (float) Math.pow(0.86F, h);
                s.fwd += s.fwdV * h;
                s.side += s.sideV * h;
            }
            // Counts the hang bones visited and serves only as a phase offset, so neighbouring
            // bones stir out of step.
            int i = 0;
            // Every "hang_" bone follows the spring; a trailing digit in its name makes it looser,
            // and a small per-bone stir keeps it moving at rest.
            for (CoreGeoBone bone : getAnimationProcessor().getRegisteredBones()) {
                String name = bone.getName();
                if (name.startsWith("hang_") && bone instanceof GeoBone g) {
                    i++;
                    char last = name.charAt(name.length() - 1);
                    // A trailing digit d gives 0.6 + 0.35·d, so "…1" gives 0.95 and "…4" gives
                    // 2.0; a name with no trailing digit gives 1.0.
                    float loose = Character.isDigit(last) ? 0.6F + (last - '0') * 0.35F : 1.0F;
                    float stir = Mth.m_14031_(time * 0.09F + i * 1.7F) * 1.1F * loose;
                    // Forward displacement becomes degrees: s.fwd 0.2 at loose 1.0 gives 22,
                    // inside the -12..55 bounds; the sign is flipped when applied below.
                    float x = Mth.m_14036_(s.fwd * 110.0F * loose, -12.0F, 55.0F) + stir;
                    // Sideways displacement maps at 90 degrees per unit, bounded at ±35, plus a
                    // small time-based wobble scaled by loose.
                    float z = Mth.m_14036_(-s.side * 90.0F * loose, -35.0F, 35.0F)
                            + Mth.m_14089_(time * 0.07F + i) * 0.6F * loose;
                    AdditiveBones.add(g, -x * 0.017453292F, 0.0F, z * 0.017453292F);
                }
            }
        }

        /**
         * Does nothing when the model has no bone of that name, so an NPC model may leave out
         * head, neck or chest.
         */
        private void add(String name, float x, float y, float z) {
            getBone(name).ifPresent(b -> AdditiveBones.add(b, x, y, z));
        }
    }

    // Full-bright re-render with the glow mask texture.
    // Optional per-npc: no *_glowmask.png, no layer.
    private static final class Glow extends GeoRenderLayer<NpcEntity> {
        Glow(GeoRenderer<NpcEntity> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, NpcEntity e, BakedGeoModel model, RenderType renderType,
                           MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                           int packedLight, int packedOverlay) {
            Files f = files(e);
            if (f.hasGlow == null) {
                // Checked once per id; an absent glowmask leaves hasGlow false, and the layer then
                // returns at once for every NPC with that id.
                f.hasGlow = Minecraft.m_91087_().m_91098_().m_213713_(f.glow).isPresent();
            }
            if (!f.hasGlow) {
                return;
            }
            RenderType glow = RenderType.m_110488_(f.glow);
            float a = fade(e, partialTick);
            // Full-bright packed light, with the phase fade applied to the colour multipliers
            // while alpha stays 1; actuallyRender passes this alpha through unchanged for
            // re-renders.
            getRenderer().reRender(model, poseStack, bufferSource, e, glow,
                    bufferSource.m_6299_(glow), partialTick, 0xF000F0, OverlayTexture.f_118083_,
                    a, a, a, 1.0F);
        }
    }

    public NpcRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        this.f_114477_ = 0.35F; // shadow radius
        // Halves the model's size.
        withScale(0.5F);
        addRenderLayer(new Glow(this));
    }

    /**
     * Phase 0 ramps in with progress, phase 2 ramps out, and any other phase is full: progress
     * 0.25 gives 0.25 in phase 0 and 0.75 in phase 2.
     */
    private static float fade(NpcEntity e, float partialTick) {
        return switch (e.phase()) {
            case 0 -> e.phaseProgress(partialTick);
            case 2 -> 1.0F - e.phaseProgress(partialTick);
            default -> 1.0F;
        };
    }

    @Override
    public RenderType getRenderType(NpcEntity e, ResourceLocation texture, @Nullable MultiBufferSource bufferSource,
                                    float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    protected float getDeathMaxRotation(NpcEntity e) {
        // Zero keeps the body from tipping over on death.
        return 0.0F;
    }

    @Override
    public void m_7392_(NpcEntity e, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        Files f = files(e);
        // Without an id or a baked model the NPC is not rendered at all.
        if (e.npcId().isEmpty() || !GeckoLibCache.getBakedModels().containsKey(f.model)) {
            return;
        }
        // Luminous NPCs get a block-light floor of 9; brighter light still wins.
        boolean luminous = e.style() == 1;
        // One renderer serves all NPCs, so the shadow radius is set again every frame: 0.35 for a
        // non-luminous NPC with an empty stance, none otherwise.
        this.f_114477_ = (!luminous && e.stance().isEmpty()) ? 0.35F : 0.0F;
        int light = luminous
                ? LightTexture.m_109885_(Math.max(LightTexture.m_109883_(packedLight), 9),
                        LightTexture.m_109894_(packedLight))
                : packedLight;
        super.m_7392_(e, entityYaw, partialTick, poseStack, bufferSource, light);

        // Luminous NPCs shed glow motes: a 5% roll per frame, scaled by the particle density setting.
        Minecraft mc = Minecraft.m_91087_();
        // At density 1 the 5% roll spawns a mote on about one frame in 20, so the mote rate rises
        // with the frame rate.
        if (luminous && mc.f_91073_ != null && !mc.m_91104_()
                && e.m_217043_().m_188501_() < 0.05F * VfxParticles.density()) {
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.GLOW, 0xFFE7A8, 0.5F),
                    e.m_20208_(0.5), e.m_20186_() + 0.2 + e.m_217043_().m_188500_() * 1.5,
                    e.m_20262_(0.5), 0.0, 0.012, 0.0);
        }
    }

    /**
     * The body pass multiplies the incoming alpha by the phase fade; the glow layer already puts
     * the fade into its colour, so fading it here as well would dim it twice.
     */
    @Override
    public void actuallyRender(PoseStack poseStack, NpcEntity e, BakedGeoModel model, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                               float partialTick, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        // Lifecycle fade via alpha; re-renders (the glow layer) keep the alpha they were given.
        super.actuallyRender(poseStack, e, model, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, red, green, blue,
                isReRender ? alpha : alpha * fade(e, partialTick));
    }
}
