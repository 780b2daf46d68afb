// Stand-in for Minecraft 1.20.1's net.minecraft.client.particle.SpriteSet: only what MelvaDex calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites of one particle type. */
public interface SpriteSet {
    /** get(age, lifetime): the sprite for that point of a life. */
    TextureAtlasSprite m_5819_(int age, int lifetime);

    /** get(random): a random sprite. */
    TextureAtlasSprite m_213979_(RandomSource random);
}
