package com.melvadex.client.renderer;

import com.melvadex.client.model.HuntressModel;
import com.melvadex.client.vfx.CWRenderTypes;
import com.melvadex.client.vfx.GraveEffects;
import com.melvadex.client.vfx.VfxContext;
import com.melvadex.client.vfx.VfxDraw;
import com.melvadex.client.vfx.VfxEffect;
import com.melvadex.client.vfx.VfxManager;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.client.vfx.VfxTextures;
import com.melvadex.entity.combat.Anchors;
import com.melvadex.entity.huntress.ScarletHuntressEntity;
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
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.RenderUtils;

public class HuntressRenderer extends GeoEntityRenderer<ScarletHuntressEntity> {

    private static final int RED = 0xE01828;
    private static final int DEEP = 0x4A0408;
    private static final int PALE = 0xFFB0A0;
    private static final int MIST = 0x6E1420;

    /** Weak-keyed transient state — no NBT for any of this, it self-collects with the entity. */
    private final Map<ScarletHuntressEntity, Marks> marks = new WeakHashMap<>();

    // render-pass scratch: the inverse of the entity's base pose, used to bring bone positions
    // back into the entity frame
    private Matrix4f baseInverse = new Matrix4f();
    /**
     * Render-pass scratch shared by every huntress this renderer draws. It must be set in m_7392_
     * before note() runs from renderRecursively.
     */
    private Vec3 origin = Vec3.f_82478_;
    private long now;

    /** Per-entity client state: foot lift for step sounds, spawned effects, rate limits. */
    private static final class Marks {
        /**
         * Index 0 is the left foot and 1 the right, matching the feet array in afterDrawn.
         */
        final boolean[] lifted = new boolean[2];
        boolean trail;
        boolean string;
        long lastStep;
        long lastLeak;
    }

    public HuntressRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HuntressModel());
        this.f_114477_ = 0.5F;
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(ScarletHuntressEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    /** No death tilt: the body does not topple over while dying. */
    @Override
    protected float getDeathMaxRotation(ScarletHuntressEntity animatable) {
        return 0F;
    }

    /** A softened, fading white hurt flash instead of the vanilla red one; none while dying. */
    @Override
    public int getPackedOverlay(ScarletHuntressEntity entity, float u, float partialTick) {
        // The flash appears only while f_20919_ is not positive. Strength is half of
        // clamp((f_20916_ − partialTick) / 10). For example, 7 at partialTick 0.5 gives 0.5 × 0.65
        // = 0.325. Values of 10.5 or more stay at the 0.5 cap.
        float white = entity.f_20919_ <= 0 && entity.f_20916_ > 0
                ? 0.5F * Mth.m_14036_((entity.f_20916_ - partialTick) / 10F, 0F, 1F) : 0F;
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(white), OverlayTexture.m_118096_(false));
    }

    /** Greyish tint while flag 1024 is set. */
    @Override
    public Color getRenderColor(ScarletHuntressEntity entity, float partialTick, int packedLight) {
        return entity.hasFlag(1024)
                ? Color.ofRGB(0xAA, 0xA0, 0xA4) : Color.WHITE;
    }

    @Override
    public void m_7392_(ScarletHuntressEntity entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        // Set before the early return and before any bone is drawn, because note() and the rate
        // limits stamp with it.
        now = entity.m_9236_().m_46467_();

        // This path skips baseInverse, origin and afterDrawn. No anchors are refreshed, no
        // bowstring is added, no trail starts, and no leaks or steps happen.
        if (entity.hasFlag(128)) {
            // the model is not drawn; only smoke rises where the body stands
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null && !mc.m_91104_()
                    && entity.m_217043_().m_188501_() < 0.4F * VfxParticles.density()) {
                mc.f_91073_.m_7106_(
                        ModParticles.opts(ModParticles.SMOKE, MIST, 0.9F),
                        entity.m_20208_(0.6), entity.m_20186_() + entity.m_217043_().m_188500_() * 2.4,
                        entity.m_20262_(0.6), 0, 0.02, 0);
            }
            return;
        }

        // Captured before super draws, while the stack holds only the base pose. It is copied
        // first because JOML's invert() changes the matrix in place, and note() depends on this
        // inverse.
        baseInverse = new Matrix4f(pose.m_85850_().m_252922_()).invert();
        origin = entity.m_20318_(partialTick);

        // floor the block light so the model stays visible; a bit brighter while bleeding
        int block = Math.max(LightTexture.m_109883_(light), entity.isBleeding() ? 9 : 6);
        // The floor is 6 normally and 9 while bleeding, with sky light kept. Block 4 becomes 6 or
        // 9; block 12 stays 12.
        super.m_7392_(entity, entityYaw, partialTick, pose, buffer,
                LightTexture.m_109885_(block, LightTexture.m_109894_(light)));
        afterDrawn(entity);
    }

    /** Records anchor points (blade, feet, hands, bowstring, crown) for the effects while the bones are drawn. */
    @Override
    public void renderRecursively(PoseStack pose, ScarletHuntressEntity animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource buffer, VertexConsumer bufferPhys,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        // Only the first pass records anchors, so re-renders from layers don't note the same bones
        // again.
        if (!isReRender) {
            switch (bone.getName()) {
                case "blade" -> {
                    // Offsets are model pixels from the pivot. The tip is 19.5 pixels along −z
                    // (about 1.22 blocks), and the base is 3 pixels along −z.
                    note(pose, animatable, bone, "blade_tip", 0, -0.5F, -19.5F);
                    note(pose, animatable, bone, "blade_base", 0, -0.5F, -3);
                }
                case "left_foot" -> note(pose, animatable, bone, "left_foot", 0, -2, -1);
                case "right_foot" -> note(pose, animatable, bone, "right_foot", 0, -2, -1);
                case "left_hand" -> note(pose, animatable, bone, "wrist", 0, 0, 0);
                case "right_hand" -> note(pose, animatable, bone, "nock", 0, -1.5F, 0);
                case "string_u" -> note(pose, animatable, bone, "string_u", 0, 0, 0);
                case "string_l" -> note(pose, animatable, bone, "string_l", 0, 0, 0);
                default -> {}
            }
            // Outside the switch. The crown sits 9 pixels along +y (0.5625 blocks) and 1 along −z
            // from the head pivot.
            if ("head".equals(bone.getName())) {
                note(pose, animatable, bone, "crown", 0, 9, -1);
            }
        }
        super.renderRecursively(pose, animatable, bone, renderType, buffer, bufferPhys,
                isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /** Hand the anchor table this bone's latest position: forward kinematics on the pose
     *  stack, folded back into the entity frame through the matrix captured at the top of
     *  the pass, then offset by the entity's position. */
    private void note(PoseStack pose, ScarletHuntressEntity e, GeoBone bone, String name,
                      float lx, float ly, float lz) {
        pose.m_85836_();
        RenderUtils.prepMatrixForBone(pose, bone);      // parent chain → this bone's pivot frame
        // Order matters: the inverse on the left removes the base pose, leaving the bone transform
        // in the entity frame.
        Matrix4f m = new Matrix4f(baseInverse).mul(pose.m_85850_().m_252922_());
        pose.m_85849_();
        // GeckoLib's model space is in 1/16 block units
        Vector4f p = m.transform(new Vector4f(
                (bone.getPivotX() + lx) / 16F,
                (bone.getPivotY() + ly) / 16F,
                (bone.getPivotZ() + lz) / 16F, 1F));
        // Stamped with this pass's time, which is how anchor readers judge freshness.
        Anchors.put(e.m_19879_(), name, origin.m_82520_(p.x(), p.y(), p.z()), now);
    }

    /** Client-side extras after the model is drawn: bowstring, blade trail, bleeding and step sounds. */
    private void afterDrawn(ScarletHuntressEntity e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91104_()) return;

        Marks m = marks.computeIfAbsent(e, k -> new Marks());
        // string stays true for as long as this Marks entry lives, so one entity never gets a
        // second bowstring.
        if (!m.string && e.m_6084_()) {
            m.string = true;
            VfxManager.add(new Bowstring(e));
        }
        // start a blade trail on the rising edge of a swing
        boolean swinging = e.hasFlag(256) && e.m_6084_();
        // A trail starts only on the false-to-true edge, so holding flag 256 adds one trail.
        // Bleeding selects RED and DEEP plus the final true argument.
        if (swinging && !m.trail) {
            VfxManager.add(new GraveEffects.Trail(e, "blade_tip", "blade_base", 256,
                    e.isBleeding() ? 0xE01828 : 0xD8D0D4, e.isBleeding() ? 0x4A0408 : 0x4A3A40,
                    e.isBleeding()));
        }
        // Updated every frame before the early returns below, so the edge stays tracked while
        // dormant or under flag 1024.
        m.trail = swinging;

        if (e.hasFlag(1024) || e.isDormant()) return;
        // At most one leak roll per 2 world ticks, however many frames are drawn in between.
        if (now - m.lastLeak >= 2) {
            m.lastLeak = now;
            leak(mc, e);
        }

        // footsteps: a foot that was lifted and comes back down plays a step sound
        if (e.m_21224_()) return;
        String[] feet = {"left_foot", "right_foot"};
        for (int i = 0; i < 2; i++) {
            Vec3 f = Anchors.get(e.m_19879_(), feet[i], now, 2);
            if (f == null) continue;
            double rise = f.f_82480_ - e.m_20186_();
            // Hysteresis: a foot arms above 0.16 and lands below 0.07. Movement between those
            // values changes nothing.
            if (rise > 0.16) m.lifted[i] = true;
            else if (rise < 0.07 && m.lifted[i]) {
                m.lifted[i] = false;
                // Landing always disarms the foot. The sound also needs 3 ticks since the last
                // step, a gap shared by both feet, and m_20096_. Both feet landing together play
                // one sound.
                if (now - m.lastStep >= 3 && e.m_20096_()) {
                    m.lastStep = now;
                    // Pitch ranges from 0.9 to 1.2.
                    mc.f_91073_.m_7785_(f.f_82479_, f.f_82480_, f.f_82481_, ModSounds.HUNTRESS_STEP.get(),
                            SoundSource.HOSTILE, 0.5F, 0.9F + e.m_217043_().m_188501_() * 0.3F, false);
                }
            }
        }
    }

    /** Client-only particles off the bone anchors, rate scaled by the global density setting.
     *  Embers drip from the wrist (more often while bleeding); while bleeding, embers also
     *  rise from the crown and smoke rises around the body. */
    private void leak(Minecraft mc, ScarletHuntressEntity e) {
        RandomSource r = e.m_217043_();
        float den = VfxParticles.density();

        Vec3 wrist = Anchors.get(e.m_19879_(), "wrist", now, 2);
        // Chance is 0.7 while bleeding, else 0.2, times density. For example, density 0.5 while
        // bleeding gives 0.35. A missing wrist anchor skips the drip.
        if (wrist != null && r.m_188501_() < (e.isBleeding() ? 0.7F : 0.2F) * den) {
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.EMBER, RED, 0.6F),
                    wrist.f_82479_, wrist.f_82480_, wrist.f_82481_, (r.m_188500_() - 0.5) * 0.02, -0.02,
                    (r.m_188500_() - 0.5) * 0.02);
        }
        if (!e.isBleeding()) return;
        Vec3 crown = Anchors.get(e.m_19879_(), "crown", now, 2);
        // Pale when flag 2048 is set. Spread is ±0.25 horizontally and up to 0.5 upward.
        if (crown != null && r.m_188501_() < 0.6F * den) {
            mc.f_91073_.m_7106_(
                    ModParticles.opts(ModParticles.EMBER, e.hasFlag(2048) ? PALE : RED, 0.8F),
                    crown.f_82479_ + (r.m_188500_() - 0.5) * 0.5, crown.f_82480_ + r.m_188500_() * 0.5,
                    crown.f_82481_ + (r.m_188500_() - 0.5) * 0.5, 0, 0.03 + r.m_188500_() * 0.03, 0);
        }
        // Body smoke rolls separately from the crown, so both can spawn in one call.
        if (r.m_188501_() < 0.35F * den) {
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.SMOKE, MIST, 0.7F),
                    e.m_20208_(0.5), e.m_20186_() + r.m_188500_() * 0.6, e.m_20262_(0.5), 0, 0.01, 0);
        }
    }

    /** The bowstring beam between the string anchors; while flag 64 is set it is drawn
     *  through the nock. Follows the owner and retires once the body is removed or long dead. */
    private static final class Bowstring extends VfxEffect {
        private final ScarletHuntressEntity owner;

        Bowstring(ScarletHuntressEntity owner) {
            super(new VfxPacket(VfxKind.THREAD, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                    new float[0], RED, PALE, 4000, owner.m_19879_(), 0));
            this.owner = owner;
        }

        @Override
        public boolean tick(ClientLevel level) {
            x = owner.m_20185_();
            y = owner.m_20186_();
            z = owner.m_20189_();
            // True retires the effect: either m_213877_ is true, or m_6084_ is false with f_20919_
            // past 40. && binds before ||.
            return owner.m_213877_() || !owner.m_6084_() && owner.f_20919_ > 40;
        }

        @Override
        public void render(VfxContext ctx) {
            // Hidden while flag 128 is set or the state is 5; tick still keeps the effect alive.
            if (owner.hasFlag(128) || owner.getState() == 5) return;
            long tick = ctx.level.m_46467_();
            int id = owner.m_19879_();
            // Both ends are required; if either anchor is missing nothing is drawn this frame.
            Vec3 top = Anchors.get(id, "string_u", tick, 1);
            Vec3 bottom = Anchors.get(id, "string_l", tick, 1);
            if (top == null || bottom == null) return;
            // With flag 64, the string bends through the nock as two wider, brighter segments. If
            // the nock anchor is missing, the straight string is drawn instead.
            Vec3 nock = owner.hasFlag(64) ? Anchors.get(id, "nock", tick, 1) : null;
            if (nock != null) {
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), top, nock, 0.035F, color,
                        0.95F, 0F, 1F);
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), nock, bottom, 0.035F, color,
                        0.95F, 0F, 1F);
            } else {
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), top, bottom, 0.03F, color,
                        0.85F, 0F, 1F);
            }
        }
    }
}
