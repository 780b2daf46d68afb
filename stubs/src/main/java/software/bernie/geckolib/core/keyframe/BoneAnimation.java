// Stand-in for GeckoLib 4's software.bernie.geckolib.core.keyframe.BoneAnimation: only what MelvaDex calls.
package software.bernie.geckolib.core.keyframe;

import com.eliotlash.mclib.math.IValue;

/** What one animation does to one bone. */
public record BoneAnimation(String boneName, KeyframeStack<Keyframe<IValue>> rotationKeyFrames,
        KeyframeStack<Keyframe<IValue>> positionKeyFrames, KeyframeStack<Keyframe<IValue>> scaleKeyFrames) {
}
