// Stand-in for mclib's com.eliotlash.mclib.math.IValue: only what MelvaDex calls.
package com.eliotlash.mclib.math;

/** A keyframe value (a constant or a Molang expression). */
public interface IValue {
    double get();
}
