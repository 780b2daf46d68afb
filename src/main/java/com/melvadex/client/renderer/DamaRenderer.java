/*
 * Draws the Dama entity through GeckoLib in m_7392_ and layers hand-built effects on top of it.
 * Each frame stores the game time, the inverse of the base pose matrix and the interpolated
 * position. renderRecursively then uses these to publish named bone positions to Anchors, and whip
 * reads one of them back as its grip. The entity's state chooses the path: flag 256 skips
 * everything, and a hidden entity gets only the shell and particles. In ember form with f_20919_
 * at zero, a halo plus either the storm or the whip is drawn after the model.
 */
package com.melvadex.client.renderer;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.model.DamaModel;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.client.vfx.sprite.SpriteCards;
import com.melvadex.client.vfx.sprite.SpriteDraw;
import com.melvadex.entity.combat.Anchors;
import com.melvadex.entity.dama.DamaEntity;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.fight.whip.Whip;
import com.melvadex.registry.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.RenderUtils;

/** Renders Dama plus her effects: chrysalis shell, halo, pixel whip, storm
 *  and drifting particles. */
public class DamaRenderer extends GeoEntityRenderer<DamaEntity> {

    /**
     * Four shell stages indexed by shell(): 0 to 2 by remaining shield while shut, 3 once open or
     * drained; main and glow textures share the index.
     */
    private static final ResourceLocation[] SHELL = new ResourceLocation[4];
    private static final ResourceLocation[] SHELL_GLOW = new ResourceLocation[4];
    private static final ResourceLocation WHIP = SpriteDraw.px("whip_strip");

    private static final int COLD = 0xC8F1FF;
    private static final int HEAT = 0xFFB347;
    private static final int HEAT_DEEP = 0xFF5A1E;
    private static final int WHITE = 0xFFFFFF;

    static {
        for (int i = 0; i < 4; i++) {
            SHELL[i] = MelvaDexMod.id("textures/entity/ashen_chrysalis_" + i + ".png");
            SHELL_GLOW[i] = MelvaDexMod.id("textures/entity/ashen_chrysalis_" + i + "_glow.png");
        }
    }

    /** Inverse of the entity's base pose transform, captured each frame; turns
     *  bone pivots into positions relative to the entity origin. */
    private Matrix4f baseInverse = new Matrix4f();
    /**
     * Interpolated entity position: note adds bone offsets to it, while whip subtracts it to work
     * relative to the entity.
     */
    private Vec3 origin = Vec3.f_82478_;
    /**
     * Game time taken at the start of m_7392_, stamped on each anchor note writes and passed to
     * Anchors.get when the whip looks up its grip.
     */
    private long now;

    public DamaRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DamaModel());
        this.f_114477_ = 0.7f;
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(DamaEntity a, ResourceLocation tex, @Nullable MultiBufferSource src, float t) {
        return RenderType.m_110458_(tex);
    }

    @Override
    protected float getDeathMaxRotation(DamaEntity a) {
        return 0F;
    }

    @Override
    public int getPackedOverlay(DamaEntity e, float u, float pt) {
        // The flash fades with f_20916_. With f_20919_ at zero, f_20916_ of 5 and pt 0 it gives
        // 0.5 * 0.5 = 0.25, and it is 0 once f_20919_ is positive or f_20916_ reaches zero.
        float white = e.f_20919_ <= 0 && e.f_20916_ > 0
                ? 0.5f * Mth.m_14036_((e.f_20916_ - pt) / 10f, 0, 1) : 0;
        return OverlayTexture.m_118093_(
                OverlayTexture.m_118088_(white), OverlayTexture.m_118096_(false));
    }

    @Override
    public void preRender(PoseStack pose, DamaEntity a, BakedGeoModel model, MultiBufferSource buf,
                          VertexConsumer vc, boolean reRender, float partialTick,
                          int packedLight, int packedOverlay, float r, float g, float b, float alpha) {
        // The scale fields are set before super so this frame uses them; ember form draws 15%
        // larger.
        float scale = a.isEmber() ? 1.15f : 1f;
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        super.preRender(pose, a, model, buf, vc, reRender, partialTick, packedLight, packedOverlay, r, g, b, alpha);
    }

    @Override
    public void m_7392_(DamaEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        // Taken before the early return so now is current even on frames that draw nothing.
        this.now = e.m_9236_().m_46467_();
        if (e.hasFlag(256)) return; // not drawn at all

        float age = e.f_19797_ + pt;
        boolean ember = e.isEmber();

        // Hidden frames never call super, so renderRecursively does not run and no anchors are
        // written this frame.
        if (e.isHidden()) {
            drift(e, ember, 0.6f);
            shell(e, pose, buf, pt, age); // the shell still shows while she is hidden
            return;
        }

        // Must be set before the super call, because note reads baseInverse and origin while the
        // bones are drawn.
        this.baseInverse = new Matrix4f(pose.m_85850_().m_252922_()).invert();
        this.origin = e.m_20318_(pt);
        this.f_114477_ = ember ? 1.0f : 0.7f;

        // The light value is split, and the part the existing comment calls block light is raised
        // to the floor and repacked with the other part unchanged; e.g. 4 becomes 9, or 12 in
        // ember form.
        int block = LightTexture.m_109883_(light);
        int floor = ember ? 12 : 9; // minimum block light
        super.m_7392_(e, yaw, pt, pose, buf,
                LightTexture.m_109885_(Math.max(block, floor),
                        LightTexture.m_109894_(light)));

        shell(e, pose, buf, pt, age);

        // Effects need ember form with f_20919_ at zero; flag 128 shows the storm instead of the
        // whip, and the whip is also skipped while inChrysalis.
        if (ember && e.f_20919_ == 0) {
            halo(e, pose, buf, age);
            if (e.hasFlag(128)) storm(pose, buf, age);
            else if (!e.inChrysalis()) whip(e, pose, buf, pt, age);
        }
        // Drift chance rises from 0.25 to 1 while flag 128 is set.
        drift(e, ember, e.hasFlag(128) ? 1f : 0.25f);
    }

    /** Records the positions of the bones the effects anchor to. */
    @Override
    public void renderRecursively(PoseStack pose, DamaEntity a, GeoBone bone, RenderType type,
                                  MultiBufferSource buf, VertexConsumer vc, boolean reRender,
                                  float pt, int light, int ov, float r, float g, float b, float alpha) {
        // Re-render passes are skipped so anchors come only from the main pass; offsets are in
        // model pixels and divided by 16 in note.
        if (!reRender) {
            switch (bone.getName()) {
                case "whip_grip" -> note(pose, a, bone, "whip", 0, 0, -4.5f);
                case "fan" -> note(pose, a, bone, "fan", 0, 0, -8f);
                case "left_hand" -> note(pose, a, bone, "left_hand", 0, -3f, 0);
                case "head" -> note(pose, a, bone, "face", 0, 3.5f, -4f);
                default -> {
                }
            }
        }
        super.renderRecursively(pose, a, bone, type, buf, vc, reRender, pt, light, ov, r, g, b, alpha);
    }

    /** Record where a bone's offset pivot sits, in world space, at this instant. */
    private void note(PoseStack pose, DamaEntity e, GeoBone bone, String name,
                      float dx, float dy, float dz) {
        // Push and pop keep the bone transform from leaking into the drawing done next by
        // super.renderRecursively.
        pose.m_85836_();
        RenderUtils.prepMatrixForBone(pose, bone);
        // Pre-multiplying by baseInverse removes the base pose, leaving the bone transform
        // relative to the origin captured in m_7392_.
        Matrix4f m = new Matrix4f(baseInverse).mul(pose.m_85850_().m_252922_());
        pose.m_85849_();
        // Pivot plus offset in pixels over 16, with w = 1 so translation applies; e.g. pivot y 24
        // with dy 3.5 gives 1.71875.
        Vector4f p = m.transform(new Vector4f((bone.getPivotX() + dx) / 16f,
                (bone.getPivotY() + dy) / 16f, (bone.getPivotZ() + dz) / 16f, 1f));
        Anchors.put(e.m_19879_(), name, origin.m_82520_(p.x, p.y, p.z), now);
    }

    /** The eight-faced chrysalis shell; once it opens, the faces fly apart and fade. */
    private void shell(DamaEntity e, PoseStack pose, MultiBufferSource buf, float pt, float age) {
        boolean shut = e.inChrysalis();
        // Once open, the shell stops drawing after burstAge passes 16, the span over which burst
        // runs from 0 to 1.
        if (!shut && e.burstAge > 16) return;

        // Growth runs over 14 ticks of interpolated chrysalisAge and is clamped to 0..1, then
        // eased on the next line, so 0.5 becomes 0.75.
        float grow = shut ? Mth.m_14036_(Mth.m_14179_(pt, e.chrysalisAgeO, e.chrysalisAge) / 14f, 0f, 1f) : 1f;
        grow = 1f - (1f - grow) * (1f - grow); // breathes in fast, settles slow
        float burst = shut ? 0f : (e.burstAge + pt) / 16f;
        float left = e.shieldFraction();
        // Stage from shieldFraction: above 0.667 gives 0, above 0.334 gives 1, above 0 gives 2,
        // otherwise 3; e.g. 0.5 picks 1.
        int stage = !shut ? 3 : left > 0.667f ? 0 : left > 0.334f ? 1 : left > 0f ? 2 : 3;
        // Alpha is 1 - 1.2 * burst, so the faces are gone by burst of about 0.83 and the 0.01
        // check ends drawing before burstAge reaches 16.
        float alpha = shut ? 1f : Mth.m_14036_(1f - burst * 1.2f, 0f, 1f);
        if (alpha <= 0.01f) return;

        // At grow 0 the shell is a ring of radius 0.455 at height 0.1; at grow 1 it is radius 1.3
        // and reaches 5.3 high.
        float foot = 0.10f, mid = 0.10f + 2.6f * grow, top = 0.10f + 5.2f * grow;
        float radius = 1.30f * (0.35f + 0.65f * grow);
        float half = radius * 0.4142f + 0.02f; // half-width of each of the 8 faces
        float turn = age * 0.004f;

        Matrix4f m = pose.m_85850_().m_252922_();
        float pulse = 0.75f + 0.25f * Mth.m_14031_(age * 0.2f);
        // Each face is drawn twice: alpha-blended, then an additive glow whose alpha pulses
        // between 0.5 and 1 times alpha.
        for (int pass = 0; pass < 2; pass++) {
            VertexConsumer vc = buf.m_6299_(pass == 0
                    ? SpriteDraw.alphaMain(SHELL[stage]) : SpriteDraw.additiveMain(SHELL_GLOW[stage]));
            float a = pass == 0 ? alpha : alpha * pulse;
            for (int i = 0; i < 8; i++) {
                // Face angles are offset by half a step and turn slowly with age.
                float ang = turn + 6.2831855f * (i + 0.5f) / 8f;
                float ox = Mth.m_14031_(ang), oz = Mth.m_14089_(ang);   // outward
                float tx = Mth.m_14089_(ang), tz = -Mth.m_14031_(ang);  // tangent
                // During the burst, faces fly out by amounts set by i % 3 and splay by i % 2, so
                // neighbours part unevenly; sink grows with burst squared, so they drop faster
                // late.
                float fall = burst * (3.2f + (i % 3) * 0.9f);
                float sink = burst * burst * 2.4f;
                float splay = burst * (0.6f + (i % 2) * 0.5f);

                float ax = ox * fall, az = oz * fall;                        // base drifts out too
                float bx = ox * (radius + splay) + ax, bz = oz * (radius + splay) + az;
                float ay = mid - sink;
                float cx = ax, cz = az, cy = foot - sink * 0.5f + burst * 0.8f;
                float dx = ox * splay * 2f + ax, dz = oz * splay * 2f + az;  // tip leans furthest
                float dy = top - sink * 1.4f;

                // Each face is two quads sharing the wide middle edge at height ay, one from foot
                // to middle and one from middle to tip, each pinched to 8% width at its point.
                SpriteDraw.vtx(vc, m, cx - tx * half * 0.08f, cy, cz - tz * half * 0.08f,
                        WHITE, a, 0, 0); // foot point
                SpriteDraw.vtx(vc, m, bx - tx * half, ay, bz - tz * half, WHITE, a, 0, 1);
                SpriteDraw.vtx(vc, m, bx + tx * half, ay, bz + tz * half, WHITE, a, 1, 1);
                SpriteDraw.vtx(vc, m, cx + tx * half * 0.08f, cy, cz + tz * half * 0.08f,
                        WHITE, a, 1, 0);

                SpriteDraw.vtx(vc, m, bx - tx * half, ay, bz - tz * half, WHITE, a, 0, 1);
                SpriteDraw.vtx(vc, m, dx - tx * half * 0.08f, dy, dz - tz * half * 0.08f,
                        WHITE, a, 0, 0); // tip point
                SpriteDraw.vtx(vc, m, dx + tx * half * 0.08f, dy, dz + tz * half * 0.08f,
                        WHITE, a, 1, 0);
                SpriteDraw.vtx(vc, m, bx + tx * half, ay, bz + tz * half, WHITE, a, 1, 1);
            }
        }

        if (shut) { // glow inside the closed shell, growing as the shield drops
            // The colour switches from COLD to HEAT_DEEP once shieldFraction falls to 0.5 or
            // below.
            SpriteCards.billboard(pose, buf, this.f_114476_, Sprites.GLOW_DOT, 0,
                    2.6f, 4f + 2.5f * (1f - left), 0f, left > 0.5f ? COLD : HEAT_DEEP, 0.18f + 0.30f * (1f - left) * pulse);
        }
    }

    /** The pixel whip: a camera-facing ribbon that tapers toward the tip, with a
     *  scrolling texture and a glowing tip. */
    private void whip(DamaEntity e, PoseStack pose, MultiBufferSource buf, float pt, float age) {
        // The grip comes from anchors written by renderRecursively; if none is returned, nothing
        // of the whip is drawn.
        Vec3 grip = Anchors.get(e.m_19879_(), "whip", now, 2L);
        if (grip == null) return;

        int style = e.whipStyle();
        int ticks = Math.max(1, e.whipLength());
        // Swing progress is whipAge over whipLength (at least 1), clamped to 0..1; style 0 is the
        // idle pose and stays at 0.
        float angle = style == 0 ? 0f : Mth.m_14036_((e.whipAge + pt) / ticks, 0f, 1f);
        float reach = DamaEntity.whipReach(style);
        float yaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);

        int segs = 26;
        Vec3[] pts = new Vec3[segs + 1];
        // 27 points at t from 0 to 1 in 26 steps; the idle sway is scaled by t squared, so the
        // grip stays put and the tip moves most.
        for (int i = 0; i <= segs; i++) {
            float t = i / (float) segs;
            var p = Whip.world(grip, yaw, style, angle, t, reach);
            if (style == 0) { // idle sway
                float s = t * t;
                p = p.m_82520_(Mth.m_14031_(age * 0.11f + t * 3f) * 0.22f * s,
                        0, Mth.m_14089_(age * 0.09f + t * 2.2f) * 0.22f * s);
            }
            pts[i] = p.m_82546_(origin); // relative to the entity origin
        }

        // Camera position relative to origin, in the same space as pts, so the side vectors below
        // are consistent.
        Vec3 cam = this.f_114476_.f_114358_.m_90583_().m_82546_(origin);
        Matrix4f m = pose.m_85850_().m_252922_();
        float scroll = age * 0.09f;
        float life = style == 0 ? 0.75f : 1f;

        for (int pass = 0; pass < 2; pass++) {
            VertexConsumer vc = buf.m_6299_(SpriteDraw.additiveMain(pass == 0 ? SpriteDraw.TILE_SOLID : WHIP));
            for (int i = 0; i < segs; i++) {
                var a = pts[i];
                var b = pts[i + 1];
                var seg = b.m_82546_(a);
                // Near-zero segments are skipped because they give no usable side direction.
                if (seg.m_82556_() < 1.0e-7) continue;
                // The side vector is perpendicular to both the segment and the view direction, so
                // each quad faces the camera.
                var side = seg.m_82537_(cam.m_82546_(a)).m_82541_();
                float s0 = i / (float) segs, s1 = (i + 1) / (float) segs;
                // Widths taper along the whip; at the tip the core is 0.05 and the glow 0.085.
                float w0 = width(s0, pass), w1 = width(s1, pass);
                // V runs along the whip at half a texture repeat per unit of reach and is shifted
                // by scroll, so the texture slides over time.
                float v0 = s0 * reach * 0.5f - scroll, v1 = s1 * reach * 0.5f - scroll;
                int rgb = pass == 0 ? HEAT_DEEP : WHITE;
                float alpha = (pass == 0 ? 0.30f : 1f) * life;

                SpriteDraw.vtx(vc, m, (float) (a.f_82479_ - side.f_82479_ * w0), (float) (a.f_82480_ - side.f_82480_ * w0),
                        (float) (a.f_82481_ - side.f_82481_ * w0), rgb, alpha, v0, 1);
                SpriteDraw.vtx(vc, m, (float) (a.f_82479_ + side.f_82479_ * w0), (float) (a.f_82480_ + side.f_82480_ * w0),
                        (float) (a.f_82481_ + side.f_82481_ * w0), rgb, alpha, v0, 0);
                SpriteDraw.vtx(vc, m, (float) (b.f_82479_ + side.f_82479_ * w1), (float) (b.f_82480_ + side.f_82480_ * w1),
                        (float) (b.f_82481_ + side.f_82481_ * w1), rgb, alpha, v1, 0);
                SpriteDraw.vtx(vc, m, (float) (b.f_82479_ - side.f_82479_ * w1), (float) (b.f_82480_ - side.f_82480_ * w1),
                        (float) (b.f_82481_ - side.f_82481_ * w1), rgb, alpha, v1, 1);
            }
        }

        var tip = pts[segs];
        // Push and pop leave the pose unchanged after translating to the tip; the tip glow is
        // twice as large while swinging.
        pose.m_85836_();
        pose.m_85837_(tip.f_82479_, tip.f_82480_, tip.f_82481_);
        SpriteCards.billboard(pose, buf, this.f_114476_, Sprites.GLOW_DOT, 0,
                0f, style == 0 ? 0.9f : 1.8f, 0f, HEAT, 0.8f);
        pose.m_85849_();

        var mc = Minecraft.m_91087_();
        // Spark chance per frame is 0.1 idle or 0.6 swinging, times density; the index runs
        // 1..segs, so the grip point is never chosen.
        if (mc.f_91073_ != null && !mc.m_91104_()
                && e.m_217043_().m_188501_() < (style == 0 ? 0.1f : 0.6f) * VfxParticles.density()) {
            Vec3 spark = pts[1 + e.m_217043_().m_188503_(segs)].m_82549_(origin);
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.EMBER, HEAT, 0.6f),
                    spark.f_82479_, spark.f_82480_, spark.f_82481_, 0, 0.02, 0);
        }
    }

    /** Ribbon half-width at position t along the whip: the outer glow pass is
     *  wider than the core, and both taper toward the tip. */
    private static float width(float t, int pass) {
        // E.g. at t = 0.5 the core half-width is 0.20 * 0.625 = 0.125.
        float taper = 1f - 0.75f * t;
        return (pass == 0 ? 0.34f : 0.20f) * taper;
    }

    private void halo(DamaEntity e, PoseStack pose, MultiBufferSource buf, float age) {
        float phase = e.getPhase() >= 3 ? 1.3f : 1.0f; // brims fuller in the last phase
        SpriteCards.billboard(pose, buf, this.f_114476_, Sprites.GLOW_DOT, 0,
                3.4f, 9.0f * phase, 0f, HEAT_DEEP, 0.16f * phase + 0.04f * Mth.m_14031_(age * 0.13f));
    }

    /** Storm: three tornado cards crossed 60 degrees apart around her, plus a glow. */
    private void storm(PoseStack pose, MultiBufferSource buf, float age) {
        Sprites tornado = Sprites.TORNADO;
        // Cards are rotated from the camera yaw, so the first faces the viewer and the others sit
        // 60 and 120 degrees off it.
        float camYaw = this.f_114476_.f_114358_.m_90590_();
        VertexConsumer vc = buf.m_6299_(SpriteDraw.typeMain(tornado));
        float bw = 1.7f, by = bw;
        // Card half-width and height come from the sprite's own size times 1.7.
        float bwd = tornado.width() * 0.5f * bw, bh = tornado.height() * by;
        for (int i = 0; i < 3; i++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(180f - camYaw + i * 60f));
            // Frames are offset by 3 per card and wrapped by frames, so the three cards do not
            // animate in step.
            SpriteCards.xy(pose, vc, tornado, (tornado.frameAt(age) + i * 3) % tornado.frames,
                    -bwd, -0.2f, bwd, bh, i == 0 ? WHITE : HEAT, i == 0 ? 1f : 0.55f);
            pose.m_85849_();
        }
        SpriteCards.billboard(pose, buf, this.f_114476_, Sprites.GLOW_DOT, 0, 3f, 12f, 0f, HEAT_DEEP, 0.35f);
    }

    /** Ambient particles around her: embers in ember form, snow otherwise. */
    private void drift(DamaEntity e, boolean ember, float rate) {
        var mc = Minecraft.m_91087_();
        var rnd = e.m_217043_();
        // At most one particle per frame; none when f_91073_ is null, m_91104_ is true, or the
        // random draw exceeds rate times density.
        if (mc.f_91073_ == null || mc.m_91104_() || rnd.m_188501_() > rate * VfxParticles.density()) return;
        if (ember) {
            // Embers appear on a ring 0.6 to 3.8 out and 0.8 to 5.4 up, drifting upward; snow
            // drifts down instead.
            double a = rnd.m_188500_() * Math.PI * 2, r = 0.6 + rnd.m_188500_() * 3.2;
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.EMBER, rnd.m_188499_() ? HEAT : HEAT_DEEP,
                            0.7f + rnd.m_188501_() * 0.5f),
                    e.m_20185_() + Math.cos(a) * r, e.m_20186_() + 0.8 + rnd.m_188500_() * 4.6,
                    e.m_20189_() + Math.sin(a) * r, 0, 0.02 + rnd.m_188500_() * 0.03, 0);
        } else {
            mc.f_91073_.m_7106_(ModParticles.opts(ModParticles.PIXEL_SNOW, COLD, 0.7f),
                    e.m_20208_(1.2), e.m_20186_() + 0.4 + rnd.m_188500_() * 3.4, e.m_20262_(1.2),
                    0, -0.015, 0);
        }
    }
}
