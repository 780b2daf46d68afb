// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag: the common kind of the number tags.
package net.minecraft.nbt;

/** A number tag; CompoundTag's typed getters read any kind of number through this. */
public abstract class NumericTag implements Tag {
    NumericTag() {
    }

    /** The value as a Number. */
    abstract Number number();

    long asLong() {
        return number().longValue();
    }

    int asInt() {
        return number().intValue();
    }

    double asDouble() {
        return number().doubleValue();
    }

    float asFloat() {
        return number().floatValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && number().equals(((NumericTag) o).number());
    }

    @Override
    public int hashCode() {
        return number().hashCode();
    }
}
