// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.placement.PlacementModifierType.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

/** A placement modifier type, registered by id: the codec of its JSON. */
@FunctionalInterface
public interface PlacementModifierType<P extends PlacementModifier> {
    Codec<P> codec();
}
