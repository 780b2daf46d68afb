package com.melvadex.client.renderer;

import com.melvadex.client.model.AdditiveBones;
import com.melvadex.client.model.CommonMobModel;
import com.melvadex.client.vfx.GraveEffects;
import com.melvadex.client.vfx.VfxManager;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.client.vfx.VfxTextures;
import com.melvadex.entity.combat.Anchors;
import com.melvadex.entity.common.CommonMob;
import com.melvadex.entity.mob.BogLurkerEntity;
import com.melvadex.entity.mob.EmberWraithEntity;
import com.melvadex.entity.mob.FrostWeaverEntity;
import com.melvadex.entity.mob.VermilionSentinelEntity;
import com.melvadex.registry.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.RenderUtils;

/**
 * One renderer for every baked common mob. Gecko renders the baked model; this class adds the distance-tiered
 * {@link #lod() detail level}, the shadow, and publishes named anchor points projected from bones.
 *
 * <p>Adding a mob is config: declare its anchor bones (and a colour/size for a charge tell, or an ambient emitter), and
 * the shared code handles tells, trails and lit bones. An entity whose anchor is missing simply skips its effects.
 */
public class CommonMobRenderer<T extends CommonMob> extends GeoEntityRenderer<T> {
  /**
   * Squared block distances, compared with the squared camera distance so no square root is
   * needed: 28 blocks (784) bounds near, 52 blocks (2704) bounds middle.
   */
  private static final double NEAR = 28 * 28;
  private static final double MIDDLE = 52 * 52;
  private static final int SHARE = 40; // cap on ambient emitters run per world tick

  /** 0 = near, 1 = middle, 2 = far. */
  private static int lodNow = 0;

  /**
   * Tier of the entity whose render call is running or ran last. The field is static, so every
   * instance shares it, and the glow layer reads it within the same call.
   */
  public static int lod() {
    return lodNow;
  }

  /**
   * World time the shared emitter budget was last refilled. Starting at Long.MIN_VALUE makes the
   * first tick seen refill it. Both fields are static, so all mob types draw from one budget of
   * SHARE per tick.
   */
  private static long shareAt = Long.MIN_VALUE;
  private static int shareLeft;

  /**
   * Null means no ambient emitter; the tell and trail in afterDrawn still run.
   */
  @Nullable private final Ambient<T> ambient;

  @FunctionalInterface
  public interface Ambient<T> {
    /**
     * Called at most once per entity per world tick, from the render thread; density scales each
     * spawn chance.
     */
    void emit(ClientLevel level, T entity, long now, RandomSource rand, float density);
  }

  /** A world-space marker projected out of one bone's pose: the bone pivot plus the offset, in pixels. */
  public record Note(String bone, String name, float dx, float dy, float dz) {}

  /**
   * Configured shadow radius. The inherited radius field is overwritten every frame, so this is
   * the value it is restored from.
   */
  private final float shadow;
  private final Note[] notes;

  /**
   * True only during a near-tier render call of a renderer that has notes; gates the anchor
   * projection in renderRecursively.
   */
  private boolean noting;

  private int trailFlag;
  private int trailColor;
  private int trailColor2;

  private final int tellColor;
  private final float tellSize;

  /**
   * Null means the glow pass draws every bone.
   */
  @Nullable private Set<String> lit;
  /**
   * Reused across frames to avoid allocation; holds bones only while the glow pass runs.
   */
  private final List<GeoBone> dimmed = new ArrayList<>();

  // Per-entity state, all on the render thread. Entries die with their entity.
  private static final class Marks {
    long last = Long.MIN_VALUE; // world time the ambient emitter last ran for this entity
    boolean trail;              // whether the trail flag was set on the previous frame
  }

  /**
   * Weak keys let a removed entity's marks be collected without explicit cleanup.
   */
  private final Map<T, Marks> marks = new WeakHashMap<>();

  /**
   * Scratch objects reused for every note on every frame; valid only within one render call on the
   * render thread.
   */
  private final Matrix4f baseInverse = new Matrix4f();
  private final Matrix4f scratch = new Matrix4f();
  private final Vector4f point = new Vector4f();

  private Vec3 origin = Vec3.f_82478_; // the per-entity slice of pose-walk state, only touched from the render pass
  private long now;

  // Uniform model scale applied in scaleModelForRender. Defaults to 1.
  private float scale = 1f;

  public CommonMobRenderer(EntityRendererProvider.Context ctx, CommonMobModel<T> model, float shadow, int tellColor,
      float tellSize, @Nullable Ambient<T> ambient, Note... notes) {
    super(ctx, model);
    this.shadow = shadow;
    // Initial value only; the render method sets it per entity from shadow.
    this.f_114477_ = shadow;
    this.tellColor = tellColor;
    this.tellSize = tellSize;
    this.ambient = ambient;
    this.notes = notes;
    // Glow layer: when lit bones are given, hide every other bone for this pass only.
    addRenderLayer(new AutoGlowingGeoLayer<T>(this) {
      @Override
      public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
          MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        if (lodNow >= 2) return; // no glow pass at far LOD
        Set<String> lit = CommonMobRenderer.this.lit;
        // No lit set: a plain glow pass over all bones.
        if (lit == null) {
          super.render(poseStack, animatable, bakedModel, renderType, bufferSource, buffer, partialTick, packedLight,
              packedOverlay);
          return;
        }
        List<GeoBone> dimmed = CommonMobRenderer.this.dimmed;
        dimmed.clear();
        for (var top : bakedModel.topLevelBones()) dim(top, lit, dimmed);
        // Restoring in finally keeps a failing glow pass from leaving bones hidden for the next
        // frame's main pass.
        try {
          super.render(poseStack, animatable, bakedModel, renderType, bufferSource, buffer, partialTick, packedLight,
              packedOverlay);
        } finally {
          for (int i = 0; i < dimmed.size(); i++) dimmed.get(i).setHidden(false);
          dimmed.clear();
        }
      }
    });
  }

  /** The weapon trail: started when the given flag turns on, drawn between the blade anchors in the two colours. */
  private CommonMobRenderer<T> trail(int trailFlag, int trailColor, int trailColor2) {
    this.trailFlag = trailFlag;
    this.trailColor = trailColor;
    this.trailColor2 = trailColor2;
    return this;
  }

  /** Hides every visible bone not in {@code lit}, recording it so it can be shown again after the glow pass. */
  private static void dim(GeoBone bone, Set<String> lit, List<GeoBone> out) {
    // Bones already hidden are neither recorded nor shown again afterwards.
    if (!bone.isHidden() && !lit.contains(bone.getName())) {
      bone.setHidden(true);
      bone.setChildrenHidden(false); // keep descendants visible so lit children still render
      out.add(bone);
    }
    // Also recurses under bones it has just hidden, so a lit bone beneath an unlit one still
    // renders.
    for (var child : bone.getChildBones()) dim(child, lit, out);
  }

  /**
   * Replaces any earlier set. Set.of throws on duplicate or null names.
   */
  CommonMobRenderer<T> lit(String... bones) {
    this.lit = Set.of(bones);
    return this;
  }

  private CommonMobRenderer<T> scaled(float scale) {
    this.scale = scale;
    return this;
  }

  // ===== Blueprints (pure config) =========================================================

  /** Vermilion Sentinel: hung banner/veil/skirts, a charge tell and trail on the glaive. */
  public static CommonMobRenderer<VermilionSentinelEntity> sentinel(EntityRendererProvider.Context ctx) {
    var model = new CommonMobModel<VermilionSentinelEntity>("vermilion_sentinel", "head",
        60f, 30f, "chest",
        new CommonMobModel.Hanging("banner", 110f, 1.0f, 12f),
        new CommonMobModel.Hanging("veil", 70f, 0.8f, 6f),
        new CommonMobModel.Hanging("skirt_f", 80f, 0.6f, 30f),
        new CommonMobModel.Hanging("skirt_b", 80f, 0.6f, 8f),
        new CommonMobModel.Hanging("skirt_r", 50f, 0.5f, 16f),
        new CommonMobModel.Hanging("skirt_l", 50f, 0.5f, 16f));
    return new CommonMobRenderer<VermilionSentinelEntity>(ctx, model, 0.45f, 0xFFA23A, 0.5f,
        (level, e, now, rand, density) -> {
          // Sparks appear only while flag 16 is set, each frame passing with chance 0.6 × density;
          // a missing anchor skips the spawn.
          if (!e.hasFlag(16) || rand.m_188501_() >= 0.6f * density) return;
          var tell = Anchors.get(e.m_19879_(), "tell", now, 2);
          if (tell != null) level.m_7106_(ModParticles.opts(
              ModParticles.SPARK, 0xFFFFC66B, 0.6f), tell.f_82479_, tell.f_82480_, tell.f_82481_,
              (rand.m_188500_() - 0.5) * 0.06, 0.05, (rand.m_188500_() - 0.5) * 0.06);
        },
        new Note("glaive", "blade_tip", 0, 0, -33),
        new Note("glaive", "blade_base", 0, 0, -22),
        new Note("glaive", "tell", 0, 0, -19.5f))
        .trail(32, 0xE8E4DC, 0x9A3020)
        .lit("glaive");
  }

  /** Bog Lurker: hanging reeds and lure; the lure bulb is the anchored emitter. */
  public static CommonMobRenderer<BogLurkerEntity> lurker(EntityRendererProvider.Context ctx) {
    var model = new CommonMobModel<BogLurkerEntity>("bog_lurker", "head", 25f, 12f, "body",
        new CommonMobModel.Hanging("reed_1", 60f, 0.6f, 30f, -1f),
        new CommonMobModel.Hanging("reed_2", 60f, 0.7f, 30f, -1f),
        new CommonMobModel.Hanging("reed_3", 60f, 0.5f, 30f, -1f),
        new CommonMobModel.Hanging("reed_4", 60f, 0.8f, 30f, -1f),
        new CommonMobModel.Hanging("lure", 90f, 1.2f, 40f));
    return new CommonMobRenderer<BogLurkerEntity>(ctx, model, 0.7f, 0xCCF066, 0.55f,
        (level, e, now, rand, density) -> {
          // Adding the entity id staggers entities, so each tries once every 12 ticks on its own
          // phase instead of all on the same tick.
          if ((now + e.m_19879_()) % 12L == 0 && rand.m_188501_() < density) {
            var lure = Anchors.get(e.m_19879_(), "lure", now, 2);
            if (lure != null) level.m_7106_(ModParticles.opts(
                ModParticles.FIREFLY, 0xFFCCF066, 0.7f), lure.f_82479_, lure.f_82480_, lure.f_82481_,
                (rand.m_188500_() - 0.5) * 0.02, 0.012, (rand.m_188500_() - 0.5) * 0.02);
          }
          if (e.hasFlag(16) && rand.m_188501_() < 0.5f * density) {
            var tell = Anchors.get(e.m_19879_(), "tell", now, 2);
            if (tell != null) level.m_7106_(ModParticles.opts(
                ModParticles.DROPLET, 0xFF6E5A38, 0.7f), tell.f_82479_, tell.f_82480_, tell.f_82481_,
                0, -0.03, 0);
          }
        },
        new Note("lure", "lure", 0, -2.1f, 0),
        new Note("sac", "tell", 0, 0, -1f)) {
      // No shadow while lurking.
      @Override
      protected boolean hidden(BogLurkerEntity e) {
        return e.isLurking();
      }
    }
        .lit("head", "lure");
  }

  /** Frost Weaver: the mover bone tilts with the climb amount; snowflakes drift from the abdomen tell. */
  public static CommonMobRenderer<FrostWeaverEntity> weaver(EntityRendererProvider.Context ctx) {
    var model = new CommonMobModel<FrostWeaverEntity>("frost_weaver", "head", 30f, 20f, "body") {
      @Override
      protected void extras(FrostWeaverEntity e, float pt, float aliveTicks) {
        float climb = e.climbAmount(pt);
        // Below 0.01 nothing is added, so a resting weaver leaves the mover bone untouched.
        if (climb > 0.01f) getBone("mover").ifPresent(b -> AdditiveBones.add(b, climb * 1.25f, 0f, 0f));
      }
    };
    return new CommonMobRenderer<FrostWeaverEntity>(ctx, model, 0.6f, 0x7CD0FF, 0.7f,
        (level, e, now, rand, density) -> {
          boolean charging = e.hasFlag(16);
          // Idle, it tries only every 10th tick, staggered by id; charging, every tick at 0.7 ×
          // density.
          if (!charging && (now + e.m_19879_()) % 10L != 0) return;
          if (rand.m_188501_() >= (charging ? 0.7f : 1f) * density) return;
          var tell = Anchors.get(e.m_19879_(), "tell", now, 2);
          if (tell != null) level.m_7106_(ModParticles.opts(
              ModParticles.SNOWFLAKE, 0xFFBFEAFF, 0.5f), tell.f_82479_ + (rand.m_188500_() - 0.5) * 0.5,
              tell.f_82480_ + (rand.m_188500_() - 0.5) * 0.4, tell.f_82481_ + (rand.m_188500_() - 0.5) * 0.5,
              0, charging ? 0.04 : -0.01, 0);
        },
        new Note("abdomen", "tell", 0, -1.5f, 4.5f))
        .scaled(1.25f)
        .lit("head", "body", "abdomen", "r_needle", "l_needle");
  }

  /** Ember Wraith: hanging hem, a spinning halo, ash and embers from the hem and the hand tell. */
  public static CommonMobRenderer<EmberWraithEntity> wraith(EntityRendererProvider.Context ctx) {
    var model = new CommonMobModel<EmberWraithEntity>("ember_wraith", "head", 50f, 30f, "chest",
        new CommonMobModel.Hanging("hem_1", 70f, 1.0f, 24f),
        new CommonMobModel.Hanging("hem_2", 60f, 1.1f, 24f),
        new CommonMobModel.Hanging("hem_3", 50f, 1.2f, 24f)) {
      // The halo spins slowly at ease and faster otherwise, on top of its baked rest rotation.
      @Override
      protected void extras(EmberWraithEntity e, float pt, float aliveTicks) {
        // Set from the rest rotation each frame rather than accumulated, so it never compounds.
        // For example, 100 ticks at ease gives 1.2 radians.
        float spin = aliveTicks * (e.isAtEase() ? 0.012f : 0.035f);
        getBone("halo").ifPresent(b -> b.setRotZ(b.getInitialSnapshot().getRotZ() + spin));
      }
    };
    return new CommonMobRenderer<EmberWraithEntity>(ctx, model, 0.35f, 0xFF8424, 0.6f,
        (level, e, now, rand, density) -> {
          if ((now + e.m_19879_()) % 3L == 0 && rand.m_188501_() < 0.8f * density) {
            var hem = Anchors.get(e.m_19879_(), "hem", now, 2);
            if (hem != null) {
              // Two in three are ash, one in three ember.
              boolean ash = rand.m_188503_(3) != 0;
              level.m_7106_(ModParticles.opts(
                  ash ? ModParticles.ASH : ModParticles.EMBER,
                  ash ? 0xFF777074 : 0xFFFF8424, 0.6f), hem.f_82479_ + (rand.m_188500_() - 0.5) * 0.3,
                  hem.f_82480_ + rand.m_188500_() * 0.5, hem.f_82481_ + (rand.m_188500_() - 0.5) * 0.3, 0,
                  ash ? -0.01 : 0.02, 0);
            }
          }
          if (e.hasFlag(16) && rand.m_188501_() < 0.7f * density) {
            var rim = Anchors.get(e.m_19879_(), "tell", now, 2);
            if (rim != null) level.m_7106_(ModParticles.opts(
                ModParticles.EMBER, 0xFFFFBC50, 0.6f), rim.f_82479_, rim.f_82480_, rim.f_82481_,
                (rand.m_188500_() - 0.5) * 0.04, 0.04, (rand.m_188500_() - 0.5) * 0.04);
          }
        },
        new Note("right_hand", "tell", 0, -1.5f, 0),
        new Note("hem_3", "hem", 0, -2, 0));
  }

  /** Whether the entity is currently hidden; hidden entities cast no shadow. */
  protected boolean hidden(T entity) {
    // Subclasses override this to drop the shadow; see the lurker.
    return false;
  }

  @Override
  public RenderType getRenderType(T animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource,
      float partialTick) {
    return RenderType.m_110458_(texture);
  }

  @Override
  protected float getDeathMaxRotation(T animatable) {
    return 0;
  }

  @Override
  public int getPackedOverlay(T animatable, float u, float partialTick) {
    return OverlayTexture.m_118093_(OverlayTexture.m_118088_(u), OverlayTexture.m_118096_(
        animatable.f_20916_ > 0 && animatable.f_20919_ <= 0));
  }

  @Override
  public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack, T animatable,
      BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
    super.scaleModelForRender(widthScale * scale, heightScale * scale, poseStack, animatable, model, isReRender,
        partialTick, packedLight, packedOverlay);
  }

  @Override
  public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
      int packedLight) {
    // LOD by squared camera distance: anchors and effects only near, no shadow or glow pass far.
    double dist2 = this.f_114476_.m_114471_(entity);
    // For example, 30 blocks away: 900 is past 784 but below 2704, so tier 1.
    int lod = dist2 < NEAR ? 0 : dist2 < MIDDLE ? 1 : 2;
    lodNow = lod;
    // Recomputed every frame because one renderer serves every entity of its type.
    this.f_114477_ = (lod == 2 || hidden(entity)) ? 0 : shadow;

    // Game time of this frame. Anchors are stamped with it, and the emitter keys its once-per-tick
    // rule on it.
    now = entity.m_9236_().m_46467_();
    noting = lod == 0 && notes.length > 0;
    if (noting) {
      // Inverse of the entity's base pose, taken before Gecko transforms it. A bone's pose
      // composed with this gives offsets from the entity position, which origin then places in the
      // world.
      baseInverse.set(poseStack.m_85850_().m_252922_()).invert();
      origin = entity.m_20318_(partialTick); // interpolated world position the anchors are offset from
    }

    super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    // Runs after the model so the anchors written this frame are available. Because it runs only
    // at tier 0, tells, trails and ambient emitters stop beyond 28 blocks.
    if (lod == 0) afterDrawn(entity, poseStack, bufferSource, partialTick);
  }

  @Override
  public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
      MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
      int packedOverlay, float red, float green, float blue, float alpha) {
    // Layer re-renders walk the same bones again; projecting only in the first pass avoids
    // repeating the puts.
    if (noting && !isReRender) {
      String name = bone.getName();
      for (Note note : notes) {
        if (!note.bone().equals(name)) continue;
        // Bone pose relative to the entity's base pose, then the note's point through it into world space.
        poseStack.m_85836_();
        RenderUtils.prepMatrixForBone(poseStack, bone);
        scratch.set(baseInverse).mul(poseStack.m_85850_().m_252922_());
        poseStack.m_85849_();
        // Pixels to blocks: a pivot at 0 with dz -33 becomes -2.0625.
        point.set((bone.getPivotX() + note.dx()) / 16f, (bone.getPivotY() + note.dy()) / 16f,
            (bone.getPivotZ() + note.dz()) / 16f, 1f);
        scratch.transform(point);
        Anchors.put(animatable.m_19879_(), note.name(),
            origin.m_82520_(point.x, point.y, point.z), now);
      }
    }
    super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
        packedLight, packedOverlay, red, green, blue, alpha);
  }

  private void afterDrawn(T e, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick) {
    var mc = Minecraft.m_91087_();
    // Without a level nothing can be spawned, so everything below is skipped.
    if (mc.f_91073_ == null) return;

    // Charge tell: a pulsing glow plus a spinning flare at the tell anchor while the tell flag is set.
    if (tellSize > 0 && e.hasFlag(16) && e.m_6084_()) {
      var tell = Anchors.get(e.m_19879_(), "tell", now, 2);
      if (tell != null) {
        float pulse = 0.75f + 0.25f * Mth.m_14031_((e.f_19797_ + partialTick) * 0.9f);
        poseStack.m_85836_();
        // After super the pose stack is back at the entity's position, so the anchor's offset from
        // origin places the sprites on the tell.
        poseStack.m_85837_(tell.f_82479_ - origin.f_82479_, tell.f_82480_ - origin.f_82480_,
            tell.f_82481_ - origin.f_82481_);
        GlowSprite.draw(poseStack, bufferSource, this.f_114476_,
            VfxTextures.GLOW, 0f, tellSize * pulse, 0f, tellColor, 0.8f);
        GlowSprite.draw(poseStack, bufferSource, this.f_114476_,
            VfxTextures.FLARE, 0f, tellSize * 0.55f * pulse,
            (e.f_19797_ + partialTick) * 0.2f, 0xFFFFFF, 0.7f);
        poseStack.m_85849_();
      }
    }

    // While paused, leave the per-entity marks untouched and spawn nothing.
    if (mc.m_91104_()) return;
    // Created on the first near-tier frame; an entity that leaves near range keeps its marks until
    // it is collected.
    var mark = marks.computeIfAbsent(e, k -> new Marks());

    // Weapon trail: start one when the trail flag turns on.
    if (trailFlag != 0) {
      boolean live = e.hasFlag(trailFlag) && e.m_6084_();
      // Only the rising edge starts a trail; while the flag stays on, later frames add nothing.
      if (live && !mark.trail) VfxManager.add(new GraveEffects.Trail(
          e, "blade_tip", "blade_base", trailFlag, trailColor, trailColor2, false));
      mark.trail = live;
    }

    // Ambient emitter: at most once per entity per world tick, and at most SHARE entities per tick overall.
    if (ambient != null && mark.last != now && !e.m_21224_()) {
      mark.last = now;
      if (shareAt != now) { shareAt = now; shareLeft = SHARE; }
      // Post-decrement: once the budget is spent, later entities this tick are skipped but already
      // marked, so they do not retry until the next tick. The count may go negative, but it is
      // refilled each tick.
      if (shareLeft-- > 0) {
        ambient.emit(mc.f_91073_, e, now, e.m_217043_(), VfxParticles.density());
      }
    }
  }
}
