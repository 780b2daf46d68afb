// Stand-in for Minecraft 1.20.1's net.minecraft.tags.FluidTags: only the tags MelvaDex names.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** Fluid tags. */
public final class FluidTags {
    private static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.m_135788_(
            new ResourceLocation("minecraft", "fluid"));

    /** WATER */
    public static final TagKey<Fluid> f_13131_ = create("water");
    /** LAVA */
    public static final TagKey<Fluid> f_13132_ = create("lava");

    private FluidTags() {
    }

    private static TagKey<Fluid> create(String path) {
        return TagKey.m_203882_(FLUID, new ResourceLocation("minecraft", path));
    }
}
