// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructureType: only what MelvaDex calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

/** A structure type, registered by id: the codec of its structures' JSON. */
@FunctionalInterface
public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
