// Stand-in for GeckoLib 4's software.bernie.geckolib.animatable.GeoItem: only what MelvaDex calls.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An animated item. */
public interface GeoItem extends GeoAnimatable {
    /**
     * Fixed 0 here; GeckoLib's returns the current render tick.
     */
    @Override
    default double getTick(Object itemStack) {
        return 0;
    }
}
