// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animatable.model.CoreGeoModel: only what MelvaDex calls.
package software.bernie.geckolib.core.animatable.model;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

import java.util.Optional;

/** A model's bone lookup and animation hooks. */
public interface CoreGeoModel<E extends GeoAnimatable> {
    Optional<? extends CoreGeoBone> getBone(String name);

    AnimationProcessor<E> getAnimationProcessor();

    /** Runs the controllers' animations, then {@link #setCustomAnimations}. */
    void handleAnimations(E animatable, long instanceId, AnimationState<E> animationState);

    /** The model's own per-frame bone changes. */
    default void setCustomAnimations(E animatable, long instanceId, AnimationState<E> animationState) {
    }
}
