// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ChunkPos: only what MelvaDex calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The x and z of a 16 by 16 chunk column. */
public class ChunkPos {
    /** x */
    public final int f_45578_;
    /** z */
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    /** The chunk holding that block. */
    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** toLong: x in the low 32 bits, z in the high. */
    public long m_45588_() {
        return (long) f_45578_ & 0xFFFFFFFFL | ((long) f_45579_ & 0xFFFFFFFFL) << 32;
    }

    /** getMinBlockX */
    public int m_45604_() {
        return f_45578_ << 4;
    }

    /** getMinBlockZ */
    public int m_45605_() {
        return f_45579_ << 4;
    }

    /** getMaxBlockX */
    public int m_45608_() {
        return (f_45578_ << 4) + 15;
    }

    /** getMaxBlockZ */
    public int m_45609_() {
        return (f_45579_ << 4) + 15;
    }

    /** getMiddleBlockX */
    public int m_151390_() {
        return (f_45578_ << 4) + 7;
    }

    /** getMiddleBlockZ */
    public int m_151393_() {
        return (f_45579_ << 4) + 7;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        return 31 * f_45578_ + f_45579_;
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
