// Stand-in for GeckoLib 4's software.bernie.geckolib.core.keyframe.Keyframe: only what MelvaDex calls.
package software.bernie.geckolib.core.keyframe;

import com.eliotlash.mclib.math.IValue;

/** One keyframe: its length in ticks and the values it moves between. */
public record Keyframe<T extends IValue>(double length, T startValue, T endValue) {
}
