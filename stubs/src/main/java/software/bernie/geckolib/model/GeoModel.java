// Stand-in for GeckoLib 4's software.bernie.geckolib.model.GeoModel: only what MelvaDex calls.
package software.bernie.geckolib.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoModel;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

import java.util.Optional;

/**
 * An animatable's model: where its geometry, texture and animations live, and its bones (those of the
 * baked geometry it was last asked for).
 */
public abstract class GeoModel<T extends GeoAnimatable> implements CoreGeoModel<T> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The render type for the texture (entity cutout, no culling). */
    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.m_110458_(texture);
    }

    /**
     * The baked geometry at that location; its bones become this model's. Fails, as GeckoLib does, when no
     * such file was loaded.
     */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model == null) {
            throw new RuntimeException(location + ": Unable to find model");
        }
        if (model != currentModel) {
            currentModel = model;
            processor.setActiveModel(model);
        }
        return model;
    }

    @Override
    public Optional<GeoBone> getBone(String name) {
        CoreGeoBone bone = processor.getBone(name);
        return bone instanceof GeoBone geoBone ? Optional.of(geoBone) : Optional.empty();
    }

    @Override
    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /**
     * This frame's animation: the animation file must be loaded once a controller plays something (it fails as
     * GeckoLib does, naming the file), then {@link #setCustomAnimations}.
     */
    @Override
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        ResourceLocation animations = getAnimationResource(animatable);
        if (!GeckoLibCache.getBakedAnimations().containsKey(animations)) {
            AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
            for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
                if (controller.getCurrentRawAnimation() != null) {
                    throw new RuntimeException(animations + ": Unable to find animation");
                }
            }
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }
}
