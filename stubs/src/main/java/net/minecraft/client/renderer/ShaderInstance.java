// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.ShaderInstance: only what MelvaDex calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import java.util.HashMap;
import java.util.Map;

/** A shader program by name (nothing is compiled); its uniforms keep the values set. */
public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat format;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) {
        this.name = name.toString();
        this.format = format;
    }

    /** safeGetUniform: the named uniform (made on first use). */
    public AbstractUniform m_173356_(String uniform) {
        return uniforms.computeIfAbsent(uniform, key -> new AbstractUniform());
    }

    @Override
    public void close() {
    }
}
