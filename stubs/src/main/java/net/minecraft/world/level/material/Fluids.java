// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluids: only what MelvaDex calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

/** The vanilla fluids. */
public final class Fluids {
    /** EMPTY. */
    public static final Fluid f_76191_ = new Fluid(true);
    /** WATER. */
    public static final Fluid f_76193_ = new Fluid(false);
    /** LAVA. */
    public static final Fluid f_76195_ = new Fluid(false);

    private Fluids() {
    }

    /** The fluid's id (the tags are by id). */
    static ResourceLocation idOf(Fluid fluid) {
        // Any other fluid gets null here, unlike the game's registry.
        String path = fluid == f_76191_ ? "empty" : fluid == f_76193_ ? "water" : fluid == f_76195_ ? "lava" : null;
        return path == null ? null : new ResourceLocation("minecraft", path);
    }
}
