// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag: what CompoundTag stores numbers in.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** An int number tag. */
public final class IntTag extends NumericTag {
    private final int value;

    IntTag(int value) {
        this.value = value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 3;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public String toString() {
        return value + "";
    }
}
