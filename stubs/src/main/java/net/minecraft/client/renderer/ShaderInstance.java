// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.ShaderInstance: only what MelvaDex calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.GsonHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A core shader program, read as the game reads it (nothing is compiled): its definition
 * {@code shaders/core/<name>.json} from the provider, then the vertex and fragment programs it names
 * ({@code shaders/core/<program>.vsh} and {@code .fsh}, in the program name's namespace). A missing file
 * throws an IOException. The uniforms the definition declares keep the values set; any other name gives a
 * dummy that keeps nothing.
 */
public class ShaderInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY = new AbstractUniform();

    private final String name;
    private final VertexFormat format;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString();
        this.format = format;
        JsonObject definition;
        try (Reader reader = new InputStreamReader(open(provider, file(name, ".json")), StandardCharsets.UTF_8)) {
            definition = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (String[] program : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
            try (InputStream in = open(provider, file(new ResourceLocation(GsonHelper.m_13906_(definition, program[0])),
                    program[1]))) {
                in.readAllBytes();
            }
        }
        if (definition.has("uniforms")) {
            for (JsonElement uniform : GsonHelper.m_13933_(definition, "uniforms")) {
                uniforms.put(GsonHelper.m_13906_(uniform.getAsJsonObject(), "name"), new AbstractUniform());
            }
        }
    }

    private static ResourceLocation file(ResourceLocation name, String extension) {
        return new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + extension);
    }

    private static InputStream open(ResourceProvider provider, ResourceLocation file) throws IOException {
        Resource resource = provider.m_213713_(file).orElseThrow(() -> new FileNotFoundException(file.toString()));
        return resource.m_215507_();
    }

    /** safeGetUniform: the uniform the definition declares by that name, else a dummy. */
    public AbstractUniform m_173356_(String uniform) {
        return uniforms.getOrDefault(uniform, DUMMY);
    }

    @Override
    public void close() {
    }
}
