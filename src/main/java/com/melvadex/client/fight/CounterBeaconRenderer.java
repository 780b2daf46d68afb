/*
 * Draws the censer entity in layers: GeckoLib renders the model through the nested Model, with its
 * texture picked by mode(), and AutoGlowingGeoLayer adds a glow pass on top. After the base draw,
 * extra sprites are drawn around it: a body glow, a flame while intact, a dashed ring at radius(),
 * and occasional embers or snow. state() controls the extras: 3 draws only the model, 1 is full
 * strength with flame and particles, 2 is dim, and any other value gets a middle strength. mode()
 * == 1 switches everything to the cold palette and reverses the ring's spin.
 */
package com.melvadex.client.fight;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.client.vfx.sprite.SpriteCards;
import com.melvadex.client.vfx.sprite.SpriteDraw;
import com.melvadex.fight.beacon.CounterBeacon;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.registry.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * The Requiem Censer: its GeckoLib model with a warm or cold texture, a body glow that
 * flares on hits, a rotating dashed ring at its radius, and drifting embers or snow while
 * it is intact.
 */
public class CounterBeaconRenderer extends GeoEntityRenderer<CounterBeacon> {

    private static final int WARM = 0xFFB347, WARM_DEEP = 0xFF5A1E;
    private static final int COLD = 0xC8F1FF, COLD_DEEP = 0x7FD0F0;

    /**
     * Texture is the only per-entity choice here: mode 1 gives the cold sheet and any other mode
     * the warm one, while model and animation files are shared.
     */
    private static final class Model extends GeoModel<CounterBeacon> {
        private static final ResourceLocation MODEL = MelvaDexMod.id("geo/requiem_censer.geo.json");
        private static final ResourceLocation WARM_TEX = MelvaDexMod.id("textures/entity/requiem_censer_warm.png");
        private static final ResourceLocation COLD_TEX = MelvaDexMod.id("textures/entity/requiem_censer_cold.png");
        private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/requiem_censer.animation.json");

        @Override
        public ResourceLocation getModelResource(CounterBeacon animatable) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(CounterBeacon animatable) {
            return animatable.mode() == 1 ? COLD_TEX : WARM_TEX;
        }

        @Override
        public ResourceLocation getAnimationResource(CounterBeacon animatable) {
            return ANIMATIONS;
        }
    }

    public CounterBeaconRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        this.f_114477_ = 0.0F;
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(CounterBeacon animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        // Only the texture affects the render type; the buffer source and partial tick are
        // ignored.
        return RenderType.m_110458_(texture);
    }

    @Override
    public void m_7392_(CounterBeacon entity, float entityYaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        // The light value is rebuilt with a floor of 10 on one packed component before the base
        // draw, so the model below receives the adjusted value instead of the raw one.
        packedLight = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(packedLight), 10),
                LightTexture.m_109894_(packedLight));
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);

        int state = entity.state();
        // State 3 keeps the model but skips every glow, ring and particle below.
        if (state == 3) {
            return;
        }
        boolean cold = entity.mode() == 1;
        int bright = cold ? COLD : WARM;
        int deep = cold ? COLD_DEEP : WARM_DEEP;
        float time = entity.f_19797_ + partialTick;

        // Body strength by state; the hit-flash adds on top of it.
        float power = state == 1 ? 1.0F
                : state == 2 ? 0.25F : 0.6F;
        // Hit flash fades linearly over six ticks after a hit and is clamped to 0..1, e.g.
        // sinceHit 3 with partialTick 0 gives 0.5 and anything from 6 on gives 0; it enlarges the
        // glow, tints it white and brightens the ring.
        float hit = Mth.m_14036_(1.0F - (entity.sinceHit + partialTick) / 6.0F, 0.0F, 1.0F);

        // The body glow breathes slowly and flares white on a hit; the censer flame shows
        // only while intact.
        SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.GLOW_DOT, 0, 0.62F,
                1.6F + 0.2F * Mth.m_14031_(time * 0.12F) + hit, 0.0F,
                hit > 0.0F ? 0xFFFFFF : bright, 0.55F * power + 0.4F * hit);
        if (state == 1) {
            SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.CENSER_GLOW,
                    Sprites.CENSER_GLOW.frameAt(time), 0.62F, 1.0F, 0.0F, deep, 0.7F);
        }

        // The ring under it: dashes slowly rotating, in opposite directions for cold and warm.
        float radius = entity.radius();
        // Ring sits hover() below the entity origin, lifted 0.05 so it is drawn just above that
        // level.
        float y = -entity.hover() + 0.05F;
        VertexConsumer vc = buffers.m_6299_(SpriteDraw.additiveMain(SpriteDraw.TILE_SOLID));
        Matrix4f m = pose.m_85850_().m_252922_();
        // 48 angular slots with the loop stepping by two, so 24 dashes of 7.5 degrees each,
        // separated by equal gaps.
        int dashes = 48;
        // At 0.004 radians per tick a full turn takes about 1571 ticks; the sign flips for the
        // cold mode.
        float spin = time * 0.004F * (cold ? -1 : 1);
        float alpha = (state == 1 ? 0.55F : 0.14F) + 0.3F * hit;
        for (int i = 0; i < dashes; i += 2) {
            float a0 = spin + 6.2831855F * i / dashes;
            float a1 = spin + 6.2831855F * (i + 1) / dashes;
            // Each dash is a quad from 0.09 inside the radius out to the radius, its four corners
            // in winding order with UVs 0..1.
            float r0 = radius - 0.09F, r1 = radius;
            SpriteDraw.vtx(vc, m, Mth.m_14089_(a0) * r0, y, Mth.m_14031_(a0) * r0, bright, alpha, 0, 0);
            SpriteDraw.vtx(vc, m, Mth.m_14089_(a0) * r1, y, Mth.m_14031_(a0) * r1, bright, alpha, 0, 1);
            SpriteDraw.vtx(vc, m, Mth.m_14089_(a1) * r1, y, Mth.m_14031_(a1) * r1, bright, alpha, 1, 1);
            SpriteDraw.vtx(vc, m, Mth.m_14089_(a1) * r0, y, Mth.m_14031_(a1) * r0, bright, alpha, 1, 0);
        }

        Minecraft mc = Minecraft.m_91087_();
        // Particles need mc.f_91073_ set, mc.m_91104_() false and an intact censer, then pass a
        // random roll of 0.12 times the particle density setting per drawn frame, so a density of
        // 1 spawns on roughly one frame in eight.
        if (mc.f_91073_ != null && !mc.m_91104_() && state == 1
                && entity.m_9236_().f_46441_.m_188501_() < 0.12F * VfxParticles.density()) {
            // Spawn point is jittered by up to 0.25 on each horizontal axis and raised 0.7; snow
            // drifts down at 0.01 while embers rise at 0.03.
            mc.f_91073_.m_7106_(ModParticles.opts(
                            cold ? ModParticles.PIXEL_SNOW : ModParticles.EMBER, bright, 0.7F),
                    entity.m_20185_() + (entity.m_9236_().f_46441_.m_188500_() - 0.5) * 0.5,
                    entity.m_20186_() + 0.7,
                    entity.m_20189_() + (entity.m_9236_().f_46441_.m_188500_() - 0.5) * 0.5,
                    0.0, cold ? -0.01 : 0.03, 0.0);
        }
    }
}
