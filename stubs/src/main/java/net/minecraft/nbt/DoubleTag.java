// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.DoubleTag: what CompoundTag stores numbers in.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A double number tag. */
public final class DoubleTag extends NumericTag {
    private final double value;

    DoubleTag(double value) {
        this.value = value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 6;
    }

    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
