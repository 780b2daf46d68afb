package com.melvadex.client.model;

import com.google.common.collect.MapMaker;

import java.util.Map;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Bone rotations that compose with whatever GeckoLib's animation wrote, instead of overwriting
 * it.
 *
 * <p>{@link #add} remembers the base rotation it composed onto and what it wrote; when the bone
 * still holds exactly that value, nothing else touched it since, so the old base is reused and
 * the offsets don't pile up frame after frame. Afterwards the bone's rotation is
 * <em>released</em> from state tracking.</p>
 */
public final class AdditiveBones {
    private AdditiveBones() {
    }

    /** bone -> [last-written rotX, rotY, rotZ, base rotX, rotY, rotZ] radians. */
    private static final Map<GeoBone, float[]> LAST = new MapMaker().weakKeys().makeMap();

    /**
     * Add radian offsets on top of the bone's base rotation: the rotation it holds now, or the
     * previous base if the bone still holds exactly what was written last time.
     */
    public static void add(GeoBone bone, float dx, float dy, float dz) {
        // Weak keys let bones that are no longer referenced drop out, and Guava compares weak keys
        // by identity.
        float[] m = LAST.computeIfAbsent(bone, b -> new float[] {
                Float.NaN, Float.NaN, Float.NaN, // rotation we wrote last, to tell writers apart
                0f, 0f, 0f                       // the base we composed onto
        });
        // The float comparison is exact on purpose: only a bit-identical rotation means nothing
        // wrote the bone since. The NaN sentinel never compares equal, so the first call always
        // takes the current rotation as its base.
        boolean untouched = bone.getRotX() == m[0] && bone.getRotY() == m[1] && bone.getRotZ() == m[2];
        // For example, base 0.1 plus offset 0.2 left 0.3. If the bone still holds 0.3, the next
        // offset goes onto 0.1, not onto 0.3.
        float bx = untouched ? m[3] : bone.getRotX();
        float by = untouched ? m[4] : bone.getRotY();
        float bz = untouched ? m[5] : bone.getRotZ();
        bone.setRotX(bx + dx);
        bone.setRotY(by + dy);
        bone.setRotZ(bz + dz);
        m[0] = bone.getRotX();
        m[1] = bone.getRotY();
        m[2] = bone.getRotZ();
        m[3] = bx;
        m[4] = by;
        m[5] = bz;
        release(bone);
    }

    /**
     * Clear the bone's state-change tracking while keeping its position and scale flags, so
     * only the rotation flag is dropped.
     */
    public static void release(GeoBone bone) {
        // The flags are read before the reset, because the reset clears them.
        boolean moved = bone.hasPositionChanged();
        boolean scaled = bone.hasScaleChanged();
        bone.resetStateChanges();
        if (moved) bone.markPositionAsChanged();
        if (scaled) bone.markScaleAsChanged();
        // Rotation deliberately left un-flagged.
    }
}
