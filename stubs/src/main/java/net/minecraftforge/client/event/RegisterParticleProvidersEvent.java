// Stand-in for Forge 47's net.minecraftforge.client.event.RegisterParticleProvidersEvent: only what MelvaDex calls.
package net.minecraftforge.client.event;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: particle providers, kept by the particle engine. */
public class RegisterParticleProvidersEvent extends Event {
    /** A provider made from the type's sprite set. */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
            ParticleEngine.SpriteParticleRegistration<T> registration) {
        ParticleEngine.registerSprites(type, registration);
    }
}
