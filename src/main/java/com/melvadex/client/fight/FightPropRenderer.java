/*
 * Renders fight props without a model: each look() picks its own mix of crossed, flat and
 * camera-facing sprite cards, glows, and spawned trail effects. All of a case's transforms are
 * applied on top of a single pose push that the method opens before the switch and closes after
 * it, which is why cases that only translate never pop. state() and stateAge() drive phases: for
 * the fuse-based looks, aux() is the fuse length in ticks and stateTime / aux gives a 0..1
 * progress that selects sheet frames and glow size. trail() writes e.fxTick on the entity, so
 * effects spawn at most once per entity tick however many frames are drawn.
 */
package com.melvadex.client.fight;

import com.melvadex.client.vfx.VfxManager;
import com.melvadex.client.vfx.sprite.PxEffects;
import com.melvadex.client.vfx.sprite.SpriteCards;
import com.melvadex.client.vfx.sprite.SpriteDraw;
import com.melvadex.fight.prop.FightProp;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.network.VfxPacket;
import com.melvadex.vfx.VfxKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws fight props from sprite sheets: crossed, flat and camera-facing cards chosen by the
 * prop's look and state, plus glows and ember or frost trails. No model; the block atlas is
 * only the texture fallback.
 */
public class FightPropRenderer extends EntityRenderer<FightProp> {

    /**
     * Frost and ember colours use the same values as the censer renderer's cold and warm palettes.
     */
    private static final int FROST = 0xC8F1FF, FROST_DEEP = 0x7FD0F0;
    private static final int EMBER = 0xFFB347, EMBER_DEEP = 0xFF5A1E;
    private static final int WHITE = 0xFFFFFF;

    public FightPropRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(FightProp entity, Frustum frustum, double camX, double camY, double camZ) {
        return true; // always rendered, never frustum-culled
    }

    @Override
    public ResourceLocation m_5478_(FightProp entity) {
        return TextureAtlas.f_118259_;
    }

    @Override
    public void m_7392_(FightProp e, float entityYaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        float time = e.f_19797_ + partialTick;
        float stateTime = e.stateAge() + partialTick;
        float scale = e.scale();
        // Yaw and pitch are blended from the previous-tick fields by partialTick, so moving props
        // turn smoothly between ticks.
        float yaw = Mth.m_14189_(partialTick, e.f_19859_, e.m_146908_());
        float pitch = Mth.m_14179_(partialTick, e.f_19860_, e.m_146909_());
        int state = e.state();

        // Paired with the pop after the switch; LOTUS, MOTH, BLACK_SUN and PYRE_ROSE rely on it to
        // undo their translations.
        pose.m_85836_();
        switch (e.look()) {
            case ICE_SHARD -> {
                // Shard card is laid along the prop's heading and shifted back by 0.75 of its
                // scale, so the glow sits at the prop's centre.
                along(pose, yaw, pitch);
                SpriteCards.crossed(pose, buffers.m_6299_(SpriteDraw.typeMain(Sprites.PROP_SHARD)),
                        Sprites.PROP_SHARD, 0, scale, -0.75F * scale, WHITE, 1.0F);
                glow(pose, buffers, 0.0F, 0.9F * scale, FROST_DEEP, 0.5F, yaw, pitch);
            }
            case ICE_LANCE -> {  // fades in while arming, trails frost once live
                // Arming lances fade and grow together over six ticks, e.g. stateTime 3 gives half
                // size and half alpha; once out of state 0 the value stays at 1.
                float appear = state == 0 ? Mth.m_14036_(stateTime / 6.0F, 0.0F, 1.0F) : 1.0F;
                along(pose, yaw, pitch);
                SpriteCards.crossed(pose, buffers.m_6299_(SpriteDraw.typeMain(Sprites.PROP_LANCE)),
                        Sprites.PROP_LANCE, 0, scale * appear, -1.5F * scale, WHITE, appear);
                glow(pose, buffers, 0.6F * scale, 1.5F * scale, FROST_DEEP, 0.45F * appear, yaw, pitch);
                // Frost trail is spawned only once the lance is live, one sprite every tick.
                if (state == 1) {
                    trail(e, Sprites.FROST_TRAIL, 1.2F * scale, 1, 0.0F);
                }
            }
            case MARK_LANCE -> {
                // State 0 is the lance in flight; state 1 is the lance stuck in the ground with
                // its fuse burning; any other state draws nothing.
                if (state == 0) {
                    along(pose, yaw, pitch);
                    SpriteCards.crossed(pose, buffers.m_6299_(SpriteDraw.typeMain(Sprites.PROP_LANCE)),
                            Sprites.PROP_LANCE, 0, scale, -1.5F * scale, WHITE, 1.0F);
                    glow(pose, buffers, 0.6F * scale, 1.9F * scale, FROST, 0.6F, yaw, pitch);
                    trail(e, Sprites.FROST_TRAIL, 1.6F * scale, 1, 0.0F);
                } else if (state == 1) {
                    // Fuse is floored at 1 tick so a zero or negative aux() cannot divide by zero
                    // or run the progress backwards.
                    float fuse = Math.max(1.0F, e.aux());
                    float t = Mth.m_14036_(stateTime / fuse, 0.0F, 1.0F);
                    // Final fifth of the fuse, e.g. past tick 32 of a 40-tick fuse, turns on the
                    // shake and the red glow.
                    boolean hot = t > 0.8F;
                    // the sigil flat on the ground, advancing frames as the fuse burns
                    pose.m_85836_();
                    pose.m_252880_(0.0F, 0.06F, 0.0F);
                    // Frame index is t times the frame count, capped because t = 1 would index one
                    // past the end, e.g. 8 frames at t 0.5 gives frame 4.
                    SpriteCards.flat(pose, buffers.m_6299_(SpriteDraw.typeMain(Sprites.SIGIL_MARK)),
                            Sprites.SIGIL_MARK, Math.min(Sprites.SIGIL_MARK.frames - 1,
                                    (int) (t * Sprites.SIGIL_MARK.frames)), 1.5F * scale * 1.6F, WHITE, 1.0F);
                    // Popping here keeps the 0.06 lift on the sigil alone, so the lance is not
                    // raised with it.
                    pose.m_85849_();
                    // the lance at a steep angle, shaking once the fuse is nearly spent
                    float shake = hot ? Mth.m_14031_(time * 2.6F) * 2.5F : 0.0F;
                    pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
                    // A 162 degree tilt leans the lance steeply, with up to 2.5 degrees of shake
                    // added once hot.
                    pose.m_252781_(Axis.f_252529_.m_252977_(162.0F + shake));
                    SpriteCards.crossed(pose, buffers.m_6299_(SpriteDraw.typeMain(Sprites.PROP_LANCE)),
                            Sprites.PROP_LANCE, 0, scale, -2.6F * scale, WHITE, 1.0F);
                    // Rotations are undone in reverse order rather than popped, so the following
                    // glow is drawn in the unrotated frame.
                    pose.m_252781_(Axis.f_252529_.m_252977_(-162.0F - shake));
                    pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
                    // a glow that grows with the fuse and turns ember-red near the end
                    SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.GLOW_DOT, 0,
                            1.2F * scale, (2.0F + 2.5F * t) * scale, 0.0F,
                            hot ? 0xFF7A2E : FROST_DEEP, 0.35F + 0.4F * t);
                }
            }
            case LOTUS -> {  // flat on the ground; opens over the fuse, then plays its bloom
                Sprites s = Sprites.LOTUS_BLOOM;
                int frame;
                // While arming, the lotus opens through frames 0..10 over the fuse, e.g. halfway
                // gives int(5.5) = 5; after that, bloom frames start at 11 and advance one per 1.5
                // ticks, capped at the last frame.
                if (state == 0) {
                    float fuse = Math.max(1.0F, e.aux());
                    frame = Math.min(10, (int) (Mth.m_14036_(stateTime / fuse, 0.0F, 1.0F) * 11.0F));
                } else {
                    frame = Math.min(s.frames - 1, 11 + (int) (stateTime / 1.5F)); // bloom frames
                }
                // This lift is never popped inside the case, so the petals and glow below are
                // raised with the lotus.
                pose.m_252880_(0.0F, 0.07F, 0.0F);
                SpriteCards.flat(pose, buffers.m_6299_(SpriteDraw.typeMain(s)), s, frame,
                        1.5F * scale, WHITE, 1.0F);
                if (state == 0) {
                    float open = Mth.m_14036_(stateTime / Math.max(1.0F, e.aux()), 0.0F, 1.0F);
                    // Petals sit at 45, 135, 225 and 315 degrees, tilting from -70 degrees when
                    // closed to -25 when open, pushed 0.45 scale outward; each uses a frame three
                    // behind the centre (never below 2) and grows from 40% to 100% of 0.8 scale.
                    for (int k = 0; k < 4; k++) {   // four petals tilting outward as it opens
                        pose.m_85836_();
                        pose.m_252781_(Axis.f_252436_.m_252977_(45.0F + k * 90.0F));
                        pose.m_252781_(Axis.f_252529_.m_252977_(-70.0F + 45.0F * open));
                        pose.m_252880_(0.0F, 0.0F, -0.45F * scale);
                        SpriteCards.flat(pose, buffers.m_6299_(SpriteDraw.typeMain(s)), s,
                                Math.max(2, frame - 3), 0.8F * scale * (0.4F + 0.6F * open),
                                FROST, 0.9F);
                        pose.m_85849_();
                    }
                    SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.GLOW_DOT, 0,
                            0.5F, (1.2F + 1.6F * open) * scale, 0.0F,
                            open > 0.75F ? 0xFF7A2E : FROST_DEEP, 0.3F + 0.35F * open);
                }
            }
            case ICICLE -> // a fixed upright cross, no rotation
                SpriteCards.crossed(pose, buffers.m_6299_(SpriteDraw.typeMain(Sprites.ICICLE)),
                        Sprites.ICICLE, 0, scale, 0.0F, WHITE, 1.0F);
            case MOTH -> {
                if (state == 0) {
                    float bob = Mth.m_14031_(time * 0.16F) * 0.12F;  // gentle bob while waiting
                    pose.m_252880_(0.0F, bob, 0.0F);
                    // Wings rest at 30 degrees and beat up to 75.
                    wings(pose, buffers, Sprites.CINDER_MOTH, yaw, 1.6F * scale, time * 0.85F, 30.0F, 45.0F);
                    SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.GLOW_DOT, 0,
                            0.0F, 1.5F * scale, 0.0F, 0xFF7A2E, 0.55F + 0.2F * Mth.m_14031_(time * 0.3F));
                    trail(e, Sprites.EMBER_TRAIL, 0.6F, 4, 0.02F);
                } else {
                    // Take animation holds on its last frame once stateTime passes the sheet's
                    // length.
                    SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.MOTH_TAKE,
                            Math.min(Sprites.MOTH_TAKE.frames - 1, Sprites.MOTH_TAKE.frameAt(stateTime)),
                            0.0F, 1.4F, 0.0F, WHITE, 1.0F);
                }
            }
            case CINDERWING -> {  // fast wingbeat, phase offset per entity
                // Wing angle swings between 25 and 80 degrees.
                wings(pose, buffers, Sprites.CINDERWING, yaw, 1.5F * scale, time * 1.3F + e.m_19879_(), 25.0F, 55.0F);
                SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.GLOW_DOT, 0,
                        0.0F, 1.2F * scale, 0.0F, EMBER_DEEP, 0.5F);
                trail(e, Sprites.EMBER_TRAIL, 0.55F, 3, 0.0F);
            }
            case MOURNING_CLOAK -> {  // only drawn while arming
                if (state == 0) {
                    wings(pose, buffers, Sprites.MOURNING_CLOAK, yaw, 1.5F * scale, time * 0.7F, 20.0F, 50.0F);
                    SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.GLOW_DOT, 0,
                            0.0F, 3.4F * scale, 0.0F, EMBER_DEEP, 0.5F + 0.15F * Mth.m_14031_(time * 0.5F));
                    trail(e, Sprites.EMBER_TRAIL, 1.1F, 2, 0.0F);
                }
            }
            case MOLTEN_ROCK -> { // a tumbling lump with an ember trail
                SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.MOLTEN_ROCK,
                        Sprites.MOLTEN_ROCK.frameAt(time), 0.0F, 1.3F * scale, time * 0.35F, WHITE, 1.0F);
                SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.GLOW_DOT, 0, 0.0F,
                        2.6F * scale, 0.0F, EMBER_DEEP, 0.6F);
                trail(e, Sprites.EMBER_TRAIL, 1.3F * scale, 1, 0.01F);
            }
            case BLACK_SUN -> {
                pose.m_252880_(0.0F, 1.2F * scale, 0.0F);
                SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.GLOW_DOT, 0,
                        0.0F, 6.5F * scale, 0.0F, EMBER_DEEP, 0.55F);
                SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.BLACK_SUN,
                        Sprites.BLACK_SUN.frameAt(time), 0.0F, 1.0F * scale, 0.0F, WHITE, 1.0F);
                trail(e, Sprites.EMBER_TRAIL, 2.2F * scale, 1, 0.03F);
            }
            case TWISTER -> {
                // Growth uses the entity's age, not stateTime, so a state change does not restart
                // it.
                float grow = Mth.m_14036_(time / 8.0F, 0.0F, 1.0F);   // grows in over 8 ticks
                float camYaw = this.f_114476_.f_114358_.m_90590_();
                VertexConsumer vc = buffers.m_6299_(SpriteDraw.typeMain(Sprites.TORNADO));
                float hw = Sprites.TORNADO.width() * 0.5F * scale * grow;
                float h = Sprites.TORNADO.height() * scale * grow;
                for (int k = 0; k < 2; k++) {   // two crossed cards turned toward the camera
                    pose.m_85836_();
                    // Both cards are yawed by 180 minus the camera yaw, the second a further 90
                    // degrees, so the pair keeps turning with the view.
                    pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - camYaw + k * 90.0F));
                    // Second card runs three frames ahead, wrapped by the frame count, and is
                    // tinted ember at half alpha so the two layers don't move in step.
                    SpriteCards.xy(pose, vc, Sprites.TORNADO,
                            (Sprites.TORNADO.frameAt(time) + k * 3) % Sprites.TORNADO.frames,
                            -hw, 0.0F, hw, h, k == 0 ? WHITE : EMBER, k == 0 ? 0.95F : 0.5F);
                    pose.m_85849_();
                }
                SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.GLOW_DOT, 0,
                        0.6F, 4.0F * scale, 0.0F, EMBER_DEEP, 0.45F);
            }
            case PYRE_ROSE -> { // blooms flat on the ground, then erupts
                pose.m_252880_(0.0F, 0.07F, 0.0F);
                if (state == 0) {
                    // Rose frames follow fuse progress the same way as the sigil, capped at the
                    // last frame.
                    float t = Mth.m_14036_(stateTime / Math.max(1.0F, e.aux()), 0.0F, 1.0F);
                    SpriteCards.flat(pose, buffers.m_6299_(SpriteDraw.typeMain(Sprites.ROSE_BLOOM)),
                            Sprites.ROSE_BLOOM, Math.min(Sprites.ROSE_BLOOM.frames - 1,
                                    (int) (t * Sprites.ROSE_BLOOM.frames)), 1.5F * scale, WHITE, 1.0F);
                } else {
                    VertexConsumer vc = buffers.m_6299_(SpriteDraw.typeMain(Sprites.ERUPTION));
                    // Eruption plays once from the state change and then holds its final frame.
                    int frame = Math.min(Sprites.ERUPTION.frames - 1, Sprites.ERUPTION.frameAt(stateTime));
                    SpriteCards.crossed(pose, vc, Sprites.ERUPTION, frame, 1.25F * scale, 0.0F, WHITE, 1.0F);
                }
            }
            default -> { // other looks draw nothing
            }
        }
        pose.m_85849_();

        // Base rendering runs after the pose is restored, so it sees the pose as it was passed in.
        super.m_7392_(e, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /** Rotates the pose to point along the prop's yaw and pitch. */
    private static void along(PoseStack pose, float yaw, float pitch) {
        // Pitch 0 gives a full 90 degree tilt after the yaw turn; crossed cards offset along their
        // axis then extend along the heading.
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F - pitch));
    }

    /** Camera-facing glow above the prop's centre. */
    private void glow(PoseStack pose, MultiBufferSource buffers, float up, float size,
                      int rgb, float alpha, float yaw, float pitch) {
        pose.m_85836_();
        // Offset is applied in the caller's rotated frame, so `up` moves along the prop's axis;
        // the two inverse rotations then undo along() in reverse order before the billboard is
        // drawn.
        pose.m_252880_(0.0F, up, 0.0F);
        pose.m_252781_(Axis.f_252529_.m_252977_(-(90.0F - pitch)));
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        SpriteCards.billboard(pose, buffers, this.f_114476_, Sprites.GLOW_DOT, 0, 0.0F, size, 0.0F, rgb, alpha);
        pose.m_85849_();
    }

    /** Two half-cards from one sheet, hinged at the centre and flapping between
     *  {@code rest} and {@code rest + beat} degrees. */
    private static void wings(PoseStack pose, MultiBufferSource buffers, Sprites s, float yaw,
                              float scale, float phase, float rest, float beat) {
        VertexConsumer vc = buffers.m_6299_(SpriteDraw.typeMain(s));
        float hw = s.width() * 0.5F * scale;
        float hh = s.height() * 0.5F * scale;
        // Sine is remapped from -1..1 to 0..1, so the angle swings from rest to rest + beat, e.g.
        // rest 30 and beat 45 give 30..75 degrees.
        float angle = rest + beat * (0.5F + 0.5F * Mth.m_14031_(phase));
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        // Left half uses u 0..0.5 over x -hw..0 and the right half u 0.5..1 over 0..hw; opposite
        // angles around the centre hinge make them mirror each other.
        pose.m_85836_();                                   // one side
        pose.m_252781_(Axis.f_252436_.m_252977_(angle));
        SpriteCards.xyPart(pose, vc, s, 0, 0.0F, 0.5F, -hw, -hh, 0.0F, hh, WHITE, 1.0F);
        pose.m_85849_();
        pose.m_85836_();                                   // mirrored side
        pose.m_252781_(Axis.f_252436_.m_252977_(-angle));
        SpriteCards.xyPart(pose, vc, s, 0, 0.5F, 1.0F, 0.0F, -hh, hw, hh, WHITE, 1.0F);
        pose.m_85849_();
        pose.m_85849_();
    }

    /** Spawns a trail sprite at the prop at most once per tick, only every {@code every}
     *  ticks, and not while the game is paused. */
    private static void trail(FightProp e, Sprites sheet, float scale, int every, float rise) {
        // Rendering can run several frames per tick, so fxTick stores the last tick handled. It is
        // updated before the `every` check, so a skipped tick is still marked as handled, e.g.
        // every = 4 spawns on ticks 0, 4 and 8.
        if (e.fxTick == e.f_19797_ || Minecraft.m_91087_().m_91104_()) {
            return;
        }
        e.fxTick = e.f_19797_;
        if (e.f_19797_ % every != 0) {
            return;
        }
        // Sprite spawns 0.1 above the prop's position and takes the sheet's ordinal, scale and
        // rise along with sheet.ticks().
        VfxManager.add(new PxEffects.Sprite(new VfxPacket(VfxKind.PX_SPRITE,
                e.m_20185_(), e.m_20186_() + 0.1, e.m_20189_(),
                new float[] {sheet.ordinal(), scale, -1.0F, Float.NaN, rise, 0.0F},
                -1, 0, sheet.ticks(), -1, 0)));
    }
}
