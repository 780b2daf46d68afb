// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongTag: what CompoundTag stores numbers in.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A long number tag. */
public final class LongTag extends NumericTag {
    private final long value;

    LongTag(long value) {
        this.value = value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 4;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
