// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animation.RawAnimation: only what MelvaDex calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A sequence of animations by name, each with how it loops; equal when the stages are. */
public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    /** An empty sequence to add stages to. */
    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Plays the animation once. */
    public RawAnimation thenPlay(String animationName) {
        return then(animationName, Animation.LoopType.PLAY_ONCE);
    }

    /** Loops the animation. */
    public RawAnimation thenLoop(String animationName) {
        return then(animationName, Animation.LoopType.LOOP);
    }

    /** Plays the animation once and holds its last frame. */
    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, Animation.LoopType.HOLD_ON_LAST_FRAME);
    }

    /** Adds a stage. */
    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof RawAnimation raw && stages.equals(raw.stages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stages);
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }

    /** One animation of the sequence. */
    public record Stage(String animationName, Animation.LoopType loopType) {
    }
}
