// Stand-in for Minecraft 1.20.1's net.minecraft.client.particle.ParticleEngine: only what MelvaDex calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live particles: made by the providers that RegisterParticleProvidersEvent registered, ticked each
 * client tick and dropped when they die.
 */
public class ParticleEngine {
    private static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new HashMap<>();

    private final List<Particle> particles = new ArrayList<>();

    /** Makes a provider from the particle type's sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** A provider for a type from its sprite set (one blank sprite here). */
    public static <T extends ParticleOptions> void registerSprites(ParticleType<T> type,
            SpriteParticleRegistration<T> registration) {
        PROVIDERS.put(type, registration.m_107419_(BlankSprites.INSTANCE));
    }

    /** createParticle: made by the type's provider and added; null when no provider (or it declines). */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, ClientLevel level, double x, double y, double z,
            double vx, double vy, double vz) {
        ParticleProvider<T> provider = (ParticleProvider<T>) PROVIDERS.get(options.m_6012_());
        if (provider == null) {
            return null;
        }
        Particle particle = provider.m_6966_(options, level, x, y, z, vx, vy, vz);
        if (particle != null) {
            m_107344_(particle);
        }
        return particle;
    }

    /** add. */
    public void m_107344_(Particle particle) {
        particles.add(particle);
    }

    /** tick: every particle ticks; dead ones go. */
    public void m_107388_() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.m_5989_();
        }
        particles.removeIf(particle -> !particle.m_107276_());
    }

    /** clearParticles (the client changed level). */
    public void m_107391_() {
        particles.clear();
    }

    /** The sprites of a type with no atlas loaded: one blank sprite. */
    private enum BlankSprites implements SpriteSet {
        INSTANCE;

        private final TextureAtlasSprite sprite = new TextureAtlasSprite();

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return sprite;
        }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) {
            return sprite;
        }
    }
}
