// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.EntityDataSerializer: only what MelvaDex calls.
package net.minecraft.network.syncher;

/** The kind of a synched value (how it would be written to the network). */
public interface EntityDataSerializer<T> {
    /** copy(value): values here are shared, so the same value. */
    default T m_7020_(T value) {
        return value;
    }
}
