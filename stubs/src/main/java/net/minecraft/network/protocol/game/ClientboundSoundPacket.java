// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundSoundPacket: only what MelvaDex calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound played for one client at a position (nothing is heard here). */
public final class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    /**
     * The stub keeps each coordinate as the exact double given, while the game's packet stores it
     * as a whole number of eighths of a block, rounding positions.
     */
    private final double x;
    private final double y;
    private final double z;
    private final float volume;
    private final float pitch;
    private final long seed;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
            float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    public Holder<SoundEvent> getSound() {
        return sound;
    }

    @Override
    public String toString() {
        return "ClientboundSoundPacket[" + sound + " " + source + " at " + x + "," + y + "," + z + " vol " + volume
                + " pitch " + pitch + " seed " + seed + "]";
    }
}
