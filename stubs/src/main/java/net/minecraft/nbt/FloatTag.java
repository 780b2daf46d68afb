// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag: only what MelvaDex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A float number tag. */
public final class FloatTag extends NumericTag {
    private final float value;

    FloatTag(float value) {
        this.value = value;
    }

    /** valueOf(value) */
    public static FloatTag m_128566_(float value) {
        // Always a new tag; Minecraft returns its shared zero tag for 0.0F.
        return new FloatTag(value);
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 5;
    }

    @Override
    public FloatTag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
