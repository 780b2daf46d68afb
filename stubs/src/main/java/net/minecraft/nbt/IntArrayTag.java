// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntArrayTag: what UUIDs and int arrays are stored in.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** An array of ints (type 11); a UUID is one of four. */
public final class IntArrayTag implements Tag {
    /**
     * Unlike vanilla's list of IntTag, this stub is not a List.
     */
    private final int[] value;

    IntArrayTag(int[] value) {
        this.value = value;
    }

    /** The stored array itself. */
    int[] array() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 11;
    }

    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(value.clone());
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) out.writeInt(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) b.append(i == 0 ? "" : ",").append(value[i]);
        return b.append(']').toString();
    }
}
