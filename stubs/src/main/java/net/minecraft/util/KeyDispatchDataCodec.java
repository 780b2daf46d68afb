// Stand-in for Minecraft 1.20.1's net.minecraft.util.KeyDispatchDataCodec: only what MelvaDex calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;

/** The codec of one type of a type-dispatched value (a density function type's fields). */
public final class KeyDispatchDataCodec<A> {
    private final Codec<A> codec;

    private KeyDispatchDataCodec(Codec<A> codec) {
        this.codec = codec;
    }

    /** of(codec) */
    public static <A> KeyDispatchDataCodec<A> m_216236_(Codec<A> codec) {
        return new KeyDispatchDataCodec<>(codec);
    }

    /** codec(): what a density function type registers. */
    public Codec<A> f_216232_() {
        return codec;
    }
}
