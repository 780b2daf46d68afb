// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageTypes: only what MelvaDex calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of vanilla damage types the mod names. */
public final class DamageTypes {
    /** IN_WALL: callers list it beside the fall tag as what a boss is immune to (suffocating in blocks). */
    public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
    /** DROWN: the witch's second such immunity, beside in_wall. */
    public static final ResourceKey<DamageType> f_268613_ = key("drown");

    private DamageTypes() {
    }

    static ResourceKey<DamageType> key(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }
}
