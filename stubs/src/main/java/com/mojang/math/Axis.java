// Stand-in for Mojang's com.mojang.math.Axis: only what MelvaDex calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that makes JOML quaternions turning about it. */
@FunctionalInterface
public interface Axis {
    /** XP: the positive x axis. */
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);
    /** YP: the positive y axis. */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);
    /** ZP: the positive z axis. */
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians);

    /** rotation(radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees(degrees) */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180F));
    }
}
