// Stand-in for GeckoLib 4's software.bernie.geckolib.core.keyframe.KeyframeStack: only what MelvaDex calls.
package software.bernie.geckolib.core.keyframe;

import java.util.List;

/** The x, y and z keyframes of one transform of a bone. */
public record KeyframeStack<T extends Keyframe<?>>(List<T> xKeyframes, List<T> yKeyframes, List<T> zKeyframes) {
}
