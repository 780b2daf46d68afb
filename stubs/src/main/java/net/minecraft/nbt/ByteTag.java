// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag: what CompoundTag stores numbers in.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A byte number tag. */
public final class ByteTag extends NumericTag {
    private final byte value;

    ByteTag(byte value) {
        this.value = value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 1;
    }

    @Override
    public ByteTag m_6426_() {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
