// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BucketItem: only what MelvaDex calls.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.world.level.material.Fluid;

/** A bucket holding one fluid (the empty fluid for an empty bucket). */
public class BucketItem extends Item {
    private final Supplier<? extends Fluid> fluid;

    public BucketItem(Supplier<? extends Fluid> fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    /** Forge: the fluid it holds. */
    public Fluid getFluid() {
        return fluid.get();
    }
}
