// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructureSet: only what MelvaDex calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Structures placed together: f_210003_ structures(), f_210004_ placement(). */
public record StructureSet(List<StructureSelectionEntry> f_210003_, StructurePlacement f_210004_) {

    /** One structure of a set: f_210026_ structure(), f_210027_ weight(). */
    public record StructureSelectionEntry(Holder<Structure> f_210026_, int f_210027_) {
    }
}
