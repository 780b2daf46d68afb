// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animation.Animation: only what MelvaDex calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.keyframe.BoneAnimation;

/** A baked animation: its name, length in ticks, loop type and per-bone keyframes. */
public record Animation(String name, double length, LoopType loopType, BoneAnimation[] boneAnimations) {
    /** How an animation continues once it reaches its end. */
    public enum LoopType {
        /** Whatever the animation's own file says. */
        DEFAULT,
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }
}
