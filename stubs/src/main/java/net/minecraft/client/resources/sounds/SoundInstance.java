// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.SoundInstance: only what MelvaDex calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

/** A sound being played on the client. */
public interface SoundInstance {
    /** How the volume falls off with distance. */
    enum Attenuation {
        NONE,
        LINEAR
    }

    /** createUnseededRandom: the random a sound instance picks its variant with. */
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

}
