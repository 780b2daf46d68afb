// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleOptions: only what MelvaDex calls.
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.FriendlyByteBuf;

/** One particle to show: its type and the values that go with it. */
public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();

    /** writeToNetwork: the values after the type. */
    void m_7711_(FriendlyByteBuf buf);

    /** writeToString: the id and the values, as the particle command takes them. */
    String m_5942_();

    /** Reads options of one type back from a command line or from the network. */
    interface Deserializer<T extends ParticleOptions> {
        /** fromCommand: the values after the type's id. */
        T m_5739_(ParticleType<T> type, StringReader reader) throws CommandSyntaxException;

        /** fromNetwork: what {@link ParticleOptions#m_7711_} wrote. */
        T m_6507_(ParticleType<T> type, FriendlyByteBuf buf);
    }
}
