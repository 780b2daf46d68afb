// Stand-in for GeckoLib 4's software.bernie.geckolib.core.animation.AnimationController: only what MelvaDex calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoModel;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.core.state.BoneSnapshot;
import software.bernie.geckolib.loading.object.BakedAnimations;

import javax.annotation.Nullable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.function.Function;

/**
 * One named animation channel of an animatable. Each {@link #process} (once a client tick, from the host) runs
 * the state handler, or plays the triggered animation until it ends, and keeps the current animation, its
 * queue and its state (transitioning, running, stopped), with each animation's length and loop from its file.
 * Keyframes are not played onto the bones here; the model's own code moves them when it is drawn.
 */
public class AnimationController<T extends GeoAnimatable> {
    /** The animatable the controller belongs to. */
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    /** Bone poses at the start of the current transition, by bone name. */
    protected final Map<String, BoneSnapshot> boneSnapshots = new HashMap<>();
    /** The stages still to play of the current raw animation. */
    protected Queue<AnimationProcessor.QueuedAnimation> animationQueue = new LinkedList<>();
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    /** Animation speed as a function of the animatable (1 by default). */
    protected Function<T, Double> animationSpeedModifier = animatable -> 1.0;
    /** Transition (blend) length in ticks. */
    protected double transitionLength;
    protected boolean isJustStarting;
    protected boolean needsAnimationReload;
    protected boolean shouldResetTick;
    /** The tick the current animation started at. */
    protected double tickOffset;
    @Nullable
    protected RawAnimation currentRawAnimation;
    @Nullable
    protected AnimationProcessor.QueuedAnimation currentAnimation;
    @Nullable
    protected RawAnimation triggeredAnimation;
    protected State animationState = State.STOPPED;

    private double animationSpeed = 1.0;
    private double lastSeekTime;

    /** The controller's callback: picks the animation for this tick. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    /** Where the controller is in its animation. */
    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }

    public AnimationController(T animatable, String name, int transitionTickTime,
            AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    /** Registers an animation that {@link #tryTriggerAnimation} can start by name. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    /** Starts a registered triggerable animation; false when none has that name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) {
            return false;
        }
        this.triggeredAnimation = anim;
        if (this.animationState == State.STOPPED) {
            this.animationState = State.TRANSITIONING;
            this.shouldResetTick = true;
            this.isJustStarting = true;
        }
        return true;
    }

    /** Sets the blend length in ticks. */
    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    /** Sets the speed as a function of the animatable. */
    public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> speedHandler) {
        this.animationSpeedModifier = speedHandler;
        return this;
    }

    /** Sets a fixed speed. */
    public AnimationController<T> setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
        return setAnimationSpeedHandler(animatable -> speed);
    }

    @Nullable
    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    /** Whether the current animation played to its end (a loop never does). */
    public boolean hasAnimationFinished() {
        return currentRawAnimation != null && animationState == State.STOPPED;
    }

    /** Stops the controller. */
    public void stop() {
        this.animationState = State.STOPPED;
    }

    /**
     * Sets the animation to play: a different one (or a forced reset) rebuilds the queue from its stages and
     * starts a transition.
     */
    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (needsAnimationReload || !rawAnimation.equals(currentRawAnimation)) {
            Queue<AnimationProcessor.QueuedAnimation> queue = new LinkedList<>();
            for (RawAnimation.Stage stage : rawAnimation.getAnimationStages()) {
                Animation animation = findAnimation(stage.animationName());
                queue.add(new AnimationProcessor.QueuedAnimation(animation, stage.loopType()));
            }
            this.animationQueue = queue;
            this.currentRawAnimation = rawAnimation;
            this.currentAnimation = null;
            this.shouldResetTick = true;
            this.animationState = State.TRANSITIONING;
            this.needsAnimationReload = false;
        }
    }

    /**
     * One step at {@code seekTime} (the animatable's tick): runs the handler (or the triggered animation),
     * ends the transition, and moves through the queue as animations reach their end.
     */
    public void process(CoreGeoModel<T> model, AnimationState<T> state, Map<String, CoreGeoBone> bones,
            Map<String, BoneSnapshot> snapshots, double seekTime, boolean crashWhenCantFindBone) {
        this.lastSeekTime = seekTime;
        state.withController(this);
        if (handleAnimationState(state) == PlayState.STOP
                || (currentAnimation == null && animationQueue.isEmpty())) {
            this.animationState = State.STOPPED;
            this.isJustStarting = true;
            return;
        }
        if (shouldResetTick) {
            this.tickOffset = seekTime;
            this.shouldResetTick = false;
        }
        double tick = adjustTick(seekTime);
        if (animationState == State.TRANSITIONING) {
            if (tick < transitionLength) {
                return;
            }
            this.animationState = State.RUNNING;
            this.tickOffset = seekTime;
            this.isJustStarting = false;
            tick = 0;
        }
        if (currentAnimation == null) {
            this.currentAnimation = animationQueue.poll();
            this.tickOffset = seekTime;
            tick = 0;
            if (currentAnimation == null) {
                this.animationState = State.STOPPED;
                return;
            }
        }
        double length = currentAnimation.animation().length();
        if (animationState == State.RUNNING && tick >= length) {
            Animation.LoopType loop = loopOf(currentAnimation);
            if (loop == Animation.LoopType.LOOP) {
                if (length > 0) {
                    this.tickOffset = seekTime;
                }
            } else if (loop == Animation.LoopType.HOLD_ON_LAST_FRAME && animationQueue.isEmpty()) {
                // stays on its last frame
            } else {
                AnimationProcessor.QueuedAnimation next = animationQueue.poll();
                if (next == null) {
                    this.animationState = State.STOPPED;
                    if (triggeredAnimation != null && triggeredAnimation.equals(currentRawAnimation)) {
                        this.triggeredAnimation = null;
                        this.needsAnimationReload = true;
                    }
                } else {
                    this.currentAnimation = next;
                    this.tickOffset = seekTime;
                }
            }
        }
    }

    /** The tick within the current animation, scaled by the speed. */
    protected double adjustTick(double tick) {
        if (shouldResetTick) {
            return 0;
        }
        return animationSpeedModifier.apply(animatable) * Math.max(tick - tickOffset, 0.0);
    }

    /** Plays the triggered animation while it lasts, else asks the state handler. */
    protected PlayState handleAnimationState(AnimationState<T> state) {
        if (triggeredAnimation != null) {
            if (!triggeredAnimation.equals(currentRawAnimation)) {
                this.needsAnimationReload = true;
            }
            setAnimation(triggeredAnimation);
            return PlayState.CONTINUE;
        }
        return stateHandler.handle(state);
    }

    private static Animation.LoopType loopOf(AnimationProcessor.QueuedAnimation queued) {
        return queued.loopType() == Animation.LoopType.DEFAULT ? queued.animation().loopType() : queued.loopType();
    }

    /** The baked animation of that name from any loaded file, else an empty one of length 0. */
    private static Animation findAnimation(String name) {
        for (BakedAnimations baked : GeckoLibCache.getBakedAnimations().values()) {
            Animation found = baked.getAnimation(name);
            if (found != null) {
                return found;
            }
        }
        return new Animation(name, 0, Animation.LoopType.PLAY_ONCE, new BoneAnimation[0]);
    }
}
