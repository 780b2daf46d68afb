/*
 * Draws the Isvard entity through GeckoLib with a raised minimum block light and a fading hurt
 * overlay, and adds snow, frost, footstep and lantern effects around it. While the model is drawn,
 * selected bone positions are turned into world-space points and stored in Anchors under the
 * entity id, stamped with the level game time. The effect code reads those points back. The entry
 * method must save the base pose inverse, the interpolated origin and the time before the super
 * draw, because note uses all three for every bone. After drawing, afterDrawn reads the anchors
 * back, keeping per-entity timers in a weak map. It also adds a swing trail and, once per entity,
 * a LanternLight that VfxManager ticks and renders.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.model.IsvardModel;
import com.melvadex.client.vfx.CWRenderTypes;
import com.melvadex.client.vfx.GraveEffects;
import com.melvadex.client.vfx.VfxContext;
import com.melvadex.client.vfx.VfxDraw;
import com.melvadex.client.vfx.VfxEffect;
import com.melvadex.client.vfx.VfxManager;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.client.vfx.VfxTextures;
import com.melvadex.entity.combat.Anchors;
import com.melvadex.entity.isvard.IsvardEntity;
import com.melvadex.network.VfxPacket;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.VfxKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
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
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.RenderUtils;

/** Client-side visuals for Isvard: staff lantern, snow and frost.
 *  Bone positions are recorded as anchors for other effects to read. */
public class IsvardRenderer extends GeoEntityRenderer<IsvardEntity> {

    /**
     * Packed 0xRRGGBB colours; crowned entities get GREEN and VIOLET where the others use PALE or
     * TEAL.
     */
    private static final int TEAL = 0x8FE9F2, PALE = 0xDFF6FF, DEEP = 0x1B3A5C,
            GREEN = 0x5CFFB0, VIOLET = 0xB07CFF;

    /** Per-entity effect state: lifted feet, active trail, spawned lantern and effect timers. */
    private static final class Marks {
        /**
         * Index 0 is the left foot and index 1 the right, matching the feet array in afterDrawn;
         * an entry is set while the foot is above 0.18 and cleared when it comes back down.
         */
        final boolean[] lifted = new boolean[2];
        /**
         * Swing state from the previous frame, so a Trail is added only when swinging turns from
         * false to true.
         */
        boolean trail;
        /** Whether the lantern light has been spawned. */
        boolean lantern;
        /**
         * Game times of the last footstep, mote batch and breath; starting at 0 means the first
         * check passes once the game time reaches the interval.
         */
        long lastStep;
        long lastMote;
        long lastBreath;
    }

    /**
     * Keyed weakly by entity, so an entry goes away once nothing else holds the entity.
     */
    private final Map<IsvardEntity, Marks> marks = new WeakHashMap<>();

    /** Inverse of the entity's base pose, to bring bone positions back to entity space. */
    private Matrix4f baseInverse = new Matrix4f();
    /** Interpolated entity position this frame. */
    private Vec3 origin = Vec3.f_82478_;
    /** Level game time of the current frame, used as the anchor timestamp. */
    private long now;

    public IsvardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new IsvardModel());
        this.f_114477_ = 0.9f;
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(IsvardEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override
    protected float getDeathMaxRotation(IsvardEntity animatable) {
        // No death tilt.
        return 0f;
    }

    /** White hurt flash that fades over the hurt time; none while dying. */
    @Override
    public int getPackedOverlay(IsvardEntity animatable, float u, float partialTick) {
        // Only while f_20919_ <= 0 and f_20916_ > 0; for example f_20916_ = 6 at partialTick 0.5
        // gives 0.5 * (5.5 / 10) = 0.275, and the value tops out at 0.5 when the counter is 10 or
        // more.
        float t = animatable.f_20919_ <= 0 && animatable.f_20916_ > 0
                ? 0.5f * Mth.m_14036_((animatable.f_20916_ - partialTick) / 10.0f, 0.0f, 1.0f)
                : 0.0f;
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(t), OverlayTexture.m_118096_(false));
    }

    /** Draws nothing while flag 1024 or 512 is set; while flag 16 is set only snow is shed. */
    @Override
    public void m_7392_(IsvardEntity gecko, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        // Set before the early returns so that note and afterDrawn stamp anchors with this frame's
        // time.
        now = gecko.m_9236_().m_46467_();
        // Returning here means no bones are walked, so no anchors are written this frame.
        if (gecko.hasFlag(1024) || gecko.hasFlag(512)) return;
        if (gecko.hasFlag(16)) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null && !mc.m_91104_()) {
                // Roughly half of frames at density 1, fewer at lower density.
                if (gecko.m_217043_().m_188501_() < 0.5f * VfxParticles.density()) {
                    mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.SNOWFLAKE, PALE, 0.9f),
                            gecko.m_20208_(0.8), gecko.m_20186_() + gecko.m_217043_().m_188500_() * 3.4,
                            gecko.m_20262_(0.8), 0.0, -0.01, 0.0);
                }
            }
            // Skips the model draw and afterDrawn, so no anchors, trail, lantern or timer updates
            // happen while flag 16 is set.
            return;
        }
        // Base pose, so anchors can be read back in world space.
        baseInverse = new Matrix4f(poseStack.m_85850_().m_252922_()).invert();
        origin = gecko.m_20318_(partialTick);
        // Keep a minimum block light so he is never fully dark.
        int block = Math.max(LightTexture.m_109883_(packedLight), gecko.isCrowned() ? 10 : 7);
        super.m_7392_(gecko, entityYaw, partialTick, poseStack, bufferSource,
                LightTexture.m_109885_(block, LightTexture.m_109894_(packedLight)));
        // Runs after the super call so the anchors written during this frame's bone walk are
        // already stored with timestamp now.
        afterDrawn(gecko);
    }

    @Override
    public void renderRecursively(PoseStack poseStack, IsvardEntity animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        // Only the first pass records anchors, so a re-render does not write them a second time in
        // the same frame.
        if (!isReRender) {
            switch (bone.getName()) {
                // Offsets are in model pixels and are added to the bone pivot before note divides
                // by 16.
                case "staff_head" -> note(poseStack, animatable, bone, "lantern", 0f, 0f, -3.5f);
                case "staff" -> {
                    note(poseStack, animatable, bone, "staff_tip", 0f, 0f, -50f);
                    note(poseStack, animatable, bone, "staff_mid", 0f, 0f, -22f);
                }
                case "left_foot" -> note(poseStack, animatable, bone, "left_foot", 0f, -2f, -1f);
                case "right_foot" -> note(poseStack, animatable, bone, "right_foot", 0f, -2f, -1f);
                case "head" -> {
                    note(poseStack, animatable, bone, "crown", 0f, 16f, -2f);
                    note(poseStack, animatable, bone, "face", 0f, 1f, -8f);
                }
                default -> { }
            }
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Pushes the stack and applies the bone's transform, then multiplies baseInverse by the result
     * to get the bone's placement relative to the entity's base pose. It pops afterwards so the
     * following draw sees an unchanged stack.
     */
    private void note(PoseStack poseStack, IsvardEntity e, GeoBone bone, String name,
                      float dx, float dy, float dz) {
        poseStack.m_85836_();
        RenderUtils.prepMatrixForBone(poseStack, bone);
        Matrix4f m = new Matrix4f(baseInverse).mul(poseStack.m_85850_().m_252922_());
        poseStack.m_85849_();
        // The pivot plus offset in blocks, for example a pivot z of 0 with -50 becomes -3.125
        // before the transform.
        Vector4f p = m.transform(new Vector4f((bone.getPivotX() + dx) / 16f,
                (bone.getPivotY() + dy) / 16f, (bone.getPivotZ() + dz) / 16f, 1f));
        // The transformed point is relative to the entity, so origin is added to place it in the
        // world.
        Anchors.put(e.m_19879_(), name, origin.m_82520_(p.x, p.y, p.z), now);
    }

    /** Client-side effects after drawing: lantern, swing trail, snow, breath and footsteps. */
    private void afterDrawn(IsvardEntity e) {
        Minecraft mc = Minecraft.m_91087_();
        // No effects and no timer updates while the level is null or m_91104_ is true.
        if (mc.f_91073_ == null || mc.m_91104_()) return;
        Marks state = marks.computeIfAbsent(e, key -> new Marks());

        // The lantern flag is never reset, so each Marks entry adds exactly one LanternLight, and
        // only once m_6084_ is true.
        if (!state.lantern && e.m_6084_()) {
            state.lantern = true;
            VfxManager.add(new LanternLight(e));
        }
        boolean swinging = e.hasFlag(64) && e.m_6084_();
        if (swinging && !state.trail) {
            VfxManager.add(new GraveEffects.Trail(e, "staff_tip", "staff_mid", 64,
                    e.isCrowned() ? GREEN : PALE, e.isCrowned() ? VIOLET : TEAL,
                    false));
        }
        // Updated on every frame, including frames without a swing, so the next swing adds a fresh
        // Trail.
        state.trail = swinging;
        if (e.isDormant()) {
            // While dormant, only about one frame in four gets the effects below.
            if (e.m_217043_().m_188503_(4) != 0) return;
        }

        // Ambient snow, the occasional glint and, when crowned, aurora motes from the crown.
        RandomSource r = e.m_217043_();
        float density = VfxParticles.density();
        // Gates the batch by game ticks rather than frames, so it runs at most once every 2 ticks
        // whatever the frame rate.
        if (now - state.lastMote >= 2) {
            state.lastMote = now;
            if (r.m_188501_() < 0.3f * density) {
                mc.f_91073_.m_7106_(ModParticles.opts(r.m_188499_() ? ModParticles.PIXEL_SNOW : ModParticles.SNOWFLAKE, PALE, 0.8f),
                        e.m_20208_(0.7), e.m_20186_() + 0.6 + r.m_188500_() * 2.6, e.m_20262_(0.7),
                            (r.m_188500_() - 0.5) * 0.02, -0.02, (r.m_188500_() - 0.5) * 0.02);
            }
            if (r.m_188501_() < 0.12f * density) {
                mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.RIME_GLINT, PALE, 1.0f),
                        e.m_20208_(0.6), e.m_20186_() + 0.4 + r.m_188500_() * 3.0, e.m_20262_(0.6),
                        0.0, 0.0, 0.0);
            }
            // Looked up only when crowned, and only anchors stamped within 2 ticks of now count.
            Vec3 crown = e.isCrowned() ? Anchors.get(e.m_19879_(), "crown", now, 2L) : null;
            if (crown != null && r.m_188501_() < 0.8f * density) {
                // One in three picks is GLOW and the rest AURORA_MOTE, with a random GREEN or
                // VIOLET colour; they rise at 0.03 to 0.06 per tick.
                mc.f_91073_.m_7106_(ModParticles.opts(r.m_188503_(3) == 0 ? ModParticles.GLOW : ModParticles.AURORA_MOTE, r.m_188499_() ? GREEN : VIOLET, 0.9f),
                        crown.f_82479_ + (r.m_188500_() - 0.5) * 1.8,
                        crown.f_82480_ + (r.m_188500_() - 0.3) * 0.9,
                        crown.f_82481_ + (r.m_188500_() - 0.5) * 0.6, 0.0,
                        0.03 + r.m_188500_() * 0.03, 0.0);
            }
        }

        // Once m_21224_ is true, ambient motes still run but breath and footsteps stop.
        if (e.m_21224_()) return;
        // Frost breath from the face, more often while flag 1 is set.
        if (now - state.lastBreath >= (e.hasFlag(1) ? 26 : 64)) {
            state.lastBreath = now;
            Vec3 face = Anchors.get(e.m_19879_(), "face", now, 2L);
            if (face != null) {
                // Direction built from 0 and f_20883_, then scaled to 0.035 per tick.
                Vec3 f = Vec3.m_82498_(0f, e.f_20883_).m_82490_(0.035);
                // The count is Math.round(3 * density): 3 at density 1, 2 at 0.5 and 0 below about
                // 0.17. Puff i is larger and faster, so puff 2 has scale 0.8 and speed times 1.8.
                for (int i = 0; i < Math.round(3 * density); i++) {
                    mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.FROST_MIST, PALE, 0.5f + i * 0.15f),
                            face.f_82479_, face.f_82480_ - 0.1, face.f_82481_, f.f_82479_ * (1 + i * 0.4),
                            -0.004, f.f_82481_ * (1 + i * 0.4));
                }
            }
        }
        // No footsteps while crowned.
        if (e.isCrowned()) return;
        // Footstep sound and snow when a lifted foot comes back down.
        String[] feet = {"left_foot", "right_foot"};
        for (int i = 0; i < feet.length; i++) {
            Vec3 foot = Anchors.get(e.m_19879_(), feet[i], now, 2L);
            if (foot == null) continue;
            // Height of the foot above the entity's y; the gap between 0.18 and 0.08 keeps small
            // jitter near one threshold from firing repeated steps.
            double height = foot.f_82480_ - e.m_20186_();
            if (height > 0.18) {
                state.lifted[i] = true;
            } else if (height < 0.08 && state.lifted[i]) {
                // Cleared even when the step below is throttled, so a throttled landing is dropped
                // rather than delayed.
                state.lifted[i] = false;
                // At most one step every four ticks, and only on the ground.
                if (now - state.lastStep < 4 || !e.m_20096_()) continue;
                // One timer for both feet, so left and right landings within 4 ticks give a single
                // step.
                state.lastStep = now;
                mc.f_91073_.m_7785_(foot.f_82479_, foot.f_82480_, foot.f_82481_,
                        ModSounds.ISVARD_STEP.get(), SoundSource.HOSTILE, 0.8f,
                        0.85f + r.m_188501_() * 0.25f, false);
                for (int k = 0; k < Math.round(3 * density); k++) {
                    mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.SNOWFLAKE, PALE, 0.5f),
                            foot.f_82479_ + (r.m_188500_() - 0.5) * 0.5, foot.f_82480_ + 0.05,
                            foot.f_82481_ + (r.m_188500_() - 0.5) * 0.5, (r.m_188500_() - 0.5) * 0.04,
                            0.03, (r.m_188500_() - 0.5) * 0.04);
                }
            }
        }
    }

    /** Staff lantern glow: follows the lantern anchor, dims while dormant and brightens
     *  while flag 256 or 128 is set. */
    private static final class LanternLight extends VfxEffect {
        private final IsvardEntity owner;
        /**
         * glowO holds the previous tick's value so render can interpolate between the two.
         */
        private float glow = 0.5f, glowO = 0.5f;

        LanternLight(IsvardEntity owner) {
            super(new VfxPacket(VfxKind.FLASH,
                    owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), new float[0],
                    TEAL, DEEP, 4000, owner.m_19879_(), 0));
            this.owner = owner;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Follows the owner's position each tick.
            x = owner.m_20185_();
            y = owner.m_20186_();
            z = owner.m_20189_();
            glowO = glow;
            // Priority order: dormant first, then flag 256, then flag 128.
            float want = owner.isDormant() ? 0.3f
                    : owner.hasFlag(256) ? 1.6f
                    : owner.hasFlag(128) ? 1.3f
                    : 0.6f;
            // Rises at most 0.12 and falls at most 0.08 per tick; going from 0.6 to 1.6 takes 9
            // ticks (8 × 0.12 reaches 1.56, then a final 0.04).
            glow += Mth.m_14036_(want - glow, -0.08f, 0.12f);
            // Returns true once m_213877_ is true or flag 512 is set; flag 512 also stops the
            // entity from being drawn at all.
            return owner.m_213877_() || owner.hasFlag(512);
        }

        @Override
        public void render(VfxContext ctx) {
            // Hidden in the same cases where the entity draws nothing or only sheds snow, and also
            // when the state is 5.
            if (owner.hasFlag(16) || owner.hasFlag(1024) || owner.getState() == 5)
                return;
            // Allows only a 1-tick-old anchor, so the glow disappears on frames where the model
            // was not drawn.
            Vec3 at = Anchors.get(owner.m_19879_(), "lantern", ctx.level.m_46467_(), 1L);
            if (at == null) return;
            float time = ctx.level.m_46467_() + ctx.partialTick;
            // Interpolated glow with a flicker factor between 0.84 and 1.0.
            float g = Mth.m_14179_(ctx.partialTick, glowO, glow)
                    * (0.92f + 0.08f * Mth.m_14031_(time * 0.6f));
            boolean crowned = owner.isCrowned();
            int core = crowned ? GREEN : TEAL, halo = crowned ? VIOLET : TEAL;
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), at,
                    1.5f * g, 0f, halo, 0.55f);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), at,
                    0.7f * g, time * 0.02f, core, 0.9f);
            // For example, g = 1.5 draws a flare of size 2.1 with alpha 0.7, made half white.
            if (g > 1.0f) // extra whitened flare when brighter than normal
                VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), at,
                        1.4f * g, -time * 0.05f, VfxDraw.whiten(core, 0.5f), (g - 1.0f) * 1.4f);
        }
    }
}
