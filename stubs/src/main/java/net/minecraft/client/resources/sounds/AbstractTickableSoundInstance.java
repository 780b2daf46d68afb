// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.AbstractTickableSoundInstance: only what MelvaDex calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound that the sound manager ticks while it plays, until it stops itself. */
public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    /** tick: once per client tick while playing. */
    public abstract void m_7788_();

    /** isStopped. */
    public boolean m_7801_() {
        return stopped;
    }

    /** stop: the sound ends at its next tick. */
    protected final void m_119609_() {
        this.stopped = true;
        this.f_119578_ = false;
    }
}
