/*
 * Extends the GeckoLib animation controller so that a triggered play-once animation hands over
 * from its final pose, and so that the next transition rotates the short way. Each process call
 * first uses endsNow to check whether the triggered animation reaches its length on this call. If
 * it does, leaveAtItsEnd writes its last keyframe values into the bone snapshots and the trigger
 * is dropped before the base controller runs. After the base step, if a new animation has started
 * in the TRANSITIONING state, takeTheShortWay rewrites the stored snapshot rotations toward the
 * new first keyframe. The static disabled flag bypasses both steps for every instance.
 */
package com.melvadex.entity.combat;

import com.eliotlash.mclib.math.Constant;
import com.eliotlash.mclib.math.IValue;

import java.util.List;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoModel;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.Keyframe;
import software.bernie.geckolib.core.keyframe.KeyframeStack;
import software.bernie.geckolib.core.state.BoneSnapshot;

public class SeamlessController<T extends GeoAnimatable> extends AnimationController<T>
{
    private static final double TURN = 2.0 * Math.PI;

    /**
     * Shared by every instance and read at the start of each process call; it is volatile, so a
     * change made from another thread is seen on the next call.
     */
    public static volatile boolean disabled = false;

    public SeamlessController(T animatable, String name, int transitionTickTime,
        AnimationController.AnimationStateHandler<T> animationHandler)
    {
        super(animatable, name, transitionTickTime, animationHandler);
    }

    @Override
    public void process(CoreGeoModel<T> model, AnimationState<T> animationState,
        Map<String, CoreGeoBone> bones, Map<String, BoneSnapshot> snapshots,
        double seekTime, boolean crashWhenCantFindBone)
    {
        // When set, the controller behaves exactly like the base controller and no snapshots are
        // rewritten.
        if (disabled)
        {
            super.process(model, animationState, bones, snapshots, seekTime, crashWhenCantFindBone);

            return;
        }

        // Kept so that a change of animation can be detected by reference after the base step.
        AnimationProcessor.QueuedAnimation was = this.currentAnimation;

        // Runs before the base step, so the base step starts from the end pose with the trigger
        // already cleared and a reload requested.
        if (endsNow(was, seekTime))
        {
            leaveAtItsEnd(was, bones, snapshots);
            this.triggeredAnimation = null;
            this.needsAnimationReload = true;
        }

        super.process(model, animationState, bones, snapshots, seekTime, crashWhenCantFindBone);

        // Only runs on the call where the animation changed; later ticks of the same transition
        // skip this because currentAnimation then equals was.
        if (this.currentAnimation != null && this.currentAnimation != was
            && this.animationState == AnimationController.State.TRANSITIONING)
        {
            takeTheShortWay(bones);
        }
    }

    /**
     * Clears a triggered animation and requests a reload only when one is set, so repeated calls
     * do not force extra reloads.
     */
    public void dropTriggered()
    {
        if (this.triggeredAnimation != null)
        {
            this.triggeredAnimation = null;
            this.needsAnimationReload = true;
        }
    }

    /**
     * True only when the triggered animation is the raw animation running now, with no tick reset
     * pending, nothing queued, an effective loop type of PLAY_ONCE, and scaled elapsed time that
     * has reached its length.
     */
    private boolean endsNow(AnimationProcessor.QueuedAnimation playing, double seekTime)
    {
        if (playing == null || this.triggeredAnimation == null)
        {
            return false;
        }

        if (this.currentRawAnimation != this.triggeredAnimation
            || this.animationState != AnimationController.State.RUNNING
            || this.shouldResetTick || !this.animationQueue.isEmpty())
        {
            return false;
        }

        Animation.LoopType loop;

        // A DEFAULT loop type on the queued entry defers to the animation's own loop type.
        loop = playing.loopType() == Animation.LoopType.DEFAULT
            ? playing.animation().loopType()
            : playing.loopType();

        if (loop != Animation.LoopType.PLAY_ONCE)
        {
            return false;
        }

        // Elapsed time is clamped at zero and then scaled by the speed modifier; for example,
        // speed 1.5 with seekTime 30 and tickOffset 10 gives 30, which ends an animation of length
        // 30.
        double tick = this.animationSpeedModifier.apply(this.animatable)
            * Math.max(seekTime - this.tickOffset, 0.0);

        return tick >= playing.animation().length();
    }

    /**
     * Sets each animated bone's snapshot to the animation's final keyframe values; a bone missing
     * from either map is skipped.
     */
    private void leaveAtItsEnd(AnimationProcessor.QueuedAnimation playing,
        Map<String, CoreGeoBone> bones, Map<String, BoneSnapshot> snapshots)
    {
        for (BoneAnimation part : playing.animation().boneAnimations())
        {
            CoreGeoBone bone = bones.get(part.boneName());
            BoneSnapshot snapshot = snapshots.get(part.boneName());

            if (bone == null || snapshot == null)
            {
                continue;
            }

            BoneSnapshot rest = bone.getInitialSnapshot();
            KeyframeStack<Keyframe<IValue>> turn = part.rotationKeyFrames();
            KeyframeStack<Keyframe<IValue>> move = part.positionKeyFrames();
            KeyframeStack<Keyframe<IValue>> size = part.scaleKeyFrames();

            // Each channel is written only when its x keyframe list has entries. Rotation is added
            // to the bone's initial rotation, while offset and scale replace the snapshot values
            // outright.
            if (!turn.xKeyframes().isEmpty())
            {
                snapshot.updateRotation(
                    rest.getRotX() + (float) last(turn.xKeyframes(), true, true),
                    rest.getRotY() + (float) last(turn.yKeyframes(), true, true),
                    rest.getRotZ() + (float) last(turn.zKeyframes(), true, false));
            }

            if (!move.xKeyframes().isEmpty())
            {
                snapshot.updateOffset(
                    (float) last(move.xKeyframes(), false, false),
                    (float) last(move.yKeyframes(), false, false),
                    (float) last(move.zKeyframes(), false, false));
            }

            if (!size.xKeyframes().isEmpty())
            {
                snapshot.updateScale(
                    (float) last(size.xKeyframes(), false, false),
                    (float) last(size.yKeyframes(), false, false),
                    (float) last(size.zKeyframes(), false, false));
            }
        }
    }

    /**
     * For each bone of the new animation, picks one of two rotation triples for the snapshot the
     * transition starts from, whichever is closer to the first rotation keyframe added to the
     * bone's rest rotation.
     */
    private void takeTheShortWay(Map<String, CoreGeoBone> bones)
    {
        for (BoneAnimation part : this.currentAnimation.animation().boneAnimations())
        {
            KeyframeStack<Keyframe<IValue>> turn = part.rotationKeyFrames();
            BoneSnapshot from = this.boneSnapshots.get(part.boneName());
            CoreGeoBone bone = bones.get(part.boneName());

            if (from == null || bone == null || turn.xKeyframes().isEmpty())
            {
                continue;
            }

            BoneSnapshot rest = bone.getInitialSnapshot();
            double tx = rest.getRotX() + first(turn.xKeyframes(), true);
            double ty = rest.getRotY() + first(turn.yKeyframes(), true);
            double tz = rest.getRotZ() + first(turn.zKeyframes(), false);
            double x = from.getRotX();
            double y = from.getRotY();
            double z = from.getRotZ();

            // Option a wraps each axis difference into [-π, π]; for example, a start at 3π/2
            // toward a target of 0 becomes -π/2.
            double ax = tx + wrap(x - tx);
            double ay = ty + wrap(y - ty);
            double az = tz + wrap(z - tz);

            // Option b starts from the triple (x + π, π - y, z + π) and wraps it the same way.
            double bx = tx + wrap(x + Math.PI - tx);
            double by = ty + wrap(Math.PI - y - ty);
            double bz = tz + wrap(z + Math.PI - tz);

            // Each distance is the sum of absolute axis differences to the target.
            double a = Math.abs(ax - tx) + Math.abs(ay - ty) + Math.abs(az - tz);
            double b = Math.abs(bx - tx) + Math.abs(by - ty) + Math.abs(bz - tz);

            // Option b wins only when it is shorter by more than 1e-6, so a tie keeps the plainly
            // wrapped triple.
            if (b < a - 1e-6)
            {
                ax = bx;
                ay = by;
                az = bz;
            }

            // The snapshot is rewritten only when the chosen triple differs from the stored one by
            // more than 1e-5 in total.
            if (Math.abs(ax - x) + Math.abs(ay - y) + Math.abs(az - z) > 1e-5)
            {
                from.updateRotation((float) ax, (float) ay, (float) az);
            }
        }
    }

    /**
     * Maps an angle into [-π, π] by removing the nearest whole number of turns; rint rounds halves
     * to even, so π maps to π and 3π maps to -π.
     */
    private static double wrap(double angle)
    {
        return angle - TURN * Math.rint(angle / TURN);
    }

    /**
     * Takes the end value of the last keyframe and converts it with value.
     */
    private static double last(List<Keyframe<IValue>> frames, boolean rotation, boolean flipped)
    {
        return value(frames.get(frames.size() - 1).endValue(), rotation, flipped);
    }

    /**
     * Takes the start value of the first keyframe and always treats it as a rotation.
     */
    private static double first(List<Keyframe<IValue>> frames, boolean flipped)
    {
        return value(frames.get(0).startValue(), true, flipped);
    }

    /**
     * Non-Constant rotation values are converted from degrees to radians and negated when flipped;
     * Constant values and non-rotation values are returned unchanged. For example, a non-constant
     * flipped rotation of 90 yields -π/2.
     */
    private static double value(IValue value, boolean rotation, boolean flipped)
    {
        double out = value.get();

        if (rotation && !(value instanceof Constant))
        {
            out = Math.toRadians(out);

            if (flipped)
            {
                out = -out;
            }
        }

        return out;
    }
}
