// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureManager: only what MelvaDex calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

/** The loaded textures by location (each a plain texture object; nothing is uploaded). */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** getTexture: the texture at that location, loaded on first use. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        return textures.computeIfAbsent(location, key -> new AbstractTexture());
    }

    /** release. */
    public void m_118513_(ResourceLocation location) {
        textures.remove(location);
    }
}
