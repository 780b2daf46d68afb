// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.AbstractSoundInstance: only what MelvaDex calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound's settings: the event, source, volume, pitch, place and looping. */
public abstract class AbstractSoundInstance implements SoundInstance {
    /** The sound event. */
    protected final SoundEvent f_119570_;
    /** source. */
    protected final SoundSource f_119571_;
    /** volume. */
    protected float f_119573_ = 1.0F;
    /** pitch. */
    protected float f_119574_ = 1.0F;
    /** x, y, z. */
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    /** looping. */
    protected boolean f_119578_;
    /** delay in ticks before a loop repeats. */
    protected int f_119579_;
    /** attenuation. */
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    /** relative: placed relative to the listener. */
    protected boolean f_119582_;
    /** random. */
    protected final RandomSource f_119572_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.f_119570_ = sound;
        this.f_119571_ = source;
        this.f_119572_ = random;
    }

}
