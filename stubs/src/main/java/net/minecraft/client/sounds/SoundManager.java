// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.SoundManager: only what MelvaDex calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * The sounds playing on the client (nothing is heard): a tickable sound plays and ticks until it stops;
 * any other sound is over after one tick.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /** play. */
    public void m_120367_(SoundInstance sound) {
        playing.add(sound);
    }

    /** One client tick: tickable sounds tick; stopped and one-shot sounds are removed. */
    public void tick() {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof AbstractTickableSoundInstance tickable && !tickable.m_7801_()) {
                tickable.m_7788_();
            }
        }
        playing.removeIf(sound -> !(sound instanceof AbstractTickableSoundInstance tickable) || tickable.m_7801_());
    }
}
