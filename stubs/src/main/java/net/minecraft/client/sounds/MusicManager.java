// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.MusicManager: only what MelvaDex calls.
package net.minecraft.client.sounds;

/** The game's own background music (none plays here). */
public class MusicManager {
    /** stopPlaying. */
    public void m_120186_() {
    }
}
