// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FluidState: only what MelvaDex calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** The fluid in a block space. */
public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    /** isEmpty. */
    public boolean m_76178_() {
        return type == Fluids.f_76191_;
    }

    /** isSource. */
    public boolean m_76170_() {
        return source;
    }

    /** is(tag): the fluid's id is in the tag. */
    public boolean m_205070_(TagKey<Fluid> tag) {
        ResourceLocation id = Fluids.idOf(type);
        return id != null && tag.contains(id);
    }

}
