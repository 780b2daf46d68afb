// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CreativeModeTabs: only what MelvaDex calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla creative tabs the mod names. */
public final class CreativeModeTabs {
    /** SPAWN_EGGS. */
    public static final ResourceKey<CreativeModeTab> f_256731_ =
            ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", "spawn_eggs"));

    private CreativeModeTabs() {
    }
}
