// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundSource: only what MelvaDex calls.
package net.minecraft.sounds;

/** The volume slider a sound plays under. */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
