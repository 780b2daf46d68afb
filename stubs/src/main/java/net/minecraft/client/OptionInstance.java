// Stand-in for Minecraft 1.20.1's net.minecraft.client.OptionInstance: only what MelvaDex calls.
package net.minecraft.client;

/** One option's value. */
public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    /** get. */
    public T m_231551_() {
        return value;
    }

}
