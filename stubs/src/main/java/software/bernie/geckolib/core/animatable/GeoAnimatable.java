// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animatable.GeoAnimatable: only what MelvaDex calls.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Something GeckoLib animates: it registers its controllers and keeps an instance cache. */
public interface GeoAnimatable {
    /** Adds the animatable's controllers (called once per animatable instance). */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    /** The cache made by GeckoLibUtil.createInstanceCache. */
    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animatable's age in ticks, the controllers' seek time. */
    double getTick(Object object);
}
