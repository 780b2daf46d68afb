// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongArrayTag: what long arrays are stored in.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** An array of longs (type 12). */
public final class LongArrayTag implements Tag {
    private final long[] value;

    /**
     * Package-private here, unlike Minecraft's public LongArrayTag(long[]) constructor.
     */
    LongArrayTag(long[] value) {
        this.value = value;
    }

    /** The stored array itself. */
    long[] array() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 12;
    }

    @Override
    public LongArrayTag m_6426_() {
        return new LongArrayTag(value.clone());
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (long v : value) out.writeLong(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) b.append(i == 0 ? "" : ",").append(value[i]).append('L');
        return b.append(']').toString();
    }
}
