// Stand-in for mclib's com.eliotlash.mclib.math.Constant: only what MelvaDex calls.
package com.eliotlash.mclib.math;

/** A fixed value. */
public class Constant implements IValue {
    private double value;

    public Constant(double value) {
        this.value = value;
    }

    @Override
    public double get() {
        return value;
    }

    public void set(double value) {
        this.value = value;
    }
}
