// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries: only what MelvaDex calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistry;

/** Minecraft's view of the built-in registries: the same stores as {@code ForgeRegistries}. */
public final class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<Block> f_256975_ = ForgeRegistry.of(Registries.f_256747_);

    private BuiltInRegistries() {
    }
}
