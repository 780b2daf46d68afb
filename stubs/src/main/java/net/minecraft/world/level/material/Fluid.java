// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluid: only what MelvaDex calls.
package net.minecraft.world.level.material;

/** A fluid kind (empty, water, lava). Fluids do not flow in the stand-in. */
public class Fluid {
    private final FluidState source;

    Fluid(boolean empty) {
        this.source = new FluidState(this, !empty);
    }

    /** defaultFluidState: the source state (empty for the empty fluid). */
    public final FluidState m_76145_() {
        return source;
    }

    @Override
    public String toString() {
        return "Fluid{" + Fluids.idOf(this) + "}";
    }
}
