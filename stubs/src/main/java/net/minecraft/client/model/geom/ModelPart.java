// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.ModelPart: only what MelvaDex calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

/** A part of a model: its pose (position in pixels, rotation in radians), visibility and named children. */
public final class ModelPart {
    /** x, y, z. */
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    /** xRot, yRot, zRot. */
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    /** visible. */
    public boolean f_104207_ = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = new HashMap<>(children);
    }

    /** getChild: the named child (made empty when the layer has no geometry loaded). */
    public ModelPart m_171324_(String name) {
        return children.computeIfAbsent(name, key -> new ModelPart(Map.of()));
    }
}
