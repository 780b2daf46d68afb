// Stand-in for GeckoLib 4's software.bernie.geckolib.loading.object.BakedAnimations: only what MelvaDex calls.
package software.bernie.geckolib.loading.object;

import software.bernie.geckolib.core.animation.Animation;

import javax.annotation.Nullable;
import java.util.Map;

/** The animations of one animation file, by name. */
public record BakedAnimations(Map<String, Animation> animations) {
    @Nullable
    public Animation getAnimation(String name) {
        return animations.get(name);
    }
}
